/*
 * Login screen that checks the typed master password against the stored one through
 * CredentialHelper. On a match it sets the logged-in flag and closes. It returns false from
 * BaseActivity's needToCheckCredential and canGoBack hooks.
 */
package com.galrolix.module.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrolix.bases.BaseActivity;
import com.galrolix.financemanager.R;

public class MasterLoginActivity extends BaseActivity
{
    EditText passwordEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        findViewById(R.id.buttonLogin).setOnClickListener(new OnViewClickedListener());
        
        passwordEditText = (EditText) findViewById(R.id.editTextPassword);
    }
    
    @Override
    protected boolean needToCheckCredential()
    {
        return false;
    }

    @Override
    protected void onClicked(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonLogin:
                onLogin();
                break;
            default:
                break;
        }
    }
    
    private void onLogin()
    {
        String pass = passwordEditText.getText().toString();
        if (CredentialHelper.getInstance().isPasswordCorrect(pass))
        {
            // Saving again rehashes the password with a new salt. A password stored in clear text
            // is also replaced by its hash at this point.
            CredentialHelper.getInstance().savePassword(pass);
            CredentialHelper.getInstance().markLoggedIn();
            passwordEditText.setText("");
            finish();
        }
        else
        {
            // A wrong password only clears the field; no message is shown.
            passwordEditText.setText("");
        }
    }
    
    @Override
    protected boolean canGoBack()
    {
        return false;
    }
}

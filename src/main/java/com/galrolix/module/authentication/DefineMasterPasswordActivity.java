/*
 * Screen where the user types a new master password twice. On Save, if the two entries match, it
 * stores the password through CredentialHelper, sets the logged-in flag and closes. If they
 * differ, it shows an alert. Clicks on both buttons and on the show-password box go through one
 * OnViewClickedListener, which BaseActivity routes to onClicked. showWithoutResult starts the
 * screen with startActivity, so the caller gets no result back.
 */
package com.galrolix.module.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrolix.bases.BaseActivity;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;

public class DefineMasterPasswordActivity extends BaseActivity
{
    EditText password1Edit;
    EditText password2Edit;
    
    CheckBox showPasswordCheckBox;
    
    /**
     * Set by isPasswordsMatch only on a match, and read by onSave right after the check.
     */
    String password;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.define_master_password);
        
        OnViewClickedListener listener = new OnViewClickedListener();
        
        findViewById(R.id.buttonCancel).setOnClickListener(listener);
        findViewById(R.id.buttonSave).setOnClickListener(listener);
        
        password1Edit = (EditText) findViewById(R.id.editTextNewPassword);
        password2Edit = (EditText) findViewById(R.id.editTextConfirmNewPassword);
        
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkBoxShowPassword);
        showPasswordCheckBox.setOnClickListener(listener);
        
    }
    
    @Override
    protected void onClicked(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonCancel:
                finish();
                break;
            case R.id.buttonSave:
                onSave();
                break;
            case R.id.checkBoxShowPassword:
                onShowPassword();
                break;
            default:
                break;
        }
    }
    
    private void onShowPassword()
    {
        // Both fields switch together. setInputType replaces the whole type, so TYPE_CLASS_TEXT
        // has to be given again each time along with the variation.
        if(showPasswordCheckBox.isChecked())
        {
            password1Edit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            password2Edit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            password1Edit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password2Edit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
    
    private void onSave()
    {
        // Two empty fields count as a match. CredentialHelper stores the empty string as is, and
        // isSavedPasswordEmpty then reports no password.
        if(isPasswordsMatch())
        {
            CredentialHelper.getInstance().savePassword(password);
            // Sets the same flag that MasterLoginActivity sets after a correct password.
            CredentialHelper.getInstance().markLoggedIn();
            finish();
        }
        else
        {
            // The typed text is left in both fields, so the user can correct it.
            AlertUtil.showAlert(null, R.string.passwords_do_not_match);
        }
    }
    
    private boolean isPasswordsMatch()
    {
        boolean ret = true;
        
        String pass1 = password1Edit.getText().toString();
        String pass2 = password2Edit.getText().toString();
        
        if(pass1 != null)
        {
            // The comparison is exact and case-sensitive, with no trimming, so "abc" and "abc " do
            // not match.
            ret = pass1.equals(pass2);
        }
        else
        {
            if (pass2 == null)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        
        if(ret)
        {
            password = pass1;
        }
        return ret;
    }
    
    public static void showWithoutResult(Context parent)
    {
        Intent intent = new Intent(parent, DefineMasterPasswordActivity.class);
        parent.startActivity(intent);
    }
}

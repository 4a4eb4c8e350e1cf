/*
 * Dialog that shows the login form with Login and Cancel buttons. Login dismisses it and Cancel
 * cancels it; neither listener reads the form's fields.
 */
package com.galrolix.module.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galrolix.bases.BaseDialog;
import com.galrolix.financemanager.R;

public class LoginDialog extends BaseDialog
{
    public static String mAcctID = "1";
    
    public LoginDialog(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.form_login_title);
        
        setContentView(R.layout.login_form);
        
        bindEvents();
    }
    
    private void bindEvents()
    {
        Button cancel = (Button) findViewById(R.id.login_form_cancel);
        Button login = (Button) findViewById(R.id.login_form_login);
        
        cancel.setOnClickListener(new OnClickCancelListener());
        login.setOnClickListener(new OnClickLoginListener());
    }
    
    private class OnClickLoginListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // dismiss closes without firing the cancel callback, so a listener can tell Login from
            // Cancel by which callback runs.
            dismiss();
        }
        
    }
    
    private class OnClickCancelListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // cancel fires the dialog's OnCancelListener, if one is set, and then dismisses.
            cancel();
        }
        
    }
}

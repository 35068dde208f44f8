/*
 * Shows the forgot-password screen and wires its buttons. onCreate inflates the layout, findViews
 * binds the views to fields, and initListeners attaches the click handlers held in the listener
 * fields. The login link closes this screen.
 */
package com.app.NSF.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.NSF.R;

public class ForgotPasswordActivity extends Activity {
    TextView btnLogin, btnRegister, btnContactUs;
    EditText txtUsername, txtEmail;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Views must be bound before listeners are attached, because initListeners calls
        // setOnClickListener on these fields and would throw a NullPointerException while they are
        // still null.
        findViews();
        initListeners();
    }

    private void findViews() {
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        btnContactUs = findViewById(R.id.btn_contact_us);
        txtEmail = findViewById(R.id.txt_email);
        txtUsername = findViewById(R.id.txt_username);
        btnSubmit = findViewById(R.id.btn_submit);

    }

    private void initListeners() {
        btnLogin.setOnClickListener(btnLogin_listener);
        btnRegister.setOnClickListener(btnRegister_listener);
        btnContactUs.setOnClickListener(btnContactUs_listener);
        btnSubmit.setOnClickListener(btnSubmit_listener);
    }

    View.OnClickListener btnLogin_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing returns to the activity beneath this one on the back stack rather than
            // starting a new login screen.
            finish();
        }
    };

    View.OnClickListener btnRegister_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener btnContactUs_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener btnSubmit_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}

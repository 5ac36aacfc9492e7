package com.lorvevik.playone.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playone.R;

/**
 * First screen for a user who is not logged in: picks how to log in.
 */
public class LoginChooserActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chooser);
        findViewById(R.id.login_chooser_email).setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
    }
}

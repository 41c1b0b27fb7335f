/*
 * Hosts the sign-in or sign-up fragment chosen by the launching intent's action, and passes
 * activity results on to any SignUp fragment it holds.
 */
package com.jalnevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.jalnevik.R;
import com.jalnevik.fragments.SignIn;
import com.jalnevik.fragments.SignUp;

/**
 * Login or Register
 */
public class RegLogAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_log);

        Fragment fragment = null;

        // The intent must carry one of the three actions. "register" and "editProfile" both use
        // SignUp with that mode, and "login" uses SignIn.
        if (getIntent().getAction().equals("register") )
            fragment = SignUp.signUpInstance("register");
        else if(getIntent().getAction().equals("editProfile"))
            fragment = SignUp.signUpInstance("editProfile");
        else if(getIntent().getAction().equals("login"))
            fragment = new SignIn();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_reg_login, fragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach the activity, so they are handed to each SignUp fragment through its
        // activityResult method.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUp) {
                SignUp signUp = (SignUp) fragment;
                signUp.activityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and reopens PreRegLogAct, which finished itself when it launched this
        // one.
        super.onBackPressed();
        startActivity(new Intent(RegLogAct.this, PreRegLogAct.class));
    }
}

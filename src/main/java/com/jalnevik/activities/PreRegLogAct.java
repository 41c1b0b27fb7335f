/*
 * Lets the user choose between signing in and registering. Either choice closes this screen and
 * starts RegLogAct with the action "login" or "register", which RegLogAct uses to pick its
 * fragment.
 */
package com.jalnevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnevik.R;

/**
 * Login or Register
 */
public class PreRegLogAct extends AppCompatActivity implements View.OnClickListener {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_login);

        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Finishing here removes this screen from the back stack. RegLogAct's onBackPressed starts
        // it again.
        finish();
        // Any view other than tvLogin counts as register.
        String act = view.getId() == R.id.tvLogin ? "login" : "register";

        startActivity(new Intent(PreRegLogAct.this, RegLogAct.class).setAction(act));
    }
}

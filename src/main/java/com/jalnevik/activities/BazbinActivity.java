/*
 * Shows a fixed-layout screen whose header text is set in code, with the back control wired to
 * finish the activity; nothing else on the layout is bound.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalnevik.R;

public class BazbinActivity extends AppCompatActivity {

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazbin);
        TextView tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText("بازبین");
        findViewById(R.id.fiBack).setOnClickListener(v -> finish());
    }
}

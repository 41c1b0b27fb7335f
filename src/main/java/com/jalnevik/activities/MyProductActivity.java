/*
 * Displays the activity_my_product layout, sets its header text, and makes the back icon finish
 * the activity.
 */
package com.jalnevik.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalnevik.R;

public class MyProductActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product);

		((TextView) findViewById(R.id.tvHeader)).setText("محصولات ما");
		findViewById(R.id.fiBack).setOnClickListener(view -> finish());
	}
}

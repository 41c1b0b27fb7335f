/*
 * Contact screen where icons and labels open the website, Telegram, Instagram and a support
 * account through view intents, the email label hands off to a mail app, and the send button posts
 * a contact form. The send button also checks the name field against three command strings. On a
 * match it shows the device and messaging ids, or moves the device between Firebase messaging
 * topics, instead of sending anything. No state is kept outside the views, and each send builds
 * its own progress dialog and goes through the app's shared request queue.
 */
package com.jalnevik.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.mToast;

import java.util.HashMap;
import java.util.Map;

public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        findViewById(R.id.imgSite).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news-portal.example/")));
            if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.second-portal.example/")));
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.third-portal.example/")));
            }
        });

        findViewById(R.id.tvWebsite).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news-portal.example/")));
            if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.second-portal.example/")));
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.third-portal.example/")));
            }
        });

        findViewById(R.id.imgTelegram).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/news_channel_one")));
            if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/news_channel_two")));
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/news_channel_three")));
            }
        });

        findViewById(R.id.imgInstagram).setOnClickListener(v -> {
            String userPageName = "news.page.one";
            if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                userPageName = "news_page_two";
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                userPageName = "news_page_three";
            }
            Uri uri = Uri.parse("http://instagram.com/_u/" + userPageName + "/");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            // Setting the package targets the Instagram app with the _u path. If that app is
            // absent, startActivity throws ActivityNotFoundException and the plain web profile URL
            // opens instead.
            likeIng.setPackage("com.instagram.android");
            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userPageName + "/")));
            }
        });

        findViewById(R.id.imgTelegramUser).setOnClickListener(v -> {
            String username = "support_account_one";
            if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                username = "@support_account_two";
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                username = "support_account_three";
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/" + username + "/")));
        });

        findViewById(R.id.fiBack).setOnClickListener(v -> finish());

        findViewById(R.id.tvEmail).setOnClickListener(v -> {
            // Sends a message/rfc822 intent with only the recipient filled in. If no app accepts
            // it, ActivityNotFoundException is caught and a snackbar reports it in place of the
            // sending notice.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.appEmail)});
            try {
                startActivity(emailIntent);
                Snackbar.make(findViewById(android.R.id.content), R.string.emailSending, Snackbar.LENGTH_LONG).show();
            } catch (android.content.ActivityNotFoundException ex) {
                Snackbar.make(findViewById(android.R.id.content), R.string.noEmailApp, Snackbar.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.tvSend).setOnClickListener(v -> {
            EditText etName = findViewById(R.id.etName);
            EditText etEmail = findViewById(R.id.etEmail);
            EditText etText = findViewById(R.id.etText);
            // The name is tested against the command strings before any form validation, so a
            // matching name never reaches the network.
            String name = etName.getText().toString();
            // Writes the stored device id and FCM token into the message box.
            if (!name.isEmpty() && name.equals(getString(R.string.getIds))) {
                ((EditText) findViewById(R.id.etText)).setText(String.format("dev Id : %s\n\nreg Id : \n%s",
                        new appSharedPreferences(ContactUs.this).getString("devid"), new appSharedPreferences(ContactUs.this).getString("fcmTkn")));
            } else if (!name.isEmpty() && name.equals(getString(R.string.setTestUser))) {
                // Only joins test-users; any existing all-users subscription is left as it was.
                FirebaseMessaging.getInstance().subscribeToTopic("test-users");
                ((EditText) findViewById(R.id.etText)).setText(R.string.yourDeviceSetAsTest);
            } else if (!name.isEmpty() && name.equals(getString(R.string.setRegularUser))) {
                // Leaves test-users and joins all-users, reversing the previous command.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("test-users");
                FirebaseMessaging.getInstance().subscribeToTopic("all-users");
                ((EditText) findViewById(R.id.etText)).setText(R.string.yourDeviceSetAsRegular);
            } else {
                // Built on every normal click but shown only after validation passes.
                final ProgressDialog progressDialog = new ProgressDialog(ContactUs.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);

                // Message text is required. The email is optional, but if one is typed it must
                // match the platform email pattern; otherwise a warning shows and nothing is sent.
                if (etText.getText().length() > 0) {
                    if (etEmail.getText().length() >= 1 && !android.util.Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                        new mToast().showToast(getString(R.string.emailWarning), "warning", 1500);
                    } else {
                        // An empty name or email is replaced with fixed Persian placeholder text,
                        // so the server always receives a non-empty value.
                        final String finalName = name.length() < 1 ? "نام اختیاری" : name;
                        final String finalEmail = etEmail.getText().toString().length() < 1 ? "ایمیل اختیاری" : etEmail.getText().toString();
                        progressDialog.show();
                        // Each send goes through the shared VolleySingleton queue, so no queue of
                        // its own is left running.
                        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
                        final appSharedPreferences preferences = new appSharedPreferences(ContactUs.this);
                        String callUrl = preferences.getString("baseUrl") + "/contactform";
                        StringRequest request = new StringRequest(Request.Method.POST, callUrl, response -> {
                            // Any body containing 'true' anywhere counts as success, which closes
                            // the screen. A failure keeps the typed message for a retry.
                            if (response.contains("true")) {
                                new mToast().showToast(getString(R.string.messageReceived), "success", 3000);
                                finish();
                            } else {
                                new mToast().showToast(getString(R.string.sendMessageError), "error", 3000);
                            }
                            // The dialog is still dismissed after finish(), which only schedules
                            // the activity's end.
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }, error -> {
                            new mToast().showToast(getString(R.string.sendMessageError), "error", 3000);
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }) {
                            // Volley calls this while building the body, so the message text is
                            // read from the field at that moment; token and devid come from
                            // preferences.
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("token", preferences.getString("tkn"));
                                params.put("devid", preferences.getString("devid"));
                                params.put("name", finalName);
                                params.put("email", finalEmail);
                                params.put("text", etText.getText().toString());
                                params.put("platform", "Android Application");
                                return params;
                            }
                        };
                        queue.add(request);
                    }
                } else {
                    // Empty text flags both the field and its TextInputLayout and repeats the
                    // prompt in a toast.
                    etText.setError(getString(R.string.openMessageText));
                    ((TextInputLayout) findViewById(R.id.tilText)).setErrorEnabled(true);
                    new mToast().showToast(getString(R.string.openMessageText), null, 1500);
                }
            }
        });
    }
}

/*
 * Handles login with a username and password, plus a two-step password reset, all as form posts to
 * a server whose base URL is read from app preferences. Login checks the two fields, shows a
 * blocking progress dialog and posts to the signin endpoint. On success it stores the returned
 * profile locally and closes the host activity. The reset path opens an email dialog whose request
 * sends a code and then opens a code dialog, which posts the username, the new password twice and
 * the code. The email dialog is kept in a field so a successful reset can close it along with the
 * code dialog.
 */
package com.jalnevik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.userModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.mToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends Fragment {
    /**
     * Email dialog of the reset flow, kept so doSendToken can close it once the password is reset;
     * each forgetPassword call replaces it.
     */
    Dialog dialogFP;
    MyEditText username;
    MyEditText pass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_in, container, false);

        username = v.findViewById(R.id.UserName);
        pass = v.findViewById(R.id.mtPass);

        username.init(MyEditText.USERNAME, true, "");
        pass.init(MyEditText.PASS, true, "");

        v.findViewById(R.id.tvForgetPassword).setOnClickListener(view -> {
            forgetPassword();
        });

        v.findViewById(R.id.tvLogin).setOnClickListener(view -> {
            // Username is checked before password, so when both are invalid only the username
            // warning shows.
            if (username.isFillCorrectly()) {
                if (pass.isFillCorrectly()) {
                    // Not cancelable, so login cannot be pressed again while a request is in
                    // flight; both the success and error callbacks dismiss it first.
                    ProgressDialog Pdialog = new ProgressDialog(getActivity());
                    Pdialog.setTitle(null);
                    Pdialog.setCancelable(false);
                    Pdialog.setMessage(getString(R.string.pleaseWait));
                    Pdialog.show();

                    appSharedPreferences preferences = new appSharedPreferences(application.context);
                    // The endpoint is built on each click from the stored base URL, so a changed
                    // base URL takes effect on the next login.
                    StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, preferences.getString("baseUrl") + "/users/signin", response -> {
                        if (Pdialog.isShowing()) {
                            Pdialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A true result must carry a user object and a basePic value; a
                            // missing key there throws and ends in the generic error toast.
                            if (jsonObject.getBoolean("result")) {
                                userModel UserM = new userModel();
                                // The stored password is the one typed here, not a value returned
                                // by the server.
                                UserM.setPass(pass.getText());
                                UserM.setName(jsonObject.getJSONObject("user").getString("name"));
                                UserM.setUserName(jsonObject.getJSONObject("user").getString("username"));
                                // The picture URL is basePic joined directly to the user's pic
                                // value with no separator added, e.g. pics/ and a.jpg give
                                // pics/a.jpg.
                                UserM.setPic(jsonObject.getString("basePic") + jsonObject.getJSONObject("user").getString("pic"));
                                UserM.setEmail(jsonObject.getJSONObject("user").getString("email"));
                                preferences.setUserModel(UserM);
                                // Closes the host activity once the profile is saved; the welcome
                                // toast, topic subscription and menu refresh still run afterwards
                                // in this callback.
                                getActivity().finish();
                                new mToast().showToast(String.format("%s %s", UserM.getName(), getString(R.string.wellcome)), "success", 2500);
                                FirebaseMessaging.getInstance().subscribeToTopic("loggedIn-users");
                                Constants.RefreshMainMenu();
                            } else {
                                // Only these two server messages map to a toast; any other failure
                                // message gives no feedback beyond the closed progress dialog.
                                if (jsonObject.getString("message").equals("user not exist")) {
                                    new mToast().showToast(getString(R.string.userNotExist), "error", 2000);
                                } else if (jsonObject.getString("message").equals("password is incorrect")) {
                                    new mToast().showToast(getString(R.string.wrongPassword), "error", 2000);
                                }
                            }
                        } catch (JSONException e) {
                            mToast.showErrorToast();
                        }
                    }, error -> {
                        mToast.showErrorToast();
                        if (Pdialog.isShowing()) {
                            Pdialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // Every request in this class sends the stored tkn and devid values
                            // along with its own fields.
                            params.put("token", preferences.getString("tkn"));
                            params.put("devid", preferences.getString("devid"));
                            params.put("username", username.getText());
                            params.put("password", pass.getText());

                            return params;
                        }
                    };
                    // Login uses the shared singleton queue, while the two reset requests each
                    // build their own queue.
                    VolleySingleton.getInstance().addToRequestQueue(request);
                } else {
                    new mToast().showToast(getResources().getString(R.string.wrongPass6Char), "warning", 1500);
                }
            } else {
                new mToast().showToast(getResources().getString(R.string.wrongUserName), "warning", 1500);
            }
        });
        return v;
    }

    public void forgetPassword() {
        // A new dialog is built on every call and stored in dialogFP, replacing any earlier
        // reference.
        dialogFP = new Dialog(getActivity());
        dialogFP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogFP.getWindow() != null) {
            dialogFP.getWindow().setGravity(Gravity.CENTER);
        }
        // The transparent window background lets the popup layout draw its own shape, and the
        // animation style runs when the dialog opens and closes.
        dialogFP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFP.getWindow().getAttributes().windowAnimations = R.style.dialogAnimationBottom;
        dialogFP.setCancelable(true);
        dialogFP.setContentView(R.layout.popup_fp);
        // Lets a user who already holds a code go straight to the code dialog without requesting a
        // new one, while the email dialog stays open underneath.
        dialogFP.findViewById(R.id.llSendToken).setOnClickListener(view -> {
            sendToken();
        });

        View loading = dialogFP.findViewById(R.id.popup_loading);

        dialogFP.findViewById(R.id.llFP).setOnClickListener(view -> {
            String email = ((EditText) dialogFP.findViewById(R.id.etEmail)).getText().toString();

            // The address must match the platform email pattern before any request is sent; an
            // empty field fails here as well.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                doFP(email, dialogFP, loading);
            } else {
                new mToast().showToast(getResources().getString(R.string.wrongEmail), "warning", 2000);
            }
        });


        // The window is stretched to the full display size in pixels, so the dialog covers the
        // whole screen around the popup content.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LayoutParams mParams = new LayoutParams();
        // Copying the current attributes first keeps the gravity and animation set above, which
        // would otherwise be replaced by setAttributes.
        mParams.copyFrom(dialogFP.getWindow().getAttributes());

        mParams.width = metrics.widthPixels;
        mParams.height = metrics.heightPixels;
        dialogFP.getWindow().setAttributes(mParams);
        dialogFP.show();
    }

    void doFP(final String email, Dialog mDialog, View loading) {
        // The loading view is shown here and hidden again in every callback path, including parse
        // failures.
        loading.setVisibility(View.VISIBLE);
        final RequestQueue queue = Volley.newRequestQueue(application.context);
        final appSharedPreferences preferences = new appSharedPreferences(getContext());
        // These preferences come from the fragment context, while the other requests use the
        // application context.
        final StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, preferences.getString("baseUrl") + "/forget-password", (String response) -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // On success the email dialog is closed and the code dialog is opened; a false
                // result shows only the generic error toast.
                if (jsonObject.getBoolean("result")) {
                    new mToast().showToast(getResources().getString(R.string.activeCodeSent), "success", 2500);
                    mDialog.dismiss();

                    sendToken();
                } else {
                    mToast.showErrorToast();
                }
            } catch (JSONException e) {
                mToast.showErrorToast();
            }
            loading.setVisibility(View.GONE);
        }, error -> {
            loading.setVisibility(View.GONE);
            mToast.showErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("email", email);
                return params;
            }
        };
        // The first try waits 120000 ms (2 × 60 × 1000) and Volley retries twice; with multiplier
        // 1 each retry adds the current timeout to itself, so the three attempts wait 120 s, 240 s
        // and 480 s.
        request.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 2, 1f));
        queue.add(request);
    }

    public void sendToken() {
        // A local dialog, not kept in a field; doSendToken receives it as a parameter so it can
        // close it on success.
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.CENTER);
        }
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimationBottom;
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.popup_token);

        View loading = mDialog.findViewById(R.id.popup_loading);

        // Checks run in the order username, password pair, code, and only the first failure is
        // reported.
        mDialog.findViewById(R.id.llSendToken).setOnClickListener(view -> {
            String username = ((EditText) mDialog.findViewById(R.id.etUserName)).getText().toString();
            String pass = ((EditText) mDialog.findViewById(R.id.etPass)).getText().toString();
            String rePass = ((EditText) mDialog.findViewById(R.id.etRePass)).getText().toString();
            String token = ((EditText) mDialog.findViewById(R.id.etToken)).getText().toString();

            if (username.length() > 0) {
                // Both passwords need at least six characters, so the five-character abc12 fails.
                // They are not compared here; the server's invalid password reply shows the
                // not-equal message.
                if (pass.length() > 5 && rePass.length() > 5) {
                    // The code needs at least four characters.
                    if (token.length() > 3) {
                        doSendToken(mDialog, loading, username, pass, rePass, token);
                    } else {
                        new mToast().showToast(getResources().getString(R.string.wrongActiveCode), "warning", 1500);
                    }
                } else {
                    new mToast().showToast(getResources().getString(R.string.wrongPass6Char), "warning", 1500);
                }
            } else {
                new mToast().showToast(getResources().getString(R.string.wrongUserName), "warning", 1500);
            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LayoutParams mParams = new LayoutParams();
        mParams.copyFrom(mDialog.getWindow().getAttributes());

        mParams.width = metrics.widthPixels;
        mParams.height = metrics.heightPixels;
        mDialog.getWindow().setAttributes(mParams);
        mDialog.show();
    }

    void doSendToken(Dialog mDialog, View loading, final String userName, final String pass, final String rePass, final String token) {
        loading.setVisibility(View.VISIBLE);
        final RequestQueue queue = Volley.newRequestQueue(application.context);
        final appSharedPreferences preferences = new appSharedPreferences(application.context);
        // Posts to the reset path under forget-password with the same retry policy as the email
        // request.
        final StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, preferences.getString("baseUrl") + "/forget-password/reset", (String response) -> {
            loading.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The toast is chosen from the message alone, whatever the result; an unknown
                // message shows no toast.
                if (jsonObject.getString("message").equals("user not found")) {
                    new mToast().showToast(getString(R.string.userNotExist), "error", 2000);
                } else if (jsonObject.getString("message").equals("invalid code")) {
                    new mToast().showToast(getString(R.string.wrongActiveCode), "error", 2000);
                } else if (jsonObject.getString("message").equals("invalid password")) {
                    new mToast().showToast(getString(R.string.passwordsNotEqual), "error", 2000);
                } else if (jsonObject.getString("message").equals("success")) {
                    new mToast().showToast(getString(R.string.passwordChanged), "success", 2000);
                }

                // Only a true result closes the dialogs: the code dialog and, if one was opened,
                // the email dialog.
                if (jsonObject.getBoolean("result")) {
                    mDialog.dismiss();
                    if (dialogFP != null)
                        dialogFP.dismiss();
                }
            } catch (JSONException e) {
                loading.setVisibility(View.GONE);
                mToast.showErrorToast();
            }
        }, error -> {
            loading.setVisibility(View.GONE);
            mToast.showErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("username", userName);
                params.put("pass", pass);
                params.put("repass", rePass);
                params.put("code", token);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 2, 1f));
        queue.add(request);
    }
}

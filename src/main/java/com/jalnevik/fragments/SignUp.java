/*
 * One form serves both account creation and profile editing, switched by the type argument passed
 * to signUpInstance. In edit mode the stored user model fills the fields, the endpoint changes to
 * the edit path and the stored password is sent instead of the typed one. A picked avatar goes
 * through the crop library, whose results must be handed to activityResult. The cropped file and
 * its decoded drawable are kept in fields and sent as an optional image part. Submit checks the
 * fields in order, then posts the text fields and that image in one multipart request.
 */
package com.jalnevik.fragments;

import static android.app.Activity.RESULT_OK;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnevik.R;
import com.jalnevik.activities.PreRegLogAct;
import com.jalnevik.application;
import com.jalnevik.models.userModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleyMultiPartRequest;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.VolleyUploadHelper;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.utile.getFilePath;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.mToast;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Fragment {
    /**
     * True for account creation; cleared in edit mode and read in the response to choose the
     * success text and whether the returned profile is stored.
     */
    boolean isSignUp = true;
    /**
     * Path appended to the stored base URL; edit mode swaps it before any submit.
     */
    String subUrl = "/users/signup";
    MyEditText etName;
    MyEditText etUsername;
    MyEditText etEmail;
    MyEditText etPass;
    /**
     * Set together with imgFile by a completed crop; the image part is sent only when both are
     * present.
     */
    Drawable avatarDrawable;
    File imgFile;
    View v;
    TextView sign_up;
    /**
     * The password actually sent, chosen on each submit from userPass or the field.
     */
    String pass;
    /**
     * The stored user model's password in edit mode; when it is not empty it takes the place of
     * the field text.
     */
    String userPass;

    /**
     * onCreateView reads the type key and compares it with editProfile, so the fragment must be
     * created with arguments that hold it.
     */
    public static SignUp signUpInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        SignUp sign_up = new SignUp();
        sign_up.setArguments(args);
        return sign_up;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_sign_up, container, false);

        etName = v.findViewById(R.id.mtName);
        etUsername = v.findViewById(R.id.UserName);
        etEmail = v.findViewById(R.id.mtEmail);
        etPass = v.findViewById(R.id.mtPass);
        sign_up = v.findViewById(R.id.tvRegister);

        etName.init(MyEditText.NAME, true, "");
        etUsername.init(MyEditText.USERNAME, true, "");
        etEmail.init(MyEditText.EMAIL, true, "");
        etPass.init(MyEditText.PASS, true, "");

        // Edit mode applies only when a stored user model exists; otherwise the form stays in
        // sign-up mode even with the editProfile type.
        if (this.getArguments().getString("type").equals("editProfile")) {
            if (application.preferences.getUserModel() != null) {
                userModel UserM = application.preferences.getUserModel();
                etName.editText.setText(UserM.getName());
                etUsername.editText.setText(UserM.getUserName());
                etEmail.editText.setText(UserM.getEmail());
                etPass.editText.setText(UserM.getPass());
                userPass = UserM.getPass();
                subUrl = "/users/edit";
                // With no kept password the field stays, for the user to type the one sent.
                if (userPass != null && !userPass.isEmpty())
                    etPass.setVisibility(View.GONE);
                // In edit mode an extra link opens PreRegLogAct and closes the current activity.
                v.findViewById(R.id.tvRegLog).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tvRegLog).setOnClickListener(view -> {
                    startActivity(new Intent(application.context, PreRegLogAct.class));
                    getActivity().finish();
                });
                // The submit button label is replaced with a fixed literal text for edit mode.
                sign_up.setText("ویرایش اطلاعات");
                isSignUp = false;
                // Glide shows the day/night placeholder until the stored picture URL loads.
                if (UserM.getPic() != null) {
                    Glide.with(getContext()).load(UserM.getPic()).apply(new RequestOptions()
                            .placeholder(Constants.day_night_square())).into((ImageView) v.findViewById(R.id.imgUserPic));
                }
            }
        }

        v.findViewById(R.id.rlSelectImage).setOnClickListener(view -> {
            // The pick is started on the host activity, so its result arrives there and has to be
            // passed on to activityResult.
            Crop.pickImage(SignUp.this.getActivity());
        });

        sign_up.setOnClickListener(view -> {
            // The password source is decided at click time: a stored non-empty password wins over
            // the field text.
            if (userPass != null && !userPass.isEmpty())
                pass = userPass;
            else
                pass = etPass.getText();

            if (etName.isFillCorrectly()) {
                if (etUsername.isFillCorrectly()) {
                    if (etEmail.isFillCorrectly()) {
                        // At least six characters are needed, and a stored password is checked the
                        // same way.
                        if (pass.length() > 5) {
                            signUp(etName.getText(), etUsername.getText(), etEmail.getText());
                        } else {
                            new mToast().showToast(getResources().getString(R.string.wrongPass6Char), "warning", 1500);
                        }
                    } else {
                        new mToast().showToast(getResources().getString(R.string.wrongEmail), "warning", 1500);
                    }
                } else {
                    new mToast().showToast(getResources().getString(R.string.wrongUserName), "warning", 1500);
                }
            } else {
                new mToast().showToast(getResources().getString(R.string.wrongName), "warning", 1500);
            }
        });

        return v;
    }

    /**
     * A successful pick starts the crop; every crop result, OK or not, goes to handleCrop, and
     * other request codes are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    beginCrop(result.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, result);
                break;
        }
    }

    private void beginCrop(Uri source) {
        // Always the same file named cropped in the cache directory, so each new crop overwrites
        // the previous one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        // An aspect of 50 by 50 forces a square crop.
        Crop.of(source, destination).withAspect(50, 50).start(getActivity());
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Turns the crop output URI into a file path; when that fails, imgFile keeps any
            // earlier file.
            String path = getFilePath.getPath(application.context, Crop.getOutput(result));
            if (path != null)
                imgFile = new File(path);

            if (imgFile != null && imgFile.exists()) {
                // The decoded bitmap is shown in the avatar view and also becomes the drawable
                // whose bytes are uploaded.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                avatarDrawable = new BitmapDrawable(application.context.getResources(), myBitmap);
                ((ImageView) v.findViewById(R.id.imgUserPic)).setImageBitmap(myBitmap);
            }
        }
    }

    private void signUp(final String name, final String username, final String email) {
        final ProgressDialog Pdialog = new ProgressDialog(getActivity());
        Pdialog.setTitle(null);
        Pdialog.setCancelable(false);
        Pdialog.setMessage(getString(R.string.pleaseWait));
        Pdialog.show();

        final appSharedPreferences preferences = new appSharedPreferences(application.context);
        VolleyMultiPartRequest volleyMultipartRequest = new VolleyMultiPartRequest(com.android.volley.Request.Method.POST, preferences.getString("baseUrl") + subUrl, response -> {
            String resultResponse = new String(response.data);
            if (Pdialog.isShowing()) {
                Pdialog.cancel();
                Pdialog.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(resultResponse);
                String resultType = "error";
                String message;
                // resultType stays error unless result is true, so the toast style follows the
                // result while its text follows the message.
                if (jsonObject.getBoolean("result")) {
                    resultType = "success";
                }

                // Known messages map to local strings and any other message is shown as sent; e.g.
                // username dupplicate with a false result gives an error-styled duplicate-username
                // toast.
                switch (jsonObject.getString("message")) {
                    case "success":
                        if (isSignUp) {
                            message = getString(R.string.registerSucceed);
                            FirebaseMessaging.getInstance().subscribeToTopic("registered-users");
                        } else
                            message = getString(R.string.editProfileDone);
                        break;
                    case "email dupplicate":
                        message = getString(R.string.emailDuplicate);
                        break;
                    case "username dupplicate":
                        message = getString(R.string.usernameDuplicate);
                        break;
                    default:
                        message = jsonObject.getString("message");
                        break;
                }
                new mToast().showToast(message, resultType, 2500);
                // A true result closes the host activity.
                if (jsonObject.getBoolean("result"))
                    getActivity().finish();

                // In edit mode the response's user object replaces the stored profile, keeping the
                // password that was sent; a missing key ends in the empty catch with no further
                // action.
                if (!isSignUp) {
                    userModel UserM = new userModel();
                    UserM.setPass(pass);
                    UserM.setName(jsonObject.getJSONObject("user").getString("name"));
                    UserM.setUserName(jsonObject.getJSONObject("user").getString("username"));
                    // basePic is joined directly to the user's pic value with no separator added.
                    UserM.setPic(jsonObject.getString("basePic") + jsonObject.getJSONObject("user").getString("pic"));
                    UserM.setEmail(jsonObject.getJSONObject("user").getString("email"));
                    preferences.setUserModel(UserM);
                    getActivity().finish();
                    Constants.RefreshMainMenu();
                }
            } catch (JSONException e) {
            }
        },
                error -> {
                    if (Pdialog.isShowing()) {
                        Pdialog.cancel();
                        Pdialog.dismiss();
                    }
                    mToast.showErrorToast();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("name", name);
                params.put("username", username);
                params.put("email", email);
                // pass holds the value chosen on the submit click, not necessarily the field text.
                params.put("password", pass);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The image is added only after a completed crop; its bytes come from the drawable
                // and are labeled image/jpeg under the pic key.
                if (null != imgFile && avatarDrawable != null) {
                    params.put("pic", new DataPart(imgFile.getName(), VolleyUploadHelper.getFileDataFromDrawable(avatarDrawable), "image/jpeg"));
                }
                return params;
            }
        };

        VolleySingleton.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

}

/*
 * Robolectric tests of the account flows, started from MainActivity and driven through the real
 * screens: sign-in, sign-up with a cropped picture, profile editing and password reset. Each test
 * that needs an account adds its own user to the server's JSON data through freshUser and removes
 * it in finally, so other tests do not see it. Screens are reached by clicking and following the
 * activity started next, and fields are filled through MyEditText's inner EditText. Results are
 * read from toasts, dialogs, kept preferences, the server data and messaging topics. Checks that
 * depend on a server answer wait with runUntil and a 10000 limit.
 */
package com.jalnevik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.PreRegLogAct;
import com.jalnevik.activities.RegLogAct;
import com.jalnevik.models.userModel;
import com.jalnevik.widgets.MyEditText;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner lets the activities, dialogs and toasts run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signInKeepsTheUserAndRefreshesTheDrawerProfile() {
        JsonObject user = freshUser();
        // the stand-in's topics live as long as the JVM: start without this one
        FirebaseMessaging.getInstance().unsubscribeFromTopic("loggedIn-users");
        try {
            MainActivity home = AppHost.startApp();
            RegLogAct screen = signIn(home, str(user, "username"), str(user, "password"));

            // A successful sign-in closes the screen; runUntil waits because the server answers
            // asynchronously.
            assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
            userModel kept = application.preferences.getUserModel();
            assertEquals(str(user, "name"), kept.getName());
            // The typed password itself is kept; the profile-edit tests depend on this.
            assertEquals(str(user, "password"), kept.getPass());
            assertTrue(application.preferences.getBoolean("userLoggedIn"));
            assertTrue(FirebaseMessaging.getInstance().getTopics().contains("loggedIn-users"));
            List<String> drawer = AppHost.texts(home.findViewById(R.id.profileView));
            assertTrue(drawer.toString(), drawer.contains(str(user, "name")) && drawer.contains(str(user, "email")));
            // After sign-in, the profile view's ring must take the grayVeryLight colour.
            assertEquals(home.getColor(R.color.grayVeryLight), AppHost.ringColour(home.findViewById(R.id.profileView)));
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void signInRulesAndServerRefusals() {
        JsonObject user = freshUser();
        try {
            MainActivity home = AppHost.startApp();
            RegLogAct screen = signIn(home, "abc", "secret123");
            // Checked without waiting, so this refusal comes before any request is sent.
            assertTrue(AppHost.lastToast().contains(screen.getString(R.string.wrongUserName)));

            type(screen, R.id.UserName, str(user, "username"));
            // A five-character password is also refused at once, with no wait.
            type(screen, R.id.mtPass, "12345");
            screen.findViewById(R.id.tvLogin).performClick();
            assertTrue(AppHost.lastToast().contains(screen.getString(R.string.wrongPass6Char)));

            type(screen, R.id.mtPass, "wrong-password");
            screen.findViewById(R.id.tvLogin).performClick();
            // A long enough but wrong password reaches the server, so its message has to be waited
            // for.
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(screen.getString(R.string.wrongPassword)), 10000));

            type(screen, R.id.UserName, "nobody-here");
            type(screen, R.id.mtPass, "secret123");
            screen.findViewById(R.id.tvLogin).performClick();
            // An unknown username gets a different message from a wrong password.
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(screen.getString(R.string.userNotExist)), 10000));

            // After every refusal the screen stays open and nothing about the user is kept.
            assertFalse(screen.isFinishing());
            assertNull(application.preferences.getUserModel());
            assertFalse(application.preferences.getBoolean("userLoggedIn"));
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void fiveCharacterPasswordIsRefusedOnSignUpAndReset() {
        JsonObject user = freshUser();
        try {
            MainActivity home = AppHost.startApp();
            home.findViewById(R.id.tvUserAccount).performClick();
            AppHost.follow(PreRegLogAct.class).findViewById(R.id.tvRegister).performClick();
            RegLogAct signUp = AppHost.follow(RegLogAct.class);
            type(signUp, R.id.mtName, "نیما نوری");
            type(signUp, R.id.UserName, "shortpass");
            type(signUp, R.id.mtEmail, "shortpass@example.com");
            type(signUp, R.id.mtPass, "12345");
            // A five-character password on sign-up is refused at once.
            signUp.findViewById(R.id.tvRegister).performClick();
            assertTrue(AppHost.lastToast().contains(signUp.getString(R.string.wrongPass6Char)));
            // Runs the app a while longer, so the check below does not pass only because a request
            // had not yet landed.
            AppHost.run(300);
            // userOnServer searches the server data, so null shows that no account was made.
            assertNull(userOnServer("shortpass"));

            // the reset step, reached with the code the server mailed
            RegLogAct signIn = openSignIn(home);
            signIn.findViewById(R.id.tvForgetPassword).performClick();
            Dialog mail = ShadowDialog.getLatestDialog();
            ((EditText) mail.findViewById(R.id.etEmail)).setText(str(user, "email"));
            mail.findViewById(R.id.llFP).performClick();
            // Once the server accepts the address, the mail dialog is replaced by the reset
            // dialog; waiting for a different latest dialog detects this.
            assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != mail, 10000));
            Dialog reset = ShadowDialog.getLatestDialog();
            ((EditText) reset.findViewById(R.id.etUserName)).setText(str(user, "username"));
            ((EditText) reset.findViewById(R.id.etPass)).setText("12345");
            ((EditText) reset.findViewById(R.id.etRePass)).setText("12345");
            ((EditText) reset.findViewById(R.id.etToken)).setText(AppHost.server().getResetCode(str(user, "username")));
            // Even with the right mailed code, a five-character password is refused.
            reset.findViewById(R.id.llSendToken).performClick();
            assertTrue(AppHost.lastToast().contains(signIn.getString(R.string.wrongPass6Char)));
            AppHost.run(300);
            assertTrue(reset.isShowing());
            // user is the same object that was added to the server's users array, so this reads
            // the password the server holds now.
            assertEquals("secret123", str(user, "password"));
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void resetWithAWrongCodeKeepsThePassword() {
        JsonObject user = freshUser();
        try {
            RegLogAct signIn = openSignIn(AppHost.startApp());
            signIn.findViewById(R.id.tvForgetPassword).performClick();
            // Goes from the first dialog straight to the reset dialog through its llSendToken
            // view, without mailing a code.
            ShadowDialog.getLatestDialog().findViewById(R.id.llSendToken).performClick();
            Dialog reset = ShadowDialog.getLatestDialog();
            ((EditText) reset.findViewById(R.id.etUserName)).setText(str(user, "username"));
            ((EditText) reset.findViewById(R.id.etPass)).setText("brand-new");
            ((EditText) reset.findViewById(R.id.etRePass)).setText("brand-new");
            ((EditText) reset.findViewById(R.id.etToken)).setText("0000");
            reset.findViewById(R.id.llSendToken).performClick();
            // A wrong code gives the wrongActiveCode message, the dialog stays open and the
            // password is unchanged.
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(signIn.getString(R.string.wrongActiveCode)), 10000));
            assertTrue(reset.isShowing());
            assertEquals("secret123", str(user, "password"));
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void signUpWithACroppedPictureStoresTheUserButDoesNotSignIn() throws Exception {
        // The name is not put on the server beforehand, because sign-up must create it; e.g. a
        // nanoTime ending in 56789 gives newbie56789.
        String username = "newbie" + System.nanoTime() % 100000;
        // Removing the topic first makes the later contains check prove that the sign-up
        // subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("registered-users");
        try {
            MainActivity home = AppHost.startApp();
            home.findViewById(R.id.tvUserAccount).performClick();
            AppHost.follow(PreRegLogAct.class).findViewById(R.id.tvRegister).performClick();
            RegLogAct screen = AppHost.follow(RegLogAct.class);
            type(screen, R.id.mtName, "نیما نوری");
            type(screen, R.id.UserName, username);
            type(screen, R.id.mtEmail, username + "@example.com");
            type(screen, R.id.mtPass, "pass1234");

            // The picture: the user picks one, the crop screen returns its cropped copy.
            screen.findViewById(R.id.rlSelectImage).performClick();
            ShadowActivity shadow = shadowOf(screen);
            // The picture click starts an activity for a result with Crop.REQUEST_PICK; a blue
            // JPEG is then written and returned as the chosen file.
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Crop.REQUEST_PICK, pick.requestCode);
            File picked = picture(new File(screen.getCacheDir(), "picked.jpg"), Color.BLUE);
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // The answer to the pick starts the crop step with REQUEST_CROP and an EXTRA_OUTPUT
            // uri; the test writes the red cropped picture there itself before returning it.
            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            assertEquals(Crop.REQUEST_CROP, crop.requestCode);
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(output.getPath()), Color.RED);
            shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

            screen.findViewById(R.id.tvRegister).performClick();
            assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
            assertTrue(AppHost.lastToast().contains(screen.getString(R.string.registerSucceed)));
            // The stored account must carry the typed name and a non-empty picture name, and the
            // avatar URL must answer 200, which shows the upload reached the server.
            JsonObject stored = userOnServer(username);
            assertNotNull(stored);
            assertEquals("نیما نوری", str(stored, "name"));
            assertFalse(str(stored, "pic").isEmpty());
            HttpURLConnection avatar = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + "/avatars/" + str(stored, "pic")).openConnection();
            assertEquals(200, avatar.getResponseCode());
            assertTrue(FirebaseMessaging.getInstance().getTopics().contains("registered-users"));
            // Sign-up stores the user but does not sign in.
            assertNull(application.preferences.getUserModel());
            assertFalse(application.preferences.getBoolean("userLoggedIn"));
        } finally {
            // The server made this object itself, so it is looked up by name and removed only if
            // it was stored.
            JsonObject stored = userOnServer(username);
            if (stored != null) removeUser(stored);
        }
    }

    @Test
    public void editProfileSendsTheKeptPasswordAndRefreshesTheDrawer() {
        JsonObject user = freshUser();
        try {
            MainActivity home = AppHost.startApp();
            RegLogAct login = signIn(home, str(user, "username"), str(user, "password"));
            assertTrue(AppHost.runUntil(login::isFinishing, 10000));

            home.findViewById(R.id.tvUserAccount).performClick();
            RegLogAct screen = AppHost.follow(RegLogAct.class);
            // Once a user is signed in, the account entry opens RegLogAct with the editProfile
            // action and fields filled from the kept user.
            assertEquals("editProfile", screen.getIntent().getAction());
            assertEquals(str(user, "email"), field(screen, R.id.mtEmail).getText().toString());
            type(screen, R.id.mtName, "نام تازه");
            // The password field is left as it was, so the change only succeeds if the kept
            // password is sent.
            screen.findViewById(R.id.tvRegister).performClick();

            assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
            // Read from the server's own object, so it shows that the change was stored there.
            assertEquals("نام تازه", str(user, "name"));
            assertEquals("نام تازه", application.preferences.getUserModel().getName());
            // The drawer shows the new name without a restart.
            assertTrue(AppHost.texts(home.findViewById(R.id.profileView)).contains("نام تازه"));
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        JsonObject user = freshUser();
        try {
            MainActivity home = AppHost.startApp();
            RegLogAct screen = openSignIn(home);
            screen.findViewById(R.id.tvForgetPassword).performClick();
            Dialog mail = ShadowDialog.getLatestDialog();
            ((EditText) mail.findViewById(R.id.etEmail)).setText(str(user, "email"));
            mail.findViewById(R.id.llFP).performClick();
            assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != mail, 10000));
            // Success closes the mail dialog as well as opening the reset dialog.
            assertFalse(mail.isShowing());

            Dialog reset = ShadowDialog.getLatestDialog();
            // The code is taken from the server's record for this username, as if read from the
            // mail.
            String code = AppHost.server().getResetCode(str(user, "username"));
            ((EditText) reset.findViewById(R.id.etUserName)).setText(str(user, "username"));
            ((EditText) reset.findViewById(R.id.etPass)).setText("brand-new");
            ((EditText) reset.findViewById(R.id.etRePass)).setText("brand-new");
            ((EditText) reset.findViewById(R.id.etToken)).setText(code);
            reset.findViewById(R.id.llSendToken).performClick();
            // A successful reset closes the reset dialog.
            assertTrue(AppHost.runUntil(() -> !reset.isShowing(), 10000));
            assertTrue(AppHost.lastToast().contains(screen.getString(R.string.passwordChanged)));

            type(screen, R.id.UserName, str(user, "username"));
            type(screen, R.id.mtPass, "brand-new");
            // Signing in on the same screen with the new password must succeed, and the kept
            // password becomes the new one.
            screen.findViewById(R.id.tvLogin).performClick();
            assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
            assertEquals("brand-new", application.preferences.getUserModel().getPass());
        } finally {
            removeUser(user);
        }
    }

    @Test
    public void passwordFieldHidesWhatIsTyped() {
        RegLogAct screen = openSignIn(AppHost.startApp());
        type(screen, R.id.mtPass, "secret123");
        // The field is checked for hiding its input, not for what it holds.
        assertTrue(field(screen, R.id.mtPass).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgottenPasswordOfAnUnknownMailIsNotSaidToBeSent() {
        RegLogAct screen = openSignIn(AppHost.startApp());
        screen.findViewById(R.id.tvForgetPassword).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etEmail)).setText("nobody-here@example.com");
        mail.findViewById(R.id.llFP).performClick();
        // No user is created: an unknown address gets the error message, and the mail dialog stays
        // open.
        assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(screen.getString(R.string.errorHasOccurred)), 10000));
        assertTrue(mail.isShowing());
    }

    @Test
    public void editProfileWithNoKeptPasswordAsksForIt() {
        JsonObject user = freshUser();
        try {
            MainActivity home = AppHost.startApp();
            RegLogAct login = signIn(home, str(user, "username"), str(user, "password"));
            assertTrue(AppHost.runUntil(login::isFinishing, 10000));
            // a user kept with no password, as a store from before may hold
            application.preferences.setUserModel(application.preferences.getUserModel().setPass(""));

            home.findViewById(R.id.tvUserAccount).performClick();
            RegLogAct screen = AppHost.follow(RegLogAct.class);
            // With an empty kept password, the edit screen shows the password field empty so it
            // can be typed.
            assertTrue(screen.findViewById(R.id.mtPass).isShown());
            assertEquals("", field(screen, R.id.mtPass).getText().toString());
            type(screen, R.id.mtPass, str(user, "password"));
            type(screen, R.id.mtName, "نام تازه");
            screen.findViewById(R.id.tvRegister).performClick();

            assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
            assertEquals("نام تازه", str(user, "name"));
            // After the edit, the password that was typed in becomes the kept one.
            assertEquals(str(user, "password"), application.preferences.getUserModel().getPass());
        } finally {
            removeUser(user);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A user of its own in the server's data, so no test depends on another's changes. */
    private static JsonObject freshUser() {
        // Uses up to six digits of nanoTime, e.g. a value ending in 234567 gives user234567.
        String username = "user" + System.nanoTime() % 1000000;
        JsonObject user = new JsonObject();
        user.addProperty("name", "کاربر آزمایشی");
        user.addProperty("username", username);
        user.addProperty("email", username + "@example.com");
        user.addProperty("password", "secret123");
        user.addProperty("pic", "u-maryam.png");
        // Adds the object itself, so later changes made by the server show up through it.
        AppHost.server().getData().getAsJsonArray("users").add(user);
        return user;
    }

    private static void removeUser(JsonObject user) {
        // JsonArray.remove drops the first element equal to user.
        AppHost.server().getData().getAsJsonArray("users").remove(user);
    }

    private static JsonObject userOnServer(String username) {
        for (JsonElement e : AppHost.server().getData().getAsJsonArray("users")) {
            // Returns the first user with that name, or null after the loop if none matches.
            if (str(e.getAsJsonObject(), "username").equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        // The key must be present; a missing key makes get return null and this call throws.
        return o.get(key).getAsString();
    }

    private static RegLogAct openSignIn(MainActivity home) {
        home.findViewById(R.id.tvUserAccount).performClick();
        // Goes through PreRegLogAct's login entry; follow hands back the activity of the given
        // class that was started next.
        AppHost.follow(PreRegLogAct.class).findViewById(R.id.tvLogin).performClick();
        return AppHost.follow(RegLogAct.class);
    }

    private static RegLogAct signIn(MainActivity home, String username, String password) {
        RegLogAct screen = openSignIn(home);
        type(screen, R.id.UserName, username);
        type(screen, R.id.mtPass, password);
        // Only clicks; callers wait for the result themselves.
        screen.findViewById(R.id.tvLogin).performClick();
        return screen;
    }

    private static EditText field(Activity screen, int id) {
        // MyEditText keeps its EditText in the field editText, and the tests type into that inner
        // view.
        return ((MyEditText) screen.findViewById(id)).editText;
    }

    private static void type(Activity screen, int id, String text) {
        field(screen, id).setText(text);
    }

    private static File picture(File file, int color) throws Exception {
        // A 60 by 60 bitmap filled with one colour and saved as a JPEG at quality 90; the colour
        // tells the picked file from the cropped one.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

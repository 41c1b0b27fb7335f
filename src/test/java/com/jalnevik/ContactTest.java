/*
 * Exercises the contact-us screen against the test server. It covers sending a message from the
 * drawer item and from the home tile, and checks what the server stores. It also checks input that
 * must not be sent: missing text, a malformed email, and the special name commands that change the
 * device's messaging topics. Each sent message gets a random UUID in its text, so the last stored
 * message can be matched to this run.
 */
package com.jalnevik;

import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.jalnevik.activities.ContactUs;
import com.jalnevik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void drawerContactSendsTheMessageTheServerStores() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni9).performClick();
        ContactUs contact = AppHost.follow(ContactUs.class);

        // The UUID makes the stored text unique, so an earlier run's message can't match it.
        String text = "پیام آزمایشی " + UUID.randomUUID();
        type(contact, R.id.etName, "علی");
        type(contact, R.id.etEmail, "ali@example.com");
        type(contact, R.id.etText, text);
        contact.findViewById(R.id.tvSend).performClick();

        String received = contact.getString(R.string.messageReceived);
        // Up to 20000 is allowed for the send; the toast shows once the server has accepted the
        // message.
        assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(received), 20000));
        // The screen closes itself after a successful send.
        assertTrue(contact.isFinishing());
        JsonObject stored = last(AppHost.server().getContactMessages());
        assertEquals(text, stored.get("text").getAsString());
        assertEquals("علی", stored.get("name").getAsString());
        assertEquals("ali@example.com", stored.get("email").getAsString());
        // The client adds a fixed platform value that the user never types.
        assertEquals("Android Application", stored.get("platform").getAsString());
    }

    @Test
    public void homeTileOpensContactAndEmptyNameAndEmailGoAsPlaceholders() {
        MainActivity home = AppHost.startApp();
        AppHost.run(500);
        // The home screen gets 500 before the tile with this caption is looked up.
        AppHost.tile(home, "تماس با ما").performClick();
        ContactUs contact = AppHost.follow(ContactUs.class);

        String text = "بدون نام " + UUID.randomUUID();
        type(contact, R.id.etText, text);
        contact.findViewById(R.id.tvSend).performClick();

        assertTrue(AppHost.runUntil(() -> contact.isFinishing(), 20000));
        JsonObject stored = last(AppHost.server().getContactMessages());
        assertEquals(text, stored.get("text").getAsString());
        // Name and email are left empty, so the server receives placeholder strings in their
        // place.
        assertEquals("نام اختیاری", stored.get("name").getAsString());
        assertEquals("ایمیل اختیاری", stored.get("email").getAsString());
    }

    @Test
    public void noTextOrAnInvalidEmailSendsNothing() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni9).performClick();
        ContactUs contact = AppHost.follow(ContactUs.class);
        // The count taken here is used at the end to prove the server stored nothing new.
        int before = AppHost.server().getContactMessages().size();

        type(contact, R.id.etEmail, "ali@example.com");
        contact.findViewById(R.id.tvSend).performClick();
        EditText etText = contact.findViewById(R.id.etText);
        // Missing text is flagged two ways, as an error on the field and as a toast carrying the
        // same string.
        assertEquals(contact.getString(R.string.openMessageText), etText.getError().toString());
        assertTrue(AppHost.lastToast().contains(contact.getString(R.string.openMessageText)));

        type(contact, R.id.etText, "متن پیام");
        // This address has no dot after the @, which the email check rejects.
        type(contact, R.id.etEmail, "ali@example");
        contact.findViewById(R.id.tvSend).performClick();
        assertTrue(AppHost.lastToast().contains(contact.getString(R.string.emailWarning)));

        // The send would have had time to finish in this wait, so the screen still being open and
        // the count unchanged show nothing went out.
        AppHost.run(1000);
        assertFalse(contact.isFinishing());
        assertEquals(before, AppHost.server().getContactMessages().size());
    }

    @Test
    public void nameCommandsShowIdsAndMoveTheDeviceBetweenTopics() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni9).performClick();
        ContactUs contact = AppHost.follow(ContactUs.class);
        // None of the name commands reach the server, as the final count check confirms.
        int before = AppHost.server().getContactMessages().size();
        EditText etText = contact.findViewById(R.id.etText);

        // Typing a command string from resources into the name field turns the send button into a
        // local command.
        type(contact, R.id.etName, contact.getString(R.string.getIds));
        contact.findViewById(R.id.tvSend).performClick();
        // The ids come from preferences: the device id, a blank line, then the FCM token under
        // "reg Id".
        assertEquals("dev Id : " + application.preferences.getString("devid") + "\n\nreg Id : \n"
                + application.preferences.getString("fcmTkn"), etText.getText().toString());

        type(contact, R.id.etName, contact.getString(R.string.setTestUser));
        contact.findViewById(R.id.tvSend).performClick();
        // Setting the device as a test user subscribes it to the test-users topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("test-users"));
        assertEquals(contact.getString(R.string.yourDeviceSetAsTest), etText.getText().toString());

        type(contact, R.id.etName, contact.getString(R.string.setRegularUser));
        contact.findViewById(R.id.tvSend).performClick();
        // Going back to a regular user drops test-users and makes sure all-users is subscribed.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("test-users"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("all-users"));
        assertEquals(contact.getString(R.string.yourDeviceSetAsRegular), etText.getText().toString());

        AppHost.run(1000);
        assertFalse(contact.isFinishing());
        assertEquals(before, AppHost.server().getContactMessages().size());
    }

    /**
     * The text is written straight into the EditText, with no key events.
     */
    private static void type(ContactUs contact, int id, String text) {
        ((EditText) contact.findViewById(id)).setText(text);
    }

    private static JsonObject last(List<JsonObject> messages) {
        // The list is checked for being empty first, so the failure says no message was stored
        // rather than giving an index error.
        assertFalse("the server stored no message", messages.isEmpty());
        return messages.get(messages.size() - 1);
    }
}

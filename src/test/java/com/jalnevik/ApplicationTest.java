/*
 * Checks what application startup leaves behind: the system font map cut down to the single
 * sans-serif key, the preference selectedId set to "0", and a started-service intent aimed at
 * audioManager. It then registers that service's binder for the started intent, so that the bind
 * done by application.setAudioManager reaches it and mBounded and mService point to that instance.
 */
package com.jalnevik;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;

import com.jalnevik.services.audioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void onCreateReplacesFontsWritesPreferencesAndStartsAudioService() throws Exception {
        application app = (application) RuntimeEnvironment.getApplication();

        // sSystemFontMap is a private static field of Typeface, so it is read by reflection with a
        // null receiver.
        Field fonts = Typeface.class.getDeclaredField("sSystemFontMap");
        fonts.setAccessible(true);
        assertEquals(Collections.singleton("sans-serif"), ((Map<?, ?>) fonts.get(null)).keySet());
        assertEquals("0", application.preferences.getString("selectedId"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(audioManager.class.getName(), started.getComponent().getClassName());

        // The platform hands the service's binder to the connection the app asked for.
        audioManager service = Robolectric.setupService(audioManager.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(app, audioManager.class), service.onBind(started));
        // The binder must be registered before this call, or the bind would not be answered with
        // this service.
        application.setAudioManager();
        AppHost.run(200);
        assertTrue(application.mBounded);
        assertSame(service, application.mService);
    }
}

package com.jalnevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalnevik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run example: the host's part only. Starts the stub news server and the app from its
 * launcher under Robolectric, prints the texts on the home screen and saves it as a PNG under
 * target/. Run it with: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        MainActivity home = AppHost.startApp();
        AppHost.run(2000);
        // six seconds pass on the device's clock: the currency ticker shows its first entry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen texts:");
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}

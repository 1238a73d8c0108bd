/*
 * Resolves the launcher activity from the package manager instead of naming a class, then runs it
 * through Robolectric's create, start, resume and visible steps. Only after the main looper is
 * drained does it draw the decor view into a bitmap and write it out, so work the activity posted
 * during startup shows in the picture.
 */
package com.selroza.etisalatdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (see README), where Robolectric is the Android host: it starts the
 * manifest's launcher activity through the launcher intent, as a phone's launcher would, lays it
 * out at a phone's size and saves a screenshot of the window to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then fails the test with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent lets the activity read it through getIntent(), as it would
        // when started from a launcher.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The qualifiers give 360 × 640 dp at xhdpi, a scale of 2, so the screen is 720 × 1280
        // pixels; createBitmap throws if the decor view has a width or height of zero.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File screens = new File("target/screens");
        // The result of mkdirs is not checked; if the folder is missing, the stream below throws
        // FileNotFoundException.
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, "start.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Runs the app once under Robolectric to show its start screen. It starts StandInAdServer and
 * points the JVM's HTTP and HTTPS proxy properties at its port. It then builds the activity that
 * the package manager names as the launch target, using that same launch intent. After idling the
 * main looper so that posted work runs, it walks the decor view tree to print visible texts and
 * clickable views, and draws the same tree into a bitmap saved as PNG.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import adserver.StandInAdServer;

/**
 * The start command (see README): starts the stand-in ad server, launches the manifest's launcher
 * activity as the launcher does, prints the texts and buttons on screen and writes a screenshot to
 * target/start-screen.png (or -Dscreenshot=path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = StandInAdServer.start();
        // Both schemes are set before the activity is built, so connections that honour the
        // standard JVM proxy properties go to the local server from the first request.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the lifecycle through to a resumed, visible activity, which the size and
        // draw calls below depend on.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks queued on the main looper during startup, so views they add or change are
        // present before printing.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + "; on screen:");
        print(root);
        // The size comes from the layout pass, which at the configured w360dp-h640dp-xhdpi
        // (density 2) is 720x1280 px; createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File(System.getProperty("screenshot", "target/start-screen.png"));
        // getAbsoluteFile comes first because a bare relative name has no parent, and
        // getParentFile would then return null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. A hidden view is skipped together with its children, which are
     * not shown either. A TextView with text prints as a button if it is clickable and as text
     * otherwise. Any other view prints only if it is clickable and has a content description.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

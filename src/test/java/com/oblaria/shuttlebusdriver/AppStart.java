/*
 * Starts the app against a local server and dumps what its first window shows. The test starts the
 * server, builds MainActivity, and pumps the main looper so replies get handled. It then prints
 * the visible texts of the window and of any open dialog, and saves a PNG only when native
 * graphics are on.
 */
package com.oblaria.shuttlebusdriver;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import takebus.TakeBusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (README): the server stand-in on 127.0.0.1, then the manifest's
 * Application and the launcher activity under Robolectric, as Android would start them. It prints
 * the texts the window shows and, where native graphics load, writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start(0) returns the port the server listens on, and the API address built from it is
        // set before any activity exists.
        System.setProperty("takebus.api", "http://127.0.0.1:" + TakeBusServer.start(0) + "/takeBus");
        // setup() takes the activity through create, start, resume and the first layout, so its
        // views have sizes for the drawing below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 30 rounds of 100 ms give replies from other threads about three seconds to reach the
        // main looper. idle then runs whatever they posted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Only the newest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
        }
        // Any graphics mode other than NATIVE prints the note and ends the test before the bitmap
        // code runs.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("(no PNG: Robolectric's native graphics are not loaded on this machine)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    private static void print(View view) {
        // Returning early for a hidden view also skips its whole subtree, so the texts of children
        // inside a hidden parent are never printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so texts print in the order the
            // layout nests them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Boots the app in Robolectric and reports its first screen. start sets up Picasso's provider,
 * starts StubServer on the port of the server_url resource and builds the activity named by the
 * manifest's launch intent. It then lets the main looper run for four seconds of real time.
 * Finally it prints the visible text of the window, of any showing dialog and of the latest toast,
 * and draws the window into a PNG.
 */
package com.lanrilia.ppt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;

import appserver.StubServer;

/**
 * The app's start, run in its host, Robolectric (not part of the tests): MyApplication and the
 * manifest's launcher activity, against the stand-in server, which it starts unless -Doffline=true
 * or one already listens. It prints what the screen shows and saves the window as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Picasso takes its context from this provider, so it is set up before any page loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (!Boolean.getBoolean("offline")) {
            try {
                // The server reads its data from stubs/server/data.tsv, relative to the working
                // directory.
                new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort(), Paths.get("stubs/server/data.tsv"));
            } catch (BindException alreadyRunning) {
                System.out.println("using the server already running");
            }
        }
        // The class comes from the manifest, so whichever activity is the launcher is the one
        // started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The first page loads from the server; the looper's clock moves with the real one.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Network replies are posted to the main looper from other threads and run only when
            // the looper is idled here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("== screen of " + launcher.getSimpleName() + ":");
        print(window, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
        }

        // NATIVE graphics mode makes this draw real pixels; the target folder must already exist
        // for the file to open.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved as target/screen.png");
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so nothing under it prints.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews and print too; a group's children print in order at the same
        // indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

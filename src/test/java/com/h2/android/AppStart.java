/*
 * Starts the server replacement once for the class, then drives the chain of activities. It
 * repeatedly idles the main looper and switches to each activity the current one starts, for a
 * fixed 15 seconds. The activity it ends on then has its visible text printed and its window drawn
 * into a PNG.
 */
package com.h2.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h2.android.activities.SplashScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.H2Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a launcher would do it, under Robolectric with the server replacement: it
 * launches SplashScreen, follows each activity it asks for, then prints the screen it settles on
 * and saves it as target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        H2Server.start();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(SplashScreen.class);
        // The loop always runs the full 15 seconds, even after the chain settles, so late
        // background results are still posted and shown.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            // Idling runs every task already posted to the main looper, such as AsyncTask results
            // and pending activity starts.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getNextStartedActivity hands out each started intent once, so each start is followed
            // only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Builds the class named in the intent's component with that intent, takes it
                // through setup, and checks it for further starts from then on.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // The short sleep lets work on other threads, such as AsyncTask background runs and
            // the server, make progress between idles.
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        print(root);
        // The bitmap is sized from the decor view after layout. With NATIVE graphics mode, draw
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws FileNotFoundException.
        // try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and prints each shown TextView with its hint in brackets, so an
     * EditText prints as "Text:  [hint]" when empty. Only ViewGroups are descended into.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("Text: " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

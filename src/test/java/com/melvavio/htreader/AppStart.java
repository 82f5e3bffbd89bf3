/*
 * Runs the app against the local server from a single Robolectric method. The server is started
 * first, so the splash screen and the screen after it talk to it from their first request. The
 * splash activity's next started Intent is replayed as a real activity build, so that screen gets
 * the same extras it would have received. After the bookcase rows arrive, the visible texts are
 * collected through Screens.texts, and the laid-out decor view is drawn into a bitmap.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.melvavio.htreader.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire's default names don't match it; run it by name). Starts the
 * local server, launches SplashActivity, follows it to the screen it opens, lets the app load, prints
 * the texts on that screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server has to be up before SplashActivity is built, because setup() runs its
        // lifecycle at once and any request it makes goes to this server.
        System.out.println("local server: " + LocalServer.start().url());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity looks at the queued Intent without removing it, so the Intent is
        // still there for getNextStartedActivity on the next line.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is loaded from the Intent's component name, and the Intent is passed to
        // the builder so the screen sees the splash screen's extras. visible() attaches the
        // window, which gives the decor view a size for the screenshot.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        View root = screen.getWindow().getDecorView();
        // lets the app load: the bookcase is filled once its book rows arrive from the server
        Screens.waitFor(() -> {
            // Before the layout holding the list is inflated, findViewById returns null. The
            // instanceof test treats that case as not loaded yet.
            View rows = root.findViewById(R.id.rv_latest);
            return rows instanceof ViewGroup && ((ViewGroup) rows).getChildCount() > 0;
        });
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : Screens.texts(root, new ArrayList<>())) System.out.println("  " + text);
        // The size comes from the decor view after visible(). If it were still 0,
        // Bitmap.createBitmap would throw instead of producing an empty image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in target/ only when
        // the command runs from the module root.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}

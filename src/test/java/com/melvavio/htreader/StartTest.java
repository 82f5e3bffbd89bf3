/*
 * Robolectric check of start-up against the local server: the splash screen must hand over to
 * HomeActivity and finish, and home, started with that same intent, must fill its banner and
 * latest-books list from the server's data. The banner must hold one item per row of the server's
 * banners table, and the first latest row must be the title of the book with the highest id. The
 * server starts once per class and is shared through a static field, and Screens.settle runs after
 * each test.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.SplashActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() {
        Screens.settle();
    }

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @Test
    public void splashOpensHomeWithTheBookcaseFromTheServer() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash screen's own intent, and made visible so the list can lay out
        // rows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        RecyclerView latest = home.findViewById(R.id.rv_latest);
        Banner banner = home.findViewById(R.id.banner);
        // Adapters being set is not enough; the wait also needs at least one laid-out row before
        // the texts are read.
        assertTrue(Screens.waitFor(() -> latest.getAdapter() != null && banner.getAdapter() != null
                && latest.getChildCount() > 0));

        assertEquals(server.table("banners").size(), banner.getRealCount());
        List<String> shown = Screens.texts(latest, new ArrayList<>());
        // The newest book is the one with the largest id; for example, ids 4, 9 and 7 give 9 and
        // its title, and ties keep the first row seen.
        int newest = 0;
        String title = null;
        for (Map<String, Object> book : server.table("books")) {
            int id = ((Number) book.get("id")).intValue();
            if (id > newest) {
                newest = id;
                title = (String) book.get("title");
            }
        }
        assertEquals(title, shown.get(0));
    }
}

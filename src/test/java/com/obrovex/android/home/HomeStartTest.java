/*
 * A single smoke test that starts whatever activity the manifest marks as launcher, with the same
 * Robolectric, Screens and server setup the other tests use.
 */
package com.obrovex.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrovex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: launches the manifest's launcher on the local server, waits for the news feed, prints
 * the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void startShowsChannelsAndArticlesFromServer() throws Exception {
        Screens.settle();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest
        // instead of naming an activity class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final View root = activity.getWindow().getDecorView();

        // Waits for a channel label and a feed title, so both the channel list and the article
        // list have loaded.
        Screens.waitFor(() -> Screens.texts(root).contains("推荐") && Screens.texts(root).contains("城市夜跑路线新开放 沿河步道全程八公里"));

        List<String> texts = Screens.texts(root);
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue(texts.contains("科技"));

        // An exact 1080 by 1920 measure and layout before drawing gives the view the same size as
        // the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory is missing; try-with-resources closes
        // the stream after compressing.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Launches the home screen in Robolectric with storage granted and a local CloudServer serving
 * stubs/cloud, waits until the store has stickers and no laid-out banner is still loading, then
 * prints each row and renders the window into target/home.png. The server and the storage grant
 * are set up before the activity is built, and Hosts.runStartedService then runs the service the
 * activity queued, since no stickers arrive without it.
 */
package com.jalralin.collagemaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.store.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user who allowed storage access, against the cloud stand-in, prints each
 * home row and saves the screen to target/home.png. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Hosts.startCloud();
        Hosts.grantStorage();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.runStartedService(activity);
        // Both waits ignore the result of waitFor, which returns false once its rounds run out
        // instead of throwing, so a store that never fills still reaches the printout and the
        // screenshot.
        Hosts.waitFor(() -> StoreManager.getInstance().getStickers().size() > 0);
        Hosts.waitFor(() -> Hosts.bannersLoaded(activity));
        for (String row : Hosts.homeRows(activity)) {
            System.out.println(row);
        }
        View screen = activity.getWindow().getDecorView();
        // The NATIVE graphics mode lets draw put real pixels into the bitmap; the decor view has a
        // size only because setup laid it out at the configured 400x1200dp.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/home.png");
        Hosts.stopCloud();
    }
}

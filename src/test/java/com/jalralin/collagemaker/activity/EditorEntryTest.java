/*
 * Checks how home entries lead to the gallery and then the editor. Each entry button or banner
 * starts GalleryActivity with an EXTRA_KEY_MODE value, and picking photos starts ImageEditActivity
 * with the matching fragment and CollageState filled. Without storage, an entry requests the
 * permission with code 2 and keeps the mode in the activity's own intent until the result arrives.
 * A grant then opens the gallery, a denial drops the mode, and after a recorded denial
 * AllowStorageAccessFragment and then a settings guide appear. Robolectric does not launch started
 * activities, so each step builds the next activity from the intent the previous one started.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBodyFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.gallery.GalleryActivity;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.appdata.FileSourceState;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class EditorEntryTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // Statics are cleared first so CollageState and FileSourceState start empty; the two PNGs
        // copied into the public Pictures folder are the two cells the gallery grid later shows.
        Hosts.resetApp();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.copy(Paths.get("stubs/cloud/cloud-packages/banners/taller.png"), new File(pictures, "a.png").toPath());
        Files.copy(Paths.get("stubs/cloud/cloud-packages/banners/shape.png"), new File(pictures, "b.png").toPath());
    }

    @After
    public void tearDown() {
        Hosts.stopCloud();
    }

    /**
     * Settling runs the work posted during setup, such as a waiting file-source mode starting the
     * gallery, before the test looks.
     */
    private static MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.settle();
        return activity;
    }

    /**
     * The next started intent is consumed, so a later call sees the one after it; with cls null it
     * must be the permission request activity that Robolectric records for requestPermissions.
     */
    private static Intent startedActivity(MainActivity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        if (cls == null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", intent.getAction());
        } else {
            assertEquals(cls.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /**
     * Opens the gallery of the intent and waits for its photos.
     */
    private static GalleryActivity gallery(Intent intent) throws Exception {
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // The grid must show exactly the two copied photos; if waitFor runs out of rounds it
        // returns false and the assert fails.
        assertTrue(Hosts.waitFor(() -> grid.getChildCount() == 2));
        return gallery;
    }

    private static ImageEditActivity editor(GalleryActivity gallery) throws Exception {
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), intent.getComponent().getClassName());
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // The editor adds its fragment after setup, so the wait lasts until at least one fragment
        // exists.
        assertTrue(Hosts.waitFor(() -> editor.getSupportFragmentManager().getFragments().size() > 0));
        return editor;
    }

    @Test
    public void slimEntryOpensGalleryThenBodyEditorWithSlimSelected() throws Exception {
        Hosts.grantStorage();
        MainActivity activity = home();
        activity.findViewById(R.id.home_slim).performClick();
        Intent intent = startedActivity(activity, GalleryActivity.class);
        // The slim entry carries mode 16, and one click on the first photo is enough to start the
        // editor.
        assertEquals(16, intent.getIntExtra("EXTRA_KEY_MODE", 0));

        GalleryActivity gallery = gallery(intent);
        ((RecyclerView) gallery.findViewById(R.id.gallery_grid)).getChildAt(0).performClick();
        ImageEditActivity editor = editor(gallery);
        Hosts.settle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(ImageBodyFragment.class.getName()));
        assertEquals(1, CollageState.getPhotoCount());
        assertTrue(editor.findViewById(R.id.btn_body_slim).isSelected());
    }

    @Test
    public void gridEntryTakesTwoPhotosIntoOneCollage() throws Exception {
        Hosts.grantStorage();
        MainActivity activity = home();
        activity.findViewById(R.id.home_grid).performClick();
        GalleryActivity gallery = gallery(startedActivity(activity, GalleryActivity.class));
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // In the grid entry's mode, photo clicks only select and start nothing; the editor starts
        // only from gallery_next, with both photos in the collage.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.findViewById(R.id.gallery_next).performClick();
        ImageEditActivity editor = editor(gallery);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(ImageCollageFragment.class.getName()));
        assertEquals(2, CollageState.getPhotoCount());
    }

    @Test
    public void bannerTypeChoosesTheEditorMode() throws Exception {
        // Storage is already granted by launchWithStore; rows 1 and 2 are the first two banners
        // after the header, which give modes 8 and 64.
        MainActivity activity = HomeListTest.launchWithStore();
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        list.getChildAt(1).performClick();
        assertEquals(8, startedActivity(activity, GalleryActivity.class).getIntExtra("EXTRA_KEY_MODE", 0));
        list.getChildAt(2).performClick();
        assertEquals(64, startedActivity(activity, GalleryActivity.class).getIntExtra("EXTRA_KEY_MODE", 0));
    }

    @Test
    public void withoutStorageEntryAsksWithCode2AndGrantContinuesWithTheMode() throws Exception {
        // No grant here, so the height click asks for storage with code 2 instead of opening the
        // gallery.
        MainActivity activity = home();
        activity.findViewById(R.id.home_height).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // The permission request activity is consumed here so the next startedActivity call sees
        // the gallery.
        startedActivity(activity, null);

        Hosts.grantStorage();
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The mode 8 held from the height click is what the grant carries on into the gallery.
        assertEquals(8, startedActivity(activity, GalleryActivity.class).getIntExtra("EXTRA_KEY_MODE", 0));
    }

    @Test
    public void denialDropsTheModeAndIsRecorded() throws Exception {
        MainActivity activity = home();
        activity.findViewById(R.id.home_bodyshape).performClick();
        // While the request is open, the pending mode 64 from the body shape click sits in the
        // activity's own intent.
        assertEquals(64, activity.getIntent().getIntExtra("EXTRA_KEY_MODE", 0));
        startedActivity(activity, null);
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.getIntent().hasExtra("EXTRA_KEY_MODE"));
        // The denial is stored in AppSettings, the same state the next test presets with the
        // HasDeniedStorageAccess key.
        assertTrue(AppSettings.isPermissionDenied(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void afterADenialTheStorageFragmentShowsOncePerAttemptThenTheGuide() throws Exception {
        String fragmentTag = AllowStorageAccessFragment.class.getName();
        // An earlier denial plus a true rationale flag make the click show the fragment instead of
        // the system request.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("HasDeniedStorageAccess", true).apply();
        MainActivity activity = home();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.findViewById(R.id.home_slim).performClick();
        Hosts.settle();
        // The fragment shows in place of the system request; its Allow asks again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(fragmentTag));
        // The fragment's dialog is the latest alert dialog; its positive button issues the real
        // request with code 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.settle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Hosts.settle();
        // Already shown for this attempt: the guide to the system settings shows instead.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(fragmentTag));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The guide is recognized by its storage_guide message, and its positive button opens the
        // app details page of the system settings.
        assertEquals(activity.getString(R.string.storage_guide), shadowOf(guide).getMessage());
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void waitingFileSourceModeStartsOnResume() throws Exception {
        Hosts.grantStorage();
        // A FileSourceState of 8 set before launch makes the home start the gallery in mode 8 by
        // itself, with no click.
        FileSourceState.state = 8;
        MainActivity activity = home();
        assertEquals(8, startedActivity(activity, GalleryActivity.class).getIntExtra("EXTRA_KEY_MODE", 0));
    }
}

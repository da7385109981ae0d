/*
 * Covers the home activity's jobs other than the entries: the rate prompt after returning from
 * sharing, saved instance state, the settings page, pressing back twice to exit, the gift corner,
 * the GPU probe view and the store refresh on resume. Each test resets the app's statics first and
 * stops any cloud server afterwards. Most idle the main looper by hand, because the activity posts
 * its work there.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.photoproc.filter.GpuTestView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HomeJobsTest {
    private static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        Hosts.resetApp();
    }

    @After
    public void tearDown() {
        Hosts.stopCloud();
    }

    /**
     * setup runs create through resume, so the prompt or the permission request has already
     * happened when the controller returns.
     */
    private static ActivityController<MainActivity> fromShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Saves into a fresh Bundle and reads HAS_REPORT_FEEDBACK, the flag that marks the share
     * return as handled.
     */
    private static boolean feedbackSaved(ActivityController<MainActivity> controller) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return state.getBoolean("HAS_REPORT_FEEDBACK");
    }

    @Test
    public void shareReturnWithStorageShowsTheRatePromptOnceAndMarksFeedbackReported() throws Exception {
        Hosts.grantStorage();
        ActivityController<MainActivity> controller = fromShare();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(feedbackSaved(controller));
        // A recreated activity keeps the flag and does not handle the share again.
        ShadowAlertDialog.reset();
        controller.recreate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(feedbackSaved(controller));
    }

    @Test
    public void shareReturnWithoutStorageAsksForItThenToastsOnDenialOrPromptsOnGrant() throws Exception {
        MainActivity activity = fromShare().get();
        // Without storage the share return first asks with code 2 and shows no dialog; a denial
        // toasts and a later grant shows the rate dialog.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.share_without_storage_permission), ShadowToast.getTextOfLatestToast());

        Hosts.grantStorage();
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedCameraImageIsReadBackAndNoneSavesEmpty() {
        Bundle saved = new Bundle();
        saved.putString("IMAGE_PATH_FROM_CAMERA", "content://camera/1");
        // The camera path goes in through both create and restoreInstanceState, and saving again
        // must give it back unchanged.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create(saved).start().restoreInstanceState(saved).resume();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals("content://camera/1", state.getString("IMAGE_PATH_FROM_CAMERA"));
        // A fresh activity with nothing restored saves an empty string, not null, under the same
        // key.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
        assertEquals("", state.getString("IMAGE_PATH_FROM_CAMERA"));
    }

    @Test
    public void settingsShowsVersionAndRemoveAdsPurchaseIsRefused() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // The version is read from the settings page built from the intent the home started; the
        // remove-ads click ends in the purchase_failed toast and the app stays not ad-free.
        assertEquals("Version 1.0", ((android.widget.TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        settings.findViewById(R.id.setting_remove_ads).performClick();
        assertEquals(settings.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isAdFree(settings));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsButNotAfterTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press is consumed and only shows the toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2100 ms the first press no longer counts, so the second press only starts a new
        // window; the third, 1500 ms later, falls inside two seconds and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void giftOpensFunnyAdPageAndShakesUntilPaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View gift = controller.get().findViewById(R.id.home_gift);
        // After setup the gift is visible with an animation attached, and pausing clears that
        // animation.
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertNotNull(gift.getAnimation());
        gift.performClick();
        assertEquals(FunnyAdActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertNull(gift.getAnimation());
    }

    @Test
    public void becomingAdFreeRedrawsTheHomeWithoutTheGift() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Writing the ad-free key makes the home redraw, after which every child of the gift's
        // parent is hidden.
        AppSettings.getPrefs(activity).edit().putBoolean("bodyeditor.removeads", true).apply();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup corner = (ViewGroup) activity.findViewById(R.id.home_gift).getParent();
        for (int i = 0; i < corner.getChildCount(); i++) {
            assertFalse(corner.getChildAt(i).isShown());
        }
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is GL ES 2.0,
     * 0x10000 is 1.0 and 0x30000 is 3.0.
     */
    private static void declareGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }

    /**
     * When added, the probe is the last child of main_layout; anything else there yields null.
     */
    private static GpuTestView probe(MainActivity activity) {
        ViewGroup mainLayout = activity.findViewById(R.id.main_layout);
        View last = mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        return last instanceof GpuTestView ? (GpuTestView) last : null;
    }

    @Test
    public void gpuProbeStoresTheRendererAndGoesAway() {
        declareGlEs(0x20000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GpuTestView view = probe(activity);
        assertNotNull(view);
        // GL cannot run here: the renderer is handed a GL whose renderer name is known.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> "Test GPU");
        // The renderer name read from this GL is Test GPU; once the looper idles, the name is in
        // AppSettings and the view has left the layout.
        view.onSurfaceCreated(gl, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test GPU", AppSettings.getGpuModel(activity));
        assertNull(probe(activity));
        // A second activity adds no probe once a GPU model is stored.
        assertNull(probe(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void gpuProbeSkipsOldGlEmulatorsAndTablets() {
        declareGlEs(0x10000);
        // GL ES 1.0 gets no probe; with 3.0 the first fingerprint still gets none and the second
        // gets one, and the sw600dp qualifier removes it again.
        assertNull(probe(Robolectric.buildActivity(MainActivity.class).setup().get()));
        declareGlEs(0x30000);
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:9/PSR1/1:userdebug/test-keys");
        assertNull(probe(Robolectric.buildActivity(MainActivity.class).setup().get()));
        ShadowBuild.setFingerprint("google/phone/phone:9/PSR1/1:user/release-keys");
        assertNotNull(probe(Robolectric.buildActivity(MainActivity.class).setup().get()));
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertNull(probe(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void resumeRefreshesTheStoreOnlyWithStorage() throws Exception {
        // The server is running but storage is not granted.
        Hosts.startCloud();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without storage nothing tells the store where its lists are.
        Hosts.settle();
        assertTrue(Hosts.homeRows(controller.get()).contains("placeholder | loading"));
        // Even with the server URL stored, a resume without storage leaves the placeholder
        // loading.
        AppSettings.getPrefs(controller.get()).edit().putString("KEY_STICKER_CLOUD_UPGRADE_SERVER_URL",
                "http://cloud.example/bodyeditor/stickers/android_sticker_packs.json").apply();
        controller.pause().resume();
        Hosts.settle();
        assertTrue(Hosts.homeRows(controller.get()).contains("placeholder | loading"));
        Hosts.grantStorage();
        // With storage, the same pause and resume loads the store, and the wait lasts until five
        // rows are laid out.
        controller.pause().resume();
        assertTrue(Hosts.waitFor(() -> Hosts.homeRows(controller.get()).size() == 5));
    }
}

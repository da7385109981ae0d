/*
 * Runs the home screen as one RecyclerView: a header row of editor shortcuts, then store rows
 * (loaded banners followed by visible stickers), then a footer row with a store button. Taps set
 * `pendingMode` and reach `MainPresenter.startMode` through `enterEditor` or `selectSticker`. When
 * write-storage permission is missing, they first request it or show the storage-access fragment,
 * and `onRequestPermissionsResult` resumes the pending mode. `StoreManager` callbacks rebuild the
 * `banners`, `stickers` and `items` lists, or repaint single rows with a "progress" payload. On a
 * first launch the screen may also run a 1x1 GPU test view whose result comes back through
 * `MainHandler`.
 */
package com.jalralin.collagemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cc.promote.mobvista.MobvistaInitializer;

import com.alphamobiletech.bodyApp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.gallery.loader.GalleryPicker;
import com.jalralin.collagemaker.advertisement.AdViewHelper;
import com.jalralin.collagemaker.advertisement.loader.AdLoader;
import com.jalralin.collagemaker.advertisement.loader.AdType;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.appdata.FileSourceState;
import com.jalralin.collagemaker.appdata.SavedStateHelper;
import com.jalralin.collagemaker.billing.RemoveAdsChecker;
import com.jalralin.collagemaker.ga.FragmentTracker;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter2;
import com.jalralin.collagemaker.mvp.presenter.MainPresenter;
import com.jalralin.collagemaker.mvp.view.MainView;
import com.jalralin.collagemaker.photoproc.filter.GpuSupport;
import com.jalralin.collagemaker.photoproc.filter.GpuTestView;
import com.jalralin.collagemaker.store.StoreActivity;
import com.jalralin.collagemaker.store.StoreBannerTarget;
import com.jalralin.collagemaker.store.StoreDetailFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.BannerBean;
import com.jalralin.collagemaker.store.bean.LocalizedText;
import com.jalralin.collagemaker.store.bean.StickerBean;
import com.jalralin.collagemaker.store.bean.StoreBannerList;
import com.jalralin.collagemaker.store.bean.StoreBean;
import com.jalralin.collagemaker.udpate.StickerUpgradeService;
import com.jalralin.collagemaker.udpate.UpgradeHelper;
import com.jalralin.collagemaker.utils.AppUtils;
import com.jalralin.collagemaker.utils.DeviceUtils;
import com.jalralin.collagemaker.utils.EventTracker;
import com.jalralin.collagemaker.utils.PermissionUtils;
import com.jalralin.collagemaker.utils.UiUtils;
import com.cc.promote.utils.NetworkUtils;

import de.marcreichelt.webp_backport.WebPBackport;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the home screen and as the listener for preference changes, clicks and the three
 * `StoreManager` callback interfaces; `onDestroy` detaches the store listeners and the preference
 * listener again.
 */
public class MainActivity extends BaseMvpActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener,
    MainView,
    StoreManager.DownloadListener,
    StoreManager.BannerListener,
    StoreManager.StickerListener {
  private static final String TAG = "MainActivity";
  @BindView(R.id.main_progress_view)
  View mProgressView;
  /**
   * Created in `onCreate` after `loadStoreItems`, so its first bind already sees the merged store
   * rows; callbacks check it for null before notifying.
   */
  MainAdapter adapter;
  /**
   * Set by `onLoadFailed` and never cleared here; the placeholder row shows its reload view
   * instead of the loading view while this is true.
   */
  boolean loadFailed;
  @BindView(R.id.main_recycler_view)
  RecyclerView mRecyclerView;
  private boolean feedbackReported = false;
  /**
   * True only when the share intent handled at creation returned mode 2; a later storage grant
   * then replays the share intent, and a denial shows a toast.
   */
  private boolean fromShare = false;
  /**
   * Mode waiting to be started once storage permission is granted; -1 means none, in which case a
   * grant only warms the gallery picker. It is reset to -1 after every storage-permission result.
   */
  private int pendingMode = -1;
  /**
   * Kept across recreation through `onSaveInstanceState` and `onRestoreInstanceState`; it is not
   * assigned anywhere else in the code shown.
   */
  private Uri cameraImageUri;
  private List<BannerBean> banners = new ArrayList<>();
  private List<StickerBean> stickers = new ArrayList<>();
  /**
   * Adapter rows between header and footer, always rebuilt as all of `banners` then all of
   * `stickers`; adapter position p maps to `items.get(p - 1)`.
   */
  private List<StoreBean> items = new ArrayList<>();
  /**
   * Rationale state captured by `enterEditor` just before asking; the storage guide after a denial
   * is only shown when this was true.
   */
  private boolean storagePermissionPending;
  /**
   * Guards `getStorageFragment` so one entry attempt shows the access fragment at most once;
   * `enterEditor` clears it before each attempt.
   */
  private boolean storageFragmentShown;
  /**
   * A `MainHandler` built in `onCreate`; the GPU test posts its message 8 to it.
   */
  private Handler handler;
  /**
   * Gift view of the bound header row, remembered so `onResume` can rebind its ad and `onPause`
   * can stop its animation; null until the header is bound with ads on.
   */
  private ImageView homeGiftView;

  /**
   * Supplies the presenter that the base class stores in `presenter`; the casts to `MainPresenter`
   * throughout this class depend on it.
   */
  @Override
  protected final BasePresenter2 createPresenter() {
    return new MainPresenter();
  }

  @Override
  protected final String getPageName() {
    return "MainActivity";
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.info(TAG, "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);

    // Share handling runs only on a fresh start, because a recreated activity would see the same
    // launch intent a second time.
    if (getIntent() != null && savedInstanceState == null) {
      boolean fromShare = getIntent().getBooleanExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY",
          false);
      Logger.info(TAG, "from share=" + fromShare);
      if (fromShare) {
        // A result of 2 marks the launch as coming from a share, and any negative result marks
        // feedback as reported. For example, -1 sets `feedbackReported` to true and leaves
        // `fromShare` false.
        int mode = ((MainPresenter) presenter).handleShareIntent(this, feedbackReported);
        this.fromShare = (mode == 2);
        this.feedbackReported = mode < 0 || feedbackReported;
      }
    }

    // Work that reads or writes shared storage starts only when permission is already held;
    // otherwise it waits for the grant handled in `onRequestPermissionsResult`.
    if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      UpgradeHelper.checkUpgrade(this, AppUtils.getChannel(this));
      // Hands the two sticker upgrade list addresses to `StickerUpgradeService` as extras; the
      // service reads them by these keys.
      Intent upgradeIntent = new Intent(this, StickerUpgradeService.class);
      upgradeIntent.putExtra("KEY_STICKER_SEASONAL_UPGRADE_SERVER_URL",
          "http://cloud.example/cloud-packages/android_sticker_seasonal.json");
      upgradeIntent.putExtra("KEY_STICKER_CLOUD_UPGRADE_SERVER_URL",
          "http://cloud.example/bodyeditor/stickers/android_sticker_packs.json");
      startService(upgradeIntent);
      // Starts an image pick with no callback, the same call made after a storage grant when no
      // mode is pending.
      GalleryPicker.start(null).pick("image/*");
    }

    // Must exist before the GPU test below, which receives it as the target for its result
    // message.
    handler = new MainHandler(this);

    // The GPU test runs only while no GPU model is stored, on supported GPUs, and not on emulators
    // or tablets. Once a model has been saved it is normally skipped.
    if (AppSettings.getGpuModel(this).isEmpty() && GpuSupport.isSupported(
        this) && !DeviceUtils.isEmulator(this) && !DeviceUtils.isTablet(this)) {

      Logger.info(TAG, "Start GPU Test");

      GpuTestView view = new GpuTestView(
          MainActivity.this);
      ViewGroup mainLayout = MainActivity.this.findViewById(R.id.main_layout);
      // The test view is attached at 1x1 pixel so it can render without showing on screen;
      // `MainHandler` removes it again when the result arrives.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 1);
      view.setLayoutParams(lp);
      view.setVisibility(View.VISIBLE);
      mainLayout.addView(view);

      Logger.info(TAG, "Start GPU Test2");

      view.startTest(handler);
    }

    ViewGroup mainLayout = findViewById(R.id.main_layout);
    if (mainLayout != null) {
      // Decodes the WebP background from a raw resource; any exception or `OutOfMemoryError` is
      // only printed, leaving the layout's own background.
      try {
        InputStream is = getResources().openRawResource(
            R.raw.bg_main);
        byte[] bn = AppUtils.readStream(is);
        Bitmap bgBitmap = WebPBackport.a(bn);
        mainLayout.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
      } catch (Exception | OutOfMemoryError e) {
        e.printStackTrace();
      }
    }

    // Must run before the adapter is created so `items` already holds at least the placeholder row
    // at first layout.
    loadStoreItems();

    LinearLayoutManager llm = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(llm);
    adapter = new MainAdapter();
    mRecyclerView.setAdapter(adapter);

    // Ad-free users never get the listener, so a later `bodyeditor.removeads` change is only
    // watched while ads are shown.
    if (!AppSettings.isAdFree(this)) {
      final SharedPreferences prefs = AppSettings.getPrefsForChanges(this);
      prefs.registerOnSharedPreferenceChangeListener(this);
    }

    // Registers for download callbacks, which repaint single sticker rows through
    // `refreshStickerItem`.
    StoreManager.getInstance().addDataListener(this);
  }

  @Override
  protected final void refreshStoreIfPermitted() {
    if (PermissionUtils.hasPermissions(this, PermissionUtils.STORAGE_PERMISSION)) {
      StoreManager.getInstance().refresh();
    }
  }

  /**
   * Builds `banners`, `stickers` and `items` from whatever `StoreManager` already has. For a
   * missing part it registers this activity as the listener and triggers a refresh, so the list
   * fills in later through `onBannersLoaded` or `onStickersUpdated`.
   */
  private void loadStoreItems() {
    StoreBannerList bannerList = StoreManager.getInstance().getBanners();
    // A non-null banner list that is not yet loaded leaves `banners` untouched and does not
    // trigger a refresh.
    if (bannerList != null) {
      if (bannerList.loaded) {
        banners.clear();
        banners.addAll(bannerList.banners);
        Collections.sort(banners, new BannerSortComparator(this));
      }
    } else {
      StoreManager.getInstance().setBannerListener(this);
      StoreManager.getInstance().refresh();
    }
    // Only visible stickers become rows; a store sticker list of size 0 registers for updates
    // instead.
    List<StickerBean> items = StoreManager.getInstance().getStickers();
    if (items.size() > 0) {
      stickers.clear();
      for (StickerBean item : items) {
        if (item.visible) {
          stickers.add(item);
        }
      }
      Collections.sort(stickers, new StickerSortComparator(this));
    } else {
      StoreManager.getInstance().setStickerListener(this);
      StoreManager.getInstance().refresh();
    }
    // Banners always come first, which the row offsets in `refreshStickerItem` and the payload
    // bind rely on.
    this.items.clear();
    this.items.addAll(banners);
    this.items.addAll(stickers);
    // With no banners and no visible stickers a single `StickerBean` of type 0 is added; the
    // adapter draws that type as the loading or reload row, so the list never shows only header
    // and footer.
    if (this.items.size() == 0) {
      // placeholder item shown while loading or after a failed load
      StickerBean item = new StickerBean();
      item.type = 0;
      this.items.add(item);
    }
  }

  /**
   * Stores the chosen sticker in this activity's intent for the editor to read. An empty or null
   * name does nothing.
   */
  public final void selectSticker(String stickerName, int stickerType) {
    if (!TextUtils.isEmpty(stickerName)) {
      getIntent().putExtra("STORE_STICKER_NAME", stickerName);
      getIntent().putExtra("STORE_STICKER_TYPE", stickerType);
      // Sticker type 2 maps to mode 32 and every other type to mode 2; for example, a type 1
      // sticker from the store opens mode 2.
      pendingMode = (stickerType == 2) ? 32 : 2;
      // Starts at once only when `requestStoragePermission` returns true; otherwise the mode stays
      // in `pendingMode` for `onRequestPermissionsResult`.
      if (PermissionUtils.requestStoragePermission(this)) {
        MainPresenter.startMode(this, pendingMode);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    ScreenTracker.trackScreen(TAG);
    FragmentTracker.track();
  }

  @Override
  public void onResume() {
    super.onResume();

    // A non-zero state from `FileSourceState` is treated directly as a mode and started on every
    // resume that sees it.
    int fileSourceState = FileSourceState.getState();
    Logger.info("ImageMainPresenter", "processFileSource:" + fileSourceState);
    if (fileSourceState != 0) {
      MainPresenter.startMode(this, fileSourceState);
    }

    // Ads are loaded and the gift view rebound only for users who have not removed ads; the gift
    // view is null until the header row has been bound.
    if (!RemoveAdsChecker.get(this).isAdFree()) {
      MobvistaInitializer.initialize();
      AdLoader.load(this, AdType.AD_TYPE_PHOTO_UNLOCK_STICKERS);
      if (homeGiftView != null) {
          AdViewHelper.bindAd(homeGiftView);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Stops the gift icon's animation while the screen is not in front; `onResume` binds the ad
    // again.
    if (homeGiftView != null) {
        homeGiftView.clearAnimation();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Logger.info(TAG, "onSaveInstanceState");
    // Saved so a recreated activity does not treat feedback as unreported again.
    outState.putBoolean("HAS_REPORT_FEEDBACK", feedbackReported);
    // A missing URI is saved as an empty string rather than being left out of the bundle.
    outState.putString("IMAGE_PATH_FROM_CAMERA", cameraImageUri != null ? cameraImageUri.toString() : "");
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Logger.info(TAG, "onRestoreInstanceState");
    // Both values are read back through `SavedStateHelper` from the keys written in
    // `onSaveInstanceState`.
    feedbackReported = SavedStateHelper.readFeedbackReported(savedInstanceState);
    cameraImageUri = SavedStateHelper.readImageUri(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    Logger.info(MainActivity.class.getSimpleName(), "onActivityResult start");
    super.onActivityResult(requestCode, resultCode, data);

    // Billing results are first offered to the in-app billing helper when one exists; the
    // store-result check below runs either way.
    if (iabHelper != null && iabHelper.handleActivityResult(requestCode,
        resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger.warning("IABManager",
          "onActivityResult handled by IABUtil.");
    }

    // Request 100 is the `StoreActivity` launch from either store button; its result may name a
    // sticker to open straight away.
    if (requestCode == 100) {
      if (data != null) {
        String stickerName = data.getStringExtra(
            "STORE_STICKER_NAME");
        // A missing type defaults to 1, which `selectSticker` maps to mode 2; a missing name makes
        // `selectSticker` do nothing.
        int stickerType = data.getIntExtra("STORE_STICKER_TYPE",
            1);
        selectSticker(stickerName, stickerType);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 2 is the storage request; other codes are left to the base class.
    if (requestCode == 2) {

      Logger.debug(TAG, "Received response for storage permissions request.");

      if (PermissionUtils.isGranted(grantResults)) {

        // Store data needs storage, so it is refreshed as soon as access is granted.
        StoreManager.getInstance().refresh();

        // A share that arrived before the grant is replayed now that files can be read, and it can
        // still mark feedback as reported.
        if (fromShare) {
          int shareFromType = ((MainPresenter) presenter).handleShareIntent(this, feedbackReported);
          feedbackReported = shareFromType < 0 || feedbackReported;
        }
        // With no pending mode the grant only starts the gallery picker; otherwise it opens the
        // editor the user tapped before being asked.
        if (pendingMode == -1) {
          GalleryPicker.start(null).pick("image/*");
        } else {
          MainPresenter.startMode(this, pendingMode);
        }
        EventTracker.log(this, "RequestPermissions", "Storage", "true");
      } else {
        if (fromShare) {
          Toast.makeText(this, R.string.share_without_storage_permission,
              Toast.LENGTH_SHORT).show();
        }
        EventTracker.log(this, "RequestPermissions", "Storage", "false");

        // Drops the mode chosen by a shortcut tap so a later start does not reopen an editor the
        // user was refused.
        getIntent().removeExtra("EXTRA_KEY_MODE");

        // The storage guide appears only when access was denied before, the system still offers
        // the rationale, and the rationale was already offered when `enterEditor` asked.
        if (AppSettings.isPermissionDenied(this)
            && PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && storagePermissionPending) {
          // When this attempt has not shown the access fragment yet, it is shown here with the
          // result listener; if it was already shown, the generic storage guide is shown instead.
          AllowStorageAccessFragment storageFragment = getStorageFragment();
          if (storageFragment != null) {
            storageFragment.setListener(new StorageAccessResultListener(this));
          } else {
            FragmentFactory.showStorageGuide(this);
          }
        }
        // Records the denial, which is read back later through `AppSettings.isPermissionDenied`.
        AppSettings.getPrefs(this)
                .edit()
                .putBoolean("HasDeniedStorageAccess", true)
                .apply();
      }
      // Clears the pending mode after both outcomes so a later grant does not start a stale
      // editor.
      pendingMode = -1;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Creates and shows the access fragment only on the first call after `storageFragmentShown` was
   * cleared; later calls return null, and callers must handle that.
   */
  private AllowStorageAccessFragment getStorageFragment() {
    if (!storageFragmentShown) {
      storageFragmentShown = true;
      AllowStorageAccessFragment storageFragment = (AllowStorageAccessFragment) FragmentFactory.createFragment(
          this, AllowStorageAccessFragment.class, null);
      storageFragment.show(getSupportFragmentManager());
      return storageFragment;
    }
    return null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clears the listeners `loadStoreItems` may have set and the data listener from `onCreate`, so
    // store callbacks stop reaching a destroyed activity.
    StoreManager.getInstance().setBannerListener(null);
    StoreManager.getInstance().setStickerListener(null);
    StoreManager.getInstance().removeDataListener(this);

    AppSettings.getPrefsForChanges(this).unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.store_id_banner:
        // A store row's tag decides the action: a sticker opens its detail fragment over the
        // screen, and a banner maps to an editor mode.
        if (v.getTag() instanceof StickerBean) {
          StickerBean item = (StickerBean) v.getTag();
          if (item != null) {
            EventTracker.log(this, "Store", "MainBanner", item.name);
            StoreDetailFragment fragment = new StoreDetailFragment().withItem(
                item, MainActivity.class.getSimpleName());
            // Commits with state loss allowed, so a tap arriving after state was saved still opens
            // the detail fragment rather than throwing.
            getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                    R.anim.bottom_in, R.anim.bottom_out)
                .replace(R.id.full_screen_fragment_for_store, fragment,
                    StoreDetailFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
          } else {
            EventTracker.log(this, "Store", "MainBanner", "bean = null");
          }
        } else if (v.getTag() instanceof BannerBean) {
          // The mode is written to the intent under `EXTRA_KEY_MODE` before `enterEditor`, the
          // same way the header shortcuts do.
          pendingMode = getModeForBanner((BannerBean) v.getTag());
          getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
          enterEditor();
        }
        break;
      case R.id.store_id_buy:
        StoreManager.getInstance();
        // The buy button's tag is always set to the row's sticker during bind.
        StoreManager.purchase(this, ((StickerBean) v.getTag()).name);
        break;
      case R.id.store_id_unlock:
        StickerBean item = (StickerBean) v.getTag();
        // Unlocking needs both `canUnlock` and a network; the unlock itself is posted one second
        // later on the application handler, not run inside the click.
        if (StoreManager.getInstance().canUnlock(this, item)) {
          if (NetworkUtils.isNetworkAvailable(CollageMakerApplication.getInstance())) {
            CollageMakerApplication.getHandler().postDelayed(new UnlockRunnable(this, item), 1000);
          } else {
            Toast.makeText(CollageMakerApplication.getInstance(), R.string.network_unavailable,
                Toast.LENGTH_LONG).show();
          }
        }
        break;
      case R.id.store_id_download:

        EventTracker.log(this, "Store", "Download", "Main");
        if (NetworkUtils.isNetworkAvailable(CollageMakerApplication.getInstance())) {
          // Downloads report back through the `DownloadListener` callbacks, which repaint the row
          // with the progress payload.
          StoreManager.getInstance().download((StickerBean) v.getTag());
        } else {
          Toast.makeText(CollageMakerApplication.getInstance(), R.string.network_unavailable,
              Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.store_id_use:
        // The use button carries either a downloaded sticker, opened through `selectSticker`, or a
        // banner, mapped to an editor mode.
        if (v.getTag() instanceof StickerBean) {
          StickerBean stickerItem = (StickerBean) v.getTag();
          selectSticker(stickerItem.name, stickerItem.type);
          EventTracker.log(CollageMakerApplication.getInstance(), "Store", "Use",
              stickerItem.name);
        } else if (v.getTag() instanceof BannerBean) {
          pendingMode = getModeForBanner((BannerBean) v.getTag());
          getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
          enterEditor();
        }
        break;
      case R.id.btn_shop1:
        EventTracker.log(this, "Store", "Entry", "More");
        // Both store buttons use request code 100, so a sticker picked in the store returns
        // through `onActivityResult`.
        startActivityForResult(new Intent(this, StoreActivity.class), 100);
        break;
      case R.id.btn_shop:
        EventTracker.log(this, "Store", "Entry", "SeeAll");
        Intent intent = new Intent(this, StoreActivity.class);
        startActivityForResult(intent, 100);
        break;
      case R.id.btn_setting:
        ((MainPresenter) presenter).showSettings(this);
        EventTracker.log(this, "Main", "Setting", "");
        Logger.info("TesterLog-Ad", "点击Setting");
        break;
      case R.id.home_gift:
        // Any failure to open the ad activity is only printed, so a tap on the gift icon never
        // crashes the screen.
        try {
          startActivity(new Intent(this, FunnyAdActivity.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
        EventTracker.log(this, "Main", "AppWall", "");
        Logger.info("TesterLog-Ad", "点击首页灯塔");
        break;
      case R.id.home_bodyshape:
        // Header shortcuts set fixed modes: body shape 64, dress-up 4, height 8, slim 16 and
        // collage 2. Unlike the others, the collage entry does not write `EXTRA_KEY_MODE` to the
        // intent.
        pendingMode = 64;
        getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
        enterEditor();
        EventTracker.log(this, "Main", "Entry", "BodyShape");
        break;
      case R.id.home_dressup:
        pendingMode = 4;
        EventTracker.log(this, "Main", "Entry", "DressUp");
        getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
        enterEditor();
        break;
      case R.id.home_height:
        pendingMode = 8;
        EventTracker.log(this, "Main", "Entry", "Height");
        getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
        enterEditor();
        break;
      case R.id.home_slim:
        pendingMode = 16;
        EventTracker.log(this, "Main", "Entry", "Slim");
        getIntent().putExtra("EXTRA_KEY_MODE", pendingMode);
        enterEditor();
        break;
      case R.id.home_grid:
        pendingMode = 2;
        enterEditor();
        EventTracker.log(this, "Main", "Entry", "Collage");
        break;
      default:
        break;
    }
  }

  /**
   * Maps a banner's type text to an editor mode; a null bean, an empty type or any other text
   * gives 1. For example, "slim" gives 16.
   */
  private static int getModeForBanner(BannerBean bean) {
    int mode = 1;
    if (bean != null && !TextUtils.isEmpty(bean.type)) {
      switch (bean.type) {
        case "bodyshape":
          mode = 64;
          break;
        case "height":
          mode = 8;
          break;
        case "slim":
          mode = 16;
          break;
        default:
          break;
      }
    }
    return mode;
  }

  /**
   * Starts `pendingMode` when storage write access is held. Otherwise it either shows the access
   * fragment, if access was denied before, or asks the system directly; the outcome arrives in
   * `onRequestPermissionsResult`.
   */
  private void enterEditor() {
    if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      MainPresenter.startMode(this, pendingMode);
    } else {
      // Re-arms `getStorageFragment` so each attempt to enter an editor can show the access
      // fragment once.
      storageFragmentShown = false;
      // Captured before asking so `onRequestPermissionsResult` can tell whether the rationale was
      // already on offer when the user denied.
      storagePermissionPending = PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      // After an earlier denial the fragment explains the need first, and its listener decides
      // what happens next; if it was already shown, nothing more happens here.
      if (AppSettings.isPermissionDenied(this)) {
        AllowStorageAccessFragment storageFragment = getStorageFragment();
        if (storageFragment != null) {
          storageFragment.setListener(new StorageAccessRequestListener(this));
        }
      } else {
        PermissionUtils.requestStoragePermission(this);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back-press handler only sees keys while no fragment is stacked, so an open store detail
    // fragment gets the back key first.
    if (FragmentFactory.getStackSize(MainActivity.this) == 0 && backPressHandler.handle(this, keyCode)) {
        Logger.info(TAG, "点击了返回键:" + keyCode);
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onStoreLoadStart() {
    // Loading indicators are changed through `runOnUiThread`, so these callbacks may be called
    // from any thread.
    runOnUiThread(new ShowLoadingTask(this));
  }

  @Override
  public final void onStoreLoadEnd() {
    runOnUiThread(new HideLoadingTask(this));
  }

  @Override
  public final void onStickersUpdated() {
    List<StickerBean> items = StoreManager.getInstance().getStickers();
    // Stickers are rebuilt only from a non-empty list, and items is rebuilt as banners followed by
    // stickers. The refreshStickerItem and partial-bind offsets rely on this order.
    if (items.size() > 0) {
      stickers.clear();
      for (StickerBean item : items) {
        if (item.visible) {
          stickers.add(item);
        }
      }
      // The sorted sticker list replaces the rows only when at least one sticker is visible;
      // otherwise the old rows, placeholder included, stay as they were.
      Collections.sort(stickers, new StickerUpdateComparator(this));
      if (stickers.size() > 0) {
        int oldCount = this.items.size();
        this.items.clear();
        this.items.addAll(banners);
        this.items.addAll(stickers);
        if (adapter != null) {
          notifyStoreRowsReplaced(oldCount);
        }
      }
    }
  }

  @Override
  public final void onBannersLoaded(StoreBannerList bannerList) {
    // Banner results that are null or not marked loaded are ignored, and an empty loaded list
    // leaves the rows as they were.
    if (bannerList != null && bannerList.loaded) {
      banners.clear();
      banners.addAll(bannerList.banners);
      Collections.sort(banners, new BannerUpdateComparator(this));
      if (banners.size() > 0) {
        int oldCount = this.items.size();
        this.items.clear();
        this.items.addAll(banners);
        this.items.addAll(stickers);
        if (adapter != null) {
          notifyStoreRowsReplaced(oldCount);
        }
      }
    }
  }

  /**
   * Announces the rebuilt store rows, which had oldCount rows before. The change range starts at 1
   * to skip the header; rows beyond the old or new count are inserted or removed.
   */
  private void notifyStoreRowsReplaced(int oldCount) {
    adapter.notifyItemRangeChanged(1, Math.min(oldCount, items.size()));
    // Example: the placeholder row gives oldCount 1; with 2 banners and 3 stickers the new size is
    // 5, so row 1 is changed and 4 rows are inserted from position 2. Going from 5 rows to 3
    // changes rows 1 to 3 and removes 2 rows from position 4.
    if (items.size() > oldCount) {
      adapter.notifyItemRangeInserted(1 + oldCount, items.size() - oldCount);
    } else {
      adapter.notifyItemRangeRemoved(1 + items.size(), oldCount - items.size());
    }
  }

  @Override
  public final void onLoadFailed() {
    Logger.info(TAG, "loadFailed");
    // The flag is set before the UI task runs so the next bind of the placeholder row shows its
    // reload view.
    loadFailed = true;
    runOnUiThread(new ShowLoadFailedTask(this));
  }

  @Override
  public final void onDownloadStart(String stickerName) {
    Logger.info(TAG, "downloadStart stickerName = " + stickerName);
    // Start, progress, success and failure all repaint the same way; the bind reads the current
    // state from `StoreManager` rather than from these arguments.
    refreshStickerItem(stickerName);
  }

  @Override
  public final void onDownloadProgress(String stickerName, int currentProgress) {
    refreshStickerItem(stickerName);
  }

  @Override
  public final void onDownloadSuccess(String stickerName) {
    Logger.info(TAG, "downloadSuccess stickerName = " + stickerName);
    refreshStickerItem(stickerName);
  }

  @Override
  public final void onDownloadFailed(String stickerName) {
    Logger.info(TAG, "downloadFailed stickerName = " + stickerName);
    refreshStickerItem(stickerName);
  }

  /**
   * Finds every visible sticker with this name and notifies its adapter row with the "progress"
   * payload. The position skips the header and all banners: with 2 banners, sticker index 1 is at
   * position 4.
   */
  private void refreshStickerItem(String stickerName) {
    if (adapter != null && stickers != null) {
      for (int i = 0, count = stickers.size(); i < count; i++) {
        if (TextUtils.equals(stickerName, stickers.get(i).name)) {
          adapter.notifyItemChanged(i + 1 + banners.size(), "progress");
        }
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Logger.info(TAG, "onSharedPreferenceChanged key = " + key);
    // Removing ads changes the gift icon and possibly the button state of each row, so the whole
    // list is rebound.
    if (key.equalsIgnoreCase("bodyeditor.removeads") && adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Serves banner rows, sticker rows and the loading placeholder alike; `buyButton` is reused as
   * buy, unlock, download, retry or use by changing its id and tag.
   */
  final class BannerViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView buyButton;
    private final ImageView bannerImage;
    final View loadingView;
    final View reloadView;

    BannerViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.store_title);
      buyButton = itemView.findViewById(R.id.btn_buy);
      bannerImage = itemView.findViewById(R.id.store_banner);
      loadingView = itemView.findViewById(R.id.image_loading);
      reloadView = itemView.findViewById(R.id.image_reload);
    }
  }

  /**
   * Holds the header's shortcut entries, the store and settings buttons and the gift icon; all
   * clicks go to the activity's `onClick`.
   */
  private final class TopViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatImageView settingButton;
    private final TextView gridText;
    private final TextView dressUpText;
    private final TextView heightText;
    private final TextView slimText;
    private final TextView bodyShapeText;
    private final View gridEntry;
    private final View materialText;
    private final View dressUpEntry;
    private final View heightEntry;
    private final View slimEntry;
    private final View bodyShapeEntry;
    private final View shopEntry;
    private final ImageView giftView;

    TopViewHolder(View itemView) {
      super(itemView);
      settingButton = itemView.findViewById(R.id.btn_setting);
      giftView = itemView.findViewById(R.id.home_gift);
      bodyShapeText = itemView.findViewById(R.id.tv_bodyshape);
      gridText = itemView.findViewById(R.id.tv_grid);
      dressUpText = itemView.findViewById(R.id.tv_dressup);
      heightText = itemView.findViewById(R.id.tv_height);
      slimText = itemView.findViewById(R.id.tv_slim);
      bodyShapeEntry = itemView.findViewById(R.id.home_bodyshape);
      dressUpEntry = itemView.findViewById(R.id.home_dressup);
      heightEntry = itemView.findViewById(R.id.home_height);
      slimEntry = itemView.findViewById(R.id.home_slim);
      gridEntry = itemView.findViewById(R.id.home_grid);
      shopEntry = itemView.findViewById(R.id.btn_shop);
      materialText = itemView.findViewById(R.id.tv_material);
    }
  }

  /**
   * Holds the footer row, whose single button opens the store with request code 100.
   */
  private final class BottomViewHolder extends RecyclerView.ViewHolder {

    private final TextView shopButton;

    public BottomViewHolder(View itemView) {
      super(itemView);
      shopButton = itemView.findViewById(R.id.btn_shop1);
    }
  }

  /**
   * Lays out header, store rows and footer over the activity's `items`; it keeps no list of its
   * own, so every change to `items` must be followed by a notify call.
   */
  final class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int screenWidth;
    private int itemMargin;
    private String language;

    MainAdapter() {
      // Width comes from the application's display metrics and is read once, so a later width
      // change is not seen by this adapter.
      screenWidth = CollageMakerApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
      // Side margin of 5% per side, leaving 90% for banner images; for example, 1080 px gives a
      // margin of 54 and an image width of 972.
      itemMargin = (int) (screenWidth * 0.05);
      language = AppUtils.getLanguage(MainActivity.this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // View type 1 is the header and 2 the footer; every other type gets a banner row.
      if (viewType == 1) {
        return new TopViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.main_top_item, parent, false));
      } else if (viewType == 2) {
        return new BottomViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.main_bottom_item, parent, false));
      } else {
        return new BannerViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_banner, parent, false));
      }
    }

    @Override
    public final int getItemViewType(int position) {
      // The first and last positions are fixed; with 5 items there are 7 positions, and positions
      // 1 to 5 are store rows.
      if (position == 0) {
        return 1;
      } else if (position == getItemCount() - 1) {
        return 2;
      } else {
        return 0;
      }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
      // Header and banner rows (positions up to `banners.size()`), null payloads and an empty
      // sticker list always take the full bind.
      if (position <= banners.size() || payloads == null || stickers.isEmpty()) {
        super.onBindViewHolder(holder, position, payloads);
        return;
      }
      if (holder instanceof BannerViewHolder) {
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        // Skips the header and all banners to index `stickers`; with 2 banners, position 3 is
        // sticker 0.
        StickerBean item = stickers.get(position - 1 - banners.size());
        // The "progress" payload only rewrites the action button, and only once the sticker is
        // unlocked. Otherwise the row is fully rebound.
        if (payloads.indexOf("progress") >= 0 && AppSettings.isStickerUnlocked(
            CollageMakerApplication.getInstance(), item.name)) {
          viewHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          // A null progress means no download is running; -1 means the last download failed; any
          // other value is the percent shown on the button.
          Integer progress = StoreManager.getInstance().getProgress(item.name);
          if (progress != null) {
            if (progress == -1) {
              viewHolder.buyButton.setText(R.string.retry);
              viewHolder.buyButton.setBackgroundResource(R.drawable.btn_red_selector);
              viewHolder.buyButton.setId(R.id.store_id_download);
              viewHolder.buyButton.setTag(item);
              viewHolder.buyButton.setOnClickListener(MainActivity.this);
            } else {
              viewHolder.buyButton.setText(progress + "%");
              viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
              viewHolder.buyButton.setTag(item);
              viewHolder.buyButton.setOnClickListener(null);
            }
          } else {
            if (StoreManager.isDownloaded(item.name)) {
              viewHolder.buyButton.setText(R.string.use);
              viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
              viewHolder.buyButton.setTag(item);
              viewHolder.buyButton.setId(R.id.store_id_use);
              viewHolder.buyButton.setOnClickListener(MainActivity.this);
            } else {
              viewHolder.buyButton.setText(R.string.free);
              viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
              viewHolder.buyButton.setTag(item);
              viewHolder.buyButton.setId(R.id.store_id_download);
              viewHolder.buyButton.setOnClickListener(MainActivity.this);
            }
          }
          return;
        }
      }
      super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      // The header rebinds all fonts and listeners on each bind because the holder may be rebound
      // after a data-set change.
      if (holder instanceof TopViewHolder) {
        TopViewHolder viewHolder = (TopViewHolder) holder;

        UiUtils.applyFont(MainActivity.this, viewHolder.gridText);
        UiUtils.applyFont(MainActivity.this, viewHolder.dressUpText);
        UiUtils.applyFont(MainActivity.this, viewHolder.heightText);
        UiUtils.applyFont(MainActivity.this, viewHolder.slimText);
        UiUtils.applyFont(MainActivity.this, viewHolder.bodyShapeText);
        AppUtils.setFont(viewHolder.gridText, MainActivity.this);
        AppUtils.setFont(viewHolder.dressUpText, MainActivity.this);
        AppUtils.setFont(viewHolder.heightText, MainActivity.this);
        AppUtils.setFont(viewHolder.slimText, MainActivity.this);

        viewHolder.bodyShapeEntry.setOnClickListener(MainActivity.this);
        viewHolder.dressUpEntry.setOnClickListener(MainActivity.this);
        viewHolder.heightEntry.setOnClickListener(MainActivity.this);
        viewHolder.slimEntry.setOnClickListener(MainActivity.this);
        viewHolder.gridEntry.setOnClickListener(MainActivity.this);
        viewHolder.shopEntry.setOnClickListener(MainActivity.this);
        viewHolder.settingButton.setOnClickListener(MainActivity.this);

        // The gift icon shows only without ad removal, and the bound view is kept in
        // `homeGiftView` for the lifecycle callbacks.
        if (!AppSettings.isAdFree(MainActivity.this)) {
          UiUtils.setVisible(viewHolder.giftView, true);
          viewHolder.giftView.setOnClickListener(MainActivity.this);
          AdViewHelper.bindAd(viewHolder.giftView);
          homeGiftView = viewHolder.giftView;
        } else {
          UiUtils.setVisible(viewHolder.giftView, false);
        }

        // The store button gets its margin on the end side and the material label on the start
        // side, swapped for right-to-left layouts.
        ViewGroup.MarginLayoutParams iparams = (ViewGroup.MarginLayoutParams) viewHolder.shopEntry.getLayoutParams();
        if (AppUtils.isRtl(MainActivity.this)) {
          iparams.leftMargin = itemMargin;
        } else {
          iparams.rightMargin = itemMargin;
        }
        viewHolder.shopEntry.setLayoutParams(iparams);

        iparams = (ViewGroup.MarginLayoutParams) viewHolder.materialText.getLayoutParams();
        if (AppUtils.isRtl(MainActivity.this)) {
          iparams.rightMargin = itemMargin;
        } else {
          iparams.leftMargin = itemMargin;
        }
        viewHolder.materialText.setLayoutParams(iparams);

      } else if (holder instanceof BannerViewHolder) {
        // Store rows read `items` shifted by one for the header; a null entry leaves the recycled
        // row as it was.
        StoreBean item = items.get(position - 1);
        if (item != null) {
          ViewGroup.MarginLayoutParams iparams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
          iparams.leftMargin = itemMargin;
          iparams.rightMargin = itemMargin;
          BannerViewHolder viewHolder = (BannerViewHolder) holder;
          // A plain banner always shows a use button whose tag is the banner, so a tap maps its
          // type to an editor mode.
          if (item instanceof BannerBean) {
            BannerBean bean = (BannerBean) item;
            UiUtils.setVisible(viewHolder.loadingView, false);
            UiUtils.setVisible(viewHolder.reloadView, false);
            UiUtils.setVisible(viewHolder.buyButton, true);
            UiUtils.setVisible(viewHolder.titleText, true);

            // An empty text color falls back to white; otherwise the string is parsed with
            // `Color.parseColor`.
            String textColor = bean.textColor;
            viewHolder.titleText.setTextColor(
                TextUtils.isEmpty(textColor) ? Color.WHITE : Color.parseColor(textColor));
            // Title lookup tries the app language, then "en", then the first map entry; a language
            // entry with empty text also falls through to "en".
            LocalizedText title = bean.titles.get(language);
            if (title == null || TextUtils.isEmpty(title.text)) {
              title = bean.titles.get("en");
              if (title == null && bean.titles.size() > 0) {
                title = bean.titles.entrySet().iterator().next().getValue();
              }
            }
            if (title != null) {
              viewHolder.titleText.setText(
                  AppUtils.getLocalizedText(title.text, MainActivity.this));
            }

            viewHolder.buyButton.setText(R.string.use);
            viewHolder.buyButton.setId(R.id.store_id_use);
            viewHolder.buyButton.setTag(bean);
            viewHolder.buyButton.setOnClickListener(MainActivity.this);

            // Keeps the banner's aspect ratio at 90% of the screen width. For example, a screen
            // 1080 px wide and a 600x250 banner give 972 by round(972 * 250 / 600) = 405.
            int width = (int) (screenWidth * 0.9);
            int height = Math.round((float) width * bean.height / bean.width);
            viewHolder.bannerImage.getLayoutParams().width = width;
            viewHolder.bannerImage.getLayoutParams().height = height;

            // Tapping anywhere on the row goes to the `store_id_banner` case of `onClick`, which
            // reads the bean from this tag.
            viewHolder.itemView.setTag(bean);
            viewHolder.itemView.setId(R.id.store_id_banner);
            viewHolder.itemView.setOnClickListener(MainActivity.this);

            iparams.bottomMargin = AppUtils.dpToPx(MainActivity.this, 6.0F);
            String bannerUrl = bean.url;
            // Loads through Glide with the source cached on disk; `StoreBannerTarget` receives the
            // loading and reload views so it can toggle them around the load.
            Glide.with(MainActivity.this).load(bannerUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.bg_banner_loading)
                .dontAnimate()
                .into(new StoreBannerTarget(viewHolder.bannerImage, viewHolder.loadingView,
                    viewHolder.reloadView, bannerUrl));
          } else if (item instanceof StickerBean) {
            StickerBean stickerItem = (StickerBean) item;
            // Type 0 is the placeholder added by `loadStoreItems`; it shows a spinner or a retry
            // view instead of a title and a button.
            if (stickerItem.type == 0) {
              int width = (int) (screenWidth * 0.9);
              // Uses a fixed 483:221 shape with integer division; for example, a width of 972
              // gives 972 * 221 / 483 = 444.
              int height = width * 221 / 483;
              ViewGroup.LayoutParams lp = viewHolder.bannerImage.getLayoutParams();
              lp.height = height;
              lp.width = width;
              viewHolder.bannerImage.setLayoutParams(lp);
              viewHolder.bannerImage.setImageResource(R.drawable.bg_banner_loading);
              viewHolder.reloadView.setOnClickListener(new RetryClickListener(this, viewHolder));
              // Retry shows after a failed load or when no network is available, and the spinner
              // shows otherwise, so exactly one of the two is visible.
              boolean hasNetwork = NetworkUtils.isNetworkAvailable(MainActivity.this);
              UiUtils.setVisible(viewHolder.loadingView, !loadFailed && hasNetwork);
              UiUtils.setVisible(viewHolder.reloadView, loadFailed || !hasNetwork);
              UiUtils.setVisible(viewHolder.buyButton, false);
              UiUtils.setVisible(viewHolder.titleText, false);
            } else {
              UiUtils.setVisible(viewHolder.loadingView, false);
              UiUtils.setVisible(viewHolder.reloadView, false);
              UiUtils.setVisible(viewHolder.buyButton, true);
              UiUtils.setVisible(viewHolder.titleText, true);

              // Sticker rows take their color, titles and image from the sticker's `banner`, with
              // the same title fallback as plain banners.
              String textColor = stickerItem.banner.textColor;
              viewHolder.titleText.setTextColor(
                  TextUtils.isEmpty(textColor) ? Color.WHITE : Color.parseColor(textColor));
              LocalizedText title = stickerItem.banner.titles.get(language);
              if (title == null || TextUtils.isEmpty(title.text)) {
                title = stickerItem.banner.titles.get("en");
                if (title == null && stickerItem.banner.titles.size() > 0) {
                  title = stickerItem.banner.titles.entrySet().iterator().next().getValue();
                }
              }
              viewHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              // An unlocked sticker's button reflects its download state. While locked, it reflects
              // unlockType: 0 shows Free as a download, 1 shows Free with an ad icon that unlocks,
              // and any other value shows the price.
              if (AppSettings.isStickerUnlocked(CollageMakerApplication.getInstance(),
                  stickerItem.name)) {
                if (title != null) {
                  viewHolder.titleText.setText(
                      AppUtils.getLocalizedText(title.text, MainActivity.this));
                }
                // Same progress rules as the payload bind: null means idle, -1 failed, and other
                // values are a percent with clicks turned off.
                Integer progress = StoreManager.getInstance().getProgress(stickerItem.name);
                if (progress != null) {
                  if (progress != -1) {
                    viewHolder.buyButton.setText(progress + "%");
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
                    viewHolder.buyButton.setOnClickListener(null);
                  } else {
                    viewHolder.buyButton.setText(R.string.retry);
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_red_selector);
                    viewHolder.buyButton.setId(R.id.store_id_download);
                    viewHolder.buyButton.setOnClickListener(MainActivity.this);
                  }
                } else {
                  if (StoreManager.isDownloaded(stickerItem.name)) {
                    viewHolder.buyButton.setText(R.string.use);
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
                    viewHolder.buyButton.setId(R.id.store_id_use);
                  } else {
                    viewHolder.buyButton.setText(R.string.free);
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
                    viewHolder.buyButton.setId(R.id.store_id_download);
                  }
                  viewHolder.buyButton.setOnClickListener(MainActivity.this);
                }
              } else {
                if (title != null) {
                  if (stickerItem.unlockType == 0) {
                    viewHolder.buyButton.setText(R.string.free);
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
                    viewHolder.buyButton.setId(R.id.store_id_download);
                  } else if (stickerItem.unlockType == 1) {
                    viewHolder.buyButton.setText(R.string.free);
                    viewHolder.buyButton.setId(R.id.store_id_unlock);
                    viewHolder.buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
                    viewHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_playad1, 0, 0, 0);
                  } else {
                    // The button shows the price text from `StoreManager` and switches to the
                    // `store_id_buy` case, which starts a purchase.
                    viewHolder.buyButton.setText(
                        StoreManager.getInstance().getPriceText(stickerItem.priceType, title.price, false));
                    viewHolder.buyButton.setId(R.id.store_id_buy);
                  }

                  viewHolder.titleText.setText(
                      AppUtils.getLocalizedText(title.text, MainActivity.this));
                }
                viewHolder.buyButton.setOnClickListener(MainActivity.this);
              }
              // Every click case reads the sticker from this tag, so it is set after all branches.
              viewHolder.buyButton.setTag(stickerItem);

              String url = stickerItem.banner.imageKey;
              ImageSize size = stickerItem.banner.size;
              int width = (int) (screenWidth * 0.9);
              // Image height follows the banner's stored size; at a width of 972, a 483x221 size
              // gives round(972 * 221 / 483) = 445.
              int height = Math.round((float) width * size.getHeight() / size.getWidth());
              viewHolder.bannerImage.getLayoutParams().width = width;
              viewHolder.bannerImage.getLayoutParams().height = height;

              // The row tag is the sticker, so a tap on the row opens its detail fragment through
              // `onClick`.
              viewHolder.itemView.setTag(stickerItem);
              viewHolder.itemView.setId(R.id.store_id_banner);
              viewHolder.itemView.setOnClickListener(MainActivity.this);

              iparams.bottomMargin = AppUtils.dpToPx(MainActivity.this, 6.0F);
              String bannerUrl = StoreManager.getBannerUrl(url);
              Glide.with(MainActivity.this).load(bannerUrl)
                  .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                  .placeholder(R.drawable.bg_banner_loading)
                  .dontAnimate()
                  .into(new StoreBannerTarget(viewHolder.bannerImage, viewHolder.loadingView,
                      viewHolder.reloadView, bannerUrl));
            }
          }
        }
      } else if (holder instanceof BottomViewHolder) {
        // The footer only needs its store button wired; it holds no data.
        BottomViewHolder viewHolder = (BottomViewHolder) holder;
        viewHolder.shopButton.setOnClickListener(MainActivity.this);
      }
    }

    @Override
    public final int getItemCount() {
      // Adds the header and footer rows to `items`, so the count is never below 2, and
      // `loadStoreItems` alone leaves at least 3.
      return items.size() + 2;
    }
  }

  /**
   * Static with a weak reference, so queued messages do not keep a finished activity alive;
   * messages arriving after it is gone are only logged.
   */
  private static final class MainHandler extends Handler {

    private final WeakReference<MainActivity> activityRef;

    MainHandler(MainActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
      final MainActivity activity = activityRef.get();

      Logger.info(TAG, "HandleMessage Activity=" + activity);

      if (activity != null) {
        switch (msg.what) {
          // Message 8 carries the finished `GpuTestView` as `obj`; other codes are ignored.
          case 8:
            if (msg.obj != null) {
              GpuTestView view = (GpuTestView) msg.obj;
              String model = view.getModel();
              Logger.info(TAG, "HandleMessage gpuModel=" + model);
              // A null or empty model is not saved, so the test can run again on a later launch.
              if (model != null && !model.equals("")) {
                AppSettings.getPrefs(activity).edit().putString("gpuModel", model).apply();
                Logger.info(TAG, "HandleMessage set gpuModel");
              }
              // The 1x1 test view is removed whether or not a model was found; a failed removal is
              // logged and printed.
              ViewGroup mainLayout = activity.findViewById(R.id.main_layout);
              Logger.info(TAG, "HandleMessage mainLayout=" + mainLayout);
              if (mainLayout != null) {
                try {
                  mainLayout.removeView(view);
                } catch (Exception e) {
                  Logger.info(TAG, "HandleMessage removeView failed");
                  e.printStackTrace();
                }
              }
            }
            break;
          default:
            break;
        }
      }
    }
  }
}

/*
 * Keeps the sticker store's state: two server lists, the seasonal banners and the sticker packs,
 * which are read from files in app storage, plus the packs' downloads and their progress. refresh
 * hands load to a single-thread loader. That thread reads each list, or fetches it first, parses
 * it, and posts the results to the application handler, where the fields are set and the listeners
 * called. download runs on a second single-thread executor: open, then copy with a percent kept in
 * the progress map, then unzip into a temporary folder that is renamed into place. notifyDownload
 * reports each stage to the DownloadListeners. fetch and its helpers also serve
 * StickerUpgradeService and UpgradeHelper.
 */
package com.jalralin.collagemaker.store;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alphamobiletech.bodyApp.R;
import com.android.vending.billing.IabHelper;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.advertisement.card.RewardedVideoManager;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.store.bean.BannerBean;
import com.jalralin.collagemaker.store.bean.LocalizedText;
import com.jalralin.collagemaker.store.bean.StickerBean;
import com.jalralin.collagemaker.store.bean.StoreBannerList;
import com.jalralin.collagemaker.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The sticker store: the seasonal banners and the sticker packs that StickerUpgradeService saved,
 * and the packs' downloads. Listeners are called on the main thread.
 */
public final class StoreManager {
    private static final String TAG = "StoreManager";
    /**
     * Preference key for the seasonal list url, and also the base name of that list's saved file.
     */
    public static final String KEY_SEASONAL_URL = "KEY_STICKER_SEASONAL_UPGRADE_SERVER_URL";
    /**
     * Preference key for the sticker pack list url, and also the base name of that list's saved
     * file.
     */
    public static final String KEY_CLOUD_URL = "KEY_STICKER_CLOUD_UPGRADE_SERVER_URL";
    private static final String STICKER_SERVER = "http://cloud.example/bodyeditor/stickers/";
    /**
     * Created lazily by getInstance; the downloader thread reaches it from copy through
     * getInstance as well.
     */
    private static StoreManager instance;

    public interface DownloadListener {
        void onDownloadStart(String stickerName);

        void onDownloadProgress(String stickerName, int currentProgress);

        void onDownloadSuccess(String stickerName);

        void onDownloadFailed(String stickerName);
    }

    public interface BannerListener {
        void onBannersLoaded(StoreBannerList bannerList);
    }

    public interface StickerListener {
        void onStickersUpdated();

        void onStoreLoadStart();

        void onStoreLoadEnd();

        void onLoadFailed();
    }

    /**
     * A single thread runs loads one after another, so two refresh calls never overlap.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Downloads queue on their own thread and run one at a time; a second pack waits until the
     * first has finished.
     */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    /**
     * Percent of a running download, -1 after a failed one; no entry when none.
     */
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the posted loop in notifyDownload can iterate while listeners are added or
     * removed.
     */
    private final List<DownloadListener> dataListeners = new CopyOnWriteArrayList<>();
    /**
     * Read only inside posted tasks; setting a new listener replaces the old one.
     */
    private BannerListener bannerListener;
    private StickerListener stickerListener;
    private StoreBannerList banners;
    /**
     * Replaced as a whole by load's posted task; it stays empty until a sticker list has been
     * read.
     */
    private List<StickerBean> stickers = new ArrayList<>();

    /**
     * Synchronized, so that two threads, such as the main one and the downloader, cannot create
     * two instances.
     */
    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public void addDataListener(DownloadListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DownloadListener listener) {
        dataListeners.remove(listener);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    /**
     * The seasonal banners, null until they were read.
     */
    public StoreBannerList getBanners() {
        return banners;
    }

    public List<StickerBean> getStickers() {
        return stickers;
    }

    /**
     * Null when no download ran or the last one succeeded, 0 to 100 while one is queued or
     * running, and -1 after a failure.
     */
    public Integer getProgress(String stickerName) {
        return progress.get(stickerName);
    }

    /**
     * Holds the unpacked pack folders and also each pack's zip while it downloads.
     */
    public static File getStickerDir() {
        return new File(CollageMakerApplication.getAppContext().getExternalFilesDir(null), "stickers");
    }

    /**
     * A pack is downloaded once its unpacked folder exists.
     */
    public static boolean isDownloaded(String stickerName) {
        return new File(getStickerDir(), stickerName).isDirectory();
    }

    public static String getBannerUrl(String imageKey) {
        return STICKER_SERVER + "banners/" + imageKey;
    }

    /**
     * Where StickerUpgradeService saves the list fetched for the given url key.
     */
    public static File getListFile(Context context, String urlKey) {
        // For example, KEY_CLOUD_URL gives that key's text plus ".json" in internal files storage.
        return new File(context.getFilesDir(), urlKey + ".json");
    }

    /**
     * Reads both lists in the background; a list not saved yet is fetched first from the url
     * StickerUpgradeService recorded for it. Fails when neither list can be had though one is
     * known.
     */
    public void refresh() {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    /**
     * Runs on the loader thread, and shared fields are written only inside posted tasks. The
     * handler runs tasks in the order they were posted, so onStoreLoadStart arrives before the end
     * task posted below.
     */
    private void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (stickerListener != null) {
                    stickerListener.onStoreLoadStart();
                }
            }
        });
        Context context = CollageMakerApplication.getAppContext();
        StoreBannerList bannerList = null;
        List<StickerBean> stickerList = null;
        // Both lists share one try block: if the banner list throws, the sticker list is not read
        // in this pass and stays null.
        try {
            String json = readList(context, KEY_SEASONAL_URL);
            bannerList = json == null ? null : parseBanners(json);
            json = readList(context, KEY_CLOUD_URL);
            stickerList = json == null ? null : parseStickers(json);
        } catch (IOException | JSONException e) {
            Logger.warning(TAG, "store lists unreadable: " + e);
        }
        // Failure means nothing loaded although a url is known. When no url was ever recorded,
        // both lists are simply absent and no failure is reported.
        final boolean failed = bannerList == null && stickerList == null
                && (AppSettings.getPrefs(context).contains(KEY_SEASONAL_URL)
                || AppSettings.getPrefs(context).contains(KEY_CLOUD_URL));
        final StoreBannerList loadedBanners = bannerList;
        final List<StickerBean> loadedStickers = stickerList;
        post(new Runnable() {
            @Override
            public void run() {
                // A list that could not be had leaves the previous one in place instead of
                // clearing it.
                if (loadedBanners != null) {
                    banners = loadedBanners;
                    if (bannerListener != null) {
                        bannerListener.onBannersLoaded(banners);
                    }
                }
                if (loadedStickers != null) {
                    stickers = loadedStickers;
                }
                // Listener calls come in a fixed order: updated (only if stickers were read), then
                // failed (only if failed), then always the end.
                if (stickerListener != null) {
                    if (loadedStickers != null) {
                        stickerListener.onStickersUpdated();
                    }
                    if (failed) {
                        stickerListener.onLoadFailed();
                    }
                    stickerListener.onStoreLoadEnd();
                }
            }
        });
    }

    /**
     * Fetches only when no saved copy exists, so a saved list is reused until
     * StickerUpgradeService overwrites it. A failed fetch is only logged, and the method returns
     * null if there is still no file. readStream closes the file stream.
     */
    private static String readList(Context context, String urlKey) throws IOException {
        File file = getListFile(context, urlKey);
        String url = AppSettings.getPrefs(context).getString(urlKey, null);
        if (!file.exists() && url != null) {
            try {
                fetch(url, file);
            } catch (IOException e) {
                Logger.warning(TAG, "fetch failed: " + url + " " + e);
            }
        }
        return file.exists() ? new String(AppUtils.readStream(new FileInputStream(file)), "UTF-8") : null;
    }

    /**
     * A missing "banners" array or any bad item throws JSONException, which drops the whole list;
     * loaded is set only after every item was parsed.
     */
    private static StoreBannerList parseBanners(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("banners");
        StoreBannerList list = new StoreBannerList();
        for (int i = 0; i < array.length(); i++) {
            list.banners.add(parseBanner(array.getJSONObject(i)));
        }
        list.loaded = true;
        return list;
    }

    /**
     * name and banner are required and throw when absent. A missing type reads as 1 and visible as
     * true; the other numbers read as 0. For example, an item holding only a name and an empty
     * banner gets type 1, is visible, and has unlockType 0.
     */
    private static List<StickerBean> parseStickers(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("stickers");
        List<StickerBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            StickerBean item = new StickerBean();
            item.name = object.getString("name");
            item.type = object.optInt("type", 1);
            item.order = object.optInt("order");
            item.visible = object.optBoolean("visible", true);
            item.unlockType = object.optInt("unlockType");
            item.priceType = object.optInt("priceType");
            item.banner = parseBanner(object.getJSONObject("banner"));
            list.add(item);
        }
        return list;
    }

    /**
     * Missing strings become null and missing ints become 0. size is built only after width and
     * height are read, so a banner without them gets a 0 x 0 size.
     */
    private static BannerBean parseBanner(JSONObject object) throws JSONException {
        BannerBean bean = new BannerBean();
        bean.order = object.optInt("order");
        bean.type = object.optString("type", null);
        bean.url = object.optString("url", null);
        bean.imageKey = object.optString("imageKey", null);
        bean.width = object.optInt("width");
        bean.height = object.optInt("height");
        bean.size = new ImageSize(bean.width, bean.height);
        bean.textColor = object.optString("textColor", null);
        JSONObject titles = object.optJSONObject("titles");
        // Each language key must map to an object or JSONException is thrown; a title's text and
        // price are null when absent.
        if (titles != null) {
            for (Iterator<String> keys = titles.keys(); keys.hasNext(); ) {
                String language = keys.next();
                JSONObject title = titles.getJSONObject(language);
                LocalizedText text = new LocalizedText();
                text.text = title.optString("text", null);
                text.price = title.optString("price", null);
                bean.titles.put(language, text);
            }
        }
        return bean;
    }

    /**
     * Saves what url serves to file, replacing it only once the whole body arrived.
     */
    public static void fetch(String url, File file) throws IOException {
        // open throws before the try block on a status other than 200, having disconnected itself,
        // so finally here covers only opened connections.
        HttpURLConnection connection = open(url);
        try {
            // Written beside the target first, so a reader checking file.exists never sees a
            // partial list.
            File temp = new File(file.getPath() + ".tmp");
            copy(connection.getInputStream(), temp, null, -1);
            if (!temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * getResponseCode makes the request; any final status other than 200 disconnects and throws,
     * so callers receive only connections ready to read.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15000 ms, or 15 seconds, to connect and again for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    /**
     * Copies in to file, leaving in open; with a name and a known total it records the percent
     * done.
     */
    private static void copy(InputStream in, File file, String stickerName, long total) throws IOException {
        // Creates the file's parent folders, including nested folders inside a zip that has no
        // directory entry for them.
        file.getParentFile().mkdirs();
        // Only out is closed here. in stays open because unzip keeps reading later entries from
        // the same stream.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // A total of zero or less covers getContentLength's -1 for an unknown length, and
                // such downloads report only start and end. For example, 4096 of 8192 bytes gives
                // 4096 * 100 / 8192 = 50. done is a long, so the product does not overflow on
                // large files.
                if (stickerName != null && total > 0) {
                    getInstance().setProgress(stickerName, (int) (done * 100 / total));
                }
            }
        }
    }

    /**
     * Runs on the downloader thread. Listeners hear a percent only when it differs from the stored
     * one, so many reads within the same percent produce one event.
     */
    private void setProgress(String stickerName, int percent) {
        Integer last = progress.put(stickerName, percent);
        if (last == null || last != percent) {
            notifyDownload(1, stickerName, percent);
        }
    }

    /**
     * Downloads the pack's zip with progress and unpacks it into the sticker folder. Taking a free
     * pack unlocks it. A running download is not started twice.
     */
    public void download(final StickerBean item) {
        final String name = item.name;
        Integer current = progress.get(name);
        // A value of 0 or more means the pack is queued or running, so the call returns; -1 or no
        // entry lets the download start again.
        if (current != null && current >= 0) {
            return;
        }
        // Free packs are marked unlocked right away, before the download finishes, and even if it
        // fails.
        if (item.unlockType == 0) {
            AppSettings.setStickerUnlocked(CollageMakerApplication.getAppContext(), name);
        }
        // Set before the task is queued, so a second call arriving before the task runs is
        // ignored.
        progress.put(name, 0);
        notifyDownload(0, name, 0);
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                File zip = new File(getStickerDir(), name + ".zip");
                try {
                    HttpURLConnection connection = open(STICKER_SERVER + "packs/" + name + ".zip");
                    try {
                        // The connection is disconnected even when copy throws.
                        copy(connection.getInputStream(), zip, name, connection.getContentLength());
                    } finally {
                        connection.disconnect();
                    }
                    // Unpacked only after the whole zip has arrived. isDownloaded becomes true
                    // only once unzip's final rename succeeds.
                    unzip(zip, new File(getStickerDir(), name));
                    // Removed rather than set to 100, so getProgress returns null for a finished
                    // pack.
                    progress.remove(name);
                    notifyDownload(2, name, 100);
                } catch (IOException e) {
                    Logger.warning(TAG, "download failed: " + name + " " + e);
                    // -1 marks the failure for getProgress and lets download be called again.
                    progress.put(name, -1);
                    notifyDownload(3, name, -1);
                } finally {
                    // The zip is removed after both success and failure; only the unpacked folder
                    // remains.
                    zip.delete();
                }
            }
        });
    }

    /**
     * Entries are written under folder plus ".tmp", and then one rename publishes the folder.
     * ZipInputStream reports the end of each entry as end of stream, so copy drains exactly one
     * entry per call.
     */
    private static void unzip(File zip, File folder) throws IOException {
        File temp = new File(folder.getPath() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(temp, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    copy(in, file, null, -1);
                }
            }
        }
        if (!temp.renameTo(folder)) {
            throw new IOException("cannot unpack " + zip);
        }
    }

    /**
     * Event 0 is start, 1 is progress, 2 is success, and any other value is failure; percent is
     * passed on only for progress. Listeners are called in the order they were added.
     */
    private void notifyDownload(final int event, final String stickerName, final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : dataListeners) {
                    if (event == 0) {
                        listener.onDownloadStart(stickerName);
                    } else if (event == 1) {
                        listener.onDownloadProgress(stickerName, percent);
                    } else if (event == 2) {
                        listener.onDownloadSuccess(stickerName);
                    } else {
                        listener.onDownloadFailed(stickerName);
                    }
                }
            }
        });
    }

    /**
     * Every listener call in this class goes through this handler, so they run in the order they
     * were posted.
     */
    private static void post(Runnable task) {
        CollageMakerApplication.getHandler().post(task);
    }

    /**
     * A price in US dollars (price type 0) gets a dollar sign, others show as the server wrote
     * them; with a label it reads "Buy for …", and with no price just "Buy".
     */
    public String getPriceText(int priceType, String price, boolean withLabel) {
        // For example, price type 0 with "1.99" gives "$1.99", and with a label that text is
        // formatted into buy_for. A null or empty price gives "Buy" whatever the other arguments
        // are.
        Context context = CollageMakerApplication.getAppContext();
        if (TextUtils.isEmpty(price)) {
            return context.getString(R.string.buy);
        }
        String text = priceType == 0 ? "$" + price : price;
        return withLabel ? context.getString(R.string.buy_for, text) : text;
    }

    /**
     * Buys the item through the billing helper; the user is told when it did not go through.
     */
    public static void purchase(final Activity activity, String sku) {
        // A new helper is made on each call; only an unpaid result is handled here, and a paid one
        // shows no message.
        new IabHelper(activity).launchPurchaseFlow(activity, sku, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean paid, String sku) {
                if (!paid) {
                    Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the rewarded video that unlocks the sticker when one is ready; else tells the user.
     */
    public boolean canUnlock(Activity activity, StickerBean item) {
        // True means the video was shown; false means the user was told that none is ready.
        if (RewardedVideoManager.isVideoReady()) {
            RewardedVideoManager.getInstance().showVideo();
            return true;
        }
        Toast.makeText(activity, R.string.video_not_ready, Toast.LENGTH_SHORT).show();
        return false;
    }
}

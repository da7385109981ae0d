/*
 * Binds one sticker pack to a row: its localized title and colour, a banner sized to the screen,
 * and one action button whose id says what a click does. Each screen passes its own click
 * listener, which reads the button's tag and id and passes download, unlock and buy clicks to the
 * static onClick, which acts through StoreManager. The store list and the detail screen both use
 * this class, and when a download changes state they rebind only the button.
 */
package com.jalralin.collagemaker.store;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alphamobiletech.bodyApp.R;
import com.cc.promote.utils.NetworkUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.UnlockRunnable;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.store.bean.BannerBean;
import com.jalralin.collagemaker.store.bean.LocalizedText;
import com.jalralin.collagemaker.store.bean.StickerBean;
import com.jalralin.collagemaker.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A sticker's banner row (item_store_banner) on the store screens, with the button the home list
 * shows for the same sticker.
 */
final class StickerViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;
    private final TextView buyButton;
    private final ImageView bannerImage;
    private final View loadingView;
    private final View reloadView;

    StickerViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.store_title);
        buyButton = itemView.findViewById(R.id.btn_buy);
        bannerImage = itemView.findViewById(R.id.store_banner);
        loadingView = itemView.findViewById(R.id.image_loading);
        reloadView = itemView.findViewById(R.id.image_reload);
    }

    /**
     * The visible stickers, in their order.
     */
    static List<StickerBean> getVisibleStickers() {
        // Keeps only StoreManager's visible stickers; the sort is stable, so stickers with equal
        // order keep StoreManager's order.
        List<StickerBean> stickers = new ArrayList<>();
        for (StickerBean item : StoreManager.getInstance().getStickers()) {
            if (item.visible) {
                stickers.add(item);
            }
        }
        Collections.sort(stickers, new Comparator<StickerBean>() {
            @Override
            public int compare(StickerBean a, StickerBean b) {
                return Integer.compare(a.order, b.order);
            }
        });
        return stickers;
    }

    /**
     * The title in the given language, else in "en", else the first one listed.
     */
    static LocalizedText getTitle(BannerBean banner, String language) {
        // Falls back when the language is missing or its text is empty. An "en" entry is returned
        // even if its text is empty, and the map's first entry is used only when there is no "en"
        // at all; the result is null when the map is empty.
        LocalizedText title = banner.titles.get(language);
        if (title == null || TextUtils.isEmpty(title.text)) {
            title = banner.titles.get("en");
            if (title == null && banner.titles.size() > 0) {
                title = banner.titles.values().iterator().next();
            }
        }
        return title;
    }

    void bind(StickerBean item, boolean withPriceLabel, View.OnClickListener listener) {
        LocalizedText title = getTitle(item.banner, AppUtils.getLanguage(itemView.getContext()));
        titleText.setText(title != null ? AppUtils.getLocalizedText(title.text, itemView.getContext()) : "");
        // An empty text colour means white; otherwise the string goes through Color.parseColor, as
        // in "#FF0000".
        titleText.setTextColor(TextUtils.isEmpty(item.banner.textColor) ? Color.WHITE
                : Color.parseColor(item.banner.textColor));
        bindButton(item, withPriceLabel, listener);

        // The banner is 90% of the screen width and keeps the banner's aspect ratio: a 1080 px
        // screen gives width 972, and a 720 x 240 banner then gets height 324.
        int width = (int) (AppUtils.getScreenWidth(itemView.getContext()) * 0.9);
        bannerImage.getLayoutParams().width = width;
        bannerImage.getLayoutParams().height = Math.round((float) width * item.banner.size.getHeight()
                / item.banner.size.getWidth());
        // A new target is made on each bind; it switches the loading and reload views while the
        // image loads.
        new StoreBannerTarget(bannerImage, loadingView, reloadView,
                StoreManager.getBannerUrl(item.banner.imageKey)).load();
    }

    /**
     * An unlocked sticker shows its download state: the percent while downloading (no click),
     * Retry after a failure, Use once downloaded, else Free. A locked one shows Free (download),
     * Free with the ad icon (unlock by video), or its price (buy).
     */
    void bindButton(StickerBean item, boolean withPriceLabel, View.OnClickListener listener) {
        LocalizedText title = getTitle(item.banner, AppUtils.getLanguage(itemView.getContext()));
        // The drawable, background, tag and listener are reset first because a reused row may
        // still carry the previous sticker's button state.
        buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        buyButton.setBackgroundResource(R.drawable.btn_white_selector2);
        buyButton.setTag(item);
        buyButton.setOnClickListener(listener);
        if (AppSettings.isStickerUnlocked(itemView.getContext(), item.name)) {
            Integer progress = StoreManager.getInstance().getProgress(item.name);
            // A progress of -1 marks a failed download, any other value is the percent done, and
            // null means no download is tracked.
            if (progress != null && progress != -1) {
                buyButton.setText(progress + "%");
                // Clearing the listener set just above leaves the button inert while the download
                // runs.
                buyButton.setOnClickListener(null);
            } else if (progress != null) {
                buyButton.setText(R.string.retry);
                buyButton.setBackgroundResource(R.drawable.btn_red_selector);
                // The id picks the branch in onClick, so Retry and Free both start the download
                // again.
                buyButton.setId(R.id.store_id_download);
            } else if (StoreManager.isDownloaded(item.name)) {
                buyButton.setText(R.string.use);
                buyButton.setId(R.id.store_id_use);
            } else {
                buyButton.setText(R.string.free);
                buyButton.setId(R.id.store_id_download);
            }
        } else if (item.unlockType == 0) {
            buyButton.setText(R.string.free);
            buyButton.setId(R.id.store_id_download);
        } else if (item.unlockType == 1) {
            buyButton.setText(R.string.free);
            buyButton.setId(R.id.store_id_unlock);
            buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playad1, 0, 0, 0);
        } else {
            // The price text uses the title's price when a title was found, and adds the label
            // only when asked to, as the detail screen does.
            buyButton.setText(StoreManager.getInstance().getPriceText(item.priceType,
                    title != null ? title.price : null, withPriceLabel));
            buyButton.setId(R.id.store_id_buy);
        }
    }

    /**
     * Download, unlock and buy clicks of a sticker button; false for the others.
     */
    static boolean onClick(Activity activity, View v) {
        StickerBean item = (StickerBean) v.getTag();
        boolean online = NetworkUtils.isNetworkAvailable(CollageMakerApplication.getInstance());
        switch (v.getId()) {
            case R.id.store_id_download:
                if (online) {
                    StoreManager.getInstance().download(item);
                } else {
                    Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.store_id_unlock:
                if (StoreManager.getInstance().canUnlock(activity, item)) {
                    if (online) {
                        // The unlock runs one second later on the app handler, and only when
                        // StoreManager allows it. Offline it shows a toast instead, and a refused
                        // unlock does nothing, yet both still count as handled.
                        CollageMakerApplication.getHandler().postDelayed(new UnlockRunnable(activity, item), 1000);
                    } else {
                        Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.store_id_buy:
                StoreManager.purchase(activity, item.name);
                return true;
            default:
                // Use and any other id are left to the caller.
                return false;
        }
    }
}

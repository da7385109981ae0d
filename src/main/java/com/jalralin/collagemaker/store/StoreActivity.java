/*
 * Lists the visible sticker packs, taken once at creation and each bound through
 * StickerViewHolder, and listens to StoreManager's download events while the activity exists. A
 * download event repaints only the buttons: it sends a change payload, and the adapter routes that
 * payload to bindButton instead of a full bind. Use clicks end the screen with a result; every
 * other click goes to the holder's shared handler.
 */
package com.jalralin.collagemaker.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.store.bean.StickerBean;

import java.util.List;

/**
 * Every visible sticker pack with its button. Use returns the pack's name and type to the caller.
 */
public class StoreActivity extends AppCompatActivity implements View.OnClickListener, StoreManager.DownloadListener {
    private List<StickerBean> stickers;
    private RecyclerView.Adapter<StickerViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // This is a snapshot, so a sticker whose visibility changes later is not added or removed
        // while this screen is open.
        stickers = StickerViewHolder.getVisibleStickers();
        RecyclerView list = findViewById(R.id.store_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<StickerViewHolder>() {
            @Override
            public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new StickerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_store_banner, parent, false));
            }

            @Override
            public void onBindViewHolder(StickerViewHolder holder, int position) {
                holder.bind(stickers.get(position), false, StoreActivity.this);
            }

            @Override
            public void onBindViewHolder(StickerViewHolder holder, int position, List<Object> payloads) {
                // An empty payload list means a full bind; any payload, such as "progress" from
                // refreshButtons, rebinds only the button, so the banner is not loaded again.
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    holder.bindButton(stickers.get(position), false, StoreActivity.this);
                }
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        };
        list.setAdapter(adapter);
        // Registered here and removed in onDestroy, so events stop with the activity.
        StoreManager.getInstance().addDataListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StoreManager.getInstance().removeDataListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.store_id_use) {
            StickerBean item = (StickerBean) v.getTag();
            // Use returns the pack through these two extras; the tag holds the StickerBean that
            // bindButton set.
            setResult(RESULT_OK, new Intent().putExtra("STORE_STICKER_NAME", item.name)
                    .putExtra("STORE_STICKER_TYPE", item.type));
            finish();
        } else {
            StickerViewHolder.onClick(this, v);
        }
    }

    /**
     * A download changes only the buttons.
     */
    private void refreshButtons() {
        // Every row is refreshed because the events carry only a sticker name, not a position.
        adapter.notifyItemRangeChanged(0, stickers.size(), "progress");
    }

    @Override
    public void onDownloadStart(String stickerName) {
        refreshButtons();
    }

    @Override
    public void onDownloadProgress(String stickerName, int currentProgress) {
        refreshButtons();
    }

    @Override
    public void onDownloadSuccess(String stickerName) {
        refreshButtons();
    }

    @Override
    public void onDownloadFailed(String stickerName) {
        refreshButtons();
    }
}

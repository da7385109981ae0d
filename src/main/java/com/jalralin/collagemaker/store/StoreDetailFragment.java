/*
 * Shows one sticker pack through a StickerViewHolder bound to the layout's detail row, with the
 * price label on. withItem must be called before the view is created; without an item the fragment
 * pops the back stack. While the view exists, StoreManager's download events rebind just the
 * button. Use closes the screen and passes the pack to the host, which must be MainActivity.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.store.bean.StickerBean;
import com.jalralin.collagemaker.utils.EventTracker;

/**
 * One sticker pack full screen, with its button; Use hands the pack to the home screen.
 */
public class StoreDetailFragment extends Fragment implements View.OnClickListener, StoreManager.DownloadListener {
    private StickerBean item;
    private String from;
    private StickerViewHolder holder;

    public StoreDetailFragment withItem(StickerBean item, String from) {
        this.item = item;
        this.from = from;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (item == null) {
            getFragmentManager().popBackStack();
            return;
        }
        // Logs which screen led here together with the pack name, as from/name.
        EventTracker.log(getContext(), "Store", "Detail", from + "/" + item.name);
        holder = new StickerViewHolder(view.findViewById(R.id.store_detail_row));
        holder.bind(item, true, this);
        // Added only after the item check, and removed in onDestroyView so events stop with the
        // view.
        StoreManager.getInstance().addDataListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StoreManager.getInstance().removeDataListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.store_id_use) {
            // Pops this screen first, then hands the pack's name and type to the host.
            getFragmentManager().popBackStack();
            ((MainActivity) getActivity()).selectSticker(item.name, item.type);
        } else {
            StickerViewHolder.onClick(getActivity(), v);
        }
    }

    private void refresh() {
        // Skips events that arrive while there is no row, such as when the item was missing.
        if (holder != null) {
            holder.bindButton(item, true, this);
        }
    }

    @Override
    public void onDownloadStart(String stickerName) {
        refresh();
    }

    @Override
    public void onDownloadProgress(String stickerName, int currentProgress) {
        refresh();
    }

    @Override
    public void onDownloadSuccess(String stickerName) {
        refresh();
    }

    @Override
    public void onDownloadFailed(String stickerName) {
        refresh();
    }
}

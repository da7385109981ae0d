package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.EditViewCallback;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsLoader;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.utils.ViewUtils;

/**
 * An editor tool shown over ImageEditActivity's item view. Its layout is bound by ButterKnife
 * before the subclass's onViewCreated body runs; rootView is the host's root view, and
 * contentRect the part of the item view the photos are drawn in while the tool shows.
 */
public abstract class BaseImageFragment extends Fragment {
    protected Context context;
    protected View rootView;
    protected BasePresenter presenter;
    protected Rect contentRect;
    private Unbinder unbinder;

    protected abstract BasePresenter createPresenter();

    protected abstract Rect computeBounds(int width, int height);

    protected abstract int getLayoutId();

    protected abstract String getFragmentName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(getFragmentName(), "onViewCreated");
        unbinder = ButterKnife.bind(this, view);
        rootView = getActivity().findViewById(android.R.id.content);
        ItemView itemView = rootView.findViewById(R.id.item_view);
        contentRect = computeBounds(itemView.getWidth(), itemView.getHeight());
        itemView.setContentRect(contentRect);
        presenter = createPresenter();
        presenter.attach(itemView);
        if (!hasBodyCompare()) {
            ViewUtils.setViewEnabled(rootView.findViewById(R.id.body_compare_btn), false);
        }
    }

    /**
     * Busy while photos are still decoding.
     */
    protected boolean isBusy() {
        return GraphicsLoader.getInstance(context).isLoading();
    }

    /**
     * Ready once there are photos to edit.
     */
    protected boolean isReady() {
        return CollageState.getPhotoCount() > 0;
    }

    protected EditViewCallback getEditViewCallback() {
        return this instanceof EditViewCallback ? (EditViewCallback) this : null;
    }

    protected boolean hasBodyCompare() {
        return false;
    }

    /**
     * Releases the view bindings.
     */
    protected void releaseResources() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}

/*
 * Runs the collage editing screen, which hosts three child fragments, Layout, Border and
 * Background, shown one at a time under three tab buttons. onViewCreated chooses the opening tab
 * from the FRAGMENT_TAG argument and routes it through onClickView. onClickView creates each child
 * on first use and afterwards only shows or hides it. The apply button and circle view store the
 * current collage template and remove this fragment. The photo count and selected template from
 * CollageState are written into the saved instance state.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.AnimCircleView;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentTransactionUtils;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentUtils;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.ga.FragmentTracker;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.presenter.LayoutPresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsLoader;
import com.jalralin.collagemaker.utils.AppUtils;
import com.jalralin.collagemaker.utils.EventTracker;
import com.jalralin.collagemaker.utils.ViewUtils;

public class ImageCollageFragment extends BaseImageFragment implements View.OnClickListener {
    @BindView(R.id.btn_layout)
    TextView mBtnLayout;
    @BindView(R.id.btn_border)
    TextView mBtnBorder;
    @BindView(R.id.btn_background)
    TextView mBtnBackground;
    @BindView(R.id.selected_layout)
    View mSelectedLayout;
    @BindView(R.id.selected_border)
    View mSelectedBorder;
    @BindView(R.id.selected_background)
    View mSelectedBackground;
    @BindView(R.id.new_mark_background)
    View mNewMarkBackground;

    /**
     * Names the tab to open first. It defaults to the layout tab, and onViewCreated overwrites it
     * from the arguments when they exist.
     */
    private String fragmentTag = "LayoutFragment";

    @Override
    protected BasePresenter createPresenter() {
        return new LayoutPresenter();
    }

    @Override
    protected Rect computeBounds(int width, int height) {
        // Keeps a bottom strip of AppUtils.dpToPx(context, 180) pixels free for the tab bar and
        // child panels.
        return new Rect(0, 0, width, height - AppUtils.dpToPx(context, 180.0F));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grid_layout;
    }

    @Override
    public String getFragmentName() {
        return "ImageCollageFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the base class is not ready, the fragment removes itself through rootView and
        // returns before touching any bound views or arguments.
        if (!isReady()) {
            if (rootView != null) {
                FragmentFactory.removeFragment(rootView, ImageCollageFragment.class);
            }
            return;
        }

        // Uses a smaller label size only when the screen width is exactly 480; every other width
        // keeps the size from the layout.
        if (AppUtils.getScreenWidth(context) == 480) {
            mBtnLayout.setTextSize(12);
            mBtnBorder.setTextSize(12);
            mBtnBackground.setTextSize(12);
        }

        AppUtils.setTextFont(mBtnLayout, context);
        AppUtils.setTextFont(mBtnBorder, context);
        AppUtils.setTextFont(mBtnBackground, context);

        ViewUtils.setViewEnabled(mNewMarkBackground, AppSettings.isNewBackgroundMarkShown(context));

        if (getArguments() != null) {
            // If the key is missing, getString returns null. TextUtils.equals then matches neither
            // tag, so the layout tab opens.
            fragmentTag = getArguments().getString("FRAGMENT_TAG");
        }

        if (TextUtils.equals(fragmentTag, "BackgroundFragment")) {
            onClickView(mBtnBackground);
        }
        else if (TextUtils.equals(fragmentTag, "BorderFragment")) {
            onClickView(mBtnBorder);
        }
        else {
            onClickView(mBtnLayout);
        }

        // The apply button is looked up in this fragment's view, while the circle view comes from
        // rootView; both send clicks to onClick.
        View applyButton = view.findViewById(R.id.grid_apply);
        AnimCircleView circleView = rootView.findViewById(R.id.circle_view);
        ViewUtils.setClickListener(applyButton, this);
        ViewUtils.setClickListener(circleView, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTracker.startCollageTracking();
    }

    @OnClick
    public void onClickView(View view) {
        // Every branch follows the same pattern: return if that child is already visible, mark its
        // tab selected with full alpha while the others drop to 0.4, add or show its fragment,
        // then hide the other two.
        if (view == mBtnLayout) {
            // If layout fragment is shown now
            if (FragmentUtils.isFragmentShown(getChildFragmentManager(), LayoutFragment.class)) {
                return;
            }
            EventTracker.trackEvent(context, "ImageEdit", "Collage", "Layout");
            ViewUtils.setViewEnabled(mSelectedLayout, true);
            ViewUtils.setViewEnabled(mSelectedBorder, false);
            ViewUtils.setViewEnabled(mSelectedBackground, false);
            ViewUtils.setViewAlpha(mBtnLayout, 1.0F);
            ViewUtils.setViewAlpha(mBtnBorder, 0.4F);
            ViewUtils.setViewAlpha(mBtnBackground, 0.4F);

            // Child fragments are found by their class name as the tag, so each is created at most
            // once and later taps only show it again.
            if (getChildFragmentManager().findFragmentByTag(LayoutFragment.class.getName()) == null) {
                FragmentTransactionUtils.addFragment(getChildFragmentManager(), new LayoutFragment(),
                        LayoutFragment.class);
            } else {
                FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                        LayoutFragment.class, true);
            }

            // Hiding a child that was never added is handed to FragmentTransactionUtils, which
            // must cope with a missing fragment on the first switch.
            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    BorderFragment.class, false);
            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    BackgroundFragment.class, false);

        } else if (view == mBtnBorder) {
            if (FragmentUtils.isFragmentShown(getChildFragmentManager(),
                    BorderFragment.class)) {
                return;
            }
            EventTracker.trackEvent(context, "ImageEdit", "Collage", "Border");
            ViewUtils.setViewEnabled(mSelectedLayout, false);
            ViewUtils.setViewEnabled(mSelectedBorder, true);
            ViewUtils.setViewEnabled(mSelectedBackground, false);
            ViewUtils.setViewAlpha(mBtnLayout, 0.4F);
            ViewUtils.setViewAlpha(mBtnBorder, 1.0F);
            ViewUtils.setViewAlpha(mBtnBackground, 0.4F);

            if (getChildFragmentManager().findFragmentByTag(BorderFragment.class.getName()) == null) {
                FragmentTransactionUtils.addFragment(getChildFragmentManager(), new BorderFragment(),
                        BorderFragment.class);
            } else {
                FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                        BorderFragment.class, true);
            }

            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    LayoutFragment.class, false);
            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    BackgroundFragment.class, false);

        } else if (view == mBtnBackground) {
            // The new mark is cleared and recorded in settings before the already-shown check, so
            // tapping the background tab always dismisses it, even when that tab is already open.
            if (ViewUtils.isViewVisible(mNewMarkBackground)) {
                ViewUtils.setViewEnabled(mNewMarkBackground, false);
                AppSettings.setNewBackgroundMarkShown(context);
            }
            if (FragmentUtils.isFragmentShown(getChildFragmentManager(),
                    BackgroundFragment.class)) {
                return;
            }
            EventTracker.trackEvent(context, "ImageEdit", "Collage", "Background");
            ViewUtils.setViewEnabled(mSelectedLayout, false);
            ViewUtils.setViewEnabled(mSelectedBorder, false);
            ViewUtils.setViewEnabled(mSelectedBackground, true);
            ViewUtils.setViewAlpha(mBtnLayout, 0.4F);
            ViewUtils.setViewAlpha(mBtnBorder, 0.4F);
            ViewUtils.setViewAlpha(mBtnBackground, 1.0F);

            Bundle bundle = new Bundle();
            // FROM_LAYOUT is passed only when BackgroundFragment is first created. A reused
            // instance keeps the arguments it was given then.
            bundle.putBoolean("FROM_LAYOUT", true);

            if (getChildFragmentManager().findFragmentByTag(BackgroundFragment.class.getName()) == null) {
                Fragment backgroundFragment = new BackgroundFragment();
                backgroundFragment.setArguments(bundle);
                FragmentTransactionUtils.addFragment(getChildFragmentManager(), backgroundFragment,
                        BackgroundFragment.class);
            } else {
                FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                        BackgroundFragment.class, true);
            }

            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    BorderFragment.class, false);
            FragmentTransactionUtils.showFragment(getChildFragmentManager(),
                    LayoutFragment.class, false);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the global CollageState photo count and template index, so they can be read back
        // from the bundle when the screen is recreated.
        int savePhotoCountValue = CollageState.getPhotoCount();
        Logger.debug("ImageCollageBundle", "savePhotoCountValue=" + savePhotoCountValue);
        bundle.putInt("KEY_PHOTO_COUNT", savePhotoCountValue);
        int saveSelectedCollageTemplate = CollageState.getSelectedCollageTemplate();
        Logger.debug("ImageCollageBundle", "saveSelectedCollageTemplate=" + saveSelectedCollageTemplate);
        bundle.putInt("KEY_SELECTED_COLLAGE_TEMPLATE", saveSelectedCollageTemplate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Besides the base cleanup, releases this fragment's resources and closes both the screen
        // and fragment tracking started in onStart.
        releaseResources();
        ScreenTracker.endScreen("ImageCollageScreen");
        FragmentTracker.stopCollageTracking();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_view:
            case R.id.grid_apply:
                // Apply is ignored while GraphicsLoader is still loading, so the fragment is not
                // removed before the images are ready.
                if (GraphicsLoader.getInstance(context).isLoading()) {
                    Logger.debug("ImageCollageFragment", "Click when isLoading");
                    return;
                }

                // Calls the boolean overload of setCollageSelected first and then the overload
                // taking the current template from AppUtils, in that order.
                AppSettings.setCollageSelected(context, false);
                AppSettings.setCollageSelected(context, AppUtils.getCurrentCollageTemplate(context));

                FragmentFactory.removeFragment(rootView, ImageCollageFragment.class);
                EventTracker.trackEvent(context,"ImageEdit", "Collage", "Apply");
                break;

            default:
                // do nothing
                break;
        }
    }
}

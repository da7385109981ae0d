/*
 * Runs the body-reshaping screen, letting the user pick one of six body parts, adjust it with a
 * seek bar, and compare, cancel or apply the edit through a BodyEditPresenter. A part button click
 * asks the presenter to select a part, and only if that succeeds is the seek bar loaded with the
 * part's stored value and that button and mark highlighted. Seek bar changes flow back to the
 * presenter with an offset of 50 removed. The presenter drives the screen back through the
 * EditViewCallback methods lockEditing, unlockEditing and setToolBarClickable. Some views come
 * from rootView rather than the fragment's own view and are restored when the view is destroyed.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.utils.ClickThrottle;
import com.jalralin.collagemaker.activity.widget.StartPointSeekBar;
import com.jalralin.collagemaker.ga.FragmentTracker;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.presenter.BodyEditPresenter;
import com.jalralin.collagemaker.mvp.view.EditViewCallback;
import com.jalralin.collagemaker.utils.AppUtils;
import com.jalralin.collagemaker.utils.EventTracker;
import com.jalralin.collagemaker.utils.ViewUtils;

import java.util.ArrayList;

public class ImageBodyFragment extends BaseImageFragment implements View.OnClickListener, StartPointSeekBar.OnSeekValueListener, EditViewCallback {
    private final String logTag = "ImageBodyFragment";
    /**
     * Looked up through rootView, like the toolbar, cancel and compare views, so onDestroyView
     * resets its state and listener.
     */
    TextView tattooApplyButton;

    private StartPointSeekBar bodySeekBar;
    private View tattooToolBarLayout;
    private TextView tattooCancelButton;
    private View heightButton;
    private View slimButton;
    private View breastButton;

    private View bodyCompareButton;

    /**
     * Holds the six part buttons and markViews holds their six marks; highlightEditItem matches
     * entries by view id, so each button's id must be the selectedId passed for it.
     */
    private ArrayList<View> editButtons = new ArrayList<>();
    private ArrayList<View> markViews = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return new BodyEditPresenter(getEditViewCallback());
    }

    @Override
    protected Rect computeBounds(int width, int height) {
        // Reserves a strip of AppUtils.dpToPx(context, 245) pixels at the bottom for the editing
        // controls; the content rectangle spans the full width and the remaining height.
        return new Rect(0, 0, width, height - AppUtils.dpToPx(context, 245.0F));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_layout;
    }

    @Override
    protected String getFragmentName() {
        return "ImageBodyFragment";
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTracker.startBodyTracking();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tattooToolBarLayout = rootView.findViewById(R.id.tattoo_tool_bar_layout);
        ViewUtils.setViewEnabled(tattooToolBarLayout, true);
        tattooCancelButton = rootView.findViewById(R.id.btn_tattoo_cancel);
        tattooApplyButton = rootView.findViewById(R.id.btn_tattoo_apply);
        AppUtils.setTextFont(tattooCancelButton, context);
        AppUtils.setTextFont(tattooApplyButton, context);
        ViewUtils.setClickListener(tattooCancelButton, this);
        ViewUtils.setClickListener(tattooApplyButton, this);

        bodySeekBar = view.findViewById(R.id.body_seekbar);
        bodySeekBar.setOnSeekValueListener(this);
        // Starts disabled and is only enabled by highlightEditItem once a part has been selected.
        ViewUtils.setViewEnabled(bodySeekBar, false);

        bodyCompareButton = rootView.findViewById(R.id.body_compare_btn);
        // Shown or hidden according to the presenter, and refreshed after every seek change.
        ViewUtils.setViewEnabled(bodyCompareButton, !((BodyEditPresenter) presenter).isCompareHidden());
        // Holding the button shows the comparison: ACTION_DOWN starts it and ACTION_UP or
        // ACTION_CANCEL ends it, so an interrupted gesture still restores the edited image.
        bodyCompareButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        onCompareStart();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onCompareEnd();
                        break;
                }
                // Consuming every event is required, because without consuming ACTION_DOWN the
                // view would not receive the ACTION_UP that ends the comparison.
                return true;
            }
        });

        heightButton = view.findViewById(R.id.btn_body_height);
        slimButton = view.findViewById(R.id.btn_body_slim);
        breastButton = view.findViewById(R.id.btn_body_breast);

        // The order differs from the markViews order only in where height and slim come from, and
        // lookup is by id, so the order does not matter.
        editButtons.add(breastButton);
        editButtons.add(view.findViewById(R.id.btn_body_hip));
        editButtons.add(view.findViewById(R.id.btn_body_waist));
        editButtons.add(view.findViewById(R.id.btn_body_face));
        editButtons.add(heightButton);
        editButtons.add(slimButton);

        markViews.add(view.findViewById(R.id.body_mark_breast));
        markViews.add(view.findViewById(R.id.body_mark_hip));
        markViews.add(view.findViewById(R.id.body_mark_waist));
        markViews.add(view.findViewById(R.id.body_mark_face));
        markViews.add(view.findViewById(R.id.body_mark_height));
        markViews.add(view.findViewById(R.id.body_mark_slim));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ScreenTracker.trackScreen("ImageBodyFragment");
        // The mode argument preselects a part: 8 taps height, 16 slim and 64 breast, and any other
        // value leaves nothing selected. performClick fires whatever click listener the button
        // carries.
        if (getArguments() != null) {
            int mode = getArguments().getInt("EXTRA_KEY_MODE", 0);
            if (mode == 8)
            {
                heightButton.performClick();
            } else if (mode == 16)
            {
                slimButton.performClick();
            } else if (mode == 64)
            {
                breastButton.performClick();
            }
        }
    }

    @Override
    @OnClick
    public void onClick(View view) {
        // Drops clicks that come too fast under the shared throttle key, or that arrive while the
        // fragment reports itself busy.
        if (!ClickThrottle.canClick("sclick:button-click") || isBusy()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_body_breast:
                // Part codes are breast 1, waist 2, hip 3, face 4, height 5 and slim 6. The
                // highlight only changes if the presenter accepts the selection, but the click is
                // tracked either way.
                if (((BodyEditPresenter) presenter).selectPart(1)) {
                    highlightEditItem(R.id.btn_body_breast, R.id.body_mark_breast);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Breast");
                break;
            case R.id.btn_body_hip:
                if (((BodyEditPresenter) presenter).selectPart(3)) {
                    highlightEditItem(R.id.btn_body_hip, R.id.body_mark_hip);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Hip");
                break;
            case R.id.btn_body_waist:
                if (((BodyEditPresenter) presenter).selectPart(2)) {
                    highlightEditItem(R.id.btn_body_waist, R.id.body_mark_waist);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Waist");
                break;
            case R.id.btn_body_face:
                if (((BodyEditPresenter) presenter).selectPart(4)) {
                    highlightEditItem(R.id.btn_body_face, R.id.body_mark_face);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Face");
                break;
            case R.id.btn_body_height:
                if (((BodyEditPresenter) presenter).selectPart(5)) {
                    highlightEditItem(R.id.btn_body_height, R.id.body_mark_height);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Height");
                break;
            case R.id.btn_body_slim:
                if (((BodyEditPresenter) presenter).selectPart(6)) {
                    highlightEditItem(R.id.btn_body_slim, R.id.body_mark_slim);
                }
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Slim");
                break;
            case R.id.btn_tattoo_cancel:
                ((BodyEditPresenter) presenter).cancelEdit();
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Cancel");
                break;
            case R.id.btn_tattoo_apply:
                ((BodyEditPresenter) presenter).applyEdit();
                EventTracker.trackEvent(context, "BodyEdit", "Click", "Apply");
                break;
        }
    }

    private void highlightEditItem(int selectedId, int markId) {
        // The seek bar holds the presenter's progress plus 50. For example, a stored progress of
        // -10 puts the bar at 40, and with a thumb width of 20 the label reads 40 - 10 = 30.
        bodySeekBar.setProgress(((BodyEditPresenter) presenter).getProgress() + 50);
        bodySeekBar.setValueText("" + ((int) ((((BodyEditPresenter) presenter).getProgress() + 50) - bodySeekBar.getThumbWidth() / 2.0)));
        ViewUtils.setViewEnabled(bodySeekBar, true);
        for (View button : editButtons) {
            button.setSelected(button.getId() == selectedId);
        }
        for (View mark : markViews) {
            // Unselected marks are made INVISIBLE rather than GONE, so they keep their layout
            // space.
            mark.setVisibility(mark.getId() == markId ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the shared apply button to enabled with its default colour and detaches this
        // fragment from the shared views, so the next screen does not call into a fragment whose
        // view is gone.
        tattooApplyButton.setEnabled(true);
        tattooApplyButton.setTextColor(0xFF8365FF);
        ViewUtils.setClickListener(tattooApplyButton, null);
        ViewUtils.setClickListener(tattooCancelButton, null);
        ViewUtils.setViewEnabled(tattooToolBarLayout, false);
        if (bodyCompareButton != null) {
            bodyCompareButton.setOnTouchListener(null);
            bodyCompareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void lockEditing() {
        // Only stops the seek bar and part buttons. The cancel, apply and compare controls are not
        // changed here.
        bodySeekBar.setEnabled(false);
        for (View button : editButtons) {
            if (button != null)
            {
                button.setClickable(false);
            }
        }
    }

    @Override
    public void unlockEditing() {
        bodySeekBar.setEnabled(true);
        for (View button : editButtons) {
            if (button != null)
            {
                button.setClickable(true);
            }
        }
    }

    @Override
    public Rect getContentRect() {
        return contentRect;
    }

    @Override
    public void setToolBarClickable(boolean clickable) {
        if (tattooToolBarLayout != null)
        {
            tattooToolBarLayout.setClickable(clickable);
        }
    }

    @Override
    protected boolean hasBodyCompare() {
        return true;
    }

    /**
     * Maps the bar value back to presenter progress by subtracting 50, so a value of 75 sends 25.
     * The label subtracts half the thumb width, for example 75 - 10 = 65 with a 20-pixel thumb.
     */
    @Override
    public void onSeekValueChanged(double value) {
        bodySeekBar.setValueText("" + ((int) (value - bodySeekBar.getThumbWidth() / 2.0)));
        ((BodyEditPresenter) presenter).setProgress((int) (value - 50));
        ViewUtils.setViewEnabled(bodyCompareButton, !((BodyEditPresenter) presenter).isCompareHidden());
    }

    @Override
    public void onCompareStart() {
        ((BodyEditPresenter) presenter).onCompareStart();
    }

    @Override
    public void onCompareEnd() {
        ((BodyEditPresenter) presenter).onCompareEnd();
    }
}

/*
 * Builds one clickable swatch for each entry of COLORS inside the options list and stores the
 * colour in the view's tag. A click logs a tracking event and passes the tapped colour to the
 * parent fragment's presenter. This needs a BaseImageFragment parent whose presenter is a
 * LayoutPresenter, or the casts fail.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.mvp.presenter.LayoutPresenter;
import com.jalralin.collagemaker.utils.EventTracker;

/**
 * The collage's Background tab: a tap on a colour paints the background behind the photos.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF8BBD0, 0xFFB3E5FC, 0xFFC8E6C9, 0xFFFFF59D};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_options, container, false);
        ViewGroup options = view.findViewById(R.id.option_list);
        for (int color : COLORS) {
            View option = inflater.inflate(R.layout.item_collage_option, options, false);
            option.setBackgroundColor(color);
            // The tag carries the colour to onClick, which unboxes it back to an int.
            option.setTag(color);
            option.setOnClickListener(this);
            options.addView(option);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // FROM_LAYOUT only changes the tracking label; with no arguments at all, the click counts
        // as Other.
        boolean fromLayout = getArguments() != null && getArguments().getBoolean("FROM_LAYOUT");
        EventTracker.trackEvent(getContext(), "ImageEdit", "Background", fromLayout ? "FromLayout" : "Other");
        ((LayoutPresenter) ((BaseImageFragment) getParentFragment()).presenter).setBackgroundColor((Integer) v.getTag());
    }
}

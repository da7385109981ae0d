/*
 * Shows a seek bar set from CollageState.borderWidth and forwards each progress change to the
 * parent BaseImageFragment's presenter, cast to LayoutPresenter. A parent of any other kind makes
 * the cast fail.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.mvp.presenter.LayoutPresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

/**
 * The collage's Border tab: the seek bar sets the border width between the photos, in dp.
 */
public class BorderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_border, container, false);
        SeekBar seekBar = view.findViewById(R.id.border_seekbar);
        // Set before the listener is attached, so the starting value is not sent back to the
        // presenter.
        seekBar.setProgress(CollageState.borderWidth);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    /**
     * Fires for user drags and programmatic changes alike; fromUser is ignored, and each step of a
     * drag is applied at once.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((LayoutPresenter) ((BaseImageFragment) getParentFragment()).presenter).setBorderWidth(progress);
    }

    /**
     * The start and end of a drag need no handling, since every change is already applied as it
     * happens.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

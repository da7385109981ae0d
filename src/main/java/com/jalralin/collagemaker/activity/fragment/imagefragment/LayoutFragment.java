/*
 * Builds the Layout tab's list of template buttons, one per template for the current photo count.
 * A tapped button's index goes to the parent fragment's LayoutPresenter, which stores it and
 * redraws the collage.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.mvp.presenter.LayoutPresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

/**
 * The collage's Layout tab: the templates for the photo count; a tap lays the photos out anew.
 */
public class LayoutFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_options, container, false);
        ViewGroup options = view.findViewById(R.id.option_list);
        String[] names = getResources().getStringArray(R.array.collage_templates);
        // The template count comes from CollageState for the photo count when the view is built.
        // The names array must hold at least that many entries, since names[i] is read for each
        // index.
        for (int i = 0; i < CollageState.getTemplateCount(CollageState.getPhotoCount()); i++) {
            TextView option = (TextView) inflater.inflate(R.layout.item_collage_option, options, false);
            option.setText(names[i]);
            // The tag carries the index that onClick reads back as the template number.
            option.setTag(i);
            option.setOnClickListener(this);
            options.addView(option);
        }
        return view;
    }

    /**
     * The casts require the parent fragment to be a BaseImageFragment whose presenter is a
     * LayoutPresenter.
     */
    @Override
    public void onClick(View v) {
        ((LayoutPresenter) ((BaseImageFragment) getParentFragment()).presenter).selectTemplate((Integer) v.getTag());
    }
}

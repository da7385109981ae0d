/*
 * Receives photo paths and a mode through its intent. On a fresh start it asks the GraphicsLoader
 * singleton to load the paths, with this activity as the callback. onLoaded then redraws the item
 * view and adds one tool fragment, chosen by mode, to the fragment container, using the tool's
 * class name as the tag.
 */
package com.jalralin.collagemaker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBodyFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsLoader;

/**
 * The editor: loads the chosen photos into CollageState, then shows the collage tool for mode 2
 * and the body tool, told the mode, for every other mode.
 */
public class ImageEditActivity extends AppCompatActivity implements GraphicsLoader.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Skipped when restoring from saved state, so a recreated activity does not load again;
        // the fragment manager restores the tool fragment it had already added.
        if (savedInstanceState == null) {
            GraphicsLoader.getInstance(this).load(getIntent().getStringArrayListExtra("EXTRA_KEY_PATHS"), this);
        }
    }

    @Override
    public void onLoaded() {
        // The load can finish after the user has left, and no tool is added to a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.item_view).invalidate();
        // A missing mode reads as 0, which opens the body tool.
        int mode = getIntent().getIntExtra("EXTRA_KEY_MODE", 0);
        Class<? extends Fragment> tool = mode == 2 ? ImageCollageFragment.class : ImageBodyFragment.class;
        Bundle args = new Bundle();
        args.putInt("EXTRA_KEY_MODE", mode);
        // Commits allowing state loss because the load callback may arrive after the activity's
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.edit_fragment_container, FragmentFactory.createFragment(this, tool, args), tool.getName())
                .commitAllowingStateLoss();
    }
}

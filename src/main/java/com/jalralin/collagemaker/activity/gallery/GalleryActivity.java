/*
 * Shows the device's photos in a three-column grid and turns taps into a list of paths for
 * ImageEditActivity. GalleryPicker fills photos through onPicked, first with its cached list when
 * it has one, then with a fresh scan. The adapter reads photos and picked on each bind. In collage
 * mode taps toggle paths in picked and Next sends a copy of it; otherwise a single tap sends that
 * one path.
 */
package com.jalralin.collagemaker.activity.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alphamobiletech.bodyApp.R;
import com.bumptech.glide.Glide;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.gallery.loader.GalleryPicker;
import com.jalralin.collagemaker.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos of the shared picture folders. In collage mode (2) taps pick several photos and Next
 * goes on; in every other mode one tap goes on. Going on opens ImageEditActivity with the photos.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryPicker.Listener, View.OnClickListener {
    /**
     * Paths in grid order, replaced as a whole on each onPicked.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Paths chosen in collage mode, in tap order. A second tap removes a path, so none appears
     * twice.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private RecyclerView grid;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Mode 2 is collage. A missing extra counts as 0, which means single-pick mode.
        collage = getIntent().getIntExtra("EXTRA_KEY_MODE", 0) == 2;
        View next = findViewById(R.id.gallery_next);
        // Next is only enabled in collage mode.
        ViewUtils.setViewEnabled(next, collage);
        next.setOnClickListener(this);
        grid = findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gallery_photo, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String path = photos.get(position);
                // The selected state is recomputed on each bind, so a recycled cell doesn't keep
                // another photo's highlight.
                holder.itemView.setSelected(picked.contains(path));
                // Every cell shares the activity as listener; onClick tells cells from Next by
                // their id.
                holder.itemView.setOnClickListener(GalleryActivity.this);
                Glide.with(GalleryActivity.this).load(new File(path)).centerCrop().into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        };
        grid.setAdapter(adapter);
        // Results arrive on the main thread through onPicked.
        GalleryPicker.start(this).pick("image/*");
    }

    @Override
    public void onPicked(List<String> paths) {
        photos.clear();
        photos.addAll(paths);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_next) {
            if (!picked.isEmpty()) {
                // A copy is passed, so the intent does not share the live picked list.
                openEditor(new ArrayList<>(picked));
            }
            return;
        }
        // getChildAdapterPosition maps the tapped cell back to its index in photos.
        String path = photos.get(grid.getChildAdapterPosition(v));
        if (collage) {
            // remove returns false when the path was not picked, so the path is added instead: one
            // tap picks, the next unpicks.
            if (!picked.remove(path)) {
                picked.add(path);
            }
            v.setSelected(picked.contains(path));
        } else {
            openEditor(new ArrayList<>(Collections.singletonList(path)));
        }
    }

    private void openEditor(ArrayList<String> paths) {
        Intent intent = new Intent(this, ImageEditActivity.class);
        // Copies all of this activity's incoming extras, including EXTRA_KEY_MODE, before the
        // paths are added.
        intent.putExtras(getIntent());
        intent.putStringArrayListExtra("EXTRA_KEY_PATHS", paths);
        startActivity(intent);
    }
}

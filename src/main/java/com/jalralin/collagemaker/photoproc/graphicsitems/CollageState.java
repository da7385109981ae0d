package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos being edited and how the collage shows them: the selected template, the border
 * width (dp) and the background colour.
 */
public final class CollageState {
    public static final List<ImageMeshItem> items = new ArrayList<>();
    public static int borderWidth;
    public static int backgroundColor = Color.WHITE;
    private static int selectedCollageTemplate;

    private CollageState() {
    }

    public static int getPhotoCount() {
        return items.size();
    }

    public static int getSelectedCollageTemplate() {
        return selectedCollageTemplate;
    }

    public static void setSelectedCollageTemplate(int template) {
        selectedCollageTemplate = template;
    }

    /**
     * The photo that body editing works on: the first one, null when there is none.
     */
    public static ImageMeshItem getSelectedMeshItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Templates for the photo count: 0 side by side, 1 stacked, 2 a grid (from three photos).
     */
    public static int getTemplateCount(int photoCount) {
        return Math.min(Math.max(photoCount, 1), 3);
    }

    /**
     * The template's cells, one per photo, as fractions of the collage. A grid has ceil(sqrt(n))
     * columns; a shorter last row spreads its cells over the whole width.
     */
    public static RectF[] getCells(int photoCount, int template) {
        int columns = template == 0 ? photoCount : template == 1 ? 1 : (int) Math.ceil(Math.sqrt(photoCount));
        int rows = (photoCount + columns - 1) / columns;
        RectF[] cells = new RectF[photoCount];
        for (int i = 0; i < photoCount; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, photoCount - row * columns);
            int column = i % columns;
            cells[i] = new RectF((float) column / inRow, (float) row / rows,
                    (float) (column + 1) / inRow, (float) (row + 1) / rows);
        }
        return cells;
    }
}

// Stand-in for the media picker library's screen (the library can't be had): lists the device's
// media in a grid, and answers with the items picked.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.esafirm.imagepicker.features.imageloader.ImageType;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the images, the videos or both (as the Intent's extras ask), newest first, with thumbnails
 * from the configured loader. Tapping a cell picks or unpicks it, up to maxCount; the button
 * finishes with the picked items in the order they were picked.
 */
public final class ImagePickerActivity extends Activity {

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED};

    private final List<Image> items = new ArrayList<>();
    private final List<Image> picked = new ArrayList<>();
    private final Map<Image, Long> dateAdded = new HashMap<>();
    private int maxCount;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the video, video-only and count extras are read, so this screen offers no camera
        // entry even when asked, unlike the library's picker.
        boolean videoOnly = intent.getBooleanExtra(ImagePicker.EXTRA_VIDEO_ONLY, false);
        maxCount = intent.getIntExtra(ImagePicker.EXTRA_MAX_COUNT, 1);
        if (!videoOnly) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (videoOnly || intent.getBooleanExtra(ImagePicker.EXTRA_SHOW_VIDEO, false)) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        items.sort((first, second) -> Long.compare(dateAdded.get(second), dateAdded.get(first)));

        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new Cells());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Image item = items.get(position);
            if (!picked.remove(item) && picked.size() < maxCount) {
                picked.add(item);
            }
            frame(view, item);
            showCount();
        });
        confirm = new Button(this);
        confirm.setOnClickListener(view -> finishPicked());
        showCount();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Adds the rows of one MediaStore collection. */
    private void load(Uri collection) {
        try (Cursor cursor = getContentResolver().query(collection, COLUMNS, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Image item = new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                items.add(item);
                dateAdded.put(item, cursor.getLong(3));
            }
        }
    }

    private void frame(View cell, Image item) {
        cell.setBackgroundColor(picked.contains(item) ? Color.rgb(0x21, 0x96, 0xF3) : Color.TRANSPARENT);
    }

    private void showCount() {
        confirm.setText(getString(android.R.string.ok) + " " + picked.size() + "/" + maxCount);
    }

    private void finishPicked() {
        long[] ids = new long[picked.size()];
        String[] paths = new String[picked.size()];
        String[] mimeTypes = new String[picked.size()];
        for (int i = 0; i < picked.size(); i++) {
            ids[i] = picked.get(i).getId();
            paths[i] = picked.get(i).getPath();
            mimeTypes[i] = picked.get(i).getMimeType();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(ImagePicker.EXTRA_IDS, ids)
                .putExtra(ImagePicker.EXTRA_PATHS, paths)
                .putExtra(ImagePicker.EXTRA_MIME_TYPES, mimeTypes));
        finish();
    }

    /** One square thumbnail a cell; a picked cell is framed. */
    private final class Cells extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                int size = getResources().getDisplayMetrics().widthPixels / 4;
                cell = new ImageView(ImagePickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setPadding(8, 8, 8, 8);
            }
            Image item = items.get(position);
            frame(cell, item);
            ImagePickerComponentHolder.getInstance().getImageLoader().loadImage(item, cell, ImageType.GALLERY);
            return cell;
        }
    }
}

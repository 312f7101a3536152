// Stand-in for the media picker library's builder and result reader (the library can't be had).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app asks the picker for and builds the Intent that the app starts for a
 * result, for the picker's screen ({@link ImagePickerActivity}), which answers with the picked items in
 * the extras named below.
 */
public final class ImagePicker {

    public static final String ACTION_PICK = "com.esafirm.imagepicker.action.PICK";
    public static final String EXTRA_SHOW_VIDEO = "showVideo";
    public static final String EXTRA_VIDEO_ONLY = "videoOnly";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_TOOLBAR_ARROW_COLOR = "toolbarArrowColor";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_MIME_TYPES = "mimeTypes";

    private boolean showVideo;
    private boolean videoOnly;
    private boolean showCamera = true;
    private int maxCount = 1;
    private int toolbarArrowColor;

    private ImagePicker() {
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker();
    }

    /** Whether videos are offered beside images. */
    public ImagePicker includeVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /** Whether only videos are offered. */
    public ImagePicker onlyVideo(boolean videoOnly) {
        this.videoOnly = videoOnly;
        return this;
    }

    /** Whether the picker offers its camera entry. */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** How many items may be picked at most. */
    public ImagePicker limit(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        this.toolbarArrowColor = color;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(ACTION_PICK).setClass(context, ImagePickerActivity.class)
                .putExtra(EXTRA_SHOW_VIDEO, showVideo)
                .putExtra(EXTRA_VIDEO_ONLY, videoOnly)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_TOOLBAR_ARROW_COLOR, toolbarArrowColor);
    }

    /** The picked items, in the picker's order; null when there is no result. */
    public static List<Image> getImages(Intent data) {
        if (data == null) {
            return null;
        }
        long[] ids = data.getLongArrayExtra(EXTRA_IDS);
        String[] paths = data.getStringArrayExtra(EXTRA_PATHS);
        String[] mimeTypes = data.getStringArrayExtra(EXTRA_MIME_TYPES);
        if (ids == null || paths == null || mimeTypes == null) {
            return null;
        }
        List<Image> items = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            items.add(new Image(ids[i], paths[i], mimeTypes[i]));
        }
        return items;
    }
}

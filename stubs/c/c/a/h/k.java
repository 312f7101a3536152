// Stand-in for the media picker library's builder and result reader (the library can't be had).
package c.c.a.h;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import c.c.a.k.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app asks the picker for and builds the Intent that the app starts for a
 * result, for the picker's screen ({@link PickerActivity}), which answers with the picked items in
 * the extras named below.
 */
public final class k {

    public static final String ACTION_PICK = "c.c.a.action.PICK";
    public static final String EXTRA_SHOW_VIDEO = "showVideo";
    public static final String EXTRA_VIDEO_ONLY = "videoOnly";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_THEME_COLOR = "themeColor";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_MIME_TYPES = "mimeTypes";

    private boolean showVideo;
    private boolean videoOnly;
    private boolean showCamera = true;
    private int maxCount = 1;
    private int themeColor;

    private k() {
    }

    public static k a(Activity activity) {
        return new k();
    }

    /** Whether videos are offered beside images. */
    public k a(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /** Whether only videos are offered. */
    public k b(boolean videoOnly) {
        this.videoOnly = videoOnly;
        return this;
    }

    /** Whether the picker offers its camera entry. */
    public k c(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** How many items may be picked at most. */
    public k a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public k b(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public Intent a(Context context) {
        return new Intent(ACTION_PICK).setClass(context, PickerActivity.class)
                .putExtra(EXTRA_SHOW_VIDEO, showVideo)
                .putExtra(EXTRA_VIDEO_ONLY, videoOnly)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_THEME_COLOR, themeColor);
    }

    /** The picked items, in the picker's order; null when there is no result. */
    public static List<b_2> a(Intent data) {
        if (data == null) {
            return null;
        }
        long[] ids = data.getLongArrayExtra(EXTRA_IDS);
        String[] paths = data.getStringArrayExtra(EXTRA_PATHS);
        String[] mimeTypes = data.getStringArrayExtra(EXTRA_MIME_TYPES);
        if (ids == null || paths == null || mimeTypes == null) {
            return null;
        }
        List<b_2> items = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            items.add(new b_2(ids[i], paths[i], mimeTypes[i]));
        }
        return items;
    }
}

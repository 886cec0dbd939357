// Stand-in for multi_image_selector (me.nereo.multi_image_selector, not served by any registry): only the members this app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Opens {@link MultiImageSelectorActivity}, which answers with the chosen image's path. */
public class MultiImageSelector {
    private boolean showCamera = true;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Whether the list starts with a "take a photo" row. */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** One image per pick: the only mode this stand-in has. */
    public MultiImageSelector single() {
        return this;
    }

    /** Paths picked before, shown as chosen. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    /**
     * Unlike the library, this stub does no READ_EXTERNAL_STORAGE check; the library shows a toast
     * instead when it is denied.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}

// Stand-in for the unserved library Banner 1.4.x (package com.youth.banner.loader): only the members this app calls,
// written from its callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes the view of a banner page and loads one image (URL, resource id, ...) into it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}

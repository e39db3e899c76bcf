// Stand-in for the unserved library Banner 1.4.x (package com.youth.banner.loader): only the members this app calls,
// written from its callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one image (URL, resource id, ...) into the view of a banner page. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

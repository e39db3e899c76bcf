package com.ralnolix.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: the banner hands over picture URLs (String) or a drawable id (Integer).
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof Integer) {
            Glide.with(context).load((Integer) path).into(imageView);
        } else {
            Glide.with(context).load(path).into(imageView);
        }
    }
}

/*
 * Shows one image full screen from a string passed in the launching intent, loading it with Glide
 * into a zoomable PhotoView and closing on any tap. startActivity stores the string under the
 * "photo" extra and initView reads it back under the same key, so the two keys must stay in step.
 * onCreate applies a fade transition and hides the status bar, and also the navigation bar on
 * devices that report one. Two static helpers convert a Bitmap to PNG bytes and a Drawable to a
 * Bitmap.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.deepdoc.R;

import java.io.ByteArrayOutputStream;

public class PhotoViewActivity extends BaseActivity {

    private Bitmap bitmap;

    private String photo;//应该要一个链接来展示照片

    /**
     * The photo string is anything Glide can load; a null or empty value makes initView skip the
     * load, so the view shows only what the layout gives it.
     */
    public static void startActivity(Context context, String photo) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        i.putExtra("photo", photo);
        context.startActivity(i);
    }

    /**
     * PNG is lossless, so Android ignores the quality argument of 100 here; the whole encoded
     * image is held in memory.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * drawable转换为Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // ARGB_8888 keeps transparency for translucent or transparent drawables; only fully opaque
        // ones get RGB_565, which uses half the memory per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Bitmap.createBitmap throws if either size is zero or negative, which happens for
        // drawables with no intrinsic size, such as a plain color drawable reporting -1.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //注意，下面三行代码要用到，否则在View或者SurfaceView里的canvas.drawBitmap会看不到图
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so without this the canvas would stay empty.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the fade replaces the default animation when this screen opens.
        this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        // The navigation bar is hidden too only on devices that report having one.
        if (ImmersionBar.hasNavigationBar(this)) {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        }
    }


    @Override
    public void initView() {
        if (getIntent() != null) {
            photo = getIntent().getStringExtra("photo");
        }
        PhotoView photoView = findViewById(R.id.img);
        // The placeholder and the error image are the same drawable, so a failed load looks the
        // same as one still in progress.
        if (!TextUtils.isEmpty(photo)) {
            Glide.with(this).load(photo)
                    .placeholder(R.drawable.error_photo)
                    .error(R.drawable.error_photo)
                    .into(photoView);
        }

        photoView.enable();

        // A tap anywhere on the image closes the viewer.
        photoView.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }
}

/*
 * Compresses one image file with Luban and relays the outcome to a caller's CompressCallback. The
 * request writes its output to LocalFileUtils.getImagesPath() and skips small files, GIFs and
 * empty paths. The listener passes onSuccess and onError straight to the callback.
 */
package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralnolix.common.util.LocalFileUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CompressUtils {

    private CompressUtils.CompressCallback compressCallback;

    public static void compress(Context context, File imgFile, CompressUtils.CompressCallback callback) {
        Luban.with(context)
                .load(imgFile)
                .ignoreBy(100)
                .setTargetDir(LocalFileUtils.getImagesPath())
                // GIF files are left uncompressed
                .filter((String path) -> {
                    // toLowerCase makes the check case-insensitive, so "scan.GIF" is filtered out
                    // as well.
                    return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        callback.onSuccess(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                }).launch();
    }


    public interface CompressCallback {
        void onError(Throwable e);

        void onSuccess(File file);
    }
}

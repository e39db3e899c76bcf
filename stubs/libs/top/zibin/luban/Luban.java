// Stand-in for the unserved library Luban (package top.zibin.luban): only the members this app calls,
// written from its callers.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image compression: the loaded file, if larger than ignoreBy KB and accepted by the filter, is decoded,
 * scaled down (long side at most about 1600 px), turned upright from its EXIF orientation and written
 * as a JPEG into the target dir. Other files are handed back unchanged. Work runs off the main thread;
 * the listener is called on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1600;
    private static final int QUALITY = 60;

    /**
     * The context argument is ignored in this stub, whereas Luban keeps it to pick a default cache
     * folder when no target dir is set; here a missing target dir makes new File(null, name) a
     * path relative to the working directory.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private File file;
        private int ignoreKb;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int size) {
            ignoreKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                main.post(() -> listener.onStart());
                try {
                    final File result = compressIfNeeded(file);
                    main.post(() -> listener.onSuccess(result));
                } catch (final Exception e) {
                    main.post(() -> listener.onError(e));
                }
            }, "luban").start();
        }

        private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        }

        private File compressIfNeeded(File file) throws IOException {
            String path = file.getAbsolutePath();
            // A filter must be set in this stub, because a null filter throws NullPointerException
            // here; Luban instead compresses by size alone when no predicate is given.
            if (!filter.apply(path) || file.length() <= ignoreKb * 1024L) {
                return file;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(file, opts);
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            opts.inSampleSize = 1;
            while (longSide / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = decode(file, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + path);
            }
            int degrees;
            try (InputStream in = new FileInputStream(file)) {
                degrees = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
            degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File out = new File(targetDir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            }
            bitmap.recycle();
            return out;
        }
    }
}

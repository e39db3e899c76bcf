package com.ralnolix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnolix.deepdoc.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app keeps its files (check-item layout, unfinished treatment caches, pictures) in one
 * folder, "deepdoc" under the app's files dir. dir and dirPath both name it.
 */
public class LocalFileUtils {

    public static String dir;
    public static String dirPath;

    static {
        home();
    }

    public interface SaveCallBack {
        void saveSuccess();

        void saveFailure();
    }

    /**
     * The folder, created if missing. The fields are set again on each use, since a new Application
     * (so a new files dir) can come up in the same process, as under Robolectric.
     */
    private static File home() {
        File home = new File(App.getAppLicationContext().getFilesDir(), "deepdoc");
        dir = home.getPath();
        dirPath = dir;
        home.mkdirs();
        return home;
    }

    /** Folder for saved and compressed pictures. */
    public static String getImagesPath() {
        File images = new File(home(), "images");
        images.mkdirs();
        return images.getPath();
    }

    /** Writes content as UTF-8 to the file fileName in dir, replacing it, and reports the outcome. */
    public static void saveToSDCard(Context context, String fileName, String content, SaveCallBack callBack) {
        try (OutputStream out = new FileOutputStream(new File(home(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            callBack.saveFailure();
            return;
        }
        callBack.saveSuccess();
    }

    /** Text of the file fileName in dir, null when it is missing or unreadable. */
    public static String readTextFile(String fileName) {
        File file = new File(home(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStringFromAsset(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Deletes a file, or a folder with everything in it. True when it is gone. */
    public static boolean delete(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Writes the bitmap as JPEG to fileName in the images folder. */
    public static File saveFile(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(getImagesPath(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Decodes a picture from an http(s) address or a local file path. Runs off the main thread. */
    public static Bitmap urlToBitmap(Context context, String url) throws IOException {
        Bitmap bitmap;
        if (StringUtils.isUrl(url)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } else {
            try (InputStream in = new FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("Cannot read a picture from " + url);
        }
        return bitmap;
    }
}

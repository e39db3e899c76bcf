// Stand-in for the unserved library PdfViewPager (package es.voghdev.pdfviewpager.library): only the members this app calls,
// written from its callers.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A ViewPager that, once built, downloads the PDF at the URL into the context's cache dir under the file
 * name taken from the URL, reporting progress and the result to the listener on the main thread. The
 * listener then sets a PDFPagerAdapter for that file name.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                download(url, destination, main, listener);
                main.post(() -> listener.onSuccess(url, destination.getAbsolutePath()));
            } catch (Exception e) {
                destination.delete();
                main.post(() -> listener.onFailure(e));
            }
        }, "pdf-download").start();
    }

    private static void download(String url, File destination, Handler main, DownloadFile.Listener listener)
            throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        main.post(() -> listener.onProgressUpdate(percent, 100));
                    }
                }
            }
            main.post(() -> listener.onProgressUpdate(100, 100));
        }
    }
}

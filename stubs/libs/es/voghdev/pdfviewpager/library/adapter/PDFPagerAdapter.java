// Stand-in for the unserved library PdfViewPager (package es.voghdev.pdfviewpager.library.adapter): only the members this app calls,
// written from its callers.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * One page per PDF page, each rendered into an ImageView. The file name is looked up in the context's
 * cache dir, where RemotePDFViewPager saves its downloads. A file that can't be opened gives no pages. On a
 * host without the platform PDF renderer (Robolectric) the pages are counted from the file's page objects and each
 * is shown as a plain white page with its number.
 */
public class PDFPagerAdapter extends PagerAdapter {
    private static final float RENDER_SCALE = 2f;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int countedPages;

    public PDFPagerAdapter(Context context, String pdfPath) {
        File file = new File(context.getCacheDir(), pdfPath);
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError/RuntimeException: a host without the platform PDF renderer (e.g. Robolectric).
            Log.e("PDFPagerAdapter", "cannot render " + file, e);
            try {
                String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
                java.util.regex.Matcher page = java.util.regex.Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
                while (page.find()) {
                    countedPages++;
                }
            } catch (IOException notThere) {
                Log.e("PDFPagerAdapter", "cannot open " + file, notThere);
            }
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? countedPages : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (renderer == null) {
            android.widget.TextView blank = new android.widget.TextView(container.getContext());
            blank.setBackgroundColor(Color.WHITE);
            blank.setTextColor(Color.GRAY);
            blank.setGravity(android.view.Gravity.CENTER);
            blank.setText("第 " + (position + 1) + " 页");
            container.addView(blank, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return blank;
        }
        ImageView view = new ImageView(container.getContext());
        view.setAdjustViewBounds(true);
        try (PdfRenderer.Page page = renderer.openPage(position)) {
            Bitmap bitmap = Bitmap.createBitmap((int) (page.getWidth() * RENDER_SCALE),
                    (int) (page.getHeight() * RENDER_SCALE), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            view.setImageBitmap(bitmap);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            Log.e("PDFPagerAdapter", "close", e);
        }
    }
}

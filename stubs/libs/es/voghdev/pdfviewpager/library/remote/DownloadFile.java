// Stand-in for the unserved library PdfViewPager (package es.voghdev.pdfviewpager.library.remote): only the members this app calls,
// written from its callers.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    /** Download callbacks, all on the main thread; progress is a percent (total is 100). */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}

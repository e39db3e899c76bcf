// Stand-in for the unserved library PdfViewPager (package es.voghdev.pdfviewpager.library.util): only the members this app calls,
// written from its callers.
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {
    /** The part of the URL after its last '/', e.g. "a.pdf" for "http://host/docs/a.pdf". */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}

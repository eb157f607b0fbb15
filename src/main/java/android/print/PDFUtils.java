/*
 * Drives a WebView's PrintDocumentAdapter by hand through the start, layout, write and finish
 * steps, writing every page into the given file and reporting through Callback. The file is opened
 * and the write requested only after layout finishes. Each path that ends the job calls onFinish
 * on the adapter before the callback, whether it succeeds or fails.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import java.io.File;

/**
 * Writes the content of a WebView into a PDF file through its print adapter, without the system
 * print dialog. It lives in android.print because the layout and write callbacks of
 * PrintDocumentAdapter can only be made inside this package.
 */
public class PDFUtils {

    /**
     * Each path of printWebView ends in one of these two calls: the written file on success, or an
     * error text.
     */
    public interface Callback {
        void onPrintFinished(File pdfFile);

        void onPrintFailed(String errorMessage);
    }

    public static void printWebView(WebView webView, PrintAttributes attributes, File file, Callback callback) {
        // The file name becomes the print job's document name.
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        adapter.onStart();
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                ParcelFileDescriptor descriptor;
                try {
                    file.getParentFile().mkdirs();
                    // TRUNCATE empties an existing file, so a shorter new PDF leaves no bytes of
                    // an older, longer one behind; a missing folder or an open error ends in
                    // onPrintFailed.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (Exception e) {
                    adapter.onFinish();
                    callback.onPrintFailed(e.toString());
                    return;
                }
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The descriptor is closed before the caller is told, on both write
                        // outcomes.
                        close(descriptor);
                        adapter.onFinish();
                        callback.onPrintFinished(file);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        adapter.onFinish();
                        callback.onPrintFailed(String.valueOf(error));
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                adapter.onFinish();
                callback.onPrintFailed(String.valueOf(error));
            }
        }, null);
    }

    /**
     * Close errors are ignored, because the write result has already been decided when this runs.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (Exception ignored) {
        }
    }
}

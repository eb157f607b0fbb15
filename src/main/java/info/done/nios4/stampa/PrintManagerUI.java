/*
 * Runs the print steps of a PrintManager on a screen. launchPrint shows the progress overlay, asks
 * for a preview, and when it is ready offers the system printer or a PDF. The PDF path goes
 * through launchPrintToFile, which names a file in the cache, asks for the PDF and passes the
 * result on. sendPDF then shares that file. Every request gets a subclass of Callback, which holds
 * the overlay progress and error dialog they share and overrides only the ready event it needs.
 * The overlay is shown before each request and hidden on its ready or error event.
 */
package info.done.nios4.stampa;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import info.done.nios4.R;
import info.done.nios4.utils.ui.ProgressOverlayUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Runs a PrintManager from a screen: the progress overlay stays up while the page and its files
 * load, then the page goes to the system printer or into a PDF file.
 */
public final class PrintManagerUI {

    /**
     * Called only on success, after the overlay is hidden.
     */
    public interface FileCallback {
        void onFile(File file);
    }

    private PrintManagerUI() {
    }

    /**
     * Once the page is ready the user chooses between the system printer and a PDF sent to
     * emailsTo.
     */
    public static void launchPrint(Activity activity, PrintManager printManager, ProgressOverlayUtil progressOverlay, FragmentManager fragmentManager, List<String> emailsTo) {
        show(activity, progressOverlay);
        // A null onError means a failed preview shows only the error dialog.
        printManager.preview(new Callback(activity, progressOverlay, null) {
            @Override
            public void onPrintPreviewReady(WebView webView) {
                hide(progressOverlay);
                new AlertDialog.Builder(activity)
                        .setTitle(printManager.getDocumentTitle())
                        .setItems(new CharSequence[]{activity.getString(R.string.PRINT), activity.getString(R.string.PRINT_SEND_PDF)}, (dialog, which) -> {
                            // which is the item's index, so 0 is PRINT and 1 is the PDF choice.
                            if (which == 0) {
                                try {
                                    // A failure to send is shown in a dialog instead of escaping
                                    // the click handler.
                                    printManager.sendToPrinter();
                                } catch (Exception e) {
                                    showError(activity, e);
                                }
                            } else {
                                // A null name makes the PDF take the document title.
                                launchPrintToFile(activity, printManager, null, progressOverlay, file -> sendPDF(activity, printManager, file, emailsTo));
                            }
                        })
                        .show();
            }
        });
    }

    public static void launchPrintToFile(Activity activity, PrintManager printManager, String fileName, ProgressOverlayUtil progressOverlay, FileCallback callback) {
        launchPrintToFile(activity, printManager, fileName, progressOverlay, callback, null);
    }

    /**
     * onNoFile runs, after the error message, when no file could be made.
     */
    public static void launchPrintToFile(Activity activity, PrintManager printManager, ProgressOverlayUtil progressOverlay, FileCallback callback, Runnable onNoFile) {
        // Passes no file name, so the document title is used.
        launchPrintToFile(activity, printManager, null, progressOverlay, callback, onNoFile);
    }

    private static void launchPrintToFile(Activity activity, PrintManager printManager, String fileName, ProgressOverlayUtil progressOverlay, FileCallback callback, Runnable onNoFile) {
        // A blank name takes the document title; characters that file systems refuse become "_".
        String name = StringUtils.defaultIfBlank(fileName, printManager.getDocumentTitle()).replaceAll("[\\\\/:*?\"<>|]", "_");
        // The check ignores case: "Report.PDF" stays as it is, while "Report" becomes
        // "Report.pdf".
        if (!StringUtils.endsWithIgnoreCase(name, ".pdf")) {
            name += ".pdf";
        }
        // The file goes in a "print" folder inside the app cache.
        File file = new File(new File(activity.getCacheDir(), "print"), name);
        show(activity, progressOverlay);
        printManager.print(new Callback(activity, progressOverlay, onNoFile) {
            @Override
            public void onPrintPDFReady(File printFile) {
                hide(progressOverlay);
                // The callback receives the file reported by PrintManager, not the one built
                // above.
                callback.onFile(printFile);
            }
        }, file);
    }

    private static void sendPDF(Activity activity, PrintManager printManager, File file, List<String> emailsTo) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(PrintManager.PDF_MIME_TYPE);
        // The authority must match a FileProvider declared by the app, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "info.done.nios4.provider", file));
        share.putExtra(Intent.EXTRA_SUBJECT, printManager.getDocumentTitle());
        // Recipients are added only when there are some.
        if (emailsTo != null && !emailsTo.isEmpty()) {
            share.putExtra(Intent.EXTRA_EMAIL, emailsTo.toArray(new String[0]));
        }
        // Lets the app the user picks read the content URI of the PDF.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.SHARE_WITH)));
    }

    private static void show(Activity activity, ProgressOverlayUtil progressOverlay) {
        // A null overlay is allowed; hide and the progress updates check for it too.
        if (progressOverlay != null) {
            progressOverlay.show(activity.getString(R.string.PLEASE_WAIT));
        }
    }

    private static void hide(ProgressOverlayUtil progressOverlay) {
        if (progressOverlay != null) {
            progressOverlay.hide();
        }
    }

    private static void showError(Activity activity, Exception e) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.GENERIC_ERROR)
                .setMessage(StringUtils.defaultIfBlank(e.getMessage(), e.toString()))
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * Progress on the overlay and errors in a dialog, common to printing and PDF files.
     */
    private abstract static class Callback implements PrintManager.Callback {
        private final Activity activity;
        private final ProgressOverlayUtil progressOverlay;
        /**
         * Runs after the error dialog; it is null for previews.
         */
        private final Runnable onError;

        Callback(Activity activity, ProgressOverlayUtil progressOverlay, Runnable onError) {
            this.activity = activity;
            this.progressOverlay = progressOverlay;
            this.onError = onError;
        }

        @Override
        public void onPrintDownloadProgress(int fileNumber, int fileCount, int downloaded, int total) {
            // Progress counts files, not bytes. For example, file 1 of 4 shows 25%. A fileCount of
            // 0 leaves the overlay unchanged.
            if (progressOverlay != null && fileCount > 0) {
                progressOverlay.setProgressPercent(100f * fileNumber / fileCount);
            }
        }

        @Override
        public void onPrintDownloadError(Exception exception) {
            // The page still loads, with the files that are already in the cache.
            Timber.w(exception);
        }

        /**
         * Empty here, so each request overrides only the event it waits for.
         */
        @Override
        public void onPrintPreviewReady(WebView webView) {
        }

        @Override
        public void onPrintPDFReady(File printFile) {
        }

        @Override
        public void onPrintError(Exception exception) {
            // The overlay is hidden before the error dialog so the dialog is not covered.
            hide(progressOverlay);
            showError(activity, exception);
            if (onError != null) {
                onError.run();
            }
        }
    }
}

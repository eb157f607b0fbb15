package info.done.nios4.stampa;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.picasso.Picasso;

import info.done.nios4.utils.io.FileCacheUtils;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.mutable.MutableInt;

import timber.log.Timber;

public class PrintRequiredFiles {
    private final Context context;
    /**
     * The external cache dir is used when present, otherwise the internal one, followed by
     * "files_print" and the database name, so each database keeps its own folder.
     */
    private final File cacheFolder;
    public static class FileInfo {
        private String fileGGUID;
        private int width;
        private int height;
        private boolean noResize;

        public FileInfo(String fileGGUID, int width, int height, boolean noResize) {
            this.fileGGUID = fileGGUID;
            this.width = width;
            this.height = height;
            this.noResize = noResize;
        }

        public String getFileGGUID() {
            return fileGGUID;
        }
        /**
         * Merges a repeated request: sizes keep the larger value, and noResize stays set once any
         * request sets it, so (100, 0, false) followed by (80, 50, true) gives (100, 50, true).
         */
        public void max(int width, int height, boolean noResize) {
            this.width = Math.max(this.width, width);
            this.height = Math.max(this.height, height);
            this.noResize = this.noResize || noResize;
        }
    }

    private static final float RESIZE_FACTOR = 3;
    private static final int RESIZE_JPEG_QUALITY = 98;
    /**
     * Used for a width or height of zero or less; multiplied by RESIZE_FACTOR 3, that gives a
     * 1200-pixel bound.
     */
    private static final int RESIZE_UNSPECIFIED_SIZE = 400;

    private SynconeFileManager fileManager = null;
    /**
     * Keeps the active callback strongly reachable, because the file manager only receives a
     * WeakReference to it; it is cleared when the chain ends.
     */
    private SynconeFileManager.FileCallback fileManagerCallback = null;
    private ListOrderedMap<String, FileInfo> filesByGGUID = new ListOrderedMap<>();

    public PrintRequiredFiles(Context context, SynconeFileManager fileManager) {
        this.context = context;
        this.fileManager = fileManager;

        cacheFolder = FileUtils.getFile(ObjectUtils.firstNonNull(context.getExternalCacheDir(), context.getCacheDir()), "files_print", fileManager.getDatabase().name);

        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        } else {
            FileCacheUtils.clearCacheFolder(cacheFolder, 2);
        }
    }
    /**
     * The URI is returned before any download, so callers can embed it right away, but the file
     * exists at that path only after download has processed it.
     */
    public String add(String fileGGUID, int width, int height, boolean noResize) {
        FileInfo fileInfo = filesByGGUID.get(fileGGUID);

        if (fileInfo != null) {
            fileInfo.max(width, height, noResize);
        } else {
            filesByGGUID.put(fileGGUID, new FileInfo(fileGGUID, width, height, noResize));
        }

        return getCacheURI(fileGGUID);
    }
    public void addAll(PrintRequiredFiles another) {
        for (FileInfo info: another.filesByGGUID.values()) {
            add(info.fileGGUID, info.width, info.height, info.noResize);
        }
    }
    public FileInfo get(int index) {
        return filesByGGUID.getValue(index);
    }
    public int size() {
        return filesByGGUID.size();
    }
    @SuppressWarnings("unused")
    public boolean isEmpty() {
        return filesByGGUID.isEmpty();
    }

    public void download(Context context, boolean enableResizing, DownloadCallback callback) {
        if (size() > 0) {
            Timber.i("%d files required, downloading if not in cache...", size());

            // Shared by every callback method and by the processing lambda; it advances only after
            // the current file has finished processing.
            MutableInt index = new MutableInt(0);

            fileManagerCallback = new SynconeFileManager.FileCallback() {

                @Override
                public void onFileManagerFile(File file) {
                    if (callback.isCanceled()) return;

                    FileInfo fileInfo = get(index.intValue());

                    processFile(file, fileInfo, enableResizing, error -> {
                        Timber.v("File #%d (%s): %s", (index.intValue() + 1), fileInfo.getFileGGUID(), error == null ? "ready" : error.getMessage());

                        index.increment();

                        // With 3 files, after file #3 the index becomes 3, which is no longer
                        // below size(), so onComplete fires instead of another fetch.
                        if (index.intValue() < size()) {
                            fileManager.getFileForGGUID(context, get(index.intValue()).getFileGGUID(), new WeakReference<>(fileManagerCallback));
                        } else {
                            Timber.v("All files ready, loading HTML in WebView...");

                            callback.onComplete();
                            fileManagerCallback = null;
                        }
                    });
                }

                @Override
                public void onFileManagerDownloadProgress(int pos, int size) {
                    if (callback.isCanceled()) return;

                    callback.onProgress(index.intValue(), size(), pos, size);
                }

                @Override
                public void onFileManagerError(Exception e) {
                    if (callback.isCanceled()) return;

                    // A non-null error stops the remaining fetches but still calls onComplete
                    // after onError. A null error is treated as a result with a null file, which
                    // goes through processFile and advances the index like any other.
                    if (e != null) {
                        callback.onError(e);

                        Timber.w("An error occurred in downloading required file: %s", e.toString());
                        Timber.v("Skipping next downloads, loading HTML in WebView...");

                        callback.onComplete();
                        fileManagerCallback = null;
                    } else {
                        onFileManagerFile(null);
                    }

                }
            };

            fileManager.getFileForGGUID(context, get(index.intValue()).getFileGGUID(), new WeakReference<>(fileManagerCallback));
        } else {
            // With no files, completion is reported at once and the file manager is never called.
            callback.onComplete();
            fileManagerCallback = null;
        }
    }

    public interface DownloadCallback {
        boolean isCanceled();
        void onProgress(int fileNumber, int fileCount, int downloaded, int total);
        void onComplete();
        void onError(Exception e);
    }

    private interface ProcessCallback {
        void onComplete(Exception error);
    }
    private void processFile(File file, FileInfo info, boolean enableResizing, ProcessCallback callback) {
        // Bound to the calling thread's Looper, so callbacks posted from the worker thread run
        // back on that thread, which must have a Looper.
        final Handler handler = new Handler();

        new Thread(() -> {
            try {
                File cacheFile = getCacheFile(info.fileGGUID);

                if (enableResizing && !info.noResize) {
                    int resizeWidth  = Math.round((info.width  > 0 ? info.width  : RESIZE_UNSPECIFIED_SIZE) * RESIZE_FACTOR);
                    int resizeHeight = Math.round((info.height > 0 ? info.height : RESIZE_UNSPECIFIED_SIZE) * RESIZE_FACTOR);

                    // With width 100 and height 0, the box is 300×1200; centerInside keeps the
                    // aspect ratio, so a 3000×2000 image comes out at 300×200.
                    Bitmap bitmapSource = Picasso.get().load(file).resize(resizeWidth, resizeHeight).centerInside().get();
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        // Images with alpha become PNG to keep transparency, and the rest become
                        // JPEG at quality 98; either way the output is saved under the GGUID with
                        // no extension.
                        if (bitmapSource.hasAlpha()) {
                            bitmapSource.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } else {
                            bitmapSource.compress(Bitmap.CompressFormat.JPEG, RESIZE_JPEG_QUALITY, out);
                        }
                    }
                    bitmapSource.recycle();
                } else {
                    FileUtils.copyFile(file, cacheFile);
                }

                handler.post(() -> callback.onComplete(null));
            } catch (IOException | RuntimeException e) {
                // Failures are posted back as the error instead of escaping the worker thread, so
                // the download chain still moves on.
                handler.post(() -> callback.onComplete(e));
            }
        }).start();
    }

    private File getCacheFile(String fileGGUID) {
        return new File(cacheFolder, fileGGUID);
    }

    private String getCacheURI(String fileGGUID) {
        return "file://" + getCacheFile(fileGGUID).getAbsolutePath();
    }
}

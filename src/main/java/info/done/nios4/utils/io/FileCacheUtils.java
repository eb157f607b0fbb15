package info.done.nios4.utils.io;

import java.io.File;

public class FileCacheUtils {

    /**
     * Deletes the files in a cache folder (and its subfolders) last modified more than the given
     * number of hours ago; folders left empty are removed too, the folder itself is kept. A
     * missing folder is ignored.
     */
    public static void clearCacheFolder(File folder, int hours) {
        clearCacheFolder(folder, System.currentTimeMillis() - hours * 3600000L);
    }

    private static void clearCacheFolder(File folder, long olderThan) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                clearCacheFolder(file, olderThan);
                String[] left = file.list();
                if (left != null && left.length == 0) file.delete();
            } else if (file.lastModified() < olderThan) {
                file.delete();
            }
        }
    }
}

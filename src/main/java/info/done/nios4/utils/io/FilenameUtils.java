package info.done.nios4.utils.io;

import org.apache.commons.lang3.StringUtils;

public class FilenameUtils {

    /**
     * Text after the last dot of the last path segment, without the dot, as commons-io (which the
     * sync code calls directly) gives it. For example, "dir.v2/foto.JPG" gives "JPG", "README" and
     * ".." give "". Null gives null.
     */
    public static String getExtension(String filename) {
        return org.apache.commons.io.FilenameUtils.getExtension(filename);
    }

    /**
     * Makes a name safe for a single file in a folder: path separators, characters that file
     * systems reject and control characters become "_", so "a/../b:c" gives "a_.._b_c". A name
     * that is blank or only dots (".", "..") gets a "_" in front, so it can never point outside the
     * folder.
     */
    public static String sanitizeFilename(String filename) {
        String name = StringUtils.trimToEmpty(filename).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return name.matches("\\.*") ? "_" + name : name;
    }
}

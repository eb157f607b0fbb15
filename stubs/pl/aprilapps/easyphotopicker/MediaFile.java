// Stand-in for EasyImage 3's MediaFile: a picked image, copied into a local file.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public final class MediaFile {
  private final File file;

  MediaFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}

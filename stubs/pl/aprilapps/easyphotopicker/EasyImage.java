// Stand-in for EasyImage 3: opens a chooser of the camera and the gallery through Android intents and
// turns the result into local files (camera shots into a cache file, gallery picks copied under their own name).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public final class EasyImage {
  private static final int REQUEST_CHOOSER = 0x3461;

  public interface Callbacks {
    void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    void onImagePickerError(Throwable error, MediaSource source);

    void onCanceled(MediaSource source);
  }

  public static final class Builder {
    private final Context context;
    private String chooserTitle;
    private boolean allowMultiple;

    public Builder(Context context) {
      this.context = context.getApplicationContext();
    }

    public Builder setChooserTitle(String chooserTitle) {
      this.chooserTitle = chooserTitle;
      return this;
    }

    /** The one chooser the callers ask for, camera and gallery, is the only one here. */
    public Builder setChooserType(ChooserType chooserType) {
      // The argument is ignored here, and openChooser always offers the camera beside the gallery;
      // the real EasyImage keeps the type and uses it to choose between a gallery and a documents
      // picker.
      return this;
    }

    public Builder allowMultiple(boolean allowMultiple) {
      this.allowMultiple = allowMultiple;
      return this;
    }

    public EasyImage build() {
      return new EasyImage(this);
    }
  }

  private final Context context;
  private final String chooserTitle;
  private final boolean allowMultiple;
  private File cameraFile = null;

  private EasyImage(Builder builder) {
    context = builder.context;
    chooserTitle = builder.chooserTitle;
    allowMultiple = builder.allowMultiple;
  }

  private File newCacheFile(String name) {
    File dir = new File(context.getCacheDir(), "EasyImage/" + UUID.randomUUID());
    dir.mkdirs();
    return new File(dir, name);
  }

  public void openChooser(Fragment fragment) {
    cameraFile = newCacheFile("camera.jpg");
    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cameraFile))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    Intent gallery = new Intent(Intent.ACTION_PICK).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
    Intent chooser = Intent.createChooser(gallery, chooserTitle).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
    fragment.startActivityForResult(chooser, REQUEST_CHOOSER);
  }

  /** Results of other requests are left alone. */
  public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
    if (requestCode != REQUEST_CHOOSER) return;
    final boolean fromCamera = data == null || (data.getData() == null && data.getClipData() == null);
    final MediaSource source = fromCamera ? MediaSource.CAMERA_IMAGE : MediaSource.GALLERY;
    if (resultCode != Activity.RESULT_OK) {
      callbacks.onCanceled(MediaSource.CHOOSER);
      return;
    }
    try {
      if (fromCamera) {
        if (cameraFile == null || cameraFile.length() == 0) throw new IOException("The camera saved no picture");
        callbacks.onMediaFilesPicked(new MediaFile[] {new MediaFile(cameraFile)}, source);
        return;
      }
      List<Uri> uris = new ArrayList<>();
      ClipData clip = data.getClipData();
      if (clip != null) {
        for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
      } else {
        uris.add(data.getData());
      }
      MediaFile[] files = new MediaFile[uris.size()];
      for (int i = 0; i < files.length; i++) files[i] = new MediaFile(copy(activity, uris.get(i)));
      callbacks.onMediaFilesPicked(files, source);
    } catch (Exception e) {
      callbacks.onImagePickerError(e, source);
    }
  }

  private File copy(Context ctx, Uri uri) throws IOException {
    String name = uri.getLastPathSegment();
    try (Cursor c = ctx.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      if (c != null && c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
    } catch (RuntimeException ignored) {
      // not every provider answers the name query
    }
    File file = newCacheFile(name == null ? "image" : new File(name).getName());
    try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
      if (in == null) throw new IOException("Cannot read " + uri);
      FileUtils.copyInputStreamToFile(in, file);
    }
    return file;
  }
}

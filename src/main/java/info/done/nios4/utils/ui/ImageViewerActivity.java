/*
 * Full-screen zoomable image viewer. startActivity puts a file URI in the "uri" extra, and
 * onCreate reads it back and shows it in a tiled SubsamplingScaleImageView that follows EXIF
 * orientation. Once the image is ready, the viewer animates a zoom until the image fills the view.
 * The close button acts like back, and a reminder notification request finishes the viewer before
 * continuing.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import info.done.nios4.R;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;

import java.io.File;
import java.util.Objects;

public class ImageViewerActivity extends ReminderNotificationReceiverActivity {

    public static void startActivity(Context context, File imageFile) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("uri", Uri.fromFile(imageFile));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        final SubsamplingScaleImageView viewer = findViewById(R.id.viewer);
        // Throws NullPointerException if the activity starts without the "uri" extra, so launch it
        // through startActivity.
        Uri uri = Objects.requireNonNull((Uri) getIntent().getParcelableExtra("uri"));

        viewer.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        viewer.setDebug(false);
        viewer.setImage(ImageSource.uri(uri).tilingEnabled());
        viewer.setMinimumDpi(40);

        viewer.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                // At 90 or 270 degrees the source width and height are swapped, so the ratios
                // below compare against the image as displayed.
                int imageSWidth = (viewer.getAppliedOrientation() == 90 || viewer.getAppliedOrientation() == 270) ? viewer.getSHeight() : viewer.getSWidth();
                int imageSHeight = (viewer.getAppliedOrientation() == 90 || viewer.getAppliedOrientation() == 270) ? viewer.getSWidth() : viewer.getSHeight();

                // The larger ratio fills the view and crops the overflow. For example, a 1080x1920
                // view and a displayed 3000x4000 image give max(0.36, 0.48) = 0.48.
                float scale = Math.max((float)viewer.getWidth() / (float)imageSWidth, (float)viewer.getHeight() / (float)imageSHeight);

                SubsamplingScaleImageView.AnimationBuilder builder = viewer.animateScale(scale);
                // animateScale can return null, and then no zoom animation runs.
                if (builder != null) {
                    builder.withDuration(300).withInterruptible(true).withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD).start();
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(v -> ImageViewerActivity.this.onBackPressed());
    }

    @Override
    protected void notificationGoRequest(Callback callback) {
        // The viewer finishes first, then the callback continues the navigation from this
        // activity.
        finish();
        callback.go(this);
    }
}

/*
 * Shows a bitmap in a black, full-screen, cancelable dialog with a zoomable image and a back
 * button that dismisses it. The constructor creates the dialog, and each show call rebuilds its
 * content, so one instance can show several images in turn.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorel.sc.mykad.R;
import com.zalrorel.sc.widget.ZoomImage;

/**
 * Full-screen dialog that shows a zoomable image.
 */
public class ImageViewerDialog {
    /**
     * This field is static, so every new ImageViewerDialog replaces the one dialog that all
     * instances share; show and the back button act on the most recent one.
     */
    private static Dialog dialog;
    private Context context;

    public ImageViewerDialog(Context context) {
        this.context = context;
        ImageViewerDialog.dialog = new Dialog(context);
        // Requested once here, before any show() sets content, because window features can't be
        // requested once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    // open/show Image on bitMap

    public void show(Bitmap bitmapShow) {

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.setCancelable(true);
        // Setting the layout on every show discards the previous views, which is why the image,
        // title and click listener are looked up and bound again below.
        dialog.setContentView(R.layout.image_viewer);

        ZoomImage imageView = dialog.findViewById(R.id.zoomableImage);
        imageView.setImageBitmap(bitmapShow);

        TextView titleView = dialog.findViewById(R.id.popBrochureTitle);
        // The header text is the back string resource, not a title taken from the image.
        titleView.setText(context.getString(R.string.back));

        LinearLayout backButton = dialog.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.ImageViewerFade;

        dialog.show();
        // The full-screen size and fade animation copied into lp take effect only here, after the
        // dialog has been shown.
        dialog.getWindow().setAttributes(lp);


    }
}

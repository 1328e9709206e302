package com.zalrorel.sc.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would on a device: Robolectric creates the Application from the
 * manifest, the launcher activity is started, and every activity the app starts is started in
 * turn. Each screen shown is written as a PNG under target/screens/. The licence and sync server
 * stand-ins run meanwhile. This is the host's part only; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        StandInServers servers = StandInServers.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            Intent next = launch.setClassName(app, launcher.activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int screen = 1; next != null && screen <= 10; screen++) {
                Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                write(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                next = shadowOf(app).getNextStartedActivity();
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            servers.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

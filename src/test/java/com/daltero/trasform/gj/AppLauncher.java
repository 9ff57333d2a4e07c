/*
 * Idles the main looper so the privacy dialog can appear before anything is read. The picture is
 * composed by hand because the dialog lives in its own window, outside the activity's decor view.
 */
package com.daltero.trasform.gj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.daltero.trasform.gj.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host for the README's start command: launches StartActivity as a phone would, reports what shows and
 * saves a picture of the screen with its dialog to target/start-screen.png. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    System.out.println("Screen: " + activity.getClass().getSimpleName() + ", privacy dialog showing: "
        + (dialog != null && dialog.isShowing()));
    View screen = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size: with the configured qualifiers that is
    // 360x640 dp at density 3, so 1080x1920 px.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    screen.draw(canvas);
    if (dialog != null) {
      View dialogView = dialog.getWindow().getDecorView();
      // Half-transparent black (alpha 0x80 of 0xFF) dims the screen the way a dialog scrim would.
      canvas.drawARGB(0x80, 0, 0, 0);
      // Centres the dialog: for a 1080 px wide screen and a 900 px wide dialog, the shift is (1080
      // - 900) / 2 = 90 px.
      canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
    }
    File out = new File("target/start-screen.png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Picture saved: " + out.getAbsolutePath());
  }
}

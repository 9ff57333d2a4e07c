package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import com.daltero.trasform.gj.manager.LoginManager;
import com.local.billing.BillingClient;
import com.local.signin.SignInClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pictures made by the tests, main-looper idling while background work ends, and the picker's answer. */
public final class TestSupport {

  private TestSupport() {
  }

  /** Writes a w x h picture, half red and half blue, in the given format, and returns its path. */
  public static String picture(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.RED);
    canvas.clipRect(w / 2, 0, w, h);
    canvas.drawColor(Color.BLUE);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(format, 90, out);
    }
    return file.getAbsolutePath();
  }

  /** Sets who uses the app: a guest, or the local user signed in, paid only when the test says so. */
  public static void user(boolean signedIn, boolean paid) {
    String id = SignInClient.signIn(RuntimeEnvironment.getApplication());
    RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
    BillingClient.setPaidForTest(id, paid);
    if (signedIn) {
      LoginManager.getInstance().login(id);
    } else {
      LoginManager.getInstance().refresh();
    }
  }

  /** Idles the main looper until the condition holds, letting background threads post their results (10 s at most). */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("condition not reached in 10 s");
  }

  /** The picker's answer: the given files, as the device's picker returns them. */
  public static Intent picked(String... paths) {
    Intent data = new Intent().setData(Uri.fromFile(new File(paths[0])));
    ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(new File(paths[0])));
    for (int i = 1; i < paths.length; i++) {
      clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
    }
    data.setClipData(clip);
    return data;
  }

  /** Answers the picker that the activity opened last with the given files. */
  public static void answerPicker(Activity activity, String... paths) {
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked(paths));
  }

  /** Starts the activity that `from` started last, as the system would, and returns it. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started", intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }
}

/*
 * Robolectric tests of picture and GIF compression. pick opens MainActivity, taps a tool button,
 * answers the media picker with prepared files and returns the screen that opens. Each test then
 * drives that screen and inspects the TransformResultActivity intent it starts. Source files are
 * built on the fly in the app cache, noisy PNGs and solid-colour GIFs, so their sizes and frame
 * counts are known. Each test begins and ends as a guest, and tests that need login or VIP set it
 * themselves through TestSupport.user.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.daltero.trasform.app.util.FileUtils;
import com.daltero.trasform.gj.activity.CompressActivity;
import com.daltero.trasform.gj.activity.CompressGifActivity;
import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.TransformResultActivity;
import com.daltero.trasform.gj.adapter.SelectableAdapter;
import com.daltero.trasform.gj.entity.PictureInfo;
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {

  @Before
  @After
  public void guest() {
    TestSupport.user(false, false);
  }

  /** Taps a button on the tool tab, answers the picker and opens the screen it starts (the picker forgotten). */
  static <T extends Activity> T pick(int button, Class<T> type, String... paths) {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(button).performClick();
    TestSupport.answerPicker(main, paths);
    T screen = TestSupport.next(main, type);
    // Empties main's queue of started intents once the screen has been taken from it.
    shadowOf(main).clearNextStartedActivities();
    return screen;
  }

  static void assertSize(String path, int w, int h) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    // Reads only the header to get the size, without allocating pixels.
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
  }

  /** Waits for the screen to start the result screen and opens it. */
  static TransformResultActivity result(Activity from) throws Exception {
    // TestSupport.waitFor polls until a start is queued; peek keeps that start queued so next can
    // consume it.
    TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    return TestSupport.next(from, TransformResultActivity.class);
  }

  /** A w x h PNG of random pixels, which a JPEG holds in far fewer bytes. */
  static String noisy(String name, int w, int h) throws Exception {
    // The generator is seeded by the width, so the same size always gives the same pixels and byte
    // count.
    Random random = new Random(w);
    int[] pixels = new int[w * h];
    for (int i = 0; i < pixels.length; i++) {
      // Alpha is forced to 0xFF over a random 24-bit RGB value, so neighbouring pixels differ and
      // the PNG barely compresses.
      pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
    }
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void compressShowsSizeAndCompressAllOpensResultWithSmallerFiles() throws Exception {
    TestSupport.user(true, false);
    String a = noisy("a.png", 400, 300);
    String b = noisy("b.png", 300, 200);
    CompressActivity act = pick(R.id.btn_compress, CompressActivity.class, a, b);
    TextView after = act.findViewById(R.id.tv_after_size);
    TestSupport.waitFor(() -> after.getText().length() > 0);
    // Only the preview of the shown picture is in the cache dir at this point, so exactly one file
    // is expected, and its size is the text on screen.
    File[] preview = new File(App.getContext().cacheDirPath()).listFiles();
    assertEquals(1, preview.length);
    assertEquals(FileUtils.getFileSizeText(preview[0].getPath()), after.getText().toString());

    // with the second picture on screen, compressing still does both, the first one first
    RecyclerView pages = act.findViewById(R.id.rv_imgs);
    pages.scrollToPosition(1);
    // Lays the list out again so the scroll takes effect before the button reads the current page.
    pages.layout(0, 0, pages.getWidth(), pages.getHeight());
    act.findViewById(R.id.btnCompressCurrent).performClick();
    ArrayList<PictureInfo> out =
        result(act).getIntent().getParcelableArrayListExtra(TransformResultActivity.Companion.getPathExtraKey());
    assertEquals(2, out.size());
    assertNotEquals(out.get(0).getDesPath(), out.get(1).getDesPath());
    for (PictureInfo p : out) {
      // Each output must be smaller than its source and keep the width and height recorded in its
      // PictureInfo.
      assertTrue(new File(p.getDesPath()).length() < new File(p.getPicPath()).length());
      assertSize(p.getDesPath(), p.getWidth(), p.getHeight());
    }
    // Outputs keep the picked order: b, picked second, comes second even though it was the page on
    // screen.
    assertEquals(b, out.get(1).getPicPath());
  }

  /** A w x h GIF of the given frames, 10 a second, alternating red and blue. */
  static String gif(String name, int w, int h, int frames) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      GifEncoder encoder = new GifEncoder(out, w, h, 0);
      for (int i = 0; i < frames; i++) {
        int[] rgb = new int[w * h];
        // Even frames are red (0xFF0000) and odd frames blue (0x0000FF), so consecutive frames
        // always differ.
        Arrays.fill(rgb, i % 2 == 0 ? 0xFF0000 : 0x0000FF);
        encoder.addImage(rgb, w, new ImageOptions().setDelay(100, TimeUnit.MILLISECONDS));
      }
      encoder.finishEncoding();
    }
    return file.getPath();
  }

  @Test
  public void gifCompressSendsGuestToLoginAndShrinksForVip() throws Exception {
    String src = gif("anim.gif", 400, 300, 10);
    CompressGifActivity act = pick(R.id.btn_compress_gif, CompressGifActivity.class, src);
    act.findViewById(R.id.btn_compress).performClick();
    // As a guest, the compress button starts the login screen instead of compressing.
    Intent login = shadowOf(act).getNextStartedActivity();
    assertEquals(LoginIndexActivity.class.getName(), login.getComponent().getClassName());

    TestSupport.user(true, true);
    // Option rb_3 and frame option 5 are chosen before compressing; the asserts below expect a
    // 200x200 GIF of 5 frames from the 400x300, 10-frame source.
    act.findViewById(R.id.rb_3).performClick();
    RecyclerView frames = act.findViewById(R.id.rv_frame);
    frames.findViewHolderForAdapterPosition(5).itemView.performClick();
    act.findViewById(R.id.btn_compress).performClick();
    PictureInfo done = result(act).getIntent()
        .<PictureInfo>getParcelableArrayListExtra(TransformResultActivity.Companion.getPathExtraKey()).get(0);
    assertEquals(new File(App.getContext().getOutputDir()), new File(done.getDesPath()).getParentFile());
    GifHeader out = new GifHeaderParser().setData(Files.readAllBytes(Paths.get(done.getDesPath()))).parseHeader();
    assertEquals("200x200", out.getWidth() + "x" + out.getHeight());
    assertEquals(5, out.getNumFrames());
  }

  /** The computer-size estimate: quality share of the file times the output's changed side over the source's. */
  private static void assertComputerEstimate(int w, int h, float scale) throws Exception {
    String src = gif("pc" + w + ".gif", w, h, 2);
    CompressGifActivity act = pick(R.id.btn_compress_gif, CompressGifActivity.class, src);
    act.findViewById(R.id.rb_compute).performClick();
    // Progress is 0-based, so a seek bar at 4 means quality 5.
    int quality = ((SeekBar) act.findViewById(R.id.mSeekbar)).getProgress() + 1;
    // Keeps the estimate's integer order, multiplying by quality before dividing by 10: quality 5
    // and a 1000-byte file give 500.
    long after = quality * new File(src).length() / 10;
    assertEquals(FileUtils.formatFileSize((long) (after * scale)),
        ((TextView) act.findViewById(R.id.tv_after_size)).getText().toString());
  }

  @Test
  public void gifComputerSizeEstimateFollowsTheOutputSize() throws Exception {
    // 800x200 is wider than 1920:1080, so the height 200 stays and the width becomes 200 * 1920 /
    // 1080 = 355 in integer maths, giving a scale of 355 / 800.
    assertComputerEstimate(800, 200, 355f / 800); // wider than 16:9: 355x200
    // 300x400 is narrower, so the width 300 stays and the height becomes 300 * 1080 / 1920 =
    // 168.75; the scale uses that unrounded value over 400.
    assertComputerEstimate(300, 400, 300f / 400 * 1080 / 1920); // narrower: 300x168
  }

  @Test
  public void frameSelectionRefusesSamePositionAndPastTheEnd() throws Exception {
    CompressGifActivity act = pick(R.id.btn_compress_gif, CompressGifActivity.class, gif("s.gif", 40, 30, 2));
    RecyclerView frames = act.findViewById(R.id.rv_frame);
    SelectableAdapter<?, ?> options = (SelectableAdapter<?, ?>) frames.getAdapter();
    // The adapter offers 8 frame options. selectPosition returns true only when the selection
    // moves to a different, existing index: 0 is already selected, a repeated 7 is refused and 8
    // is past the end.
    assertEquals(8, options.getItemCount());
    assertFalse(options.selectPosition(0));
    assertTrue(options.selectPosition(7));
    assertFalse(options.selectPosition(7));
    assertFalse(options.selectPosition(8));
    assertTrue(options.selectPosition(0));
  }
}

/*
 * Tests the resize, crop and preview screens under Robolectric, checking toasts, fields that fill
 * themselves in and the files written. The resize and crop screens are reached through
 * CompressTest.pick, given the button to tap, the expected activity and a picture made by
 * TestSupport.picture; the preview screen is started directly with a path. Outputs are found by
 * listing the result or image folder and expecting exactly one file, whose size
 * CompressTest.assertSize reads back. Every test starts and ends as a guest, and only the first
 * resize test signs in a paid user.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltero.trasform.app.util.BitmapUtils;
import com.daltero.trasform.gj.activity.ChangeSizeActivity;
import com.daltero.trasform.gj.activity.CropActivity;
import com.daltero.trasform.gj.activity.PreviewActivity;
import com.zero.magicshow.crop.CropImageView;

import es.voghdev.pdfviewpager.library.PDFViewPager;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

  /**
   * Running before and after each test keeps a paid sign-in from one test out of the next;
   * TestSupport.user clears the saved login and refreshes.
   */
  @Before
  @After
  public void guest() {
    TestSupport.user(false, false);
  }

  /** Taps the field (which picks its mode), focuses it and types the text. */
  private static void type(ChangeSizeActivity act, int field, String text) {
    EditText et = act.findViewById(field);
    // A single ACTION_UP at (1, 1) with zero times stands in for the tap.
    et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    et.requestFocus();
    et.setText(text);
  }

  private static String text(ChangeSizeActivity act, int field) {
    return ((EditText) act.findViewById(field)).getText().toString();
  }

  private static String convertToast(ChangeSizeActivity act) {
    act.findViewById(R.id.btn_convert).performClick();
    // If a click shows no toast this returns the previous one, so each check below expects a text
    // different from the one before it.
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void resizeKeepsRatioAndWritesEnteredSizeForVip() throws Exception {
    // Signed in and paid, so the conversion is allowed to write the entered size.
    TestSupport.user(true, true);
    String pic = TestSupport.picture("p.jpg", 300, 400, Bitmap.CompressFormat.JPEG);
    ChangeSizeActivity act = CompressTest.pick(R.id.btn_change_size, ChangeSizeActivity.class, pic);
    // For the 300x400 picture a width of 150 gives 150 × 400 / 300 = 200, which the screen fills
    // in as the height.
    type(act, R.id.et_width, "150");
    assertEquals("200", text(act, R.id.et_height));
    act.findViewById(R.id.btn_convert).performClick();
    // The conversion finishes in the background; waitFor idles the main looper until the screen
    // closes.
    TestSupport.waitFor(act::isFinishing);
    assertEquals("转换完成~", ShadowToast.getTextOfLatestToast());
    File[] out = new File(App.getContext().getResPath()).listFiles();
    // Exactly one file is expected in the result folder, and it must be 150 by 200.
    assertEquals(1, out.length);
    CompressTest.assertSize(out[0].getPath(), 150, 200);
  }

  @Test
  public void resizeChecksEmptyZeroAndTooLargeInputs() throws Exception {
    String pic = TestSupport.picture("p.jpg", 300, 400, Bitmap.CompressFormat.JPEG);
    ChangeSizeActivity act = CompressTest.pick(R.id.btn_change_size, ChangeSizeActivity.class, pic);
    // Nothing has been entered yet, so the width toast comes first.
    assertEquals("请填写宽度", convertToast(act));
    type(act, R.id.et_size_width, "500");
    // 500 is cut down to the picture's width of 300.
    assertEquals("300", text(act, R.id.et_size_width));
    assertEquals("请填写高度", convertToast(act));
    type(act, R.id.et_size_height, "0");
    // A height of 0 gets a different toast from an empty one, asking for width or height.
    assertEquals("请填写宽度或高度", convertToast(act));
    type(act, R.id.et_width, "301");
    // 301 × 400 / 300 = 401.33 is shown as 401; the width is over the picture's 300, so convert is
    // refused.
    assertEquals("401", text(act, R.id.et_height));
    assertEquals("宽度过大，请重新输入", convertToast(act));
    type(act, R.id.et_height, "401");
    // 401 × 300 / 400 = 300.75 is shown as 300, so the fraction is dropped rather than rounded;
    // the height of 401 is over the picture's 400.
    assertEquals("300", text(act, R.id.et_width));
    assertEquals("高度过大，请重新输入", convertToast(act));
    // None of the refused inputs closes the screen.
    assertFalse(act.isFinishing());
  }

  @Test
  public void cropWithOneToOneSavesSquareJpeg() throws Exception {
    String pic = TestSupport.picture("c.jpg", 400, 300, Bitmap.CompressFormat.JPEG);
    CropActivity act = CompressTest.pick(R.id.btn_crop, CropActivity.class, pic);
    CropImageView crop = act.findViewById(R.id.crop_image);
    // The picture loads into the crop view asynchronously, and getCroppedImage stays null until it
    // has.
    TestSupport.waitFor(() -> crop.getCroppedImage() != null);
    // On the 400x300 picture the 1:1 choice gives the largest square, 300 by 300, as checked
    // below.
    act.findViewById(R.id.rb_crop4).performClick();
    act.findViewById(R.id.top_bar_right_text).performClick();
    TestSupport.waitFor(act::isFinishing);
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    // Crops are written to the image folder, not the result folder the resize test lists.
    File[] out = new File(App.getContext().getImagePath()).listFiles();
    assertEquals(1, out.length);
    assertTrue(out[0].getName().endsWith(".jpg"));
    CompressTest.assertSize(out[0].getPath(), 300, 300);
  }

  private static PreviewActivity preview(String path) {
    Intent intent = new Intent(App.getContext(), PreviewActivity.class).putExtra("Picture", path);
    return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
  }

  @Test
  public void previewShowsPictureAndPdf() throws Exception {
    PreviewActivity picture = preview(TestSupport.picture("v.png", 40, 30, Bitmap.CompressFormat.PNG));
    ImageView bg = picture.findViewById(R.id.bg_img);
    // The picture is loaded asynchronously, so the test waits for the drawable before checking it
    // is shown.
    TestSupport.waitFor(() -> bg.getDrawable() != null);
    assertEquals(View.VISIBLE, bg.getVisibility());

    // A one-page PDF made from a blank 40x30 bitmap and saved with an upper-case .PDF extension,
    // which still takes the PDF path in the preview.
    String pdf = BitmapUtils.bitmapsToPdf(Collections.singletonList(
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)), App.getContext().getPdfDir() + "/d.PDF");
    PreviewActivity doc = preview(pdf);
    assertEquals(View.GONE, doc.findViewById(R.id.bg_img).getVisibility());
    FrameLayout container = doc.findViewById(R.id.fl_container);
    // The PDF view is expected as the container's last child, so it is added after whatever the
    // layout already holds.
    assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof PDFViewPager);
  }
}

/*
 * Tests the conversion screen end to end: TransformActivity is started with picked pictures and a
 * type position, convert() taps the button, waits until the result screen is started and builds
 * it, and outputs() reads the PictureInfo list from that screen's intent. The files are then
 * checked by header (type and size through bounds), by GIF frame count, by PDF text or by pixels.
 * Positions 0, 2, 3 and 6 are checked to give JPEG, GIF, PDF and WebP, and position 1 is used only
 * to test saving. Each test starts signed in but unpaid with no saved records, and ends as a
 * guest, destroying the main screen if one was built.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.TransformActivity;
import com.daltero.trasform.gj.activity.TransformResultActivity;
import com.daltero.trasform.gj.entity.PictureInfo;
import com.daltero.trasform.gj.entity.RecordModel;
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity;
import com.daltero.trasform.gj.view.TipsDialog;
import com.doris.media.picker.model.MediaModel;
import com.madchan.glidegifcompressor.library.GIFMetadataParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransformTest {

  /**
   * Held in a field only so closeHome can destroy it after the test.
   */
  private ActivityController<MainActivity> home;

  @Before
  public void user() {
    TestSupport.user(true, false);
    // Saved records are removed so the home list and the record order checked in
    // savingListsOutputsOnHome start from nothing.
    for (RecordModel r : LitePal.findAll(RecordModel.class)) {
      r.delete();
    }
  }

  @After
  public void closeHome() {
    TestSupport.user(false, false);
    if (home != null) {
      home.destroy();
    }
  }

  /** TransformActivity started as MainActivity starts it: picked pictures and the chosen type's position. */
  private static TransformActivity transform(int position, String... paths) {
    ArrayList<MediaModel> picked = new ArrayList<>();
    for (String p : paths) {
      // The screen reads each picked path as a MediaModel from the "Picture" extra.
      picked.add(new MediaModel(p));
    }
    Intent intent = new Intent(App.getContext(), TransformActivity.class)
        .putParcelableArrayListExtra("Picture", picked).putExtra("position", position);
    return Robolectric.buildActivity(TransformActivity.class, intent).setup().get();
  }

  /** Clicks convert and follows to the result screen. */
  private static TransformResultActivity convert(TransformActivity t) throws Exception {
    t.findViewById(R.id.btn_transform).performClick();
    // peekNextStartedActivity leaves the intent queued, so TestSupport.next can still take it and
    // start the result screen with it.
    TestSupport.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
    return TestSupport.next(t, TransformResultActivity.class);
  }

  private static List<PictureInfo> outputs(Activity result) {
    // The key comes from the result screen's companion object, the same one it reads its outputs
    // with.
    return result.getIntent().getParcelableArrayListExtra(TransformResultActivity.Companion.getPathExtraKey());
  }

  private static BitmapFactory.Options bounds(String path) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    // Only the header is decoded, so outMimeType, outWidth and outHeight are filled without
    // loading any pixels.
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    return o;
  }

  private static String pic(String name) throws Exception {
    return TestSupport.picture(name, 40, 30, Bitmap.CompressFormat.PNG);
  }

  @Test
  public void twoPicturesConvertToJpegOfTheirSize() throws Exception {
    String a = pic("a.png");
    String b = TestSupport.picture("b.png", 60, 20, Bitmap.CompressFormat.PNG);
    TransformActivity t = transform(0, a, b);
    // the format comes from the file's name, not from the dots in the app's folder
    assertEquals("PNG", ((TextView) t.findViewById(R.id.tv_format)).getText().toString());
    List<PictureInfo> out = outputs(convert(t));
    assertEquals(2, out.size());
    int[][] sizes = {{40, 30}, {60, 20}};
    // Both outputs keep their source's size, 40x30 then 60x20 in the order picked, and both are
    // JPEG although the sources are PNG.
    for (int i = 0; i < 2; i++) {
      BitmapFactory.Options o = bounds(out.get(i).getDesPath());
      assertEquals("image/jpeg", o.outMimeType);
      assertEquals(sizes[i][0], o.outWidth);
      assertEquals(sizes[i][1], o.outHeight);
      // The PictureInfo's picture path must still exist next to the converted file at getDesPath.
      assertTrue(new File(out.get(i).getPicPath()).exists());
    }
  }

  @Test
  public void gifFromTwoPicturesHasTwoFrames() throws Exception {
    List<PictureInfo> out = outputs(convert(transform(2, pic("a.png"), pic("b.png"))));
    String gif = out.get(0).getPicPath();
    // Two 40x30 pictures at position 2 give one GIF with one frame per picture.
    assertEquals("image/gif", bounds(gif).outMimeType);
    assertEquals(2, new GIFMetadataParser().parse(Uri.parse(gif)).getFrameCount());
  }

  @Test
  public void pdfFromPicturesOpensAsPdf() throws Exception {
    List<PictureInfo> out = outputs(convert(transform(3, pic("a.png"), pic("b.png"))));
    String pdf = out.get(0).getPicPath();
    assertTrue(pdf.endsWith(".pdf"));
    // ISO-8859-1 maps every byte to one char, so the binary image streams cannot upset the text
    // searches below.
    String text = new String(Files.readAllBytes(new File(pdf).toPath()), "ISO-8859-1");
    // PreviewActivity's PdfRenderer has no Robolectric support, so the structure it reads is checked here.
    assertTrue(text.startsWith("%PDF-"));
    // The trailing space in "/Count 2 " keeps a count such as 20 from matching.
    assertTrue(text.contains("/Type /Pages") && text.contains("/Count 2 "));
    // split gives one more piece than there are matches, so 3 pieces mean two 40 by 30 image
    // objects, one per picture.
    assertEquals(2, text.split("/Subtype /Image /Width 40 /Height 30").length - 1);
    assertTrue(text.endsWith("%%EOF\n"));
  }

  @Test
  public void gifAndPdfRefuseTooFewPicturesEmptyAndTakenNames() throws Exception {
    TransformActivity one = transform(2, pic("a.png"));
    one.findViewById(R.id.btn_transform).performClick();
    // With position 2 a single picture is refused before anything else is checked.
    assertEquals("至少需要2张图片", ShadowToast.getTextOfLatestToast());

    TransformActivity t = transform(3, pic("b.png"));
    EditText name = t.findViewById(R.id.tv_name);
    // A name of one space counts as empty.
    name.setText(" ");
    t.findViewById(R.id.btn_transform).performClick();
    assertEquals("请输入文件名~", ShadowToast.getTextOfLatestToast());
    name.setText("same");
    // Creating same.pdf in the PDF folder first makes the name taken, so the next click gets the
    // duplicate-name toast.
    assertTrue(new File(App.getContext().getPdfDir(), "same.pdf").createNewFile());
    t.findViewById(R.id.btn_transform).performClick();
    assertEquals("已存在相同名称的文件~", ShadowToast.getTextOfLatestToast());
    // No refused click may start the result screen.
    assertNull(shadowOf(one).getNextStartedActivity());
    assertNull(shadowOf(t).getNextStartedActivity());
  }

  @Test
  public void guestIsOfferedVipOrWatermarkedOutput() throws Exception {
    // As a guest, tapping convert shows a TipsDialog instead of converting; its positive button
    // opens LoginIndexActivity.
    TestSupport.user(false, false);
    TransformActivity t = transform(0, TestSupport.picture("a.png", 400, 200, Bitmap.CompressFormat.PNG));
    t.findViewById(R.id.btn_transform).performClick();
    Dialog tips = ShadowDialog.getLatestDialog();
    assertTrue(tips instanceof TipsDialog);
    tips.findViewById(R.id.positive).performClick();
    assertEquals(LoginIndexActivity.class.getName(),
        shadowOf(t).getNextStartedActivity().getComponent().getClassName());

    t.findViewById(R.id.btn_transform).performClick();
    // A second tap brings the dialog back; ib_try converts anyway, and the output is expected to
    // carry a watermark.
    ShadowDialog.getLatestDialog().findViewById(R.id.ib_try).performClick();
    Bitmap out = BitmapFactory.decodeFile(outputs(convert(t)).get(0).getDesPath());
    int light = 0;
    // The source is pure red on the left half and pure blue on the right, so in the bottom-right
    // quarter (x 200 to 399, y 100 to 199) no pixel has red and green both above 150 unless
    // something was drawn on top; more than 20 such pixels are taken as the watermark text.
    for (int x = 200; x < 400; x++) {
      for (int y = 100; y < 200; y++) {
        int c = out.getPixel(x, y);
        light += Color.red(c) > 150 && Color.green(c) > 150 ? 1 : 0;
      }
    }
    assertTrue("watermark text in the bottom right: " + light, light > 20);
  }

  @Test
  public void savingListsOutputsOnHome() throws Exception {
    // The main screen is built first so its list is already showing when the result screen saves.
    home = Robolectric.buildActivity(MainActivity.class).setup();
    RecyclerView list = home.get().findViewById(R.id.rv_home);
    // The list's adapter is set asynchronously, so the test waits for it before counting items.
    TestSupport.waitFor(() -> list.getAdapter() != null);
    TransformResultActivity result = convert(transform(1, pic("a.png"), pic("b.png")));
    result.findViewById(R.id.btnSave).performClick();
    // Two outputs give two list items, starting from the empty record table left by the setup.
    TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertTrue(result.isFinishing());
    // Saving finishes the result screen with RESULT_OK for whoever started it.
    assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    List<RecordModel> records = LitePal.findAll(RecordModel.class);
    // Records are expected in save order: the second record holds the second output's path.
    assertEquals(outputs(result).get(1).getDesPath(), records.get(1).getFilePath());
    // Once the list has items the empty-state image is hidden.
    assertEquals(View.GONE, home.get().findViewById(R.id.img_ept).getVisibility());
  }

  @Test
  public void resultBackDeletesTemporaryOutputs() throws Exception {
    String a = pic("a.png");
    TransformResultActivity result = convert(transform(6, a));
    File webp = new File(outputs(result).get(0).getDesPath());
    // Position 6 writes WebP.
    assertEquals("image/webp", bounds(webp.getPath()).outMimeType);
    result.findViewById(R.id.qmui_topbar_item_left_back).performClick();
    assertTrue(result.isFinishing());
    // Going back deletes the temporary output but leaves the source picture in place.
    assertFalse(webp.exists());
    assertTrue(new File(a).exists());
  }
}

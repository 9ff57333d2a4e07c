/*
 * Robolectric tests of MainActivity's add panel and the home record list, driving the real dialogs
 * and checking files on disk and LitePal rows. Each test deletes every RecordModel row first and
 * builds the activity through main(), which keeps the controller so close() can destroy it
 * afterwards. idle advances the main looper by one second so posted work finishes between steps.
 * openActions and withText find and press buttons in the dialogs the rows open.
 */
package com.daltero.trasform.gj;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.TransformActivity;
import com.daltero.trasform.gj.entity.RecordModel;
import com.doris.media.picker.model.MediaModel;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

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
public class MainAndHomeTest {

  private ActivityController<MainActivity> controller;

  @Before
  public void noRecords() {
    for (RecordModel r : LitePal.findAll(RecordModel.class)) {
      r.delete();
    }
  }

  /** Ends the screen so HomeFragment leaves EventBus before the next test. */
  @After
  public void close() {
    controller.destroy();
  }

  private MainActivity main() {
    // Every test must call this, because close() destroys the controller stored here.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    return controller.get();
  }

  private static void idle() {
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The view under root showing exactly this text (a dialog's action button). */
  private static View withText(View root, String text) {
    // The search is depth-first, matching the root and then each child in order, so the first
    // match in view order wins; it returns null when nothing matches.
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return root;
    }
    // The instanceof check in the loop condition ends the search at once on a view that is not a
    // group.
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = withText(((ViewGroup) root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void addButtonOpensTypePanelAndPickedTypeStartsTransform() throws Exception {
    MainActivity main = main();
    idle();
    assertEquals(3, ((QMUITabSegment) main.findViewById(R.id.tab_segment)).getTabCount());
    View panel = main.findViewById(R.id.dlg_root);
    main.findViewById(R.id.btn_add).performClick();
    idle();
    assertEquals(View.VISIBLE, panel.getVisibility());
    // Back closes the open panel instead of leaving the screen.
    main.onBackPressed();
    idle();
    assertEquals(View.GONE, panel.getVisibility());
    assertFalse(main.isFinishing());

    main.findViewById(R.id.btn_add).performClick();
    idle();
    RecyclerView types = main.findViewById(R.id.rv_data);
    // Row 1 of the type list is chosen; the started intent carries it as position 1, together with
    // the picked files in their order.
    types.findViewHolderForAdapterPosition(1).itemView.performClick();
    String a = TestSupport.picture("a.png", 40, 30, Bitmap.CompressFormat.PNG);
    String b = TestSupport.picture("b.png", 40, 30, Bitmap.CompressFormat.PNG);
    TestSupport.answerPicker(main, a, b);
    Intent started = shadowOf(main).peekNextStartedActivity();
    ArrayList<MediaModel> pictures = started.getParcelableArrayListExtra("Picture");
    assertEquals(b, pictures.get(1).getPath());
    assertEquals(2, pictures.size());
    assertEquals(1, started.getIntExtra("position", -1));
    TestSupport.next(main, TransformActivity.class);
  }

  @Test
  public void homeRecordRenameSaveShareAndDelete() throws Exception {
    String pic = TestSupport.picture("pic.png", 40, 30, Bitmap.CompressFormat.PNG);
    RecordModel record = new RecordModel();
    record.setFilePath(pic);
    record.save();
    String rootDir = App.getContext().getFilePath();
    // The picture is made in the cache and then moved into the file root as taken.png, so renaming
    // the record to taken later collides with it.
    TestSupport.picture("taken.png", 8, 8, Bitmap.CompressFormat.PNG);
    assertTrue(new File(App.getContext().getCacheDir(), "taken.png")
        .renameTo(new File(rootDir, "taken.png")));
    MainActivity main = main();
    RecyclerView list = main.findViewById(R.id.rv_home);
    TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    idle();

    openActions(list, R.id.ib_rename);
    Dialog input = ShadowDialog.getLatestDialog();
    EditText name = input.findViewById(R.id.et_content);
    // The rename field shows the current file name. A clashing name shows a toast and keeps the
    // dialog open, while a free name renames the file, keeps its extension and updates the record.
    assertEquals("pic.png", name.getText().toString());
    name.setText("taken");
    input.findViewById(R.id.qtv_sure).performClick();
    assertEquals("存在相同名字的文件~", ShadowToast.getTextOfLatestToast());
    assertTrue(input.isShowing());
    name.setText("cat");
    input.findViewById(R.id.qtv_sure).performClick();
    File renamed = new File(rootDir, "cat.png");
    assertTrue(renamed.exists());
    assertFalse(new File(pic).exists());
    assertEquals(renamed.getPath(), LitePal.findAll(RecordModel.class).get(0).getFilePath());

    openActions(list, R.id.ib_save);
    TestSupport.waitFor(() -> "文件已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    // Saving copies the file into the album dir and points the record at the copy, so the record
    // path follows the album file.
    File[] album = new File(App.getContext().getAlbumPath()).listFiles();
    assertEquals(1, album.length);
    assertEquals(renamed.length(), album[0].length());
    assertEquals(album[0].getPath(), LitePal.findAll(RecordModel.class).get(0).getFilePath());

    openActions(list, R.id.ib_share);
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/png", send.getType());

    // Delete removes the file the record points to, which is now the album copy, along with the
    // row; the renamed original stays on disk.
    openActions(list, R.id.ib_del);
    Dialog confirm = ShadowDialog.getLatestDialog();
    withText(confirm.getWindow().getDecorView(), "确定").performClick();
    TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    assertFalse(album[0].exists());
    assertTrue(renamed.exists());
    assertTrue(LitePal.findAll(RecordModel.class).isEmpty());
    // With no rows left, the empty-state image shows.
    assertEquals(View.VISIBLE, main.findViewById(R.id.img_ept).getVisibility());
  }

  /** Opens the first row's action sheet and clicks one of its buttons. */
  private static void openActions(RecyclerView list, int button) {
    // The click goes to item_ll inside the row, not to the row itself.
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ll).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
    sheet.findViewById(button).performClick();
    // Pressing an action must close the sheet before its work is checked.
    assertFalse(sheet.isShowing());
    idle();
  }
}

/*
 * Bottom sheet offering share, rename, save and delete actions for one record. The constructor
 * inflates the layout and routes all five buttons to onClick, which forwards the tapped action to
 * the HomeCallBack set through setCallBack and then closes the sheet. showDialog fills the header
 * with the file name and, when image dimensions are available, a size line.
 */
package com.daltero.trasform.gj.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltero.trasform.app.util.FileUtils;
import com.daltero.trasform.app.util.PictureInfoUtils;
import com.daltero.trasform.gj.R;
import com.daltero.trasform.gj.entity.RecordModel;

public class DialogHome extends BottomSheetDialog implements View.OnClickListener {

    private TextView tvName, infoTv;
    private RecordModel model;
    private HomeCallBack callBack;

    public DialogHome(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_home_dialog);
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.ib_rename).setOnClickListener(this);
        findViewById(R.id.ib_save).setOnClickListener(this);
        findViewById(R.id.ib_del).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        tvName = findViewById(R.id.tv_dlg_name);
        infoTv = findViewById(R.id.tv_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_del:
                if (callBack != null) {
                    callBack.toDel();
                }
                break;
            case R.id.ib_rename:
                if (callBack != null) {
                    callBack.toRename();
                }
                break;
            case R.id.ib_save:
                if (callBack != null) {
                    callBack.toSave();
                }
                break;
            case R.id.ib_share:
                if (callBack != null) {
                    callBack.toShare();
                }
                break;
        }
        // Runs for every button, so cancel, which has no case above, only closes the sheet, and
        // actions tapped before setCallBack also just close it.
        dismiss();
    }

    public void setCallBack(HomeCallBack callBack) {
        this.callBack = callBack;
    }

    public void showDialog(RecordModel model) {
        // The text views were found in the constructor, so filling them after show still updates
        // the visible sheet.
        show();
        this.model = model;
        String name = FileUtils.getFileName(model.getFilePath());
        tvName.setText(name);
        String filePath = model.getFilePath();
        int[] size = PictureInfoUtils.getImageSize(filePath);
        String fileText = FileUtils.getFileSizeText(filePath);
        // Dimensions are shown only for a two-element result; e.g. {1080, 1920} with size text S
        // gives "1080x1920px  S", otherwise only S is shown.
        if (size != null && size.length == 2) {
            String infoStr = size[0] + "x" + size[1] + "px" + "  " + fileText;
            infoTv.setText(infoStr);
        } else {
            infoTv.setText(fileText);
        }
    }

    /**
     * Updates only the name; the info line keeps whatever an earlier showDialog call wrote.
     */
    public void showDialog(String name) {
        tvName.setText(name);
        show();
    }


    public interface HomeCallBack {
        void toShare();

        void toRename();

        void toSave();

        void toDel();
    }

}

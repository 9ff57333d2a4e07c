// Stand-in for QMUI's arch module QMUIActivity (not served): an AppCompatActivity with QMUI's back hooks.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** Runs for the back key; closes the screen unless a subclass does otherwise. */
    protected void doOnBackPressed() {
        finish();
    }

    protected void onExit() {
        finish();
    }

    protected void goBack() {
        finish();
    }
}

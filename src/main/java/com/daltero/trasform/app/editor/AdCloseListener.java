/*
 * Single callback the interstitial helpers invoke when an ad closes, fails to load, or is skipped.
 */
package com.daltero.trasform.app.editor;

public interface AdCloseListener {
    void onFinished();
}

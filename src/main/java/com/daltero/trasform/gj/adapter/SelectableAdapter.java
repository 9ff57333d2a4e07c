/*
 * Quick adapter base that tracks one selected row; selectPosition moves the selection and redraws
 * only the old and new rows.
 */
package com.daltero.trasform.gj.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder>
    extends com.chad.library.adapter.base.BaseQuickAdapter<T, VH> {

  /**
   * Starts at 0, so the first row counts as selected before any call.
   */
  protected int selectedPosition;


  public SelectableAdapter(int layoutResId, List<T> data) {
    super(layoutResId, data);
  }

  /**
   * Returns false and changes nothing when the position is already selected or past the last item;
   * with 3 items, 3 is rejected and 2 accepted.
   */
  public boolean selectPosition(int position) {
    if (selectedPosition == position) {
      return false;
    } else if (position > getItemCount() - 1) {
      return false;
    }
    int currentSelected = selectedPosition;
    selectedPosition = position;
    notifyItemChanged(currentSelected);
    notifyItemChanged(selectedPosition);
    return true;
  }
}

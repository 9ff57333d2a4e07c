/*
 * Binds a list of drawable resource ids to rows of R.layout.login_item_mine, setting each id as
 * the image of iv_item.
 */
package com.daltero.trasform.gj.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daltero.trasform.gj.R;

import java.util.List;

public class ImageItemAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<Integer, BaseViewHolder> {


  public ImageItemAdapter(List<Integer> data) {
    super(R.layout.login_item_mine, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Integer item) {
    helper.setImageResource(R.id.iv_item, item);
  }
}

/*
 * Pager adapter that serves the given list of BaseFragment pages by position, with tab titles used
 * only when they match the pages one to one.
 */
package com.daltero.trasform.gj.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daltero.trasform.app.base.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

  private ArrayList<BaseFragment> fragments;
  private ArrayList<String> titles;

  public TabPagerAdapter(
      @NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
    super(fm);
    this.fragments = fragments;
    // A null list becomes an empty one, so getCount returns 0 instead of failing.
    if (this.fragments == null) {
      this.fragments = new ArrayList<BaseFragment>();
    }
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    // Titles are used only when there is exactly one per fragment; otherwise the superclass title
    // is returned.
    if (null != titles && titles.size() == fragments.size()) {
      return titles.get(position);
    } else {
      return super.getPageTitle(position);
    }
  }
}

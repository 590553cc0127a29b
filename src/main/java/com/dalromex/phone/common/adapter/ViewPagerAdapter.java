/*
 * Page n is the list's nth fragment and the page count is the list's size; the list is held by
 * reference, not copied.
 */
package com.dalromex.phone.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** ViewPager 的页面就是列表中的 Fragment */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

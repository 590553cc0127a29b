/*
 * Screen that shows one RemoteCallListFragment, created with argument 2, under a top bar with a
 * back icon and a search-style title; its listener and data hooks do nothing.
 */
package com.dalromex.phone.ui.activity.CallBackFragmentActivity;

import android.support.v4.app.FragmentTransaction;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.ui.activity.call.RemoteCallListFragment;

public class CallFragmentActivity extends BaseFragmentActivity {
	private FragmentTransaction fragmentTransaction;
	@Override
	protected int loadLayResId() {
		return R.layout.activity_base_with_top;
	}
	@Override
	protected void buildConvertView() {
		setTitle("查找客户资料", R.mipmap.img_back, R.id.tv_title);
	}
	
	@Override
	protected void buildListeners() {
		
	}
	@Override
	protected void buildData() {
		
	}
	@Override
	protected void initFragment() {
		// A new transaction on the support fragment manager; replace swaps out whatever is in
		// R.id.content, and the tag lets the fragment be looked up later.
		fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, RemoteCallListFragment.newInstance(2),"remoteCallListFragment"); 
		fragmentTransaction.commit();
	}
}

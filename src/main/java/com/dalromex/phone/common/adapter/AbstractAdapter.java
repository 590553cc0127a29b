/*
 * Base for list adapters: it keeps the context, an inflater built from it and one backing list,
 * and answers count, item and id from that list, leaving getView to subclasses.
 */
package com.dalromex.phone.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** 列表适配器的基类:getRoot、getListData 与 setListData 共用同一个列表 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected List<T> listData;

	public AbstractAdapter(Context context, List<T> listData) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	public AbstractAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	/**
	 * Returns the same list object as getListData, so edits made through either reach the adapter.
	 */
	public List<T> getRoot() {
		return listData;
	}

	public List<T> getListData() {
		return listData;
	}

	/**
	 * Swaps the backing list reference; nothing here calls notifyDataSetChanged.
	 */
	public void setListData(List<T> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
}

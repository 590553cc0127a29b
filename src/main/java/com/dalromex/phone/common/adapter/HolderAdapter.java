/*
 * Builds list rows on top of an adapter base whose inherited listData and layoutInflater it uses,
 * leaving subclasses to create the row view, make a holder for it and fill it with data. getView
 * either reuses the incoming convertView with the holder kept in its tag, or, when closeCache is
 * set, builds a fresh view and holder on every call.
 */
package com.dalromex.phone.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HolderAdapter<T> extends AbstractAdapter<T> {
	/**
	 * 判断是否关闭convertView的缓存功能,默认false为不关闭
	 */
	protected boolean closeCache;

	public abstract void bindViewData(View targetView, Object holder, T data, int position);

	public abstract Object buildHolder(View targetView, T data);

	public HolderAdapter(Context context, List<T> listData) {
		super(context, listData);
	}

	public HolderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = listData.get(position);
		Object holder;
		if (closeCache) {
			// The per-item overload returns null by default, so the parent-based overload is the
			// fallback layout; overriding it lets a single item get its own layout.
			convertView = buildConvertView(layoutInflater, data);
			if (convertView == null) {
				convertView = buildConvertView(layoutInflater, parent);
			}
			holder = buildHolder(convertView, data);
			convertView.setTag(holder);
		} else {
			if (convertView == null) {
				convertView = buildConvertView(layoutInflater, data);
				if (convertView == null) {
					convertView = buildConvertView(layoutInflater, parent);
				}
				holder = buildHolder(convertView, data);
				convertView.setTag(holder);
			} else {
				holder = convertView.getTag();
			}
		}
		bindViewData(convertView, holder, data, position);
		return convertView;
	}

	public abstract View buildConvertView(LayoutInflater layoutInflater, ViewGroup parent);

	public View buildConvertView(LayoutInflater layoutInflater, T data) {
		return null;
	}

}

/*
 * Shows follow-up records by copying four RemoteCustomerBo fields into the text views of the row
 * layout. It has no click handling and keeps no state beyond each row's cached views.
 */
package com.dalromex.phone.ui.adapter.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;

/**
 *  跟单记录
 * 
 */
public class FollowRecodListAdapter extends HolderAdapter<RemoteCustomerBo> {

	public FollowRecodListAdapter(Context context) {
		super(context);
	}

	public View buildConvertView(LayoutInflater cache, ViewGroup parent) {
		return cache.inflate(R.layout.adapter_follow_recod_list_item, parent,
				false);
	}

	public Object buildHolder(View v, RemoteCustomerBo data) {
		ViewHolder holder = new ViewHolder();
		holder.tv_status = (TextView) v.findViewById(R.id.tv_status);
		holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
		holder.tv_hour = (TextView) v.findViewById(R.id.tv_hour);
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		return holder;
	}

	/**
	 * The mapping does not follow the view names: tv_status gets getUserName(), tv_content gets
	 * getUserPhone(), tv_hour gets getUserCreateTime(), and tv_name gets getUserPhone1().
	 */
	public void bindViewData(View v, Object holder, RemoteCustomerBo data,
			int position) {
		ViewHolder pHolder = (ViewHolder) holder;
		pHolder.tv_status.setText(data.getUserName());
		pHolder.tv_content.setText(data.getUserPhone());
		pHolder.tv_hour.setText(data.getUserCreateTime());
		pHolder.tv_name.setText(data.getUserPhone1());
	}

	private class ViewHolder {
		TextView tv_status;
		TextView tv_content;
		TextView tv_hour;
		TextView tv_name;
	}
}

/*
 * Lists remote call customers and lets the user dial either of a row's two numbers with a tap.
 * bindViewData fills six text views and sets the row's RemoteCustomerBo as the tag on both number
 * views. Each click listener reads the data back from the tag and passes the number to CallPhone.
 */
package com.dalromex.phone.ui.adapter.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.baseUtil;

/**
 * 远程呼叫
 * 
 * 
 */
public class RemoteCallListAdapter extends HolderAdapter<RemoteCustomerBo> {

	public RemoteCallListAdapter(Context context) {
		super(context);
	}

	public View buildConvertView(LayoutInflater cache, ViewGroup parent) {
		return cache.inflate(R.layout.adapter_remote_call_list_item, parent,
				false);
	}

	public Object buildHolder(View v, RemoteCustomerBo data) {
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.tv_company = (TextView) v.findViewById(R.id.tv_company);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
		holder.tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		holder.tv_sub_name = (TextView) v.findViewById(R.id.tv_sub_name);
		holder.tv_type = (TextView) v.findViewById(R.id.tv_type);
		return holder;
	}

	public void bindViewData(View v, Object holder, RemoteCustomerBo data,
			int position) {
		ViewHolder pHolder = (ViewHolder) holder;
		pHolder.tv_name.setText(data.getUserName());
		pHolder.tv_company.setText(data.getUserCorp(2));
		pHolder.tv_time.setText(data.getUserCreateTime());
		// The shown text goes through MYSP.getShowPhone, but a click dials the unformatted
		// getUserPhone() read from the tag.
		pHolder.tv_phone.setText( MYSP.getInstance().getShowPhone(data.getUserPhone()));
		pHolder.tv_sub_name.setText(data.getUserPhone1());
		pHolder.tv_type.setText(data.getUserType());
		// The tag lets the listener find the item the reused view currently shows.
		pHolder.tv_phone.setTag(data);
		pHolder.tv_phone.setOnClickListener(new	OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemoteCustomerBo vo=(RemoteCustomerBo)v.getTag();
				String phoneName=vo.getUserPhone();
				// A null or empty number makes the click do nothing.
				if(!baseUtil.isNullString(phoneName)){
					CallPhone.getInstance(v.getContext()).CallTel(phoneName,0);
				}
			}
		});
		pHolder.tv_sub_name.setTag(data);
		// The second number view dials getUserPhone1() in the same way, with the same empty-number
		// guard.
		pHolder.tv_sub_name.setOnClickListener(new	OnClickListener() {
					
			@Override
			public void onClick(View v) {
				RemoteCustomerBo vo=(RemoteCustomerBo)v.getTag();
				String phoneName=vo.getUserPhone1();
				if(!baseUtil.isNullString(phoneName)){
					CallPhone.getInstance(v.getContext()).CallTel(phoneName,0);
				}
			}
		});
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_company;
		TextView tv_time;
		TextView tv_phone;
		TextView tv_sub_name;
		TextView tv_type;
	}
}

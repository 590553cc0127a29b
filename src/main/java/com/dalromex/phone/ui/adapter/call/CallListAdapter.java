package com.dalromex.phone.ui.adapter.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;

/**
 * 最近通话联系人
 * 
 */
public class CallListAdapter extends HolderAdapter<ContactBo> {

	public CallListAdapter(Context context) {
		super(context);
	}

	/**
	 * The name and the phone both dial the row's number, read back from the view tag at click
	 * time: getUsername() in a type-1 recent call, whose phone field holds the time, getPhone() in
	 * a contact. A null tag makes the click do nothing.
	 */
	private final OnClickListener dialListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ContactBo pData=(ContactBo)v.getTag();
			if(pData!=null){
				CallPhone.getInstance(v.getContext()).CallTel(pData.getType()==1 ? pData.getUsername() : pData.getPhone(), 0);
			}
		}
	};

	public View buildConvertView(LayoutInflater cache, ViewGroup parent) {
		return cache.inflate(R.layout.adapter_call_list_item, parent, false);
	}

	public Object buildHolder(View v, ContactBo data) {
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		holder.iv_head = (TextView) v.findViewById(R.id.iv_head);

		return holder;
	}

	public void bindViewData(View v, Object holder, ContactBo data,
			int position) {
		ViewHolder pHolder = (ViewHolder) holder;
		pHolder.tv_name.setText(data.getUsername());
		pHolder.tv_name.setTag(data);
		pHolder.tv_name.setOnClickListener(dialListener);
		pHolder.tv_phone.setText( data.getPhone());
		pHolder.tv_phone.setTag(data);
		pHolder.tv_phone.setOnClickListener(dialListener);
		// The "未知" fallback only feeds the avatar text. The name field above still shows the raw
		// username.
		String value=data.getUsername();
		if(StringUtils.isEmpty(value)){
			value="未知";
		}
		// Type 1 hides the avatar; any other type shows it.
		if(data.getType()==1){
			pHolder.iv_head.setVisibility(View.GONE);
		}else{
			pHolder.iv_head.setVisibility(View.VISIBLE);
			// Chinese names show one character. Others show up to two: "Tom" gives "To" and "Al"
			// stays "Al".
			if(baseUtil.isChineseChar(value)){
				pHolder.iv_head.setText(value.substring(0, 1));
			}else{
				if(value.length()>2){
					pHolder.iv_head.setText(value.substring(0, 2));
				}else{
					pHolder.iv_head.setText(value);
				}
			}
		}
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView iv_head;
	}
}

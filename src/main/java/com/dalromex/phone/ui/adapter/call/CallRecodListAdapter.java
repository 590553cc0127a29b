/*
 * Fills each row of the call record list from a RemoteCustomerBo and lets the user play the row's
 * recording. The holder keeps the row's text views plus the row view itself, and bindViewData
 * rewrites every one of them for the current item. checkPlayData is the single test for a playable
 * recording: it decides whether the play button is shown and is checked again on each click. One
 * ShowMediaPlayerDialog, created on the first playable click, is kept in adlg and reused for every
 * later row.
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
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.ShowMediaPlayerDialog;

/**
 * 通话记录
 * 
 * 
 */
public class CallRecodListAdapter extends HolderAdapter<RemoteCustomerBo> {

	public CallRecodListAdapter(Context context) {
		super(context);
	}

	public View buildConvertView(LayoutInflater cache, ViewGroup parent) {
		return cache.inflate(R.layout.adapter_call_recod_list_item, parent,
				false);
	}

	public Object buildHolder(View v, RemoteCustomerBo data) {
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
		holder.tv_hour = (TextView) v.findViewById(R.id.tv_hour);
		holder.tv_type = (TextView) v.findViewById(R.id.tv_type);
		holder.tv_play = (TextView) v.findViewById(R.id.tv_play);
		holder.tv_startTime=(TextView) v.findViewById(R.id.tv_startTime);
		// Kept so bindViewData can recolour the whole row, not just one text view.
		holder.pView = v;
		return holder;
	}

	public void bindViewData(View v, Object holder, RemoteCustomerBo data,
			int position) {
		ViewHolder pHolder = (ViewHolder) holder;
		pHolder.tv_name.setText(data.getUserName());
		pHolder.tv_phone.setText(data.getUserPhone());
		// The start time is computed from getUserType() and the current clock by
		// DateUtil.getNowTime, then formatted by getTime_E.
		long aTime=DateUtil.getNowTime(data.getUserType(),
				System.currentTimeMillis());
		pHolder.tv_startTime.setText(DateUtil.getTime_E(aTime));
		pHolder.tv_time.setText(data.getUserCreateTime());
		pHolder.tv_hour.setText(data.getUserPhone1());
		pHolder.tv_type.setText(data.getUserCorp(2));
		// The tag carries this row's data, so the click reads the item the view shows now rather
		// than one from an earlier binding.
		pHolder.tv_play.setTag(data);
		pHolder.tv_play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemoteCustomerBo treeNode = (RemoteCustomerBo) v.getTag();
				if (treeNode != null) {
					// Checked again at click time, so a click with no playable file only shows a
					// toast.
					if (checkPlayData(treeNode)) {
						if (adlg == null) {
							adlg = new ShowMediaPlayerDialog(context);
						} 
						// The download URL is built by MYSP from the record file name.
						adlg.PlayMedia(treeNode.getUserPhone(),
								treeNode.getUserCreateTime(),
								MYSP.getInstance().getDownUrl(treeNode.getRecordFile()));
					} else {
						StringUtils.toast(context,
								"没有可播放的资源！");
					}
				}
			}
		});
		// Both branches are needed because rows are reused: without the white branch, a reused row
		// would keep the blue of an earlier item.
		if(data.getSelfClientType()==1){
			pHolder.pView.setBackgroundResource(R.color.blue);
		}else{
			pHolder.pView.setBackgroundResource(R.color.white);
		}
		// Set on every bind for the same reuse reason; hidden whenever no playable file exists.
		if(!checkPlayData(data)){
			pHolder.tv_play.setVisibility(View.GONE);
		}else{
			pHolder.tv_play.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_time;
		TextView tv_hour;
		TextView tv_play;
		TextView tv_type;
		TextView tv_startTime;
		View pView;
	}
	private ShowMediaPlayerDialog adlg;

	/**
	 * Returns true only when the cleaned file name is not null or empty and getTime() is not zero;
	 * for example, a file name with a time of 0 gives false.
	 */
	private boolean checkPlayData(RemoteCustomerBo data) {
		String aFile=baseUtil.getRightFileName(data.getRecordFile());
		if(baseUtil.isNullString(aFile)){
			return false;
		}
		if(data.getTime()==0){
			return false;
		}else{
			return true;
		}
	}
}

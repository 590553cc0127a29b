/*
 * Loads one customer's call history from the server, one page at a time, and passes the parsed
 * rows to the base list fragment. newInstance stores the customer in the arguments bundle, and
 * buildConvertData reads it back before the first load starts. After startList, the base class
 * calls getListData for each page. getListData posts start, limit and phone to the call-record
 * endpoint, and the callback hands the built list to addList.
 */
package com.dalromex.phone.ui.activity.call.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.call.CallRecodListAdapter;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类功能描述:通话记录
 */
public class CallRecodFragment extends BaseListFragment<RemoteCustomerBo> {
	private RemoteCustomerBo remoteCustomerBo;
	private CallRecodListAdapter listAdapter;
	@Override
	protected int loadLayResId() {
		return R.layout.fragment_base_list;
	}
	@Override
	protected void buildConvertData() {
		// The customer must be read before startList, because loadCallRecord reads its phone
		// number for every request.
		remoteCustomerBo=(RemoteCustomerBo)getArguments().getSerializable("CustomerBo");
		super.buildConvertData();
		// page is set to 20 after the base setup and before startList starts the first load.
		page=20;
		startList();
	}
	public static CallRecodFragment newInstance(RemoteCustomerBo remoteCustomerBo) {
		CallRecodFragment ct = new CallRecodFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("CustomerBo", remoteCustomerBo);
		ct.setArguments(bundle);
		return ct;
	}
	@Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
		listAdapter=new CallRecodListAdapter(getFragmentActivity());
		return listAdapter;
	}
	@Override
	protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
		if(treeNode!=null) {
			String aFile = baseUtil.getRightFileName(treeNode.getRecordFile());
			if (!baseUtil.isNullString(aFile)) {
			}
		}
	}

	@Override
	protected void getListData() {
		int start=getStart();
		int end=getEnd();
		loadCallRecord(start,end);
	}
	private void loadCallRecord(int start,int limit){

		// Parameters are sent as a flat list of alternating names and values. For example, start 0
		// and limit 20 give start, 0, limit, 20, phone, then the customer's phone.
		List<String> paralist = new ArrayList<String>();
		paralist.add("start");
		paralist.add(""+start);
		paralist.add("limit");
		paralist.add(""+limit);
		paralist.add("phone");
		paralist.add(remoteCustomerBo.getUserPhone());
		HttpManager.getInstance(mContext).CallHttpInterface_Url("/api/client/customer/get_call_record_data.json", new CallHttpBack() {
			@Override
			public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
				List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
				// On a transport error the list stays empty, but addList is still called, so the
				// base list always gets a result for this request.
				if (errorType == 0) {
					MyJson js=new MyJson(rest);
					JSONArray pn= js.getRoot().optJSONArray("rows");
					if(pn!=null&&pn.length()>0) {
						for (int i = 0; i < pn.length(); i++) {
							JSONObject obj= pn.optJSONObject(i);
							RemoteCustomerBo bo=new RemoteCustomerBo();
							//userCorp叫入名称
							bo.setUserName(obj.optString("calledName"));
							bo.setUserPhone(obj.optString("phoneNum"));
							bo.setTime(obj.optInt("talkTime"));
							String aTime=obj.optString("talkTime_");
							bo.setUserCreateTime(aTime);
							bo.setRecordFile(obj.optString("recordFile"));
							// A talkTime above 1 counts as answered and appends 已接. A talkTime of
							// 0 or 1 appends 未接 instead, so a value of 1 shows the peer followed
							// by 未接.
							if(obj.optInt("talkTime")>1){
								bo.setUserPhone1(obj.optString("peer_")+"  已接");
							}else {
								bo.setUserPhone1(obj.optString("peer_")+"  未接");
							}
							// custType is copied only when the key exists, so rows without it keep
							// the object's default client type.
							if(obj.opt("custType")!=null) {
								bo.setSelfClientType(obj.optInt("custType"));
							}
							bo.setUserCorp(obj.optString("callinName"));
							// The start-time text is stored in the userType field.
							bo.setUserType(obj.optString("startTime_"));
							list.add(bo);
						}
					}else{
						// A missing or empty rows array shows the server's error message as a hint
						// broadcast. An empty list is still delivered just below.
						MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg,js.getErrorMsg(),mContext);
					}
				}
				addList((ArrayList) list);
			}
		}, 0, paralist.toArray());
	}
}

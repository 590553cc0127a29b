/*
 * Lists one customer's follow-up memo records, choosing which columns to show from a field list
 * fetched from the server. getListData goes through loadFieldList. With no customer it delivers an
 * empty page. With no fields yet, it first requests the field definitions for voip_cdr_memo, fills
 * fieldlist through loadEditData, and calls itself again. Once fields exist, it requests a memo
 * page and maps the first one or two field values onto each row. Clicking a row opens
 * queryMxActivity with the record id and type 1.
 */
package com.dalromex.phone.ui.activity.call.fragment;

import android.content.Intent;
import android.view.View;

import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.init.queryMxActivity;
import com.dalromex.phone.ui.adapter.call.FollowRecodListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类功能描述:跟进记录
 */
public class FollowRecodFragment extends BaseListFragment<RemoteCustomerBo> {
	/**
	 * Set only through the setter, not through the arguments bundle. When it is null,
	 * loadFieldList delivers an empty list and makes no request.
	 */
	private RemoteCustomerBo remoteCustomerBo;
	/**
	 * Created in buildConvertData and kept across pages, so the field definitions are requested
	 * only while it is empty.
	 */
	private List<DynamicBo> fieldlist;
	public FollowRecodFragment() {
	}

	public void setRemoteCustomerBo(RemoteCustomerBo remoteCustomerBo) {
		this.remoteCustomerBo = remoteCustomerBo;
	}
	@Override
	protected int loadLayResId() {
		return R.layout.fragment_base_list;
	}
	public static FollowRecodFragment newInstance(RemoteCustomerBo remoteCustomerBo) {
		FollowRecodFragment ret = new FollowRecodFragment();
		ret.setRemoteCustomerBo(remoteCustomerBo);
		return ret;
	}
	
	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		page=20;
		fieldlist=new ArrayList<DynamicBo>();
		startList();
	}
	@Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
		FollowRecodListAdapter stageListAdapter=new FollowRecodListAdapter(getFragmentActivity());
		return stageListAdapter;
	}
	@Override
	protected void getListData() {
		loadFieldList();
	}
	private void loadFieldList(){
		if(remoteCustomerBo==null){
			List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
			addList((ArrayList) list);
		}else {
			// Fields already loaded means the definition request is skipped and the memo page is
			// fetched directly.
			if (fieldlist.size() > 0) {
				loadRecordMemo(getPage(),getEnd());
			} else {
				HttpManager.getInstance(mContext).CallHttpInterface("getFieldlist", new CallHttpBack() {
					@Override
					public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
						if (errorType == 0) {
							MyJson js = new MyJson(rest);
							if (js.getCode() == 0) {
								loadEditData(js.getRoot().optJSONArray("filelist"));
								// The load recurses only when at least one field was kept. If none
								// is kept, or the code is non-zero, no memo request is made and
								// addList is not called for this load.
								if (fieldlist.size() > 0) {
									loadFieldList();
								}
							} else {
								MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, js.getErrorMsg(), mContext);
							}
						}
					}
				}, 0, new String[]{"tableName", "voip_cdr_memo"});
			}
		}
	}
	/**
	 * Rebuilds fieldlist from the definitions, keeping only entries whose cfIsFormShow is 1. Null
	 * entries are skipped.
	 */
	private void loadEditData(JSONArray fileList) {
		if (fileList != null) {
			fieldlist.clear();
			for (int i = 0; i < fileList.length(); i++) {
				JSONObject o = fileList.optJSONObject(i);
				if (o != null) {
					DynamicBo bo = new DynamicBo(o);
					if (bo.getcfIsFormShow() == 1) {
						fieldlist.add(bo);
					}
				}
			}
			if (fieldlist.size() == 0) {
				// Fallback used when no entry is marked for display. It starts at index 1, so the
				// first definition is skipped, and it stops once four fields are held. For
				// example, ten entries add indices 1 to 4, while an array of length 1 adds
				// nothing.
				for (int i = 1; i < fileList.length(); i++) {
					JSONObject o = fileList.optJSONObject(i);
					if (o != null) {
						DynamicBo bo = new DynamicBo(o);
						fieldlist.add(bo);
					}
					if (fieldlist.size() > 3) {
						break;
					}
				}
			}
		}
	}

	/**
	 * The page and rows values come from getPage and getEnd in loadFieldList. The phone comes from
	 * the customer, which is non-null here.
	 */
	private void loadRecordMemo(int page,int rows){
		List<String> paralist = new ArrayList<String>();
		paralist.add("page");
		paralist.add(""+page);
		paralist.add("rows");
		paralist.add(""+rows);
		paralist.add("phone");
		paralist.add(remoteCustomerBo.getUserPhone());

		HttpManager.getInstance(mContext).CallHttpInterface_Url("/api/client/customer/get_cdr_memo_data_new.json", new CallHttpBack() {
			@Override
			public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
				List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
				if (errorType == 0) {
					MyJson js=new MyJson(rest);
					JSONArray pn= js.getRoot().optJSONArray("rows");
					if(pn!=null&&pn.length()>0) {
						for (int i = 0; i < pn.length(); i++) {
							JSONObject ob= pn.optJSONObject(i);
							RemoteCustomerBo o = new RemoteCustomerBo();
							// A row carries either cmmId or id, and either becomes the row id.
							// Name and time are read the same way in both branches.
							if(ob.opt("cmmId")!=null) {
								o.setId(ob.optLong("cmmId"));
								o.setUserName(ob.optString("exteName"));
								o.setUserCreateTime(ob.optString("cmmTime"));
							}else {
								o.setId(ob.optLong("id"));
								o.setUserName(ob.optString("exteName"));
								o.setUserCreateTime(ob.optString("cmmTime"));
							}
							// fieldlist has at least one entry here, because this method runs only
							// when its size is above zero. With two or more fields, the first two
							// values fill userPhone and userPhone1; with one field, only userPhone
							// is filled.
							if(fieldlist.size()>1){
								o.setUserPhone(ob.optString(fieldlist.get(0).getFieldName()));
								o.setUserPhone1(ob.optString(fieldlist.get(1).getFieldName()));
							}else {
								o.setUserPhone(ob.optString(fieldlist.get(0).getFieldName()));
							}
							list.add(o);
						}
					}else{
						MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg,js.getErrorMsg(),mContext);
					}
				}
				// Called on success and on failure alike, so the list receives an empty page when
				// the request or parsing yields nothing.
				addList((ArrayList) list);
			}
		},0, paralist.toArray());
	}
	@Override
	protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
		if(treeNode!=null){
			Intent it=new Intent();
			it.putExtra("id",treeNode.getId());
			// The id read by queryMxActivity is the one set from cmmId or id when the row was
			// built.
			it.putExtra("type",1);
			startActivity(queryMxActivity.class,it);
		}
	}
}

/*
 * A singleton that sends named HTTP requests through HttpManager and turns the JSON replies into
 * results. Results go to netObjectNoity callbacks or into the VoipCodeVo list held by MYSP.
 * getHintList and sendTipMsg only send when MYSDK.getMobileBombNetModel returns true. The
 * singleton keeps the context from the first getInstance call.
 */
package com.dalromex.phone.MyPhone;

import android.Manifest;
import android.content.Context;

import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.info.VoipCodeVo;
import com.dalromex.phone.info.tableColumnVo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phoneSdk.MYSDK;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class logicManager {
	private  Context mContext=null;
	private static  logicManager instance=null;
    private  String[] permissions = { Manifest.permission.READ_CALL_LOG,};
	private  logicManager(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Later calls reuse the first instance and ignore the context they pass.
	 */
	public static logicManager getInstance(Context context){
		if(instance==null)
		{
			instance=new logicManager(context);
		}
		return instance;
	}
	/**
	 * The request is sent without waiting, and its reply is ignored.
	 */
	public void setHintStatus(long id,int status)
	{
		HttpManager.getInstance(this.mContext).CallHttpInterface("setHintStatus", new CallHttpBack() {
			@Override
			public void CallHttpResult(int rcode, String rest,Map<String, Object> paramap) {
	
			}
		},0, "id",id,"status",status);		
	}
	
	public void getHintList(final netObjectNoity objectNoity)
	{
		if(MYSDK.getInstance().getMobileBombNetModel(mContext)) {
			HttpManager.getInstance(this.mContext).CallHttpInterface("getHintList", new CallHttpBack() {
				@Override
				public void CallHttpResult(int rcode, String rest, Map<String, Object> paramap) {
					// The notifier is called only when the transport code is 0, the JSON code is 0
					// and "rows" is not empty. In every other case it is never called.
					if (rcode == 0 && objectNoity != null) {
						MyJson js = new MyJson(rest);
						if (js.getCode() == 0) {
							JSONArray pm = js.getRoot().optJSONArray("rows");
							if (pm != null && pm.length() > 0) {
								
								objectNoity.netObjectNoity(js.getCode(), js.getErrorMsg(), pm);
							}
						}
					}
				}
			},0);
		}
	}
	
	public void sendTipMsg(String phone)
	{
		if(MYSDK.getInstance().getMobileBombNetModel(mContext)) {
			// Parameters go as a flat key/value array. The content reads "Cannot redial the same
			// number within a short time: " followed by the phone number.
			HttpManager.getInstance(this.mContext).CallHttpInterface("sendMsg", new CallHttpBack() {
				@Override
				public void CallHttpResult(int rcode, String rest, Map<String, Object> paramap) {
			
				}
			},0, new String[]{"kind", "103", "client", "1", "phone", phone, "time", System.currentTimeMillis() + "", "content", "不能在短时间内播打重复电话：" + phone, "lostTime", "30"});
		}
	}
	public void load_custmoter_custType(){
		HttpManager.getInstance(this.mContext).CallHttpInterface_Url("/voip/ai/getVoip_Code.json?fieldName=customer_custType", new CallHttpBack() {
			@Override
			public void CallHttpResult(int rcode, String rest,Map<String, Object> paramap) {
				if(rcode==0){
					MyJson json=new MyJson(rest);
					JSONArray pm=json.getRoot().optJSONArray("data");
					
					// The list is cleared only when the new data is not empty, so an empty or
					// failed reply keeps the old entries.
					if(pm!=null&&pm.length()>0){
						MYSP.getInstance().getVoipCodeVolist().clear();
						addCustmoter_custType(pm); 
					}
				}
			}
		},0,"fieldName","customer_custType");
	}
	/**
	 * Flattens the tree depth first, parent before children. For example, A with children B and C,
	 * followed by D, gives A, B, C, D.
	 */
	private void addCustmoter_custType(  JSONArray pm ){
		for(int i=0;i<pm.length();i++){
			JSONObject pn=pm.optJSONObject(i);
			MYSP.getInstance().getVoipCodeVolist().add(new VoipCodeVo(pn));
			JSONArray pmc=pn.optJSONArray("children");
			if(pmc!=null&&pmc.length()>0){
				addCustmoter_custType(pmc);
			}
		}
	}
	
	/**
	 * Calls a non-null notifier every time. It passes code 0 with the sorted list, 1 when rows are
	 * empty, 2 with the server's message, or -1 with an empty list on a network error.
	 */
	public void loadColumnList(String tableName,final netObjectNoity objectNoity) {
		HttpManager.getInstance(this.mContext).CallHttpInterface("getColumnList", new CallHttpBack() {
			public void CallHttpResult(int rcode, String rest,Map<String, Object> paramap) {
				Vector<tableColumnVo> list = new Vector<tableColumnVo>();
				int code=-1;
				String errormsg="";
				if (rcode == 0) {
					MyJson json = new MyJson(rest);
					if (json.getCode() == 0) {
						JSONArray pm = json.getRoot().optJSONArray("rows");
						if (pm != null && pm.length() != 0) {
							for (int i = 0; i < pm.length(); i++) {
								list.add(new tableColumnVo(pm.optJSONObject(i)));
							
							}
							sort(list);
							code=0;
						} else {
							 code=1;
							 errormsg="没有找到可使用的数据";
						}
					}else{
						code=2;
						errormsg=json.getErrorMsg();
					}

				}else{
					errormsg="网络错误";
				}
				if(objectNoity!=null){
					objectNoity.netObjectNoity(code, errormsg, list);
				}
			}
		}, 0, "tablename",tableName);
	}
	/**
	 * Sorts by ascending showIndex. A null element compares equal to anything.
	 */
	private void sort(List<tableColumnVo >list)  
	{  
		   Collections.sort(list, new Comparator<tableColumnVo>() {  
			   @Override  
			   public int compare(tableColumnVo node1, tableColumnVo node2) {  
				   int value = 0;
				   if(node1 != null && node2 != null)
					{
						// For example, showIndex 3 against 5 gives -2, so the column with 3 comes
						// first.
						value = (node1.getShowIndex() - node2.getShowIndex());
					}
					return value;
			   }  
		   });  
	}
}

/*
 * Shows one work order as a form built from its type's field and step definitions, and lets the
 * user save, submit, return, undo, end or attach files to it. buildData reads the order id or type
 * id from the intent. An existing order is fetched first; a new one starts from an empty JSON row.
 * Either way, loadWorkInfo makes sure the cached WorkInfo for the type is complete, loading
 * columns and then step/code data if needed. It then posts local message 0, which DoHandleMsg
 * turns into initData to build the form. Menu actions go through DoWork, whose server calls report
 * via SendTipMsg and adjust wo_step locally on success.
 */
package com.dalromex.phone.ui.activity.order;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.MyPhone.logicManager;
import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.info.tableColumnVo;
import com.dalromex.phone.info.workInfo.StepFieldInfo;
import com.dalromex.phone.info.workInfo.WorkInfo;
import com.dalromex.phone.info.workInfo.WorkUserInfo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.task.BaseArrayAdapter;
import com.dalromex.phone.util.DynamicUtils;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.DialogPopupMemu;
import com.dalromex.phone.util.dialog.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单处理页面
 *
 */
public class WorkOrderManager extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Order id; 0 while the order is new, and replaced by the woId returned from a successful
	 * save.
	 */
	private long workId;
	/**
	 * Work order type id; selects which field, step and code definitions are loaded and which
	 * table name is queried.
	 */
	private long wotId;
	private long wo_custId;
	/**
	 * Current step index. It picks which woStepN_exteId getParams_2 sends, and it is changed
	 * locally after submit (+1), return or undo (-1) and manual end (10).
	 */
	private int wo_step;
	private long woCreate_exteId;
	
	/**
	 * Server row for the order, or an empty object for a new order. It stays null if the order
	 * load fails or returns no rows. Unchanged field values are read back from it.
	 */
	private JSONObject WorkOrderRest;
	
	//页面元素
	private LinearLayout ll_content;
	private ImageView img_more;
	
	/**
	 * Comma-separated menu labels whose positions must match DoWork's codes 0 to 5.
	 */
	private String MenuPopupList="";
	private BaseArrayAdapter adapter; 
	private DynamicUtils dynamicUtils;
    private WorkInfo workInfo;
    /**
     * 1 makes the current step's fields editable; any other value renders every step read-only.
     */
    private int opType;//1处理
    
    /**
     * Editable fields of the current step only, rebuilt by initData; save and submit read values
     * and change flags from it.
     */
    private List<DynamicBo> listbo=new ArrayList<>();
    /**
     * Lets initData request missing customer info once; the second pass builds the form even
     * without it.
     */
    private boolean firstload=true;

	
	@Override
	protected int loadLayResId() {
		return R.layout.activity_workorder_edit;
	}

	@Override
	protected void buildData() {
 	  
		// The extra key is read as spelled; a missing or non-numeric value leaves workId at 0.
		String wid=getIntent().getStringExtra("wordId");
		opType=getIntent().getIntExtra("opType", 1);
		if(baseUtil.isNumeric(wid)){
			workId=Long.parseLong(wid);
		}else{
			workId=0;
		}
		wo_step=0;
		wid=getIntent().getStringExtra("wotId");
		if(baseUtil.isNumeric(wid)){
			wotId=Long.parseLong(wid);
			// The customer id is only taken from the intent on the new-order path; for an existing
			// order it comes from the loaded row.
			wo_custId=getIntent().getLongExtra("wo_custId", 0);
		}else{
			wotId=0;
		}
		woCreate_exteId=0;
		WorkOrderRest=null;
		
		// An order id takes precedence over a type id; with neither, nothing is loaded and the
		// form stays empty.
		if(workId>0){
			loadWorkOrderList();
		}else if(wotId>0){
			try {
				// An empty row lets the later optString/optLong/optInt lookups return defaults (""
				// or 0) for a new order.
				WorkOrderRest=new JSONObject("{}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadWorkInfo(wotId);
		}

	}

	@Override
	protected void buildConvertView()
	{
		setTitle("工单", R.mipmap.img_back, R.id.tv_title);
		ll_content=(LinearLayout)findViewById(R.id.ll_content);
		
		dynamicUtils=new DynamicUtils();
		dynamicUtils.init(this);
        
		//更多菜单
		img_more = (ImageView) findViewById(R.id.img_more);
		img_more.setImageResource(R.mipmap.image_more);
		img_more.setVisibility(View.VISIBLE);
		MenuPopupList="保存,提交,返回,撤消,结束,附件";
		img_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DialogPopupMemu(WorkOrderManager.this,v,new InterfaceDialog() {
					
					@Override
					public void CallDialog(String no_, Object obj_) {
						// Selections that are not numeric are ignored.
						if(baseUtil.isNumeric(no_)){
							DoWork(Integer.parseInt(no_));
						}
					}
				},MenuPopupList.split(","));
			}
		});
	}
	
	/**
	 * 判断 当前组  的数据是否发生了变化，
	 * @return
	 */
	private boolean  changeListBo(){
		// Returns true as soon as any editable field reports a change; an empty list gives false.
		boolean ret=false;
		for (DynamicBo bo : listbo) {
			if(bo.getChange()){
				ret=true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Builds a flat key, value, key, value list for the update endpoint. The three ids and the
	 * creator id come first, then one step handler id chosen by wo_step. For example, wo_step 2
	 * adds "woStep3_exteId" with the row's value, or 0 if absent. Steps 3 and 4 both send
	 * woStep4_exteId, and any other step adds none.
	 */
	private List<Object> getParams_2(){
		List<Object> params = new ArrayList<Object>();
		params.add("woId");
		params.add(workId);
		params.add("wo_custId");
		params.add(wo_custId);
		params.add("wo_wotId");
		params.add(wotId);
		params.add("woCreate_exteId");
		params.add(woCreate_exteId);
		
		switch (wo_step) {
		case 1:
			params.add("woStep2_exteId");
			params.add(WorkOrderRest.optLong("woStep2_exteId"));
			break;
		case 2:
			params.add("woStep3_exteId");
			params.add(WorkOrderRest.optLong("woStep3_exteId"));
			break;
		case 3:
			params.add("woStep4_exteId");
			params.add(WorkOrderRest.optLong("woStep4_exteId"));
			break;
		case 4:
			params.add("woStep4_exteId");
			params.add(WorkOrderRest.optLong("woStep4_exteId"));
			break;

		default:
			break;
		}
 
		Map<String, String> mapVales = new HashMap<String, String>();
		for (DynamicBo bo : listbo) {
			// Pushes the text currently typed in each EditText into its bo before the change flag
			// is read.
			if(bo.getView()!=null && bo.getView() instanceof EditText){
				EditText edt=(EditText)bo.getView();
				String ss=""+edt.getText();
				bo.setContent2(ss);
			}
			if(bo.getChange()){
				mapVales.put(bo.getFieldName(), bo.getContent());
			}
		}
		// Every field of the type definition except the three ids already added is sent. A changed
		// value wins; otherwise the row's stored value is sent back, with "" for keys the row
		// lacks.
		if(workInfo!=null && workInfo.getFieldList().size()>0){
			List<tableColumnVo> list=workInfo.getFieldList();
			
			for (tableColumnVo vo : list) {
				if("woId".equals(vo.getFieldName())){
				}else if("wo_custId".equals(vo.getFieldName())){
				}else if("wo_wotId".equals(vo.getFieldName())){
				}else{
					String aVa=(String)mapVales.get(vo.getFieldName());
					if(aVa==null){
						aVa=WorkOrderRest.optString(vo.getFieldName());
					}
					params.add(vo.getFieldName());
					params.add(aVa);
				}
			}
		}
		
		return params;
	}
 
	private void SaveData(){
		List<Object> params=getParams_2();
		// getParams_2 runs first so typed text is copied into the bos before changeListBo checks
		// them; with no change nothing is sent.
		if(changeListBo()){
			HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/UpdateWorkOrder.json", new CallHttpBack() {
				
				@Override
				public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
					if(ec==0){
						
						MyJson js=new MyJson(rest);
						if(js.getCode()==0){
							// Storing the returned id turns a new order into an existing one for
							// later undo, end, return and attachment calls.
							workId=js.getRoot().optLong("woId");
							SendTipMsg("保存成功");
							
						}else{
							SendTipMsg("错误:"+js.getErrorMsg());
						}
					}else{
						SendTipMsg("网络错误");
					}
				}
			},0, params);
		}else{
			StringUtils.toast(mContext, "没有数据改变");
		}
	}
	/**
	 *  0"保存", 1"提交", 2"返回", 3"撤消", 4"结束", 5"附件"
	 * @param mn
	 */
	private void DoWork(int mn){
		// Codes follow the positions in MenuPopupList; unknown codes just echo the number in a
		// toast.
		switch (mn) {
		case 0:
			SaveData();
			break;
		case 1:
			//选择下一步处理人
			selectUser(wo_step+1,wotId);
			break;
		case 2:
			MyDialog.showDialogEditText(mContext, "返回原因", new InterfaceDialog() {
				
				@Override
				public void CallDialog(String no_, Object obj_) {
					// The text typed in the dialog is sent as the return memo.
					returnReason(no_); 
				}
			}, null, "");
			break;
		case 3:
			backStep();
			break;
		case 4:
			endStepForm();
			break;
		case 5:
			AddFileData();
			break;

		default:
			StringUtils.toast(mContext, "您选择的是："+mn);
			break;
		}
	}
	
	private void AddFileData(){
		Intent intent = new Intent();
		intent.putExtra("woId", workId);
		// Opens the attachment screen with the current order id, which is 0 for an unsaved order.
		startActivity(WorkOrder_Select_Fild.class, intent);
	}
	/**
	 * 手工结束   判断当前步骤是否允许结束，
	 */
	private void endStepForm(){
		if(workInfo!=null){
		  // Ending is allowed unless the step info of step wo_step says 0.
		  int wosPressEnd=1;
		  List<StepFieldInfo> list=workInfo.getWorkstep_field_List();
		  if(list!=null){
			  for (StepFieldInfo info : list) {
				  // The first step entry whose index equals wo_step decides; with no match or no
				  // list, ending stays allowed.
				  if(info.getWosIndex()==wo_step){
					  wosPressEnd=info.getWosPressEnd();
					  break;
				  }
			  }
		  }
		  if(wosPressEnd==0){
			  //不能手工结束
			  SendTipMsg("本步骤不能手工结束工单!");
			  return;
		  }
			 // The request is sent only when the dialog reports "OK".
			 MyDialog.showDialog(mContext, "提示", "确认手工结束工单？", new InterfaceDialog() {
				@Override
				public void CallDialog(String no_, Object obj_) {
					if("OK".equals(no_)){
						//发请求
						HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/endworkorder.json", new CallHttpBack() {
							
							@Override
							public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
								if(ec==0){
									MyJson js=new MyJson(rest);
									if(js.getCode()==0){
										//成功
										wo_step=10;
										SendTipMsg("手工结束成功");
									}else{
										SendTipMsg("数据错误："+js.getErrorMsg());
									}
								}else{
									SendTipMsg("网络错误");
								}
							}
						},0,"woId",workId+"");
					}
				}
			}, null);
		 
		}
		 
	}
	/**
	 * 撤消步骤
	 */
	private void backStep(){
		 MyDialog.showDialog(mContext, "提示", "撤销后可重新提交到下一步，确认撤销本步骤？", new InterfaceDialog() {
			@Override
			public void CallDialog(String no_, Object obj_) {
				if("OK".equals(no_)){
					//发请求
					HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/back_step.json", new CallHttpBack() {
						
						@Override
						public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
							if(ec==0){
								MyJson js=new MyJson(rest);
								if(js.getCode()==0){
									//成功
									wo_step=wo_step-1;
									SendTipMsg("撤销成功");
								}else{
									SendTipMsg("数据错误："+js.getErrorMsg());
								}
							}else{
								SendTipMsg("网络错误");
							}
						}
					},0,"woId",workId+"");
				}
			}
		}, null);
	}
	
	private void returnReason(String no_){
		HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/returnworkorder.json", new CallHttpBack() {
			
			@Override
			public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
			     if(ec==0){
					MyJson js=new MyJson(rest);
					if(js.getCode()==0){
						//成功
						wo_step=wo_step-1;
						SendTipMsg("返回上一步成功");
					}else{
						SendTipMsg("数据错误："+js.getErrorMsg());
					}
				}else{
					SendTipMsg("网络错误");
				}
			}
		},0,"woId",workId+"","returnMemo",no_);
 
	}
	@Override
	protected void buildListeners(){ 
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * A cached WorkInfo that is complete is reused. Otherwise a fresh one is put in the cache
	 * before loading, so the column and code loaders fill that cached instance in place.
	 */
	private void loadWorkInfo(final long wo_wotId){
		workInfo=MYSP.getInstance().getWorkInfo(wo_wotId);
		if(workInfo==null || !workInfo.IsWorkInfoOk()){
			// 工单数据类， 1加载字段信息，2加载步骤，3加载代码信息
			workInfo=new WorkInfo();
			workInfo.setWotId(wo_wotId);
			MYSP.getInstance().addWorkInfo(workInfo);
			
			loadColumnList(wo_wotId);
			
		}else{
			// Complete cached definitions go straight to form building.
			SendLocaMsg(0, "");
		}
	}

	/**
	 * 加载 工单列表
	 */
	private void loadWorkOrderList(){
 		// Requests the order by id and uses only the first returned row for the ids, step and
 		// creator. An empty result leaves WorkOrderRest null and loads nothing further.
 		HttpManager.getInstance(mContext).CallHttpInterface("getWorkOrderList", new CallHttpBack() {
			
			@Override
			public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
				WorkOrderRest=null;
				if(ec==0){
					MyJson js=new MyJson(rest);
					if(js.getCode()==0){
						JSONArray pm = js.getRoot().optJSONArray("rows");
						if (pm != null && pm.length() > 0) {
							JSONObject ob=pm.optJSONObject(0);	 
							WorkOrderRest=ob;
							wotId    =ob.optLong("wo_wotId");
							wo_custId=ob.optLong("wo_custId");
							wo_step  =ob.optInt("woStepId");
							woCreate_exteId=ob.optLong("woCreate_exteId");
							loadWorkInfo(wotId);
						}
					}else{
						SendTipMsg("获取订单数据错误");
					}
				}else{
					SendTipMsg("发生网络错误，请检查网络或服务器");
				}
			}
		}, 0, new String[] { "woId", workId + "" });
	}
	
	/**
	 *  加载 字段信息
	 * @param wo_wotId
	 */
	private void loadColumnList(final long wo_wotId) {
		// The column table name is the prefix plus the type id; type 7, for example, gives
		// "voip_workorder_7".
		logicManager.getInstance(mContext).loadColumnList("voip_workorder_"+wo_wotId,
				new netObjectNoity() {
					@Override
					public void netObjectNoity(int no_, String error_,Object obj_) {
						if (no_ == 0) {
							List<tableColumnVo> FieldList = (List<tableColumnVo>) obj_;
							if (FieldList != null && FieldList.size() > 0) {
								// The list is refilled in place so the cached WorkInfo sees the
								// new columns.
								workInfo.getFieldList().clear();
								for (tableColumnVo vo : FieldList) {
									workInfo.getFieldList().add(vo);
								}
								// Codes and steps are loaded only after columns succeed, keeping
								// the order columns, then steps and codes, then form.
								loadFieldCoode(wo_wotId);
							} else {
								SendTipMsg("加载数据字段错误,没有可使用的数据");
							}
						} else {
							SendTipMsg("加载数据字段错误");
						}
					}

				});
		
	}

	/**
	 * 加载  代码信息
	 * @param wo_wotId
	 */
	private void loadFieldCoode(long wo_wotId) {
		HttpManager.getInstance(mContext).CallHttpInterface("getWorkOrderFieldCode",
				new CallHttpBack() {
					@Override
					public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
						if(ec==0){
							MyJson js=new MyJson(rest);
							if(js.getCode()==0){
								JSONArray pm=js.getRoot().optJSONArray("rows");
								if(pm!=null && pm.length()>0){
									 // The step list is replaced only when "rows" is non-empty;
									 // otherwise the old entries stay.
									 workInfo.getWorkstep_field_List().clear();
									List<StepFieldInfo> list=workInfo.getWorkstep_field_List();
									for (int i = 0;i<pm.length();i++) {
										list.add(new StepFieldInfo(pm.optJSONObject(i)));
									}
								}
								pm=js.getRoot().optJSONArray("rowscode");
								if(pm!=null && pm.length()>0){
									// Codes are grouped per field name and joined with ';'. Two
									// rows for field "A" named "x" and "y" give "A" -> "x;y".
									Map<String, String> mapList=workInfo.getStep_field_code_List();
                                    mapList.clear();
									for (int i = 0;i<pm.length();i++) {
										JSONObject ob=pm.optJSONObject(i);
										String FieldName=ob.optString("codeFieldName");
										String codeValue= mapList.get(FieldName);
										if(baseUtil.isNullString(codeValue)){
											codeValue=ob.optString("codeName");
										}else{
											codeValue=codeValue+";"+ob.optString("codeName");
										}
										mapList.put(FieldName, codeValue);
									}
								}
								// Message 0 is posted even when both arrays were empty;
								// DoHandleMsg then checks IsWorkInfoOk before building.
								SendLocaMsg(0, "");
							}else{
								SendTipMsg("数据错误");
							}
						}else{
							SendTipMsg("发生网络错误，请检查网络或服务器");
						}
						
					}
				},0,new String[]{"wotId",wo_wotId+""});
		
	}
	
	@Override
	public void DodynamicReceiver(int msgType, Intent intent) {

	}
	
	@Override
	public void DoHandleMsg(Message msg) {
		switch (msg.what) {
		case 0: // 根据已有的数据进行初始化
			// Incomplete definitions leave the page empty without a message.
			if(workInfo.IsWorkInfoOk()){
				initData();
			}
			break;
		case 1: // 弹出提示
			StringUtils.toast(mContext, ""+msg.obj);
			break;
		case 9: // 关闭当前页面
			finish();
			break;
		case 2:
			// Candidate list posted by selectUser. The display names are gathered in list order,
			// and the dialog appears only when the list is non-empty.
			List<WorkUserInfo> WorkUserList=(List<WorkUserInfo>) msg.obj;
			
			String[] param=new String[WorkUserList.size()];
			for(int i=0;i<WorkUserList.size();i++){
				param[i]=WorkUserList.get(i).getExteName();
			}
			if(WorkUserList!=null && WorkUserList.size()>0){
				MyDialog.showDialogSelect(mContext, "选择人员", new InterfaceDialog() {
					
					@Override
					public void CallDialog(String no_, Object obj_) {
						List<WorkUserInfo> WorkUserList=(List<WorkUserInfo>) obj_;
						if(baseUtil.isNumeric(no_)){
							int nn=Integer.parseInt(no_);
							// A parsed index outside the list is ignored, so no submission
							// happens.
							if(nn<WorkUserList.size()){
								SubmitUser(WorkUserList.get(nn).getExteId());
							}
						}
						
					}
				},WorkUserList, -1, param);
			}
			break;
		}

	}

	private void clearData() {

	}
	/**
	 * 提交下一步
	 * @param userId
	 */
	private void SubmitUser(long userId){
		//获取数据
		List<Object> params=getParams_2();
		// The same update endpoint as SaveData, but ispost 1 and next_exteId make it a submit to
		// the chosen user; no change check is done here.
		params.add("ispost");
		params.add(1);
		params.add("next_exteId");
		params.add(userId);

		HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/UpdateWorkOrder.json", new CallHttpBack() {
			
			@Override
			public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
				if(ec==0){
					
					MyJson js=new MyJson(rest);
					if(js.getCode()==0){
						SendTipMsg("提交成功");
						// Advances the local step only; the form is not rebuilt.
						wo_step++;
					}else{
						SendTipMsg("错误:"+js.getErrorMsg());
					}
				}else{
					SendTipMsg("网络或权限错误");
				}
			}
		},0, params);
		
	}

	/**
	 * 根据已有的数据进行初始化
	 */
	private void initData() {
		RemoteCustomerBo rcbo =MYSP.getInstance().getRemotebo(wo_custId);
		// If customer info is missing on the first call, it is requested once. Whatever the
		// result, message 0 re-enters initData, which then takes the build branch.
		if(rcbo==null && firstload ){
			//再去尝试加载
			RemoteCallActivity.getInstance(mContext).getRemoteInfo(wo_custId, new netObjectNoity() {
				
				@Override
				public void netObjectNoity(int no_, String error_, Object obj_) {
					msgHandle.sendEmptyMessage(0);
				}
			});
			firstload = false;
		}else{
			//加载 值
			List<StepFieldInfo> list=workInfo.getWorkstep_field_List();
			int oldIndex=0;
			// The displayed step comes from the loaded row, not from wo_step, so local step
			// changes do not alter which fields are editable.
			int stepIndex=WorkOrderRest.optInt("woStepId");
			
			listbo.clear();
			for (StepFieldInfo info : list) {
				// Only steps up to the order's current step are shown. A separator line is added
				// whenever wosIndex differs from the previous one, and the first step gets one too
				// since oldIndex starts at 0.
				if(stepIndex>=info.getWosIndex()){
					if(oldIndex!=info.getWosIndex()){
						//换行
						dynamicUtils.addLineView(ll_content);
						oldIndex=info.getWosIndex();
					}
					//获取 控件信息
					tableColumnVo vo=getTableColumnVo(info.getWof_fieldName());
					if(vo!=null){
						// Code values are looked up by field name plus "_" plus type id.
						vo.setListparavalue(workInfo.getStep_field_codeVaue(info.getWof_fieldName()+"_"+info.getWos_wotId()));
						String aValue=WorkOrderRest.optString(info.getWof_fieldName());
						//特殊处理 姓名，公司等信息
						int botype=-1;
						// An empty customer name or company is filled from the customer record
						// when available. botype 0 hides such fields only in the editable branch;
						// read-only steps still show them.
						if(baseUtil.isNullString(aValue) && "custName".equals(info.getWof_fieldName())){
							if(rcbo!=null){
								aValue=rcbo.getUserName();
							}
							botype=0;//  不显示
						}else if(baseUtil.isNullString(aValue) && "custCorpName".equals(info.getWof_fieldName())){
							if(rcbo!=null){
								aValue=rcbo.getUserCorp(1);
							}
							botype=0;//  不显示
						}else if(info.getWof_fieldName().indexOf("_exteName")>0){
							botype=0;//  不显示
						}
						DynamicBo bo =dynamicUtils.getDynamicBo(vo,aValue);
						 
						// Only fields of the current step in opType 1 become inputs and join
						// listbo; earlier steps are shown as text.
						if(stepIndex==info.getWosIndex() && this.opType==1 ){
							if(botype!=0){
								dynamicUtils.addLoad(ll_content, bo);
								listbo.add(bo);
							}
						}else{
							dynamicUtils.LoadTextView(ll_content, bo);
						}
					}
				}
			}
		}
	}

	/**
	 * Exact-name linear search over the type's columns; returns null if none matches, and initData
	 * then skips the field.
	 */
	private tableColumnVo getTableColumnVo(String fieleName){
		tableColumnVo ret=null;
		for (tableColumnVo vo : workInfo.getFieldList()) {
			if(vo.getFieldName().equals(fieleName)){
				ret=vo;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 选择用户
	 * @param index
	 * @param wotId
	 */
	private void selectUser(int index,long wotId){
		// Requests candidates for the given step. Rows with isdept equal to 1 are left out, and
		// the rest are passed to DoHandleMsg as message 2. Failures and empty results show
		// nothing.
		HttpManager.getInstance(mContext).CallHttpInterface_Url("/workordermanager/getdeptpersontree.json", new CallHttpBack() {
			
			@Override
			public void CallHttpResult(int ec,String rest,Map<String, Object> param) {
				if(ec==0){
					
					MyJson js=new MyJson(rest);
					if(js.getCode()==0){
						JSONArray pm=js.getRoot().optJSONArray("rows");
						if(pm!=null && pm.length()>0){
							List<WorkUserInfo> WorkUserList=new ArrayList<WorkUserInfo>();
							for (int i = 0;i<pm.length();i++) {
								if(pm.optJSONObject(i).optInt("isdept")!=1){
									WorkUserList.add(new WorkUserInfo(pm.optJSONObject(i)));
								}
							}
							SendLocaMsg(2,WorkUserList);
						}
					}
				}
			}
		},0, "wotId",wotId+"",
        		"wosIndex",index+"");
		
	}
	
}

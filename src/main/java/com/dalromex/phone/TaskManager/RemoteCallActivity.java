/*
 * Singleton helper that opens the app's screens from a stored Context (web pages, a customer info
 * screen, a work order screen) and fetches one customer record over HTTP. openUrl and
 * openRemoteCall do not start activities themselves: they post a Message to msgHand, and
 * handleMessage starts the activity on the Looper of the thread that first created the instance.
 * Message code 1 carries a JSONObject with title, url and phone. Code 3 carries a phonePama and,
 * depending on a stored edit type, opens either RemoteCallInfoActivity or a customer web page.
 * getRemoteInfo saves the first customer row it receives to MYSP and then notifies the caller.
 */
package com.dalromex.phone.TaskManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.call.RemoteCallInfoActivity;
import com.dalromex.phone.ui.activity.order.WorkOrderManager;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***  对第三方打开网页进行了 封装   本程序的主界面管理器 
 * 1 支持打开一个文本链接
 * 2 通过电话号码打开 一个界面
 */
public class RemoteCallActivity {
	/**
	 * Context given to the first getInstance call; later calls keep this one. Every start below
	 * adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the Context is not an Activity.
	 */
	private Context mContext;
	 /**
	  * 创建了一个handle  来处理所有 跟 主界面的交互 
	  */
	 private Handler msgHand = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
		
			 switch ( msg.what){
			
			    //  新增一个 WebView 来打开链接
			    case 1:
			    	// getString throws if url is missing, so the catch logs the error and nothing
			    	// opens; a missing title or phone becomes an empty string through optString.
			    	JSONObject json = (JSONObject) msg.obj;
			    	try {
						startNewVebView(json.optString("title"), json.getString("url"), json.optString("phone"));
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
				break;
				case 3:    //  显示callInfo 的页面 
					// obj is the phonePama built in SendRemoteActivityMsg; only its phone and name
					// are read here.
					phonePama aNode=(phonePama)msg.obj;
					  //   1 判断一下  当前的 打开方式 
					int netType = MYSP.getInstance().getCust_EditType(mContext);
					     if ( netType ==0 )
					     {    //  显示框
					    	  openRemoteCallInfoActivity(aNode); 
					     }
					     else
					     {
					    	// 自定义URL 
					    	String aUrl=MYSDK.getInstance().getAllUrl("/ai/customer/custinfo.html");
					    	// The phone is URL-encoded so that characters such as + or spaces stay
					    	// intact as a query value.
					    	aUrl+="&style=4&phone="+URLEncoder.encode(aNode.getPhone());
					    	// Goes back through openUrl, so a second message, code 1, is queued
					    	// and handled after this one.
					    	openUrl("", aUrl, aNode.getPhone());
					    	 
					     }
				break;
			 }

			super.handleMessage(msg);
		}
	 };
	 
	 // 单实例 处理
	  private static  RemoteCallActivity  instance=null;
	  private RemoteCallActivity(Context c)
	  {
		mContext=c;
		
	  }
	  /**
	   * Creates the instance lazily; the Context passed on any later call is ignored.
	   */
	  public static RemoteCallActivity getInstance(Context c)
	  {
		  if (instance ==null )
		  {
			  instance=new RemoteCallActivity(c); 
		  }
		  return instance;
	  }
	  

	   // 打开一个 工单 
	  public void  openWorkOrder(long cdtId)
	  { 
			Intent aInt=new Intent();
			// The id is passed as a string under the key "wordId", along with fixed url, title and
			// opType 1 extras.
			aInt.putExtra("wordId", ""+cdtId);
			aInt.putExtra("url", "http://www.baidu.com");
			aInt.putExtra("title", "工单");
			aInt.putExtra("opType", 1);
			aInt.setClass(mContext, WorkOrderManager.class);
			aInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(aInt);
  	   }
	  
	   /**  打开一个 用户视图 
	    *  显示 callInfo 界面 或者 自定义的 客户信息网页
	    * @param name
	    * @param phone
	    */
	  public void openRemoteCall(String name,String phone)
	  {
          getRemontePhone(name,phone);
	  }
	    /**
	     *  打开一个 网址
	     * @param title  标题
	     * @param url  打开的地址
	     * @param phone  
	     */
	   public void openUrl(String title,String url,String phone)
	   {
		    // Posting instead of starting the activity here keeps every WebView start inside
		    // handleMessage case 1; if a JSON put fails, no message is sent.
		    Message msg = new Message();
		    JSONObject json = new JSONObject();
		    try {
		    	json.put("title", title);
		    	json.put("url", url);
		    	json.put("phone", phone);
		    	   	msg.obj = json;
		    	   	msg.what = 1;
		    	   	msgHand.sendMessage(msg);
			} catch (JSONException e) {		
				e.printStackTrace();
			}
	   }
	   	//  开启一个 新的 android view 来显示内容 
		private void startNewVebView(String title,String url,String phone){
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("phone", phone);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(mContext, WebViewActivity.class);
            mContext.startActivity(intent);
		}
			/***   封装一些数据 放到 phonePAMA 中 
			 * 
			 * @param what
			 *            1 打开网页  3 显示客户信息界面
			 * @param phone
			 * @param name
			 * @param custId
			 */
		private void SendRemoteActivityMsg(int what, String phone, String name,
				long custId) {
				// Wraps the values in a phonePama and posts it with the given code; in this class
				// only getRemontePhone calls it, with code 3.
				phonePama ap = new phonePama();
				ap.setName(name);
				ap.setPhone(phone);
				ap.setId(custId);
				Message msg = new Message();
				msg.obj = ap;
				msg.what = what;
				msgHand.sendMessage(msg);
			}
		 /****
		  *  发消息 显示客户的信息
		  * @param name
		  * @param phone
		  */
		  	private void getRemontePhone(String name,String phone)
		{
		 
		  
			// The customer id is 0 because the code 3 branch reads only the phone and the name.
			SendRemoteActivityMsg(3,phone,name,0);

		}
		 
			 
			
		 	//  打开一个 客户信息 窗口 
			private void openRemoteCallInfoActivity(phonePama param)
			{
				Intent intent = new Intent();
            	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.putExtra("phone", param.getPhone());
            	intent.putExtra("name", param.getName());
            	intent.setClass(mContext, RemoteCallInfoActivity.class);
            	mContext.startActivity(intent);
			}

			/***   根据 部设置相关信息
			 * @param rbo
			 * @param obj
			 */
			private void setRemoteVo(RemoteCustomerBo rbo,JSONObject obj)
			{
				 
				// Copies customer fields from one JSON row; optString gives an empty string for
				// any absent key.
				rbo.setUserCorp(obj.optString("custCorpName"));
	 
	 
				rbo.setUserName(obj.optString("custName"));
	 
				rbo.setUserType(obj.optString("custType"));
	 
				rbo.setCustMemo(obj.optString("custMemo"));
				
				 // The primary phone is overwritten only when cpPhone is non-empty, so a value
				 // already on rbo survives; cpPhone1 is copied even when it is empty.
				 if (!baseUtil.isNullString(obj.optString("cpPhone")))
				 {
					rbo.setUserPhone(obj.optString("cpPhone"));
				 }
	 
				rbo.setUserPhone1(obj.optString("cpPhone1"));
				
				 // 防止为空的情况
				 String custId=obj.optString("custId");
				// Guards Long.parseLong against missing or non-numeric ids: "123" gives 123, and
				// any value isNumeric rejects gives 0.
				if(baseUtil.isNumeric(custId))
				{
					rbo.setId(Long.parseLong(custId));
				}
				else
				{
					rbo.setId(0);
				}
			}

			// 获取 远程 信息 
			public void   	getRemoteInfo(long custId,final netObjectNoity objectNoity )
			{
					HttpManager.getInstance(mContext).CallHttpInterface("getCustomerById", new CallHttpBack(){

						@Override
						public void CallHttpResult(int tCode, String sResult,Map<String, Object> tempMap) {
					    
							// The saved customer changes only when the transport code is 0, the
							// JSON code is 0 and rows_customer is non-empty; only the first row is
							// used.
							if ( tCode == 0 )
							{   
							    MyJson js=new MyJson(sResult);
							    if ( js.getCode() == 0 )
							    {    RemoteCustomerBo bo=new RemoteCustomerBo();
								     JSONArray p=js.getRoot().optJSONArray("rows_customer");
									 if ( p!=null &&p.length()>0)
									 {  
										 setRemoteVo(bo,p.optJSONObject(0));
								         MYSP.getInstance().saveRemoteBo(bo);	
									 } 
							    }
							}
							// The listener always gets code 0, even after a network or parse
							// failure, so callers learn whether data arrived only by reading MYSP.
							if ( objectNoity !=null )
							{
								objectNoity.netObjectNoity(0, "", null);
							}
						}
						
					}, 0, "custId", custId);
			}
			 
}

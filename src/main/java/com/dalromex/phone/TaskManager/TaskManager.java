/*
 * Drives group dialing of a call task on a single background worker. CallGroupPhone starts the
 * worker once; it loops forever, blocks on objWait until WaitNotify wakes it, then reads the
 * current task from MYSP and tries to dial. A wake with type 2 first sleeps for the task's send
 * interval (at least 2 seconds) and reads the task again. Dialing goes ahead only while the SDK
 * phone state is 0: a locally stored number is dialed, or else the next batch is fetched, saved,
 * marked as taken, and the worker is woken with type 1. When nothing can be done, the worker
 * re-arms itself with type 2, which gives a timed retry.
 */
package com.dalromex.phone.TaskManager;

import android.content.Context;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.logic.RunnableManager.RunnableInterface;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.CallTaskDataInfo;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

import java.util.Map;

import org.json.JSONArray;

public class TaskManager {

	
	/**
	 * Kind of the latest wake: 2 adds the send-interval delay before dialing, any other value
	 * dials at once. It is written only while holding objWait.
	 */
	private int type=0;
	private boolean notified=false;   //   唤醒已到, 线程尚未等待时也不丢失
	/**
	 * The first CallGroupPhone sets it to 1 and nothing resets it, so later calls start no second
	 * worker.
	 */
	private int Single=0;   //   是否仅仅 开启一次 
    /**
     * Monitor shared by the worker loop and WaitNotify; type and notified are changed only while
     * it is held.
     */
    private Object objWait=new Object();
    private static TaskManager instance = null;
    
    private TaskManager()
    {
    	
    }
    
	public static TaskManager getInstance(){
		if(instance == null){
			instance = new TaskManager();
		}
		return instance;
	}	
	
	
	//   开启线程
	public synchronized void CallGroupPhone(final Context ctx)
	{
		      if (Single <=0)
		      {
		    	  Single=1;
		    	  HttpManager.getInstance(ctx).exec(
		    			  new CallRunnable(ctx, new RunnableInterface(){

							@Override
							public void onRunableBack(Object o) {
								Context ctx=(Context)o;
								   for(;;)
								   {    
									   //  等待 消息到来
									  synchronized (objWait) 
									   {
										  try {
											// The flag lets a wake that arrives before the worker
											// waits still count, and clearing it gives one pass
											// per wake; several WaitNotify calls before the worker
											// runs merge into one pass that uses the last type.
											if (!notified)
											{
												objWait.wait();
											}
											notified=false;
										} catch (InterruptedException e) {
											 
											// An interrupt is only logged, and the pass continues
											// as if the worker had been woken.
											e.printStackTrace();
										}
										 
										 // The task read, the sleep and the dial all happen while
										 // objWait is held, so WaitNotify callers on other threads
										 // block until the pass ends.
										 TaskDataInfo info= MYSP.getInstance().getTaskNode();
										 if ( info !=null)
										 {   
											 if ( type ==2 )
											 {
												// Example: an interval of 5 sleeps 5000 ms; 0 or 1
												// is raised to 2, which sleeps 2000 ms.
												int nn= info.getSendInterval();
												if ( nn  < 2)
												{
													nn=2;
												}
												sleep(nn * 1000 );
												// the task is read again: one stopped during the wait dials no more
												info = MYSP.getInstance().getTaskNode();
											 }
											 // info can be null here if the task was cleared
											 // during the sleep; CallPhone then queues another
											 // type 2 pass, and that pass finds no task and waits.
											 CallPhone(ctx, info); 
										 }
									   }
								   }
							}
		    		  }));
		      }
	}
	
	private void CallPhone(Context ctx,TaskDataInfo info)
	{    
		  // ret records whether a dial or a fetch started. A null task, a phone state other than
		  // 0, or a failed branch leads to WaitNotify(2), which this worker calls on itself, so
		  // its next loop skips the wait and sleeps for the interval.
		  boolean ret=false;
		 if (info !=null)
		 { 
			 //  提取队列里是否有值
			 if ( MYSDK.getInstance().getPhoneState() == 0 )
			 {  
				  
				 // Looks up a stored number for this task id; an empty result means none is left
				 // locally, so the server is asked for the next batch.
				 String  phone=SDKDATA.getData(ctx).getTaskInfoPhone(info.getId());
				 if (baseUtil.isNullString(phone)   )
				 {   
					 getCallGroupPhone(ctx, info.getId()); 
					 ret=true;
				 }
				 else
				 { 
					// 调用一个 电话拨打接口
					CallPhone.getInstance(ctx).CallTel(phone, 0);
					ret =true;
				 }
			 }
			 
		 }
		 
		 if (!ret)
		 {
			 //   执行不满足  直接 发送
			 WaitNotify(2);
		 }
		 
	}

	/**   唤醒 等待中的 线程 
	 * @param n  1 开始一次请求  2单纯一次长休息请求 
	 */
	public void  WaitNotify(int n)
	{
		 
		 // The type and the pending flag are set under the monitor before notifying, so a worker
		 // that is not waiting yet still sees the wake. 1 dials immediately; 2 delays by the send
		 // interval.
		 synchronized (objWait)
		 {
			 type=n;
			 notified=true;
			 objWait.notifyAll();
		 }
		 
		 
	}
	
	private void  getCallGroupPhone(final Context ctx,long ctkId)
	{
		 //  调用接口 
		HttpManager.getInstance(ctx).CallHttpInterface("getCallTaskDetail", new CallHttpBack(){

			@Override
			public void CallHttpResult(int tCode, String sResult,
					Map<String, Object> tempMap) {
				   // ret stays null on success. Any text means the task ends: the saved task is
				   // cleared and the text is broadcast to the activity and to the service.
				   String  ret= null;
				   if ( tCode == 0 )
				   { 
					  MyJson js=new MyJson(sResult);
					  if ( js.getCode() == 0 )
					  {
						  JSONArray pm=js.getRoot().optJSONArray("rows");
						  if ( pm!=null &&pm.length()>0 )
						  {    
							     // Builds a comma-separated id list; rows with ids 7, 8 and 9 give
							     // "7,8,9", which is then reported as taken.
							     String ctdIds="";
							     for (int i=0;i<pm.length();i++)
							     { 
							    	 
							    	// Each row is stored under the task id ctkId so that
							    	// getTaskInfoPhone can return its number on the next pass.
							    	CallTaskDataInfo info=new CallTaskDataInfo(pm.optJSONObject(i)); 
							    	 //  保存到数据库
							        SDKDATA.getData(ctx).SaveCallTaskData(info,ctkId);
									
							        if ("".equals(ctdIds))
							        {
							        	ctdIds=""+info.getId();
							        }
							        else
							        {
							           ctdIds+=","+info.getId();	
							        }
							        
							     } 
							    //    更新 拿去过 号码 
							     HttpManager.getInstance(ctx).CallHttpInterface("updateCallTaskDetail", null, 0, "ctdIds", ctdIds);
							     // Wakes the worker with type 1 so a newly saved number is dialed
							     // without the interval delay.
							     WaitNotify(1);
						    
							     
						  }
						  else
						  {
							  //   功能已经做完 
							  ret="这个任务已经没有可以拔打的号码";
						  }
					  }
					  else
					  {
						  ret="内部错误："+js.getErrorMsg();
					  }
					   
				   }
				   else
				   {
					   ret="网络错误，不能查询到要拔打的电话";
				   }
				   
				   if ( !baseUtil.isNullString(ret))
				   {    
					    //    首先清理一下
					    MYSP.getInstance().setTaskNode(ctx, null);
						MessageManage.SendActivityMsg(PhoneConst.BroadcastMessage.SendGroupCallOK,ret,ctx);
						MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, ret, ctx);
				   }
			    
			}
			
		}, 0, "ctkId", ctkId,"isUpdate",1);
	}
	

	/**
	 * Sleeps n milliseconds; an interrupt ends the sleep early and is only logged.
	 */
	private void  sleep(int n)
	{
		 try {
			Thread.sleep(n);
		} catch (InterruptedException e) {
			 
			e.printStackTrace();
		}
	}
	
}

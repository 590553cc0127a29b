/*
 * Singleton that allows one recording at a time and keeps a status object for each recording id.
 * StartRecord creates and starts an AudioRecordThread that writes its progress into the returned
 * JSONObject. The same object stays in uplist, so getInfo can return it after the recording has
 * ended. stop uploads and stopAll discards the current recording, and both free the slot for a new
 * one.
 */
package com.dalromex.phone.UtilRecord;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordHelper 
{
 
	private static RecordHelper inner=null;
	private AudioRecordThread   	 	 	audioRecordThread;
	private Map<String,JSONObject>  uplist=null;
  
	private  long   key;
	
	/**
	 * Ids start from the construction time in milliseconds and rise by one per recording; created
	 * at 1000, the ids are 1001, 1002 and so on.
	 */
	private long  nextKey()
	{
		return  ++key;
	}
	
	private RecordHelper()
	{
		uplist=new  HashMap<String,JSONObject>();
		key=System.currentTimeMillis();
	}
	

	 // 开始 录音 
	 public JSONObject StartRecord(Context mContext) throws JSONException
	 {
		     JSONObject  obj=new  JSONObject("{}");
		     // While a recording runs, another call returns code 1 with a message and no recordId,
		     // and nothing is stored.
		     if (audioRecordThread ==null )
		     {
		    	   audioRecordThread = new AudioRecordThread(mContext,obj);
		    	   audioRecordThread.start();
				   obj.put("code", 0);
				   String id = ""+nextKey();
				   obj.put("recordId", id);
			       uplist.put(id, obj);
		     } 
		     else
		     {
		    	    obj.put("code",1);
			        obj.put("message", "正在录音，不能重复使用");
		     }
		      
	       return  obj;
	 }
	 
	    
	 public void   stopAll()
	 {
		  if ( audioRecordThread!=null)  
         {
			    audioRecordThread.stopRecord(false);
                 // Dropping the reference frees the slot at once; the old thread keeps running
                 // until it has deleted its file.
                 audioRecordThread=null;
         } 
	 }
 
	 // 获取 录音信息  
	 public  JSONObject   getInfo(String fileId)
	 { 
		 return uplist.get(fileId);
	 }
	 
	 
	 //   暂停 录音  继续 录音 
	 public boolean setPause()
	 {
		 boolean ret=false;
	     if ( audioRecordThread!=null)  
         { 
                 audioRecordThread.setPause();
                 ret=true;
         } 
	     return ret;
	 }
	 
	 //  停止 录音  
	 public boolean stop()
	 {
		 boolean  ret=true;
		 if ( audioRecordThread!=null)  
         {
			    audioRecordThread.stopRecord(true);
                // The thread goes on to upload in the background, so true means only that a stop
                // was issued.
                audioRecordThread=null;
         }
		 else
		 {
			 ret=false;
		 }
		 
		 return   ret;
	 }
	 
	 //    判断是否已经暂停了  
	 public   boolean IsPause()
	 {
		 boolean  ret=false;
		 if ( audioRecordThread!=null)  
         {
			  ret=audioRecordThread.getPause();
         }
		 return  ret;
	 }
	
	
	public static RecordHelper getInner()
	{
		if (inner==null)
		{
			inner=new RecordHelper();
		}
		return inner;
	}
}

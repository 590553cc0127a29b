/*
 * Process-wide entry point that builds background HTTP work and routes it to four executors. File
 * uploads, waterline requests and call-record requests each run one at a time, while general
 * interface calls use an unbounded pool. Callers pass a function name and alternating key/value
 * arguments, and the URL comes from MYSDK. Results arrive through the given CallHttpBack on a pool
 * thread, and the size getters report each executor's pending count.
 */
package com.dalromex.phoneSdk.pool;

import android.content.Context;

import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.util.baseUtil;
import com.dalromex.phoneSdk.vo.UpFileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HttpManager {
	
	private static HttpManager instance ;
	private Context ctx ;
	private String UpFileUrl = "upload_record_file_var0827";
	/**
	 * A pool size of 1 runs uploads, waterline and call-record requests one after another in
	 * submission order; a size of 0 gives an unbounded cached pool.
	 */
	private HttpInterfaceManager FileManager = new HttpInterfaceManager(1);
	private HttpInterfaceManager WaterlineManager = new HttpInterfaceManager(1);
	private HttpInterfaceManager InterfaceManager = new HttpInterfaceManager(0);
	private HttpInterfaceManager CdrRecordManager = new HttpInterfaceManager(1);

	private int loginLine ; 
	private HttpManager(Context aContext){
		ctx = aContext;
		// Sent as loginLine with every waterline request from this instance; Math.abs leaves
		// Integer.MIN_VALUE negative, so the value is non-negative except in that one case.
		loginLine = Math.abs(new Random().nextInt());  
	}
	
	public static HttpManager getInstance(Context aContext){
		
		// The first caller's context is kept, and contexts passed by later callers are ignored.
		if(instance == null){
			
			instance = new HttpManager(aContext);
		}
		
		return instance;
	}
	
	/** 录音异步接口任务 */
	public int getFileDataSize(){
		return FileManager.getSize();
	}
	
	/** 话单接口任务 */
	public int getCdrDataSize(){
		return CdrRecordManager.getSize();
	}
	
	/** 水位线异步接口任务 */
	public int getWaterLineSize(){
		return WaterlineManager.getSize();
	}
	
	/** 添加异步上传录音接口任务 */
	public boolean AddUpFile(long id,String aFile,List<Object> apList,CallHttpBack onBack){
		
		UpFileData aData = new UpFileData(ctx);
		aData.setId(id);
		aData.setFile(aFile);
		aData.setOnCallBack(onBack);
		aData.setParams(apList);
		aData.setUrl( MYSDK.getInstance().getRootUrl(UpFileUrl));
		FileManager.addWork(new UpFileWork(aData));
		
		// Returns true whatever happens; the upload outcome is reported only through onBack.
		return true ;
	}
	
	/** 添加异步接口任务 */
	public void CallHttpInterface(String funcName,CallHttpBack onBack,Object ...objects){
		InterfaceWork aWork = new InterfaceWork(ctx);
		aWork.setHttpUrl(MYSDK.getInstance().getInterFaceUrl(funcName));
		aWork.setOnBack(onBack);
		aWork.setType(1);
		
		// A blank function name marks the work with error 1, so doWork sends no request and
		// reports that error to the callback instead.
		if(baseUtil.isNullString(funcName)){
			aWork.setError(1);
		}
		
		aWork.setWsParam(getParams(objects));
		
		InterfaceManager.addWork(aWork);
	}
	
	/** 添加异步话单接口任务 */
	public void CallCdrRecordInterface(String funcName,CallHttpBack onBack,Object ...objects){
		InterfaceWork aWork = new InterfaceWork(ctx);
		aWork.setHttpUrl(MYSDK.getInstance().getInterFaceUrl(funcName));
		aWork.setOnBack(onBack);
		aWork.setType(1);
		
		if(baseUtil.isNullString(funcName)){
			aWork.setError(1);
		}
		
		aWork.setWsParam(getParams(objects));
		CdrRecordManager.addWork(aWork);
	}
	
	/** 添加异步水位线接口任务 */
	public void CallHttpInterface_waterline(CallHttpBack onBack){
		InterfaceWork aWork = new InterfaceWork(ctx);
		aWork.setHttpUrl(MYSDK.getInstance().getInterFaceUrl("getLongWaterLine"));
		aWork.setOnBack(onBack);
		aWork.setType(1);
		
		// The waterline request carries only these fixed fields and takes no caller arguments.
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("loginType", "jsonpLogin");
		params.put("client", 2);
		params.put("loginLine", loginLine);	

		
		aWork.setWsParam(params);
		WaterlineManager.addWork(aWork);
	}
	
	/** 将键值交替排列的参数转为Map,空值忽略 */
	private Map<String, Object> getParams(Object ...objects){
		// Values at even positions become keys through string concatenation, so a null key becomes
		// "null". For example, ("phone", "138", "name", null, "age", 3) yields {phone=138, age=3},
		// because a null value, or a string that isNullString rejects, drops its key. A trailing
		// key without a value is ignored, and a repeated key keeps its last value.
		Map<String, Object> rst = new HashMap<String,Object>();
		String Param = "";
		int n = 0 ;
		
		if(objects != null){
			for(Object temp : objects){
				if(n % 2 == 0){
					
					Param = temp + "" ;
				}else {
					if(temp instanceof String){
						if(!baseUtil.isNullString((String) temp)){
							rst.put(Param, temp);
						}
					}else{
						if(temp != null){
							rst.put(Param, temp);
						}
					}
				}
				n++;
			}
		}
		
		return rst;
	}

}

/*
 * Process-wide entry point that turns call requests into queued HTTP jobs. Each public call builds
 * an InterfaceWork or UpFileWork, resolves the URL through MYSDK, packs the trailing arguments
 * into a parameter map with getParams, and hands the job to one of two HttpInterfaceManager pools.
 * Results come back on pool threads through the CallHttpBack passed in. Uploads share a
 * single-thread pool and run in submission order, while interface calls go to a cached pool and
 * may finish in any order.
 */
package com.dalromex.phone.logic.httpInterface;

import android.content.Context;

import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private static HttpManager instance;
    private Context ctx;
    private ExecutorService taskPool = null;
    private String UpFileUrl="upload_record_file_new";
    private String DownFileUrl="/voip/file/downloadfile.html?fileType=record&filePath=";
    private HttpInterfaceManager FileManager;
    private HttpInterfaceManager businessThreadPool;
    private Map<Long,ResultData> ResultList;
    /**
     * Seeded with the current time and raised by one in getResultId, so ids keep increasing within
     * a run.
     */
    private long ResultId;

    private HttpManager(Context c) {
        // Runs the CallRunnable jobs passed to exec on up to five threads, apart from the HTTP
        // pools.
        taskPool = Executors.newFixedThreadPool(5);
        ResultList = new HashMap<>();
        ResultId = System.currentTimeMillis();
        // A size of 1 makes file uploads run one at a time in submission order; 0 gives business
        // calls a cached pool.
        FileManager = new HttpInterfaceManager(1);
        businessThreadPool = new HttpInterfaceManager(0);
        ctx = c;

    }

    private long getResultId(){
        ResultId++;
        return ResultId;
    }

    public void exec(CallRunnable aCall){
        taskPool.execute(aCall);
    }

    /**
     * Creates the single instance on first use; the context from the first call is kept and later
     * ones are ignored.
     */
    public static HttpManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new HttpManager(ctx);
        }
        return instance;
    }

    public void SendSmsMessage(CallHttpBack onBack,String... sParams) {
        InterfaceWork aWork = new InterfaceWork(ctx);
        aWork.setHttpUrl(getInterFaceUrl("addSmsRecord"));
        aWork.setOnBack(onBack);
        // Always uses type 1; getParams(String...) reads sParams as key, value pairs.
        aWork.setType(1);
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }

    //上传签名
    public boolean upSignData(long key,String aFile, CallHttpBack onBack,Object... sParams) {
        UpFileData aData = new UpFileData(ctx);
        aData.setId(key);
        aData.setFile(aFile);
        List<String> list = new ArrayList<>();
        // Each value is turned into text, so a null becomes "null" rather than being dropped.
        for (Object l:sParams) {
            list.add(""+l);
        }
        aData.setParams(list);
        aData.setOnCallBack(onBack);

        aData.setUrl(MYSDK.getInstance().getInterFaceUrl("upSignPhone"));
        FileManager.addWork(new UpFileWork(aData));
        // Returns true whatever happens; the real result arrives through onBack.
        return true;
    }

    public boolean AddUpFile_WorkOrder(String aUrl,String FieldName, String aFile, CallHttpBack onBack,String... params){
        UpFileData aData = new UpFileData(ctx);
        aData.setId(System.currentTimeMillis());
        aData.setFieldName(FieldName);
        aData.setFile(aFile);
        aData.setOnCallBack(onBack);
        // aUrl is completed by MYSDK.getAllUrl; params keep their order, and null entries are
        // kept.
        aData.setUrl(MYSDK.getInstance().getAllUrl(aUrl));
        List<String> list = new ArrayList<>();
        for (String ss:params) {
            list.add(ss);
        }
        aData.setParams(list);
        FileManager.addWork(new UpFileWork(aData));
        return true;
    }

    public void CallHttpInterface_Url(String aUrl,CallHttpBack onBack,int Type,Object... sParams){
        InterfaceWork aWork = new InterfaceWork(ctx);
        aWork.setHttpUrl(MYSDK.getInstance().getAllUrl(aUrl));
        aWork.setOnBack(onBack);
        aWork.setType(Type);
        // Checks the raw aUrl, not the completed one; an empty aUrl still queues the job, marked
        // with error 1.
        if(baseUtil.isNullString(aUrl)){
            aWork.setError(1);
        }
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }

    public void CallHttp_Url(String aUrl,CallHttpBack onBack,int Type,Object... sParams){
        InterfaceWork aWork = new InterfaceWork(ctx);
        // Unlike CallHttpInterface_Url, uses aUrl as given, without MYSDK completion.
        aWork.setHttpUrl(aUrl);
        aWork.setOnBack(onBack);
        aWork.setType(Type);
        if(baseUtil.isNullString(aUrl)){
            aWork.setError(1);
        }
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }

    /**
     * In this List overload, getParams(List) reads the pairs and keeps null and empty values.
     */
    public void CallHttpInterface_Url(String aUrl,CallHttpBack onBack,int Type,List<Object> sParams){
        InterfaceWork aWork = new InterfaceWork(ctx);
        aWork.setHttpUrl(MYSDK.getInstance().getAllUrl(aUrl));
        aWork.setOnBack(onBack);
        aWork.setType(Type);
        if(baseUtil.isNullString(aUrl)){
            aWork.setError(1);
        }
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }

    /**
     * Java picks this overload when every trailing argument is a String; mixed types go to the
     * Object version below.
     */
    public void CallHttpInterface(String funcName,CallHttpBack onBack,int Type,String... sParams){
        InterfaceWork aWork = new InterfaceWork(ctx);
        aWork.setHttpUrl(getInterFaceUrl(funcName));
        aWork.setOnBack(onBack);
        aWork.setType(Type);
        // Only this function name gets 5000 passed to setReadOutTime.
        if("CheckBlackPhone".equals(funcName)){
            aWork.setReadOutTime(1000*5);
        }
        if(baseUtil.isNullString(funcName)){
            aWork.setError(1);
        }
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }
    public void CallHttpInterface(String funcName,CallHttpBack onBack,int Type,Object... sParams){
        InterfaceWork aWork = new InterfaceWork(ctx);
        aWork.setHttpUrl(getInterFaceUrl(funcName));
        aWork.setOnBack(onBack);
        aWork.setType(Type);
        if(baseUtil.isNullString(funcName)){
            aWork.setError(1);
        }
        aWork.setWsParam(getParams(sParams));
        businessThreadPool.addWork(aWork);
    }

    private String getInterFaceUrl(String funcName){
        return MYSDK.getInstance().getInterFaceUrl(funcName);
    }

    /**
     * Reads sParams as alternating key and value. Even positions become keys through string
     * concatenation, and odd positions are their values. Null values, and String values that
     * baseUtil.isNullString flags, are skipped. A later duplicate key overwrites an earlier one,
     * and a trailing key without a value is ignored. For example, ("a", 1, "b", null, "c") gives
     * {a=1}.
     */
    private Map<String,Object> getParams(Object... sParams){
        int n=0;
        Map<String,Object> rst = new HashMap<>();
        String Param = "";
        if(sParams!=null){
            for(Object temp:sParams){
                if(n%2==0){
                    Param = ""+temp;
                }else{
                    if(temp instanceof String ){
                        if(!baseUtil.isNullString((String)temp)){
                            rst.put(Param,temp);
                        }
                    }else{
                        if(temp!=null){
                            rst.put(Param,temp);
                        }
                    }
                }
                n++;
            }
        }
        return rst;
    }

    /**
     * Same pairing, but every value is stored, null included: ["a", null] gives {a=null}.
     */
    private Map<String,Object> getParams(List<Object> sParams){
        int n=0;
        Map<String,Object> rst = new HashMap<>();
        String Param = "";
        if(sParams!=null){
            for(Object temp:sParams){
                if(n%2==0){
                    Param = ""+temp;
                }else{
                    rst.put(Param,temp);
                }
                n++;
            }
        }
        return rst;
    }

    /**
     * Keys are taken as they are, so a null key can be stored; values that baseUtil.isNullString
     * flags are skipped.
     */
    private Map<String,Object> getParams(String... sParams){
        int n=0;
        Map<String,Object> rst = new HashMap<>();
        String Param = "";
        if(sParams!=null){
            for(String temp:sParams){
                if(n%2==0){
                    Param = temp;
                }else{
                    if(!baseUtil.isNullString(temp)){
                        rst.put(Param,temp);
                    }
                }
                n++;
            }
        }
        return rst;
    }


}

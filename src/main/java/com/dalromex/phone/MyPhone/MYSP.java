/*
 * Holds app-wide state in one lazily created instance. This includes the latest map location with
 * its timestamp, the logged-in user's extension info, lookup lists for users, departments and work
 * types, remote customers indexed by id and phone, work orders kept in memory, and a cached copy
 * of the device contact book. Code values flow from the getCodeValues HTTP call through
 * loadCodeValues into setPlanBolist, and are read back by field name with getPlanBolist. Small
 * settings persist in one SharedPreferences file via savesp and getspValue, and the sort and
 * edit-type getters read them with built-in defaults.
 */
package com.dalromex.phone.MyPhone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;

import com.amap.api.location.AMapLocation;
import com.dalromex.phone.TaskManager.TaskManager;
import com.dalromex.phone.info.ExtUserInfo;
import com.dalromex.phone.info.VoipCodeVo;
import com.dalromex.phone.info.tableColumnVo;
import com.dalromex.phone.info.workInfo.WorkInfo;
import com.dalromex.phone.info.workInfo.WorkTypeInfo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.model.bo.PlanBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.HanziToPingyin;
import com.dalromex.phone.util.MyMap;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.DialogInfoVo;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  用于系统全局数据存储控制
 */
public class MYSP {
    /**
     * Code values grouped by their codeFieldName; replaced as a whole through setPlanBolist, which
     * loadCodeValues calls after parsing a getCodeValues response.
     */
    private Map<String,List<PlanBo>> PlanBolist = new HashMap<String,List<PlanBo>>();

    private AMapLocation custLocation = null;
    /**
     * Wall-clock milliseconds of the last setCustLocation call; checkGpsData measures the fix's
     * age from it, and the initial 0 makes any check fail until a location is stored.
     */
    private long lastGpsDataTime = 0;

    private List<DialogInfoVo> userList;
    private List<DialogInfoVo>  deptList;
    private List<WorkTypeInfo>  WorkTypeList;

    private boolean loginIng = false;//登录中...
    private MediaPlayer mediaPlayer;
    private MyMap custMap = new MyMap(2000);
    private Activity SysActivity = null;//存储Activity句柄
    private ExtUserInfo extUserInfo;
    private List<VoipCodeVo> VoipCodeVolist = new ArrayList<VoipCodeVo>();  //获得字典类型

    /**
     * Two indexes over the same RemoteCustomerBo objects, one keyed by the id as a decimal string
     * and one by the user phone; saveRemoteBo writes both.
     */
    private MyMap rcIdList = new MyMap(100);
    private MyMap rcPhoneList = new MyMap(100);
    private Object callLock = new Object();
    private String callCustphone;//拨打电话的电话号码
    private long ContactListTime = 0;//客户电话簿的获得时间
    /**
     * Used as a set of phone numbers already added to ContactList during a refresh; the Integer
     * value is always 1.
     */
    private HashMap<String,Integer> ContactListData = new HashMap<String,Integer>();
    /**
     * Also the lock object in getContactList, and this same instance is what callers receive.
     */
    private Vector<ContactBo> ContactList = new Vector<ContactBo>();

    //工单信息
    private Vector<tableColumnVo> memo_Field_list;

    private boolean upfileStatus = false;//获得文件上传状态 true: 需要重新获得WorkInfo false:不需要重新获得WorkInfo
    private boolean firstPath = true; //是否第一次修改稿程

    //保存临时计划信息
    private Map<Long,WorkInfo> WorkInfoList = new HashMap<Long,WorkInfo>();

    private Map<String, Long> WorkCallPhoneList = new HashMap<String, Long>();

    private static MYSP instance = null;

    private MYSP() {
    }

    //获得定位数据
    public void setCustLocation(AMapLocation lcation){
        this.custLocation = lcation;
        // Stamping the time here is what lets checkGpsData tell a fresh fix from a stale one.
        lastGpsDataTime = System.currentTimeMillis();
    }
    public AMapLocation getCustLocation(){
        return this.custLocation;
    }
    public boolean checkGpsData(){
        // True only when a location exists and was stored less than 30000 ms ago; a fix stored at
        // t=100000 is accepted up to t=129999 and rejected from t=130000.
        return System.currentTimeMillis() - lastGpsDataTime < 30000  &&  custLocation != null ;
    }
    //计划模块

    private TaskDataInfo taskNode;//当前拨号的任务计划

    /**
     * Read-and-reset: after setUpfileStatus(true) the first call returns true and clears the flag,
     * so later calls return false until it is set again.
     */
    public boolean getUpFileStatus() {
        boolean status = upfileStatus;
        this.upfileStatus = false;
        return status;
    }
    public void setActivity(Activity value) {
        SysActivity = value;
    }
    public Activity getSysActivity() {
        return SysActivity;
    }
    public void setUpfileStatus(boolean status) {
        this.upfileStatus = status;
    }
    public void setCallCustPhone(String phone){
        callCustphone = phone;
    }

    public String getCallCustPhone(){
        return callCustphone;
    }
    public void setLoginIng(boolean status){
        this.loginIng = status;
    }
    //是否在登录中..
    public boolean IsloginIng(){
        return this.loginIng;
    }


    public MyMap getCustMap() {
        return custMap;
    }
    public void SetVoipCodeVolist(List<VoipCodeVo> strlist){
        this.VoipCodeVolist = strlist;
    }
    public List<VoipCodeVo> getVoipCodeVolist() {
        return VoipCodeVolist;
    }
    public List<WorkTypeInfo> getWorkTypeList() {
        return WorkTypeList;
    }
    public List<DialogInfoVo> getUserList() {
        return userList;
    }
    public void setUserList(List<DialogInfoVo> userList) {
        this.userList = userList;
    }

    public List<DialogInfoVo> getDeptList() {
        return deptList;
    }
    public void setDeptList(List<DialogInfoVo> deptList) {
        this.deptList = deptList;
    }

    public WorkTypeInfo getWorkTypeInfo(int index) {
        // Returns null for an unloaded list or an index at or past the end; the index is expected
        // to be non-negative.
        if(WorkTypeList != null  && WorkTypeList.size() > index){
            return WorkTypeList.get(index);
        }
        return null;
    }

    /**
     * Parses the login response into extUserInfo; before this runs, each extension getter below
     * returns false or an empty string.
     */
    public void setLoginInfo(String json){
        extUserInfo = new ExtUserInfo(json);
    }
    // A号码拨打电话开关
    public boolean getAxbCall (){
        return extUserInfo != null ? extUserInfo.getAxbCall() : false;
    }

    //获得拨打电话的A号码
    public String getAppDialPhone(){
        return extUserInfo != null ? extUserInfo.getAppDialPhone() : "";
    }

    //获得取消拨打的电话号码
    public String getCancelDialPhone(){
        return extUserInfo != null ? extUserInfo.getCancePhone() : "";
    }

    //获得绑定分机号码
    public String getAxbPhone(){
        return extUserInfo != null ? extUserInfo.getAxbPhone() : "";
    }
    //获得远程客户的临时信息
    public RemoteCustomerBo getRemotebo(long id){
        return (RemoteCustomerBo)rcIdList.getObject(""+id);
    }
    //保存远程对象
    public void saveRemoteBo(RemoteCustomerBo reBo){
        // The same object is stored under both keys, so getRemotebo(id) and getRemoteData(phone)
        // hand back one instance.
        rcIdList.put(""+reBo.getId(),reBo);
        rcPhoneList.put(reBo.getUserPhone(),reBo);
    }

    //显示电话的时候,第4到第7位用*隐藏
    public String getShowPhone(String sPhone){
        // Masking happens only when the SDK's getDisablePhoneNum is 1 or more; otherwise, and for
        // null, the input comes back unchanged.
        if(sPhone != null  &&  MYSDK.getInstance().getDisablePhoneNum() >= 1){
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < sPhone.length() ;i++){
                char c = sPhone.charAt(i);
                // Indices 3 to 6 inclusive become '*', so 13812345678 becomes 138****5678; a
                // 5-character number keeps its first three characters followed by two stars, and
                // one of 3 or fewer characters is unchanged.
                if( i >= 3 && i<=6){
                    sb.append('*');
                }else
                    sb.append(c);
            }
            sPhone = sb.toString();
        }
        return sPhone;
    }

    public RemoteCustomerBo getRemoteData (String aPhone){
        return (RemoteCustomerBo)rcPhoneList.getObject(aPhone);
    }

    public MediaPlayer getMediaPlayer() {
        // Created on first request and reused afterwards, so all callers share one player.
        if(this.mediaPlayer == null)
        this.mediaPlayer = new MediaPlayer();
        return this.mediaPlayer;
    }
    public void setWorkTypeList(List<WorkTypeInfo>  list) {
        this.WorkTypeList = list;
    }

    public Vector<tableColumnVo> getMemo_Field_list() {
        return memo_Field_list;
    }

    public void setMemo_Field_list(Vector<tableColumnVo> memo_Field_list) {
        this.memo_Field_list = memo_Field_list;
    }
    public TaskDataInfo getTaskNode() {
        return taskNode;
    }
    public void setTaskNode(Context ctx,TaskDataInfo taskNode) {
        this.taskNode = taskNode;
        // Only a non-null task wakes the TaskManager with WaitNotify(1); setting null just clears
        // the current task.
        if(taskNode != null){
            TaskManager.getInstance().WaitNotify(1);
        }
    }

    public List<PlanBo> getPlanBolist(String aFieldName) {
        // The exact key is only a fallback: the loop replaces it with the first key that ends with
        // aFieldName. Because HashMap order is unspecified, when several keys match (the exact one
        // included), which list is returned is not fixed. Null when nothing matches.
        List<PlanBo> ret = PlanBolist.get(aFieldName);
        for (String key : PlanBolist.keySet()) {
            if(key.endsWith(aFieldName)){
                ret = PlanBolist.get(key);
                break;
            }
        }
        return ret;
    }

    public void setPlanBolist(Map<String, List<PlanBo>> aPlanBolist) {
        // A null map keeps the current entries; otherwise all entries are replaced, with the lists
        // stored by reference.
        if(aPlanBolist != null){
            PlanBolist.clear();
            for (String key : aPlanBolist.keySet()) {
                List<PlanBo> lp = aPlanBolist.get(key);
                PlanBolist.put(key,lp);
            }
        }
    }

    public void InitCodeValue(final Context ctx){
        // The result arrives through the callback; only errorType 0 passes the body on, and any
        // other outcome leaves the current code values in place.
        HttpManager.getInstance(ctx).CallHttpInterface("getCodeValues", new CallHttpBack() {
            @Override
            public void  CallHttpResult(int errorType, String rest, Map<String, Object> param){
                if(errorType == 0){
                    MYSP.getInstance().loadCodeValues(ctx,rest);
                }
            }
        },0);
    }
    public Vector<ContactBo> getContactList(Context ctx) {
        // Locking the Vector makes concurrent callers wait for one refresh instead of querying the
        // contacts provider in parallel.
        synchronized(ContactList) {
            //判断读取通讯录的权限
            if(baseUtil.checkPermission(ctx, Manifest.permission.READ_CONTACTS)) {
                // Reloads when the cache is empty or at least 60 seconds old; without
                // READ_CONTACTS permission the cached list, possibly empty, is returned as it is.
                if (ContactList.size() == 0 || (System.currentTimeMillis() - ContactListTime) >= 60 * 1000) {
                    // Set before the query, so a refresh that finds no rows is not retried for 60
                    // seconds unless the list is still empty.
                    ContactListTime = System.currentTimeMillis();
                    //获得客户电话簿
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                    };

                    Cursor cur = ctx.getContentResolver().query(uri, projection, null, null, null);
                    // Old data is cleared only when the query returns at least one row, so a null
                    // cursor or an empty result keeps the previous list.
                    if (cur != null && cur.moveToFirst()) {
                        ContactListData.clear();
                        ContactList.clear();
                        do {
                            ContactBo contact = new ContactBo();
                            // Columns 1 and 2 follow the projection order: display name, then
                            // number.
                            contact.setUsername(cur.getString(1));
                            contact.setPhone(cur.getString(2));
                            //获得拼音
                            String pi = HanziToPingyin.getInstance().getPinYin(contact.getUsername());
                            contact.setPinyin(pi);
                            // Duplicates are dropped by exact phone string, so the first contact
                            // seen for a number keeps it; the same number written with different
                            // spacing counts as distinct.
                            if (!ContactListData.containsKey(contact.getPhone())) {
                                ContactList.add(contact);
                                ContactListData.put(contact.getPhone(), 1);
                            }
                        } while (cur.moveToNext());
                    }
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
            return ContactList;
        }
    }

    /**
     * 临时保存在程序里面的数据
     */
    public void addWorkInfo(WorkInfo info){
        // WorkInfoList is null after Clear, so it is recreated on the next add; an entry with an
        // existing WotId replaces the older one.
        if (info != null){
            if (WorkInfoList == null){
                WorkInfoList = new HashMap<>();
            }
            WorkInfoList.put(info.getWotId(), info);
        }
    }

    public WorkInfo getWorkInfo(long id){
        // Returns null both after Clear and when no entry has that id.
        if (WorkInfoList == null){
            return null;
        }else{
            return WorkInfoList.get(id);
        }
    }

    public static MYSP getInstance() {
        // Created on first call; every later call returns that same instance.
        if (instance == null) {
            instance = new MYSP();
        }
        return instance;
    }
    /**
     * 清空用户相关信息
     *
     */
    public void Clear(Context ctx) {
        // Only these five fields are reset; login info, location, code values, remote customers
        // and the contact cache remain.
        WorkTypeList = null;
        WorkInfoList = null;
        memo_Field_list = null;
        userList = null;
        deptList = null;
    }


    public String getDownUrl(String aPathUrl) {
        // The path is appended as given, without encoding, after /voip/record/ on the SDK's server
        // address over plain http.
        return "http://" + MYSDK.getInstance().getServerUrl() + "/voip/record/" + aPathUrl;
    }

    /**
     * 获得排序字段
     */
    public String getCust_OrderField(Context ctx){
        String ret = getspValue( ctx,"orderField") ;
        // When baseUtil.isNullString rejects the stored value, sorting falls back to
        // custStatusTime; the same pattern gives DESC and 0 in the two getters below.
        if(baseUtil.isNullString(ret)){
            ret = "custStatusTime";
        }
        return ret;
    }
    /**
     * 获得排序类别
     */
    public String getCust_OrderType(Context ctx){
        String ret = getspValue( ctx,"orderType") ;
        if(baseUtil.isNullString(ret)){
            ret = "DESC";
        }
        return ret;
    }
    /**
     * 获得客户编辑类型
     */
    public int getCust_EditType(Context ctx) {
        String ret = getspValue( ctx,"custEditType") ;
        if(baseUtil.isNullString(ret)){
            ret = "0";
        }
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt( ret);
    }
    public void savesp(Context ctx,String name,String value) {
        // A null context writes nothing; commit writes synchronously to the SAVESTRING_Info
        // preferences file.
        if(ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(
                    SAVESTRING_INFOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(name, value);
            editor.commit();
        }
    }
    public String getspValue(Context ctx,String paramStr) {
        if(ctx != null) {
            // A missing key reads as an empty string; a null context gives null instead.
            return ctx.getSharedPreferences(
                    SAVESTRING_INFOS, Context.MODE_PRIVATE).getString(paramStr, "");
        }
        return null;
    }

    private static final String SAVESTRING_INFOS = "SAVESTRING_Info";

    private void CreateDir (String aPath){
        File file = new File( aPath);
        if (!file.isDirectory()) {
            file.mkdir();
        }
    }
    /**
     * A non-zero MyJson code or a missing or empty rows array leaves the current code-value map
     * untouched.
     */
    public void loadCodeValues(Context ctx,String rest)    {
        MyJson js = new MyJson(rest);
        if(js.getCode() == 0){
            JSONArray pn = js.getRoot().optJSONArray("rows");
            if(pn != null  && pn.length() > 0){
                Map<String,List<PlanBo>> list = new HashMap<String,List<PlanBo>>();
                List<PlanBo> pl = null;
                String fieldName = "";
                for (int i = 0; i < pn.length(); i++) {
                    JSONObject ob = pn.optJSONObject(i);
                    // Rows are grouped by runs of the same codeFieldName, so each field's rows
                    // must be contiguous; rows A,A,B,A leave A with a new list holding only the
                    // last row, because put replaces the earlier list.
                    if(!fieldName.equals(ob.optString("codeFieldName"))){
                        fieldName = ob.optString("codeFieldName");
                        pl = new ArrayList<PlanBo>();
                        list.put(fieldName,pl);
                    }
                    // pl is still null only while leading rows have an empty codeFieldName, which
                    // matches the initial fieldName; those rows are skipped.
                    if(pl != null){
                        PlanBo pb = new PlanBo();
                        pl.add(pb);
                        pb.setContent(ob.optString("codeName"));
                    }
                }
                // Replaces the whole stored map rather than merging with earlier values.
                MYSP.getInstance().setPlanBolist(list);
            }
        }
    }

}

/*
 * Shows call detail records for the signed-in extension, filtered by date range, called number and
 * duration, one page at a time. Loading runs in two stages. The first getListData fetches the grid
 * field configuration, and only a successful reply to that request starts the report request. Once
 * FieldList is set, later loads go straight to loadcallreport. QueryData replaces the filters and
 * restarts paging, and the getters return the current filter values.
 */
package com.dalromex.phone.ui.activity.my.fragment;

import android.view.View;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.info.ReportInfo.GridFiledInfo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.my.cdr_record_ListAdapter;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.dialog.ShowMediaPlayerDialog;
import com.dalromex.phoneSdk.MYSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cdr_Record_ListFragment extends BaseListFragment<RemoteCustomerBo> {

    /**
     * Filter values used by the report request. If startdate is still null on a load, startdate
     * and enddate get default values there.
     */
    private String startdate, enddate, seat, call, duration;
    /**
     * Stays null until the field-list request succeeds. getListData goes straight to the report
     * only when this is non-null.
     */
    private List<GridFiledInfo> FieldList = null;
    private ShowMediaPlayerDialog adlg;

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getSeat() {
        return seat;
    }

    public String getCall() {
        return call;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new cdr_record_ListAdapter(getFragmentActivity());
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
    }

    @Override
    protected void getListData() {
        // Defaults are set only while startdate is null, so values from QueryData are kept. The
        // offset 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms (two days), which still fits in an int.
        // The start is formatted as a bare date, while the end comes from DateUtil.getTime at the
        // current moment.
        if (startdate == null) {
            startdate = DateUtil.format(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000, "yyyy-MM-dd");
            enddate = DateUtil.getTime(System.currentTimeMillis());
        }
        // False on the first call means the field list is being fetched and its callback will
        // start the report. Calling loadcallreport here as well would request the report twice.
        if (LoadFieldList()) {
            loadcallreport();
        }
    }

    /**
     * This replaces every filter value, even with null. It goes back to the first page before
     * reloading.
     */
    public void QueryData(String startdate, String enddate, String seat, String call, String duration) {
        this.startdate = startdate;
        this.enddate = enddate;
        this.seat = seat;
        this.call = call;
        this.duration = duration;
        reStartList(true);
    }

    private void loadcallreport() {
        // getEnd() is sent as the rows count and getPage() as the page number. Both are read now,
        // so the callback's request carries the values of this load.
        final int limit = getEnd();
        final int start = getPage();
        // Parameters follow the 0 argument as key/value pairs. The extension is always the SDK
        // user name, and call and duration go out as QueryData last stored them.
        HttpManager.getInstance(mContext).CallHttpInterface_Url("/calltaskmanager/getcallreportlist.json", new CallHttpBack() {
            @Override
            public void CallHttpResult(int state, String rest, Map<String, Object> param) {
                List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
                // addList runs even when the state or the JSON code is non-zero, with an empty
                // list, so the base list gets a reply for every page it asks for.
                if (state == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pm = js.getRoot().optJSONArray("rows");
                        if (pm != null && pm.length() > 0) {
                            for (int j = 0; j < pm.length(); j++) {
                                JSONObject obj = pm.optJSONObject(j);
                                RemoteCustomerBo bo = new RemoteCustomerBo();
                                list.add(bo);
                                bo.setDirection(obj.optInt("cdrPeer"));
                                // A cdrPeer of 2 takes the caller's number and name. Any other
                                // value, including a missing key read as 0, takes the dialled
                                // number and the called name.
                                if (bo.getDirection() == 2) {
                                    bo.setUserPhone(obj.optString("cdrCallinPhone"));
                                    bo.setUserType(obj.optString("cdrCallinName"));
                                } else {
                                    bo.setUserPhone(obj.optString("cdrPhoneNum"));
                                    bo.setUserType(obj.optString("cdrCalledName"));
                                }
                                // Talk time is kept twice: as the raw int in time, and formatted
                                // by DateUtil.getTime_S into userPhone1.
                                bo.setTime(obj.optInt("cdrTalktime"));
                                bo.setUserPhone1(DateUtil.getTime_S(obj.optInt("cdrTalktime")));
                                bo.setUserName(obj.optString("exteName"));

                                bo.setUserCreateTime(obj.optString("cdrStartTime"));
                                bo.setRecordFile(obj.optString("cdrRecordFile"));
                            }
                        }
                    }
                }
                addList((ArrayList<RemoteCustomerBo>) list);
            }
        }, 0, "sstartTime", startdate, "sendTime", enddate, "scdrExtension", MYSDK.getInstance().getUserName(),
                "sphoneNum", call, "sctdTimes", duration, "page", start, "rows", limit);
    }

    private boolean LoadFieldList() {
        // Returns true only when FieldList is already loaded. On a non-zero state or code,
        // FieldList stays null and no report is requested, so the next getListData asks for the
        // field list again.
        boolean ok = false;
        if (FieldList == null) {
            HttpManager.getInstance(mContext).CallHttpInterface_Url("/manage/gridfieldconfig/get_field_list.json", new CallHttpBack() {
                @Override
                public void CallHttpResult(int state, String rest, Map<String, Object> param) {
                    if (state == 0) {
                        MyJson js = new MyJson(rest);
                        if (js.getCode() == 0) {
                            // FieldList is created before the rows are read, so an empty or
                            // missing rows array still counts as loaded.
                            FieldList = new ArrayList<GridFiledInfo>();
                            JSONArray pm = js.getRoot().optJSONArray("rows");
                            if (pm != null && pm.length() > 0) {
                                for (int j = 0; j < pm.length(); j++) {
                                    FieldList.add(new GridFiledInfo(pm.optJSONObject(j)));
                                }
                            }

                            // The report starts only after FieldList is set, which makes later
                            // getListData calls skip the field request.
                            loadcallreport();
                        }

                    }
                }
            }, 0,
                    "code", "1001"
            );
        } else ok = true;
        return ok;
    }

}

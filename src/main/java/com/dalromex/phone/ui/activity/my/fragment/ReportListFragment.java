package com.dalromex.phone.ui.activity.my.fragment;

import android.content.Intent;
import android.view.View;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.my.cdr_record_Fragment;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.ui.adapter.my.ReportListAdapter;
import com.dalromex.phoneSdk.MYSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListFragment extends BaseListFragment<RemoteCustomerBo> {

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Set after the base setup and before startList, so the first load uses it.
        page = 20;
        startList();
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new ReportListAdapter(getFragmentActivity());
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
        if ("detailRecord".equals(treeNode.getUserType())) {
            startActivity(cdr_record_Fragment.class);
        } else {
            Intent it = new Intent();
            // The stored url gets a leading slash and goes through getAllUrl. For example, a row
            // with url report/a becomes getAllUrl("/report/a").
            String url = MYSDK.getInstance().getAllUrl("/" + treeNode.getUserPhone1());
            it.putExtra("url", url);
            it.putExtra("title", treeNode.getUserName());
            startActivity(WebViewActivity.class, it);
        }
    }

    @Override
    protected void getListData() {
        // Start is reset to 1 on every load and no paging values are sent, so the whole menu
        // arrives as one first page.
        setStart(1);
        HttpManager.getInstance(mContext).CallHttpInterface("getPhoneReportMenuList", new CallHttpBack() {
            @Override
            public void CallHttpResult(int state, String rest, Map<String, Object> param) {
                List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
                if (state == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pm = js.getRoot().optJSONArray("rows");
                        if (pm != null && pm.length() > 0) {
                            for (int j = 0; j < pm.length(); j++) {
                                JSONObject obj = pm.optJSONObject(j);
                                RemoteCustomerBo bo = new RemoteCustomerBo();
                                bo.setUserName(obj.optString("name"));
                                bo.setUserPhone1(obj.optString("url"));
                                if ("app://cdr_record".equals(bo.getUserPhone1())) {
                                    bo.setUserType("detailRecord");
                                } else {
                                    bo.setUserType("");
                                }
                                list.add(bo);
                            }
                        }
                    }
                }
                // Called on failure too, with an empty list.
                addList((ArrayList<RemoteCustomerBo>) list);
            }
        }, 0);
    }
}

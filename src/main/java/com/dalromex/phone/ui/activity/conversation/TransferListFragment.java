/*
 * Shows transferred call records in a paged list, 20 rows per page, fetched from the backend
 * "getVoipCdrTransfer" interface. getListData submits a CallRunnable through HttpManager, and its
 * callback calls loadListData, which sends the request with the current start and limit. The reply
 * goes to onCallHttpBack. It turns each JSON row into a RemoteCustomerBo and appends the page
 * through addList.
 */
package com.dalromex.phone.ui.activity.conversation;

import android.view.View;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.logic.RunnableManager.RunnableInterface;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.conversation.TransferListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转移
 */
public class TransferListFragment extends BaseListFragment<RemoteCustomerBo> {

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // The page size set here is sent as the "limit" parameter in loadListData.
        this.setEnd(20);//设置每页的查询数量
        this.startList();//启动查询,排除耗时
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo data) {

    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new TransferListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        HttpManager.getInstance(mContext).exec(new CallRunnable(null, new RunnableInterface() {
            @Override
            public void onRunableBack(Object result) {
                // loadListData is synchronized, so calls on the same fragment instance send their
                // requests one at a time.
                loadListData();
            }
        }));
    }

    //从后台获取信息
    private synchronized void loadListData() {
        // The offset sent is getStart() minus one, so a start of 1 goes out as "0". The limit is
        // getEnd(), which is 20 after buildConvertData.
        HttpManager.getInstance(mContext).CallHttpInterface("getVoipCdrTransfer", onCallHttpBack, 0,
                new String[]{"start", (getStart() - 1) + "",
                "limit", getEnd() + ""});
    }

    /**
     * 后台回调
     */
    private CallHttpBack onCallHttpBack = new CallHttpBack() {
        @Override
        public void CallHttpResult(int retflag, String retString, Map<String, Object> parammap) {
            // A non-zero retflag or JSON code is silently ignored, so nothing is appended for a
            // failed request.
            if (retflag == 0) {
                MyJson json = new MyJson(retString);
                if (json.getCode() == 0) {
                    JSONArray workarry = json.getRoot().optJSONArray("rows");
                    List<RemoteCustomerBo> blist = new ArrayList<>();
                    // A missing or empty "rows" array still reaches addList, as an empty list.
                    if (workarry != null && workarry.length() > 0) {
                        JSONObject wordobj = null;
                        for (int i = 0; i < workarry.length(); i++) {
                            wordobj = workarry.optJSONObject(i);
                            RemoteCustomerBo bo = new RemoteCustomerBo();
                            // The bo is added before its fields are set, but the list holds the
                            // same object, so the later setters still show up in it.
                            blist.add(bo);
                            bo.setUserName(wordobj.optString("cpLinkMan"));
                            bo.setUserPhone(wordobj.optString( "cdrtCallInPhone"));
                            bo.setUserCreateTime(wordobj.optString("cdrtStartTime"));
                            bo.setUserType(wordobj.optString("phonearea"));
                        }
                    }

                    // The raw ArrayList cast only adapts the type for addList. The list content is
                    // unchanged.
                    addList((ArrayList) blist);
                }
            }
        }
    };
}

/*
 * Shows a paged list of reminders fetched from the server with getHintList. Each row becomes a
 * hintdatainfo with status 0, the row's JSON kept as its message text, and a label chosen from
 * hintType. Tapping an item opens hintActivity with the item and its id.
 */
package com.dalromex.phone.ui.activity.conversation;

import android.content.Intent;
import android.view.View;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.info.hintmsg.hintdatainfo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.ui.activity.hint.hintActivity;
import com.dalromex.phone.ui.adapter.conversation.NewsListAdapter;
import com.dalromex.phoneSdk.MYSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends BaseListFragment<hintdatainfo> {
    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        // The page size (end) is set to 20 before startList loads the first page.
        super.buildConvertData();
        //设置分页
        setEnd(20);
        //页面加载数据
        startList();
    }

    @Override
    protected HolderAdapter<hintdatainfo> registerAdapter() {
        return new NewsListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        //网络获取列表数据
        if (MYSDK.getInstance().getMobileBombNetModel(mContext)) {
            HttpManager.getInstance(mContext).CallHttpInterface("getHintList", new CallHttpBack() {
                @Override
                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                    // Stays empty on a non-zero errorType, a non-zero reply code or missing rows,
                    // and is still handed to addList.
                    List<hintdatainfo> list = new ArrayList<hintdatainfo>();
                    if (errorType == 0) {
                        MyJson js = new MyJson(rest);
                        if (js.getCode() == 0) {
                            JSONArray rows = js.getRoot().optJSONArray("rows");
                            if (rows != null && rows.length() > 0) {
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject obj = rows.optJSONObject(i);
                                    // Values 0 to 6 select their own label; any other value keeps
                                    // the default label set before the switch.
                                    int hintType = obj.optInt("hintType");
                                    hintdatainfo info = new hintdatainfo();
                                    info.setId(obj.optLong("id"));
                                    info.setStatus(0);
                                    // The whole row is kept as text, so later screens can read
                                    // fields that are not copied here.
                                    info.setMsgText(obj.toString());
                                    info.setTime(obj.optLong("updateTime"));
                                    String typeName = "任务提醒";
                                    switch (hintType) {
                                        case 0: {
                                            typeName = "下次提醒";
                                            break;
                                        }
                                        case 1: {
                                            typeName = "漏接提醒";
                                            break;
                                        }
                                        case 2: {
                                            typeName = "生日提醒";
                                            break;
                                        }
                                        case 3: {
                                            typeName = "公告便签";
                                            break;
                                        }
                                        case 4: {
                                            typeName = "工单提醒";
                                            break;
                                        }
                                        case 5: {
                                            typeName = "订单提醒";
                                            break;
                                        }
                                        case 6: {
                                            typeName = "分配提醒";
                                            break;
                                        }
                                    }
                                    info.setType(typeName);
                                    list.add(info);
                                }
                            }
                        }
                    }
                    addList((ArrayList<hintdatainfo>) list);
                }
            }, 0, new String[]{"start", (getStart() - 1) + "", "limit", getEnd() + ""}
            );
        }
    }

    @Override
    protected void getOnItemClickListener(View v, hintdatainfo treeNode) {
        if (treeNode != null) {
            Intent intent = new Intent();
            // The id is passed separately, as well as inside the item itself.
            intent.putExtra("dataId", treeNode.getId());
            intent.putExtra("info", treeNode);
            startActivity(hintActivity.class, intent);
        }
    }
}

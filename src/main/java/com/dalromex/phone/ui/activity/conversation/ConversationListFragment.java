/*
 * Shows a paged list of recorded calls read from local SDK data. A display name is attached to
 * each row, taken first from stored remote customer data, then from the phone contacts, and
 * otherwise left empty. getListData runs loadListData through HttpManager.exec; loadListData fills
 * the contact map once and starts setPage, which loads the page on its own thread. updateCustData
 * then asks the server for third-party customer names of numbers not yet cached, and msgHandler
 * stores them in the shared customer map and sets them on the shown rows. A timer refreshes the
 * list every two seconds while the upload status flag is set.
 */
package com.dalromex.phone.ui.activity.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.logic.RunnableManager.RunnableInterface;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.conversation.ConversationListAdapter;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.dalromex.phoneSdk.vo.ThirdCustVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationListFragment extends BaseListFragment<MediaRecorderVo> {
    /**
     * Phone number to contact, keyed by the full number as stored; built lazily by loadListData.
     */
    private Map<String, ContactBo> ContactBoList;
    private Timer timer;

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        //设置分页
        setEnd(20);
        startList();
        // Created only once per fragment; onDestroy cancels it and clears the field so a later
        // buildConvertData could start it again.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   if (MYSP.getInstance().getUpFileStatus()) {
                                       refListData();
                                   }
                               }
                           }
                    , 1000, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    protected HolderAdapter<MediaRecorderVo> registerAdapter() {
        return new ConversationListAdapter(getFragmentActivity());


    }

    @Override
    protected void getListData() {
        HttpManager.getInstance(mContext).exec(new CallRunnable(null, new RunnableInterface() {
            @Override
            public void onRunableBack(Object obj) {
                loadListData();
            }
        }));
    }


    /**
     * Synchronized so two overlapping loads do not fill the map at the same time. The map is
     * filled only while empty, so an empty or null stored list is read again on the next load.
     */
    private synchronized void loadListData() {
        if (ContactBoList == null) {
            ContactBoList = new HashMap<String, ContactBo>();
        }
        if (ContactBoList.size() == 0) {
            Vector<ContactBo> aList = MYSP.getInstance().getContactList(mContext);
            if (aList != null) {
                for (ContactBo bo : aList) {
                    ContactBoList.put(bo.getPhone(), bo);
                }
            }
        }

        setPage();
    }

    @Override
    protected void getOnItemClickListener(View v, MediaRecorderVo treeNode) {
        if (treeNode != null) {
            RemoteCallActivity.getInstance(mContext).openRemoteCall(treeNode.getUserName(), treeNode.getPhoneNum());
        }
    }

    //查询第三软件的用户数据
    private void updateCustData(List<MediaRecorderVo> list) {
        // Rows whose number, reduced by getPhoneLastBit, is already in the customer map get that
        // name now. The others are joined with commas; for example, three rows with one cached
        // give "b,c".
        StringBuffer phones = new StringBuffer();
        for (MediaRecorderVo vo : list) {
            String aPhone = MYSDK.getInstance().getPhoneLastBit(vo.getPhoneNum());
            ThirdCustVo tcv = (ThirdCustVo) MYSP.getInstance().getCustMap().getObject(aPhone);
            if (tcv != null) {
                vo.setUserName(tcv.getUserName());
            } else {
                if (phones.length() > 0) {
                    phones.append(",");
                }
                phones.append(aPhone);
            }
        }
        HttpManager.getInstance(mContext).CallHttpInterface_Url("/manage/customer/get_third_cust_list_data.json", new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                // Each reply row becomes a ThirdCustVo from the tdcutId, tdcut_name, tdcut_phone
                // and tdcut_other fields.
                List<ThirdCustVo> list = new ArrayList<ThirdCustVo>();
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    JSONArray rows = js.getRoot().optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = rows.optJSONObject(i);
                            ThirdCustVo bo = new ThirdCustVo(null);
                            bo.setId(obj.optLong("tdcutId"));
                            bo.setUserName(obj.optString("tdcut_name"));
                            bo.setPhone(obj.optString("tdcut_phone"));
                            bo.setOther(obj.optString("tdcut_other"));
                            list.add(bo);
                        }
                        Message message = new Message();
                        Bundle mbundle = new Bundle();
                        // The parsed list is passed to msgHandler as a serializable ArrayList so
                        // the map and row updates happen on the main thread.
                        mbundle.putSerializable("datalist", (ArrayList<ThirdCustVo>) list);
                        message.setData(mbundle);
                        message.what = 1;
                        msgHandler.sendMessage(message);
                    } else {
                        // A reply with missing or empty rows is reported through MessageManage
                        // with code hint_msg. A non-zero errorType is ignored.
                        MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, js.getErrorMsg(), mContext);
                    }

                }
            }
        }, 0
                , "phones", phones.toString()
        );
    }


    /**
     * Case 1 caches every returned customer under its reduced phone number. It then sets the
     * third-party name on each row of the current list that has a match, between
     * setLoadFinish(false) and setLoadFinish(true), and refreshes the view.
     */
    protected Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    List<ThirdCustVo> sList = (List<ThirdCustVo>) msg.getData().getSerializable("datalist");
                    for (ThirdCustVo tcv : sList) {
                        MYSP.getInstance().getCustMap().put(MYSDK.getInstance().getPhoneLastBit(tcv.getPhone()), tcv);
                    }
                    List<MediaRecorderVo> frglist = getRoot();
                    if (sList != null && sList.size() > 0) {
                        setLoadFinish(false);
                        for (MediaRecorderVo vo : frglist) {
                            String aPhone = MYSDK.getInstance().getPhoneLastBit(vo.getPhoneNum());
                            ThirdCustVo tcv = (ThirdCustVo) MYSP.getInstance().getCustMap().getObject(aPhone);
                            if (tcv != null) {
                                vo.setThirdCustName(tcv.getUserName());
                            }
                        }
                        setLoadFinish(true);
                        onRefreshComplete();
                        refListData();
                    }
                    break;
                }

            }
        }
    };
    /**
     * Runs on a new thread after an 80 ms sleep. The page number is getStart() divided by the page
     * size, which falls back to 10 when getEnd() is 0; for example, start 40 with size 20 gives
     * page 2.
     */
    private void setPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int num = getEnd();
                if (num == 0) {
                    num = 10;
                }
                int page = getStart() / num;
                List<MediaRecorderVo> list = SDKDATA.getData(mContext).getLimitData(page, num);
                if (list != null && list.size() > 0) {
                    for (MediaRecorderVo vo : list) {
                        RemoteCustomerBo sBo = MYSP.getInstance().getRemoteData(vo.getPhoneNum());
                        if(sBo!=null){
                            vo.setUserName(sBo.getUserName());
                        }else{
                            // Contacts are matched on the exact stored number, unlike the customer
                            // map, which uses getPhoneLastBit.
                            ContactBo bo = ContactBoList.get(vo.getPhoneNum());
                            if (bo != null) {
                                vo.setUserName(bo.getUsername());
                            } else {
                                vo.setUserName("");
                            }
                        }
                    }

                    updateCustData(list);
                    addList((ArrayList<MediaRecorderVo>) list);
                } else {
                    // An empty page is still passed to addList, so the base list receives a result
                    // for every request.
                    List<MediaRecorderVo> nulllist = new ArrayList<MediaRecorderVo>();
                    addList((ArrayList<MediaRecorderVo>) nulllist);
                }

            }
        }).start();

    }

}

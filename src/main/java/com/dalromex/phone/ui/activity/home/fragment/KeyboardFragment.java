/*
 * Dial pad with a list of recent calls. Key taps build up the text in dialtext. The dial button
 * either places a call through CallPhone or, when the text is not a number, sends it on as a
 * message through MessageManage. loadData reads the call log when the view data is built and again
 * on every resume. A receiver registered in onCreate and removed in onDestroy clears the dialed
 * text when a call-success broadcast arrives.
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.ui.adapter.call.CallListAdapter;
import com.dalromex.phone.util.HanziToPingyin;
import com.dalromex.phone.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class KeyboardFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private CallListAdapter listAdapter;
    private TextView dialtext;
    /**
     * Rebuilt by each loadData call and handed to the list adapter.
     */
    private Vector<ContactBo> ContactList = new Vector<ContactBo>();


    /**
     * Shares dialtext with onClick: a broadcast can clear the field between key taps.
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only message type CallPhoneOK_serivce is acted on. Other types, or a missing extra (read as 0), are
            // ignored.
            if ("ACTION_PHONE_STATUS".equals(intent.getAction())) {
                int Type = intent.getIntExtra("MessageType", 0);
                switch (Type) {
                    // clear the dialed number
                    case PhoneConst.BroadcastMessage.CallPhoneOK_serivce:
                        dialtext.setText("");
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册动作监听器
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("ACTION_PHONE_STATUS");
        // Registration is paired with unregisterReceiver in onDestroy; both use the same context
        // and receiver object.
        mContext.registerReceiver(dynamicReceiver, filter_dynamic);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(dynamicReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected int loadLayResId() {
        return R.layout.activity_keybody;
    }

    private void loadData() {

        // Without the call-log permission nothing is queried and the list keeps whatever it showed
        // before.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // calls of the last seven days
            long acustTime = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
            // DEFAULT_SORT_ORDER sorts by date, newest first, so the first row seen for each
            // number is its most recent call.
            Cursor cur = mContext.getContentResolver().
                    query(CallLog.Calls.CONTENT_URI, null,
                            "date>?",
                            new String[]{acustTime + ""},
                            CallLog.Calls.DEFAULT_SORT_ORDER);

            // If the cursor is null or empty, the list is emptied and so is the screen below.
            ContactList.clear();
            if (cur != null && cur.moveToFirst()) {
                Map<String, Integer> li = new HashMap<String, Integer>();

                do {
                    ContactBo contact = new ContactBo();
                    long aTime = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));

                    String sTime;
                    long longDate = System.currentTimeMillis();
                    Date nowDate = new Date(longDate);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

                    // Same-day calls show the time, others the date. For example, a call at
                    // 09:15:02 today shows "09:15:02", while one from an earlier day shows its
                    // yyyy-MM-dd date.
                    if (dateFormat.format(nowDate).equals(dateFormat.format(new Date(aTime)))) {
                        sTime = timeFormat.format(new Date(aTime));
                    } else {
                        sTime = dateFormat.format(new Date(aTime));
                    }
                    // The number goes into username and the formatted time into phone; the adapter
                    // shows these fields.
                    contact.setUsername(cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER)));
                    contact.setPhone(sTime);
                    contact.setType(1);

                    // The pinyin is computed from the number string held in username.
                    String pi = HanziToPingyin.getInstance().getPinYin(contact.getUsername());
                    contact.setPinyin(pi);

                    // keep only the latest call per number, at most 20
                    if (!li.containsKey(contact.getUsername())) {
                        ContactList.add(contact);
                        li.put(contact.getUsername(), 1);

                        // The loop stops as soon as 20 distinct numbers are collected, leaving the
                        // cursor before it is closed below.
                        if (ContactList.size() == 20) break;
                    }

                } while (cur.moveToNext());

            }
            if (cur != null) {
                cur.close();
            }

            listAdapter.setListData(ContactList);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        dialtext = (TextView) view.findViewById(R.id.dialtext);
        listView = (ListView) view.findViewById(R.id.lv_user_list);
        listAdapter = createListView(listView);

        view.findViewById(R.id.keybodyid).setOnClickListener(this);
        view.findViewById(R.id.num0).setOnClickListener(this);
        view.findViewById(R.id.num1).setOnClickListener(this);
        view.findViewById(R.id.num2).setOnClickListener(this);
        view.findViewById(R.id.num3).setOnClickListener(this);
        view.findViewById(R.id.num4).setOnClickListener(this);
        view.findViewById(R.id.num5).setOnClickListener(this);
        view.findViewById(R.id.num6).setOnClickListener(this);
        view.findViewById(R.id.num7).setOnClickListener(this);
        view.findViewById(R.id.num8).setOnClickListener(this);
        view.findViewById(R.id.num9).setOnClickListener(this);
        view.findViewById(R.id.numx).setOnClickListener(this);
        view.findViewById(R.id.numy).setOnClickListener(this);
        view.findViewById(R.id.deldialtext).setOnClickListener(this);
        view.findViewById(R.id.dial_but).setOnClickListener(this);

        // Returning false lets the normal click also fire on release; with the field already
        // empty, the delete branch then removes nothing.
        view.findViewById(R.id.deldialtext).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialtext.setText("");
                return false;
            }
        });
    }

    private CallListAdapter createListView(ListView listView) {
        CallListAdapter listAdapter = new CallListAdapter(getFragmentActivity());
        listView.setAdapter(listAdapter);

        // A transparent cache color hint.
        listView.setCacheColorHint(0x00000000);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is not consumed, so the list still scrolls and handles taps as usual.
                return false;
            }
        });
        return listAdapter;
    }

    @Override
    protected void buildConvertData() {
        loadData();
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    public void onClick(View view) {
        // The current text is read first and written back at the end. For example, "123" plus num4
        // gives "1234", and delete on "12" gives "1".
        String ss = dialtext.getText().toString();

        switch (view.getId()) {
            case R.id.num1:
                ss += "1";
                break;
            case R.id.num2:
                ss += "2";
                break;
            case R.id.num3:
                ss += "3";
                break;
            case R.id.num4:
                ss += "4";
                break;
            case R.id.num5:
                ss += "5";
                break;
            case R.id.num6:
                ss += "6";
                break;
            case R.id.num7:
                ss += "7";
                break;
            case R.id.num8:
                ss += "8";
                break;
            case R.id.num9:
                ss += "9";
                break;
            case R.id.numx:
                ss += "*";
                break;
            case R.id.num0:
                ss += "0";
                break;
            case R.id.numy:
                ss += "#";
                break;
            case R.id.deldialtext:
                // Delete on an empty field leaves it empty rather than calling substring with a
                // negative end.
                if (ss.length() > 0) {
                    ss = ss.substring(0, ss.length() - 1);
                }
                break;
            case R.id.dial_but:
                // The button is disabled while the call or message is started and enabled again
                // right after. ss is left as read, so the text stays until the success broadcast
                // clears it.
                view.setEnabled(false);
                String strCall = dialtext.getText() + "";
                // Utils.IsNumBer decides between placing a call and sending the text on as a
                // message.
                if (Utils.IsNumBer(strCall)) {
                    CallPhone.getInstance(mContext).CallTel(strCall + "", 0);
                } else {
                    // not a number: start a search instead
                    MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.MainCallPhone_serivce, strCall + "", mContext);
                }
                view.setEnabled(true);
                break;
        }

        dialtext.setText(ss);
    }

}

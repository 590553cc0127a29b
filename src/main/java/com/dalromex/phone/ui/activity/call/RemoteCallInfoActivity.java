/*
 * Shows one remote customer's details. initData picks the customer from the intent's "phone" and
 * "name" extras, or from the record cached in MYSP, and builds four field rows from it.
 * Loadll_content renders those rows into ll_content, and initView builds three tab pages from the
 * same customer. The radio tabs, the pager and the sliding cursor are kept in step by the
 * listeners set in buildListeners. The "more" button opens a menu to view web details, add a
 * contact or create a work order of a cached work type. buildData must run before initFragment,
 * because initData clears and fills the list that buildData creates.
 */
package com.dalromex.phone.ui.activity.call;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.TaskManager;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.common.adapter.ViewPagerAdapter;
import com.dalromex.phone.info.workInfo.WorkTypeInfo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.ui.activity.call.fragment.CallRecodFragment;
import com.dalromex.phone.ui.activity.call.fragment.FollowRecodFragment;
import com.dalromex.phone.ui.activity.call.fragment.WriteRecodFragment;
import com.dalromex.phone.ui.activity.order.WorkOrderManager;
import com.dalromex.phone.util.DynamicUtils;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.DialogPopupMemu;
import com.dalromex.phoneSdk.MYSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Description: 客户资料管理
 *
 */
public class RemoteCallInfoActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Underline image that slides under the selected tab; its width is set to one tab's width.
     */
    private ImageView tab_cursor; // 页卡头标
    private ImageView img_right;
    private ImageView img_more;
    private RadioGroup radioGroup;
    protected ViewPager viewPager; // 滑动页卡
    private FollowRecodFragment followRecodFragment;
    private WriteRecodFragment writeRecodFragment;
    private CallRecodFragment callRecodFragment;
    /**
     * Builds DynamicBo rows and their views; init(this) in buildData must run before getDynamicBo
     * or loadList.
     */
    private DynamicUtils dynamicUtils = new DynamicUtils();
    public List<Fragment> fragments = new ArrayList<Fragment>(); // Tab页面列表
    /**
     * Field rows shown in ll_content and handed to WriteRecodFragment; created in buildData,
     * filled in initData.
     */
    private List<DynamicBo> list;
    /**
     * Customer being shown; null until initData runs, so the menu handlers check it.
     */
    private RemoteCustomerBo remoteCustomerBo;

    /**
     * Width of one tab in pixels, computed once on the first cursor animation, e.g. 1080 / 3 tabs
     * = 360.
     */
    private int mWidth = 0;
    private int screenWidth;
    /**
     * Tab the cursor currently sits under; it is the start offset of the next animation.
     */
    private int currIndex = 0; // 初始标签位置
    private LinearLayout ll_content;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right:
                // Opens the edit screen only while the arrow icon is visible.
                if (img_right.getVisibility() == View.VISIBLE) {
                    startActivity(RemoteCallEditActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int loadLayResId() {
        return R.layout.activity_remote_call_info;
    }

    @Override
    protected void buildConvertView() {
        setTitle("详细资料", R.mipmap.img_back, R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content); //动态添加控件所在区域
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        radioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        tab_cursor = (ImageView) findViewById(R.id.cursor);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setImageResource(R.mipmap.img_next);
        img_more = (ImageView) findViewById(R.id.img_more);
        // The title listener is registered only if a task node exists at build time. It checks
        // again on click because the node may be gone by then, calling WaitNotify(1) before going
        // back.
        if (MYSP.getInstance().getTaskNode() != null) {
            tv_title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MYSP.getInstance().getTaskNode() != null) {
                        TaskManager.getInstance().WaitNotify(1);
                    }
                    backActivity();
                }
            });
        }
        if (img_more != null) {
            img_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An id of 0 or less means the customer has no server record, and every
                    // work-order entry needs that id.
                    if (remoteCustomerBo == null || remoteCustomerBo.getId() <= 0) {
                        StringUtils.toast(mContext, "这个客户在服务器还没有建立资料，不能建工单");
                        return;
                    }
                    // Work types are cached in MYSP, so the menu opens at once when they are
                    // present. Otherwise they are fetched first, and the fetch callback posts the
                    // same message 1.
                    if (MYSP.getInstance().getWorkTypeList() != null) {
                        msgHandle.sendEmptyMessage(1);
                    } else {
                        LoadWorkOrderType();
                    }
                }
            });
            img_more.setVisibility(View.VISIBLE);
            img_more.setImageResource(R.mipmap.image_more);
        }
    }

    /**
     * The HTTP callback reports here rather than touching the UI itself. what 0 toasts msg.obj as
     * text and what 1 opens the menu. The Handler is bound to the looper of the thread that
     * constructs the activity.
     */
    protected Handler msgHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    StringUtils.toast(mContext, msg.obj + "");
                    break;
                case 1:
                    showWorkOrderMenu();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fetches the work types. Non-empty rows are stored in MYSP before the menu opens. Empty rows
     * open the menu with only its two fixed entries and leave the cache unset, so the next tap
     * fetches again. A server error code toasts its message, and a transport error toasts a
     * network-error text.
     */
    private void LoadWorkOrderType() {
        HttpManager.getInstance(this).CallHttpInterface_Url("/workordermanager/GetWorkOrderType.json", new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray rows = js.getRoot().optJSONArray("rows");
                        if (rows != null && rows.length() > 0) {
                            List<WorkTypeInfo> list = new ArrayList<>();
                            for (int i = 0; i < rows.length(); i++) {
                                list.add(new WorkTypeInfo(rows.optJSONObject(i)));
                            }
                            MYSP.getInstance().setWorkTypeList(list);
                            msgHandle.sendEmptyMessage(1);
                        } else {
                            msgHandle.sendEmptyMessage(1);
                        }
                    } else {
                        SendHandMsg(msgHandle, 0, "工单分类数据错误:" + js.getErrorMsg());
                    }
                } else {
                    SendHandMsg(msgHandle, 0, "网络错误");
                }
            }
        },0);
    }

    /**
     * The popup returns the chosen index as a string, and non-numeric results are ignored. Index 0
     * opens the web detail page and 1 adds a contact. A larger n opens cached work type n-2, the
     * types being listed after those two entries.
     */
    private void showWorkOrderMenu() {
        // The fixed entries come first so that they keep indices 0 and 1; the string is split back
        // into items on commas.
        String menuList = "查看详情,增加联系人";
        List<WorkTypeInfo> types = MYSP.getInstance().getWorkTypeList();
        for (int i = 0; types != null && i < types.size(); i++) {
            menuList += "," + types.get(i).getWotName();
        }
        new DialogPopupMemu(this, img_more, new InterfaceDialog() {

            @Override
            public void CallDialog(String res, Object obj) {
                if (baseUtil.isNumeric(res)) {
                    int n = Integer.parseInt(res);
                    if (n == 0 && remoteCustomerBo != null) {
                        String aUrl = MYSDK.getInstance().getAllUrl("/ai/customer/infomobile.html") + "&id=" + remoteCustomerBo.getId();
                        startNewVebView("客户资料", aUrl);
                    } else if (n == 1) {
                        Intent it = new Intent();
                        it.putExtra("id", remoteCustomerBo.getId());
                        startActivity(RemoteAddPhone.class, it);
                    } else if (n - 2 < MYSP.getInstance().getWorkTypeList().size()) {
                        WorkTypeInfo info = MYSP.getInstance().getWorkTypeInfo(n-2);
                        if (info != null) {
                            Intent it = new Intent();
                            it.putExtra("wotId", "" + info.getWotId());
                            it.putExtra("wo_custId", remoteCustomerBo.getId());
                            it.putExtra("title", "工单");
                            it.putExtra("opType", 1);
                            startActivity(WorkOrderManager.class, it);
                        }
                    }
                }
            }
        }, menuList.split(","));
    }


    /**
     * Updates the layout params only when the width differs from the measured one. Before the
     * first layout getWidth() is 0, so the first call always applies.
     */
    private void setImageViewWidth(int width) {
        if (width != tab_cursor.getWidth()) {
            ViewGroup.LayoutParams laParams = tab_cursor.getLayoutParams();
            laParams.width = width;
            tab_cursor.setLayoutParams(laParams);
        }
    }

    /**
     * 初始化监听器。
     */
    @Override
    protected void buildListeners() {
        // Links tabs and pager both ways: a checked radio moves the pager, and a selected page
        // checks the radio and animates the cursor.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        viewPager.setOnPageChangeListener(liser);
        img_right.setOnClickListener(this);
    }

    /**
     * 头标点击监听
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedItemId) {
            // The page index is the button's child position, so the buttons must be direct
            // children in the same order as fragments.
            final View view = group.findViewById(checkedItemId);
            int index = group.indexOfChild(view);
            viewPager.setCurrentItem(index);
            onPageChangeListener(index);
        }
    };
    /**
     * 页卡切换监听
     */
    ViewPager.OnPageChangeListener liser = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {

        }

        // Both tab taps and swipes reach onPageSelected, so the cursor animation runs only here.
        // Checking the button fires onCheckedChanged, which sets the pager to this same index
        // again.
        public void onPageSelected(int index) {
            ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
            translateAnimation(index);
            onPageChangeListener(index);
        }
    };

    /***
     * 动画 底部光标的变化
     */
    private void translateAnimation(int index) {
        // fragments must be non-empty here; initView adds three.
        if (mWidth == 0) {
            mWidth = screenWidth / fragments.size();
        }
        // Slides from currIndex*mWidth to index*mWidth, e.g. 360-px tabs moving from tab 0 to tab
        // 2 slide 0→720. fillAfter keeps the image there because the animation does not move its
        // layout position.
        Animation animation = new TranslateAnimation(mWidth * currIndex, mWidth * index, 0, 0);
        currIndex = index;
        animation.setFillAfter(true);// true:图片停在动画结束位置
        animation.setDuration(300);
        tab_cursor.startAnimation(animation);
        setImageViewWidth(mWidth);
    }

    /**
     * Overridable hook run after every tab change; by default it only sets the pager page.
     */
    protected void onPageChangeListener(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void buildData() {
        // Must run before initFragment, since initData clears this list and uses dynamicUtils.
        list = new ArrayList<>();
        dynamicUtils.init(this);
    }

    /**
     * Renders the rows and then finds the "cpPhone" row by field name. That row's text is drawn
     * red, shown through getShowPhone, and dials when tapped.
     */
    private void Loadll_content() {
        dynamicUtils.loadList(ll_content, list);
        for (DynamicBo bo : list) {
            if ("cpPhone".equals(bo.getFieldName())) {
                View itemView = bo.getView();
                if (itemView != null) {
                    TextView phoneText = (TextView) itemView.findViewById(R.id.tv_content);//自定义控件 布局中找到子view
                    if (phoneText != null) {
                        phoneText.setTextColor(getResources().getColor(R.color.red));
                    }
                    phoneText.setText(MYSP.getInstance().getShowPhone(bo.getContent()));
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dials the customer's stored phone rather than the displayed text; an
                            // empty number does nothing.
                            String phoneName = remoteCustomerBo.getUserPhone();
                            if (!baseUtil.isNullString(phoneName)) {
                                CallPhone.getInstance(view.getContext()).CallTel(phoneName, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The "phone" extra is the key into the MYSP cache. A cached record gets that phone written
     * back. Otherwise a new record is made from the phone and name extras, with empty company and
     * second phone. The "cpPhone" field name is what Loadll_content matches.
     */
    private void initData() {

        Intent it = getIntent();
        String aUserPhone = it.getStringExtra("phone");
        remoteCustomerBo = MYSP.getInstance().getRemoteData(aUserPhone);
        if (remoteCustomerBo == null) {
            String aUserName = it.getStringExtra("name");
            remoteCustomerBo = new RemoteCustomerBo();
            remoteCustomerBo.setUserPhone(aUserPhone);
            remoteCustomerBo.setUserName(aUserName);
            remoteCustomerBo.setUserCorp("");
            remoteCustomerBo.setUserPhone1("");
        } else {
            remoteCustomerBo.setUserPhone(aUserPhone);
        }
        list.clear();
        list.add(dynamicUtils.getDynamicBo("custCorpName", "公司名称", remoteCustomerBo.getUserCorp(1)));
        list.add(dynamicUtils.getDynamicBo("custName", "联系人", remoteCustomerBo.getUserName()));
        list.add(dynamicUtils.getDynamicBo("cpPhone", "常用电话", remoteCustomerBo.getUserPhone()));
        list.add(dynamicUtils.getDynamicBo("custMemo", "备    注", remoteCustomerBo.getCustMemo()));
    }

    /**
     * Order matters: initData supplies the customer and rows that initView's fragments receive and
     * that Loadll_content renders.
     */
    @Override
    protected void initFragment() {
        initData();
        initView();
        Loadll_content();
    }


    private void initView() {

        // Cleared so that a repeated call does not add duplicate pages.
        fragments.clear();

        writeRecodFragment = WriteRecodFragment.newInstance(list, remoteCustomerBo);
        fragments.add(writeRecodFragment);

        callRecodFragment = CallRecodFragment.newInstance(remoteCustomerBo);
        fragments.add(callRecodFragment);

        followRecodFragment = FollowRecodFragment.newInstance(remoteCustomerBo);
        fragments.add(followRecodFragment);

        ViewPagerAdapter pagAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagAdapter);

        // The limit equals the page count, keeping all three pages alive while switching.
        viewPager.setOffscreenPageLimit(fragments.size());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        // The initial cursor width is one third of the screen, e.g. 1080 px → 360.
        setImageViewWidth(screenWidth / fragments.size());

        viewPager.setCurrentItem(0);
    }


}

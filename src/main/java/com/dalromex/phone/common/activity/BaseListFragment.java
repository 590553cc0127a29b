/*
 * Base list fragment that loads paged data into a pull-to-refresh list through a message-driven
 * state machine. Every load request and result is posted to pagingHandler as a PAGE_GET_LIST
 * message code, so doActionResult handles them one at a time on the handler's thread. The
 * subclass's getListData fetches the page described by start, end and page and hands rows back
 * through addList. addDate appends them to the adapter's root list and judges from the row count
 * whether more pages exist, showing a footer spinner while they do. The lay_running overlay shows
 * a loading text during the first load and an empty text when no rows exist.
 */
package com.dalromex.phone.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshBase;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

/**
 * List加载Fragment基类
 */

public abstract class BaseListFragment<T> extends BaseFragment {

    /**
     * Rows of the last delivered page only; the accumulated rows live in the adapter's root list.
     */
    protected List<Serializable> dataList = null;

    protected ListView listView;

    private PullToRefreshListView mPullRefreshListView;

    private RelativeLayout lay_running;

    private TextView tv_running;

    private TextView tv_empty;

    private View headView;

    protected HolderAdapter<T> pagingAdapter;

    /**
     * A 1-based record offset; each next page adds end to it, so end acts as the page size: with
     * end 10, pages 1, 2, 3 start at 1, 11, 21.
     */
    protected int start = 1;// 分页开始记录
    protected int end = 10;// 分页结束记录
    protected int page = 1;// 当前页
    /**
     * True while a next-page request is pending or once the last page has arrived; in both cases
     * PAGE_GET_LIST_ADD is ignored.
     */
    protected boolean loadFinish = false;// 是否加载完成
    protected boolean closePage = false;// 是否取消分页
    /**
     * Footers the list holds before the progress footer; addDate compares against it so the
     * spinner is added at most once.
     */
    protected int footerViewsCount = 1;// 底部View数量
    /**
     * Columns per row; a page counts as full when it has at least end / col rows, using integer
     * division.
     */
    protected int col = 1;
    /**
     * When true, every onResume reloads the list from page 1.
     */
    protected boolean refdata = true;
    protected boolean isOpenProgress = true;
    private int headHeight = 0;
    protected boolean isAllowPull= true;

    public boolean isOpenProgress() {
        return isOpenProgress;
    }

    public void setOpenProgress(boolean openProgress) {
        isOpenProgress = openProgress;
    }

    public boolean isAllowPull() {
        return isAllowPull;
    }

    public void setAllowPull(boolean allowPull) {
        isAllowPull = allowPull;
    }

    public boolean isClosePage() {
        return closePage;
    }

    public void setClosePage(boolean closePage) {
        this.closePage = closePage;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getFooterViewsCount() {
        return footerViewsCount;
    }

    public void setFooterViewsCount(int footerViewsCount) {
        this.footerViewsCount = footerViewsCount;
    }

    /**
     * Throws a NullPointerException if called before buildConvertData has created the adapter.
     */
    public List<T> getRoot(){
        return pagingAdapter.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, so coming back to the fragment refetches page 1 with the loading
        // overlay.
        if (refdata){
            startList();
        }
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        mPullRefreshListView=(PullToRefreshListView) view.findViewById(R.id.ref_list_view);
        listView=mPullRefreshListView.getRefreshableView();
        tv_running= (TextView) view.findViewById(R.id.tv_running);
        tv_empty= (TextView) view.findViewById(R.id.tv_empty);
        lay_running=(RelativeLayout) view.findViewById(R.id.lay_running);
        // The overlay stays hidden until startProgressDialog or dataEmpty shows it; when the
        // layout has no lay_running, all overlay handling is skipped.
        if(lay_running!=null){
            lay_running.setVisibility(View.GONE);
        }
    }
    protected void addListHeaderView(View view){
        headView=view;
        // Stored so dataEmpty can read the header's height and push the empty overlay below it.
        listView.addHeaderView(view);
    }

    @Override
    protected void buildConvertData() {
        pagingAdapter = registerAdapter();
        listView.setAdapter(pagingAdapter);
        listView.setCacheColorHint(0);
        // The spinner footer is built once here and reused each time addDate adds or removes it.
        progressLayout=createProgressLayout(getFragmentActivity());
    }

    @Override
    protected void buildListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> groupListAdapter, View v, int childPosition, long id) {
                // For a header added without a data object, getItemAtPosition returns null, so the
                // hook may receive null.
                T treeNode = (T) groupListAdapter.getItemAtPosition(childPosition);
                getOnItemClickListener(v,treeNode);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> groupListAdapter, View v,int childPosition, long nid) {
                T treeNode = (T) groupListAdapter.getItemAtPosition(childPosition);
                getOnItemLongClickListener(v,treeNode);
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts at page 1 without the overlay; the pull indicator is cleared by
                // onRefreshComplete when rows or an error arrive.
                reStartList(true);
            }
        });


        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row asks for the next page; doActionResult drops the request
                // while one is pending or paging is closed.
                doAction(PAGE_GET_LIST_ADD);
            }
        });

        mPullRefreshListView.setOnFollowScrollListener(new PullToRefreshBase.OnFollowScrollListener() {
            @Override
            public void scroll(int headHeight) {
            }
        });

    }

    protected View progressLayout;
    /**
     * 创建底部加载项
     * @param activity
     * @return
     */
    protected View createProgressLayout(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.default_pull_buttom_progress, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_pro);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pull_retate_left);
        iv.startAnimation(animation);  //iv设置自定义动画
        return view;
    }

    /**
     * 注册Adapter
     * @return
     */
    protected abstract HolderAdapter<T> registerAdapter();

    /**
     * 获取相关数据
     */
    protected abstract void getListData();

    /**
     * 添加数据
     * @param list
     */
    public void addList(Serializable list) {
        // The payload must be a List, since PAGE_GET_LIST_YES casts it back to one; any other type
        // throws a ClassCastException there.
        doAction(PAGE_GET_LIST_YES,list);
    }

    protected void doAction(int action){
        pagingHandler.sendEmptyMessage(action);
    }
    protected void refListData(){
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_REFDATA);
    }

    public void startList(){
        doAction(PAGE_GET_LIST);
    }
    public void reStartList(boolean isClearParam){
        if(isClearParam){
            doAction(PAGE_GET_LIST_RE);
        }else{
            doAction(PAGE_GET_LIST_RE_NOP);
        }
    }

    protected void doAction(int action,Serializable list){
        Message message = new Message();
        Bundle data = new Bundle();
        // The list travels in the message's Bundle under "datalist", the key PAGE_GET_LIST_YES
        // reads back.
        data.putSerializable("datalist", list);
        message.setData(data);
        message.what=action;
        pagingHandler.sendMessage(message);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isLoadFinish() {
        return loadFinish;
    }

    public void setLoadFinish(boolean loadFinish) {
        this.loadFinish = loadFinish;
    }

    /**
     * Created while the fragment is constructed, so it runs on that thread's looper; sendMessage
     * works from any thread, so addList may be called from a background callback while list
     * updates still happen on that looper.
     */
    protected Handler pagingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            doActionResult(msg.what, msg);
        }

    };

    protected void doActionResult(int action, Message msg) {
        switch (action) {
            case PAGE_GET_LIST:// 开始加载
                setPage(1);
                setStart(1);
                if(isOpenProgress){
                    // The overlay is shown only for this initial load, not for pulls or restarts.
                    startProgressDialog();
                }
                getListData();
                break;
            case PAGE_GET_LIST_YES:// 添加数据
                setLoadFinish(false);
                // A start of 1 means a reload, so old rows are cleared and the new page replaces
                // them instead of being appended.
                if(getStart()==1){//重加载
                    dataList = null;
                    pagingAdapter.getRoot().clear();
                }
                dataList = (List<Serializable>) msg.getData().getSerializable("datalist");
                addDate();
                onRefreshComplete();
                break;
            case PAGE_GET_LIST_NO:// 加载出错
                // a next page that failed is asked for again at the next scroll to the end
                if (getPage() > 1) {
                    setPage(getPage() - 1);
                    // With end 10, a failed page 3 (start 21) goes back to page 2 and start 11, so
                    // the next PAGE_GET_LIST_ADD computes page 3 again.
                    setStart(getStart() - getEnd());
                }
                dataEmpty(true,true);
                onRefreshComplete();
                // Clearing the flag lets the next scroll to the end retry.
                setLoadFinish(false);
                break;
            case PAGE_GET_LIST_ADD:// 加载下一页
                if (isLoadFinish() || isClosePage()) {
                    return;
                }else{
                    // Set before fetching so further last-row events during the request are
                    // ignored until rows or an error arrive.
                    setLoadFinish(true);
                }
                setPage(getPage() + 1);
                setStart(getStart() + getEnd());
                getListData();
                break;
            // Unlike PAGE_GET_LIST, these restarts do not show the loading overlay.
            case PAGE_GET_LIST_RE:
                setPage(1);
                setStart(1);
                getListData();
                break;
            case PAGE_GET_LIST_RE_NOP:
                setPage(1);
                setStart(1);
                getListData();
                break;
            case PAGE_GET_LIST_REFDATA:// 刷新列表
                // Redraws the current rows without fetching anything.
                pagingAdapter.notifyDataSetChanged();
                break;
        }
    }


    protected void addDate(){

        if(dataList!=null){
            for(int i=0;i<dataList.size();i++){
                Serializable bo=dataList.get(i);
                // The cast is unchecked and erased at runtime; a wrong element type shows up only
                // when the adapter uses the item.
                pagingAdapter.getRoot().add((T)bo);
            }
            pagingAdapter.notifyDataSetChanged();
        }
        if(pagingAdapter.getRoot().size()==0){
            // Only an empty accumulated list shows the empty text, so an empty later page keeps
            // the earlier rows visible.
            dataEmpty(true,false);
        }else{
            if (getStart() == 1) {
                listView.setSelection(0);
            }
            // With end 10 and col 2 the threshold is 5: five or more rows mean more may follow;
            // fewer mean this was the last page.
            if (dataList!=null&&dataList.size() >= getEnd() / getCol()) {// 自动加载
                // The footer count check keeps the spinner from being added twice across pages.
                if (listView.getFooterViewsCount() == getFooterViewsCount()&&!isClosePage()) {
                    listView.addFooterView(progressLayout);
                }
            } else {
                if (listView.getFooterViewsCount() == getFooterViewsCount() + 1) {
                    listView.removeFooterView(progressLayout);
                }
                // Marks the last page, so later last-row events request nothing until a reload
                // resets the flag.
                setLoadFinish(true);
            }
            dataEmpty(false,false);
        }

    }

    protected void getOnItemClickListener(View v,T treeNode){

    }

    protected void getOnItemLongClickListener(View v,T treeNode){

    }

    protected void startProgressDialog(){
        if(lay_running!=null){
            tv_running.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            lay_running.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
        }
    }
    protected  void  dataEmpty(boolean isEmpty,boolean isError){
        int height=0;
        if(headView!=null){
         // A height of 0 means the header is not laid out yet; it becomes -1 so the overlay is
         // hidden instead of misplaced, while with no header the overlay shows unshifted.
         height=  headView.getMeasuredHeight();
            if(height==0){
                height=-1;
            }
        }
        dataEmpty(isEmpty,isError,height);
    }
    protected  void  dataEmpty(boolean isEmpty,boolean isError,int height){
        headHeight=0;
        if(lay_running!=null){
            if(isEmpty){
                tv_running.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                if(isError){
                    // An error only repositions an overlay that is already visible, such as the
                    // loading one; a hidden overlay stays hidden over existing rows.
                    if(lay_running.getVisibility()==View.VISIBLE){
                        if(height!=-1){
                            // A negative scrollY moves the overlay content down by the header
                            // height, e.g. a 120 px header gives -120, so the text sits under the
                            // header.
                            headHeight=height*-1;
                            lay_running.setVisibility(View.VISIBLE);
                            lay_running.setScrollY(headHeight);
                        }else{
                            lay_running.setScrollY(0);
                            lay_running.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if(height!=-1){
                        headHeight=height*-1;
                        lay_running.setVisibility(View.VISIBLE);
                        lay_running.setScrollY(headHeight);
                    }else{
                        lay_running.setScrollY(0);
                        lay_running.setVisibility(View.GONE);
                    }
                }
            }else{
                lay_running.setVisibility(View.GONE);
            }
            // Makes the list visible again after startProgressDialog hid it.
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    public void  onRefreshComplete(){
        if(mPullRefreshListView!=null){
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
        // Drops queued paging messages so no pending load touches views after the fragment is
        // destroyed.
        pagingHandler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows order work in a web view, loading a mobile page from the SDK host. Which page it loads
 * depends on the SDK's data type.
 */
package com.dalromex.phone.ui.activity.order;

import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseWebViewFragment;
import com.dalromex.phone.util.AndroidBug5497Workaround;
import com.dalromex.phoneSdk.MYSDK;

public class WorkOrderActivity extends BaseWebViewFragment {

    @Override
    protected int getWebFrameId() {
        return R.id.ref_list_view;
    }

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_webview_no_top_line;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
    }


    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Called after the base data setup, with an offset of -30.
        AndroidBug5497Workaround.assistActivity(mContext,-30);

        String surl ;
        // A data type of 1 loads index.html, and every other value loads workorder.html. In both
        // cases getAllUrl builds the full address from the relative path.
        if(MYSDK.getInstance().getUseDataType() == 1){
            surl = MYSDK.getInstance().getAllUrl("/mobile/index.html");
        }else{
            surl = MYSDK.getInstance().getAllUrl("/mobile/workorder.html");
        }
       loadUrl(surl);

    }

    @Override
    protected void buildListeners() {

    }

    @Override
    public void netObjectNoity(int flag, String requestFun, Object result) {

    }
}

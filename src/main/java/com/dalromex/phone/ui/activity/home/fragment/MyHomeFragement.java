/*
 * Shows the main web page in a web view: the server's main URL, or when that is null or empty, the
 * SDK's full URL for "/mobile/index.html".
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseWebViewFragment;
import com.dalromex.phoneSdk.MYSDK;

public class MyHomeFragement extends BaseWebViewFragment {

    @Override
    protected int getWebFrameId() {
        return R.id.ref_list_view;
    }

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_webview_no_top_line;
    }

    @Override
    protected void buildListeners() {

    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        // mContext is assigned before the base setup runs, so it is already set inside
        // super.buildConvertView.
        mContext = getFragmentActivity();
        super.buildConvertView(view, savedInstanceState);
        String aurl = MYSDK.getInstance().getServiceMainUrl();
        if (aurl == null || "".equals(aurl)) {
            aurl = MYSDK.getInstance().getAllUrl("/mobile/index.html");
        }
        // The page loads once, when the view is built; buildListeners and netObjectNoity are left
        // empty.
        loadUrl(aurl);
    }

    @Override
    public void netObjectNoity(int code, String errormsg, Object obj) {

    }


}

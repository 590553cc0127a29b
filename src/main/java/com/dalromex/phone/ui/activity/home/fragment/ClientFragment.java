/*
 * Shows the client web page inside the base web view fragment. After the base class has set up the
 * view and data, it applies AndroidBug5497Workaround with an offset of -30 and then loads the page
 * URL that the SDK builds from a relative path.
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseWebViewFragment;
import com.dalromex.phone.util.AndroidBug5497Workaround;
import com.dalromex.phoneSdk.MYSDK;

public class ClientFragment extends BaseWebViewFragment {

    @Override
    public void netObjectNoity(int code, String errormsg, Object obj) {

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
        AndroidBug5497Workaround.assistActivity(mContext, -30);
        // The SDK turns the relative path into the full address before it is loaded.
        loadUrl(MYSDK.getInstance().getAllUrl("/mobile/client.html"));
    }

    @Override
    protected void buildListeners() {

    }


    protected int getWebFrameId() {
        return R.id.ref_list_view;
    }

}

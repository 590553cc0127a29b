/*
 * Hosts a pull-to-refresh WebView inside a fragment and bridges its page to native code.
 * buildConvertView finds the views, and buildConvertData then configures the WebView through
 * setWebView. setWebView registers an AndroidtoJs object whose notifications reach setObjectNoity.
 * A "camera" request blocks on LocationLock while CaptureActivity runs, and onActivityResult
 * passes the scan to setCapture, which stores resultcamera and wakes the waiter. Other requests go
 * to the subclass's netObjectNoity, onActivityResult also answers the file chooser callback kept
 * by the chrome client, and onDestroy tears the WebView down.
 */
package com.dalromex.phone.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshBase;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.zxing.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：调用webview的基类
 *
 * @ClassName: BaseWebViewFragment
 */
public abstract class BaseWebViewFragment extends BaseFragment implements netObjectNoity {
    /**
     * The page view taken from mPullRefreshWeb in buildConvertView; onDestroy destroys it and sets
     * it to null, so it is usable only between those two calls.
     */
    protected WebView webView;
    protected PullToRefreshWebView mPullRefreshWeb;
    /**
     * Subclasses return the id of their PullToRefreshWebView, which buildConvertView looks up in
     * the inflated view.
     */
    protected abstract int getWebFrameId ();
    /**
     * Last value given to loadUrl, stored after any server prefix is applied; loadUrl compares new
     * values against it to decide whether to reload.
     */
    private String url ;
    private AndroidtoJs androidtoJs;
    /**
     * Request codes shared by the startActivityForResult calls and onActivityResult: 1 for the
     * single-Uri chooser callback, 5 for the Android 5.0+ chooser, 6 for the QR scanner.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_5= 5;
    public final static int FILECHOOSER_RESULTCODE_6= 6;
    private Gson gson = new Gson( );

    @Override
    protected void buildConvertView ( View view , Bundle savedInstanceState ) {
        mPullRefreshWeb = (PullToRefreshWebView) view.findViewById( getWebFrameId() );
        webView = mPullRefreshWeb.getRefreshableView();
        // Only the second setMode call stays in effect, so pull-to-refresh is off.
        mPullRefreshWeb.setMode( PullToRefreshBase.Mode.getDefault() );
        mPullRefreshWeb.setMode( PullToRefreshBase.Mode.DISABLED );
        // lay_running is optional in the layout; when present it starts hidden, and
        // stopProgressDialog hides it again when it shows the WebView.
        lay_running = (RelativeLayout) view.findViewById( R.id.lay_running );
        if (lay_running != null) {
            lay_running.setVisibility( View.GONE );
        }
    }

    @Override
    protected void buildConvertData ( ) {
        startProgressDialog();
        setWebView();
        if (!StringUtils.isEmpty( url ))
            loadUrl( url );
    }



    @Override
    public void onDestroy ( ) {
        super.onDestroy();
        // Each field is cleared after its view is destroyed.
        if (webView != null) {
            webView.cancelLongPress();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        if (mPullRefreshWeb != null) {
            mPullRefreshWeb.getRefreshableView().removeAllViews();
            mPullRefreshWeb.getRefreshableView().destroy();
            mPullRefreshWeb = null;
        }
    }

    private void setWebClient ( ) {
        // 重写WebChromeClient这个类的onProgressChanged()这个方法
        webView.setWebChromeClient( new WebChromeClient() {
            @Override
            public void onProgressChanged ( WebView view , int newProgress ) {
                // Progress 100 marks the load as complete, so any pull refresh is ended and the
                // page-finish listener is fired; setWebView points that listener at
                // stopProgressDialog.
                if (newProgress == 100) {
                    // 点击手动刷新的的话，关闭刷新界面回到当前界面
                    mPullRefreshWeb.onRefreshComplete();
                    if (mPullRefreshWeb.getPageFinishLister() != null) {
                        mPullRefreshWeb.getPageFinishLister().onFinish();
                    }
                }
            }

            // For Android 5.0+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser (
                    WebView webView , ValueCallback<Uri[]> filePathCallback , FileChooserParams fileChooserParams ) {
                // The callback is kept until onActivityResult answers it under request code 5;
                // returning true tells the WebView that the app now owns the callback and will
                // call it.
                mUploadMessageForAndroid5 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                startResult( intent, FILECHOOSER_RESULTCODE_5 );
                return true;
            }

        } );
    }

    private void startResult ( Intent intent , int requestCode ) {
        startActivityForResult( intent, requestCode );
    }

    /**
     * A "camera" message blocks the calling thread for up to 2 * 60 * 1000 = 120000 ms while the
     * scanner runs, then writes the outcome in place into obj, which must be a JSONObject. Any
     * other message goes unchanged to the subclass's netObjectNoity.
     */
    public void setObjectNoity ( int msgid , String errormsg , Object obj ) {
        if ("camera".equals( errormsg )) {
            synchronized (LocationLock) {
                try {
                    // Clearing the previous scan keeps a stale value from counting as this scan's
                    // result.
                    resultcamera = "";
                    // The scanner starts while the lock is held, so setCapture's notifyAll, which
                    // needs the same lock, cannot run before wait releases it. Without camera
                    // permission nothing waits, and the empty result leads to the error branch.
                    if (openCaptureActivity()) {
                        LocationLock.wait( 2 * 60 * 1000 );
                    }
                    JSONObject json = (JSONObject) obj;
                    // An empty result, whether from a failed scan, a timeout or a refused
                    // permission, yields code 1 with a message; a successful scan is stored under
                    // data.
                    if (resultcamera == null || "".equals( resultcamera )) {
                        json.put( "code", 1 );
                        json.put( "message", "操作错误" );
                    } else {
                        json.put( "data", resultcamera );
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            this.netObjectNoity( msgid, errormsg, obj );
        }
    }

    @SuppressLint( "JavascriptInterface" )
    protected void setWebView ( ) {
        webView.setBackgroundColor( 0 );
        // 增加支持JS 在Java中定义一个对象供js去调用
        androidtoJs = new AndroidtoJs( getFragmentActivity(), new netObjectNoity() {
            @Override
            public void netObjectNoity ( int msgid , String errormsg , Object obj ) {
                setObjectNoity( msgid, errormsg, obj );
            }
        }, gson );
        // Page scripts reach androidtoJs through the global name AndroidAction.
        webView.addJavascriptInterface( androidtoJs, "AndroidAction" );
        // 关闭 Vertical ScrollBar：
        webView.setVerticalScrollBarEnabled( false );
        // 开启 Horizontal ScrollBar：
        webView.setHorizontalScrollBarEnabled( true );
        setWebClient();
        webView.setWebViewClient( new MineWebViewClient( webView, new MineWebViewClient.PageLoadingLister() {

            @Override
            public void onRefresh ( ) {
            }

            @Override
            public boolean shouldOverrideUrlLoading ( String url ) {
                return false;
            }
        } ) );

        // Each completed load (see onProgressChanged) ends in stopProgressDialog.
        mPullRefreshWeb.setPageFinishLister( new PullToRefreshWebView.PageFinishLister() {

            @Override
            public void onFinish ( ) {
                stopProgressDialog();
            }
        } );

        webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled( true );
        }

        //WebSettings
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+, HTTPS pages may not load HTTP subresources.
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );
        }

        WebSettings mWebSettings = webView.getSettings();

        mWebSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        mWebSettings.setAllowFileAccess( true );
        mWebSettings.setAppCacheEnabled( false );
        mWebSettings.setBlockNetworkImage( true );  //禁止加载网络图片
        mWebSettings.setJavaScriptEnabled( true );
        mWebSettings.setLoadsImagesAutomatically( true );
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically( false );
        mWebSettings.setUseWideViewPort( true );
        mWebSettings.setLoadWithOverviewMode( true );
        mWebSettings.setDomStorageEnabled( true );
        mWebSettings.setSupportZoom( false );
        mWebSettings.setBuiltInZoomControls( false );
        // This later call replaces LOAD_NO_CACHE above, so cached responses are used when present
        // and the network otherwise.
        mWebSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
        String user_agent = "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/124 (KHTML, like Gecko) Safari/125.1 Android";
        mWebSettings.setUserAgentString( user_agent );

        // android 物理返回键也要实现上一页功能
        webView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey ( View v , int keyCode , KeyEvent event ) {
                // Only a BACK key-down with WebView history is consumed, and it steps back one
                // page; otherwise false lets the host handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView
                        .canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        } );
    }

    private void execJs ( String cmd ) {
        // The javascript: scheme makes loadUrl run cmd in the current page instead of navigating
        // away.
        webView.loadUrl( "javascript:" + cmd );
    }

    private ValueCallback<Uri> mUploadMessage;

    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private RelativeLayout lay_running;

    /**
     * Monitor shared by setObjectNoity, which waits on it, and setCapture, which wakes it.
     */
    private Object LocationLock = new Object();

    private String resultcamera = "";

    /**
     * A results value of 0 stores content as the scan; any other value shows content as a tip
     * instead. In both cases the waiter is woken, so setObjectNoity returns before its timeout.
     */
    private void setCapture ( int results , String content ) {
        //0 success
        // 1 fail
        if (results != 0) {
            MsgTip.ShowMsgTip( mContext, content );
        } else {
            resultcamera = content;
        }
        synchronized (LocationLock) {
            LocationLock.notifyAll();
        }
    }

    @Override
    public void onActivityResult ( int requestCode , int resultCode , Intent intent ) {
        super.onActivityResult( requestCode, resultCode, intent );
        // A scan succeeds only with RESULT_OK and a data intent, and its text comes from the
        // KEY_RESULT extra; every other outcome reports "扫描失败" to the waiter.
        if (requestCode == FILECHOOSER_RESULTCODE_6) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != intent) {
                    // ScanResult 为 获取到的字符串
                    String ScanResult = intent.getStringExtra( "KEY_RESULT" );
                    setCapture( 0, ScanResult );
                } else {
                    setCapture( 1, "扫描失败" );
                }
            } else {
                setCapture( 1, "扫描失败" );
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled or failed pick still calls the callback, with null, so the page learns
            // that the upload ended.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            // 选择图片失败时候，通知网页上传置空
            mUploadMessage.onReceiveValue( result );
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            // The 5.0+ callback takes an array: one Uri on success, an empty array on cancel. The
            // WebView opens no further chooser until this callback has been answered, and clearing
            // the field lets the next chooser store a fresh one.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue( new Uri[]{result} );
            } else {
                mUploadMessageForAndroid5.onReceiveValue( new Uri[]{} );
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * 启动二维码扫描 ，通过判断的方式来是否允许
     */
    private boolean openCaptureActivity ( ) {
        // From API 23 (SDK_INT > 22) camera permission is granted at run time, so it is checked
        // first; a refusal shows a tip and returns false, so the caller skips waiting. Earlier
        // versions start the scanner directly.
        if (Build.VERSION.SDK_INT > 22) {
            //首先需要检测权限，当权限未被授予时则提示用户
            if (ContextCompat.checkSelfPermission( webView.getContext(), Manifest.permission.CAMERA ) == PackageManager
                    .PERMISSION_GRANTED) {
                Intent intent = new Intent( mContext, CaptureActivity.class );
                startActivityForResult( intent, FILECHOOSER_RESULTCODE_6 );
            } else {
                MsgTip.ShowMsgTip( mContext, "权限不够，请设置应用设象头权限" );
                return false;
            }
        } else {
            Intent intent = new Intent( mContext, CaptureActivity.class );
            startActivityForResult( intent, FILECHOOSER_RESULTCODE_6 );
        }
        return true;
    }



    public void loadUrl ( String url ) {
        if (url == null || "".equals( url )) {
            url = "";
        }
        if (!url.equals( this.url )) {
            this.url = url;
            if (this.url.startsWith( "/voip/" )) {
                this.url = "http://" + MYSDK.getInstance().getServerUrl()+ this.url;
            }
            startProgressDialog();
            webView.clearCache( true );
            webView.clearHistory();
            webView.clearFormData();
            webView.loadUrl( this.url );
        }
    }

    protected void startProgressDialog ( ) {
        if (lay_running != null && webView != null) {
            if (webView.getVisibility() != View.GONE) {
            }
        }
    }

    /**
     * Acts only while the WebView is hidden: it then hides lay_running and shows the WebView, and
     * both views must exist.
     */
    protected void stopProgressDialog ( ) {
        if (lay_running != null && webView != null) {
            if (webView.getVisibility() == View.GONE) {
                lay_running.setVisibility( View.GONE );
                webView.setVisibility( View.VISIBLE );
            }
        }
    }

}

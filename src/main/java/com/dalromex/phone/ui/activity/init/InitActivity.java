/*
 * Runs the startup screen: it records this process id in shared preferences, kills a process id
 * stored by an earlier launch, clears two cached dictionaries and shows the version name. It then
 * checks runtime permissions and moves forward through message codes posted to msgHandle and
 * handled in DoHandleMsg. Code 1 leads to 5, which starts the services and the contact load. Code
 * 5 then schedules 4, where StartWork opens the web view, the main screen or the login screen.
 * Failures show a toast and post 3, which finishes the activity.
 */
package com.dalromex.phone.ui.activity.init;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.logic.RunnableManager.RunnableInterface;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.service.TelephonyService;
import com.dalromex.phone.ui.activity.home.MainFragmentActivity;
import com.dalromex.phone.ui.activity.login.LoginActivity;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.AppUtils;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKManager;
import com.dalromex.phoneSdk.phoneService;

import java.io.File;
import java.util.Timer;

public class InitActivity extends BaseActivity {

    private TextView tv_version;

    /**
     * These permissions are checked and requested on API 23 and later. buildData swaps in a
     * shorter set when the app name matches its literal, so the check and the request below use
     * the same array.
     */
    private String[] mypermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE
    };
    private Timer timer = null;

    @Override
    protected int loadLayResId() {
        return R.layout.activity_init;
    }

    @Override
    protected void buildConvertView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    protected void buildData() {
        CallPhone.getInstance(mContext).setConText(mContext);
        MYSDK.getInstance().initPath(mContext);

        // Kill the process left over from a previous start, if any
        String storedPid = MYSP.getInstance().getspValue(mContext, "voip_parenId_mypId");
        // Zero means there is no earlier process id. A missing, empty or unparsable stored value
        // leaves it at zero, so nothing is killed below.
        int mypId = 0;
        if (storedPid != null && !"".equals(storedPid)) {
            try {
                mypId = Integer.parseInt(storedPid);
            } catch (Exception ss) {
            }
        }

        String appName = getString(R.string.app_name);
        // When the app name equals this literal, the logo and map views are hidden and a reduced
        // permission list is used. startInitDataOK and StartWork make the same check to choose the
        // short delay and the web view route.
        if ("示例应用".equals(appName)) {
            findViewById(R.id.next_logo).setVisibility(View.GONE);
            findViewById(R.id.init_map_data).setVisibility(View.GONE);
            mypermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ACCESS_COARSE_LOCATION,//请求位置
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            };
        }

        // The stored id is skipped when it equals this process's own id. That happens when the
        // activity starts again inside the same process, and killing it would end the running app.
        if (mypId != 0 && mypId != android.os.Process.myPid()) {
            android.os.Process.killProcess(mypId);
        }
        // The id is saved only after the kill check, so the next launch compares against this
        // process.
        MYSP.getInstance().savesp(mContext, "voip_parenId_mypId", android.os.Process.myPid() + "");

        // Emptying these keys makes queryMxActivity fetch its dictionaries again after each
        // launch.
        MYSP.getInstance().savesp(mContext, "voip_cdr_memo_field", "");
        MYSP.getInstance().savesp(mContext, "voip_customer", "");


        String versionName = "V" + AppUtils.getAppVersionName(getApplicationContext());
        tv_version.setText(versionName);

        // Below API 18 startup stops: message 2 shows a toast and finishes after 3000 ms. From API
        // 23 permissions are checked at runtime. Between those levels they are granted at install,
        // so the flow goes straight to message 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            msgHandle.sendEmptyMessage(2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测权限
            boolean missing = false;
            // The loop stops at the first permission not granted; a single missing one requests
            // the whole list again.
            for (int i = 0; i < mypermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, mypermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missing = true;
                    break;
                }
            }
            if (missing) {
                this.requestPermissions(mypermissions, 321);
            } else {
                // Message 1 forwards to 5, so startInitDataOK runs about 500 ms from here.
                msgHandle.sendEmptyMessageDelayed(1, 500);
            }
        } else {
            msgHandle.sendEmptyMessageDelayed(1, 500);
        }
    }


    /**
     * Starts both services, then chooses the next step. For the matching app name it schedules
     * StartWork after 20 ms. When listFiles on the external storage root returns null, it shows a
     * storage error and exits. Otherwise it schedules StartWork after 1000 ms. The contact load
     * starts in all three cases.
     */
    private void startInitDataOK() {
        startOtherApp();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] files = file.listFiles();

        String appName = getString(R.string.app_name);
        if ("示例应用".equals(appName)) {
            msgHandle.sendEmptyMessageDelayed(4, 20L);
        } else if (files == null) {
            msgHandle.sendEmptyMessage(6);
        } else {
            msgHandle.sendEmptyMessageDelayed(4, 1000L);
        }
        initContact();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the request is interrupted, grantResults is empty. denied then stays false and startup
        // continues as if everything was granted.
        if (requestCode == 321) {
            boolean denied = false;
            // Each denied permission for which shouldShowRequestPermissionRationale returns false
            // opens the app settings screen.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;

                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                    }

                    if (!showRationale) {
                        goToAppSetting();
                    }
                } else {
                    // A granted contacts permission starts the contact load at once;
                    // startInitDataOK starts it again later.
                    if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                        initContact();//看读取联系人权限是否被允许了
                    }
                }
            }
            // Any denial ends with message 9, which shows a toast and then finishes after 3000 ms;
            // otherwise startup continues through message 1.
            if (denied) {
                msgHandle.sendEmptyMessage(9);
            } else {
                msgHandle.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    /**
     * Opens the system details page for this package, where permissions can be granted by hand.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void DodynamicReceiver(int opType, Intent intent) {
        String strResult = intent.getStringExtra("MessageValue");
    }

    @Override
    public void DoHandleMsg(Message msg) {
        // Codes 1 forward to 5, 5 runs startInitDataOK and 4 runs StartWork. Codes 2, 6 and 9 show
        // an error toast and schedule 3, which finishes the activity after 3000 ms.
        switch (msg.what) {
            case 1:
                msgHandle.sendEmptyMessage(5);
                break;
            case 2:
                StringUtils.toast(mContext, "你系统的版本过低");
                msgHandle.sendEmptyMessageDelayed(3, 3000);
                break;
            case 3:
                this.finish();
                break;
            case 4:
                StartWork();
                break;
            case 5:
                startInitDataOK();
                break;
            case 6:
                StringUtils.toast(mContext, "无法获得存储权限");
                msgHandle.sendEmptyMessageDelayed(3, 3000);
                break;
            case 9:
                StringUtils.toast(mContext, "你需要全面同意系统的权限");
                msgHandle.sendEmptyMessageDelayed(3, 3000);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    private void CreateDir(String aPath) {
        File file = new File(aPath);
        if (!file.isDirectory()) {
            file.mkdir();
        }
    }

    /**
     * Queues a CallRunnable through HttpManager whose callback has MYSP load the contact list.
     */
    private void initContact() {
        HttpManager.getInstance(mContext).exec(new CallRunnable(null, new RunnableInterface() {
            @Override
            public void onRunableBack(Object aResult) {
                MYSP.getInstance().getContactList(mContext);
            }
        }));
    }

    /**
     * Routes after startup. The matching app name opens the login page in the web view. Otherwise
     * a saved auto-login setting logs in through the SDK and goes to the main screen, and anything
     * else goes to the login screen. finish keeps this screen out of the back stack.
     */
    private void StartWork() {
        String appName = getString(R.string.app_name);
        if ("示例应用".equals(appName)) {
            startWebView("", "http://203.0.113.10:8190/pad/login.html");
        } else {
            if (MYSDK.getInstance().getAutoLoginService(mContext)) {
                // the saved login is handed to the app as a login from the form is
                SDKManager.getInstance(mContext).userLogin(null);
                startActivity(MainFragmentActivity.class);
                finish();
            } else {
                startActivity(LoginActivity.class);
                finish();
            }
        }
    }

    /**
     * WebViewActivity receives the address and title as intent extras under the keys url and
     * title.
     */
    private void startWebView(String title, String url) {
        Intent it = new Intent();
        it.putExtra("url", url);
        it.putExtra("title", title);
        startActivity(WebViewActivity.class, it);
    }

    private void startOtherApp() {
        mContext.startService(new Intent(mContext, TelephonyService.class));
        mContext.startService(new Intent(mContext, phoneService.class));
    }


    @SuppressWarnings("unused")
    private boolean checkPackInfo(String packname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}

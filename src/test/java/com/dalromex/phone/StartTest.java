/*
 * Drives the app from launch to the main screen against the shared server: the splash screen,
 * permission refusal, login checks, registration with an SMS code, the main tabs, the dial pad and
 * the my page. Each test gets a device from TestEnv, either fresh or already logged in for a user.
 * It then taps views by id or text, advances time with pump or waitFor, and reads screens, toasts,
 * loaded web URLs and the intents the app sends outside.
 */
package com.dalromex.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.service.TelephonyService;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.phoneService;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app: splash, login, registration, the main screen and its tabs, the "my" page. */
public class StartTest extends ServerTestBase {


    @Test
    public void firstStartShowsVersionStartsServicesAndOpensLoginThenNextStartOpensMain() throws Exception {
        Device d = TestEnv.device().launch();
        assertEquals("InitActivity", d.screen());
        assertTrue(d.texts().contains("V1.0"));
        // Two seconds take the app past the splash screen, by which time both services report
        // ready.
        d.pump(2000);
        assertTrue(phoneService.isReady() && TelephonyService.isReady());
        assertEquals("LoginActivity", d.screen());

        d = TestEnv.loggedIn(server, "8001");
        // A fresh launch after loggedIn has saved a login goes straight to the main screen.
        d = TestEnv.device().launch();
        d.pump(2000);
        assertEquals("MainFragmentActivity", d.screen());
        // a start in the same process (as after "exit") does not kill itself
        assertTrue(!org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void startWithASavedLoginGivesTheAppTheLoginsState() throws Exception {
        TestEnv.loggedIn(server, "8002");
        Device d = TestEnv.device().launch();
        // as after a login from the form: the SIP user is registered, the select rows have their options
        d.waitFor(5000, () -> com.dalromex.phone.sipvoip.SipPhoneCall.getInstance().getLoginStatus());
        d.waitFor(5000, () -> com.dalromex.phone.MyPhone.MYSP.getInstance().getPlanBolist("cdr_memo_cmmResult") != null);
        assertEquals("MainFragmentActivity", d.screen());
    }

    @Test
    public void refusedPermissionEndsWithTheAppsMessage() throws Exception {
        Device d = TestEnv.device();
        shadowOf(d.app).denyPermissions(Manifest.permission.CALL_PHONE);
        d.launch();
        Activity init = d.activity();
        // The permissions the app last asked for are read back. The results array starts as all 0,
        // which is PackageManager.PERMISSION_GRANTED, so only CALL_PHONE is reported as denied.
        List<String> asked = java.util.Arrays.asList(shadowOf(init).getLastRequestedPermission().requestedPermissions);
        int[] results = new int[asked.size()];
        results[asked.indexOf(Manifest.permission.CALL_PHONE)] = PackageManager.PERMISSION_DENIED;
        init.onRequestPermissionsResult(321, asked.toArray(new String[0]), results);
        d.pump(500);
        assertEquals("你需要全面同意系统的权限", d.toast());
        // refused for good: the app's settings page opens
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, d.external.get(d.external.size() - 1).getAction());
        // Some 3.5 s after the message the splash screen is finishing.
        d.pump(3500);
        assertTrue(init.isFinishing());
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersMessage() throws Exception {
        Device d = TestEnv.device().launch();
        d.pump(2000);
        d.type("et_service", "127.0.0.1:" + server.getHttpPort());
        // An empty username is refused with a toast before any request reaches the server.
        d.type("et_username", "");
        d.tap("btn_login");
        assertEquals("所有地方都不允许为空", d.toast());
        d.type("et_username", "8001");
        d.type("et_password", "bad");
        d.tap("btn_login");
        // A wrong password reaches the server, whose error text is shown as the toast while the
        // login screen stays.
        d.waitFor(5000, () -> "密码错误".equals(d.toast()));
        assertEquals("密码错误", d.toast());
        assertEquals("LoginActivity", d.screen());
    }

    @Test
    public void registerSendsCodeRegistersAndLogsIn() throws Exception {
        Device d = TestEnv.device().launch();
        d.pump(2000);
        d.tap("reglogid");
        assertEquals("registerUi", d.screen());
        d.type("et_service_regiter", "127.0.0.1:" + server.getHttpPort());
        // a code the server refuses can be asked for again
        d.type("et_username_regiter", "8001");
        // The send-code button is disabled while a request is running; its becoming enabled again
        // marks the refusal of an already registered number.
        d.tap("btn_sendcode");
        d.waitFor(5000, () -> d.find("btn_sendcode").isEnabled());
        assertEquals("错误:手机号已注册", d.toast());
        d.type("et_username_regiter", "13566667777");
        d.tap("btn_sendcode");
        d.waitFor(5000, () -> "发送验证码成功，请注意查收".equals(d.toast()));
        // Takes the digits after "验证码 " from the last SMS the server recorded; a text holding "验证码
        // 123456" yields "123456".
        String code = server.sms.get(server.sms.size() - 1).replaceAll(".*验证码 (\\d+).*", "$1");
        d.type("et_code", code);
        d.type("regInfoCompName", "测试公司");
        d.type("regInfoUserName", "赵六");
        // selectxy is ticked before registering.
        d.tap("selectxy");
        d.tap("btn_register");
        d.waitFor(5000, () -> d.texts().contains("确定"));
        d.tap("确定");
        // After the confirmation dialog the app logs in with the new account, so the SDK's user
        // name becomes the registered number.
        d.waitFor(10000, () -> d.screen().equals("MainFragmentActivity"));
        assertEquals("13566667777", MYSDK.getInstance().getUserName());
    }

    @Test
    public void mainScreenTabsOpenTheirPagesAndBackTwiceLeaves() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // The home tab's web page loads at once on login, with no tap needed.
        assertEquals("/mobile/index.html", loadedPath(d));
        d.tap("mainTab98");
        d.pump(500);
        assertEquals("/mobile/client.html", loadedPath(d));
        d.tap("mainTab2");
        d.pump(500);
        assertEquals("/mobile/workorder.html", loadedPath(d));
        d.tap("mainTab1");
        d.pump(500);
        // The dial-pad and conversation tabs are native screens, so their checked radio button is
        // tested instead of a URL.
        assertTrue(((android.widget.RadioButton) d.find("call_keyboard")).isChecked());
        d.tap("mainTab0");
        d.pump(500);
        assertTrue(((android.widget.RadioButton) d.find("rb_conversation")).isChecked());
        d.tap("mainTab3");
        d.pump(1000);
        List<String> texts = d.texts();
        assertTrue(texts.contains("张三"));
        assertTrue(texts.contains("示例电话服务有限公司"));
        assertTrue(texts.toString(), texts.contains("账号:8001(在线)"));
        assertTrue(texts.toString(), texts.contains("登录类型:APP-全传"));

        d.back();
        // The first back only shows the app's press-again toast; the second moves the task to the
        // background rather than finishing it.
        assertEquals(d.app.getString(R.string.nceao_gain), d.toast());
        d.back();
        assertTrue(shadowOf(d.activity()).isTaskMovedToBack());
    }

    private static String loadedPath(Device d) {
        WebView web = (WebView) ((com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView) d.find("ref_list_view")).getRefreshableView();
        String url = shadowOf(web).getLastLoadedUrl();
        return url.replaceAll("^http://[^/]+", "").replaceAll("\\?.*", "");
    }

    @Test
    public void dialPadBuildsTheNumberAndDialsAndListsRecentCalls() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // This incoming call is 10 days old, outside the 7-day window of the recent-calls list.
        d.callLog("13700001111", CallLog.Calls.INCOMING_TYPE, 60, System.currentTimeMillis() - 10 * 86400000L);
        d.tap("mainTab1");
        d.pump(1000);
        // Twelve keys give "138001380009"; one delete drops the last digit, leaving the eleven
        // digits "13800138000".
        for (String key : new String[]{"num1", "num3", "num8", "num0", "num0", "num1", "num3", "num8", "num0", "num0", "num0", "num9"}) {
            d.tap(key);
        }
        d.tap("deldialtext");
        assertEquals("1380013800" + "0", ((TextView) d.find("dialtext")).getText().toString());
        // A long press on delete clears the whole number.
        d.longTap("deldialtext");
        assertEquals("", ((TextView) d.find("dialtext")).getText().toString());
        for (String key : new String[]{"num1", "num0", "num0", "num8", "num6"}) {
            d.tap(key);
        }
        // the call permission was taken back: the number waits for it, then is dialled
        shadowOf(d.app).denyPermissions(Manifest.permission.CALL_PHONE);
        d.tap("dial_but");
        Device dev = d;
        d.waitFor(5000, () -> shadowOf(dev.activity()).getLastRequestedPermission() != null);
        // No ACTION_CALL may be sent while the permission is missing.
        assertTrue(d.external.stream().noneMatch(i -> Intent.ACTION_CALL.equals(i.getAction())));
        shadowOf(d.app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant reply is delivered by hand with the request code the app uses, which releases
        // the waiting call.
        d.activity().onRequestPermissionsResult(10111, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        d.waitFor(5000, () -> Intent.ACTION_CALL.equals(dev.external.get(dev.external.size() - 1).getAction()));
        Intent call = d.external.get(d.external.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getData().toString());
        // the call lands in the phone's call log; back on the dial pad it is listed, an older one is not
        d.callState("offhook", "");
        d.callState("idle", "");
        d.back(); // the hang-up SMS screen
        assertTrue(d.texts().contains("10086"));
        assertTrue(!d.texts().contains("13700001111"));
        // with no call of the last 7 days left, the list is empty at the next return
        d.app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        // Pausing and resuming the activity plays out a return to the dial pad, which reloads the
        // list from the now empty call log.
        android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(d.activity());
        ins.callActivityOnResume(d.activity());
        d.pump(500);
        assertTrue(!d.texts().contains("10086"));
    }

    @Test
    public void myPageSwitchesLoginTypeAndExits() throws Exception {
        Device d = TestEnv.loggedIn(server, "8003");
        // dev holds the first device for the lambdas, because d is reassigned later and is not
        // effectively final.
        Device dev = d;
        d.tap("mainTab3");
        d.pump(500);
        // the edit mode "web编辑" opens a customer in the server's page
        d.tap("relay_web_type");
        // Dialog row index 1 is the edit mode the comment above names, so tapping a remote contact
        // opens the customer page.
        d.item("dialog", 1);
        d.tap("mainTab1");
        d.tap("rb_remote");
        d.tapWhenShown("张伟");
        d.waitFor(5000, () -> dev.screen().equals("WebViewActivity"));
        assertTrue(d.pages().get(0).contains("/ai/customer/custinfo.html?sessionId="));
        d.back();
        d.tap("mainTab3");
        d.pump(500);
        d.tap("relay_login_type");
        d.waitFor(5000, () -> dev.texts().contains("切换登录"));
        // Row index 6 sets login type 6; after "切换成功" the app returns to the login screen.
        d.item("dialog", 6);
        d.waitFor(5000, () -> "切换成功".equals(dev.toast()));
        assertEquals(6, MYSDK.getInstance().getExteLoginType());
        d.waitFor(5000, () -> dev.screen().equals("LoginActivity"));

        d = TestEnv.loggedIn(server, "8003");
        d.tap("mainTab0");
        d.pump(500);
        d.tap("mainTab3");
        d.pump(500);
        // Device.parts lists the screen's parts before exit, so they can be checked once it has
        // closed.
        List<Object> closing = Device.parts(d.activity());
        d.tap("relay_exit");
        d.tap("确定");
        Device dev2 = d;
        d.waitFor(5000, () -> dev2.screen().equals("LoginActivity"));
        // Exiting turns automatic login off.
        assertTrue(!MYSDK.getInstance().getAutoLoginService(d.app));
        // the closed screens (login, main) and their pages stopped their timers, the my page its refresh
        for (Activity a : d.created) {
            if (a.isDestroyed()) {
                closing.add(a);
            }
        }
        assertTrue(Device.timersStopped(closing));
        for (Object part : closing) {
            if (part instanceof com.dalromex.phone.ui.activity.home.fragment.MyFragment) {
                // The my page's msgHandle must hold no pending message of what 0, its refresh.
                assertTrue(!org.robolectric.util.ReflectionHelpers.<android.os.Handler>getField(part, "msgHandle").hasMessages(0));
            }
        }
    }
}

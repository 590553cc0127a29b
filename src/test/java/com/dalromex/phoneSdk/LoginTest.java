/*
 * Tests the SDK's login on its own against a stub server that each test starts and stops. MYSDK,
 * HttpManager and SDKManager are reset through TestEnv.freshApp. login() calls userLogin with the
 * server's HTTP port. Each callback puts its type and result text into a queue that result()
 * polls, so a missing callback makes result() return null. The tests cover the stored settings,
 * reading them back on a new start, logout, a wrong password, a guarded call without a session,
 * and the socket's online flag.
 */
package com.dalromex.phoneSdk;

import android.app.Application;
import android.content.Context;

import com.dalromex.TestEnv;
import com.dalromex.phoneSdk.pool.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK alone, under a plain Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {

    private StubServer server;
    private Context ctx;
    /**
     * The queue holds four entries. ArrayBlockingQueue.add throws IllegalStateException when it is
     * full, so more than four unread callbacks would fail on the callback's thread.
     */
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        ctx = TestEnv.freshApp(MYSDK.class, HttpManager.class, SDKManager.class);
        MYSDK.getInstance().initPath(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean login(String user, String pass) {
        return MYSDK.getInstance().userLogin(ctx, user, pass, "127.0.0.1", server.getHttpPort(),
                (type, rest, params) -> results.add(new Object[]{type, rest}));
    }

    private Object[] result() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, so a silent SDK fails the test at
        // the next index.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void rightPasswordLogsInAndKeepsTheSettings() throws Exception {
        assertTrue(login("8001", "123456"));
        // While the first login is still running, a second call returns false. Type 0 in the
        // callback means success.
        assertFalse("a second login at once is refused", login("8001", "123456"));
        assertEquals(0, result()[0]);

        MYSDK sdk = MYSDK.getInstance();
        assertTrue(sdk.IsLoginOk(ctx));
        assertEquals("张三", sdk.getCompLinkMan());
        assertEquals("示例电话服务有限公司", sdk.getCompName());
        assertEquals(2, sdk.getExteLoginType());
        assertTrue(sdk.IsCheckBlack());
        assertEquals(500, sdk.getAppSingDict());

        // the next start reads it all back and logs in by itself
        TestEnv.freshApp(MYSDK.class);
        MYSDK again = MYSDK.getInstance();
        again.initPath(ctx);
        assertTrue(again.getAutoLoginService(ctx));
        assertEquals("127.0.0.1:" + server.getHttpPort(), again.getServerUrl());
        assertEquals("8001", again.getUserName());
        assertEquals("张三", again.getCompLinkMan());

        // logging out keeps the form's server, user and password
        again.LoginOut(ctx);
        assertFalse(again.getAutoLoginService(ctx));
        assertFalse(again.IsLoginOk(ctx));
        // The password stays stored after logout, while auto-login and the logged-in state are
        // cleared.
        assertEquals("123456", again.getUserPass());
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndNoSession() throws Exception {
        assertTrue(login("8001", "bad"));
        Object[] r = result();
        // A failed login reports a nonzero type, with the server's message as the result text.
        assertTrue((Integer) r[0] != 0);
        assertEquals("密码错误", r[1]);
        assertFalse(MYSDK.getInstance().getAutoLoginService(ctx));

        // without a session the server refuses a guarded call, which the SDK reports as 403
        HttpManager.getInstance(ctx).CallHttpInterface("getCodeValues",
                (type, rest, params) -> results.add(new Object[]{type, rest}));
        assertEquals(403, result()[0]);
    }

    @Test
    public void socketTellsWhetherTheUserIsOnline() throws Exception {
        // The service is created before login so that the socket can report presence. The online
        // flag must become true within 10 seconds of login and false within 25 seconds of the
        // server stopping.
        Robolectric.buildService(phoneService.class).create();
        assertTrue(phoneService.isReady());
        assertTrue(login("8001", "123456"));
        assertEquals(0, result()[0]);
        TestEnv.waitFor(10000, () -> MYSDK.getInstance().getUserOnTime());

        server.stop();
        TestEnv.waitFor(25000, () -> !MYSDK.getInstance().getUserOnTime());
    }
}

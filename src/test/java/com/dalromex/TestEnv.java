package com.dalromex;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;

/** What the tests share: the stand-in server, fresh app singletons, a logged-in app, waiting for background work. */
public class TestEnv {

    /** The app's process-wide singletons and running-service markers. */
    private static final String[] SINGLETONS = {
            "com.dalromex.phoneSdk.MYSDK", "com.dalromex.phoneSdk.SDKDATA", "com.dalromex.phoneSdk.SDKManager",
            "com.dalromex.phoneSdk.CdrRecordData", "com.dalromex.phoneSdk.pool.HttpManager", "com.dalromex.phoneSdk.phoneService",
            "com.dalromex.phone.logic.httpInterface.HttpManager", "com.dalromex.phone.MyPhone.MYSP",
            "com.dalromex.phone.MyPhone.logicManager", "com.dalromex.phone.service.CallPhone",
            "com.dalromex.phone.service.TelephonyService", "com.dalromex.phone.TaskManager.TaskManager",
            "com.dalromex.phone.TaskManager.RemoteCallActivity", "com.dalromex.phone.sipvoip.SipPhoneCall",
            "com.dalromex.phone.sipvoip.LinphoneManager", "com.dalromex.phone.sipvoip.LinphoneService",
            "com.dalromex.phone.UtilRecord.RecordHelper"};

    private static Device current;

    public static StubServer startServer() throws Exception {
        return new StubServer(new File("stubs/server/data.json")).start(0, 0);
    }

    /** The app keeps process-wide singletons; each test starts from a new process's state. */
    public static Context freshApp(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            clear(c);
        }
        return RuntimeEnvironment.getApplication();
    }

    private static void clear(Class<?> c) throws Exception {
        for (String name : new String[]{"instance", "inner"}) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    /** A new process: every singleton of the app cleared, all permissions granted. */
    public static Device device() throws Exception {
        end();
        for (String name : SINGLETONS) {
            clear(Class.forName(name));
        }
        current = new Device().grantAll();
        return current;
    }

    /** The process of the last device ends. */
    public static void end() {
        if (current != null) {
            current.end();
            current = null;
        }
    }

    /** Starts the app and logs in on its login screen, as a user does; returns on the main screen. */
    public static Device loggedIn(StubServer server, String user) throws Exception {
        Device d = device().launch();
        d.waitFor(10000, () -> d.activity().getClass().getSimpleName().equals("LoginActivity"));
        d.type("et_service", "127.0.0.1:" + server.getHttpPort());
        d.type("et_username", user);
        d.type("et_password", "123456");
        d.tap("btn_login");
        d.waitFor(10000, () -> d.activity().getClass().getSimpleName().equals("MainFragmentActivity"));
        d.pump(500);
        return d;
    }

    public static void waitFor(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            Thread.sleep(50);
        }
    }
}

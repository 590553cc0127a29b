package com.dalromex;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;

/** What the tests share: the stand-in server, fresh app singletons, waiting for background work. */
public class TestEnv {

    public static StubServer startServer() throws Exception {
        return new StubServer(new File("stubs/server/data.json")).start(0, 0);
    }

    /** The app keeps process-wide singletons; each test starts from a new process's state. */
    public static Context freshApp(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return RuntimeEnvironment.getApplication();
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

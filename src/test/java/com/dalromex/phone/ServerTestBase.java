/*
 * Gives each subclass one server, started before its first test and stopped after its last, in the
 * static field server. The device is ended after every test, so each test builds its own.
 */
package com.dalromex.phone;

import com.dalromex.TestEnv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** App tests against one stand-in server, started for the test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void endDevice() {
        TestEnv.end();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}

/*
 * Checks small SDK and app rules without a server. MYSDK builds URLs around the session id, and
 * MyJson reads the reply code. Both MyMap caches handle a repeated key, a failing SQL query
 * returns a value, and the app's HttpManager, not the SDK's pool one, pairs trailing key/value
 * arguments.
 */
package com.dalromex.phoneSdk;

import android.app.Application;

import com.dalromex.TestEnv;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phoneSdk.util.MyJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesTest {

    @Test
    public void urlsJoinTheSessionWithQuestionMarkOrAmpersand() throws Exception {
        TestEnv.freshApp(MYSDK.class);
        MYSDK sdk = MYSDK.getInstance();
        sdk.setUserSession("s1");
        assertEquals(":8080", sdk.getServerUrl());
        // An interface name maps to /voip/<name>.json. The session id is joined with ? when the
        // URL has no query and with & when it already has one, as with fieldName=x.
        assertEquals("http://:8080/voip/getCallTask.json?sessionId=s1", sdk.getInterFaceUrl("getCallTask"));
        assertEquals("http://:8080/mobile/index.html?sessionId=s1", sdk.getAllUrl("/mobile/index.html"));
        assertEquals("http://:8080/voip/ai/getVoip_Code.json?fieldName=x&sessionId=s1",
                sdk.getAllUrl("/voip/ai/getVoip_Code.json?fieldName=x"));
        assertEquals("http://:8080/a.html?sessionId=s1", sdk.getCheckUrl(null, "/a.html"));
        // A file URL comes back unchanged, and a null URL gives an empty string.
        assertEquals("file:///android_asset/www/xy.html", sdk.getCheckUrl(null, "file:///android_asset/www/xy.html"));
        assertEquals("", sdk.getCheckUrl(null, null));
    }

    @Test
    public void replyCodeIsReadFromResultOrRootAndRowsMeanSuccess() {
        // A code inside result takes precedence over the root code: 5 here, not 0.
        MyJson inResult = new MyJson("{\"result\":{\"code\":5,\"message\":\"m\"},\"code\":0}");
        assertEquals(5, inResult.getCode());
        assertEquals("m", inResult.getErrorMsg());
        // A rows array means success: the code is 0 even though the root says "7". With no code at
        // all, or with text that is not JSON, the code is -1, and the broken reply has no root.
        assertEquals(0, new MyJson("{\"code\":\"7\",\"rows\":[]}").getCode());
        assertEquals(-1, new MyJson("{\"message\":\"x\"}").getCode());
        MyJson broken = new MyJson("not json");
        assertEquals(-1, broken.getCode());
        assertEquals(null, broken.getRoot());
    }

    @Test
    public void cachesKeepTheNewestValueOfAKeyPutAgain() {
        // Both caches hold two entries. Putting a twice and then b leaves size 2, with a holding
        // its newest value, 2, so the repeated key took only one slot.
        com.dalromex.phoneSdk.util.MyMap sdk = new com.dalromex.phoneSdk.util.MyMap(2);
        com.dalromex.phone.util.MyMap app = new com.dalromex.phone.util.MyMap(2);
        sdk.put("a", 1);
        sdk.put("a", 2);
        sdk.put("b", 3);
        app.put("a", 1);
        app.put("a", 2);
        app.put("b", 3);
        assertEquals(2, sdk.getObject("a"));
        assertEquals(2, app.getObject("a"));
        assertEquals(2, sdk.getSize());
    }

    @Test
    public void queryThatFailsGivesAnEmptyValue() {
        // Querying a missing table returns an empty string rather than throwing.
        assertEquals("", new com.dalromex.phone.MyPhone.baseSqliteData(org.robolectric.RuntimeEnvironment.getApplication(), "rules.db")
                .getQueryValue("select x from missing"));
    }

    @Test
    public void keyValueArgumentsArePairedAndEmptyValuesDropped() throws Exception {
        BlockingQueue<Map<String, Object>> sent = new ArrayBlockingQueue<>(1);
        // The 0 is not part of the pairs. Reading the rest as pairs gives (a,1), (b,"") and a lone
        // c: the empty value and the key with no value are both dropped, so only a=1 is sent.
        HttpManager.getInstance(TestEnv.freshApp(HttpManager.class)).CallHttpInterface_Url("/x.json",
                (type, rest, params) -> sent.add(params), 0, "a", 1, "b", "", "c");
        assertEquals(Collections.singletonMap("a", (Object) 1), sent.poll(20, TimeUnit.SECONDS));
    }
}

/*
 * Drives RequestHandler subclasses against a local TsApiServer stub, checking parsed answers, the
 * parameters the server saw, error codes and how many times each path was hit. Probe is a minimal
 * handler whose path and parameters come from the test and whose parsed value is the raw response
 * text, so it can reach any stub path. UserInfoRequest exercises a real request type.
 * CoreConfig.testKey is static state that one test sets, so tearDown clears it and stops the
 * server before the next test starts a fresh one.
 */
package com.amap.sctx.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.aosUserInfo.UserInfoResponse;
import com.amap.sctx.stubs.TsApiServer;
import com.amap.sctx.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    private TsApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh stub for each test keeps hit counts and custom handlers from leaking from one
        // test into the next.
        server = new TsApiServer().start().useForSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // testKey is static, so leaving it set would change the key sent by every later test in
        // the same process.
        CoreConfig.testKey = null;
        server.stop();
    }

    /** A request of a given path and parameters whose parsed value is the answer's text. */
    static class Probe extends RequestHandler<Object, String> {
        final String uri;
        final Map<String, String> params;

        Probe(Context context, String uri, Map<String, String> params) {
            super(context);
            this.uri = uri;
            this.params = params;
        }

        @Override
        public String parseData(String response) {
            return response;
        }

        @Override
        public Map<String, String> createParams() {
            // Returns a copy, so whatever the handler adds to the map never writes back into the
            // map the test passed in.
            return new HashMap<>(params);
        }

        @Override
        public String getUri() {
            return uri;
        }
    }

    @Test
    public void userInfoRequest_returnsTheAdiuOfTheOrder() throws Exception {
        // With the stub's default handler the answer carries code 10000 and the adiu the SDK reads
        // from DeviceUtils. The hit count proves that exactly one call went out.
        UserInfoResponse response = (UserInfoResponse) new UserInfoRequest(context, "order-1").request();
        assertEquals(10000, response.code);
        assertEquals(DeviceUtils.getDeviceId(), response.adiu);
        assertEquals(1, server.hits("v1/aos/route/userinfo"));
    }

    @Test
    public void signing_coversTheParametersAfterTheTestKey_andKeepsAGivenSignature() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // Records every parameter the server received, so the test checks what actually went over
        // the wire after signing.
        server.handle("test/echo", call -> {
            seen.putAll(call.params);
            return TsApiServer.ok(null);
        });
        // With testKey set, the server sees "test-key" in place of the "key" given in params, so
        // the test key overrides the caller's key.
        CoreConfig.testKey = "test-key";
        Map<String, String> params = new HashMap<>();
        params.put("key", "app-key");
        // The space and the ampersand check that the value survives encoding and arrives
        // unchanged.
        params.put("q", "a b&c");
        String answer = new Probe(context, "test/echo", params).request();
        assertTrue(answer, answer.contains("10000"));
        assertEquals("test-key", seen.get("key"));
        assertEquals("a b&c", seen.get("q"));

        // Adding a forged scode makes the call fail with 10007, showing that a signature supplied
        // in params is sent as given rather than replaced.
        try {
            new UserInfoRequest(context, "order-1") {
                @Override
                public Map<String, String> createParams() {
                    Map<String, String> map = super.createParams();
                    map.put("scode", "forged");
                    return map;
                }
            }.request();
            fail();
        } catch (ApiException e) {
            assertEquals(10007, e.getErrorCode());
        }
        assertTrue(new Probe(context, "test/echo", new HashMap<>()).getURL().endsWith("test/echo"));
    }

    @Test
    public void retries_countEveryAttempt() throws Exception {
        Probe missing = new Probe(context, "test/missing", new HashMap<>());
        // maxRetries counts attempts in total. With 2, the unrouted path is hit exactly twice
        // before the connection error surfaces as code 1003.
        missing.maxRetries = 2;
        try {
            missing.request();
            fail();
        } catch (ApiException e) {
            assertEquals("http或socket连接失败 - ConnectionException", e.getErrorMessage());
            assertEquals(1003, e.getErrorCode());
        }
        assertEquals(2, server.hits("test/missing"));

        // A body that is not JSON fails parsing with 1002 and is retried until all three attempts
        // are used.
        server.handle("v1/aos/route/userinfo", call -> "not json");
        UserInfoRequest malformed = new UserInfoRequest(context, "order-1");
        malformed.maxRetries = 3;
        try {
            malformed.request();
            fail();
        } catch (ApiException e) {
            assertEquals(1002, e.getErrorCode());
        }
        assertEquals(3, server.hits("v1/aos/route/userinfo"));

        // A mode the client has no call for gives no response, and the call ends with no result.
        Probe unsent = new Probe(context, "test/missing", new HashMap<>());
        unsent.requestMode = 3;
        // Runs on another thread with a ten-second bound, so a call that never returned fails the
        // test on timeout instead of hanging it.
        assertNull(Executors.newSingleThreadExecutor().submit(unsent::request).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void userInfoRequest_readsEmptyAndPartialAnswers() throws Exception {
        // An empty body makes request() return null rather than throw.
        server.handle("v1/aos/route/userinfo", call -> "");
        assertNull(new UserInfoRequest(context, "order-1").request());

        // "{}" parses but has no errcode, so the code falls back to -1.
        server.handle("v1/aos/route/userinfo", call -> "{}");
        UserInfoResponse noCode = (UserInfoResponse) new UserInfoRequest(context, "order-1").request();
        assertEquals(-1, noCode.code);

        // A data value that is a string rather than an object leaves adiu null.
        server.handle("v1/aos/route/userinfo", call -> "{\"errcode\":10000,\"data\":\"text\"}");
        assertNull(((UserInfoResponse) new UserInfoRequest(context, "order-1").request()).adiu);

        // A failed answer is returned, not thrown: code and message come from the body and adiu
        // stays null.
        server.handle("v1/aos/route/userinfo", call -> TsApiServer.fail(20001, "no order"));
        UserInfoResponse failed = (UserInfoResponse) new UserInfoRequest(context, "order-1").request();
        assertEquals(20001, failed.code);
        assertEquals("no order", failed.message);
        assertNull(failed.adiu);
    }
}

package com.amap.sctx;

import android.content.Context;

import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.UploadListener;
import com.amap.sctx.log.UploadParams;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.aosUserInfo.UserInfoResponse;
import com.amap.sctx.stubs.TsApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's logging and HTTP requests against the local host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogExample {

    @Test
    public void run() throws Exception {
        TsApiServer host = new TsApiServer().start().useForSdk();
        // Set before init, so the switch is already in place when the server config read below is
        // fetched.
        host.setDebugSwitch(true);
        System.out.println("host stand-in at " + host.url());
        Context context = RuntimeEnvironment.getApplication();

        LogManager.init(context, true);
        // Polls every 50 ms with no limit: if the config never arrives the test hangs here instead
        // of failing.
        while (LogManager.getServerConfig() == null) {
            Thread.sleep(50);
        }
        System.out.println("server time " + LogManager.getServerTime() + ", debug switch " + LogManager.getServerConfig().debugSwitch);
        LogSource order = new LogSource("order-1001", 1);
        LogManager.logInfo(true, "接单", LogEntry.create(order, new LogConfig(true, "LogExample", "run")));
        LogManager.logWarn(true, "GPS信号弱", LogEntry.create(order, new LogConfig(false, "LogExample", "run")));

        UploadParams params = new UploadParams();
        params.setNetLimit("ALL");
        // The window runs from 3,600,000 ms before now to 3,600,000 ms after, so the entries
        // written just above fall inside it.
        params.setStartTime(System.currentTimeMillis() - 3600_000L);
        params.setEndTime(System.currentTimeMillis() + 3600_000L);
        CountDownLatch done = new CountDownLatch(1);
        // Every outcome counts the latch down, so await returns on whichever comes first.
        LogManager.uploadPendingLogs(params, true, new UploadListener() {
            public void onComplete() { System.out.println("stored logs uploaded"); done.countDown(); }
            public void onFailure() { System.out.println("stored logs upload failed"); done.countDown(); }
            public void onNoLogFiles() { System.out.println("no stored logs"); done.countDown(); }
            public void onNetworkNotAllowed() { System.out.println("network not allowed"); done.countDown(); }
        });
        // After 20 s await returns anyway and its result is ignored, so a missing callback is not
        // reported.
        done.await(20, TimeUnit.SECONDS);

        // request() returns its result directly on this thread; the cast throws if another
        // response type comes back.
        UserInfoResponse user = (UserInfoResponse) new UserInfoRequest(context, "order-1001").request();
        System.out.println("user info: code " + user.code + ", adiu " + user.adiu);

        LogManager.stopLogging(true);
        // The pause gives whatever stopLogging set off time to reach the host before the hit
        // counts are read.
        Thread.sleep(1000);
        System.out.println("host received " + host.hits("v1/log/chunk") + " stored-log batch(es) and "
                + host.hits("v1/log/upload") + " entry upload(s):");
        for (String text : host.uploadedLogs()) {
            // Texts over 300 characters are cut to their first 300 with an ellipsis.
            System.out.println("  " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        }
        host.stop();
    }
}

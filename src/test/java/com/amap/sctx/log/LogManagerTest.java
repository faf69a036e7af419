package com.amap.sctx.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.stubs.TsApiServer;
import com.amap.sctx.utils.DeviceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.LogStore;
import unnamed.ScheduledTask;
import unnamed.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private TsApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new TsApiServer().start().useForSdk();
        context = RuntimeEnvironment.getApplication();
        // Mobile is the default network, so a WIFI-limited upload is refused until a test switches
        // it.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        // A sync still running would apply its answer to the next test's logging.
        awaitSdkTasksIdle();
        // Stopping can start one more upload, so the workers are drained again afterwards.
        LogManager.stopLogging(true);
        awaitSdkTasksIdle();
        LogManager.setServerConfig(null);
        LogManager.setDebugFlag(false);
        CoreConfig.debug = false;
        server.stop();
    }

    @Test
    public void logging_storesEntries_syncsWithHost_andUploadsBufferedEntriesWhenHostSwitchesDebugOn() throws Exception {
        server.setDebugSwitch(true);
        LogManager.init(context, true);
        // The host's debug switch enables the debug level once the sync has applied it.
        await(() -> {
            // An entry is logged on every poll, since only one logged after the sync has applied
            // the switch is stored at debug level.
            LogManager.logDebug(true, "debug-detail", LogEntry.create(null, new LogDetail("step").append("x=1")));
            return storedText().contains("debug-detail");
        });
        assertTrue(LogManager.isDebugEnabled());
        LogManager.logInfo(true, "driver-started", LogEntry.create(new LogSource("order-7", 1), new LogConfig(true, "Caller", "start")));
        String stored = storedText();
        assertTrue(stored.contains("driver-started") && stored.contains("order-7"));

        // Stopping sends the buffered entries to the host.
        LogManager.stopLogging(true);
        await(() -> server.uploadedLogs().toString().contains("driver-started"));
    }

    @Test
    public void uploadPendingLogs_sendsStoredFilesOfTheWindow() throws Exception {
        LogManager.init(context, true);
        LogManager.logWarn(true, "stored-warning", LogEntry.create(null, new LogConfig(false, "Caller", "run")));

        long now = System.currentTimeMillis();
        // A window of one hour either side of now includes the file just written.
        assertEquals("complete", upload("ALL", now - 3600_000L, now + 3600_000L));
        assertTrue(server.uploadedLogs().toString().contains("stored-warning"));
    }

    @Test
    public void uploadPendingLogs_splitsBatchesAtTheLimitAndKeepsToTheWindowExclusively() throws Exception {
        LogManager.init(context, true);
        File dir = new File(LogStore.getInstance(DeviceUtils.getSdkName()).getLogDir());
        // Ten days back, so files that logging writes now fall outside the t0 ± 1 s window.
        long t0 = System.currentTimeMillis() - 10L * 24 * 3600_000L;
        // Three files of 200 KB: the first batch takes two (it passes the 320 KB limit), the second
        // the last one.
        for (String name : Arrays.asList("a", "b", "c")) {
            File file = new File(dir, name + ".log");
            Files.write(file.toPath(), (name + "-marker" + "x".repeat(200_000)).getBytes());
            file.setLastModified(t0);
        }
        // Five seconds before t0, outside the t0 ± 1 s window.
        File early = new File(dir, "early.log");
        Files.write(early.toPath(), "early-marker".getBytes());
        early.setLastModified(t0 - 5000);
        // Inside the window, but its .journal name keeps it out of the upload.
        File journal = new File(dir, "x.journal");
        Files.write(journal.toPath(), "journal-marker".getBytes());
        journal.setLastModified(t0);

        int before = server.hits("v1/log/chunk");
        assertEquals("complete", upload("ALL", t0 - 1000, t0 + 1000));
        assertEquals(2, server.hits("v1/log/chunk") - before);
        String sent = server.uploadedLogs().toString();
        assertTrue(sent.contains("a-marker") && sent.contains("b-marker") && sent.contains("c-marker"));
        assertFalse(sent.contains("early-marker") || sent.contains("journal-marker"));

        // Files stamped exactly t0 are excluded when t0 is the start bound.
        assertEquals("bounds are exclusive", "none", upload("ALL", t0, t0 + 1000));
        // A host error code makes the run report failure, and so does a handler that throws.
        server.handle("v1/log/chunk", call -> TsApiServer.fail(20007, "busy"));
        assertEquals("failure", upload("ALL", t0 - 1000, t0 + 1000));
        server.handle("v1/log/chunk", call -> { throw new IllegalStateException(); });
        assertEquals("a host error fails", "failure", upload("ALL", t0 - 1000, t0 + 1000));
    }

    @Test
    public void uploadPendingLogs_wifiScopeNeedsWifi() throws Exception {
        LogManager.init(context, true);
        assertEquals("not allowed", upload("WIFI", 0, 1));
        network(ConnectivityManager.TYPE_WIFI);
        // After switching to Wi-Fi, the lowercase scope is accepted too; a 1 ms window at the
        // epoch finds no files.
        assertEquals("none", upload("wifi", 0, 1));
        assertEquals("none", upload("ALL", 0, 1));
    }

    @Test
    public void bufferedUpload_requeuesFailuresExceptTheFinalCodes() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // A one-slot array, so the handler lambda sees the code that each run sets.
        int[] code = {10024};
        server.handle("v1/log/upload", call -> {
            bodies.add(call.params.get("logs"));
            if (call.params.get("logs").contains("third-run")) {
                // Meanwhile 200 entries of other failed runs wait.
                for (int i = 0; i < 200; i++) {
                    // Entries p0 to p199 are added to the pending buffer while this request is
                    // still open.
                    LogManager.getPendingUploadLogs().add(new JSONObject(Collections.singletonMap("n", "p" + i)));
                }
            }
            return TsApiServer.fail(code[0], "rejected");
        });
        CoreConfig.debug = true;
        LogManager.getPendingUploadLogs().clear();

        // In the first run, the host answers 10024 to the buffered entry sent on stop.
        LogManager.init(context, true);
        LogManager.logInfo(true, "first-run", LogEntry.create(null, new LogMessage("m1")));
        LogManager.stopLogging(true);
        await(() -> bodies.toString().contains("first-run"));

        // The second run answers 20001, and that entry is requeued; the first run's entry must not
        // come back with it.
        code[0] = 20001;
        LogManager.init(context, true);
        LogManager.logInfo(true, "second-run", LogEntry.create(null, new LogMessage("m2")));
        LogManager.stopLogging(true);
        await(() -> LogManager.getPendingUploadLogs().toString().contains("second-run"));
        assertFalse("10024 is not sent again", LogManager.getPendingUploadLogs().toString().contains("first-run"));
        assertFalse(bodies.get(bodies.size() - 1).contains("first-run"));

        // Past 200 waiting entries the oldest 49 go, the newest stay.
        LogManager.getPendingUploadLogs().clear();
        LogManager.init(context, true);
        LogManager.logInfo(true, "third-run", LogEntry.create(null, new LogMessage("m3")));
        LogManager.stopLogging(true);
        await(() -> LogManager.getPendingUploadLogs().toString().contains("third-run"));
        String pending = LogManager.getPendingUploadLogs().toString();
        // The 200 waiting entries plus the requeued third-run entry make 201. Entries p0 to p48
        // are dropped, leaving p49 to p199 and third-run.
        assertTrue(pending, pending.contains("\"p49\"") && pending.contains("\"p199\"") && !pending.contains("\"p48\""));
        // Leaves the static buffer empty for later tests.
        LogManager.getPendingUploadLogs().clear();
    }

    /**
     * Runs one uploadPendingLogs call and returns its outcome as complete, failure, none or not
     * allowed, waiting at most 20 s for the listener.
     */
    private String upload(String scope, long start, long end) throws InterruptedException {
        UploadParams params = new UploadParams();
        params.setNetLimit(scope);
        params.setStartTime(start);
        params.setEndTime(end);
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        LogManager.uploadPendingLogs(params, true, new UploadListener() {
            public void onComplete() { result[0] = "complete"; done.countDown(); }
            public void onFailure() { result[0] = "failure"; done.countDown(); }
            public void onNoLogFiles() { result[0] = "none"; done.countDown(); }
            public void onNetworkNotAllowed() { result[0] = "not allowed"; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The run clears its busy flag after the listener: wait for the scheduler's next turn.
        CountDownLatch idle = new CountDownLatch(1);
        // A no-op task; once it runs, the earlier run's turn on the scheduler is over.
        TaskScheduler.getInstance().submit(new ScheduledTask() {
            public void run() { idle.countDown(); }
        });
        assertTrue(idle.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private String storedText() {
        StringBuilder sb = new StringBuilder();
        for (File file : new File(LogStore.getInstance(DeviceUtils.getSdkName()).getLogDir()).listFiles()) {
            try {
                sb.append(new String(Files.readAllBytes(file.toPath())));
            } catch (java.io.IOException e) {
                // The IOException is rethrown as an unchecked error, so storedText can be called
                // inside BooleanSupplier lambdas.
                throw new AssertionError(e);
            }
        }
        return sb.toString();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected active network of the given ConnectivityManager type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // A task handed to an idle worker still shows the worker waiting until it wakes, so the workers
    // must look idle for 200 ms.
    private static void awaitSdkTasksIdle() throws InterruptedException {
        // A one-slot array holding when the workers were first seen idle, or 0 while they are not.
        long[] idleSince = {0};
        await(() -> {
            // A worker counts as idle when a SynchronousQueue frame is on its stack. With no
            // sctx-task threads at all, allMatch is true, so that counts as idle too.
            boolean idle = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> e.getKey().getName().equals("sctx-task"))
                    .allMatch(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("SynchronousQueue")));
            // Any busy sighting resets the start, and the first idle sighting only records it. For
            // example, if the workers are seen idle at 0, 50, 100 and 150 ms, the poll at 200 ms
            // returns true.
            if (!idle || idleSince[0] == 0) {
                idleSince[0] = idle ? System.currentTimeMillis() : 0;
                return false;
            }
            return System.currentTimeMillis() - idleSince[0] >= 200;
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 15 s deadline with 50 ms polls; the assertion inside the loop fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}

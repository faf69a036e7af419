/*
 * Collects SDK log entries, writes them to a leveled log store and local files, and sends them to
 * a remote log service. Callers run init first: it loads settings, starts the store and fetches
 * server time and a server-side debug switch in the background. Each log call stamps the entry,
 * writes it to the store and, in debug mode, adds it to an in-memory buffer. The buffer is flushed
 * in batches of 50 to the upload service and a local file. A separate path collects stored log
 * files by modification time and uploads them in size-limited chunks, reporting through a
 * listener. Static flags and lists are shared state, guarded by bufferLock and uploadLock where
 * needed.
 */
package com.amap.sctx.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.request.tsapiLog.cc.TsApiRequest;
import com.amap.sctx.request.tsapiLog.cc.TsApiResponse;
import com.amap.sctx.request.tsapiLog.upload.ChunkUploader;
import com.amap.sctx.request.tsapiLog.upload.LogUploadRequest;
import com.amap.sctx.request.tsapiLog.upload.LogUploadResult;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.TaskExecutor;

import unnamed.LogRecordFactory;
import unnamed.LogReporter;
import unnamed.LogStore;
import unnamed.ScheduledTask;
import unnamed.TaskScheduler;

public class LogManager {
    /**
     * Indexed by LogEntry.level, so level 0 prints D and level 3 prints E.
     */
    public static final String[] levelTags = {"D", "I", "W", "E"};
    public static boolean debug;
    public static boolean verbose;
    private static Context appContext;
    private static String scopeAll;
    private static String wifiNetwork;
    private static boolean uploading;
    /**
     * Counts upload rounds in uploadPendingLogs; reset to 0 when a run ends or is rejected.
     */
    private static int attemptCount;
    /**
     * Sum of lengths of files gathered by collectLogFilesRecursive; used to size the attempt limit
     * and reset after each run.
     */
    private static long pendingSize;
    /**
     * Byte threshold for one uploaded chunk; readLogChunks stops adding files once the running
     * total passes it.
     */
    private static long maxUploadBytes;
    private static TsApiResponse serverConfig;
    /**
     * Local debug switch set by the three-argument setDebugFlag; together with debugUpload it
     * gates the local file copy in writeLogsAsync.
     */
    private static volatile boolean debugMode;
    private static volatile boolean debugUpload;
    /**
     * Effective debug switch; a switch sent by the server overrides the local value.
     */
    private static volatile boolean debugEnabled;
    /**
     * True once the log store has been started; stopLogging clears it.
     */
    private static boolean initialized;
    /**
     * Hourly file name from init, appended to the local log file path.
     */
    private static String logFileName;
    /**
     * Set when cloud upload is enabled or any debug flag is on; decides whether stopLogging keeps
     * or clears stored logs.
     */
    private static boolean cloudFlag;
    public static String onlineLabel;
    private static volatile LogSettings config;
    /**
     * Server time minus elapsed device time at sync; -1 until synced, after which getServerTime
     * derives time from it.
     */
    private static volatile long serverTimeBase;
    /**
     * Entries waiting to be flushed; filled only in debug mode and guarded by bufferLock.
     */
    private static List<JSONObject> bufferedLogs;
    /**
     * Entries whose upload failed and that wait to be sent with the next batch; guarded by
     * uploadLock.
     */
    private static List<JSONObject> pendingUploadLogs;
    private static Object bufferLock;
    /**
     * Error codes for which a failed batch is not kept for retry.
     */
    private static final int[] retryErrorCodes;
    private static Object uploadLock;

    static {
        // Both console flags start from the core debug setting and can be changed through the
        // public fields.
        LogManager.verbose = LogManager.debug = CoreConfig.debug;
        LogManager.scopeAll = "ALL";
        LogManager.wifiNetwork = "WIFI";
        LogManager.uploading = false;
        LogManager.maxUploadBytes = 327680L;
        LogManager.serverConfig = null;
        LogManager.debugMode = false;
        LogManager.debugUpload = false;
        LogManager.debugEnabled = false;
        LogManager.initialized = false;
        LogManager.logFileName = null;
        LogManager.cloudFlag = false;
        LogManager.onlineLabel = "\u7ebf\u4e0a\u73af\u5883!";
        LogManager.config = new LogSettings();
        LogManager.serverTimeBase = -1L;
        LogManager.bufferedLogs = Collections.synchronizedList(new ArrayList<JSONObject>(64));
        LogManager.pendingUploadLogs = Collections.synchronizedList(new ArrayList<JSONObject>(256));
        LogManager.bufferLock = new Object();
        // Kept in ascending order because uploadLogs looks codes up with Arrays.binarySearch,
        // which needs a sorted array.
        retryErrorCodes = new int[]{10024, 20000, 20007};
        LogManager.uploadLock = new Object();
    }

    public static void writeLine(final String text) {
        appendToLogFile(text);
    }

    public static long getTotalFileSize() {
        return LogManager.pendingSize;
    }

    public static long getMaxUploadBytes() {
        return LogManager.maxUploadBytes;
    }

    public static int getAttemptCount() {
        return LogManager.attemptCount;
    }

    public static int nextAttempt() {
        // Post-increment: returns the old count, so the first call returns 0 and leaves the
        // counter at 1.
        return LogManager.attemptCount++;
    }

    public static boolean isDebugEnabled() {
        return LogManager.debugEnabled;
    }

    public static LogSettings getConfig() {
        return LogManager.config;
    }

    public static Context getAppContext() {
        return LogManager.appContext;
    }

    public static Object getUploadLock() {
        return LogManager.uploadLock;
    }

    public static List getPendingUploadLogs() {
        return LogManager.pendingUploadLogs;
    }

    public static int[] getRetryErrorCodes() {
        return LogManager.retryErrorCodes;
    }

    /**
     * Before sync it falls back to the wall clock. After sync it adds elapsed time to the stored
     * base, so it does not move when the user changes the device clock. Synchronized with
     * updateServerTimeBase, so a reader never sees the base while it is being written.
     */
    public synchronized static long getServerTime() {
        if (LogManager.serverTimeBase > 0L) {
            return LogManager.serverTimeBase + DeviceUtils.getElapsedTime();
        }
        return System.currentTimeMillis();
    }

    public static TsApiResponse getServerConfig() {
        return LogManager.serverConfig;
    }

    /**
     * Directories always pass, so the recursive walk can descend into them. Files pass only if
     * their last-modified time lies strictly between the two bounds.
     */
    public static class ModifiedTimeFilter implements FileFilter {
        private long minModified;
        private long maxModified;

        public ModifiedTimeFilter(final long min, final long max) {
            this.minModified = min;
            this.maxModified = max;
        }

        @Override
        public boolean accept(final File file) {
            final long time = file.lastModified();
            if (file.isDirectory()) {
                return true;
            }
            // Both bounds are exclusive: a file modified exactly at minModified or maxModified is
            // skipped.
            if (file.isFile() && time > this.minModified && time < this.maxModified) {
                return true;
            }
            return false;
        }
    }

    public static void initServerTime(final long currentTime) {
        updateServerTimeBase(currentTime);
    }

    public static void logWarn(final boolean isDriver, final String tag, final LogEntry record) {
        // Each level method overwrites the level on the entry it is given before logging, so a
        // reused entry takes the level of the latest call.
        record.level = 2;
        logInternal(isDriver, tag, record, null);
    }

    public static void logInfo(final boolean isDriver, final String tag, final LogEntry record) {
        record.level = 1;
        logInternal(isDriver, tag, record, null);
    }

    public static void logError(final boolean isDriver, final String tag, final LogEntry record, final Throwable error) {
        record.level = 3;
        logInternal(isDriver, tag, record, error);
    }

    public static void logDebug(final boolean isDriver, final String tag, final LogEntry record) {
        record.level = 0;
        logInternal(isDriver, tag, record, null);
    }

    public static boolean setDebugFlag(final boolean debug) {
        LogManager.debugEnabled = debug;
        return debug;
    }

    public static LogSettings setConfig(final LogSettings config) {
        LogManager.config = config;
        return config;
    }

    public static TsApiResponse setServerConfig(final TsApiResponse response) {
        LogManager.serverConfig = response;
        return response;
    }

    public static boolean setUploading(final boolean uploading) {
        LogManager.uploading = uploading;
        return uploading;
    }

    public static List setPendingUploadLogs(final List logs) {
        LogManager.pendingUploadLogs = logs;
        return logs;
    }

    public static int setAttemptCount(final int count) {
        LogManager.attemptCount = count;
        return count;
    }

    public static long setPendingSize(final long size) {
        LogManager.pendingSize = size;
        return size;
    }

    /**
     * Public entry used from the anonymous upload task to reach the private uploadBatch.
     */
    public static Pair uploadNextBatch(final ArrayList files, final Pair start, final boolean isDriver) throws ApiException {
        return uploadBatch(files, start, isDriver);
    }

    public static void collectLogFiles(final File file, final ModifiedTimeFilter modifiedTimeFilter, final List list) {
        collectLogFilesRecursive(file, modifiedTimeFilter, list);
    }

    /**
     * Stamps the entry, stores it through LogStore, prints it, then buffers it for upload. Any
     * failure is swallowed so that logging never throws into the caller.
     */
    private static void logInternal(final boolean isDriver, final String tag, final LogEntry record, final Throwable error) {
        if (record == null) {
            return;
        }
        if (record.content == null) {
            return;
        }
        try {
            record.serverTime = getServerTime();
            record.deviceTime = System.currentTimeMillis();
            // The isDriver argument is stored on the record and printed as Driver or Passenger.
            record.isDriver = isDriver;
            // The tag argument becomes the entry's message, so the log text travels in the tag
            // parameter.
            record.content.message = tag;
            final JSONObject content = record.toJson();
            // Level 3 uses the error record factory; all other levels use the normal one. Both
            // wrap the JSON under a "content" key.
            if (record.level == 3) {
                LogStore.getInstance(DeviceUtils.getSdkName()).write(LogRecordFactory.createErrorRecord(record.type, wrapContent(content)));
                if (error != null && record.content instanceof LogConfig) {
                    // The throwable's message is used only when no error message was set, and only
                    // for LogConfig content; the error is then reported with that content's class
                    // and method names.
                    if (TextUtils.isEmpty(((LogConfig) record.content).getErrorMessage())) {
                        ((LogConfig) record.content).setErrorMessage(error.getMessage());
                    }
                    LogReporter.report(error, ((LogConfig) record.content).className, ((LogConfig) record.content).methodName);
                }
            } else {
                LogStore.getInstance(DeviceUtils.getSdkName()).write(LogRecordFactory.createRecord(record.type, wrapContent(content)));
            }
            // Printing comes before buffering, and both use the same JSON built above, so the
            // console and the upload show identical fields.
            printToConsole(record, error);
            bufferLog(content, isDriver);
        } catch (Throwable t) {}
    }

    private static void printToConsole(final LogEntry record, final Throwable error) {
        // Runs only when local debug mode or the core debug flag is on.
        if (LogManager.debugMode || CoreConfig.debug) {
            final StringBuilder sb = new StringBuilder();
            sb.append("[");
            // A level outside 0 to 3 makes this index throw; logInternal catches it, so the entry
            // is stored but not buffered.
            sb.append(levelTags[record.level]);
            sb.append("]");
            sb.append("[");
            sb.append(record.isDriver ? "Driver" : "Passenger");
            sb.append("]");
            sb.append("[");
            sb.append(record.type);
            sb.append("]");
            sb.append(record.content.message);
            // In verbose mode the full JSON of the entry is added after the message.
            if (LogManager.verbose) {
                sb.append(", origin:");
                sb.append(record.toJson());
            }
            // The line is built for every level but not written anywhere.
            switch (record.level) {
                case 0:
                    sb.toString();
                    break;
                case 1:
                    sb.toString();
                    break;
                case 2:
                    sb.toString();
                    break;
                case 3:
                    sb.toString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Produces {"content": <entry>} as a string; returns null if building the JSON fails.
     */
    private static String wrapContent(final JSONObject content) {
        try {
            final JSONObject wrapper = new JSONObject();
            wrapper.put("content", content);
            return wrapper.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Records the local debug and upload switches. A debug switch already received from the server
     * replaces the local value in debugEnabled. If a context is known, the settings are re-applied
     * so the store's level filters see the new flags, and the change is logged.
     */
    public static void setDebugFlag(final boolean isDriver, final boolean debug, final boolean debugUpload) {
        final StringBuilder sb = new StringBuilder();
        sb.append("\u8bbe\u7f6e\u662f\u5426\u5f00\u542fdebug\u6a21\u5f0f:" + debug);
        LogManager.debugMode = debug;
        LogManager.debugUpload = debugUpload;
        LogManager.debugEnabled = debug;
        if (LogManager.serverConfig != null && LogManager.serverConfig.hasDebugSwitch) {
            LogManager.debugEnabled = LogManager.serverConfig.debugSwitch;
            sb.append(", \u670d\u52a1\u5df2\u7ecf\u4e0b\u53d1\u4e86debug\u5f00\u5173\uff1a" + LogManager.serverConfig.debugSwitch);
            sb.append(", \u662f\u5426\u4e0a\u4f20\u6309\u7167\u670d\u52a1\u7aef\u4e0b\u53d1\u7684\u6267\u884c");
        }
        // Without a context (before init) only the flags change; the store is not reconfigured.
        if (LogManager.appContext != null) {
            if (LogManager.config == null) {
                LogManager.config = new LogSettings();
            }
            updateConfig(LogManager.appContext, LogManager.config, isDriver);
        }
        logInfo(isDriver, sb.toString(), LogEntry.create(null, new LogConfig(false, "SDKLog", "setDebugEnabled")));
    }

    /**
     * Makes the given settings current and starts the store on first use. It then pushes the level
     * switches and params to the store and updates whether stored logs are kept. A null argument
     * is ignored; other failures are swallowed.
     */
    public static void updateConfig(final Context context, final LogSettings logConfig, final boolean isDriver) {
        if (logConfig == null) {
            return;
        }
        try {
            LogManager.config = logConfig;
            if (!LogManager.initialized) {
                LogStore.getInstance(DeviceUtils.getSdkName()).start(context);
                LogManager.initialized = true;
            }
            if (LogManager.verbose) {
                final StringBuilder sb = new StringBuilder();
                sb.append("\u66f4\u65b0\u65e5\u5fd7\u53c2\u6570");
                if (LogManager.debug) {
                    sb.append("\uff0c\u53c2\u6570\u503c\uff1a");
                    sb.append(logConfig.toString());
                }
                logDebug(isDriver, sb.toString(), LogEntry.create(null, new LogConfig(false, "SDKLog", "updateConfigByCloud")));
            }
            // Any debug flag forces all four levels on, whatever the settings say.
            final boolean anyDebug = LogManager.debugEnabled || LogManager.debugMode || CoreConfig.debug;
            LogManager.cloudFlag = logConfig.isCloudEnabled() || anyDebug;
            final List<String> params = splitParams(logConfig.getParams());
            LogStore.getInstance(DeviceUtils.getSdkName()).updateConfig(logConfig.isDebugLogEnabled() || anyDebug, logConfig.isInfoLogEnabled() || anyDebug, logConfig.isWarnLogEnabled() || anyDebug, logConfig.isErrorLogEnabled() || anyDebug, params);
            // Passes the cloud setting as given, not cloudFlag, so debug flags alone do not mark
            // the store as kept here.
            refreshUploadState(logConfig.isCloudEnabled());
        }
        catch (Throwable t) {
            if (LogManager.debug) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Does nothing but reset the flag if the store never started. Otherwise it stops the store and
     * clears stored logs when neither the cloud setting nor a debug switch is on, or keeps them
     * otherwise. It then flushes the buffer. initialized ends false on every path.
     */
    public static void stopLogging(final boolean isDriver) {
        try {
            if (!LogManager.initialized) {
                LogManager.initialized = false;
                return;
            }
            LogStore.getInstance(DeviceUtils.getSdkName()).stop();
            if (!LogManager.cloudFlag && !LogManager.debugEnabled && !LogManager.debugMode) {
                LogStore.getInstance(DeviceUtils.getSdkName()).clear();
            }
            else {
                refreshUploadState(true);
            }
            flushBufferedLogs(isDriver);
        }
        catch (Throwable t) {
            try {
                if (LogManager.debug) {
                    t.printStackTrace();
                }
            }
            finally {
                LogManager.initialized = false;
            }
        }
        LogManager.initialized = false;
    }

    /**
     * Copies the buffer under the lock, hands the copy to both the upload and the file writer,
     * then clears the buffer. bufferLog calls this while already holding bufferLock, which works
     * because Java monitors are re-entrant.
     */
    private static void flushBufferedLogs(final boolean isDriver) {
        synchronized (LogManager.bufferLock) {
            if (LogManager.bufferedLogs != null && LogManager.bufferedLogs.size() > 0) {
                final List<JSONObject> list = new ArrayList<JSONObject>(64);
                list.addAll(LogManager.bufferedLogs);
                uploadLogs(list, isDriver);
                writeLogsAsync(list);
                LogManager.bufferedLogs.clear();
            }
        }
    }

    /**
     * Has no effect before the store has been started.
     */
    private static void refreshUploadState(final boolean retained) {
        if (!LogManager.initialized) {
            return;
        }
        LogStore.getInstance(DeviceUtils.getSdkName()).setRetained(retained);
    }

    /**
     * Splits on "&", so "a=1&b=2" gives ["a=1", "b=2"]. String.split drops trailing empty parts,
     * so "a&" gives ["a"]. An empty or null string gives null, not an empty list.
     */
    private static List<String> splitParams(final String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        final List<String> list = new ArrayList<String>();
        final String[] parts = params.split("&");
        for (final String part : parts) {
            list.add(part);
        }
        return list;
    }

    /**
     * Entries are kept only when a debug switch is on. The 50th entry triggers a flush, so at most
     * 49 entries wait in memory.
     */
    private static void bufferLog(final JSONObject log, final boolean isDriver) {
        if (!LogManager.debugEnabled && !LogManager.debugMode && !CoreConfig.debug) {
            return;
        }
        synchronized (LogManager.bufferLock) {
            if (LogManager.bufferedLogs == null) {
                LogManager.bufferedLogs = Collections.synchronizedList(new ArrayList<JSONObject>(64));
            }
            LogManager.bufferedLogs.add(log);
            if (LogManager.bufferedLogs.size() >= 50) {
                flushBufferedLogs(isDriver);
            }
        }
    }

    /**
     * Sends the batch on the shared executor. Earlier failed entries are prepended, and on a
     * retryable failure or exception this call's entries are queued again. Upload is skipped when
     * there is no context or uploading is not allowed.
     */
    private static void uploadLogs(final List<JSONObject> logs, final boolean isDriver) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean enabled = LogManager.isDebugEnabled();
                final TsApiResponse response = LogManager.getServerConfig();
                boolean needRetry = false;
                // With no server response, or one without a debug switch, upload needs
                // debugEnabled or the core debug flag. With a server switch, only debugEnabled,
                // which then holds the server value, decides.
                final boolean allowed = response == null || !LogManager.getServerConfig().hasDebugSwitch ? LogManager.isDebugEnabled() || CoreConfig.debug : enabled;
                if (LogManager.getAppContext() != null && allowed) {
                    final List list = new ArrayList<JSONObject>(128);
                    // The pending list is drained into this batch under uploadLock so that two
                    // uploads cannot send the same queued entries.
                    synchronized (LogManager.getUploadLock()) {
                        if (LogManager.getPendingUploadLogs() != null && LogManager.getPendingUploadLogs().size() > 0) {
                            list.addAll(LogManager.getPendingUploadLogs());
                            LogManager.getPendingUploadLogs().clear();
                        }
                        list.addAll(logs);
                    }
                    final LogConfig content = new LogConfig(false, "SDKLog", "uploadLog2TsApi");
                    final LogEntry entry = LogEntry.create(null, content);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("\u4e0a\u4f20\u65e5\u5fd7\u5230tsapi");
                    try {
                        LogManager.logInfo(isDriver, "\u4e0a\u4f20\u65e5\u5fd7\u5230tsapi", LogEntry.create(null, content));
                        final LogUploadResult result = new LogUploadRequest(LogManager.getAppContext(), isDriver, list).request();
                        // Codes 0 and 10000 count as success; any other code is a failure.
                        if (result.code != 0 && result.code != 10000) {
                            sb.append(",\u5931\u8d25\uff01\u9519\u8bef\u7801: " + result.code);
                            // A non-negative result means the code was found in the table, so the
                            // batch is dropped rather than queued again.
                            final int index = Arrays.binarySearch(LogManager.getRetryErrorCodes(), result.code);
                            if (index >= 0 && index < LogManager.getRetryErrorCodes().length) {
                                sb.append(",\u5c5e\u4e8e\u4e0d\u9700\u8981\u91cd\u65b0\u4e0a\u4f20\u9519\u8bef\u7801\uff0c\u4e0d\u8fdb\u884c\u91cd\u65b0\u4e0a\u4f20\uff01");
                            }
                            else {
                                sb.append(",\u8bb0\u5f55\u5230\u5185\u5b58\u7b49\u5f85\u4e0b\u6b21\u91cd\u65b0\u4e0a\u4f20\uff01");
                                needRetry = true;
                            }
                            LogManager.logWarn(isDriver, sb.toString(), entry);
                        }
                        else {
                            sb.append(", \u6210\u529f\u3002");
                            LogManager.logDebug(isDriver, sb.toString(), entry);
                        }
                    }
                    catch (Throwable t) {
                        try {
                            sb.append(", \u51fa\u73b0\u5f02\u5e38:" + t.getMessage());
                            LogManager.logError(isDriver, sb.toString(), entry, t);
                        }
                        finally {
                            // On an exception the batch is always queued for retry, whatever the
                            // error, and the task returns early.
                            synchronized (LogManager.getUploadLock()) {
                                if (LogManager.getPendingUploadLogs() == null) {
                                    LogManager.setPendingUploadLogs(Collections.synchronizedList(new ArrayList<JSONObject>(256)));
                                }
                                // Once the pending list holds 200 or more entries the oldest 49
                                // are dropped: with 200 entries indices 49 to 199 are copied to a
                                // new list, so 151 remain before this call's logs are appended.
                                if (LogManager.getPendingUploadLogs().size() >= 200) {
                                    LogManager.setPendingUploadLogs(Collections.synchronizedList(new ArrayList<JSONObject>(LogManager.getPendingUploadLogs().subList(49, LogManager.getPendingUploadLogs().size()))));
                                }
                                LogManager.getPendingUploadLogs().addAll(logs);
                            }
                            list.clear();
                        }
                        return;
                    }
                    // Same queueing and trimming as the exception path, done only for failure
                    // codes not in the table.
                    if (needRetry) {
                        synchronized (LogManager.getUploadLock()) {
                            if (LogManager.getPendingUploadLogs() == null) {
                                LogManager.setPendingUploadLogs(Collections.synchronizedList(new ArrayList<JSONObject>(256)));
                            }
                            if (LogManager.getPendingUploadLogs().size() >= 200) {
                                LogManager.setPendingUploadLogs(Collections.synchronizedList(new ArrayList<JSONObject>(LogManager.getPendingUploadLogs().subList(49, LogManager.getPendingUploadLogs().size()))));
                            }
                            LogManager.getPendingUploadLogs().addAll(logs);
                        }
                    }
                    list.clear();
                    return;
                }
                // Reached when there is no context or upload is not allowed; the batch is neither
                // sent nor queued.
                LogManager.logInfo(isDriver, "context \u4e3anull\u6216\u8005\u4e0d\u5141\u8bb8\u4e0a\u4f20\u5230\u670d\u52a1\uff0c\u4e0d\u6267\u884c\u64cd\u4f5c",
                        LogEntry.create(null, new LogConfig(false, "SDKLog", "tryUploadLog")));
            }
        });
    }

    @SuppressWarnings("unchecked")
	private static void writeLogsAsync(final List<JSONObject> logs) {
        try {
            // The file copy is written when the core debug flag is on, or when local debug mode
            // and debugUpload are both on.
            if ((!LogManager.debugMode || !LogManager.debugUpload) && !CoreConfig.debug) {
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final StringBuilder sb = new StringBuilder();
                        for (final JSONObject jsonObject : logs) {
                            // Each line starts with the entry's devicets value, or the current
                            // time if the key is missing, formatted to milliseconds, followed by
                            // the JSON and CRLF.
                            if (jsonObject.has("devicets")) {
                                sb.append(DeviceUtils.formatTime(jsonObject.optLong("devicets"), "yyyy-MM-dd HH:mm:ss:SSS"));
                            }
                            else {
                                sb.append(DeviceUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS"));
                            }
                            sb.append(" ");
                            sb.append(jsonObject);
                            sb.append("\r\n");
                        }
                        // All entries of the batch go to the file in one append.
                        writeLine(sb.toString());
                    }
                    catch (Throwable t) {
                        if (LogManager.debug) {
                            t.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Throwable t) {
            if (LogManager.debug) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Appends text to a file in the SDK log directory named by the prefix plus logFileName, so one
     * file is used per hour in which init ran. Returns quietly when file logging is off or the
     * directory or file cannot be created.
     */
    private static void appendToLogFile(final String text) {
        if (!DeviceUtils.isLogFileEnabled()) {
            return;
        }
        // Before init sets logFileName, the concatenation turns the null into the text "null".
        final String name = "sctx_info_log_" + LogManager.logFileName;
        final StringBuilder sb = new StringBuilder();
        sb.append(DeviceUtils.getLogDirPath());
        sb.append(name);
        final String path = sb.toString();
        final File file = new File(path);
        final File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return;
        }
        DataOutputStream dataOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            sb.delete(0, sb.length());
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            sb.append(text);
            // The true flag opens in append mode, so each call adds to the end instead of
            // replacing the file.
            fileOutputStream = new FileOutputStream(path, true);
            dataOutputStream = new DataOutputStream(fileOutputStream);
            // Written as UTF-8 bytes; no line ending is added here, so callers supply their own.
            final byte[] bytes = sb.toString().getBytes("UTF-8");
            dataOutputStream.write(bytes);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                catch (Throwable closeError) {
                    if (LogManager.debug) {
                        closeError.printStackTrace();
                    }
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch (Throwable closeError) {
                    if (LogManager.debug) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
        sb.delete(0, sb.length());
    }

    /**
     * Remembers the context, then asks the server for its time and debug switch in the background.
     * The response is stored even when its code is an error. On success it sets the time base and
     * the debug switch. The settings are then re-applied so the store picks up the switch.
     */
    private static void syncServerTime(final Context context, final boolean isDriver) {
        if (context == null) {
            return;
        }
        LogManager.appContext = context;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LogEntry entry = LogEntry.create(null, new LogConfig(false, "SDKLog", "syncServerTime"));
                final StringBuilder sb = new StringBuilder();
                sb.append("\u540c\u6b65\u670d\u52a1\u5668\u65f6\u95f4");
                try {
                    final TsApiResponse serverConfig = new TsApiRequest(context, isDriver).request();
                    LogManager.setServerConfig(serverConfig);
                    if (serverConfig.code != 0 && serverConfig.code != 10000) {
                        sb.append(", \u5931\u8d25\uff01\uff01\uff01\u9519\u8bef\u7801\uff1a" + serverConfig.code);
                        LogManager.logWarn(isDriver, sb.toString(), entry);
                    }
                    else {
                        sb.append(", \u6210\u529f\u3002");
                        sb.append("serTs:");
                        sb.append(serverConfig.serverTime);
                        // Has an effect only the first time: updateServerTimeBase ignores later
                        // values once a base exists.
                        LogManager.initServerTime(serverConfig.serverTime);
                        if (serverConfig.hasDebugSwitch) {
                            sb.append(", \u4e0b\u53d1debug\u4fe1\u606f:");
                            sb.append(serverConfig.debugSwitch);
                            // This one-argument overload changes only debugEnabled; it does not
                            // touch debugMode or the store.
                            LogManager.setDebugFlag(serverConfig.debugSwitch);
                        }
                        else {
                            sb.append(", \u4e0d\u5305\u542bdebug\u4fe1\u606f\u3002");
                        }
                        LogManager.logDebug(isDriver, sb.toString(), entry);
                    }
                    // Runs after both success and error codes, but not after an exception.
                    if (LogManager.getConfig() == null) {
                        LogManager.setConfig(new LogSettings());
                    }
                    LogManager.updateConfig(context, LogManager.getConfig(), isDriver);
                }
                catch (Throwable t) {
                    sb.append(",\u51fa\u73b0\u5f02\u5e38\uff01\uff01\uff01");
                    LogManager.logWarn(isDriver, sb.toString(), entry);
                }
            }
        });
    }

    // Stores the server time minus the elapsed time, only once.
    private synchronized static void updateServerTimeBase(final long serverTime) {
        try {
            if (LogManager.serverTimeBase > 0L) {
                return;
            }
            // Example: server time 10000 with elapsed 3000 stores 7000, so a later read at elapsed
            // 5000 gives 12000. A negative base falls back to the wall clock, and so does any
            // exception.
            final long base = serverTime - DeviceUtils.getElapsedTime();
            LogManager.serverTimeBase = base < 0L ? System.currentTimeMillis() : base;
        }
        catch (Throwable t) {
            LogManager.serverTimeBase = System.currentTimeMillis();
        }
    }

    /**
     * Reads files from the start index into one string and uploads it. It returns whether the
     * upload succeeded and the index after the last file read. Empty text counts as not uploaded.
     */
    private static Pair<Boolean, Integer> uploadBatch(final ArrayList<File> files, final Pair start, final boolean isDriver) throws ApiException {
        final Pair chunk = readLogChunks(files, start);
        final int nextIndex = (Integer)chunk.first;
        final String text = (String)chunk.second;
        boolean uploaded = false;
        if (!TextUtils.isEmpty(text)) {
            uploaded = uploadLogPart(text, isDriver);
        }
        return new Pair<Boolean, Integer>(uploaded, nextIndex);
    }

    /**
     * Walks the tree depth-first through the filter. It adds regular files whose names do not
     * contain "journal" and adds each one's length to pendingSize, which keeps growing until
     * uploadPendingLogs resets it.
     */
    private static void collectLogFilesRecursive(final File file, final ModifiedTimeFilter modifiedTimeFilter, final List<File> list) {
        for (final File child : file.listFiles(modifiedTimeFilter)) {
            if (child.isDirectory()) {
                collectLogFilesRecursive(child, modifiedTimeFilter, list);
            }
            if (child.isFile() && !child.getName().contains("journal")) {
                list.add(child);
                LogManager.pendingSize += child.length();
            }
        }
    }

    /**
     * Sends one chunk and treats codes 0 and 10000 as success; request errors propagate as
     * ApiException.
     */
    private static boolean uploadLogPart(final String content, final boolean isDriver) throws ApiException {
        ChunkUploader chunkUploader = new ChunkUploader(LogManager.appContext, isDriver);
        chunkUploader.setContent(content);
        int code = chunkUploader.request().code;
        return code == 0 || code == 10000;
    }

    /**
     * Appends whole files from the given index until the end of the list or until the byte total
     * passes maxUploadBytes. The limit is checked after each file, so a chunk can go over it.
     * Example: with a 327680-byte limit and 200000-byte files, the first file gives 200000, which
     * is not over, and the second gives 400000, which stops the loop with the index advanced by
     * two.
     */
    private static Pair readLogChunks(final List<File> list, final Pair pair) {
        final StringBuffer sb = new StringBuffer();
        int index = (Integer)pair.first;
        final int size = list.size();
        int totalBytes = 0;
        try {
            while (index < size) {
                final byte[] fileBytes = readFileBytes(list.get(index));
                // Uses the platform default charset to turn bytes into text.
                sb.append(new String(fileBytes));
                totalBytes += fileBytes.length;
                ++index;
                if (totalBytes > LogManager.maxUploadBytes) {
                    break;
                }
            }
            return new Pair(index, sb.toString());
        }
        catch (Throwable t) {
            LogReporter.report(t, "leg", "gCo");
        }
        // On failure the incoming pair is returned. Its text is null in the caller, so uploadBatch
        // reports the chunk as not uploaded.
        return pair;
    }

    /**
     * Sizes the array from available() and fills it with a single read. If opening fails, an empty
     * array is returned. If the read fails, the array allocated so far is returned. The stream is
     * closed on both paths.
     */
    private static byte[] readFileBytes(final File file) {
        byte[] array = new byte[0];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            array = new byte[inputStream.available()];
            inputStream.read(array);
        }
        catch (Throwable t) {
            try {
                LogReporter.report(t, "lse", "rl");
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Throwable closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
            return array;
        }
        try {
            inputStream.close();
        }
        catch (Throwable closeError) {
            closeError.printStackTrace();
        }
        return array;
    }

    /**
     * Keeps the context and picks the hourly file name on every call. Only the first call per
     * start loads settings, falling back to defaults. It also prepares the reporter and store with
     * debug-forced levels, logs a start entry, marks the manager started and begins the server
     * time sync.
     */
    public static void init(final Context context, final boolean isDriver) {
        if (context == null) {
            return;
        }
        try {
            LogManager.appContext = context;
            // The "yyyyMMddHH" pattern changes the file name each hour.
            final String fileName = DeviceUtils.formatTime(System.currentTimeMillis(), "yyyyMMddHH") + ".log";
            if (TextUtils.isEmpty(LogManager.logFileName) || !fileName.equals(LogManager.logFileName)) {
                LogManager.logFileName = fileName;
            }
            if (!LogManager.initialized) {
                LogSettings config = DeviceUtils.loadLogConfig(context, isDriver);
                if (config == null) {
                    config = new LogSettings();
                }
                LogManager.config = config;
                LogManager.cloudFlag = config.isCloudEnabled();
                final List<String> params = splitParams(config.getParams());
                LogReporter.init(context, DeviceUtils.getSdkName());
                final boolean anyDebug = LogManager.debugEnabled || LogManager.debugMode || CoreConfig.debug;
                LogStore.getInstance(DeviceUtils.getSdkName()).init(context, config.isDebugLogEnabled() || anyDebug, config.isInfoLogEnabled() || anyDebug, config.isWarnLogEnabled() || anyDebug, config.isErrorLogEnabled() || anyDebug, params);
                logDebug(isDriver, LogManager.onlineLabel, LogEntry.create(null, new LogConfig(false, "SDKLog", "init")));
                LogManager.initialized = true;
                // The sync runs after initialized is set, so the updateConfig it triggers does not
                // start the store a second time.
                syncServerTime(context, isDriver);
            }
        }
        catch (Throwable t) {
            if (LogManager.debug) {
                t.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
	public static void uploadPendingLogs(final UploadParams uploadParams, final boolean isDriver, final UploadListener uploadListener) {
        if (LogManager.uploading) {
            return;
        }
        final NetworkInfo networkInfo = DeviceUtils.getActiveNetworkInfo(LogManager.appContext);
        int type = -1;
        if (networkInfo != null) {
            type = networkInfo.getType();
        }
        // Scope "ALL" allows any network and "WIFI" only a Wi-Fi connection; any other value,
        // including null, is rejected and the counters are reset.
        if (!LogManager.scopeAll.equalsIgnoreCase(uploadParams.getNetworkScope()) && (!LogManager.wifiNetwork.equalsIgnoreCase(uploadParams.getNetworkScope()) || ConnectivityManager.TYPE_WIFI != type)) {
            LogManager.uploading = false;
            LogManager.attemptCount = 0;
            LogManager.pendingSize = 0L;
            uploadListener.onNetworkNotAllowed();
            return;
        }
        // Set before the task is queued, so a second call made before the task starts is also
        // turned away.
        LogManager.uploading = true;
        TaskScheduler.getInstance().submit(new ScheduledTask() {
            @Override
            public void run() {
                try {
                    final ArrayList<File> list = new ArrayList<File>(16);
                    final String logDir = LogStore.getInstance(DeviceUtils.getSdkName()).getLogDir();
                    final File file = new File(logDir);
                    if (file.exists() && file.isDirectory()) {
                        collectLogFiles(file, new ModifiedTimeFilter(uploadParams.getStartTime(), uploadParams.getEndTime()), list);
                    }
                    if (list.size() == 0) {
                        uploadListener.onNoLogFiles();
                        return;
                    }
                    // Example: 700000 collected bytes with a 327680-byte limit gives 700000 /
                    // 327680 = 2, plus 1, so 3 rounds at most.
                    final long maxAttempts = getTotalFileSize() / getMaxUploadBytes() + 1L;
                    Pair<Integer, String> start = new Pair<Integer, String>(0, null);
                    do {
                        // nextAttempt increments the counter that the loop condition compares
                        // against maxAttempts.
                        nextAttempt();
                        final Pair result = uploadNextBatch(list, start, isDriver);
                        final boolean uploaded = (Boolean)result.first;
                        final int endIndex = (Integer)result.second;
                        // The next round starts at the file after the last one sent.
                        start = new Pair<Integer, String>(endIndex, null);
                        if (!uploaded) {
                            uploadListener.onFailure();
                            return;
                        }
                        // An end index at or past the list size means every file was sent. If the
                        // round limit is reached first, the loop ends without a listener call.
                        if (endIndex >= list.size()) {
                            uploadListener.onComplete();
                            break;
                        }
                    } while (LogManager.getAttemptCount() < maxAttempts);
                }
                catch (Throwable t) {
                	uploadListener.onFailure();
                }
                finally {
                    // Runs on every exit, including the no-files and failure returns, so the next
                    // call starts from a clean state.
                    setUploading(false);
                    setAttemptCount(0);
                    setPendingSize(0L);
                }
            }
        });
    }
}

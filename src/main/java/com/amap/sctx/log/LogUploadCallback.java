/*
 * Turns each outcome of an upload into a numeric code. report then sends the code through the net
 * manager, together with the requested network scope, time window and the host app's version name.
 * Each of the four callbacks maps to one code and calls report, which builds the payload and
 * uploads it. Any failure on the way, such as a null params or a package lookup that throws, is
 * caught and logged as a warning, so a callback never throws to its caller.
 */
package com.amap.sctx.log;

import android.content.Context;

import com.amap.sctx.request.AbstractBasicNetManager;

import org.json.JSONObject;

/**
 * The outcome of a log upload that the host asked for by push (dt_applog), reported back to the
 * host through the net manager's push link: the result code (1 complete, 2 failure, 3 no log
 * files, 4 network not allowed) with the asked window and the app version.
 */
public class LogUploadCallback implements UploadListener {
    private final AbstractBasicNetManager netManager;
    private final UploadParams params;

    public LogUploadCallback(AbstractBasicNetManager netManager, UploadParams params) {
        this.netManager = netManager;
        this.params = params;
    }

    @Override
    public void onComplete() {
        report(1);
    }

    @Override
    public void onFailure() {
        report(2);
    }

    @Override
    public void onNoLogFiles() {
        report(3);
    }

    @Override
    public void onNetworkNotAllowed() {
        report(4);
    }

    private void report(int code) {
        try {
            JSONObject data = new JSONObject();
            data.put("netLimit", params.getNetworkScope());
            data.put("sTime", params.getStartTime());
            data.put("eTime", params.getEndTime());
            Context context = netManager.context;
            // String.valueOf turns a null versionName into the text null rather than failing.
            String version = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
            netManager.uploadExchange(code, data.toString(), version);
        } catch (Throwable e) {
            LogManager.logWarn(true, "日志上传结果上报异常！" + e.getMessage(),
                    LogEntry.create(null, new LogConfig(false, "LogUploadCallback", "report")));
        }
    }
}

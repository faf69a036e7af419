package com.amap.sctx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.driver.location.DriverLocationManager;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.stubs.PositionServer;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The driver's states, location, push link and websocket link against the local stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LinksExample {

    /**
     * Alternates running the main looper's due tasks with 20 ms real sleeps until the given
     * wall-clock time has passed, so handler callbacks and background threads both get turns; with
     * zero or negative millis nothing runs.
     */
    private static void pump(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        TsApiServer host = new TsApiServer().start().useForSdk();
        PushServer push = new PushServer().startAndWait().useForSdk();
        PositionServer socket = new PositionServer().startAndWait().useForSdk();
        System.out.println("hosts: tsapi " + host.url() + ", push " + push.url() + ", websocket " + socket.url());

        // What the SDK's start does: hand over the application context.
        Application app = RuntimeEnvironment.getApplication();
        SCTXConfig.setApplicationContext(app);
        NetManager net = NetManager.getInstance();
        // The handler is bound to the main looper, so its callback runs only inside pump();
        // returning true marks every message, known or not, as handled.
        net.setHandler(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == NetManager.MSG_PUSH_MESSAGE) {
                PushMessage m = (PushMessage) msg.obj;
                System.out.println("push message: type " + m.getDataType() + ", alert " + m.getAlert().getErrCode() + " " + m.getAlert().getErrDetail());
            } else if (msg.what == NetManager.MSG_UPLOAD_RESULT) {
                // Upload results arrive in the message's Bundle under p_result, not in obj as push
                // messages do.
                ExchangeResponse r = msg.getData().getParcelable("p_result");
                System.out.println("position upload result: " + r.code + " " + r.message);
            } else {
                System.out.println("handler message " + msg.what + (msg.what == 1000 ? " (push connected)" : msg.what == 1001 ? " (push disconnected)" : ""));
            }
            return true;
        }));
        DriverLocationManager.getInstance().addLocationListener(location ->
                System.out.println("listener: fix " + location.getLatitude() + "," + location.getLongitude() + " accuracy " + location.getAccuracy()));

        DriverStateMachine machine = DriverStateMachine.getInstance();
        machine.toReady();
        System.out.println("state " + machine.getStateCode());
        pump(1000);
        System.out.println("websocket connected: " + net.isConnected());

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Each row is latitude, longitude and accuracy in metres; the middle row's 80 m is the one
        // that fails the 50 m accuracy condition noted in the loop.
        double[][] fixes = {{39.9087, 116.3975, 8}, {39.9091, 116.3980, 80}, {39.9095, 116.3986, 6}};
        for (double[] f : fixes) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(f[0]);
            fix.setLongitude(f[1]);
            fix.setAccuracy((float) f[2]);
            // Moving the shadow clock 6 s per fix makes each fix's elapsed-realtime stamp 6 s
            // later than the previous one, whatever the real pump takes.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            pump(300);
            // A fix goes up when it is more accurate than 50 m and 5 s (real time) after the last upload.
            System.out.println("route info position " + RouteInfoManager.getRouteInfo().getPosition());
        }

        // The handler's push branch prints the alert's code and detail, which is where this
        // command's errcode and errdetail show up.
        push.send(PushServer.command("dt_alert", new JSONObject().put("errcode", 3001).put("errdetail", "前方拥堵")));
        pump(1000);

        machine.toIdle();
        pump(500);
        System.out.println("state " + machine.getStateCode());
        System.out.println("websocket host took positions: " + socket.positions());
        System.out.println("push host saw: " + push.requests());
        // get(0) fails if no token request reached the push host.
        System.out.println("push token URL: " + push.tokens().get(0));
        push.stop();
        socket.stop();
        host.stop();
    }
}

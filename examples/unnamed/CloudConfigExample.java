/*
 * Feeds CloudConfig's shared INSTANCE the payloads that cloud updates would carry, each keyed by
 * module name, then prints what its static getters and dependent flags report. The listener is
 * added before any update, so it prints for each update that notifies it. pulseTachometerConfig is
 * pushed twice, sw 1 then sw 0, so the printed tachometer flag shows whether the later push
 * replaces the earlier one. naviBackEnabled is read with nothing pushed for it, to show its
 * default.
 */
package unnamed;

import com.autonavi.core.network.inter.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud config store: pushes a few items as the server would, then prints what the getters return. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigExample {

    @Test
    public void run() {
        CloudConfig config = CloudConfig.INSTANCE;
        config.addListener(() -> System.out.println("listener: config changed"));
        config.onCloudConfigUpdate("native", "{\"COMMON\":{\"pictureMaxLength\":1200,\"autotrackDisable\":1},"
                + "\"STATIONTTS\":{\"ttsContent\":\"Arriving at the station\"}}");
        // ajxUpdateConfig's value is itself a JSON string inside the JSON object, so its quotes
        // are escaped twice: once for the outer JSON and once for Java.
        config.onCloudConfigUpdate("nativeDepend", "{\"brEncodingEnable\":\"1\",\"SCTXDriverStateEnable\":\"1\","
                + "\"ajxUpdateConfig\":\"{\\\"ajxUpdateInterval\\\":15,\\\"completeCheck\\\":1}\"}");
        config.onCloudConfigUpdate("pulseTachometerConfig", "{\"sw\":1}");
        config.onCloudConfigUpdate("pulseTachometerConfig", "{\"sw\":0}");
        config.onCloudConfigUpdate("screenSave", "0");
        config.onCloudConfigUpdate("sctxConfig", "{\"sctxOptimizationSw_android_v4\":true}");

        System.out.println("pictureMaxLength   = " + CloudConfig.getPictureMaxLength());
        System.out.println("stationTtsContent  = " + CloudConfig.getStationTtsContent());
        // AutotrackManager's own flag is printed beside the getter, showing whether
        // autotrackDisable reached it as well.
        System.out.println("autotrackEnabled   = " + CloudConfig.isAutotrackEnabled()
                + " (AutotrackManager: " + AutotrackManager.getInstance().isEnabled() + ")");
        // Read straight from HttpService's static field, showing whether the brEncodingEnable push
        // was passed on to it.
        System.out.println("brEncoding         = " + HttpService.isSupportBrEncoding);
        System.out.println("sctxDriverState    = " + CloudConfig.isSctxDriverStateEnabled());
        AjxUpdateConfig ajx = CloudConfig.getAjxUpdateConfig();
        System.out.println("ajxUpdate          = " + ajx.interval + " ms, completeCheck " + ajx.completeCheck);
        System.out.println("tachometerEnabled  = " + CloudConfig.isTachometerEnabled());
        System.out.println("screenshotEnabled  = " + CloudConfig.isScreenshotEnabled());
        System.out.println("initSctx           = " + CloudConfig.isInitSctx());
        System.out.println("naviBackEnabled    = " + CloudConfig.isNaviBackEnabled() + " (nothing pushed)");
    }
}

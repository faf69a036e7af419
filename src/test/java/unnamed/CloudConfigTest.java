/*
 * Checks CloudConfig by pushing key and value strings into its shared INSTANCE through
 * onCloudConfigUpdate. Each result is then read back through CloudConfig's static getters and
 * through the state it writes elsewhere: AutotrackManager, HttpService's static fields,
 * AccessibilityUtil and the SharedPreferences read with SpStore. Listeners added with addListener
 * write into calls, which shows when CloudConfig notifies and in what order. INSTANCE lives for
 * the whole run, so reset clears its first-push flags and listeners and restores the statics the
 * assertions start from. Each test then pushes only the keys it checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import com.autonavi.core.network.inter.HttpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    /**
     * This is the same object in every test, so anything a test stores here carries into the next
     * one unless reset undoes it.
     */
    private final CloudConfig config = CloudConfig.INSTANCE;
    /**
     * JUnit builds a new test object for each method, so this list starts empty every time;
     * listener lambdas append to it in the order they run.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void reset() {
        // The singletons outlive each test's application; their stores do not.
        config.tachometerConfigSaved = false;
        config.naviBackConfigSaved = false;
        // Without this, lambdas from earlier tests, each holding its own calls list, would still
        // run and pile up.
        config.listeners.clear();
        SctxConfigState.getInstance().setApplied(false);
        // These are the starting values the defaults test expects: autotrack on, accessibility
        // off, br encoding off, and an upload stack-trace limit of 20, which the listener test
        // checks is kept when nativeDepend omits the key.
        AutotrackManager.getInstance().setEnabled(true);
        AccessibilityUtil.setAccessibilityEnabled(false);
        HttpService.isSupportBrEncoding = false;
        HttpService.uploadStackTraceMaxCount = 20;
    }

    @Test
    public void storesAPushAndAppliesIt() throws Exception {
        // Six keys are pushed below, but only native and nativeDepend notify listeners, so the
        // list ends with exactly two entries.
        config.addListener(() -> calls.add("changed"));
        // autotrackDisable 1 under COMMON switches AutotrackManager off at once, not only when a
        // getter is read.
        config.onCloudConfigUpdate("native", "{\"COMMON\":{\"autotrackDisable\":1}}");
        // brEncodingEnable is accepted here as the string "1" and in the listener test as the
        // number 1; both values land in HttpService's static fields.
        config.onCloudConfigUpdate("nativeDepend", "{\"brEncodingEnable\":\"1\",\"networkSdkUploadExceptionMaxCount\":5}");
        config.onCloudConfigUpdate("hijackSave", "0");
        config.onCloudConfigUpdate("alcConfig", "alc");
        // The surrounding spaces are trimmed, so getPreRequestInterface gives "/pre".
        config.onCloudConfigUpdate("interfacePreRequest", " /pre ");
        config.onCloudConfigUpdate("sctxConfig", "{\"sctxOptimizationSw_android_v4\":true}");

        assertFalse(AutotrackManager.getInstance().isEnabled());
        assertTrue(HttpService.isSupportBrEncoding);
        assertEquals(5, HttpService.uploadStackTraceMaxCount);
        assertEquals(Arrays.asList("changed", "changed"), calls);
        assertFalse(CloudConfig.isAppSwitchEnabled());
        assertEquals("alc", CloudConfig.getAlcConfig());
        assertEquals("/pre", CloudConfig.getPreRequestInterface());
        assertTrue(CloudConfig.isInitSctx());

        // An encryption error turns encryption off in the stored native config.
        config.onCloudConfigUpdate("native", "{\"encrypt\":{\"valid\":1,\"level\":2}}");
        config.onCloudConfigUpdate("_error_", "{\"encrypt_error\":1100}");
        // getNativeCloudConfig returns the stored native JSON as the error rewrote it, so the
        // pushed valid 1 and level 2 both read back as 0.
        JSONObject encrypt = new JSONObject(CloudConfig.getNativeCloudConfig()).getJSONObject("encrypt");
        assertEquals(0, encrypt.getInt("valid"));
        assertEquals(0, encrypt.getInt("level"));
    }

    @Test
    public void readsSettingsBack() {
        // Settings sit in sections: pictureMaxLength, etaMode and the multi-cloud pair under
        // COMMON, ttsContent under STATIONTTS, and payWhiteConfig and isReplaceNetworkDiu at the
        // top level.
        config.onCloudConfigUpdate("native", "{\"COMMON\":{\"pictureMaxLength\":800,\"etaMode\":2,"
                + "\"multiCloudsSW570\":1,\"multiCloudsInterval570\":30},\"STATIONTTS\":{\"ttsContent\":\"hi\"},"
                + "\"payWhiteConfig\":{\"switch\":true,\"urls\":[\"a\"]},\"isReplaceNetworkDiu\":0}");
        // Several nativeDepend values are JSON objects encoded as strings inside the JSON, so each
        // getter below parses its value a second time.
        config.onCloudConfigUpdate("nativeDepend", "{\"SCTXDriverStateEnable\":1,\"tts\":\"{\\\"ttsSwitch\\\":1}\","
                + "\"uploadRoute\":\"{\\\"yawThreshold\\\":7,\\\"isUnFirstUpload\\\":0}\","
                + "\"ajxUpdateConfig\":\"{\\\"ajxUpdateInterval\\\":5,\\\"completeCheck\\\":1}\","
                + "\"mockLocationConfig\":\"{\\\"sw\\\":1}\",\"kuangShiDetectConfig\":\"{\\\"hostURL\\\":\\\"h\\\"}\"}");
        config.onCloudConfigUpdate("pulseTachometerConfig", "{\"sw\":1}");
        // Codes are taken from the array under the key "Andriod" and returned in array order.
        config.onCloudConfigUpdate("escapeDomainCodeConfig", "{\"Andriod\":[\"c1\",\"c2\"]}");

        assertEquals(800, CloudConfig.getPictureMaxLength());
        assertEquals(2, CloudConfig.getEtaMode());
        assertEquals(30, CloudConfig.getMultiCloudConfig().multiCloudInterval);
        assertEquals("hi", CloudConfig.getStationTtsContent());
        // The urls array comes back as its JSON text, not as a list.
        assertEquals("[\"a\"]", CloudConfig.getPayWhiteUrls());
        // A pushed 0 turns this off; with nothing stored it is on.
        assertFalse(CloudConfig.isReplaceNetworkDiu());
        assertTrue(CloudConfig.isSctxDriverStateEnabled());
        assertEquals(1, CloudConfig.getTtsConfig().ttsSwitch);
        assertEquals(7, CloudConfig.getUploadRouteConfig().yawThreshold);
        // isUnFirstUpload 0 reads back as uploadNotFirst false.
        assertFalse(CloudConfig.getUploadRouteConfig().uploadNotFirst);
        // The pushed 5 reads back as 300000, that is 5 × 60000 ms; on the same scale the default
        // 3600000 is 60 minutes.
        assertEquals(300000, CloudConfig.getAjxUpdateConfig().interval);
        assertTrue(CloudConfig.getAjxUpdateConfig().completeCheck);
        assertEquals(1, CloudConfig.getMockLocationConfig().sw);
        // hostURL lands in second; first keeps its default of 2, as the defaults test shows.
        assertEquals("h", CloudConfig.getKuangShiDetectConfig().second);
        assertTrue(CloudConfig.isTachometerEnabled());
        assertEquals(Arrays.asList("c1", "c2"), CloudConfig.getEscapeDomainCodes());
    }

    @Test
    public void firstPushOnlyKeysKeepTheirFirstValue() {
        // The tachometer gets sw 1 first, then sw 0; navi-back gets sw 0 first, then sw 1. Both
        // keep their first value, so the tachometer stays on and navi-back, on by default, stays
        // off.
        config.onCloudConfigUpdate("pulseTachometerConfig", "{\"sw\":1}");
        config.onCloudConfigUpdate("pulseTachometerConfig", "{\"sw\":0}");
        config.onCloudConfigUpdate("naviDegradationConfig", "{\"sw\":0}");
        config.onCloudConfigUpdate("naviDegradationConfig", "{\"sw\":1}");
        // A malformed first sctxConfig push still uses up the one push, so the valid push after it
        // is ignored and isInitSctx stays false.
        config.onCloudConfigUpdate("sctxConfig", "not json");
        config.onCloudConfigUpdate("sctxConfig", "{\"sctxOptimizationSw_android_v4\":true}");

        assertTrue(CloudConfig.isTachometerEnabled());
        assertFalse(CloudConfig.isNaviBackEnabled());
        assertFalse(CloudConfig.isInitSctx());
    }

    @Test
    public void emptyValuesAndBracesAreIgnored() {
        config.onCloudConfigUpdate("native", "{\"COMMON\":{\"etaMode\":3}}");
        // The listener is added after the first push so that only the rejected pushes below could
        // add an entry.
        config.addListener(() -> calls.add("changed"));
        // An empty object, an empty string, null and an empty key all leave etaMode at 3 and
        // notify no one.
        config.onCloudConfigUpdate("native", "{}");
        config.onCloudConfigUpdate("native", "");
        config.onCloudConfigUpdate("native", null);
        config.onCloudConfigUpdate("", "{\"COMMON\":{\"etaMode\":4}}");

        assertEquals(3, CloudConfig.getEtaMode());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void listenersRunInOrderOnceAfterNativeAndNativeDependBeforeBrEncoding() {
        // Records the nativeDepend config and HttpService's br flag at the moment it runs; the
        // expected "br=false" shows listeners run before br encoding is applied.
        CloudConfig.ConfigListener first = () -> calls.add("first " + CloudConfig.getNativeDependConfig()
                + " br=" + HttpService.isSupportBrEncoding);
        config.addListener(first);
        // addListener accepts null and a second copy of first, yet only one "first" and one
        // "second" run, in the order they were added.
        config.addListener(null);
        config.addListener(() -> calls.add("second"));
        config.addListener(first);

        // alcConfig stores its value without notifying.
        config.onCloudConfigUpdate("alcConfig", "alc");
        assertTrue(calls.isEmpty());
        config.onCloudConfigUpdate("nativeDepend", "{\"brEncodingEnable\":1}");
        // getNativeDependConfig returns the pushed string unchanged.
        assertEquals(Arrays.asList("first {\"brEncodingEnable\":1} br=false", "second"), calls);
        assertTrue(HttpService.isSupportBrEncoding);
        assertEquals(20, HttpService.uploadStackTraceMaxCount);

        // A native push notifies even when COMMON is empty, taking the list from 2 to 4 entries.
        config.onCloudConfigUpdate("native", "{\"COMMON\":{}}");
        assertEquals(4, calls.size());
        // A malformed nativeDepend push leaves the br flag from the earlier valid push as it was.
        config.onCloudConfigUpdate("nativeDepend", "not json");
        assertTrue(HttpService.isSupportBrEncoding);
    }

    @Test
    public void whitelistMatchesDeviceIdDiuOrAll() {
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID value "diu-1" is what the whitelist later matches as the diu.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "diu-1");
        // The permission must be granted for the device id "imei-1" to be readable for matching.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        SpStore prefs = new SpStore(SpStore.SpName.SharedPreferences);

        // Any entry of the accessibility list can match; here "imei-1" does, which both enables
        // accessibility and stores the whitelist flag.
        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibility\":[\"other\",\"imei-1\"]}");
        assertTrue(AccessibilityUtil.isAccessibilityEnabled());
        assertTrue(prefs.getBoolean("ajx_accessibility_whiteList", false));
        // A whitelisted device stays on whatever is pushed.
        config.onCloudConfigUpdate("accessibility", "0");
        assertTrue(prefs.getBoolean("ajx_accessibility", false));

        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibility\":[\"diu-1\"]}");
        assertTrue(AccessibilityUtil.isAccessibilityEnabled());
        // Dropping off the list turns accessibility off and stores the flag as false; reading it
        // with a default of true proves the value was written.
        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibility\":[\"other\"]}");
        assertFalse(AccessibilityUtil.isAccessibilityEnabled());
        assertFalse(prefs.getBoolean("ajx_accessibility_whiteList", true));
        // A list with a number ahead of "diu-1" does not match, even though "diu-1" is in it.
        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibility\":[1,\"diu-1\"]}");
        assertFalse(AccessibilityUtil.isAccessibilityEnabled());
        // accessibilityAll 1 enables accessibility for every device, even with an empty list.
        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibilityAll\":1,\"accessibility\":[]}");
        assertTrue(prefs.getBoolean("ajx_accessibility", false));

        // Off the whitelist: "1" or the system's accessibility turns it on.
        config.onCloudConfigUpdate("whiteDiuList", "{\"accessibility\":[]}");
        config.onCloudConfigUpdate("accessibility", "0");
        assertFalse(AccessibilityUtil.isAccessibilityEnabled());
        config.onCloudConfigUpdate("accessibility", "1");
        assertTrue(AccessibilityUtil.isAccessibilityEnabled());
        // With the system's accessibility service enabled, a pushed "0" still leaves the stored
        // flag on.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        config.onCloudConfigUpdate("accessibility", "0");
        assertTrue(prefs.getBoolean("ajx_accessibility", false));

        // The native config's device lists match the diu and the exact model.
        ShadowBuild.setModel("M1");
        // sdkDebugSW lists diu values, and AndroidHTAbilityDisable under YYHOT lists models. "M1"
        // matches the model set above and disables HT ability, while "M" and "diu" are not
        // matches, so neither list matches by prefix.
        config.onCloudConfigUpdate("native", "{\"sdkDebugSW\":[\"x\",\"diu-1\"],"
                + "\"YYHOT\":{\"AndroidHTAbilityDisable\":[\"M\",\"M1\"]}}");
        assertTrue(CloudConfig.isSdkDebugEnabled());
        assertFalse(CloudConfig.isHtAbilityEnabled());
        config.onCloudConfigUpdate("native", "{\"sdkDebugSW\":[\"diu\"],\"YYHOT\":{\"AndroidHTAbilityDisable\":[\"M\"]}}");
        assertFalse(CloudConfig.isSdkDebugEnabled());
        assertTrue(CloudConfig.isHtAbilityEnabled());
    }

    @Test
    public void emptyOrMalformedConfigGivesDefaults() {
        // The same assertions run twice. The first pass has nothing pushed, because null skips the
        // pushes; the second runs after "not json" is stored under five keys. Both must give the
        // defaults, among them 86400000 ms (one day) and 3600000 ms (one hour).
        for (String stored : new String[] {null, "not json"}) {
            if (stored != null) {
                config.onCloudConfigUpdate("native", stored);
                config.onCloudConfigUpdate("nativeDepend", stored);
                config.onCloudConfigUpdate("pulseTachometerConfig", stored);
                config.onCloudConfigUpdate("naviDegradationConfig", stored);
                config.onCloudConfigUpdate("escapeDomainCodeConfig", stored);
            }
            assertEquals(2000, CloudConfig.getPictureMaxLength());
            assertTrue(CloudConfig.isAutotrackEnabled());
            assertTrue(AutotrackManager.getInstance().isEnabled());
            assertTrue(CloudConfig.isReplaceNetworkDiu());
            assertEquals(86400000L, CloudConfig.getImeiUpdateInterval());
            assertNull(CloudConfig.getFontList());
            assertNull(CloudConfig.getTileOverlayConfig());
            assertFalse(CloudConfig.isSctxDriverStateEnabled());
            assertFalse(CloudConfig.isRouteRecalUseSctx());
            assertTrue(CloudConfig.isJsActionSwitchOn());
            assertEquals(0, CloudConfig.getTtsConfig().ttsSwitch);
            assertNull(CloudConfig.getMockLocationConfig());
            assertEquals(3600000, CloudConfig.getAjxUpdateConfig().interval);
            assertEquals(30, CloudConfig.getUploadRouteConfig().uploadFailingRouteDelayTime);
            assertEquals(Integer.valueOf(2), CloudConfig.getKuangShiDetectConfig().first);
            assertEquals(0, CloudConfig.getKoomConfig().length());
            assertNull(CloudConfig.getBuglyConfig());
            assertTrue(CloudConfig.isNaviBackEnabled());
            assertFalse(CloudConfig.isTachometerEnabled());
            assertTrue(CloudConfig.getEscapeDomainCodes().isEmpty());
            assertTrue(CloudConfig.isAppSwitchEnabled());
            assertTrue(CloudConfig.isScreenshotEnabled());
            assertNull(CloudConfig.getPreRequestInterface());
        }
        // A malformed nested config falls back the same way.
        config.onCloudConfigUpdate("nativeDepend", "{\"uploadRoute\":\"bad\",\"mockLocationConfig\":\"[1]\","
                + "\"ajxUpdateConfig\":\"{\\\"ajxUpdateInterval\\\":0}\",\"routeRecalUseSCTX\":2}");
        assertEquals(10, CloudConfig.getUploadRouteConfig().yawThreshold);
        assertNull(CloudConfig.getMockLocationConfig());
        assertEquals(3600000, CloudConfig.getAjxUpdateConfig().interval);
        assertFalse(CloudConfig.isRouteRecalUseSctx());
        // getBuglyConfig gives "" once nativeDepend is valid JSON with no bugly value, but gives
        // null while nothing valid is stored.
        assertEquals("", CloudConfig.getBuglyConfig());
    }
}

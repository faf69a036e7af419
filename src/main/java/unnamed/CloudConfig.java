/*
 * Stores server-pushed configuration items and answers typed queries about them.
 * onCloudConfigUpdate receives a key and value, writes the value into the APP_Cloud_Config SpStore
 * under a local key, and for a few keys also updates accessibility state, HttpService static
 * fields or the registered listeners. Most getters re-read one of two stored JSON documents on
 * every call: the "native" cloud document from getNativeCloudConfig or the "nativeDepend" document
 * from getNativeDependConfig. Each getter pulls one field and falls back to a default when the
 * field is missing or the text cannot be parsed. Nothing is cached, so a getter called after an
 * update sees the new value at once. An empty stored string makes the JSONObject constructor
 * throw, and that is how a fresh install ends up on the defaults.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.autonavi.core.network.inter.HttpService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-instance enum. INSTANCE holds the listener list and the two saved-once flags, and only
 * the instance methods use them; the static getters read the stores alone.
 */
public enum CloudConfig {
    INSTANCE;
    /**
     * Set on the first "pulseTachometerConfig" push. Later pushes of that key are ignored until
     * the process restarts, because the flag lives only in memory.
     */
    public boolean tachometerConfigSaved;
    /**
     * Same once-per-process rule as tachometerConfigSaved, applied to the "naviDegradationConfig"
     * key.
     */
    public boolean naviBackConfigSaved = false;
    /**
     * Filled by addListener and walked by notifyListeners in insertion order, so listeners are
     * called in the order they registered.
     */
    public final List<ConfigListener> listeners = new ArrayList<>();

    static {
        // Runs once when the enum class is first initialised. The SpStore instance is discarded,
        // so any effect comes from its constructor alone.
        new SpStore(SpStore.SpName.SharedPreferences);
    }

    /**
     * Starts as enabled. It turns false only when the device model string exactly matches an entry
     * of YYHOT.AndroidHTAbilityDisable. For example, with ["M1","M2"] and model "M2" the loop sets
     * false. A missing section, a missing array or an unparsable config keeps true.
     */
    public static boolean isHtAbilityEnabled() {
        boolean enable = true;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("YYHOT");
            if (jSONObject != null) {
                JSONArray jSONArray = jSONObject.optJSONArray("AndroidHTAbilityDisable");
                if (jSONArray != null) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        if (DeviceInfo.getDeviceModel().contentEquals(jSONArray.get(i).toString())) {
                            enable = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Returns STATIONTTS.ttsContent from the native cloud document. It returns "" when the section
     * or field is missing or the document cannot be parsed.
     */
    public static String getStationTtsContent() {
        JSONObject jSONObject = null;
        String ttsContent = "";
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("STATIONTTS");
            if (jSONObject != null) {
                ttsContent = jSONObject.optString("ttsContent", "");
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return ttsContent;
    }

    /**
     * The "tts" field of nativeDepend holds JSON as a string, so it is parsed a second time before
     * being handed to TtsSettings.fromJson. An empty field or a JSONException yields a
     * default-constructed TtsSettings.
     */
    public static TtsSettings getTtsConfig() {
        try {
            String tts = new JSONObject(INSTANCE.getNativeDependConfig()).optString("tts");
            if (!TextUtils.isEmpty(tts)) {
                return TtsSettings.fromJson(new JSONObject(tts));
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return new TtsSettings();
    }

    /**
     * True only when optString yields exactly "1". A numeric 1 also qualifies, because optString
     * converts non-string values to text, but 1.0 or "true" do not. Any exception, including an
     * empty nativeDepend, gives false.
     */
    public static boolean isSctxDriverStateEnabled() {
        try {
            return TextUtils.equals(new JSONObject(INSTANCE.getNativeDependConfig()).optString("SCTXDriverStateEnable"), "1");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the raw stored text, or null when the "replaceWebviewUrlList" push has never
     * arrived.
     */
    public static String getReplaceWebviewUrlList() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_replaceWebviewUrlList", null);
    }

    /**
     * When uploadRoute is absent, the initializer values of RouteUploadConfig are returned
     * unchanged. When it is present, each missing field falls back to the same numbers (30, 10, 1,
     * 1). The two flags are true only for the value 1, so isUnFirstUpload 0 gives uploadNotFirst
     * false.
     */
    public static RouteUploadConfig getUploadRouteConfig() {
        RouteUploadConfig routeUploadConfig = new RouteUploadConfig();
        try {
            JSONObject jSONObject = new JSONObject(INSTANCE.getNativeDependConfig());
            String uploadRoute = jSONObject.optString("uploadRoute");
            if (!TextUtils.isEmpty(uploadRoute)) {
                jSONObject = new JSONObject(uploadRoute);
                routeUploadConfig.uploadFailingRouteDelayTime = jSONObject.optInt("uploadFailingRouteDelayTime", 30);
                routeUploadConfig.yawThreshold = jSONObject.optInt("yawThreshold", 10);
                routeUploadConfig.uploadNotCommonYawRoute = jSONObject.optInt("isUploadNotCommonYawRoute", 1) == 1;
                routeUploadConfig.uploadNotFirst = jSONObject.optInt("isUnFirstUpload", 1) == 1;
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return routeUploadConfig;
    }

    /**
     * Only the value 1 enables this. Any other number, a missing key or a parse failure gives
     * false.
     */
    public static boolean isTbtLogEnabled() {
        int tbtLogEnable = 0;
        try {
            JSONObject jSONObject = new JSONObject(INSTANCE.getNativeDependConfig());
            tbtLogEnable = jSONObject.optInt("tbtLogEnable", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (tbtLogEnable == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults to enabled. An empty stored navi-back config, or one that fails to parse, returns
     * true. Only a parsed object whose sw is not 1 disables it. For example, {"sw":1} gives true,
     * while {"sw":0} or {} gives false.
     */
    public static boolean isNaviBackEnabled() {
        boolean enable = true;
        String naviBackConfig = getNaviBackConfig();
        if (!TextUtils.isEmpty(naviBackConfig)) {
            try {
                if (new JSONObject(naviBackConfig).optInt("sw", 0) != 1) {
                    enable = false;
                }
                return enable;
            } catch (JSONException e) {
                LocationLogUtil.e(e);
                return true;
            }
        }
        return true;
    }

    /**
     * Opposite default to isNaviBackEnabled: disabled unless the stored config parses and sw is
     * exactly 1. Empty or malformed text gives false.
     */
    public static boolean isTachometerEnabled() {
        String tachometerConfig = getTachometerConfig();
        if (!TextUtils.isEmpty(tachometerConfig)) {
            try {
                return new JSONObject(tachometerConfig).optInt("sw", 0) == 1;
            } catch (JSONException e) {
                LocationLogUtil.e(e);
                return false;
            }
        }
        return false;
    }

    /**
     * The value is written only by the first "pulseTachometerConfig" push of a process, and it is
     * "" when never written.
     */
    public static String getTachometerConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_Tachometer_Config", "");
    }

    /**
     * Converts the nested mockLocationConfig text through JsonUtils. It returns null when the key
     * is missing or empty, or when parsing or mapping throws anything.
     */
    @Nullable
    public static MockLocationConfig getMockLocationConfig() {
        try {
            String mockLocationConfig = new JSONObject(INSTANCE.getNativeDependConfig()).optString("mockLocationConfig");
            if (!TextUtils.isEmpty(mockLocationConfig)) {
                return JsonUtils.fromJson(mockLocationConfig, MockLocationConfig.class);
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return null;
    }

    /**
     * Reads COMMON.pictureMaxLength, with 2000 used both for a missing field and for a missing or
     * unreadable document.
     */
    public static int getPictureMaxLength() {
        JSONObject jSONObject = null;
        int pictureMaxLength = 2000;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                pictureMaxLength = jSONObject.optInt("pictureMaxLength", 2000);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return pictureMaxLength;
    }

    /**
     * True only when COMMON.checkDebugEnabled equals 1. Every other case stays false.
     */
    public static boolean isCheckDebugEnabled() {
        boolean enable = false;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                if (jSONObject.optInt("checkDebugEnabled", 0) == 1) {
                    enable = true;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Returns the whole OrderManagerInit object re-serialised as JSON text rather than one field,
     * and "" when it is absent.
     */
    public static String getOrderManagerInit() {
        JSONObject jSONObject = null;
        String orderManagerInit = "";
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("OrderManagerInit");
            if (jSONObject != null) {
                orderManagerInit = jSONObject.toString();
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return orderManagerInit;
    }

    /**
     * Same COMMON lookup pattern as isCheckDebugEnabled, keyed on permissionDesDialogShow == 1.
     */
    public static boolean isPermissionDesDialogShow() {
        boolean enable = false;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                if (jSONObject.optInt("permissionDesDialogShow", 0) == 1) {
                    enable = true;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Returns COMMON.etaMode as a raw int, with 0 when missing or unreadable. Callers interpret
     * the number.
     */
    public static int getEtaMode() {
        int etaMode = 0;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                etaMode = jSONObject.optInt("etaMode", 0);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return etaMode;
    }

    /**
     * Returns COMMON.etravelRemark as a raw int, with 0 as the fallback.
     */
    public static int getEtravelRemark() {
        int etravelRemark = 0;
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                etravelRemark = jSONObject.optInt("etravelRemark", 0);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return etravelRemark;
    }

    /**
     * Reads isReplaceNetworkDiu at the top level of the native document, not under COMMON. It
     * defaults to true, and a parse failure is swallowed without logging, which also leaves true.
     */
    public static boolean isReplaceNetworkDiu() {
        boolean enable = true;
        try {
            if (new JSONObject(getNativeCloudConfig()).optInt("isReplaceNetworkDiu", 1) != 1) {
                enable = false;
            }
        } catch (JSONException e) {
        }
        return enable;
    }

    /**
     * Any non-zero autotrackDisable value disables tracking, so 2 disables it just as 1 does. The
     * result feeds applyAppSwitch.
     */
    public static boolean isAutotrackEnabled() {
        boolean enable = true;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                if (jSONObject.optInt("autotrackDisable", 0) != 0) {
                    enable = false;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Same "1" string test as isSctxDriverStateEnabled, on the cancelOrderEnable field.
     */
    public static boolean isCancelOrderEnabled() {
        try {
            return TextUtils.equals(new JSONObject(INSTANCE.getNativeDependConfig()).optString("cancelOrderEnable"), "1");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The value is read through optInt, so a configured interval is limited to the int range
     * before widening to long. The fallback applies when the imei section is missing, and parse
     * errors are ignored silently.
     */
    public static long getImeiUpdateInterval() {
        long interval = 86400000;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("imei");
            if (jSONObject != null) {
                interval = jSONObject.optInt("update_imei", 86400000);
            }
        } catch (JSONException e) {
        }
        return interval;
    }

    /**
     * Returns ANDROID_INSTALL_SPACE.minSpace, with 0 when absent. A 0 result cannot be told apart
     * from an explicit zero.
     */
    public static int getMinInstallSpace() {
        int minSpace = 0;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("ANDROID_INSTALL_SPACE");
            if (jSONObject != null) {
                minSpace = jSONObject.optInt("minSpace", 0);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return minSpace;
    }

    /**
     * Passes the stored text, or null when never stored, through StringUtils.normalize. The
     * annotation allows a null result.
     */
    @Nullable
    public static String getPreRequestInterface() {
        return StringUtils.normalize(new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_interface_pre_request", null));
    }

    /**
     * Compares the device DIU against each entry of the top-level sdkDebugSW array. An element
     * that throws is logged and skipped, and the loop goes on, so one bad entry does not hide a
     * later match. A missing array returns false.
     */
    public static boolean isSdkDebugEnabled() {
        boolean show = false;
        JSONArray jSONArray = null;
        try {
            if (null == (jSONArray = new JSONObject(getNativeCloudConfig()).optJSONArray("sdkDebugSW"))) {
                return false;
            }
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    if (DeviceInfo.getDiu().contentEquals(jSONArray.get(i).toString())) {
                        show = true;
                    }
                } catch (JSONException e) {
                    LocationLogUtil.e(e);
                }
            }
            return show;
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return false;
    }

    /**
     * Returns PATCHSW.isLaunchValid, defaulting to 1 rather than 0 when the section or field is
     * missing.
     */
    public static int getPatchLaunchValid() {
        int launchValid = 1;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("PATCHSW");
            if (jSONObject != null) {
                launchValid = jSONObject.optInt("isLaunchValid", 1);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return launchValid;
    }

    /**
     * Returns COMMON.uploadAlarm_v2 as a version number, defaulting to 1.
     */
    public static int getUploadAlarmVersion() {
        int uploadAlarmVersion = 1;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                uploadAlarmVersion = jSONObject.optInt("uploadAlarm_v2", 1);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return uploadAlarmVersion;
    }

    /**
     * Each branch assigns ajxPublishStat exactly once, and only the value 1 becomes true.
     */
    public static boolean isAjxPublishStatEnabled() {
        int ajxPublishStat;
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                ajxPublishStat = jSONObject.optInt("ajx_publish_stat_sw", 0);
            } else {
                ajxPublishStat = 0;
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
            ajxPublishStat = 0;
        }
        return ajxPublishStat == 1;
    }

    /**
     * Returns AMapNaviCustomCloud.cloudContent as text. Any exception, not only JSONException,
     * falls back to "".
     */
    public static String getAmapNaviCustomContent() {
        String cloudContent = "";
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("AMapNaviCustomCloud");
            if (jSONObject != null) {
                cloudContent = jSONObject.optString("cloudContent", "");
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return cloudContent;
    }

    /**
     * Raw stored alcConfig text, or null when never pushed.
     */
    public static String getAlcConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_alcConfig", null);
    }

    /**
     * Defaults to true until a "hijackSave" push writes a value. That push stores true only for
     * the value "1".
     */
    public static boolean isAppSwitchEnabled() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getBoolean("ajx_cloud_appSwitch", true);
    }

    /**
     * Returns the urls array as JSON text, for example ["a","b"], only when payWhiteConfig.switch
     * reads as true. optBoolean also accepts the string "true". A disabled switch or a missing
     * array gives "".
     */
    public static String getPayWhiteUrls() {
        String urls = "";
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig());
            jSONObject = jSONObject.optJSONObject("payWhiteConfig");
            if (jSONObject != null && jSONObject.optBoolean("switch", false)) {
                JSONArray jSONArray = jSONObject.optJSONArray("urls");
                if (jSONArray != null) {
                    urls = jSONArray.toString();
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return urls;
    }

    /**
     * Serialises the whole apm object. The annotation holds because every path returns a string,
     * with "" as the fallback.
     */
    @NonNull
    public static String getApmConfig() {
        String apmConfig = "";
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("apm");
            if (jSONObject != null) {
                apmConfig = jSONObject.toString();
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return apmConfig;
    }

    /**
     * If performanceOpt has no "Android" object, optJSONObject returns null and the following call
     * throws. The broad catch turns that into false.
     */
    public static boolean isAppStartOptEnabled() {
        boolean enable = false;
        try {
            String performanceOpt = new JSONObject(INSTANCE.getNativeDependConfig()).optString("performanceOpt");
            if (!TextUtils.isEmpty(performanceOpt)) {
                enable = new JSONObject(performanceOpt).optJSONObject("Android").optBoolean("appStartOptEnable", false);
            }
        } catch (Exception e) {
        }
        return enable;
    }

    /**
     * Set only by the first "sctxConfig" push that SctxConfigState allows, and false before then.
     */
    public static boolean isInitSctx() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getBoolean("ajx_cloud_initSctx", false);
    }

    /**
     * Returns COMMON.adCodeCacheExpireHour, with 24 as the fallback value.
     */
    public static int getAdCodeCacheExpireHour() {
        int expireHour = 24;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                expireHour = jSONObject.optInt("adCodeCacheExpireHour", 24);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return expireHour;
    }

    /**
     * Defaults to true. When SafeWebView is missing, optString yields "", which fails to parse;
     * the error is logged and true is kept. Only an explicit jsActionSwitch false disables it.
     */
    public static boolean isJsActionSwitchOn() {
        boolean enable = true;
        try {
            String safeWebView = new JSONObject(INSTANCE.getNativeDependConfig()).optString("SafeWebView");
            enable = new JSONObject(safeWebView).optBoolean("jsActionSwitch", true);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Returns COMMON.crashMaxSize with a fallback of 25, and parse errors are not logged.
     */
    public static int getCrashMaxSize() {
        int crashMaxSize = 25;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                crashMaxSize = jSONObject.optInt("crashMaxSize", 25);
            }
        } catch (JSONException e) {
        }
        return crashMaxSize;
    }

    /**
     * Uses 1000 both when readTimeCheck is missing and when nativeAudio is missing or malformed.
     */
    public static int getNativeAudioReadTimeCheck() {
        try {
            String nativeAudio = new JSONObject(INSTANCE.getNativeDependConfig()).optString("nativeAudio");
            return new JSONObject(nativeAudio).optInt("readTimeCheck", 1000);
        } catch (Exception e) {
            return 1000;
        }
    }

    /**
     * The one variable holds COMMON first and then its tileOverlayConfig child. The result is null
     * when the document is unreadable, COMMON is missing or the child is missing, so callers must
     * handle null.
     */
    public static JSONObject getTileOverlayConfig() {
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                jSONObject = jSONObject.optJSONObject("tileOverlayConfig");
            }
        } catch (JSONException e) {
        }
        return jSONObject;
    }

    /**
     * Defaults to enabled. Only an explicit pushH5SchemeSwitch other than 1 disables it; a missing
     * key or a parse failure keeps true.
     */
    public static boolean isPushH5SchemeEnabled() {
        boolean enable = true;
        int pushH5SchemeSwitch = 1;
        try {
            pushH5SchemeSwitch = new JSONObject(INSTANCE.getNativeDependConfig()).optInt("pushH5SchemeSwitch", 1);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (pushH5SchemeSwitch != 1) {
            enable = false;
        }
        return enable;
    }

    /**
     * Defaults to true until a "screenSave" push stores the outcome of "1".equals(value).
     */
    public static boolean isScreenshotEnabled() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getBoolean("ajx_cloud_screenshot", true);
    }

    /**
     * True only when COMMON.isAudioInQueue is 1.
     */
    public static boolean isAudioInQueue() {
        boolean enable = false;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                if (jSONObject.optInt("isAudioInQueue", 0) == 1) {
                    enable = true;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Needs both levels: the ajxUpdateConfig string inside nativeDepend, and within it
     * ajxPatchRollbackEnable equal to "1". Everything else returns false.
     */
    public static boolean isAjxPatchRollbackEnabled() {
        try {
            JSONObject jSONObject = new JSONObject(INSTANCE.getNativeDependConfig());
            String ajxUpdateConfig = jSONObject.optString("ajxUpdateConfig");
            if (!TextUtils.isEmpty(ajxUpdateConfig)) {
                return TextUtils.equals(new JSONObject(ajxUpdateConfig).optString("ajxPatchRollbackEnable"), "1");
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return false;
    }

    /**
     * verifyConfig is nested JSON text. A missing block yields "", which throws; the error is
     * logged and the result is false.
     */
    public static boolean isMmkvFdOptEnabled() {
        int mmkvFdOpt = 0;
        try {
            mmkvFdOpt = new JSONObject(new JSONObject(INSTANCE.getNativeDependConfig()).optString("verifyConfig")).optInt("mmkv_fd_opt_enable_v2", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (mmkvFdOpt == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * optInt without a fallback returns 0 for a missing h5PreloadEnable, so only an explicit 1
     * enables preloading. Errors are swallowed without logging.
     */
    public static boolean isH5PreloadEnabled() {
        boolean enable = false;
        try {
            String nativeH5OptimizeANDH = new JSONObject(INSTANCE.getNativeDependConfig()).optString("nativeH5OptimizeANDH");
            if (new JSONObject(nativeH5OptimizeANDH).optInt("h5PreloadEnable") == 1) {
                enable = true;
            }
        } catch (Exception e) {
        }
        return enable;
    }

    /**
     * Reads the same nativeAudio block as getNativeAudioReadTimeCheck. The check is on only when
     * isOpenSilentCheck is 1.
     */
    public static boolean isSilentCheckOpen() {
        boolean enable = false;
        try {
            String nativeAudio = new JSONObject(INSTANCE.getNativeDependConfig()).optString("nativeAudio");
            if (new JSONObject(nativeAudio).optInt("isOpenSilentCheck") == 1) {
                enable = true;
            }
        } catch (Exception e) {
        }
        return enable;
    }

    /**
     * Field defaults (0 and "") come from TtsConfig and apply when SAFETYTTS is missing or the
     * document fails to parse.
     */
    public static TtsConfig getSafetyTtsConfig() {
        TtsConfig ttsConfig = new TtsConfig();
        try {
            JSONObject safetyTts = new JSONObject(getNativeCloudConfig()).optJSONObject("SAFETYTTS");
            if (safetyTts != null) {
                ttsConfig.ttsSwitch = safetyTts.optInt("ttsSwitch", 0);
                ttsConfig.ttsContent = safetyTts.optString("ttsContent", "");
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return ttsConfig;
    }

    /**
     * Fields are overwritten only when COMMON exists and contains multiCloudsSW570. Once that key
     * is present, a missing interval or rollback still falls back to 60 or 600. Without COMMON,
     * the defaults 60, 600 and 0 are returned.
     */
    public static MultiCloudConfig getMultiCloudConfig() {
        JSONObject jSONObject = null;
        String nativeCloudConfig = getNativeCloudConfig();
        MultiCloudConfig multiCloudConfig = new MultiCloudConfig();
        try {
            jSONObject = new JSONObject(nativeCloudConfig);
            if (!jSONObject.has("COMMON")) {
                return multiCloudConfig;
            }
            jSONObject = jSONObject.optJSONObject("COMMON");
            if (!(jSONObject == null || !jSONObject.has("multiCloudsSW570"))) {
                multiCloudConfig.multiCloudSwitch = jSONObject.optInt("multiCloudsSW570", 0);
                multiCloudConfig.multiCloudInterval = jSONObject.optInt("multiCloudsInterval570", 60);
                multiCloudConfig.multiCloudRollback = jSONObject.optInt("multiCloudsRollback570", 600);
            }
            return multiCloudConfig;
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return multiCloudConfig;
    }

    /**
     * Raw native cloud document. The "" default makes every dependent getter fall to its fallback
     * until a "native" push is stored.
     */
    public static String getNativeCloudConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_nativeCloud", "");
    }

    /**
     * Raw nativeDepend document, written by the "nativeDepend" push.
     */
    public static String getNativeDependConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_nativeDepend", "");
    }

    /**
     * Raw navi-back config, written only by the first "naviDegradationConfig" push in a process.
     */
    public static String getNaviBackConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_naviBackConfig", "");
    }

    /**
     * Returns (verticalDetection, hostURL). A missing kuangShiDetectConfig block becomes "", which
     * throws, so the pair is (2, "").
     */
    public static Pair<Integer, String> getKuangShiDetectConfig() {
        String hostUrl = "";
        int verticalDetection = 2;
        try {
            String kuangShiDetectConfig = new JSONObject(INSTANCE.getNativeDependConfig()).optString("kuangShiDetectConfig");
            JSONObject jSONObject = new JSONObject(kuangShiDetectConfig);
            verticalDetection = jSONObject.optInt("verticalDetection", 2);
            hostUrl = jSONObject.optString("hostURL", "");
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return new Pair<>(verticalDetection, hostUrl);
    }

    /**
     * Reads the array stored under the key spelled "Andriod". If an element throws partway
     * through, the codes added before it stay in the returned list. An empty or unparsable config
     * gives an empty list, never null.
     */
    public static List<String> getEscapeDomainCodes() {
        String escapeDomainCodeConfig = new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_escape_domain_code_config", "");
        List<String> codes = new ArrayList<>();
        if (!TextUtils.isEmpty(escapeDomainCodeConfig)) {
            try {
                JSONArray codeArray = new JSONObject(escapeDomainCodeConfig).optJSONArray("Andriod");
                if (codeArray != null) {
                    int length = codeArray.length();
                    for (int i = 0; i < length; i++) {
                        codes.add(codeArray.getString(i));
                    }
                }
            } catch (Exception e) {
                LocationLogUtil.e(e);
            }
        }
        return codes;
    }

    /**
     * Raw escape-domain config text, or "" when never pushed.
     */
    public static String getEscapeDomainConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("ajx_cloud_escape_domain_config", "");
    }

    /**
     * Unusual fallback: a missing routeRecalUseSCTX counts as 1 and gives true, but an empty or
     * malformed nativeDepend throws and leaves false.
     */
    public static boolean isRouteRecalUseSctx() {
        boolean useSctx = false;
        try {
            JSONObject jSONObject = new JSONObject(INSTANCE.getNativeDependConfig());
            if (jSONObject.optInt("routeRecalUseSCTX", 1) == 1) {
                useSctx = true;
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return useSctx;
    }

    /**
     * The configured count is multiplied by 60000; for example, 5 gives 300000. Zero or negative
     * falls back to 3600000, the same as the default 60. completeCheck is true only for 1. Without
     * ajxUpdateConfig, the object keeps its constructor values.
     */
    public static AjxUpdateConfig getAjxUpdateConfig() {
        AjxUpdateConfig ajxUpdateConfig = new AjxUpdateConfig();
        try {
            JSONObject jSONObject = new JSONObject(INSTANCE.getNativeDependConfig());
            String ajxUpdateConfigJson = jSONObject.optString("ajxUpdateConfig");
            if (!TextUtils.isEmpty(ajxUpdateConfigJson)) {
                jSONObject = new JSONObject(ajxUpdateConfigJson);
                int ajxUpdateInterval = jSONObject.optInt("ajxUpdateInterval", 60);
                ajxUpdateConfig.interval = (ajxUpdateInterval > 0 ? ajxUpdateInterval * 60 * 1000L : 3600000);
                ajxUpdateConfig.completeCheck = jSONObject.optInt("completeCheck") == 1;
                jSONObject.optInt("retryTimes");
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return ajxUpdateConfig;
    }

    /**
     * Same nested verifyConfig lookup as isMmkvFdOptEnabled, keyed on ocr_padding_android_v2 == 1.
     */
    public static boolean isOcrPaddingEnabled() {
        int ocrPadding = 0;
        try {
            ocrPadding = new JSONObject(new JSONObject(INSTANCE.getNativeDependConfig()).optString("verifyConfig")).optInt("ocr_padding_android_v2", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return ocrPadding == 1;
    }

    /**
     * Raw value stored by the "safeContainerConfigV2" push, under the local key
     * safe_container_configV2.
     */
    public static String getSafeContainerConfig() {
        return new SpStore(SpStore.SpName.APP_Cloud_Config).getString("safe_container_configV2", "");
    }

    /**
     * Returns null for an empty document, a missing or zero-length fontList, or a parse error. A
     * non-null result therefore always has at least one element.
     */
    public static JSONArray getFontList() {
        if (TextUtils.isEmpty(getNativeCloudConfig())) {
            return null;
        }
        try {
            JSONArray jSONArray = new JSONObject(getNativeCloudConfig()).optJSONArray("fontList");
            return (jSONArray == null || jSONArray.length() <= 0) ? null : jSONArray;
        } catch (JSONException e) {
            LocationLogUtil.e(e);
            return null;
        }
    }

    /**
     * Returns safeUrlControl as text. optString converts a nested object or array to its JSON
     * string. Absence or a parse failure gives "".
     */
    public static String getSafeUrlControl() {
        String nativeCloudConfig = getNativeCloudConfig();
        if (!TextUtils.isEmpty(nativeCloudConfig)) {
            try {
                JSONObject jSONObject = new JSONObject(nativeCloudConfig);
                return jSONObject.has("safeUrlControl") ? jSONObject.optString("safeUrlControl") : "";
            } catch (JSONException e) {
                LocationLogUtil.e(e);
            }
        }
        return "";
    }

    /**
     * Returns COMMON.highYawTipsDistance, with 10 as the fallback.
     */
    public static int getHighYawTipsDistance() {
        int highYawTipsDistance = 10;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                highYawTipsDistance = jSONObject.optInt("highYawTipsDistance", 10);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return highYawTipsDistance;
    }

    /**
     * True when serverHostSwitchOrigin is 0 or missing, and also when the "serverHostSwithConfig"
     * block (spelled as stored) is missing or unreadable. Only a non-zero value returns false.
     */
    public static boolean isServerHostSwitchOriginOff() {
        int result = 0;
        try {
            String config = new JSONObject(INSTANCE.getNativeDependConfig()).optString("serverHostSwithConfig");
            if (!TextUtils.isEmpty(config)) {
                result = new JSONObject(config).optInt("serverHostSwitchOrigin", 0);
            }
        } catch (Exception e) {
        }
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for needCheckPatchInfo == 1 at the top level of nativeDepend.
     */
    public static boolean isNeedCheckPatchInfo() {
        int needCheckPatchInfo = 0;
        try {
            needCheckPatchInfo = new JSONObject(INSTANCE.getNativeDependConfig()).optInt("needCheckPatchInfo", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (needCheckPatchInfo == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for turnTipEnable == 1. Parse failures are logged and give false.
     */
    public static boolean isTurnTipEnabled() {
        int turnTipEnable = 0;
        try {
            turnTipEnable = new JSONObject(INSTANCE.getNativeDependConfig()).optInt("turnTipEnable", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (turnTipEnable == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing "bugly" key returns "" through optString. null comes only from a parse failure,
     * such as an empty nativeDepend.
     */
    @Nullable
    public static String getBuglyConfig() {
        try {
            return new JSONObject(INSTANCE.getNativeDependConfig()).optString("bugly");
        } catch (Exception e) {
            LocationLogUtil.e(e);
            return null;
        }
    }

    /**
     * Same contract as getBuglyConfig for the "trace" key: "" when absent, null when nativeDepend
     * cannot be parsed.
     */
    public static String getTraceConfig() {
        try {
            return new JSONObject(INSTANCE.getNativeDependConfig()).optString("trace");
        } catch (Exception e) {
            LocationLogUtil.e(e);
            return null;
        }
    }

    /**
     * True only when interceptSameAjxResponse equals 1.
     */
    public static boolean isInterceptSameAjxResponse() {
        int interceptSameAjxResponse = 0;
        try {
            interceptSameAjxResponse = new JSONObject(INSTANCE.getNativeDependConfig()).optInt("interceptSameAjxResponse", 0);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        if (interceptSameAjxResponse == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies two nativeDepend fields into HttpService static fields. Compression support is on
     * only for the string "1", and the count defaults to 20. If parsing fails, both fields keep
     * their previous values, because the exception is swallowed before any assignment.
     */
    public static void applyBrEncodingConfig(String nativeDependConfig) {
        try {
            JSONObject nativeDependJson = new JSONObject(nativeDependConfig);
            String isBrEncodingEnable = nativeDependJson.optString("brEncodingEnable");
            int maxCount = nativeDependJson.optInt("networkSdkUploadExceptionMaxCount", 20);
            HttpService.isSupportBrEncoding = "1".equals(isBrEncodingEnable);
            HttpService.uploadStackTraceMaxCount = maxCount;
        } catch (Exception e) {
        }
    }

    /**
     * Returns the securitySdk field text. "" covers both a missing key and a parse failure, which
     * keeps the annotation true.
     */
    @NonNull
    public static String getSecuritySdk() {
        String securitySdk = "";
        try {
            securitySdk = new JSONObject(INSTANCE.getNativeDependConfig()).optString("securitySdk");
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return securitySdk;
    }

    /**
     * Defaults to true and becomes false only when isOOMDumpHprof reads as false. Parse errors are
     * not logged.
     */
    public static boolean isOomDumpHprofEnabled() {
        boolean enable = true;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                enable = jSONObject.optBoolean("isOOMDumpHprof", true);
            }
        } catch (JSONException e) {
        }
        return enable;
    }

    /**
     * Same default-true boolean rule as isOomDumpHprofEnabled, on COMMON.anrSwitch, but errors are
     * logged.
     */
    public static boolean isAnrSwitchEnabled() {
        boolean enable = true;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                enable = jSONObject.optBoolean("anrSwitch", true);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Reads the SCTX section rather than COMMON. Only sctxLongLinkEnable == 1 enables it.
     */
    public static boolean isSctxLongLinkEnabled() {
        boolean enable = false;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("SCTX");
            if (jSONObject != null) {
                if (jSONObject.optInt("sctxLongLinkEnable", 0) == 1) {
                    enable = true;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Only JSONException is caught. A missing verifyConfig or an empty nativeDepend both throw it
     * and give false.
     */
    public static boolean isRouteSearchLeakCheckEnabled() {
        int isCheck = 0;
        try {
            isCheck = new JSONObject(new JSONObject(INSTANCE.getNativeDependConfig()).optString("verifyConfig")).optInt("leak_routeSearch_sw_2", 0);
        } catch (JSONException e) {
        }
        if (isCheck == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for COMMON.currentTimeCheck == 1.
     */
    public static boolean isCurrentTimeCheck() {
        boolean enable = false;
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                if (jSONObject.optInt("currentTimeCheck", 0) == 1) {
                    enable = true;
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return enable;
    }

    /**
     * Matches only the path part of url against the keys of PosUploadConfig. For example, a url
     * whose path is /a/b matches key "/a/b" whatever its host or query. It returns that key's int,
     * or 0 if the value is not numeric, and -1 when nothing matches or anything throws.
     */
    public static int getPosUploadInterval(String url) {
        int result = -1;
        try {
            String path = Uri.parse(url).getPath();
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig());
            JSONObject posUploadConfig = jSONObject.optJSONObject("PosUploadConfig");
            if (posUploadConfig != null) {
                Iterator<String> keys = posUploadConfig.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    if (next.equals(path)) {
                        result = posUploadConfig.optInt(next);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return result;
    }

    /**
     * Same "1" string test as isCancelOrderEnabled, on AJXExposureSW.
     */
    public static boolean isAjxExposureEnabled() {
        try {
            return TextUtils.equals(new JSONObject(INSTANCE.getNativeDependConfig()).optString("AJXExposureSW"), "1");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls each listener synchronously on the caller's thread. Null entries are skipped, although
     * addListener never adds them.
     */
    public final void notifyListeners() {
        for (ConfigListener listener : listeners) {
            if (listener != null) {
                listener.onConfigChanged();
            }
        }
    }

    /**
     * Pushes the current isAutotrackEnabled result to AutotrackManager. On a "native" push it runs
     * after the store write, so it sees the new document.
     */
    public final void applyAppSwitch() {
        AutotrackManager.getInstance().setEnabled(isAutotrackEnabled());
    }

    /**
     * Stores a cloud configuration item pushed by the server under its local key.
     */
    public void onCloudConfigUpdate(String key, String value) {
        // Null or empty keys and values, and the literal "{}", are dropped before any write, so
        // the previously stored item stays in place. Unknown keys fall to the default branch and
        // change nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !"{}".equals(value)) {
            SpStore cloudStore = new SpStore(SpStore.SpName.APP_Cloud_Config);
            // i is the loop index for the whiteDiuList case, and enable carries the outcome of the
            // accessibility case. Both are declared here because switch cases share one scope.
            int i = 0;
            boolean enable = true;
            switch (key) {
                case "safeContainerConfigV2":
                    cloudStore.putString("safe_container_configV2", value);
                    break;
                case "escapeDomainConfig":
                    cloudStore.putString("ajx_cloud_escape_domain_config", value);
                    break;
                case "mywalltebtn_show":
                    cloudStore.putString("ajx_cloud_mywallteBtnShow", value);
                    break;
                case "rmodeSwitch":
                    cloudStore.putString("ajx_cloud_rmodeSwitch", value);
                    break;
                case "native":
                    // The order matters: store first, then applyAppSwitch and notifyListeners,
                    // which both read the stored document back.
                    cloudStore.putString("ajx_cloud_nativeCloud", value);
                    applyAppSwitch();
                    notifyListeners();
                    break;
                case "escapeDomainCodeConfig":
                    cloudStore.putString("ajx_cloud_escape_domain_code_config", value);
                    break;
                case "hijackSave":
                    // Stores true only for the exact value "1", so "true" or "2" disable the
                    // switch.
                    cloudStore.putBoolean("ajx_cloud_appSwitch", "1".equals(value));
                    break;
                case "pulseTachometerConfig":
                    // The flag is set before the write, so only the first push in a process is
                    // stored. Later values are ignored even if they differ.
                    if (!tachometerConfigSaved) {
                        tachometerConfigSaved = true;
                        cloudStore.putString("ajx_cloud_Tachometer_Config", value);
                    }
                    break;
                case "screenSave":
                    cloudStore.putBoolean("ajx_cloud_screenshot", "1".equals(value));
                    break;
                case "replaceWebviewUrlList":
                    cloudStore.putString("ajx_cloud_replaceWebviewUrlList", value);
                    break;
                case "alcConfig":
                    cloudStore.putString("ajx_cloud_alcConfig", value);
                    break;
                // The result is enabled when the device is on the stored whitelist, or otherwise
                // when the value is "1" or accessibility is on by default. For example, whitelist
                // false, value "0" and default off give false.
                case "accessibility": {
                    boolean accessibility = "1".equals(value);
                    if (AccessibilityUtil.isAccessibilityDefaultOn()) {
                        accessibility = true;
                    }
                    SpStore prefs = new SpStore(SpStore.SpName.SharedPreferences);
                    if (prefs.getBoolean("ajx_accessibility_whiteList", false)) {
                        // On the whitelist path enable remains true, so the write and call below
                        // repeat the same true state.
                        AccessibilityUtil.setAccessibilityEnabled(true);
                    } else {
                        enable = accessibility;
                    }
                    prefs.putBoolean("ajx_accessibility", enable);
                    AccessibilityUtil.setAccessibilityEnabled(enable);
                    break;
                }
                case "disableHardwareAccelerated":
                    cloudStore.putString("ajx_cloud_HardwareAccelerated", value);
                    break;
                case "modeSetting":
                    cloudStore.putString("ajx_cloud_modeSetting", value);
                    break;
                // Resets the stored flags and the live state to false first. It then enables
                // accessibility for everyone when accessibilityAll is 1, or only when the device
                // id or DIU equals an entry of the accessibility array.
                case "whiteDiuList":
                    try {
                        JSONObject jSONObject = new JSONObject(value);
                        JSONArray jSONArray = jSONObject.optJSONArray("accessibility");
                        SpStore prefs = new SpStore(SpStore.SpName.SharedPreferences);
                        prefs.putBoolean("ajx_accessibility", false);
                        prefs.putBoolean("ajx_accessibility_whiteList", false);
                        AccessibilityUtil.setAccessibilityEnabled(false);
                        if (jSONObject.optInt("accessibilityAll", 0) == 1) {
                            prefs.putBoolean("ajx_accessibility_whiteList", true);
                            prefs.putBoolean("ajx_accessibility", true);
                            AccessibilityUtil.setAccessibilityEnabled(true);
                            // This break leaves the switch, skipping the per-device scan.
                            break;
                        }
                        if (jSONArray != null) {
                            String deviceId = DeviceInfo.getDeviceId();
                            String diu = DeviceInfo.getDiu();
                            for (; i < jSONArray.length(); i++) {
                                // A non-string array element makes this cast throw. The catch
                                // below logs it and leaves the reset-to-false state.
                                String item = (String) jSONArray.opt(i);
                                if (!TextUtils.isEmpty(deviceId) && deviceId.equals(item)) {
                                    prefs.putBoolean("ajx_accessibility", true);
                                    prefs.putBoolean("ajx_accessibility_whiteList", true);
                                    AccessibilityUtil.setAccessibilityEnabled(true);
                                    // This break and the one below leave only the for loop at the
                                    // first match; the switch is left by the break after the loop.
                                    break;
                                }
                                if (!TextUtils.isEmpty(diu) && diu.equals(item)) {
                                    prefs.putBoolean("ajx_accessibility", true);
                                    prefs.putBoolean("ajx_accessibility_whiteList", true);
                                    AccessibilityUtil.setAccessibilityEnabled(true);
                                    break;
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        LocationLogUtil.e(e);
                        break;
                    }
                case "naviDegradationConfig":
                    // Same once-per-process rule as the tachometer key, guarded by
                    // naviBackConfigSaved.
                    if (!naviBackConfigSaved) {
                        naviBackConfigSaved = true;
                        cloudStore.putString("ajx_cloud_naviBackConfig", value);
                    }
                    break;
                case "_error_":
                    try {
                        int encryptError = new JSONObject(value).optInt("encrypt_error");
                        // Accepts encrypt_error values 1001 through 1201. For example, 1201 resets
                        // the encrypt block and 1202 does not. The edit zeroes encrypt.valid and
                        // encrypt.level and rewrites the stored native document, but it does not
                        // notify listeners.
                        if (encryptError > 1000 && encryptError < 1202) {
                            JSONObject nativeCloud = new JSONObject(getNativeCloudConfig());
                            JSONObject encrypt = nativeCloud.optJSONObject("encrypt");
                            if (encrypt != null) {
                                encrypt.put("valid", 0);
                                encrypt.put("level", 0);
                                cloudStore.putString("ajx_cloud_nativeCloud", nativeCloud.toString());
                            }
                        }
                        break;
                    } catch (JSONException e) {
                        LocationLogUtil.e(e);
                        break;
                    }
                case "sctxConfig":
                    // The applied flag is set before parsing, so a malformed first push still
                    // blocks every later "sctxConfig" push.
                    if (!SctxConfigState.getInstance().isApplied()) {
                        SctxConfigState.getInstance().setApplied(true);
                        try {
                            cloudStore.putBoolean("ajx_cloud_initSctx",
                                    new JSONObject(value).optBoolean("sctxOptimizationSw_android_v4", false));
                        } catch (JSONException e) {
                            LocationLogUtil.e(e);
                        }
                    }
                    break;
                case "interfacePreRequest":
                    cloudStore.putString("ajx_cloud_interface_pre_request", value);
                    break;
                case "nativeDepend":
                    // Listeners are notified before applyBrEncodingConfig runs, so a listener
                    // reading HttpService fields during the callback still sees the earlier
                    // values.
                    cloudStore.putString("ajx_cloud_nativeDepend", value);
                    notifyListeners();
                    applyBrEncodingConfig(value);
                    break;
                case "hearingCheck":
                    cloudStore.putString("ajx_cloud_hearingCheck", value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null listeners and listeners already in the list, judged by equals, are ignored, so each
     * listener is called at most once per notification.
     */
    public void addListener(ConfigListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns COMMON.exitReasonMaxNum, with 10 as the fallback.
     */
    public static int getExitReasonMaxNum() {
        int exitReasonMaxNum = 10;
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                exitReasonMaxNum = jSONObject.optInt("exitReasonMaxNum", 10);
            }
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return exitReasonMaxNum;
    }

    /**
     * Returns the raw h5AudioEnable number from nativeDepend, defaulting to 1 and not limited to 0
     * or 1.
     */
    public static int getH5AudioEnable() {
        int h5AudioEnable = 1;
        try {
            h5AudioEnable = new JSONObject(getNativeDependConfig()).optInt("h5AudioEnable", 1);
        } catch (Exception e) {
            LocationLogUtil.e(e);
        }
        return h5AudioEnable;
    }

    /**
     * Returns the h5OffLineConfig object nested in the nativeH5OptimizeANDH text, or null when any
     * level is missing or unreadable.
     */
    @Nullable
    public static JSONObject getH5OfflineConfig() {
        try {
            return new JSONObject(new JSONObject(getNativeDependConfig()).optString("nativeH5OptimizeANDH")).optJSONObject("h5OffLineConfig");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only nativeWebViewConfig.h5EscapeEnable == 1 enables this. A missing key reads as 0 through
     * optInt.
     */
    public static boolean isH5EscapeEnabled() {
        boolean enable = false;
        try {
            String nativeWebViewConfig = new JSONObject(INSTANCE.getNativeDependConfig()).optString("nativeWebViewConfig");
            if (new JSONObject(nativeWebViewConfig).optInt("h5EscapeEnable") == 1) {
                enable = true;
            }
        } catch (Exception e) {
        }
        return enable;
    }

    /**
     * Both fields stay 0 unless BURYPOINT supplies openBasicCollect or openNetworkCollect.
     */
    public static TrackConfig getBuryPointConfig() {
        TrackConfig trackConfig = new TrackConfig();
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("BURYPOINT");
            if (jSONObject != null) {
                trackConfig.basicCollectOpen = jSONObject.optInt("openBasicCollect", 0);
                trackConfig.networkCollectOpen = jSONObject.optInt("openNetworkCollect", 0);
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return trackConfig;
    }

    /**
     * Returns COMMON.audioRecordCROConfig serialised as text, or "" when either level is missing.
     */
    @NonNull
    public static String getAudioRecordCroConfig() {
        String config = "";
        try {
            JSONObject jSONObject = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (jSONObject != null) {
                JSONObject audioRecordCroConfig = jSONObject.optJSONObject("audioRecordCROConfig");
                if (audioRecordCroConfig != null) {
                    config = audioRecordCroConfig.toString();
                }
            }
        } catch (JSONException e) {
            LocationLogUtil.e(e);
        }
        return config;
    }

    /**
     * Never returns null. A missing KOOM block yields "", which throws, so a new empty JSONObject
     * is returned.
     */
    public static JSONObject getKoomConfig() {
        try {
            return new JSONObject(new JSONObject(INSTANCE.getNativeDependConfig()).optString("KOOM"));
        } catch (JSONException e) {
            LocationLogUtil.e(e);
            return new JSONObject();
        }
    }

    /**
     * Called by notifyListeners after a "native" or "nativeDepend" item is stored, on the thread
     * that called onCloudConfigUpdate.
     */
    public interface ConfigListener {
        void onConfigChanged();
    }

    /**
     * These initializer values are what getMultiCloudConfig returns when COMMON lacks
     * multiCloudsSW570.
     */
    public static class MultiCloudConfig {
        public int multiCloudInterval = 60;
        public int multiCloudRollback = 600;
        public int multiCloudSwitch = 0;
    }

    /**
     * The initial values match the fallbacks getUploadRouteConfig uses for missing fields.
     */
    public static class RouteUploadConfig {
        public int uploadFailingRouteDelayTime = 30;
        public boolean uploadNotCommonYawRoute = true;
        public boolean uploadNotFirst = true;
        public int uploadRetryTime = 30;
        public int yawThreshold = 10;
    }

    /**
     * 0 means off. getBuryPointConfig copies the raw ints without clamping them.
     */
    public static class TrackConfig {
        public int basicCollectOpen = 0;
        public int networkCollectOpen = 0;
    }

    /**
     * These defaults are returned by getSafetyTtsConfig when SAFETYTTS is absent or the document
     * cannot be parsed.
     */
    public static class TtsConfig {
        public String ttsContent = "";
        public int ttsSwitch = 0;
    }

}

/*
 * Opens the app's screens under Robolectric. It resolves the launcher activity of
 * com.talmebex.driver and opens it, then opens every activity in the package's manifest except
 * those whose name contains .ddshare. Finally it builds DDShareActivity with a successful share
 * response and prints the last toast and whether that screen is finishing. Each screen goes
 * through setup(), so create, start and resume all run before its content view is inspected.
 */
package com.talmebex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.talmebex.driver.ddshare.DDShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: opens the launcher screen, then every screen that the manifest declares, then the
 * DingTalk share callback screen with a share response.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.talmebex.driver");
        // get(0) throws if the package declares no launcher activity.
        ResolveInfo launcher = pm.queryIntentActivities(main, 0).get(0);
        open(launcher.activityInfo.name);
        PackageInfo info = pm.getPackageInfo("com.talmebex.driver", PackageManager.GET_ACTIVITIES);
        // The launcher is in this list too, so it is opened a second time here; activities is null
        // for a package that declares none.
        for (ActivityInfo a : info.activities) {
            // The DingTalk callback screen is skipped here because it is opened below with a
            // share-response intent.
            if (!a.name.contains(".ddshare.")) {
                open(a.name);
            }
        }
        // DingTalk returns to the app with a successful share response.
        Intent shared = new Intent().putExtra(DDShareApi.EXTRA_ERR_CODE, BaseResp.ERR_OK);
        Activity dd = Robolectric.buildActivity(DDShareActivity.class, shared).setup().get();
        // getTextOfLatestToast gives null if no toast was shown.
        System.out.println(DDShareActivity.class.getName() + " shows \"" + ShadowToast.getTextOfLatestToast()
                + "\", finished: " + dd.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static void open(String name) throws Exception {
        // The unchecked cast assumes every manifest name is an Activity subclass.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getChildAt(0) is the root view the screen set as its content; with no content it is null
        // and getClass throws.
        System.out.println(name + " shows " + content.getChildAt(0).getClass().getSimpleName()
                + " (layout of " + activity.getLocalClassName() + ")");
    }
}

/*
 * Launches DDShareActivity with an Intent whose error code extra stands for the share response,
 * then checks the latest toast and that the activity finishes. ERR_OK shows "Shared",
 * ERR_USER_CANCEL shows "Share cancelled", any other code such as -1 shows "Share failed", and an
 * Intent without the code shows no toast but still finishes.
 */
package com.talmebex.driver.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();
    }

    /**
     * Only the error code extra is set; the activity reads nothing else from the response here.
     */
    private static Intent response(int errCode) {
        return new Intent().putExtra(DDShareApi.EXTRA_ERR_CODE, errCode);
    }

    @Test
    public void successResponseShowsSharedAndCloses() {
        Activity activity = open(response(BaseResp.ERR_OK));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledFailedAndMissingResponses() {
        Activity cancelled = open(response(BaseResp.ERR_USER_CANCEL));
        assertEquals("Share cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        Activity failed = open(response(-1));
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        // Reset so the null check sees only toasts from this launch, not the earlier "Share
        // failed".
        ShadowToast.reset();
        Activity none = open(new Intent());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}

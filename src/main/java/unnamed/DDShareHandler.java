/*
 * Splits the share callback screen's lifecycle into plain methods that the screen calls with
 * itself: onCreate passes the intent on, the share API then calls back onReq or onResp, and every
 * path ends by closing the screen.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.talmebex.driver.R;

/**
 * Does the work of the DingTalk share callback screen: hands its intent to the share API, tells the
 * driver the share's outcome and closes the screen, which has no view of its own.
 */
public class DDShareHandler {

    public void onCreate(Bundle savedInstanceState, Activity activity, IDDAPIEventHandler eventHandler) {
        // An intent without a share response leaves nothing to show.
        if (!DDShareApi.handleIntent(activity.getIntent(), eventHandler)) {
            activity.finish();
        }
    }

    public void onReq(BaseReq baseReq, Activity activity) {
        // A request arriving here gets no answer; the screen just closes.
        activity.finish();
    }

    public void onResp(BaseResp baseResp, Activity activity) {
        int text;
        // Only success and user cancel get their own text; every other error code shows the
        // failure text.
        if (baseResp.errCode == BaseResp.ERR_OK) {
            text = R.string.dd_share_success;
        } else if (baseResp.errCode == BaseResp.ERR_USER_CANCEL) {
            text = R.string.dd_share_cancelled;
        } else {
            text = R.string.dd_share_failed;
        }
        // The toast is shown before finish, so it stays on screen after the invisible screen
        // closes.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public void finish(Activity activity) {
        // The screen is never seen, so it closes without a transition.
        activity.overridePendingTransition(0, 0);
    }
}

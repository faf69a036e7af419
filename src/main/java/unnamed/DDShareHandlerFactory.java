/*
 * Each call returns a new handler, so no state carries over between screens.
 */
package unnamed;

import android.app.Activity;

/**
 * Makes the handler for each DingTalk share callback screen; registered in ServiceLocator at app start.
 */
public class DDShareHandlerFactory {

    public DDShareHandler create(Activity activity) {
        return new DDShareHandler();
    }
}

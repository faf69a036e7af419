/*
 * A single instance holds the signed-in uid and one ServiceSet, whose conversation, message and
 * group services each login replaces.
 */
package unnamed;

import com.alibaba.android.ark.AIMManager;

/** The IM client of this app: signs a user in and holds the services that the conversations use. */
public class ImManager {

    private static final String TAG = "ImManager";
    private static final ImManager INSTANCE = new ImManager();

    private final ServiceSet serviceSet = new ServiceSet();
    private String uid;

    public static ImManager getInstance() {
        return INSTANCE;
    }

    public ServiceSet getServiceSet() {
        return serviceSet;
    }

    public String getUid() {
        return uid;
    }

    /** Fills the service set with the user's services from the IM SDK. */
    public synchronized void login(String uid) {
        // The services come from the manager that this login returns; the method is synchronized,
        // so two logins never mix their services.
        AIMManager manager = AIMManager.Login(uid);
        serviceSet.convService = manager.GetConvService();
        serviceSet.msgService = manager.GetMsgService();
        serviceSet.groupService = manager.GetGroupService();
        // The uid is set last, after the services, and stays null until the first login.
        this.uid = uid;
        Logger.debug(TAG, "login: " + uid);
    }
}

/*
 * Plain holder; the volatile fields make a service set on one thread visible to the others, and
 * each field stays null until set.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMMsgService;

/** The IM SDK's services of the signed-in user; empty until login. */
public class ServiceSet {
    public volatile AIMConvService convService;
    public volatile AIMMsgService msgService;
    public volatile AIMGroupService groupService;
}

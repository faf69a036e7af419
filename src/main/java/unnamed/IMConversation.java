/*
 * Wraps one IM conversation for the app. The constructor copies an AIMConversation snapshot into
 * public fields, and the methods forward chat and group operations to the SDK services reached
 * through services. Every operation first checks that the service it needs is non-null and that
 * its arguments are present. If either check fails, it reports an ImError to the callback (when
 * one is given) and logs, instead of calling the SDK. SDK results come back through listener
 * objects such as SetDraftListener, which turn AIMError into ImError. Caller message ids are
 * mapped to server mids through this instance's midMap first and the shared MidCache map second.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.ark.AIMConvServiceCompleteListener;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupLeave;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMGroupUpdateIcon;
import com.alibaba.android.ark.AIMGroupUpdateTitle;
import com.alibaba.android.ark.AIMMsgLocalExtensionUpdateInfo;
import com.alibaba.android.ark.AIMMsgReSendMessage;
import com.alibaba.android.ark.AIMMsgSendMessage;
import com.alibaba.android.ark.AIMMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable. Apart from setDraft(String, CompletionCallback), the setters make
 * no SDK call and only change this local copy.
 */
public class IMConversation {

    private static final String TAG = "IMConversation";

    public String cid;
    public ConvType convType;
    public String bizType;
    public String peerUid; // 对方 ID, single chat only
    public String draft;
    public int unreadCount;
    public long createTs;
    public long modifyTs;
    public long topRank;
    public boolean mute;
    public ConvStatus status;
    public ConvMessage lastMessage;

    public long joinTime; // for group chat only
    public String ownerUid; // for group chat only
    public String title; // for group chat only
    public String icon; // for group chat only
    public int memberCount; // for group chat only
    public int memberLimit; // for group chat only
    public boolean silenceAll; // for group chat only
    public GroupSilenceStatus silencedStatus; // for group chat only
    public long silencedEndTime; // for group chat only
    public List<String> admins; // for group chat only

    /**
     * Copied by reference from the SDK conversation in the constructor, and written to JSON
     * through ExtensionJson in toJSONObject.
     */
    public Map<String, String> extension;

    /**
     * Per-instance map from caller message id to server mid. It is handed to every
     * ListMessagesListener built by loadMessages, and resolveMessageIds and recallMessage look in
     * it before falling back to MidCache.
     */
    public ConcurrentHashMap<String, String> midMap;
    /**
     * Obtained from ImManager at construction. Each operation re-reads the service field it needs
     * from this object and treats null as not logged in.
     */
    public ServiceSet services;

    /**
     * Type, status and silence status get non-null defaults so toJSONObject can call getValue on
     * them. cid, peerUid, draft and lastMessage stay null.
     */
    public IMConversation() {
        convType = ConvType.CONV_TYPE_UNKNOW;
        status = ConvStatus.CONV_STATUS_UNKNOWN;
        joinTime = 0;
        memberCount = 0;
        memberLimit = 0;
        silenceAll = false;
        silencedStatus = GroupSilenceStatus.GROUP_SILENCE_STATUS_NORMAL;
        silencedEndTime = 0;
        midMap = new ConcurrentHashMap<>();
        services = ImManager.getInstance().getServiceSet();
    }

    /**
     * Builds the local view from an SDK conversation snapshot; later changes to that snapshot are
     * not tracked here.
     */
    public IMConversation(AIMConversation conversation) {
        cid = conversation.cid;
        convType = ConvConverter.toConvType(conversation.type);
        bizType = conversation.bizType;

        // A peer is derived only when at least two user ids are present; otherwise peerUid stays
        // null, and doSend passes that null to UserIdUtil.toUserId.
        if (conversation.userids != null && conversation.userids.size() >= 2) {
            peerUid = UserIdUtil.getPeerUid(conversation.userids.get(0),
                    conversation.userids.get(1));
        }

        draft = conversation.draft;
        unreadCount = conversation.redPoint;
        createTs = conversation.createdAt;
        modifyTs = conversation.modifyTime;
        topRank = conversation.topRank;
        mute = conversation.muteNotification;
        status = ConvStatus.fromValue(conversation.status.getValue());

        // A last message without a local id is dropped, leaving lastMessage null, which
        // clearUnreadMessageCount treats as nothing to clear.
        if (conversation.lastMsg != null && !TextUtils.isEmpty(conversation.lastMsg.localid)) {
            lastMessage = new ConvMessage(conversation.lastMsg);
        }

        // group chat
        {
            // Group fields are copied for every conversation type; toJSONObject emits them only
            // when convType is CONV_TYPE_GROUP.
            joinTime = conversation.joinTime;
            // A missing owner becomes an empty string rather than null.
            ownerUid = (conversation.ownerUid == null) ? "" : conversation.ownerUid.uid;
            title = conversation.title;
            icon = conversation.icon;
            memberCount = conversation.memberCount;
            memberLimit = conversation.memberLimit;
            silenceAll = conversation.silenceAll;
            silencedStatus = ConvConverter.toSilenceStatus(conversation.silencedStatus);
            silencedEndTime = conversation.silencedEndtime;
            admins = ConvConverter.toAdminUids(conversation.admins);
        }

        extension = conversation.extension;

        // Each instance starts with an empty mid map, so mids learned by another IMConversation
        // for the same cid are reachable only through MidCache.
        midMap = new ConcurrentHashMap<>();

        services = ImManager.getInstance().getServiceSet();
    }

    /**
     * Deactivating sends an empty string to SetActiveCid instead of this cid. The call is made
     * without a result callback, so a missing service is only logged.
     */
    public void setActive(final boolean active) {
        if (services.convService != null) {
            services.convService.SetActiveCid(active ? this.cid : "");
        } else {
            Logger.error(TAG, String.format("%s, you are not login.",
                    "setActive fail: " + this.cid + "/" + active));
        }
    }

    public void setBizType(final String bizType) {
        this.bizType = bizType;
    }

    public void setDraft(final String draft) {
        this.draft = draft;
    }

    /**
     * Unlike setDraft(String), this asks the SDK to store the draft and changes the local draft
     * field only when SetDraftListener.OnSuccess runs. On failure the field keeps its old value.
     */
    public void setDraft(final String draft, CompletionCallback callback) {
        // A null draft is normalised to an empty string, so after a successful call the stored
        // draft is never null.
        final String newDraft = (draft == null) ? "" : draft;
        if (services.convService != null) {
            services.convService.UpdateDraftMessage(this.cid, newDraft, new SetDraftListener(callback, newDraft));
        } else {
            // Not being logged in is reported here with code -3, while most other methods use -4
            // for the same case.
            String errMsg =  String.format("%s, you are not login.", "setDraft fail");
            if (callback != null) {
                callback.onFailure(new ImError(-3, errMsg));
            }
            Logger.warn(TAG, errMsg);
        }
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    /**
     * Sets the last message.
     */
    public void setLastMessage(final ConvMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setModifyTs(long ms) {
        modifyTs = ms;
    }

    public void setMute(final boolean mute) {
        this.mute = mute;
    }

    public void setTopRank(long topRank) {
        this.topRank = topRank;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    /**
     * Static entry point used from the anonymous callback in clearUnreadMessageCount, where
     * IMConversation.this is passed as conv.
     */
    public static void clearRedPointByMid(final IMConversation conv,
            final String mid, CompletionCallback callback) {
        conv.clearRedPoint(mid, callback);
    }

    /**
     * Returns the value just assigned, so a caller can chain it; SetDraftListener uses it to
     * commit the draft after the SDK succeeds.
     */
    public static String assignDraft(final IMConversation conv, final String draft) {
        return conv.draft = draft;
    }

    /**
     * Builds the JSON view: the single-chat peer or the group fields depending on convType, then
     * the common fields, then lastMessage only when present.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("conversationId", this.cid);
            json.put("bizType", this.bizType);
            if (ConvType.CONV_TYPE_SINGLE == this.convType) {
                json.put("peerUid", this.peerUid);
            } else if (ConvType.CONV_TYPE_GROUP == this.convType) {
                json.put("joinTime", this.joinTime);
                json.put("ownerUid", this.ownerUid);
                json.put("title", this.title);
                json.put("icon", this.icon);
                json.put("memberCount", this.memberCount);
                json.put("memberLimit", this.memberLimit);
                json.put("silenceAll", this.silenceAll);
                json.put("silencedStatus", this.silencedStatus.getValue());
                json.put("silencedEndTime", this.silencedEndTime);
                if ((this.admins != null) && !this.admins.isEmpty()) {
                    JSONArray admins = new JSONArray();
                    for (String admin : this.admins) {
                        admins.put(admin);
                    }
                    json.put("admins", admins);
                }
            } else {
                // An unknown type is logged but not fatal; the common fields below are still
                // written.
                Logger.error(TAG, "toJSONObject() convType:" + convType);
            }
            json.put("createTs", this.createTs);
            json.put("modifyTs", this.modifyTs);
            json.put("topRank", this.topRank);
            json.put("draft", this.draft);
            json.put("unreadCount", this.unreadCount);
            json.put("isMute", this.mute);
            // status is written as its numeric value, which relies on it never being null; both
            // constructors set it.
            json.put("status", this.status.getValue());
            json.put("extension", ExtensionJson.toJson(this.extension));
            if (null != this.lastMessage) {
                json.put("lastMessage", this.lastMessage.toJSONObject());
            }
            return json;
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
            return json;
        }
    }

    /**
     * The cid parameter shadows the field, so the request targets the id passed in, not
     * necessarily this conversation's cid. An empty cid or icon path, or a missing group service,
     * all give code -2.
     */
    public void updateGroupIcon(String currUid, String cid,
            String iconPath, GroupCallback callback) {
        if (services.groupService != null &&
                !TextUtils.isEmpty(cid) &&
                !TextUtils.isEmpty(iconPath)) {
            services.groupService.UpdateIcon(
                    new AIMGroupUpdateIcon(currUid, cid, iconPath),
                    new GroupOpListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "update group icon param error."));
            }
            Logger.error(TAG, "update group icon param error."
                    +",nick:" + currUid
                    +",cid:" + cid
                    +",iconPath:" + iconPath);
        }
    }

    /**
     * msgId goes to the SDK as given, with no mid mapping, and is paired with this conversation's
     * cid. The update is wrapped in a one-element list because UpdateLocalExtension takes a batch.
     */
    public void updateMessageLocalExtension(String msgId,
            HashMap<String, String> extension, CompletionCallback callback) {
        if (TextUtils.isEmpty(msgId)) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "message is null."));
            }
            return;
        }

        if (services.msgService != null) {
            ArrayList<AIMMsgLocalExtensionUpdateInfo> updateExtensions = new ArrayList<>();
            updateExtensions.add(new AIMMsgLocalExtensionUpdateInfo(cid, msgId, extension));
            services.msgService.UpdateLocalExtension(updateExtensions,
                    new UpdateExtensionListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.error(TAG, String.format("%s, you are not login.",
                    "updateMessageLocalExtension fail"));
        }
    }

    /**
     * As with updateGroupIcon, cid comes from the argument. A missing service, empty cid or empty
     * title all fail with code -2 before any SDK call.
     */
    public void updateGroupTitle(String nick, String cid, String title,
            GroupCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null &&
                !TextUtils.isEmpty(cid) &&
                !TextUtils.isEmpty(title)) {
            aimGroupService.UpdateDefaultTitle(new AIMGroupUpdateTitle(nick, cid, title),
                    new GroupOpListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "update group title param error."));
            }
            Logger.error(TAG, "update group title param error."
                    +",aimGroupService:" + aimGroupService
                    +",nick:" + nick
                    +",cid:" + cid
                    +",title:" + title);
        }
    }

    /**
     * A null or empty member list fails with -2. Otherwise the members are converted by
     * ConvConverter and the result reaches the MembersCallback through AddMembersListener.
     */
    public void addMembers(String nick, String cid, List<GroupMember> members,
            MembersCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null &&
                !TextUtils.isEmpty(cid) &&
                members != null &&
                members.size() != 0) {
            aimGroupService.AddMembers(ConvConverter.toAddMembersParam(nick, cid, members),
                    new AddMembersListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "add members param is error"));
            }
            Logger.error(TAG, "add members param is error"
                    +",aimGroupService:" + aimGroupService
                    +",cid:" + cid
                    +",members:" + members);
        }
    }

    /**
     * Clears the unread count by clearing the red point up to a known server mid. When lastMessage
     * has no mid, it first loads up to 99 recent messages to find one.
     */
    public void clearUnreadMessageCount(final CompletionCallback callback) {
        ConvMessage latestMessage = lastMessage;
        // No last message is treated as already read and reported as success.
        if (latestMessage == null) { // find no unread message
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        String mid = latestMessage.getMid();
        if (TextUtils.isEmpty(mid)) {
            // A cursor of -1 asks loadMessages for the most recent page; 99 is the largest count
            // loadMessages accepts.
            loadMessages(-1, 99, new MessageListCallback() {
                @Override
                public void onFailure(ImError error) {
                    ImError err = new ImError(-3,
                            "clearUnreadMessageCount fail, load messages fail:"
                                    + error.toString());
                    if (callback != null) {
                        callback.onFailure(err);
                    }
                    Logger.error(TAG, err.toString());
                }

                @Override
                public void onSuccess(ArrayList<ConvMessage> messages, boolean hasMore) {
                    if (messages == null || messages.isEmpty()) {
                        // success if no messages
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }

                    // Scans from the last element toward the first and uses the first non-empty
                    // mid found. For example, with mids ["m1", "", ""] the loop checks index 2,
                    // then 1, then clears up to "m1" at index 0.
                    int size = messages.size();
                    for (int i = size - 1; i >= 0; i--) {
                        String midStr = messages.get(i).getMid();
                        if (!TextUtils.isEmpty(midStr)) {
                            // The return stops the scan so the callback is completed exactly once,
                            // by clearRedPoint.
                            clearRedPointByMid(IMConversation.this, midStr, callback);
                            return;
                        }
                    }

                    // Reached only when every loaded message lacks a mid.
                    ImError err = new ImError(-3,
                            "clearUnreadMessageCount fail, can not find mid, msgs size: " + size);
                    if (callback != null) {
                        callback.onFailure(err);
                    }
                    Logger.error(TAG, err.toString());
                }
            });
        } else {
            clearRedPoint(mid, callback);
        }
    }

    /**
     * The listener gets the clearUnreadMessageCount log prefix because both paths of that method
     * end here.
     */
    public final void clearRedPoint(@NonNull String mid, final CompletionCallback callback) {
        if (services.convService != null) {
            ClearRedPointListener listener = new ClearRedPointListener(callback);
            listener.setLogPrefix("clearUnreadMessageCount: ");
            services.convService.ClearRedPoint(cid, mid, listener);
        } else {
            // The logged text names a different action than the method, and the callback receives
            // a shorter message with code -4.
            String errMsg =  String.format("%s, you are not login.",
                    "updateAllMessagesToRead fail");
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.warn(TAG, errMsg);
        }
    }

    /**
     * Splits the ids into server-known mids and local-only ids and deletes each group with its own
     * SDK call. Both calls can run for one request.
     */
    public void deleteMessages(List<String> messageIds,
            CompletionCallback callback) {
        if (messageIds == null || messageIds.isEmpty()) {
            if (callback != null) {
                callback.onFailure(new ImError(-2, "messageIdList is null."));
            }
            return;
        }

        AIMMsgService msgService = services.msgService;
        if (msgService != null) {
            String actionName = "deleteMessage";
            // The shared cache map is the fallback when this instance's midMap has no entry for an
            // id.
            Map<String, String> midMapTmp = MidCache.getInstance().getMidMap();
            ArrayList<String> localMessageIds = new ArrayList<>();
            ArrayList<String> remoteMessageIds =
                    resolveMessageIds(messageIds, midMapTmp, actionName, localMessageIds);
            // Only a list of null ids reaches this branch, because every non-null id lands in one
            // of the two lists.
            if (remoteMessageIds.isEmpty() && localMessageIds.isEmpty()) {
                if (callback != null) {
                    callback.onFailure(new ImError(-2, "mid List is null."));
                }
                return;
            }

            // One listener serves both calls. The local deletion goes through getLocalListener,
            // and setLocalOnly tells it whether a remote deletion follows.
            DeleteMessageListener listener = new DeleteMessageListener(callback);
            listener.setLocalOnly(remoteMessageIds.isEmpty());

            // For example, ids ["a", "b"] with only "a" mapped to "m1" give a local delete of
            // ["b"] and a remote delete of ["m1"].
            if (!localMessageIds.isEmpty()) {
                msgService.DeleteLocalMessage(cid,
                        localMessageIds, listener.getLocalListener());
            }

            if (!remoteMessageIds.isEmpty()) {
                msgService.DeleteMessage(cid, remoteMessageIds, listener);
            }
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-3, "you are not login."));
            }
            Logger.error(TAG, String.format("%s, you are not login.", "deleteMessage fail"));
        }
    }

    /**
     * Dismisses the group named by the cid argument, which shadows the field; a missing service or
     * empty cid gives code -2.
     */
    public void disbandGroup(String cid, GroupCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null && !TextUtils.isEmpty(cid)) {
            aimGroupService.Dismiss(cid, new GroupOpListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "disband group param is null."));
            }
            Logger.error(TAG, "disband group param is null."
                    +",aimGroupService:" + aimGroupService
                    +",cid:" + cid);
        }
    }

    public String getBizType() {
        return this.bizType;
    }

    public String getCid() {
        return this.cid;
    }

    public long getModifyTs() {
        return this.modifyTs;
    }

    public long getTopRank() {
        return this.topRank;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    /**
     * Lists all members of the group named by the argument cid. Results arrive through
     * ListAllMembersListener.
     */
    public void listAllMembers(String cid, MembersListCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null && !TextUtils.isEmpty(cid)) {
            aimGroupService.ListAllMembers(cid, new ListAllMembersListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "list group members param error."));
            }
            Logger.error(TAG, "list group members param error.,cid:" + cid);
        }
    }

    /**
     * startPos and count are passed to the SDK unchecked; only the service and cid are validated.
     */
    public void listLocalMembers(final String cid, final long startPos,
            final long count, final LocalMembersCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null && !TextUtils.isEmpty(cid)) {
            aimGroupService.ListLocalMembers(cid, startPos, count,
                    new ListLocalMembersListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "list group members param error."));
            }
            Logger.error(TAG, "list group members param error.,cid:" + cid
                    + ",startPos:" + startPos
                    + ",count:" + count);
        }
    }
    /**
     * Accepts counts from 1 to 99 inclusive. For example, 100 fails with -2 and no SDK call.
     */
    public void loadMessages(long cursor, int count, MessageListCallback callback) {
        if (count < 1 || count > 99) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "count must between 1 and 100."));
            }
            return;
        }

        // -1 表示第一次调用, 拿最近的
        if (cursor <= 0) {
            cursor = -1;
            Logger.debug(TAG, "loadMessages: fix createTs to -1.");
        }

        AIMMsgService msgService = services.msgService;
        if (msgService != null) {
            // The listener receives this instance's midMap and the normalised cursor.
            ListMessagesListener listener = new ListMessagesListener(midMap, callback);
            listener.setCursor(cursor);
            msgService.ListPreviousMsgs(cid, cursor, count, listener);
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.warn(TAG, String.format("%s, you are not login.", "loadMessages fail"));
        }
    }

    /**
     * Leaves the group named by the cid argument on behalf of nick.
     */
    public void quitGroup(String nick, String cid, GroupCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null && !TextUtils.isEmpty(cid)) {
            aimGroupService.Leave(new AIMGroupLeave(nick, cid),
                    new GroupOpListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "quit group param error."));
            }
            Logger.error(TAG, "quit group param error.,aimGroupService:" + aimGroupService
                    + ",cid:" + cid);
        }
    }

    /**
     * Fire-and-forget: there is no callback, and every failure is only logged.
     */
    public void readMessages(final List<String> messageIds) {
        if (messageIds == null || messageIds.isEmpty()) {
            return;
        }

        AIMMsgService msgService = services.msgService;
        if (msgService != null) {
            String actionName = "readMessages";
            Map<String, String> midMapTmp = MidCache.getInstance().getMidMap();
            // Passing null for the local list means ids with no known mid are dropped rather than
            // collected.
            ArrayList<String> remoteMessageIds =
                    resolveMessageIds(messageIds, midMapTmp, actionName, null);
            if (remoteMessageIds.isEmpty()) {
                Logger.warn(TAG, "readMessages fail, mid list is empty.");
            } else {
                // Only the mapped server mids are marked read. For example, ["a", "b"] with only
                // "a" mapped marks just that mid.
                msgService.UpdateMessageToRead(cid, remoteMessageIds);
            }
        } else {
            Logger.warn(TAG, String.format("%s, you are not login.", "updateMessageToRead fail"));
        }
    }

    /**
     * Recalling needs a server mid, so an id with no mapping in either map fails with -2 before
     * the SDK is called.
     */
    public void recallMessage(String messageId, CompletionCallback callback) {
        if (TextUtils.isEmpty(messageId)) {
            if (callback != null) {
                callback.onFailure(new ImError(-2, "messageId is null."));
            }
            return;
        }

        // The instance map is checked first. The cache is checked only when that lookup is empty,
        // and only when the cache map itself is non-null.
        String remoteMessageId = midMap.get(messageId);
        if (TextUtils.isEmpty(remoteMessageId)) {
            Map<String, String> midMapTmp = MidCache.getInstance().getMidMap();
            if (midMapTmp != null) {
                remoteMessageId = midMapTmp.get(messageId);
            }
        }

        if (TextUtils.isEmpty(remoteMessageId)) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "remote message id is null."));
            }
            return;
        }

        AIMMsgService aimMsgService = services.msgService;
        if (aimMsgService != null) {
            aimMsgService.RecallMessage(cid, remoteMessageId, new RecallListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.error(TAG, String.format("%s, you are not login.", "recallMessage fail"));
        }
    }

    /**
     * Removes members from the group named by the cid argument; the members are converted by
     * ConvConverter before the SDK call.
     */
    public void removeMembers(String nick, String cid, List<GroupMember> members,
            GroupCallback callback) {
        AIMGroupService aimGroupService = services.groupService;
        if (aimGroupService != null && !TextUtils.isEmpty(cid) && members != null && members.size() != 0) {
            aimGroupService.RemoveMembers(ConvConverter.toRemoveMembersParam(nick, cid, members),
                    new GroupOpListener(callback));
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "remove members param error."));
            }
            // The log records only the member count, with 0 for a null list.
            int membersSize = members == null ? 0 : members.size();
            Logger.error(TAG, "remove members param error."
                    +",aimGroupService:" + aimGroupService
                    + ",cid:" + cid
                    +",memberSize:" + membersSize);
        }
    }

    /**
     * Resends by the caller's message id and the cid argument, not this.cid. No mid mapping is
     * done, and both ids must be non-empty.
     */
    public void resendMessage(String messageId,
            String cid, SendCallback callback) {
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(cid)) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "conversation or message id is null."));
            }
            return;
        }

        AIMMsgService msgService = services.msgService;
        if (msgService != null) {
            // A null is passed where the resend message and the SendMessage call accept an extra
            // argument.
            msgService.ResendMessage(new AIMMsgReSendMessage(messageId, cid, null),
                    new ResendListener(callback), null);
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.warn(TAG, String.format("%s, you are not login.", "resendMessage fail"));
        }
    }

    /**
     * Each send method checks the one field its content type needs, stamps the content type, then
     * hands off to doSend with an action name used only in the not-logged-in log.
     */
    public void sendAudioMessage(AudioMessage message,
            HashMap<String, String> extension, SendCallback callback) {
        if (message == null || TextUtils.isEmpty(message.getLocalPath())) {
            if (callback != null) {
                callback.onFailure(new ImError(-2, "local path is null."));
            }
            return;
        }
        // The content type is set on the caller's message object before sending, so the caller's
        // instance is changed.
        message.setContentType(ContentType.CONTENT_TYPE_AUDIO);
        doSend(message, extension, callback, "sendAudio");
    }

    public void sendCustomMessage(CustomMessage message,
            HashMap<String, String> extension, SendCallback callback) {
        // Both a null array and a zero-length array are rejected.
        if (message == null || message.getBinaryData() == null || message.getBinaryData().length == 0) {
            if (callback != null) {
                callback.onFailure(new ImError(-2, "binary data is null."));
            }
            return;
        }
        message.setContentType(ContentType.CONTENT_TYPE_CUSTOM);
        doSend(message, extension, callback, "sendCustom");
    }

    public void sendGeoMessage(GeoMessage message,
            HashMap<String, String> extension, SendCallback callback) {
        if (message == null || TextUtils.isEmpty(message.getLocalImagePath())) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "local image path is null."));
            }
            return;
        }
        message.setContentType(ContentType.CONTENT_TYPE_GEO);
        doSend(message, extension, callback, "sendGeo");
    }

    public void sendImageMessage(ImageMessage message,
            HashMap<String, String> extension, SendCallback callback) {
        if (message == null || TextUtils.isEmpty(message.getImageLocalPath())) {
            if (callback != null) {
                callback.onFailure(new ImError(-2,
                        "image local path is null."));
            }
            return;
        }
        message.setContentType(ContentType.CONTENT_TYPE_IMAGE);
        doSend(message, extension, callback, "sendImage");
    }

    public void sendTextMessage(TextMessage message,
            HashMap<String, String> extension, SendCallback callback) {
        if (message == null || TextUtils.isEmpty(message.getText())) {
            if (callback != null) {
                callback.onFailure(new ImError(-2, "text is null."));
            }
            return;
        }
        message.setContentType(ContentType.CONTENT_TYPE_TEXT);
        doSend(message, extension, callback, "sendText");
    }

    /**
     * Shared send path. It builds the SDK message from the typed message, the converted peer id
     * and this cid, then sends it through SendListener.
     */
    public final void doSend(@NonNull BaseMessage message,
            HashMap<String, String> extension, SendCallback callback, String actionName) {
        AIMMsgService msgService = services.msgService;
        if (msgService != null) {
            AIMMsgSendMessage messageToSend = MessageBuilder.buildSendMessage(
                    message, UserIdUtil.toUserId(peerUid), cid);
            // The extension map passed in, even when null, is assigned to the built message after
            // MessageBuilder returns.
            messageToSend.extension = extension;
            msgService.SendMessage(messageToSend, new SendListener(callback), null);
        } else {
            if (callback != null) {
                callback.onFailure(new ImError(-4, "you are not login."));
            }
            Logger.warn(TAG, String.format(
                    "%s, you are not login.", actionName + " fail"));
        }
    }

    /**
     * Maps each caller id to a server mid, first through midMap and then through midMapTmp. Ids
     * with no mapping go into localMessageIds when that list is given. The returned list holds
     * only the server mids, in input order.
     */
    public final ArrayList<String> resolveMessageIds(List<String> messageIds,
            Map<String, String> midMapTmp, String actionName,
            ArrayList<String> localMessageIds) {
        ArrayList<String> remoteMessageIds = new ArrayList<>();
        String remoteMessageId;

        if (messageIds != null) {
            for (final String item : messageIds) {
                // Null ids are skipped because ConcurrentHashMap.get throws NullPointerException
                // for a null key.
                if (item == null) {
                    continue;
                }

                remoteMessageId = midMap.get(item);
                if (TextUtils.isEmpty(remoteMessageId) && midMapTmp != null) {
                    String cachedId = midMapTmp.get(item);
                    // An empty cached value does not replace the first lookup's result, so the id
                    // stays unresolved.
                    if (!TextUtils.isEmpty(cachedId)) {
                        remoteMessageId = cachedId;
                    }
                }

                if (TextUtils.isEmpty(remoteMessageId)) {
                    // The warning is logged only when no mapping exists at all. An id mapped to an
                    // empty string is still treated as local, but silently.
                    if (remoteMessageId == null) {
                        Logger.error(TAG, actionName + " warning, can't find mid for" + item);
                    }

                    if (localMessageIds != null) {
                        localMessageIds.add(item);
                    }
                } else {
                    remoteMessageIds.add(remoteMessageId);
                }
            }
        }

        return remoteMessageIds;
    }

    /**
     * Inner, non-static class so OnSuccess can write the draft back to the enclosing
     * IMConversation. It keeps the already-normalised draft to apply only after the SDK confirms.
     */
    public class SetDraftListener extends AIMConvServiceCompleteListener {
        public CompletionCallback callback;
        public String draft;

        public SetDraftListener(CompletionCallback callback, String draft){
            this.callback = callback;
            this.draft = draft;
        }

        @Override
        public void OnFailure(AIMError error) {
            if (callback != null) {
                callback.onFailure(new ImError(error));
            }
            Logger.error(TAG, "SetDraft fail, " + error.toString());
        }

        @Override
        public void OnSuccess() {
            // The local draft is updated before the callback runs, so the callback sees the new
            // value.
            IMConversation.assignDraft(IMConversation.this, draft);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}

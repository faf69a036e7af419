/*
 * Exercises IMConversation against ImManager's signed-in user and the IM SDK classes beneath it.
 * ImManager.login switches the current user, and the tests sign in the right user before acting as
 * that user. Conversations are built either by hand, from a cid, a type and a peer, or from the
 * copy the SDK holds for the signed-in user. Every call gets an Answer that records success,
 * payload or error. Helpers wrap the common calls and assert success, so the tests read as
 * scenarios.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMConversationTest {

    /** Catches what a callback answers: each stand-in call answers before it returns. */
    static class Answer implements CompletionCallback, GroupCallback, SendCallback, MessageListCallback,
            MembersCallback, MembersListCallback, LocalMembersCallback {
        /**
         * ok is set by any onSuccess overload; value holds the payload of whichever overload ran,
         * so callers cast it to what that call answers with; error stays null until onFailure.
         */
        boolean ok;
        boolean hasMore;
        Object value;
        ImError error;

        public void onSuccess() {
            ok = true;
        }

        public void onSuccess(ConvMessage message) {
            ok = true;
            value = message;
        }

        /**
         * hasMore is set only by the message-list overload, so it means something only after
         * loadMessages.
         */
        public void onSuccess(ArrayList<ConvMessage> messages, boolean hasMore) {
            ok = true;
            value = messages;
            this.hasMore = hasMore;
        }

        public void onSuccess(List<GroupMember> members) {
            ok = true;
            value = members;
        }

        public void onFailure(ImError error) {
            this.error = error;
        }

        /**
         * Fails the test with the error's text when the call did not succeed, and returns this so
         * the caller can read value in the same expression.
         */
        Answer ok() {
            assertTrue(String.valueOf(error), ok);
            return this;
        }

        /**
         * Expects no success and an error with exactly this code.
         */
        void failed(int code) {
            assertFalse(ok);
            assertEquals(code, error.code);
        }
    }

    /**
     * The Answer is read right after job returns, which works only because the callback has
     * already run by then.
     */
    static Answer call(Consumer<Answer> job) {
        Answer a = new Answer();
        job.accept(a);
        return a;
    }

    /** Signs uid in and opens its single chat with peer, as a caller does before the first message. */
    static IMConversation single(String uid, String peer) {
        ImManager.getInstance().login(uid);
        IMConversation conv = new IMConversation();
        // The cid is simply "uid:peer"; once a message is sent, fromSdk for the peer with this cid
        // finds the same conversation, as historyAndReadState shows.
        conv.cid = uid + ":" + peer;
        conv.convType = ConvType.CONV_TYPE_SINGLE;
        conv.peerUid = peer;
        return conv;
    }

    /** Signs uid in and builds its conversation from the IM SDK's. */
    static IMConversation fromSdk(String uid, String cid) {
        ImManager.getInstance().login(uid);
        // Login must come first: the conversation is looked up among the signed-in user's copies,
        // so the same cid gives each user their own unread count and status.
        return new IMConversation(ImManager.getInstance().getServiceSet().convService.GetConversation(cid));
    }

    static ConvMessage send(IMConversation conv, String text) {
        // Returns the message handed to onSuccess, which carries the messageId and mid that later
        // calls use.
        return (ConvMessage) call(a -> conv.sendTextMessage(new TextMessage(text), null, a)).ok().value;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<ConvMessage> load(IMConversation conv, long cursor, int count) {
        // A cursor of -1 starts from the newest message; a page comes back oldest first, and a
        // createTs cursor pages to the messages before it.
        return (ArrayList<ConvMessage>) call(a -> conv.loadMessages(cursor, count, a)).ok().value;
    }

    /**
     * Joins the member uids in answer order, separated by spaces.
     */
    static String uids(Answer members) {
        StringBuilder sb = new StringBuilder();
        for (Object m : (List<?>) members.ok().value) {
            sb.append(((GroupMember) m).uid).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void sendsEveryKindAndResends() {
        IMConversation conv = single("s1", "s2");
        // Wrapped in a HashMap because the send methods take that type; the extension comes back
        // on the loaded message.
        HashMap<String, String> ext = new HashMap<>(Collections.singletonMap("order", "42"));
        ConvMessage sent = (ConvMessage) call(a -> conv.sendTextMessage(new TextMessage("hi"), ext, a)).ok().value;
        assertNotNull(sent.mid);
        call(a -> conv.sendImageMessage(new ImageMessage("/img.jpg"), null, a)).ok();
        call(a -> conv.sendAudioMessage(new AudioMessage("/a.amr"), null, a)).ok();
        call(a -> conv.sendGeoMessage(new GeoMessage("/map.png", 30.5, 120.25), null, a)).ok();
        call(a -> conv.sendCustomMessage(new CustomMessage(new byte[] {7}), null, a)).ok();

        // All five kinds come back in the order sent, each with its own field filled: text,
        // content type, local path, longitude or binary data.
        List<ConvMessage> back = load(conv, -1, 99);
        assertEquals(5, back.size());
        assertEquals("hi", back.get(0).text);
        assertEquals("42", back.get(0).extension.get("order"));
        assertEquals(ContentType.CONTENT_TYPE_IMAGE, back.get(1).contentType);
        assertEquals("/a.amr", back.get(2).localPath);
        assertEquals(120.25, back.get(3).longitude, 0);
        assertEquals(7, back.get(4).binaryData[0]);

        // Resending by messageId keeps the mid that the first send got.
        Answer resent = call(a -> conv.resendMessage(sent.messageId, conv.cid, a));
        assertEquals(sent.mid, ((ConvMessage) resent.ok().value).mid);

        // A removed member's message stays on its device; resent once it is back, it comes after
        // what the owner sent meanwhile, and paging back over the owner's history gives each once.
        IMConversation g = new IMConversation();
        g.cid = "group-s";
        g.convType = ConvType.CONV_TYPE_GROUP;
        List<GroupMember> member = Arrays.asList(new GroupMember("s3"));
        // s1 is still signed in from single("s1", "s2") and acts as the group's operator.
        call(x -> g.addMembers("s1", g.cid, member, x)).ok();
        send(g, "o1");
        call(x -> g.removeMembers("s1", g.cid, member, x)).ok();
        IMConversation removed = fromSdk("s3", g.cid);
        // The send fails, yet the message is kept on s3's copy; the next line fetches its
        // messageId as that copy's last message.
        assertNotNull(call(x -> removed.sendTextMessage(new TextMessage("late"), null, x)).error);
        String late = fromSdk("s3", g.cid).lastMessage.messageId;
        // o2 is sent while s3 is out of the group, and only after that is s3 added back.
        ImManager.getInstance().login("s1");
        send(g, "o2");
        call(x -> g.addMembers("s1", g.cid, member, x)).ok();
        // The resend has to be done as s3, the sender of the message.
        ImManager.getInstance().login("s3");
        call(x -> removed.resendMessage(late, g.cid, x)).ok();
        ImManager.getInstance().login("s1");
        // Takes the newest message, then pages back from its createTs. That page holds only older
        // messages, so the newest is appended last, which rebuilds the full order with no
        // duplicates.
        ConvMessage last = load(g, -1, 1).get(0);
        List<String> texts = new ArrayList<>();
        for (ConvMessage m : load(g, last.createTs, 5)) {
            texts.add(m.text);
        }
        texts.add(last.text);
        assertEquals(Arrays.asList("o1", "o2", "late"), texts);
    }

    @Test
    public void historyAndReadState() {
        IMConversation a = single("h1", "h2");
        ConvMessage first = send(a, "one");
        send(a, "two");
        ConvMessage third = send(a, "three");

        IMConversation b = fromSdk("h2", a.cid);
        // h2's copy counts all three messages as unread, and its peer is h1.
        assertEquals(3, b.unreadCount);
        assertEquals("h1", b.peerUid);
        ArrayList<ConvMessage> page = load(b, -1, 2);
        assertEquals("two", page.get(0).text);
        Answer older = call(x -> b.loadMessages(page.get(0).createTs, 2, x));
        assertEquals("one", ((ConvMessage) ((List<?>) older.ok().value).get(0)).text);
        assertFalse(older.hasMore);
        // Reading only "three" lowers the count by one, from 3 to 2.
        b.readMessages(Arrays.asList(page.get(1).messageId));
        assertEquals(2, fromSdk("h2", a.cid).unreadCount);
        // Passed as a method reference, since clearUnreadMessageCount takes only the callback.
        call(b::clearUnreadMessageCount).ok();
        assertEquals(0, fromSdk("h2", a.cid).unreadCount);

        // Signs h1, the sender, back in for the edits to h1's messages.
        ImManager.getInstance().login("h1");
        call(x -> a.updateMessageLocalExtension(first.messageId,
                new HashMap<>(Collections.singletonMap("seen", "yes")), x)).ok();
        // Index 0 is the oldest message, "one", which received the local extension.
        assertEquals("yes", load(a, -1, 99).get(0).localExtension.get("seen"));
        call(x -> a.recallMessage(third.messageId, x)).ok();
        // Deleting "one" removes it from h1's copy only. h1 keeps two messages, with the recalled
        // "three" at index 1, while h2 still has three, with it at index 2.
        call(x -> a.deleteMessages(Arrays.asList(first.messageId), x)).ok();
        List<ConvMessage> left = load(a, -1, 99);
        assertEquals(2, left.size());
        assertTrue(left.get(1).recalled);
        assertTrue(load(fromSdk("h2", a.cid), -1, 99).get(2).recalled);
    }

    @Test
    public void conversationState() throws Exception {
        IMConversation a = single("c1", "c2");
        send(a, "hello");
        // On success, setDraft also updates the conversation's draft field.
        call(x -> a.setDraft("half a line", x)).ok();
        assertEquals("half a line", a.draft);

        IMConversation b = fromSdk("c2", a.cid);
        // Done as c2. Messages that reach c2's active conversation arrive read, so after c1 sends
        // again, c2's unread count stays 1.
        b.setActive(true);
        ImManager.getInstance().login("c1");
        send(a, "while open");
        assertEquals(1, fromSdk("c2", a.cid).unreadCount); // only the message from before it was open

        // Serialises c1's copy; status is written as the enum's int value.
        JSONObject json = fromSdk("c1", a.cid).toJSONObject();
        assertEquals("c2", json.getString("peerUid"));
        assertEquals("half a line", json.getString("draft"));
        assertEquals("while open", json.getJSONObject("lastMessage").getString("text"));
        assertEquals(ConvStatus.CONV_STATUS_NORMAL.getValue(), json.getInt("status"));
    }

    @Test
    public void groups() throws Exception {
        ImManager.getInstance().login("g1");
        IMConversation g = new IMConversation();
        g.cid = "group-g";
        g.convType = ConvType.CONV_TYPE_GROUP;
        List<GroupMember> two = Arrays.asList(new GroupMember("g2"), new GroupMember("g3"));
        // addMembers answers with the members it added, here g2 and g3.
        assertEquals("g2 g3", uids(call(x -> g.addMembers("g1", g.cid, two, x))));
        call(x -> g.updateGroupTitle("g1", g.cid, "Drivers", x)).ok();
        call(x -> g.updateGroupIcon("g1", g.cid, "/icon.png", x)).ok();
        // subList(1, 2) removes g3 only.
        call(x -> g.removeMembers("g1", g.cid, two.subList(1, 2), x)).ok();
        // The full list includes g1, the operator who added the others, ahead of g2.
        assertEquals("g1 g2", uids(call(x -> g.listAllMembers(g.cid, x))));
        // With the arguments 1 and 5, the local list gives g2 alone.
        assertEquals("g2", uids(call(x -> g.listLocalMembers(g.cid, 1, 5, x))));
        send(g, "to all");

        IMConversation b = fromSdk("g2", g.cid);
        JSONObject json = b.toJSONObject();
        assertEquals("Drivers", json.getString("title"));
        assertEquals("/icon.png", json.getString("icon"));
        assertEquals("g1", json.getString("ownerUid"));
        // memberCount counts g1 and g2 after g3's removal.
        assertEquals(2, json.getInt("memberCount"));
        assertEquals(1, b.unreadCount);
        // g3, removed by g1, sees its copy as kicked; below, g2 quitting gives quit, and g1
        // disbanding gives dismissed.
        assertEquals(ConvStatus.CONV_STATUS_KICKED, fromSdk("g3", g.cid).status);

        ImManager.getInstance().login("g2");
        call(x -> b.quitGroup("g2", b.cid, x)).ok();
        assertEquals(ConvStatus.CONV_STATUS_QUIT, fromSdk("g2", g.cid).status);
        ImManager.getInstance().login("g1");
        call(x -> g.disbandGroup(g.cid, x)).ok();
        assertEquals(ConvStatus.CONV_STATUS_DISMISSED, fromSdk("g1", g.cid).status);
        // Once the group is disbanded, its members can no longer be listed.
        assertNotNull(call(x -> g.listAllMembers(g.cid, x)).error);
    }

    @Test
    public void countBoundsAndEmptyInputs() {
        IMConversation conv = single("r1", "r2");
        // Counts of 0 and 100 are rejected with -2, while 99 is accepted.
        call(x -> conv.loadMessages(-1, 0, x)).failed(-2);
        call(x -> conv.loadMessages(-1, 100, x)).failed(-2);
        load(conv, -1, 99);
        // Empty text, a null image path, a null audio message, an empty geo path and an empty byte
        // array are each rejected with -2; the final load shows none of them was stored.
        call(x -> conv.sendTextMessage(new TextMessage(""), null, x)).failed(-2);
        call(x -> conv.sendImageMessage(new ImageMessage(null), null, x)).failed(-2);
        call(x -> conv.sendAudioMessage(null, null, x)).failed(-2);
        call(x -> conv.sendGeoMessage(new GeoMessage("", 0, 0), null, x)).failed(-2);
        call(x -> conv.sendCustomMessage(new CustomMessage(new byte[0]), null, x)).failed(-2);
        assertTrue(load(conv, -1, 99).isEmpty());
    }

    @Test
    public void messagesWithoutMid() {
        ImManager.getInstance().login("l1");
        // No conversation type is set here; the group comes from its cid and members alone.
        IMConversation g = new IMConversation();
        g.cid = "group-l";
        call(x -> g.addMembers("l1", g.cid, Arrays.asList(new GroupMember("l2")), x)).ok();
        send(g, "a");
        send(g, "b");
        IMConversation b = fromSdk("l2", g.cid);
        // l2 quits, so its later send fails and leaves a message with no mid as its copy's last
        // message.
        call(x -> b.quitGroup("l2", b.cid, x)).ok();
        assertNotNull(call(x -> b.sendTextMessage(new TextMessage("too late"), null, x)).error);

        // the latest message has no mid: the red point is cleared by the latest one that has
        IMConversation quit = fromSdk("l2", g.cid);
        assertNull(quit.lastMessage.getMid());
        // Both "a" and "b" count as unread for l2.
        assertEquals(2, quit.unreadCount);
        call(quit::clearUnreadMessageCount).ok();
        assertEquals(0, fromSdk("l2", g.cid).unreadCount);

        // an id with no mid anywhere is deleted on the device only
        call(x -> quit.deleteMessages(Arrays.asList(quit.lastMessage.messageId), x)).ok();
        assertEquals(2, load(quit, -1, 99).size());
        // An empty id list is rejected with -2.
        call(x -> quit.deleteMessages(Collections.emptyList(), x)).failed(-2);
    }

    @Test
    public void midsFoundThroughMidCache() {
        IMConversation a = single("m1", "m2");
        ConvMessage sent = send(a, "oops");
        IMConversation fresh = fromSdk("m1", a.cid);
        // A conversation built from the SDK starts with no mids in midMap, yet recalling by
        // messageId succeeds, so the mid is found some other way.
        assertTrue(fresh.midMap.isEmpty());
        call(x -> fresh.recallMessage(sent.messageId, x)).ok();
        assertTrue(load(a, -1, 1).get(0).recalled);

        // Unknown and empty ids fail with -2.
        call(x -> fresh.recallMessage("no-such-id", x)).failed(-2);
        call(x -> fresh.recallMessage("", x)).failed(-2);
    }

    @Test
    public void everyJobAnswersNotLoggedIn() {
        // Sends a real message first, so the ids used below exist.
        ConvMessage sent = send(single("n1", "n2"), "x");
        IMConversation conv = single("n1", "n2");
        // With an empty ServiceSet, every message job below fails with the not-login reason, while
        // listAllMembers fails with code -2 instead.
        conv.services = new ServiceSet();
        List<Answer> notLogin = Arrays.asList(
                call(x -> conv.sendTextMessage(new TextMessage("x"), null, x)),
                call(x -> conv.resendMessage(sent.messageId, conv.cid, x)),
                call(x -> conv.loadMessages(-1, 10, x)),
                call(x -> conv.recallMessage(sent.messageId, x)),
                call(x -> conv.updateMessageLocalExtension(sent.messageId, new HashMap<>(), x)),
                call(x -> conv.setDraft("d", x)),
                call(x -> conv.deleteMessages(Arrays.asList(sent.messageId), x)));
        for (Answer a : notLogin) {
            assertFalse(a.ok);
            assertTrue(a.error.reason, a.error.reason.contains("you are not login"));
        }
        call(x -> conv.listAllMembers(conv.cid, x)).failed(-2);
    }
}

package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TextMessage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.mrido1.gui.R;

/** Job 18: private messages: the threads tab, the conversation screen, send and receive, typing notices. */
@RunWith(RobolectricTestRunner.class)
public class TextMessageActivityTest extends StandInHost {

    @Test
    public void threadsConversationAndTypingNotices() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        MainActivity main = start("guest", "guest");
        int me = service.ttclient.getMyUserID();
        int bobId = bob.getMyUserID();
        // Bob receives custom messages (the typing notices) from me once subscribed to them.
        bob.doSubscribe(me, 8);

        // Bob writes: his thread shows in the private messages tab.
        bob.doTextMessage(message(1, me, "Hi there"));
        main.binding.pager.setCurrentItem(2);
        // The adapter count and the tab's list view are awaited separately. The row is then built
        // straight from the adapter, not read from the laid-out list.
        waitFor("the thread", () -> main.privateMessageAdapter.getCount() == 1);
        waitFor("the threads list", () -> main.findViewById(R.id.listPrivateMessages) != null);
        ListView threads = main.findViewById(R.id.listPrivateMessages);
        View row = main.privateMessageAdapter.getView(0, null, threads);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.pm_thread_nickname)).getText().toString());
        assertEquals("Hi there", ((TextView) row.findViewById(R.id.pm_thread_last_message)).getText().toString());

        // The thread opens the conversation.
        threads.performItemClick(row, 0, main.privateMessageAdapter.getItemId(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The conversation screen is told which peer to show by the "userid" extra.
        assertEquals(bobId, open.getIntExtra("userid", 0));
        TextMessageActivity chat = Robolectric.buildActivity(TextMessageActivity.class, open).setup().get();
        // The conversation opens with Bob's earlier message already in it, hence a count of 1.
        waitFor("the conversation", () -> chat.adapter.getCount() == 1);
        assertEquals("Bob", chat.getTitle().toString());

        // Typing tells Bob; sending delivers the message and ends the notice.
        chat.binding.userImEdittext.setText("Hello Bob");
        assertEquals("typing\r\n1", receive(bob, 4).szMessage);
        chat.binding.userImSendbtn.performClick();
        // receive discards every message it reads that is not of the wanted type, so the order of
        // these calls matters. The end-of-typing notice must reach Bob after the text; otherwise
        // this call would swallow it and the next receive would time out.
        TextMessage sent = receive(bob, 1);
        assertEquals("Hello Bob", sent.szMessage);
        assertEquals(me, sent.nFromUserID);
        assertEquals("typing\r\n0", receive(bob, 4).szMessage);
        assertEquals("", chat.binding.userImEdittext.getText().toString());
        // The two entries are Bob's message and the one just sent.
        waitFor("both messages shown", () -> chat.adapter.getCount() == 2);

        // Bob types: the notice shows; his message hides it again.
        bob.doTextMessage(message(4, me, "typing\r\n1"));
        waitFor("the typing notice", () -> chat.binding.typingIndicator.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.text_user_typing, "Bob"), chat.binding.typingIndicator.getText().toString());
        bob.doTextMessage(message(1, me, "Bye"));
        waitFor("Bob's second message", () -> chat.adapter.getCount() == 3);
        // Bob's text message alone hides his notice, with no typing\r\n0 sent.
        assertEquals(View.GONE, chat.binding.typingIndicator.getVisibility());

        // A long message goes in parts; no part ends inside a character (here an emoji at the limit).
        String text = "a".repeat(510) + "\uD83D\uDE00b";
        chat.binding.userImEdittext.setText(text);
        chat.binding.userImSendbtn.performClick();
        String part = receive(bob, 1).szMessage;
        assertFalse("the first part ends on a high surrogate", Character.isHighSurrogate(part.charAt(part.length() - 1)));
        assertEquals(text, part + receive(bob, 1).szMessage);
    }

    // Job 18 error path: an empty message is not sent

    @Test
    public void conversationFromAUserAndEmptyMessage() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        MainActivity main = start("guest", "guest");
        int bobId = bob.getMyUserID();
        // row returns -1 for a label it cannot find, so Bob must be in the service's user map
        // before his row is acted on.
        waitFor("Bob known", () -> service.users.containsKey(bobId));
        act(main, "Bob", R.id.action_acc_message);
        Intent open = shadowOf(main).getNextStartedActivity();
        TextMessageActivity chat = Robolectric.buildActivity(TextMessageActivity.class, open).setup().get();
        waitFor("bound", () -> chat.getService() != null);

        // Whitespace alone must count as an empty message.
        chat.binding.userImEdittext.setText("   ");
        // Sends through the keyboard's send action instead of the button.
        chat.binding.userImEdittext.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Idling gives any send time to happen before the test checks that nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(chat.binding.userImEdittext.getError());
        assertEquals(0, chat.adapter.getCount());
        TTMessage msg = new TTMessage();
        // Drains Bob's queue until a 100 ms poll comes back empty; none of the drained events may
        // be a type 1 text message.
        while (bob.getMessage(msg, 100)) {
            assertTrue(msg.textmessage == null || msg.textmessage.nMsgType != 1);
        }
    }
}

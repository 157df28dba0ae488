/*
 * Drives the staff chat screens end to end under Robolectric: the repair conversation with its
 * reassignment, and the resident conversation list with its live chat. Each test launches the app,
 * opens a Home module through OrdersTest.open, moves between screens with next, and polls with
 * settle until pushed data shows on screen. The backend's orders object both injects resident
 * messages and reports which hub groups the app has joined. Together with toasts and views, that
 * join state is the only window the tests have on the connection.
 */
package com.zenrotec.Property;

import static com.zenrotec.Property.OrdersTest.open;
import static com.zenrotec.Property.OrdersTest.screen;
import static com.zenrotec.Property.OrdersTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Services.Assign;
import com.zenrotec.Property.Activity.Services.Communication;
import com.zenrotec.Property.Activity.Steward.PropetryCommunication;
import com.zenrotec.Property.Activity.Steward.Steward;

import com.zsoft.signala.Hubs.HubConnection;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The chats over the SignalA stand-in and the stand-in's hub on port 9780. */
public class ChatsTest extends AppTestBase {

    @Test
    public void repairChatAndAssign() {
        launch();
        Activity services = open("报修投诉沟通");
        ListView list = view(services, R.id.can_content_view);
        // Exactly one repair must be loaded before the click below, which always uses position 0.
        settle("the repairs", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = next("Communication");
        assertEquals(Communication.class, chat.getClass());
        settle("the history", () -> screen(chat).contains("窗户关不上，晚上有风") && screen(chat).contains("收到，今天下午上门查看"));
        assertTrue(screen(chat).startsWith("报修"));
        // Checked before the resident speaks, so the message below goes to a group the app already
        // listens to.
        settle("joined the repair's group", () -> backend.orders.joined("RepairsHub", "rq1"));

        backend.orders.residentSays("rq1", "师傅什么时候到？");
        settle("the resident's message", () -> screen(chat).contains("师傅什么时候到？"));
        type(chat, R.id.et_send_content, "下午三点到");
        click(chat, R.id.btn_send);
        // The sent text is expected back from the hub; the next settle then checks that the input
        // box was emptied.
        settle("my message, pushed back", () -> screen(chat).contains("下午三点到"));
        settle("the input cleared once sent", () -> ((TextView) view(chat, R.id.et_send_content)).getText().length() == 0);

        click(chat, R.id.btn_assign);
        Activity assign = next("Assign");
        assertEquals(Assign.class, assign.getClass());
        ListView staff = view(assign, R.id.lv_assign);
        // Ticks the second of the three staff rows (position 1).
        settle("the staff", () -> staff.getAdapter().getCount() == 3);
        ((CheckBox) staff.getAdapter().getView(1, null, staff).findViewById(R.id.ckb_employee)).setChecked(true);
        click(assign, R.id.btn_sure_assign);
        Activity again = next("Communication after assigning");
        // The toast is read after the switch back to the conversation, so it must still be the
        // latest toast then.
        assertEquals(assign.getString(R.string.services_assign_success), toast());
        settle("the history again", () -> screen(again).contains("下午三点到"));

        // The repair is now 李娜's: it has left 张伟's list.
        ((com.zenrotec.Property.Activity.Services.Services) services).onRefresh();
        // onRefresh is called directly to reload the list; zero rows means the reassigned repair
        // no longer belongs to the logged-in staff member.
        settle("张伟's repairs", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void residentConversations() {
        launch();
        // Because no chat is open yet, this message counts toward the unread badge asserted below.
        backend.orders.residentChats("res1", "c1", "急用，在吗"); // no chat open: unread
        Activity steward = open("业主沟通");
        assertEquals(Steward.class, steward.getClass());
        ListView list = view(steward, R.id.lv_steward);
        settle("the conversations", () -> list.getAdapter().getCount() == 2);
        String first = text(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.contains("陈红") && first.contains("急用，在吗"));
        assertEquals("3", unread(list).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Unlike next, InventoryTest.nextScreen hands back the controller, which is needed later
        // to pause, stop and restart this chat.
        ActivityController<? extends Activity> screen = InventoryTest.nextScreen("PropetryCommunication");
        Activity chat = screen.get();
        assertEquals(PropetryCommunication.class, chat.getClass());
        settle("the history", () -> screen(chat).contains("快递柜坏了") && screen(chat).contains("急用"));
        settle("bound to the community", () -> backend.orders.joined("chat", "c1"));

        backend.orders.residentChats("res1", "c1", "我在家");
        settle("the resident's message", () -> screen(chat).contains("我在家"));

        // A message that can't be sent is kept in the box, and the failure is told.
        ((HubConnection) ReflectionHelpers.getField(chat, "con")).Stop();
        // The connection was read by reflection from the activity's con field and stopped just
        // above, so this send must fail: a 发送失败 toast, and the text stays in the box.
        type(chat, R.id.et_content, "马上到");
        click(chat, R.id.ibtn_send);
        settle("the failure", () -> toast().equals("发送失败"));
        assertEquals("马上到", text(view(chat, R.id.et_content)));

        // Left and come back to: a message after that still shows.
        screen.pause().stop();
        // Stopping the activity must leave the chat group; restart and resume rejoin it, and a
        // message sent after that must still reach the screen.
        settle("the connection let go", () -> !backend.orders.joined("chat", "c1"));
        screen.restart().resume();
        settle("bound again", () -> backend.orders.joined("chat", "c1"));
        backend.orders.residentChats("res1", "c1", "我在门口等");
        settle("the message after the restart", () -> screen(chat).contains("我在门口等"));

        type(chat, R.id.et_content, "师傅十分钟到");
        click(chat, R.id.ibtn_send);
        settle("my message, pushed back", () -> screen(chat).contains("师傅十分钟到"));

        click(chat, R.id.header_back);
        assertTrue(chat.isFinishing());
        // Simulates, with request code 2, the result the finished chat hands back to Steward; the
        // list should then reload with the last sent message in its first row.
        shadowOf(steward).receiveResult(new Intent(steward, PropetryCommunication.class), 2, new Intent());
        settle("the list again", () -> text(list.getAdapter().getView(0, null, list)).contains("师傅十分钟到"));
        // Opened and read live: nothing unread.
        assertEquals(View.GONE, unread(list).getVisibility());
    }

    /**
     * Inflates a fresh view for row 0 on each call rather than reading a drawn row, then returns
     * that view's unread badge.
     */
    private static TextView unread(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unread);
    }
}

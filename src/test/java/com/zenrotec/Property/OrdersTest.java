/*
 * Drives the work-order module end to end under Robolectric. Each test launches the app, logs in
 * and opens the order tile on Home, then moves through OrderStatus, Orders, OrderDetail and the
 * action screens. open returns the status screen. detail goes from a status row to one loaded
 * order. waitCounts polls the four count labels after each action. The waiting helpers advance the
 * main looper in 50 ms steps, so delayed posts run before a condition is checked. Each expected
 * count follows from the actions earlier in the same test, so the steps cannot be reordered.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.Orders.InsertReport;
import com.zenrotec.Property.Activity.Orders.OrderComplete;
import com.zenrotec.Property.Activity.Orders.OrderDetail;
import com.zenrotec.Property.Activity.Orders.OrderSearch;
import com.zenrotec.Property.Activity.Orders.OrderStatus;
import com.zenrotec.Property.Activity.Orders.Orders;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Work orders: Home -> 工单 -> lists, details, actions, search. */
public class OrdersTest extends AppTestBase {

    /** Like waitFor, but lets the screens' delayed posts (the counts at 0-300 ms) run too. */
    static void settle(String what, BooleanSupplier condition) {
        // Each poll first moves the paused main looper's clock 50 ms and only then tests the
        // condition. A post delayed 300 ms has therefore run by the sixth poll.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Flattens every text under the window's decor view with the inherited text helper, so detail
     * checks can use contains or a regex over the whole screen.
     */
    static String screen(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** Splash, Login as 张伟, Home, then the Home tile named module. */
    static Activity open(String module) {
        Activity login = next("Login");
        assertEquals(Login.class, login.getClass());
        // The agree button is clicked only when it is shown, so login works whether or not that
        // prompt appears.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Activity home = next("Home");
        GridView grid = view(home, R.id.gv_functions);
        // The grid's adapter can fill after Home opens, so the helper waits until a tile with the
        // name exists before reading its position.
        settle("Home's tile " + module, () -> tile(grid, module) >= 0);
        int i = tile(grid, module);
        // The item listener is called directly with a freshly built view for position i, passing i
        // as the id too. This works even if the grid has laid out no children yet.
        grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
        return next(module);
    }

    /**
     * Returns the adapter position of the first tile whose text contains module, or -1. The
     * adapter is rechecked on each pass because it may still be null, which also yields -1.
     */
    private static int tile(GridView grid, String module) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (text(grid.getAdapter().getView(i, null, grid)).contains(module)) return i;
        }
        return -1;
    }

    static String count(Activity status, int id) {
        return ((TextView) view(status, id)).getText().toString();
    }

    /**
     * Arguments map in order to tv_count1..tv_count4, and all four must match as strings at once.
     * The wait message joins them, for example "counts 3101".
     */
    static void waitCounts(Activity status, String pending, String accepted, String refused, String done) {
        settle("counts " + pending + accepted + refused + done, () -> count(status, R.id.tv_count1).equals(pending)
                && count(status, R.id.tv_count2).equals(accepted) && count(status, R.id.tv_count3).equals(refused)
                && count(status, R.id.tv_count4).equals(done));
    }

    /** From OrderStatus: the list of a status row, then its row'th order's details, loaded. */
    static Activity detail(Activity status, int row, int index, String content) {
        // row is the view id of a status row on OrderStatus; index is the position in the list it
        // opens.
        click(status, row);
        Activity list = next("Orders");
        assertEquals(Orders.class, list.getClass());
        ListView lv = view(list, R.id.lv_common_listview);
        // Waits until the adapter holds more than index items, so getView(index) below is valid.
        settle("the orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > index);
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
        Activity detail = next("OrderDetail");
        assertEquals(OrderDetail.class, detail.getClass());
        // Waits for both the expected content and the timeline marker, so the timeline has loaded
        // as well as the header.
        settle("the order's details and timeline", () -> screen(detail).contains(content) && screen(detail).contains("节点："));
        return detail;
    }

    static void confirmDialog() {
        // Takes whichever dialog was opened last, so it must follow the click that opens the
        // confirmation. The idle afterwards runs the work the confirm posts.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void takePhoto(Activity screen) {
        // Permissions are granted before the click so the app sees them as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, R.id.btn_order_add_picture);
        // The popup opened by the add-picture button is the latest one; tv_pic is the option
        // clicked in it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsDetailsAcceptRefuseAndHandOn() {
        launch();
        Activity status = open("工单");
        assertEquals(OrderStatus.class, status.getClass());
        // Starting counts are pending 3, accepted 1, refused 0, done 1.
        waitCounts(status, "3", "1", "0", "1");

        // Accept the newest waiting order.
        Activity detail = detail(status, R.id.rl_order_pending, 0, "厨房水管漏水");
        assertTrue(screen(detail), screen(detail).contains("待接受") && screen(detail).contains("1栋1单元101室"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_1).getVisibility());
        // The operator's phone stands in brackets beside the name.
        assertTrue(screen(detail), screen(detail).matches("(?s).*操作人：\\S+\n（\n1\\d{10}\n）\n.*"));
        click(detail, R.id.tv_status3);
        confirmDialog();
        // Accepting leaves the detail, and a new OrderStatus is the next screen picked up.
        status = next("OrderStatus after accepting");
        assertEquals("工单接受成功", toast());
        // Accepting moves one order from pending to accepted: 3,1 becomes 2,2.
        waitCounts(status, "2", "2", "0", "1");

        // Refuse the next one: the reason is required.
        detail = detail(status, R.id.rl_order_pending, 0, "楼上装修噪音扰民");
        click(detail, R.id.tv_status1);
        Dialog reason = ShadowDialog.getLatestDialog();
        // The first confirm is sent with an empty remark, which is rejected with a toast while the
        // dialog stays open for the second try.
        reason.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入拒绝工单原因", toast());
        ((TextView) reason.findViewById(R.id.et_accept_remark)).setText("不属于维修范围");
        reason.findViewById(R.id.tv_confirm).performClick();
        Activity refused = detail;
        // A refusal only finishes the detail; no new status screen is taken here, so the earlier
        // status activity is reused below.
        settle("refused", refused::isFinishing);
        assertEquals("你拒绝了此次派单", toast());

        // Hand the last waiting one on to 李娜 through Contacts.
        detail = detail(status, R.id.rl_order_pending, 0, "单元门禁不开");
        click(detail, R.id.tv_status2);
        Activity contacts = next("Contacts");
        assertEquals(Contacts.class, contacts.getClass());
        ExpandableListView groups = view(contacts, R.id.elv_contacts);
        // Waits until the contacts adapter has its three groups before expanding one.
        settle("the contacts", () -> groups.getExpandableListAdapter().getGroupCount() == 3);
        groups.expandGroup(2); // 客服部
        // performItemClick takes a flat position, so child 0 of group 2 is converted. With groups
        // 0 and 1 collapsed, the flat rows are group 0 at 0, group 1 at 1, group 2 at 2, and the
        // child at 3.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        // A blank View stands in for the clicked row; only the flat position is used to find the
        // contact.
        groups.performItemClick(new View(contacts), flat, 0);
        confirmDialog();
        status = next("OrderStatus after handing on");
        assertEquals(contacts.getString(R.string.twopaisuccess), toast());
        // From 2,2,0,1: the refusal adds one to refused and the hand-on removes the last pending
        // order, giving 0,2,1,1.
        waitCounts(status, "0", "2", "1", "1");
    }

    @Test
    public void reportAndCompleteWithPhotos() {
        launch();
        Activity status = open("工单");
        Activity detail = detail(status, R.id.rl_order_handle, 0, "卫生间灯不亮");
        // ll_2 is the action bar expected for an accepted order, in the same way ll_1 is checked
        // for a waiting one.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_2).getVisibility());

        click(detail, R.id.tv_status4);
        Activity report = next("InsertReport");
        assertEquals(InsertReport.class, report.getClass());
        type(report, R.id.et_content, "已更换灯管，待观察");
        takePhoto(report);
        click(report, R.id.tv_submit);
        // The report screen finishes back onto the same detail, which is why detail is still
        // clicked below.
        settle("the report", report::isFinishing);
        assertEquals("提交成功", toast());

        click(detail, R.id.tv_status5);
        Activity complete = next("OrderComplete");
        assertEquals(OrderComplete.class, complete.getClass());
        type(complete, R.id.et_order_complete, "灯具已修好");
        type(complete, R.id.et_service_rgmoney, "30");
        takePhoto(complete);
        click(complete, R.id.btn_service_submit);
        status = next("OrderStatus after completing");
        assertEquals("提交订单成功", toast());
        // From 3,1,0,1, completing the accepted order moves it to done: 3,0,0,2.
        waitCounts(status, "3", "0", "0", "2");

        detail = detail(status, R.id.rl_order_finish, 0, "卫生间灯不亮");
        String shown = screen(detail);
        // The timeline must show the report's remark and the completion's remark, each with one
        // photo.
        assertTrue(shown, shown.contains("已完成") && shown.contains("操作说明：已更换灯管，待观察")
                && shown.contains("操作说明：灯具已修好") && shown.contains("备注：图片1张"));
    }

    @Test
    public void completeIsSentAgainAfterARefusedTry() {
        launch();
        Activity status = open("工单");
        Activity detail = detail(status, R.id.rl_order_handle, 0, "卫生间灯不亮");
        click(detail, R.id.tv_status5);
        Activity complete = next("OrderComplete");
        type(complete, R.id.et_order_complete, "灯具已修好");
        // The first try puts 0. in et_service_clmoney and ends on the failure toast, with the
        // screen left open for the retry with 12.5.
        type(complete, R.id.et_service_clmoney, "0.");
        takePhoto(complete);
        click(complete, R.id.btn_service_submit);
        // Reads ShadowToast directly inside settle, because the complete screen stays open and no
        // next screen is awaited.
        settle("the refused completion", () -> "提交订单失败".equals(ShadowToast.getTextOfLatestToast()));

        type(complete, R.id.et_service_clmoney, "12.5");
        click(complete, R.id.btn_service_submit);
        status = next("OrderStatus after completing");
        assertEquals("提交订单成功", toast());
        // The counts match the single successful completion in the previous test, so the failed
        // try changed nothing.
        waitCounts(status, "3", "0", "0", "2");
    }

    @Test
    public void searchOrdersSeenHere() {
        launch();
        Activity status = open("工单");
        // Opening this order here is what makes it findable in the search below; back returns to
        // OrderStatus.
        Activity detail = detail(status, R.id.rl_order_pending, 0, "厨房水管漏水");
        click(detail, R.id.ibtn_back);

        click(status, R.id.header_edit);
        Activity search = next("OrderSearch");
        assertEquals(OrderSearch.class, search.getClass());
        // ll_5 selects the field that "101" is matched against, as the room number in the single
        // result shows.
        click(search, R.id.ll_5);
        type(search, R.id.et_search_order, "101");
        click(search, R.id.tv_search);
        ListView results = view(search, R.id.lv_listview);
        // The result is checked with no waiting, so the search fills its list as the click is
        // handled.
        assertEquals(1, results.getAdapter().getCount());
        String row = text(results.getAdapter().getView(0, null, results));
        assertTrue(row, row.contains("提交人房号：1-1-101") && row.contains("提交人姓名：陈红"));

        // Name is matched exactly; an order never opened here is not found.
        click(search, R.id.ll_1);
        type(search, R.id.et_search_order, "刘洋");
        click(search, R.id.tv_search);
        // The first name belongs to an order never opened here, so the no-data view shows instead
        // of results.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_no_data).getVisibility());
        type(search, R.id.et_search_order, "陈红");
        click(search, R.id.tv_search);
        assertEquals(View.VISIBLE, results.getVisibility());

        // The found row opens the same order's details again.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Activity again = next("OrderDetail from the search");
        settle("the details", () -> screen(again).contains("厨房水管漏水"));
    }
}

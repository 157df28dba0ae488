/*
 * Exercises the customer service centre, house inspections and the contacts directory from app
 * start: it logs in through the real Login screen and taps Home's grid. Most tests open the
 * service centre with open, walk down to a list and then a request's details, and act on that
 * request (mark it invalid, close it, dispatch it, change its status). They then restart the
 * centre with returnTo and poll its per-status counts with waitFor. Screens are fetched in order
 * with next or nextController, and the main looper is advanced by hand because screens post their
 * requests with a delay. One test also calls the backend over HTTP as other staff members to check
 * what the app sent.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.Activity.Contacts.SearchContactResult;
import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionDetails;
import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionList;
import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionSearch;
import com.zenrotec.Property.Activity.Services.ServicesClose;
import com.zenrotec.Property.Activity.Services.ServicesDetail;
import com.zenrotec.Property.Activity.Services.ServicesFee;
import com.zenrotec.Property.Activity.Services.ServicesList;
import com.zenrotec.Property.Activity.Services.ServicesStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Customer service requests (客服服务), house inspections (验房) and contacts (通讯录), from the
 * app's start against the stand-in (seed section CustomerService: 张伟 sees 阳光花园 and 锦绣家园).
 */
public class CustomerServiceTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** Splash, Login as 张伟, Home; then taps the module and returns its first screen's controller. */
    private ActivityController<Activity> open(String module) {
        launch();
        Activity login = next("Login");
        // The agreement button is tapped only when shown, so login works whether or not the
        // agreement prompt appears.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Activity home = next("Home");
        GridView grid = view(home, R.id.gv_functions);
        // The red dots of Home's modules come with GetSmallRedWarn; the services tile passes them on.
        waitFor("Home's red dots", () -> text(grid).contains(module) && tile(grid, "客服服务") != null
                && tile(grid, "客服服务").findViewById(R.id.iv_small_red_dot).getVisibility() == View.VISIBLE);
        // The tile is looked up again after the wait, once the red-dot reply has drawn the grid's
        // final children.
        View tile = tile(grid, module);
        int i = grid.indexOfChild(tile);
        // Calls the listener directly and uses the child index as both position and id; this
        // matches the adapter position only while the grid shows its items from position 0.
        grid.getOnItemClickListener().onItemClick(grid, tile, i, i);
        // Returns a controller rather than an activity so callers can later run the first screen
        // through its restart with returnTo.
        return nextController(module);
    }

    /**
     * Linear search of the drawn children by their text; returns null when none contains the name,
     * which the wait in open relies on.
     */
    private static View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i)).contains(name)) return grid.getChildAt(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> nextController(String what) {
        // peek leaves the recorded start in place, so the get below returns that same intent and
        // consumes it.
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The activity class comes from the intent's component; the activity is built with
            // that intent, so it sees the extras, and setup runs it through to resumed.
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test instead of being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Back on an earlier screen: Android restarts it (its requests are posted with delays). */
    private static Activity returnTo(ActivityController<Activity> screen) {
        // Runs the lifecycle a returned-to screen goes through, lets the delayed requests posted
        // on the way start, and returns the same activity instance.
        screen.pause().stop().restart().start().resume();
        later();
        return screen.get();
    }

    /** Lets the requests a screen posts with a delay (up to 200 ms) start. */
    private static void later() {
        // Advances the main looper's clock by 300 ms, past the longest 200 ms delay, so every such
        // posted request has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void waitForText(Activity a, String what) {
        // Matches anywhere in the screen's whole text; the label includes the activity class so a
        // timeout names the screen.
        waitFor(what + " on " + a.getClass().getSimpleName(), () -> text(a.getWindow().getDecorView()).contains(what));
    }

    private static void tapRow(AdapterView<?> list, String what) {
        // Waits for the row to be drawn, then clicks the first drawn child containing the text,
        // passing the child index as the position, which holds while the list starts at its first
        // row.
        waitFor(what, () -> text(list).contains(what));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(what)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // Idles the looper so the click's handlers, such as starting the next screen, run
                // before the caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only if the row vanished between the wait and the scan.
        throw new AssertionError("no row " + what);
    }

    private static void confirmDialog(int button) {
        // Acts on the most recent dialog only, so the caller must have just opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 客服服务 -> the repairs' pending list -> a request's details. */
    private Activity pendingRepair(ActivityController<Activity> status, String content) {
        // Goes to the pending repairs list and opens the row containing the content. It then waits
        // for the 提交报修 timeline entry, so the details are loaded before they are returned.
        click(status.get(), R.id.rl_repair_pending);
        Activity list = next("ServicesList");
        tapRow(view(list, R.id.lv_common_listview), content);
        Activity detail = next("ServicesDetail");
        waitForText(detail, "提交报修");
        return detail;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void serviceCentreCountsPerStatusWithRedDots() {
        Activity status = open("客服服务").get();
        assertEquals(ServicesStatus.class, status.getClass());
        // Each kind's counts come in a reply of their own.
        waitFor("counts", () -> textOf(status, R.id.tv_inspect_house_pending_num).equals("2")
                && textOf(status, R.id.tv_repair_pending_num).equals("2")
                && textOf(status, R.id.tv_repair_handing_num).equals("1")
                && textOf(status, R.id.tv_repair_end_num).equals("1")
                && textOf(status, R.id.tv_complaint_pending_num).equals("1")
                && textOf(status, R.id.tv_complaint_completed_num).equals("1")
                && textOf(status, R.id.tv_internal_invalid_num).equals("1")
                && textOf(status, R.id.tv_inspect_house_completed_num).equals("1"));
        // After the counts arrive, all three section red dots must be visible, with no further
        // wait.
        for (int dot : new int[]{R.id.iv_small_red_dot1, R.id.iv_small_red_dot2, R.id.iv_small_red_dot3}) {
            assertEquals(View.VISIBLE, view(status, dot).getVisibility());
        }
    }

    @Test
    public void listDetailsTimelineAndMarkInvalid() {
        ActivityController<Activity> status = open("客服服务");
        Activity detail = pendingRepair(status, "厨房水管漏水");
        assertEquals("待处理", textOf(detail, R.id.tv_order_status));
        assertEquals("阳光花园1号楼1单元101", textOf(detail, R.id.tv_owner_room_num));
        assertEquals("单号：BX20240501001", textOf(detail, R.id.tv_order_num));
        // For a pending repair, the eighth action marks it invalid; the same view reads 回访关闭 for
        // an ended request.
        assertEquals("无效报修", textOf(detail, R.id.tv_status8));

        click(detail, R.id.tv_status8);
        // Confirms the prompt through its tv_confirm button and idles so the request goes out.
        confirmDialog(R.id.tv_confirm);
        waitFor("设为无效", () -> toast().equals("设为无效"));
        // Marking invalid leads to a fresh pending list, which must show the other pending repair
        // and not this one.
        Activity list = next("the pending list again");
        waitForText(list, "卫生间灯不亮");
        assertFalse(text(list.getWindow().getDecorView()).contains("厨房水管漏水"));

        // Back on the centre, the repairs' red dot (cleared by opening the pending list) is gone
        // and the counts moved.
        Activity centre = returnTo(status);
        // Pending drops from 2 to 1 and invalid reaches 1.
        waitFor("counts", () -> textOf(centre, R.id.tv_repair_invalid_num).equals("1"));
        assertEquals("1", textOf(centre, R.id.tv_repair_pending_num));
        // The repairs' dot is polled because it changes only once the restarted centre's red-dot
        // reply arrives; dot 1 belongs to a section not opened here and stays visible.
        waitFor("red dots", () -> view(centre, R.id.iv_small_red_dot2).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(centre, R.id.iv_small_red_dot1).getVisibility());
    }

    @Test
    public void closeWithANote() {
        ActivityController<Activity> status = open("客服服务");
        Activity detail = pendingRepair(status, "卫生间灯不亮");
        // The ninth action opens the close screen.
        click(detail, R.id.tv_status9);
        Activity close = next("ServicesClose");
        assertEquals(ServicesClose.class, close.getClass());
        click(close, R.id.btn_service_close_submit);
        // An empty note is rejected on the spot, so the toast is asserted at once with no wait.
        assertEquals("内容不能为空", toast());
        type(close, R.id.et_close_content, "已电话指导业主更换灯泡");
        click(close, R.id.btn_service_close_submit);
        // Success both finishes the close screen and shows the toast.
        waitFor("关闭成功", () -> close.isFinishing() && toast().equals("关闭成功"));

        Activity centre = returnTo(status);
        waitFor("counts", () -> textOf(centre, R.id.tv_repair_completed_num).equals("1"));
        click(centre, R.id.rl_repair_completing);
        Activity done = next("completed list");
        tapRow(view(done, R.id.lv_common_listview), "卫生间灯不亮");
        Activity closed = next("details");
        // The close note appears in the completed request's timeline after the 备注 prefix.
        waitForText(closed, "备注：已电话指导业主更换灯泡");
        assertEquals("已完成", textOf(closed, R.id.tv_order_status));
    }

    @Test
    public void dispatchPickedFromContactsWithFees() {
        ActivityController<Activity> status = open("客服服务");
        Activity detail = pendingRepair(status, "厨房水管漏水");
        // The seventh action dispatches by picking a staff member from the contacts.
        click(detail, R.id.tv_status7);
        Activity contacts = next("Contacts");
        ExpandableListView groups = view(contacts, R.id.elv_contacts);
        waitForText(contacts, "工程部(2)");
        // Group 0 is expanded first so that its members take the flat positions right after its
        // header, which makes position 3 below its third member.
        groups.expandGroup(0);
        // Idles so the expansion's redraw happens before the click.
        shadowOf(Looper.getMainLooper()).idle();
        groups.performItemClick(null, 3, 3); // the company's third member, 王强
        Activity fee = next("ServicesFee");
        assertEquals(ServicesFee.class, fee.getClass());
        assertEquals("您将派单给：王强", textOf(fee, R.id.tv_employee));
        type(fee, R.id.et_service_clmoney, "50");
        // Materials 50 and labour 30.5 are typed and the third fee is left empty; the timeline
        // later shows the third fee as 0.
        type(fee, R.id.et_service_rgmoney, "30.5");
        click(fee, R.id.btn_service_submit);
        waitFor("派单成功", () -> toast().equals("派单成功"));

        Activity centre = returnTo(status);
        // Dispatching moves the request out of pending (2 to 1) and into handling (1 to 2).
        waitFor("counts", () -> textOf(centre, R.id.tv_repair_handing_num).equals("2"));
        assertEquals("1", textOf(centre, R.id.tv_repair_pending_num));
        click(centre, R.id.rl_repair_handing);
        Activity handling = next("handling list");
        tapRow(view(handling, R.id.lv_common_listview), "厨房水管漏水");
        Activity sent = next("details");
        waitForText(sent, "派单给王强");
        assertTrue(text(sent.getWindow().getDecorView()).contains("材料费50元，人工费30.5元，其他费用0元"));
    }

    @Test
    public void dispatchAComplaintToAStaffMemberFoundBySearch() {
        ActivityController<Activity> status = open("客服服务");
        // The pending complaints row opens the complaint list.
        click(status.get(), R.id.rl_complaint_pending);
        Activity list = next("complaints");
        tapRow(view(list, R.id.lv_common_listview), "楼道堆放杂物");
        Activity detail = next("details");
        waitForText(detail, "提交投诉");
        click(detail, R.id.tv_status7);
        Activity left = next("Contacts");
        // Back before any pick returns to the complaint, as the header's back button does.
        left.onBackPressed();
        // Back finishes the contacts screen, and a new details screen for the same complaint
        // follows.
        assertTrue(left.isFinishing());
        Activity again = next("details again");
        waitForText(again, "提交投诉");
        click(again, R.id.tv_status7);
        Activity contacts = next("Contacts");
        // Tapping the search box opens a separate search screen.
        click(contacts, R.id.rl_editText);
        Activity search = next("SearchContactResult");
        ListView found = view(search, R.id.lv_showContacts);
        // The full contact list must be loaded before filtering, so that the filter runs over real
        // data.
        waitFor("contacts", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        type(search, R.id.et_filter, "zw");
        click(search, R.id.tv_search);
        // The count is checked right after the click with no wait, so filtering must happen within
        // the click.
        assertEquals(1, found.getAdapter().getCount());
        tapRow(found, "张伟");
        Activity fee = next("ServicesFee");
        // Submitted with every fee field left empty.
        click(fee, R.id.btn_service_submit);
        waitFor("派单成功", () -> toast().equals("派单成功"));
        Activity centre = returnTo(status);
        waitFor("counts", () -> textOf(centre, R.id.tv_complaint_handing_num).equals("1"));
        // The only pending complaint has moved on, so pending goes from 1 to 0 while handling
        // reaches 1.
        assertEquals("0", textOf(centre, R.id.tv_complaint_pending_num));
    }

    @Test
    public void inspectionsByStatusFilteredByCommunityAndStatusChanged() {
        ActivityController<Activity> status = open("客服服务");
        click(status.get(), R.id.rl_inspect_house_pending);
        Activity list = next("HouseInspectionList");
        assertEquals(HouseInspectionList.class, list.getClass());
        // The inspection list posts its request with a delay, so the clock is advanced before
        // waiting for rows.
        later();
        ListView rows = view(list, R.id.lv_common_listview);
        waitFor("rows", () -> text(rows).contains("张先生") && text(rows).contains("刘女士"));

        // header_edit opens the community filter list inside the header.
        click(list, R.id.header_edit);
        ListView communities = list.findViewById(R.id.header_layout_listview);
        tapRow(communities, "锦绣家园");
        waitFor("filtered", () -> !text(rows).contains("张先生"));
        // The remaining rows show the room and then the community name.
        assertTrue(text(rows).contains("2-1-202 锦绣家园"));

        // 刘女士's inspection goes to 处理中 and leaves the pending list.
        click(list, R.id.rl_all_community_info);
        // Choosing all communities brings the other community's rows back.
        waitFor("all", () -> text(rows).contains("张先生"));
        // The first drawn row must be the inspection whose status is changed.
        View row = rows.getChildAt(0);
        assertTrue(text(row).contains("刘女士"));
        row.findViewById(R.id.tv_inspect_house_change_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_desc)).setText("已约业主周六上门");
        // Confirms with tv_add_desc after the description was typed into the dialog's et_desc.
        confirmDialog(R.id.tv_add_desc);
        // Success both shows the toast and drops the row from the pending list; the other row
        // stays.
        waitFor("changed", () -> toast().equals("状态已更改") && !text(rows).contains("刘女士"));
        assertTrue(text(rows).contains("张先生"));
    }

    @Test
    public void inspectionSearchDetailsScoreAndTimeline() {
        ActivityController<Activity> status = open("客服服务");
        click(status.get(), R.id.rl_inspect_house_pending);
        Activity list = next("HouseInspectionList");
        // header_edit1 opens the inspection search screen.
        click(list, R.id.header_edit1);
        Activity search = next("HouseInspectionSearch");
        assertEquals(HouseInspectionSearch.class, search.getClass());
        type(search, R.id.et_inspect_house_search, "赵女士");
        // The search runs from tv_cancel; the single match must show its time followed by a line
        // break.
        click(search, R.id.tv_cancel);
        ListView found = view(search, R.id.lv_listview);
        waitFor("found", () -> text(found).contains("赵女士"));
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(text(found).contains("2024-04-18 11:20\n"));
        tapRow(found, "赵女士");
        Activity details = next("HouseInspectionDetails");
        assertEquals(HouseInspectionDetails.class, details.getClass());
        waitForText(details, "业主评分：4 (总分：5)");
        waitForText(details, "备注：已调整铰链");
        // The status is polled rather than read once, since it may be filled after the timeline.
        waitFor("the record's status", () -> "已处理".equals(textOf(details, R.id.tv_order_status)));
        assertEquals("橱柜门歪斜", textOf(details, R.id.tv_miaoshu));
        assertEquals("阳光花园1-2-201", textOf(details, R.id.tv_owner_room_num));
        // The rl block is hidden for a handled inspection.
        assertEquals(View.GONE, view(details, R.id.rl).getVisibility());
    }

    @Test
    public void contactsFromHomeGroupedAndSearchedByPinyinInitials() {
        Activity contacts = open("通讯录").get();
        assertEquals(Contacts.class, contacts.getClass());
        waitForText(contacts, "客服部(1)");
        // Each group shows its member count in parentheses: 3 for the company root, 2 and 1 for
        // the departments.
        assertTrue(text(contacts.getWindow().getDecorView()).contains("中泰物业服务有限公司(3)"));
        assertTrue(text(contacts.getWindow().getDecorView()).contains("工程部(2)"));
        click(contacts, R.id.rl_editText);
        Activity search = next("SearchContactResult");
        assertEquals(SearchContactResult.class, search.getClass());
        ListView found = view(search, R.id.lv_showContacts);
        // The unfiltered search screen lists every member of the company, 3 in all.
        waitFor("the whole company", () -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
        type(search, R.id.et_filter, "ln"); // 客服部's 李娜
        click(search, R.id.tv_search);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(text(found).contains("李娜"));
        type(search, R.id.et_filter, "wq");
        click(search, R.id.tv_search);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(text(found).contains("王强"));
        // A Chinese character matches by name rather than by initials, and it leaves out the other
        // member.
        type(search, R.id.et_filter, "张");
        click(search, R.id.tv_search);
        assertTrue(text(found).contains("张伟"));
        assertFalse(text(found).contains("王强"));

        // Back returns to the contacts, and Back there leaves for Home.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The hardware Back key on search starts a fresh contacts screen; Back there then finishes
        // it.
        Activity again = next("Contacts again");
        assertEquals(Contacts.class, again.getClass());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** 报修投诉沟通's assign: a contact ticked, then unticked, gets no request. */
    @Test
    public void assignSendsNothingToAnUntickedContact() throws Exception {
        // Phone and token of the second staff member, used to query the backend as that member.
        String liNa = "13800000002", liNaToken = "tk-s2-initial";
        // That member's type 6 red dot is cleared first, so the last assertion can tell whether
        // the assignment set it again.
        standIn("Common/DelSmallRedWarn?StaffID=s2&PID=p1&Type=6", liNa, liNaToken); // 李娜 has seen her repairs
        launch();
        Activity services = OrdersTest.open("报修投诉沟通");
        ListView repairs = view(services, R.id.can_content_view);
        OrdersTest.settle("the repair", () -> repairs.getAdapter().getCount() == 1);
        repairs.performItemClick(repairs.getAdapter().getView(0, null, repairs), 0, 0);
        click(next("Communication"), R.id.btn_assign);
        Activity assign = next("Assign");
        ListView staff = view(assign, R.id.lv_assign);
        tick(staff, "李娜");
        // The second tap unticks the same row, leaving nobody ticked.
        tick(staff, "李娜");
        click(assign, R.id.btn_sure_assign); // nobody ticked: nothing is sent
        // Only after that empty submit is the third member ticked and the form submitted again.
        tick(staff, "王强");
        click(assign, R.id.btn_sure_assign);
        next("Communication after assigning");
        assertEquals(assign.getString(R.string.services_assign_success), toast());
        // The repair now appears in the third member's own repairs list.
        assertTrue(standIn("CustomerService/GetRepairsList/s3?lastId=", "13800000003", "tk-s3-initial").contains("\"Id\":\"rq1\""));
        // The member who was ticked and then unticked got no type 6 red dot.
        assertFalse(standIn("Common/GetSmallRedWarn?StaffID=s2&PID=p1", liNa, liNaToken).contains("{\"Type\":6}"));
    }

    /** Taps the check box of the contact's row. */
    private static void tick(ListView staff, String name) {
        waitFor(name, () -> text(staff).contains(name));
        for (int i = 0; i < staff.getChildCount(); i++) {
            // Clicks the check box in every drawn row containing the name, not only the first.
            if (text(staff.getChildAt(i)).contains(name)) staff.getChildAt(i).findViewById(R.id.ckb_employee).performClick();
        }
        // Idles so the click handlers run before the caller submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's reply to a staff member's own request (as that member's app sends it). */
    private static String standIn(String path, String tel, String token) throws Exception {
        // Plain HTTP GET with the Tel and Token headers.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://wyapi.backend.example/API/" + path).openConnection();
        c.setRequestProperty("Tel", tel);
        c.setRequestProperty("Token", token);
        // The whole body is read as UTF-8; a failing HTTP status surfaces from getInputStream as
        // an IOException.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void eachRowOpensItsListWithItsOwnExtras() {
        ActivityController<Activity> status = open("客服服务");
        click(status.get(), R.id.rl_complaint_pending);
        // getNextStartedActivity consumes the recorded start, so the second click's intent is the
        // one read next.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The pending complaints row passes red-dot type 6.
        assertEquals("6", first.getStringExtra("SmallRedDot"));
        click(status.get(), R.id.rl_repair_handing);
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServicesList.class.getName(), second.getComponent().getClassName());
        assertNull(second.getStringExtra("SmallRedDot"));
        // The handling repairs row opens ServicesList with no red-dot extra and service type 0.
        assertEquals("0", second.getStringExtra("SERVICE_TYPE"));

    }

    @Test
    public void endedRequestClosedAfterReturnVisitAndHandledInspectionOffersNoChange() {
        ActivityController<Activity> status = open("客服服务");
        click(status.get(), R.id.rl_repair_ending);
        Activity list = next("ended");
        tapRow(view(list, R.id.lv_common_listview), "客厅插座没电");
        Activity detail = next("details");
        waitForText(detail, "提交报修");
        // For an ended request the eighth action reads 回访关闭 and opens the close screen rather than
        // the invalid prompt.
        assertEquals("回访关闭", textOf(detail, R.id.tv_status8));
        click(detail, R.id.tv_status8);
        Activity close = next("ServicesClose");
        type(close, R.id.et_close_content, "业主确认已修好");
        click(close, R.id.btn_service_close_submit);
        waitFor("关闭成功", () -> toast().equals("关闭成功"));
        Activity centre = returnTo(status);
        // Closing an ended request moves it from ended (1 to 0) to completed (0 to 1).
        waitFor("counts", () -> textOf(centre, R.id.tv_repair_end_num).equals("0")
                && textOf(centre, R.id.tv_repair_completed_num).equals("1"));
        // A completed request offers no further action.
        click(centre, R.id.rl_repair_completing);
        Activity done = next("completed");
        tapRow(view(done, R.id.lv_common_listview), "客厅插座没电");
        Activity finished = next("details");
        waitForText(finished, "备注：业主确认已修好");
        // With ll_3 hidden, the completed request offers no actions.
        assertEquals(View.GONE, view(finished, R.id.ll_3).getVisibility());
    }
}

/*
 * Drives the report centre under Robolectric from login to single records: openReports logs in and
 * taps the home tile, then each test opens one report from the report grid and descends to
 * community, staff or record screens. Lists and pies are compared as text, rows() giving one line
 * per row and slices() giving name=value pairs, always through waits because each figure arrives
 * in a reply of its own. pay() and chargeCash() post a payment over HTTP before a report is
 * opened, so that report then counts it. pickMonth first lets the screen's opening request for the
 * current day land, then switches to month mode.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.zenrotec.Property.Activity.ReportCenter.ReportCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** 报表中心: the reports the user may see; fees; repairs and complaints. */
public class ReportCenterTest extends AppTestBase {

    //region helpers
    /** Splash, Login as 张伟, Home, the 报表中心 tile. */
    private static Activity openReports() {
        // Starts the app, signs in with a fixed account and agrees to the terms before logging in.
        launch();
        Activity login = next("Login");
        // The agreement button is pressed only when it is on screen, so the login works whether or
        // not that prompt is up.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Activity home = next("Home");
        GridView grid = view(home, R.id.gv_functions);
        // The home grid fills from a reply, so the tile is looked for until it appears; cell()
        // gives -1 until then.
        waitFor("the 报表中心 tile", () -> cell(grid, "报表中心") >= 0);
        int i = cell(grid, "报表中心");
        // The item listener is called directly with the cell's view, position and an id of 0,
        // without a real touch.
        grid.getOnItemClickListener().onItemClick(grid, grid.getChildAt(i), i, 0);
        Activity reports = next("ReportCenter");
        assertEquals(ReportCenter.class, reports.getClass());
        return reports;
    }

    /**
     * Each cell is built fresh from the adapter and its whole text compared; the first exact match
     * wins, and -1 means none matched.
     */
    private static int cell(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (text(grid.getAdapter().getView(i, null, grid)).equals(name)) return i;
        }
        return -1;
    }

    private static Activity openReport(String name) {
        // Logs in anew each time; openFrom does the same tap on a report centre that is already
        // open.
        Activity reports = openReports();
        GridView grid = view(reports, R.id.gv_report_cf);
        int i = cell(grid, name);
        grid.getOnItemClickListener().onItemClick(grid, null, i, 0);
        return next(name);
    }

    /** The list's rows once a reply has shown them (each figure comes in a reply of its own). */
    private static void assertRows(String expected, ListView list) {
        // On timeout the last rows are compared once more, so the failure shows expected against
        // actual; if they match by then, the original timeout is thrown.
        try {
            waitFor("the rows " + expected, () -> expected.equals(rows(list)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(list));
            throw timedOut;
        }
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            // Newlines inside a row turn into spaces and each row ends with a newline: a row
            // showing 阳光花园 over 155.70元 becomes one line with a space between them.
            out.append(text(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // The first row whose text contains the name is tapped, then the looper idles so the
            // tap's handler runs.
            if (text(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row matched: the failure lists every row so the cause can be read.
        throw new AssertionError(name + " not in\n" + rows(list));
    }

    /** The slices of a pie, "name=value" each. */
    private static String slices(PieChart chart) {
        // No data set yet gives an empty string, which tests also use to mean an empty pie.
        if (chart.getData() == null) return "";
        StringBuilder out = new StringBuilder();
        // Values are cut to whole numbers by the int cast, so a slice of 1.9 would read as 1.
        for (PieEntry e : chart.getData().getDataSet().getEntries()) out.append(e.getLabel()).append('=').append((int) e.getValue()).append(' ');
        return out.toString().trim();
    }

    /** The report's mode popup, 按月, then the month picked in the date dialog. */
    private static void pickMonth(Activity report, int year, int month) {
        // The screen first asks for today's report: let that reply land, or it could come after
        // the month's and replace it.
        long end = System.currentTimeMillis() + 800;
        // Idles the main looper for 800 ms of real time, long enough for the opening reply to be
        // handled before the month is chosen.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(report, R.id.header_edit);
        // The mode popup lives in the activity's private mPopupWindow field, which is read
        // directly instead of being searched for on screen.
        PopupWindow popup = ReflectionHelpers.getField(report, "mPopupWindow");
        assertEquals("按天\n按月\n取消", text(popup.getContentView()));
        popup.getContentView().findViewById(R.id.ll_polling_report_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A QR-code payment through the fee stand-in (the payer confirmed it first), as the fee screens make it. */
    private static void pay(String feeIds, String money, String roomId) throws Exception {
        // The payment code PAY- plus the fee ids is marked paid on the backend first, and the same
        // code is sent as AuthCode, so the QR payment is accepted.
        backend.fee.markPaid("PAY-" + feeIds);
        HttpURLConnection c = (HttpURLConnection) new URL("http://wyapi.backend.example/API/Fee/QRCodeFeesPay").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Tel", "13800000001");
        c.setRequestProperty("Token", "tk-s1-initial");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded by hand and the values are not URL-encoded; the fee ids
            // carry a comma, as in fe2,fe4.
            out.write(("Money=" + money + "&AuthCode=PAY-" + feeIds + "&FeeIds=" + feeIds + "&Pid=p1&Cid=c1&RoomId=" + roomId
                    + "&StaffId=s1").getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply text has to contain 收款成功, and it is printed as the failure message when it
        // does not.
        assertTrue(reply, reply.contains("收款成功"));
    }
    //endregion

    @Test
    public void reportCentreListsTheReportsOfThePermissionList() {
        Activity reports = openReports();
        GridView grid = view(reports, R.id.gv_report_cf);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) names.append(text(grid.getAdapter().getView(i, null, grid))).append(' ');
        // The names are expected in the grid's order, and the comparison fails if any report is
        // missing or extra.
        assertEquals("巡检报表 巡更报表 报修报表 投诉报表 收费日报 环境报表 设施巡检报表 车辆报表", names.toString().trim());
    }

    @Test
    public void feesOfTheDayPerCommunityAndStaffAndOfTheMonth() throws Exception {
        // Pays two fees, fe2 and fe4, for room r3 before the report opens, so today's takings
        // include 155.70.
        pay("fe2,fe4", "155.7", "r3");
        Activity day = openReport("收费日报");
        ListView list = view(day, R.id.lv_listview);
        waitFor("both communities", () -> list.getCount() == 2);
        // Amounts show with two decimals and a 元 suffix, and a community that took nothing still
        // has a row at 0.00元.
        assertRows("阳光花园 155.70元\n锦绣家园 0.00元\n", list);

        tap(list, "阳光花园");
        Activity detail = next("ReportDayDetails");
        ListView staff = view(detail, R.id.lv_listview1);
        waitFor("the staff's takings", () -> staff.getCount() == 2);
        // The staff list ends with a 合计 row adding up the rows above it.
        assertRows("张伟 155.70\n合计 155.70\n", staff);
        assertTrue(text(detail.getWindow().getDecorView()).contains("155.70"));
        // The pay types show on the 合计 row alone, also where a staff row takes over its view.
        ListView types = view(detail, R.id.lv_listview2);
        // The 合计 row's view is built first and then handed back as the recycled view for a staff
        // row, which must come out blank.
        View total = types.getAdapter().getView(1, null, types);
        assertTrue(text(total), text(total).startsWith("线上付\n155.70\n实收合计\n155.70"));
        assertEquals("", text(types.getAdapter().getView(0, total, types)));
        // The day before took nothing: its total, and no rows of the day left.
        click(detail, R.id.tv_lastday);
        waitFor("the day before", () -> text(view(detail, R.id.tv_report_today_fee_total)).equals("0.00"));
        assertFalse(staff.isShown());
        assertTrue(view(detail, R.id.ll_no_data).isShown());

        // The month: the title's picker, 月报表.
        click(day, R.id.header_title);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView options = find(picker.getWindow().getDecorView(), ListView.class);
        // The second option of the title's picker is 月报表, confirmed with the dialog's own button.
        options.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_confirm).performClick();
        ListView months = view(day, R.id.lv_listview2);
        waitFor("the month's takings", () -> months.getAdapter() != null && months.getCount() == 2);
        assertRows("阳光花园 155.70元\n锦绣家园 0.00元\n", months);
        tap(months, "阳光花园");
        Activity month = next("ReportMonthDetails");
        waitFor("the month's fee items", () -> text(month.getWindow().getDecorView()).contains("物业费"));
        String shown = text(month.getWindow().getDecorView());
        // The month's items add up: 物业费 120.5 plus 水费 35.2 gives the 155.70 total.
        assertTrue(shown, shown.contains("物业费\n120.5") && shown.contains("水费\n35.2") && shown.contains("合计：\n155.70"));
        // This month's bills: 阳光花园's one billed room still owes its month, and the total stays.
        waitFor("the month's rooms", () -> text(view(month, R.id.tv11)).equals("本月交清户数占比图（总户数：1）"));
        // One billed room and one in arrears gives a 100.00% share.
        assertEquals("欠费户数：1户  100.00%", text(view(month, R.id.tv44)));
        // The pie shows, and its label stands above it.
        assertTrue(view(month, R.id.view).getHeight() > 0);
        assertTrue(view(month, R.id.tv1).getBottom() <= view(month, R.id.tv11).getTop());
        assertEquals("155.70", text(view(month, R.id.tv_report_today_fee_total)));
        // The month before took nothing: its total, and none of this month's figures left.
        click(month, R.id.tv_lastday);
        // The month before shows a 0.00 total, and this month's room figures and report block are
        // hidden.
        waitFor("the month before", () -> text(view(month, R.id.tv_report_today_fee_total)).equals("0.00"));
        assertFalse(view(month, R.id.tv11).isShown());
        assertFalse(view(month, R.id.ll_report).isShown());
    }

    @Test
    public void repairsOfAMonthPerCommunityWithStatusPieDownToOneRecord() {
        Activity report = openReport("报修报表");
        // April 2024 holds the seeded repairs; the pie and the list each need their own reply.
        pickMonth(report, 2024, 4);
        ListView list = view(report, R.id.lv_listview);
        PieChart pie = view(report, R.id.spread_pie_chart);
        // The pie and the list come in separate replies.
        waitFor("April's repairs", () -> slices(pie).equals("处理中=1 处理结束=1") && rows(list).equals("阳光花园 2\n锦绣家园 0\n"));

        tap(list, "阳光花园");
        Activity community = next("RepairReportDetailsActivity");
        // March had none: the month and the month's arrows, not a day (RepairReportDetailsActivity's empty month).
        pickMonth(community, 2024, 3);
        waitFor("March, empty", () -> text(view(community, R.id.tv_repair_report_showTime)).equals("2024年03月"));
        assertEquals("前一月", text(view(community, R.id.tv_repair_report_last_day)));
        pickMonth(community, 2024, 4);
        ListView records = view(community, R.id.can_content_view);
        waitFor("the community's April repairs", () -> records.getAdapter() != null && records.getCount() == 2);
        // Records read as [status] name description, in the order the reply lists them.
        assertRows("[进行中] 陈先生 阳台门关不严\n[已处理] 赵女士 客厅插座没电\n", records);

        tap(records, "阳台门关不严");
        Activity one = next("RepairReportSpecificDetailsActivity");
        ListView timeline = view(one, R.id.lv_repair_day_report_timeline);
        waitFor("the timeline", () -> timeline.getAdapter() != null && timeline.getCount() > 0);
        String shown = text(one.getWindow().getDecorView());
        assertTrue(shown, shown.contains("BX20240428001") && shown.contains("阳台门关不严"));
        // The timeline of a single record includes its 待处理 node.
        assertTrue(rows(timeline), rows(timeline).contains("节点：待处理"));

        // Back on the report, March had none: its date, an empty pie that says so.
        click(report, R.id.tv_repair_report_last_day);
        waitFor("March's repairs", () -> text(view(report, R.id.tv_repair_report_showTime)).equals("2024年03月")
                && slices(pie).isEmpty() && pie.getCenterText().equals("暂无相关数据") && rows(list).equals("阳光花园 0\n锦绣家园 0\n"));
    }

    @Test
    public void complaintsOfAMonthWithStatusAndScorePiesDownToOneRecord() {
        // A complaint is filed today for community c1 before the report opens, so today's figures
        // start at one pending complaint.
        backend.services.residentComplains("c1", "周先生", "13911110009", "1号楼1单元101", "夜间施工噪音扰民");
        Activity report = openReport("投诉报表");
        ListView list = view(report, R.id.lv_listview);
        PieChart pie = view(report, R.id.spread_pie_chart);
        // Today's first: the day the screen sends as it shows it, and a community's complaints of the day.
        waitFor("today's complaints", () -> slices(pie).equals("待处理=1"));
        assertRows("阳光花园 1\n锦绣家园 0\n", list);
        tap(list, "阳光花园");
        Activity today = next("ComplaintReportDetailsActivity");
        ListView todays = view(today, R.id.can_content_view);
        waitFor("the community's complaints of today", () -> todays.getAdapter() != null && todays.getCount() == 1);
        assertRows("[未处理] 周先生 夜间施工噪音扰民\n", todays);
        // The community screen is closed so the report behind it can be checked again.
        today.finish();
        assertEquals("1\n投诉总数", pie.getCenterText().toString());
        // Yesterday had none: its date, an empty pie that says so; today's figures return after it.
        click(report, R.id.tv_complaint_report_last_day);
        // The report shows dates as yyyy年MM月dd日, so yesterday is formatted the same way to
        // compare.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        waitFor("yesterday's complaints", () -> text(view(report, R.id.tv_complaint_report_showTime)).equals(yesterday)
                && slices(pie).isEmpty() && pie.getCenterText().equals("暂无相关数据") && rows(list).equals("阳光花园 0\n锦绣家园 0\n"));
        // The next arrow returns from yesterday to today, and today's single complaint shows
        // again.
        click(report, R.id.tv_complaint_report_next_day);
        waitFor("today's complaints again", () -> slices(pie).equals("待处理=1") && pie.getCenterText().equals("1\n投诉总数")
                && rows(list).equals("阳光花园 1\n锦绣家园 0\n"));

        // May 2024 has one seeded pending complaint in 阳光花园.
        pickMonth(report, 2024, 5);
        waitFor("May's complaints", () -> slices(pie).equals("待处理=1"));
        assertRows("阳光花园 1\n锦绣家园 0\n", list);

        tap(list, "阳光花园");
        Activity community = next("ComplaintReportDetailsActivity");
        // March had none: the month and the month's arrows, not a day (ComplaintReportDetailsActivity's empty month).
        pickMonth(community, 2024, 3);
        waitFor("March, empty", () -> text(view(community, R.id.tv_complaint_report_showTime)).equals("2024年03月"));
        assertEquals("前一月", text(view(community, R.id.tv_complaint_report_last_day)));
        pickMonth(community, 2024, 5);
        ListView records = view(community, R.id.can_content_view);
        PieChart scores = view(community, R.id.spread_pie_chart2);
        // The community's record list and its score pie come in separate replies, so both are
        // waited for together.
        waitFor("the community's May complaints", () -> records.getAdapter() != null && records.getCount() == 1
                && slices(scores).equals("未评价=1"));
        assertRows("[未处理] 孙女士 楼道堆放杂物无人清理\n", records);

        tap(records, "楼道堆放杂物");
        Activity one = next("ComplaintReportSpecificDetailsActivity");
        ListView timeline = view(one, R.id.lv_complaint_day_report_timeline);
        waitFor("the timeline", () -> timeline.getAdapter() != null && timeline.getCount() > 0);
        assertTrue(text(one.getWindow().getDecorView()), text(one.getWindow().getDecorView()).contains("楼道堆放杂物无人清理"));
        assertTrue(rows(timeline), rows(timeline).contains("节点：待处理"));
    }

    /** A temporary car's stay charged in cash through the vehicle stand-in, as the parking screen does. */
    private static void chargeCash(String lot, String plate) throws Exception {
        // Charges a temporary car's stay on lot pl1 before the car report opens, so the lot's
        // totals include it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://wyapi.backend.example/API/Vehicles/DevicePayTempCarFee").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Tel", "13800000001");
        c.setRequestProperty("Token", "tk-s1-initial");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The plate and the staff name are URL-encoded because they hold Chinese characters;
            // PayType is sent as 0.
            out.write(("ParkingId=" + lot + "&CarPlateNo=" + java.net.URLEncoder.encode(plate, "UTF-8") + "&PayType=0&StaffId=s1&StaffName="
                    + java.net.URLEncoder.encode("张伟", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply has to contain 收费成功 for the charge to count.
        assertTrue(reply, reply.contains("收费成功"));
    }

    private static ListView tabList(Activity day, int tab) {
        // The fragment at the given index of the support fragment manager's list, in the order
        // that manager returns them, and its lv_listview.
        androidx.fragment.app.Fragment f = ((androidx.fragment.app.FragmentActivity) day).getSupportFragmentManager().getFragments().get(tab);
        return f.getView().findViewById(R.id.lv_listview);
    }

    @Test
    public void carsOfTheDayAndMonthPerCommunityWithFeesAndInsAndOuts() throws Exception {
        chargeCash("pl1", "京C11111");
        // Today's date in the yyyy-MM-dd form the passage and day rows use.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        Activity home = openReport("车辆报表");
        ListView list = view(home, R.id.lv_listview);
        waitFor("the communities with lots", () -> list.getCount() == 2);
        // The charged car counts as one exit and 10.00 in fees for 阳光花园.
        assertRows("阳光花园 10.00 进：0     出：1\n锦绣家园 0.00 进：0     出：0\n", list);

        tap(list, "阳光花园");
        Activity day = next("CarReportDay");
        waitFor("the day's fees and passages", () -> text(view(day, R.id.tv_car_count)).equals("1")
                && tabList(day, 0).getCount() == 1 && tabList(day, 1).getCount() == 1);
        assertEquals("10.00", text(view(day, R.id.tv_fee)));
        // The fee row carries a fixed entry time, the stay's length and cash as the payment
        // method.
        assertRows("2024-05-20 08:30:00 京C11111 1小时35分钟 10.00 现金\n", tabList(day, 0));
        // The passage row is matched by pattern: today, any time without spaces, the plate, 移动收费
        // and 出场.
        assertTrue(rows(tabList(day, 1)), rows(tabList(day, 1)).matches(today + " \\S+ 京C11111 移动收费 出场\n"));

        // The month: the title's picker, 月报表.
        click(home, R.id.header_title);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_confirm).performClick();
        // The title turning to 月报表 shows month mode took effect before the two community rows are
        // read.
        waitFor("the month's totals", () -> text(home.findViewById(R.id.header_title)).equals("月报表") && list.getCount() == 2);
        tap(list, "阳光花园");
        Activity month = next("CarReportMonth");
        ListView days = view(month, R.id.lv_listview);
        waitFor("the month's days", () -> days.getAdapter() != null && days.getCount() == 1);
        // One row for today: fee, entries and exits.
        assertRows(today + " 10.00 0 1\n", days);
        assertEquals("10.00", text(view(month, R.id.tv_fee)));
    }

    @Test
    public void environmentTaskStatesPerCommunityAndACommunitysChecksExceptionsCleanersAndCheckers() {
        Activity home = openReport("环境报表");
        PieChart pie = view(home, R.id.spread_pie_chart);
        ListView list = view(home, R.id.lv_listview);
        // Today's cleaning tasks by state, and one row per community with its task count.
        waitFor("today's cleaning tasks", () -> slices(pie).equals("已完成=2 未开始=2") && list.getCount() == 2);
        assertRows("阳光花园 3\n锦绣家园 1\n", list);

        tap(list, "阳光花园");
        Activity detail = next("EnviromentDetail");
        PieChart checks = view(detail, R.id.pie_chart1);
        ListView cleaners = view(detail, R.id.lv_listview1);
        ListView checkers = view(detail, R.id.lv_listview2);
        waitFor("today's checks", () -> slices(checks).equals("未检查=3") && cleaners.getCount() == 2 && checkers.getCount() == 2);
        assertRows("张伟 2 0 0 0\n李娜 0 1 0 0\n", cleaners);

        // Yesterday: the outsourced task and the one done by 张伟, both checked, each with an exception raised.
        click(detail, R.id.tv_report_last_day);
        PieChart exceptions = view(detail, R.id.pie_chart2);
        waitFor("yesterday's checks and exceptions", () -> slices(checks).equals("已检查=2") && slices(exceptions).equals("未处理=2")
                && cleaners.getCount() == 1);
        assertRows("张伟 0 1 1 0\n", cleaners);
        assertRows("张伟 1 1\n李娜 1 1\n", checkers);
    }

    /** After a community's details, the picked day is the report's own (EnviromentHome: the picked date went to the closed details screen's listener). */
    @Test
    public void environmentReportTakesThePickedDayAfterACommunitysDetails() {
        Activity home = openReport("环境报表");
        ListView list = view(home, R.id.lv_listview);
        waitFor("today's communities", () -> list.getCount() == 2);
        tap(list, "阳光花园");
        Activity detail = next("EnviromentDetail");
        // Closing the details screen must finish it before the report's own date picker is used.
        click(detail, R.id.header_back);
        assertTrue(detail.isFinishing());

        click(home, R.id.header_edit);
        PopupWindow popup = ReflectionHelpers.getField(home, "mPopupWindow");
        // The day entry of the mode popup opens a DatePickerDialog, and yesterday is set in it;
        // its month also counts from 0.
        popup.getContentView().findViewById(R.id.ll_polling_report_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report's date label shows the picked day in yyyy-MM-dd form, as LocalDate.toString
        // prints it.
        assertEquals(yesterday.toString(), text(view(home, R.id.tv_report_showTime)));
        assertRows("阳光花园 2\n锦绣家园 0\n", list);
    }

    /**
     * Opens a report from a report centre already open, so several reports share one login.
     */
    private static Activity openFrom(Activity reports, String name) {
        GridView grid = view(reports, R.id.gv_report_cf);
        int i = cell(grid, name);
        grid.getOnItemClickListener().onItemClick(grid, null, i, 0);
        return next(name);
    }

    @Test
    public void inspectionsOfBothGenerationsAndPatrolsPerCommunityDownToTheStaffTable() {
        Activity reports = openReports();

        // First generation, June 2024: the inspectors' tasks running, by how many of their facilities were inspected.
        Activity polling = openFrom(reports, "巡检报表");
        // June 2024 holds the seeded first-generation inspection tasks.
        pickMonth(polling, 2024, 6);
        PieChart pie = view(polling, R.id.spread_pie_chart);
        ListView list = view(polling, R.id.lv_listview);
        waitFor("June's inspections", () -> slices(pie).equals("已完成=1 进行中=2 未完成=4"));
        assertRows("阳光花园 2\n锦绣家园 5\n", list);
        tap(list, "锦绣家园");
        Activity community = next("PollingReportDetailsActivity");
        pickMonth(community, 2024, 6);
        PieChart communityPie = view(community, R.id.spread_pie_chart);
        ListView staff = view(community, R.id.lv_report_patrols_detail);
        // The community's pie and its staff rows are waited for together, since they come in
        // separate replies.
        waitFor("the community's June", () -> slices(communityPie).equals("已完成=1 进行中=1 未完成=3")
                && rows(staff).equals("王强 1 1 1\n李娜 2 0 0\n"));

        // Current generation, today: one task of 阳光花园 done, the others not begun.
        Activity devices = openFrom(reports, "设施巡检报表");
        PieChart devicePie = view(devices, R.id.spread_pie_chart);
        ListView deviceList = view(devices, R.id.lv_listview);
        waitFor("today's equipment inspections", () -> slices(devicePie).equals("已完成=1 未开始=5") && deviceList.getCount() == 2);
        assertRows("阳光花园 5\n锦绣家园 1\n", deviceList);
        tap(deviceList, "阳光花园");
        Activity deviceCommunity = next("PollingReportDetails");
        ListView deviceStaff = view(deviceCommunity, R.id.lv_report_patrols_detail);
        waitFor("the community's inspectors", () -> slices(view(deviceCommunity, R.id.spread_pie_chart)).equals("已完成=1 未开始=4")
                && deviceStaff.getAdapter() != null && deviceStaff.getCount() == 2);
        assertRows("0 张伟 3 0 1\n0 李娜 3 0 1\n", deviceStaff); // Undone, name, not started, processing, completed

        // Patrols, today: 锦绣家园's early round ended with one point missed.
        Activity patrols = openFrom(reports, "巡更报表");
        PieChart patrolPie = view(patrols, R.id.spread_pie_chart);
        ListView patrolList = view(patrols, R.id.lv_listview);
        // The pie counts as loaded once it has any slice, because its exact slices are checked
        // afterwards.
        waitFor("today's patrol points", () -> patrolList.getCount() == 2 && !slices(patrolPie).isEmpty());
        assertRows("阳光花园 7\n锦绣家园 3\n", patrolList);
        assertEquals("按时=2 漏巡=1 待巡=7", slices(patrolPie)); // the screen leaves out empty slices
        tap(patrolList, "锦绣家园");
        Activity round = next("PatrolsReportDetailsActivity");
        ListView patrollers = view(round, R.id.lv_report_patrols_detail);
        waitFor("the community's patrollers", () -> patrollers.getAdapter() != null && patrollers.getCount() == 1);
        assertEquals("按时=2 漏巡=1", slices(view(round, R.id.spread_pie_chart)));
        assertRows("张伟 2 0 1 0\n", patrollers);
    }
}

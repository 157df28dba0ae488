/*
 * Robolectric tests drive the meter screens as a user would: reading one meter online, refusing
 * bad readings, reading a cached building offline and uploading it, and building and reading
 * new-meter tasks through to history. Each test walks screens with the helpers at the end. Those
 * helpers find a list row by its shown text, click it, idle the main looper and take the next
 * started intent off the application's queue. That queue is shared state: every start a step
 * causes must be consumed by `next` or `started`, or a later step picks up the wrong screen.
 * Expected values such as the last readings 120.5, 800 and 3500 are the fixture data the screens
 * load.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.MeterReading.AddMeterDegree;
import com.zenrotec.Property.Activity.MeterReading.CachePageBuildingList;
import com.zenrotec.Property.Activity.MeterReading.CommunityList;
import com.zenrotec.Property.Activity.MeterReading.MeterList;
import com.zenrotec.Property.Activity.MeterReading.MeterRecord;
import com.zenrotec.Property.Activity.MeterReading.UploadFailDataList;
import com.zenrotec.Property.Activity.NewMeter.HomePageLists;
import com.zenrotec.Property.Activity.NewMeter.TaskDetails;
import com.zenrotec.Property.Activity.NewMeter.WritingMeterReading;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Meter reading (抄表: room by room, online and offline) and new-meter tasks (新抄表). */
public class MeterTest extends AppTestBase {

    /** Community, building, unit, room, meter; a reading shows in the meter's record and is deleted. */
    @Test
    public void readingShowsInTheRecordAndIsDeleted() {
        // Room 101 holds a forward water meter. Its last reading, 120.5, is the base the new
        // reading is checked against.
        Activity meters = roomMeters("101");
        Activity add = tap(meters, R.id.lv_meter_reading_meter_list, "水表");
        assertEquals(AddMeterDegree.class, add.getClass());
        // The screen loads the meter asynchronously. The other labels are read only after this
        // wait, so they are never compared against unfilled fields.
        waitFor("the meter", () -> label(add, R.id.tv_meter_reading_lastrecord).equals("120.5"));
        assertEquals("SB-1101", label(add, R.id.tv_meter_reading_no));
        assertEquals("2024-05-31", label(add, R.id.tv_meter_reading_lastrecordtime));
        assertEquals("正转", label(add, R.id.tv_meter_is_forward));
        // 131.5 is above 120.5, as a forward meter needs, so the reading is accepted and the
        // screen finishes before the toast is checked.
        type(add, R.id.et_meter_reading_currentread, "131.5");
        click(add, R.id.btn_meter_reading_comfirm);
        waitFor("the reading stored", add::isFinishing);
        assertEquals("抄表成功", toast());

        // Reopening the same meter reloads it. A last reading of 131.5 dated today shows the
        // stored reading became the latest.
        Activity again = tap(meters, R.id.lv_meter_reading_meter_list, "水表");
        waitFor("the new last reading", () -> label(again, R.id.tv_meter_reading_lastrecord).equals("131.5"));
        assertEquals(today(), label(again, R.id.tv_meter_reading_lastrecordtime));
        click(again, R.id.header_edit);
        Activity record = next("MeterRecord");
        assertEquals(MeterRecord.class, record.getClass());
        ListView rows = view(record, R.id.can_content_view);
        waitFor("the records", () -> count(rows) == 3);
        // A row reads meter, date, current reading, previous reading, payment state. Row 0 is the
        // new reading and row 2 the oldest, paid one.
        assertEquals("水表\n" + today() + "\n131.5\n120.5\n未缴费", row(rows, 0));
        assertEquals("水表\n2024-04-30\n98\n75.5\n已缴费", row(rows, 2));

        // A long press asks for confirmation, and confirm presses its positive button. Only the
        // unpaid new reading is deleted, and the same list drops to two rows.
        longPress(rows, 0);
        confirm();
        waitFor("the deletion", () -> toast().equals("删除成功"));
        assertEquals(2, count(rows));
        click(again, R.id.header_edit);
        // The record list is opened again so its rows come from a fresh load rather than the
        // already-updated list.
        ListView left = view(next("MeterRecord"), R.id.can_content_view);
        waitFor("the records left", () -> count(left) == 2);
        assertTrue(row(left, 0).contains("2024-05-31\n120.5\n98"));
    }

    /** A reading must move the meter's way and stay in range; a paid reading cannot be deleted. */
    @Test
    public void readingsTheMeterCannotTakeAreRefused() {
        Activity meters = roomMeters("101");
        Activity forward = tap(meters, R.id.lv_meter_reading_meter_list, "水表");
        waitFor("the meter", () -> label(forward, R.id.tv_meter_reading_lastrecord).equals("120.5"));
        // Each pair is an input and the toast it must raise. 120.5 equals the last reading, 10000
        // is out of range, and ".5" is refused as malformed.
        String[][] refused = {{"120.5", "本次读数应大于上次读数"}, {"10000", "读数超出正常范围，请确认"}, {".5", "本次抄表数有误，请填写正确读数"}};
        for (String[] r : refused) {
            type(forward, R.id.et_meter_reading_currentread, r[0]);
            click(forward, R.id.btn_meter_reading_comfirm);
            // The input is passed as the assertion message so a failure names its case. The toast
            // is checked at once after the click, without waiting.
            assertEquals(r[0], r[1], toast());
        }
        click(forward, R.id.header_edit);
        ListView rows = view(next("MeterRecord"), R.id.can_content_view);
        waitFor("the records", () -> count(rows) == 2);
        longPress(rows, 1); // 2024-04-30, paid
        confirm();
        // The paid record raises a refusal after confirming, and the count stays at two.
        waitFor("the refusal", () -> toast().equals("该记录已缴费，不能删除"));
        assertEquals(2, count(rows));

        // Room 102's meter turns in reverse from 800. So 820 is refused for not being smaller, and
        // 790 is accepted.
        Activity reverse = tap(roomMeters("102"), R.id.lv_meter_reading_meter_list, "水表");
        waitFor("the meter", () -> label(reverse, R.id.tv_meter_reading_lastrecord).equals("800"));
        assertEquals("反转", label(reverse, R.id.tv_meter_is_forward));
        type(reverse, R.id.et_meter_reading_currentread, "820");
        click(reverse, R.id.btn_meter_reading_comfirm);
        assertEquals("本次读数应小于上次读数", toast());
        type(reverse, R.id.et_meter_reading_currentread, "790");
        click(reverse, R.id.btn_meter_reading_comfirm);
        waitFor("the reading stored", reverse::isFinishing);
    }

    /** A building cached, read offline, uploaded; the reading refused shows in the failed list. */
    @Test
    public void offlineReadingsAreUploadedAndARefusedOneIsListed() {
        Activity communities = open("抄表");
        assertEquals(CommunityList.class, communities.getClass());
        // Tapping the community opens its building list. The earlier screen is kept, so later taps
        // on `communities` start fresh screens from it.
        Activity buildings = tap(communities, R.id.lv_meter_reading_community_list, "阳光花园");
        waitFor("the buildings", () -> count(view(buildings, R.id.lv_meter_reading_building_list)) == 2);
        click(buildings, R.id.header_edit);
        Activity cache = next("CachePageBuildingList");
        assertEquals(CachePageBuildingList.class, cache.getClass());
        ListView cached = view(cache, R.id.lv_cachebuilding);
        // Tapping 缓存 on 1号楼 starts the download. `cacheStatus` then waits until the row reads 已缓存.
        cacheStatus(cached, "1号楼", "缓存").performClick();
        cacheStatus(cached, "1号楼", "已缓存");

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before being cleared, so the same info can be restored once
        // the offline part is done.
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Nothing was cached for another community: none of 阳光花园's buildings show there.
        Activity other = tap(communities, R.id.lv_meter_reading_community_list, "锦绣家园");
        assertEquals(View.VISIBLE, view(other, R.id.ll_no_net).getVisibility());
        Activity offline = tap(communities, R.id.lv_meter_reading_community_list, "阳光花园");
        offline = tap(offline, R.id.lv_meter_reading_building_list, "1号楼");
        offline = tap(offline, R.id.lv_meter_reading_unit_list, "1单元");
        Activity meters = tap(offline, R.id.lv_meter_reading_room_list, "101");
        assertEquals(MeterList.class, meters.getClass());
        ListView list = view(meters, R.id.lv_meter_reading_meter_list);
        // With no network the rows come from the cache: 120.5 for water and 3500 for electricity.
        assertEquals("上次读数:120.5\n水表", row(list, 0));
        assertEquals("上次读数:3500\n电表", row(list, 1));
        for (String[] reading : new String[][]{{"水表", "130"}, {"电表", "3600"}}) {
            Activity add = tap(meters, R.id.lv_meter_reading_meter_list, reading[0]);
            // Offline, the confirm button reads 保存数据 and saving is local. That is why
            // `isFinishing` and the toast are asserted without waiting.
            assertEquals("保存数据", label(add, R.id.btn_meter_reading_comfirm));
            type(add, R.id.et_meter_reading_currentread, reading[1]);
            click(add, R.id.btn_meter_reading_comfirm);
            assertTrue(add.isFinishing());
            assertEquals("数据保存成功", toast());
        }

        // Back online, the electricity meter is read again before the upload.
        shadowOf(network).setActiveNetworkInfo(wifi);
        // Online, the electricity meter is read as 3700 straight to the server. The offline 3600
        // reading for the same meter is then refused on upload.
        Activity add = tap(meters, R.id.lv_meter_reading_meter_list, "电表");
        waitFor("the meter", () -> label(add, R.id.tv_meter_reading_lastrecord).equals("3500"));
        type(add, R.id.et_meter_reading_currentread, "3700");
        click(add, R.id.btn_meter_reading_comfirm);
        waitFor("the reading stored", add::isFinishing);

        // The building screen opened before going offline is reused. Its header opens the cache
        // list again for the upload.
        click(buildings, R.id.header_edit);
        ListView upload = view(next("CachePageBuildingList"), R.id.lv_cachebuilding);
        cacheStatus(upload, "1号楼", "上传").performClick();
        // The upload first shows a progress dialog. The wait skips it until a result dialog
        // replaces it as the latest.
        waitFor("the upload result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // One reading succeeds, the cached water 130, and one fails, the cached electricity 3600.
        assertEquals("1条", ((TextView) result.findViewById(R.id.tv_upload_succeed)).getText().toString());
        assertEquals("1条", ((TextView) result.findViewById(R.id.tv_upload_fail)).getText().toString());
        // After the upload the building's row offers 更新.
        cacheStatus(upload, "1号楼", "更新");
        // The result dialog's right button opens the list of readings the server refused.
        result.findViewById(R.id.btn_dialog_right).performClick();
        Activity failed = next("UploadFailDataList");
        assertEquals(UploadFailDataList.class, failed.getClass());
        // The failed row holds room code 1-1-101, today's date, the meter, the readings 3700 and
        // 3600, then the refusal reason followed by today's date.
        assertEquals("1-1-101\n" + today() + "\n电表\n3700\n3600\n抄表时间须晚于上次抄表时间" + today(),
                row(view(failed, R.id.lv_fail_data), 0));
        Activity water = tap(meters, R.id.lv_meter_reading_meter_list, "水表");
        // The water meter's last reading is now 130, proving the accepted offline reading reached
        // the server.
        waitFor("the uploaded reading", () -> label(water, R.id.tv_meter_reading_lastrecord).equals("130"));
    }

    /** A task of chosen templates and buildings; its meters read from the list and by scanning. */
    @Test
    public void taskMetersAreReadFromTheListAndByScanning() {
        // The controller is kept so later intents can be delivered to the same task list, as its
        // singleTask launch mode would do.
        ActivityController<HomePageLists> lists = openTasks();
        Activity templets = newTask(lists.get(), "六月水表", "水表");
        click(templets, R.id.tv_next);
        Activity range = next("SelectBuilding");
        // 2号楼 has no linked meters, so tapping it raises a toast and opens nothing. `tap` returns
        // null for it.
        tap(range, R.id.lv_listview, "2号楼");
        assertEquals("当前楼栋暂未关联仪表", toast());
        tap(range, R.id.lv_listview, "1号楼");
        assertEquals("已选择 1 栋，共 4 仪表", label(range, R.id.tv_tip));
        click(range, R.id.tv_confirm_create);
        // Confirming starts the task list again. Its intent is fed to the existing screen as a new
        // intent, which reloads the tasks.
        lists.newIntent(started());
        ListView tasks = view(lists.get(), R.id.lv_listview);
        waitFor("the task", () -> count(tasks) == 1);
        assertTrue(row(tasks, 0), row(tasks, 0).contains("六月水表\n仪表数量：4"));

        // The item click only queues an intent. TaskDetails is built from it by hand so its
        // controller can take new intents later.
        tasks.performItemClick(null, 0, 0);
        Intent open = started();
        ActivityController<TaskDetails> details = Robolectric.buildActivity(TaskDetails.class, open).setup();
        ListView meters = view(details.get(), R.id.lv_listview);
        waitFor("the task's meters", () -> count(meters) == 4);
        assertEquals("4", label(details.get(), R.id.tv_total_count));
        Activity reading = tap(details.get(), R.id.lv_listview, "1-1-101 水表");
        waitFor("the last reading", () -> label(reading, R.id.tv_last_reading).equals("上期读数：120.5"));
        assertEquals("上期抄表时间：2024-05-31", label(reading, R.id.tv_last_reading_time));
        // 110 is below the last reading of 120.5, so it is refused. 131 is then accepted.
        type(reading, R.id.et_current_reading, "110");
        click(reading, R.id.tv_submit);
        assertEquals("本期读数应大于上期读数", toast());
        type(reading, R.id.et_current_reading, "131");
        click(reading, R.id.tv_submit);
        // Submitting starts TaskDetails again. Delivering that intent refreshes the progress count
        // to 1.
        details.newIntent(started());
        assertEquals("任务进行中：1", label(details.get(), R.id.tv_complete_count));
        assertEquals("已抄表\n1-1-101 水表\n仪表编号：SB-1101", row(meters, 0));
        // A reverse meter: the task screen reads it onward like the others.
        Activity reverse = tap(details.get(), R.id.lv_listview, "1-1-102 水表");
        waitFor("the reverse meter's last reading", () -> label(reverse, R.id.tv_last_reading).equals("上期读数：800"));
        // 812 is above 800 and is accepted, even though 抄表 treats this meter as reverse.
        type(reverse, R.id.et_current_reading, "812");
        click(reverse, R.id.tv_submit);
        details.newIntent(started());
        assertEquals("任务进行中：2", label(details.get(), R.id.tv_complete_count));

        click(details.get(), R.id.rl_scan_meter);
        // Scanning starts CaptureActivity for a result. `started()` also removes that start from
        // the queue, so the next `next()` sees the reading screen.
        Intent scan = shadowOf(details.get()).getNextStartedActivityForResult().intent;
        started();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is fed back with a payload string. It opens the reading screen for
        // meter 1-1-201.
        shadowOf(details.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "id=m4&type=2"));
        Activity scanned = next("WritingMeterReading");
        waitFor("the scanned meter", () -> label(scanned, R.id.header_title).equals("1-1-201水表"));
        type(scanned, R.id.et_current_reading, "60");
        click(scanned, R.id.tv_submit);
        details.newIntent(started());
        assertEquals("任务进行中：3", label(details.get(), R.id.tv_complete_count));

        click(details.get(), R.id.header_back);
        // Going back starts the task list. Its refreshed row shows the task as 抄表中.
        lists.newIntent(started());
        waitFor("the task being read", () -> row(tasks, 0).contains("抄表中"));

        // Fees billed from the building's readings: the next visits check it and list the task as history.
        backend.meter.billFees("c1", "b1");
        // The first visit after billing is discarded. Only the second screen is inspected for the
        // task's move into history.
        openTasks();
        HomePageLists again = openTasks().get();
        ExpandableListView history = view(again, R.id.elv_expandlistview);
        waitFor("the history", () -> history(history).contains("六月水表"));
        // History groups are headed by year and month in 年/月 form, so the first group must be the
        // current month. The active list is left empty.
        assertTrue(history(history), history(history).startsWith(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date())));
        assertEquals(0, count(view(again, R.id.lv_listview)));
    }

    /** A task created on the list opened a second time shows there with the earlier one. */
    @Test
    public void taskCreatedOnAReopenedListShows() {
        // Keeps the list from the last pass so the final count sees both tasks.
        ListView tasks = null;
        for (String name : new String[]{"一月电梯电表", "二月电梯电表"}) {
            // Each pass opens 新抄表 afresh. The second task is therefore created on a reopened list.
            ActivityController<HomePageLists> lists = openTasks();
            click(lists.get(), R.id.tv_add_task);
            Activity templets = next("SelectTemplets");
            // The screen loads its tab's templates first; a tap before they came would race them.
            waitFor("the tab's templates", () -> count(view(templets, R.id.lv_listview)) > 0);
            // The gongtan tab offers the 1号楼电梯电表 template. Here `tv_next` finishes creation
            // directly, with no building step.
            click(templets, R.id.tv_gongtanyibiao);
            tap(templets, R.id.lv_listview, "1号楼电梯电表");
            type(templets, R.id.et_input_task_name, name);
            type(templets, R.id.et_task_need_time, "3");
            click(templets, R.id.tv_next);
            lists.newIntent(started());
            ListView list = tasks = view(lists.get(), R.id.lv_listview);
            waitFor(name, () -> position(list, name) >= 0);
        }
        // Both tasks, from separate visits, show on the list opened second.
        assertEquals(2, count(tasks));
    }

    //region helpers
    /** Taps the Home module of that name and returns its first screen. */
    private static Activity open(String module) {
        // The module's intent names the screen class. It is built by reflection, and an unknown
        // class fails the test.
        Intent intent = module(module);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the Home module of that name (logging in if asked to); the start of its first screen. */
    private static Intent module(String module) {
        // Storage and camera permissions are granted before launch, so the app's checks for them
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launch();
        // The first started screen is Login unless a session already leads straight to Home.
        Activity home = next("Login or Home");
        if (home instanceof Login) {
            // The agreement button is pressed only when it is shown.
            if (home.findViewById(R.id.btn_agree).isShown()) click(home, R.id.btn_agree);
            type(home, R.id.et_username, "13800000001");
            type(home, R.id.et_password, "123456");
            click(home, R.id.rb_agree);
            click(home, R.id.btn_login);
            home = next("Home");
        }
        GridView grid = view(home, R.id.gv_functions);
        // The module grid fills asynchronously, so tiles are read only once the adapter has
        // entries.
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built from the adapter and matched on its whole text. The click
            // listener is called directly, and the started intent is returned unlaunched.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text(tile).equals(module)) {
                grid.getOnItemClickListener().onItemClick(grid, tile, i, i);
                return started();
            }
        }
        throw new AssertionError("no module " + module);
    }

    /** 新抄表, kept as a controller: the screen is singleTask and takes later starts as new intents. */
    private static ActivityController<HomePageLists> openTasks() {
        // The screen is built from the intent the 新抄表 tile started.
        return Robolectric.buildActivity(HomePageLists.class, module("新抄表")).setup();
    }

    /** 抄表 in 阳光花园 1号楼 1单元: the room's meter list. */
    private static Activity roomMeters(String room) {
        // Community, building and unit are fixed. Only the room varies between tests.
        Activity screen = tap(open("抄表"), R.id.lv_meter_reading_community_list, "阳光花园");
        screen = tap(screen, R.id.lv_meter_reading_building_list, "1号楼");
        screen = tap(screen, R.id.lv_meter_reading_unit_list, "1单元");
        return tap(screen, R.id.lv_meter_reading_room_list, room);
    }

    /** 创建任务 of owners' meters with the templates named, for 7 days. */
    private static Activity newTask(Activity lists, String name, String templet) {
        click(lists, R.id.tv_add_task);
        Activity templets = next("SelectTemplets");
        // The yehu tab lists owners' meters, from which the named template is chosen.
        click(templets, R.id.tv_yehuyibiao);
        tap(templets, R.id.lv_listview, templet);
        type(templets, R.id.et_input_task_name, name);
        type(templets, R.id.et_task_need_time, "7");
        return templets;
    }

    /** Waits for the list's row showing the label, taps it and returns the screen it opens. */
    private static Activity tap(Activity screen, int list, String label) {
        ListView view = view(screen, list);
        // The position is taken only after the row appears. Lists fill after their screen starts.
        waitFor(label, () -> position(view, label) >= 0);
        int i = position(view, label);
        // A fresh view for the row is passed in, and the row's position doubles as its id.
        view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
        // Idling runs work posted by the click, so any started screen is already queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started nothing, as for a building refused with a toast.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : next(label);
    }

    private static int position(ListView list, String label) {
        // Returns the first row whose text contains the label, or -1 if there is none. Because it
        // matches substrings, the earliest containing row wins.
        for (int i = 0; i < count(list); i++) {
            if (row(list, i).contains(label)) return i;
        }
        return -1;
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A missing adapter or a hidden list counts as zero. Waits on counts therefore hold off
        // until the list is both shown and filled.
        return adapter == null || list.getVisibility() != View.VISIBLE ? 0 : adapter.getCount();
    }

    private static String row(ListView list, int i) {
        // Each call inflates a fresh row view from the adapter, so the text always reflects the
        // current data.
        return text(list.getAdapter().getView(i, null, list));
    }

    private static String label(Activity screen, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** The cache status of the building's row, once it reads as given. */
    private static View cacheStatus(ListView list, String building, String status) {
        // Waits until the building's row exists and its status reads as given. It then returns the
        // status view of a freshly built row, whose click runs the listener the adapter set.
        waitFor(building + " " + status, () -> position(list, building) >= 0
                && label(list, building).equals(status));
        return list.getAdapter().getView(position(list, building), null, list).findViewById(R.id.tv_meter_reading_cacheStatus);
    }

    private static String label(ListView list, String building) {
        // Reads the cache status of the building's row. Callers reach it only once `position` has
        // found the row.
        View row = list.getAdapter().getView(position(list, building), null, list);
        return ((TextView) row.findViewById(R.id.tv_meter_reading_cacheStatus)).getText().toString();
    }

    /** The groups and rows of the history list, as its adapter shows them. */
    private static String history(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        // With no adapter or a hidden list the loop never runs, and the result is an empty string.
        for (int g = 0; adapter != null && list.getVisibility() == View.VISIBLE && g < adapter.getGroupCount(); g++) {
            out.append(text(adapter.getGroupView(g, true, null, list))).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Only the group's final child is marked as last, as the list itself would do.
                out.append(text(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))).append('\n');
            }
        }
        return out.toString();
    }

    private static void longPress(ListView list, int i) {
        // The long-click listener is called directly with a freshly built row view.
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        listener.onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses 确定 on the confirmation shown last. */
    private static void confirm() {
        // The app's confirmation is an androidx AlertDialog, so it is cast before taking its
        // positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started, taken off the list of started screens. */
    private static Intent started() {
        // Waits until a start is queued, then removes it. Each intent is returned only once.
        waitFor("a started screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String today() {
        // The same date format as the screens show, so dates compare as strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
    //endregion
}

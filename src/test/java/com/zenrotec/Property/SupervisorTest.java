/*
 * Exercises the supervisor's inspection screens. The path runs from Home through the 督导 module and
 * SelectType to LeadingTaskLists, where the test switches community, changes day, reads the four
 * status counts and the list, then opens a task's details and an executor's details. Replies
 * arrive asynchronously, and a late reply for an earlier day or tab can overwrite the one asked
 * for. The helpers therefore idle the main looper, or wait for the list's adapter to go quiet,
 * before acting. home, open and executorDetails are package-visible for PollingTest; leadingTasks,
 * openExecutor, rows and counts serve this file only.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Splash;
import com.zenrotec.Property.Activity.Supervisor.ExecutorDetails;
import com.zenrotec.Property.Activity.Supervisor.LeadingTaskLists;
import com.zenrotec.Property.Activity.Supervisor.SelectType;
import com.zenrotec.Property.Activity.Supervisor.TaskDetails;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 督导: the supervisor's inspection tasks by community, day and status; a task's and an executor's details. */
public class SupervisorTest extends AppTestBase {

    /** A community and a day, the counts per status and the lists; a task's and an executor's details. */
    @Test
    public void communityDayCountsListsAndDetails() {
        // home() logs in, open() taps the 督导 tile, and leadingTasks waits until the first
        // community's header is in.
        Activity tasks = leadingTasks(open(home(), "督导"));
        // 阳光花园 today: 水泵房日常巡检 is under way, and no task has not started.
        waitFor("today's counts", () -> counts(tasks).equals("0 1 0 0"));
        // With the first count at 0, the empty-list marker must be visible.
        waitFor("no task not started", () -> view(tasks, R.id.tv_no_data).getVisibility() == View.VISIBLE);

        click(tasks, R.id.ll_change_community);
        // The community picker is a popup window, so it is reached through the application's
        // shadow rather than through the activity's views.
        ListView communities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_listview);
        assertEquals("锦绣家园", communities.getAdapter().getItem(1).toString());
        // Index 1 is picked with no view, and the header must switch at once, with no wait.
        communities.performItemClick(null, 1, 1);
        assertEquals("锦绣家园", text(view(tasks, R.id.header_title)));

        // A step back first: the day picked is counted from today, whatever day is shown.
        click(tasks, R.id.tv_lastday);
        click(tasks, R.id.tv_cur_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 5 is June and the picked day is 2024-06-03.
        picker.updateDate(2024, 5, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The counts read 未开始, 进行中, 已完成, 未完成 in that order; on this day each status holds one
        // task.
        waitFor("2024-06-03's counts", () -> counts(tasks).equals("1 1 1 1"));
        ExpandableListView list = view(tasks, R.id.elv_expandlistview);
        waitFor("the task not started", () -> text(list).startsWith("喷淋系统季检\n设备总数：1\n开始时间：2024-06-03 08:00"));
        click(tasks, R.id.tv_nextday);
        // tv_nextday steps one day on from the picked date, not from today.
        assertEquals("2024-06-04", text(view(tasks, R.id.tv_cur_time)));
        waitFor("2024-06-04's counts", () -> counts(tasks).equals("1 1 0 0"));
        click(tasks, R.id.tv_lastday);
        // Returning to 2024-06-03 must reload the same counts as before.
        waitFor("2024-06-03's counts", () -> counts(tasks).equals("1 1 1 1"));
        // The earlier days' list replies are let in first, so that none lands after the tab's own.
        long[] changed = {System.currentTimeMillis()};
        // The observer stamps the time of every adapter change; the wait below ends once 500 ms
        // pass with no change.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = System.currentTimeMillis();
            }
        });
        waitFor("the earlier days' lists", () -> System.currentTimeMillis() - changed[0] > 500);

        // ll3 is the third count, 已完成, so only the finished task is listed.
        click(tasks, R.id.ll3);
        waitFor("the task done", () -> text(list).equals(
                "消防设施日检\n设备总数：2\n开始时间：2024-06-03 08:00\n截止时间：2024-06-03 18:00\n王强\n已完成：2\n未完成：0"));
        // Rows without tv_task_name are skipped, and each name found is clicked; with a single
        // task listed, this opens its details.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_task_name);
            if (name != null) name.performClick();
        }
        Activity task = next("TaskDetails");
        assertEquals(TaskDetails.class, task.getClass());
        waitFor("the task's details", () -> text(view(task, R.id.tv_task_name)).equals("消防设施日检"));
        String text = text(task.getWindow().getDecorView());
        // The details show the status, start, deadline and finish time, one per line in this
        // order.
        assertTrue(text, text.contains("已完成\n开始时间：2024-06-03 08:00\n截止时间：2024-06-03 18:00\n完成时间：2024-06-03 10:05"));
        ExpandableListView facilities = view(task, R.id.elv_expandlistview);
        // rows() reads through the adapter, so children of groups that the list has not laid out
        // yet are included.
        waitFor("each facility and its staff", () -> rows(facilities).equals("已完成\n地库消火栓\n王强\n已完成\n已完成\n1栋喷淋泵\n王强\n已完成"));

        // Back on the task list, group 0 child 0 is the finished task's first staff row.
        Activity executor = openExecutor(tasks, 0, 0);
        text = text(executor.getWindow().getDecorView());
        assertTrue(text, text.contains("执行人：王强\n电话：13800000003\n任务：消防设施日检\n时间：2024-06-03 08:00 至 2024-06-03 18:00"));
        assertTrue(text, text.contains("地库消火栓\n完成时间：2024-06-03 09:12:00\n状态：正常\n压力表读数\n正常\n偏低\n检查情况\n压力正常，箱门完好"));
        assertTrue(text, text.contains("1栋喷淋泵\n完成时间：2024-06-03 10:05:00\n状态：异常\n备注：喷淋泵接口渗水"));
    }

    //region helpers, also for PollingTest
    /** Logs in as 13800000001 from the app's start; Home. */
    static Activity home() {
        // setup() takes Splash through create, start and resume.
        Robolectric.buildActivity(Splash.class).setup();
        Activity login = next("Login");
        // The privacy overlay is agreed to only while it shows.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        return next("Home");
    }

    /** Taps the Home module of that name and returns its first screen. */
    static Activity open(Activity home, String module) {
        GridView grid = view(home, R.id.gv_functions);
        // The adapter fills only after the login reply; until then it may be null or empty.
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are built fresh from the adapter, so modules that are off screen are found
            // too, and the grid's listener is called directly.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text(tile).equals(module)) {
                grid.getOnItemClickListener().onItemClick(grid, tile, i, i);
                return next(module);
            }
        }
        throw new AssertionError("no module " + module);
    }

    /** SelectType's 巡检 tile: the supervisor's task lists, once the first community's are in. */
    private static Activity leadingTasks(Activity selectType) {
        // The 督导 module must open SelectType, whose first tile is 巡检.
        assertEquals(SelectType.class, selectType.getClass());
        assertEquals("主管模块", text(view(selectType, R.id.header_title)));
        GridView grid = view(selectType, R.id.gv_supervisor);
        assertEquals("巡检", text(grid.getAdapter().getView(0, null, grid)));
        grid.performItemClick(null, 0, 0);
        Activity tasks = next("LeadingTaskLists");
        assertEquals(LeadingTaskLists.class, tasks.getClass());
        // The header shows the community once its data is in; waiting on it keeps callers from
        // reading counts too early.
        waitFor("the first community", () -> text(view(tasks, R.id.header_title)).equals("阳光花园"));
        return tasks;
    }

    /** 督导 today in the first community: the status tab (1-4), then the task's staff member's details. */
    static Activity executorDetails(Activity selectType, int status, int group, int child) {
        Activity tasks = leadingTasks(selectType);
        // With all four labels empty, counts() returns three spaces, so any other value means the
        // counts have arrived.
        waitFor("the counts", () -> !counts(tasks).equals("   "));
        // Let the first status's list land, or it could come after the one asked for and replace it.
        long end = System.currentTimeMillis() + 800;
        // The loop keeps idling for 800 ms of wall time so that replies posted from other threads
        // get run.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // status 1 to 4 selects ll1 to ll4; 0 or anything above 4 throws
        // ArrayIndexOutOfBoundsException.
        click(tasks, new int[]{R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4}[status - 1]);
        ExpandableListView list = view(tasks, R.id.elv_expandlistview);
        // Waiting for more groups than the index asked for makes sure the group exists before its
        // child is looked up.
        waitFor("the tasks", () -> list.getExpandableListAdapter().getGroupCount() > group);
        return openExecutor(tasks, group, child);
    }

    private static Activity openExecutor(Activity tasks, int group, int child) {
        ExpandableListView list = view(tasks, R.id.elv_expandlistview);
        // The packed position encodes group and child; getFlatListPosition maps it to a list row
        // and is negative while the row is not in the flat list.
        long packed = ExpandableListView.getPackedPositionForChild(group, child);
        // The screen expands its groups while drawing them: let frames pass until the row is there.
        waitFor("the executor's row", () -> {
            // Each poll advances the main looper 20 ms, so the list can expand its groups and lay
            // out the row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int at = list.getFlatListPosition(packed);
            // getChildAt indexes only views on screen, so the flat position is made relative to
            // the first visible row.
            return at >= 0 && list.getChildAt(at - list.getFirstVisiblePosition()) != null;
        });
        int flat = list.getFlatListPosition(packed);
        // ExpandableListView routes an item click on a child row to its child-click listener,
        // which opens ExecutorDetails.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
        shadowOf(Looper.getMainLooper()).idle();
        Activity executor = next("ExecutorDetails");
        assertEquals(ExecutorDetails.class, executor.getClass());
        // The screen's fields fill after a reply, and a non-empty task name marks it as loaded.
        waitFor("the executor's details", () -> text(view(executor, R.id.executor_details_task_name)).length() > 0);
        return executor;
    }

    /**
     * Every group and child row of the list as its adapter draws them (the screens expand groups
     * while drawing them, which the list lays out only on its next layout pass).
     */
    private static String rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups are drawn as expanded, and each child is told whether it is the last of its
            // group; trim drops the final newline.
            out.append(text(adapter.getGroupView(g, true, null, list))).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append(text(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))).append('\n');
            }
        }
        return out.toString().trim();
    }

    /** 未开始 进行中 已完成 未完成, as shown. */
    private static String counts(Activity tasks) {
        // Joins tv11 to tv44 with spaces, so counts 0, 1, 0, 0 read "0 1 0 0"; an empty label adds
        // only its separator.
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.tv11, R.id.tv22, R.id.tv33, R.id.tv44}) {
            if (out.length() > 0) out.append(' ');
            out.append(((TextView) view(tasks, id)).getText());
        }
        return out.toString();
    }
    //endregion
}

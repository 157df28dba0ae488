package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotec.Property.Activity.NewPolling.FragmentPlanTask;
import com.zenrotec.Property.Activity.NewPolling.FragmentTodayTask;
import com.zenrotec.Property.Activity.NewPolling.KX_ShenQingCommit;
import com.zenrotec.Property.Activity.NewPolling.SubmitTemplateContent;
import com.zenrotec.Property.Activity.NewPolling.TodayTaskList;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.NewPolling_KX_Commit;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import backend.NewPollingApi;

/** 设施巡检: today's tasks and devices, scan or NFC and submit, offline records and upload, the month plan. */
@Config(qualifiers = "w360dp-h1000dp")
public class NewPollingTest extends AppTestBase {

    private NetworkInfo network;
    private static Activity home;

    @Before
    public void prepare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        network = connectivity().getActiveNetworkInfo();
        // A new process starts with no subscribers and no sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    //region helpers
    /** Splash, Login as 张伟, Home, the 设施巡检 tile: today's tasks of the first community. */
    private static ActivityController<? extends Activity> openInspections() {
        launch();
        Activity login = next("Login");
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        home = next("Home");
        ActivityController<? extends Activity> list = openTile();
        waitFor("today's tasks", () -> rows(today(list.get())).contains("消防设施日检"));
        return list;
    }

    /** Taps the 设施巡检 tile of Home. */
    private static ActivityController<? extends Activity> openTile() {
        GridView grid = view(home, R.id.gv_functions);
        waitFor("the 设施巡检 tile", () -> tile(grid) >= 0);
        grid.getOnItemClickListener().onItemClick(grid, grid.getChildAt(tile(grid)), tile(grid), 0);
        return screen(TodayTaskList.class);
    }

    private static int tile(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) if (text(grid.getChildAt(i)).equals("设施巡检")) return i;
        return -1;
    }

    /** The next screen started (scans started for a result are answered apart), as Android starts it. */
    private static ActivityController<? extends Activity> screen(Class<? extends Activity> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static ExpandableListView page(Activity list, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.elv_expandlistview);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static ExpandableListView today(Activity list) {
        return page(list, FragmentTodayTask.class);
    }

    /** The groups and their children as the adapter draws them, one line each. */
    private static String rows(ExpandableListView list) {
        StringBuilder out = new StringBuilder();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            out.append(text(a.getGroupView(g, true, null, list)).replace('\n', ' ')).append('\n');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.append("  ").append(text(a.getChildView(g, c, false, null, list)).replace('\n', ' ')).append('\n');
            }
        }
        return out.toString();
    }

    /** A device's row (or a plan's group row, by its title), drawn afresh with its listeners. */
    private static View row(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View group = a.getGroupView(g, true, null, list);
            if (text(group).startsWith(name)) return group;
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                if (text(child).startsWith(name)) return child;
            }
        }
        throw new AssertionError(name + " not in\n" + rows(list));
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the scan the screen started, with a code's text. */
    private static void scanned(Activity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a community from the header's menu. */
    private static void community(Activity list, int position) {
        click(list, R.id.ll_change_community);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.lv_listview)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next screen started, not started. */
    private static Intent screenIntent(Class<? extends Activity> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A question of the template form, drawn afresh with its listeners. */
    private static View question(Activity form, int position) {
        ListView questions = form.findViewById(R.id.lv_listview);
        return questions.getAdapter().getView(position, null, questions);
    }

    /** Ticks the option of a choice question. */
    private static void choose(View question, String option) {
        for (View v : question.getTouchables()) {
            if (v instanceof CompoundButton && text(v).equals(option)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps 提交 on the form; the popup's button (上传 or 保存). */
    private static TextView submitPopup(Activity form) {
        click(form, R.id.header_text);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.tv_submit);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> toast().equals(text));
    }
    //endregion

    /**
     * Job 1: today's tasks of the first community with the devices still to inspect (not other
     * staff's tasks, not a task already done); a task not begun refuses a scan; another
     * community's tasks; offline, the list comes from what was kept on the device.
     */
    @Test
    public void todaysTasksByCommunityAndOffline() {
        ActivityController<? extends Activity> list = openInspections();
        String shown = rows(today(list.get()));
        assertEquals("阳光花园", text(list.get().findViewById(R.id.header_title)));
        assertTrue(shown, shown.matches("(?s)消防设施日检 开始时间：\\S+ 00:00 截止时间.*\n  1号楼灭火器 进行中.*\n  2号楼消防栓 进行中.*"
                + "\n水泵房日检 .*\n  水泵房1号泵 进行中.*\n夜间应急灯巡检 .*\n  3号楼应急灯 未开始.*"));
        assertFalse(shown, shown.contains("排风机") || shown.contains("保安室") || shown.contains("锦绣家园"));
        tap(row(today(list.get()), "3号楼应急灯"), R.id.rl);
        assertEquals("未到开始时间", toast());

        community(list.get(), 1);
        waitFor("锦绣家园's tasks", () -> rows(today(list.get())).contains("锦绣家园消防日检"));
        assertEquals("锦绣家园", text(list.get().findViewById(R.id.header_title)));
        assertFalse(rows(today(list.get())).contains("水泵房日检"));
        community(list.get(), 0);
        waitFor("阳光花园's tasks", () -> rows(today(list.get())).equals(shown));

        click(list.get(), R.id.header_back);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        online(false);
        ActivityController<? extends Activity> offline = openTile();
        waitFor("the kept tasks", () -> rows(today(offline.get())).equals(shown));
        assertEquals("阳光花园", text(offline.get().findViewById(R.id.header_title)));
    }

    /**
     * Job 2: a device's code scanned from the header opens its template; answered and uploaded,
     * the stand-in answers 3 (done, with the community's stored place as no fix was had) and the
     * device leaves today's list. A tag read by NFC opens its device's template too.
     */
    @Test
    public void scanFillAndSubmitOnline() {
        UserInformation.setPollingUploadType(true);
        ActivityController<? extends Activity> list = openInspections();
        click(list.get(), R.id.header_scan);
        scanned(list.get(), "NP|d3|水泵房1号泵");
        Activity form = screen(SubmitTemplateContent.class).get();
        assertEquals("水泵房1号泵", text(form.findViewById(R.id.header_title)));
        assertEquals("运行状态\n运行正常\n有异响", text(question(form, 0)));
        choose(question(form, 0), "有异响");
        ((EditText) question(form, 1).findViewById(R.id.et_content)).setText("0.35");
        TextView submit = submitPopup(form);
        assertEquals("上传", submit.getText().toString());
        submit.performClick();
        waitToast("上传成功");
        Intent back = screenIntent(TodayTaskList.class);
        assertEquals(1, back.getIntExtra("Status", -1));
        list.newIntent(back);
        waitFor("the pump gone", () -> !rows(today(list.get())).contains("水泵房"));

        NewPollingApi.Record r = backend.newPolling.record("nt2-d3");
        assertEquals("o7", r.Answers.get("tf5"));
        assertEquals("0.35", r.Answers.get("tf6"));
        assertFalse(r.IsError);
        assertEquals("116.397128,39.916527", r.Longitude + "," + r.Latitude);

        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "NP|d2|2号楼消防栓"));
        list.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra("from", "TodayTaskList")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        Activity form2 = screen(SubmitTemplateContent.class).get();
        assertEquals("2号楼消防栓", text(form2.findViewById(R.id.header_title)));
        assertEquals("灭火器压力\n正常\n偏低", text(question(form2, 0)));
    }

    /**
     * Job 4: the month plan with device counts and each staff member's share; last month's task
     * left undone is applied for (the missed-patrol application screen opens with its devices);
     * a task under way has nothing to apply for.
     */
    @Test
    public void monthPlanAndMissedPatrolApplication() {
        ActivityController<? extends Activity> list = openInspections();
        click(list.get(), R.id.tv2);
        ExpandableListView plan = page(list.get(), FragmentPlanTask.class);
        waitFor("this month's plan", () -> rows(plan).contains("排风机日检"));
        String shown = rows(plan);
        assertTrue(shown, shown.contains("消防设施日检 进行中 设备总数：2 开始时间："));
        assertTrue(shown, shown.contains("排风机日检 已完成 设备总数：1")
                && shown.contains("  张伟 已完成：0 已完成\n  李娜 已完成：1 已完成"));
        assertFalse(shown, shown.contains("消防设施月检") || shown.contains("保安室"));
        assertEquals(View.GONE, row(plan, "水泵房日检").findViewById(R.id.tv_kxshenqing).getVisibility());
        tap(row(plan, "消防设施日检"), R.id.tv_kxshenqing);
        waitToast("当前任务申请失败，请重新申请");

        click(list.get(), R.id.tv_last_month);
        waitFor("last month's plan", () -> rows(plan).contains("消防设施月检"));
        assertTrue(rows(plan), rows(plan).startsWith("消防设施月检 未完成 设备总数：3 开始时间："));
        assertTrue(rows(plan), rows(plan).contains("  李娜 已完成：1 未完成"));
        tap(row(plan, "消防设施月检"), R.id.tv_kxshenqing);
        Intent apply = screenIntent(KX_ShenQingCommit.class);
        NewPolling_KX_Commit task = (NewPolling_KX_Commit) apply.getSerializableExtra("KX_ShenQingCommit");
        assertEquals("c1", apply.getStringExtra("CID"));
        assertEquals("消防设施月检", task.Title);
        assertEquals(2, task.Inspection_NewTask_Detailer_List.size());
        assertEquals("2号楼消防栓", task.Inspection_NewTask_Detailer_List.get(0).FName);
    }
}

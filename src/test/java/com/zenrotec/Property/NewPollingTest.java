/*
 * Drives the inspection screens end to end under Robolectric: each test logs in through the splash
 * and login screens, opens the inspection tile from Home, and then works the screens as a user
 * would. It reads today's list and the month plan by drawing adapter rows afresh, answers scan
 * results and NFC intents, fills template forms, and checks what the backend recorded. Screens the
 * app starts are caught as intents and built by hand with the intent Android would pass, so the
 * test owns each controller and later intents reach a screen only through newIntent. The home
 * activity is shared in a static field between logIn and openTile.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotec.Property.Activity.NewPolling.CacheDetail;
import com.zenrotec.Property.Activity.NewPolling.FragmentPlanTask;
import com.zenrotec.Property.Activity.NewPolling.FragmentTodayTask;
import com.zenrotec.Property.Activity.NewPolling.KX_ShenQingCommit;
import com.zenrotec.Property.Activity.NewPolling.SubmitTemplateContent;
import com.zenrotec.Property.Activity.NewPolling.TodayTaskList;
import com.zenrotec.Property.Activity.NewPolling.UploadTask;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.NewPolling_KX_Commit;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.NewPollingApi;

/** 设施巡检: today's tasks and devices, scan or NFC and submit, offline records and upload, the month plan. */
public class NewPollingTest extends AppTestBase {

    /**
     * The active network as it was before the test changed anything; online(true) puts back
     * exactly this object, so prepare must run before any call to online.
     */
    private NetworkInfo network;
    /**
     * Written by logIn and read by openTile; static so the static helpers can share it, which
     * means openTile only works after logIn in the same test.
     */
    private static Activity home;

    @Before
    public void prepare() {
        // Granted up front so the scan, photo and location steps never stop at a permission
        // request the test would have to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Captured here rather than on first use, because a test may switch the network off before
        // anything else reads it.
        network = connectivity().getActiveNetworkInfo();
        // A new process starts with no subscribers and no sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    //region helpers
    /** Splash, Login as 张伟, Home, the 设施巡检 tile: today's tasks of the first community. */
    private static ActivityController<? extends Activity> openInspections() {
        logIn();
        ActivityController<? extends Activity> list = openTile();
        // Waits on the first task's title, because the rows arrive from a request after the screen
        // is already up.
        waitFor("today's tasks", () -> rows(today(list.get())).contains("消防设施日检"));
        // The templates come after the tasks; a scan before they are stored finds no form.
        waitFor("the templates", () -> DatabaseUtils.queryNumEntries(
                new ZenroTecDBhelp(RuntimeEnvironment.getApplication()).getReadableDatabase(), "NewPollingTaskTemplate") > 0);
        // Callers get today's list with both the tasks and the templates in place, so scanRow can
        // open a form at once.
        return list;
    }

    /** Splash, Login as 张伟, Home. */
    private static void logIn() {
        launch();
        // Login is the screen expected after launch; the agreement button is tapped only when
        // shown, so the helper works whether or not the consent prompt appears.
        Activity login = next("Login");
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        // Kept for openTile and for the second visit in todaysTasksByCommunityAndOffline, which
        // reopens the tile without logging in again.
        home = next("Home");
    }

    /** Taps the 设施巡检 tile of Home. */
    private static ActivityController<? extends Activity> openTile() {
        tapModule(home, "设施巡检");
        // The tile starts TodayTaskList by intent; screen builds it so the test holds its
        // controller.
        return screen(TodayTaskList.class);
    }

    /** The next screen started (scans started for a result are answered apart), as Android starts it. */
    private static ActivityController<? extends Activity> screen(Class<? extends Activity> type) {
        // Capture-screen intents are popped and the wait goes on, so a scan the screen starts for
        // a result is never taken for the next screen; any other intent ends the wait, and the
        // assert below then fails if its class is not the expected one.
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        // Popped rather than peeked, so the next call to screen or screenIntent sees only later
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the app's own intent, so extras such as the
        // device and template reach the screen as in a real start.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        // Drains work the screen posted while starting, such as its first adapter fill, before
        // callers read views.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static ExpandableListView page(Activity list, Class<? extends Fragment> type) {
        // Only fragments already attached are searched; a page the ViewPager has not created yet
        // ends in the AssertionError below.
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
        // Each group gives one line and each child one line indented by two spaces; newlines
        // inside a row become spaces, so a row is always one line. A task group followed by its
        // one device gives "title …\n  device status …\n", the shape the regex in
        // todaysTasksByCommunityAndOffline matches.
        StringBuilder out = new StringBuilder();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A null convertView makes the adapter inflate a fresh view, so the text reflects the
            // adapter's current data rather than a recycled row.
            out.append(text(a.getGroupView(g, true, null, list)).replace('\n', ' ')).append('\n');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.append("  ").append(text(a.getChildView(g, c, false, null, list)).replace('\n', ' ')).append('\n');
            }
        }
        return out.toString();
    }

    /** A device's row (or a plan's group row, by its title), drawn afresh with its listeners. */
    private static View row(ExpandableListView list, String name) {
        // Groups are checked before their children and the first prefix match wins, so a name that
        // begins another row's text can return the wrong row.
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
        // Clicking the view with that id inside the drawn row runs the listener the adapter set on
        // it; idling then lets any started screen, toast or reload happen.
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the scan the screen started, with a code's text. */
    private static void scanned(Activity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        // The next start for a result must be the capture screen, or the assert fails; the result
        // then goes back with the same intent so the screen's onActivityResult matches it.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The code travels as the "result" extra with RESULT_OK, as a finished scan would return
        // it.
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
        // Unlike screen, no capture intent is skipped and nothing is built; the intent is meant
        // for newIntent on a controller the test already holds.
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A question of the template form, drawn afresh with its listeners. */
    private static View question(Activity form, int position) {
        ListView questions = form.findViewById(R.id.lv_listview);
        // Drawn with a null convertView, so each call gives a new view bound to the question's
        // current answer state.
        return questions.getAdapter().getView(position, null, questions);
    }

    /** Ticks the option of a choice question. */
    private static void choose(View question, String option) {
        // Only touchable views are searched, and the option's text must match exactly; the first
        // match is clicked and the rest are left alone.
        for (View v : question.getTouchables()) {
            if (v instanceof CompoundButton && text(v).equals(option)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps a device's row and answers the scan it starts with the device's code: its template form. */
    private static Activity scanRow(ActivityController<? extends Activity> list, String device, String fid) {
        // Tapping the row area starts the scan for that device; the reply below then names the
        // device by its id and name.
        tap(row(today(list.get()), device), R.id.rl);
        // The code is "NP|", the device id, "|", and the name; for d1 and 1号楼灭火器 it is
        // "NP|d1|1号楼灭火器".
        scanned(list.get(), "NP|" + fid + "|" + device);
        return screen(SubmitTemplateContent.class).get();
    }

    /** Answers the fire template: the pressure, two checks, a note and a photo. */
    private static void fill(Activity form, String pressure, String note) {
        // Question positions follow the template's order: a single choice, the checks, a text
        // answer, then the photo question.
        choose(question(form, 0), pressure);
        View checks = question(form, 1);
        choose(checks, "瓶身完好");
        choose(checks, "标签清晰");
        ((EditText) question(form, 2).findViewById(R.id.et_content)).setText(note);
        // The photo question's add button is clicked and the looper drained, so whatever the
        // button starts has run before the form is submitted.
        question(form, 3).findViewById(R.id.ibtn_add_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 提交 on the form; the popup's button (上传 or 保存). */
    private static TextView submitPopup(Activity form) {
        // header_text is the form's submit; when every question is answered it opens a popup whose
        // button text depends on the upload setting: 上传 after setPollingUploadType(true), 保存 when
        // it is not set.
        click(form, R.id.header_text);
        // The latest popup is taken, so this must follow the click directly with no other popup in
        // between.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.tv_submit);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        // A null active network stands for no connection; true restores the info captured in
        // prepare.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static void waitToast(String text) {
        // Matches the latest toast exactly, so a toast with extra text never ends the wait.
        waitFor("toast " + text, () -> toast().equals(text));
    }
    //endregion

    /**
     * Today's tasks of the first community with the devices still to inspect (not other
     * staff's tasks, not a task already done); a task not begun refuses a scan; another
     * community's tasks; offline, the list comes from what was kept on the device.
     */
    @Test
    public void todaysTasksByCommunityAndOffline() {
        // The list of the first community, with tasks and templates both loaded.
        ActivityController<? extends Activity> list = openInspections();
        String shown = rows(today(list.get()));
        assertEquals("阳光花园", text(list.get().findViewById(R.id.header_title)));
        // The (?s) flag lets .* cross lines, so this fixes the order of tasks, the order of
        // devices under each, and each device's status, while ignoring the rest of each row.
        assertTrue(shown, shown.matches("(?s)消防设施日检 开始时间：\\S+ 00:00 截止时间.*\n  1号楼灭火器 进行中.*\n  2号楼消防栓 进行中.*"
                + "\n水泵房日检 .*\n  水泵房1号泵 进行中.*\n夜间应急灯巡检 .*\n  3号楼应急灯 未开始.*"));
        assertFalse(shown, shown.contains("排风机") || shown.contains("保安室") || shown.contains("锦绣家园"));
        // A device of a task whose start time has not come refuses the scan with a toast instead
        // of starting the capture screen.
        tap(row(today(list.get()), "3号楼应急灯"), R.id.rl);
        assertEquals("未到开始时间", toast());

        // Switching community reloads the list and the header title; returning to position 0 must
        // give back rows identical to the first load.
        community(list.get(), 1);
        waitFor("锦绣家园's tasks", () -> rows(today(list.get())).contains("锦绣家园消防日检"));
        assertEquals("锦绣家园", text(list.get().findViewById(R.id.header_title)));
        assertFalse(rows(today(list.get())).contains("水泵房日检"));
        community(list.get(), 0);
        waitFor("阳光花园's tasks", () -> rows(today(list.get())).equals(shown));

        // Back finishes the list; the controller is then driven to destroy so the next openTile
        // builds a fresh screen that reads only what was kept.
        click(list.get(), R.id.header_back);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        // A kept task ends meanwhile (its cached end passes): offline it is left out.
        String ended = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date(System.currentTimeMillis() - 60_000));
        new ZenroTecDBhelp(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE NewPollingTaskList SET EndDate = ? WHERE Title = ?", new Object[]{ended, "夜间应急灯巡检"});
        online(false);
        ActivityController<? extends Activity> offline = openTile();
        // The ended task is the last group of shown, so the expected offline list is shown cut
        // just before that task's title: its group and its device line both go.
        waitFor("the kept tasks", () -> rows(today(offline.get())).equals(shown.substring(0, shown.indexOf("夜间应急灯巡检"))));
        assertEquals("阳光花园", text(offline.get().findViewById(R.id.header_title)));
    }

    /** Offline on the first visit, nothing kept on the device yet: the refresh bar (TodayTaskList: crashed). */
    @Test
    public void offlineFirstVisitShowsTheRefreshBar() {
        // Logged in but offline before the tile is opened, so no task list has been kept on the
        // device yet.
        logIn();
        online(false);
        ActivityController<? extends Activity> list = openTile();
        // With nothing to show, the refresh bar is visible and the pager holding the task pages is
        // not.
        assertTrue(list.get().findViewById(R.id.ll_refresh).isShown());
        assertFalse(list.get().findViewById(R.id.vp_viewpager).isShown());
        assertEquals("暂无权限小区", toast());
    }

    /**
     * A device's code scanned from the header opens its template; answered and uploaded,
     * the stand-in answers 3 (done, with the community's stored place as no fix was had) and the
     * device leaves today's list. A tag read by NFC opens its device's template too.
     */
    @Test
    public void scanFillAndSubmitOnline() {
        // Makes the form's popup offer upload instead of saving on the device.
        UserInformation.setPollingUploadType(true);
        ActivityController<? extends Activity> list = openInspections();
        // A scan from the header accepts any device of today's tasks, unlike a row's scan, which
        // must name that row's device.
        click(list.get(), R.id.header_scan);
        scanned(list.get(), "NP|d3|水泵房1号泵");
        Activity form = screen(SubmitTemplateContent.class).get();
        assertEquals("水泵房1号泵", text(form.findViewById(R.id.header_title)));
        // A question's text is its label followed by its options, one per line.
        assertEquals("运行状态\n运行正常\n有异响", text(question(form, 0)));
        choose(question(form, 0), "有异响");
        ((EditText) question(form, 1).findViewById(R.id.et_content)).setText("0.35");
        TextView submit = submitPopup(form);
        assertEquals("上传", submit.getText().toString());
        submit.performClick();
        waitToast("上传成功");
        // After the upload the form starts TodayTaskList with Status 1; the intent goes to the
        // existing list through newIntent, which reloads it.
        Intent back = screenIntent(TodayTaskList.class);
        assertEquals(1, back.getIntExtra("Status", -1));
        list.newIntent(back);
        waitFor("the pump gone", () -> !rows(today(list.get())).contains("水泵房"));

        // Records are looked up by task id and device id joined by a hyphen; choices are kept as
        // option ids and text answers as typed.
        NewPollingApi.Record r = backend.newPolling.record("nt2-d3");
        assertEquals("o7", r.Answers.get("tf5"));
        assertEquals("0.35", r.Answers.get("tf6"));
        assertFalse(r.IsError);
        assertEquals("116.397128,39.916527", r.Longitude + "," + r.Latitude);

        // A plain text NDEF record carrying the same code format as a QR scan; the "from" extra
        // names the screen that receives the tag.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "NP|d2|2号楼消防栓"));
        list.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra("from", "TodayTaskList")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        Activity form2 = screen(SubmitTemplateContent.class).get();
        assertEquals("2号楼消防栓", text(form2.findViewById(R.id.header_title)));
        assertEquals("灭火器压力\n正常\n偏低", text(question(form2, 0)));
    }

    /**
     * Devices scanned from their rows and answered in full (choices, text, a photo; one
     * with an exception, its reason and photo) are saved on the device; a saved record is viewed,
     * another deleted; the first is uploaded from the upload list (photos first, then the answers
     * with the photos' ids) and leaves the list and today's tasks.
     */
    @Test
    public void saveOfflineViewDeleteAndUpload() {
        // The upload setting is left unset here, so the popup offers 保存 and records are kept on
        // the device.
        ActivityController<? extends Activity> list = openInspections();
        Activity form = scanRow(list, "1号楼灭火器", "d1");
        fill(form, "偏低", "瓶压偏低，已报修");
        TextView save = submitPopup(form);
        assertEquals("保存", save.getText().toString());
        View popup = save.getRootView();
        // Marking an exception makes a reason required; the first save below is refused with a
        // toast and nothing is kept.
        popup.findViewById(R.id.rb_yes).performClick();
        save.performClick();
        assertEquals("请填写异常原因", toast());
        ((EditText) popup.findViewById(R.id.et_exception_reason)).setText("压力不足");
        popup.findViewById(R.id.ibtn_add_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a reason and an exception photo, the save succeeds and the form starts the list
        // again.
        save.performClick();
        assertEquals("数据保存成功", toast());
        list.newIntent(screenIntent(TodayTaskList.class));
        // FragmentTodayTask: the list's loading dialog stayed up after an offline save.
        assertFalse("the loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        // A kept device stays in today's list with the status 已缓存 until it is uploaded.
        assertTrue(rows(today(list.get())), rows(today(list.get())).contains("1号楼灭火器 已缓存"));

        Activity form2 = scanRow(list, "2号楼消防栓", "d2");
        fill(form2, "正常", "正常");
        submitPopup(form2).performClick();
        list.newIntent(screenIntent(TodayTaskList.class));
        assertTrue(rows(today(list.get())).contains("2号楼消防栓 已缓存"));
        // Deleting the kept record puts the device back to 进行中.
        tap(row(today(list.get()), "2号楼消防栓"), R.id.btn_delete);
        assertTrue(rows(today(list.get())).contains("2号楼消防栓 进行中"));

        tap(row(today(list.get()), "1号楼灭火器"), R.id.btn_detail);
        // The detail screen redraws the kept answers from the device's store, including the
        // exception fields and the stored longitude.
        Activity detail = screen(CacheDetail.class).get();
        String kept = text(detail.getWindow().getDecorView());
        assertTrue(kept, kept.contains("是否有异常：是\n异常描述：压力不足\n异常图片：") && kept.contains("经度：116.397128"));
        RadioGroup pressure = question(detail, 0).findViewById(R.id.rg_single_choice);
        // The second radio button of the pressure question is checked, matching 偏低 chosen in fill.
        assertTrue(((CompoundButton) pressure.getChildAt(1)).isChecked());
        assertEquals("瓶压偏低，已报修", text(question(detail, 2).findViewById(R.id.et_content)));

        // The upload count opens the list of kept records; only the extinguisher is left after the
        // delete.
        click(list.get(), R.id.ibtn_upload_count);
        Activity uploads = screen(UploadTask.class).get();
        ListView devices = uploads.findViewById(R.id.lv_listview);
        assertEquals(1, devices.getCount());
        assertEquals("1号楼灭火器", text(devices.getAdapter().getView(0, null, devices)));
        // Clicking the record uploads it; the empty-state view shows once the list has no records
        // left.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitToast("成功");
        assertEquals(View.VISIBLE, uploads.findViewById(R.id.tv_no_data).getVisibility());
        NewPollingApi.Record r = backend.newPolling.record("nt1-d1");
        assertTrue(r.IsError);
        assertEquals("压力不足", r.Remark);
        assertEquals("o2", r.Answers.get("tf1"));
        assertEquals("o3,o5", r.Answers.get("tf2"));
        // Both the exception photo and the photo answer are sent as ids of the form "f" followed
        // by digits, which the backend gives only once the photos themselves are uploaded.
        assertTrue(r.RemarkErrorImg + " " + r.Answers.get("tf4"), r.RemarkErrorImg.matches("f\\d+") && r.Answers.get("tf4").matches("f\\d+"));

        click(uploads, R.id.header_back);
        // Going back delivers the list's intent to the existing controller, and the uploaded
        // device must then leave today's list.
        list.newIntent(screenIntent(TodayTaskList.class));
        waitFor("the extinguisher gone", () -> !rows(today(list.get())).contains("1号楼灭火器"));
    }

    /**
     * Scans naming no device of today's tasks, no inspection code, or another device than the
     * row's are refused; a form with a question unanswered is not sent; a device a colleague
     * inspected meanwhile answers 1 and the form stays.
     */
    @Test
    public void refusedScansAndSubmissions() throws Exception {
        UserInformation.setPollingUploadType(true);
        ActivityController<? extends Activity> list = openInspections();
        click(list.get(), R.id.header_scan);
        // A well-formed code for a device outside today's tasks is refused with its own toast.
        scanned(list.get(), "NP|d5|锦绣家园消防栓");
        assertEquals("当前任务不包含此二维码或任务已上传", toast());
        click(list.get(), R.id.header_scan);
        // A code without the "NP|" form is refused as not belonging to inspections; the NFC tag
        // below with the same text gets the NFC version of that toast.
        scanned(list.get(), "d1");
        assertEquals("当前二维码非巡检模块的二维码", toast());
        list.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra("from", "TodayTaskList").putExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", "d1"))}));
        assertEquals("当前NFC设备非巡检模块的NFC设备", toast());
        // A row's scan that names another device is refused even though that device is in today's
        // tasks.
        tap(row(today(list.get()), "1号楼灭火器"), R.id.rl);
        scanned(list.get(), "NP|d2|2号楼消防栓");
        assertEquals("当前二维码与该设备不匹配", toast());

        Activity form = scanRow(list, "水泵房1号泵", "d3");
        choose(question(form, 0), "运行正常");
        // Submitting with a question unanswered shows a toast and opens no popup.
        click(form, R.id.header_text);
        assertEquals("尚有未处理的问题", toast());
        ((EditText) question(form, 1).findViewById(R.id.et_content)).setText("0.3");

        // Another staff member submits the same device of the same task straight to the backend,
        // with their own credentials, before this form is sent.
        java.net.HttpURLConnection other = (java.net.HttpURLConnection)
                new java.net.URL("http://wyapi.backend.example/Inspection_NewTask/WYAPP_PostSubmitTask").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.setRequestProperty("Tel", "13800000002");
        other.setRequestProperty("Token", "tk-s2-initial");
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String info = "{\"CID\":\"c1\",\"TMID\":\"nt2\",\"NDID\":\"nt2-d3\",\"StaffID\":\"s2\",\"IsError\":false}";
        String answers = "[{\"TID\":\"tp2\",\"TFID\":\"tf5\",\"SelID\":\"o6\"},{\"TID\":\"tp2\",\"TFID\":\"tf6\",\"Txt\":\"0.4\"}]";
        other.getOutputStream().write(("TaskInfo=" + java.net.URLEncoder.encode(info, "UTF-8")
                + "&TaskDetailerInfo=" + java.net.URLEncoder.encode(answers, "UTF-8")).getBytes("UTF-8"));
        // The backend answers 3 to that submission, so the device counts as done by the colleague.
        assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("\"Obj\":3"));

        // This form's upload is now turned down with a toast; the form stays open and the backend
        // keeps the colleague's record.
        submitPopup(form).performClick();
        waitToast("当前任务已提交");
        assertFalse(form.isFinishing());
        assertEquals("s2", backend.newPolling.record("nt2-d3").StaffID);
    }

    /**
     * The month plan with device counts and each staff member's share; last month's task
     * left undone is applied for (the missed-patrol application screen opens with its devices);
     * a task under way has nothing to apply for.
     */
    @Test
    public void monthPlanAndMissedPatrolApplication() {
        ActivityController<? extends Activity> list = openInspections();
        // tv2 switches the pager to the plan page; its rows load by their own request, hence the
        // wait.
        click(list.get(), R.id.tv2);
        ExpandableListView plan = page(list.get(), FragmentPlanTask.class);
        waitFor("this month's plan", () -> rows(plan).contains("排风机日检"));
        String shown = rows(plan);
        // A plan row shows the task, its state and its device count; under a task each staff
        // member's row gives how many they finished and their state.
        assertTrue(shown, shown.contains("消防设施日检 进行中 设备总数：2 开始时间："));
        assertTrue(shown, shown.contains("排风机日检 已完成 设备总数：1")
                && shown.contains("  张伟 已完成：0 已完成\n  李娜 已完成：1 已完成"));
        assertFalse(shown, shown.contains("消防设施月检") || shown.contains("保安室"));
        // The pump task shows no apply button; the fire task's button is visible, but applying for
        // it fails with a toast.
        assertEquals(View.GONE, row(plan, "水泵房日检").findViewById(R.id.tv_kxshenqing).getVisibility());
        tap(row(plan, "消防设施日检"), R.id.tv_kxshenqing);
        waitToast("当前任务申请失败，请重新申请");

        // Last month's plan replaces the rows in the same list view, so plan stays valid.
        click(list.get(), R.id.tv_last_month);
        waitFor("last month's plan", () -> rows(plan).contains("消防设施月检"));
        assertTrue(rows(plan), rows(plan).startsWith("消防设施月检 未完成 设备总数：3 开始时间："));
        assertTrue(rows(plan), rows(plan).contains("  李娜 已完成：1 未完成"));
        tap(row(plan, "消防设施月检"), R.id.tv_kxshenqing);
        // The apply screen is not built; its intent carries the community id and the task, with
        // two of the task's three devices listed, the first being 2号楼消防栓.
        Intent apply = screenIntent(KX_ShenQingCommit.class);
        NewPolling_KX_Commit task = (NewPolling_KX_Commit) apply.getSerializableExtra("KX_ShenQingCommit");
        assertEquals("c1", apply.getStringExtra("CID"));
        assertEquals("消防设施月检", task.Title);
        assertEquals(2, task.Inspection_NewTask_Detailer_List.size());
        assertEquals("2号楼消防栓", task.Inspection_NewTask_Detailer_List.get(0).FName);
    }
}

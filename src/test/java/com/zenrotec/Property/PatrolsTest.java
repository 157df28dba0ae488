/*
 * Drives the patrol module under Robolectric: login, the patrol tile, the task list (PatrolsNew,
 * with a history fragment page), PatrolPoints and PatrolsDetails. Each started activity is built
 * by hand from the intent the app fired. Scans are answered by feeding a result back to the
 * starting activity, NFC by a new intent, the location fix through the shadow LocationManager, and
 * connectivity by swapping the active NetworkInfo. The network field keeps the original connection
 * so online(true) can restore it. Order matters: a task is cached before going offline, and the
 * task list reloads only after its lifecycle is walked back to resumed.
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotec.Property.Activity.Patrols.PatrolHistory;
import com.zenrotec.Property.Activity.Patrols.PatrolPoints;
import com.zenrotec.Property.Activity.Patrols.PatrolsDetails;
import com.zenrotec.Property.Activity.Patrols.PatrolsNew;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** 巡更: today's tasks, check-in at points (scan, NFC, list), offline upload, history. */
public class PatrolsTest extends AppTestBase {

    /**
     * The connection active before any test goes offline; setting it back restores the online
     * state.
     */
    private NetworkInfo network;

    @Before
    public void grant() {
        // Storage, camera and location permissions are granted before every test, so no screen
        // stops on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Captured once here, while the default network is still active.
        network = connectivity().getActiveNetworkInfo();
    }

    //region helpers
    /** Splash, Login as 张伟, Home, the 巡更 tile: the task list of today. */
    private ActivityController<? extends Activity> openPatrols() {
        launch();
        Activity login = next("Login");
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Activity home = next("Home");
        GridView grid = view(home, R.id.gv_functions);
        // Unlike the order tests, the tile is looked up among the grid's laid-out children. The
        // child index is passed as the position, with an id of 0.
        waitFor("the 巡更 tile", () -> tile(grid) >= 0);
        grid.getOnItemClickListener().onItemClick(grid, grid.getChildAt(tile(grid)), tile(grid), 0);
        ActivityController<? extends Activity> patrols = screen(PatrolsNew.class);
        // The list is ready only when all four of today's tasks are in it.
        waitFor("today's tasks", () -> tasks(patrols.get()).getCount() == 4);
        return patrols;
    }

    private static int tile(GridView grid) {
        // Matches the child's whole text exactly, not a substring.
        for (int i = 0; i < grid.getChildCount(); i++) if (text(grid.getChildAt(i)).equals("巡更")) return i;
        return -1;
    }

    /** The next screen started (scans started for a result are answered apart), as Android starts it. */
    private static ActivityController<? extends Activity> screen(Class<? extends Activity> type) {
        // Polls the application's queue of started intents. A scanner intent at its head is
        // discarded and polling goes on. Because it is dropped only from the application's queue,
        // the activity's for-result record is still there for scanned.
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        // Consumes the intent the poll saw, checks its target, and builds the activity from that
        // same intent so its extras arrive. setup() runs create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        // Runs whatever the new screen posted during setup before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static ListView tasks(Activity patrols) {
        return page(patrols, 0).findViewById(R.id.can_content_view);
    }

    private static View page(Activity patrols, int index) {
        for (Fragment f : ((FragmentActivity) patrols).getSupportFragmentManager().getFragments()) {
            // An index of 1 returns the PatrolHistory fragment's view; any other index returns the
            // first fragment that is not PatrolHistory.
            if ((f instanceof PatrolHistory) == (index == 1)) return f.getView();
        }
        throw new AssertionError("no page " + index);
    }

    /** The rows of a list as the adapter draws them, one line each. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Renders every row through the adapter rather than reading laid-out children, so rows off
        // screen are included.
        for (int i = 0; i < list.getCount(); i++) out.append(row(list, i)).append('\n');
        return out.toString();
    }

    private static String row(ListView list, int i) {
        // Newlines become spaces, so a row reads like "1号楼大堂 待巡更" and can be matched on one line.
        return text(list.getAdapter().getView(i, null, list)).replace('\n', ' ');
    }

    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (row(list, i).contains(name)) return i;
        // On failure the message lists every row, which shows what the list held at that moment.
        throw new AssertionError(name + " not in\n" + rows(list));
    }

    private static void tap(ListView list, String name) {
        int i = find(list, name);
        // find returns an adapter position, but the clicked view is the laid-out child at that
        // index. The two line up while the list shows from its top.
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of a row (缓存 / 上传). */
    private static void tapRowButton(ListView list, String name) {
        // Builds the row's view fresh and clicks its tv_patrol_cache button. The same button's
        // caption reads 缓存 or 上传 depending on the task's state.
        list.getAdapter().getView(find(list, name), null, list).findViewById(R.id.tv_patrol_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<? extends Activity> openTask(ActivityController<? extends Activity> patrols, String name) {
        tap(tasks(patrols.get()), name);
        ActivityController<? extends Activity> points = screen(PatrolPoints.class);
        // A task's points load after the screen opens, so at least one row is awaited.
        waitFor("the points", () -> points(points.get()).getCount() > 0);
        return points;
    }

    private static ListView points(Activity points) {
        return points.findViewById(R.id.can_content_view);
    }

    /** Answers the scan the screen started, with a code's text. */
    private static void scanned(Activity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the oldest start-for-result of this activity and checks it went to the scanner
        // before answering it.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The code text goes back under the "result" extra with RESULT_OK; the idle lets the
        // screen handle it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(Activity activity, String label) {
        // Only touchable views whose whole text equals label are candidates, and the first one
        // found is clicked.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (text(v).equals(label)) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static void at(double lat, double lng) {
        // Only the last known GPS location is set, stamped with the current time; no location
        // updates are delivered.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        // Offline is a null active network; online puts back the NetworkInfo saved in grant.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static String screenText(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> toast().equals(text));
    }

    /** Back from the point screen to the task list, which the app reloads as it comes back. */
    private static void backToTasks(Activity points, ActivityController<? extends Activity> patrols) {
        // The back button must finish the point screen, which the assertion checks.
        click(points, R.id.header_back);
        assertTrue(points.isFinishing());
        // Robolectric does not bring the earlier activity back by itself when one finishes, so the
        // task list is walked through pause, stop, restart, start and resume to reach the code
        // that reloads it.
        patrols.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
    //endregion

    /** Today's tasks with their statuses, the status filter, a task's points and times. */
    @Test
    public void todaysTasksFilterAndOpenPoints() {
        ActivityController<? extends Activity> patrols = openPatrols();
        ListView list = tasks(patrols.get());
        // Each of the four tasks shows a different status, so one test covers every status label.
        assertTrue(row(list, find(list, "白班巡更")).contains("进行中"));
        assertTrue(row(list, find(list, "夜班巡更")).contains("未开始"));
        assertTrue(row(list, find(list, "零点巡更")).contains("已过期"));
        assertTrue(row(list, find(list, "晨检巡更")).contains("已完成"));

        click(patrols.get(), R.id.tv_status);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // tv_status_4 filters to completed tasks, and tv_status_1 below shows all of them again.
        popup.getContentView().findViewById(R.id.tv_status_4).performClick();
        waitFor("the completed tasks", () -> list.getCount() == 1);
        assertTrue(row(list, 0).contains("晨检巡更"));
        assertEquals("已完成", ((android.widget.TextView) patrols.get().findViewById(R.id.tv_status)).getText().toString());
        click(patrols.get(), R.id.tv_status);
        popup.getContentView().findViewById(R.id.tv_status_1).performClick();
        waitFor("all tasks", () -> list.getCount() == 4);

        Activity points = openTask(patrols, "白班巡更").get();
        String shown = rows(points(points));
        assertTrue(shown, shown.contains("1号楼大堂 待巡更") && shown.contains("地下车库入口 待巡更") && shown.contains("东门岗亭 待巡更"));
        // Three points in total and none done yet.
        assertEquals("3", text(points.findViewById(R.id.tv_totalCounts)));
        assertEquals("0", text(points.findViewById(R.id.tv_completeCounts)));
        // The window reads as a two-digit day with 00:00 through 23:59 of a two-digit day.
        assertTrue(text(points.findViewById(R.id.tv_patrol_time)).matches("\\d\\d日 00:00-\\d\\d日 23:59"));
    }

    /** Offline: 未开始 and 进行中 filter the cached tasks. */
    @Test
    public void offlineStatusFilter() {
        ActivityController<? extends Activity> patrols = openPatrols();
        // The task is cached while still online; this is the precondition for the offline list
        // below.
        tapRowButton(tasks(patrols.get()), "白班巡更");
        waitToast("已保存到本地");
        online(false);
        // Left, then opened again from Home's tile: offline, the tasks come from the device.
        Intent tile = patrols.get().getIntent();
        patrols.pause().stop().destroy();
        Activity offline = Robolectric.buildActivity(PatrolsNew.class, tile).setup().get();
        ListView list = tasks(offline);
        waitFor("the cached tasks", () -> list.getCount() == 4);
        assertTrue(row(list, find(list, "白班巡更")).contains("进行中"));
        // The filters and the names are paired by index: tv_status_2 should leave only 夜班巡更 and
        // tv_status_3 only 白班巡更.
        int[] filters = {R.id.tv_status_2, R.id.tv_status_3};
        String[] shown = {"夜班巡更", "白班巡更"};
        for (int i = 0; i < 2; i++) {
            click(offline, R.id.tv_status);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(filters[i]).performClick();
            // Offline, an idle is enough; the count is checked without waiting.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows(list), 1, list.getCount());
            assertTrue(rows(list), row(list, 0).contains(shown[i]));
        }
    }

    /** A scanned code of another task is refused; a photo point is scanned, photographed, submitted. */
    @Test
    public void scanPhotoPointAndSubmitOnline() {
        UserInformation.setPatrolUploadType(true);
        // A location fix is set before the points load.
        at(39.9166, 116.3972);
        ActivityController<? extends Activity> patrols = openPatrols();
        Activity points = openTask(patrols, "白班巡更").get();
        clickText(points, "扫码巡更");
        // The code carries a point id from another task, so the scan is refused and no details
        // screen is started.
        scanned(points, "{\"ID\":\"pa4\"}");
        assertEquals("扫描点不正确，请重新扫描", toast());

        clickText(points, "扫码巡更");
        scanned(points, "{\"ID\":\"pa2\"}");
        // A matching scan opens the point's details, found among the started intents.
        Activity details = screen(PatrolsDetails.class).get();
        waitFor("the sign-in photo", () -> text(details.findViewById(R.id.tv_patrol_details_signIn)).equals("已签到"));
        assertTrue(screenText(details).contains("地下车库入口"));
        assertTrue(screenText(details).contains("拍照记录车库照明"));
        click(details, R.id.btn_confirm);
        waitToast("任务上传成功");
        assertTrue(details.isFinishing());

        // Finishing details leaves the task list stopped in the background, so its lifecycle is
        // cycled to make it reload.
        patrols.pause().stop().restart().start().resume();
        ListView list = tasks(patrols.get());
        // The row carries the task's total then the points left: one of three done reads "3 2",
        // and two done reads "3 1" in the offline test.
        waitFor("the task's count", () -> row(list, find(list, "白班巡更")).contains("3 2"));
        String shown = rows(points(openTask(patrols, "白班巡更").get()));
        assertTrue(shown, shown.contains("地下车库入口 完成") && shown.contains("1号楼大堂 待巡更"));
    }

    /** A point's NFC tag opens it and signs in; from the list, the details screen's scan signs in. */
    @Test
    public void nfcAndListCheckInsSubmitOnline() {
        UserInformation.setPatrolUploadType(true);
        at(39.9166, 116.3972);
        ActivityController<? extends Activity> patrols = openPatrols();
        ActivityController<? extends Activity> pointsScreen = openTask(patrols, "白班巡更");
        // The tag carries one NDEF text record with the point id and the "en" language code.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "pa1"));
        // Delivered as a new intent to the open points screen, as the platform does for a tag
        // discovered while the activity is in front.
        pointsScreen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        Activity details = screen(PatrolsDetails.class).get();
        // A tag opens the details already signed in.
        assertEquals("已签到", text(details.findViewById(R.id.tv_patrol_details_signIn)));
        click(details, R.id.btn_confirm);
        waitToast("任务上传成功");

        patrols.pause().stop().restart().start().resume();
        Activity points = openTask(patrols, "白班巡更").get();
        assertTrue(row(points(points), find(points(points), "1号楼大堂")).contains("完成"));
        tap(points(points), "东门岗亭");
        Activity details2 = screen(PatrolsDetails.class).get();
        // Opened from the list, the point still needs a sign-in, and confirm stays disabled until
        // it has one.
        assertEquals("去签到", text(details2.findViewById(R.id.tv_patrol_details_signIn)));
        assertFalse(details2.findViewById(R.id.btn_confirm).isEnabled());
        click(details2, R.id.tv_patrol_details_signIn);
        // The scanned id belongs to a different point than the one open, so a mismatch toast
        // follows and the screen stays unsigned.
        scanned(details2, "{\"ID\":\"pa1\"}");
        assertEquals("二维码与当前巡更点不匹配", toast());
        click(details2, R.id.tv_patrol_details_signIn);
        scanned(details2, "{\"ID\":\"pa3\"}");
        assertEquals("已签到", text(details2.findViewById(R.id.tv_patrol_details_signIn)));
        click(details2, R.id.btn_confirm);
        waitToast("任务上传成功");
    }

    /**
     * The task's points cached, check-ins offline are kept on the device (with the route's
     * start and distance) and uploaded later from the task list.
     */
    @Test
    public void offlineCheckInsUploadedLater() {
        UserInformation.setPatrolUploadType(true);
        ActivityController<? extends Activity> patrols = openPatrols();
        ListView list = tasks(patrols.get());
        // Caching must happen online, before online(false) below.
        tapRowButton(list, "白班巡更");
        waitToast("已保存到本地");
        assertTrue(row(list, find(list, "白班巡更")).contains("已缓存"));

        online(false);
        // Each entry holds a point name, its code id and a latitude. The two latitudes differ by
        // 0.002° at the same longitude, which gives the distance checked at the end.
        for (String[] point : new String[][]{{"1号楼大堂", "pa1", "39.9166"}, {"东门岗亭", "pa3", "39.9186"}}) {
            at(Double.parseDouble(point[2]), 116.3972);
            Activity points = openTask(patrols, "白班巡更").get();
            tap(points(points), point[0]);
            Activity details = screen(PatrolsDetails.class).get();
            click(details, R.id.tv_patrol_details_signIn);
            scanned(details, "{\"ID\":\"" + point[1] + "\"}");
            click(details, R.id.btn_confirm);
            // Offline, confirm saves the check-in on the device instead of uploading it, and its
            // button reads 已保存.
            assertEquals("数据保存成功", toast());
            assertEquals("已保存", text(details.findViewById(R.id.btn_confirm)));
            click(details, R.id.header_back);
            // Back from details starts a new PatrolPoints, which is the one picked up and later
            // cycled back to the tasks.
            points = screen(PatrolPoints.class).get();
            assertTrue(row(points(points), find(points(points), point[0])).contains("待上传"));
            // After the second point both check-ins are counted as complete, although neither is
            // uploaded yet.
            if (point[1].equals("pa3")) assertEquals("2", text(points.findViewById(R.id.tv_completeCounts)));
            backToTasks(points, patrols);
        }

        online(true);
        // Back online with check-ins waiting, the row's button offers upload.
        assertTrue(row(list, find(list, "白班巡更")).contains("上传"));
        tapRowButton(list, "白班巡更");
        waitToast("上传成功");
        // The upload reaches the server: two of three points done, so one is left.
        waitFor("the task's count", () -> row(list, find(list, "白班巡更")).contains("3 1"));
        Activity points = openTask(patrols, "白班巡更").get();
        String shown = rows(points(points));
        assertTrue(shown, shown.contains("1号楼大堂 完成") && shown.contains("东门岗亭 完成") && shown.contains("地下车库入口 待巡更"));
        assertEquals("2", text(points.findViewById(R.id.tv_completeCounts)));
        assertTrue(screenText(points).contains("开始时间:"));
        // The two check-ins were 0.002° of latitude apart: about 222 m.
        assertTrue(screenText(points), screenText(points).matches("(?s).*行走距离:22\\d\\.\\d+ m.*"));
    }

    /** The history a page at a time; a past task's points. */
    @Test
    public void historyPagesAndPastTaskPoints() {
        ActivityController<? extends Activity> patrols = openPatrols();
        click(patrols.get(), R.id.tv_patrol_history);
        ListView list = page(patrols.get(), 1).findViewById(R.id.can_content_view);
        // The first history page holds 10 tasks.
        waitFor("the first page", () -> list.getCount() == 10);
        assertTrue(row(list, 0).contains("零点巡更") && row(list, 0).contains("已过期"));
        View refresh = page(patrols.get(), 1).findViewById(R.id.refreshLayout);
        pushUp(refresh, list);
        // The second push adds three more: 13 in all.
        waitFor("the second page", () -> list.getCount() == 13);
        assertTrue(row(list, 12).contains("历史巡更12"));
        pushUp(refresh, list);
        shadowOf(Looper.getMainLooper()).idle();
        // A third push is handled with an idle only, and the list stays at 13.
        assertEquals(13, list.getCount());

        // The trailing space keeps the name from matching inside 历史巡更12 or any longer name that
        // starts the same way.
        tap(list, "历史巡更2 ");
        Activity points = screen(PatrolPoints.class).get();
        waitFor("the points", () -> points(points).getCount() == 2);
        assertTrue(rows(points(points)).contains("1号楼大堂 完成") && rows(points(points)).contains("东门岗亭 旷巡"));
        tap(points(points), "东门岗亭");
        // Tapping a missed point only shows a toast; no details screen opens.
        assertEquals("该点已旷巡", toast());
    }

    /** Scrolls the list to its end and pushes it up, as a finger asking for more. */
    private static void pushUp(View v, ListView list) {
        // The last row is selected so the list counts as scrolled to its end before the drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // A drag from y 300 to y 50 at the horizontal centre over 100 ms is dispatched to the
        // refresh layout, not to the list.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Points outside their window refuse a check-in; without a location fix the point screen falls
     * back to the community's stored coordinates, also when it comes back from a point.
     */
    @Test
    public void pointWindowsAndNoLocationFix() {
        // No at() call in this test, so the point screens run without a location fix.
        ActivityController<? extends Activity> patrols = openPatrols();
        Activity points = openTask(patrols, "夜班巡更").get();
        assertTrue(rows(points(points)).contains("1号楼大堂 未开始"));
        tap(points(points), "1号楼大堂");
        // The point is not yet open, so a toast replaces the details screen.
        assertEquals("该点未到开始时间", toast());
        backToTasks(points, patrols);
        points = openTask(patrols, "零点巡更").get();
        assertTrue(rows(points(points)).contains("锦绣家园南门 完成") && rows(points(points)).contains("锦绣家园水泵房 旷巡"));
        tap(points(points), "锦绣家园南门");
        // Points already done are refused with a toast too.
        assertEquals("该点已完成", toast());
        backToTasks(points, patrols);

        points = openTask(patrols, "白班巡更").get();
        tap(points(points), "1号楼大堂");
        Activity details = screen(PatrolsDetails.class).get();
        click(details, R.id.header_back);
        Activity back = screen(PatrolPoints.class).get();
        // Coming back from a point, the screen still loads its three points without a fix.
        waitFor("the points again", () -> text(back.findViewById(R.id.tv_totalCounts)).equals("3"));
    }

    /** A point checked meanwhile from another phone: the stand-in refuses it and the screen stays to retry. */
    @Test
    public void pointCheckedElsewhereIsRefused() throws Exception {
        UserInformation.setPatrolUploadType(true);
        ActivityController<? extends Activity> patrols = openPatrols();
        Activity points = openTask(patrols, "白班巡更").get();
        tap(points(points), "东门岗亭");
        Activity details = screen(PatrolsDetails.class).get();
        click(details, R.id.tv_patrol_details_signIn);
        scanned(details, "{\"ID\":\"pa3\"}");

        // A second client posts a record for wt1-pa3 with the logged-in user's Tel and Token
        // headers, so the point is already recorded before the app submits its own check-in.
        java.net.HttpURLConnection other = (java.net.HttpURLConnection)
                new java.net.URL("http://wyapi.backend.example/API/Patrol/SetPatrolRecord2").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.setRequestProperty("Tel", "13800000001");
        other.setRequestProperty("Token", UserInformation.getUserInfo().Token);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write("PWAID=wt1-pa3&IsException=0".getBytes("UTF-8"));
        // The server must accept that record before the app's own submit is tried.
        assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("\"Status\":true"));

        click(details, R.id.btn_confirm);
        waitToast("任务上传失败,请重新上传");
        // On failure the details screen stays open, so the user can submit again.
        assertFalse(details.isFinishing());
    }
}

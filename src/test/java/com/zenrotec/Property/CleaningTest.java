/*
 * Exercises the 保洁 module end to end: role-dependent pages, a cleaner signing in and out by
 * scanning a task's code, exceptions raised and handled, and inspections. home() logs in and
 * clean() opens the module from Home's grid, waiting until the role's fragments or the empty state
 * appear. The scanner is never run. scanned() answers the pending startActivityForResult with a
 * code and the task ids, and at() sets the last known GPS location that gets recorded with each
 * scan. Page lists are found through fragments(), which walks nested fragment managers, and rows
 * are compared as flattened text from freshly inflated row views. backend.clean sets roles per
 * staff member and records every scan for assertions.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrotec.Property.Activity.Cleaning.Clean;
import com.zenrotec.Property.Activity.Cleaning.CleanerExceptionDetails;
import com.zenrotec.Property.Activity.Cleaning.CleanerTaskDetails;
import com.zenrotec.Property.Activity.Cleaning.FragmentCleanerTab;
import com.zenrotec.Property.Activity.Cleaning.FragmentInspectorTab;
import com.zenrotec.Property.Activity.Cleaning.FragmentCleanerException;
import com.zenrotec.Property.Activity.Cleaning.FragmentCleanerTask;
import com.zenrotec.Property.Activity.Cleaning.FragmentInspectorChecked;
import com.zenrotec.Property.Activity.Cleaning.FragmentInspectorChecking;
import com.zenrotec.Property.Activity.Cleaning.FragmentInspectorException;
import com.zenrotec.Property.Activity.Cleaning.InspectSucceed;
import com.zenrotec.Property.Activity.Cleaning.InspectorCheckingDetails;
import com.zenrotec.Property.Activity.Cleaning.InspectorCommitException;
import com.zenrotec.business.Entities.Home_Item;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.CleanApi;

/** 保洁: roles, a cleaner's sign-in and sign-out, exceptions and their handling, checks. */
public class CleaningTest extends AppTestBase {

    @Before
    public void grant() {
        // Granting these before each test lets camera, storage and location checks pass without
        // permission prompts, which the scan and photo flows rely on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    //region helpers
    /** Splash, Login as 张伟, Home. */
    private static Activity home() {
        launch();
        Activity login = next("Login");
        // The agreement button is only shown on a first start, so it is tapped only when visible.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        // The agreement radio button has to be ticked before the login button is pressed.
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        return next("Home");
    }

    /** Taps Home's 保洁 tile; the screen has its role's pages once the stand-in answered. */
    private static FragmentActivity clean(Activity home) {
        GridView grid = view(home, R.id.gv_functions);
        // tile() returns -1 until Home's adapter holds its items, so this wait covers the
        // asynchronous load of the module list.
        waitFor("the 保洁 tile", () -> tile(grid) >= 0);
        // A null view is passed because the listener is expected to work from the position alone,
        // here the index found by tile().
        grid.performItemClick(null, tile(grid), 0);
        FragmentActivity clean = (FragmentActivity) next("Clean");
        assertEquals(Clean.class, clean.getClass());
        // The main looper is advanced in 50 ms steps. The wait ends on either outcome, role pages
        // attached or the no-data view shown, so callers can assert which one happened.
        waitFor("the role", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !fragments(clean.getSupportFragmentManager(), Fragment.class).isEmpty()
                    || view(clean, R.id.tv_no_data).isShown();
        });
        return clean;
    }

    private static int tile(GridView grid) {
        // The null check keeps the poll from failing while the grid has no adapter yet.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if ("保洁".equals(((Home_Item) grid.getAdapter().getItem(i)).NAME)) return i;
        }
        return -1;
    }

    /** The screen's pages of that type, nested pages included. */
    private static <T extends Fragment> List<T> fragments(FragmentManager fm, Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        // Role pages sit inside tab fragments, so searching only the activity's own manager would
        // miss them.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) out.add(type.cast(f));
            // Child managers are visited only for added fragments, because getChildFragmentManager
            // throws on a fragment that is not attached.
            if (f.isAdded()) out.addAll(fragments(f.getChildFragmentManager(), type));
        }
        return out;
    }

    /** The list of a page, waiting for the page (paging there first when asked) and its rows. */
    private static ListView list(FragmentActivity a, Class<? extends Fragment> page, int listId, String row) {
        waitFor(page.getSimpleName(), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !fragments(a.getSupportFragmentManager(), page).isEmpty();
        });
        // The first matching page is used, and requireView fails if that page has no view yet.
        ListView lv = fragments(a.getSupportFragmentManager(), page).get(0).requireView().findViewById(listId);
        // Both the page and its data load asynchronously, so the wait also covers the expected row
        // appearing.
        waitFor(row, () -> rows(lv).contains(row));
        return lv;
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is joined with a newline after it. Since row() turns a row's own newlines into
        // spaces, a contains check on a single-line name cannot match across two rows.
        for (int i = 0; i < list.getCount(); i++) out.append(row(list, i)).append('\n');
        return out.toString();
    }

    private static String row(ListView list, int i) {
        // getView with a null convertView inflates a new row, so the text always reflects the
        // adapter's current item.
        return text(list.getAdapter().getView(i, null, list)).replace('\n', ' ');
    }

    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (row(list, i).contains(name)) return i;
        // The failure message lists every row, to show what the list held instead.
        throw new AssertionError(name + " not in\n" + rows(list));
    }

    private static Activity open(ListView list, String name, String screen) {
        int i = find(list, name);
        // The index found is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return next(screen);
    }

    /** Answers the scan the screen started with a code's text, as CaptureActivity would. */
    private static void scanned(Activity host, String code) {
        ShadowActivity shadow = shadowOf(host);
        // This takes the request the screen made for a result, then asserts that the scanner was
        // the target.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The same Intent is also taken from the application's start queue, so a later next() does
        // not mistake the scanner for the next screen.
        assertEquals(started.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The result carries the code as "result" and echoes the request's TaskID and SignID back
        // as mTaskID and mSignID.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code)
                .putExtra("mTaskID", started.intent.getStringExtra("TaskID"))
                .putExtra("mSignID", started.intent.getStringExtra("SignID")));
        // Idling the main looper runs the onActivityResult work before the caller checks toasts or
        // the backend.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The location is stamped with the current time. Through the shadow LocationManager,
        // getLastKnownLocation for GPS then returns it.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * This is all text under the window's decor view, covering the header and every visible field.
     */
    private static String screen(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> toast().equals(text));
    }
    //endregion

    /** The pages follow the roster's roles; no role, the empty state. */
    @Test
    public void pagesByRole() {
        Activity home = home();
        backend.clean.setRoles("s1", true, false);
        FragmentActivity cleaner = clean(home);
        assertTrue(view(cleaner, R.id.ll_status0).isShown());
        // The expected row joins name, place, today's date with the seeded hours, and the row's
        // scan label, with newlines already turned into spaces by row().
        assertEquals("1号楼大堂保洁 任务地点：阳光花园1号楼大堂 任务时间：" + java.time.LocalDate.now() + " 08:00-10:00 扫码签到",
                row(list(cleaner, FragmentCleanerTask.class, R.id.lv_fragment_cleaner_task_list, "1号楼大堂保洁"), 0));
        list(cleaner, FragmentCleanerException.class, R.id.lv_fragment_cleaner_exception_list, "异常情况：3楼楼梯转角有烟头未清理");
        assertTrue(fragments(cleaner.getSupportFragmentManager(), FragmentInspectorChecking.class).isEmpty());

        // With only the second role flag set, the inspector layout (ll_status1) shows its pending,
        // checked and exception pages, and no cleaner task page exists.
        backend.clean.setRoles("s1", false, true);
        FragmentActivity checker = clean(home);
        assertTrue(view(checker, R.id.ll_status1).isShown());
        ListView pending = list(checker, FragmentInspectorChecking.class, R.id.lv_fragment_inspector_checking_task_list, "中心花园保洁");
        assertTrue(rows(pending), rows(pending).contains("操作人员：李娜"));
        list(checker, FragmentInspectorChecked.class, R.id.lv_fragment_inspector_checked_task_list, "垃圾站清运");
        // The inspector's exception page is reached by tapping the third tab before its list is
        // looked up.
        click(checker, R.id.tv_status1_tab3);
        list(checker, FragmentInspectorException.class, R.id.lv_fragment_inspector_exception_list, "垃圾站地面有渗漏污水");
        assertTrue(fragments(checker.getSupportFragmentManager(), FragmentCleanerTask.class).isEmpty());

        backend.clean.setRoles("s1", true, true);
        // With both flags set, the header is hidden and the two tab fragments each appear exactly
        // once, each holding its role's pages.
        FragmentActivity both = clean(home);
        assertFalse(view(both, R.id.action_header).isShown());
        assertEquals(1, fragments(both.getSupportFragmentManager(), FragmentCleanerTab.class).size());
        assertEquals(1, fragments(both.getSupportFragmentManager(), FragmentInspectorTab.class).size());
        list(both, FragmentCleanerTask.class, R.id.lv_fragment_cleaner_task_list, "2号楼电梯轿厢保洁");
        list(both, FragmentInspectorChecking.class, R.id.lv_fragment_inspector_checking_task_list, "地下车库保洁");

        backend.clean.setRoles("s1", false, false);
        FragmentActivity none = clean(home);
        // With neither role, only the no-data text is shown and no fragment is attached at all.
        assertEquals("您不是保洁员或巡视员，暂无保洁任务", ((TextView) view(none, R.id.tv_no_data)).getText().toString());
        assertTrue(fragments(none.getSupportFragmentManager(), Fragment.class).isEmpty());
    }

    /** A task opened, signed in and out at its code with the location; another task's code refused. */
    @Test
    public void cleanerSignsInAndOutAtTheTaskCode() {
        // The location is set before the screens open, so the sign-in scan below records Lat
        // "39.9166" and Lng "116.3972".
        at(39.9166, 116.3972);
        FragmentActivity clean = clean(home());
        ListView tasks = list(clean, FragmentCleanerTask.class, R.id.lv_fragment_cleaner_task_list, "1号楼大堂保洁");
        Activity details = open(tasks, "1号楼大堂保洁", "CleanerTaskDetails");
        assertEquals(CleanerTaskDetails.class, details.getClass());
        waitFor("the details", () -> screen(details).contains("任务名称：1号楼大堂保洁\n任务时间：" + java.time.LocalDate.now()
                + " 08:00-10:00\n任务地点：阳光花园1号楼大堂\n签到时间：-\n签退时间：-\n清扫地面，擦拭门窗与信报箱"));

        click(details, R.id.tv_scan);
        // A code belonging to another task is refused with a toast, and nothing is recorded for
        // ct1.
        scanned(details, "QR-CT2");
        waitToast("二维码与任务不符，请扫描正确的二维码");
        assertTrue(backend.clean.scans("ct1").isEmpty());

        click(details, R.id.tv_scan);
        scanned(details, "QR-CT1");
        // Sign-in is complete once the scan button's label switches to the sign-out wording; the
        // first recorded scan for ct1 is then of kind 签到.
        waitFor("the sign-in", () -> ((TextView) view(details, R.id.tv_scan)).getText().toString().equals("扫描签退"));
        assertEquals("签到成功", toast());
        CleanApi.Scan in = backend.clean.scans("ct1").get(0);
        assertEquals("签到", in.Kind);
        assertEquals("39.9166", in.Lat);
        assertEquals("116.3972", in.Lng);
        // The displayed sign-in time is the backend's Created value for that scan, not a time
        // taken on the device.
        assertEquals("签到时间：" + in.Created, ((TextView) view(details, R.id.tv_signin_time)).getText().toString());

        click(details, R.id.tv_scan);
        scanned(details, "QR-CT1");
        // After the second scan of the same code, the scan area rl is hidden and the sign-out time
        // shows the second recorded scan.
        waitFor("the sign-out", () -> !view(details, R.id.rl).isShown());
        assertEquals("签退时间：" + backend.clean.scans("ct1").get(1).Created,
                ((TextView) view(details, R.id.tv_signout_time)).getText().toString());
        // The list follows: a task signed out leaves it.
        waitFor("ct1 off the list", () -> !rows(tasks).contains("1号楼大堂保洁"));
        assertTrue(rows(tasks).contains("2号楼电梯轿厢保洁"));
    }

    /** A row's own scan button: the code echoed with the task, refused for another task; no fix, the community's place. */
    @Test
    public void rowScanSignsWithTheCommunityPlaceWithoutAFix() {
        // No at() call is made, so no last known location exists; the recorded scan carries
        // 39.916527 and 116.397128 instead.
        FragmentActivity clean = clean(home());
        ListView tasks = list(clean, FragmentCleanerTask.class, R.id.lv_fragment_cleaner_task_list, "2号楼电梯轿厢保洁");
        // The row's own sign-in button is used. The scan request comes from the Clean activity
        // hosting the list, which is why scanned() is given clean.
        View button = tasks.getAdapter().getView(find(tasks, "2号楼电梯轿厢保洁"), null, tasks).findViewById(R.id.tv_signin);
        button.performClick();
        scanned(clean, "QR-CT1");
        waitToast("请扫描正确的二维码");
        assertTrue(backend.clean.scans("ct2").isEmpty());

        button.performClick();
        scanned(clean, "QR-CT2");
        // The row's label ending in 扫码签退 shows the sign-in was taken straight from the list.
        waitFor("扫码签退", () -> row(tasks, find(tasks, "2号楼电梯轿厢保洁")).endsWith("扫码签退"));
        CleanApi.Scan in = backend.clean.scans("ct2").get(0);
        assertEquals("39.916527", in.Lat);
        assertEquals("116.397128", in.Lng);
    }

    /** Rows scanned in two communities without a fix: each its own community's place (FragmentInspectorChecking: the first's kept). */
    @Test
    public void inspectorRowScansUseEachCommunityPlaceWithoutAFix() {
        FragmentActivity clean = clean(home());
        ListView pending = list(clean, FragmentInspectorChecking.class, R.id.lv_fragment_inspector_checking_task_list, "中心花园保洁");
        pending.getAdapter().getView(find(pending, "中心花园保洁"), null, pending).findViewById(R.id.tv_signin).performClick();
        scanned(clean, "QR-CT3");
        waitFor("ct3 checked", () -> !rows(pending).contains("中心花园保洁"));
        pending.getAdapter().getView(find(pending, "地下车库保洁"), null, pending).findViewById(R.id.tv_signin).performClick();
        scanned(clean, "QR-CT4");
        waitFor("no task left to check", () -> pending.getVisibility() == View.GONE);
        // Only the first scan of kind 巡视 for each task is compared, so scans of other kinds
        // recorded for the same task are ignored.
        CleanApi.Scan c1 = backend.clean.scans("ct3").stream().filter(x -> x.Kind.equals("巡视")).findFirst().get();
        CleanApi.Scan c2 = backend.clean.scans("ct4").stream().filter(x -> x.Kind.equals("巡视")).findFirst().get();
        // The two tasks lie in different communities, and each inspection scan carries its own
        // community's coordinates.
        assertEquals("39.916527,116.397128", c1.Lat + "," + c1.Lng);
        assertEquals("39.881949,116.410886", c2.Lat + "," + c2.Lng);
    }

    /** The exceptions raised on my work; one opened and marked handled leaves the list. */
    @Test
    public void cleanerHandlesAnException() {
        FragmentActivity clean = clean(home());
        ListView raised = list(clean, FragmentCleanerException.class, R.id.lv_fragment_cleaner_exception_list, "3号楼楼道保洁");
        Activity details = open(raised, "3号楼楼道保洁", "CleanerExceptionDetails");
        assertEquals(CleanerExceptionDetails.class, details.getClass());
        // The details show the exception note followed by the inspector line, and the cleaner's
        // sign-in from the previous day at 14:03:00.
        waitFor("the exception", () -> screen(details).contains("3楼楼梯转角有烟头未清理\n巡视人员：李娜\n"));
        assertTrue(screen(details), screen(details).contains("签到时间：" + java.time.LocalDate.now().minusDays(1) + " 14:03:00"));
        // One child in the image list means the exception's single photo was rendered.
        assertEquals(1, ((LinearLayout) view(details, R.id.ll_cleaner_exception_imagelist)).getChildCount());

        click(details, R.id.tv_handle_complete);
        // Completing the exception needs confirmation in the latest dialog before any request is
        // made.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitToast("异常处理完毕");
        assertTrue(details.isFinishing());
        // Once the handled exception is gone, the page's empty-state view is shown.
        View none = fragments(clean.getSupportFragmentManager(), FragmentCleanerException.class).get(0).requireView().findViewById(R.id.tv_no_data);
        waitFor("the emptied list", none::isShown);
    }

    /** One task passed, one with an exception (note, photo); the cleaner's list and the checked list show them. */
    @Test
    public void inspectorPassesAndRaisesAnException() {
        // The location is set so the inspection scan of ct4 records Lat "39.882", which is how the
        // double 39.8820 prints.
        at(39.8820, 116.4109);
        Activity home = home();
        FragmentActivity clean = clean(home);
        ListView pending = list(clean, FragmentInspectorChecking.class, R.id.lv_fragment_inspector_checking_task_list, "中心花园保洁");

        Activity details = open(pending, "中心花园保洁", "InspectorCheckingDetails");
        assertEquals(InspectorCheckingDetails.class, details.getClass());
        waitFor("the details", () -> screen(details).contains("操作人员：李娜\n签到时间：" + java.time.LocalDate.now() + " 07:02:10"));
        click(details, R.id.tv_scan);
        // ct4's code on ct3's details is refused with a toast; only ct3's own code opens
        // InspectSucceed.
        scanned(details, "QR-CT4");
        waitToast("请扫描正确的二维码");
        click(details, R.id.tv_scan);
        scanned(details, "QR-CT3");
        Activity passed = next("InspectSucceed");
        assertEquals(InspectSucceed.class, passed.getClass());
        // Choosing no exception finishes the check, and ct3 then leaves the pending list.
        click(passed, R.id.tv_no_exception);
        waitFor("ct3 checked", () -> !rows(pending).contains("中心花园保洁"));

        Activity details4 = open(pending, "地下车库保洁", "InspectorCheckingDetails");
        waitFor("the details", () -> screen(details4).contains("地下车库保洁"));
        click(details4, R.id.tv_scan);
        scanned(details4, "QR-CT4");
        Activity succeed = next("InspectSucceed");
        click(succeed, R.id.tv_add_exception);
        Activity raise = next("InspectorCommitException");
        assertEquals(InspectorCommitException.class, raise.getClass());
        type(raise, R.id.et_exception_info, "车位B12有油污未清理");
        click(raise, R.id.tv_commit_exception);
        // Committing with a note but no picture is refused with a toast.
        assertEquals("请添加异常图片", toast());
        click(raise, R.id.ibtn_internal_picture_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picture is taken through the popup's take-photo entry; the wait then expects the
        // picture list to hold two children.
        popup.getContentView().findViewById(R.id.tv_takePhoto).performClick();
        waitFor("the photo", () -> ((LinearLayout) view(raise, R.id.ll_internal_picture_list)).getChildCount() == 2);
        click(raise, R.id.tv_commit_exception);
        waitToast("异常提交成功");
        assertTrue(raise.isFinishing());

        ListView checked = list(clean, FragmentInspectorChecked.class, R.id.lv_fragment_inspector_checked_task_list, "地下车库保洁");
        assertTrue(rows(checked), rows(checked).contains("中心花园保洁"));
        // The third scan recorded for ct4 carries the location set at the start.
        assertEquals("39.882", backend.clean.scans("ct4").get(2).Lat);

        // Reopening the module from the same Home shows the raised exception on the cleaner's side
        // too, because this user also has the cleaner pages by default.
        FragmentActivity again = clean(home);
        ListView raised = list(again, FragmentCleanerException.class, R.id.lv_fragment_cleaner_exception_list, "车位B12有油污未清理");
        assertTrue(row(raised, 0), row(raised, 0).startsWith("地下车库保洁 任务地点：锦绣家园地下车库 异常情况：车位B12有油污未清理"));
    }
}

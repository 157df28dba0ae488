/*
 * Drives the first-generation inspection screens end to end under Robolectric: the task list, the
 * first task's equipment list, a scan answered back to that list, the equipment form with its
 * abnormal follow-up, and the supervisor's view of what was recorded. Tests reach each screen
 * through a fixed chain of helpers (openModule, openTasks, equipmentList, scanFromRow, then
 * fillForm and submitForm), each of which expects the screen the previous one left open. The home
 * and wifi fields are shared by the helpers within one test. Offline cases switch the network off
 * only after openTasks has seen the cache filled, so what they show comes from that cache.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrotec.Property.Activity.Polling.PollingAddException;
import com.zenrotec.Property.Activity.Polling.PollingEquipmentList;
import com.zenrotec.Property.Activity.Polling.PollingSubmit;
import com.zenrotec.Property.Activity.Polling.PollingTaskList;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 巡检 (first generation): tasks and equipment, scan and submit, abnormal records, offline records. */
public class PollingTest extends AppTestBase {

    /**
     * Created on the first openModule call and reused after it, so the inspection and supervisor
     * modules opened in one test start from the same home screen.
     */
    private Activity home;
    /**
     * Null until the first network() call, which records the active network before anything is
     * switched off; network(true) later puts that same object back.
     */
    private NetworkInfo wifi;

    /**
     * Runs before each test: camera, storage and location permissions are granted and external
     * storage is reported mounted, so the photo and location steps of the screens find both
     * available.
     */
    @Before
    public void devicePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Tasks and their equipment fetched and cached; offline both come from the cache. */
    @Test
    public void tasksAndEquipmentAreCachedForOffline() {
        // openTasks returns only after the 缓存成功 toast, so both tasks and their equipment are
        // already cached when the network goes off below.
        Activity tasks = openTasks();
        String text = text(view(tasks, R.id.lv_polling_main2));
        assertTrue(text, text.contains("水泵房日常巡检") && text.contains("旧水箱巡检"));

        // From here there is no active network, so the module opened next can only fill its list
        // from what was cached online.
        network(false);
        Activity offline = openModule("巡检");
        ListView list = view(offline, R.id.lv_polling_main2);
        // Exactly two rows, the two tasks seen online; the adapter may still be null while the
        // list loads, hence the null check inside the wait.
        waitFor("the cached tasks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Activity equipment = next("PollingEquipmentList");
        assertEquals("水泵房", text(view(equipment, R.id.header_title)));
        ListView rows = view(equipment, R.id.lv_polling_detail);
        // Each row reads as the equipment name, a newline, then its state; the third row is
        // already 完成 before anything is submitted in this test.
        assertEquals("1号楼生活水泵\n待巡检", row(rows, 0));
        assertEquals("2号楼生活水泵\n完成", row(rows, 2));
    }

    /** Scan an equipment's code, fill its form (choices, text, a photo) and submit; it shows as done. */
    @Test
    public void scannedEquipmentFormSubmittedShowsDone() {
        // The scanned code carries fields separated by vertical bars, and here it names the same
        // equipment as row 0, so the scan is accepted and the form opens.
        Activity form = scanFromRow(equipmentList(), 0, "c1|eq1|1号楼生活水泵");
        fillForm(form);
        // Answering no to 是否有异常 returns straight to the equipment list, where the 成功 toast is the
        // latest one.
        submitForm(form, R.id.rb_is_not_abnormal);
        Activity after = next("PollingEquipmentList");
        assertEquals("成功", toast());
        ListView rows = view(after, R.id.lv_polling_detail);
        // The row changes only after the list's reply arrives; until then row() yields an empty
        // string, so the wait keeps polling instead of throwing.
        waitFor("eq1 done", () -> row(rows, 0).equals("1号楼生活水泵\n完成"));
    }

    /** Marked abnormal with a remark and photos; done, and the supervisor sees the remark. */
    @Test
    public void abnormalEquipmentWithRemarkAndPhotosShowsDone() {
        Activity form = scanFromRow(equipmentList(), 1, "c1|eq2|1号楼消防水泵");
        fillForm(form);
        // The abnormal answer leads to the exception screen rather than back to the list.
        submitForm(form, R.id.rb_is_abnormal);
        Activity exception = next("PollingAddException");
        assertEquals(PollingAddException.class, exception.getClass());
        // Submitting with the details field still empty is refused with a toast, and the screen
        // stays open for the remark typed next.
        click(exception, R.id.btn_polling_submit);
        assertEquals("请填写异常信息", toast());
        type(exception, R.id.et_polling_sub_exceptionDetails, "水泵异响，轴承需更换");
        // Each round taps the add-picture button and then picks the camera entry of the menu that
        // button opens.
        for (int i = 0; i < 2; i++) {
            click(exception, R.id.btn_order_add_picture);
            takePhoto(exception);
        }
        ViewGroup pictures = view(exception, R.id.ll_order_picture_list);
        // Three children for two photos: the container holds one further child besides the images,
        // the same way the form's picture row holds two children after one photo.
        waitFor("two photos", () -> pictures.getChildCount() == 3);
        click(exception, R.id.btn_polling_submit);
        Activity after = next("PollingEquipmentList");
        ListView rows = view(after, R.id.lv_polling_detail);
        waitFor("eq2 done", () -> row(rows, 1).equals("1号楼消防水泵\n完成"));

        // The supervisor's executor details are read as the whole window's text, so the remark
        // typed here and the 0.45 pressure entered by fillForm can both be found in it.
        Activity details = SupervisorTest.executorDetails(openModule("督导"), 2, 0, 0); // 进行中: 水泵房日常巡检, 张伟
        String text = text(details.getWindow().getDecorView());
        assertTrue(text, text.contains("1号楼消防水泵\n完成时间：") && text.contains("状态：异常\n备注：水泵异响，轴承需更换"));
        assertTrue(text, text.contains("出水压力(MPa)\n0.45"));
    }

    /** Offline the record is kept and shows 待上传; tapped online, it is uploaded and shows done. */
    @Test
    public void offlineRecordIsKeptAndUploadedWhenTappedOnline() {
        Activity tasks = openTasks();
        // The network goes off while the task list is already open, so the tap below opens the
        // equipment list from the cached data.
        network(false);
        ((ListView) view(tasks, R.id.lv_polling_main2)).performItemClick(null, 0, 0);
        Activity list = next("PollingEquipmentList");
        assertEquals("1号楼生活水泵\n待巡检", row(view(list, R.id.lv_polling_detail), 0));
        Activity form = scanFromRow(list, 0, "c1|eq1|1号楼生活水泵");
        fillForm(form);
        submitForm(form, R.id.rb_is_not_abnormal);
        Activity kept = next("PollingEquipmentList");
        // Offline the record is only saved: the toast differs from the online 成功 and the row shows
        // 待上传 instead of 完成.
        assertEquals("数据保存成功", toast());
        assertEquals("1号楼生活水泵\n待上传", row(view(kept, R.id.lv_polling_detail), 0));
        Activity second = scanFromRow(kept, 1, "c1|eq2|1号楼消防水泵");
        fillForm(second);
        submitForm(second, R.id.rb_is_not_abnormal);
        kept = next("PollingEquipmentList");
        assertEquals("1号楼消防水泵\n待上传", row(view(kept, R.id.lv_polling_detail), 1));

        // The network is restored before going back, so the task list reloads online, and
        // reopening the task shows the two saved records still pending.
        network(true);
        click(kept, R.id.header_back);
        Activity online = next("PollingTaskList");
        ListView taskRows = view(online, R.id.lv_polling_main2);
        waitFor("the tasks", () -> taskRows.getAdapter() != null && taskRows.getAdapter().getCount() == 2);
        taskRows.performItemClick(null, 0, 0);
        Activity again = next("PollingEquipmentList");
        ListView rows = view(again, R.id.lv_polling_detail);
        // Three rows, the task's full equipment list, must be present before a row is read or
        // tapped.
        waitFor("the equipment", () -> rows.getAdapter().getCount() == 3);
        assertEquals("1号楼生活水泵\n待上传", row(rows, 0));
        // Tapping a 待上传 row uploads its saved record instead of starting a scan, and the row turns
        // 完成 once the reply comes in.
        rows.performItemClick(null, 0, 0);
        waitFor("the upload", () -> row(rows, 0).equals("1号楼生活水泵\n完成"));
        assertEquals("成功", toast());
        rows.performItemClick(null, 1, 1);
        waitFor("the second upload", () -> row(rows, 1).equals("1号楼消防水泵\n完成"));

        // Each record went up with its own photo: one picture a facility (eq3's was seeded).
        Activity details = SupervisorTest.executorDetails(openModule("督导"), 3, 0, 0); // 已完成: 水泵房日常巡检, 张伟
        assertTrue(text(details.getWindow().getDecorView()).contains("1号楼消防水泵\n完成时间："));
        // pictures() adds up the images in every picture container on the screen: one per uploaded
        // record plus the one seeded for eq3 gives 3.
        assertEquals(3, pictures(details.getWindow().getDecorView()));
    }

    /** Four row photos keep the order taken; long-press deletes the pressed one, twice (ListviewAdapter: images scrambled with no + button; stale bind-time index on the second delete). */
    @Test
    public void rowPhotosKeepTheirOrderAndLongPressDeletesThePressedOnes() {
        Activity form = scanFromRow(equipmentList(), 0, "c1|eq1|1号楼生活水泵");
        ListView list = view(form, R.id.lv_polling_sub);
        // The form has four rows; the fourth (index 3) is the picture row that the rest of this
        // test works on.
        waitFor("the form", () -> list.getChildCount() == 4);
        // The activity's private subList is read to reach the picture row's model; its Values
        // field holds the taken file paths, comma-separated, in the order they were taken.
        ITFT row = ReflectionHelpers.<List<ITFT>>getField(form, "subList").get(3);
        List<String> taken = new ArrayList<>();
        for (int n = 1; n <= 4; n++) {
            // Moving the clock on a second before each shot gives every photo its own file name;
            // without it two photos could share a path and the four-distinct-paths check would
            // fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the camera names each photo IMG<time>.jpg
            list.getChildAt(3).findViewById(R.id.btn_picture_add).performClick();
            takePhoto(form);
            int count = n;
            waitFor("photo " + n, () -> tags(list).size() == count);
            taken.add("file://" + row.Values.split(",")[n - 1]);
        }
        assertEquals(4, new HashSet<>(taken).size());
        assertEquals(taken, tags(list)); // 4 photos: TypesName has 5 parts, no + button

        ViewGroup pictures = list.getChildAt(3).findViewById(R.id.ll_picture_list);
        // The first delete goes by position and the second by tag, because after the first removal
        // the positions of the remaining images have moved.
        pictures.getChildAt(0).performLongClick(); // the first photo
        pictures.findViewWithTag(taken.get(3)).performLongClick(); // then the last, with no rebind between
        shadowOf(Looper.getMainLooper()).idle();
        // Only the middle two photos remain, still in the order taken.
        assertEquals(taken.subList(1, 3), tags(list));
        // With fewer than four photos the add button is back as the container's last child.
        assertEquals(R.id.btn_picture_add, pictures.getChildAt(pictures.getChildCount() - 1).getId());
        assertEquals("请选择图片文件," + taken.get(1) + "," + taken.get(2), row.TypesName);
        assertEquals(taken.get(1).substring(7) + "," + taken.get(2).substring(7), row.Values);
    }

    /** The tags (paths) of the picture row's images, in view order. */
    private static List<String> tags(ListView list) {
        // Looks at the fourth child of the list, the picture row, and skips the add button so only
        // image tags are collected.
        ViewGroup pictures = list.getChildAt(3).findViewById(R.id.ll_picture_list);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            if (pictures.getChildAt(i).getId() != R.id.btn_picture_add) tags.add((String) pictures.getChildAt(i).getTag());
        }
        return tags;
    }

    /**
     * Returns the child count of every ll_picture_list found under v, recursing through view
     * groups; a matching container is counted as a whole and not searched further, and a plain
     * view gives 0.
     */
    private static int pictures(View v) {
        if (v.getId() == R.id.ll_picture_list) return ((ViewGroup) v).getChildCount();
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += pictures(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** Refusals: a task whose group is gone, a wrong or bad code, equipment already done, an incomplete form. */
    @Test
    public void wrongCodesDoneEquipmentAndIncompleteFormsAreRefused() {
        // The second task's facility group no longer exists, so tapping it only shows a toast and
        // no equipment list opens.
        Activity tasks = openTasks();
        ((ListView) view(tasks, R.id.lv_polling_main2)).performItemClick(null, 1, 1); // 旧水箱巡检
        assertEquals("该任务设施分组已被删除", toast());

        Activity list = equipmentList();
        ListView rows = view(list, R.id.lv_polling_detail);
        // A row already 完成 is refused before any scan is started.
        rows.performItemClick(null, 2, 2);
        assertEquals("已经巡检此设备", toast());
        // The scan starts from row 0 but is answered with another equipment's code, which the list
        // refuses as a mismatch.
        rows.performItemClick(null, 0, 0);
        answerScan(list, "c1|eq2|1号楼消防水泵"); // another equipment's code
        assertEquals("扫描不正确", toast());
        // The header button starts a fresh scan from the list itself, not tied to any row.
        click(list, R.id.header_edit);
        // A code without the bar-separated fields is refused with the same toast as a wrong one.
        answerScan(list, "eq1"); // not an equipment code
        assertEquals("扫描不正确", toast());
        click(list, R.id.header_edit);
        // Equipment already inspected is refused even when its correct code is scanned from the
        // header.
        answerScan(list, "c1|eq3|2号楼生活水泵");
        assertEquals("已经巡检此设备", toast());

        click(list, R.id.header_edit);
        answerScan(list, "c1|eq1|1号楼生活水泵");
        Activity form = next("PollingSubmit");
        // Submitting the untouched form is refused by toast before the 是否有异常 dialog would appear,
        // which the final check confirms.
        click(form, R.id.header_edit);
        assertEquals("请填写完整信息后再提交", toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    //region helpers
    private Activity openModule(String name) {
        if (home == null) home = SupervisorTest.home();
        return SupervisorTest.open(home, name);
    }

    /** 巡检, online, once its tasks and every task's equipment are cached. */
    private Activity openTasks() {
        Activity tasks = openModule("巡检");
        assertEquals(PollingTaskList.class, tasks.getClass());
        // toast() gives the latest toast, so this waits until the screen reports that every task
        // and its equipment have been cached.
        waitFor("the cache", () -> toast().equals("缓存成功"));
        return tasks;
    }

    /** 水泵房日常巡检's equipment, online. */
    private Activity equipmentList() {
        Activity tasks = openTasks();
        ((ListView) view(tasks, R.id.lv_polling_main2)).performItemClick(null, 0, 0);
        Activity list = next("PollingEquipmentList");
        assertEquals(PollingEquipmentList.class, list.getClass());
        ListView rows = view(list, R.id.lv_polling_detail);
        // The list is ready once its adapter holds the task's three pieces of equipment.
        waitFor("the equipment", () -> rows.getAdapter().getCount() == 3);
        return list;
    }

    private static String row(ListView list, int position) {
        // While a reply refills the list it may still be empty: no row yet.
        if (list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return "";
        }
        // The row view is built fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data rather than what is on screen.
        return text(list.getAdapter().getView(position, null, list));
    }

    /** Switches the device's network off (no active network) or back on. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifi == null) wifi = cm.getActiveNetworkInfo();
        // Passing null leaves no active network at all; passing the recorded network makes it
        // active again.
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
    }

    /** Answers the scan the list started with the code read. */
    private static void answerScan(Activity list, String code) {
        // Takes the start-for-result the list made and checks it targets the capture screen before
        // answering it.
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), start.intent.getComponent().getClassName());
        // The same start is also taken off the application's queue of started activities, so it is
        // not seen later as the next screen opened.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scanned text travels back in the extra named result with RESULT_OK, the way the list
        // receives a finished scan.
        shadowOf(list).receiveResult(start.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        // Idling lets the list handle the result, so its toast or the form it opens is in place
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity scanFromRow(Activity list, int position, String code) {
        ((ListView) view(list, R.id.lv_polling_detail)).performItemClick(null, position, position);
        answerScan(list, code);
        Activity form = next("PollingSubmit");
        assertEquals(PollingSubmit.class, form.getClass());
        return form;
    }

    /** The camera entry of the picture menu: GalleryFinal's camera hands back a photo. */
    private static void takePhoto(Activity activity) {
        // The menu itself is never shown: the activity's handler is called directly with the item,
        // then the main looper idles so the returned photo is processed.
        activity.onContextItemSelected(new RoboMenuItem(102));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 水泵巡检表: a photo, 运行状态 正常, 已检查部位 电机 and 阀门, 出水压力 0.45. */
    private static void fillForm(Activity form) {
        ListView list = view(form, R.id.lv_polling_sub);
        // The four rows are, in order, the 运行状态 choice, the parts grid, the pressure text field
        // and the picture row.
        waitFor("the form", () -> list.getChildCount() == 4);
        list.getChildAt(3).findViewById(R.id.btn_picture_add).performClick();
        takePhoto(form);
        // Two children in the picture container means one photo beside the container's other
        // child.
        waitFor("the photo in its row", () -> ((ViewGroup) list.getChildAt(3).findViewById(R.id.ll_picture_list)).getChildCount() == 2);
        // The adapter gives the radio group its row's position as id.
        RadioGroup state = (RadioGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("正常", ((RadioButton) state.getChildAt(0)).getText().toString());
        state.getChildAt(0).performClick();
        GridView parts = list.getChildAt(1).findViewById(R.id.gv_check_polling);
        // The grid's three part cells exist only after it lays out, so the wait comes before the
        // first two boxes are ticked.
        waitFor("the parts", () -> parts.getChildCount() == 3);
        ((CheckBox) parts.getChildAt(0).findViewById(R.id.ck_gv_polling)).performClick();
        ((CheckBox) parts.getChildAt(1).findViewById(R.id.ck_gv_polling)).performClick();
        ((EditText) list.getChildAt(2).findViewById(R.id.et_answer)).setText("0.45");
        // Idling runs the work queued by the clicks and the text change before the form is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The submit button, then 是否有异常: the answer, and 确定 unless the answer already moved on. */
    private static void submitForm(Activity form, int answer) {
        // The header's edit button is the form's submit, and it opens the 是否有异常 dialog checked
        // next.
        click(form, R.id.header_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only when the form is still open is the dialog's positive button pressed; once the
        // answer has finished the form there is nothing left to confirm.
        if (!form.isFinishing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
    //endregion
}

/*
 * Drives the internal-report screens end to end under Robolectric. reports() opens the list from
 * Home. addScreen() opens the add form and waits for its first community. takePhoto() grants
 * camera and storage permissions and adds one picture through the add-picture popup. The two tests
 * chain these helpers in a fixed order: list, add form, submit, refresh, details. Both tests lean
 * on the launching, waiting and row-reading helpers inherited from AppTestBase and imported from
 * NoticesTest. findList() walks a dialog's view tree to reach its option list.
 */
package com.zenrotec.Property;

import static com.zenrotec.Property.NoticesTest.home;
import static com.zenrotec.Property.NoticesTest.open;
import static com.zenrotec.Property.NoticesTest.row;
import static com.zenrotec.Property.NoticesTest.settle;
import static com.zenrotec.Property.NoticesTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.Activity.InternalNews.InsertInternalReport;
import com.zenrotec.Property.Activity.InternalNews.InternalNews;
import com.zenrotec.Property.Activity.InternalNews.InternalNewsDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Internal reports (内部报事): my list, a new report with a community and a photo, its details and timeline. */
public class InternalReportTest extends AppTestBase {

    /**
     * Opens the 内部消息 tile and checks the class, so a wrong tile fails here rather than at a later
     * view lookup.
     */
    private static Activity reports() {
        Activity list = open(home(), "内部消息");
        assertEquals(InternalNews.class, list.getClass());
        return list;
    }

    /** Opens 添加 and waits for the caller's communities. */
    private static Activity addScreen(Activity list) {
        click(list, R.id.header_text);
        Activity add = next("InsertInternalReport");
        assertEquals(InsertInternalReport.class, add.getClass());
        // Once the community label reads 阳光花园, the community list has arrived, so a later click on
        // rl_select_community finds options to pick.
        waitFor("the communities", () -> text(view(add, R.id.tv_community_name)).equals("阳光花园"));
        return add;
    }

    /** Takes a photo through 添加图片 (the stand-in camera); returns its file. */
    private static File takePhoto(Activity add) {
        // Granting camera and storage before the click lets the app's permission checks pass, so
        // the capture goes through within the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LinearLayout pictures = view(add, R.id.ll_internal_picture_list);
        // The count taken before the click lets the wait look for exactly one new picture: for
        // example, 0 before means the wait ends at 1.
        int before = pictures.getChildCount();
        click(add, R.id.btn_internal_picture_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pic).performClick();
        waitFor("the photo", () -> pictures.getChildCount() == before + 1);
        File dir = add.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // Returns the first entry of the app's pictures directory, which is the photo just taken
        // when the test has taken only one.
        return dir.listFiles()[0];
    }

    /** My list; a report for 锦绣家园 with a photo; it heads the list and opens with its timeline. */
    @Test
    public void addReportAndOpenItsDetails() {
        launch();
        Activity list = reports();
        ListView lv = view(list, R.id.lv_common_listview);
        // Two reports are expected on the first load, and the row checks below depend on their
        // order, newest first.
        waitFor("my reports", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("3号楼电梯按钮失灵\n2024-05-01 10:15\n处理中", row(lv, 0));
        assertEquals("地下车库照明损坏\n2024-04-20 09:00\n已完成", row(lv, 1));

        Activity add = addScreen(list);
        click(add, R.id.rl_select_community);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView options = findList(picker.getWindow().getDecorView());
        // Position 1 is the second option; after tv_confirm the label must read 锦绣家园.
        options.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("锦绣家园", text(view(add, R.id.tv_community_name)));
        takePhoto(add);
        type(add, R.id.et_internal_news_content, "5号楼消防通道堆放杂物");
        click(add, R.id.btn_internal_confirm);
        // The form finishes itself once the send succeeds, so isFinishing marks the end of the
        // request.
        waitFor("the report to be sent", add::isFinishing);
        assertEquals("报事提交成功", toast());

        // The list activity is still alive beneath the finished form; refreshing it reloads the
        // rows, so the count goes from 2 to 3.
        swipe(view(list, R.id.refreshLayout), false);
        waitFor("the new report", () -> lv.getAdapter().getCount() == 3);
        // Only the content line and the status line are compared, because the middle line is the
        // submit time and changes on every run.
        assertTrue(row(lv, 0), row(lv, 0).startsWith("5号楼消防通道堆放杂物\n"));
        assertTrue(row(lv, 0).endsWith("\n待处理"));

        lv.performItemClick(null, 0, 0);
        Activity detail = next("InternalNewsDetail");
        assertEquals(InternalNewsDetail.class, detail.getClass());
        ListView timeline = view(detail, R.id.slv_timeline);
        // A single timeline entry is expected: the submission itself.
        waitFor("the timeline", () -> timeline.getAdapter().getCount() == 1);
        assertEquals("张伟", text(view(detail, R.id.tv_owner_name)));
        assertEquals("提交表单", text(view(detail, R.id.tv_order_status)));
        assertEquals("锦绣家园", text(view(detail, R.id.tv_owner_room_num)));
        assertEquals("5号楼消防通道堆放杂物", text(view(detail, R.id.tv_content)));
        // One picture in the details matches the single photo taken on the form.
        assertEquals(1, ((LinearLayout) view(detail, R.id.ll_house_inspection_picture_list)).getChildCount());
        assertTrue(text(timeline.getAdapter().getView(0, null, timeline)).contains("操作人：张伟"));
    }

    /** An empty report is refused before sending; a photo that can't be sent closes the loading box. */
    @Test
    public void emptyReportRefusedAndFailedUploadEnds() {
        launch();
        Activity add = addScreen(reports());
        // Spaces only count as empty, so the form refuses before sending and stays open.
        type(add, R.id.et_internal_news_content, "   ");
        click(add, R.id.btn_internal_confirm);
        assertEquals("输入内容不能为空", toast());
        assertFalse(add.isFinishing());

        File photo = takePhoto(add);
        // Deleting the file after it was added leaves the form holding a path that no longer
        // exists, so the upload fails.
        assertTrue(photo.delete());
        type(add, R.id.et_internal_news_content, "水泵房漏水");
        click(add, R.id.btn_internal_confirm);
        waitFor("the upload to fail", () -> "网络连接失败，请检查网络".equals(toast()));
        // On failure the latest dialog, the loading box, must no longer be showing, and the form
        // stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    /**
     * Depth-first search returning the first ListView met, or null when the tree holds none, for
     * example a tree of TextViews only.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

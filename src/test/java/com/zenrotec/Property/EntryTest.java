package com.zenrotec.Property;

import static com.zenrotec.Property.NoticesTest.home;
import static com.zenrotec.Property.NoticesTest.loadMore;
import static com.zenrotec.Property.NoticesTest.open;
import static com.zenrotec.Property.NoticesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotec.Property.Activity.EntryManagement.EntryManagement;
import com.zenrotec.Property.Activity.EntryManagement.GoodsInOutDetails;
import com.zenrotec.Property.Activity.EntryManagement.GoodsInOutFragment;
import com.zenrotec.Property.Activity.EntryManagement.VisitorOwnerRecordDetails;
import com.zenrotec.Property.Activity.EntryManagement.VisitorOwnerRecordFragment;
import com.zenrotec.Property.Activity.EntryManagement.VisitorPropertyRecordFragment;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

/** Entry management (出入管理): visitor and goods records, scanned passes, invitations, registering visitors. */
public class EntryTest extends AppTestBase {

    //region helpers
    /** Home's 出入管理 tile, after logging in. */
    private static Activity entry() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launch();
        Activity entry = open(home(), "出入管理");
        assertEquals(EntryManagement.class, entry.getClass());
        return entry;
    }

    /** The list of one of the screen's pages. */
    private static ListView list(Activity entry, Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) entry).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.lv_common_listview);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static View refresh(ListView list) {
        return (View) list.getParent();
    }

    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** A day relative to today, as the lists show it. */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Taps the scan view and answers the capture screen with the code. */
    private static void scan(Activity screen, int id, String code) {
        click(screen, id);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }
    //endregion

    /** Job 1: owners' visitors, property guests and goods released in the last 30 days, paged; details. */
    @Test
    public void recordsOfTheLastThirtyDaysArePagedAndOpenTheirDetails() {
        Activity entry = entry();
        ListView owners = list(entry, VisitorOwnerRecordFragment.class);
        // 锦绣家园 and 阳光花园 only (not 东湖小区), in the range (not 45 days ago), latest first.
        waitFor("owners' visitors", () -> count(owners) == 4);
        assertEquals("1号楼1单元101\n陈红\n" + day(-1) + " 10:15\n赵磊\n朋友来访", row(owners, 0));
        assertEquals("离开\n" + day(-3) + " 16:30\n1号楼1单元201\n刘洋\n" + day(-3) + " 14:00\n孙悦\n其他", row(owners, 1));
        assertTrue(row(owners, 3).contains("郑爽"));

        click(entry, R.id.tv_entrymanagement_goods);
        ListView goods = list(entry, GoodsInOutFragment.class);
        waitFor("goods, first page", () -> count(goods) == 7);
        assertEquals("已出门\n1号楼1单元101\n陈红\n13911110001\n搬家\n" + day(-1) + " 10:10", row(goods, 0));
        loadMore(goods, refresh(goods));
        waitFor("goods, second page", () -> count(goods) == 8);
        assertTrue(row(goods, 7).contains("1号楼1单元102"));

        click(entry, R.id.tv_entrymanagement_visits_property);
        ListView guests = list(entry, VisitorPropertyRecordFragment.class);
        waitFor("property guests", () -> count(guests) == 2);
        assertEquals("锦绣家园\n王强\n" + day(-1) + " 15:00\n林青\n面试来访", row(guests, 0));

        owners.performItemClick(null, 1, 1);
        Activity visitor = next("VisitorOwnerRecordDetails");
        assertEquals(VisitorOwnerRecordDetails.class, visitor.getClass());
        waitFor("the visitor", () -> shown(visitor, R.id.tv_visitorInfo_visitorName).equals("孙悦"));
        assertEquals("京B66666", shown(visitor, R.id.tv_visitorInfo_carNo));
        assertEquals(day(-3) + " 16:30", shown(visitor, R.id.tv_visitorInfo_OutTime));
        assertEquals(View.GONE, view(visitor, R.id.tv_scan).getVisibility());

        goods.performItemClick(null, 0, 0);
        Activity released = next("GoodsInOutDetails");
        assertEquals(GoodsInOutDetails.class, released.getClass());
        waitFor("the goods", () -> shown(released, R.id.tv_goodsDetails_goods).equals("旧沙发一套"));
        assertEquals("审核人：张伟", shown(released, R.id.tv_goodsDetails_checkPerson));
        assertEquals("已核对", shown(released, R.id.tv_goodsDetails_remark));
    }

    /** Job 2: a visitor's pass lets the visitor in, then out; a goods pass releases the goods. */
    @Test
    public void scannedPassesLetVisitorsInAndOutAndReleaseGoods() {
        Activity entry = entry();
        ListView owners = list(entry, VisitorOwnerRecordFragment.class);
        waitFor("owners' visitors", () -> count(owners) == 4);

        scan(entry, R.id.tv_scan, "pass-o1");
        Activity in = next("VisitorOwnerRecordInformation");
        assertEquals("何琳", shown(in, R.id.tv_visitorInfo_visitorName));
        assertEquals("刘洋", shown(in, R.id.tv_visitorInfo_ownerName));
        assertEquals("京A12345", shown(in, R.id.tv_visitorInfo_carNum));
        type(in, R.id.et_visitorInfo_remarkInfo, "已核对身份证");
        click(in, R.id.btn_visitorInfo_commit);
        waitFor("let in", in::isFinishing);
        assertEquals("提交成功", toast());
        waitFor("the list again", () -> count(owners) == 5);
        assertTrue(row(owners, 0), row(owners, 0).startsWith("1号楼1单元201\n刘洋\n" + day(0)));

        scan(entry, R.id.tv_scan, "pass-o1");
        Activity out = next("VisitorOwnerRecordInformation");
        click(out, R.id.btn_visitorInfo_commit);
        waitFor("let out", out::isFinishing);
        waitFor("the list again", () -> row(owners, 0).startsWith("离开\n" + day(0)));
        scan(entry, R.id.tv_scan, "pass-o1");
        waitFor("a used pass", () -> toast().equals("访客已出门"));

        click(entry, R.id.tv_entrymanagement_goods);
        ListView goods = list(entry, GoodsInOutFragment.class);
        waitFor("goods", () -> count(goods) == 7);
        scan(entry, R.id.rl_scan, "pass-goods1");
        Activity release = next("GoodsInOutInformation");
        assertEquals("钢琴一架", shown(release, R.id.tv_goodsInfo_goods));
        assertEquals("审核人：张伟", shown(release, R.id.tv_goodsInfo_checkperson));
        click(release, R.id.btn_goodsInfo_commit);
        waitFor("released", release::isFinishing);
        waitFor("the list again", () -> row(goods, 0).startsWith("已出门\n1号楼1单元201\n陈静"));
        scan(entry, R.id.rl_scan, "pass-goods1");
        waitFor("a used goods pass", () -> toast().equals("物品已放行"));
    }
}

/*
 * Drives the office screens reached from Home's 物品管理 tile under Robolectric, end to end: each test
 * launches the app, moves through screens by clicking views, waits for asynchronous replies and
 * asserts on list rows, toasts, dialogs and popups. Static helpers build the shared paths (office,
 * requisitionForm, addGoods, pickApprover, pick, typeCount), and tests chain them with
 * NoticesTest's helpers. A screen the app brings back to the front is not rebuilt: started takes
 * the queued intent, and the test then calls onNewIntent by reflection or through a kept
 * ActivityController on the existing instance. Steps read private activity fields by reflection to
 * know when data has arrived, and the EventBus default instance is cleared before every test.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.inventory.Main_SelectType;
import com.zenrotec.Property.Activity.inventory.ShenQing;
import com.zenrotec.Property.Activity.inventory.ShenQingAdd;
import com.zenrotec.Property.Activity.inventory.CaiGou;
import com.zenrotec.Property.Activity.inventory.CaiGouAdd;
import com.zenrotec.Property.Activity.inventory.ShenPi;
import com.zenrotec.Property.Activity.inventory.BaoXiao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** 我的办公: requisitions, purchases and their approvals, from Home's 物品管理 tile. */
public class InventoryTest extends AppTestBase {

    /**
     * Runs before each test; with the static field nulled, the next EventBus.getDefault() creates
     * a new bus, so activities subscribed during an earlier test receive nothing here.
     */
    @Before
    public void freshBus() {
        // A new process starts with no subscribers and no sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    //region helpers
    /** Splash, Login, Home, 物品管理 with its communities loaded. */
    static Activity office() {
        // launch() must run first so that NoticesTest.home() has a running app to reach Home from.
        launch();
        Activity office = tile(NoticesTest.home(), "物品管理");
        // Fails at once if the tile opened another screen, before the reflective field read below
        // depends on this class.
        assertEquals(Main_SelectType.class, office.getClass());
        // mCommunityDatas is read by reflection and polled until it holds at least one entry;
        // callers then act on a screen whose communities have arrived.
        waitFor("the communities", () -> !((List<?>) ReflectionHelpers.getField(office, "mCommunityDatas")).isEmpty());
        return office;
    }

    /** Opens Home's tile of that name once the permission list has shown it. */
    static Activity tile(Activity home, String name) {
        // The Home grid holds one tile per function; its adapter is filled asynchronously.
        android.widget.GridView grid = view(home, R.id.gv_functions);
        // Polls the adapter until an item whose NAME equals the tile name appears; clicking before
        // that would find no tile to open.
        waitFor(name, () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // NAME is read by reflection from each adapter item; equals is called on name, so
                // an item with a null NAME just counts as no match.
                if (name.equals(ReflectionHelpers.getField(grid.getAdapter().getItem(i), "NAME"))) return true;
            }
            return false;
        });
        // NoticesTest.open clicks the tile and returns the screen it starts.
        return NoticesTest.open(home, name);
    }

    /** Waits for a list to hold rows and returns the text of the first. */
    static String firstRow(ListView list) {
        // Keeps waiting both while the adapter is null and while it is empty; the null check comes
        // first so getCount is never called on null.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Only row 0 is read; callers that need the list loaded can ignore the returned text.
        return NoticesTest.row(list, 0);
    }

    /** Clicks an expandable list's entry at its flat position (groups are expanded). */
    static void clickEntry(ExpandableListView list, int flat) {
        // Lets pending work on the list finish before a row is drawn, so the adapter reflects the
        // latest data.
        NoticesTest.settle();
        // The row is drawn fresh from the adapter and passed with its flat position as both
        // position and id; flat positions count group and child rows together, so with one
        // expanded group of two children, flat 0 is the group and 1 and 2 are its children.
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
        // Runs whatever the click handler posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app starts next, without starting it (a screen brought back to the front). */
    static Intent started(String what) {
        // peekNextStartedActivity leaves the intent queued, so waiting does not consume it.
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so two started calls in a row expect two
        // separate starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Like next(), keeping the controller so the test can end the screen as Android would. */
    static ActivityController<? extends Activity> nextScreen(String what) {
        // Consumes the started intent; the same intent is then handed to the built activity so it
        // sees the extras the app put in.
        Intent intent = started(what);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // and the controller is returned so the caller can later pause, stop, destroy or send
            // a new intent.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure that keeps the cause.
            throw new AssertionError(e);
        }
    }

    /** Picks an approver (the first of 全部审批人) on ShenQingSelectMan and confirms. */
    static void pickApprover(Activity form, int addButton, String name) {
        click(form, addButton);
        // The add button starts the approver picker, which the helper takes over here.
        Activity men = next("ShenQingSelectMan");
        ExpandableListView list = view(men, R.id.elv_listview);
        // More than one row means the group header and at least one person have arrived.
        waitFor("the approvers", () -> list.getAdapter().getCount() > 1);
        // Flat 0 is the 全部审批人 group header, so the search starts at the first person; rows match
        // by contains, so the first row whose text includes the name is taken.
        int flat = 1;
        while (!NoticesTest.text(list.getAdapter().getView(flat, null, list)).contains(name)) flat++;
        // Ticks the person through the list's item click, as a tap would.
        clickEntry(list, flat);
        // Committing must finish the picker and hand the choice back to the form, whose approver
        // list is checked next.
        click(men, R.id.tv_commit);
        assertTrue(men.isFinishing());
        assertTrue(text(view(form, R.id.rv_recyclerview)).contains(name));
    }

    /** Adds one of the goods of the tab's first type to the cart and confirms (back to the form). */
    static void addGoods(Activity form, int tab, String goods) {
        click(form, R.id.ibtn_select_goods);
        // The controller is kept because the app brings the form back rather than finishing these
        // screens; the test ends them itself below.
        ActivityController<? extends Activity> kindsScreen = nextScreen("ShenQingSelectGoods");
        Activity kinds = kindsScreen.get();
        ViewPager pager = view(kinds, R.id.vp_viewpager);
        // Tab 0 and tab 1 hold different kinds of goods; callers pass 0 for the laptop and 1 for
        // the washing liquid.
        pager.setCurrentItem(tab);
        // Settling lets the pager create and lay out the chosen page before its list is searched.
        NoticesTest.settle();
        // The page's list is reached through the pager child at the tab's index.
        ExpandableListView types = (ExpandableListView) ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.elv_listview);
        waitFor("the asset types", () -> types.getAdapter().getCount() > 0);
        // Entry 0 is the first asset type; clicking it starts the cart screen for that type.
        clickEntry(types, 0);
        ActivityController<? extends Activity> cartScreen = nextScreen("ShenQingShoppingCar");
        Activity cart = cartScreen.get();
        ExpandableListView list = view(cart, R.id.elv_listview);
        // More than one row means a warehouse header and at least one goods row are present.
        waitFor("the goods", () -> list.getAdapter().getCount() > 1);
        int flat = 1;
        View row;
        while (!NoticesTest.text(row = list.getAdapter().getView(flat, null, list)).contains(goods)) flat++;
        // One tap on plus puts the goods in the cart.
        row.findViewById(R.id.iv_add).performClick();
        click(cart, R.id.tv_confirm);
        // Confirming must start ShenQingAdd; started consumes that intent so later started calls
        // only see what comes after.
        assertEquals(ShenQingAdd.class.getName(), started("the form again").getComponent().getClassName());
        // The form is singleTask: bringing it back ends the screens above it.
        cartScreen.pause().stop().destroy();
        kindsScreen.pause().stop().destroy();
    }

    /** Picks the row of that text in the latest picker dialog and confirms. */
    static void pick(String option) {
        // The picker is whichever dialog was shown last, so callers must open it just before
        // calling pick.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The options list is found by walking the dialog's whole view tree.
        ListView options = findList(dialog.getWindow().getDecorView());
        int i = 0;
        while (!String.valueOf(options.getAdapter().getItem(i)).equals(option)) i++;
        // Passing a null view fires the list's item listener with only the position and id.
        options.performItemClick(null, i, i);
        // Checks that the button about to be pressed is the confirm button before pressing it.
        assertEquals("确定", text(dialog.findViewById(R.id.tv_confirm)));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Runs work posted by the confirm so the form shows the choice before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found in child order, or null when the
     * tree has none; a ListView is returned before its own children are visited.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
    //endregion

    /** A requisition of a fixed asset and a consumable for an owner's room; my list, details, cancel. */
    @Test
    public void requisitionSubmitListDetailsCancel() {
        Activity office = office();
        click(office, R.id.tv1);
        // tv1 on the office screen and tv1 on Main_ShenQing lead to the requisition list.
        Activity mine = next("Main_ShenQing");
        click(mine, R.id.tv1);
        Activity list = next("ShenQing");
        // Waiting for the already-stored requisition LY20240201001 shows the list has loaded
        // before its header is tapped.
        waitFor("the approved requisition", () -> firstRow(view(list, R.id.lv_listview)).contains("LY20240201001"));
        click(list, R.id.header_text);
        Activity form = next("ShenQingAdd");
        // A new form starts with the community 阳光花园 already filled in.
        assertEquals("阳光花园", ((android.widget.TextView) view(form, R.id.tv_community_name)).getText().toString());

        // Goods: a laptop (fixed asset) and washing liquid (consumable), with an approver.
        addGoods(form, 0, "笔记本电脑");
        // Tab 1 supplies the consumable; after both calls the form lists two goods, checked next.
        addGoods(form, 1, "洗洁精");
        ListView goods = view(form, R.id.lv_listview);
        assertEquals(2, goods.getAdapter().getCount());
        assertTrue(NoticesTest.row(goods, 0).contains("笔记本电脑"));
        // The approver must appear on the form before the use unit is set.
        pickApprover(form, R.id.ibtn_add, "李娜");

        // For an owner (业主): the room is required, picked building, unit, room.
        click(form, R.id.tv_useunit);
        // The use-unit dialog opens only once its options are loaded, so the test waits for it to
        // be showing.
        waitFor("the use units", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The room row stays hidden until a use unit that needs a room is chosen.
        assertFalse(view(form, R.id.rl_select_house).isShown());
        pick("业主");
        assertTrue(view(form, R.id.tv_select_house).isShown());
        // Submitting with 业主 but no room is refused with the toast checked next, and nothing is
        // sent.
        click(form, R.id.tv_commit);
        assertEquals("请选择房号", toast());
        click(form, R.id.tv_select_house);
        // Each level of the room picker lists the next: choosing a building shows its units,
        // choosing a unit shows its rooms; waitForLevel returns the list that holds each place.
        for (String place : new String[]{"1号楼", "1单元", "101"}) {
            ListView level = waitForLevel(form, place);
            int i = 0;
            while (!NoticesTest.row(level, i).contains(place)) i++;
            // Clicks by position only, as in pick; idling lets the picker move to the next level.
            level.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((View) ReflectionHelpers.getField(form, "mTvConfirm")).performClick();
        // Only the room number, not the building or unit, ends up in the form's field.
        assertEquals("101", ((android.widget.TextView) view(form, R.id.tv_select_house)).getText().toString());

        type(form, R.id.et_remark, "新员工入职");
        click(form, R.id.tv_commit);
        // The submission is answered asynchronously; the success toast marks the reply.
        waitFor("the reply", () -> "提交成功".equals(toast()));
        // The form returns to the existing list instead of starting a new one, so the intent is
        // consumed and the kept list activity is refreshed by hand.
        assertEquals(ShenQing.class.getName(), started("my list").getComponent().getClassName());

        // The list (brought back: onNewIntent reloads it), the details, then cancel.
        ReflectionHelpers.callInstanceMethod(list, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        ListView rows = view(list, R.id.lv_listview);
        // The new requisition is first and still 申请中.
        waitFor("the new requisition", () -> firstRow(rows).contains("申请中"));
        rows.performItemClick(null, 0, 0);
        Activity details = next("ShenQingDetails");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("新员工入职"));
        String shown = text(details.getWindow().getDecorView());
        // The page text is the failure message, so a failing check shows what the details screen
        // held.
        assertTrue(shown, shown.contains("笔记本电脑") && shown.contains("洗洁精") && shown.contains("申请中") && shown.contains("业主"));
        click(details, R.id.tv_cancel);
        Activity cancel = next("ShenQingCancel");
        // Cancelling without a reason is refused with the toast checked next.
        click(cancel, R.id.tv_confirm_cancel);
        assertEquals("请输入取消原因", toast());
        type(cancel, R.id.et_cancel_reason, "不需要了");
        click(cancel, R.id.tv_confirm_cancel);
        waitFor("the cancel", () -> "取消成功".equals(toast()));
        // The intent back to the list is consumed here, so it does not linger for a later started
        // call.
        started("my list");
        ReflectionHelpers.callInstanceMethod(list, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        // After reloading, the same first row shows the cancelled state.
        waitFor("the cancelled row", () -> NoticesTest.row(rows, 0).contains("取消申请"));
    }

    /** The new requisition form, from 物品管理, 我的申请, 领用. */
    static Activity requisitionForm() {
        // Opens the office screen and goes to the requisition list in one chain.
        click(office(), R.id.tv1);
        click(next("Main_ShenQing"), R.id.tv1);
        Activity list = next("ShenQing");
        // firstRow waits for the list to load before the header is tapped; its text is not used.
        firstRow(view(list, R.id.lv_listview));
        click(list, R.id.header_text);
        return next("ShenQingAdd");
    }

    /** The requisition's room picker, cancelled twice, shows the buildings on the third opening. */
    @Test
    public void requisitionRoomPickerReopened() {
        // Reuses the form path from the requisition test without adding goods or an approver.
        Activity form = requisitionForm();
        click(form, R.id.tv_useunit);
        waitFor("the use units", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The room picker only exists after a use unit needing a room is chosen.
        pick("业主");
        // Opens and cancels the room picker twice before the third opening.
        for (int opening = 1; opening <= 2; opening++) {
            click(form, R.id.tv_select_house);
            waitForLevel(form, "1号楼");
            ((View) ReflectionHelpers.getField(form, "mTvCancel")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(form, R.id.tv_select_house);
        // The test passes only if the buildings are offered again on the third opening.
        waitForLevel(form, "1号楼");
    }

    /** The requisition's approver, picked earlier, can be unticked and is not kept. */
    @Test
    public void requisitionApproverDeselected() {
        Activity form = requisitionForm();
        // The first pick leaves 李娜 ticked, so the second visit to the picker starts with her
        // chosen.
        pickApprover(form, R.id.ibtn_add, "李娜");
        click(form, R.id.ibtn_add);
        Activity men = next("ShenQingSelectMan");
        ExpandableListView list = view(men, R.id.elv_listview);
        waitFor("the approvers", () -> list.getAdapter().getCount() > 1);
        // 李娜 is clicked first, which unticks her, then 张伟 is ticked.
        for (String name : new String[]{"李娜", "张伟"}) {
            int flat = 1;
            while (!NoticesTest.text(list.getAdapter().getView(flat, null, list)).contains(name)) flat++;
            clickEntry(list, flat);
            // Unticking the earlier pick brings the chosen count to 0, which shows the earlier
            // choice was carried into this screen.
            if (name.equals("李娜")) assertEquals("0", text(view(men, R.id.tv_count)));
        }
        click(men, R.id.tv_commit);
        String approvers = text(view(form, R.id.rv_recyclerview));
        // The form must show only the new approver; the failure message is the approver text.
        assertTrue(approvers, approvers.contains("张伟") && !approvers.contains("李娜"));
    }

    /** The requisition's cart with 消毒液 (decimal, stock 5.5): + then the row redrawn, 0.05 typed then minus in the cart popup, 5.45 typed then plus there (ShenQingShoppingCar: the redrawn row hides its count and minus; the count goes negative and the entry stays; the count goes over the stock). */
    @Test
    public void requisitionCartDecimalCounts() {
        Activity form = requisitionForm();
        click(form, R.id.ibtn_select_goods);
        Activity kinds = next("ShenQingSelectGoods");
        ViewPager pager = view(kinds, R.id.vp_viewpager);
        // Tab 1 holds the type containing 消毒液, whose counts are decimal.
        pager.setCurrentItem(1);
        NoticesTest.settle();
        ExpandableListView types = (ExpandableListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.elv_listview);
        waitFor("the asset types", () -> types.getAdapter().getCount() > 0);
        clickEntry(types, 0);
        Activity cart = next("ShenQingShoppingCar");
        ExpandableListView list = view(cart, R.id.elv_listview);
        waitFor("the goods", () -> list.getAdapter().getCount() > 1);
        // Searches from the warehouse row itself rather than from the first child.
        int flat = 0; // a warehouse's row expands as it is drawn
        View row;
        while (!NoticesTest.text(row = list.getAdapter().getView(flat, null, list)).contains("消毒液")) flat++;
        // The first tap on plus for a decimal item shows 0.1, checked below.
        row.findViewById(R.id.iv_add).performClick();
        // Drawn again, as scrolling does, the row still shows the count and minus.
        row = list.getAdapter().getView(flat, row, list);
        View count = row.findViewById(R.id.tv_total_count);
        assertEquals("0.1", text(count));
        // The minus button must stay visible on the redrawn row while the count is above zero.
        assertTrue(row.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);

        // 0.05 typed in the count popup; minus in the cart popup takes it out of the cart.
        typeCount(count, "0.05");
        // The cart icon opens a popup listing what is in the cart.
        click(cart, R.id.iv_shopping_car);
        // The cart entries are found through the latest popup window the application shadow
        // recorded.
        ListView entries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_listview);
        // One minus on the entry whose count is 0.05 must take it out of the cart.
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, entries.getAdapter().getCount());
        // With the cart empty, confirming is refused with the toast checked next.
        click(cart, R.id.tv_confirm);
        assertEquals("尚未选择物品", toast());

        // Added again, 5.45 typed; plus in the cart popup would pass the stock: it stays.
        row.findViewById(R.id.iv_add).performClick();
        typeCount(count, "5.45");
        click(cart, R.id.iv_shopping_car);
        // The entry is drawn from the popup's list left over from the earlier opening.
        View entry = entries.getAdapter().getView(0, null, entries);
        // With a step of 0.1, as the first plus showed, plus would make 5.45 + 0.1 = 5.55, above
        // the stock of 5.5, so it must be refused.
        entry.findViewById(R.id.iv_add).performClick();
        assertEquals("库存不足", toast());
        // The refused plus leaves the count at the typed 5.45.
        assertEquals("5.45", text(entry.findViewById(R.id.tv_total_count)));
    }

    /** Taps a cart row's count and confirms that amount in its popup. */
    static void typeCount(View count, String amount) {
        // Tapping the count opens the count popup, found next as the latest popup window.
        count.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_input_count)).setText(amount);
        // Idling after confirm lets the new amount reach the row before the caller checks it.
        popup.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase of one item with an approver; my list, details, cancel. */
    @Test
    public void purchaseSubmitListDetailsCancel() {
        Activity office = office();
        click(office, R.id.tv1);
        click(next("Main_ShenQing"), R.id.tv2);
        // The controller is kept so the list can be sent a new intent later, the way Android
        // brings it back.
        ActivityController<? extends Activity> listScreen = nextScreen("CaiGou");
        Activity list = listScreen.get();
        // Waiting for the approved purchase shows the list has loaded before its header is tapped.
        waitFor("the approved purchase", () -> firstRow(view(list, R.id.lv_listview)).contains("审批通过"));
        click(list, R.id.header_text);
        Activity form = next("CaiGouAdd");
        ListView items = view(form, R.id.lv_listview);
        // The form's first item row is drawn once and its fields are filled through this view.
        View item = items.getAdapter().getView(0, null, items);
        click(form, R.id.tv_commit);
        // Submitting with empty content is refused first, before the approver is checked.
        assertEquals("采购内容不能为空", toast());
        String[] values = {"打印机", "惠普", "M1136", "1200", "2"};
        int[] fields = {R.id.et11, R.id.et22, R.id.et33, R.id.et44, R.id.et55};
        // values[i] goes into fields[i], so the two arrays must stay the same length and order.
        for (int i = 0; i < fields.length; i++) ((EditText) item.findViewById(fields[i])).setText(values[i]);
        click(form, R.id.tv_commit);
        // With the item filled in, the next refusal is about the missing approver.
        assertEquals("审批人不能为空", toast());
        pickApprover(form, R.id.ibtn_add, "李娜");
        type(form, R.id.et_remark, "前台打印");
        click(form, R.id.tv_commit);
        waitFor("the reply", () -> "提交成功".equals(toast()));
        assertEquals(CaiGou.class.getName(), started("my list").getComponent().getClassName());

        // Sends the new intent through the kept controller, so the list reloads as Android would
        // make it.
        listScreen.newIntent(new Intent());
        ListView rows = view(list, R.id.lv_listview);
        waitFor("the new purchase", () -> firstRow(rows).contains("申请中"));
        rows.performItemClick(null, 0, 0);
        Activity details = next("CaiGouDetails");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("打印机"));
        String shown = text(details.getWindow().getDecorView());
        // 2400 is 1200 times 2, the two numbers typed into the item.
        assertTrue(shown, shown.contains("前台打印") && shown.contains("2400") && shown.contains("李娜"));
        click(details, R.id.tv_cancel);
        Activity cancel = next("CaiGouCancel");
        type(cancel, R.id.et_cancel_reason, "已有库存");
        click(cancel, R.id.tv_confirm_cancel);
        waitFor("the cancel", () -> "取消成功".equals(toast()));
        // The cancel returns to the same list, whose intent is consumed before it is reloaded.
        assertEquals(CaiGou.class.getName(), started("my list").getComponent().getClassName());
        listScreen.newIntent(new Intent());
        waitFor("the cancelled row", () -> NoticesTest.row(rows, 0).contains("取消申请"));
    }

    /** A reimbursement claiming an approved purchase's item; my list, details, cancel. */
    @Test
    public void reimbursementSubmitListDetailsCancel() {
        Activity office = office();
        click(office, R.id.tv1);
        click(next("Main_ShenQing"), R.id.tv4);
        ActivityController<? extends Activity> listScreen = nextScreen("BaoXiao");
        Activity list = listScreen.get();
        // Before any reimbursement is added the list shows its empty view.
        waitFor("the empty list", () -> view(list, R.id.tv_no_data).getVisibility() == View.VISIBLE);
        click(list, R.id.header_text);
        Activity form = next("BaoXiaoAdd");
        // mBaoxiaoStr holds the purchase items the form can claim; it must be non-empty before one
        // is picked.
        waitFor("the purchases to claim", () -> !((List<?>) ReflectionHelpers.getField(form, "mBaoxiaoStr")).isEmpty());
        ListView items = view(form, R.id.lv_listview);
        // Each chooser is opened from a freshly drawn first item row and answered with pick.
        items.getAdapter().getView(0, null, items).findViewById(R.id.tv_yewuleixing).performClick();
        pick("采购报销");
        items.getAdapter().getView(0, null, items).findViewById(R.id.tv_caigou).performClick();
        pick("干粉灭火器");
        // Choosing the purchase item fills the row's amount, 340.00.
        assertTrue(NoticesTest.row(items, 0), NoticesTest.row(items, 0).contains("340.00"));
        click(form, R.id.tv_commit);
        // With no explanation the form is refused before the approver is checked.
        assertEquals("请填写报销说明", toast());
        type(form, R.id.et_remark, "三月消防器材");
        click(form, R.id.tv_commit);
        // Validation then moves on to the missing approver.
        assertEquals("请选择审批人", toast());
        pickApprover(form, R.id.ibtn_add, "李娜");
        click(form, R.id.tv_commit);
        waitFor("the reply", () -> "提交成功".equals(toast()));
        assertEquals(BaoXiao.class.getName(), started("my list").getComponent().getClassName());
        // A claimed item is offered to no other reimbursement until this one is cancelled.
        assertTrue(claimable(list).isEmpty());

        listScreen.newIntent(new Intent());
        ListView rows = view(list, R.id.lv_listview);
        assertTrue(firstRow(rows), firstRow(rows).contains("申请中"));
        rows.performItemClick(null, 0, 0);
        Activity details = next("BaoxiaoDetails");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("干粉灭火器"));
        String shown = text(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("三月消防器材") && shown.contains("340.00") && shown.contains("采购报销"));
        click(details, R.id.tv_cancel);
        // The reimbursement details use CaiGouCancel for the cancel reason.
        Activity cancel = next("CaiGouCancel");
        type(cancel, R.id.et_cancel_reason, "填错了");
        click(cancel, R.id.tv_confirm_cancel);
        waitFor("the cancel", () -> "取消成功".equals(toast()));
        assertEquals(BaoXiao.class.getName(), started("my list").getComponent().getClassName());
        listScreen.newIntent(new Intent());
        waitFor("the cancelled row", () -> NoticesTest.row(rows, 0).contains("取消申请"));
        // After the cancel the item is offered again; the list's text shows exactly one item,
        // 干粉灭火器.
        assertEquals("[干粉灭火器]", claimable(list).toString());
    }

    /** The purchase items a new reimbursement form offers, once they are loaded. */
    static List<?> claimable(Activity list) {
        // Each call opens a new BaoXiaoAdd from the list's header.
        click(list, R.id.header_text);
        Activity form = next("BaoXiaoAdd");
        // Waits for mPvBaoxiao rather than a non-empty list, since the list may be empty when
        // every item is already claimed.
        waitFor("the purchases to claim", () -> ReflectionHelpers.getField(form, "mPvBaoxiao") != null);
        return ReflectionHelpers.getField(form, "mBaoxiaoStr");
    }

    /** My fixed assets and consumables (from an approved requisition); the issue record and its details. */
    @Test
    public void assetsHeldAndIssueRecords() {
        Activity office = office();
        // tv3 on the office screen leads to the held-assets screen.
        click(office, R.id.tv3);
        Activity assets = nextScreen("ZiChan").get();
        ViewPager pager = view(assets, R.id.vp_viewpager);
        NoticesTest.settle();
        // Page 0 lists the assets held, with fixed assets first.
        ListView held = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.lv_listview);
        // Exactly one laptop is held, from the approved requisition LY20240201001.
        assertTrue(firstRow(held), firstRow(held).contains("笔记本电脑") && firstRow(held).contains("数量：1"));
        assertEquals(1, held.getAdapter().getCount());
        click(assets, R.id.ll_tab1);
        // The first tab opens a popup menu; rl3 switches the same list to consumables.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl3).performClick();
        waitFor("the consumables", () -> NoticesTest.row(held, 0).contains("洗洁精"));
        assertEquals(1, held.getAdapter().getCount());

        // tv2 switches the pager to the issue records on page 1.
        click(assets, R.id.tv2);
        NoticesTest.settle();
        ListView issues = (ListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.lv_listview);
        // The issue record still has assets to return, shown on its first row.
        assertTrue(firstRow(issues), firstRow(issues).contains("LY20240201001") && firstRow(issues).contains("有待归还资产"));
        issues.performItemClick(null, 0, 0);
        Activity details = next("ZiChan2Details");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("笔记本电脑"));
        String shown = text(details.getWindow().getDecorView());
        // The details list both items with their counts, the one that needs no return, and the
        // person shown.
        assertTrue(shown, shown.contains("洗洁精") && shown.contains("领用数量：2") && shown.contains("无需归还") && shown.contains("张伟"));
    }

    /** The issue record opened and left (back) before its details arrive: the late reply is taken without a crash (ZiChan2Details: Glide started for the destroyed activity). */
    @Test
    public void issueDetailsLeftBeforeReply() {
        click(office(), R.id.tv3);
        Activity assets = nextScreen("ZiChan").get();
        click(assets, R.id.tv2);
        NoticesTest.settle();
        ViewPager pager = view(assets, R.id.vp_viewpager);
        ListView issues = (ListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.lv_listview);
        // Waits for the issue list to load before its first row is clicked.
        firstRow(issues);
        issues.performItemClick(null, 0, 0);
        Activity details;
        // The stand-in answers nobody while the test holds it: the screen asks in onCreate and is gone before the reply.
        synchronized (backend) {
            // Inside the lock the screen is created, backed out of and destroyed, so the reply to
            // its request can only arrive after it is destroyed.
            ActivityController<? extends Activity> screen = nextScreen("ZiChan2Details");
            details = screen.get();
            click(details, R.id.header_back);
            assertTrue(details.isFinishing());
            screen.pause().stop().destroy();
        }
        // Once the lock is released the late reply reaches the destroyed screen; the test passes
        // if its text is still filled in.
        waitFor("the late reply", () -> text(details.getWindow().getDecorView()).contains("张伟"));
    }

    /** The to-do list of requisition approvals; approve one with a note; it moves to the done list as approved. */
    @Test
    public void approvalTodoApproveDone() {
        Activity office = office();
        // tv2 on the office screen leads to the approvals menu.
        click(office, R.id.tv2);
        Activity approvals = next("Main_ShenPi");
        click(approvals, R.id.tv1);
        // The controller is kept so ShenPi can later be sent a new intent.
        ActivityController<? extends Activity> shenPiScreen = nextScreen("ShenPi");
        Activity shenPi = shenPiScreen.get();
        ViewPager pager = view(shenPi, R.id.vp_viewpager);
        NoticesTest.settle();
        ListView todo = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.lv_listview);
        // The to-do list's first row is requisition LY20240301001 from 李娜.
        assertTrue(firstRow(todo), firstRow(todo).contains("LY20240301001") && firstRow(todo).contains("李娜"));
        todo.performItemClick(null, 0, 0);
        Activity details = next("ShenPiDetails");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("洗洁精"));
        assertTrue(text(details.getWindow().getDecorView()).contains("待审批"));
        // tv_cancel opens the refusal screen, used here only to check its validation.
        click(details, R.id.tv_cancel);
        Activity refuse = next("ShenPiResult");
        click(refuse, R.id.tv_confirm);
        // A refusal without an opinion is refused with the toast checked next.
        assertEquals("请输入审批意见", toast());
        // The approve button is then pressed on the details screen, opening a second ShenPiResult.
        click(details, R.id.tv_agree);
        Activity agree = next("ShenPiResult");
        type(agree, R.id.et_reason, "同意领用");
        click(agree, R.id.tv_confirm);
        // Approval brings ShenPi back, whose intent is consumed before the new intent is sent.
        assertEquals(ShenPi.class.getName(), started("the approvals again").getComponent().getClassName());
        // singleTask: ShenPi comes back through onNewIntent and both lists reload.
        shenPiScreen.newIntent(new Intent());
        View noTodo = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.tv_no_data);
        // The approved row leaves the to-do list, so page 0 shows its empty view.
        waitFor("the empty to-do list", () -> noTodo.getVisibility() == View.VISIBLE);
        ListView done = (ListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.lv_listview);
        // Page 1 now holds the approved requisition.
        assertTrue(firstRow(done).contains("LY20240301001"));
        // Both lists are in: no loading dialog is left open over them.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        done.performItemClick(null, 0, 0);
        Activity doneDetails = next("ShenPiDetails");
        // The done row's details show the approved result and the note typed above.
        waitFor("the result", () -> text(doneDetails.getWindow().getDecorView()).contains("审批通过"));
        assertTrue(text(doneDetails.getWindow().getDecorView()).contains("同意领用"));
    }

    /** The group row of a plan's task, drawn afresh with its listeners. */
    static View planRow(ExpandableListView plan, String title) {
        // Each group view is drawn fresh with no recycled view; the first whose text starts with
        // the title is returned, or null when no group matches, which callers use to keep waiting.
        for (int g = 0; g < plan.getExpandableListAdapter().getGroupCount(); g++) {
            View group = plan.getExpandableListAdapter().getGroupView(g, true, null, plan);
            if (text(group).startsWith(title)) return group;
        }
        return null;
    }

    /** Last month's missed devices applied for from the inspection plan; my applications and details; approved in 旷巡审批. */
    @Test
    public void missedPatrolApplyListApprove() {
        // The inspection screens need location, camera and storage permissions, granted before
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        Activity home = NoticesTest.home();
        Activity inspections = tile(home, "设施巡检");
        click(inspections, R.id.tv2);
        // A one-element array lets the waiting lambdas store the list they find.
        ExpandableListView[] plan = new ExpandableListView[1];
        // This month's plan loads first; asking for last month before it came would race it.
        waitFor("this month's plan", () -> {
            // Takes the list from the FragmentPlanTask among the activity's fragments; a later
            // match overwrites an earlier one.
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) inspections).getSupportFragmentManager().getFragments()) {
                if (f instanceof com.zenrotec.Property.Activity.NewPolling.FragmentPlanTask) plan[0] = f.getView().findViewById(R.id.elv_expandlistview);
            }
            return plan[0] != null && plan[0].getExpandableListAdapter() != null && plan[0].getExpandableListAdapter().getGroupCount() > 0;
        });
        // Switches the plan to last month, which is where the missed task is.
        click(inspections, R.id.tv_last_month);
        waitFor("last month's plan", () -> {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) inspections).getSupportFragmentManager().getFragments()) {
                if (f instanceof com.zenrotec.Property.Activity.NewPolling.FragmentPlanTask) plan[0] = f.getView().findViewById(R.id.elv_expandlistview);
            }
            // Waits until last month's plan holds the task's group row, not just any rows.
            return plan[0] != null && planRow(plan[0], "消防设施月检") != null;
        });
        // The task row's button applies for its missed devices.
        planRow(plan[0], "消防设施月检").findViewById(R.id.tv_kxshenqing).performClick();
        Activity commit = next("KX_ShenQingCommit");
        ExpandableListView devices = view(commit, R.id.elv_expandlistview);
        // The first group holds exactly two missed devices, the first of them 2号楼消防栓.
        assertEquals(2, devices.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(text(devices.getExpandableListAdapter().getChildView(0, 0, false, null, devices)).contains("2号楼消防栓"));
        click(commit, R.id.tv_submit);
        // An application without a reason is refused before the approver is checked.
        assertEquals("请填写旷巡申请原因", toast());
        type(commit, R.id.et_kx_reason, "暴雨停电");
        click(commit, R.id.tv_submit);
        assertEquals("请选择审批人", toast());
        pickApprover(commit, R.id.ibtn_add, "张伟");
        click(commit, R.id.tv_submit);
        // A successful submission finishes the application screen.
        waitFor("the submission", commit::isFinishing);

        // My applications (物品管理, 我的申请, 旷巡) and the details.
        Activity office = tile(home, "物品管理");
        waitFor("the communities", () -> !((List<?>) ReflectionHelpers.getField(office, "mCommunityDatas")).isEmpty());
        click(office, R.id.tv1);
        // tv3 on Main_ShenQing leads to these applications; the controller is kept for a new
        // intent later.
        click(next("Main_ShenQing"), R.id.tv3);
        ActivityController<? extends Activity> mineScreen = nextScreen("KX_ShenQing");
        ListView mine = view(mineScreen.get(), R.id.lv_listview);
        assertTrue(firstRow(mine), firstRow(mine).contains("审批中"));
        mine.performItemClick(null, 0, 0);
        Activity details = next("KX_ShenQingDetails");
        waitFor("the details", () -> text(details.getWindow().getDecorView()).contains("2号楼消防栓"));
        String shown = text(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("消防设施月检") && shown.contains("水泵房1号泵") && shown.contains("暴雨停电"));
        // Only the missed devices are listed; 1号楼灭火器 must not appear.
        assertTrue(shown, !shown.contains("1号楼灭火器"));

        // 旷巡审批: the to-do row, agree with a note; it moves to the done list and my list shows it approved.
        click(office, R.id.tv2);
        // tv3 on Main_ShenPi leads to the approvals of these applications.
        click(next("Main_ShenPi"), R.id.tv3);
        Activity approvals = nextScreen("KX_ShenPi").get();
        ViewPager pager = view(approvals, R.id.vp_viewpager);
        NoticesTest.settle();
        ListView todo = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.lv_listview);
        // The to-do row carries the reason typed above.
        assertTrue(firstRow(todo), firstRow(todo).contains("暴雨停电"));
        todo.performItemClick(null, 0, 0);
        Activity decide = next("KX_ShenQingDetails");
        // The agree button appears only once the details have loaded.
        waitFor("the buttons", () -> view(decide, R.id.tv_agree).isShown());
        click(decide, R.id.tv_agree);
        // Agreeing without a reason is refused with the toast checked next.
        assertEquals("请填写同意或拒绝原因", toast());
        type(decide, R.id.et_reason, "情况属实");
        click(decide, R.id.tv_agree);
        waitFor("the decision", decide::isFinishing);
        // The success toast is checked after the screen has finished.
        assertEquals("审核成功", toast());
        View noTodo = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.tv_no_data);
        waitFor("the empty to-do list", () -> noTodo.getVisibility() == View.VISIBLE);
        ListView done = (ListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.lv_listview);
        // The approved application appears first on the done page.
        assertTrue(firstRow(done), firstRow(done).contains("已通过"));
        // The application list is brought back the way Android would and must show it approved.
        mineScreen.newIntent(new Intent());
        waitFor("the approved row", () -> NoticesTest.row(mine, 0).contains("已通过"));
    }

    /** The room picker's current level (a list in the popup's pager) once it shows that place. */
    static ListView waitForLevel(Activity form, String place) {
        // The pager is looked up through the form.
        ViewPager pager = form.findViewById(R.id.vp_viewpager);
        ListView[] found = new ListView[1];
        waitFor(place, () -> {
            View page = pager.getChildAt(pager.getCurrentItem());
            // Every page the pager holds is scanned, not only the current one, and the first list
            // with a row containing the place wins.
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView l = findList(pager.getChildAt(i));
                if (l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0
                        && text(l.getAdapter().getView(0, null, l)).length() > 0) {
                    for (int j = 0; j < l.getAdapter().getCount(); j++) {
                        if (NoticesTest.row(l, j).contains(place)) {
                            found[0] = l;
                            return true;
                        }
                    }
                }
            }
            return page != null && false;
        });
        // Holds the list found by the last successful poll.
        return found[0];
    }
}

/*
 * Robolectric tests that drive the parking-fee screens end to end: the fee list, the lot picker,
 * cash and scan charges, plate search, car registration and the fee history. Each test starts from
 * open(), which logs in once per test instance, keeps the home screen in home and then taps the
 * parking-fee tile. Several screens are singleTask, so they are not started again. For those
 * screens, started() takes the next queued intent and deliver() passes it to the open activity's
 * onNewIntent. Most steps then idle the main looper so posted work settles. Loads that finish
 * later are awaited with waitFor conditions, and backend.vehicle is used to set up or read the
 * server side.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenrotec.Property.Activity.VehicleManagement.CommunityAndParkingLot;
import com.zenrotec.Property.Activity.VehicleManagement.FeeHistory;
import com.zenrotec.Property.Activity.VehicleManagement.FixedCarFeeDetails;
import com.zenrotec.Property.Activity.VehicleManagement.InsertCarInfo;
import com.zenrotec.Property.Activity.VehicleManagement.ParkingFeeDetails;
import com.zenrotec.Property.Activity.VehicleManagement.ParkingFeeLists;
import com.zenrotec.Property.Activity.VehicleManagement.SearchCarInfoResult;
import com.zenrotec.Property.Activity.VehicleManagement.SelectStandard;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** Vehicles (停车收费): parking fees, charging cars, registering cars, fee history. */
public class VehicleTest extends AppTestBase {

    /**
     * The home screen reached after logging in. It is null until the first open() call, and later
     * calls reuse it. JUnit builds a fresh instance for each test, so every test logs in once.
     */
    private Activity home;

    /** The community and lot are picked and remembered; the lot's unpaid fees are listed. */
    @Test
    public void pickedLotIsRememberedAndItsUnpaidFeesListed() {
        Activity fees = open();
        // These values come from the lot picked by default, before the test picks any other lot.
        assertEquals("阳光花园", text(view(fees, R.id.tv_community)));
        assertEquals("阳光花园地下车库", text(view(fees, R.id.tv_parking_lot)));
        // rows() joins every row's text with newlines. The first row is expected to read plate,
        // time parked, amount and entry time. 京E33333 belongs to 阳光花园地面车场, so it must not appear
        // under the underground lot.
        String rows = rows(view(fees, R.id.lv_common_listview));
        assertTrue(rows, rows.startsWith("京C11111\n1小时35分钟\n10.00\n2024-05-20 08:30") && rows.contains("京D22222") && !rows.contains("京E33333"));

        // Picks child 0 of group 1 in the picker. The list reloads after onNewIntent, so the next
        // line waits instead of asserting at once.
        pickLot(fees, 1, 0); // 锦绣家园停车场
        waitFor("the other lot's fees", () -> rows(view(fees, R.id.lv_common_listview)).startsWith("京F44444"));
        assertEquals("锦绣家园停车场", text(view(fees, R.id.tv_parking_lot)));

        // The old list is finished and a new one is opened from home. The new list showing 锦绣家园
        // proves the choice was stored, not just held by the old activity.
        fees.finish();
        Activity again = open();
        assertEquals("锦绣家园", text(view(again, R.id.tv_community)));
        assertTrue(rows(view(again, R.id.lv_common_listview)).startsWith("京F44444"));
    }

    /** A fee charged in cash, another by the payer's code (paid only once confirmed). */
    @Test
    public void feesChargedInCashOrByScanningLeaveTheList() {
        Activity fees = open();
        ListView list = view(fees, R.id.lv_common_listview);
        // btn_payment_type_1 is the cash button. The row leaves only after the charge comes back,
        // so the removal is awaited.
        tapInRow(list, "京C11111", R.id.btn_payment_type_1);
        waitFor("the cash charge", () -> !rows(list).contains("京C11111"));
        assertEquals("收费成功", toast());

        // The payer's code PAY-777 is first refused because the backend has not marked it paid.
        // The row has to stay in the list.
        scan(fees, list, "京D22222", "PAY-777");
        waitFor("the refused payment", () -> toast().equals("收费失败"));
        assertTrue(rows(list).contains("京D22222"));
        // Once the backend marks the code paid, the same scan succeeds and the fee leaves the
        // list.
        backend.vehicle.markPaid("PAY-777");
        scan(fees, list, "京D22222", "PAY-777");
        waitFor("the paid fee to leave", () -> !rows(list).contains("京D22222"));
        assertEquals("收费成功", toast());
    }

    /** A car found by plate (typed on the plate keyboard), its details, a cash charge. */
    @Test
    public void carFoundByPlateShowsDetailsAndIsCharged() {
        Activity fees = open();
        // search() types the plate on the custom keyboard and returns the result screen. That
        // screen shows the room, the owner and the garage status.
        Activity details = search(fees, "京A12345");
        String text = text(details.getWindow().getDecorView());
        assertTrue(text, text.contains("归属套户：1号楼1单元201") && text.contains("陈静") && text.contains("不在库"));
        ListView bound = view(details, R.id.lv_listview);
        // The result screen's list holds every car bound to the same room: here 京A12345 and
        // 京B66666.
        assertEquals(2, bound.getAdapter().getCount()); // the room's cars

        // Tapping position 1 reloads the screen for that car. The waitFor holds until the status
        // switches to 在库.
        bound.performItemClick(null, 1, 1); // 京B66666, parked now
        waitFor("the other car", () -> text(view(details, R.id.tv_garage_status)).equals("在库"));
        assertEquals("刘洋", text(view(details, R.id.tv_contacts_name)));
        assertEquals("包月车辆", text(view(details, R.id.tv_fee_type)));
        assertEquals("3.50", text(view(details, R.id.tv_money)));
        // Charging shows a dialog. The charge counts as finished once the latest dialog is no
        // longer showing.
        click(details, R.id.btn_record_current_carinfo);
        waitFor("the charge", () -> !ShadowDialog.getLatestDialog().isShowing());
        details.finish();

        // Searching the charged car again shows it has left the garage, and ll_bottom is gone when
        // the car isn't parked.
        Activity again = search(fees, "京B66666");
        waitFor("the car", () -> text(view(again, R.id.tv_garage_status)).equals("不在库"));
        assertEquals(View.GONE, view(again, R.id.ll_bottom).getVisibility());
    }

    /** The plate keyboard: Back first only hides it, a second Back leaves (SearchCarInfo left at the first). */
    @Test
    public void backFirstHidesThePlateKeyboardThenLeavesTheSearch() {
        Activity fees = open();
        click(fees, R.id.rl_search);
        Activity search = next("SearchCarInfo");
        KeyboardView keys = view(search, R.id.keyboard_view);
        assertEquals(View.VISIBLE, keys.getVisibility());
        // The first Back only hides the keyboard view and leaves the activity running.
        back(search);
        assertEquals(View.GONE, keys.getVisibility());
        assertFalse(search.isFinishing());
        back(search);
        assertTrue(search.isFinishing());
    }

    /** A car registered with owner, room, type, lot, searched space and dates. */
    @Test
    public void carRegisteredWithRoomSpaceAndDates() {
        Activity fees = open();
        // Starts the form with plate, owner and phone filled in and the car type 机动车 picked.
        Activity insert = addCar(fees, "京N88888", "周杰", "13911112222");

        // Opens the 归属套户 popup. It has building, unit and room pages whose lists live in fragments
        // of InsertCarInfo.
        click(insert, R.id.rl_attribution);
        pickInPopup(insert, "mFragmentBuilding", "1号楼");
        pickInPopup(insert, "mFragmentUnit", "1单元");
        pickInPopup(insert, "mFragmentRoom", "201");
        // Swiped back and another building picked: the room of the first one is no longer chosen.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewPager) popup.findViewById(R.id.vp_viewpager)).setCurrentItem(0);
        pickInPopup(insert, "mFragmentBuilding", "2号楼");
        click(popup, R.id.tv_confirm);
        assertEquals("请选择房屋", toast());
        ((ViewPager) popup.findViewById(R.id.vp_viewpager)).setCurrentItem(0);
        pickInPopup(insert, "mFragmentBuilding", "1号楼");
        pickInPopup(insert, "mFragmentUnit", "1单元");
        pickInPopup(insert, "mFragmentRoom", "201");
        // The latest popup is looked up again instead of reusing the popup variable from above.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_confirm);
        // Only the room number is shown once the whole building, unit and room choice is
        // confirmed.
        assertEquals("201", text(view(insert, R.id.tv_attribution)));

        // Position 0 (固定车位) is the default, so standard() doesn't tap it. That type leads on to
        // picking a parking space.
        Activity standard = standard(insert, 0);
        click(standard, R.id.rl_parking_space);
        Activity spaces = next("SelectParkingSpace");
        click(spaces, R.id.header_edit);
        Activity search = next("SelectParkingSpaceSearch");
        // Types B2 in the space search. After tv_cancel the results list must hold exactly one
        // space, and that space is tapped.
        type(search, R.id.et_search, "B2");
        click(search, R.id.tv_cancel);
        ListView found = view(search, R.id.lv_listview);
        waitFor("the spaces found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // SelectStandard is singleTask, so the picked space reaches it through onNewIntent.
        deliver(standard, started("SelectStandard"));
        assertEquals("B2-016", text(view(standard, R.id.tv_parking_space_or_fee_standard)));
        // save() returns the end date it set, as yyyy-MM-dd, to be compared with what the backend
        // stored.
        String end = save(standard, insert);
        assertEquals("固定车位：B2-016", text(view(insert, R.id.tv_parkingspace_feestandard)));

        click(insert, R.id.btn_confirm_add);
        waitFor("the car stored", insert::isFinishing);
        assertEquals("添加车辆信息成功", toast());
        // Reads the stored record for lot pl1. The room, fee type, end date and contact must match
        // the choices made above.
        Map<String, Object> car = backend.vehicle.car("pl1", "京N88888");
        assertNotNull(car);
        assertEquals("r3", car.get("RoomId"));
        assertEquals("cp4", car.get("FeeTypeId"));
        assertEquals(end, car.get("EndDate"));
        assertEquals("周杰", car.get("Contack"));
    }

    /** A car's registration: a wrong phone or a plate of the wrong length is refused, a plate on record too. */
    @Test
    public void wrongPhonePlateOrKnownPlateRefused() {
        Activity fees = open();
        // The plate 京N8888 is one character short and the phone has 7 digits. The checks run in
        // order: plate, then fee type, then phone. Each refusal stops before the next check.
        Activity insert = addCar(fees, "京N8888", "周杰", "1391111");
        click(insert, R.id.btn_confirm_add);
        assertEquals("请输入正确的车牌号", toast());
        type(insert, R.id.et_parking_fee_add_car_number, "京N88888");
        click(insert, R.id.btn_confirm_add);
        assertEquals("车辆收费类型不能为空", toast());

        // Position 2 of the four charge types is 业主临停. It needs no space, so only an end date is
        // saved.
        Activity standard = standard(insert, 2); // 业主临停
        save(standard, insert);
        assertEquals("业主临停", text(view(insert, R.id.tv_parkingspace_feestandard)));
        click(insert, R.id.btn_confirm_add);
        assertEquals("请输入正确的手机号", toast());

        type(insert, R.id.et_parking_fee_add_tel, "13911112222");
        // 京A12345 is already on record. This refusal comes back from the backend after a wait, so
        // it is awaited, and the form must stay open.
        type(insert, R.id.et_parking_fee_add_car_number, "京A12345");
        click(insert, R.id.btn_confirm_add);
        waitFor("the refusal", () -> toast().equals("车牌号已被录入"));
        assertFalse(insert.isFinishing());
    }

    /** Temporary and fixed cars' fee history, a page at a time, and a record's details. */
    @Test
    public void feeHistoryPagedWithDetails() {
        Activity history = history();
        ListView temporary = historyList(history, 0);
        // The first page of temporary-car records holds 12 rows.
        waitFor("the first page", () -> temporary.getAdapter().getCount() == 12);
        // Pushing up at the bottom loads the next page. There are 14 records in all, so 2 rows are
        // added.
        pushUp(historyRefresh(history, 0));
        waitFor("the next page", () -> temporary.getAdapter().getCount() == 14);
        // The record at position 0 opens its details. Its plate, amount and payment method must
        // match the backend's record.
        temporary.performItemClick(null, 0, 0);
        Activity record = next("ParkingFeeDetails");
        assertEquals(ParkingFeeDetails.class, record.getClass());
        waitFor("the record", () -> text(view(record, R.id.tv_car_number)).equals("京H10014"));
        assertEquals("¥ 24.00", text(view(record, R.id.tv_payment)));
        assertEquals("现金", text(view(record, R.id.tv_already_payment_way)));

        // Switches to the fixed-car tab (fragment 1). Its adapter can still be null until that
        // page has loaded, hence the null check.
        click(history, R.id.tv_fixed_car);
        ListView fixed = historyList(history, 1);
        waitFor("the fixed cars' first page", () -> fixed.getAdapter() != null && fixed.getAdapter().getCount() == 12);
        pushUp(historyRefresh(history, 1));
        // There are 13 fixed payments in all, so the second page adds a single row.
        waitFor("the last fixed payment", () -> fixed.getAdapter().getCount() == 13);
        fixed.performItemClick(null, 0, 0);
        Activity month = next("FixedCarFeeDetails");
        assertEquals(FixedCarFeeDetails.class, month.getClass());
        waitFor("the payment", () -> text(view(month, R.id.tv_total_fee)).equals("¥ 300.00"));
        assertEquals("2024年1月", text(view(month, R.id.tv_fee_months)));
    }

    /** A failed pull-to-refresh of either history ends, so the list can be refreshed again. */
    @Test
    public void failedHistoryRefreshEnds() {
        Activity history = history();
        // Both pages are loaded before the lot is closed. Otherwise a first load could fail
        // instead of the refresh being tested.
        waitFor("both pages", () -> historyList(history, 0).getAdapter().getCount() > 0
                && historyList(history, 1).getAdapter() != null && historyList(history, 1).getAdapter().getCount() > 0);
        // Closing lot pl1 makes every later history request fail.
        backend.vehicle.closeLot("pl1");
        for (int page = 0; page < 2; page++) {
            SmartRefreshLayout refresh = historyRefresh(history, page);
            // autoRefresh() returns true only when a refresh could be started.
            assertTrue(refresh.autoRefresh());
            waitFor("the failure", () -> toast().equals("获取数据失败"));
            ShadowToast.reset();
            // This second refresh being allowed shows that the failed refresh was ended.
            assertTrue("refreshing again", refresh.autoRefresh());
            waitFor("the second failure", () -> toast().equals("获取数据失败"));
            // The toast is reset, so the next wait can't be met by the toast shown earlier.
            ShadowToast.reset();
        }
    }

    /** Scanning follows the picked community's payments by code (阳光花园 takes them, 锦绣家园 not). */
    @Test
    public void scanningFollowsThePickedCommunity() {
        Activity fees = open();
        pickLot(fees, 1, 0); // 锦绣家园
        ListView list = view(fees, R.id.lv_common_listview);
        waitFor("the lot's fees", () -> rows(list).startsWith("京F44444"));
        // In 锦绣家园, tapping the scan button only shows a toast, and no scanner is started.
        tapInRow(list, "京F44444", R.id.btn_payment_type_2);
        assertEquals("该小区未开通线上支付功能", toast());

        // Child 1 of group 0 is 阳光花园地面车场, the lot whose first fee is 京E33333.
        pickLot(fees, 0, 1); // 阳光花园地面车场
        waitFor("the lot's fees", () -> rows(list).startsWith("京E33333"));
        tapInRow(list, "京E33333", R.id.btn_payment_type_2);
        // In 阳光花园, the same button starts CaptureActivity for a result.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(fees).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    //region helpers
    /** Splash, Login, Home, then the 停车收费 tile; the fee list once it has loaded. */
    private Activity open() {
        if (home == null) {
            // Granting storage and camera permissions up front keeps permission prompts from
            // blocking the screens.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            launch();
            Activity login = next("Login");
            // The agreement button is tapped only when it is shown, so a login screen without it
            // is handled too.
            if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
            type(login, R.id.et_username, "13800000001");
            type(login, R.id.et_password, "123456");
            click(login, R.id.rb_agree);
            click(login, R.id.btn_login);
            home = next("Home");
        }
        // Runs on every call, so each call opens a new fee list from the kept home screen.
        tapModule(home, "停车收费");
        Activity fees = next("ParkingFeeLists");
        assertEquals(ParkingFeeLists.class, fees.getClass());
        ListView list = view(fees, R.id.lv_common_listview);
        // Waits until the list holds at least one unpaid fee. A lot with no fees would therefore
        // never finish opening.
        waitFor("the unpaid fees", () -> list.getAdapter().getCount() > 0);
        return fees;
    }

    /** Every row's text, rows one after another. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row view each time. Each row's text is
            // followed by '\n', so the result ends with a newline, as the charge-type check in
            // standard() expects.
            out.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /**
     * Clicks the button inside the first row whose text starts with the plate. The row is newly
     * built by the adapter, so the click reaches whatever listener getView sets on it.
     */
    private static void tapInRow(ListView list, String car, int button) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).startsWith(car)) {
                row.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row starts with the plate.
        throw new AssertionError("no row " + car);
    }

    /** 扫码收费 on the car's row; the scanner answers with the payer's code. */
    private static void scan(Activity fees, ListView list, String car, String code) {
        tapInRow(list, car, R.id.btn_payment_type_2);
        // Takes the scanner's pending intent from the fee list's shadow. The scanned code is then
        // sent back as the "result" extra with RESULT_OK.
        Intent scanner = shadowOf(fees).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(fees).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** Opens 选择车场 from the fee list and picks a lot; the list gets it through onNewIntent (singleTask). */
    private void pickLot(Activity fees, int community, int lot) {
        click(fees, R.id.ll_change_parkinglot_community);
        Activity lots = next("CommunityAndParkingLot");
        assertEquals(CommunityAndParkingLot.class, lots.getClass());
        ExpandableListView list = view(lots, R.id.elv_listview);
        // Waits for exactly two community groups.
        waitFor("the lots", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Child rows only get flat positions while their group is expanded, so both groups are
        // expanded first. For example, if group 0 held two lots, then (1, 0) would flatten to
        // position 4: group 0, its two children, group 1, then its first child.
        for (int g = 0; g < 2; g++) list.expandGroup(g);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(community, lot));
        list.performItemClick(null, flat, lot);
        // ParkingFeeLists is singleTask, so the pick is delivered to the open list. The picker is
        // then finished by hand.
        deliver(fees, started("ParkingFeeLists"));
        lots.finish();
    }

    /** The intent of the screen started next (for a singleTask screen that is already open). */
    private static Intent started(String what) {
        // Waits until any start is queued on the application, then takes it. Only the class name's
        // ending is checked against the screen name.
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith(what));
        return intent;
    }

    private static void deliver(Activity target, Intent intent) {
        // onNewIntent is protected, so it is called through reflection, and the looper is idled so
        // the reload it starts gets going.
        ReflectionHelpers.callInstanceMethod(target, "onNewIntent", ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 搜索车辆: the plate typed on the plate keyboard (one key too many, then 删除), then 搜索. */
    private Activity search(Activity fees, String plate) {
        click(fees, R.id.rl_search);
        Activity search = next("SearchCarInfo");
        KeyboardView keys = view(search, R.id.keyboard_view);
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
        // Each character's UTF-16 value is sent as a key code. An extra '9' goes after the plate.
        for (char c : (plate + "9").toCharArray()) listener.onKey(c, null);
        // Key code -3 must remove that extra '9'. The assertion below proves it did, by checking
        // that exactly the plate remains.
        listener.onKey(-3, null);
        assertEquals(plate, text(view(search, R.id.et_parking_fee_search_result)));
        click(search, R.id.tv_search);
        Activity details = next("SearchCarInfoResult");
        assertEquals(SearchCarInfoResult.class, details.getClass());
        return details;
    }

    /** 添加车辆 from the fee list, with plate, owner and phone typed and 机动车 picked. */
    private Activity addCar(Activity fees, String plate, String owner, String tel) {
        click(fees, R.id.ibtn_add_carinfo);
        Activity insert = next("InsertCarInfo");
        assertEquals(InsertCarInfo.class, insert.getClass());
        type(insert, R.id.et_parking_fee_add_car_number, plate);
        type(insert, R.id.et_parking_fee_add_contacts, owner);
        type(insert, R.id.et_parking_fee_add_tel, tel);
        click(insert, R.id.tv_car_type);
        // Confirms the car-type dialog without changing its selection. The default has to be 机动车.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals("机动车", text(view(insert, R.id.tv_car_type)));
        return insert;
    }

    /** 归属套户's popup: the page's list (a fragment of InsertCarInfo) once loaded, then the named row. */
    private static void pickInPopup(Activity insert, String page, String name) {
        waitFor(page, () -> {
            // The page's fragment is read by field name. Until the pager creates it, the field or
            // its view is null and the condition returns false, so waitFor tries again.
            Object fragment = ReflectionHelpers.getField(insert, page);
            View root = fragment == null ? null : ((androidx.fragment.app.Fragment) fragment).getView();
            ListView list = root == null ? null : root.findViewById(R.id.lv_listview);
            if (list == null || list.getAdapter() == null) return false;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text(list.getAdapter().getView(i, null, list)).equals(name)) {
                    list.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    // Returns true only after the matching row has been tapped.
                    return true;
                }
            }
            return false;
        });
    }

    /** 收费类型 from InsertCarInfo, once its types have loaded, with the type at that position tapped. */
    private static Activity standard(Activity insert, int type) {
        click(insert, R.id.rl_charge_standard);
        Activity standard = next("SelectStandard");
        assertEquals(SelectStandard.class, standard.getClass());
        ListView types = view(standard, R.id.lv_listview);
        // Exactly four charge types are expected, in this order. Any other count keeps the wait
        // going.
        waitFor("the charge types", () -> types.getAdapter().getCount() == 4);
        assertEquals("固定车位\n包月车辆\n业主临停\n免费车辆\n", rows(types));
        // A type above 0 is tapped. Position 0 is left as the default.
        if (type > 0) types.performItemClick(null, type, type);
        return standard;
    }

    /** Picks an end date a month on, saves, and hands the choice back to InsertCarInfo (singleTask). */
    private static String save(Activity standard, Activity insert) {
        click(standard, R.id.tv_end_time);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        // Sets the date one month from today. Calendar clamps the day, so 31 January becomes the
        // last day of February. Months are zero-based in both Calendar and updateDate.
        end.add(Calendar.MONTH, 1);
        dialog.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted the way the screen and the stored EndDate show the date, so the returned
        // string can be compared with both.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime());
        assertEquals(date, text(view(standard, R.id.tv_end_time)));
        click(standard, R.id.btn_fee_standard_save);
        // InsertCarInfo is singleTask, so the saved standard reaches the form through onNewIntent
        // before SelectStandard is finished.
        deliver(insert, started("InsertCarInfo"));
        standard.finish();
        return date;
    }

    private Activity history() {
        Activity fees = open();
        click(fees, R.id.ibtn_query_history);
        Activity history = next("FeeHistory");
        assertEquals(FeeHistory.class, history.getClass());
        return history;
    }

    private static View historyPage(Activity history, int page) {
        // mFragmentLists is read by reflection. Index 0 is the temporary-car page and index 1 is
        // the fixed-car page, and each page's view exists only once its fragment has been created.
        androidx.fragment.app.Fragment f = ((java.util.List<androidx.fragment.app.Fragment>) ReflectionHelpers.getField(history, "mFragmentLists")).get(page);
        waitFor("page " + page, () -> f.getView() != null);
        return f.getView();
    }

    private static ListView historyList(Activity history, int page) {
        return historyPage(history, page).findViewById(R.id.lv_common_listview);
    }

    private static SmartRefreshLayout historyRefresh(Activity history, int page) {
        return historyPage(history, page).findViewById(R.id.refreshLayout);
    }

    /** The list pushed up at its bottom: load more. */
    private static void pushUp(SmartRefreshLayout refresh) {
        // Drags upward from y=500 to y=100, ten milliseconds apart, to load more records.
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        refresh.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Back key pressed and let go. */
    private static void back(Activity screen) {
        // Sends both the key-down and the key-up, so the screen's key handling sees a whole Back
        // press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View parent, int id) {
        // Idles after the click so the handler's posted work has run before the caller asserts.
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
    //endregion
}

/*
 * Robolectric tests of the fee query and common-meter modules. home() logs in, open() taps a Home
 * module, and select() keeps setting a spinner until a late refill no longer resets it. openRoom
 * walks the fee query to FeeMain; openMeter and confirmMeter walk the meter query to its result
 * screen, which returns to MeterQuery after a commit. Payment runs the real CaptureActivity on a
 * shadow camera fed with made-up NV21 frames, and backend.fee.markPaid decides whether a payer's
 * code counts as paid.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrotec.Property.Activity.CommonMeter.MeterQuery;
import com.zenrotec.Property.Activity.CommonMeter.MeterQueryResult;
import com.zenrotec.Property.Activity.Fee.FeeLists;
import com.zenrotec.Property.Activity.Fee.FeeMain;
import com.zenrotec.Property.Activity.Fee.OtherInfo;
import com.zenrotec.Property.Activity.Fee.Query2;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Fees (费用查询: room, details, fees, QR-code payment) and common meters (公共仪表). */
public class FeeTest extends AppTestBase {

    /** Community, building, unit and room; the room's details and its unpaid total. */
    @Test
    public void roomDetailsAndUnpaidTotal() {
        // Room index 2 in the first community's first building and unit.
        Activity main = openRoom(0, 2); // 阳光花园 1号楼 1单元 201
        String text = text(main.getWindow().getDecorView());
        // The whole window's text is searched, so the check does not depend on which views hold
        // these fields.
        assertTrue(text, text.contains("1-1-201") && text.contains("业主姓名：陈静") && text.contains("业主电话：13700000011"));
        assertTrue(text, text.contains("三室两厅") && text.contains("120.5m\u00b2") && text.contains("已交房"));
        assertEquals("0", ((TextView) view(main, R.id.tv_chewei_count)).getText().toString());
        assertEquals("2", ((TextView) view(main, R.id.tv_chengyuan_count)).getText().toString());

        // Tapping the car count tag opens OtherInfo, which lists the room's cars.
        click(main, R.id.tv_cheliang_count_tag);
        Activity cars = next("OtherInfo");
        assertEquals(OtherInfo.class, cars.getClass());
        waitFor("the car list", () -> text(cars.getWindow().getDecorView()).contains("京A12345"));
        assertTrue(text(cars.getWindow().getDecorView()).contains("车主姓名：陈静"));
    }

    /** Fees by year and status; chosen fees paid by scanning the payer's code. */
    @Test
    public void feesByYearPaidByScanningThePayersCode() throws Exception {
        Activity main = openRoom(0, 2);
        click(main, R.id.rl4);
        Activity fees = next("FeeLists");
        assertEquals(FeeLists.class, fees.getClass());
        TextView submit = view(fees, R.id.tv_submit_fee);
        // Before any filter, the button's label carries the total of all unpaid fees.
        waitFor("all unpaid fees", () -> submit.getText().toString().equals("扫码收款 (￥517.20)"));

        click(fees, R.id.tv_fee_year);
        pick(popupList(), "2024");
        // The year filter shows 2024 only: two months totalling 276.20.
        waitFor("the fees of 2024", () -> submit.getText().toString().equals("扫码收款 (￥276.20)"));
        ExpandableListView list = view(fees, R.id.elv_expandlistview);
        waitFor("two months", () -> list.getChildCount() == 2);
        assertTrue(text(list).contains("2024年01月") && text(list).contains("未交155.70元"));
        // Unchecking the second month leaves only the first month's 155.70 to collect.
        click(list.getChildAt(1), R.id.iv_select); // leaves 2024年02月 out
        assertEquals("扫码收款 (￥155.70)", submit.getText().toString());

        // The payer has not confirmed: the stand-in answers unpaid and the fees stay.
        payByScanning(fees, "286612345678901234");
        waitFor("the unpaid answer", () -> toast().equals("付款未完成，请付款人确认支付后重新扫码"));

        // Once the code is marked paid, the same scan succeeds.
        backend.fee.markPaid("286612345678901234");
        payByScanning(fees, "286612345678901234");
        waitFor("the paid answer", () -> toast().equals("收款成功"));
        // 276.20 − 155.70 = 120.50: only the month that was left out stays unpaid.
        waitFor("the fees left unpaid", () -> submit.getText().toString().equals("扫码收款 (￥120.50)"));
        waitFor("2024年01月 gone", () -> !text(list).contains("2024年01月"));

        click(fees, R.id.tv_fee_status);
        pick(popupList(), "已交");
        // Under the 已交 filter the paid month comes back with its paid amount.
        waitFor("the paid fees", () -> text(list).contains("已交155.70元"));
        assertTrue(text(list).contains("2024年01月"));
        // Paid fees offer no pay button.
        assertFalse("no pay button for paid fees", submit.isShown());
    }

    /** On a device whose locale writes a decimal comma: the fees load (FeeMain, FeeLists: NumberFormatException). */
    @Test
    public void roomFeesLoadUnderACommaDecimalLocale() {
        // The previous default is kept so the finally block can restore it; otherwise later tests
        // would run in the changed locale.
        Locale before = Locale.getDefault();
        // The German locale writes the decimal separator as a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity main = openRoom(0, 2);
            // The total must still show a dot as its decimal separator.
            assertEquals("517.20", ((TextView) view(main, R.id.tv_fee_total)).getText().toString());
            click(main, R.id.rl4);
            Activity fees = next("FeeLists");
            TextView submit = view(fees, R.id.tv_submit_fee);
            // Only the prefix is checked, so the digits after it may follow the locale.
            waitFor("all unpaid fees", () -> submit.getText().toString().startsWith("扫码收款 (￥517"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A community that does not take QR-code payments offers none. */
    @Test
    public void communityWithoutQrPaymentOffersNone() {
        Activity main = openRoom(1, 0); // 锦绣家园 1栋 1单元 301
        // The second community's first room owes 176.00.
        assertEquals("176.00", ((TextView) view(main, R.id.tv_fee_total)).getText().toString());
        click(main, R.id.rl4);
        Activity fees = next("FeeLists");
        TextView submit = view(fees, R.id.tv_submit_fee);
        waitFor("the fees", () -> submit.getText().toString().equals("暂未开通线上付功能(￥176.00)"));
        // The label shows the total but the button is disabled, because this community has no
        // online payment.
        assertFalse(submit.isEnabled());
    }

    /** A common meter's reading; the next query shows it as the last one. */
    @Test
    public void commonMeterReadingBecomesTheLastReading() {
        Activity result = openMeter(1); // 阳光花园 绿化水表, never read
        // A meter never read shows 0 and an empty time.
        assertEquals("0", ((TextView) view(result, R.id.tv_lastMeterRead)).getText().toString());
        assertEquals("", ((TextView) view(result, R.id.tv_lastMeterTime)).getText().toString());
        // An empty reading is refused before anything is sent.
        click(result, R.id.btn_commonmeter_commit);
        assertEquals("抄表数据不能为空", toast());

        type(result, R.id.et_readMeter, "35.6");
        click(result, R.id.btn_commonmeter_commit);
        Activity query = next("MeterQuery");
        assertEquals(MeterQuery.class, query.getClass());
        // The commit returns to MeterQuery; confirming the same type again shows the new reading
        // as the last one, dated today.
        Activity again = confirmMeter(query, 1);
        assertEquals("35.6", ((TextView) view(again, R.id.tv_lastMeterRead)).getText().toString());
        assertEquals(today(), ((TextView) view(again, R.id.tv_lastMeterTime)).getText().toString());
    }

    /** A reading must exceed the last one and come on a later day than it. */
    @Test
    public void commonMeterReadingMustExceedTheLastAndComeOnALaterDay() {
        Activity result = openMeter(0); // 公共照明电表, 1200.5 on 2024-05-31
        // A reading equal to the last one is refused; it must be strictly greater.
        type(result, R.id.et_readMeter, "1200.5");
        click(result, R.id.btn_commonmeter_commit);
        assertEquals("本期抄表数不能小于等于上次抄表数", toast());

        type(result, R.id.et_readMeter, "1300");
        click(result, R.id.btn_commonmeter_commit);
        // 1300 is accepted; a larger reading on the same day is then refused as a second reading.
        Activity again = confirmMeter(next("MeterQuery"), 0);
        type(again, R.id.et_readMeter, "1400");
        click(again, R.id.btn_commonmeter_commit);
        assertEquals("不能重复抄表", toast());
    }

    /** In the second community: back from the commit, the query stays on it (MeterQuery). */
    @Test
    public void commonMeterQueryStaysOnTheCommunityOfTheCommit() {
        Activity query = open("公共仪表");
        Spinner types = view(query, R.id.select_meterType);
        // The first community has two meter types.
        waitFor("阳光花园's meters", () -> types.getCount() == 2);
        select(view(query, R.id.select_community), 1); // 锦绣家园
        // After switching community the types reload to one.
        waitFor("锦绣家园's meter", () -> types.getCount() == 1);
        Activity result = confirmMeter(query, 0); // 电梯电表, 860 on 2024-05-31
        type(result, R.id.et_readMeter, "900");
        click(result, R.id.btn_commonmeter_commit);
        Activity again = next("MeterQuery");
        Activity second = confirmMeter(again, 0);
        // On return from the commit the query keeps the second community, and that meter's last
        // reading is the 900 just entered.
        assertEquals("锦绣家园", ((Spinner) view(again, R.id.select_community)).getSelectedItem().toString());
        assertEquals("900", ((TextView) view(second, R.id.tv_lastMeterRead)).getText().toString());
    }

    //region helpers
    private Activity home() {
        launch();
        Activity login = next("Login");
        // The agreement button is tapped only when it is shown.
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        // Login also needs rb_agree checked.
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        return next("Home");
    }

    /** Taps the Home module of that name and returns its first screen. */
    private Activity open(String module) {
        // Granted before launch, so that scanning and saving do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tapModule(home(), module);
        // The screen the module starts is fetched by the module's own name.
        return next(module);
    }

    /** 费用查询: picks the community and (in its first building and unit) the room, then opens FeeMain. */
    private Activity openRoom(int community, int room) {
        Activity query = open("费用查询");
        assertEquals(Query2.class, query.getClass());
        Spinner communities = view(query, R.id.select_community);
        Spinner rooms = view(query, R.id.select_community_house_room);
        // Waits until the list holds the wanted index.
        waitFor("the rooms", () -> rooms.getCount() > room);
        if (community > 0) {
            // Joins the first room's text with the room count, e.g. "101" and 3 give "1013"; a
            // change in this value shows that the new community's rooms have replaced the old
            // ones.
            String first = rooms.getItemAtPosition(0).toString() + rooms.getCount();
            select(communities, community);
            waitFor("the community's rooms", () -> !(rooms.getItemAtPosition(0).toString() + rooms.getCount()).equals(first));
        }
        select(rooms, room);
        click(query, R.id.btn_query_house_fee);
        Activity main = next("FeeMain");
        assertEquals(FeeMain.class, main.getClass());
        // FeeMain is ready once both the total and the room number are filled in.
        waitFor("the room and its fees", () -> ((TextView) view(main, R.id.tv_fee_total)).getText().length() > 0
                && ((TextView) view(main, R.id.tv_room_no)).getText().length() > 0);
        return main;
    }

    /** 公共仪表: the first community's meter type at that position, confirmed. */
    private Activity openMeter(int type) {
        Activity query = open("公共仪表");
        assertEquals(MeterQuery.class, query.getClass());
        return confirmMeter(query, type);
    }

    private Activity confirmMeter(Activity query, int type) {
        // Waits for the confirm button to be enabled and for enough meter types before selecting
        // one.
        waitFor("the meter types", () -> view(query, R.id.btn_commonmeter_confirm).isEnabled()
                && ((Spinner) view(query, R.id.select_meterType)).getCount() > type);
        select(view(query, R.id.select_meterType), type);
        click(query, R.id.btn_commonmeter_confirm);
        Activity result = next("MeterQueryResult");
        assertEquals(MeterQueryResult.class, result.getClass());
        return result;
    }

    private static void select(Spinner spinner, int position) {
        // A late reply may refill the spinner, which resets its selection: select again until it holds.
        waitFor("the selection", () -> {
            // Checking the position before setting it avoids calling setSelection again once the
            // wanted item holds.
            if (spinner.getSelectedItemPosition() == position) {
                return true;
            }
            spinner.setSelection(position);
            return false;
        });
    }

    private static void click(View parent, int id) {
        // Works on any View, so it can tap buttons inside a popup; idling the main looper runs the
        // posted work before returning.
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be showing, which checks that the tap opened it.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.lv_listview);
    }

    private static void pick(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals on the adapter's items, which must therefore be the
            // strings shown.
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no item matches.
        throw new AssertionError("no " + item);
    }

    /** 扫码收款: opens the payment popup, commits it, and hands the scanner a frame holding the code. */
    private static void payByScanning(Activity fees, String code) throws Exception {
        click(fees, R.id.tv_submit_fee);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shows the amount of the checked fees.
        assertEquals("155.70元", ((TextView) popup.getContentView().findViewById(R.id.tv_payment_amount)).getText().toString());
        click(popup.getContentView(), R.id.btn_payment_commit);

        // The capture screen was started for a result; its intent is kept to build the screen and
        // to answer the request.
        Intent start = shadowOf(fees).getNextStartedActivityForResult().intent;
        // Consumes the application-level record of the same start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), start.getComponent().getClassName());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back camera with id 0 and orientation 90 is registered so that the capture screen can
        // open a camera.
        ShadowCamera.addCameraInfo(0, back);
        // The real CaptureActivity is built from the intent that started it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.libzxing_capture_preview)).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy, so callbacks added or removed inside
        // surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // An all-zero frame of 640 × 480 × 3 / 2 = 460800 bytes holds no code, so the scanner
        // keeps going until the next frame.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // a frame with no code
        shadowOf(camera).invokePreviewCallback(frame(code));
        // The capture screen finishes with RESULT_OK, and its result intent is handed back to the
        // fees screen.
        waitFor("the scan", capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(fees).receiveResult(start, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** A 640x480 NV21 preview frame showing the code as a QR code. */
    private static byte[] frame(String code) throws Exception {
        int width = 640, height = 480;
        // The encoder scales the code to 360 × 360 modules of output.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 360, 360);
        byte[] nv21 = new byte[width * height * 3 / 2];
        // The first 640 × 480 = 307200 bytes are the luma plane, set to white; the remaining
        // 153600 bytes of interleaved chroma are set to the neutral 128.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        // The code is centred: left = (640 − 360) / 2 = 140 and top = (480 − 360) / 2 = 60.
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Dark modules get luma 0, so the scanner sees a black code on white.
                if (qr.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        return nv21;
    }

    private static String today() {
        // Uses the yyyy-MM-dd form in which the meter screen shows the last reading's date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
    //endregion
}

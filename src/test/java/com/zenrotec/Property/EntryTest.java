/*
 * Robolectric tests that walk through the entry-management module from Home, over its
 * owner-visitor, goods and property-guest pages. entry() logs in and opens the module, and list()
 * finds a page's ListView through the fragment of that class. scan() answers the capture screen's
 * result intent directly, so the camera never runs. The tests then check toasts, row texts and the
 * screens that follow through helpers inherited from AppTestBase and imported from NoticesTest.
 * The counts and row texts expected are those of the data the app is served when the tests run.
 */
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenrotec.Property.Activity.EntryManagement.EntryManagement;
import com.zenrotec.Property.Activity.EntryManagement.GoodsInOutDetails;
import com.zenrotec.Property.Activity.EntryManagement.GoodsInOutFragment;
import com.zenrotec.Property.Activity.EntryManagement.InviteVistorsGenerateQRCode;
import com.zenrotec.Property.Activity.EntryManagement.RecordVisitorInfo;
import com.zenrotec.Property.Activity.EntryManagement.RoomPersonInfos;
import com.zenrotec.Property.Activity.EntryManagement.VisitorOwnerRecordDetails;
import com.zenrotec.Property.Activity.EntryManagement.VisitorOwnerRecordFragment;
import com.zenrotec.Property.Activity.EntryManagement.VisitorPropertyRecordFragment;
import com.zenrotec.libzxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/** Entry management (出入管理): visitor and goods records, scanned passes, invitations, registering visitors. */
public class EntryTest extends AppTestBase {

    //region helpers
    /** Home's 出入管理 tile, after logging in. */
    private static Activity entry() {
        // Granting on the application shadow before launch makes the storage and camera permission
        // checks succeed, so scanning and saving the pass image do not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launch();
        // open taps the tile on the Home screen and returns the screen it starts; the assertion
        // proves the tile leads to EntryManagement and not to another module.
        Activity entry = open(home(), "出入管理");
        assertEquals(EntryManagement.class, entry.getClass());
        return entry;
    }

    /** The list of one of the screen's pages. */
    private static ListView list(Activity entry, Class<? extends Fragment> page) {
        // Only fragments the manager holds are searched, so the page must already exist; the
        // fragment's own view is searched for the shared list id.
        for (Fragment f : ((FragmentActivity) entry).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.lv_common_listview);
        }
        // Reached when no fragment of the class exists yet, for example when the page's tab has
        // not been tapped.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static View refresh(ListView list) {
        // loadMore needs the pull-to-refresh container, which here is the list's direct parent;
        // this relies on how the layout nests them.
        return (View) list.getParent();
    }

    private static int count(ListView list) {
        // A missing adapter counts as zero rows, so waitFor predicates can poll before the first
        // reply has filled the list.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** A day relative to today, as the lists show it. */
    private static String day(int offset) {
        // LocalDate.toString gives yyyy-MM-dd, so an offset of -1 yields yesterday in the same
        // form the rows print.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String shown(Activity screen, int id) {
        // Casts without checking, so the id must name a TextView or a ClassCastException ends the
        // test.
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Taps the scan view and answers the capture screen with the code. */
    private static void scan(Activity screen, int id, String code) {
        // The click starts the capture screen for a result; the launch is recorded both on the
        // application and on the screen, and each record is read below.
        click(screen, id);
        // Reading the application's queue checks which class was started and also consumes that
        // entry, so later scans start from an empty queue.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The result is answered with RESULT_OK and the code under the "result" extra, as if the
        // capture screen had read it.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** The text a QR code image holds. */
    /** The pass's QR code, decoded once the screen has drawn it. */
    private static String qrCode(Activity pass) {
        // A one-element array lets the polling lambda hand the decoded text back out.
        String[] code = new String[1];
        // The image arrives after the screen is shown, so decoding is retried. Any exception
        // counts as "not drawn yet": a null drawable, a drawable that is not a bitmap, or a bitmap
        // that holds no readable code.
        waitFor("the pass's QR code", () -> {
            try {
                code[0] = decode(((BitmapDrawable) ((ImageView) view(pass, R.id.iv_generate_qrcode_inviter_qrcode)).getDrawable()).getBitmap());
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        return code[0];
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels copies the ARGB pixels row by row with a stride equal to the width, so one int
        // array of width × height holds the whole image.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white before MultiFormatReader
        // searches every supported format. A failed search throws, which qrCode treats as "retry".
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Picks a row of the room search's open popup. */
    private static void pick(Activity search, int row) {
        // The popup is read from the screen's private field mPopup, so it must already be open,
        // that is, the field's row must have been tapped first.
        PopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
        ListView rows = popup.getContentView().findViewById(R.id.lv_listview);
        // No row view is passed; the position is also used as the row id.
        rows.performItemClick(null, row, row);
    }

    /** Touches the plate field and types on the plate keyboard, key by key. */
    private static void plate(Activity screen, int field, String... labels) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) inside the plate field brings up the custom keyboard; the
        // assertion checks that it appeared.
        view(screen, field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardView keyboard = view(screen, R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (String label : labels) {
            // The last key whose label matches is used. If no key matches, key stays null and the
            // next line fails with a NullPointerException.
            Keyboard.Key key = null;
            for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(k.label))) key = k;
            }
            // Touches land at the centre of the key's bounds; a key at x 0 with width 90 is
            // touched at x 45.
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            t = SystemClock.uptimeMillis();
            // A down/up pair with a 50 ms gap is a tap to KeyboardView, and idling the main looper
            // delivers it before the next key is pressed.
            keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
    //endregion

    /** Owners' visitors, property guests and goods released in the last 30 days, paged; details. */
    @Test
    public void recordsOfTheLastThirtyDaysArePagedAndOpenTheirDetails() {
        Activity entry = entry();
        ListView owners = list(entry, VisitorOwnerRecordFragment.class);
        // 锦绣家园 and 阳光花园 only (not 东湖小区), in the range (not 45 days ago), latest first.
        waitFor("owners' visitors", () -> count(owners) == 4);
        // Row 0 is the newest record. Its fields are joined by newlines in screen order: room,
        // host, visit time, visitor and purpose.
        assertEquals("1号楼1单元101\n陈红\n" + day(-1) + " 10:15\n赵磊\n朋友来访", row(owners, 0));
        // A visitor who has left gets a leading 离开 and the leave time before the room, so this row
        // has seven fields where row 0 has five.
        assertEquals("离开\n" + day(-3) + " 16:30\n1号楼1单元201\n刘洋\n" + day(-3) + " 14:00\n孙悦\n其他", row(owners, 1));
        assertTrue(row(owners, 3).contains("郑爽"));

        click(entry, R.id.tv_entrymanagement_goods);
        ListView goods = list(entry, GoodsInOutFragment.class);
        // The first page holds seven goods records. loadMore pulls the next page, which adds one
        // more, so eight are expected below.
        waitFor("goods, first page", () -> count(goods) == 7);
        assertEquals("已出门\n1号楼1单元101\n陈红\n13911110001\n搬家\n" + day(-1) + " 10:10", row(goods, 0));
        loadMore(goods, refresh(goods));
        waitFor("goods, second page", () -> count(goods) == 8);
        assertTrue(row(goods, 7).contains("1号楼1单元102"));

        click(entry, R.id.tv_entrymanagement_visits_property);
        ListView guests = list(entry, VisitorPropertyRecordFragment.class);
        waitFor("property guests", () -> count(guests) == 2);
        assertEquals("锦绣家园\n王强\n" + day(-1) + " 15:00\n林青\n面试来访", row(guests, 0));

        // Position 1 is the visitor who left, so the details show a leave time and no scan action.
        owners.performItemClick(null, 1, 1);
        Activity visitor = next("VisitorOwnerRecordDetails");
        assertEquals(VisitorOwnerRecordDetails.class, visitor.getClass());
        waitFor("the visitor", () -> shown(visitor, R.id.tv_visitorInfo_visitorName).equals("孙悦"));
        assertEquals("京B66666", shown(visitor, R.id.tv_visitorInfo_carNo));
        assertEquals(day(-3) + " 16:30", shown(visitor, R.id.tv_visitorInfo_OutTime));
        assertEquals(View.GONE, view(visitor, R.id.tv_scan).getVisibility());

        // Row 0 of the goods list is the released move, whose details carry the checker and the
        // remark.
        goods.performItemClick(null, 0, 0);
        Activity released = next("GoodsInOutDetails");
        assertEquals(GoodsInOutDetails.class, released.getClass());
        waitFor("the goods", () -> shown(released, R.id.tv_goodsDetails_goods).equals("旧沙发一套"));
        assertEquals("审核人：张伟", shown(released, R.id.tv_goodsDetails_checkPerson));
        assertEquals("已核对", shown(released, R.id.tv_goodsDetails_remark));
    }

    /** A visitor's pass lets the visitor in, then out; a goods pass releases the goods. */
    @Test
    public void scannedPassesLetVisitorsInAndOutAndReleaseGoods() {
        Activity entry = entry();
        ListView owners = list(entry, VisitorOwnerRecordFragment.class);
        waitFor("owners' visitors", () -> count(owners) == 4);

        // An unused pass opens the check-in screen, filled in with the visitor, the host and the
        // car.
        scan(entry, R.id.tv_scan, "pass-o1");
        Activity in = next("VisitorOwnerRecordInformation");
        assertEquals("何琳", shown(in, R.id.tv_visitorInfo_visitorName));
        assertEquals("刘洋", shown(in, R.id.tv_visitorInfo_ownerName));
        assertEquals("京A12345", shown(in, R.id.tv_visitorInfo_carNum));
        type(in, R.id.et_visitorInfo_remarkInfo, "已核对身份证");
        click(in, R.id.btn_visitorInfo_commit);
        // The screen finishes only after the commit is accepted, so waiting on isFinishing waits
        // for the reply.
        waitFor("let in", in::isFinishing);
        assertEquals("提交成功", toast());
        // Letting the visitor in adds a record dated today at the top, which takes the list from
        // four rows to five.
        waitFor("the list again", () -> count(owners) == 5);
        assertTrue(row(owners, 0), row(owners, 0).startsWith("1号楼1单元201\n刘洋\n" + day(0)));

        // A second scan of the same pass opens the same screen, now to let the visitor out; the
        // top row then gains the 离开 prefix.
        scan(entry, R.id.tv_scan, "pass-o1");
        Activity out = next("VisitorOwnerRecordInformation");
        click(out, R.id.btn_visitorInfo_commit);
        waitFor("let out", out::isFinishing);
        waitFor("the list again", () -> row(owners, 0).startsWith("离开\n" + day(0)));
        // Once the visitor has left, a third scan opens no screen and gives only the toast.
        scan(entry, R.id.tv_scan, "pass-o1");
        waitFor("a used pass", () -> toast().equals("访客已出门"));

        click(entry, R.id.tv_entrymanagement_goods);
        ListView goods = list(entry, GoodsInOutFragment.class);
        waitFor("goods", () -> count(goods) == 7);
        // The goods page has its own scan view, rl_scan, not tv_scan.
        scan(entry, R.id.rl_scan, "pass-goods1");
        Activity release = next("GoodsInOutInformation");
        assertEquals("钢琴一架", shown(release, R.id.tv_goodsInfo_goods));
        assertEquals("审核人：张伟", shown(release, R.id.tv_goodsInfo_checkperson));
        click(release, R.id.btn_goodsInfo_commit);
        waitFor("released", release::isFinishing);
        // The released goods move to the top of the list with the status 已出门.
        waitFor("the list again", () -> row(goods, 0).startsWith("已出门\n1号楼1单元201\n陈静"));
        scan(entry, R.id.rl_scan, "pass-goods1");
        waitFor("a used goods pass", () -> toast().equals("物品已放行"));
    }
    /** An invitation gives a pass with its QR code, saved and shared; my invitations list it. */
    @Test
    public void anInvitationGivesAQrPassToSaveShareAndListed() throws Exception {
        Activity entry = entry();
        click(entry, R.id.tv_entrymanagement_visits_property);
        click(entry, R.id.tv_property_invite);
        Activity invite = next("InviteVistors");
        // The place field shows the first community once the communities have loaded; the picker
        // is opened only after that.
        waitFor("the communities", () -> shown(invite, R.id.tv_invite_visitor_place).equals("阳光花园"));
        // The place picker lists the communities that came after it was made.
        click(invite, R.id.tv_invite_visitor_place);
        // The picker is the latest dialog shown. Its list is found inside the window's decor view
        // because the dialog has no list id to look up.
        Dialog places = ShadowDialog.getLatestDialog();
        ListView communities = find(places.getWindow().getDecorView(), ListView.class);
        assertEquals(2, communities.getCount());
        communities.performItemClick(null, 1, 1);
        // Tapping a row only marks it; the place changes on tv_confirm.
        places.findViewById(R.id.tv_confirm).performClick();
        assertEquals("锦绣家园", shown(invite, R.id.tv_invite_visitor_place));
        type(invite, R.id.et_invite_visitor_name, "唐宁");
        type(invite, R.id.et_invite_visitor_tel, "13677778888");
        click(invite, R.id.btn_invite_visitor_confirm);
        Activity pass = next("InviteVistorsGenerateQRCode");
        assertEquals("提交成功", toast());
        String code = qrCode(pass);
        // The invitation code is 32 lowercase hex characters.
        assertTrue(code, code.matches("[0-9a-f]{32}"));
        // The pass card's texts are joined line by line: the guest, then the labelled visit date,
        // phone, inviter, inviter's phone and place.
        assertEquals("唐宁\n到访时间:" + day(0) + "\n手机号码:13677778888\n邀人姓名:张伟\n邀人电话:13800000001\n到访地点:锦绣家园",
                text(view(pass, R.id.ll_background)));

        // header_edit saves the pass image to the path the screen reports and opens the share
        // dialog.
        click(pass, R.id.header_edit);
        byte[] png = Files.readAllBytes(new File(((InviteVistorsGenerateQRCode) pass).getPath()).toPath());
        // ISO_8859_1 maps each byte to exactly one char, so string indexes equal byte offsets in
        // the file.
        String raw = new String(png, StandardCharsets.ISO_8859_1);
        // A PNG ends with an IEND chunk: the 4-byte type and then a 4-byte CRC. One occurrence at
        // length − 8 (offset 992 in a 1000-byte file) shows that a single image was written and
        // nothing follows it.
        assertEquals("one image in the file", raw.indexOf("IEND"), raw.lastIndexOf("IEND"));
        assertEquals(png.length - 8, raw.indexOf("IEND"));
        // The share dialog; its 分享 hands the image to the gallery (MediaStore), which Robolectric on
        // JDK 17 can't write without --add-opens java.base/java.io (see the report).
        Dialog share = ShadowDialog.getLatestDialog();
        // Only the dialog's presence and label are checked; cancel closes it without sharing.
        assertTrue(share.isShowing());
        assertEquals("分享", ((TextView) share.findViewById(R.id.tv_bottom_dialog_share)).getText().toString());
        share.findViewById(R.id.tv_bottom_dialog_cancel).performClick();

        click(pass, R.id.header_back);
        // header_text on the invitation form opens the user's own invitations.
        click(invite, R.id.header_text);
        Activity mine = next("InviteVistorsRecord");
        ListView list = view(mine, R.id.lv_common_listview);
        // The new invitation comes first as 未到访, ahead of the two older ones, which are shown as
        // expired and visited.
        waitFor("my invitations", () -> count(list) == 3);
        assertEquals("唐宁\n" + day(0) + "\n事项洽谈\n锦绣家园\n未到访", row(list, 0));
        assertEquals("何平\n" + day(-4) + "\n事项洽谈\n阳光花园\n已失效", row(list, 1));
        assertEquals("马超\n" + day(-5) + "\n事项洽谈\n阳光花园\n已到访", row(list, 2));
        list.performItemClick(null, 0, 0);
        Activity again = next("InviteVistorsGenerateQRCode");
        // Reopening the invitation shows the same code, so the pass is stored rather than made
        // again.
        assertEquals(code, qrCode(again));

        // At the gate the pass lets the guest in.
        scan(entry, R.id.tv_scan, code);
        // The code made by the invitation works at the gate like any owner's pass and opens
        // check-in for the invited guest.
        Activity in = next("VisitorOwnerRecordInformation");
        assertEquals("唐宁", shown(in, R.id.tv_visitorInfo_visitorName));
    }

    /** A visitor registered to a room's resident (plate keyboard), and one to a staff contact. */
    @Test
    public void visitorsRegisteredToARoomAndToTheOfficeAppearInTheLists() {
        Activity entry = entry();
        ListView owners = list(entry, VisitorOwnerRecordFragment.class);
        waitFor("owners' visitors", () -> count(owners) == 4);
        click(entry, R.id.tv_visitor_register);
        Activity search = next("SearchRoomNo");
        // The room field defaults to 101 once the rooms have loaded.
        waitFor("the rooms", () -> shown(search, R.id.tv_room_name).equals("101"));
        click(search, R.id.rl_room_name);
        // Row 2 of the room popup is 201.
        pick(search, 2);
        assertEquals("201", shown(search, R.id.tv_room_name));
        click(search, R.id.btn_search);
        Activity people = next("RoomPersonInfos");
        assertEquals(RoomPersonInfos.class, people.getClass());
        ExpandableListView residents = view(people, R.id.elv_personinfo);
        // Position 3 below is a flat position that counts group headers and expanded children
        // together, so it depends on which of the two groups are expanded.
        assertEquals(2, residents.getExpandableListAdapter().getGroupCount());
        residents.performItemClick(null, 3, 3); // 家属 刘洋
        click(people, R.id.btn_input_info);
        Activity form = next("RecordVisitorInfo");
        assertEquals("刘洋", shown(form, R.id.tv_inviter));
        assertEquals("阳光花园201", shown(form, R.id.tv_room));
        type(form, R.id.et_visitor_name, "高远");
        type(form, R.id.et_visitor_tel, "13688889999");
        click(form, R.id.rb_yes);
        // The plate is typed key by key on the custom keyboard; the field's text is then checked
        // as a whole.
        plate(form, R.id.et_car_no, "京", "A", "O", "8", "8", "6", "6", "8");
        assertEquals("京A88668", shown(form, R.id.et_car_no));
        click(form, R.id.btn_commit);
        waitFor("registered", form::isFinishing);
        assertEquals("添加成功", toast());
        waitFor("the list again", () -> count(owners) == 5);
        // The regex accepts any HH:mm time today, because the record takes the time of the commit.
        assertTrue(row(owners, 0), row(owners, 0).matches("201\n刘洋\n" + day(0) + " \\d\\d:\\d\\d\n高远\n朋友来访"));

        click(entry, R.id.tv_entrymanagement_visits_property);
        ListView guests = list(entry, VisitorPropertyRecordFragment.class);
        waitFor("property guests", () -> count(guests) == 2);
        click(entry, R.id.tv_visitor_register);
        // On the property-guest page the register button opens the staff contacts instead of the
        // room search.
        Activity contacts = next("PropertyContacts");
        ExpandableListView staff = view(contacts, R.id.elv_contacts);
        waitFor("the contacts", () -> staff.getExpandableListAdapter().getGroupCount() > 0);
        // The first tap, at flat position 0, expands group 0; its first contact then sits at flat
        // position 1.
        staff.performItemClick(null, 0, 0);
        staff.performItemClick(null, 1, 1);
        click(contacts, R.id.btn_input_info);
        Activity office = next("RecordVisitorInfo");
        assertEquals(RecordVisitorInfo.class, office.getClass());
        // For an office visitor the room field shows the community, filled in once the communities
        // have loaded.
        waitFor("the communities", () -> shown(office, R.id.tv_room).equals("阳光花园"));
        type(office, R.id.et_visitor_name, "罗兰");
        type(office, R.id.et_visitor_tel, "13699990000");
        click(office, R.id.btn_commit);
        waitFor("registered", office::isFinishing);
        waitFor("the list again", () -> count(guests) == 3);
        // The inviter is read back from the form, so the assertion does not depend on which
        // contact comes first.
        String inviter = shown(office, R.id.tv_inviter);
        assertTrue(row(guests, 0), row(guests, 0).startsWith("阳光花园\n" + inviter + "\n" + day(0)));
        assertTrue(row(guests, 0).endsWith("罗兰\n事项洽谈"));
    }

    /** The visitor's staff search: a contact found by the phone number typed, as the prompt invites (PropertyContactsSearch matched names only). */
    @Test
    public void staffContactFoundByPhoneNumberBecomesTheInviter() {
        Activity entry = entry();
        click(entry, R.id.tv_entrymanagement_visits_property);
        click(entry, R.id.tv_visitor_register);
        Activity contacts = next("PropertyContacts");
        ExpandableListView staff = view(contacts, R.id.elv_contacts);
        waitFor("the contacts", () -> staff.getExpandableListAdapter().getGroupCount() > 0);
        click(contacts, R.id.rl_search);
        Activity search = next("PropertyContactsSearch");
        // A phone number rather than a name is typed, and exactly one contact is expected to match
        // it.
        type(search, R.id.et_search, "13800000002");
        click(search, R.id.tv_search);
        ListView found = view(search, R.id.lv_listview);
        assertEquals(1, count(found));
        assertEquals("李娜\n13800000002", row(found, 0));
        // Choosing the found contact and tapping input opens the form with that contact as the
        // inviter.
        found.performItemClick(null, 0, 0);
        click(search, R.id.btn_input_info);
        Activity form = next("RecordVisitorInfo");
        assertEquals("李娜", shown(form, R.id.tv_inviter));
    }

    /** Passes the gate refuses: unknown, expired, void, used twice from two screens. */
    @Test
    public void passesTheGateRefusesShowTheirTips() {
        Activity entry = entry();
        // Each refused code shows only a toast and starts no screen. A void goods pass is refused
        // even when scanned from the owner page's scan view.
        scan(entry, R.id.tv_scan, "no-such-pass");
        waitFor("an unknown code", () -> toast().equals("请出示有效二维码"));
        scan(entry, R.id.tv_scan, "pass-o2");
        waitFor("an expired pass", () -> toast().equals("访客证已过期"));
        scan(entry, R.id.tv_scan, "pass-goods2");
        waitFor("a void goods pass", () -> toast().equals("出门证已失效"));

        // Both check-in screens for the same pass are opened before either one commits.
        scan(entry, R.id.tv_scan, "pass-o1");
        Activity first = next("VisitorOwnerRecordInformation");
        scan(entry, R.id.tv_scan, "pass-o1");
        Activity second = next("VisitorOwnerRecordInformation");
        click(first, R.id.btn_visitorInfo_commit);
        waitFor("let in", first::isFinishing);
        // The second commit fails because the first one has already used the pass; the screen
        // stays open for another try.
        click(second, R.id.btn_visitorInfo_commit);
        waitFor("refused", () -> toast().equals("提交失败，请稍后再试"));
        assertTrue(!second.isFinishing());
    }

    /** The forms check their fields before anything is sent; a room without residents has none to pick. */
    @Test
    public void formsCheckTheirFieldsAndEmptyRoomsHaveNoResidents() {
        Activity entry = entry();
        click(entry, R.id.tv_entrymanagement_visits_property);
        click(entry, R.id.tv_property_invite);
        Activity invite = next("InviteVistors");
        waitFor("the communities", () -> shown(invite, R.id.tv_invite_visitor_place).equals("阳光花园"));
        // The name is checked first, so an empty form reports only the name.
        click(invite, R.id.btn_invite_visitor_confirm);
        assertEquals("姓名不能为空", toast());
        type(invite, R.id.et_invite_visitor_name, "唐宁");
        type(invite, R.id.et_invite_visitor_tel, "13677778888");
        ((RadioGroup) view(invite, R.id.rg_isDriving)).getChildAt(0).performClick();
        // Four characters are too short for a plate, and the form refuses it.
        plate(invite, R.id.et_invite_visitor_car_no, "京", "A", "1", "2");
        click(invite, R.id.btn_invite_visitor_confirm);
        assertEquals("请输入正确的车牌号", toast());
        // Choosing no car drops the plate check, so the seven-digit phone number is what gets
        // refused next.
        click(invite, R.id.rb_no_car);
        type(invite, R.id.et_invite_visitor_tel, "1367777");
        click(invite, R.id.btn_invite_visitor_confirm);
        assertEquals("请输入有效电话号码", toast());
        click(invite, R.id.header_back);

        // The owner-visitor page is selected again so that register opens the room search, not the
        // contacts.
        click(entry, R.id.tv_entrymanagement_visits_owner);
        click(entry, R.id.tv_visitor_register);
        Activity search = next("SearchRoomNo");
        waitFor("the rooms", () -> shown(search, R.id.tv_room_name).equals("101"));
        click(search, R.id.btn_search);
        Activity people = next("RoomPersonInfos");
        // Input is refused until a resident has been picked as the inviter.
        click(people, R.id.btn_input_info);
        assertEquals("请选择邀请人", toast());
        ((ExpandableListView) view(people, R.id.elv_personinfo)).performItemClick(null, 1, 1);
        click(people, R.id.btn_input_info);
        Activity form = next("RecordVisitorInfo");
        type(form, R.id.et_visitor_name, "高远");
        type(form, R.id.et_visitor_tel, "13688889999");
        click(form, R.id.rb_yes);
        // Three characters are refused on this form too, though with this form's own wording.
        plate(form, R.id.et_car_no, "京", "8", "8");
        click(form, R.id.btn_commit);
        assertEquals("请填写有效车牌号", toast());
        click(form, R.id.rb_no);
        click(form, R.id.rl_visitor_purpose);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The purpose picker's list is read reflectively from mPvOptions.mList; row 4 is 其他.
        ListView purposes = ReflectionHelpers.getField(ReflectionHelpers.getField(form, "mPvOptions"), "mList");
        purposes.performItemClick(null, 4, 4);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("其他", shown(form, R.id.tv_visitor_purpose));
        click(form, R.id.btn_commit);
        // With 其他 picked, the purpose still counts as empty and the commit is refused.
        assertEquals("来访目的不能为空", toast());
        click(form, R.id.header_back);
        // Each back returns to the screen before it, and the room search loads its rooms again.
        Activity back = next("RoomPersonInfos");
        click(back, R.id.header_back);
        Activity again = next("SearchRoomNo");
        waitFor("the rooms", () -> shown(again, R.id.tv_room_name).equals("101"));
        click(again, R.id.rl_unit_name);
        pick(again, 1);
        // Picking unit row 1 reloads the rooms; the private mCurrentRoomId becoming "r4" shows
        // that the reload has finished.
        waitFor("the rooms of 2单元", () -> "r4".equals(ReflectionHelpers.getField(again, "mCurrentRoomId")));
        click(again, R.id.btn_search);
        // A room with no residents shows the toast instead of opening the resident list.
        waitFor("no residents", () -> toast().equals("暂无相关业主信息"));
    }
}

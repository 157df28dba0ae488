/*
 * Runs the app's settings-related screens end to end under Robolectric. Each test logs in through
 * StartTest.logIn, reaches a screen by tapping a Home tile or a settings row, and types and clicks
 * as a user would. It then checks toasts, the activity that was started, local SQLite tables,
 * shared preferences, shadowed system services and what the test backend recorded. The AppTestBase
 * helpers (click, type, next, toast, waitFor, view, text) chain these steps, so clicks and next
 * calls must follow the order in which the app opens screens. Replies from the backend arrive
 * asynchronously, so those results are polled with waitFor rather than read at once.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.synotor.sdk.LibDevModel;
import com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardShortCut2;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.PrivacyPolicy;
import com.zenrotec.Property.Activity.ScanActivity;
import com.zenrotec.Property.Activity.Settings.FaceCameraActivity;
import com.zenrotec.Property.Activity.Settings.FaceRecognitionPropertyCommunityList;
import com.zenrotec.Property.Activity.Settings.Feedback;
import com.zenrotec.Property.Activity.Settings.Invite;
import com.zenrotec.Property.Activity.Settings.PermissionActivity;
import com.zenrotec.Property.Activity.Settings.Setting;
import com.zenrotec.Property.Activity.Settings.UpdatePassword;
import com.zenrotec.Property.Activity.Settings.VersionUpdate;
import com.zenrotec.Property.Activity.Settings.tk.TK_list;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Home_Item;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.SettingsApi;

/** Settings, push, version update, face enrolment, lift control and the PDA scanner screen. */
public class SettingsTest extends AppTestBase {

    /**
     * Fixed hardware address of the fake lift reader; the same string is used to create the device
     * and to report its GATT connection, so the app sees a single device.
     */
    private static final String MAC = "A4:C1:38:30:01:01";

    @Before
    public void grant() {
        // Granted up front so screens needing storage or the camera go straight on; the
        // cancelled-dialog test denies write storage again to reach the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The receivers play a sound: any sound "plays" here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Logs in as 张伟 and taps the Home tile of that name. */
    private static Activity open(String tile) {
        // Default account used by most tests, with the seeded password.
        return open("13800000001", tile);
    }

    /**
     * Fails with AssertionError when the account's Home grid has no item whose NAME equals the
     * tile, e.g. a function that account's role lacks.
     */
    private static Activity open(String phone, String tile) {
        Home home = StartTest.logIn(phone, "123456");
        GridView grid = home.findViewById(R.id.gv_functions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tile.equals(((Home_Item) grid.getAdapter().getItem(i)).NAME)) {
                // No item view is passed; the position also serves as the row id.
                grid.performItemClick(null, i, i);
                return next(tile);
            }
        }
        throw new AssertionError(tile + " is not on Home");
    }

    /** Clicks the view of that id in the latest dialog's window. */
    private static void clickInDialog(int id) {
        // Dialog views live in the dialog's own window, not the activity's, so the lookup goes
        // through its decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(id).performClick();
        // Runs the main-thread work the click posted, so its effects are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // For results that need a backend reply; checks the app settles before the call returns
        // read toast() directly instead.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    @Test
    public void passwordChangeLetsTheNewOneLogIn() {
        // For this account's company the lift-control row rl22 is hidden; the lift test uses an
        // account for which it shows.
        Activity settings = open("设置");
        assertFalse("no lift control for 中泰物业", settings.findViewById(R.id.rl22).isShown());
        click(settings, R.id.rl3);
        Activity update = next("UpdatePassword");
        type(update, R.id.et_old_password, "123456");
        type(update, R.id.et_new_password, "654321");
        // Confirmation differs from the new password, so the screen rejects it before any request
        // and the toast is read at once.
        type(update, R.id.et_confirm_password, "654322");
        click(update, R.id.btn_update_password);
        assertEquals("新密码输入不一致", toast());
        // Matching new passwords but a wrong old one: only the backend can reject this, hence the
        // wait.
        type(update, R.id.et_old_password, "111111");
        type(update, R.id.et_confirm_password, "654321");
        click(update, R.id.btn_update_password);
        waitForToast("原密码不正确");
        type(update, R.id.et_old_password, "123456");
        click(update, R.id.btn_update_password);
        waitForToast(update.getString(R.string.update_password_succeed));
        assertEquals(Login.class, next("Login").getClass());

        // Clears the stored user so the next login really goes through the login screen with the
        // new password; the returned name proves the backend accepted it.
        UserInformation.clearUserInfo();
        StartTest.logIn("13800000001", "654321");
        assertEquals("张伟", UserInformation.getUserInfo().Name);
    }

    @Test
    public void feedbackIsStoredAndInviteAndPrivacyPolicyOpen() {
        Activity settings = open("设置");
        click(settings, R.id.rl5);
        Activity feedback = next("Feedback");
        // Padded with spaces; the stored Content below shows they were trimmed before sending.
        type(feedback, R.id.et_feedback_content, "  2号楼电梯异响  ");
        click(feedback, R.id.btn_feedback_submit);
        clickInDialog(R.id.tv_confirm);
        // The feedback screen finishes itself once the submission succeeds.
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_tip_success), toast());
        // Exactly one record proves a single submission; the app attaches its version, platform,
        // OS version and a "name[phone]" user label.
        List<Map<String, String>> stored = backend.settings.feedback();
        assertEquals(1, stored.size());
        assertEquals("2号楼电梯异响", stored.get(0).get("Content"));
        assertEquals("1.5.4", stored.get(0).get("AppVersion"));
        assertEquals("android", stored.get(0).get("AppSystem"));
        assertTrue(stored.get(0).get("AppSystemVersion").contains("Android"));
        assertEquals("张伟[13800000001]", stored.get(0).get("UserName"));

        // Settings is still alive under the finished Feedback screen, so further rows are clicked
        // on it.
        click(settings, R.id.rl4);
        Activity invite = next("Invite");
        // The WebView loads asynchronously; the URL ends with the staff id s1, the same id the
        // face upload reports.
        waitFor("invite page", () -> shadowOf((android.webkit.WebView) invite.findViewById(R.id.wv_browser)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((android.webkit.WebView) invite.findViewById(R.id.wv_browser)).getLastLoadedUrl().endsWith("/Invite/s1"));

        click(settings, R.id.rl12);
        assertEquals(PrivacyPolicy.class, next("PrivacyPolicy").getClass());
    }

    @Test
    public void versionCheckSaysUpToDateThenOffersTheNewerOne() {
        Activity settings = open("设置");
        click(settings, R.id.rl6);
        Activity version = next("VersionUpdate");
        // By default the backend offers nothing newer, so the screen says it is the latest version
        // and hides the update button.
        waitFor("version", () -> text(version.findViewById(R.id.tv_desc)).contains("最新版本"));
        assertEquals(View.GONE, version.findViewById(R.id.tv_update).getVisibility());

        // From here the backend offers a newer build, and a fresh VersionUpdate screen must report
        // it.
        backend.settings.offerVersion(155, "1.5.5");
        click(settings, R.id.rl6);
        Activity newer = next("VersionUpdate");
        waitFor("newer version", () -> text(newer.findViewById(R.id.tv_desc)).contains("发现新版本"));
        click(newer, R.id.tv_update);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newer.getString(R.string.update_apk_downloading), toast());
        android.app.DownloadManager manager = (android.app.DownloadManager) newer.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // The app stores the DownloadManager id in UpdateApkDownloadId; that id is used to find
        // the queued request in the shadowed manager and check its URI.
        try (Cursor c = new ZenroTecDBhelp(newer).getReadableDatabase().rawQuery("select DownloadID from UpdateApkDownloadId", null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
        }
        assertEquals("http://wyapi.backend.example/Download/Property-1.5.5.apk",
                shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
    }

    @Test
    public void clearDataAndLogOutBackToLogin() {
        Activity settings = open("设置");
        // Clearing data finishes synchronously, so its toast is read directly.
        click(settings, R.id.rl9);
        assertEquals("清理成功", toast());
        // Logging out needs the confirmation dialog; afterwards Login is started, Settings
        // finishes and the stored user id is null.
        click(settings, R.id.rl7);
        clickInDialog(R.id.tv_confirm);
        assertEquals(Login.class, next("Login").getClass());
        assertTrue(settings.isFinishing());
        assertNull(UserInformation.getUserInfo().Id);
    }

    @Test
    public void pushSwitchesAreKeptAndPushStopsAndResumes() {
        Activity permissions = open("权限配置");
        // The original state is remembered so that a newly built screen can show the flipped value
        // was persisted.
        Switch patrolUpload = view(permissions, R.id.s_switch2);
        boolean before = patrolUpload.isChecked();
        patrolUpload.performClick();
        Switch push = view(permissions, R.id.s_switch5);
        // Forces push on first, so the next click always turns it off whatever state earlier tests
        // left.
        if (!push.isChecked()) {
            push.performClick();
        }
        push.performClick();
        // The jpush_standin preferences record whether push is stopped and which alias was set.
        SharedPreferences jpush = permissions.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        assertTrue(jpush.getBoolean("stopped", false));
        // getPushStatus reads 0 while push is off and 1 while it is on.
        assertEquals(0, UserInformation.getPushStatus());

        // Built directly rather than through Home, so the switches can only show what was stored.
        Activity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(!before, ((Switch) view(again, R.id.s_switch2)).isChecked());
        assertFalse(((Switch) view(again, R.id.s_switch5)).isChecked());
        ((Switch) view(again, R.id.s_switch5)).performClick();
        assertFalse(jpush.getBoolean("stopped", true));
        assertEquals(1, UserInformation.getPushStatus());
        // The alias is set asynchronously once push resumes and must equal the staff id.
        waitFor("push alias from the stand-in", () -> "s1".equals(jpush.getString("alias", null)));
    }

    @Test
    public void pushedNoticeIsShownAndOpensHome() {
        Home home = StartTest.logIn("13800000001", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // The received-notification action makes the receiver post notification id 1 with the
        // alert as its text and a tap intent aimed at Home.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新工单")
                .putExtra("cn.jpush.android.ALERT", "阳光花园1号楼报修"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        assertEquals("阳光花园1号楼报修", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Home.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A custom message is shown as well, under the same id 1, so it replaces the first notice.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "公告")
                .putExtra("cn.jpush.android.ALERT", "明日停水"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("明日停水", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The opened action starts a new Home while the original one stays, as the isFinishing
        // check shows.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "明日停水"));
        shadowOf(Looper.getMainLooper()).idle();
        Activity opened = next("Home from the notice");
        assertEquals(Home.class, opened.getClass());
        assertFalse(home.isFinishing());
    }

    @Test
    public void shortcutIsMadeAndDoorKeysAreKeptForOfflineOpening() {
        Activity settings = open("设置");
        // Confirming the dialog creates one dynamic shortcut to EntranceGuardShortCut2 labelled
        // "one-tap door open".
        click(settings, R.id.rl2);
        clickInDialog(R.id.tv_confirm);
        List<ShortcutInfo> shortcuts = settings.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals(EntranceGuardShortCut2.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
        assertEquals("一键开门", shortcuts.get(0).getShortLabel().toString());

        SQLiteDatabase db = new ZenroTecDBhelp(settings).getReadableDatabase();
        // Door keys are fetched asynchronously; four rows cover both of the account's communities,
        // including the card door.
        waitFor("keys of 张伟's two communities (with the card door, EntranceGuard seed)", () -> count(db) == 4);
        // The key for community c2 must be stored with the id and password exactly as the backend
        // returned them.
        try (Cursor c = db.rawQuery("select EntranceGuardId, EntranceGuardPassword from EntranceGuardKeyChains where Tel = ? and CommunityID = ?",
                new String[]{"13800000001", "c2"})) {
            assertTrue(c.moveToFirst());
            assertEquals("C2-01", c.getString(0));
            assertEquals("0c93aa5e", c.getString(1));
        }
    }

    /** Shortcut after the storage-permission dialog was cancelled still keeps the keys (Setting: NPE). */
    @Test
    public void shortcutKeepsTheKeysAfterTheStorageDialogIsCancelled() {
        // With write storage denied, Settings opens a permission dialog on start; base_alert_left
        // cancels it before the shortcut is made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = open("设置");
        clickInDialog(R.id.base_alert_left); // 取消
        click(settings, R.id.rl2);
        clickInDialog(R.id.tv_confirm);
        SQLiteDatabase db = new ZenroTecDBhelp(settings).getReadableDatabase();
        waitFor("keys of 张伟's two communities", () -> count(db) == 4);
    }

    /**
     * Counts every row regardless of user; count(*) always yields one row, so moveToFirst cannot
     * come back empty.
     */
    private static int count(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("select count(*) from EntranceGuardKeyChains", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void ownFaceIsPhotographedAndEnrolled() {
        Activity settings = open("设置");
        click(settings, R.id.rl1);
        Activity select = next("FaceRecognitionSelectType");
        click(select, R.id.tv_my_face);
        Activity communities = next("FaceRecognitionPropertyCommunityList");
        ListView list = view(communities, R.id.lv_listview);
        // The list fills after a backend reply; only communities with face entry are listed, so
        // one of the account's two remains.
        waitFor("face communities", () -> list.getAdapter().getCount() > 0);
        // 张伟 works in 阳光花园 and 锦绣家园; only 阳光花园 has face entry.
        assertEquals(1, list.getAdapter().getCount());
        // The open-status label is hidden before enrolment and shown after it.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_open_status).getVisibility());
        list.performItemClick(null, 0, 0);
        Activity toCamera = next("FaceRecognitionToCamera");
        click(toCamera, R.id.tv_open_camera);
        Activity camera = next("FaceCameraActivity");
        assertEquals(FaceCameraActivity.class, camera.getClass());
        click(camera, R.id.face_camera_capture);
        // The capture uploads the photo; success is known only after the backend replies.
        waitForToast("人脸上传成功");

        List<SettingsApi.Face> faces = backend.settings.faces();
        assertEquals(1, faces.size());
        assertEquals("s1", faces.get(0).StaffId);
        assertEquals("c1", faces.get(0).CommunityId);
        // After the upload the app opens a fresh community list, which must now mark the community
        // as enrolled.
        Activity back = next("the community list again");
        assertEquals(FaceRecognitionPropertyCommunityList.class, back.getClass());
        ListView again = view(back, R.id.lv_listview);
        waitFor("face communities", () -> again.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.tv_open_status).getVisibility());
    }

    @Test
    public void liftReaderIsFoundByBluetoothAndOpensWithTheRoomsKey() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The app scans for lift readers only when Bluetooth is on.
        shadowOf(adapter).setEnabled(true);
        // The row shows only for two property companies (孙杰's is one); its tap opens the room picker.
        Activity settings = open("13900000005", "设置");
        assertTrue(settings.findViewById(R.id.rl22).isShown());
        click(settings, R.id.rl22);
        Activity rooms = next("TK_select_house");
        // The query button is enabled once the account's rooms are loaded; the next screen
        // receives the chosen room as RoomID r8.
        waitFor("rooms", () -> view(rooms, R.id.btn_query_house_fee).isEnabled());
        click(rooms, R.id.btn_query_house_fee);
        Activity lifts = next("TK_list");
        assertEquals(TK_list.class, lifts.getClass());
        assertEquals("r8", lifts.getIntent().getStringExtra("RoomID"));

        BluetoothDevice reader = adapter.getRemoteDevice(MAC);
        shadowOf(reader).setName("XM-TK3001");
        // The fake reader offers the LibDevModel service with a writable key characteristic, which
        // the app writes the key to.
        BluetoothGattService service = new BluetoothGattService(LibDevModel.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LibDevModel.KEY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        // Runs when the app connects: keeps the GATT for the final check, adds the service and
        // reports the connection.
        shadowOf(reader).setGattConnectionInterceptor(g -> {
            gatt[0] = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).notifyConnection(MAC);
        });
        // Delivers one scan result (signal -60, empty record) to every LE callback the app
        // registered.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(reader, -60, new byte[0]);
        }
        // Advances the main-looper clock by 1.6 seconds so delayed work posted by the scan runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ListView list = view(lifts, R.id.lv_listview);
        waitFor("the room's lifts", () -> list.getAdapter().getCount() == 2);

        // The second lift has no scanned reader, so the app reports the device was not found
        // without connecting.
        list.performItemClick(null, 1, 1);
        assertEquals("未扫描到当前设备", toast());
        list.performItemClick(null, 0, 0);
        waitForToast("成功");
        // Tapping the first lift writes its key to the reader; the written bytes must equal the
        // key string in UTF-8.
        assertArrayEquals("c27e5b90a4d1f836".getBytes(StandardCharsets.UTF_8), shadowOf(gatt[0]).getLatestWrittenBytes());
    }

    @Test
    public void scannerResultIsReadOnceAndLogged() {
        StartTest.logIn("13800000001", "123456");
        // Setting up ScanActivity registers its receiver for the scanner's decode broadcast.
        Robolectric.buildActivity(ScanActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6901234567892"));
        // A second result arrives right after; only the first may be logged, so exactly one entry
        // under the "scan" tag is expected.
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "SECOND"));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("scan");
        assertEquals(1, logged.size());
        assertEquals("6901234567892", logged.get(0).msg);
    }
}

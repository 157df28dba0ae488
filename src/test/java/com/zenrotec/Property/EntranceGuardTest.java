/*
 * Tests door access by pairing the app's Bluetooth code with fake devices built on Robolectric's
 * Bluetooth shadows. Door and Lock each advertise a named device. Through plug, each sits between
 * the app's GATT client and its callback, sees every characteristic write first and answers with a
 * notification. Door checks encoded commands with the app's own Util, while Lock parses
 * pipe-separated text. Each test logs in, opens a Home tile, makes chosen devices visible to the
 * running scans with inRange, and advances the main looper past the scan windows before reading
 * screens, toasts, device state and the backend's logs and registrations.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dh.bluelock.pub.BlueLockPub;
import com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardList;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardShortCut2;
import com.zenrotec.Property.Activity.EntranceGuard.EntranceGuardSwipingCard;
import com.zenrotec.Property.Activity.EntranceGuard.Util;
import com.zenrotec.Property.Utils.ClientManager;
import com.zenrotec.business.Entities.Home_Item;
import com.zenrotec.goldensteward.library.BluetoothClient;
import com.zenrotec.goldensteward.library.utils.ByteUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Door access: communities, the doors nearby, opening over Bluetooth and its log, a door's clock,
 * a card door's set-up, the shortcut. Doors are Bluetooth devices of Robolectric's shadows:
 * {@link Door} plays the ZENROTEC doors' exchange, {@link Lock} a card lock of the BlueLockPub
 * stand-in. 张伟 (admin) works in 阳光花园 (doors k1 东门 C1-01, k2 单元门 C1-02, k5 北门刷卡机
 * 3000A1B2C3D4) and 锦绣家园.
 */
public class EntranceGuardTest extends AppTestBase {

    /**
     * The default adapter, enabled before each test; inRange reads its registered scan callbacks.
     */
    private BluetoothAdapter adapter;

    @Before
    public void bluetooth() {
        // Storage, camera and location are granted up front so no screen waits on a permission
        // prompt; one test later denies storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled so the app's scans start.
        shadowOf(adapter).setEnabled(true);
        // A new process: no lock controller, shared client or links yet.
        ReflectionHelpers.setStaticField(BlueLockPub.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BluetoothClient.class, "CONNECTIONS")).clear();
    }

    /**
     * A ZENROTEC door: named "ZENROTE" + its id (the app reads the id from the name's 8th
     * character, so door C1-01 is "ZENROTEC1-01"), service ffe5 / characteristic ffe9 (write, notify).
     */
    static final class Door extends BluetoothGattCallback {
        static final UUID SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
        static final UUID CHARACTER = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
        static final String TABLE = "a1b2c3d4e5f60718293a4b"; // eleven bytes; the 3rd ("c3") is the key
        /**
         * Checked inside both unlocking commands and the clock command.
         */
        final String password;
        /**
         * Write plus notify: the app writes commands, and the door answers through notifications
         * on this same characteristic.
         */
        final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTER,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        /**
         * The app's own callback, set by plug once the app connects; replies go to it.
         */
        BluetoothGattCallback app;
        /**
         * Set once a command with the right password and key reaches the door.
         */
        boolean opened;
        /**
         * Null until a clock command with the right password and key has been written.
         */
        String clock; // yy MM dd weekday HH mm ss, a hex byte each

        /** reachable: whether it answers a connection. */
        Door(BluetoothAdapter adapter, String mac, String id, String password, boolean reachable) {
            this.password = password;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(ch);
            BluetoothDevice device = advertise(adapter, mac, "ZENROTE" + id);
            // The interceptor runs when the app connects; an unreachable door never calls plug, so
            // the connection is never reported and the app's tries time out.
            shadowOf(device).setGattConnectionInterceptor(g -> {
                if (reachable) plug(this, g, service, ch, mac);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Forwards the write to the app first as its acknowledgement, then picks a reply from
            // the hex string of the written bytes.
            app.onCharacteristicWrite(g, c, status);
            String cmd = ByteUtils.byteToString(c.getValue());
            String key = TABLE.substring(4, 6);
            String reply = null;
            // First branch: 06 at the start and 89 at character 16, with characters 2 to 16
            // decoding under 89 to the password in fixed framing; the reply is the table block,
            // encoded under 5a.
            if (cmd.startsWith("06") && cmd.startsWith("89", 16)
                    && Util.DeCode(cmd.substring(2, 16), "89").equals("00" + password + "0021")) {
                String block = "00000000" + TABLE + "03";
                reply = "06" + Util.bytesToHexString(Util.EnCode(block, (byte) 0x5a)) + "5a" + "00";
            } else if (cmd.startsWith("06") && Util.DeCode(cmd.substring(2, 16), key).equals("00" + password + key + "15")) {
                opened = true;
                reply = "06000000000000";
            } else if (cmd.startsWith("0d")) {
                String plain = Util.DeCode(cmd.substring(2, 30), key);
                if (plain.startsWith("00" + password + key + "03")) {
                    clock = plain.substring(14);
                    reply = "0d000000000000";
                }
            }
            // A command that matches no branch gets no reply; the app sees only its write
            // acknowledged.
            if (reply != null) app.onCharacteristicChanged(g, c, ByteUtils.stringToBytes(reply));
        }
    }

    /** A card lock for BlueLockPub: "DHLOCK<id>"; answers each command 0, or 4 for another password. */
    static final class Lock extends BluetoothGattCallback {
        /**
         * Every command text received, in order, kept for assertions.
         */
        final List<String> commands = new ArrayList<>();
        /**
         * Replaced when a PSW command succeeds, so later commands must carry the new password.
         */
        String password;
        BluetoothGattCallback app;

        Lock(BluetoothAdapter adapter, String mac, String id, String password) {
            this.password = password;
            BluetoothGattService service = new BluetoothGattService(BlueLockPub.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BlueLockPub.COMMAND,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(ch);
            BluetoothDevice device = advertise(adapter, mac, BlueLockPub.NAME_PREFIX + id);
            shadowOf(device).setGattConnectionInterceptor(g -> plug(this, g, service, ch, mac));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            // Commands are UTF-8 text with fields split on |; the -1 limit keeps empty fields,
            // such as the empty one inside CONF.
            String text = new String(c.getValue(), StandardCharsets.UTF_8);
            commands.add(text);
            String[] f = text.split("\\|", -1);
            // Field 2 is the password the command carries: a match answers 0, anything else 4. A
            // PSW command that succeeds makes field 3 the password, so PSW|id|12345678|x leaves x
            // as the new password.
            int code = f[2].equals(password) ? 0 : 4;
            if (code == 0 && f[0].equals("PSW")) password = f[3];
            // The reply is a single byte holding the code.
            app.onCharacteristicChanged(g, c, new byte[]{(byte) code});
        }
    }

    private static BluetoothDevice advertise(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Names the device the adapter hands out for this MAC, which is the name the app's scan
        // reads.
        shadowOf(device).setName(name);
        return device;
    }

    /** Connects the app's GATT client to the device: the device sees its writes first. */
    private static void plug(BluetoothGattCallback device, BluetoothGatt g, BluetoothGattService service,
                             BluetoothGattCharacteristic ch, String mac) {
        // The app's callback is taken before being replaced, so both the wrapper below and the
        // device can still reach the app.
        BluetoothGattCallback app = shadowOf(g).getGattCallback();
        if (device instanceof Door) ((Door) device).app = app;
        else ((Lock) device).app = app;
        // Passes connection, discovery and descriptor events straight to the app, but routes
        // characteristic writes to the device, which forwards them on and may reply.
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                app.onConnectionStateChange(gatt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(gatt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                device.onCharacteristicWrite(gatt, c, status);
            }
        });
        // Exposes the service, allows notifications on the characteristic, and then reports the
        // connection to the app.
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(ch);
        shadowOf(g).notifyConnection(mac);
    }

    /** The devices are in range: every running scan sees them. */
    private void inRange(String... macs) {
        // Iterates over a copy so the loop is unaffected if a callback stops its scan; each device
        // is reported with RSSI -60 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            for (String mac : macs) scan.onLeScan(adapter.getRemoteDevice(mac), -60, new byte[0]);
        }
    }

    private static Activity open(String tile) {
        // Logs in as the admin staff member through StartTest.
        Home home = StartTest.logIn("13800000001", "123456");
        GridView grid = home.findViewById(R.id.gv_functions);
        // Matches on each Home_Item's NAME and clicks by adapter position, so the tile does not
        // need to be drawn.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tile.equals(((Home_Item) grid.getAdapter().getItem(i)).NAME)) {
                grid.performItemClick(null, i, i);
                return next(tile);
            }
        }
        throw new AssertionError(tile + " is not on Home");
    }

    /** 门禁 → 阳光花园: the door list once both scans (the locks' 1 s, the doors' 2 s) are over. */
    private Activity doors(String... inRange) {
        Activity communities = open("门禁");
        ListView list = view(communities, R.id.lv_listview);
        // Two communities are expected; the first one is opened.
        waitFor("communities", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Activity doors = next("DevicesList");
        // Both scans must be running before the devices are announced, because inRange reaches
        // only the callbacks registered at that moment.
        waitFor("both scans", () -> shadowOf(adapter).getLeScanCallbacks().size() == 2);
        inRange(inRange);
        // 2.1 s passes the longer 2 s scan, so both scans have ended and the list is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        RecyclerView rv = view(doors, R.id.rv_recyclerview);
        waitFor("the doors", () -> rv.getAdapter() != null);
        return doors;
    }

    /** The door list's rows, as shown. */
    private static List<String> rows(Activity doors) {
        RecyclerView rv = view(doors, R.id.rv_recyclerview);
        // Measures and lays out the RecyclerView by hand at 1080 by 5000 so that every row gets a
        // view holder; without this, findViewHolderForAdapterPosition can return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Line breaks become spaces, so a row with a link reads, for example, "阳光花园东门 设置".
            rows.add(text(rv.findViewHolderForAdapterPosition(i).itemView).replace('\n', ' '));
        }
        return rows;
    }

    /** Taps the door's row, or (edit) its 设置/配置 link. */
    private static void tapDoor(Activity doors, String name, boolean edit) {
        List<String> rows = rows(doors);
        RecyclerView rv = view(doors, R.id.rv_recyclerview);
        for (int i = 0; i < rows.size(); i++) {
            // startsWith lets a door's name match its row even when the row also shows a 设置 or 配置
            // link.
            if (rows.get(i).startsWith(name)) {
                View row = rv.findViewHolderForAdapterPosition(i).itemView;
                (edit ? row.findViewById(R.id.tv_entrance_guard_edit) : row).performClick();
                // Idles so the click's connection or screen start gets under way before the caller
                // continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    private static void waitForToast(String text) {
        // Compares against the latest toast and polls until it matches.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    private static void online(boolean online) {
        // Sets or clears the active network on the shadow connectivity manager; null is the
        // offline state.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The communities with doors (kept for offline); one opened shows the doors nearby first. */
    @Test
    public void communitiesAreCachedAndADoorNearbyIsListedFirst() {
        new Door(adapter, "C8:FD:19:00:00:01", "C1-01", "6a1f09c2", true);
        Activity doors = doors("C8:FD:19:00:00:01");
        assertEquals("阳光花园", text(view(doors, R.id.header_title)));
        // The nearby door comes first under its count header and only it has a link; the other two
        // are listed under the out-of-range header.
        assertEquals(List.of("已扫描到设备：1", "阳光花园东门 设置", "不在范围内的设备：2", "阳光花园1号楼单元门", "阳光花园北门刷卡机"), rows(doors));

        online(false);
        // A fresh community list built offline must read both communities from its cache.
        Activity offline = Robolectric.buildActivity(EntranceGuardList.class).setup().get();
        ListView cached = view(offline, R.id.lv_listview);
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals("锦绣家园", cached.getAdapter().getItem(1).toString());
    }

    /** A door nearby opens with its key, and the opening is logged. */
    @Test
    public void doorOpensAndTheOpeningIsLogged() {
        Door door = new Door(adapter, "C8:FD:19:00:00:01", "C1-01", "6a1f09c2", true);
        Activity doors = doors("C8:FD:19:00:00:01");
        tapDoor(doors, "阳光花园东门", false);
        waitForToast("开门成功");
        assertTrue(door.opened);
        waitFor("the log", () -> backend.entranceGuard.logs().size() == 1);
        Map<String, String> log = backend.entranceGuard.logs().get(0);
        // The log names door k1, community c1, user s1 and a successful status.
        assertEquals("k1 c1 s1 true", log.get("Door") + " " + log.get("CommunityId") + " " + log.get("UserId") + " " + log.get("Status"));
    }

    /** Failed openings say why: out of range, a lock whose password was changed, a door that won't connect (logged). */
    @Test
    public void failedOpeningsShowWhy() {
        // The unit door never answers a connection.
        new Door(adapter, "C8:FD:19:00:00:02", "C1-02", "77d2e4b1", false);
        // The lock expects a password other than the one the app will send, so it answers 4.
        Lock lock = new Lock(adapter, "C8:FD:19:00:00:05", "3000A1B2C3D4", "11112222");
        Activity doors = doors("C8:FD:19:00:00:05");
        tapDoor(doors, "阳光花园1号楼单元门", false);
        // An out-of-range door is refused at once, without a connection attempt, so no wait is
        // needed.
        assertEquals("当前设备不在扫描范围内", toast());
        tapDoor(doors, "阳光花园北门刷卡机", false);
        waitForToast("密码错误");
        // Exactly one OPEN command went out, carrying the app's password for this lock.
        assertEquals(List.of("OPEN|3000A1B2C3D4|20486931"), lock.commands);

        click(doors, R.id.header_text); // 刷新: scan again, now the unit door is in range too
        waitFor("both scans", () -> shadowOf(adapter).getLeScanCallbacks().size() == 2);
        inRange("C8:FD:19:00:00:02", "C8:FD:19:00:00:05");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The count header now reads 2.
        waitFor("the doors again", () -> rows(doors).get(0).equals("已扫描到设备：2"));
        tapDoor(doors, "阳光花园1号楼单元门", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // four tries of 3 s
        waitForToast("开门失败");
        waitFor("the failure's log", () -> backend.entranceGuard.logs().size() == 1);
        Map<String, String> log = backend.entranceGuard.logs().get(0);
        // The failed connection is logged for k2 with status false and its memo.
        assertEquals("k2 false 连接失败", log.get("Door") + " " + log.get("Status") + " " + log.get("Memo"));

        // Offline without storage permission there is no cache to read: it says so.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied and no network, the list shows tv_no_net instead of cached
        // communities.
        online(false);
        Activity offline = Robolectric.buildActivity(EntranceGuardList.class).setup().get();
        assertEquals(View.VISIBLE, view(offline, R.id.tv_no_net).getVisibility());
    }

    /** The admin sets a door's clock from the phone; each door nearby has its own link. */
    @Test
    public void adminSetsADoorsClock() {
        Door door = new Door(adapter, "C8:FD:19:00:00:01", "C1-01", "6a1f09c2", true);
        new Lock(adapter, "C8:FD:19:00:00:05", "3000A1B2C3D4", "12345678");
        Activity doors = doors("C8:FD:19:00:00:01", "C8:FD:19:00:00:05");
        List<String> rows = rows(doors);
        // Both rows must carry their links, and neither may be at index 0, which holds the count
        // header.
        int newType = rows.indexOf("阳光花园东门 设置"), cardLock = rows.indexOf("阳光花园北门刷卡机 配置");
        assertTrue(rows.toString(), newType > 0 && cardLock > 0);
        // The card lock's row drawn again in the view the new-type door had (as scrolling reuses it).
        RecyclerView rv = view(doors, R.id.rv_recyclerview);
        // The holder of the door's row is rebound to the lock's position, as scrolling would do,
        // and must then show only the lock's text.
        RecyclerView.ViewHolder reused = rv.findViewHolderForAdapterPosition(newType);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).onBindViewHolder(reused, cardLock);
        assertEquals("阳光花园北门刷卡机 配置", text(reused.itemView).replace('\n', ' '));
        // Rebinds every row before the door's link is tapped, so the holders show their own rows
        // again.
        rv.getAdapter().notifyDataSetChanged();
        // Tapping the door's 设置 link sends it the clock command.
        tapDoor(doors, "阳光花园东门", true);
        waitForToast("同步成功");
        Calendar now = Calendar.getInstance();
        // The first three clock bytes are the two-digit year, month and day as hex pairs; year 31,
        // month 12, day 10 give "1f0c0a".
        assertEquals(String.format("%02x%02x%02x", now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), door.clock.substring(0, 6));
    }

    /**
     * A card door is set up as a public door of a community of ten units (one group of
     * unit numbers), gets a new password and is registered with it.
     */
    @Test
    public void cardDoorIsSetUpWithTheUnitsAndRegistered() {
        // Adds units with numbers 4 to 10 to building b2 (names 2单元 to 8单元), so the unit list sent
        // below runs 1 to 10.
        for (int no = 4; no <= 10; no++) backend.entranceGuard.addUnit("b2", "u-" + no, no - 2 + "单元", no);
        Lock lock = new Lock(adapter, "C8:FD:19:00:00:05", "3000A1B2C3D4", "12345678");
        Activity setup = cardDoorFound();
        click(setup, R.id.btn_submit);
        // Four commands in all: clock, configuration, units, new password.
        waitFor("the new password", () -> lock.commands.size() == 4);
        waitFor("the registration", () -> backend.entranceGuard.registrations().size() == 1);

        assertTrue(lock.commands.get(0), lock.commands.get(0).startsWith("CLOCK|3000A1B2C3D4|12345678|"));
        // A public door's CONF carries 3 and 99, then an empty field, then 1,2.
        assertEquals("CONF|3000A1B2C3D4|12345678|3|99||1,2", lock.commands.get(1));
        assertEquals("UNITS|3000A1B2C3D4|12345678|1,2,3,4,5,6,7,8,9,10", lock.commands.get(2));
        Map<String, String> added = backend.entranceGuard.registrations().get(0);
        // The password the lock received in PSW is the same one registered with the backend.
        assertEquals("PSW|3000A1B2C3D4|12345678|" + added.get("EntranceGuardPassword"), lock.commands.get(3));
        // The registration has type 0 and building 99, with the typed name and community c1.
        assertEquals("北门刷卡机 0 c1 3 99", added.get("Name") + " " + added.get("Type") + " " + added.get("Community_Id")
                + " " + added.get("CommunityNo") + " " + added.get("BuildingNo"));
    }

    /** A card lock that refuses the set-up (another password): the set-up stops, said, and it is not registered. */
    @Test
    public void cardDoorWhoseSetUpFailsIsNotRegistered() {
        // The lock's password differs from the one the app sends, so every command gets code 4.
        Lock lock = new Lock(adapter, "C8:FD:19:00:00:05", "3000A1B2C3D4", "11112222");
        Activity setup = cardDoorFound();
        click(setup, R.id.btn_submit);
        waitForToast("配置小区及楼栋编号失败");
        // Waits a fixed 2 s of wall time so that any further command or registration would have
        // arrived before the counts are checked.
        long end = System.currentTimeMillis() + 2000;
        waitFor("time for more commands and a registration", () -> System.currentTimeMillis() > end);
        // Only the clock and CONF commands were sent: the refused configuration stops the set-up.
        assertEquals(2, lock.commands.size());
        assertTrue(lock.commands.get(1), lock.commands.get(1).startsWith("CONF|"));
        assertEquals(List.of(), backend.entranceGuard.registrations());
    }

    /** A unit door left on the unit shown at first (1号楼1单元, unit number 1) is set up for that unit. */
    @Test
    public void unitDoorOfTheUnitShownAtFirst() {
        Lock lock = new Lock(adapter, "C8:FD:19:00:00:05", "3000A1B2C3D4", "12345678");
        Activity setup = cardDoorFound();
        click(setup, R.id.rl_door_type);
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(setup, "mPvOptions1"), "mList")).performItemClick(null, 1, 1);
        // The second entry in the picker's list, read by reflection, was clicked; the dialog's
        // tv_confirm applies it.
        types.findViewById(R.id.tv_confirm).performClick();
        assertEquals("门禁类型：\n单元门", text(view(setup, R.id.rl_door_type)));
        click(setup, R.id.btn_submit);
        // A unit door takes three commands: no unit list is sent.
        waitFor("the new password", () -> lock.commands.size() == 3);
        waitFor("the registration", () -> backend.entranceGuard.registrations().size() == 1);
        // The unit door sends building 1 where the public door sent 99.
        assertEquals("CONF|3000A1B2C3D4|12345678|3|1||1,2", lock.commands.get(1));
        Map<String, String> added = backend.entranceGuard.registrations().get(0);
        // The registration has type 1, building 1 and unit u1.
        assertEquals("1 1 u1", added.get("Type") + " " + added.get("BuildingNo") + " " + added.get("UnitId"));
    }

    /** 阳光花园北门刷卡机 opened for set-up, the lock found by the search and named 北门刷卡机. */
    private Activity cardDoorFound() {
        Activity doors = doors("C8:FD:19:00:00:05");
        tapDoor(doors, "阳光花园北门刷卡机", true);
        Activity setup = next("EntranceGuardSwipingCard");
        assertEquals(EntranceGuardSwipingCard.class, setup.getClass());
        // btn_search enables once the community's numbers have arrived.
        waitFor("the community's numbers", () -> view(setup, R.id.btn_search).isEnabled());
        assertEquals("1号楼1单元", text(view(setup, R.id.tv_unit)));
        click(setup, R.id.btn_search);
        // The lock is announced only after the search scan has started.
        inRange("C8:FD:19:00:00:05");
        // 3.1 s passes the search scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor("the lock", () -> view(setup, R.id.btn_submit).isEnabled());
        assertEquals("3000A1B2C3D4", text(view(setup, R.id.tv_eg_id)));
        type(setup, R.id.et_eg_name, "北门刷卡机");
        return setup;
    }

    /** The shortcut made in Settings opens a door nearby with the downloaded key, offline. */
    @Test
    public void shortcutOpensADoorWithTheDownloadedKeyOffline() {
        Activity settings = open("设置");
        // rl2 asks to download the keys; confirming the dialog starts the download.
        click(settings, R.id.rl2);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Four keys must be stored in the local EntranceGuardKeyChains table.
        waitFor("the keys", () -> count(settings) == 4);
        Context app = RuntimeEnvironment.getApplication();
        // The first dynamic shortcut's intent is the one the launcher would start.
        android.content.Intent shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();

        // Offline, so the opener must rely on the downloaded key.
        online(false);
        Door door = new Door(adapter, "C8:FD:19:00:00:01", "C1-01", "6a1f09c2", true);
        // Started straight from the shortcut's intent, without going through Home.
        Activity opener = Robolectric.buildActivity(EntranceGuardShortCut2.class, shortcut).setup().get();
        inRange("C8:FD:19:00:00:01");
        TextView status = view(opener, R.id.tv_entrance_guard_staus);
        waitFor("the door", () -> text(status).equals("开门成功^_^"));
        assertTrue(door.opened);
    }

    private static int count(Activity a) {
        // Counts rows through the app's own database helper; try-with-resources closes the cursor.
        try (android.database.Cursor c = new com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp(a)
                .getReadableDatabase().rawQuery("select count(*) from EntranceGuardKeyChains", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}

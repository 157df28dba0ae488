package com.zenrotec.Property;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.NewMeter.SelectTemplets;
import com.zenrotec.Property.Activity.NewMeter.TaskDetails;
import com.zenrotec.Property.Activity.Services.Assign;
import com.zenrotec.Property.Activity.VehicleManagement.FeeHistory;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.ClientManager;
import com.zenrotec.Property.Utils.DbManater.DatabaseManager;
import com.zenrotec.Property.Utils.DbManater.ReadInfoIDs;
import com.zenrotec.Property.Utils.DbManater.SQLitePatrolsInfo;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.Property.Utils.commonpopupwindow.PopupUtils;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.libzxing.activity.CaptureActivity;
import com.zenrotec.Property.Activity.Splash;
import com.zenrotec.Property.Utils.UserInformation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * Runs the app as Android starts it (the manifest's Application, then Splash) against the server
 * stand-in, which starts once per test JVM on 127.0.0.1 (the hosts file in surefire's argLine
 * points the app's hosts there).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by all tests in the JVM and replaced with reset's return value before each test.
     */
    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Started only for the first test; stopped by the shutdown hook when the JVM exits.
        if (backend == null) {
            backend = Backend.start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        }
        backend = backend.reset();
        // UserInformation keeps the preferences of the first test's application: start each test
        // from a fresh install's stored state.
        ((SharedPreferences) ReflectionHelpers.getStaticField(UserInformation.class, "sharedPreferences")).edit().clear().commit();
        // Runs after the preferences are cleared and before any activity starts, so no screen sees
        // the previous test's state.
        freshProcess();
        // The device's free storage (Home refuses to start below 20 MB): 1 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    /**
     * Robolectric runs every test in one process, where the app keeps state in static fields (its
     * singletons hold the first test's context and files): give each test a new process's values.
     */
    private static void freshProcess() {
        // Rows of class, static field name, and the value that field holds in a new process.
        Object[][] fields = {
                {EventBus.class, "defaultInstance", null},
                {PickViewUtils.class, "mListener", null},
                {SelectTemplets.class, "MeterType", 0},
                {TaskDetails.class, "mIsNeedUpdateData", false},
                {ACache.class, "sInstance", null},
                {ReadInfoIDs.class, "readInfoIDs", null},
                {DatabaseManager.class, "instance", null},
                {SQLitePatrolsInfo.class, "patrolsInfo", null},
                {ClientManager.class, "mClient", null},
                {DialogUtils.class, "mDialog", null},
                {DialogUtils.class, "mBuilder", null},
                {PopupUtils.class, "mPopup", null},
                {PopupUtils.class, "mListener", null},
                {UserInformation.class, "mUploadFailInfo", new ArrayList<>()},
                {Assign.class, "temp", -1},
                {FeeHistory.class, "mParkingId", null},
                {Home.class, "mHome", null},
                {BaseServices.class, "isStop", false},
                {CaptureActivity.class, "flag", false},
                {GalleryFinal.class, "sCoreConfig", null},
        };
        for (Object[] field : fields) {
            // ReflectionHelpers also sets private fields, so none of these need to be visible.
            ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], field[2]);
        }
    }

    /** Starts Splash, the launcher activity. */
    protected static Activity launch() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** Idles the main looper until the condition holds (the stand-in answers on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Thirty seconds of wall time, after which the test fails and names what it was waiting
        // for.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits for Home's module of that name (as the grid's adapter has it, laid out or not) and
     * taps it.
     */
    protected static void tapModule(Activity home, String name) {
        GridView grid = view(home, R.id.gv_functions);
        // The module list may fill in after the screen shows, so it is polled for.
        waitFor("Home's module " + name, () -> position(grid, name) >= 0);
        int at = position(grid, name);
        // Calls the grid's listener directly with a view from the adapter, passing the position as
        // the id, so the grid need not be laid out.
        grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(at, null, grid), at, at);
    }

    private static int position(GridView grid, String name) {
        // An adapter not yet set counts as no module, and position returns -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (text(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the next screen that the app starts, and starts it as Android would. */
    protected static Activity next(String what) {
        // peek leaves the Intent queued; getNextStartedActivity then takes it off, so each call to
        // next sees the screen started after the last one.
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the app's own Intent, so the activity sees the extras it was started
            // with.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        // A missing view fails the test with its id instead of throwing a NullPointerException
        // later.
        assertNotNull("view " + id, view);
        return view;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Idling afterwards runs the work the click posted to the main thread before the test goes
        // on.
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // String.valueOf turns a missing toast into the text null, so comparisons with equals
        // never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The first view of the type in the tree. */
    protected static <T extends View> T find(View v, Class<T> type) {
        // Depth-first in child order, so the first match in layout order wins; null when the tree
        // has none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The visible text of a screen, in view order. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // trim drops the newline after the last text.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE, INVISIBLE or GONE, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Includes TextView subclasses such as Button and EditText; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

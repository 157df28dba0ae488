/*
 * Checks the notices list, the industry information pages and Home's banners by driving the real
 * screens: helpers log in, open a Home tile by its item name, swipe the refresh layout to page or
 * refresh, and read rows by drawing adapter views afresh. Paging is judged by adapter counts and
 * by the refresh layout's loading flag; opening is judged by the URL the web view last loaded,
 * sharing by the text of the send intent inside the chooser, and read state through ReadInfoIDs.
 * Each test calls launch first, and home() expects Login to be the next screen.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.Information.IndustryInformation;
import com.zenrotec.Property.Activity.Information.InformationDetails;
import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.Notification.Notification;
import com.zenrotec.Property.Activity.Notification.NotificationDetails;
import com.zenrotec.Property.Utils.DbManater.ReadInfoIDs;
import com.zenrotec.business.Entities.Home_Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Notices (公告通知), industry information (行业资讯) and the Home banners that open them. */
public class NoticesTest extends AppTestBase {

    //region helpers shared with InternalReportTest
    /** Splash, Login as 13800000001, Home with its modules loaded. */
    static Activity home() {
        Activity login = next("Login");
        // Asserting the class makes a different first screen fail here instead of in the typing
        // steps below.
        assertEquals(Login.class, login.getClass());
        if (login.findViewById(R.id.btn_agree).isShown()) click(login, R.id.btn_agree);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Activity home = next("Home");
        GridView grid = view(home, R.id.gv_functions);
        // The tiles come from a request after Home is up; open relies on this wait, since it reads
        // the grid's adapter at once.
        waitFor("the modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return home;
    }

    /** Taps Home's tile of that name and starts the screen it opens. */
    static Activity open(Activity home, String name) {
        GridView grid = view(home, R.id.gv_functions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are matched by their item's NAME exactly; the first match is clicked with a
            // null view, which still runs the grid's item listener.
            if (name.equals(((Home_Item) grid.getAdapter().getItem(i)).NAME)) {
                grid.performItemClick(null, i, i);
                // The screen started by the tile is returned through next, under the tile's name.
                return next(name);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Lets layout passes and posted work run. */
    static void settle() {
        // Unlike idle, this moves the looper clock on by 50 ms, so work posted with a short delay,
        // such as layout passes, runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A swipe over the view: up (push, load more) or down (pull, refresh). */
    static void swipe(View v, boolean up) {
        // Settled first so the view has been measured; with no size, every coordinate below would
        // be 0 and the swipe would not move.
        settle();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Up starts at 80% of the height and moves up by half of it; down starts at 20% and moves
        // down by half. For a height of 1000, up goes 800 to 300 and down 200 to 700.
        float from = up ? v.getHeight() * 0.8f : v.getHeight() * 0.2f;
        float to = up ? from - v.getHeight() * 0.5f : from + v.getHeight() * 0.5f;
        // Down, one move and up, 10 ms apart, all at the centre column; the view sees one quick
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end and pushes it up for the next page. */
    static void loadMore(ListView list, View refreshLayout) {
        // The list is put at its last row first, so the push up reaches the layout while the list
        // is at its end; with an empty list this selects -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        swipe(refreshLayout, true);
    }

    /** The text of a list row (its visible text, in view order). */
    static String row(ListView list, int position) {
        // Drawn fresh with a null convertView, so the text reflects the adapter's current data.
        View v = list.getAdapter().getView(position, null, list);
        return text(v);
    }

    /** Taps the screen's share button and 分享 in the dialog; returns the shared text. */
    static String share(Activity screen) {
        click(screen, R.id.header_edit1);
        // The share button opens a dialog; its share item starts a chooser whose wrapped send
        // intent holds the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_bottom_dialog_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String loadedUrl(Activity screen, int webViewId) {
        // The last URL given to the web view; a screen that loads content without a URL gives
        // nothing here.
        return shadowOf((WebView) view(screen, webViewId)).getLastLoadedUrl();
    }
    //endregion

    /** The list, paging, a tap marks read and opens the notice, sharing, the offline copy. */
    @Test
    public void noticesListPageOpenShareAndOffline() {
        launch();
        Activity list = open(home(), "公告通知");
        assertEquals(Notification.class, list.getClass());
        ListView lv = view(list, R.id.lv_common_listview);
        // The first page has 10 rows; the second adds 2, and a third push adds none.
        waitFor("the first page", () -> lv.getAdapter().getCount() == 10);
        assertTrue(row(lv, 0), row(lv, 0).startsWith("关于阳光花园停水的通知\n中泰物业服务有限公司\n2024-05-20"));

        loadMore(lv, view(list, R.id.refreshLayout));
        waitFor("the second page", () -> lv.getAdapter().getCount() == 12);
        assertTrue(row(lv, 11).startsWith("保洁作业规范更新"));
        loadMore(lv, view(list, R.id.refreshLayout));
        // With no third page the row count never changes, so the wait is on the refresh layout's
        // own loading flag going false instead.
        waitFor("the answer: no third page", () -> !(Boolean) ReflectionHelpers.getField(view(list, R.id.refreshLayout), "mLoading"));
        assertEquals("no third page", 12, lv.getAdapter().getCount());

        lv.setSelection(0);
        // A pull down from the top reloads the first page, replacing the 12 rows with 10.
        swipe(view(list, R.id.refreshLayout), false);
        waitFor("the first page again, pulled down after the last", () -> lv.getAdapter().getCount() == 10);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity details = next("NotificationDetails");
        assertEquals(NotificationDetails.class, details.getClass());
        assertEquals("关于阳光花园停水的通知", ((TextView) view(details, R.id.tv_notification_details_title)).getText().toString());
        assertEquals("http://wyapi.backend.example/Notice/n1", loadedUrl(details, R.id.wv_notification_details));
        assertTrue(share(details).contains("http://wyapi.backend.example/Notice/n1"));
        // Opening the notice records its id as read.
        assertTrue(ReadInfoIDs.getInstance().getRead(2).contains("n1"));
        TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_notification_title);
        // Once read, the row's title is drawn in the lighter gray.
        assertEquals(list.getResources().getColor(R.color.gray_light), title.getCurrentTextColor());

        // Offline, the list is the last page the server sent, with its read marks.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected network info rather than none, so the screen sees a network that is down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Built directly rather than through Home, so it shows only what the screen kept from the
        // last answer.
        Activity offline = Robolectric.buildActivity(Notification.class).setup().get();
        ListView cached = view(offline, R.id.lv_common_listview);
        assertEquals(10, cached.getAdapter().getCount()); // the first page, loaded again by the pull
        assertTrue(row(cached, 0).startsWith("关于阳光花园停水的通知"));
    }

    /** With the login taken over elsewhere: the first page refused, a push up on the empty list (Notification: crashed). */
    @Test
    public void noticesPushUpAfterARefusedFirstPage() throws Exception {
        launch();
        Activity home = home();
        // The same phone logs in on another device: this device's token is refused from now on.
        java.net.HttpURLConnection other = (java.net.HttpURLConnection)
                new java.net.URL("http://wyapi.backend.example/API/Account/Login").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write("Tel=13800000001&Password=123456".getBytes("UTF-8"));
        // The second login must succeed, or the refusal below would not be tested.
        assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("\"Status\":true"));

        Activity list = open(home, "公告通知");
        ListView lv = view(list, R.id.lv_common_listview);
        // The refused first page shows a toast and leaves the list empty.
        waitFor("the refused first page", () -> toast().equals("获取数据失败"));
        View refreshLayout = view(list, R.id.refreshLayout);
        // A push up on the empty list must leave no rows and the loading flag false, so the layout
        // is not left waiting.
        loadMore(lv, refreshLayout);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(false, ReflectionHelpers.getField(refreshLayout, "mLoading"));
    }

    /** A page per type, paging, an article opens and is shared. */
    @Test
    public void informationPagesByTypeAndArticle() {
        launch();
        Activity screen = open(home(), "行业资讯");
        assertEquals(IndustryInformation.class, screen.getClass());
        ViewPager pager = view(screen, R.id.vp_information);
        // Each information type is its own pager page; page 0 is filled by its own request.
        ListView first = page(pager, 0);
        waitFor("行业动态", () -> first.getAdapter().getCount() == 10);
        assertTrue(row(first, 0), row(first, 0).startsWith("物业行业动态第1期\n本期行业动态摘要1\n2024-04-28\n10"));
        // The list's parent is its refresh layout, so the swipe goes there.
        loadMore(first, (View) first.getParent());
        waitFor("the second page", () -> first.getAdapter().getCount() == 12);

        // The first title expected on pages 1 to 5, in the pager's order; each of these pages has
        // one row.
        String[] firstTitles = {"《物业管理条例》解读", "小区漏水纠纷处理案例", "电梯维保要点", "业主投诉处理技巧", "招聘：工程维修员"};
        for (int i = 1; i <= 5; i++) {
            // Switched without smooth scrolling and then settled, so the page's fragment exists
            // before page() looks for it.
            pager.setCurrentItem(i, false);
            settle();
            ListView lv = page(pager, i);
            waitFor("page " + i, () -> lv.getAdapter().getCount() == 1);
            assertTrue(row(lv, 0), row(lv, 0).startsWith(firstTitles[i - 1]));
        }
        // Page 5's title confirms the last type is the job page.
        assertEquals("求职招聘", pager.getAdapter().getPageTitle(5));

        pager.setCurrentItem(0, false);
        settle();
        ListView again = page(pager, 0);
        waitFor("行业动态 again", () -> again.getAdapter().getCount() > 0);
        // A null view still runs the list's item listener, which opens the article.
        again.performItemClick(null, 0, 0);
        Activity article = next("InformationDetails");
        assertEquals(InformationDetails.class, article.getClass());
        assertEquals("http://wyapi.backend.example/Info/i1", loadedUrl(article, R.id.wv_browser));
        String shared = share(article);
        // The shared text is the title, the summary and the article's URL, one per line.
        assertTrue(shared, shared.startsWith("物业行业动态第1期\n本期行业动态摘要1\nhttp://wyapi.backend.example/Info/i1"));
    }

    /** Home's banners: a notice (type N) and an article (type I). */
    @Test
    public void bannersOpenNoticeAndArticle() {
        launch();
        Activity home = home();
        ViewGroup banner = view(home, R.id.convenientBanner);
        // The banner's first child is its pager; its pages are filled once the banner request
        // answers.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        settle();
        // The first banner is a notice: it opens the notice screen and marks the notice as read,
        // as a tap in the list does.
        pager.getChildAt(0).performClick();
        Activity notice = next("NotificationDetails");
        assertEquals(NotificationDetails.class, notice.getClass());
        assertEquals("关于阳光花园停水的通知", ((TextView) view(notice, R.id.tv_notification_details_title)).getText().toString());
        assertEquals("http://wyapi.backend.example/Notice/n1", loadedUrl(notice, R.id.wv_notification_details));
        assertTrue(ReadInfoIDs.getInstance().getRead(2).contains("n1"));

        // The second banner is an article and opens the information screen.
        pager.getChildAt(1).performClick();
        Activity article = next("InformationDetails");
        assertEquals(InformationDetails.class, article.getClass());
        assertEquals("http://wyapi.backend.example/Info/i1", loadedUrl(article, R.id.wv_browser));
    }

    private static ListView page(ViewPager pager, int position) {
        IndustryInformation screen = (IndustryInformation) pager.getContext();
        // Pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:" plus the
        // pager id and the position; a page not yet created ends in the AssertionError.
        androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().getFragments().stream()
                .filter(x -> ("android:switcher:" + R.id.vp_information + ":" + position).equals(x.getTag()))
                .findFirst().orElseThrow(() -> new AssertionError("no page " + position));
        // The page's list view sits inside its refresh layout under can_content_view.
        return f.requireView().findViewById(R.id.can_content_view);
    }
}

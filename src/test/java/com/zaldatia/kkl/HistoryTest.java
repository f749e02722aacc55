/*
 * Robolectric tests of the order history screen, driven through the UI against the test service
 * and helpers inherited from ServiceCase (server, signIn, launch, await, click). Each test signs
 * in with a seeded account and opens the history screen from the 我的 tab. It then checks the three
 * tab titles with their counts, row contents, paging, the month filter, row actions and failure
 * handling. Lists are forced into a 1080 by 30000 layout so that every row of a page is bound.
 * Asynchronous loads are polled with await until the expected state appears.
 */
package com.zaldatia.kkl;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.zaldatia.kkl.ui.activity.FinishActivity;
import com.zaldatia.kkl.ui.activity.HistoryOrderActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;
import com.zaldatia.kkl.ui.activity.OrderLogActivity;
import com.zaldatia.kkl.ui.fragment.HistortyWaitUserEvaFragment;
import com.zaldatia.kkl.ui.fragment.HistoryFinishFragment;
import com.zaldatia.kkl.ui.fragment.HistoryPayFragment;
import com.zaldatia.kkl.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history, its rows (log, call) and the month filter. */
public class HistoryTest extends ServiceCase {

    /**
     * Fragment classes in tab order, so fragment(i) can find tab i among the activity's fragments
     * by type.
     */
    private static final Class<?>[] TABS = {HistortyWaitUserEvaFragment.class, HistoryFinishFragment.class, HistoryPayFragment.class};

    /**
     * Set by openHistory; the other helpers read the current history screen from it.
     */
    private HistoryOrderActivity history;

    @Test
    public void browseTheThreeTabsWithCountsRowsAndMarks() {
        // This account's seed has one row in the first tab and two in the second. The third tab's
        // title count is compared with the number of rows the list bound.
        openHistory("13812345678");
        assertEquals("待回访(1)", title(0));
        assertEquals("待审核(2)", title(1));
        int invoiced = list(2).getAdapter().getItemCount();
        assertEquals("已入账(" + invoiced + ")", title(2));

        View grading = row(0, "KKL2507300061");
        assertEquals("冯先生", text(grading, R.id.tv_name));
        assertEquals("深圳市南山区粤海街道后海花园6栋", text(grading, R.id.tv_address));
        // The expected time is built from the current clock, because the seed dates are relative
        // to today.
        assertEquals(seedDate(4, 17), text(grading, R.id.tv_time));
        assertEquals("第1次上门  吸油烟机  安装  1台", text(grading, R.id.tv_service));
        assertEquals("￥80.0(服务费:￥80.0)", text(grading, R.id.tv_price));
        // For this account tv_price and tv_keping are shown and tv_yichang is hidden.
        assertEquals(View.VISIBLE, grading.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.VISIBLE, grading.findViewById(R.id.tv_keping).getVisibility());
        assertEquals(View.GONE, grading.findViewById(R.id.tv_yichang).getVisibility());

        View finished = row(1, "KKL2507300062");
        assertEquals(seedDate(10, 11), text(finished, R.id.tv_time));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.tv_tousu).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.tv_keping).getVisibility());
        // The order from the first tab also appears in the second tab.
        assertNotNull(row(1, "KKL2507300061"));

        assertEquals(seedDate(12, 10), text(row(2, "KKL2507300065"), R.id.tv_time));
        // An order outside the default range stays absent until the month filter selects it.
        assertNull(row(2, "KKL2507300067"));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndEmptyTabsShowTheEmptyView() {
        openHistory("15845678901");
        // The title shows the total of 11 while the list holds only the first page of 10.
        assertEquals("待审核(11)", title(1));
        assertEquals(10, list(1).getAdapter().getItemCount());
        assertEquals(View.GONE, fragment(1).getView().findViewById(R.id.rel_empty).getVisibility());
        for (int tab : new int[]{0, 2}) {
            assertEquals(0, list(tab).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, fragment(tab).getView().findViewById(R.id.rel_empty).getVisibility());
        }

        // Dragging up loads page two, which the request body's pageNo confirms. The title total
        // does not change.
        pull(1, -300);
        awaitRows(1, 11);
        assertEquals(2, server.lastBody("api/order/history").get("pageNo").getAsInt());
        assertEquals("待审核(11)", title(1));

        // Dragging down refreshes back to page one, leaving ten rows.
        pull(1, 300);
        awaitRows(1, 10);
        assertEquals(1, server.lastBody("api/order/history").get("pageNo").getAsInt());
    }

    @Test
    public void fromARowOpenTheOrderLogAndCallTheCustomer() {
        openHistory("13812345678");
        // The log link starts OrderLogActivity with the order's id and quarter as extras. The test
        // then launches that intent itself and waits for the order number to appear.
        click(row(1, "KKL2507300062").findViewById(R.id.tv_log));
        Intent intent = awaitStarted(history, OrderLogActivity.class);
        assertEquals("30062", intent.getStringExtra("orderId"));
        assertEquals("20253", intent.getStringExtra("quarter"));
        final OrderLogActivity log = launch(OrderLogActivity.class, intent);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "KKL2507300062".equals(text(log.getWindow().getDecorView(), R.id.tv_order_number));
            }
        });
        assertTrue(((RecyclerView) log.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);

        // The call icon starts an activity with a tel: URI for the customer's number.
        click(row(1, "KKL2507300062").findViewById(R.id.iv_call));
        Intent dial = shadowOf(history).getNextStartedActivity();
        assertEquals("tel:13612340062", dial.getDataString());
    }

    @Test
    public void aMonthNarrowsAllThreeTabsResetRestoresAndCancelCloses() {
        openHistory("13812345678");
        String[] defaults = {title(0), title(1), title(2)};
        // A month about 90 days back, in which this account has a single order, in the third tab.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.DAY_OF_MONTH, -90);

        click(history, R.id.iv_shaixuan);
        View pop = popup();
        NumberPicker year = pop.findViewById(R.id.pop_picker_year);
        // The year picker's maximum is taken as the current year, so subtracting the year gap
        // selects the target year. For example, a target one year back gives max - 1.
        year.setValue(year.getMaxValue() - (Calendar.getInstance().get(Calendar.YEAR) - month.get(Calendar.YEAR)));
        ((NumberPicker) pop.findViewById(R.id.pop_picker_month)).setValue(month.get(Calendar.MONTH));
        // Confirm closes the popup and reloads all three tabs for the chosen month.
        click(pop.findViewById(R.id.btn_pop_address_enter));
        assertNull(popup());
        awaitTitles("待回访(0)", "待审核(0)", "已入账(1)");
        assertNotNull(row(2, "KKL2507300067"));
        assertEquals(View.VISIBLE, fragment(0).getView().findViewById(R.id.rel_empty).getVisibility());
        assertEquals(View.VISIBLE, fragment(1).getView().findViewById(R.id.rel_empty).getVisibility());

        click(history, R.id.iv_shaixuan);
        // Reset clears the filter, and the titles return to the values recorded before filtering.
        click(popup().findViewById(R.id.btn_pop_reset));
        assertNull(popup());
        awaitTitles(defaults);
        assertNull(row(2, "KKL2507300067"));
        assertNotNull(row(0, "KKL2507300061"));

        // Cancel must close the popup without sending a request, so the server's call count is
        // compared before and after.
        int calls = server.calls().size();
        click(history, R.id.iv_shaixuan);
        click(popup().findViewById(R.id.btn_pop_address_cencel));
        assertNull(popup());
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void anOrderClosedOnTheFinishScreenShowsInTheSubEngineersHistoryWithoutPrices() {
        // Another account closes an order on FinishActivity, which is started with type, orderId
        // and quarter extras.
        signIn("13923456789", "123456");
        Intent finishIntent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class)
                .putExtra("type", 0).putExtra("orderId", "30033").putExtra("quarter", "20253");
        final FinishActivity finish = launch(FinishActivity.class, finishIntent);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An adapter on the list is the sign that the order details have loaded and the
                // button can be pressed.
                return ((RecyclerView) finish.findViewById(R.id.recyclerView)).getAdapter() != null;
            }
        });
        click(finish, R.id.btn_sure);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishing is taken to mean the close went through.
                return finish.isFinishing();
            }
        });

        openHistory("13923456789");
        assertEquals("待回访(1)", title(0));
        View closed = row(0, "KKL2507300033");
        // For this account the rows show tv_keping and tv_yichang but hide the price and text4.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_keping).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_yichang).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.text4).getVisibility());
        // The closed order's time in the second tab starts with today's date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        assertTrue(text(row(1, "KKL2507300033"), R.id.tv_time).startsWith(today));
        assertEquals(View.GONE, row(2, "KKL2507300065").findViewById(R.id.tv_price).getVisibility());
    }

    @Test
    public void aFailedLoadOffersRetryARefusedOneKeepsTheRowsAndAnExpiredSessionGoesToLogin() throws Exception {
        openHistory("13812345678");
        // Points the app at an unreachable local port, so the reload fails and the tab shows its
        // retry view.
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:1/");
        pull(1, 300);
        final View retry = fragment(1).getView().findViewById(R.id.ll_retry);
        awaitShown(retry, true);
        // Restores the working service before pressing 重试, so the retry succeeds and the two rows
        // come back.
        System.setProperty("kkl.baseUrl", server.baseUrl());
        click(fragment(1).getView().findViewById(R.id.btn_retry));
        awaitShown(retry, false);
        assertEquals(2, list(1).getAdapter().getItemCount());

        // A reload that the service refuses with a code keeps the rows shown.
        HttpServer refusing = refusingService("系统繁忙");
        // Per tab, the row count before the refused reload must equal the count after it.
        List<Integer> shown = new ArrayList<>(), kept = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            shown.add(list(tab).getAdapter().getItemCount());
            // Cleared for each tab, so each tab's toast is awaited on its own.
            ShadowToast.reset();
            pull(tab, 300);
            awaitToast("系统繁忙");
            kept.add(list(tab).getAdapter().getItemCount());
        }
        refusing.stop(0);
        assertEquals(shown, kept);
        System.setProperty("kkl.baseUrl", server.baseUrl());

        // With an expired token, the next reload sends the user to LoginActivity and finishes the
        // history screen.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired");
        pull(1, 300);
        awaitStarted(history, LoginActivity.class);
        assertTrue(history.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens 我的 → 历史工单 as the app does, and waits until the three tabs have loaded. */
    private void openHistory(String account) {
        // The intent returned by signIn is used to start MainActivity.
        MainActivity main = launch(MainActivity.class, signIn(account, "123456"));
        ((FragmentTabHost) main.findViewById(R.id.id_f_tabhost)).setCurrentTabByTag("我的");
        // Runs pending main-looper tasks so the tab switch takes effect before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.rel_history_order);
        // Launches the intent MainActivity tried to start, because Robolectric records started
        // activities instead of creating them.
        history = launch(HistoryOrderActivity.class, awaitStarted(main, HistoryOrderActivity.class));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each title gains its "(n)" count only when its tab's load returns, so all three
                // having one marks the end of the first load.
                return title(0).contains("(") && title(1).contains("(") && title(2).contains("(");
            }
        });
    }

    private void awaitTitles(final String... titles) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks all three titles together, because the tabs reload independently.
                return titles[0].equals(title(0)) && titles[1].equals(title(1)) && titles[2].equals(title(2));
            }
        });
    }

    private void awaitRows(final int tab, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for the refresh layout to leave its loading state, so a following
                // pull is not lost.
                return list(tab).getAdapter().getItemCount() == count && !((SmartRefreshLayout) fragment(tab).getView()
                        .findViewById(R.id.smartRefreshLayout)).isLoading();
            }
        });
    }

    private static void awaitShown(final View view, final boolean shown) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown also checks the ancestors, so a view inside a hidden parent counts as
                // hidden.
                return view.isShown() == shown;
            }
        });
    }

    private String title(int tab) {
        TabLayout tabs = history.findViewById(R.id.tab_layout);
        // The tab text carries the count, for example 待审核(2).
        return String.valueOf(tabs.getTabAt(tab).getText());
    }

    private Fragment fragment(int tab) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (TABS[tab].isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The tab's list, laid out tall enough to hold every row. */
    private RecyclerView list(int tab) {
        RecyclerView list = fragment(tab).getView().findViewById(R.id.recyclerView);
        // Measuring and laying out at this height lets RecyclerView bind every row of a loaded
        // page, so row can find rows by child index.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(30000, EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list;
    }

    private View row(int tab, String orderNo) {
        RecyclerView list = list(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the order number; null means no bound row in that tab has it.
            if (orderNo.equals(text(list.getChildAt(i), R.id.tv_order_number))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A drag on the tab's refresh layout: down (dy > 0) refreshes, up (dy < 0) loads more. */
    private void pull(int tab, int dy) {
        // Lays out the list first, so the refresh layout measures and lays out over content that
        // already has its rows.
        list(tab);
        SmartRefreshLayout layout = fragment(tab).getView().findViewById(R.id.smartRefreshLayout);
        layout.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(30000, EXACTLY));
        layout.layout(0, 0, 1080, 30000);
        long t = SystemClock.uptimeMillis();
        // Starts at mid-height so both directions have room. Ten MOVE steps of dy/10 follow, for
        // example -30 px each for dy -300, and then UP at y + dy.
        float y = 15000;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 500, y + dy, 0));
        // Runs the main-looper tasks the drag queued, so the refresh or load-more it starts gets
        // under way.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The month popup if it is showing. */
    private static View popup() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // The popup window is recognised by its reset button, and it must also be visible.
            if (root.findViewById(R.id.btn_pop_reset) != null && root.isShown()) {
                return root;
            }
        }
        return null;
    }

    /** A seed date "D-days hour:00" as the rows show it. */
    private static String seedDate(int days, int hour) {
        // For example, seedDate(4, 17) is four days before now at 17:00, in the yyyy-MM-dd HH:mm
        // format the rows use.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }
}

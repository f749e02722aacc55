/*
 * Exercises the main screen end to end. Each test signs in through signIn, launches MainActivity
 * with open and waits for the five work-order lists to reach known sizes. It then clicks, pulls or
 * types as a user would. Rows are read by binding fresh view holders from each list's adapter, so
 * checks need no layout pass. Requests are checked through the bodies and call names that `server`
 * records, and the screens opened are read off the activity's started intents. The Config swaps in
 * two shadows without methods, so TabHost and TabSpec run their framework code.
 */
package com.zaldatia.kkl;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zaldatia.kkl.model.TabDb;
import com.zaldatia.kkl.ui.activity.DispatchActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;
import com.zaldatia.kkl.ui.activity.MeetTimeActivity;
import com.zaldatia.kkl.ui.activity.NewOrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderLogActivity;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs, the work-order lists and their filter, the grab pool, calls, the
 * update check. The tab host runs the framework's own TabHost, as a device does.
 */
@Config(shadows = {MainScreenTest.FrameworkTabHost.class, MainScreenTest.FrameworkTabSpec.class})
public class MainScreenTest extends ServiceCase {

    /** Robolectric's default TabHost shadow keeps the tab indicators out of the TabWidget. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    // Carries no shadow methods, so the TabSpec code itself builds each tab indicator that the
    // TabWidget checks inspect.
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    // All three accounts sign in with "123456". PRIMARY has lists of 4, 3, 3, 3 and 2 rows. SUB
    // has 1, 1, 0, 1 and 0 and an empty grab pool. PAGING starts lists 1, 2 and 4 with a page of
    // 10 rows, so paging can be driven.
    private static final String PRIMARY = "13812345678", SUB = "13923456789", PAGING = "13645678901";

    // ---------------------------------------------------------------- jobs

    @Test
    public void switchTabs() {
        // Two push messages are broadcast before the main screen exists. Idling the looper
        // delivers them, so the badge reads "2" at launch.
        Intent intent = signIn(PRIMARY, "123456");
        Application app = RuntimeEnvironment.getApplication();
        for (int k = 0; k < 2; k++) {
            MiPushMessage message = new MiPushMessage();
            message.setContent("您有新的待接工单");
            app.sendBroadcast(PushMessageReceiver.messageIntent(app, message));
        }
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = open(intent);
        FragmentTabHost host = main.findViewById(R.id.id_f_tabhost);
        TabWidget tabs = host.getTabWidget();
        // The screen starts on "工单", which is tab index 1. Tab 0 is "接单" and carries the badge.
        assertEquals("工单", host.getCurrentTabTag());
        assertTab(main, tabs, 0, false);
        assertTab(main, tabs, 1, true);
        TextView badge = tabs.getChildTabViewAt(0).findViewById(R.id.tv_msg_count);
        assertEquals(VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // Opening "接单" hides the badge and stores takingCount as 0. The -1 default would reveal a
        // missing key.
        click(tabs.getChildTabViewAt(0));
        assertEquals("接单", host.getCurrentTabTag());
        assertTab(main, tabs, 0, true);
        assertTab(main, tabs, 1, false);
        assertEquals(GONE, badge.getVisibility());
        assertEquals(0, SPUtils.get(app, "takingCount", -1));
    }

    @Test
    public void browseWorkOrders() {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        // Order numbers are compared in the exact sequence the adapter holds, so any reordering of
        // rows fails.
        assertEquals(Arrays.asList("KKL2507300001", "KKL2507300002", "KKL2507300003", "KKL2507300004"), orderNos(main, 0));
        assertEquals(Arrays.asList("KKL2507300022", "KKL2507300021", "KKL2507300023"), orderNos(main, 1));
        assertEquals(Arrays.asList("KKL2507300013", "KKL2507300011", "KKL2507300012"), orderNos(main, 2));
        assertEquals(Arrays.asList("KKL2507300031", "KKL2507300032", "KKL2507300033"), orderNos(main, 3));
        assertEquals(Arrays.asList("KKL2507300041", "KKL2507300042"), orderNos(main, 4));

        View row = row(main, 0, 0);
        assertEquals("刘女士", text(row, R.id.tv_name));
        assertEquals("13512340001", text(row, R.id.tv_phone));
        assertEquals("深圳市南山区粤海街道海岸城2栋1203", text(row, R.id.tv_address));
        assertEquals("未预约", text(row, R.id.tv_meet_time));
        assertEquals("安装", text(row, R.id.tv_type));
        // Each assertMarks call also requires every other mark to be GONE. Row 0 of list 0, for
        // instance, shows only tv_jiaji.
        assertMarks(row, R.id.tv_jiaji);
        assertMarks(row(main, 0, 2), R.id.tv_tousu);
        assertMarks(row(main, 3, 2), R.id.tv_keping, R.id.tv_yichang);
        assertMarks(row(main, 4, 0), R.id.tv_tingzhi);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // %tF formats the calendar as year-month-day, so the expected text is tomorrow's date
        // followed by the fixed " 17:00".
        assertEquals(String.format("%tF 17:00", tomorrow), text(row(main, 2, 0), R.id.tv_meet_time));
        assertEquals("维修", text(row(main, 2, 2), R.id.tv_type));
    }

    @Test
    public void pullDownReloadsAndPullUpLoadsTheNextPageUntilTheEnd() {
        MainActivity main = open(PAGING);
        // For PAGING, lists 0 and 3 are empty, while 1, 2 and 4 start with one page of 10.
        awaitCounts(main, 0, 10, 10, 0, 10);
        // Pulling up at the end of list 2 asks for pageNo 2, which adds 2 rows: 10 becomes 12,
        // ending at KKL2508010012.
        pull(page(main, 2), -300);
        awaitCount(list(main, 2), 12);
        assertEquals(2, sent("pageNo"));
        assertEquals("KKL2508010012", text(row(main, 2, 11), R.id.tv_order_number));

        // A further pull asks for pageNo 3. Once loading stops the count is still 12, so that page
        // appends nothing.
        pull(page(main, 2), -300);
        final SmartRefreshLayout layout = page(main, 2).getView().findViewById(R.id.smartRefreshLayout);
        await(() -> !layout.isLoading());
        assertEquals(3, sent("pageNo"));
        assertEquals(12, list(main, 2).getAdapter().getItemCount());

        // Pulling down asks for pageNo 1 and replaces the rows, so 12 goes back to 10.
        pull(page(main, 2), 300);
        awaitCount(list(main, 2), 10);
        assertEquals(1, sent("pageNo"));
    }

    @Test
    public void filterWorkOrders() {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        // All four text fields are filled before confirming. Only KKL2507300003 matches, so list 0
        // keeps one row and the other lists empty.
        View panel = openFilter(main);
        type(panel, R.id.et_order_number, "KKL2507300003");
        type(panel, R.id.et_name, "黄");
        type(panel, R.id.et_phone, "13712340003");
        type(panel, R.id.et_address, "宝安");
        click(panel.findViewById(R.id.btn_sure));
        awaitCounts(main, 1, 0, 0, 0, 0);
        assertEquals("KKL2507300003", orderNos(main, 0).get(0));
        assertEquals("13712340003", server.lastBody("api/order/list").get("phone").getAsString());
        // A list left empty by the filter shows its rel_empty view.
        assertEquals(VISIBLE, page(main, 1).getView().findViewById(R.id.rel_empty).getVisibility());

        // The panel opens with the last filter; an appointment range and 安装 (applied at once).
        panel = openFilter(main);
        // The panel reopens with the last values, so et_name still holds "黄".
        assertEquals("黄", ((EditText) panel.findViewById(R.id.et_name)).getText().toString());
        // Clearing the text fields leaves only the date range and the type as the filter.
        for (int id : new int[]{R.id.et_order_number, R.id.et_name, R.id.et_phone, R.id.et_address}) {
            type(panel, id, "");
        }
        // The range is today to tomorrow. Clicking rel_anzhuang applies the filter without
        // btn_sure and leaves two rows in list 2.
        pickDate(panel, R.id.me_start_time, 0);
        pickDate(panel, R.id.me_end_time, 1);
        click(panel.findViewById(R.id.rel_anzhuang));
        awaitCounts(main, 0, 0, 2, 0, 0);
        assertEquals(Arrays.asList("KKL2507300013", "KKL2507300011"), orderNos(main, 2));

        // btn_reset brings back every row and drops beginAppointDate from the next list request.
        click(openFilter(main).findViewById(R.id.btn_reset));
        awaitCounts(main, 4, 3, 3, 3, 2);
        assertFalse(server.lastBody("api/order/list").has("beginAppointDate"));
    }

    @Test
    public void theStatusSelectorTellsItsThreeOptionsApart() {
        // The view is built on the application context with no screen around it. Each clicked
        // option sets getValue to its own code: "2" for rel_tousu and "3" for rel_cuidan.
        com.zaldatia.kkl.view.SelectedStatusView status = new com.zaldatia.kkl.view.SelectedStatusView(RuntimeEnvironment.getApplication());
        click(status.findViewById(R.id.rel_tousu));
        assertEquals("2", status.getValue());
        click(status.findViewById(R.id.rel_cuidan));
        assertEquals("3", status.getValue());
    }

    @Test
    public void openAnOrderFromARow() {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        View own = row(main, 0, 0);
        // Row 0 of list 0 is handled as the account's own order. Each click is checked by
        // consuming the next started intent.
        click(own.findViewById(R.id.ll_root));
        assertOpened(main, NewOrderDetailActivity.class, "30001");
        click(own.findViewById(R.id.btn_log));
        assertOpened(main, OrderLogActivity.class, "30001");
        assertEquals("派单", text(own, R.id.tv_paidan));
        click(own.findViewById(R.id.btn_meet_time));
        assertOpened(main, MeetTimeActivity.class, "30001");
        click(own.findViewById(R.id.tv_paidan));
        // The dispatch screen receives the row's reaId and an engineerId, "1001" for this row.
        Intent dispatch = assertOpened(main, DispatchActivity.class, "30001");
        assertEquals("A01", dispatch.getStringExtra("reaId"));
        assertEquals("1001", dispatch.getStringExtra("engineerId"));

        // Row 1 is handled differently. Its button reads "改派" and btn_meet_time is hidden. Its
        // root opens OrderDetailActivity, and its dispatch carries engineerId "1002".
        View subs = row(main, 0, 1);
        assertEquals("改派", text(subs, R.id.tv_paidan));
        assertEquals(GONE, subs.findViewById(R.id.btn_meet_time).getVisibility());
        click(subs.findViewById(R.id.ll_root));
        assertOpened(main, OrderDetailActivity.class, "30002");
        click(subs.findViewById(R.id.tv_paidan));
        assertEquals("1002", assertOpened(main, DispatchActivity.class, "30002").getStringExtra("engineerId"));

        click(row(main, 1, 2).findViewById(R.id.ll_root));
        assertOpened(main, NewOrderDetailActivity.class, "30023");

        MainActivity sub = open(SUB);
        awaitCounts(sub, 1, 1, 0, 1, 0);
        // The SUB account's rows hide the dispatch button entirely.
        assertEquals(GONE, row(sub, 0, 0).findViewById(R.id.tv_paidan).getVisibility());
    }

    @Test
    public void callTheCustomerFromARow() {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        View row = row(main, 0, 0);
        // The call icon asks for confirmation first, and cancelling starts nothing.
        click(row.findViewById(R.id.iv_call));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认拨打号码？", text(dialog.findViewById(R.id.tv_content)));
        click(dialog.findViewById(R.id.tv_cancel));
        assertNull(shadowOf(main).getNextStartedActivity());

        click(row.findViewById(R.id.iv_call));
        // Confirming opens the dialer with the row's phone number and reports the order id to
        // api/order/callUser.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13512340001", dial.getDataString());
        await(() -> server.calls().contains("api/order/callUser"));
        assertEquals("30001", server.lastBody("api/order/callUser").get("orderId").getAsString());
    }

    @Test
    public void seeTheGrabPool() {
        MainActivity main = open(PRIMARY);
        RecyclerView pool = openPool(main);
        awaitCount(pool, 3);
        View row = row(pool, 2);
        assertEquals("KKL2507300053", text(row, R.id.tv_order_number));
        assertEquals("深圳市宝安区航城街道黄田村", text(row, R.id.tv_address));
        // The service lines of a pool order are joined with a newline, one line per item.
        assertEquals("净水器  沁园  安装  1台\n燃气热水器  万和  安装  1台", text(row, R.id.tv_service));

        MainActivity sub = open(SUB);
        RecyclerView none = openPool(sub);
        // For SUB the pool shows a toast, keeps its adapter at zero items and shows rel_empty.
        awaitToast("子账号没有接单权限哦");
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(VISIBLE, sub.getSupportFragmentManager().findFragmentByTag("接单").getView()
                .findViewById(R.id.rel_empty).getVisibility());
        // Only one grabList call is recorded, the PRIMARY account's, so SUB's pool sends no such
        // request.
        assertEquals(1, server.calls().stream().filter("api/order/grabList"::equals).count());
    }

    @Test
    public void grabAnOrder() {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        RecyclerView pool = openPool(main);
        awaitCount(pool, 3);
        View row = row(pool, 0);
        // Tapping the same row twice stacks two confirmation dialogs before either is answered.
        click(row.findViewById(R.id.tv_taking_order));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("确定接单吗？", text(first.findViewById(R.id.tv_content)));
        click(row.findViewById(R.id.tv_taking_order));
        Dialog second = ShadowDialog.getLatestDialog();

        // The first confirmation grabs order 30051 and removes it from the pool, so 3 rows become
        // 2.
        click(first.findViewById(R.id.tv_sure));
        awaitToast("接单成功");
        awaitCount(pool, 2);
        assertEquals("KKL2507300052", text(row(pool, 0), R.id.tv_order_number));
        assertEquals("30051", server.lastBody("api/order/grab").get("orderId").getAsString());

        // The second dialog still refers to the order already grabbed, so confirming it must fail.
        click(second.findViewById(R.id.tv_sure));
        awaitToast("手慢了,订单已被抢");

        // Back on "工单", list 0 grows from 4 to 5 rows, with the grabbed order first.
        click(((FragmentTabHost) main.findViewById(R.id.id_f_tabhost)).getTabWidget().getChildTabViewAt(1));
        awaitCounts(main, 5, 3, 3, 3, 2);
        assertEquals("KKL2507300051", orderNos(main, 0).get(0));
    }

    @Test
    public void checkForAnUpdate() throws Exception {
        // Launched without open, so versionName is not overridden and checkUpdate sends "1.0.0",
        // which draws the 1.0.1 dialog.
        MainActivity main = launch(MainActivity.class, signIn(PRIMARY, "123456"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("1.0.0", server.lastBody("api/common/checkUpdate").get("version").getAsString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本提醒 1.0.1", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("1.新增配件返件功能\n2.修复工单列表刷新问题\n3.优化照片上传速度",
                text(dialog.findViewById(R.id.tv_content)));

        click(dialog.findViewById(R.id.tv_sure));
        // Confirming shows this ProgressDialog. It must be dismissed by the time the install
        // intent is started.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在更新", shadowOf(progress).getTitle());
        final Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is read through the intent's content URI one byte at a time, and 64 × 1024 =
        // 65536 bytes are expected.
        int size = 0;
        try (InputStream apk = main.getContentResolver().openInputStream(install[0].getData())) {
            while (apk.read() != -1) {
                size++;
            }
        }
        assertEquals(64 * 1024, size);

        // A current version gets no second dialog.
        open(PRIMARY);
        // open sets versionName to "1.0.1", so the second check sends that version. After settle,
        // only one CommonDialog has been shown in total.
        await(() -> server.calls().stream().filter("api/common/checkUpdate"::equals).count() == 2);
        settle();
        assertEquals("1.0.1", server.lastBody("api/common/checkUpdate").get("version").getAsString());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog).count());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aNewFilterStartsAgainAtPageOneInEveryList() {
        MainActivity main = open(PAGING);
        awaitCounts(main, 0, 10, 10, 0, 10);
        // Lists 1, 2 and 4 are each paged to 12 rows first. After the filter, list 2 holds only
        // KKL2508010005 and the rest are empty.
        for (int list : new int[]{1, 2, 4}) {
            pull(page(main, list), -300);
            awaitCount(list(main, list), 12);
        }
        View panel = openFilter(main);
        type(panel, R.id.et_order_number, "KKL2508010005");
        click(panel.findViewById(R.id.btn_sure));
        awaitCounts(main, 0, 0, 1, 0, 0);
        assertEquals("KKL2508010005", orderNos(main, 2).get(0));
    }

    @Test
    public void aRefreshTheServiceRefusesKeepsTheRowsInEveryList() throws Exception {
        MainActivity main = open(PRIMARY);
        awaitCounts(main, 4, 3, 3, 3, 2);
        // While the refusing server runs, a pull-down in each of lists 0 to 4 must end in the
        // "系统繁忙" toast. The server is stopped after the loop.
        HttpServer refusing = refusingService("系统繁忙");
        List<Integer> kept = new ArrayList<>();
        for (int k = 0; k < 5; k++) {
            // Resetting toasts before each pull makes awaitToast wait for this list's toast, not
            // the previous one.
            ShadowToast.reset();
            pull(page(main, k), 300);
            awaitToast("系统繁忙");
            kept.add(list(main, k).getAdapter().getItemCount());
        }
        refusing.stop(0);
        // Each list keeps the row count it had before its refused refresh.
        assertEquals(Arrays.asList(4, 3, 3, 3, 2), kept);
    }

    @Test
    public void emptyListsFailedCallsAndAnExpiredSession() {
        MainActivity main = open(PAGING);
        awaitCounts(main, 0, 10, 10, 0, 10);
        // List 0 of PAGING has no rows, so rel_empty shows. List 2 has rows, so it is hidden.
        assertEquals(VISIBLE, page(main, 0).getView().findViewById(R.id.rel_empty).getVisibility());
        assertEquals(GONE, page(main, 2).getView().findViewById(R.id.rel_empty).getVisibility());

        // The service is out of reach: the retry view shows, and its button reloads.
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:9/");
        // With baseUrl set to port 9 on the loopback address, the refresh fails and ll_retry
        // appears. baseUrl is restored before btn_retry is clicked, so the retry reloads all 10
        // rows.
        pull(page(main, 2), 300);
        final View retry = page(main, 2).getView().findViewById(R.id.ll_retry);
        await(() -> retry.isShown());
        System.setProperty("kkl.baseUrl", server.baseUrl());
        click(page(main, 2).getView().findViewById(R.id.btn_retry));
        await(() -> !retry.isShown());
        assertEquals(10, list(main, 2).getAdapter().getItemCount());

        // The service forgets the session: the list goes to the login screen.
        server.reset();
        // After server.reset the next refresh ends with LoginActivity started and the main screen
        // finishing.
        pull(page(main, 2), 300);
        awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity open(String account) {
        return open(signIn(account, "123456"));
    }

    /** Launches the main screen from the login's intent, the app current so no update dialog comes up. */
    private static MainActivity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Overriding versionName to "1.0.1" keeps the update dialog away. checkForAnUpdate
        // launches without this helper so that it gets the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        return launch(MainActivity.class, intent);
    }

    /** Lets animations end and replies in flight arrive. */
    private static void settle() {
        // Idles one second of looper time so animations finish. It then waits 300 ms of wall time,
        // which the looper's clock does not cover, for replies from other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** A key of the last api/order/list request. */
    private static int sent(String key) {
        // Reads an integer field of the last list request, for example pageNo.
        return server.lastBody("api/order/list").get(key).getAsInt();
    }

    /** The list of the 工单 tab at index (listType 10, 20, 30, 40, 50). */
    private static Fragment page(MainActivity main, int index) {
        // Reaches the fragment through the pager adapter's getItem, indexed 0 to 4 in the same
        // order that awaitCounts uses.
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(index);
    }

    private static RecyclerView list(MainActivity main, int index) {
        return page(main, index).getView().findViewById(R.id.recyclerView);
    }

    private static void awaitCounts(MainActivity main, int... counts) {
        await(() -> {
            // The first mismatch returns false, so await retries until every list matches its
            // count at the same index at once.
            for (int k = 0; k < counts.length; k++) {
                if (list(main, k).getAdapter().getItemCount() != counts[k]) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void awaitCount(RecyclerView list, int count) {
        await(() -> list.getAdapter().getItemCount() == count);
    }

    /** A row as the list binds it, with the fragment's listeners. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound on each call, so a row can be read without measure
        // or layout. Clicks on it reach the listeners that binding sets.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static View row(MainActivity main, int index, int position) {
        return row(list(main, index), position);
    }

    private static List<String> orderNos(MainActivity main, int index) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list(main, index);
        // Binds each position in turn, so the result follows the adapter's order.
        for (int k = 0; k < list.getAdapter().getItemCount(); k++) {
            out.add(text(row(list, k), R.id.tv_order_number));
        }
        return out;
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Exactly the given marks of 停滞/异常/客评/投诉/加急 show on the row. */
    private static void assertMarks(View row, Integer... shown) {
        // Each of the five marks must be VISIBLE if listed and GONE otherwise. With no ids given,
        // all five must be hidden.
        for (int id : new int[]{R.id.tv_tingzhi, R.id.tv_yichang, R.id.tv_keping, R.id.tv_tousu, R.id.tv_jiaji}) {
            assertEquals(Arrays.asList(shown).contains(id) ? VISIBLE : GONE, row.findViewById(id).getVisibility());
        }
    }

    private static void assertTab(MainActivity main, TabWidget tabs, int i, boolean selected) {
        View tab = tabs.getChildTabViewAt(i);
        // A selected tab must show tab_select and the light icon from TabDb at index i. Otherwise
        // it must show tab_nos and the plain icon.
        int color = main.getResources().getColor(selected ? R.color.tab_select : R.color.tab_nos);
        assertEquals(color, ((TextView) tab.findViewById(R.id.foot_tv)).getCurrentTextColor());
        int icon = selected ? TabDb.getTabsImgLight()[i] : TabDb.getTabsImg()[i];
        assertEquals(icon, shadowOf(((ImageView) tab.findViewById(R.id.foot_iv)).getDrawable()).getCreatedFromResId());
    }

    private static Intent assertOpened(MainActivity main, Class<?> screen, String orderId) {
        // getNextStartedActivity consumes the intent, so successive calls check successive
        // screens. Every order intent here also carries quarter "20253".
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        assertEquals("20253", next.getStringExtra("quarter"));
        return next;
    }

    /** Pulls the list's refresh layout down (dy > 0) or, scrolled to its end, up (dy < 0). */
    private static void pull(Fragment page, float dy) {
        settle();
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Scrolls to the first row for a pull-down or to the last row for a pull-up, so the
        // gesture starts at the matching edge.
        list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        settle();
        View layout = page.getView().findViewById(R.id.smartRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // Builds a gesture from the layout's centre: DOWN, then six MOVEs 16 ms apart that each
        // add a sixth of dy, then UP at 120 ms. With dy -300 each move goes 50 px further up,
        // ending 300 px above the start.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 6; k++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16, MotionEvent.ACTION_MOVE, x, y + dy * k / 6, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View openFilter(MainActivity main) {
        // The filter icon sits in the "工单" fragment, and the panel is the content of the
        // application's latest PopupWindow.
        click(main.getSupportFragmentManager().findFragmentByTag("工单").getView().findViewById(R.id.iv_shaixuan));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void type(View panel, int id, String text) {
        ((EditText) panel.findViewById(id)).setText(text);
    }

    /** Picks today plus the given days in the panel's date field. */
    private static void pickDate(View panel, int id, int days) {
        click(panel.findViewById(id));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH and updateDate both count months from zero, so the fields pass straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static RecyclerView openPool(MainActivity main) {
        // Tab 0 is "接单", and its fragment holds the pool list.
        click(((FragmentTabHost) main.findViewById(R.id.id_f_tabhost)).getTabWidget().getChildTabViewAt(0));
        return main.getSupportFragmentManager().findFragmentByTag("接单").getView().findViewById(R.id.recyclerView);
    }
}

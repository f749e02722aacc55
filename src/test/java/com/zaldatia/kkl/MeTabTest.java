/*
 * Robolectric tests that drive the Me tab of the main screen, and the screens it opens, against
 * the stub service held in `server`, checking shown texts, request bodies and stored preferences.
 * Most tests call openMe, which signs in, launches the main screen on the Me tab and keeps it in
 * `main`. The open helper then taps a row, builds the started screen from its captured intent, and
 * waits for that screen's reply. Seed statement entries are dated by days before today, so the
 * date helpers work out expected months, page indexes and row counts from the current date. The
 * drag helpers send synthetic touch sequences to trigger load-more paging.
 */
package com.zaldatia.kkl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.google.gson.Gson;
import com.zaldatia.kkl.adapter.AccountAdapter;
import com.zaldatia.kkl.adapter.AccountDetailAdapter;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.model.Item;
import com.zaldatia.kkl.ui.activity.*;
import com.zaldatia.kkl.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, profile, service point, wallet and statements, messages, support calls, log out. */
public class MeTabTest extends ServiceCase {

    /**
     * Account used by most tests; the logout test also expects it to stay stored as the remembered
     * account.
     */
    private static final String PRIMARY = "13812345678";
    /**
     * Paths whose last request bodies are read through sent(): the per-month statement list and
     * the date-range flow list.
     */
    private static final String MONTH_DETAIL = "api/fi/getServicePointCurrencyDetail";
    private static final String RANGE = "api/fi/getServicePointCurrencyList";
    /**
     * Set by openMe and read by open(), the shadow checks and the badge test, so open() only works
     * after openMe has run in the same test.
     */
    private MainActivity main;

    @Test
    public void meSummaryShowsProfileCountsAndVersion() {
        View me = openMe(PRIMARY);
        // Each pair is a view id followed by its expected text; the counts and version are what
        // the stub service and build report for this account.
        expect(me, R.id.tv_name, "张建国", R.id.tv_phone, PRIMARY, R.id.tv_finish_number, "6",
                R.id.tv_no_finish_number, "10", R.id.tv_sum_number, "1", R.id.tv_version, "1.0.0");
        // This account sees the wallet and service-point rows; the second account in the next test
        // has both hidden.
        assertEquals(View.VISIBLE, vis(me, R.id.rel_my_wallet));
        assertEquals(View.VISIBLE, vis(me, R.id.rel_net_info));
    }

    @Test
    public void myInfoOfASubEngineer() {
        // A second account whose Me tab hides the wallet and service-point rows.
        View me = openMe("13923456789");
        assertEquals(View.GONE, vis(me, R.id.rel_my_wallet));
        assertEquals(View.GONE, vis(me, R.id.rel_net_info));
        MyInfoActivity info = open(me.findViewById(R.id.rel_user_info), MyInfoActivity.class);
        expect(info, R.id.tv_name, "李明", R.id.tv_address, "深圳市福田区华强北路3号", R.id.tv_phone, "13923456789",
                R.id.tv_area, "南山区、福田区", R.id.tv_net_name, "深圳鑫达家电服务中心");
        // The profile request made by the info screen carries type "2" for this account.
        assertEquals("2", sent("api/security/getUserInfo", "type"));
    }

    @Test
    public void servicePointAndPayeeBank() {
        NetInfoActivity net = open(openMe(PRIMARY).findViewById(R.id.rel_net_info), NetInfoActivity.class);
        expect(net, R.id.tv_net_name, "深圳鑫达家电服务中心", R.id.tv_name, "张建国", R.id.tv_service_area, "南山区、福田区、宝安区",
                R.id.tv_net_address, "深圳市南山区科技园南路18号", R.id.tv_shop_type, "专业网点",
                R.id.tv_fw, "燃气热水器、吸油烟机、燃气灶、空调、滚筒洗衣机、冰箱、净水器");
        click(net, R.id.rel_lead);
        // The lead row is started from the service-point screen, not from main, so that screen is
        // the one awaited.
        LeadInfoActivity lead = launch(LeadInfoActivity.class, awaitStarted(net, LeadInfoActivity.class));
        expect(lead, R.id.tv_name, "张建国", R.id.tv_bank, "中国建设银行", R.id.tv_bank_sub, "深圳科技园支行",
                R.id.tv_number, "6217003320012345678");
    }

    @Test
    public void walletShowsTotalsAndOpensTheMonthlyStatements() {
        MyWalletActivity wallet = open(openMe(PRIMARY).findViewById(R.id.rel_my_wallet), MyWalletActivity.class);
        // Money shows the yuan sign and two decimals.
        expect(wallet, R.id.tv_price, "￥65.00", R.id.tv_sum_number, "￥465.00", R.id.tv_pay_number, "￥400.00");
        click(wallet, R.id.rel_zdmx);
        // The statements screen receives the number of calendar months from the month 80 days ago
        // through this one. For example, mid-October minus 80 days falls in late July, giving 4
        // (Jul, Aug, Sep, Oct).
        assertEquals(monthsSince(80), awaitStarted(wallet, FlowActivity.class).getIntExtra("count", 0));
    }

    @Test
    public void monthlyStatementsSwipeAndOpenAnOrderEntry() {
        FlowActivity flow = openFlow();
        // On opening, the first detail request is for the current month.
        assertEquals(month(0), requestedMonth());
        ViewPager pager = flow.findViewById(R.id.viewpager);
        // The pager starts on its last page, the current month.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());

        // Page 0 is the oldest month, the one 80 days back.
        pager.setCurrentItem(0);
        RecyclerView list = flow.findViewById(R.id.recyclerView);
        awaitRows(list, rowsOfMonth(80));
        assertEquals(month(80), requestedMonth());
        // The page whose month label matches the month 80 days ago; labels use the yyyy年MM月
        // pattern.
        View page = child(pager, R.id.tv_month, new SimpleDateFormat("yyyy年MM月").format(daysAgo(80).getTime()));
        expect(page, R.id.tv_shouru, "收入 ￥60.0");
        // Expense shows 50.0 only when the entry from 75 days ago falls in the same month as the
        // one from 80 days ago; otherwise it is 0.0.
        assertEquals("支出 ￥" + (month(75).equals(month(80)) ? "50.0" : "0.0"), text(page, R.id.tv_zhichu));

        // Finds the row by its title text, so the first matching entry of the loaded rows is used.
        View entry = child(list, R.id.tv_title, "完工结算");
        expect(entry, R.id.tv_from, "来自工单KKL2507300067");
        click(entry.findViewById(R.id.rel_root));
        AccountDetail1Activity detail = launch(AccountDetail1Activity.class, awaitStarted(flow, AccountDetail1Activity.class));
        awaitContent(detail);
        // The detail screen looks the order up by the number shown in the entry.
        assertEquals("KKL2507300067", sent("api/order/servicePointOrderInfo", "orderNo"));
        expect(detail, R.id.tv_user_name, "蒋先生", R.id.tv_address, "深圳市福田区沙头街道金地花园", R.id.tv_phone, "15112340067",
                R.id.tv_service, "冰箱 维修 1台", R.id.tv_type, "完工结算", R.id.tv_number, "KKL2507300067");
        // The order section is shown for entries tied to an order; the withdrawal entry in a later
        // test hides it.
        assertEquals(View.VISIBLE, vis(detail, R.id.ll_order));
    }

    @Test
    public void monthlyStatementsLoadMoreAndFilter() {
        FlowActivity flow = openFlow();
        ViewPager pager = flow.findViewById(R.id.viewpager);
        // Index count minus monthsSince(1) is yesterday's month. With 4 pages it is index 3 while
        // yesterday is in this month, and index 2 on the 1st of a month.
        pager.setCurrentItem(pager.getAdapter().getCount() - monthsSince(1));
        RecyclerView list = flow.findViewById(R.id.recyclerView);
        // The first page of a month holds 20 rows; yesterday's month has more seed entries than
        // that.
        awaitRows(list, 20);
        assertEquals(month(1), requestedMonth());
        pullUp(flow.findViewById(R.id.smartRefreshLayout), list);
        awaitRows(list, rowsOfMonth(1));
        // The pull-up fetched page 2.
        assertEquals("2", sent(MONTH_DETAIL, "pageNo"));

        click(flow, R.id.iv_shaixuan);
        // The filter popup's tv_tuibu entry narrows the list to top-ups and refunds.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tuibu));
        awaitRows(list, 20);
        assertEquals("3", sent(MONTH_DETAIL, "type"));
        // Changing the filter restarts paging from page 1.
        assertEquals("1", sent(MONTH_DETAIL, "pageNo"));
        // Every loaded row must carry one of the two filtered titles.
        for (int i = 0; i < list.getChildCount(); i++) {
            String type = text(list.getChildAt(i), R.id.tv_title);
            assertTrue(type, type.equals("补款") || type.equals("退款"));
        }
    }

    @Test
    public void accountFlowByDateRangeStartedByIntent() {
        // Signing in alone is enough; the range screen is started here with no extras.
        signIn(PRIMARY, "123456");
        AccountDetailActivity flow = launch(AccountDetailActivity.class, new Intent(ctx(), AccountDetailActivity.class));
        ListView list = flow.findViewById(R.id.listView);
        // Waits until the first page of entries has been adopted by the adapter.
        await(() -> bills(list) > 0);
        // Item 0 is a month section header, for the month of the newest seed entry (yesterday).
        Item header = (Item) list.getAdapter().getItem(0);
        assertEquals(Item.SECTION, header.type);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(daysAgo(1).getTime()), header.groupName);
        assertEquals(20, bills(list));

        // dragUp returns false, so each await pass drags once more until page 2 raises the count
        // past 20.
        await(() -> bills(list) > 20 || dragUp(list));
        assertEquals("2", sent(RANGE, "pageNo"));
        int all = bills(list);
        // Keeps dragging until the "no more data" toast shows; the empty page 3 leaves the count
        // unchanged.
        await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()) || dragUp(list));
        assertEquals("3", sent(RANGE, "pageNo"));
        assertEquals(all, bills(list));

        click(flow, R.id.iv_shaixuan);
        // The tv_tixian filter entry leaves only withdrawals.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tixian));
        await(() -> bills(list) == 3);
        assertEquals("1", sent(RANGE, "pageNo"));
        // Once filtered, the body carries no beginDate.
        assertFalse(server.lastBody(RANGE).has("beginDate"));
        View first = null;
        // Walks backwards so `first` ends as the view of the lowest-index entry; every entry must
        // have action type 50.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            Item item = (Item) list.getAdapter().getItem(i);
            assertTrue(item.type == Item.SECTION || item.getList().getActionTypeValue() == 50);
            // getView with a null convertView inflates a fresh row for position i.
            first = item.type == Item.ITEM ? list.getAdapter().getView(i, null, list) : first;
        }
        click(first.findViewById(R.id.rel_root));
        AccountDetail1Activity detail = launch(AccountDetail1Activity.class, awaitStarted(flow, AccountDetail1Activity.class));
        expect(detail, R.id.tv_type, "提现", R.id.tv_price, "150.00", R.id.tv_number, "TX250701");
        // A withdrawal has no order, so the order section is hidden and no order lookup is sent.
        assertEquals(View.GONE, vis(detail, R.id.ll_order));
        assertFalse(server.calls().contains("api/order/servicePointOrderInfo"));
    }

    @Test
    public void moneyShowsTwoDecimals() {
        // The detail screen can be fed from extras alone, with no request.
        Intent intent = new Intent(ctx(), AccountDetail1Activity.class).putExtra("actionTypeValue", 50)
                .putExtra("price", 12.35).putExtra("balance", 12345678.9);
        // Two decimals and no grouping separator: 12345678.9 shows as 12345678.90.
        expect(launch(AccountDetail1Activity.class, intent), R.id.tv_price, "12.35", R.id.tv_balance, "12345678.90");
        // Gson's default lenient reader accepts the unquoted keys.
        FlowResult.DataBean.ListBean bill = new Gson().fromJson("{amount:12.35,balance:2}", FlowResult.DataBean.ListBean.class);
        ViewGroup parent = new FrameLayout(ctx());
        AccountDetailAdapter flat = new AccountDetailAdapter(ctx(), Collections.singletonList(bill));
        AccountDetailAdapter.ViewHolder holder = flat.onCreateViewHolder(parent, 0);
        flat.onBindViewHolder(holder, 0);
        // Both adapters prefix the amount with a plus sign.
        expect(holder.itemView, R.id.tv_price, "+12.35");
        // The grouped adapter takes a map from group name to its entries, plus the list of group
        // header items.
        AccountAdapter grouped = new AccountAdapter(ctx(), Collections.singletonMap("7月", Collections.singletonList(new Item(0, bill))),
                Collections.singletonList(new Item(1, "7月", "80.75", "150.25")));
        expect(grouped.getChildView(0, 0, true, null, parent), R.id.tv_price, "+12.35");
        // The header puts the fourth constructor argument after the withdrawal label and the third
        // after the completion and refund label.
        expect(grouped.getGroupView(0, false, null, parent), R.id.item_price, "提现付款：150.25元   完工及退补：80.75元");
    }

    @Test
    public void snEntryAndFadingHeaderStartedByIntent() {
        EditTextActivity edit = launch(EditTextActivity.class, new Intent(ctx(), EditTextActivity.class));
        // With empty input the screen shows a toast and stays open.
        click(edit, R.id.btn_sure);
        assertEquals("请先输入产品编码", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_text)).setText(" SN2025001 ");
        click(edit, R.id.btn_sure);
        assertTrue(edit.isFinishing());
        // Result code and extra name are the ones the screen sets when returning the entered code.
        assertEquals(1119, shadowOf(edit).getResultCode());
        assertEquals("SN2025001", shadowOf(edit).getResultIntent().getStringExtra("edit_product_sn"));

        DemoActivity demo = launch(DemoActivity.class, new Intent(ctx(), DemoActivity.class));
        View toolbar = demo.findViewById(R.id.toolbar);
        View scroll = demo.findViewById(R.id.scrollView);
        // At 100 px of scroll the toolbar is about half opaque (tolerance 1), and the header moves
        // up by the same 100 px.
        scroll.scrollTo(0, 100);
        assertEquals(127, toolbar.getBackground().getAlpha(), 1);
        assertEquals(-100f, demo.findViewById(R.id.lv_header).getTranslationY(), 0.1f);
        scroll.scrollTo(0, 300);
        // Past the fade range the toolbar is fully opaque and the divider appears.
        assertEquals(255, toolbar.getBackground().getAlpha());
        assertEquals(View.VISIBLE, vis(demo, R.id.spite_line));
        // Scrolling back to the top makes the toolbar transparent and hides the divider again.
        scroll.scrollTo(0, 0);
        assertEquals(0, toolbar.getBackground().getAlpha());
        assertEquals(View.GONE, vis(demo, R.id.spite_line));
    }

    @Test
    public void pushMessagesBadgeListDeleteAndClear() {
        // Each push is broadcast to the app's push receiver; the first one toasts its content.
        push("新工单", "您有新的工单待接单:KKL001");
        assertEquals("您有新的工单待接单:KKL001", ShadowToast.getTextOfLatestToast());
        push("派单提醒", "工单KKL002已派给您");
        View me = openMe(PRIMARY);
        // The tab indicator is reached through the tab host's shadow by tag, since the indicator
        // views are not on screen.
        ShadowTabHost host = Shadow.extract(main.findViewById(R.id.id_f_tabhost));
        ShadowTabHost.ShadowTabSpec taking = Shadow.extract(host.getSpecByTag("接单"));
        TextView badge = taking.getIndicatorAsView().findViewById(R.id.tv_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two pushes give a badge of 2 on the order-taking tab.
        assertEquals("2", badge.getText().toString());

        MyMessageActivity messages = open(me.findViewById(R.id.iv_message), MyMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Messages are listed newest first.
        assertEquals("派单提醒", text(row(list, 0), R.id.tv_title));
        assertEquals("您有新的工单待接单:KKL001", text(row(list, 1), R.id.tv_content));

        click(row(list, 0).findViewById(R.id.tv_delete));
        confirm(R.id.tv_sure, "确定删除这条消息吗？");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("新工单", text(row(list, 0), R.id.tv_title));
        // Deleting removes the message from the list and from the stored "miMessage" list.
        assertEquals(1, SPUtils.getList(messages, "miMessage").size());

        click(messages, R.id.tv_clear);
        confirm(R.id.tv_sure, "确认清空所有消息吗？");
        // Clearing empties both the list and the stored list.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(SPUtils.getList(messages, "miMessage").isEmpty());
    }

    @Test
    public void supportCallsVersionCheckAboutUsAndLogOut() {
        // The package version must be changed before the main screen starts, so the version check
        // sends 1.0.1 and the service calls it current.
        shadowOf(ctx().getPackageManager()).getInternalMutablePackageInfo(ctx().getPackageName()).versionName = "1.0.1";
        View me = openMe(PRIMARY);
        click(me.findViewById(R.id.rel_service_call));
        confirm(R.id.tv_sure, "拨打400-000-0000");
        // Confirming starts a dial intent with a tel: URI for the shown number.
        assertEquals("tel:400-000-0000", shadowOf(main).getNextStartedActivity().getDataString());
        click(me.findViewById(R.id.rel_jishu_call));
        confirm(R.id.tv_sure, "拨打 010-5550-0100");
        assertEquals("tel:010-5550-0100", shadowOf(main).getNextStartedActivity().getDataString());

        click(me.findViewById(R.id.rel_check_version));
        awaitToast("已经是最新的版本啦");
        assertEquals("1.0.1", sent("api/common/checkUpdate", "version"));

        open(me.findViewById(R.id.rel_about_us), AboutUsActivity.class);

        click(me.findViewById(R.id.btn_sure));
        confirm(R.id.tv_sure, "确定退出登录？");
        awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The default "x" proves the key is stored as an empty string rather than missing; the
        // account is kept for the next login.
        assertEquals("", SPUtils.get(main, "token", "x"));
        assertEquals("", SPUtils.get(main, "password", "x"));
        assertEquals(PRIMARY, SPUtils.get(main, "account", ""));
    }

    // rules and error paths

    @Test
    public void cancelledDialogsDoNothingAndAnOldVersionIsOfferedTheUpdateOnlyOnThisTab() {
        View me = openMe(PRIMARY);
        // Clears earlier started screens, so the later null check only sees what the cancelled
        // dialogs started.
        shadowOf(main).clearNextStartedActivities();
        click(me.findViewById(R.id.rel_service_call));
        confirm(R.id.tv_cancel, "拨打400-000-0000");
        click(me.findViewById(R.id.btn_sure));
        confirm(R.id.tv_cancel, "确定退出登录？");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        // Cancelling logout leaves the session token stored.
        assertFalse(((String) SPUtils.get(main, "token", "")).isEmpty());

        click(me.findViewById(R.id.rel_check_version));
        // Without the version override, the service offers 1.0.1 as a newer version in a dialog.
        await(() -> {
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
            return title != null && title.getText().toString().equals("新版本提醒 1.0.1");
        });

        // Asked again but left for another tab before the reply: no dialog comes up over that tab.
        int shown = ShadowDialog.getShownDialogs().size();
        // The dialog count is taken before this check; the tab switch happens before the reply is
        // handled.
        me.findViewById(R.id.rel_check_version).performClick();
        ((FragmentTabHost) main.findViewById(R.id.id_f_tabhost)).setCurrentTabByTag("工单");
        // Waits one second of wall-clock time, so the reply has time to arrive.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPointWithoutStatementsHidesThem() {
        // An account with a zero balance, for which the statements row is hidden.
        MyWalletActivity wallet = open(openMe("15845678901").findViewById(R.id.rel_my_wallet), MyWalletActivity.class);
        expect(wallet, R.id.tv_price, "￥0.00");
        assertEquals(View.GONE, vis(wallet, R.id.rel_zdmx));
    }

    @Test
    public void anExpiredSessionReturnsToLogin() {
        View me = openMe(PRIMARY);
        // Resetting the stub drops the session, so the wallet's first request is refused; the
        // wallet then starts login and finishes.
        server.reset();
        click(me.findViewById(R.id.rel_my_wallet));
        MyWalletActivity wallet = launch(MyWalletActivity.class, awaitStarted(main, MyWalletActivity.class));
        awaitStarted(wallet, LoginActivity.class);
        assertTrue(wallet.isFinishing());
    }

    // helpers

    private static Context ctx() {
        // The Robolectric application serves as context for intents, broadcasts and views.
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in, opens the main screen on the Me tab and waits for the profile; returns the tab's view. */
    private View openMe(String account) {
        // The signed-in intent from signIn starts the main screen; the result is kept in `main`
        // for open() and later checks.
        main = launch(MainActivity.class, signIn(account, "123456"));
        // Robolectric's TabHost keeps the tab indicators off screen, so the tab is chosen by its tag.
        ((FragmentTabHost) main.findViewById(R.id.id_f_tabhost)).setCurrentTabByTag("我的");
        // Idling runs the pending fragment transaction, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("我的");
        // A non-empty name shows the profile reply has been applied.
        await(() -> me.getView() != null && text(me.getView(), R.id.tv_name).length() > 0);
        return me.getView();
    }

    /** Opens the screen that clicking the row starts, as the app builds it, and waits for its reply. */
    private <T extends Activity> T open(View row, Class<T> type) {
        // Waits on `main` for the start, so it only suits rows on the main screen.
        click(row);
        T screen = launch(type, awaitStarted(main, type));
        // Only screens with a StatusLayout content view wait for a reply; others return at once.
        if (screen.findViewById(R.id.ll_content) != null) {
            awaitContent(screen);
        }
        return screen;
    }

    /**
     * Opens the primary's wallet, then its statements, and returns once the first month's reply is
     * shown.
     */
    private FlowActivity openFlow() {
        MyWalletActivity wallet = open(openMe(PRIMARY).findViewById(R.id.rel_my_wallet), MyWalletActivity.class);
        click(wallet, R.id.rel_zdmx);
        FlowActivity flow = launch(FlowActivity.class, awaitStarted(wallet, FlowActivity.class));
        awaitContent(flow);
        return flow;
    }

    /** Waits until the screen's StatusLayout shows its content (ll_content): its reply has arrived. */
    private static void awaitContent(Activity a) {
        await(() -> vis(a, R.id.ll_content) == View.VISIBLE);
    }

    private static void push(String title, String content) {
        // Builds a push message and broadcasts the intent the push receiver handles, then idles
        // the main looper so the receiver's work runs.
        MiPushMessage message = new MiPushMessage();
        message.setTitle(title);
        message.setContent(content);
        ctx().sendBroadcast(PushMessageReceiver.messageIntent(ctx(), message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(int button, String message) {
        // Uses the most recent dialog, checks its message text, taps the given button and requires
        // the dialog to close.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.tv_content));
        click(dialog.findViewById(button));
        assertFalse(dialog.isShowing());
    }

    /** Asserts the texts of views: pairs of view id and expected text, in the activity or view. */
    private static void expect(Object root, Object... idsAndTexts) {
        // Arguments must alternate Integer id and expected text; a non-Integer id fails the cast.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(root, (Integer) idsAndTexts[i]));
        }
    }

    private static View find(Object root, int id) {
        // For an activity, the search starts at its window's decor view.
        return (root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root).findViewById(id);
    }

    private static int vis(Object root, int id) {
        return find(root, id).getVisibility();
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /** The child of the group whose text view id shows the text. */
    private static View child(ViewGroup group, int id, String value) {
        // Each child must contain a TextView with the id; the first child whose text matches is
        // returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text(group.getChildAt(i), id).equals(value)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no " + value);
    }

    private static void awaitRows(RecyclerView list, int n) {
        // After the count matches, row() lays the list out so its rows exist for later getChildAt
        // calls.
        await(() -> list.getAdapter().getItemCount() == n);
        row(list, 0);
    }

    private static View row(RecyclerView list, int i) {
        // Measures and lays out at 1080×8000, so the rows that fit that height are bound as
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(i);
    }

    /** The statement entries of the list (not its month headers). */
    private static int bills(ListView list) {
        // Counts ITEM entries and skips SECTION headers.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += ((Item) list.getAdapter().getItem(i)).type == Item.ITEM ? 1 : 0;
        }
        return n;
    }

    /** The value of a key in the last request body sent to the path. */
    private static String sent(String path, String key) {
        // The key must be present in the last body sent to that path, or get() returns null.
        return server.lastBody(path).get(key).getAsString();
    }

    private static String requestedMonth() {
        // Pads the month to two digits, so year 2025 and month "7" give "2025-07", which can be
        // compared with month(days).
        return String.format("%s-%02d", sent(MONTH_DETAIL, "year"), Integer.parseInt(sent(MONTH_DETAIL, "month")));
    }

    private static Calendar daysAgo(int days) {
        // Calendar.add rolls back across month and year boundaries.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** "yyyy-MM" of the day the given number of days ago. */
    private static String month(int days) {
        return new SimpleDateFormat("yyyy-MM").format(daysAgo(days).getTime());
    }

    /** Calendar months from the month of that day to this one, both counted. */
    private static int monthsSince(int days) {
        // MONTH is zero-based, but only the difference is used. For example, in January 2026 with
        // the day in November 2025: 12 + 0 − 10 + 1 = 3.
        Calendar then = daysAgo(days);
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH) + 1;
    }

    /** Seed statement entries (stubs/server/resources/seed.json: days ago, and 22 yesterday) in that day's month. */
    private static int rowsOfMonth(int days) {
        // Yesterday contributes 22 entries when the target month is yesterday's; each listed seed
        // day in the same month then adds one. For example, if days 1, 8 and 12 share a month,
        // rowsOfMonth(1) is 24.
        int n = month(days).equals(month(1)) ? 22 : 0;
        for (int d : new int[]{80, 75, 45, 44, 33, 32, 28, 20, 12, 8}) {
            n += month(d).equals(month(days)) ? 1 : 0;
        }
        return n;
    }

    /** Pulls the refresh layout up with the list at its bottom, as a user loads more. */
    private static void pullUp(View layout, RecyclerView list) {
        // Scrolls to the last row first, so the upward pull reads as loading more; idling applies
        // the scroll before the drag.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(layout, 350, 30);
    }

    /** One finger drag from the bottom of the list to its top; false, to keep an await going. */
    private static boolean dragUp(ListView list) {
        // Drags from 5 px above the list's bottom to 5 px from its top.
        return drag(list, list.getHeight() - 5, 5);
    }

    private static boolean drag(View view, int fromY, int toY) {
        // DOWN at fromY, then MOVEs every 20 px, 10 ms apart, while above toY, then UP 500 ms
        // after the last move. For 350→30 that is 15 moves, from 330 down to 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int y = fromY - 20; y > toY; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Always false, so an await keeps calling it until its other condition holds.
        return false;
    }
}

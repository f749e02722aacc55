/*
 * Robolectric tests for the new-style and old-style order detail screens and the action screens
 * they start: appointment, arrival, pending, exception, calls, dispatch and log. Each test is
 * checked against the stub service's replies and the request bodies recorded in `server`. Some
 * tests launch the main screen signed in and tap a row in one of the work-order tab's child
 * fragment lists; openRow returns the captured intent, which launch then builds. Others sign in
 * and launch a screen directly with the order() extras. Helpers lay RecyclerViews out at a fixed
 * size so rows exist as children, and await polls until asynchronous replies update the views.
 */
package com.zaldatia.kkl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zaldatia.kkl.ui.activity.DispatchActivity;
import com.zaldatia.kkl.ui.activity.ExceptionActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;
import com.zaldatia.kkl.ui.activity.MeetTimeActivity;
import com.zaldatia.kkl.ui.activity.NewOrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderLogActivity;
import com.zaldatia.kkl.ui.fragment.OrderHandleNoFragment;
import com.zaldatia.kkl.ui.fragment.OrderMeettingFragment;
import com.zaldatia.kkl.ui.fragment.OrderStopFragment;
import com.zaldatia.kkl.ui.fragment.OrderWaitFragment;
import com.zaldatia.kkl.utils.DateUtils;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order detail screens and their actions. */
public class OrderDetailTest extends ServiceCase {

    /**
     * Milliseconds in one day, used to shift the current time to yesterday, tomorrow or eight days
     * ahead.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void viewNewStyleOrder() {
        MainActivity main = mainAs("13812345678");
        // The detail class is chosen by the test to match the style the app starts for that order.
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, openRow(main, OrderWaitFragment.class, "KKL2507300033"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300033");
        assertEquals("净水器安装", text(detail, R.id.tv_beizhu_text));
        assertEquals("高先生", text(detail, R.id.tv_name));
        assertEquals("15912340033", text(detail, R.id.tv_phone));
        assertEquals("安装", text(detail, R.id.tv_type));
        assertEquals("无", text(detail, R.id.tv_parts_status));
        assertEquals("净水器 沁园 安装(保内) 1台", text(detail, R.id.tv_serv).trim());
        // Exception and rating tags are shown; the stopped, complaint and urgent tags are hidden.
        assertTrue(shown(detail, R.id.tv_yichang) && shown(detail, R.id.tv_keping));
        assertFalse(shown(detail, R.id.tv_tingzhi) || shown(detail, R.id.tv_tousu) || shown(detail, R.id.tv_jiaji));
        LinearLayout photos = detail.findViewById(R.id.ll_photo);
        // One product entry, whose photo grid has three cells.
        assertEquals(1, photos.getChildCount());
        assertEquals("净水器", ((TextView) photos.getChildAt(0).findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals(3, ((android.widget.GridView) photos.getChildAt(0).findViewById(R.id.gridView)).getAdapter().getCount());
        // another engineer's order, already rated by the customer: no actions, but the fee panel for the primary
        assertFalse(shown(detail, R.id.btn_sure_arr) || shown(detail, R.id.btn_finish) || shown(detail, R.id.iv_help));
        // Tapping the price row expands the fee panel.
        click(detail, R.id.rel_price);
        assertTrue(shown(detail, R.id.ll_price));
        assertEquals("￥80.0", text(detail, R.id.tv_service_price));

        // A pull-down refresh must send exactly one more detail request.
        int loads = count("api/order/detailNew");
        pullDown(detail.findViewById(R.id.smartRefreshLayout));
        await(() -> count("api/order/detailNew") == loads + 1);
    }

    @Test
    public void viewOldStyleOrder() {
        MainActivity main = mainAs("13812345678");
        OrderDetailActivity detail = launch(OrderDetailActivity.class, openRow(main, OrderWaitFragment.class, "KKL2507300032"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300032");
        assertEquals("何女士", text(detail, R.id.tv_name));
        assertEquals("维修", text(detail, R.id.tv_type));
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount()); // two photos and the add cell
        assertTrue(shown(detail, R.id.btn_finish));
        assertFalse(shown(detail, R.id.btn_meet_time));
        assertEquals("￥80.0", text(detail, R.id.tv_sum_price));
    }

    @Test
    public void setAppointmentFromTheDetail() {
        MainActivity main = mainAs("13812345678");
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300001"));
        // The order starts without an appointment.
        awaitText(detail, R.id.tv_meet_time, "未预约");
        click(detail, R.id.btn_meet_time);
        MeetTimeActivity meet = launch(MeetTimeActivity.class, awaitStarted(detail, MeetTimeActivity.class));
        click(meet, R.id.rel_meet_time);
        PopupWindow pop = latestPopup();
        ((NumberPicker) pop.getContentView().findViewById(R.id.pop_picker_day)).setValue(1);
        ((NumberPicker) pop.getContentView().findViewById(R.id.pop_picker_slot)).setValue(1);
        click(pop.getContentView().findViewById(R.id.btn_pop_address_enter));
        String tomorrow = DateUtils.timesTampToStringOfLongYear(System.currentTimeMillis() + DAY);
        assertEquals(tomorrow + " 17:00", text(meet, R.id.tv_meet_time));
        click(meet, R.id.btn_sure);
        awaitToast("预约成功");
        assertTrue(meet.isFinishing());
        long when = DateUtils.dateToTimesTamp(tomorrow + " 17:00");
        // The request carries the picked local date-time as a millisecond timestamp.
        assertEquals(when, server.lastBody("api/order/setAppointmentDate").get("appointmentDate").getAsLong());
        // The detail reloads and shows the new time formatted from that timestamp.
        awaitText(detail, R.id.tv_meet_time, DateUtils.timesTampToString(String.valueOf(when)));
        // After booking, the unbooked list settles at 3 rows and the booked list at 4.
        awaitRows(list(main, OrderHandleNoFragment.class), 3);
        awaitRows(list(main, OrderMeettingFragment.class), 4);
    }

    @Test
    public void confirmArrival() {
        MainActivity main = mainAs("13812345678");
        OrderDetailActivity unbooked = launch(OrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300004"));
        awaitText(unbooked, R.id.tv_meet_time, "未预约");
        click(unbooked, R.id.btn_sure_arr);
        // Without an appointment, arrival is refused with a toast before any dialog.
        assertEquals("请先设置预约时间", ShadowToast.getTextOfLatestToast());

        OrderDetailActivity detail = launch(OrderDetailActivity.class, openRow(main, OrderMeettingFragment.class, "KKL2507300012"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300012");
        assertTrue(shown(detail, R.id.btn_sure_arr));
        assertFalse(shown(detail, R.id.btn_finish));
        click(detail, R.id.btn_sure_arr);
        confirmDialog("是否确认上门？");
        // After confirming, one visit entry appears and the buttons swap from arrival to finish.
        await(() -> ((LinearLayout) detail.findViewById(R.id.ll_service_item)).getChildCount() == 1);
        assertTrue(shown(detail, R.id.btn_finish));
        assertFalse(shown(detail, R.id.btn_sure_arr));
        assertEquals("第1次上门", ((TextView) ((LinearLayout) detail.findViewById(R.id.ll_service_item)).getChildAt(0)
                .findViewById(R.id.tv_service_time)).getText().toString());

        // a new-style order: the visit can't be confirmed twice either
        NewOrderDetailActivity newStyle = launch(NewOrderDetailActivity.class, order("30011"));
        awaitText(newStyle, R.id.tv_order_number, "KKL2507300011");
        click(newStyle, R.id.btn_sure_arr);
        confirmDialog("是否确认上门？");
        await(() -> ((LinearLayout) newStyle.findViewById(R.id.ll_service_item)).getChildCount() > 0);
        assertFalse(shown(newStyle, R.id.btn_sure_arr));
    }

    @Test
    public void setOrderPending() {
        MainActivity main = mainAs("13812345678");
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300001"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300001");
        // help() leaves the started intent queued; the pending form is started with type 1.
        ExceptionActivity form = launch(ExceptionActivity.class, help(detail, R.id.tv_stop));
        assertEquals(1, form.getIntent().getIntExtra("type", 0));
        // The form first shows the first reason from the service.
        awaitText(form, R.id.tv_text, "用户不在家");
        click(form, R.id.rel_option);
        RecyclerView reasons = latestPopup().getContentView().findViewById(R.id.recyclerView);
        // The popup list must be laid out before its rows can be tapped.
        layout(reasons);
        assertEquals(4, reasons.getAdapter().getItemCount());
        click(reasons.getChildAt(1));
        assertEquals("等待配件", text(form, R.id.tv_text));
        click(form, R.id.rel_meet_time);
        PopupWindow pop = latestPopup();
        ((NumberPicker) pop.getContentView().findViewById(R.id.pop_picker_date)).setValue(2);
        click(pop.getContentView().findViewById(R.id.btn_pop_address_enter));
        String picked = text(form, R.id.tv_meet_time);
        assertTrue(picked.endsWith(" 08:00"));
        click(form, R.id.btn_sure);
        await(form::isFinishing);
        // The chosen reason is sent as pendingType 5, with the picked time as a timestamp.
        assertEquals("5", server.lastBody("api/order/setPengding").get("pendingType").getAsString());
        assertEquals((long) DateUtils.dateToTimesTamp(picked), server.lastBody("api/order/setPengding").get("appointmentDate").getAsLong());
        // The detail then shows the stopped tag, and the stopped list settles at 3 rows.
        await(() -> shown(detail, R.id.tv_tingzhi));
        awaitRows(list(main, OrderStopFragment.class), 3);
    }

    @Test
    public void reportException() {
        MainActivity main = mainAs("13812345678");
        OrderDetailActivity detail = launch(OrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300004"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300004");
        // The exception tag starts hidden for this order.
        assertFalse(shown(detail, R.id.tv_yichang));
        ExceptionActivity form = launch(ExceptionActivity.class, help(detail, R.id.tv_ycfk));
        awaitText(form, R.id.tv_text, "用户信息错误");
        click(form, R.id.btn_sure);
        // A description is required before anything is sent.
        assertEquals("请先填写问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_content)).setText("用户电话停机");
        click(form, R.id.btn_sure);
        await(form::isFinishing);
        // The typed description is sent as remarks.
        assertEquals("用户电话停机", server.lastBody("api/order/setAbnormal").get("remarks").getAsString());
        await(() -> shown(detail, R.id.tv_yichang));
    }

    @Test
    public void callTheCustomerAndCustomerService() {
        MainActivity main = mainAs("13812345678");
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300001"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300001");
        click(detail, R.id.iv_call);
        confirmDialog("确认拨打号码？");
        // Confirming dials the customer's number and also logs the call with the service by order
        // id.
        assertEquals("tel:13512340001", shadowOf(detail).getNextStartedActivity().getData().toString());
        await(() -> server.calls().contains("api/order/callUser"));
        assertEquals("30001", server.lastBody("api/order/callUser").get("orderId").getAsString());

        // The customer-service help entry dials directly, with no dialog.
        help(detail, R.id.tv_kkl);
        assertEquals("tel:4008123456", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    @Test
    public void dispatchToSubEngineer() {
        MainActivity main = mainAs("13812345678");
        View row = row(list(main, OrderHandleNoFragment.class), "KKL2507300001");
        TextView paidan = row.findViewById(R.id.tv_paidan);
        assertEquals("派单", paidan.getText().toString());
        click(paidan);
        DispatchActivity dispatch = launch(DispatchActivity.class, awaitStarted(main, DispatchActivity.class));
        RecyclerView engineers = dispatch.findViewById(R.id.recyclerView);
        // One sub-engineer is offered, with rating and dispatch count from the service.
        awaitRows(engineers, 1);
        View li = engineers.getChildAt(0);
        assertEquals("李明", ((TextView) li.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(4.4f, ((RatingBar) li.findViewById(R.id.rating_bar)).getRating(), 0.01);
        assertEquals("3", ((TextView) li.findViewById(R.id.tv_dispatch_number)).getText().toString());
        click(li.findViewById(R.id.ll_root));
        confirmDialog("确认派单给 李明？");
        awaitToast("派单成功");
        assertTrue(dispatch.isFinishing());
        // The chosen engineer's id is sent with the plan.
        assertEquals("1002", server.lastBody("api/order/servicePlan").get("engineerId").getAsString());
        // After the list refreshes, the row's action label changes from dispatch to reassign.
        await(() -> "改派".equals(((TextView) row(list(main, OrderHandleNoFragment.class), "KKL2507300001")
                .findViewById(R.id.tv_paidan)).getText().toString()));
    }

    @Test
    public void viewOrderLog() {
        MainActivity main = mainAs("13812345678");
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300001"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300001");
        click(detail, R.id.iv_call);
        confirmDialog("确认拨打号码？");
        await(() -> server.calls().contains("api/order/callUser"));
        // Takes the queued dial intent off, so the log screen becomes the next started one.
        shadowOf(detail).getNextStartedActivity();
        click(detail, R.id.btn_log);
        OrderLogActivity log = launch(OrderLogActivity.class, awaitStarted(detail, OrderLogActivity.class));
        awaitText(log, R.id.tv_order_number, "KKL2507300001");
        RecyclerView logs = log.findViewById(R.id.recyclerView);
        awaitRows(logs, 2);
        // The call just made is the newest log entry, credited to the signed-in user.
        assertEquals("联系用户", ((TextView) logs.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals("操作人：张建国", ((TextView) logs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void appointmentTimeLimitsAndRefusals() {
        // Only a session is needed; the screen is launched directly.
        signIn("13812345678", "123456");
        MeetTimeActivity meet = launch(MeetTimeActivity.class, order("30001"));
        TextView time = meet.findViewById(R.id.tv_meet_time);
        // Yesterday at 22:00 is refused as earlier than now.
        time.setText(DateUtils.timesTampToStringOfLongYear(System.currentTimeMillis() - DAY) + " 22:00");
        click(meet, R.id.btn_sure);
        assertEquals("预约时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        // Eight days ahead is refused as more than seven days out; neither case sends a request.
        time.setText(DateUtils.timesTampToStringOfLongYear(System.currentTimeMillis() + 8 * DAY) + " 12:00");
        click(meet, R.id.btn_sure);
        assertEquals("预约时间超7天,请选择停滞！", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("api/order/setAppointmentDate"));

        // the service refuses a closed order: its message shows and the screen stays
        MeetTimeActivity closed = launch(MeetTimeActivity.class, order("30061"));
        ((TextView) closed.findViewById(R.id.tv_meet_time)).setText(
                DateUtils.timesTampToStringOfLongYear(System.currentTimeMillis() + DAY) + " 12:00");
        // Here the service itself refuses; its message is toasted and the screen stays open.
        click(closed, R.id.btn_sure);
        awaitToast("工单已完工,不能操作");
        assertFalse(closed.isFinishing());
    }

    @Test
    public void subEngineerGetsTheActionsOfHisOrderButNoFees() {
        // Sub-engineer account: the actions on his own order show, but the fee row and amount do
        // not.
        MainActivity main = mainAs("13923456789");
        OrderDetailActivity detail = launch(OrderDetailActivity.class, openRow(main, OrderHandleNoFragment.class, "KKL2507300002"));
        awaitText(detail, R.id.tv_order_number, "KKL2507300002");
        assertTrue(shown(detail, R.id.btn_sure_arr) && shown(detail, R.id.iv_help));
        assertFalse(shown(detail, R.id.rel_price) || shown(detail, R.id.tv_es_amount));
        Spanned serv = (Spanned) ((TextView) detail.findViewById(R.id.tv_serv)).getText();
        // Only the out-of-warranty marker in the service text carries a colour span.
        ForegroundColorSpan[] red = serv.getSpans(0, serv.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals("(保外)", serv.subSequence(serv.getSpanStart(red[0]), serv.getSpanEnd(red[0])).toString());
    }

    @Test
    public void exceptionFormFollowsTheServiceReply() {
        signIn("13812345678", "123456");
        // an unknown order: the message shows and the form stays
        ExceptionActivity form = launch(ExceptionActivity.class, order("39999").putExtra("type", 2));
        awaitText(form, R.id.tv_text, "用户信息错误");
        ((EditText) form.findViewById(R.id.et_content)).setText("用户拒绝");
        click(form, R.id.btn_sure);
        awaitToast("工单不存在");
        assertFalse(form.isFinishing());
        // a closed order (40002): the message shows and the form closes
        form = launch(ExceptionActivity.class, order("30061").putExtra("type", 2));
        awaitText(form, R.id.tv_text, "用户信息错误");
        ((EditText) form.findViewById(R.id.et_content)).setText("用户拒绝");
        click(form, R.id.btn_sure);
        awaitToast("工单已完工,不能操作");
        assertTrue(form.isFinishing());
        // no reason left once type 1 drops the first: no crash, none is chosen and the form asks for one
        JsonArray first = new JsonArray();
        // Keeps only the first type-1 reason in the stub options.
        first.add(options().getAsJsonArray("1").get(0));
        options().add("1", first);
        Throwable[] crash = new Throwable[1];
        // Routes errors reaching RxJava's global handler into `crash`, so a swallowed failure
        // would still fail the test.
        RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        ExceptionActivity none = launch(ExceptionActivity.class, order("30001").putExtra("type", 1));
        await(() -> shown(none, R.id.ll_content));
        // Restores the default handler before the assertions, so a failure here cannot leak into
        // other tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(null, crash[0]);
        click(none, R.id.btn_sure);
        // With no reason selected, submitting asks for a type.
        assertEquals("请先选择类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionLeadsToLogin() {
        signIn("13812345678", "123456");
        // Resetting the stub drops the session; the detail's first request sends the user to login
        // and finishes the screen.
        server.reset();
        NewOrderDetailActivity detail = launch(NewOrderDetailActivity.class, order("30001"));
        awaitStarted(detail, LoginActivity.class);
        assertTrue(detail.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The extras the app puts for an order's screens. */
    private static Intent order(String orderId) {
        // Extras the order screens read: order id and a fixed quarter value.
        return new Intent().putExtra("orderId", orderId).putExtra("quarter", "20253");
    }

    /**
     * Signs in and launches the main screen from the intent signIn returns.
     */
    private static MainActivity mainAs(String account) {
        return launch(MainActivity.class, signIn(account, "123456"));
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        // Searches the child fragments of the work-orders tab for the first of the given type; its
        // view must already exist.
        Fragment work = main.getSupportFragmentManager().findFragmentByTag("工单");
        for (Fragment f : work.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + type);
    }

    private static void layout(RecyclerView list) {
        // Exact width 1080 and at most 8000 high, so each pass rebinds the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
    }

    private static void awaitRows(RecyclerView list, int n) {
        await(() -> {
            layout(list);
            // Requires both the adapter count and the laid-out children to equal n, so the rows
            // can be read right after.
            return list.getAdapter().getItemCount() == n && list.getChildCount() == n;
        });
    }

    private static View row(RecyclerView list, String orderNo) {
        // A one-slot array carries the match out of the lambda; if several rows match, the last
        // one wins.
        View[] found = new View[1];
        await(() -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView no = list.getChildAt(i).findViewById(R.id.tv_order_number);
                if (orderNo.equals(no.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the order's row in a work-order list; returns the intent of the detail it opens. */
    private static Intent openRow(MainActivity main, Class<? extends Fragment> type, String orderNo) {
        // Fails unless the tap started a screen, and takes that intent off the queue.
        click(row(list(main, type), orderNo).findViewById(R.id.ll_root));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    /** Opens the help popup of a detail screen and taps one of its entries. */
    private static Intent help(Activity detail, int entry) {
        View helpIcon = detail.findViewById(R.id.iv_help);
        // The help icon must be visible; hidden help fails the assertion.
        assertTrue(helpIcon.getVisibility() == View.VISIBLE);
        click(helpIcon);
        click(latestPopup().getContentView().findViewById(entry));
        // peek leaves the intent queued, so the call test can still read the dial with
        // getNextStartedActivity.
        return shadowOf(detail).peekNextStartedActivity();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void confirmDialog(String message) {
        // Unlike the Me-tab confirm, this does not check that the dialog closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        click(dialog.findViewById(R.id.tv_sure));
    }

    private static void pullDown(View layout) {
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN at y 200, then 10 MOVEs from 230 to 500 in steps of 30, then UP at 500, all at x
        // 500.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 200, 0));
        for (int y = 230; y <= 500; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 500, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int count(String path) {
        // How many times the path appears among the recorded service calls.
        return Collections.frequency(server.calls(), path);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void awaitText(Activity a, int id, String expected) {
        // Polls until the view's text equals the expected text, as replies arrive asynchronously.
        await(() -> expected.equals(text(a, id)));
    }
}

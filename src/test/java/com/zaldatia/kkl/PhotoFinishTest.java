/*
 * End-to-end Robolectric tests that drive the order screens against the local HTTP service reset
 * before each test, covering completion photos, the product SN scan and closing an order. Each
 * test except the last signs in first, launches screens with intents, taps views, and hands
 * camera, gallery and scanner results back by hand through shadowOf(...).receiveResult. Assertions
 * read both the views and the JSON bodies the service recorded (server.lastBody, server.calls).
 * Shared state is the static server and the kkl.baseUrl property, which some tests repoint at a
 * dead port; the base class's @Before sets it back. The helpers at the end lay out RecyclerViews
 * so their rows exist, play the image picker round trip and build a barcode preview frame.
 */
package com.zaldatia.kkl;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zaldatia.kkl.adapter.FinishAdapter;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.ui.activity.FinishActivity;
import com.zaldatia.kkl.ui.activity.HistoryOrderActivity;
import com.zaldatia.kkl.ui.activity.ImagePreviewDelActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;
import com.zaldatia.kkl.ui.activity.MeetTimeActivity;
import com.zaldatia.kkl.ui.activity.NewOrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderDetailActivity;
import com.zaldatia.kkl.ui.activity.PostPhotoActivity;
import com.zaldatia.kkl.ui.activity.ScannerActivity;
import com.zaldatia.kkl.utils.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completion photos, the product SN scan and finishing an order. */
public class PhotoFinishTest extends ServiceCase {

    /**
     * Order 30022 has two products, so the post-photo button first shows a product chooser.
     * Uploading slot 1 before slot 0 shows that the first upload carries no uniqueId and the
     * second carries a nonzero one. The group tapped at the end reopens PostPhotoActivity with
     * that same id.
     */
    @Test
    public void takePhotosForAProductOfANewStyleOrder() throws Exception {
        signIn("13812345678", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30022");
        click(detail, R.id.rel_post_photo);
        ListView products = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Index 1 of the chooser is the product that the opened screen then shows as its name.
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("燃气灶", products.getAdapter().getItem(1));
        pickItem(1);
        PostPhotoActivity post = launch(PostPhotoActivity.class, awaitStarted(detail, PostPhotoActivity.class));
        assertEquals("燃气灶", text(post.findViewById(R.id.tv_product_name)));
        // Without measure and layout, a Robolectric RecyclerView has no children, so getChildAt
        // would return null.
        RecyclerView slots = laidOut(post.findViewById(R.id.recyclerView));
        assertEquals(2, slots.getAdapter().getItemCount());
        // No photo is uploaded yet, so scanning is refused with a toast.
        click(post, R.id.rel_scan);
        assertEquals("请先上传图片", ShadowToast.getTextOfLatestToast());

        // Tapping a slot opens the SelectDialog; its second entry goes through the same picker as
        // entry 0 without the camera action that entry 0 is shown to return below.
        click(slots.getChildAt(1));
        pickItem(1);
        answerPicker(post, imageFile("code.png"));
        // The slot's close icon turns visible only once the upload has answered.
        await(slotFilled(post, 1));
        JsonObject first = server.lastBody("api/order/uploadFinishPicNew");
        assertEquals("C02", first.get("pictureCode").getAsString());
        assertFalse(first.has("uniqueId"));

        // The list is fetched and laid out again so child 0 reflects the adapter as rebound after
        // the first upload.
        click(laidOut(post.findViewById(R.id.recyclerView)).getChildAt(0));
        pickItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerPicker(post, imageFile("whole.png")));
        await(slotFilled(post, 0));
        // The second upload of the same product carries a group id, nonzero, which the tap on the
        // group returns below.
        long uniqueId = server.lastBody("api/order/uploadFinishPicNew").get("uniqueId").getAsLong();
        assertTrue(uniqueId != 0);

        post.onBackPressed();
        View group = awaitGroups(detail, 1).getChildAt(0);
        assertEquals("燃气灶", text(group.findViewById(R.id.tv_product_name)));
        GridView grid = group.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid items are URL strings served by the local service, so the stored bytes can be read
        // back directly.
        byte[] served = new URL((String) grid.getAdapter().getItem(0)).openStream().readAllBytes();
        // The picked files are PNGs (starting 0x89), so a leading FF D8 shows the app re-encoded
        // the image as JPEG before uploading.
        assertTrue("compressed to JPEG", (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
        click(group.findViewById(R.id.rel_parent));
        // getLongExtra defaults to 0, so a missing extra fails the same way as a wrong id.
        assertEquals(uniqueId, awaitStarted(detail, PostPhotoActivity.class).getLongExtra("uniqueId", 0));
    }

    /**
     * Order 30021 starts with one saved group of three slots, and while it exists the post-photo
     * button is disabled. Deleting slot 0 goes through a confirm dialog, then the detail ends with
     * no groups and the button enabled again.
     */
    @Test
    public void deleteAPhotoOfASavedGroup() {
        signIn("13812345678", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30021");
        assertFalse(detail.findViewById(R.id.rel_post_photo).isEnabled());
        PostPhotoActivity post = openFirstGroup(detail);
        RecyclerView slots = laidOut(post.findViewById(R.id.recyclerView));
        assertEquals(3, slots.getAdapter().getItemCount());
        click(slots.getChildAt(0).findViewById(R.id.iv_close));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        awaitToast("删除成功");
        // The same 80001 is sent when saving the SN of this order's group in the scan test, so the
        // delete names the group by its id.
        assertEquals(80001L, server.lastBody("api/order/deleteFinishPicNew").get("uniqueId").getAsLong());
        // After the delete, slot 0 shows no close icon, meaning it is empty again.
        assertEquals(View.GONE, laidOut(post.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_close).getVisibility());

        click(post, R.id.iv_back);
        // Back on the detail, the list reloads and no group remains.
        awaitGroups(detail, 0);
        assertTrue(detail.findViewById(R.id.rel_post_photo).isEnabled());
    }

    /**
     * The camera permission and a back-facing CameraInfo must exist before ScannerActivity starts,
     * or no camera can be opened. A cancelled scan returns RESULT_CANCELED; a decoded frame
     * returns the text as SCAN_RESULT, and only PostPhotoActivity saves it.
     */
    @Test
    public void scanTheProductSn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        signIn("13812345678", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30021");
        PostPhotoActivity post = openFirstGroup(detail);

        click(post, R.id.rel_scan);
        // The intent of the first scan request is kept and used when handing both results back to
        // PostPhotoActivity.
        Intent scan = awaitStarted(post, ScannerActivity.class);
        ScannerActivity cancelled = launch(ScannerActivity.class, scan);
        click(cancelled, R.id.iv_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        shadowOf(post).receiveResult(scan, Activity.RESULT_CANCELED, null);

        click(post, R.id.rel_scan);
        ScannerActivity scanner = launch(ScannerActivity.class, awaitStarted(post, ScannerActivity.class));
        SurfaceView preview = scanner.findViewById(R.id.surfaceView);
        // The fake SurfaceHolder never creates a surface, so each registered callback is told by
        // hand, which runs the scanner's camera setup.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The scanner keeps its camera in a private field; its preview size decides the frame's
        // dimensions, so the bytes match what the decoder expects.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview callback delivers the frame as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame("WH2025B7654321", size.width, size.height));
        await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("WH2025B7654321", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        // The scanner only returns the text; saving happens after PostPhotoActivity receives the
        // result.
        assertFalse(server.calls().contains("api/order/saveProductSN"));

        shadowOf(post).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        awaitToast("保存成功");
        assertEquals("WH2025B7654321", text(post.findViewById(R.id.tv_scan_result)));
        assertEquals(80001L, server.lastBody("api/order/saveProductSN").get("uniqueId").getAsLong());
    }

    /**
     * The old-style detail for order 30032 shows a photo grid of 3 cells; the counts below are
     * consistent with one trailing add cell: 3 at start, 5 after two uploads, and 4 once the
     * preview returns 3 photos.
     */
    @Test
    public void photosOfAnOldStyleOrder() throws Exception {
        signIn("13812345678", "123456");
        OrderDetailActivity detail = openDetail(OrderDetailActivity.class, "30032");
        RecyclerView grid = laidOut(detail.findViewById(R.id.recyclerView));
        assertEquals(3, grid.getAdapter().getItemCount());
        click(grid.getChildAt(2));
        pickItem(1);
        // The app sets the picker's limit to 6 before opening the gallery.
        assertEquals(6, ImagePicker.getInstance().getSelectLimit());
        answerPicker(detail, imageFile("a.png"), imageFile("b.png"));
        awaitToast("上传成功");
        awaitGridCount(detail, 5);

        click(laidOut(detail.findViewById(R.id.recyclerView)).getChildAt(0));
        Intent open = awaitStarted(detail, ImagePreviewDelActivity.class);
        // imageType 1 is the preview mode that offers delete and calls the service.
        assertEquals(1, open.getIntExtra("imageType", 0));
        ImagePreviewDelActivity preview = launch(ImagePreviewDelActivity.class, open);
        click(preview, R.id.btn_del);
        awaitToast("删除成功");
        // After one deletion the title shows the first of 3 remaining photos.
        assertEquals("1/3", text(preview.findViewById(R.id.tv_title)));
        click(preview, R.id.iv_back);
        assertEquals(ImagePicker.RESULT_CODE_BACK, shadowOf(preview).getResultCode());
        assertEquals(3, items(preview).size());
        // Passing a parceled copy makes the detail receive new objects as it would on a device,
        // not the list the preview still holds.
        shadowOf(detail).receiveResult(open, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        awaitGridCount(detail, 4);
    }

    /**
     * The order is first shown on the main list, then closed from FinishActivity. Choosing the
     * type at index 3 shows the remark box and makes a remark required. After closing, the detail
     * reloads, hides its finish button, and the order moves from the main list to the history.
     */
    @Test
    public void finishAnOrder() {
        Intent mainIntent = signIn("13812345678", "123456");
        MainActivity main = launch(MainActivity.class, mainIntent);
        awaitListed(main, "KKL2507300032", true);
        OrderDetailActivity detail = openDetail(OrderDetailActivity.class, "30032");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_finish).getVisibility());
        click(detail, R.id.btn_finish);
        Intent open = awaitStarted(detail, FinishActivity.class);
        FinishActivity finish = openFinish(open);
        RecyclerView types = laidOut(finish.findViewById(R.id.recyclerView));
        // The type at index 1 starts out checked.
        assertEquals(View.VISIBLE, types.getChildAt(1).findViewById(R.id.iv_img1).getVisibility());
        assertEquals(View.GONE, finish.findViewById(R.id.rel_desc).getVisibility());
        click(types.getChildAt(3).findViewById(R.id.rel));
        assertEquals(View.VISIBLE, finish.findViewById(R.id.rel_desc).getVisibility());
        click(finish, R.id.btn_sure);
        assertEquals("请先填写备注信息", ShadowToast.getTextOfLatestToast());
        // The empty remark is caught on the device, so appClose is never sent.
        assertFalse(server.calls().contains("api/order/appClose"));

        ((EditText) finish.findViewById(R.id.et_content)).setText("用户已搬家");
        // Detail loads are counted before submitting, so a larger count later proves the detail
        // reloaded.
        int detailLoads = count("api/order/detail");
        click(finish, R.id.btn_sure);
        await(finish::isFinishing);
        JsonObject body = server.lastBody("api/order/appClose");
        assertEquals("compeled_cancel", body.get("completeType").getAsString());
        assertEquals("用户已搬家", body.get("remarks").getAsString());
        await(() -> count("api/order/detail") > detailLoads);
        await(() -> detail.findViewById(R.id.btn_finish).getVisibility() == View.GONE);
        awaitListed(main, "KKL2507300032", false);
        awaitListed(launch(HistoryOrderActivity.class, new Intent(main, HistoryOrderActivity.class)), "KKL2507300032", true);
    }

    /**
     * A single-product new-style order skips the chooser and opens PostPhotoActivity with
     * productId 101 and uniqueId 0, the -1 default showing the extra is present. A completed
     * order's group opens nothing. An old-style order without an appointment ignores a tap on its
     * grid until MeetTimeActivity sets one.
     */
    @Test
    public void whoMayAddPhotosAndWhere() {
        signIn("13812345678", "123456");
        NewOrderDetailActivity single = openDetail(NewOrderDetailActivity.class, "30001");
        click(single, R.id.rel_post_photo);
        Intent direct = awaitStarted(single, PostPhotoActivity.class);
        assertEquals("101", direct.getStringExtra("productId"));
        assertEquals(0L, direct.getLongExtra("uniqueId", -1));

        NewOrderDetailActivity completed = openDetail(NewOrderDetailActivity.class, "30033");
        click(awaitGroups(completed, 1).getChildAt(0).findViewById(R.id.rel_parent));
        assertNull(shadowOf(completed).getNextStartedActivity());

        OrderDetailActivity notAppointed = openDetail(OrderDetailActivity.class, "30004");
        // getLatestDialog keeps returning the last dialog ever shown, so only an identity
        // comparison tells whether a new one appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        click(laidOut(notAppointed.findViewById(R.id.recyclerView)).getChildAt(0));
        assertTrue(before == ShadowDialog.getLatestDialog());
        // once an appointment is set, the detail reloads and the owner may add photos
        MeetTimeActivity meet = launch(MeetTimeActivity.class, orderIntent(MeetTimeActivity.class, "30004"));
        ((TextView) meet.findViewById(R.id.tv_meet_time)).setText(
                DateUtils.timesTampToStringOfLongYear(System.currentTimeMillis() + 24L * 3600 * 1000) + " 12:00");
        // The time entered is one day ahead (24 * 3600 * 1000 ms) at 12:00, set straight into the
        // label before submitting.
        click(meet, R.id.btn_sure);
        // The detail's meet time label leaves its not-appointed text once it has reloaded.
        await(() -> !"未预约".equals(text(notAppointed.findViewById(R.id.tv_meet_time))));
        before = ShadowDialog.getLatestDialog();
        click(laidOut(notAppointed.findViewById(R.id.recyclerView)).getChildAt(0));
        assertTrue(before != ShadowDialog.getLatestDialog());
    }

    /**
     * Order 30042's photos open in preview with imageType 3, which hides delete. The same intent
     * with imageType 2 deletes locally: the preview ends with no photos, finishes with
     * RESULT_CODE_BACK, and calls no service.
     */
    @Test
    public void previewOfLocalAndReadOnlyPhotos() {
        signIn("13812345678", "123456");
        OrderDetailActivity other = openDetail(OrderDetailActivity.class, "30042");
        click(laidOut(other.findViewById(R.id.recyclerView)).getChildAt(0));
        Intent readOnly = awaitStarted(other, ImagePreviewDelActivity.class);
        assertEquals(3, readOnly.getIntExtra("imageType", 0));
        assertEquals(View.GONE, launch(ImagePreviewDelActivity.class, readOnly).findViewById(R.id.btn_del).getVisibility());

        ImagePreviewDelActivity local = launch(ImagePreviewDelActivity.class, new Intent(readOnly).putExtra("imageType", 2));
        click(local, R.id.btn_del);
        local.findViewById(R.id.view_pager).measure(0, 0);
        assertTrue(local.isFinishing());
        assertEquals(ImagePicker.RESULT_CODE_BACK, shadowOf(local).getResultCode());
        assertTrue(items(local).isEmpty());
        assertFalse(server.calls().contains("api/order/deleteFinishPic"));
    }

    /**
     * Each order is refused before FinishActivity opens, with its own toast. The button is GONE,
     * but performClick still runs its listener, which shows the reason.
     */
    @Test
    public void finishIsRefusedWhileServicesPhotosOrPartsAreMissing() {
        signIn("13812345678", "123456");
        String[][] cases = {{"30012", "请先确认上门添加上门服务"}, {"30021", "请先上传完成照片！"},
                {"30023", "有配件申请未通过审核,请及时联系客服处理"}};
        for (String[] c : cases) {
            // Only 30012 is an old-style order; the other two open the new-style detail.
            Activity detail = c[0].equals("30012") ? openDetail(OrderDetailActivity.class, c[0]) : openDetail(NewOrderDetailActivity.class, c[0]);
            assertEquals(View.GONE, detail.findViewById(R.id.btn_finish).getVisibility());
            click(detail, R.id.btn_finish);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    /**
     * Opened directly with type 0, order 30021 is refused by the service and the screen stays
     * open. For 30031, tapping index 2 then 1 leaves only index 1 checked with no remark box, and
     * appClose sends compeled_all with an empty remark. A second close of the same order is
     * refused and the screen finishes.
     */
    @Test
    public void finishWithTheFirstTypeNeedsNoRemarksAndTheServiceMayRefuse() {
        signIn("13812345678", "123456");
        FinishActivity refused = openFinish(orderIntent(FinishActivity.class, "30021").putExtra("type", 0));
        click(refused, R.id.btn_sure);
        awaitToast("请先上传完成照片！");
        assertFalse(refused.isFinishing());

        Intent close = orderIntent(FinishActivity.class, "30031").putExtra("type", 0);
        FinishActivity finish = openFinish(close);
        RecyclerView types = laidOut(finish.findViewById(R.id.recyclerView));
        click(types.getChildAt(2).findViewById(R.id.rel));
        // The list is laid out again because the first tap rebinds the rows.
        click(laidOut(types).getChildAt(1).findViewById(R.id.rel));
        assertEquals(View.GONE, finish.findViewById(R.id.rel_desc).getVisibility());
        assertEquals(View.INVISIBLE, laidOut(types).getChildAt(2).findViewById(R.id.iv_img1).getVisibility());
        click(finish, R.id.btn_sure);
        await(finish::isFinishing);
        JsonObject body = server.lastBody("api/order/appClose");
        assertEquals("compeled_all", body.get("completeType").getAsString());
        assertEquals("", body.get("remarks").getAsString());

        FinishActivity again = openFinish(close);
        click(again, R.id.btn_sure);
        awaitToast("工单已完工,不能操作");
        assertTrue(again.isFinishing());

        // the types can't be loaded: the retry view shows instead of endless loading
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:9/");
        FinishActivity offline = launch(FinishActivity.class, close);
        await(() -> offline.findViewById(R.id.ll_retry).isShown());
    }

    /**
     * The base URL is changed only after the detail and group have loaded, so only the upload goes
     * to port 1 and fails. The loading dialog, read from a private field, must be shown first and
     * then hidden.
     */
    @Test
    public void aFailedUploadHidesTheLoadingDialog() throws Exception {
        signIn("13812345678", "123456");
        PostPhotoActivity post = openFirstGroup(openDetail(NewOrderDetailActivity.class, "30021"));
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:1/");
        // Child 2 is the third of the group's three slots.
        click(laidOut(post.findViewById(R.id.recyclerView)).getChildAt(2));
        pickItem(1);
        answerPicker(post, imageFile("late.png"));
        Dialog loading = ReflectionHelpers.getField(post, "loading");
        assertTrue(ShadowDialog.getShownDialogs().contains(loading));
        await(() -> !loading.isShowing());
    }

    /**
     * Building a second FinishAdapter over a one-item list must not change how the first, already
     * attached list draws its unchecked rows.
     */
    @Test
    public void aFinishAdapterKeepsItsChoicesWhenAnotherIsBuilt() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Gson parses leniently, so the unquoted keys and single-quoted values are read.
        List<ExceptionResult.DataBean> types = Arrays.asList(new Gson().fromJson("[{label:'a'},{label:'b'}]", ExceptionResult.DataBean[].class));
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new GridLayoutManager(ctx, 2));
        list.setAdapter(new FinishAdapter(ctx, types, Collections.singletonList(0)));
        new FinishAdapter(ctx, types.subList(0, 1), Collections.singletonList(0));
        assertEquals(View.INVISIBLE, laidOut(list).getChildAt(2).findViewById(R.id.iv_img1).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The extras the work-order lists (and the detail, for FinishActivity) put. */
    private static Intent orderIntent(Class<?> type, String orderId) {
        // Every detail test uses the quarter 20253 with its order id.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", orderId).putExtra("quarter", "20253");
    }

    /**
     * The detail has loaded once its order number text is non-empty.
     */
    private static <T extends Activity> T openDetail(Class<T> type, String orderId) {
        T activity = launch(type, orderIntent(type, orderId));
        await(() -> ((TextView) activity.findViewById(R.id.tv_order_number)).getText().length() > 0);
        return activity;
    }

    /** Taps the detail's first photo group, which opens PostPhotoActivity for it. */
    private static PostPhotoActivity openFirstGroup(Activity detail) {
        // awaitGroups fails on timeout unless exactly one group is listed.
        click(awaitGroups(detail, 1).getChildAt(0).findViewById(R.id.rel_parent));
        return launch(PostPhotoActivity.class, awaitStarted(detail, PostPhotoActivity.class));
    }

    /**
     * Waits until the adapter holds all 5 finish types from the service; a screen with another
     * count times out.
     */
    private static FinishActivity openFinish(Intent intent) {
        FinishActivity finish = launch(FinishActivity.class, intent);
        RecyclerView types = finish.findViewById(R.id.recyclerView);
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 5);
        return finish;
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static int count(String path) {
        // The service logs each call's path, so this counts repeated calls to one path.
        return Collections.frequency(server.calls(), path);
    }

    /** Taps an entry of the latest SelectDialog (拍照/相册, or the products). */
    private static void pickItem(int position) {
        // The row view is built fresh from the adapter, since the dialog's ListView may not be
        // laid out; idling runs whatever the click posts.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView view) {
        // Exactly 1080 wide and at most 4000 tall; rows that would fall below 4000 pixels are not
        // created as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    private static Callable<Boolean> slotFilled(Activity post, int position) {
        // Lays the list out again on every poll, because the row's close icon only changes once
        // the adapter rebinds.
        return () -> laidOut((RecyclerView) post.findViewById(R.id.recyclerView)).getChildAt(position)
                .findViewById(R.id.iv_close).getVisibility() == View.VISIBLE;
    }

    /** The detail's photo groups, once there are that many. */
    private static LinearLayout awaitGroups(Activity detail, int count) {
        LinearLayout groups = detail.findViewById(R.id.ll_photo);
        // Waits for an exact count, so more groups than expected also time out.
        await(() -> groups.getChildCount() == count);
        return groups;
    }

    private static void awaitGridCount(Activity detail, int count) {
        // The count includes every cell the adapter reports, not only photos.
        await(() -> ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == count);
    }

    /** Waits until the order number is (or is no longer) shown in any list of the screen. */
    private static void awaitListed(Activity activity, String orderNo, boolean shown) {
        // Scans the whole window, so both the main list and the history list can be checked with
        // the same helper.
        await(() -> orderNumbers(activity.getWindow().getDecorView()).contains(orderNo) == shown);
    }

    /**
     * Depth-first walk that lays out each RecyclerView before reading its children, so rows exist,
     * and collects the text of each view with the order number id.
     */
    private static List<String> orderNumbers(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof RecyclerView) {
            laidOut((RecyclerView) view);
        }
        if (view instanceof TextView && view.getId() == R.id.tv_order_number) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition ends it at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(orderNumbers(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A small PNG made on the device, as the camera or gallery would hand it over. */
    private static File imageFile(String name) throws Exception {
        // A 64 x 48 solid-colour bitmap keeps each upload small; a name used twice overwrites the
        // earlier file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the caller started (camera or gallery) with the files; returns the device action. */
    private static String answerPicker(Activity caller, File... files) throws Exception {
        // ImageGridActivity, started by the caller, itself starts the camera or gallery for
        // result; that request is answered here and the grid's result is forwarded to the caller.
        // At least one file is required, since files[0] is always read.
        Intent request = awaitStarted(caller, ImageGridActivity.class);
        ImageGridActivity grid = launch(ImageGridActivity.class, request);
        Intent device = shadowOf(grid).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        // For the camera the app supplies an output Uri; the first file is copied there and the
        // data is null, as a camera writing to EXTRA_OUTPUT returns.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(device.getAction())) {
            Uri output = device.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = grid.getContentResolver().openOutputStream(output)) {
                Files.copy(files[0].toPath(), out);
            }
            answer = null;
        }
        shadowOf(grid).receiveResult(device, Activity.RESULT_OK, answer);
        shadowOf(caller).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return device.getAction();
    }

    /** A camera preview frame (NV21, white) holding a Code 128 barcode of the text, its bars upright. */
    private static byte[] frame(String text, int width, int height) {
        // NV21 is a full Y plane of width*height bytes followed by interleaved VU at half
        // resolution, so 640 x 480 needs 460800 bytes. Y 255 is white and chroma 128 is neutral
        // grey.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The barcode is asked for at three quarters of the width and a third of the height, then
        // centred; dark modules set Y to 0, and each column is the same in every row, so the bars
        // stand upright.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width * 3 / 4, height / 3);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** On a device a result reaches the caller parceled; Robolectric hands over the same objects. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        // The position must be rewound to 0 before reading, or readParcelable would start after
        // the written data.
        parcel.setDataPosition(0);
        Intent copy = parcel.readParcelable(Intent.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** The photos a preview returned. */
    private static List<?> items(Activity preview) {
        // The list comes from the preview's own result intent, before any parceling.
        return (List<?>) shadowOf(preview).getResultIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
    }
}

/*
 * Robolectric tests that drive the spare-parts screens end to end against the `server` object
 * inherited from `ServiceCase`. The flows covered are: picking parts for an order's product,
 * applying for them with photos and a price, listing and deleting applications, and sending parts
 * back by express. Each test signs in, then opens an order detail through `openDetail`, or
 * launches a screen directly. It clicks through the views and checks three things: the intents
 * started, the toasts shown, and the request bodies the server recorded. The private helpers at
 * the end force layout passes so rows and cells exist. They also replay the image picker's result
 * chain and wait on asynchronous loads.
 */
package com.zaldatia.kkl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zaldatia.kkl.adapter.ApplyListAdapter;
import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.ui.activity.ApplyListActivity;
import com.zaldatia.kkl.ui.activity.ImagePreviewDelActivity;
import com.zaldatia.kkl.ui.activity.NewOrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderDetailActivity;
import com.zaldatia.kkl.ui.activity.PartsListActivity;
import com.zaldatia.kkl.ui.activity.ReturnPartsActivity;
import com.zaldatia.kkl.ui.activity.SurePartsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick parts, apply for them, see and delete applications, return parts. */
public class PartsTest extends ServiceCase {

    @Test
    public void pickPartsOfOneOfSeveralProducts() {
        // Every test signs in first, because the detail and parts screens load order data for the
        // signed-in account.
        signIn("13812345678", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30022");
        // On this order the apply-parts button opens a popup listing the order's products rather
        // than starting a screen. The test reads that popup's list.
        click(detail, R.id.rel_apply_parts);
        ListView products = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        assertEquals(2, products.getAdapter().getCount());
        // Clicking position 1 picks the second product. The pick intent then carries only that
        // product's id, not both.
        products.performItemClick(null, 1, 1);
        Intent pick = awaitStarted(detail, PartsListActivity.class);
        assertArrayEquals(new String[]{"103"}, pick.getStringArrayExtra("id"));
        assertEquals("1", pick.getStringExtra("serviceTypeId"));

        PartsListActivity parts = launch(PartsListActivity.class, pick);
        // The grid has 4 cells. Cell 0 is the product header, whose `tv_title` is checked below,
        // and cells 1 to 3 are parts.
        RecyclerView grid = awaitGrid(parts, 4);
        assertEquals("燃气灶", ((TextView) cell(grid, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("炉头", ((TextView) cell(grid, 1).findViewById(R.id.tv_text1)).getText().toString());
        // Confirming with nothing selected must be refused with a toast and start no screen.
        click(parts, R.id.btn_sure);
        assertEquals("请先选中配件", ShadowToast.getTextOfLatestToast());

        click(cell(grid, 1).findViewById(R.id.rel));
        // A part's check mark is `iv_img1`. Reset must turn it back to INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.iv_img1).getVisibility());
        click(parts, R.id.btn_reset);
        assertEquals(View.INVISIBLE, cell(grid, 1).findViewById(R.id.iv_img1).getVisibility());
        click(cell(grid, 2).findViewById(R.id.rel));
        click(cell(grid, 3).findViewById(R.id.rel));
        click(parts, R.id.btn_sure);
        Intent sure = awaitStarted(parts, SurePartsActivity.class);
        // The id and name extras are compared after sorting, so the test does not depend on the
        // order in which the screen collects the selections.
        assertEquals(Arrays.asList("M10302", "M10303"), sorted(sure.getStringArrayExtra("selectId")));
        assertEquals(Arrays.asList("熄火保护针", "脉冲点火器"), sorted(sure.getStringArrayExtra("selectName")));
        assertEquals("103", sure.getStringExtra("productId"));
        assertEquals("30022", sure.getStringExtra("orderId"));
    }

    @Test
    public void applyForPartsWithPhotosAndTheDetailShowsIt() throws Exception {
        signIn("13812345678", "123456");
        OrderDetailActivity detail = openDetail(OrderDetailActivity.class, "30032");
        // Status "无" means this order has no application yet, so the same button starts
        // `PartsListActivity` directly.
        assertEquals("无", text(detail, R.id.tv_parts_status));
        click(detail, R.id.rel_apply_parts);
        PartsListActivity parts = launch(PartsListActivity.class, awaitStarted(detail, PartsListActivity.class));
        RecyclerView grid = awaitGrid(parts, 4);
        click(cell(grid, 1).findViewById(R.id.rel));
        click(cell(grid, 2).findViewById(R.id.rel));
        click(parts, R.id.btn_sure);
        final SurePartsActivity sure = launch(SurePartsActivity.class, awaitStarted(parts, SurePartsActivity.class));
        // The confirm screen loads its delivery ways asynchronously and defaults to the
        // factory-sent way. Waiting for that text shows the load finished.
        await(() -> "厂家寄发".equals(text(sure, R.id.tv_way)));

        // the way that asks for a price, a quantity of 2 on the first part
        chooseWay(sure, 1);
        View first = row(sure, "启动电容");
        View second = row(sure, "遥控器");
        // Prices start at "0.00". The first part's quantity goes from 1 to 2, its price is 12.5,
        // and the second part's price is emptied. The sum is then 2 × 12.5 + 1 × 0 = 25.0 for 3
        // parts, so an empty price counts as zero in the running total.
        assertEquals("0.00", ((EditText) first.findViewById(R.id.et_price)).getText().toString());
        click(first.findViewById(R.id.iv_number_add));
        ((EditText) first.findViewById(R.id.et_price)).setText("12.5");
        ((EditText) second.findViewById(R.id.et_price)).setText("");
        assertEquals("共3个,共25.0元", text(sure, R.id.tv_sum));

        // Submit checks run in a fixed order: photos first, then the description, then every
        // price. Each failed check stops at its own toast.
        click(sure, R.id.btn_sure);
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        addPhotos(sure, 1);
        RecyclerView photos = sure.findViewById(R.id.recyclerView);
        // One photo plus the add tile makes 2 items. `addPhotos` relies on the add tile being the
        // last position.
        assertEquals(2, photos.getAdapter().getItemCount());
        click(cell(photos, 0));
        Intent preview = shadowOf(sure).getNextStartedActivity();
        assertEquals(com.lzy.imagepicker.ui.ImagePreviewDelActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping a photo opens the image library's own preview screen with the one chosen image.
        assertEquals(1, ((ArrayList<?>) preview.getSerializableExtra("extra_image_items")).size());

        click(sure, R.id.btn_sure);
        assertEquals("请填写说明信息", ShadowToast.getTextOfLatestToast());
        ((EditText) sure.findViewById(R.id.et_content)).setText("压缩机不启动,需换电容和遥控器");
        click(sure, R.id.btn_sure);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.et_price)).setText("3");
        click(sure, R.id.btn_sure);
        // A successful submit starts `OrderDetailActivity` again. That intent is relaunched below
        // to check the refreshed status.
        Intent back = awaitStarted(sure, OrderDetailActivity.class);

        JsonObject body = server.lastBody("api/order/accessory/save");
        // applyType 1 is the priced way chosen with `chooseWay(sure, 1)`. productId 104 is the
        // product the pick screen was opened for.
        assertEquals(1, body.get("applyType").getAsInt());
        assertEquals("104", body.get("productId").getAsString());
        assertEquals(2, body.getAsJsonArray("items").size());
        final OrderDetailActivity again = launch(OrderDetailActivity.class, back);
        await(() -> "处理中".equals(text(again, R.id.tv_parts_status)));
        // Once an application exists, the same apply-parts button opens the application list
        // instead of the pick screen.
        click(again, R.id.rel_apply_parts);
        awaitStarted(again, ApplyListActivity.class);
    }

    @Test
    public void applicationListShowsTheApplicationsAndPicksMoreParts() {
        signIn("13923456789", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30023");
        click(detail, R.id.rel_apply_parts);
        Intent applyIntent = awaitStarted(detail, ApplyListActivity.class);
        ApplyListActivity apply = launch(ApplyListActivity.class, applyIntent);
        ListView list = awaitList(apply, 2);

        View row = listRow(list, 0);
        // Only the timestamp's shape is checked, since its value comes from the server data.
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*"));
        assertEquals("待审核", text(row, R.id.tv_status));
        assertEquals("自购", text(row, R.id.tv_way));
        assertEquals("排水泵损坏，用户同意自购更换", text(row, R.id.tv_beizhu));
        View part = ((android.view.ViewGroup) row.findViewById(R.id.ll_item)).getChildAt(0);
        assertEquals("排水泵", text(part, R.id.tv_name));
        assertEquals("x1", text(part, R.id.tv_number));
        assertEquals("￥85.0", text(part, R.id.tv_price));
        // Row 0 has one part priced 85.0. The row total is formatted with two decimals, while the
        // part line shows one.
        assertEquals("共1个,共85.00元", text(row, R.id.tv_sum));
        // The signed-in engineer owns this order, so delete is visible. The return button stays
        // hidden for this application.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_return_parts).getVisibility());

        android.widget.AbsListView photos = row.findViewById(R.id.gridView);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        Intent preview = awaitStarted(apply, ImagePreviewDelActivity.class);
        // Server photos open the app's own preview screen with imageType 3. The path is the
        // server's base URL plus "files/", so relative photo paths are resolved against it.
        assertEquals(3, preview.getIntExtra("imageType", 0));
        ImageItem photo = (ImageItem) ((ArrayList<?>) preview.getSerializableExtra("extra_image_items")).get(0);
        assertTrue(photo.path.startsWith(server.baseUrl() + "files/"));

        // Row 1's button starts another pick for the same order and product. The serviceTypeId it
        // passes is the one the detail put on the list intent.
        click(listRow(list, 1).findViewById(R.id.btn_sure));
        Intent pick = awaitStarted(apply, PartsListActivity.class);
        assertArrayEquals(new String[]{"105"}, pick.getStringArrayExtra("id"));
        assertEquals("30023", pick.getStringExtra("orderId"));
        // the pick-parts screen gets the serviceTypeId the detail put
        assertEquals("2", applyIntent.getStringExtra("serviceTypeId"));
        assertEquals("2", pick.getStringExtra("serviceTypeId"));
    }

    @Test
    public void deleteTheLastApplicationClosesTheListAndReloadsTheDetail() {
        signIn("13923456789", "123456");
        final NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30023");
        // "处理中" is the status while applications exist. Deleting one must bring the detail back to
        // "无".
        assertEquals("处理中", text(detail, R.id.tv_parts_status));
        click(detail, R.id.rel_apply_parts);
        final ApplyListActivity apply = launch(ApplyListActivity.class, awaitStarted(detail, ApplyListActivity.class));
        ListView list = awaitList(apply, 2);
        click(listRow(list, 0).findViewById(R.id.tv_delete));
        confirm("确认删除申请中的配件吗？");
        awaitShown("删除成功");
        // The delete request carries the id of the application in row 0.
        assertEquals("70001", server.lastBody("api/order/accessory/delete").get("id").getAsString());
        // After deletion the list screen finishes itself, and the still-open detail reloads its
        // status without being relaunched.
        await(apply::isFinishing);
        await(() -> "无".equals(text(detail, R.id.tv_parts_status)));
    }

    @Test
    public void returnPartsSendsTheExpressDetails() {
        signIn("13812345678", "123456");
        NewOrderDetailActivity detail = openDetail(NewOrderDetailActivity.class, "30031");
        click(detail, R.id.rel_apply_parts);
        ApplyListActivity apply = launch(ApplyListActivity.class, awaitStarted(detail, ApplyListActivity.class));
        View row = listRow(awaitList(apply, 2), 0);
        // The sum shows only a count here, without a price part.
        assertEquals("共1个", text(row, R.id.tv_sum));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_return_parts).getVisibility());
        click(row.findViewById(R.id.tv_return_parts));
        Intent returnIntent = awaitStarted(apply, ReturnPartsActivity.class);
        assertEquals("70002", returnIntent.getStringExtra("id"));
        // The return screen gets the application id and the order's quarter from the list row.
        assertEquals("20253", returnIntent.getStringExtra("quarter"));

        final ReturnPartsActivity ret = launch(ReturnPartsActivity.class, returnIntent);
        await(() -> "KKL2507300031".equals(text(ret, R.id.tv_order_number)));
        assertEquals("厂家售后返件仓", text(ret, R.id.tv_receiver_name));
        assertEquals("075786001234", text(ret, R.id.tv_receiver_phone));
        View part = ((android.view.ViewGroup) ret.findViewById(R.id.ll_item)).getChildAt(0);
        assertEquals("控制主板", text(part, R.id.tv_name));
        assertEquals("x1", text(part, R.id.tv_number));
        click(ret, R.id.btn_sure);
        // Submitting without express company and number is refused with a toast before any
        // request.
        assertEquals("请填写快递信息", ShadowToast.getTextOfLatestToast());
        ((EditText) ret.findViewById(R.id.et_express_company)).setText("顺丰速运");
        ((EditText) ret.findViewById(R.id.et_express_no)).setText("SF1234567890");
        click(ret, R.id.btn_sure);
        awaitShown("提交成功");
        // The screen finishes as soon as the success toast has shown.
        assertTrue(ret.isFinishing());

        // the stand-in recorded it: the screen now shows the return as sent
        final ReturnPartsActivity sent = launch(ReturnPartsActivity.class, returnIntent);
        // Relaunching with the same intent reloads the application. Once a return is recorded, the
        // button text changes, the button is disabled, and the entered express number is shown.
        await(() -> "已寄回".equals(text(sent, R.id.btn_sure)));
        assertFalse(sent.findViewById(R.id.btn_sure).isEnabled());
        assertEquals("SF1234567890", text(sent, R.id.et_express_no));
    }

    @Test
    public void quantityStaysAtLeastOneAndFactorySuppliedPartsHaveNoPrice() throws Exception {
        signIn("13812345678", "123456");
        OrderDetailActivity detail = openDetail(OrderDetailActivity.class, "30032");
        click(detail, R.id.rel_apply_parts);
        PartsListActivity parts = launch(PartsListActivity.class, awaitStarted(detail, PartsListActivity.class));
        click(cell(awaitGrid(parts, 4), 3).findViewById(R.id.rel));
        click(parts, R.id.btn_sure);
        final SurePartsActivity sure = launch(SurePartsActivity.class, awaitStarted(parts, SurePartsActivity.class));
        await(() -> "厂家寄发".equals(text(sure, R.id.tv_way)));
        View row = row(sure, "连接铜管");
        // The decrease button is a no-op at quantity 1, so the quantity never drops below one.
        click(row.findViewById(R.id.iv_number_less));
        assertEquals("1", text(row, R.id.tv_number));
        chooseWay(sure, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.et_price).getVisibility());
        chooseWay(sure, 0);
        assertEquals("厂家寄发", text(sure, R.id.tv_way));
        // Switching back to the factory way hides the price fields again. Switching ways both ways
        // is what is checked.
        assertEquals(View.GONE, row.findViewById(R.id.et_price).getVisibility());
        click(row.findViewById(R.id.iv_number_add));
        assertEquals("共2个", text(sure, R.id.tv_sum));

        addPhotos(sure, 1);
        ((EditText) sure.findViewById(R.id.et_content)).setText("铜管漏氟");
        click(sure, R.id.btn_sure);
        awaitStarted(sure, OrderDetailActivity.class);
        JsonObject item = server.lastBody("api/order/accessory/save").getAsJsonArray("items").get(0).getAsJsonObject();
        // applyType 2 is the factory way. Its items are saved with price 0.0, even though a price
        // field was shown earlier.
        assertEquals(2, server.lastBody("api/order/accessory/save").get("applyType").getAsInt());
        assertEquals(2, item.get("qty").getAsInt());
        assertEquals(0.0, item.get("price").getAsDouble(), 0);
    }

    @Test
    public void onlyTheOrdersEngineerChangesApplicationsAndReviewedOnesStay() {
        // The signed-in engineer does not own order 30023, so its list rows hide both delete and
        // the add-more button.
        signIn("13812345678", "123456");
        // 30023 is 李明's order: its applications are read-only for 张建国
        NewOrderDetailActivity other = openDetail(NewOrderDetailActivity.class, "30023");
        click(other, R.id.rel_apply_parts);
        ApplyListActivity readOnly = launch(ApplyListActivity.class, awaitStarted(other, ApplyListActivity.class));
        ListView list = awaitList(readOnly, 2);
        assertEquals(View.GONE, listRow(list, 0).findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, listRow(list, 1).findViewById(R.id.btn_sure).getVisibility());

        // a reviewed application can't be deleted: the service's message shows and it stays listed
        NewOrderDetailActivity own = openDetail(NewOrderDetailActivity.class, "30031");
        click(own, R.id.rel_apply_parts);
        ApplyListActivity apply = launch(ApplyListActivity.class, awaitStarted(own, ApplyListActivity.class));
        ListView reviewed = awaitList(apply, 2);
        // This application has been reviewed. The delete is still sent after confirmation, and the
        // refusal text comes back from the service as the toast.
        click(listRow(reviewed, 0).findViewById(R.id.tv_delete));
        confirm("确认删除申请中的配件吗？");
        awaitShown("配件申请已审核,不能删除");
        // Waits until a list request was recorded after the first delete request, which shows the
        // screen reloaded after the failed delete. Checking the row count before that could see
        // the old adapter.
        await(() -> server.calls().lastIndexOf("api/order/accessory/list") > server.calls().indexOf("api/order/accessory/delete"));
        assertEquals(2, awaitList(apply, 2).getAdapter().getCount());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void twoPickScreensKeepTheirOwnSelections() {
        signIn("13812345678", "123456");
        // Both pick screens are built from copies of one base intent, each with a different
        // product id.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PartsListActivity.class);
        PartsListActivity first = launch(PartsListActivity.class, new Intent(pick).putExtra("id", new String[]{"103"}));
        RecyclerView grid = awaitGrid(first, 4);
        // The second screen, for a product with 3 cells, is loaded after the first. Selecting on
        // the first must still yield only the first screen's part, so selections are held per
        // screen instance.
        awaitGrid(launch(PartsListActivity.class, new Intent(pick).putExtra("id", new String[]{"106"})), 3);
        click(cell(grid, 3).findViewById(R.id.rel));
        click(first, R.id.btn_sure);
        assertArrayEquals(new String[]{"M10303"}, awaitStarted(first, SurePartsActivity.class).getStringArrayExtra("selectId"));
    }

    @Test
    public void recyclerApplicationRowsShowTheirOwnPhotos() {
        // Two application rows are built with different photo paths, and a null entry is added as
        // a third item. The loop checks only the first two rows.
        java.util.List<Object> rows = new ArrayList<>();
        for (String photo : new String[]{"a.jpg", "b.jpg"}) {
            rows.add(new Gson().fromJson("{applyType:'自购',photos:[{filePath:'" + photo + "'}],items:[]}", ApplyListResult.DataBean.class));
        }
        rows.add(null);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The third adapter argument is `true`. Each row's photo grid must hold that row's own
        // path, not one shared between rows.
        list.setAdapter(new ApplyListAdapter(RuntimeEnvironment.getApplication(), rows, true));
        for (int i = 0; i < 2; i++) {
            android.widget.AbsListView photos = cell(list, i).findViewById(R.id.gridView);
            assertEquals(i == 0 ? "a.jpg" : "b.jpg", photos.getAdapter().getItem(0));
        }
    }

    @Test
    public void thePricedWayFirstAndAFailedSubmit() throws Exception {
        signIn("13812345678", "123456");
        // the service lists 自购 (value 1, priced) first: its price fields show without the popup
        JsonArray ways = options().getAsJsonArray("3");
        // Moves the first option under key "3" to the end of the list, so the priced way is listed
        // first and becomes the default.
        ways.add(ways.remove(0));
        final SurePartsActivity sure = launch(SurePartsActivity.class, new Intent().putExtra("orderId", "30032")
                .putExtra("quarter", "20253").putExtra("productId", "104")
                .putExtra("selectId", new String[]{"M10401"}).putExtra("selectName", new String[]{"启动电容"}));
        await(() -> "自购".equals(text(sure, R.id.tv_way)));
        EditText price = row(sure, "启动电容").findViewById(R.id.et_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        // A lone "." parses to no amount. The total shows 0.0 and the submit is refused with the
        // price toast.
        price.setText(".");
        assertEquals("共1个,共0.0元", text(sure, R.id.tv_sum));
        addPhotos(sure, 1);
        ((EditText) sure.findViewById(R.id.et_content)).setText("电容鼓包");
        click(sure, R.id.btn_sure);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());

        // the service is out of reach: the message shows and the loading dialog goes
        price.setText("12");
        // Points the base URL property at a local port that is not listening, so the next submit
        // fails with a network error.
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:9/");
        click(sure, R.id.btn_sure);
        awaitToast("网络错误");
        // After the failure the loading dialog must be dismissed as well as the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnknownProductHasNoPartsToPick() {
        signIn("13812345678", "123456");
        // A product id with no parts still shows the content area. Reset and confirm then behave
        // as with nothing selected.
        final PartsListActivity parts = launch(PartsListActivity.class, new Intent().putExtra("id", new String[]{"999"}));
        await(() -> parts.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        click(parts, R.id.btn_reset);
        click(parts, R.id.btn_sure);
        assertEquals("请先选中配件", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T openDetail(Class<T> type, String orderId) {
        // Every detail opened here uses the same quarter extra. The orderId picks which order's
        // data loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("orderId", orderId).putExtra("quarter", "20253");
        final T detail = launch(type, intent);
        // A non-empty parts status is the sign that the detail's asynchronous load has finished.
        await(() -> !text(detail, R.id.tv_parts_status).isEmpty());
        return detail;
    }

    private static RecyclerView awaitGrid(Activity parts, final int count) {
        final RecyclerView grid = parts.findViewById(R.id.recyclerView);
        // The adapter is set only after data arrives, so the null check comes before the count
        // check.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    private static ListView awaitList(Activity apply, final int count) {
        final ListView list = apply.findViewById(R.id.root_recyclerView);
        // The application list view has id `root_recyclerView` even though it is a `ListView`. Its
        // adapter is awaited in the same way as the grid's.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The view at an adapter position, after a layout pass. */
    private static View cell(RecyclerView grid, int position) {
        // Robolectric does no layout on its own, so an exact 1080 by 4000 pass is forced. Without
        // a view holder at that position, `findViewHolderForAdapterPosition` returns null and the
        // call throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View listRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // A child index equals the adapter position only while the list is at its top. The lists
        // here are never scrolled.
        return list.getChildAt(position);
    }

    /** The row of SurePartsActivity for the named part. */
    private static View row(SurePartsActivity sure, String name) {
        android.view.ViewGroup items = sure.findViewById(R.id.ll_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Rows are matched by the text of `tv_name`. The first row with that name wins, and if
            // no row matches the test fails with the name in the message.
            if (name.equals(text(items.getChildAt(i), R.id.tv_name))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void chooseWay(SurePartsActivity sure, int index) {
        click(sure, R.id.rel_way);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView ways = pop.getContentView().findViewById(R.id.recyclerView);
        // The index is the position in the popup's list of ways. Index 0 and index 1 are the two
        // ways the tests switch between.
        click(cell(ways, index).findViewById(R.id.tv_text));
    }

    /** Adds photos through the add tile, the 相册 choice and the image picker. */
    private static void addPhotos(SurePartsActivity sure, int count) throws Exception {
        RecyclerView photos = sure.findViewById(R.id.recyclerView);
        // The add tile is the last item of the photo list, so the click goes to `getItemCount() -
        // 1`.
        click(cell(photos, photos.getAdapter().getItemCount() - 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listView);
        // Position 1 of the dialog's list is the album choice. It starts the image picker's grid
        // screen for a result.
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toGrid = shadowOf(sure).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), toGrid.intent.getComponent().getClassName());
        ImageGridActivity grid = launch(ImageGridActivity.class, toGrid.intent);
        // The grid screen in turn asks the device for images. Its pending request is replied to
        // below with a ClipData of files.
        ShadowActivity.IntentForResult toDevice = shadowOf(grid).getNextStartedActivityForResult();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a small PNG into the cache directory for each requested photo, so the
                // picker gets real image files.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("photos", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(grid).receiveResult(toDevice.intent, Activity.RESULT_OK, picked);
        // Forwards the grid's own result code and intent to the confirm screen, as the framework
        // would when the grid finishes.
        shadowOf(sure).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // Idles the main looper so work posted while handling the result runs before the caller
        // checks the photo list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Detail screens left by earlier tests reload on RefreshEvent and toast too: look at every toast. */
    private static void awaitShown(final String toast) {
        // `showedToast` searches every toast shown so far, so a toast from another screen shown
        // later does not hide this one.
        await(() -> ShadowToast.showedToast(toast));
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the confirmation with exactly this message before its confirm
        // button is clicked.
        assertEquals(message, text(dialog.findViewById(R.id.tv_content)));
        click(dialog.findViewById(R.id.tv_sure));
    }

    private static java.util.List<String> sorted(String[] values) {
        // Sorts a copy, so the intent's extra array is left untouched.
        String[] copy = values.clone();
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // The view must be a `TextView` or a subclass such as `EditText` or `Button`. Any other
        // view throws a ClassCastException.
        return ((TextView) view).getText().toString();
    }
}

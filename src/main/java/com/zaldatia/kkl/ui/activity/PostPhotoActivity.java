/*
 * Shows a three-column grid of photo slots for one product of an order, and lets the user fill,
 * preview and delete photos there and record a scanned serial number. initView parses the order
 * detail passed in the intent, and initList turns it into two lists that line up slot by slot: the
 * picture rules (titleList1) and the photo URLs (photoList). initWidget then hands both lists to
 * the adapter. Taps go out to ImagePicker, the scanner or a confirm dialog, and the results come
 * back through onActivityResult or the three presenters' callbacks. The shared field pos records
 * which slot is being changed, and uniqueId names the server record, with 0 meaning none exists
 * yet.
 */
package com.zaldatia.kkl.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.GlideImageLoader;
import com.zaldatia.kkl.adapter.PostPhotoAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemChildPosClickListener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.NewOrderDetailResult;
import com.zaldatia.kkl.model.PostPhotoResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.DeleteFinishNewPresenter;
import com.zaldatia.kkl.presenter.PostPhotoPresenter;
import com.zaldatia.kkl.presenter.SaveProductSNPresenter;
import com.zaldatia.kkl.utils.ImageCompress;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.EasyView;
import com.zaldatia.kkl.view.PostPhotoView;
import com.zaldatia.kkl.view.SelectDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three presenters report back here: success and fail handle a photo upload, requestSuccess
 * and requestFail handle a photo delete, and resultSuccess and resultFail handle saving the serial
 * number.
 */
public class PostPhotoActivity extends BaseActivity implements PostPhotoAdapter.OnRecyclerViewItemClickListener, OnItemChildPosClickListener, PostPhotoView, CommonView, EasyView {

    //添加图片标识符
    public static final int IMAGE_ITEM_ADD = -1;
    //选择图片
    public static final int REQUEST_CODE_SELECT = 100;
    //预览图片
    public static final int REQUEST_CODE_PREVIEW = 101;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_product_name)
    TextView tvProductName;
    @BindView(R.id.tv_scan_result)
    TextView tv_scan_result;
    ImageView imgView;
    /**
     * pos is the slot index of the action in progress. clickImage and clickClose set it, and
     * postPhoto, success and requestSuccess read it later, so only one pending action per slot can
     * be tracked at a time.
     */
    int pos;
    private int maxImgCount = 8;
    PostPhotoAdapter adapter;//图片适配器
    List<String> photoList = new ArrayList<>();
    PostPhotoPresenter presenter;
    /**
     * A value of 0 means this product has no photo record yet. The upload response replaces it
     * with the server's id.
     */
    private long uniqueId;
    private NewOrderDetailResult result;
    private List<ImageItem> imageItems = new ArrayList<>();
    private ArrayList<ImageItem> selImageList;
    private String orderId;
    private String quarter;
    private String productId;

    @Override
    public void toLogin(String msg) {

    }

    @Override
    protected void initView() {
        // The presenters are attached before initList and initWidget run. initWidget needs
        // titleList1 and photoList to be filled first, and before initList runs titleList1 is
        // still null.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        presenter = new PostPhotoPresenter();
        deleteFinishNewPresenter = new DeleteFinishNewPresenter();
        deleteFinishNewPresenter.attachView(this);
        presenter.attachView(this);
        saveProductSNPresenter = new SaveProductSNPresenter();
        saveProductSNPresenter.attachView(this);
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        String productName = intent.getStringExtra("productName");
        uniqueId=intent.getLongExtra("uniqueId",0);
        productId=intent.getStringExtra("productId");
        String detail_data = intent.getStringExtra("detail_data");
        // initList reads all of its data from this parsed result, so the detail_data extra must
        // hold the order detail JSON.
        result = new Gson().fromJson(detail_data, NewOrderDetailResult.class);
        tvProductName.setText(productName);
        initList();
        initImagePicker();
        initPhoto();
        initWidget();

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_post_photo;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    List<String> titleList = new ArrayList<>();
    private List<NewOrderDetailResult.DataBean.PicRulesBean.ItemsBeanXX> titleList1;
    private String productSN;

    public void initList() {
        titleList1=new ArrayList<>();
        // Keeps the items of the picture rule whose productId matches. If several rules match, the
        // last one wins, and if none matches, titleList1 stays empty and the grid shows no slots.
        // Integer.parseInt throws if productId is null or not numeric.
        for (int i=0;i< result.getData().getPicRules().size();i++){
            if (result.getData().getPicRules().get(i).getProductId()==Integer.parseInt(productId)){
                titleList1 = result.getData().getPicRules().get(i).getItems();
            }
        }

        // For a new record there is one empty string per rule, so for 3 rules photoList is ["",
        // "", ""]. An empty string marks a slot that still needs a photo.
        if (uniqueId == 0) {
            for (int j = 0; j < titleList1.size(); j++) {
                photoList.add("");
            }
        } else {
            // For an existing record, the URLs of the order picture with this uniqueId are
            // appended in server order. Slot j therefore pairs URL j with rule j. productSN is
            // also taken from that record and stays null when no record matches.
            for (int i=0;i<result.getData().getOrderPics().size();i++){
                if (uniqueId==result.getData().getOrderPics().get(i).getUniqueId()){
         productSN = result.getData().getOrderPics().get(i).getProductSN();
                for (int j = 0; j < result.getData().getOrderPics().get(i).getItems().size(); j++) {
                    photoList.add(result.getData().getOrderPics().get(i).getItems().get(j).getUrl());
                }
                }

            }


        }
        tv_scan_result.setText(productSN);
    }


    /**
     * Each later change to photoList is followed by notifyDataSetChanged, which redraws the grid.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        adapter = new PostPhotoAdapter(this, photoList, titleList1);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildPosClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void initPhoto() {

    }


    /**
     * Posts a RefreshEvent with code 1, the same as the iv_back button, so that an EventBus
     * subscriber can reload after this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        RefreshEvent event = new RefreshEvent();
        event.setCode(1);
        EventBus.getDefault().post(event);
    }

    @OnClick({R.id.iv_back, R.id.rel_scan})
    public void onViewClicked(View view) {
        RefreshEvent event = new RefreshEvent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                event.setCode(1);
                EventBus.getDefault().post(event);
                break;
            case R.id.rel_scan:
                // Counts the filled slots. For example, ["", "url", ""] gives 1.
                int number = 0;
                for (int i = 0; i < photoList.size(); i++) {
                    if (!TextUtils.isEmpty(photoList.get(i))) {
                        number++;
                    }
                }
                // Scanning is refused until a server record exists and at least one photo is
                // present, because saveProductSN sends uniqueId to attach the serial number to
                // that record.
                if (uniqueId == 0||number<=0) {
                    showToast("请先上传图片");
                } else {
                    Intent scanIntent = new Intent(PostPhotoActivity.this, ScannerActivity.class);
                    // The scanner's answer comes back through onActivityResult as RESULT_OK,
                    // carrying a SCAN_RESULT extra.
                    startActivityForResult(scanIntent, 188);
                }
                break;

        }
    }

    ArrayList<ImageItem> images = null;
    ArrayList<ImageItem> imagesList = new ArrayList<>();

    /**
     * Sets up the ImagePicker singleton with a Glide loader, an 800x800 rectangular crop box and
     * 1000x1000 output. clickImage overrides the crop flag for each pick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // ImagePicker is a process-wide singleton, so these settings persist. clickImage resets
        // the limit and the crop flag before each pick.
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    public void onItemClick(View view, int position) {
        clickImage(position);
    }

    /**
     * Nothing is sent unless the user confirms. The request names the slot by the pictureCode of
     * its rule, and pos is stored so that requestSuccess clears the same slot.
     */
    public void clickClose(final int position) {
        new BaseDialog(getContext(), R.style.dialog, "确认删除照片吗？", new BaseDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    pos = position;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("orderId", orderId);
                        jsonObject.put("quarter", quarter);
                        jsonObject.put("uniqueId", uniqueId);
                        jsonObject.put("pictureCode", titleList1.get(position).getPictureCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBody param = RequestBody.create(MediaType.parse("application/json"),
                            jsonObject.toString());
                    deleteFinishNewPresenter.getData(param);

                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }


    /**
     * An empty slot offers camera or album, while a filled slot opens a one-image preview of its
     * URL.
     */
    public void clickImage(final int position) {
        pos = position;
        //空位置打开选择,否则预览图片
        if (TextUtils.isEmpty(photoList.get(position))) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: // 直接调起相机
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(1);
                            ImagePicker.getInstance().setCrop(false);
                            Intent intent = new Intent(getContext(), ImageGridActivity.class);
                            intent.putExtra("TAKE", true);  //自定义参数,表示此时只进行拍照
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            ImagePicker.getInstance().setSelectLimit(1);
                            ImagePicker.getInstance().setCrop(true);
                            Intent intents = new Intent(PostPhotoActivity.this, ImageGridActivity.class);
                            startActivityForResult(intents, REQUEST_CODE_SELECT);
                            break;
                    }
                }
            }, names);
        } else {
            ImageItem item = new ImageItem();
            item.path = photoList.get(pos);
            ArrayList<ImageItem> ma = new ArrayList<>();
            ma.add(item);
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, ma);
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            intentPreview.putExtra("imageType", 3);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing. clickImage ignores the
     * returned dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are sorted by resultCode first. Picked images go to postPhoto, a preview return
        // is read but not acted on, and RESULT_OK is handled as the scanner's reply.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // imagesList is cleared before the copy, so each upload sends only the images from
                // this pick.
                imagesList.clear();
                if (images != null) {
                    imagesList.addAll(images);
                    postPhoto();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                }
            }
        }else if (resultCode == Activity.RESULT_OK){
            if (data != null) {
                // productSN is stored before the save request, so resultSuccess can display it
                // once the server accepts it.
                productSN = data.getStringExtra("SCAN_RESULT");
                saveProductSN(productSN);
            }
        }
    }

    /**
     * Sends the serial number together with uniqueId as a JSON body. The outcome arrives in
     * resultSuccess or resultFail.
     */
    private void saveProductSN(String scanData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productSN", scanData);
            jsonObject.put("uniqueId", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody param = RequestBody.create(MediaType.parse("application/json"),
                jsonObject.toString());
        saveProductSNPresenter.getData(param);
    }

    private File mFile;

    /**
     * Builds a multipart form with one "json" part and one "file" part per picked image. orderId
     * and productId go as numbers, so Long.valueOf throws on non-numeric strings. The pictureCode
     * comes from the rule for slot pos.
     */
    public void postPhoto() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", Long.valueOf(orderId));
            jsonObject.put("quarter", quarter);
            jsonObject.put("pictureCode", titleList1.get(pos).getPictureCode());
            jsonObject.put("productId", Long.valueOf(productId));
            // uniqueId is left out while it is 0, so the first upload lets the server create the
            // record. success then stores the id it returns.
            if (uniqueId != 0) {
                jsonObject.put("uniqueId", uniqueId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", jsonObject.toString());
        for (int i = 0; i < imagesList.size(); i++) {
            String path = imagesList.get(i).path;
            // The name joins the current milliseconds and the loop index without a separator, so
            // time 123 and index 0 give /temp/1230.jpg under external storage.
            mFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + i + ".jpg");
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            String newPath = mFile.getAbsolutePath();
            // Each image is compressed at quality 90 into that new path, and the returned path is
            // what gets uploaded.
            String url = ImageCompress.compressImage(path, newPath, 90);   //压缩图片
            File file = new File(url);//转换为文件
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"),file);

            builder.addFormDataPart("file", file.getName(), imageBody);//第一个参数为key(文件),第二个参数为文件名(file.getName())   第三个参数为文件
        }

        List<MultipartBody.Part> parts = builder.build().parts();
        // The presenter receives the built parts rather than the multipart body.
        presenter.getData(parts);//网络请求
    }

    @Override
    public void onItemChildClick(View v, Object object, int position, int id) {
        switch (id) {
            case R.id.iv_close:
                clickClose(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void success(PostPhotoResult bean) {
        // On code 0 the slot at pos takes the server URL, and uniqueId adopts the server's id.
        // Later uploads, deletes and scans then refer to the same record.
        if (bean.getCode() == 0) {
            photoList.set(pos, bean.getData().getUrl());
            uniqueId = bean.getData().getUniqueId();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fail() {

    }

    private DeleteFinishNewPresenter deleteFinishNewPresenter;
    private SaveProductSNPresenter saveProductSNPresenter;

    @Override
    public void requestSuccess(CommonResult bean)  {
        if (bean.getCode() == 0) {
            // Clearing the slot back to "" makes it tappable for a new pick again, while uniqueId
            // is kept.
            photoList.set(pos, "");
          showToast("删除成功");
            adapter.notifyDataSetChanged();
            int number = 0;
            for (int i = 0; i < photoList.size(); i++) {
                if (!TextUtils.isEmpty(photoList.get(i))) {
                    number++;
                }
            }
            // Once every slot is empty, the displayed serial number is cleared, but the productSN
            // field keeps its value.
            if (number==0){
                tv_scan_result.setText("");
            }
        } else {
          showToast(bean.getMsg());
        }
    }

    @Override
    public void requestFail() {
     showToast("删除失败,请重试");
    }

    @Override
    public void resultSuccess(CommonResult bean) {
        // Shows the productSN that onActivityResult stored only when the server returns code 0.
        // Otherwise the server's message is shown.
        if (bean.getCode()==0){
            showToast("保存成功");
            tv_scan_result.setText(productSN);
        }else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void resultFail() {
        showToast("保存失败,请重新上传");
    }
}

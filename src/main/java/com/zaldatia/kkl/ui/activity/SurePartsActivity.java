/*
 * Collects a parts application for one order and uploads it with photos. The intent supplies
 * parallel arrays of material ids and names, and one row with a quantity counter and a price field
 * is inflated into llItem for each name, so row i always matches selectIds[i]. On start it
 * requests the type-3 option list, which fills the application-way label and pendingType, while
 * pop() lets the user change that choice and show or hide the price fields. Picked photos live in
 * selImageList for the grid and in imagesList for upload. sure() checks the form, builds a JSON
 * part plus compressed image parts, and the presenter callbacks clear the loading state and
 * re-enable the submit button.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.GlideImageLoader;
import com.zaldatia.kkl.adapter.ImagePickerAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnNumberChangeListener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.OptionPresenter;
import com.zaldatia.kkl.presenter.PartsApplyPresenter;
import com.zaldatia.kkl.utils.ImageCompress;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.ExceptionPopunWindow;
import com.zaldatia.kkl.view.ExceptionView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.NumberCountView;
import com.zaldatia.kkl.view.SelectDialog;
import com.zaldatia.kkl.view.StatusLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for both presenters and as the click listener for the photo grid, so presenter
 * results and grid taps all arrive back in this activity.
 */
public class SurePartsActivity extends BaseActivity implements CommonView, ImagePickerAdapter.OnRecyclerViewItemClickListener, ExceptionView {

    /**
     * Both request codes are checked in onActivityResult to tell a picker result from a preview
     * result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;


    @BindView(R.id.ll_item)
    LinearLayout llItem;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.tv_length)
    TextView tv_length;
    @BindView(R.id.tv_sum)
    TextView tv_sum;
    @BindView(R.id.btn_sure)
    Button btn_sure;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.tv_way)
    TextView tvWay;
    /**
     * orderId and quarter are sent in the upload JSON and passed on to OrderDetailActivity after a
     * successful submit.
     */
    private String orderId;
    private String quarter;
    private String serviceTypeId;
    private String productId;
    /**
     * Parallel arrays from the intent. Their length sets how many rows are inflated, and every
     * loop over the rows uses selectNames.length as its bound.
     */
    private String[] selectNames;
    private String[] selectIds;

    private ImagePickerAdapter adapter;
    /**
     * onItemClick treats this position as the add tile; any other position opens the preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Each pick is limited to this value minus the photos already chosen.
     */
    private int maxImgCount = 8;               //允许选择图片最大数
    private PartsApplyPresenter partsApplyPresenter;
    private File mFile;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private OptionPresenter optionPresenter;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * Stays null until success() stores the option list; pop() hands it to the popup as is.
     */
    List<ExceptionResult.DataBean> list;
    /**
     * Holds the value of the chosen application way. sure() refuses to submit while it is empty,
     * and the value "1" is the case that shows the price fields.
     */
    String pendingType = "";

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected int setLayout() {
        return R.layout.activity_sure_parts;
    }


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        Intent intent = getIntent();
        partsApplyPresenter = new PartsApplyPresenter();
        partsApplyPresenter.attachView(this);
        optionPresenter = new OptionPresenter();
        optionPresenter.attachView(this);

        selectIds = intent.getStringArrayExtra("selectId");
        selectNames = intent.getStringArrayExtra("selectName");
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        serviceTypeId = intent.getStringExtra("serviceTypeId");
        productId = intent.getStringExtra("productId");
        initLinearLayout();

        initImagePicker();
        initWidget();

        // The retry action on the empty or error view simply sends the option request again.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                //重新加载数据
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).setStatusView(statusView).build();


        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length out of 200, for example "57/200". The toast fires only
                // when the length is exactly 200.
                int length = editable.length();
                tv_length.setText(length + "/200");
                if (length == 200) {
                    showToast("输入字数已达上限");
                }
            }
        });

        initData();

    }

    /**
     * Asks for the option list with {"type":3}. The reply arrives in success() or fail(), and
     * either one replaces the loading view.
     */
    private void initData() {
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 3);
        } catch (JSONException e) {
            // If the put fails, the request is still sent, with an empty JSON object.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        optionPresenter.getData(body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached so that late replies do not reach a destroyed activity.
        partsApplyPresenter.detachView();
        optionPresenter.detachView();
    }

    /**
     * Each row's counter starts at 1 and cannot go below 1, so every material is sent with a
     * quantity of at least 1. tv_sum starts as the row count; three names give "共3个". Changes to
     * the counter or to the price both call change() to rebuild the totals.
     */
    private void initLinearLayout() {
        for (int i = 0; i < selectNames.length; i++) {
            View inflate1 = LayoutInflater.from(this).inflate(R.layout.item_sure_parts, null);
            TextView tv_name = (TextView) inflate1.findViewById(R.id.tv_name);
            NumberCountView number_count = (NumberCountView) inflate1.findViewById(R.id.number_count);
            number_count.setDefaultNumber(1);
            number_count.setMinNumber(1);
            tv_sum.setText("共" + selectNames.length + "个");
            EditText et_price = (EditText) inflate1.findViewById(R.id.et_price);
            number_count.setOnNumberChangeListener(new OnNumberChangeListener() {
                @Override
                public void onNumberChange(View view, Integer number) {
                    change();
                }
            });
            et_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    change();
                }
            });
            tv_name.setText(selectNames[i]);
            llItem.addView(inflate1);
        }

    }

    /**
     * Configures the shared ImagePicker instance: crop on, 800×800 rectangular crop box, 1000×1000
     * output. onItemClick later changes the limit and the crop flag on this same instance.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * The adapter is built on selImageList itself and shown in a grid four columns wide.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.btn_sure, R.id.iv_back, R.id.rel_way})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                // The button is disabled before sure() so that a second tap cannot send a
                // duplicate upload. Every early return in sure() turns it back on, and so do
                // requestSuccess and requestFail.
                btn_sure.setEnabled(false);
                sure();

                break;
            case R.id.rel_way:
                pop();
                break;
        }
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 确定
     */
    private void sure() {
        // The checks run in order: photos, then the remark, then the application way. The first
        // one that fails shows its toast and stops the submit.
        if (imagesList == null || imagesList.size() == 0) {
            showToast("请先选择图片");
            btn_sure.setEnabled(true);

            return;
        }
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写说明信息");
            btn_sure.setEnabled(true);

            return;
        }
        if (TextUtils.isEmpty(pendingType)) {
            showToast("请先选择申请方式");
            btn_sure.setEnabled(true);

            return;
        }
        // Loading is shown here, so the price check below must hide it again when it aborts.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
            jsonObject.put("productId", productId);
            jsonObject.put("applyType", Integer.valueOf(pendingType));
            jsonObject.put("remarks", content);
            // Rows are read back from llItem by index, which relies on initLinearLayout having
            // added exactly one child per name, in order.
            for (int i = 0; i < selectNames.length; i++) {
                View inflate1 = llItem.getChildAt(i);
                NumberCountView number_count = (NumberCountView) inflate1.findViewById(R.id.number_count);
                EditText et_price = (EditText) inflate1.findViewById(R.id.et_price);
                String priceString = "0.00";
                // A hidden price field is sent as 0.00. A visible one that is empty or a lone "."
                // stops the submit before anything is uploaded.
                if (et_price.getVisibility() == View.VISIBLE) {
                    priceString = et_price.getText().toString();
                    if (TextUtils.isEmpty(priceString) || priceString.equals(".")) {
                        showToast("请输入价格");
                        hideLoading();
                        btn_sure.setEnabled(true);
                        return;
                    }
                }
                // Example: a visible price of "12.5" with a quantity of 2 gives
                // {"materialId":id,"qty":2,"price":12.5}, and a hidden field gives a price of 0.0.
                int number = number_count.getNumber();
                JSONObject arrObject = new JSONObject();
                arrObject.put("materialId", selectIds[i]);//物料id
                arrObject.put("qty", number);//数量
                arrObject.put("price", Double.valueOf(priceString));
                jsonArray.put(arrObject);
            }
            jsonObject.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The form carries the JSON text in a part named "json", followed by one part named "file"
        // for each photo.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", jsonObject.toString());
        for (int i = 0; i < imagesList.size(); i++) {
            String path = imagesList.get(i).path;
            // The temp name is the current millis with the loop index appended as text, for
            // example "<millis>0.jpg". This keeps the names of photos compressed within the same
            // millisecond apart. The photo is compressed at quality 90, and the path that
            // compressImage returns is what gets uploaded.
            mFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + i + ".jpg");
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            String targerPath = mFile.getAbsolutePath();
            String pic = ImageCompress.compressImage(path, targerPath, 90);
            File file = new File(pic);
            RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), image);
        }
        MultipartBody build = builder.build();
        // Only the parts list is passed to the presenter. Its outcome comes back through
        // requestSuccess or requestFail.
        List<MultipartBody.Part> parts = build.parts();
        partsApplyPresenter.upload(parts);


    }

    /**
     * When the user picks "1", every price field is shown and reset to "0.00". That setText fires
     * each field's watcher, so change() runs anyway. Any other choice hides the fields and calls
     * change() directly, so the total drops to count only.
     */
    private void pop() {
        ExceptionPopunWindow exceptionPopunWindow = new ExceptionPopunWindow(SurePartsActivity.this, list);
        exceptionPopunWindow.setOnSelectListener(new ExceptionPopunWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(ExceptionResult.DataBean result) {
                tvWay.setText(result.getLabel());
                pendingType = result.getValue();
                if (result.getValue().equals("1")) {
                    for (int i = 0; i < selectNames.length; i++) {
                        View inflate1 = llItem.getChildAt(i);
                        EditText et_price = (EditText) inflate1.findViewById(R.id.et_price);
                        et_price.setVisibility(View.VISIBLE);
                        et_price.setText("0.00");
                    }
                } else {
                    for (int i = 0; i < selectNames.length; i++) {
                        View inflate1 = llItem.getChildAt(i);
                        EditText et_price = (EditText) inflate1.findViewById(R.id.et_price);
                        et_price.setVisibility(View.GONE);
                    }
                    change();
                }
            }
        });
        exceptionPopunWindow.showPopupWindow(ll_root);
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Adds up the quantities, and for visible price fields also the quantity times the price, with
     * an empty price or a lone "." counted as 0. Example: rows (2, "3.5") and (1, "") give
     * "共3个,共7.0元". tv_sum is rewritten on every pass, so the last pass leaves the full totals.
     */
    private void change() {
        int sum = 0;
        float sumPrice = 0;
        for (int i = 0; i < selectNames.length; i++) {
            View inflate1 = llItem.getChildAt(i);
            NumberCountView number_count = (NumberCountView) inflate1.findViewById(R.id.number_count);
            EditText et_price = (EditText) inflate1.findViewById(R.id.et_price);
            int number = number_count.getNumber();
            sum += number;
            if (et_price.getVisibility() == View.VISIBLE) {
                String priceString = et_price.getText().toString();
                if (TextUtils.isEmpty(priceString) || priceString.equals(".")) {
                    priceString = "0.00";
                }
                Float priceF = Float.valueOf(priceString);
                sumPrice += (number * priceF);
            }
            // The way labelled 厂家寄发 shows only the item count, with no price total.
            if (tvWay.getText().toString().equals("厂家寄发")) {
                tv_sum.setText("共" + sum + "个");
            } else {
                tv_sum.setText("共" + sum + "个," + "共" + sumPrice + "元");
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:

                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                // Crop is switched off on the shared picker instance for the
                                // camera; the album branch switches it back on.
                                ImagePicker.getInstance().setCrop(false);
                                Intent intent = new Intent(SurePartsActivity.this, ImageGridActivity.class);
                                intent.putExtra("TAKE", true); // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            case 1:
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                // Crop is turned back on for the album, because the camera branch
                                // leaves it off on the shared instance.
                                ImagePicker.getInstance().setCrop(true);
                                Intent intent1 = new Intent(SurePartsActivity.this, ImageGridActivity.class);
                                startActivityForResult(intent1, REQUEST_CODE_SELECT);
                                break;
                        }
                    }
                }, names);
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the adapter's current photos and returns the list that remains
                // under RESULT_CODE_BACK.
                intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    imagesList.addAll(images);
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    imagesList.clear();
                    imagesList.addAll(images);
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    /**
     * images is only a holder for the latest result. imagesList is the list that sure() checks and
     * uploads.
     */
    ArrayList<ImageItem> images = null;
    ArrayList<ImageItem> imagesList = new ArrayList<ImageItem>();


    @Override
    public void requestSuccess(CommonResult bean) {
        hideLoading();
        btn_sure.setEnabled(true);
        if (bean.getCode() == 0) {
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setCode(0);
            EventBus.getDefault().post(refreshEvent);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("quarter", quarter);
            startActivity(intent);
        } else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void requestFail() {
        hideLoading();
        btn_sure.setEnabled(true);
        showToast("网络错误");
    }

    @Override
    public void success(ExceptionResult bean) {
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            list = bean.getData();
            // The first option, if any, is preselected, so pendingType is set even if the user
            // never opens the popup. Value "1" shows the price fields, as picking it in pop() does.
            if (!list.isEmpty()) {
                tvWay.setText(list.get(0).getLabel());
                pendingType = list.get(0).getValue();
            }
            // The pendingType test is part of the loop condition, so for any value other than "1"
            // the loop runs no passes and the price fields stay as they were.
            for (int i = 0; i < selectNames.length && pendingType.equals("1"); i++) {
                EditText et_price = (EditText) llItem.getChildAt(i).findViewById(R.id.et_price);
                et_price.setVisibility(View.VISIBLE);
                et_price.setText("0.00");
            }
        } else {
            showToast(bean.getMsg());

        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }
}

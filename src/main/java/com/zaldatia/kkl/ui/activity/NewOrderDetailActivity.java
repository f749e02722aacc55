/*
 * Shows one service order to an engineer and runs the order's on-site workflow. initView reads
 * orderId and quarter from the intent and posts them as JSON through NewOrderDetailPresenter.
 * success() renders the response and keeps it in result, rebuilds the product, service and photo
 * lists through checkPhoto and initServiceItem, and then calls check(), which decides which
 * actions are visible or enabled and sets partType, isAdd, isPostPhoto and imageType.
 * Pull-to-refresh, the status view's retry button, a posted RefreshEvent and every
 * FinishOrderPresenter success all reload through initData. Several click handlers read fields of
 * result, so they rely on at least one load having succeeded.
 */
package com.zaldatia.kkl.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.GlideImageLoader;
import com.zaldatia.kkl.adapter.GridViewAdapter;
import com.zaldatia.kkl.adapter.ImagePickerAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.Dict;
import com.zaldatia.kkl.model.NewOrderDetailResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.NewOrderDetailPresenter;
import com.zaldatia.kkl.presenter.UploadFinishPicPresenter;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.NetworkUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonPopunWindow;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyGridView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.NewOrderDetailView;
import com.zaldatia.kkl.view.OrderDetailPopunWindow;
import com.zaldatia.kkl.view.SelectDialog;
import com.zaldatia.kkl.view.SelectProductDialog;
import com.zaldatia.kkl.view.StatusLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改的订单详情页面
 */
public class NewOrderDetailActivity extends BaseActivity implements NewOrderDetailView, CommonView {

    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * Root layout used as the anchor view for both popup windows, the product chooser for parts
     * and the help menu.
     */
    @BindView(R.id.ll_root)
    LinearLayout ll_root;

    /**
     * Pull-to-refresh only, because load-more is turned off in initView; success() stops the
     * refresh animation whether or not the response code is 0.
     */
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    //状态布局
    private StatusLayout statusLayout;
    //状态说明
    private MyStatusView statusView;

    /**
     * Loads the order detail and reports back through success(), fail() and toLogin() of
     * NewOrderDetailView.
     */
    private NewOrderDetailPresenter presenter;
    /**
     * Taken from the intent extras and sent together with quarter in every request body and in
     * every screen this activity opens for the order.
     */
    private String orderId;
    private String quarter;
    private String phone;
    private String reaId;

    /**
     * Arrow next to the price breakdown, switched between down and up together with llPrice when
     * rel_price is clicked.
     */
    @BindView(R.id.iv_price)
    ImageView ivPrice;
    @BindView(R.id.rel_price)
    RelativeLayout relPrice;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.btn_log)
    TextView btnLog;

    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    /**
     * Shows partsStatus as text: 0, 1 and 2 each map to a label, and any other value leaves the
     * text empty.
     */
    @BindView(R.id.tv_parts_status)
    TextView tv_parts_status;

    @BindView(R.id.tv_beizhu_text)
    TextView tvBeizhuText;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_meet_time)
    TextView tvMeetTime;
    @BindView(R.id.tv_yuyue)
    ImageView tvYuyue;
    @BindView(R.id.tv_es_amount)
    TextView tv_es_amount;
    /**
     * Despite its name, this shows the order's service type name from the response.
     */
    @BindView(R.id.tv_type)
    TextView tvAnzhuang;
    @BindView(R.id.tv_sum_price)
    TextView tvSumPrice;
    @BindView(R.id.iv_beizhu)
    ImageView ivBeizhu;
    @BindView(R.id.tv_yichang)
    TextView tvYichang;
    @BindView(R.id.tv_tingzhi)
    TextView tvTingzhi;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.tv_parts_price)
    TextView tvPartsPrice;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.btn_meet_time)
    TextView btnMeetTime;
    @BindView(R.id.btn_sure_arr)
    TextView btnSureArr;
    @BindView(R.id.iv_call)
    ImageView ivCall;
    /**
     * Holds one inflated photo row per order-picture group; it is cleared and rebuilt on every
     * successful load.
     */
    @BindView(R.id.ll_photo)
    LinearLayout ll_photo;
    /**
     * The content view that statusLayout swaps with the loading, empty and retry states.
     */
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.rel_apply_parts)
    RelativeLayout relApplyParts;
    @BindView(R.id.tv_express_price)
    TextView tvExpressPrice;
    @BindView(R.id.tv_travel_price)
    TextView tvTravelPrice;
    @BindView(R.id.tv_other_price)
    TextView tvOtherPrice;
    @BindView(R.id.iv_photo_next)
    ImageView ivPhotoNext;
    @BindView(R.id.rel_post_photo)
    RelativeLayout relPostPhoto;
    @BindView(R.id.tv_keping)
    TextView tvKeping;
    @BindView(R.id.tv_beizhu_no)
    TextView tv_beizhu_no;

    /**
     * Holds one inflated row per service already added to the order; it is emptied before each
     * rebuild so reloads do not stack duplicate rows.
     */
    @BindView(R.id.ll_service_item)
    LinearLayout ll_service_item;
    /**
     * Shows the HTML text built by initServiceItem, one line per ordered item.
     */
    @BindView(R.id.tv_serv)
    TextView tv_serv;
    @BindView(R.id.line_service)
    View line_service;
    @BindView(R.id.tv_tousu)
    TextView tv_tousu;
    @BindView(R.id.tv_jiaji)
    TextView tv_jiaji;

    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前已选中的图片路径集合
    /**
     * Passed to ImagePicker as its selection limit, so at most 8 images can be picked at once.
     */
    private int maxImgCount = 8;               //允许选择图片最大数

    /**
     * Last response with code 0; it stays null until the first successful load, and the click
     * handlers and finishCheck read it.
     */
    NewOrderDetailResult result;

    /**
     * True only when the order has an appointment, has no services yet and the response's
     * serviceFlag is non-zero; it blocks the confirm-visit action both before and inside the
     * dialog.
     */
    boolean isYichang;
    /**
     * Set by initServiceItem to the serviceTypeId of the last item in the list, or left as "" when
     * there are no items; it is forwarded to the parts screens.
     */
    private String serviceTypeId = "";

    /**
     * Product names and product ids kept as parallel lists, so index i of each refers to the same
     * product; both are cleared and refilled on each load.
     */
    private List<String> list = new ArrayList<>();
    private List<String> listId = new ArrayList<>();
    /**
     * After a load this holds the name of the last product in the response, and it is only used
     * when the order has exactly one product.
     */
    private String productName = "";
    /**
     * Copied from the response. 0 sends the parts row to PartsListActivity, 1 sends it to
     * ApplyListActivity, and any other value makes the click do nothing.
     */
    private int partsFlag;
    /**
     * 1 when the signed-in engineer is the assignee and the order is not completed in the app,
     * otherwise 2; it is passed to ApplyListActivity.
     */
    int partType;
    /**
     * Gson serialization of the whole response, handed to PostPhotoActivity as the "detail_data"
     * extra.
     */
    private String detailData;//明细的json数据
    boolean isAdd = true;
    /**
     * Gates navigation from the photo rows to PostPhotoActivity. It starts true, and check() only
     * ever sets it to false, for a non-assignee or a completed order.
     */
    boolean isPostPhoto = true;
    /**
     * Photo rules from the latest response. checkPhoto lowers each rule's productQty in place, so
     * after that call the values mean remaining slots, not required totals.
     */
    private List<NewOrderDetailResult.DataBean.PicRulesBean> picRulesBeanList;
    /**
     * Built by checkPhoto with one entry per photo group still to upload; the post-photo row
     * either opens it directly or lets the user choose from it.
     */
    private List<Dict> productList;
    private List<String> productId;

    /**
     * Sends the confirm-visit and call-log requests, and its results arrive through CommonView's
     * requestSuccess and requestFail.
     */
    private FinishOrderPresenter finishOrderPresenter;

    private UploadFinishPicPresenter uploadFinishPicPresenter;
    private File mFile;
    private int imageType;

    /**
     * Setup runs in a fixed order: views are bound first, because smartRefreshLayout and
     * ll_content must exist; orderId and quarter are read before initData needs them; statusLayout
     * is built before the first request, because success() and fail() both use it.
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this);
        presenter = new NewOrderDetailPresenter();
        // Attached here and detached in onDestroy; the same pairing applies to
        // finishOrderPresenter.
        presenter.attachView(this);

        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setEnableLoadmore(false);
        // A pull re-runs the same request as the first load, and success() then ends the refresh.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });

        // Configures the shared ImagePicker instance before any picker can be opened from this
        // screen.
        initImagePicker();

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        Boolean hasSub = (Boolean) SPUtils.get(this, "hasSub", false);
        if (!hasSub) {

        }
        // The status view's retry button re-sends the detail request after fail() has shown the
        // retry state.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });

        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        // The loading state shows until success() switches to content or fail() switches to retry.
        statusLayout.showLoading();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registers for EventBus here and unregisters in onDestroy, so RefreshEvent posts only reach a
     * live activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it ends up updating views through success(); any posted
     * RefreshEvent triggers a full reload of the order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        initData();
    }

    /**
     * Builds the body {"orderId": ..., "quarter": ...}. Android's JSONObject.put removes the key
     * when the value is null, so a missing intent extra simply leaves that key out.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // OkHttp encodes the string as UTF-8, because the media type names no charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        presenter.getData(body);
    }

    /**
     * Undoes the EventBus registration and both presenter attachments made during creation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        finishOrderPresenter.detachView();
    }

    /**
     * Finishing after opening LoginActivity keeps this screen off the back stack.
     */
    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * ImagePicker is a singleton, so these settings apply to every later use of the picker in the
     * process, not only this screen. Cropping to a fixed size applies to single selection, and the
     * crop frame is 800x800 with a 1000x1000 saved output.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }


    @Override
    protected int setLayout() {
        return R.layout.activity_new_order_detail;
    }

    /**
     * One handler serves every bound clickable view and dispatches on the view id. Most branches
     * open another screen with orderId and quarter; the rest toggle sections or show dialogs.
     */
    @SuppressLint("SetTextI18n")
    @OnClick({R.id.btn_finish, R.id.btn_log, R.id.iv_back, R.id.iv_beizhu, R.id.btn_meet_time,
            R.id.btn_sure_arr, R.id.iv_help, R.id.rel_apply_parts, R.id.rel_price, R.id.iv_call,
            R.id.rel_post_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                finishCheck();
                break;
            case R.id.btn_log:
                Intent intentLog = new Intent(this, OrderLogActivity.class);
                intentLog.putExtra("orderId", orderId);
                intentLog.putExtra("quarter", quarter);
                startActivity(intentLog);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_meet_time:
                Intent intentMeet = new Intent(this, MeetTimeActivity.class);
                intentMeet.putExtra("orderId", orderId);
                intentMeet.putExtra("quarter", quarter);
                startActivity(intentMeet);
                break;
            // Confirming a visit needs an appointment first, because appointDate 0 means none is
            // set. It is also refused when isYichang is true. Only then does the confirm dialog
            // appear, and requestSuccess reloads the order once confirmDoor answers.
            case R.id.btn_sure_arr:
                if (result.getData().getAppointDate() == 0) {
                    showToast("请先设置预约时间");
                    return;
                }
                if (isYichang) {
                    showToast("添加上门服务异常，请联系客服处理！");
                    return;
                }
                BaseDialog baseDialog = new BaseDialog(getContext(), R.style.dialog, "是否确认上门？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            // isYichang is read again when the dialog is confirmed, so a reload
                            // that lands while the dialog is open still counts.
                            if (!isYichang) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("orderId", orderId);
                                    jsonObject.put("quarter", quarter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                                finishOrderPresenter.confirmDoor(body);
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                baseDialog.show();
                break;
            // text_flag mirrors whether the remarks text is expanded; success() sets it when it
            // renders the remarks, and each click flips both the view and the flag.
            case R.id.iv_beizhu:
                if (text_flag) {
                    tvBeizhuText.setVisibility(View.GONE);
                    ivBeizhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
                    text_flag = false;
                } else {
                    tvBeizhuText.setVisibility(View.VISIBLE);
                    ivBeizhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
                    text_flag = true;
                }
                break;
            // Only after confirmation, the call is first reported through callUser and then the
            // customer's servicePhone is dialed right away, without waiting for the report to
            // finish.
            case R.id.iv_call:
                BaseDialog dialog = new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("orderId", orderId);
                                jsonObject1.put("quarter", quarter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject1.toString());
                            finishOrderPresenter.callUser(body);
                            NetworkUtils.call(result.getData().getServicePhone(), getContext());
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.iv_help:
                bottomPop();
                break;
            case R.id.rel_apply_parts:
                // Product ids taken from listId. For example, with one product id "12" the parts
                // list opens for {"12"} with the stored productName. With two products a popup
                // lists them, and the chosen id is sent as a one-element array together with the
                // chosen name.
                String[] integers = listId.toArray(new String[listId.size()]);
                if (partsFlag == 0) {
                    if (integers.length == 1) {
                        Intent intent1 = new Intent(this, PartsListActivity.class);
                        intent1.putExtra("id", integers);
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("quarter", quarter);
                        intent1.putExtra("productName", productName);
                        intent1.putExtra("serviceTypeId", serviceTypeId);
                        startActivity(intent1);
                    } else {
                        CommonPopunWindow commonPopunWindow = new CommonPopunWindow(this);
                        commonPopunWindow.setData(list, listId);
                        commonPopunWindow.setOnItemSelectListener(new CommonPopunWindow.OnItemSelectListener() {
                            @Override
                            public void onItemClick(String id, String name) {
                                Intent intent = new Intent(NewOrderDetailActivity.this, PartsListActivity.class);
                                String[] ids = {id};
                                intent.putExtra("id", ids);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("quarter", quarter);
                                intent.putExtra("serviceTypeId", serviceTypeId);
                                intent.putExtra("productName", name);
                                startActivity(intent);
                            }
                        });
                        commonPopunWindow.showPopupWindow(ll_root);
                    }
                } else if (partsFlag == 1) {
                    Intent intent1 = new Intent(this, ApplyListActivity.class);
                    intent1.putExtra("id", integers);
                    // The casts hold because list and listId are created as ArrayList instances in
                    // their field initializers and are only cleared and refilled afterwards.
                    intent1.putStringArrayListExtra("listId", (ArrayList<String>) listId);
                    intent1.putStringArrayListExtra("list", (ArrayList<String>) list);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("quarter", quarter);
                    intent1.putExtra("serviceTypeId", serviceTypeId);
                    intent1.putExtra("partType", partType);
                    startActivity(intent1);
                }
                break;
            case R.id.rel_post_photo:
                // productList comes from checkPhoto. With exactly one open slot its product opens
                // directly; otherwise SelectProductDialog lets the user pick one. checkPhoto
                // disables this row when the list is empty. uniqueId 0 is passed here, while taps
                // on an existing photo row pass that group's uniqueId.
                if (productList.size() == 1) {
                    Intent intent1 = new Intent(getContext(), PostPhotoActivity.class);
                    intent1.putExtra("productId", productList.get(0).getId());
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("productName", productList.get(0).getName());
                    intent1.putExtra("detail_data", detailData);
                    intent1.putExtra("quarter", quarter);
                    intent1.putExtra("uniqueId", (long) 0);
                    startActivity(intent1);
                } else {
                    showDialog(new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getContext(), PostPhotoActivity.class);
                            intent.putExtra("productId", productList.get(position).getId());
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("productName", productList.get(position).getName());
                            intent.putExtra("detail_data", detailData);
                            intent.putExtra("quarter", quarter);
                            intent.putExtra("uniqueId", (long) 0);
                            getContext().startActivity(intent);
                        }
                    }, productList);
                }
                break;
            case R.id.rel_price:
                // The five charge fields are written only when the breakdown expands, so they show
                // values from the result held at that moment.
                if (llPrice.getVisibility() == View.VISIBLE) {
                    llPrice.setVisibility(View.GONE);
                    ivPrice.setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
                } else if (llPrice.getVisibility() == View.GONE) {
                    llPrice.setVisibility(View.VISIBLE);
                    ivPrice.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
                    tvServicePrice.setText("￥" + result.getData().getEngineerServiceCharge());
                    tvExpressPrice.setText("￥" + result.getData().getEngineerExpressCharge());
                    tvPartsPrice.setText("￥" + result.getData().getEngineerMaterialCharge());
                    tvTravelPrice.setText("￥" + result.getData().getEngineerTravelCharge());
                    tvOtherPrice.setText("￥" + result.getData().getEngineerOtherCharge());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 完成工单验证
     */
    private void finishCheck() {
        // Checks, in order: at least one service exists; the number of non-empty photo URLs across
        // all groups reaches photoMinQty; no parts application is pending (partsStatus 1). For
        // example, groups with URLs {a, b, ""} and {c} give num 3, so a photoMinQty of 4 stops
        // here with the upload-photos toast. The first failing check shows its toast and
        // FinishActivity does not open.
        if (result.getData().getServices().size() == 0) {
            showToast("请先确认上门添加上门服务");
            return;
        }
        int num = 0;
        for (int i = 0; i < result.getData().getOrderPics().size(); i++) {
            for (int j = 0; j < result.getData().getOrderPics().get(i).getItems().size(); j++) {
                if (!TextUtils.isEmpty(result.getData().getOrderPics().get(i).getItems().get(j).getUrl())) {
                    num++;
                }
            }
        }
        if (num < result.getData().getPhotoMinQty()) {
            showToast("请先上传完成照片！");
        } else if (result.getData().getPartsStatus() == 1) {
            showToast("有配件申请未通过审核,请及时联系客服处理");
        } else {
            Intent intentFinish = new Intent(this, FinishActivity.class);
            intentFinish.putExtra("type", 0);
            intentFinish.putExtra("orderId", orderId);
            intentFinish.putExtra("quarter", quarter);
            startActivity(intentFinish);
        }
    }

    /**
     * 判断工程师和按钮
     *
     * @param bean
     */
    private void check(NewOrderDetailResult bean) {
        // Compares the stored engineer id with the order's assigned engineer and sets the action
        // state for the order's stage.
        String id = (String) SPUtils.get(this, "id", "'");
        // Reset on every load, so the flag and the visit button reflect only the latest response.
        isYichang = false;
        btnSureArr.setVisibility(View.GONE);
        // For the assignee, the order's stage is chosen in this sequence: no appointment shows the
        // visit button; no services shows it too, sets isYichang when serviceFlag is non-zero and
        // hides the price row; too few finish photos changes only the parts row; otherwise the
        // price row shows, and the finish button shows unless partsStatus is 1.
        if (bean.getData().getEngineer().getId().equals(id)) {
            partType = 1;
            if (bean.getData().getAppointDate() == 0) {
                //上门按钮
                btnSureArr.setVisibility(View.VISIBLE);
                btnSureArr.setBackgroundResource(R.drawable.shape_order_detail_border);
                btnSureArr.setTextColor(getContext().getResources().getColor(R.color.shaixuan_sure_btn));
                btnSureArr.setEnabled(true);
                relApplyParts.setClickable(true);
                ivHelp.setVisibility(View.VISIBLE);
                isAdd = false;
            } else if (bean.getData().getServices().size() == 0) {
                //添加上门服务
                btnSureArr.setVisibility(View.VISIBLE);
                btnSureArr.setBackgroundResource(R.drawable.shape_order_detail_border);
                btnSureArr.setTextColor(getContext().getResources().getColor(R.color.shaixuan_sure_btn));
                btnSureArr.setEnabled(true);
                if (bean.getData().getServiceFlag() != 0) {
                    isYichang = true;
                }
                relPrice.setVisibility(View.GONE);
                relApplyParts.setClickable(true);
            } else if (bean.getData().getFinishPhotoQty() < bean.getData().getPhotoMinQty()) {
                //上传图片
                relApplyParts.setClickable(true);
            } else {
                relPrice.setVisibility(View.VISIBLE);
                //完成订单
                isAdd = true;
                //如果有待审核没有完成按钮
                if (bean.getData().getPartsStatus() != 1) {
                    btnFinish.setVisibility(View.VISIBLE);
                    btnFinish.setBackgroundResource(R.drawable.shape_btn_login);
                    btnFinish.setEnabled(true);
                }
                //申请配件
                relApplyParts.setClickable(true);
                ivHelp.setVisibility(View.VISIBLE);
            }
        } else {
            // For any other engineer the screen becomes read-only: the action buttons are hidden,
            // photo posting is off and partType is 2.
            partType = 2;
            noClickable(bean);
            ivPhotoNext.setVisibility(View.GONE);
            relPostPhoto.setEnabled(false);
            isAdd = false;
            isPostPhoto = false;
            imageType = 3;
        }
        // A completed order applies the same read-only state even for the assignee, overriding
        // whatever the stage branch set.
        if (bean.getData().getIsAppCompleted() == 1) {
            noClickable(bean);
            isAdd = false;
            isPostPhoto = false;
            imageType = 3;
            partType = 2;
        }

        // Runs last, so it has the final say over relPrice. For a primary account the row shows
        // only when engineerCharge is non-zero; for anyone else the price row and the estimated
        // amount are both hidden.
        boolean isPrimary = (boolean) SPUtils.get(this, "isPrimary", false);
        if (isPrimary) {
            if (bean.getData().getEngineerCharge() == 0) {
                relPrice.setVisibility(View.GONE);
            } else {
                relPrice.setVisibility(View.VISIBLE);
            }
        } else {
            relPrice.setVisibility(View.GONE);
            tv_es_amount.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the appointment, visit and finish buttons and the help icon. The parts row stays
     * enabled only when partsFlag is 1, which is the branch that opens the application list
     * instead of a new request.
     */
    private void noClickable(NewOrderDetailResult bean) {
        btnMeetTime.setVisibility(View.GONE);
        btnSureArr.setVisibility(View.GONE);
        btnFinish.setVisibility(View.GONE);
        if (bean.getData().getPartsFlag() == 1) {
            relApplyParts.setEnabled(true);
        } else {
            relApplyParts.setEnabled(false);
        }
        ivHelp.setVisibility(View.GONE);
    }

    /**
     * 校验照片
     */
    public void checkPhoto() {
        // Works out which photo groups are still missing. Each rule's productQty drops by one for
        // every existing picture group with the same productId, and the remainder becomes entries
        // in productList. For example, a rule with qty 3 and two existing groups ends at 1 and
        // adds one entry named after the product. A remainder of 2 adds "name(1)" and "name(2)",
        // and a remainder of zero or less adds nothing.
        productList = new ArrayList<>();
        for (int i = 0; i < picRulesBeanList.size(); i++) {
            for (int j = 0; j < result.getData().getOrderPics().size(); j++) {
                if (picRulesBeanList.get(i).getProductId() == (result.getData().getOrderPics().get(j)).getProductId()) {
                    picRulesBeanList.get(i).setProductQty(picRulesBeanList.get(i).getProductQty() - 1);
                }
            }
        }
        for (int i = 0; i < picRulesBeanList.size(); i++) {
            for (int j = 0; j < picRulesBeanList.get(i).getProductQty(); j++) {
                Dict dict = new Dict();
                dict.setId(String.valueOf(picRulesBeanList.get(i).getProductId()));
                if (picRulesBeanList.get(i).getProductQty() > 1) {
                    dict.setName(picRulesBeanList.get(i).getProductName() + "(" + (j + 1) + ")");
                } else {
                    dict.setName(picRulesBeanList.get(i).getProductName());
                }
                productList.add(dict);
            }
        }
        // With no open slots the post-photo row is disabled and its arrow hidden, so the click
        // handler never sees an empty productList from this path.
        if (productList.size() == 0) {
            ivPhotoNext.setVisibility(View.GONE);
            relPostPhoto.setEnabled(false);
        } else {
            ivPhotoNext.setVisibility(View.VISIBLE);
            relPostPhoto.setEnabled(true);
        }
    }

    /**
     * Help menu: flags 1 and 2 open ExceptionActivity with that value as its type, and flag 3
     * dials the support phone from result. The popup is dismissed for every flag.
     */
    private void bottomPop() {
        OrderDetailPopunWindow popunWindow = new OrderDetailPopunWindow(this);
        popunWindow.setOnSelectListener(new OrderDetailPopunWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(int flag) {
                if (flag == 1) {
                    Intent intent = new Intent(NewOrderDetailActivity.this, ExceptionActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("quarter", quarter);
                    startActivity(intent);
                }
                if (flag == 2) {
                    Intent intent = new Intent(NewOrderDetailActivity.this, ExceptionActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("quarter", quarter);
                    startActivity(intent);
                }
                if (flag == 3) {
                    NetworkUtils.call(result.getData().getKefuPhone(), getContext());
                }
                popunWindow.dismiss();
            }
        });
        popunWindow.showPopupWindow(ll_root);
    }

    private boolean text_flag = false;

    /**
     * A non-zero code only shows the server message and leaves result and the views as they were.
     * Code 0 replaces result, re-renders every section and ends with check().
     */
    @Override
    public void success(NewOrderDetailResult bean) {
        if (smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh();
        }
        if (bean.getCode() == 0) {
            statusLayout.showContent();
            result = bean;
            detailData = new Gson().toJson(bean);
            phone = bean.getData().getServicePhone();
            tvOrderNumber.setText(bean.getData().getOrderNo());
            tvOrderTime.setText(DateUtils.timesTampToString(String.valueOf(bean.getData().getAcceptDate())));

            // The newline goes in only when both description and remarks are non-empty; afterwards
            // the regex removes anything shaped like an HTML tag, so "<p>Fix</p>" becomes "Fix".
            String temp = "";
            if (!TextUtils.isEmpty(bean.getData().getDescription()) && !TextUtils.isEmpty(bean.getData().getRemarks())) {
                temp = "\n";
            }
            String s = bean.getData().getDescription() + temp + bean.getData().getRemarks();
            String str = s.replaceAll("</?[^>]+>", "");
            tvBeizhuText.setText(str);

            // Remarks start expanded when there is text; when there is none, the toggle icon is
            // hidden and the "no remarks" label shows instead.
            if (!TextUtils.isEmpty(str)) {
                tvBeizhuText.setVisibility(View.VISIBLE);
                ivBeizhu.setVisibility(View.VISIBLE);
                ivBeizhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
                text_flag = true;
                tv_beizhu_no.setVisibility(View.GONE);
            } else {
                tvBeizhuText.setVisibility(View.GONE);
                ivBeizhu.setVisibility(View.GONE);
                tv_beizhu_no.setVisibility(View.VISIBLE);
                text_flag = false;
            }
            tvName.setText(bean.getData().getUserName());
            tvPhone.setText(bean.getData().getServicePhone());
            tvAddress.setText(bean.getData().getServiceAddress());
            // appointDate 0 means no appointment is set; check() and the visit button rely on the
            // same convention.
            if (bean.getData().getAppointDate() == 0) {
                tvMeetTime.setText("未预约");
            } else {
                tvMeetTime.setText(DateUtils.timesTampToString(String.valueOf(bean.getData().getAppointDate())));
            }
            tvSumPrice.setText("￥" + result.getData().getEngineerCharge());
            partsFlag = bean.getData().getPartsFlag();
            tvAnzhuang.setText(bean.getData().getOrderServiceTypeName());

            String part_status = "";
            if (bean.getData().getPartsStatus() == 0) {
                part_status = "无";
            } else if (bean.getData().getPartsStatus() == 1) {
                part_status = "处理中";
            } else if (bean.getData().getPartsStatus() == 2) {
                part_status = "完成";
            }
            tv_parts_status.setText(part_status);

            // Each badge shows only for the one flag value tested: abnormal, pending, completed,
            // complained, or an urgency level above 0.
            if (bean.getData().getAppAbnormalyFlag() == 1) {
                //异常
                tvYichang.setVisibility(View.VISIBLE);
            } else {
                tvYichang.setVisibility(View.GONE);
            }
            if (bean.getData().getPendingFlag() == 1) {
                //暂停
                tvTingzhi.setVisibility(View.VISIBLE);
            } else {
                tvTingzhi.setVisibility(View.GONE);
            }
            if (bean.getData().getIsAppCompleted() == 1) {
                //客评
                tvKeping.setVisibility(View.VISIBLE);
            } else {
                tvKeping.setVisibility(View.GONE);
            }
            if (bean.getData().getIsComplained() == 1) {
                //投诉
                tv_tousu.setVisibility(View.VISIBLE);
            } else {
                tv_tousu.setVisibility(View.GONE);
            }
            if (bean.getData().getUrgentLevelId() > 0) {
                //加急
                tv_jiaji.setVisibility(View.VISIBLE);
            } else {
                tv_jiaji.setVisibility(View.GONE);
            }

            if (bean.getData().getEstimatedServiceCost() == 0) {
                tv_es_amount.setVisibility(View.GONE);
            } else {
                tv_es_amount.setVisibility(View.VISIBLE);
                // Formatted to two decimals, so 12.5 shows as 12.50 after the currency sign.
                tv_es_amount.setText("￥" + String.format("%.2f", bean.getData().getEstimatedServiceCost()));
            }

            ll_service_item.removeAllViews();
            for (int i = 0; i < bean.getData().getServices().size(); i++) {
                // Inflating with a null parent drops the item root's layout_ attributes; addView
                // then gives the row default LinearLayout params.
                View view = LayoutInflater.from(this).inflate(R.layout.item_service_item, null);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_number = view.findViewById(R.id.tv_number);
                TextView tv_status = view.findViewById(R.id.tv_status);
                TextView tv_service_times = view.findViewById(R.id.tv_service_time);
                tv_name.setText(bean.getData().getServices().get(i).getProductName());
                tv_status.setText(bean.getData().getServices().get(i).getServiceTypeName());
                tv_number.setText("x" + bean.getData().getServices().get(i).getQty() + bean.getData().getServices().get(i).getUnit());
                // Shows which visit the service belongs to, based on the service's serviceTimes
                // value.
                tv_service_times.setText("第" + bean.getData().getServices().get(i).getServiceTimes() + "次上门");
                ll_service_item.addView(view);
            }
            if (bean.getData().getServices().size() == 0) {
                line_service.setVisibility(View.GONE);
            } else {
                line_service.setVisibility(View.VISIBLE);
            }
            list.clear();
            listId.clear();
            for (int i = 0; i < bean.getData().getProducts().size(); i++) {
                list.add(bean.getData().getProducts().get(i).getName());
                listId.add(bean.getData().getProducts().get(i).getId());
                productName = bean.getData().getProducts().get(i).getName();
            }

            // checkPhoto has to run on the new rules before check(), because check() can disable
            // the post-photo row that checkPhoto just enabled for a non-assignee or a completed
            // order.
            picRulesBeanList = bean.getData().getPicRules();
            checkPhoto();
            ll_photo.removeAllViews();
            for (int i = 0; i < bean.getData().getOrderPics().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_detail_photo, null);
                TextView tvProductName = view.findViewById(R.id.tv_product_name);
                MyGridView gridView = view.findViewById(R.id.gridView);
                RelativeLayout rel_parent = view.findViewById(R.id.rel_parent);
                List<String> itemImage = new ArrayList<>();
                final NewOrderDetailResult.DataBean.OrderPicsBean orderPicsBean = bean.getData().getOrderPics().get(i);
                // Only non-empty URLs reach the grid adapter, so empty slots in a group are not
                // drawn.
                for (int j = 0; j < orderPicsBean.getItems().size(); j++) {
                    if (!TextUtils.isEmpty(orderPicsBean.getItems().get(j).getUrl())) {
                        itemImage.add(orderPicsBean.getItems().get(j).getUrl());
                    }
                }
                GridViewAdapter mAdapter = new GridViewAdapter(this, itemImage);
                gridView.setAdapter(mAdapter);
                // Enabled state is fixed at render time from the current isPostPhoto; because
                // check() runs after this loop, a value changed by this response's check() only
                // applies to these rows on the next load.
                if (isPostPhoto) {
                    gridView.setEnabled(true);
                    rel_parent.setEnabled(true);
                } else {
                    gridView.setEnabled(false);
                    rel_parent.setEnabled(false);
                }
                // Item taps, taps on the grid's empty area (MyGridView's callback) and taps on the
                // row itself all open PostPhotoActivity for this group's productId and uniqueId.
                // Each one re-reads isPostPhoto at click time.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (isPostPhoto) {
                            Intent intent = new Intent(getContext(), PostPhotoActivity.class);
                            intent.putExtra("productId", String.valueOf(orderPicsBean.getProductId()));
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("productName", orderPicsBean.getProductName());
                            intent.putExtra("quarter", quarter);
                            intent.putExtra("detail_data", detailData);
                            intent.putExtra("uniqueId", orderPicsBean.getUniqueId());
                            getContext().startActivity(intent);
                        }
                    }
                });
                gridView.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public void onTouchInvalidPosition() {
                        if (isPostPhoto) {
                            Intent intent = new Intent(getContext(), PostPhotoActivity.class);
                            intent.putExtra("productId", String.valueOf(orderPicsBean.getProductId()));
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("productName", orderPicsBean.getProductName());
                            intent.putExtra("quarter", quarter);
                            intent.putExtra("detail_data", detailData);
                            intent.putExtra("uniqueId", orderPicsBean.getUniqueId());
                            getContext().startActivity(intent);
                        }
                    }
                });
                tvProductName.setText(orderPicsBean.getProductName());
                rel_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isPostPhoto) {
                            Intent intent = new Intent(getContext(), PostPhotoActivity.class);
                            intent.putExtra("productId", String.valueOf(orderPicsBean.getProductId()));
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("productName", orderPicsBean.getProductName());
                            intent.putExtra("quarter", quarter);
                            intent.putExtra("detail_data", detailData);
                            intent.putExtra("uniqueId", orderPicsBean.getUniqueId());
                            getContext().startActivity(intent);
                        }
                    }
                });
                ll_photo.addView(view);
            }
            // initServiceItem sets serviceTypeId before check(), and check() runs last so its
            // visibility choices win over anything set earlier in this method.
            initServiceItem(bean);
            check(bean);
        } else {
            showToast(bean.getMsg());
        }
    }

    /**
     * Builds one HTML line per item, separated by <br/>: product, brand and service type, then the
     * warranty status in parentheses, then quantity and unit. A status equal to 保外 is wrapped in a
     * red font tag, and one equal to 读取错误 is left out; Html.fromHtml turns the markup into styled
     * text.
     */
    private void initServiceItem(NewOrderDetailResult bean) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bean.getData().getItems().size(); i++) {
            if (i != 0) {
                sb.append("<br/>");
            }
            sb.append(bean.getData().getItems().get(i).getProductName());
            sb.append("    ");
            sb.append(bean.getData().getItems().get(i).getBrand());
            sb.append("    ");
            sb.append(bean.getData().getItems().get(i).getServiceTypeName());
            if (bean.getData().getItems().get(i).getWarrantyStatus().equals("保外")) {
                sb.append("<font color='red'>");
            }
            if (!bean.getData().getItems().get(i).getWarrantyStatus().equals("读取错误")) {
                sb.append("(");
                sb.append(bean.getData().getItems().get(i).getWarrantyStatus());
                sb.append(")");
            }
            if (bean.getData().getItems().get(i).getWarrantyStatus().equals("保外")) {
                sb.append("</font>");
            }
            sb.append("    ");
            sb.append(bean.getData().getItems().get(i).getQty());
            sb.append(bean.getData().getItems().get(i).getUnit());
            sb.append("    ");
            // Overwritten on each pass, so only the last item's service type id is kept.
            serviceTypeId = bean.getData().getItems().get(i).getServiceTypeId();
        }
        Spanned spanned = Html.fromHtml(sb.toString());
        tv_serv.setText(spanned);
    }

    /**
     * A failed request switches to the retry state, whose button calls initData again.
     */
    @Override
    public void fail() {
        statusLayout.showRetry();
    }

    /**
     * Skips showing the chooser once the activity is finishing, because a dialog cannot be
     * attached to a window that is being torn down.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<Dict> names) {
        SelectProductDialog dialog = new SelectProductDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Callback for both confirmDoor and callUser. A non-zero code shows the server message, and
     * the order is reloaded in every case so the stage-dependent buttons follow the server's
     * state.
     */
    @Override
    public void requestSuccess(CommonResult bean) {
        if (bean.getCode() != 0) {
            showToast(bean.getMsg());
        }
        initData();
    }

    /**
     * Only a toast; nothing is reloaded, so the screen keeps the last rendered state.
     */
    @Override
    public void requestFail() {
        showToast("失败");
    }
}

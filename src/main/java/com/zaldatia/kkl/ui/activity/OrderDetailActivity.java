/*
 * Shows one work order and drives the engineer's next steps on it. initData posts the order id and
 * quarter to OrderDetailPresenter; success fills the views, stores the response in result, and
 * then runs initServiceItem, initImg and check, which decide which buttons and photo actions are
 * available. The click handlers and the photo picker read result and the flags that check sets.
 * Responses to the visit-confirm, call and upload requests lead back to initData, and so do
 * RefreshEvent posts, so the screen is rebuilt from the server each time. Completion photos go
 * from the picker through onActivityResult and postImg to UploadFinishPicPresenter.
 */
package com.zaldatia.kkl.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.GlideImageLoader;
import com.zaldatia.kkl.adapter.ImagePickerAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.OrderDetailResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.model.UploadPicResult;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.OrderDetailPresenter;
import com.zaldatia.kkl.presenter.UploadFinishPicPresenter;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.ImageCompress;
import com.zaldatia.kkl.utils.NetworkUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonPopunWindow;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.OrderDetailPopunWindow;
import com.zaldatia.kkl.view.OrderDetailView;
import com.zaldatia.kkl.view.SelectDialog;
import com.zaldatia.kkl.view.StatusLayout;
import com.zaldatia.kkl.view.UploadView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OrderDetailView, UploadView, CommonView, ImagePickerAdapter.OnRecyclerViewItemClickListener {

    @BindView(R.id.iv_call)
    ImageView ivCall;
    @BindView(R.id.tv_yuyue)
    ImageView tvYuyue;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_sure_arr)
    TextView btnSureArr;
    @BindView(R.id.line_service)
    View line_service;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;

    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.iv_beizhu)
    ImageView ivBeizhu;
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
    @BindView(R.id.tv_type)
    TextView tvAnzhuang;
    @BindView(R.id.tv_yichang)
    TextView tvYichang;
    @BindView(R.id.tv_tingzhi)
    TextView tvTingzhi;
    @BindView(R.id.tv_keping)
    TextView tvKeping;
    @BindView(R.id.tv_tousu)
    TextView tv_tousu;
    @BindView(R.id.tv_jiaji)
    TextView tv_jiaji;
    @BindView(R.id.tv_serv)
    TextView tv_serv;
    @BindView(R.id.tv_parts_status)
    TextView tv_parts_status;

    @BindView(R.id.tv_sum_price)
    TextView tvSumPrice;
    @BindView(R.id.btn_meet_time)
    TextView btnMeetTime;
    @BindView(R.id.btn_log)
    TextView btnLog;
    @BindView(R.id.rel_price)
    RelativeLayout relPrice;
    @BindView(R.id.iv_price)
    ImageView ivPrice;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.rel_apply_parts)
    RelativeLayout relApplyParts;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_express_price)
    TextView tvExpressPrice;
    @BindView(R.id.tv_parts_price)
    TextView tvPartsPrice;
    @BindView(R.id.tv_travel_price)
    TextView tvTravelPrice;
    @BindView(R.id.tv_other_price)
    TextView tvOtherPrice;

    @BindView(R.id.ll_service_item)
    LinearLayout ll_service_item;
    @BindView(R.id.tv_es_amount)
    TextView tv_es_amount;
    @BindView(R.id.tv_beizhu_no)
    TextView tv_beizhu_no;

    /**
     * Taken from the launching intent. Together with quarter it forms the key pair that every JSON
     * request body from this screen sends and every child screen receives.
     */
    private String orderId;
    private String quarter;
    /**
     * Tracks whether the remark text is expanded. success sets it to match the visibility it
     * chooses, so the first tap on iv_beizhu collapses text that is already showing.
     */
    private boolean text_flag = false;

    private OrderDetailPresenter presenter;
    private UploadFinishPicPresenter uploadFinishPicPresenter;
    private FinishOrderPresenter finishOrderPresenter;

    /**
     * Position the image adapter reports for the add slot, as opposed to a real photo index of 0
     * or more.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes that let onActivityResult tell a picker return from a preview return.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList;
    /**
     * Upper bound on completion photos. The picker limit is recomputed from this minus the photos
     * already shown each time the picker opens.
     */
    private int maxImgCount = 8;
    /**
     * Copied from the order in success. A value of 0 routes the parts button to PartsListActivity
     * and 1 routes it to ApplyListActivity; any other value makes the tap do nothing.
     */
    private int partsFlag;
    private String phone;
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    private String serviceTypeId = "";
    private List<String> productId;
    /**
     * Product names and ids, filled in parallel in success so that index i of each refers to the
     * same product. Both are created as ArrayList, which the casts in the parts click rely on.
     */
    private List<String> list = new ArrayList<>();
    private List<String> listId = new ArrayList<>();
    /**
     * Last response with code 0. Only success assigns it, and the click handlers and finishCheck
     * read it without a null check, so they depend on one successful load having happened.
     */
    OrderDetailResult result;
    private String reaId;
    /**
     * Sent to ApplyListActivity: 1 when the logged-in account owns the order and it is not
     * completed, 2 otherwise.
     */
    int partType;
    private File mFile;
    private String productName="";
    /**
     * Gates the add-photo slot. check clears it before an appointment exists, for other accounts'
     * orders and for completed orders.
     */
    boolean isAdd = true;
    /**
     * Mode passed to the preview screen and read back in onActivityResult: initImg sets 1 for
     * server photos, a picker return sets 2, and check sets 3 for orders this account may not
     * change.
     */
    private int imageType;
    /**
     * Set by check when the order has an appointment but no services and a nonzero service flag.
     * While set, the confirm-visit button shows a toast instead of sending a request.
     */
    boolean isYichang;
    /**
     * Last list returned by the picker or the preview screen; uploadSuccess clears it after a
     * successful upload.
     */
    ArrayList<ImageItem> images = null;
    /**
     * Photos awaiting upload. postImg sends exactly these, and initImg clears them on every
     * reload.
     */
    ArrayList<ImageItem> imagesList = new ArrayList<ImageItem>();//拍照的


    @Override
    protected void initView() {
        // Binding must come first, because every later step in this method touches the bound
        // views.
        ButterKnife.bind(this);
        presenter = new OrderDetailPresenter();
        presenter.attachView(this);

        uploadFinishPicPresenter = new UploadFinishPicPresenter();
        uploadFinishPicPresenter.attachView(this);

        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        // Pull-to-refresh only reloads the detail; load-more is off because the screen shows a
        // single order.
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });

        //初始化图片选择控件
        initImagePicker();
        // The adapter and selImageList must exist before initData, because success calls initImg,
        // which writes into them.
        initWidget();


        //获取上个页面的参数-orderId
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        boolean hasSub = (boolean) SPUtils.get(this, "hasSub", false);
        if (!hasSub) {

        }
        // The retry view calls initData again; fail shows it through statusLayout.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });

        // Built before the first request so that success and fail can switch it between content
        // and retry; it starts in the loading state.
        statusLayout = new StatusLayout.Builder().setContentView(ll_content)
                .setStatusView(statusView).build();
        statusLayout.showLoading();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy so that a RefreshEvent posted from another
        // screen reloads this order while the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        initData();
    }

    //请求详情数据
    private void initData() {
        // The JSON is sent as an application/json body. If put throws, the error is only printed
        // and the request still goes out with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        presenter.getData(body);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and detaches all three presenters attached in initView, so that late
        // responses do not reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        uploadFinishPicPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Override
    public void toLogin(String msg) {
        // Called by a presenter when the session is no longer valid; it opens login and closes
        // this screen, so the user does not come back to it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    //初始化图片选择控件
    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings apply to every later pick until
        // onItemClick overrides the limit and the crop setting.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    private void initWidget() {
        selImageList = new ArrayList<>();

        // The adapter is built on selImageList, and initImg and onActivityResult refill that same
        // list before calling setImages. The grid shows four thumbnails per row.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_order_detail;
    }

    @SuppressLint("SetTextI18n")
    @OnClick({R.id.iv_back, R.id.btn_meet_time, R.id.iv_help, R.id.btn_finish, R.id.iv_beizhu, R.id.iv_call, R.id.btn_sure_arr, R.id.btn_log, R.id.rel_apply_parts, R.id.rel_price})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //联系客户弹框
            case R.id.iv_call:
                // On confirm, the call request is sent to the server first and then the dialer
                // opens with the service phone from the last loaded result. The server response is
                // handled in requestSuccess, which reloads the order.
                new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("orderId", orderId);
                                jsonObject.put("quarter", quarter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                            finishOrderPresenter.callUser(body);
                            NetworkUtils.call(result.getData().getServicePhone(), getContext());
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
                break;
            case R.id.iv_help:
                bottomPop();
                break;
            //添加预约时间
            case R.id.btn_meet_time:
                Intent intentMeet = new Intent(this, MeetTimeActivity.class);
                intentMeet.putExtra("orderId", orderId);
                intentMeet.putExtra("quarter", quarter);
                startActivity(intentMeet);
                break;
            //跟进记录
            case R.id.btn_log:
                Intent intentLog = new Intent(this, OrderLogActivity.class);
                intentLog.putExtra("orderId", orderId);
                intentLog.putExtra("quarter", quarter);
                startActivity(intentLog);
                break;

            //备注拉取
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
            //确认上门
            case R.id.btn_sure_arr:
                // Both preconditions are checked before the dialog opens: an appointment must
                // exist, and isYichang must be false.
                if (result.getData().getAppointDate() == 0) {
                    showToast("请先设置预约时间");
                    return;
                }
                if (isYichang) {
                    showToast("添加上门服务异常，请联系客服处理！");
                    return;
                }
                new BaseDialog(getContext(), R.style.dialog, "是否确认上门？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            // Checked again at confirm time because a reload can run check in the
                            // meantime and set isYichang while the dialog is open.
                            if (isYichang) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("orderId", orderId);
                                jsonObject.put("quarter", quarter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                            finishOrderPresenter.confirmDoor(body);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
                break;

            case R.id.btn_finish:
                finishCheck();
                break;

            //配件申请
            case R.id.rel_apply_parts:
                // The product ids are turned into an array because the parts screens take the id
                // extra as String[].
                String[] integers = listId.toArray(new String[listId.size()]);
                if (partsFlag == 0) {
                    // With exactly one product the chooser is skipped. productName then holds that
                    // product's name, because success leaves it at the last product in the list.
                    // With zero or several products a popup lets the user pick one.
                    if (integers.length == 1) {
                        Intent intent = new Intent(this, PartsListActivity.class);
                        intent.putExtra("id", integers);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("quarter", quarter);
                        intent.putExtra("productName", productName);
                        intent.putExtra("serviceTypeId", serviceTypeId);
                        startActivity(intent);
                    } else {
                        CommonPopunWindow commonPopunWindow = new CommonPopunWindow(this);
                        commonPopunWindow.setData(list, listId);
                        commonPopunWindow.setOnItemSelectListener(new CommonPopunWindow.OnItemSelectListener() {
                            @Override
                            public void onItemClick(String flag,String name) {
                                Intent intent = new Intent(OrderDetailActivity.this, PartsListActivity.class);
                                String[] temp = {flag};
                                intent.putExtra("id", temp);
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
                    // This branch passes the whole product list so the apply screen can work
                    // across every product of the order.
                    Intent intent = new Intent(this, ApplyListActivity.class);
                    intent.putExtra("id", integers);
                    intent.putStringArrayListExtra("listId", (ArrayList<String>) listId);
                    intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("quarter", quarter);
                    intent.putExtra("serviceTypeId", serviceTypeId);
                    intent.putExtra("partType", partType);
                    startActivity(intent);
                }
                break;

            //订单费用
            case R.id.rel_price:
                // The breakdown is filled only when it expands, using values from the last loaded
                // result. A reload while it is open does not refresh these five fields.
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
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Runs the same three conditions that check uses to decide whether the finish button appears,
     * in the same order. For example, with 2 services, 1 finish photo and a minimum of 3, the
     * second guard stops the user with a toast. All three must pass before FinishActivity opens
     * with type 0.
     */
    private void finishCheck() {
        //若服务数量为空，则弹Toast提示
        if (result.getData().getServices().size() == 0) {
            showToast("请先确认上门添加上门服务");
            return;
        }

        //若完成照片数量小于最小数量限制，则弹Toast提示
        if (result.getData().getFinishPhotoQty() < result.getData().getPhotoMinQty()) {
            showToast("请先上传完成照片！");
            return;
        }

        //若有配件申请未通过审核，则弹Toast提示
        if (result.getData().getPartsStatus() == 1) {
            showToast("有配件申请未通过审核,请及时联系客服处理");
            return;
        }

        Intent intentFinish = new Intent(this, FinishActivity.class);
        intentFinish.putExtra("type", 0);
        intentFinish.putExtra("orderId", orderId);
        intentFinish.putExtra("quarter", quarter);
        startActivity(intentFinish);

    }

    //进行页面的判断隐藏按钮
    private void check(OrderDetailResult bean) {
        // Compares the stored account id with the order's engineer id. The default applies only
        // when nothing is stored, and it does not match a normal id.
        String id = (String) SPUtils.get(this, "id", "'");
        // These resets run on every reload, so flags and the confirm button from a previous
        // response do not carry over.
        isYichang = false;
        isAdd = true;
        btnSureArr.setVisibility(View.GONE);
        //若当前登录账号与该工单负责人相同，进行是否显示各个按钮的判断
        if (bean.getData().getEngineer().getId().equals(id)) {
            partType = 1;

            //若未预约，则显示确认上门按钮，不能添加照片
            if (bean.getData().getAppointDate() == 0) {
                btnSureArr.setVisibility(View.VISIBLE);
                btnSureArr.setBackgroundResource(R.drawable.shape_order_detail_border);
                btnSureArr.setTextColor(getContext().getResources().getColor(R.color.shaixuan_sure_btn));
                btnSureArr.setEnabled(true);
                relApplyParts.setClickable(true);
                ivHelp.setVisibility(View.VISIBLE);
                isAdd = false;
            } else if (bean.getData().getServices().size() == 0) {   //若服务为0,则显示确认上门
                btnSureArr.setVisibility(View.VISIBLE);
                btnSureArr.setBackgroundResource(R.drawable.shape_order_detail_border);
                btnSureArr.setTextColor(getContext().getResources().getColor(R.color.shaixuan_sure_btn));
                btnSureArr.setEnabled(true);
                if (bean.getData().getServiceFlag() != 0) {
                    isYichang = true;
                }
                relPrice.setVisibility(View.GONE);
                relApplyParts.setClickable(true);
            } else if (bean.getData().getFinishPhotoQty() < bean.getData().getPhotoMinQty()) { //完成照片数量不足
                relApplyParts.setClickable(true);
            } else {    //显示完成工单按钮
                relPrice.setVisibility(View.VISIBLE);
                isAdd = true;
                // A parts status of 1 keeps the finish button hidden, matching the last guard in
                // finishCheck.
                if (bean.getData().getPartsStatus() != 1) {
                    btnFinish.setVisibility(View.VISIBLE);
                    btnFinish.setBackgroundResource(R.drawable.shape_btn_login);
                    btnFinish.setEnabled(true);
                }

                relApplyParts.setClickable(true);
                ivHelp.setVisibility(View.VISIBLE);

            }

        } else {

            partType = 2;
            noClickable(bean);
            isAdd = false;
            imageType = 3;

        }

        // A completed order locks the screen even for its owner. This runs after the ownership
        // branches, so it overrides whatever they set.
        if (bean.getData().getIsAppCompleted() == 1) {
            noClickable(bean);
            isAdd = false;
            imageType = 3;
            partType = 2;
        }
        btnMeetTime.setVisibility(View.GONE);

        // The price panel's final visibility is decided here and overrides the branches above. It
        // is shown only for a primary account whose order has a nonzero engineer charge, and the
        // estimated amount is also hidden for accounts that are not primary.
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

    //若当前账号与所选工单负责人不同或工单已完成时全部按钮不可点击的情况判断
    private void noClickable(OrderDetailResult bean) {
        // Hides every action button. The parts entry stays enabled only when partsFlag is 1, so
        // the list of existing applications is still reachable.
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

    //压缩并上传所选的完成照片
    private void postImg() {
        // Sends one multipart request: a form part named json that carries the order key pair,
        // followed by one file part per picked photo.
        if (imagesList == null || imagesList.size() == 0) {
            showToast("请先选择图片");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", jsonObject.toString());

        for (int i = 0; i < imagesList.size(); i++) {
            String path = imagesList.get(i).path;

                // Each photo is compressed into a temporary file on external storage. The loop
                // index is appended to the current millisecond count so that photos processed in
                // the same millisecond get different names: at a time value T, the photo at index
                // 2 is written as T followed by 2 and .jpg.
                mFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() +i+ ".jpg");
                if (!mFile.getParentFile().exists()) {
                    mFile.getParentFile().mkdirs();
                }
                String targetPath = mFile.getAbsolutePath();
                //压缩图片所用方法
                String filePath = ImageCompress.compressImage(path, targetPath, 90);

                File file = new File(filePath);
                RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);//表单类型

                builder.addFormDataPart("file", file.getName(), imageBody);

        }

        // Only the parts are handed to the presenter. The result arrives in uploadSuccess or
        // uploadfail.
        List<MultipartBody.Part> parts = builder.build().parts();
        uploadFinishPicPresenter.upload(parts);
    }


    //底部弹框
    private void bottomPop() {
        OrderDetailPopunWindow popunWindow = new OrderDetailPopunWindow(this);
        popunWindow.setOnSelectListener(new OrderDetailPopunWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(int flag) {
                // Flags 1 and 2 open the same exception screen and differ only in the type extra.
                // Flag 3 dials the support phone from the last loaded result. Any flag closes the
                // popup.
                if (flag == 1) {
                    Intent intent = new Intent(OrderDetailActivity.this, ExceptionActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("quarter", quarter);
                    startActivity(intent);
                }
                if (flag == 2) {
                    Intent intent = new Intent(OrderDetailActivity.this, ExceptionActivity.class);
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

    @Override
    public void success(OrderDetailResult bean) {
        // The refresh spinner stops whatever the response code is, so a failed pull still ends the
        // animation.
        if (smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh();
        }
        if (bean.getCode() == 0) {
            statusLayout.showContent();

            result = bean;
            phone = bean.getData().getServicePhone();
            //设置订单编号
            tvOrderNumber.setText(bean.getData().getOrderNo());
            //设置时间
            tvOrderTime.setText(DateUtils.timesTampToString(String.valueOf(bean.getData().getAcceptDate())));
            // A newline goes between description and remarks only when both are non-empty. The
            // joined text is then stripped of anything shaped like an HTML tag: a description of
            // "<p>Fix</p>" with remarks "Call first" becomes "Fix", a newline, then "Call first".
            String temp="";
            if (!TextUtils.isEmpty(bean.getData().getDescription())&&!TextUtils.isEmpty(bean.getData().getRemarks())){
                temp="\n";
            }
            String str = (bean.getData().getDescription()+temp+ bean.getData().getRemarks()).replaceAll("</?[^>]+>","");
            tvBeizhuText.setText(str);
            // Non-empty remarks start expanded with the up arrow and text_flag true. Empty remarks
            // hide both the text and the toggle and show the placeholder instead.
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

            // An appointment date of 0 means no appointment, the same test check and the
            // confirm-visit click use.
            if (bean.getData().getAppointDate() == 0) {
                tvMeetTime.setText("未预约");
            } else {
                tvMeetTime.setText(DateUtils.timesTampToString(String.valueOf(bean.getData().getAppointDate())));
            }
            tvSumPrice.setText("￥" + result.getData().getEngineerCharge());
            partsFlag = bean.getData().getPartsFlag();
            tvAnzhuang.setText(bean.getData().getOrderServiceTypeName());

            String part_status = "";
            // Parts status 0, 1 and 2 map to fixed labels; any other value leaves the field blank.
            if (bean.getData().getPartsStatus() == 0) {
                part_status = "无";
            } else if (bean.getData().getPartsStatus() == 1) {
                part_status = "处理中";
            } else if (bean.getData().getPartsStatus() == 2) {
                part_status = "完成";
            }
            tv_parts_status.setText(part_status);

            if (bean.getData().getAppAbnormalyFlag() == 1) {
                tvYichang.setVisibility(View.VISIBLE);
            } else {
                tvYichang.setVisibility(View.GONE);
            }
            if (bean.getData().getPendingFlag() == 1) {
                tvTingzhi.setVisibility(View.VISIBLE);
            } else {
                tvTingzhi.setVisibility(View.GONE);
            }

            if (bean.getData().getIsAppCompleted() == 1) {
                tvKeping.setVisibility(View.VISIBLE);
            } else {
                tvKeping.setVisibility(View.GONE);
            }

            if (bean.getData().getIsComplained() == 1) {
                tv_tousu.setVisibility(View.VISIBLE);
            } else {
                tv_tousu.setVisibility(View.GONE);
            }


            if (bean.getData().getUrgentLevelId() > 0) {
                tv_jiaji.setVisibility(View.VISIBLE);
            } else {
                tv_jiaji.setVisibility(View.GONE);
            }


            if (bean.getData().getEstimatedServiceCost() == 0) {
                tv_es_amount.setVisibility(View.GONE);
            } else {
                // Shown with two decimals: a cost of 12.5 shows as "￥12.50". A zero cost hides the
                // field instead.
                tv_es_amount.setVisibility(View.VISIBLE);
                tv_es_amount.setText("￥" + String.format("%.2f", bean.getData().getEstimatedServiceCost()));
            }

            // Rows are cleared before they are rebuilt, otherwise every reload would append a
            // second copy of the service list.
            ll_service_item.removeAllViews();
            for (int i = 0; i < bean.getData().getServices().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_service_item, null);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_number = view.findViewById(R.id.tv_number);
                TextView tv_status = view.findViewById(R.id.tv_status);
                TextView tv_service_times = view.findViewById(R.id.tv_service_time);
                tv_name.setText(bean.getData().getServices().get(i).getProductName());
                tv_status.setText(bean.getData().getServices().get(i).getServiceTypeName());
                // The quantity and unit are joined with no space, so a quantity of 2 with unit U
                // reads x2U. The visit count goes into the sentence on the next line.
                tv_number.setText("x" + bean.getData().getServices().get(i).getQty() + bean.getData().getServices().get(i).getUnit());
                tv_service_times.setText("第" + bean.getData().getServices().get(i).getServiceTimes() + "次上门");
                ll_service_item.addView(view);
            }

            if (bean.getData().getServices().size() == 0) {
                line_service.setVisibility(View.GONE);
            } else {
                line_service.setVisibility(View.VISIBLE);
            }

            // Cleared and refilled on every successful load so that the two lists stay
            // index-aligned with the current products. productName ends up as the last product's
            // name.
            list.clear();
            listId.clear();

            //添加产品类型
            for (int i = 0; i < bean.getData().getProducts().size(); i++) {
                list.add(bean.getData().getProducts().get(i).getName());
                listId.add(bean.getData().getProducts().get(i).getId());
                productName=bean.getData().getProducts().get(i).getName();
            }

            // check must run last: initImg resets imageType to 1, and check may then set it to 3
            // for orders this account may not change.
            initServiceItem(bean);
            initImg(bean);
            check(bean);

        } else {
            // On a nonzero code only the message is shown. The earlier result and views stay as
            // they were.
            showToast(bean.getMsg());
        }
    }

    private void initImg(OrderDetailResult bean) {
        // The server photos replace both lists, so any local picks not yet uploaded are dropped on
        // reload. Each item carries the server file path and the photo id in its name field.
        imageType = 1;
        List<String> images = new ArrayList<>();
        imagesList.clear();
        selImageList.clear();
        //设置完成照片
        for (int i = 0; i < bean.getData().getPhotos().size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = bean.getData().getPhotos().get(i).getFilePath();
            imageItem.name = bean.getData().getPhotos().get(i).getId();
            selImageList.add(imageItem);
        }

        adapter.setImages(selImageList);
    }


    //初始化产品
    private void initServiceItem(OrderDetailResult bean) {
        // Builds one HTML line per item, separated by <br/>, with four spaces between fields. An
        // out-of-warranty status is wrapped in a red font tag, and a status equal to the
        // read-error label is left out. Each line ends with quantity and unit.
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
            // Overwritten on each item, so the value passed to the parts screens is the last
            // item's service type id.
            serviceTypeId = bean.getData().getItems().get(i).getServiceTypeId();
        }
        // The markup is rendered here so that the red warranty text and the line breaks show in
        // the text view.
        Spanned spanned = Html.fromHtml(sb.toString());
        tv_serv.setText(spanned);

    }

    @Override
    public void fail() {
        // Shows the retry view, whose button calls initData again.
        statusLayout.showRetry();
    }


    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is shown only while the activity is not finishing. It is returned either way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:

                // When isAdd is false, tapping the add slot does nothing.
                if (isAdd) {
                    List<String> names = new ArrayList<>();
                    names.add("拍照");
                    names.add("相册");
                    showDialog(new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0: // 直接调起相机
                                    // The picker is a process-wide singleton, so the limit is
                                    // recalculated on every open. With 3 photos already shown, at
                                    // most 5 more can be picked. Crop is off for the camera and
                                    // back on for album picks.
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    ImagePicker.getInstance().setCrop(false);
                                    //打开相机
                                    Intent intent = new Intent(OrderDetailActivity.this, ImageGridActivity.class);
                                    intent.putExtra("TAKE", true);
                                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    break;
                                case 1:
                                    //打开选择
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    ImagePicker.getInstance().setCrop(true);
                                    Intent intentAlum = new Intent(OrderDetailActivity.this, ImageGridActivity.class);
                                    startActivityForResult(intentAlum, REQUEST_CODE_SELECT);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }, names);
                }
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                intentPreview.putExtra("imageType", imageType);
                intentPreview.putExtra("orderId", orderId);
                intentPreview.putExtra("quarter", quarter);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker return sets imageType to 2 before the request code is checked. A non-empty pick
        // is copied into imagesList and uploaded at once.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            imageType = 2;
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                //添加图片返回
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                imagesList.clear();
                if (images != null) {
                    imagesList.addAll(images);
                }
                if (imagesList.size() > 0) {
                    postImg();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            // After a preview, the returned list is shown locally only in mode 2. In modes 1 and 3
            // it is discarded and the order reloads, so the grid again matches the server's
            // photos.
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    imagesList.clear();
                    selImageList.clear();
                    if (imageType == 2) {
                        selImageList.addAll(images);
                        adapter.setImages(selImageList);
                    } else {
                        images.clear();
                        initData();
                    }
                }
            }
        }
    }

    @Override
    public void uploadSuccess(UploadPicResult bean) {
        // On success the local lists are cleared and the order reloads, so the grid shows the
        // server's copy of the uploaded photos. images is non-null here because it was filled in
        // onActivityResult before postImg ran.
        if (bean.getCode() == 0) {
            showToast("上传成功");
            selImageList.clear();
            images.clear();
            initData();
        } else {
            showToast(bean.getMsg());
        }

    }

    @Override
    public void uploadfail() {
        // A failed upload leaves the picked photos in imagesList; nothing is retried
        // automatically.
        showToast("上传工单完成照片失败,请用相机拍照留存,在网络信号良好时再添加");
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // The order reloads whatever the code is, so the buttons follow the server state after the
        // request; only a nonzero code also shows the server message.
        if (bean.getCode() != 0) {
            showToast(bean.getMsg());
        }
        initData();
    }

    @Override
    public void requestFail() {
        // A failed request shows a toast but does not reload, so the screen keeps its last loaded
        // state.
        showToast("失败");
    }
}

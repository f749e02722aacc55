/*
 * Shows the parts applications for one order, identified by orderId and quarter from the launching
 * intent, and lets the user open a return screen, delete an application, preview its photos or go
 * on to pick parts. initView reads the extras and starts a load through ApplyListPresenter, whose
 * success callback fills datas and rebuilds the list adapter. When a load returns no applications,
 * the screen posts a RefreshEvent and closes itself. Deleting goes through
 * DeleteApplyPartsPresenter, and its reply triggers a fresh load, so both presenters report back
 * into this one activity through the ApplyPartsView and CommonView callbacks.
 */
package com.zaldatia.kkl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.ApplyListAdapter;
import com.zaldatia.kkl.adapter.ListViewApplyAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemChildPosClickListener;
import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.ApplyListPresenter;
import com.zaldatia.kkl.presenter.DeleteApplyPartsPresenter;
import com.zaldatia.kkl.view.ApplyPartsView;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonPopunWindow;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请列表
 */
public class ApplyListActivity extends BaseActivity implements ApplyPartsView, CommonView {
    @BindView(R.id.root_recyclerView)
    ListView root_recyclerView;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    private ListViewApplyAdapter mAdapter;
    private ApplyListAdapter applyListAdapter;
    private ApplyListPresenter applyListPresenter;

    private DeleteApplyPartsPresenter deleteApplyPartsPresenter;

    private String orderId;
    private String quarter;
    private String serviceTypeId;

    /**
     * Display names for the popup in sure(), paired by index with listId.
     */
    private ArrayList<String> list1;
    /**
     * Ids matching list1 entry for entry; the popup returns the id and name of the chosen pair.
     */
    private ArrayList<String> listId;
    /**
     * Ids from the "id" extra; a single entry lets sure() skip the popup.
     */
    private String[] ids;
    /**
     * False only when the "partType" extra is 2; a missing extra defaults to 0 and gives true. It
     * is passed to the adapter and also gates the btn_sure action.
     */
    boolean isDo;

    private String productName = "";
    /**
     * Rows handed to the adapter; success() refills it and ends it with a null entry.
     */
    private List<ApplyListResult.DataBean> datas = new ArrayList<>();
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Both presenters are attached before initData runs, because their replies arrive through
        // this activity's callbacks.
        applyListPresenter = new ApplyListPresenter();
        applyListPresenter.attachView(this);

        deleteApplyPartsPresenter = new DeleteApplyPartsPresenter();
        deleteApplyPartsPresenter.attachView(this);
        Intent intent = getIntent();
        ids = intent.getStringArrayExtra("id");
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        serviceTypeId = intent.getStringExtra("serviceTypeId");
        if (intent.getIntExtra("partType", 0) == 2) {
            isDo = false;
        } else {
            isDo = true;
        }
        list1 = intent.getStringArrayListExtra("list");
        listId = intent.getStringArrayListExtra("listId");

        // Retry from the status view reruns the same load with the same orderId and quarter.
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
        // The loading state stays up until success() or fail() switches it to content or retry.
        statusLayout.showLoading();
        initData();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        // A new adapter is built on every successful load, so the click listeners below are set
        // again each time.
        mAdapter = new ListViewApplyAdapter(this, datas, isDo);
        root_recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int resId) {
                ApplyListResult.DataBean bean = (ApplyListResult.DataBean) object;
                switch (resId) {
                    // Opens the return screen for this row, passing the row's own id and quarter
                    // rather than the order's.
                    case R.id.tv_return_parts:

                        Intent intent = new Intent(ApplyListActivity.this, ReturnPartsActivity.class);
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("quarter", bean.getQuarter());
                        startActivity(intent);
                        break;
                    case R.id.tv_delete:
                        // The delete request is sent only after the user confirms; cancelling just
                        // closes the dialog.
                        new BaseDialog(getContext(), R.style.dialog, "确认删除申请中的配件吗？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("orderId", orderId);
                                        jsonObject.put("quarter", quarter);
                                        // The request carries the order's orderId and quarter with
                                        // the row's id, and the reply lands in requestSuccess.
                                        jsonObject.put("id", bean.getId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                                    deleteApplyPartsPresenter.getData(body);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
                        break;
                    case R.id.btn_sure:
                        // When isDo is false the button does nothing here.
                        if (isDo) {
                            sure();
                        }
                        break;
                }
            }
        });
        mAdapter.setmPosListener(new OnItemChildPosClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int position, int resId) {
                ApplyListResult.DataBean bean = (ApplyListResult.DataBean) object;
                switch (resId) {
                    // A tap on a row's photo strip opens a preview of all that row's photos,
                    // starting at the tapped position.
                    case R.id.recyclerView:
                        ArrayList<ImageItem> imageItems = new ArrayList<>();
                        // Each photo's file path becomes one ImageItem, so the preview list keeps
                        // the photos' order and the tapped position lines up.
                        for (int i = 0; i < bean.getPhotos().size(); i++) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = bean.getPhotos().get(i).getFilePath();
                            imageItems.add(imageItem);
                        }
                        Intent intentPreview = new Intent(getContext(), ImagePreviewDelActivity.class);
                        intentPreview.putExtra("extra_image_items", imageItems);
                        intentPreview.putExtra("selected_image_position", position);
                        intentPreview.putExtra("extra_from_items", true);
                        intentPreview.putExtra("imageType", 3);
                        getContext().startActivity(intentPreview);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached so that no reply is delivered after the activity is gone.
        applyListPresenter.detachView();
        deleteApplyPartsPresenter.detachView();
    }

    /**
     * Sends orderId and quarter as a JSON body; the result comes back through success() or fail().
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        applyListPresenter.getData(body);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_apply_list;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * With one id, the parts list opens at once for that id. With more ids, a popup of names lets
     * the user choose, and only the chosen id, as a one-element array, and its name are passed on.
     */
    private void sure() {
        if (ids.length == 1) {
            Intent intent = new Intent(this, PartsListActivity.class);
            intent.putExtra("id", ids);
            intent.putExtra("orderId", orderId);
            intent.putExtra("quarter", quarter);
            intent.putExtra("serviceTypeId", serviceTypeId);
            intent.putExtra("productName", productName);
            startActivity(intent);
        } else {
            CommonPopunWindow commonPopunWindow = new CommonPopunWindow(this);
            commonPopunWindow.setData(list1, listId);
            commonPopunWindow.setOnItemSelectListener(new CommonPopunWindow.OnItemSelectListener() {
                @Override
                public void onItemClick(String id, String name) {
                    Intent intent = new Intent(ApplyListActivity.this, PartsListActivity.class);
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
    }

    @Override
    public void success(ApplyListResult bean) {
        // Content is shown even when the code is non-zero, and in that case datas is left as it
        // was.
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            datas.clear();
            datas.addAll(bean.getData());
            // The trailing null is part of the adapter's data, so the count is always one more
            // than the server list: 3 results give size 4, and 0 results give size 1.
            datas.add(null);
            initRecyclerView();
            // A size of 1 means only the trailing null is present, so the order has no
            // applications left; listeners get a RefreshEvent with code 0 and this screen closes.
            if (datas.size() == 1) {
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setCode(0);
                EventBus.getDefault().post(refreshEvent);
                finish();
            }
        }
    }

    @Override
    public void fail() {
        // The retry view lets the user run initData again.
        showToast("服务器繁忙,请稍后重试");
        statusLayout.showRetry();
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        if (bean.getCode() == 0) {
            showToast("删除成功");
        } else {
            showToast(bean.getMsg());
        }
        // The list is reloaded whatever the result code, so the rows always reflect the server
        // after a delete attempt.
        initData();
    }

    @Override
    public void requestFail() {

    }

    @Override
    public void toLogin(String msg) {
        // A login-required response swaps this screen for the login screen.
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }
}

/*
 * Lists the spare parts for the product ids passed in the intent and lets the user pick some to
 * carry on with. initData posts the ids as a JSON array through PartsListPresenter. success
 * flattens the returned groups into one list and records where each group header falls, then
 * builds a three-column grid adapter. Taps toggle per-position flags in the adapter's isSelected
 * map. sure reads those flags and sends the chosen ids and names to SurePartsActivity together
 * with the order details.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.PartsListAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItem1Listener;
import com.zaldatia.kkl.model.PartsListResult;
import com.zaldatia.kkl.presenter.PartsListPresenter;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.PartsListView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsListActivity extends BaseActivity implements PartsListView {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_content)
    RelativeLayout ll_content;

    /**
     * All materials of every group in one flat list; group headers are not in it, only counted
     * through headPosition.
     */
    List<PartsListResult.DataBean.MaterialsBean> list = new ArrayList<>();
    /**
     * Adapter positions of the group headers, one per group, in group order.
     */
    List<Integer> headPosition = new ArrayList<>();
    private PartsListPresenter presenter;
    /**
     * Product ids from the intent; each one is sent in the request, and the first is later
     * forwarded as productId.
     */
    private String[] id;
    private String orderId;
    private String quarter;
    private String serviceTypeId;

    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        presenter = new PartsListPresenter();
        presenter.attachView(this);
        Intent intent = getIntent();
        id = intent.getStringArrayExtra("id");
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        serviceTypeId = intent.getStringExtra("serviceTypeId");
        // Product name shown by the adapter, set on it once it is built in success.
        productName = intent.getStringExtra("productName");

        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView).build();
        initData();
    }

    private void initData() {
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Copies each id into the array in order; an empty id array sends "ids": [].
            for (int i = 0; i < id.length; i++) {
                jsonArray.put(id[i]);
            }
            jsonObject.put("ids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        presenter.getData(requestBody);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_parts_list;
    }

    @Override
    public void toLogin(String message) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @OnClick({R.id.iv_back, R.id.btn_reset, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_reset:
                // Reset clears selections through the adapter, which only exists after a
                // successful load.
                if (mAdapter != null) {
                    mAdapter.init();
                }
                break;
            case R.id.btn_sure:
                sure();
                break;

        }
    }


    private void sure() {
        // Keys are adapter positions whose flag is true. HashMap iteration order is unspecified,
        // so the selection is not sorted. Before a successful load nothing is selected.
        List<Integer> objects = mAdapter == null ? new ArrayList<Integer>() : getKeyList(mAdapter.isSelected, true);
        // Nothing selected shows a hint toast and stays on this screen.
        if (objects.size() == 0) {
            showToast("请先选中配件");
        } else {
            String[] selectId = new String[objects.size()];
            String[] selectName = new String[objects.size()];
            // Builds selectId and selectName as parallel arrays, so index i of both refers to the
            // same material.
            for (int i = 0; i < objects.size(); i++) {
                selectId[i] = list.get(objects.get(i) - 1).getId();
                selectName[i] = list.get(objects.get(i) - 1).getName();
            }
            Intent intent = new Intent(this, SurePartsActivity.class);
            intent.putExtra("selectId", selectId);
            intent.putExtra("selectName", selectName);
            intent.putExtra("orderId", orderId);
            intent.putExtra("quarter", quarter);
            intent.putExtra("serviceTypeId", serviceTypeId);
            // Only the first product id is passed on, whatever the number of ids received.
            intent.putExtra("productId", id[0]);
            startActivity(intent);
        }
    }

    /**
     * Collects every key whose value equals st. An empty map gives an empty list, and keys come in
     * the map's own iteration order.
     */
    public static List<Integer> getKeyList(HashMap<Integer, Boolean> map, Boolean st) {
        List<Integer> list = new ArrayList<>();
        for (Integer key : map.keySet()) {
            if (map.get(key) == st) {
                list.add(key);
            }
        }
        return list;
    }

    private PartsListAdapter mAdapter;
    private String productName;

    @Override
    public void success(PartsListResult result) {
        statusLayout.showContent();
        if (result.getCode() == 0) {
            // The first header always sits at position 0.
            headPosition.add(0);
            // Example: groups with 2, 3 and 4 materials give headPosition [0, 3, 7]. The first
            // group has its header at 0 and items at 1 and 2, the second its header at 3 and items
            // 4 to 6, the third its header at 7 and items 8 to 11. No header entry is added after
            // the last group.
            for (int i = 0; i < result.getData().size(); i++) {
                list.addAll(result.getData().get(i).getMaterials());
                if (i != result.getData().size() - 1) {
                    // next group header follows this group's materials and its own header
                    headPosition.add(headPosition.get(i) + result.getData().get(i).getMaterials().size() + 1);
                }
            }
            // The adapter gets both the flat list and the header positions, so it can place
            // headers among the items.
            mAdapter = new PartsListAdapter(this, list, headPosition);
            mAdapter.setName(productName);
            // Three columns per row for the grid.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            mAdapter.onAttachedToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new OnItem1Listener() {
                @Override
                public void onItemClickListener(View v, Object object, int position) {
                    // Each tap flips the flag for that position and redraws only that item.
                    if (!mAdapter.isSelected.get(position)) {
                        mAdapter.isSelected.put(position, true);
                        mAdapter.notifyItemChanged(position);
                    } else {
                        mAdapter.isSelected.put(position, false);
                        mAdapter.notifyItemChanged(position);
                    }
                }
            });
        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }
}

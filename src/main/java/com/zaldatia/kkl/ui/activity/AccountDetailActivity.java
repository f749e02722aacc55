/*
 * Shows a paged list of account-flow records loaded through AccountListPresenter.getData. A single
 * JSONObject holds the request across calls: the type filter, an optional date range, pageNo and a
 * page size of 20, and each call to initData overwrites the paging keys before sending it. The
 * first load covers DateUtils.getTwoMonthFirst() to now. The filter popup changes the type and
 * date range, clears the list and reloads from page 1, while onLoadMore asks for the next page.
 * onSuccess replaces or appends rows in the list shared with FlowAdapter, and tapping a row opens
 * AccountDetail1Activity with that record's fields as extras.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.AccountDetailAdapter;
import com.zaldatia.kkl.adapter.FlowAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.model.Item;
import com.zaldatia.kkl.presenter.AccountListPresenter;
import com.zaldatia.kkl.utils.DateMonthHelper;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.FlowPopWindow;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;
import com.zaldatia.kkl.view.list.PullFreshListView;
import com.zaldatia.kkl.view.list.PullStickyListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailActivity extends BaseActivity implements ObjectView, PullFreshListView.ListViewPlusListener {

    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;

    @BindView(R.id.listView)
    PullStickyListView listView;
    /**
     * One-based page index. onLoadMore raises it before the request, and onSuccess lowers it again
     * when a later page comes back empty or with a nonzero code.
     */
    int page = 1;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    private StatusLayout statusLayout;
    private AccountDetailAdapter adapter;
    /**
     * The adapter's own backing list; it is changed in place and followed by notifyDataSetChanged.
     */
    List<FlowResult.DataBean.ListBean> list = new ArrayList<>();
    private AccountListPresenter accountListPresenter;
    private DateMonthHelper popHelper;
    private String date;
    /**
     * A persistent request body; put overwrites keys, so each request carries the latest filter,
     * date range and page.
     */
    private JSONObject jsonObject;
    private MyStatusView statusView;
    /**
     * When true, the next initData covers the content with the loading view and clears the flag;
     * load-more requests leave the list visible.
     */
    boolean isFirst;
    private Long twoMonthFirst; //获取前两个月的时间
    private FlowAdapter flowAdapter;
    /**
     * The current date-range choice, passed back to FlowPopWindow on each open; it starts at 1
     * because initView sets the same range that choice 1 sets.
     */
    private int dateValue1 = 1;
    /**
     * Type filter sent as "type"; 0 on the first load.
     */
    private int value = 0;

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        accountListPresenter = new AccountListPresenter();
        accountListPresenter.attachView(this);
        flowAdapter = new FlowAdapter(AccountDetailActivity.this, list);
        listView.setAdapter(flowAdapter);
        listView.setListViewPlusListener(this);
        listView.setLoadEnable(true);

        // The adapter hands back an Item; the extra keys must match the ones
        // AccountDetail1Activity reads in its initView.
        flowAdapter.setOnItem(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                Item item = (Item) object;
                Intent intent = new Intent(AccountDetailActivity.this, AccountDetail1Activity.class);

                intent.putExtra("beizhu", item.getList().getDescription());
                intent.putExtra("time", item.getList().getCreateDate());
                intent.putExtra("type", item.getList().getActionType());
                intent.putExtra("price", item.getList().getAmount());
                intent.putExtra("balance", item.getList().getBalance());
                intent.putExtra("number", item.getList().getCurrencyNo());
                intent.putExtra("actionTypeValue",item.getList().getActionTypeValue());

                startActivity(intent);
            }
        });

        jsonObject = new JSONObject();


        // Computed once, so later resets to the two-month range reuse this start, while endDate is
        // taken fresh each time.
        twoMonthFirst = DateUtils.getTwoMonthFirst();
        // A retry tap reruns initData with whatever page and filters the JSON already holds.
        statusView = MyStatusView.getInstance(AccountDetailActivity.this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder().setContentView(ll_content)
                .setStatusView(statusView).build();
        isFirst = true;



        try {
            jsonObject.put("beginDate", twoMonthFirst);
            jsonObject.put("endDate", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        date = DateUtils.timesTampToStringYear(System.currentTimeMillis());

        initData();


    }

    private void initData() {
        // Loading is shown only for the first load and after a filter change, because both set
        // isFirst.
        if (isFirst) {
            statusLayout.showLoading();
            isFirst =false;
        }
        try {
            // E.g. after page 1 and two load-mores the body carries type 0, pageNo 3, pageSize 20
            // and the current date keys.
            jsonObject.put("type", value);

            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        accountListPresenter.getData(requestBody);

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_account_detail;
    }

    @Override
    public void onSuccess(Object object) {
        // The content view is shown before the code check; a nonzero code leaves the list as it
        // was and steps a load-more page back.
        statusLayout.showContent();
        FlowResult bean = (FlowResult) object;
        if (bean.getCode()==0){

            // Page 1 replaces the list; later pages append. An empty later page rolls back, e.g.
            // an empty page 3 sets page to 2, so the next load-more asks for page 3 again.
            if (page == 1) {
                list.clear();
            } else {
                if (bean.getData().getList().size() == 0) {
                    page--;
                    showToast("没有更多数据");
                }
            }
            list.addAll(bean.getData().getList());
            // The load-more footer is stopped on both success paths, so another onLoadMore can
            // follow.
            listView.stopLoadMore();
            flowAdapter.notifyDataSetChanged();
            // The empty placeholder is toggled only for page 1; an empty later page leaves the
            // existing rows and hides no placeholder.
            if (page == 1) {
                if (list.size() == 0) {
                    rel_empty.setVisibility(View.VISIBLE);
                } else {
                    rel_empty.setVisibility(View.GONE);

                }
            }
        } else if (page > 1) {
            page--;
            listView.stopLoadMore();
        }


    }

    @Override
    public void onFail() {
        // The page is not rolled back here, so a retry after a failed load-more requests the same
        // raised page.
        statusLayout.showRetry();

    }

    @Override
    public void onLoadMore() {
        // Raised before the request, so initData sends the new page number.
        page++;
        initData();
    }

    @OnClick({R.id.iv_back, R.id.iv_shaixuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_shaixuan:
               showPop();
                break;
        }
    }

    private void showPop() {
        // The popup opens with the current type and date choice, and its callback below applies
        // the new ones.
        FlowPopWindow flowPopWindow = new FlowPopWindow(AccountDetailActivity.this,value,dateValue1);
        flowPopWindow.showPopupWindow(ll_root);
        flowPopWindow.setOnSelectListener(new FlowPopWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(int flag, int dateValue) {
                value = flag;
                // Cleared at once so stale rows are not shown while the new request runs.
                list.clear();
                flowAdapter.notifyDataSetChanged();
                // Choice 0 removes both date keys, so the request has no range; choices 1 to 3 set
                // a start from DateUtils and end now; any other value leaves the date keys and
                // dateValue1 unchanged.
                if (dateValue == 0) {
                    dateValue1=0;
                    jsonObject.remove("beginDate");
                    jsonObject.remove("endDate");
                } else if (dateValue == 1) {
                    dateValue1=1;
                    try {
                        jsonObject.put("beginDate", twoMonthFirst);
                        jsonObject.put("endDate", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (dateValue == 2) {
                    dateValue1=2;
                    // The start of the range for choice 2 comes from DateUtils.getHalfFirst().
                    Long halfFirst = DateUtils.getHalfFirst();
                    try {
                        jsonObject.put("beginDate", halfFirst);
                        jsonObject.put("endDate", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (dateValue ==3){
                    dateValue1=3;
                    //显示上月
                    Long oneFirst = DateUtils.getOneFirst();
                    try {
                        jsonObject.put("beginDate", oneFirst);
                        jsonObject.put("endDate", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Resetting both makes the next result replace the list under a loading view,
                // starting from page 1.
                isFirst = true;
                page=1;
                initData();
            }
        });
    }

    /**
     * 显示选择时间
     */
    private void showTime() {
        popHelper = new DateMonthHelper(getApplicationContext());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_pop_address_cencel:
                        //取消
                        popHelper.colsePopupwindow();
                        break;
                    case R.id.btn_pop_address_enter:
                        date = popHelper.getDate();
                        int year = Integer.parseInt(date.substring(0, 4));
                        int monty = Integer.parseInt(date.substring(5, 7));
                        Long beginMonth = DateUtils.getSupportBeginDayofMonth(year, monty);
                        Long endMonth = DateUtils.getSupportEndDayofMonth(year, monty);

                        try {
                            jsonObject.put("beginDate", beginMonth);
                            jsonObject.put("endDate", endMonth);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        list.clear();
                        flowAdapter.notifyDataSetChanged();
                        isFirst = true;
                        page =1;
                        initData();
                        popHelper.colsePopupwindow();
                        break;
                    case R.id.btn_pop_reset:
                        popHelper.colsePopupwindow();
                        list.clear();
                        flowAdapter.notifyDataSetChanged();
                        isFirst =true;
                        page =1;
                        try {
                            jsonObject.put("beginDate", twoMonthFirst);
                            jsonObject.put("endDate", System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        initData();
                        break;
                }
            }
        };
        popHelper.showAddressPop(tv_title, this, listener);
    }


}

/*
 * Keeps one list, images, that the pager adapter, the title and the delete path all share. Each
 * page is a plain ImageView that Glide fills from the item's path. delete either calls removeImage
 * at once, or for imageType 1 sends the request and waits; requestSuccess then removes the page
 * only when the result code is 0. removeImage refreshes the whole pager and leaves through
 * onBackPressed when the list empties, so the caller gets the remaining list back. The presenter
 * is attached in initView and detached in onDestroy.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.presenter.DeleteFinishPresenter;
import com.zaldatia.kkl.view.CommonView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Shows the photos of ImagePicker.EXTRA_IMAGE_ITEMS one at a time, from
 * EXTRA_SELECTED_IMAGE_POSITION. "imageType" 1: saved photos, 删除 deletes the current one on the
 * server (api/order/deleteFinishPic, photo id = ImageItem.name); 2: local picks, 删除 only drops it
 * from the list; anything else: view only. Back returns 1005 with the remaining items.
 */
public class ImagePreviewDelActivity extends BaseActivity implements CommonView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_del)
    TextView btnDel;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private ArrayList<ImageItem> images;
    private int imageType;
    private String orderId;
    private String quarter;
    /**
     * Index of the photo whose server delete is in flight. The user may swipe meanwhile, so the
     * current item cannot be used when the answer arrives.
     */
    private int deletingPosition;
    private PagerAdapter pagerAdapter;
    private DeleteFinishPresenter deleteFinishPresenter;

    @Override
    protected int setLayout() {
        return R.layout.activity_image_preview_del;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        // A missing extra becomes an empty list, so getCount is 0 and delete returns at once.
        if (images == null) {
            images = new ArrayList<>();
        }
        // Defaults to 3, which is neither 1 nor 2, so the delete button is hidden and the screen
        // is view only.
        imageType = getIntent().getIntExtra("imageType", 3);
        orderId = getIntent().getStringExtra("orderId");
        quarter = getIntent().getStringExtra("quarter");
        deleteFinishPresenter = new DeleteFinishPresenter();
        deleteFinishPresenter.attachView(this);
        btnDel.setVisibility(imageType == 1 || imageType == 2 ? View.VISIBLE : View.GONE);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePreviewDelActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(ImagePreviewDelActivity.this).load(images.get(position).path).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // The default of POSITION_UNCHANGED would keep the existing page views, so a removed
            // photo would stay on screen.
            @Override
            public int getItemPosition(Object object) {
                // Rebuild every page after a removal.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Jumps without a smooth scroll; ViewPager clamps an out-of-range index to the available
        // pages.
        viewPager.setCurrentItem(getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0), false);
        // Called directly because setting the first page need not report a page change, for
        // example when the start position is 0.
        updateTitle();
    }

    private void updateTitle() {
        // For example, the third of five photos shows 3/5; an empty list shows nothing.
        tvTitle.setText(images.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + images.size());
    }

    @OnClick({R.id.iv_back, R.id.btn_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_del:
                delete();
                break;
        }
    }

    private void delete() {
        // With an empty list there is nothing to delete, and images.get below would fail.
        if (images.isEmpty()) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Type 1 waits for the server. Type 2, the only other type with a visible button, removes
        // the photo locally.
        if (imageType == 1) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                jsonObject.put("quarter", quarter);
                jsonObject.put("id", images.get(position).name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is {orderId, quarter, id}; org.json drops a key whose value is null, so a
            // missing orderId or quarter extra is left out rather than sent as null.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            deletingPosition = position;
            deleteFinishPresenter.getData(body);
        } else {
            removeImage(position);
        }
    }

    private void removeImage(int position) {
        images.remove(position);
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt from the shortened
        // list.
        pagerAdapter.notifyDataSetChanged();
        if (images.isEmpty()) {
            onBackPressed();
            return;
        }
        // Keeps the same index, which now shows the next photo, or steps back when the last photo
        // was removed: with 3 photos and index 2 deleted, min(2, 1) = 1 and the title reads 2/2.
        viewPager.setCurrentItem(Math.min(position, images.size() - 1), false);
        updateTitle();
    }

    @Override
    public void requestSuccess(CommonResult result) {
        hideLoading();
        if (result.getCode() == 0) {
            showToast("删除成功");
            // Skips the removal if the list has shrunk below the recorded index in the meantime.
            if (deletingPosition < images.size()) {
                removeImage(deletingPosition);
            }
        } else {
            // On a non-zero code the photo stays and the server's message is shown.
            showToast(result.getMsg());
        }
    }

    @Override
    public void requestFail() {
        showToast("删除失败,请重试");
    }

    @Override
    public void toLogin(String msg) {
        // Finishing here bypasses onBackPressed, so no item list is returned to the caller.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The shortened list goes back under the same extra key it arrived with, so the caller can
        // replace its own copy.
        data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images);
        setResult(ImagePicker.RESULT_CODE_BACK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        deleteFinishPresenter.detachView();
        super.onDestroy();
    }
}

/*
 * Fades the toolbar and the cart icon and moves the header area as the scroll view scrolls, within
 * the first 200 pixels of scroll. ObservableScrollView reports the offset and direction, and the
 * listener picks one of four cases from these. Within the range, the alpha and translation follow
 * the offset. Past the range while scrolling down, they are held at their end values and the
 * divider is shown. Scrolling up back inside the range hides the divider again.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.view.ObservableScrollView;

public class DemoActivity extends BaseActivity {

    @BindView(R.id.spite_line)
    View spiteLine;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_shopping_cart)
    ImageView ivShoppingCart;
    @BindView(R.id.content)
    LinearLayout content;
    @BindView(R.id.scrollView)
    ObservableScrollView scrollView;
    @BindView(R.id.lv_header)
    LinearLayout lvHeader;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int oldy, int dy, boolean isUp) {
                // The range in pixels over which the fade and the movement happen.
                float move_distance = 200;
                if (!isUp && dy <= move_distance) {
                    // The toolbar gets a white background first, so the alpha set next applies to
                    // a known drawable.
                    toolbar.setBackgroundColor(ContextCompat.getColor(DemoActivity.this, R.color.white));
                    TitleAlphaChange(dy, move_distance);
                    HeaderTranslate(dy);
                } else if (!isUp && dy > move_distance) {
                    // Past the range, (1, 1) gives full toolbar alpha 255 and cart alpha 0. The
                    // header is held at the range edge, 200, and the image at 100.
                    TitleAlphaChange(1, 1);
                    HeaderTranslate(move_distance);
                    spiteLine.setVisibility(View.VISIBLE);
                } else if (isUp && dy > move_distance) {
                } else if (isUp && dy <= move_distance) {
                    // Scrolling up inside the range retraces the same values, so the fade and
                    // movement reverse smoothly.
                    TitleAlphaChange(dy, move_distance);
                    HeaderTranslate(dy);
                    spiteLine.setVisibility(View.GONE);
                }
            }
        });
    }

    private void HeaderTranslate(float distance) {
        //视差效果的实现1.内容区域移动距离=滑动距离
        lvHeader.setTranslationY(-distance);
        //2.header 移动距离为滑动距离的二分之一
       ivHeader.setTranslationY(distance / 2);

    }

    /**
     * The alpha is the share of the range scrolled, times 255. For example, dy 100 with a height
     * of 200 gives 0.5 and alpha 127, so the cart background gets 128. The two alphas always add
     * up to 255.
     */
    private void TitleAlphaChange(int dy, float mHeaderHeight_px) {
        float percent = Math.abs(dy)/ Math.abs(mHeaderHeight_px);
        int alpha = (int) (percent * 255);
        toolbar.getBackground().setAlpha(alpha);
        ivShoppingCart.getBackground().setAlpha(255 - alpha);
    }


    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_demo;
    }
}

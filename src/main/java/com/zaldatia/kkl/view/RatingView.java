/*
 * Compound view with two selectable items, rel_anzhuang and rel_weixiu, of which at most one is
 * selected. An item's state is stored as its view tag, "1" for selected and "0" for not, together
 * with changes to its colour, background and check icon. getValue turns the tags into a code. A
 * tap selects the item and notifies the OnItemChildClickListener, which must be set before the
 * first tap.
 */
package com.zaldatia.kkl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;

import java.util.ArrayList;

public class RatingView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout rel_anzhuang,rel_weixiu;
    private ImageView iv_img1,iv_img2;
    private TextView tv_text1,tv_text2;

    private OnItemChildClickListener listener;
    /**
     * Holds the items in the order getValue scans them; only items added here are counted.
     */
    ArrayList<RelativeLayout> list;//可选项的集合


    public RatingView(Context context) {
        this(context,null);
    }

    public void setOnItemChildListener(OnItemChildClickListener listener){
        this.listener=listener;
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        list = new ArrayList<>();
        // Inflating with attachToRoot true makes the layout a child of this view, so the lookups
        // below search inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.rating_view,this, true);

        rel_anzhuang = view.findViewById(R.id.rel_anzhuang);
        rel_weixiu = view.findViewById(R.id.rel_weixiu);
        iv_img1 = view.findViewById(R.id.iv_img1);
        iv_img2 = view.findViewById(R.id.iv_img2);
        tv_text1 = view.findViewById(R.id.tv_text1);
        tv_text2 = view.findViewById(R.id.tv_text2);

        list.add(rel_anzhuang);
        list.add(rel_weixiu);

        rel_anzhuang.setOnClickListener(this);
        rel_weixiu.setOnClickListener(this);

        setDefaultSelect();
    }

    /**
     * 默认全部不选中
     */
    private void setDefaultSelect() {
        resetSelect();
    }
    //重置
    public void resetSelect() {
        // Returns both items to the unselected colour, background, hidden icon and tag "0".
        // setAnzhuang and setAnWeixiu call this first, which keeps at most one tag at "1".
        tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_anzhuang.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img1.setVisibility(View.GONE);
        rel_anzhuang.setTag("0");

        tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_weixiu.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img2.setVisibility(View.GONE);
        rel_weixiu.setTag("0");
    }

    @Override
    public void onClick(View view) {
        // Tapping an item that is already selected keeps it selected, since there is no toggle
        // off. The item's view id is passed as position, so a tap on rel_weixiu reports value "2"
        // with position R.id.rel_weixiu.
        switch (view.getId()){
            case R.id.rel_anzhuang:
                setAnzhuang();
                listener.onItemChildClick(view, getValue(),R.id.rel_anzhuang);
                break;
            case R.id.rel_weixiu:
                setAnWeixiu();
                listener.onItemChildClick(view, getValue(),R.id.rel_weixiu);
                break;
        }
    }

    /**
     * 选择安装
     */
    public void setAnzhuang(){
        resetSelect();
        tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
        rel_anzhuang.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
        iv_img1.setVisibility(View.VISIBLE);
        rel_anzhuang.setTag("1");
    }
    /**
     * 选择维修
     */
    public void setAnWeixiu(){
        resetSelect();
        tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
        rel_weixiu.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
        iv_img2.setVisibility(View.VISIBLE);
        rel_weixiu.setTag("1");
    }


    /**
     * 读取值
     */
    public String getValue(){
        // Returns "1" when rel_anzhuang is tagged "1" and "2" when rel_weixiu is. It returns "0"
        // when neither is, as after resetSelect.
        for (RelativeLayout relativeLayout : list) {
            Object tag = relativeLayout.getTag();
            if("1".equals(tag)){
                if(R.id.rel_anzhuang==relativeLayout.getId()){
                    return "1";
                }else if(R.id.rel_weixiu==relativeLayout.getId()){
                    return "2";
                }
            }
        }
        return "0";
    }
}

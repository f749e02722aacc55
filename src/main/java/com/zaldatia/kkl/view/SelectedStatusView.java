/*
 * Compound view with three mutually exclusive items: rel_jiaji, rel_tousu and rel_cuidan. Each
 * item's tag records its state, "1" for selected and "0" for not. Tapping an item resets all three
 * before marking it, so at most one tag is ever "1". The view registers no outside listener, so
 * callers read the selection by calling getValue.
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

import java.util.ArrayList;

public class SelectedStatusView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout rel_jiaji,rel_tousu,rel_cuidan;
    private ImageView iv_img1,iv_img2,iv_img3;
    private TextView tv_text1,tv_text2,tv_text3;


    /**
     * Scan order for getValue; the first item found with tag "1" decides the result.
     */
    ArrayList<RelativeLayout> list;//可选项的集合

    public SelectedStatusView(Context context) {
        this(context,null);
    }

    public SelectedStatusView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SelectedStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        list = new ArrayList<>();
        // attachToRoot true adds the inflated layout under this view, so findViewById on it finds
        // the three items.
        View view = LayoutInflater.from(context).inflate(R.layout.select_status,this, true);
        rel_jiaji =view.findViewById(R.id.rel_jiaji);
        rel_tousu =view.findViewById(R.id.rel_tousu);
        rel_cuidan =view.findViewById(R.id.rel_cuidan);
        iv_img1 = view.findViewById(R.id.iv_img1);
        iv_img2 = view.findViewById(R.id.iv_img2);
        iv_img3 = view.findViewById(R.id.iv_img3);
        tv_text1 = view.findViewById(R.id.tv_text1);
        tv_text2 = view.findViewById(R.id.tv_text2);
        tv_text3 = view.findViewById(R.id.tv_text3);

        list.add(rel_jiaji);
        list.add(rel_tousu);
        list.add(rel_cuidan);

        rel_jiaji.setOnClickListener(this);
        rel_tousu.setOnClickListener(this);
        rel_cuidan.setOnClickListener(this);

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
        // Sets all three items back to the unselected colour, background, hidden icon and tag "0",
        // so getValue returns "0" afterwards.
        tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_jiaji.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img1.setVisibility(View.GONE);
        rel_jiaji.setTag("0");

        tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_tousu.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img2.setVisibility(View.GONE);
        rel_tousu.setTag("0");

        tv_text3.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_cuidan.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img3.setVisibility(View.GONE);
        rel_cuidan.setTag("0");
    }



    @Override
    public void onClick(View view) {
        // Each branch resets first and then applies the selected look and tag "1" to the tapped
        // item only. Tapping an item that is already selected leaves it selected.
        switch (view.getId()){
            case R.id.rel_jiaji:
                resetSelect();
                tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
                rel_jiaji.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                iv_img1.setVisibility(View.VISIBLE);
                rel_jiaji.setTag("1");
                break;
            case R.id.rel_tousu:
                resetSelect();
                tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
                rel_tousu.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                iv_img2.setVisibility(View.VISIBLE);
                rel_tousu.setTag("1");
                break;
            case R.id.rel_cuidan:
                resetSelect();
                tv_text3.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
                rel_cuidan.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                iv_img3.setVisibility(View.VISIBLE);
                rel_cuidan.setTag("1");
                break;
        }
    }

    /**
     * 读取值
     */
    public String getValue(){
        // Maps the selected item to "1", "2" or "3", in the order rel_jiaji, rel_tousu,
        // rel_cuidan. With nothing selected it returns "0".
        for (RelativeLayout relativeLayout : list) {
            Object tag = relativeLayout.getTag();
            if("1".equals(tag)){
                if(R.id.rel_jiaji==relativeLayout.getId()){
                    return "1";
                }else if(R.id.rel_tousu==relativeLayout.getId()){
                    return "2";
                }else if(R.id.rel_cuidan==relativeLayout.getId()){
                    return "3";
                }
            }
        }
        return "0";
    }

}

/*
 * Shows two tappable options from the select_type layout and keeps at most one of them selected.
 * Each option stores its state in its view tag, "1" for selected and "0" otherwise, and its text
 * color, background and check image are switched to match. A tap selects that option, then passes
 * the view, the code from getValue and the view id to the registered listener. Construction starts
 * with both options cleared through resetSelect.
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

public class SelectedTypeView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds both option containers in a fixed order, rel_anzhuang first, so getValue can scan
     * their tags.
     */
    ArrayList<RelativeLayout>  list;
    private    RelativeLayout  rel_anzhuang;
    private    RelativeLayout  rel_weixiu;
    private    ImageView   iv_img1;
    private    ImageView   iv_img2;
    private TextView tv_text1;
    private TextView tv_text2;
    private OnItemChildClickListener listener;
    public void setOnItemChildListener(OnItemChildClickListener listener){
        this.listener=listener;
    }
    public SelectedTypeView(Context context) {
        this(context,null);
    }
    public SelectedTypeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SelectedTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        list= new ArrayList<>();
        // Attaching to this view makes the returned view this layout, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.select_type, this,true);
        rel_anzhuang= (RelativeLayout) view.findViewById(R.id.rel_anzhuang);
        rel_weixiu= (RelativeLayout) view.findViewById(R.id.rel_weixiu);
        iv_img1= (ImageView) view.findViewById(R.id.iv_img1);
        iv_img2= (ImageView) view.findViewById(R.id.iv_img2);
        tv_text1= (TextView) view.findViewById(R.id.tv_text1);
        tv_text2= (TextView) view.findViewById(R.id.tv_text2);
        list.add(rel_anzhuang);
        list.add(rel_weixiu);
        rel_anzhuang.setOnClickListener(this);
        rel_weixiu.setOnClickListener(this);
        // Starts with neither option selected, so getValue returns "0" until a tap or a setter
        // call.
        setDefaultSelect();
    }
    private void setDefaultSelect(){
        resetSelect();
    }
    public void resetSelect(){
        tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_anzhuang.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img1.setVisibility(GONE);
        // getValue reads this "0" tag as unselected.
        rel_anzhuang.setTag("0");
        tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_item_title));
        rel_weixiu.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        iv_img2.setVisibility(GONE);
        rel_weixiu.setTag("0");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_anzhuang:
                setAnzhuang();
                // The listener is called without a null check, so setOnItemChildListener must be
                // called before any tap can reach this view.
                listener.onItemChildClick(v,getValue(),v.getId());
                break;
            case R.id.rel_weixiu:
                setAnWeixiu();
                listener.onItemChildClick(v,getValue(),v.getId());
                break;

        }
    }
    public void setAnzhuang(){
        // Clearing both options first keeps at most one tag at "1".
        resetSelect();
        tv_text1.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
        rel_anzhuang.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
        iv_img1.setVisibility(VISIBLE);
        rel_anzhuang.setTag("1");
    }
    public void setAnWeixiu(){
        resetSelect();
        tv_text2.setTextColor(getResources().getColor(R.color.shaixuan_select_text));
        rel_weixiu.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
        iv_img2.setVisibility(VISIBLE);
        rel_weixiu.setTag("1");
    }
    /**
     * Maps the selected option to a code: rel_anzhuang gives "1", rel_weixiu gives "2", and none
     * gives "0". For example, after setAnWeixiu only rel_weixiu has tag "1", so the loop passes
     * over rel_anzhuang and returns "2".
     */
    public String getValue(){
        for(RelativeLayout relativeLayout: list){
            if("1".equals(relativeLayout.getTag())){
                if(R.id.rel_anzhuang==relativeLayout.getId()){
                    return "1";
                }
                if(R.id.rel_weixiu==relativeLayout.getId()){
                    return "2";
                }
            }
        }
        return "0";
    }
}

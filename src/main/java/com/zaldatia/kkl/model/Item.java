/*
 * List entry that is either a section header holding the strings groupName, shouru and zhichu, or
 * a row wrapping one bill ListBean; type holds ITEM or SECTION to tell them apart.
 */
package com.zaldatia.kkl.model;

import java.io.Serializable;

public class Item implements Serializable {

    private static final long serialVersionUID = 8479701943016465536L;
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public int type;

    public String groupName;
    public String shouru;
    public String zhichu;

    private FlowResult.DataBean.ListBean bill;

    /**
     * In row form the three header strings stay null.
     */
    public Item(int type, FlowResult.DataBean.ListBean bill){
        this.bill= bill;
        this.type = type;
    }

    public FlowResult.DataBean.ListBean getList(){
        return bill;
    }

    /**
     * In header form bill stays null, so getList returns null.
     */
    public Item(int type, String text, String shouru, String zhichu) {
        this.type = type;
        this.groupName = text;
        this.shouru = shouru;
        this.zhichu = zhichu;
    }

}

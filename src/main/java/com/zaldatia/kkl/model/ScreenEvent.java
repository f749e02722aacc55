/*
 * Bundles the work-order filter: four free-text fields, an orderType and two time ranges (accept
 * and meet), each with a start and an end. The same object is posted as an event and written to
 * storage, so its serialized form must stay readable across app builds.
 */
package com.zaldatia.kkl.model;

import java.io.Serializable;

/**
 * Work-order filter, posted on EventBus and saved with SPUtils.saveObject. The times are epoch ms
 * and stay null when not set.
 */
public class ScreenEvent implements Serializable {

    /**
     * Fixed at 1, so saved filters still load after compatible field changes. Changing it makes
     * earlier saved objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    /**
     * Java serialization matches fields by name, so a renamed field comes back null from filters
     * saved earlier.
     */
    private String order_number;
    private String phone;
    /**
     * A primitive int, unlike the Long times, so it cannot be null and an unset filter reads 0.
     */
    private int orderType;
    private Long acceptStartTime;
    private Long acceptEndTime;
    private Long meetStartTime;
    private Long meetEndTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public Long getAcceptStartTime() {
        return acceptStartTime;
    }

    public void setAcceptStartTime(Long acceptStartTime) {
        this.acceptStartTime = acceptStartTime;
    }

    public Long getAcceptEndTime() {
        return acceptEndTime;
    }

    public void setAcceptEndTime(Long acceptEndTime) {
        this.acceptEndTime = acceptEndTime;
    }

    public Long getMeetStartTime() {
        return meetStartTime;
    }

    public void setMeetStartTime(Long meetStartTime) {
        this.meetStartTime = meetStartTime;
    }

    public Long getMeetEndTime() {
        return meetEndTime;
    }

    public void setMeetEndTime(Long meetEndTime) {
        this.meetEndTime = meetEndTime;
    }
}

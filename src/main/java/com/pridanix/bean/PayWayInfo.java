/*
 * Describes one payment option and picks an icon name from its type; it offers getters only.
 */
package com.pridanix.bean;

public class PayWayInfo {
    private String payWay;
    private String name;
    private String icon;
    private String type;

    public PayWayInfo(String payWay, String name, String type) {
        this.payWay = payWay;
        this.name = name;
        this.type = type;
        // type must not be null, since equals is called on it; any type other than these two
        // leaves icon null.
        if (type.equals("weixin")) {
            icon = "qg_pay_way_wechat";
        }
        if (type.equals("alipay")) {
            icon = "qg_pay_way_ali";
        }

    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getType() {
        return type;
    }
}

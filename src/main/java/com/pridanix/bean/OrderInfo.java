/*
 * Describes one purchase order, with order number, item name, quantity, amount, item and payment
 * ids, extra parameters, an rsa value and currency fields, and carries it across Android
 * components as a Parcelable. Values go in through setters and out through getters with no checks
 * or conversions. writeToParcel writes eight strings, one int and two doubles in a fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads the same sequence back, so every
 * field survives the round trip.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {

    //游戏接入订单号
    String cpOrderInfo;
    //购买道具的名称
    String goodsName;
    //购买数量
    int count;
    //此次订单金额
    double amount;
    //此次订单商品id
    String goodsID;
    //额外参数
    String extrasParams;
    //支付商品id
    String payGoodsId;
    //rsa校验参数
    String rsa;
    //币种
    String userCurrency;
    /**
     * Stored and parcelled separately from userCurrency; nothing here keeps the two in step.
     */
    String currency;
    /**
     * Reads 0.0 until set, like amount; count likewise reads 0.
     */
    double userMoney;

    public OrderInfo() {
    }

    /**
     * Reads in writeToParcel's order and type: readInt for count and readDouble for amount and
     * userMoney must line up with writeInt and writeDouble there, or every later value is misread.
     */
    protected OrderInfo(Parcel in) {
        cpOrderInfo = in.readString();
        goodsName = in.readString();
        count = in.readInt();
        amount = in.readDouble();
        goodsID = in.readString();
        extrasParams = in.readString();
        payGoodsId = in.readString();
        rsa = in.readString();
        userCurrency = in.readString();
        currency = in.readString();
        userMoney = in.readDouble();
    }

    /**
     * Entry point Android uses to rebuild an OrderInfo from a Parcel or to size an array of them.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public double getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPayGoodsId() {
        return payGoodsId;
    }

    public String getRsa() {
        return rsa;
    }

    public String getUserCurrency() {
        return userCurrency;
    }

    public double getUserMoney() {
        return userMoney;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setPayGoodsId(String payGoodsId) {
        this.payGoodsId = payGoodsId;
    }

    public void setRsa(String rsa) {
        this.rsa = rsa;
    }

    public void setUserCurrency(String userCurrency) {
        this.userCurrency = userCurrency;
    }

    public void setUserMoney(double userMoney) {
        this.userMoney = userMoney;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderInfo);
        dest.writeString(goodsName);
        dest.writeInt(count);
        dest.writeDouble(amount);
        dest.writeString(goodsID);
        dest.writeString(extrasParams);
        dest.writeString(payGoodsId);
        dest.writeString(rsa);
        dest.writeString(userCurrency);
        dest.writeString(currency);
        dest.writeDouble(userMoney);
    }
}

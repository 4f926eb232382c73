/*
 * Maps server JSON objects onto the Order, Coupon, Message and FeeInfo beans, one static method
 * per bean. Each method creates a fresh instance and copies fields by key. Every read uses
 * optString or optDouble, so a missing key never throws: strings come back empty and doubles come
 * back NaN. Only a few text fields (address, message, coupon name and description) go through
 * CommonUtil.utfDecode; all other values are stored as received.
 */
package com.dravitro.louxia.http;

import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.bean.FeeInfo;
import com.dravitro.louxia.bean.Message;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.util.CommonUtil;

import org.json.JSONObject;

public class JSONParseHelper {
    public static Order parseOrderJson(JSONObject orderObj) {
        Order order = new Order();
        // The address is decoded with utfDecode, while other order strings such as remark are
        // stored undecoded.
        order.setAddress(CommonUtil.utfDecode(orderObj.optString("address")));
        order.setChangeShopFlag(orderObj.optString("changeshopflag"));
        order.setChargeType(orderObj.optString("chargetype"));
        order.setDeliveryManId(orderObj.optString("deliverymanid"));
        order.setDeliveryType(orderObj.optString("deliverytype"));
        order.setGoodsDetail(orderObj.optString("goodsdetail"));
        // optDouble also accepts numeric strings, so "12.5" and 12.5 both yield 12.5. An absent
        // key yields NaN, which then spreads through any arithmetic on the price.
        order.setGoodsPrice(orderObj.optDouble("goodsprice"));
        order.setOrderTime(orderObj.optString("ordertime"));
        order.setSendCharge(orderObj.optDouble("sendcharge"));
        order.setShopId(orderObj.optString("shopid"));
        order.setOriTotalPrice(orderObj.optDouble("oritotalprice"));
        order.setTotalPrice(orderObj.optDouble("totalprice"));
        order.setTradeNo(orderObj.optString("tradeno"));
        order.setOrderId(orderObj.optString("orderid"));
        order.setModify(orderObj.optString("ismodify"));
        order.setStatus(orderObj.optString("status"));
        order.setStatusDetail(orderObj.optString("statusdetail"));
        order.setPlanStartTime(orderObj.optString("planstarttime"));
        order.setPlanEndTime(orderObj.optString("planendtime"));
        order.setSendCharge(orderObj.optDouble("sendcharge"));
        order.setRemark(orderObj.optString("remark"));
        order.setDiscount(orderObj.optDouble("discount"));
        order.setCouponDiscount(orderObj.optDouble("coupondiscount"));
        // takegoodscode and pickupgoodscode are separate keys copied into separate fields.
        order.setTakeGoodsCode(orderObj.optString("takegoodscode"));
        order.setChargeStatus(orderObj.optString("chargestatus"));
        order.setMessage(CommonUtil.utfDecode(orderObj.optString("message")));
        order.setPickupGoodsCode(orderObj.optString("pickupgoodscode"));
        order.setChargeTime(orderObj.optString("chargetime"));
        order.setStartsendtime(orderObj.optString("startsendtime"));
        order.setTakegoodstime(orderObj.optString("takegoodstime"));
        order.setReceivetime(orderObj.optString("receivetime"));
        order.setDiscusstime(orderObj.optString("discusstime"));
        order.setCancelTime(orderObj.optString("canceltime"));
        return order;
    }

    public static Coupon parseCouponJson(JSONObject jsonObj) {
        Coupon coupon = new Coupon();
        coupon.setDepiction(CommonUtil.utfDecode(jsonObj.optString("depiction")));
        coupon.setCouponName(CommonUtil.utfDecode(jsonObj.optString("couponname")));
        // Keys must match the server's spelling exactly, because optString silently returns an
        // empty string for an unknown key.
        coupon.setEffictiveCity(jsonObj.optString("effictivecity"));
        coupon.setExpiredTime(jsonObj.optString("expiredtime"));
        coupon.setIsUseFlag(jsonObj.optString("isuseflag"));
        // neededprice and price default to NaN when absent, and any numeric comparison against NaN
        // is false.
        coupon.setNeededPrice(jsonObj.optDouble("neededprice"));
        coupon.setPrice(jsonObj.optDouble("price"));
        coupon.setUserCouponId(jsonObj.optString("usercouponid"));
        coupon.setUserName(jsonObj.optString("username"));
        return coupon;
    }

    public static Message parseMessageJson(JSONObject jsonObj) {
        Message message = new Message();
        // Message fields are copied without utfDecode, unlike Order's message and address.
        message.setContent(jsonObj.optString("content"));
        message.setMessageType(jsonObj.optString("messagetype"));
        message.setSendtime(jsonObj.optString("sendtime"));
        message.setOrderId(jsonObj.optString("orderid"));
        message.setTitle(jsonObj.optString("title"));
        return message;
    }

    public static FeeInfo parseFeeJson(JSONObject jsonObj){
        FeeInfo fee = new FeeInfo();
        // Unlike Order, FeeInfo keeps goodsprice, sendcharge and totalprice as strings via
        // optString. A numeric value becomes its text form and a missing key becomes "", while the
        // two discounts stay doubles.
        fee.setGoodsPrice(jsonObj.optString("goodsprice"));
        fee.setSendCharge(jsonObj.optString("sendcharge"));
        fee.setTotalPrice(jsonObj.optString("totalprice"));
        fee.setCouponPrice(jsonObj.optDouble("coupondiscount"));
        fee.setDiscount(jsonObj.optDouble("discount"));
        return fee;
    }
}

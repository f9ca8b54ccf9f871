/*
 * Holds the order number and signed order string for an Alipay payment, with a result list.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetOrderInfoAlipay implements Serializable {

    public List<String> Result;
    public String OrderNo;// 订单号
    public String OrderInfoStr; // 签名后的订单信息
}

/*
 * Holds the state of a VIP order: the years bought, order, payment and refund statuses, dates, the
 * price and the payment preparation data in Pre.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultVipOrderInfo {
    public String OrderStatus;
    public int Years;
    public ResultPayOrder Pre;
    public int Status;
    List<String> Result;
    public String PayDate;
    public String CreateTime;
    public String OrderNo;
    public int RefundStatus;
    public String PlayerId;
    public String OrderDate;
    public int PayStatus;
    public String PayPrice;
}

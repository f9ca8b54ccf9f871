/*
 * Holds a voucher's id, price, end date and status code.
 */
package com.caldelio.helper.bean;

public class Voucher {
    public String Price;
    public String Id;
    public String EndDate;
    public int Status;
}

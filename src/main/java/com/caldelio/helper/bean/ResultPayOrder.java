/*
 * Serializable holder for a payment preparation reply: snake_case signing and prepay fields, plus
 * a numeric code and type, and the booked order.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultPayOrder implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after fields are added or removed.
     */
    private static final long serialVersionUID = -3802506750334193866L;
    public List<String> Result;
    public String nonce_str;
    public String sign;
    public String mch_id;
    public String prepay_id;
    public String result_code;
    public String trade_type;
    public String appid;
    public String err_code;
    public String err_code_des;
    public String timestamp;
    public String device_info;
    public String course;
    public int code;
    public int type;
    public BookOrder order;

}

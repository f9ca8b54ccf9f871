/*
 * Holds a golden balance string, a result list and a log of coin entries, each entry with its
 * amount, date, comment, channel, id, money and user.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCoinLog implements Serializable{
    private static final long serialVersionUID = 1L;
    public String Golden;
    public List<CoinLog> LogList;
    public List<String> Result;

    /**
     * CoinLog is an inner class, not static, so each entry can only be built through a
     * ResultCoinLog and holds a reference to it. Serializing an entry therefore writes that outer
     * object as well.
     */
    public class CoinLog implements Serializable {
        private static final long serialVersionUID = 1L;

    	public int GoldenNum;
        public String OpDate;
        public String Comment;
        public String Channel;
        public String Id;
        public String Money;
        public String UserId;
    }
}

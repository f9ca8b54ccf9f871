/*
 * Lists price options, each with id, description, integer price and years covered.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetViperPrice implements Serializable{
    public List<String> Result;
    public List<ViperPriceList> PriceList;
    
    /**
     * A non-static inner class, so each instance is tied to an enclosing ResultGetViperPrice
     * instance.
     */
    public class ViperPriceList implements Serializable {
        public String Id;
        public String Introduce; // 介绍
        public int Price; // 价格
        public String Years; // 所包含的年限
    }
}

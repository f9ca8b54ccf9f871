/*
 * Response holder pairing a Result string list with province id and name entries.
 */
package com.caldelio.helper.im.beans;

import java.io.Serializable;
import java.util.List;

public class ResultGetProvList {
    public List<String> Result;
    public List<ProvListBean> ProvList;

    /**
     * Only this nested entry type is Serializable.
     */
    public static class ProvListBean implements Serializable {
        public String ProvId;
        public String ProvName;
    }
}

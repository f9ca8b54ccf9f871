/*
 * Serializable holder for a Result string list, an Md5 string and a Url string, with
 * serialVersionUID fixed at 1.
 */
package com.caldelio.Smarthelper.mine.bean;

import java.io.Serializable;
import java.util.List;

public class HtmlDataBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<String> Result;
    public String Md5;
    public String Url;
}

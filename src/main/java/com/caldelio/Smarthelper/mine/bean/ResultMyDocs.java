/*
 * Serializable holder for a Result string list and a DocList of MyDocBean entries, with
 * serialVersionUID fixed at 1.
 */
package com.caldelio.Smarthelper.mine.bean;

import com.caldelio.Smarthelper.voo.bean.MyDocBean;

import java.io.Serializable;
import java.util.List;

public class ResultMyDocs implements Serializable {
	private static final long serialVersionUID = 1L;
    public List<String> Result;
    public List<MyDocBean> DocList;
}

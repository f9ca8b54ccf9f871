/*
 * Serializable holder that pairs a Result string list with a list of NfcNameList entries.
 */
package com.caldelio.Smarthelper.mine.bean;

import com.caldelio.Smarthelper.beans.NfcNameList;

import java.io.Serializable;
import java.util.List;

public class NfcNameBean implements Serializable {
    public List<String> Result;
    public List<NfcNameList> NfcNameList;
}

/*
 * Holds a login response as public fields: result strings, mobile accounts as key-value maps, the
 * player and a list of NFC name entries.
 */
package com.caldelio.Smarthelper.login.bean;

import com.caldelio.Smarthelper.beans.NfcNameList;
import com.caldelio.Smarthelper.beans.Player;

import java.util.List;
import java.util.Map;

public class ResultLoginBean {
    public List<String> Result;

    public List<Map<String, Object>> MobileAccounts;

    public Player User;

    public List<NfcNameList> NfcNameList;

}

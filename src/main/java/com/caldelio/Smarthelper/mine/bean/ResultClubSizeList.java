/*
 * Serializable holder carrying a Result string list, a list of NfcNameList entries and a list of
 * ClubsSetList entries, each of the latter with a club id, name, type and NFC id.
 */
package com.caldelio.Smarthelper.mine.bean;

import com.caldelio.Smarthelper.beans.NfcNameList;

import java.io.Serializable;
import java.util.List;

public class ResultClubSizeList implements Serializable {
    public List<String> Result;
    public List<NfcNameList> NfcNameList;
    public List<ClubsSetList> ClubsSetList;
}

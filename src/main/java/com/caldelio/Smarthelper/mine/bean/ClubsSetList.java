/*
 * Plain data holder for a club's id, name and type together with an NfcId string.
 */
package com.caldelio.Smarthelper.mine.bean;

public class ClubsSetList {
    public String ClubsId;
    public String ClubsName;
    public String ClubsType;
    public String NfcId;
}

/*
 * Plain data holder for a club's id, name and type plus an isSelect flag.
 */
package com.caldelio.Smarthelper.mine.bean;

public class ClubTypeBean {
    public boolean isSelect;
    public String ClubsId;
    public String ClubsName;
    public String ClubsType;
}

/*
 * Holds a Result string list and a ClubsList of ClubTypeBean entries, each carrying its own
 * isSelect flag.
 */
package com.caldelio.Smarthelper.mine.bean;

import java.util.List;

public class ResultClubTypeList {
    public List<String> Result;
    public List<ClubTypeBean> ClubsList;
}

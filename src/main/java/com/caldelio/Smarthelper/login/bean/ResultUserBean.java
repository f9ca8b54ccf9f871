/*
 * Holds one user's profile as public fields: identity and contact strings, an integer gender,
 * course and business references, a distance unit, a rank list and a token string.
 */
package com.caldelio.Smarthelper.login.bean;

import com.caldelio.Smarthelper.beans.Rank;

import java.util.List;

public class ResultUserBean {
    public String Id;
    public String Name;
    public String VooNo;
    public String Icon;
    public int Gender;
    public String GolfAge;
    public String Email;
    public String IsBiz;
    public String CourseId;
    public String CourseNo;
    public String Sign;
    public String CourseName;
    public String CourseDesc;
    public String UnitOfDistance;
    public String BizId;
    public List<Rank> Rank;

    public String RongToken;

}

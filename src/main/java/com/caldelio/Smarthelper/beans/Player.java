/*
 * Serializable player profile covering identity, login, home course and third-party binding, with
 * NFC entries and rank entries as nested lists.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 球手信息实体类
 */
public class Player implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String Id;
	public String VooNo;
	public String VooId;
	public String Name;
	public int Gender;
	public String Mobile;
	public String Password;
	public int PwdFromCode; // 密码是否验证码设置
	public String CourseId;/*球场ID（主场）*/
	public String CourseNo;/*球场编号*/
	public String CourseName;/*球场名字*/
	public String CourseDesc;/*球场描述*/
	public String Icon;
	public int UnitOfDistance;
	public String Email;
	/**
	 * Held as a string, so the 0/1 value must be compared as text.
	 */
	public String Sign;/* 是否VOO账号，0为否，1为是*/
	public String BindMobile;/*第三方登录绑定的手机号*/
	public String UnionId;/*第三方登录唯一id*/
	public int Flag;/* 状态1为第一次登录,0为非第一次登录*/
	public String BizId;/*商家证据Id*/
	public String IsBiz;/*是否商家证*/
	public String GolfAge;/*高尔夫经历*/
	public String RongToken;/*融云 token*/
	public List<NfcNameList> NfcNamelist;/*球手Nfc列表*/
	/**
	 * Because this field is also named Rank, Java reads an ambiguous simple name as the field
	 * rather than the type.
	 */
	public List<Rank> Rank;

}

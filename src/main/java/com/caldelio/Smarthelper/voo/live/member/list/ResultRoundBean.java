/*
 * Member lists for up to four rounds; the fragment picks one by pos.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import java.io.Serializable;
import java.util.List;

public class ResultRoundBean implements Serializable {

	public List<MemberBean> Round1;
	public List<MemberBean> Round2;
	public List<MemberBean> Round3;
	public List<MemberBean> Round4;
}

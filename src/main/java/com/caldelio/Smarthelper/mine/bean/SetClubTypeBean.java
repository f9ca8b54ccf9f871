/*
 * Serializable holder of a club_type and a club_name string with an isSelect flag.
 */
package com.caldelio.Smarthelper.mine.bean;

import java.io.Serializable;

public class SetClubTypeBean implements Serializable {
	public boolean isSelect;
	public String club_type;
	public String club_name;
}

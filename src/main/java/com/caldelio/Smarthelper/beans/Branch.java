/*
 * Serializable branch record carrying its holes and a selection flag.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;
import java.util.List;

public class Branch implements Serializable{
	private static final long serialVersionUID = 1L;
	public String BranchId;
	public String BranchCode;
	public String BranchName;
	public int type;
	public boolean isSelect;// 是否选中
	public List<Hole> Hole;

	@Override
	public boolean equals(Object obj) {
		// Equality rests on BranchId alone, and the cast makes a non-Branch argument throw.
		return ((Branch) obj).BranchId.equals(BranchId);
	}

}

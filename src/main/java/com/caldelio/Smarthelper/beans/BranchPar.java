/*
 * Serializable holder for a single list of strings.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;
import java.util.List;

public class BranchPar implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<String> parS;

}

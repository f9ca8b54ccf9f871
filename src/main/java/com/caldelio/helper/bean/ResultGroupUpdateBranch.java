/*
 * Holds a result list plus the out and in branch names and ids.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGroupUpdateBranch implements Serializable{
	public List<String> Result;
	public String OutBranchName;
	public String OutBranchId;
	public String InBranchName;
	public String InBranchId;
}

/*
 * Holds a result list and one more batch of Info items.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLoadNextPage implements Serializable {
	// Info List
	public List<String> Result;
	public List<Info> InfoList;
}

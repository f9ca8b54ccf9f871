/*
 * Serializable club group: a type code and name, plus lists of distances, ids and names.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;
import java.util.List;

public class Clubs implements Serializable{
	private static final long serialVersionUID = 1L;
	public int type;
	public String typeName;
	public List<Integer> distance;
	public List<Integer> id;
	public List<String> name;

}

/*
 * Id and number pair kept in private fields behind getters and setters; the no-argument
 * constructor leaves both null.
 */
package com.caldelio.Smarthelper.beans;

public class Tourist {

	private String Id;

	private String VooNo;

	public String getId() {
		return Id;
	}

	public String getVooNo() {
		return VooNo;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setVooNo(String vooNo) {
		VooNo = vooNo;
	}

	public Tourist() {
	}

	public Tourist(String id, String vooNo) {
		Id = id;
		VooNo = vooNo;
	}
}

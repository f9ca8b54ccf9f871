/*
 * A serializable fairway record with id, name, a text serial, a picture URL and par.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;

public class LiveFairway implements Serializable {

	private static final long serialVersionUID = 1L;

	public String FairwayId;

	public String FairwayName;

	public String Serial;

	public String PicUrl;

	public int Par;

}

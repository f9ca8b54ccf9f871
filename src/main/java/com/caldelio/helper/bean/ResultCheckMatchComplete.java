/*
 * Reports whether a match's data is complete. For each player with gaps, it lists the serial
 * numbers that are missing.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCheckMatchComplete implements Serializable{
    private static final long serialVersionUID = 1L;
	public boolean Complete;// 是否完成
	public List<MissingItem> MissingList;// 缺失数据


	/**
	 * This class is static nested, so it can be built and serialized without an enclosing
	 * ResultCheckMatchComplete instance.
	 */
	public static class MissingItem implements Serializable{
        private static final long serialVersionUID = 1L;
		public String PlayerId;
		public String PlayerName;
		public List<Integer> MissingSerials;
    }
}

/*
 * Groups country entries under named initials. Each InitialBean carries a Name and the CountryBean
 * list filed under it.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetAreaDict {

	public List<InitialBean> Initial;
	public List<String> Result;

	public static class InitialBean {
		public String Name;
		public List<CountryBean> Value;
	}

	/**
	 * Only this nested class is Serializable. InitialBean and the outer class are not, so they
	 * cannot be passed through Java serialization.
	 */
	public static class CountryBean implements Serializable {
		public String Id;
		public String Name;

		public CountryBean(String id, String name) {

			Id = id;
			Name = name;
		}
	}
}

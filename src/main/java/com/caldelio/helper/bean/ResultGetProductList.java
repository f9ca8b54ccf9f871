/*
 * Holds a result list and products, each with an id, course name, picture, distance, price and
 * address as strings.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetProductList implements Serializable {
	private static final long serialVersionUID = -5083859823581691121L;
	public List<String> Result;// 结果
	public List<Product> ProductList;

	/**
	 * Product is an inner class, not static, so each Product keeps a reference to its
	 * ResultGetProductList. It can only be created through an outer instance, and serializing it
	 * also writes that list.
	 */
	public class Product implements Serializable {
		private static final long serialVersionUID = 6690865597935742104L;
		public String Id;
		public String CourseName;// 球场名称
		public String Picture;// 图片
		public String Distance;// 距离
		public String Price;// 价格
		public String Address;// 地址
	}
}

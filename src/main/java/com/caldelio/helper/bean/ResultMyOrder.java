/*
 * Holds a result list and the MyOrder entries in OrderList.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultMyOrder {
	public List<String> Result;// 结果
	public List<MyOrder> OrderList;
}

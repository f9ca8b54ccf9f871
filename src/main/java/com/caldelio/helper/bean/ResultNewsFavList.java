/*
 * Holds a result list and the NewsFav entries kept in FavoriteList.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultNewsFavList {
	public List<String> Result;// 请求结果
	public List<NewsFav> FavoriteList;
}

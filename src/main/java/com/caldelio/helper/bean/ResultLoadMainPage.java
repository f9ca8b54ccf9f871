/*
 * Gathers the main page data in one serializable object: VIP and free state, info items, coin and
 * counter values, career summary, carousel items, matches, start image, location ids and user
 * stats. The three nested classes are inner, not static, so each instance keeps a reference to its
 * ResultLoadMainPage. Serializing any of them writes the whole outer object, and each can only be
 * built through an outer instance.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLoadMainPage implements Serializable {
	/**
	 * Each class's version id is checked separately at deserialization. Changing any of them stops
	 * older serialized data from loading.
	 */
	private static final long serialVersionUID = 1L;
	public List<String> Result;// 结果
	public int Free;
	public String VipLimit;
	public int IsVip;
	public String InfoMaxId;
	public List<Info> InfoList;
	public String Golden;
	public int OrderNum;
	public int MsgNum;
	public int NewFriends;
	public String PriceType;
	/**
	 * Career, Carousel and Matches each name both a field and a type. Java keeps fields and types
	 * in separate namespaces, so this compiles.
	 */
	public Career Career;
	public int LastDays;
	public List<Carousel> Carousel;
	public List<Matches> Matches;
	public String StartImg;
	public String StartDocId;
	public String StartOpTime;
	public String ProvId;
	public String CityId;
    public String CourseId;
	public String HasHardware;
	public int AvgScores;
	public int GetRanks;
	public String UserGrade;
	public int ActiveDays;

	public class Career implements Serializable {
		private static final long serialVersionUID = 1L;
		public String AvgScore;
		public String LeastScore;
		public String FullMatches;
	}

	public class Carousel implements Serializable {
		private static final long serialVersionUID = 1L;
		public String type;
		public String doc_id;
		public String pub_time;
		public String pic_url; // 轮播图片链接
		public String summary;
		public String title;
		public String show_title;
		public String ad_url;
		public String pos;
		public String pic_md5;

	}

	public class Matches implements Serializable {
		private static final long serialVersionUID = 1L;
		public String Id; // 比赛id
		public String CreateTime; // 创建日期
		public String MakePlayerId; // 比赛创建者id
		public String CourseId; // 球场id
		public String CourseName; // 球场名称
		public String CityName; // 城市名称
		public String ProvinceName; // 省份名称
		public String CountryName; // 国家名称
        /**
         * Status is a string here, unlike the int Status in ResultGroupMatch.
         */
        public String Status; // 比赛状态
	}

}

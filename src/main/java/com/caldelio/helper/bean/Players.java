/*
 * Describes one player by id, name, icon, a display flag and tee type. An instance is built either
 * from id, name and icon or from id and tee type, and Gson annotations set the key names used on
 * the wire.
 */
package com.caldelio.helper.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Players implements Serializable{

		/**
		 * Gson writes this field as PlayerId and reads it from either PlayerId or Id, so both key
		 * names fill the same field.
		 */
		@Expose
		@SerializedName(value = "PlayerId", alternate = "Id")
		public String Id; // 球员id
		public String Name;// 姓名
		public String Icon; // 头像
        /**
         * Either constructor leaves this at 1, because the field initializer runs before the
         * constructor body.
         */
        public int display = 1;// 是否展示
        public int tempUser;
        /**
         * Read and written under the key TeeType, not under the field's lowercase name.
         */
        @Expose
        @SerializedName(value = "TeeType")
        public int teeType;

        public Players(String userId, String name, String img) {
            this.Id = userId;
            this.Name = name;
            this.Icon = img;
        }

        public Players(String id,int teetype) {
            this.Id=id;
            this.teeType=teetype;
        }
	}

/*
 * Holds a result list and video entries with a function id, URL, version, comment, size, local
 * path and file name.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLoadTeachVideos {
    public List<String> Result; // 结果

    public List<VideoBean> VideoList;

    /**
     * VideoBean is static and Serializable with a fixed id, so an entry can be passed on alone,
     * while the outer class is not Serializable.
     */
    public static class VideoBean implements Serializable {

        private static final long serialVersionUID = -5670459576581488234L;
        public String FuncId; // 功能号
        public String Url; // 站点地址
        public String Version; // 当前版本号
        public String Comment; // 视频描述
        public String Size; // 视频大小
        public String path; // 文件路径
        public String fileName; // 文件名称

    }
}

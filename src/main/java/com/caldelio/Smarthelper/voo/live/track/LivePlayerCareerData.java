/*
 * Holds one career-stat chart's values, its layout type and the scale maximum that
 * LivePlayerCareerView reads in setData.
 */
package com.caldelio.Smarthelper.voo.live.track;

public class LivePlayerCareerData {

    public float max;//最大值
    public float[] data;//数据
    public int type;//类型

    public LivePlayerCareerData(float[] data, int type, float max) {
        this.data = data;
        this.type = type;
        this.max = max;
    }

}

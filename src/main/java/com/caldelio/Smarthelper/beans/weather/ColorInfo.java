/*
 * Holds red, green, blue and alpha colour components, each as a string.
 */
package com.caldelio.Smarthelper.beans.weather;

class ColorInfo {
    public String r;
    public String g;
    public String b;
    public String a; // 透明度
}

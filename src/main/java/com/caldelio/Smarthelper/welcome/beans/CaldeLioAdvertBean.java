/*
 * Serializable holder of advert fields: status, picture URL, stay time, target URL and a show
 * flag.
 */
package com.caldelio.Smarthelper.welcome.beans;

import java.io.Serializable;

public class CaldeLioAdvertBean implements Serializable{

    public String[] Result;

    public String ADStatus;

    public String PicUrl;

    public String StayTime;

    public String ADUrl;

    public boolean showAd;
}

/*
 * Serializable holder of an advert's result strings, picture URL and target URL.
 */
package com.caldelio.Smarthelper.welcome.beans;

import java.io.Serializable;

public class PlayBallAdvertBean implements Serializable{

    public String[] Result;

    public String PicUrl;

    public String ADUrl;
}

/*
 * Serializable pair of an OadVersionBean and a list of strings, with public fields and no
 * behavior.
 */
package com.caldelio.Smarthelper.playball.bluetooth.bean;

import java.io.Serializable;
import java.util.List;

public class OADResult implements Serializable {

    public OadVersionBean Version;
    public List<String> Result;

}

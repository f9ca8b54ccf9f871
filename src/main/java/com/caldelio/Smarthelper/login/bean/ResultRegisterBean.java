/*
 * Holds a registration response: the registered user's details and a list of result strings.
 */
package com.caldelio.Smarthelper.login.bean;

import java.util.List;

public class ResultRegisterBean {
    public ResultUserBean User;

    public List<String> Result;

}

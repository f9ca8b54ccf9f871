/*
 * Holds a response code and a list of weather warning entries.
 */
package com.caldelio.Smarthelper.beans.weather;

import java.util.List;

class WarningResponse {
    public String code;
    public List<WarningData> warning;
}

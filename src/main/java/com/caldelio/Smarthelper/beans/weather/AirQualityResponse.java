/*
 * Holds a response code and a list of air quality index entries.
 */
package com.caldelio.Smarthelper.beans.weather;

import java.util.List;

class AirQualityResponse {
    public String code;
    public List<AirQualityIndex> indexes;
}

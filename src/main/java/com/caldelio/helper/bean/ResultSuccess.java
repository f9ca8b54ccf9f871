/*
 * Carries only a result list, for calls with no other payload.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultSuccess {
    public List<String> Result;
}

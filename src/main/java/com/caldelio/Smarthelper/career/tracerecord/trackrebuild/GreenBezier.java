/*
 * Serializable holder of two nested float lists, G1 and G2, with no methods.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import java.io.Serializable;
import java.util.List;

public class GreenBezier implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<List<Float>> G1;
    public List<List<Float>> G2;

}

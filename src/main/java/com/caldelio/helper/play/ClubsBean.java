/*
 * Holds one club's id, name, type and distance, all as strings, in a serializable bean.
 */
package com.caldelio.helper.play;

import java.io.Serializable;

public class ClubsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String type;
    public String distance;
}

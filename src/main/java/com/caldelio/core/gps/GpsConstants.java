/*
 * A final class in the GPS package with no members, so it holds nothing and cannot be subclassed.
 */
package com.caldelio.core.gps;

public final class GpsConstants {
}

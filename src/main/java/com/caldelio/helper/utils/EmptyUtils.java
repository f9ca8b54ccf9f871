/*
 * Declares an empty, final utility class with no members.
 */
package com.caldelio.helper.utils;

public final class EmptyUtils {
}

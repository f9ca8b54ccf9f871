/*
 * Declares an empty final class with no fields or methods.
 */
package com.caldelio.helper.home.play;

public final class PlayUtils {

}

/*
 * Declares an empty final class with no members.
 */
package com.caldelio.Smarthelper.playball;

public final class PlayballUtils {
}

/*
 * Declares an empty final class with no members; it cannot be subclassed.
 */
package com.caldelio.helper.network.action;

public final class ActionPlaceholderFive {}

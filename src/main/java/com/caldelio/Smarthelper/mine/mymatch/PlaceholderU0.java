/*
 * Declares an empty final class with no fields or methods.
 */
package com.caldelio.Smarthelper.mine.mymatch;

public final class PlaceholderU0 {}

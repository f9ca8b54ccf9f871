package com.caldelio.Smarthelper.playball.group.gps;

/**
 * GPS 包内的空占位类。
 */
public final class GpsPlaceholder {}

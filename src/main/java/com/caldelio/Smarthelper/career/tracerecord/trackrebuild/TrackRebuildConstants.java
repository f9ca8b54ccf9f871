package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

public final class TrackRebuildConstants {
}

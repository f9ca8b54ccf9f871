/*
 * Declares an empty final class that has no fields and no methods.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

public final class RebuildStatics {}

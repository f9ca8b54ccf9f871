/*
 * Declares an empty final class with no members or behavior.
 */
package com.caldelio.helper.play.record.action;

public final class RecordActionHolderG {
}

/*
 * Splits a flat index into a branch and an offset: index 20 gives 2 and 2.
 */
package com.caldelio.helper.utils

object BranchIndexUtils {

    fun branchOf(index: Int, branchSize: Int = 9): Int = index / branchSize

    fun offsetInBranch(index: Int, branchSize: Int = 9): Int = index % branchSize
}

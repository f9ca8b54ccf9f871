/*
 * Sums the par of every hole across all branches; a null list gives 0.
 */
package com.caldelio.helper.home

import com.caldelio.Smarthelper.beans.Branch

// 各分区球洞标准杆之和
fun ArrayList<Branch>?.sumPar(): Int {
    var holePar = 0
    this?.forEach { holePar += it.Hole.sumBy { item -> item.HolePar.toInt() } }
    return holePar
}

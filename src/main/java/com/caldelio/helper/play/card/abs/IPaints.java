/*
 * Gives access to a Paints bundle of drawing paints.
 */
package com.caldelio.helper.play.card.abs;

import com.caldelio.helper.bean.Paints;

/**
 *
 * 描述：画笔
 */

public interface IPaints {

    Paints getPaints();
}

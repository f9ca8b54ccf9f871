/*
 * Declares an empty interface whose only content is extending b_2.
 */
package app.aspect;

import org.mp4parser.aspectj.lang.b_2;

public interface AspectMarker extends b_2 {
}

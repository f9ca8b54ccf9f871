/*
 * Records one scanned row: its number, the caller's startEnd array stored as given, and two points
 * at (start,y) and (end,y). Equality and hashing use only rowNumber.
 */
package barcode.rss;

import geometry.Point;

public final class ExpandedRow {

 public final int rowNumber;
 public final int[] startEnd;
 public final Point[] points;


 public ExpandedRow (int rowNumber, int[] startEnd, int start, int end, int y) {

    this.rowNumber = rowNumber;
    this.startEnd = startEnd;
    float py = (float)y;
    this.points = new Point[]{new Point((float)start, py), new Point((float)end, py)};
 }

 public Point[] getPoints() {
    return this.points;
 }

 public int[] getStartEnd() {
    return this.startEnd;
 }

 public int getRowNumber() {
    return this.rowNumber;
 }

 @Override
 public boolean equals(Object o) {
    if(!(o instanceof ExpandedRow)) {
       return false;
    } else {
       ExpandedRow that = (ExpandedRow)o;
       // Rows with the same number but different spans are equal, so a hash set keeps only one of
       // them.
       return this.rowNumber == that.rowNumber;
    }
 }

 @Override
 public int hashCode() {
    return this.rowNumber;
 }

}

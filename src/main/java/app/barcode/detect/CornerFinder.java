/*
 * Finds four corner points of a black region around a start point in a PixelMatrix. The
 * constructor fixes a small square search box around the start point. findCorners grows that box
 * side by side (right, down, left, up) while each border line still holds a black pixel, and
 * repeats rounds until a full round adds nothing. It then walks short diagonals inward from each
 * box corner to find the nearest black pixel. expandCorners shifts those four points by one pixel
 * before they are returned. Any failure, including the box reaching the image edge, throws
 * NotFoundException.
 */
package app.barcode.detect;

import com.google.zxing.NotFoundException;

import app.barcode.ImagePoint;
import app.barcode.common.PixelMatrix;

/**
 * Finds the corners of the black region that surrounds a start point in a pixel matrix.
 */
public final class CornerFinder {

  /**
   * width, height and the four box bounds are fixed at construction. findCorners copies the bounds
   * into locals, so repeated calls start from the same box.
   */
  public final PixelMatrix image;
  public final int width;
  public final int height;
  // search region
  public final int left;
  public final int right;
  public final int top;
  public final int bottom;

  /**
   * @param image image to search in
   */
  public CornerFinder(PixelMatrix image) throws NotFoundException {
    // Uses a border of 10 centred on the image. For a 100x80 image this gives the box left 45,
    // right 55, top 35, bottom 45.
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  /**
   * The result order is topLeft, bottomLeft, topRight, bottomRight, not the parameter order. The
   * branch depends only on whether bottomRight lies left of the image's middle column. For
   * example, with width 100 and brx 40, the first set of offsets is used. Y grows downward, as in
   * findCorners. In the second branch every point moves one pixel toward the box interior.
   */
  public final ImagePoint[] expandCorners(ImagePoint bottomRight, ImagePoint bottomLeft, ImagePoint topRight, ImagePoint topLeft) {

    float brx = bottomRight.getX(),bry = bottomRight.getY();
    float blx = bottomLeft.getX(),bly = bottomLeft.getY();
    float trx = topRight.getX(),try_ = topRight.getY();
    float tlx = topLeft.getX(),tly = topLeft.getY();

    // Shift each corner by one pixel, depending on which half the first corner lies in
    if (brx < width / 2.0f) {
      ImagePoint result[] = {new ImagePoint(tlx - 1, tly + 1),
                                  new ImagePoint(blx + 1, bly + 1),
                                  new ImagePoint(trx - 1, try_ - 1),
                                  new ImagePoint(brx + 1, bry - 1)};
      return result;
    } else {
      ImagePoint result[] = {new ImagePoint(tlx + 1, tly + 1),
                                  new ImagePoint(blx + 1, bly - 1),
                                  new ImagePoint(trx - 1, try_ + 1),
                                  new ImagePoint(brx - 1, bry - 1)};
      return result;
    }

  }

  /**
   * Scans from min to max inclusive along row fixed (horizontal) or column fixed (vertical).
   * Returns true at the first black pixel. If min is greater than max, nothing is scanned and the
   * result is false. Coordinates are not bounds-checked here.
   */
  public final boolean hasBlackPixels(int min, int max, int fixed, boolean horizontal) {
    int p = min;
    boolean gotBlack = false;
    if (horizontal) {
      while (p <= max) {
        if (image.get(p, fixed)) {
          gotBlack = true;
          break;
        } else {
          p++;
        }
      }
    } else {
      while (p <= max) {
        if (image.get(fixed, p)) {
          gotBlack = true;
          break;
        } else {
          p++;
        }

      }
    }
    return gotBlack;
  }

  /**
   * Each firstXMove flag stays true until its side first meets black. Until then the side keeps
   * stepping outward across white lines. After that it stops at the first white line. Example: r
   * at 55 white, 56 white, 57 black gives r 56, then 57, then 58 with the flag cleared, and it
   * stops if 58 is white. gotStartingMove records whether any side grew on black in this round; a
   * round with no growth ends the loop.
   */
  public ImagePoint[] findCorners() throws NotFoundException {
    int l = left;
    int r = right;
    int t = top;
    int b = bottom;
    boolean found = false;
    boolean failedIteration = false;
    boolean firstRightMove = true;
    boolean firstBottomMove = true;
    boolean firstLeftMove = true;

    boolean gotStartingMove = false;
    boolean firstTopMove = true;
    do {
      gotStartingMove = false;
      boolean stepped = true; // Did the last scan of the border find a black pixel?

      // First travel right
      while ((stepped || firstRightMove) && r < width) {
        stepped = hasBlackPixels(t, b, r, false);
        // black pixel - step past it
        if (stepped) {
          r++;
          firstRightMove = false;
          gotStartingMove = true;
        } else if (firstRightMove) {
          // On the first right move there may be no movement, so we need to force an adjustment
          r++;
        }
      }

      // A side reaching or passing the image edge ends the search at once, and NotFoundException
      // is thrown after the loop.
      if (r >= width) {
        failedIteration = true;
        break;
      } else {
        // Then down
        stepped = true;
        while ((stepped || firstBottomMove) && b < height) {
          stepped = hasBlackPixels(l, r, b, true);
          if (stepped) {
            b++;
            firstBottomMove = false;
            gotStartingMove = true;
          } else if (firstBottomMove) {
            b++;
          }
        }

        if (b >= height) {
          failedIteration = true;
          break;
        } else {
          // Then left
          stepped = true;
          while ((stepped || firstLeftMove) && l >= 0) {
            stepped = hasBlackPixels(t, b, l, false);
            if (stepped) {
              l--;
              firstLeftMove = false;
              gotStartingMove = true;
            } else if (firstLeftMove) {
              // On the first left move there may be no movement, so we need to force an adjustment
              l--;
            }
          }
          if (l < 0) {
            failedIteration = true;
            break;
          } else {
            // Then up
            stepped = true;
            while ((stepped || firstTopMove) && t >= 0) {
              stepped = hasBlackPixels(l, r, t, true);
              if (stepped) {
                t--;
                firstTopMove = false;
                gotStartingMove = true;
              } else if (firstTopMove) {
                t--;
              }
            }
            if (t < 0) {
              failedIteration = true;
              break;
            } else {
              // found is set only when a complete round ended with at least one growth on black.
              if (gotStartingMove) {
                found = true;
              }
            }

          }
        }
      }

    } while (gotStartingMove);


    if (failedIteration || !found) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The box width s caps the diagonal offset for all four corners, including their vertical
    // extent.
    int s = (r-l);
    ImagePoint bottomRight = null;
    ImagePoint bottomLeft = null;
    int divBy = 1;
    // Search diagonally near each corner for a black point
    while (bottomLeft == null && divBy < s) {
      // For offset d, the segment runs from (l, b-d) to (l+d, b), cutting across the box corner. d
      // grows from 1 until a black pixel is hit or d reaches s.
      bottomLeft = findBlackPointBetween(l, b - divBy, l + divBy, b);
      divBy++;
    }
    if (bottomLeft == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    divBy = 1;
    ImagePoint topLeft = null;
    while (topLeft == null && divBy < s) {
      topLeft = findBlackPointBetween(l, t + divBy, l + divBy, t);
      divBy ++;
    }
    if (topLeft == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    divBy = 1;
    ImagePoint topRight = null;
    while (topRight == null && divBy < s) {
      topRight = findBlackPointBetween(r, t + divBy, r - divBy, t);
      divBy ++;
    }
    if (topRight == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    divBy = 1;
    while (bottomRight == null && divBy < s) {
      bottomRight = findBlackPointBetween(r, b - divBy, r - divBy, b);
      divBy++;
    }
    if (bottomRight == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return expandCorners(bottomRight, bottomLeft, topRight, topLeft);

  }

  /**
   * max is MathHelper.distance between the points, rounded by MathHelper.round. i runs from 0 to
   * max-1, so p1 itself is never sampled. If max is 0, no sample is taken and null is returned.
   */
  public final ImagePoint findBlackPointBetween(float p0x, float p0y, float p1x, float p1y) {
    int max = MathHelper.round(MathHelper.distance(p0x, p0y, p1x, p1y));
    float xStep = (p1x - p0x) / max;
    float yStep = (p1y - p0y) / max;
    for (int i = 0; i < max; i++) {
      int x = MathHelper.round(xStep * i + p0x);
      int y = MathHelper.round(yStep * i + p0y);
      if (image.get(x, y)) {
        return new ImagePoint(x, y);
      }
    }
    return null;
  }

  public CornerFinder(PixelMatrix image, int borderSize, int startX, int startY) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // halfSize is borderSize/2 with integer division. For start (50,40) with border 10 the box is
    // left 45, right 55, top 35, bottom 45.
    int halfSize = borderSize / 2;
    this.left = startX - halfSize;
    this.right = startX + halfSize;
    this.top = startY - halfSize;
    this.bottom = startY + halfSize;

    // The initial box must lie fully inside the image, otherwise construction fails.
    if ((top < 0) ||
        (left < 0) ||
        (bottom >= height) ||
        (right >= width)) {
      throw NotFoundException.getNotFoundInstance();
    }

  }


}

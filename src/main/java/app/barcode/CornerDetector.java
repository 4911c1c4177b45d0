/*
 * Finds the four corners of a dark region in a BitMatrix, starting from a small square around a
 * given point. The constructor fixes that start square and rejects it unless it lies fully inside
 * the image. findCorners grows a copy of the square one side at a time until every border lies on
 * white pixels, using hasBlackAlong for each border line, and fails with NotFoundException if a
 * side reaches the image edge. It then walks diagonals inward from each corner of the final box
 * with findBlackPointOnSegment and shifts each hit by one pixel.
 */
package app.barcode;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

public final class CornerDetector {

    public final BitMatrix image;
    public final int height;
    public final int width;
    /**
     * Inclusive bounds of the start square; findCorners copies them into locals, so they never
     * change and each call starts from the same square.
     */
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;

    /**
     * Creates a CornerDetector whose initial square of side `moduleSize` is centred on (x,y).
     */
    public CornerDetector(BitMatrix image, int moduleSize, int x, int y)
            throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Integer division: moduleSize 5 gives half 2, so x = 10 spans columns 8 to 12; moduleSize
        // 4 also gives half 2 and the same five-pixel span.
        int halfModuleSize = moduleSize / 2;
        left = x - halfModuleSize;
        right = x + halfModuleSize;
        top = y - halfModuleSize;
        bottom = y + halfModuleSize;
        // The start square must lie fully inside the image, otherwise NotFoundException is thrown.
        if (top < 0 || left < 0 || bottom >= height || right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Scans the inclusive range from..to. When horizontal, the varying value goes first to image.get
     * and fixed goes second; otherwise the reverse. An empty range (from > to) returns false.
     */
    public final boolean hasBlackAlong(int from, int to, int fixed, boolean horizontal) {
        // BitMatrix.get takes (x, y), so a horizontal scan walks columns along row fixed; fixed
        // and the range must lie inside the image.
        if (horizontal) {
            for (int x = from; x <= to; x++) {
                if (image.get(x, fixed)) {
                    return true;
                }
            }
        } else {
            for (int y = from; y <= to; y++) {
                if (image.get(fixed, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Grows the rectangle until every border is white, then finds the corners of the region
    public ResultPoint[] findCorners() throws NotFoundException {

        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        // go as long as there was a change to the borders
        boolean changed = true;
        boolean foundTop = false;
        boolean foundBottom = false;
        boolean foundLeft = false;
        boolean foundRight = false;
        // A side's found flag turns true once it meets a black line; until then that side also
        // steps across white lines.
        boolean foundAny = false;
        boolean sizeExceeded = false;

        // changed is set only when black pushed a border, so the loop repeats until a full pass
        // over all four sides adds nothing.
        while (changed) {
            changed = false;

            // right border
            boolean rightNotWhite = true;
            // Example: right = 12, columns 12 and 13 white, 14 black, 15 white: steps 12→13→14
            // while unfound, 14→15 on black, then stops with right = 15.
            while ((rightNotWhite || !foundRight) && right < width) {
                rightNotWhite = hasBlackAlong(top, bottom, right, false);
                if (rightNotWhite) {
                    right++;
                    foundRight = true;
                    changed = true;
                } else if (!foundRight) {
                    right++;
                }
            }
            // Reaching the image edge stops growth, and sizeExceeded then leads to
            // NotFoundException.
            if (right >= width) {
                sizeExceeded = true;
                break;
            }

            // bottom border
            boolean bottomNotWhite = true;
            while ((bottomNotWhite || !foundBottom) && bottom < height) {
                // Uses the right border just found, so later sides in the same pass scan the
                // already widened box.
                bottomNotWhite = hasBlackAlong(left, right, bottom, true);
                if (bottomNotWhite) {
                    bottom++;
                    foundBottom = true;
                    changed = true;
                } else if (!foundBottom) {
                    bottom++;
                }
            }
            if (bottom >= height) {
                sizeExceeded = true;
                break;
            }

            // left border
            boolean leftNotWhite = true;
            while ((leftNotWhite || !foundLeft) && left >= 0) {
                leftNotWhite = hasBlackAlong(top, bottom, left, false);
                if (leftNotWhite) {
                    left--;
                    foundLeft = true;
                    changed = true;
                } else if (!foundLeft) {
                    left--;
                }
            }
            if (left < 0) {
                sizeExceeded = true;
                break;
            }

            // top border
            boolean topNotWhite = true;
            while ((topNotWhite || !foundTop) && top >= 0) {
                topNotWhite = hasBlackAlong(left, right, top, true);
                if (topNotWhite) {
                    top--;
                    changed = true;
                    foundTop = true;
                } else if (!foundTop) {
                    top--;
                }
            }
            if (top < 0) {
                sizeExceeded = true;
                break;
            }

            if (changed) {
                foundAny = true;
            }
        }

        // if the region reached the image edge or never held a black point, fail
        if (sizeExceeded || !foundAny) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Box width, used as the bound on i in all four corner searches.
        int maxSize = right - left;

        // search along diagonals from the bottom left corner
        ResultPoint bottomLeft = null;
        for (int i = 1; i < maxSize; ++i) {
            // With i = 1 the segment joins (left, bottom-1) to (left+1, bottom), cutting the
            // corner; each larger i cuts one pixel further in, so the first hit is the nearest
            // black pixel along that diagonal. The other three loops mirror this.
            ResultPoint blp = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
            if (blp != null) {
                bottomLeft = blp;
                break;
            }
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // search along diagonals from the top left corner
        ResultPoint topLeft = null;
        for (int i = 1; i < maxSize; ++i) {
            ResultPoint tlp = findBlackPointOnSegment(left, top + i, left + i, top);
            if (tlp != null) {
                topLeft = tlp;
                break;
            }
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // search along diagonals from the top right corner
        ResultPoint topRight = null;
        for (int i = 1; i < maxSize; ++i) {
            ResultPoint trp = findBlackPointOnSegment(right, top + i, right - i, top);
            if (trp != null) {
                topRight = trp;
                break;
            }
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // search along diagonals from the bottom right corner
        ResultPoint bottomRight = null;
        for (int i = 1; i < maxSize; ++i) {
            ResultPoint brp = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
            if (brp != null) {
                bottomRight = brp;
                break;
            }
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float brX = bottomRight.getX();
        float brY = bottomRight.getY();
        float blX = bottomLeft.getX();
        float blY = bottomLeft.getY();
        float trX = topRight.getX();
        float trY = topRight.getY();
        float tlX = topLeft.getX();
        float tlY = topLeft.getY();

        // Chooses between two sets of one-pixel offsets by which half of the image the
        // bottom-right hit lies in; width 100 gives threshold 50.0. Both arrays are ordered
        // topLeft, bottomLeft, topRight, bottomRight, and the second moves each point one pixel
        // into the box.
        if(brX < width / 2.0f)
            return new ResultPoint[]{
                    new ResultPoint(tlX - 1.0f, tlY + 1.0f),
                    new ResultPoint(blX + 1.0f, blY + 1.0f),
                    new ResultPoint(trX - 1.0f, trY - 1.0f),
                    new ResultPoint(brX + 1.0f, brY - 1.0f),
            };
        else
            return new ResultPoint[] {
                    new ResultPoint(tlX + 1.0f, tlY + 1.0f),
                    new ResultPoint(blX + 1.0f, blY - 1.0f),
                    new ResultPoint(trX - 1.0f, trY + 1.0f),
                    new ResultPoint(brX - 1.0f, brY - 1.0f),
            };
    }

    /**
     * Returns the first black point on the segment from (aX,aY) to (bX,bY), or null if there is none.
     */
    public final ResultPoint findBlackPointOnSegment(float aX, float aY, float bX, float bY) {

        // Example: a = (10,20), b = (13,17) has length 4.24, so dist 4, steps 0.75 and -0.75, and
        // samples (10,20), (11,19), (12,19), (12,18) under half-up rounding; b itself is never
        // tested.
        int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
        float xStep = (bX - aX) / dist;
        float yStep = (bY - aY) / dist;

        // With dist 0 the loop does not run and null is returned.
        for (int i = 0; i < dist; i++) {
            int x = MathUtils.round(aX + i * xStep);
            int y = MathUtils.round(aY + i * yStep);
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }

        return null;
    }
}

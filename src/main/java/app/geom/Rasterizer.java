/*
 * Scan-fills a path into an int pixel buffer, first its interior with fillPaint and then its
 * stroke outline with strokePaint. render clips the path bounds to clipRect and the buffer, builds
 * edges through a StrokeRasterizer, and hands each edge list to fillEdges. fillEdges buckets edges
 * by start row, keeps an x-sorted active list, and opens and closes runs by even-odd or nonzero
 * winding. Without supersampling each run goes to fillBetween; with it, runs raise per-interval
 * sub-row counts in a pooled Span list that is resolved every fourth sub-row. fillRun blends each
 * covered run into pixels, and setup must come before render.
 */
package app.geom;

final class Rasterizer {

    /**
     * Buffer width in pixels and also the row step, so pixel (x, y) is at index y * stride + x, as
     * rowOffset and fillRun compute it.
     */
    int stride;
    /**
     * Packed pixels with alpha in the top byte and red, green and blue below it, as fillRun reads
     * and writes them.
     */
    int[] pixels;
    /**
     * Used as a factor followed by >> 8; render multiplies it per pass by fillOpacity or
     * strokeOpacity and puts the caller's value back afterwards.
     */
    public int opacity;
    public BoundingBox bounds;
    public Paint fillPaint;
    public Paint strokePaint;
    public int backgroundColor;
    public int fillOpacity;
    public int strokeOpacity;
    public boolean supersample;
    public int miterLimit;
    public int dashPhase;
    public int strokeWidth;
    public int lineCap;
    public int lineJoin;
    public Matrix transform;
    public BoundingBox clipRect;
    public int fillRule;
    public int[] dashPattern;
    private int height;
    private Point origin = new Point();
    /**
     * One list per scan row of the clipped range, indexed by row minus scaledClip.minY and chained
     * through EdgeNode.next; setup sizes it to 4 * height + 1 so a supersampled range fits, the +
     * 1 matching rowCount's extra row.
     */
    private EdgeNode[] edgeTable;
    private StrokeRasterizer scanState = new StrokeRasterizer();
    private Paint currentPaint;
    /**
     * Edges crossing the current row, kept sorted by their rounded x (count); grows by 256 slots
     * when full and resetActiveEdges shrinks it back to 512.
     */
    private EdgeNode[] activeEdges;
    private int activeCapacity;
    /**
     * Scan row being processed, counted in quarter-pixel sub-rows when supersample is set.
     */
    private int currentRow;
    private int rowOffset; // pixel index where the current output row starts
    private int rowCount;
    private BoundingBox clipped; // bounds clipped to the buffer, in pixels
    private BoundingBox scaledClip; // clipped bounds, scaled when supersampling
    private Matrix scaleState; // scratch matrix for supersample scaling
    private Matrix savedState; // scratch for saving/restoring transform
    /**
     * Span objects handed out in order by newSpan; poolUsed is reset after each output row, so
     * spans are reused rather than allocated per row.
     */
    private Span[] spanPool;
    private int poolCapacity;
    private int poolUsed;
    /**
     * Head of the span list for the current group of four sub-rows; null means the next sub-row
     * starts a new list spanning the whole clipped width.
     */
    private Span spanHead;
    /**
     * Position trimSpans resumes from, so successive runs in one sub-row, which arrive left to
     * right, do not rescan the list.
     */
    private Span spanCursor;
    /**
     * Coverage value fillBetween passes for the first pixel of a run, indexed by the eighth of a
     * pixel (0 to 7) at which the run's left edge falls.
     */
    private static final int[] LEFT_MASKS = {
            255,
            127,
            63,
            31,
            15,
            7,
            3,
            1
    };

    /**
     * Counterpart for the last pixel of a run, indexed by the eighth at which the right edge
     * falls; for a run inside one pixel fillBetween ANDs the two entries.
     */
    private static final int[] RIGHT_MASKS = {
            128,
            192,
            224,
            240,
            248,
            252,
            254,
            255
    };

    /**
     * Prepares the scan state and the reusable scratch objects; no buffer is attached until setup
     * is called.
     */
    public Rasterizer() {
        scanState.allocate();
        currentPaint = null;
        activeCapacity = 512;
        activeEdges = new EdgeNode[activeCapacity];
        clipped = new BoundingBox();
        scaledClip = new BoundingBox();
        scaleState = new Matrix();
        scaleState.scaleX = scaleState.scaleY = 1 << 18; // 4x scale in 16.16 fixed point
        savedState = new Matrix();
        initPool();
    }

    /**
     * Attaches a buf_w by buf_h buffer; img is kept as the array itself, and the edge table is
     * reallocated for the new height.
     */
    public final void setup(int buf_w, int buf_h, int[] img) {
        stride = buf_w;
        height = buf_h;
        pixels = img;
        edgeTable = new EdgeNode[4 * height + 1];
    }

    /**
     * coords, bezCtrl and types describe the path for StrokeRasterizer.strokePath; each pass runs
     * only when its paint is not Paint.NONE and its own opacity is nonzero.
     */
    public final void render(int[] coords, int[] bezCtrl, byte[] types, int numPoints) {
        // Zero opacity returns before transform or any scratch state is touched.
        if (opacity == 0) {
            return;
        }
        // Stops when the path bounds and clipRect do not overlap on both axes; touching edges
        // count as overlap because the tests use <=.
        if (!(clipRect.minX <= bounds.maxX && bounds.minX <= clipRect.maxX && clipRect.minY <= bounds.maxY
                && bounds.minY <= clipRect.maxY)) {
            return;
        }
        clipped = this.bounds.union(clipRect);
        // Clamps to the buffer: x to [0, stride] and y to [0, height]; maxX and maxY act as
        // exclusive limits in the row loop and in fillRun.
        clipped.minX = GlyphRenderer.max(clipped.minX, 0);
        clipped.maxX = GlyphRenderer.min(clipped.maxX, stride);
        clipped.minY = GlyphRenderer.max(clipped.minY, 0);
        clipped.maxY = GlyphRenderer.min(clipped.maxY, height);

        // transform is concatenated with the 4x scale when supersampling, so it is saved here and
        // restored at the end of render. Both passes must run before the restore.
        savedState.copyFrom(transform);

        if (supersample) {
            // Shifting by 2 puts the clip in sub-pixel units; since both y limits become multiples
            // of 4, every group of four sub-rows ends on a row with (row & 3) == 3, so fillEdges
            // resolves each group before it stops.
            scaledClip.minX = clipped.minX << 2;
            scaledClip.maxX = clipped.maxX << 2;
            scaledClip.minY = clipped.minY << 2;
            scaledClip.maxY = clipped.maxY << 2;
            transform.concat(scaleState);
        } else {
            scaledClip.minX = clipped.minX;
            scaledClip.maxX = clipped.maxX;
            scaledClip.minY = clipped.minY;
            scaledClip.maxY = clipped.maxY;
        }

        // The + 1 gives edgeTable a bucket for an edge starting exactly on scaledClip.maxY, which
        // fillEdges accepts with its <= test. Example: clip rows 10 to 20 without supersampling
        // give 11 buckets, indices 0 to 10.
        rowCount = scaledClip.maxY - scaledClip.minY + 1;
        // Both edge lists are cleared before strokePath builds new ones; the fill pass reads
        // activeEdges and the stroke pass backEdges.
        scanState.activeEdges = null;
        scanState.backEdges = null;

        // Fill pass
        scanState.releaseEdges();
        scanState.strokePath(coords, bezCtrl, types, numPoints, transform);
        // Local copy of the caller's opacity, since each pass multiplies the field. Example:
        // opacity 256 with fillOpacity 128 fills at 256 * 128 >> 8 = 128.
        int opacity = this.opacity;

        if (fillPaint != Paint.NONE && fillOpacity != 0) {
            currentPaint = fillPaint;
            currentPaint.level = 0;
            this.opacity = this.opacity * fillOpacity >> 8;
            scanState.closeLoops();
            fillEdges(scanState.activeEdges);
            // Shrinks the active-edge array if this pass grew it by more than 256 slots.
            resetActiveEdges();
            scanState.releaseEdges();
            scanState.activeEdges = null;
        }
        this.opacity = opacity;

        // Stroke pass
        if (strokePaint != Paint.NONE && strokeOpacity != 0) {
            // Half the stroke width, as a transformed length, is written into scanState.halfWidth
            // in place.
            setHalfWidth(scanState.halfWidth, strokeWidth, transform);
            scanState.lineCap = lineCap;
            scanState.lineJoin = lineJoin;
            // miterLimit, dash lengths and dashPhase are all shifted left by 8 before the scan
            // state gets them.
            scanState.miterLimit = miterLimit << 8;
            int[] dash;
            if (this.dashPattern == null) {
                dash = null;
            } else {
                int length;
                // Copy so the matrix scaling below leaves dashPattern unchanged.
                int[] scaled = new int[length = this.dashPattern.length];
                System.arraycopy(this.dashPattern, 0, scaled, 0, length);
                for (int idx = 0; idx < length; idx++) {
                    int value;
                    if ((value = scaled[idx] << 8) != 0) {
                        value = this.transform.transformedLength(value);
                    }
                    // A positive dash shorter than 65536 after transforming is raised to 65536;
                    // zero entries stay zero because the transform is skipped for them. Example:
                    // an entry of 2 becomes 512 before transformedLength.
                    if (value > 0 && value < 65536) {
                        value = 65536;
                    }
                    scaled[idx] = value;
                }
                dash = scaled;
            }
            scanState.dashPattern = dash;
            int phase;
            // The phase gets the same treatment: zero stays zero, a positive transformed phase
            // below 65536 becomes 65536, and negative results pass through.
            if ((phase = dashPhase << 8) != 0 && (phase = transform.transformedLength(phase)) > 0 && phase < 65536) {
                phase = 65536;
            }
            scanState.dashPhase = phase;
            // fillEdges treats fillRule 2 as even-odd and any other value as nonzero winding.
            fillRule = 1;
            currentPaint = strokePaint;
            currentPaint.level = 0;
            this.opacity = this.opacity * strokeOpacity >> 8;
            // computeOutline fills scanState.backEdges with the stroke outline, which is then
            // filled like a shape in the stroke paint.
            scanState.computeOutline();
            fillEdges(scanState.backEdges);
            resetActiveEdges();
            scanState.releaseEdges();
            scanState.backEdges = null;
        }
        this.opacity = opacity;
        // Undoes the supersample concat, so the caller's matrix is unchanged after a render that
        // got past the early returns.
        transform.copyFrom(savedState);
    }

    /**
     * Writes the same transformed length to both coordinates; a stroke width of zero leaves (0, 0).
     */
    static void setHalfWidth(Point point, int strokeWidth, Matrix matrix) {
        point.y = 0;
        point.x = 0;
        // Shifting by 7 rather than 8 halves the width in the units dash lengths use: a width of 4
        // becomes 512, which is 2 << 8.
        if ((strokeWidth <<= 7) == 0) {
            return;
        }
        int len = matrix.transformedLength(strokeWidth);
        point.y = len;
        point.x = len;
    }

    /**
     * Scan-converts an edge list chained through prev: edges are bucketed by start row, inserted
     * into the active list when their row is reached, stepped by their slope each row and dropped
     * after their last row.
     */
    private final void fillEdges(EdgeNode edge) {
        int row = rowCount;
        // Only the first rowCount buckets are cleared, which are all this clip range can index.
        while (--row >= 0) {
            if (edgeTable[row] != null) {
                edgeTable[row] = null;
            }
        }
        int activeCount = 0;
        Paint runLayer = null;
        EdgeNode openEdge = null;
        for (; edge != null; edge = edge.prev) {
            // Skips edges wholly outside the clip rows; an edge starting above the clip goes into
            // bucket 0 and is advanced to the first clip row when activated.
            if (edge.y <= scaledClip.maxY && edge.y2 > scaledClip.minY) {
                int bucket;
                if ((bucket = edge.y - scaledClip.minY) < 0) {
                    bucket = 0;
                }
                edge.next = edgeTable[bucket];
                edgeTable[bucket] = edge;
            }
        }
        // rowOffset counts output pixel rows, so it starts from the unscaled clipped.minY even
        // when currentRow is in sub-rows.
        rowOffset = stride * clipped.minY;
        currentRow = scaledClip.minY;
        while (true) {
            if (currentRow >= scaledClip.maxY) {
                return;
            }
            EdgeNode edgeIt = edgeTable[currentRow - scaledClip.minY];
            while (true) {
                EdgeNode e = edgeIt;
                if (edgeIt == null) {
                    break;
                }
                int y = currentRow;
                EdgeNode same = e;
                // level holds the slope dx/dy and height the current x, both in 16.16; count is
                // that x rounded to a whole unit. Example: x from 10 to 14 over 8 rows gives level
                // 32768, so x grows by 0.5 per row.
                same.level = (same.x2 - same.x << 16) / (same.y2 - same.y);
                same.height = same.x << 16;
                int dy;
                // For an edge that starts above the clip, x is advanced by the rows skipped so it
                // matches currentRow.
                if ((dy = y - same.y) != 0) {
                    same.height += same.level * dy;
                }
                same.count = same.height + 32768 >> 16;
                if (activeCount == activeCapacity) {
                    activeCapacity += 256;
                    EdgeNode[] grown = new EdgeNode[activeCapacity];
                    System.arraycopy(activeEdges, 0, grown, 0, activeCount);
                    activeEdges = grown;
                }
                int pos;
                // Insertion keeps the array sorted by count, placing a new edge before existing
                // edges with the same count.
                for (pos = activeCount; pos != 0 && activeEdges[pos - 1].count >= e.count; pos--) {
                    activeEdges[pos] = activeEdges[pos - 1];
                }
                activeEdges[pos] = e;
                activeCount++;
                edgeIt = e.next;
            }
            // Edges already active were stepped to new x values and may have crossed, so
            // bubble-sort passes restore the order, stopping at the first pass with no swap.
            int pass = activeCount;
            while (--pass >= 0) {
                int swapped = 0;
                for (int k = 0; k < pass; k++) {
                    if (activeEdges[k].count > activeEdges[k + 1].count) {
                        EdgeNode tmp = activeEdges[k];
                        activeEdges[k] = activeEdges[k + 1];
                        activeEdges[k + 1] = tmp;
                        swapped = 1;
                    }
                }
                if (swapped == 0) {
                    break;
                }
            }
            if (supersample) {
                // A new group of four sub-rows starts with one span over the whole clipped width
                // at count 0.
                if (spanHead == null) {
                    spanHead = newSpan();
                    spanHead.startX = scaledClip.minX;
                    spanHead.endX = scaledClip.maxX;
                }
                spanCursor = spanHead;
            }
            // alphaAcc is the write index for edges that survive to the next row, compacting the
            // array in place while it is read.
            int alphaAcc = 0;
            for (int i = 0; i < activeCount; i++) {
                EdgeNode e = activeEdges[i];
                // currentPaint.level tracks the inside state: with even-odd it toggles between 0
                // and 1 at each edge, otherwise it sums edge windings. A run opens where the state
                // leaves 0 and closes where it returns to 0, covering openEdge to that edge.
                if (fillRule == 2) {
                    if (currentPaint.level != 0) {
                        currentPaint.level = 0;
                        if (currentPaint == runLayer) {
                            // Supersampled runs only update span counts; pixels are written when
                            // the group of four sub-rows is resolved.
                            if (supersample) {
                                trimSpans(openEdge.count, e.count);
                            } else {
                                fillBetween(openEdge, e, currentRow);
                            }
                            runLayer = null;
                            openEdge = e;
                        }
                    } else {
                        currentPaint.level = 1;
                        if (runLayer == null) {
                            runLayer = currentPaint;
                            openEdge = e;
                        }
                    }
                } else if (currentPaint.level == 0) {
                    // Example of nonzero winding: edges with windings +1, +1, -1, -1 give levels
                    // 1, 2, 1, 0, so one run spans from the first edge to the fourth.
                    currentPaint.level += e.winding;
                    if (runLayer == null) {
                        runLayer = currentPaint;
                        openEdge = e;
                    }
                } else {
                    currentPaint.level += e.winding;
                    if (currentPaint.level == 0 && currentPaint == runLayer) {
                        if (supersample) {
                            trimSpans(openEdge.count, e.count);
                        } else {
                            fillBetween(openEdge, e, currentRow);
                        }
                        runLayer = null;
                        openEdge = e;
                    }
                }
                // Edges still live on the next row are stepped by their slope and kept; the rest
                // are dropped by not being copied.
                if (e.y2 > currentRow + 1) {
                    EdgeNode same = e;
                    e.height += same.level;
                    same.count = same.height + 32768 >> 16;
                    activeEdges[alphaAcc++] = e;
                }
            }
            activeCount = alphaAcc;
            if (supersample) {
                // every fourth sub-row, resolve the accumulated span coverage into one pixel row
                if ((currentRow & 3) == 3) {
                    // Each span's count is how many of the four sub-rows covered it; its x range
                    // splits into a partial left pixel, whole pixels and a partial right pixel.
                    int outY = currentRow >> 2;
                    int cover = 0;
                    // coverX starts at 1 << 27 with cover 0, so the first partial pixel just
                    // records its column, since nothing is flushed while cover is 0.
                    int coverX = 1 << 27;
                    Span span = spanHead;
                    Span node2;
                    int gain;
                    do {
                        Span node = span;
                        if (span.count > 0) {
                            // Spans covered on all four sub-rows absorb following spans that are
                            // also full, so a solid interior is drawn as one run.
                            if (node.count == 4) {
                                Span nextSpan;
                                while ((nextSpan = node.next) != null && nextSpan.count >= 4) {
                                    node.endX = nextSpan.endX;
                                    node.next = nextSpan.next;
                                }
                            }
                            int xa = node.startX >> 2;
                            int fa = node.startX & 3;
                            int xb = node.endX >> 2;
                            int fb = node.endX & 3;
                            // weight is count * (255 << 16); a partial pixel sums covered
                            // sub-columns times weight, so a full 4 by 4 pixel reaches 255 << 20
                            // and >> 20 gives 255. Example: 2 sub-columns on all 4 sub-rows give 8
                            // * (255 << 16), which >> 20 yields 127.
                            int weight = node.count * 16711680;
                            if (xa == xb) {
                                if (coverX != xa) {
                                    if (cover > 0) {
                                        // Flushes the previous partial pixel before accumulating a
                                        // different column.
                                        fillRun(cover >> 20 & 0xff, coverX, coverX + 1, outY);
                                        cover = 0;
                                    }
                                    coverX = xa;
                                }
                                cover += (fb - fa) * weight;
                            } else {
                                if (fa > 0) {
                                    if (coverX != xa) {
                                        if (cover > 0) {
                                            fillRun(cover >> 20 & 0xff, coverX, coverX + 1, outY);
                                            cover = 0;
                                        }
                                        coverX = xa;
                                    }
                                    cover += (4 - fa) * weight;
                                    xa++;
                                }
                                if (xa < xb) {
                                    if (node.count == 4) {
                                        gain = 255;
                                    } else {
                                        // Whole pixels covered on fewer than 4 sub-rows get weight
                                        // >> 18, which is count * 255 / 4; count 2 gives 127.
                                        gain = weight >> 18 & 0xff;
                                    }
                                    fillRun(gain, xa, xb, outY);
                                }
                                if (fb > 0) {
                                    if (coverX != xb) {
                                        if (cover > 0) {
                                            fillRun(cover >> 20 & 0xff, coverX, coverX + 1, outY);
                                            cover = 0;
                                        }
                                        coverX = xb;
                                    }
                                    cover += fb * weight;
                                }
                            }
                        }
                        node2 = node.next;
                        span = node2;
                    } while (node2 != null);
                    // The list is discarded for the next group; its spans return to the pool when
                    // poolUsed is reset below.
                    spanHead = null;
                    if (cover > 0) {
                        fillRun(cover >> 20 & 0xff, coverX, coverX + 1, outY);
                    }
                    // Shrinks the pool back to 512 entries once it has grown past 640, keeping the
                    // first 512 Span objects.
                    if (poolCapacity - 512 > 128) {
                        poolCapacity = 512;
                        Span[] grown = new Span[poolCapacity];
                        System.arraycopy(spanPool, 0, grown, 0, poolCapacity);
                        spanPool = grown;
                    }
                    poolUsed = 0;
                    // One output row is finished per four sub-rows, so rowOffset advances only
                    // here when supersampling.
                    rowOffset += stride;
                }
            } else {
                rowOffset += stride;
            }
            currentRow = currentRow + 1;
        }
    }

    /**
     * Adds one sub-row of coverage to spans in [left, right), splitting spans at left and right so
     * counts change only inside the run, and leaves spanCursor at the first span at or past right
     * for the next run in this sub-row.
     */
    private final void trimSpans(int left, int right) {
        Span span;
        if ((span = spanCursor) != null && span.startX < right) {
            // Skips spans ending before left; reaching the end of the list leaves nothing to count
            // and clears the cursor.
            while (span.endX < left) {
                if ((span = span.next) == null) {
                    spanCursor = null;
                    return;
                }
            }
            Span pending = null;
            int checkSpan;
            // A span straddling left is split and counting starts at its right part, so the left
            // part keeps its count.
            if (span.startX < left) {
                pending = splitSpan(span, left);
                checkSpan = 0;
            } else {
                checkSpan = 1;
            }
            // Alternates between counting span and advancing to pending; a span reaching past
            // right is split so only its left part is counted.
            while (true) {
                if (checkSpan != 0) {
                    if (span != null && span.startX < right) {
                        if (span.endX > right) {
                            spanCursor = splitSpan(span, right);
                            span.count++;
                            return;
                        }
                        span.count++;
                        pending = span.next;
                        checkSpan = 0;
                        continue;
                    }
                    spanCursor = span;
                    return;
                }
                span = pending;
                checkSpan = 1;
            }
        }
    }

    /**
     * Splits span at x into [startX, x) and a new [x, endX) linked right after it, both keeping
     * the old count; returns the new right part.
     */
    private final Span splitSpan(Span span, int x) {
        Span split;
        (split = newSpan()).startX = x;
        split.endX = span.endX;
        split.count = span.count;
        split.next = span.next;
        span.endX = x;
        span.next = split;
        return split;
    }

    /**
     * Covers columns [x0, x1), clamped to the clipped columns, in the row that starts at
     * rowOffset; value is scaled by opacity and then by the paint's alpha.
     */
    private final void fillRun(int value, int x0, int x1, int y) {
        if (x0 < clipped.minX) {
            x0 = clipped.minX;
        }
        if (x1 > clipped.maxX) {
            x1 = clipped.maxX;
        }
        // Example: value 255, opacity 128 and an opaque paint give cov 127, about half strength.
        int cov = value * opacity >> 8;
        int len = x1 - x0;
        int base = x0 + rowOffset;
        int fillColor;
        int alpha;
        if ((alpha = (fillColor = currentPaint.color) >>> 24 & 0xff) != 255) {
            cov = cov * alpha >> 8;
        }
        int[] px;
        // Full coverage writes the paint color directly with no blend.
        if (cov == 255) {
            while (true) {
                int n = len;
                len--;
                if (n <= 0) {
                    return;
                }
                px = pixels;
                base++;
                px[base - 1] = fillColor;
            }
        }
        if (cov == 0) return;
        for (; len > 0; len--) {
            int old = pixels[base];
            // A zero destination pixel takes the paint color with cov as its alpha instead of
            // being blended.
            if (old == 0) {
                px = pixels;
                px[base] = (cov << 24) + (fillColor & 0xffffff);
            } else {
                int oldR = old >> 16 & 0xff;
                int oldG = old >> 8 & 0xff;
                int oldB = old & 0xff;
                int newR = fillColor >> 16 & 0xff;
                int newG = fillColor >> 8 & 0xff;
                int newB = fillColor & 0xff;
                // Moves each channel toward the paint by cov / 256 with rounding, and alpha
                // becomes 255. Example: old 0, new 255, cov 128 gives (255 * 128 + 128) >> 8 =
                // 128.
                oldR += (newR - oldR) * cov + 128 >> 8;
                oldG += (newG - oldG) * cov + 128 >> 8;
                oldB += (newB - oldB) * cov + 128 >> 8;
                px = pixels;
                px[base] = -16777216 + (oldR << 16) + (oldG << 8) + oldB;
            }
            base++;
        }
    }

    /**
     * Fills one run between two edges on an unsupersampled row: table coverage for the two end
     * pixels and full coverage between them.
     */
    private final void fillBetween(EdgeNode left, EdgeNode right, int y) {
        int rightX;
        // x is rounded to eighths, so leftX >> 3 equals left.count and the low 3 bits pick the
        // table entry. Example: x 10.25 gives height 671744, leftX 86, eighth 6 and pixel 10.
        int leftX = left.height + 32768 >> 13;
        rightX = right.height + 32768 >> 13;
        int leftSub = leftX & 7;
        int rightSub = rightX & 7;
        int leftPix = left.count;
        int rightPix = right.count;
        if (rightPix != leftPix) {
            fillRun(LEFT_MASKS[leftSub], leftPix, leftPix + 1, y);
            if (rightPix > leftPix + 1) {
                fillRun(255, leftPix + 1, rightPix, y);
            }
            fillRun(RIGHT_MASKS[rightSub], rightPix, rightPix + 1, y);
            return;
        }
        // When both edges fall in one pixel the two table entries are ANDed into a single coverage
        // value.
        int maskA2 = LEFT_MASKS[leftSub] & RIGHT_MASKS[rightSub];
        fillRun(maskA2, leftPix, leftPix + 1, y);
    }

    /**
     * Fills the pool with 512 reusable spans.
     */
    private final void initPool() {
        poolCapacity = 512;
        spanPool = new Span[poolCapacity];
        for (int i = 0; i < poolCapacity; i++) {
            spanPool[i] = new Span();
        }
        poolUsed = 0;
    }

    /**
     * Hands out the next pooled span, growing the pool by 128 new spans when exhausted; count and
     * next are reset, while startX and endX are left for the caller to set.
     */
    private final Span newSpan() {
        if (poolUsed == poolCapacity) {
            poolCapacity += 128;
            Span[] grown = new Span[poolCapacity];
            System.arraycopy(spanPool, 0, grown, 0, poolUsed);
            spanPool = grown;
            for (int idx = poolUsed; idx < poolCapacity; idx++) {
                spanPool[idx] = new Span();
            }
        }
        Span span;
        (span = spanPool[poolUsed++]).count = 0;
        span.next = null;
        return span;
    }

    /**
     * Drops an active array grown past 768 slots back to 512 slots; called after each pass.
     */
    private final void resetActiveEdges() {
        if (activeCapacity - 512 > 256) {
            activeCapacity = 512;
            activeEdges = new EdgeNode[activeCapacity];
        }
    }
}

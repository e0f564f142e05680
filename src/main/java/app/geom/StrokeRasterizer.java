/*
 * Turns a command-coded path into edge lists for a scanline filler. strokePath transforms and
 * flattens moves, lines, quadratic and cubic curves into point runs in spans. closeLoops turns
 * each run into a closed outline on activeEdges. computeOutline can first cut the runs into
 * dashes, then builds one quad per segment plus caps and joins in loopSpans, and emits them on
 * backEdges. allocate must run first, strokePath before closeLoops or computeOutline, and
 * releaseEdges lets the edge pool be reused by the next pass.
 */
package app.geom;

/**
 * All buffers are per-instance scratch reused across calls, and computeOutline rewrites miterLimit
 * and dashPattern, so style fields must be set again before each stroke.
 */
final class StrokeRasterizer {
    /**
     * Half width per axis in 16.16 fixed point; x scales the x part of the perpendicular offset
     * and y the y part, so the two may differ.
     */
    Point halfWidth;
    /**
     * lineCap 2 stamps the round pen at open ends, 3 pushes each open end outward by the half
     * width, and any other value leaves ends flat; lineJoin 1 mitres within the limit, 2 stamps
     * the pen, and any other value bevels.
     */
    int lineCap, lineJoin, miterLimit;
    /**
     * Smallest dot product of the two 16.16 unit directions at a joint for which a mitre is still
     * drawn; set by computeOutline from miterLimit.
     */
    private int miterCosine;
    /**
     * Alternating lengths, the first with the pen down, in the same units as the hypot segment
     * lengths in computeOutline; null, any negative entry or a sum of zero or less turns dashing
     * off.
     */
    int[] dashPattern;
    /**
     * Distance into the pattern at which every run starts, in the pattern's units.
     */
    int dashPhase;
    /**
     * Singly linked through prev with the newest edge first; closeLoops fills activeEdges and
     * computeOutline fills backEdges.
     */
    EdgeNode activeEdges, backEdges;

    /**
     * The curve subdividers always append to outline, so it must be the loop being built; reversed
     * holds the pen outline and offset receives its reversed, translated copies.
     */
    private PointList outline, dashPath, reversed, offset;
    /**
     * spans holds runs from strokePath, dashSpans the dashed pieces, loopSpans the stroke
     * geometry, and curSpans points at whichever of spans or dashSpans gets stroked.
     */
    private RunBuffer spans, loopSpans, dashSpans, curSpans;
    /**
     * vertex0 carries an untransformed input point; vertex1 to vertex4 receive transformed points.
     */
    private Point vertex0, vertex1, vertex2, vertex3, vertex4;
    /**
     * polyX and polyY hold the current segment's quad with corner 0 repeated at index 4; offsetX
     * and offsetY hold the two join points spliced into it.
     */
    private int[] polyX, polyY, offsetX, offsetY;
    private EdgeNode[] edgePool;

    /**
     * edgePoolSize is the pool capacity, and edgeCount is how many nodes have been handed out
     * since the last releaseEdges.
     */
    private int edgePoolSize, edgeCount;

    /**
     * Must run before any other method, since every buffer and the 512 pooled edge nodes are
     * created only here.
     */
    public final void allocate() {
        outline = new PointList(128);
        dashPath = new PointList(16);
        spans = new RunBuffer();
        loopSpans = new RunBuffer();
        dashSpans = new RunBuffer();
        curSpans = null;
        halfWidth = new Point();
        vertex0 = new Point(0, 0);
        vertex1 = new Point(0, 0);
        vertex2 = new Point(0, 0);
        vertex3 = new Point(0, 0);
        vertex4 = new Point(0, 0);
        polyX = new int[5];
        polyY = new int[5];
        offsetX = new int[2];
        offsetY = new int[2];
        edgePoolSize = 512;
        edgePool = new EdgeNode[edgePoolSize];
        for (int i = 0; i < edgePoolSize; i++)
            edgePool[i] = new EdgeNode();
        edgeCount = 0;
    }

    /**
     * Points share indices with commands: 1 starts a loop, 2 adds a point, 3 and 4 read the
     * previous entry as the curve start and use 2 or 3 entries, 5 closes, and any other code is
     * skipped. A curve can therefore not be the first command. Earlier runs in spans are
     * discarded.
     */
    public final void strokePath(int[] xPoints, int[] yPoints, byte[] command, int commandCount, Matrix xForm) {

        vertex0.y = 0;
        vertex0.x = 0;
        vertex1.y = 0;
        vertex1.x = 0;
        vertex2.y = 0;
        vertex2.x = 0;
        vertex4.y = 0;
        vertex4.x = 0;
        spans.reset();
        // Null means no loop is open; a line or curve arriving with none open starts one in
        // outline without a start point of its own.
        PointList curLoop = null;
        for (int xPtr = 0; xPtr < commandCount; )
            switch (command[xPtr]) {
                case 1: {
                    // A new move flushes the open loop into spans, unless hasSegments finds it too
                    // short to matter.
                    if (hasSegments(curLoop))
                        spans.appendRun(curLoop.xs, curLoop.ys, curLoop.count);
                    outline.count = 0;
                    curLoop = outline;
                    vertex0.x = xPoints[xPtr];
                    vertex0.y = yPoints[xPtr];
                    xForm.transformPoint(vertex0, vertex1);
                    curLoop.add(vertex1.x, vertex1.y);
                    xPtr++;
                    continue;
                }
                case 2: {
                    if (curLoop == null) {
                        outline.count = 0;
                        curLoop = outline;
                    }
                    vertex0.x = xPoints[xPtr];
                    vertex0.y = yPoints[xPtr];
                    xForm.transformPoint(vertex0, vertex1);
                    curLoop.add(vertex1.x, vertex1.y);
                    xPtr++;
                    continue;
                }
                case 3: {
                    if (curLoop == null) {
                        outline.count = 0;
                        curLoop = outline;
                    }
                    vertex0.x = xPoints[xPtr - 1];
                    vertex0.y = yPoints[xPtr - 1];
                    xForm.transformPoint(vertex0, vertex1);
                    vertex0.x = xPoints[xPtr];
                    vertex0.y = yPoints[xPtr];
                    xForm.transformPoint(vertex0, vertex2);
                    vertex0.x = xPoints[xPtr + 1];
                    vertex0.y = yPoints[xPtr + 1];
                    xForm.transformPoint(vertex0, vertex4);
                    // Shifting by 8 gives the subdividers 8 fractional bits; they shift or round
                    // back down before appending to outline.
                    int x0 = vertex1.x << 8;
                    int y0 = vertex1.y << 8;
                    int x1 = vertex2.x << 8;
                    int y1 = vertex2.y << 8;
                    int x2 = vertex4.x << 8;
                    int y2 = vertex4.y << 8;
                    // The larger of the x and y deviation terms bounds how deep the subdivision
                    // may go. Example: for a value of 1024, d2 takes the values 64, 16, 4 and 1,
                    // so minSegs reaches 5 and subdivideQuad gets a depth of 5/2+1 = 3.
                    int d1 = (x0 + x2 - x1) << 2;
                    if (d1 < 0)
                        d1 = -d1;
                    int d2 = (y0 + y2 - y1) << 2;
                    if (d2 < 0)
                        d2 = -d2;
                    if (d1 < d2)
                        d1 = d2;
                    int minSegs = 1;
                    for (d2 = d1 / 16; d2 > 0; d2 >>= 2)
                        minSegs++;

                    subdivideQuad(x0, y0, x1, y1, x2, y2, minSegs / 2 + 1);
                    // The control and end points were consumed; the end point stays the start for
                    // the next curve.
                    xPtr += 2;
                    continue;
                }
                case 4: {
                    if (curLoop == null) {
                        outline.count = 0;
                        curLoop = outline;
                    }
                    vertex0.x = xPoints[xPtr - 1];
                    vertex0.y = yPoints[xPtr - 1];
                    xForm.transformPoint(vertex0, vertex1);
                    vertex0.x = xPoints[xPtr];
                    vertex0.y = yPoints[xPtr];
                    xForm.transformPoint(vertex0, vertex2);
                    vertex0.x = xPoints[xPtr + 1];
                    vertex0.y = yPoints[xPtr + 1];
                    xForm.transformPoint(vertex0, vertex3);
                    vertex0.x = xPoints[xPtr + 2];
                    vertex0.y = yPoints[xPtr + 2];
                    xForm.transformPoint(vertex0, vertex4);
                    subdivideCubic(vertex1.x << 8, vertex1.y << 8, vertex2.x << 8, vertex2.y << 8, vertex3.x << 8, vertex3.y << 8, vertex4.x << 8, vertex4.y << 8);
                    xPtr += 3;
                    continue;
                }
                case 5: {
                    // Closing is recorded before the flush so that hasSegments and later stages
                    // see a closed loop; the next drawing command then starts a new one.
                    if (curLoop != null)
                        curLoop.closePath();
                    if (hasSegments(curLoop))
                        spans.appendRun(curLoop.xs, curLoop.ys, curLoop.count);
                    curLoop = null;
                    xPtr++;
                    continue;
                }
                default:
                    xPtr++;
                    break;
            }

        // A loop left open at the end of the commands is kept as well.
        if (hasSegments(curLoop))
            spans.appendRun(curLoop.xs, curLoop.ys, curLoop.count);
    }

    /**
     * Every run in spans becomes edges on activeEdges, one per consecutive point pair, so the runs
     * can be filled as areas.
     */
    final void closeLoops() {
        for (int j = 0; j < spans.runCount; j++) {
            int fp = spans.runStarts[j];
            int deadline = fp + spans.runLengths[j];
            for (int i = fp; i < deadline - 1; i++) {
                int txy0 = spans.values[i];
                int str0 = spans.weights[i];
                int txy1 = spans.values[i + 1];
                int str1 = spans.weights[i + 1];
                addEdge(txy0, str0, txy1, str1, false);
            }

            // A run whose last point already equals its first is closed; any other run, including
            // a single point, gets an edge from last back to first. For a single point that edge
            // is horizontal, so addEdge drops it.
            if (spans.runLengths[j] <= 1 || spans.values[(spans.runStarts[j] + spans.runLengths[j]) - 1] != spans.values[spans.runStarts[j]]
                    || spans.weights[(spans.runStarts[j] + spans.runLengths[j]) - 1] != spans.weights[spans.runStarts[j]]) {
                int txy0 = spans.values[deadline - 1];
                int str0 = spans.weights[deadline - 1];
                int txy1 = spans.values[fp];
                int str1 = spans.weights[fp];
                addEdge(txy0, str0, txy1, str1, false);
            }
        }

    }

    /**
     * Reads the runs left in spans by strokePath, so strokePath must come first; the resulting
     * edges go only to backEdges.
     */
    final void computeOutline() {
        curSpans = spans;
        // miterLimit is 16.16 fixed point; limits up to one are raised to exactly one.
        // With miterCosine 0, a miter is used only when the dot product of the two directions is at
        // least 0, that is, for turns of 90 degrees or less.
        if (miterLimit <= 65536) {
            miterLimit = 65536;
            miterCosine = 0;
        } else {
            // Example: a limit of 2.0 is 131072; its square is 4.0, 2 divided by that is 0.5, and
            // minus one gives -32768, so mitres are drawn while the dot product stays at or above
            // -0.5.
            miterCosine = GlyphRenderer.divFixed(0x20000, GlyphRenderer.mulFixed(miterLimit, miterLimit)) - 65536;
        }
        // The pen is built only when a cap or join needs it, and offsetPoints is called only under
        // the same conditions, so reversed and offset always exist when used.
        if (lineCap == 2 || lineJoin == 2) {
            // round pen outline, stamped at round caps and joins
            int maxWidth = Math.max(halfWidth.x + 32768 >> 16, halfWidth.y + 32768 >> 16);
            int x = -maxWidth;
            int y = -maxWidth;
            int w = maxWidth << 1;
            int h = maxWidth << 1;
            int arcW = w / 2;
            int arcH = h / 2;
            // arcW equals w/2, so both radii equal maxWidth and the rounded square is a circle of
            // radius maxWidth around the origin; a radius of zero takes the rectangle branch
            // instead.
            int rx = GlyphRenderer.min(w / 2, arcW);
            int ry = GlyphRenderer.min(h / 2, arcH);
            int rightX = x + w;
            int bottomY = y + h;
            PathBuilder shape = new PathBuilder(18);
            if (rx != 0 && ry != 0) {
                // ex and ey are 29341/65536 of the radius, measured in from the bounding-box
                // corner to place each curve's control points.
                int ex = GlyphRenderer.mulFixed(29341, rx);
                int ey = GlyphRenderer.mulFixed(29341, ry);
                shape.add(rightX - rx, y, (byte) 1);
                shape.curveTo(rightX - ex, y, rightX, y + ey, rightX, y + ry);
                shape.add(rightX, bottomY - ry, (byte) 2);
                shape.curveTo(rightX, bottomY - ey, rightX - ex, bottomY, rightX - rx, bottomY);
                shape.add(x + rx, bottomY, (byte) 2);
                shape.curveTo(x + ex, bottomY, x, bottomY - ey, x, bottomY - ry);
                shape.add(x, y + ry, (byte) 2);
                shape.curveTo(x, y + ey, x + ex, y, x + rx, y);
            } else {
                shape.add(x, y, (byte) 1);
                shape.add(rightX, y, (byte) 2);
                shape.add(rightX, bottomY, (byte) 2);
                shape.add(x, bottomY, (byte) 2);
            }
            shape.close();
            vertex1.y = 0;
            vertex1.x = 0;
            int cursor = 0;
            PointList curMetrics = null;
            int commandCount = shape.size;
            // This walk mirrors strokePath's, but on untransformed pen coordinates, with curves
            // reading their start from the previous entry; code 3 is skipped.
            while (cursor < commandCount)
                switch (shape.ops[cursor]) {
                    case 1:
                        outline.count = 0;
                        curMetrics = outline;
                        vertex1.x = shape.xs[cursor];
                        vertex1.y = shape.ys[cursor];
                        curMetrics.add(vertex1.x, vertex1.y);
                        cursor++;
                        break;

                    case 2:
                        vertex1.x = shape.xs[cursor];
                        vertex1.y = shape.ys[cursor];
                        curMetrics.add(vertex1.x, vertex1.y);
                        cursor++;
                        break;

                    case 4:
                        subdivideCubic(shape.xs[cursor - 1] << 8, shape.ys[cursor - 1] << 8, shape.xs[cursor] << 8, shape.ys[cursor] << 8, shape.xs[cursor + 1] << 8, shape.ys[cursor + 1] << 8, shape.xs[cursor + 2] << 8, shape.ys[cursor + 2] << 8);
                        cursor += 3;
                        break;

                    case 5:
                        curMetrics.closePath();
                        cursor++;
                        break;

                    default:
                        cursor++;
                        break;
                }
            curMetrics.closePath();
            // The pen outline is kept in reversed and offset sized to match, so later stamps copy
            // it without being rebuilt.
            reversed = new PointList(outline.xs, outline.ys, outline.count, outline.count);
            offset = new PointList(outline.count);
        }
        // With both half widths under one unit, no dashing or stroke geometry is made; only the
        // pen, if any, has been built.
        if (halfWidth.x < 65536 && halfWidth.y < 65536)
            return;
        int patternSum = 0;
        if (dashPattern != null) {
            int psize = dashPattern.length;
            // The pattern is scanned from the end; the first negative entry found clears it and
            // stops the sum.
            while (psize-- > 0)
                if (dashPattern[psize] < 0) {
                    dashPattern = null;
                    break;
                }
                else {
                    patternSum += dashPattern[psize];
                }
        }
        if (patternSum <= 0)
            dashPattern = null;
        boolean clipEnd = dashPattern != null;
        if (clipEnd) {
            dashSpans.reset();
            int nSpans = curSpans.runCount;
            loopSpans.reset();
            // Each source run is dashed on its own, and the pattern restarts at dashPhase for
            // every run.
            for (int curSpan = 0; curSpan < nSpans; curSpan++) {
                int firstEntry = dashSpans.runCount;
                PointList curVertex = new PointList(0);
                curVertex.xs = new int[curSpans.runLengths[curSpan] + 1];
                curVertex.ys = new int[curSpans.runLengths[curSpan] + 1];
                System.arraycopy(curSpans.values, curSpans.runStarts[curSpan], curVertex.xs, 0, curSpans.runLengths[curSpan]);
                System.arraycopy(curSpans.weights, curSpans.runStarts[curSpan], curVertex.ys, 0, curSpans.runLengths[curSpan]);
                curVertex.count = curSpans.runLengths[curSpan];
                int patternPtr = 0;
                int consumed = 0;
                int funit = 0;
                // The phase is skipped by whole entries, flipping the pen each time. Example:
                // pattern {10, 5} with phase 12 passes the 10 with the pen then up, stops since
                // 10+5 > 12, and leaves funit = 3 of the gap to go.
                int funitRemaining = dashPhase;
                int limit = dashPattern.length;
                boolean penDown = true;
                while (!(funitRemaining == consumed) && ((consumed + dashPattern[patternPtr]) <= funitRemaining)) {
                    consumed += dashPattern[patternPtr++];
                    if (patternPtr == limit)
                        patternPtr = 0;
                    penDown = !penDown;
                }
                funit = (consumed + dashPattern[patternPtr]) - funitRemaining;
                if (curVertex.count > 1) {
                    int ix = curVertex.xs[0];
                    int iy = curVertex.ys[0];
                    for (int i = 1; i < curVertex.count;) {
                        // Each pass of this loop builds one dash or gap piece, starting where the
                        // last piece ended.
                        dashPath.count = 0;
                        dashPath.add(ix, iy);
                        while (funit > 0 && i < curVertex.count) {
                            int px = curVertex.xs[i];
                            int py = curVertex.ys[i];
                            int dx = px - ix;
                            int dy = py - iy;
                            // A zero-length step counts as length 2, so divFixed never divides by
                            // zero and the step still uses up some of funit.
                            int segLen = GlyphRenderer.hypot(dx << 16, dy << 16);
                            if (segLen == 0)
                                segLen = 2;
                            // A segment that fits inside what remains of the entry is taken whole,
                            // and the walk moves to the next vertex.
                            if (segLen <= funit) {
                                ix = px;
                                iy = py;
                                dashPath.add(ix, iy);
                                funit -= segLen;
                                i++;
                                continue;
                            }
                            // Otherwise the piece ends partway along this segment, at the fraction
                            // funit/segLen of it. The vertex index is not advanced, so the next
                            // piece resumes on the same segment.
                            int lastFp = GlyphRenderer.divFixed(funit, segLen);
                            ix += GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(dx << 16, lastFp));
                            iy += GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(dy << 16, lastFp));
                            dashPath.add(ix, iy);
                            funit = 0;
                        }

                        // A zero-length dash gets a second point nudged toward a neighbouring
                        // vertex, which gives its caps a direction. This is skipped when
                        // lineCap is 1.
                        if (lineCap != 1 && dashPath.count == 1) {
                            int dx;
                            int dy;
                            if (i < curVertex.count) {
                                dx = curVertex.xs[i];
                                dy = curVertex.ys[i];
                            } else {
                                dx = curVertex.xs[i - 1];
                                dy = curVertex.ys[i - 1];
                                if (ix == dx && iy == dy && i > 1) {
                                    dx = curVertex.xs[i - 2];
                                    dy = curVertex.ys[i - 2];
                                }
                            }
                            dx -= ix;
                            dy -= iy;
                            // Dividing by the larger component keeps the nudge the same size
                            // whatever the distance to the neighbour.
                            if (dx != 0 || dy != 0) {
                                int maxXY = GlyphRenderer.abs(dx);
                                int tmp = GlyphRenderer.abs(dy);
                                if (maxXY < tmp)
                                    maxXY = tmp;
                                tmp = GlyphRenderer.divFixed(dx << 13, maxXY);
                                int _ax = ix + GlyphRenderer.roundFixed(tmp);
                                tmp = GlyphRenderer.divFixed(dy << 13, maxXY);
                                int _ay = iy + GlyphRenderer.roundFixed(tmp);
                                dashPath.add(_ax, _ay);
                            }
                        }
                        // Gaps are walked but not stored; only pen-down pieces become runs.
                        if (penDown)
                            dashSpans.appendRun(dashPath.xs, dashPath.ys, dashPath.count);
                        if (++patternPtr == limit)
                            patternPtr = 0;
                        // Advancing the entry and flipping the pen happen after every piece,
                        // stored or not.
                        funit = dashPattern[patternPtr];
                        penDown = !penDown;
                    }

                } else if (penDown) {
                    dashSpans.appendRun(curVertex.xs, curVertex.ys, curVertex.count);
                }
                // When the dashes of one run end where its first dash began, as on a closed loop
                // whose pattern wraps, the first dash is appended to the last one, skipping its
                // duplicated start point, so the two are stroked as one piece across the closing
                // point.
                if (dashSpans.runCount - firstEntry > 1 && dashSpans.values[dashSpans.runStarts[firstEntry]] == dashSpans.values[dashSpans.size - 1] && dashSpans.weights[dashSpans.runStarts[firstEntry]] == dashSpans.weights[dashSpans.size - 1]) {
                    for (int i = 1 + dashSpans.runStarts[firstEntry]; i < dashSpans.runStarts[firstEntry] + dashSpans.runLengths[firstEntry]; i++)
                        dashSpans.addEntry(dashSpans.values[i], dashSpans.weights[i]);

                    // remove the first run, now joined onto the last one
                    if (firstEntry >= 0 && firstEntry <= dashSpans.runCount - 1) {
                        // The first run's entries are removed by shifting the later entries left
                        // and moving the later run starts back by its length.
                        int start = dashSpans.runStarts[firstEntry];
                        int runLen = dashSpans.runLengths[firstEntry];
                        int tail = dashSpans.size - start - runLen;
                        if (tail > 0) {
                            System.arraycopy(dashSpans.values, start + runLen, dashSpans.values, start, tail);
                            System.arraycopy(dashSpans.weights, start + runLen, dashSpans.weights, start, tail);
                        }
                        dashSpans.size -= runLen;
                        for (int later = firstEntry + 1; later < dashSpans.runCount; later++)
                            dashSpans.runStarts[later] -= runLen;
                        int runsAfter = dashSpans.runCount - firstEntry - 1;
                        if (runsAfter > 0) {
                            System.arraycopy(dashSpans.runStarts, firstEntry + 1, dashSpans.runStarts, firstEntry, runsAfter);
                            System.arraycopy(dashSpans.runLengths, firstEntry + 1, dashSpans.runLengths, firstEntry, runsAfter);
                        }
                        dashSpans.runCount--;
                    }
                }
            }

            // From here the dashed pieces are stroked in place of the original runs.
            curSpans = dashSpans;
        }
        int nSpans = curSpans.runCount;
        loopSpans.reset();
        for (int curSpan = 0; curSpan < nSpans; curSpan++) {
            boolean isClosed = false;
            // Each run is copied into fresh arrays one slot longer than the run; the spare slot
            // takes the wrap-around point set below.
            outline.xs = new int[curSpans.runLengths[curSpan] + 1];
            outline.ys = new int[curSpans.runLengths[curSpan] + 1];
            int[] _xv = outline.xs;
            int[] _yv = outline.ys;
            System.arraycopy(curSpans.values, curSpans.runStarts[curSpan], _xv, 0, curSpans.runLengths[curSpan]);
            System.arraycopy(curSpans.weights, curSpans.runStarts[curSpan], _yv, 0, curSpans.runLengths[curSpan]);
            // Consecutive duplicate points are squeezed out in place, leaving kk on the last kept
            // point; A A B B C becomes A B C with kk = 2.
            int kk = 0;
            for (int j = 1; j < curSpans.runLengths[curSpan]; j++) {
                if (_xv[kk] == _xv[j] && _yv[kk] == _yv[j])
                    continue;
                if (j != ++kk) {
                    _xv[kk] = _xv[j];
                    _yv[kk] = _yv[j];
                }
            }

            // For a closed run the second point is copied past the end, so the last segment can
            // find the next direction and get a join at the closing point. Example: A B C A gets B
            // in slot 4, so at i = 3 the join at A uses A to B.
            if (kk > 0 && _xv[kk] == _xv[0] && _yv[kk] == _yv[0]) {
                isClosed = true;
                _xv[kk + 1] = _xv[1];
                _yv[kk + 1] = _yv[1];
            }
            kk++;
            if (kk != 0)
                if (kk == 1) {
                    if (lineCap == 2) {
                        offsetPoints(_xv[0], _yv[0]);
                        loopSpans.appendRun(offset.xs, offset.ys, offset.count);
                    }
                } else {
                    int dx = _xv[0];
                    int dy = _yv[0];
                    int px = _xv[1];
                    int py = _yv[1];
                    int xdiff = px - dx;
                    int ydiff = py - dy;
                    // The first segment's unit direction is found in 16.16; zero length counts as
                    // 2 to keep divFixed from dividing by zero.
                    int len = GlyphRenderer.hypot(xdiff << 16, ydiff << 16);
                    if (len == 0)
                        len = 2;
                    int nx = GlyphRenderer.divFixed(xdiff << 16, len);
                    int ny = GlyphRenderer.divFixed(ydiff << 16, len);
                    // The offset (-wx, wy) is the unit normal (-ny, nx) scaled by the per-axis
                    // half widths.
                    int wx = GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.x, ny));
                    int wy = GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.y, nx));
                    // Caps apply only to open runs; on a closed run the last segment joins back to
                    // the first.
                    if (!isClosed)
                        switch (lineCap) {
                            case 2:
                                offsetPoints(dx, dy);
                                loopSpans.appendRun(offset.xs, offset.ys, offset.count);
                                break;

                            case 3:
                                dx -= GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.x, nx));
                                dy -= GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.y, ny));
                                break;
                        }
                    // dx,dy to px,py is the current segment, and nx,ny and wx,wy are its direction
                    // and offset; all are moved one segment forward at the end of each pass.
                    for (int i = 1; i < kk; i++) {
                        boolean isEnd = (i == (kk - 1));
                        if (isEnd && !isClosed)
                            switch (lineCap) {
                                case 2:
                                    offsetPoints(px, py);
                                    loopSpans.appendRun(offset.xs, offset.ys, offset.count);
                                    break;

                                case 3:
                                    px += GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.x, nx));
                                    py += GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.y, ny));
                                    break;
                            }
                        // Corners 0 and 1 sit on the (-wx, +wy) side of start and end, corners 2
                        // and 3 on the opposite side, and corner 4 repeats corner 0 to close the
                        // run.
                        polyX[0] = dx - wx;
                        polyY[0] = dy + wy;
                        polyX[1] = px - wx;
                        polyY[1] = py + wy;
                        polyX[2] = px + wx;
                        polyY[2] = py - wy;
                        polyX[3] = dx + wx;
                        polyY[3] = dy - wy;
                        polyX[4] = polyX[0];
                        polyY[4] = polyY[0];
                        // Each segment is a separate closed run, and the join code below may
                        // splice two more entries into it.
                        loopSpans.appendRunWithLength(polyX, polyY, 5, 7);
                        // The last segment of an open run has no next segment, so no join follows
                        // it.
                        if (isEnd && !isClosed)
                            continue;
                        int nextX = _xv[i + 1];
                        int nextY = _yv[i + 1];
                        xdiff = nextX - px;
                        ydiff = nextY - py;
                        len = GlyphRenderer.hypot(xdiff << 16, ydiff << 16);
                        if (len == 0)
                            len = 2;
                        int nnx = GlyphRenderer.divFixed(xdiff << 16, len);
                        int nny = GlyphRenderer.divFixed(ydiff << 16, len);
                        int nwx = GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.x, nny));
                        int nwy = GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(halfWidth.y, nnx));
                        join:
                        if (nnx != nx || nny != ny) {
                            // The sign of this cross product tells which side is the outside of
                            // the turn, and so which corner of the quad gets the mitre or wedge.
                            int d = GlyphRenderer.mulFixed(nny, nx) - GlyphRenderer.mulFixed(nnx, ny);
                            switch (lineJoin) {
                                case 1:
                                    if (GlyphRenderer.mulFixed(nnx, nx) + GlyphRenderer.mulFixed(nny, ny) >= miterCosine) {
                                        int sumX = nnx + nx;
                                        // A zero sum is replaced by 2 only to keep the division
                                        // below from dividing by zero.
                                        if (sumX == 0)
                                            sumX = 2;
                                        int sumY = nny + ny;
                                        if (sumY == 0)
                                            sumY = 2;
                                        if (d < 0) {
                                            offsetX[0] = px - nwx;
                                            offsetY[0] = py + nwy;
                                            offsetX[1] = px;
                                            offsetY[1] = py;
                                            int frac;
                                            // The two offset edges meet at equal distances from
                                            // the corners, so t*(nx+nnx) = offsetX[0] - polyX[1];
                                            // the larger component of the sum is used as divisor
                                            // to keep more precision.
                                            if (Math.abs(sumX) >= Math.abs(sumY))
                                                frac = GlyphRenderer.divFixed((offsetX[0] - polyX[1]) << 16, sumX);
                                            else
                                                frac = GlyphRenderer.divFixed((offsetY[0] - polyY[1]) << 16, sumY);
                                            // Entry 1 is replaced by corner 1 pushed forward along
                                            // the current direction by frac, reaching the mitre
                                            // tip.
                                            loopSpans.setEntry(1, polyX[1] + GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(frac, nx)), polyY[1] + GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(frac, ny)));
                                        } else {
                                            offsetX[0] = px;
                                            offsetY[0] = py;
                                            offsetX[1] = px + nwx;
                                            offsetY[1] = py - nwy;
                                            int frac;
                                            if (Math.abs(sumX) >= Math.abs(sumY))
                                                frac = GlyphRenderer.divFixed((offsetX[1] - polyX[2]) << 16, sumX);
                                            else
                                                frac = GlyphRenderer.divFixed((offsetY[1] - polyY[2]) << 16, sumY);
                                            loopSpans.setEntry(2, polyX[2] + GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(frac, nx)), polyY[2] + GlyphRenderer.roundFixed(GlyphRenderer.mulFixed(frac, ny)));
                                        }
                                        break;
                                    }
                                    // outside the miter limit: bevel instead

                                default:
                                    // The bevel pairs the joint point with the next segment's
                                    // offset corner on the outside of the turn; the spliced points
                                    // make the wedge that closes the gap.
                                    if (d < 0) {
                                        offsetX[0] = px - nwx;
                                        offsetY[0] = py + nwy;
                                        offsetX[1] = px;
                                        offsetY[1] = py;
                                    } else {
                                        offsetX[0] = px;
                                        offsetY[0] = py;
                                        offsetX[1] = px + nwx;
                                        offsetY[1] = py - nwy;
                                    }
                                    break;

                                // A round join is a pen stamp run of its own, so break join also
                                // skips the splice.
                                case 2:
                                    offsetPoints(px, py);
                                    loopSpans.appendRun(offset.xs, offset.ys, offset.count);
                                    break join;
                            }
                            // splice the join points into the last run after its second point
                            int lastRun = loopSpans.runCount - 1;
                            int runLen = loopSpans.runLengths[lastRun];
                            int at = 1;
                            // Normally the points go after entry 1; a run of two or fewer entries
                            // takes them at its last entry instead.
                            if (1 >= runLen - 1)
                                at = runLen - 1;
                            int tail = runLen - at - 1;
                            int pos = at + loopSpans.runStarts[lastRun];
                            // With a five-point quad this gives c0, c1, o0, o1, c2, c3, c0: the
                            // wedge on the outside of the turn is part of the quad's outline.
                            System.arraycopy(loopSpans.values, pos + 1, loopSpans.values, pos + 1 + 2, tail);
                            System.arraycopy(loopSpans.weights, pos + 1, loopSpans.weights, pos + 1 + 2, tail);
                            for (int n = 0; n < 2; n++) {
                                loopSpans.values[pos + 1 + n] = offsetX[n];
                                loopSpans.weights[pos + 1 + n] = offsetY[n];
                            }
                            loopSpans.runLengths[lastRun] += 2;
                        }
                        // The next segment becomes the current one, reusing the direction and
                        // offsets just computed.
                        dx = px;
                        dy = py;
                        px = nextX;
                        py = nextY;
                        nx = nnx;
                        ny = nny;
                        wx = nwx;
                        wy = nwy;
                    }

                }
        }

        // Unlike closeLoops, no closing edge is added here, so every run in loopSpans must already
        // end where it starts; each quad does through its repeated corner.
        for (int j = 0; j < loopSpans.runCount; j++) {
            int fp = loopSpans.runStarts[j];
            int deadline = fp + loopSpans.runLengths[j];
            for (int i = fp; i < deadline - 1; i++) {
                int txy0 = loopSpans.values[i];
                int str0 = loopSpans.weights[i];
                int txy1 = loopSpans.values[i + 1];
                int str1 = loopSpans.weights[i + 1];
                addEdge(txy0, str0, txy1, str1, true);
            }
        }
    }

    /**
     * Null or a single point gives false; a loop that PointList.isClosed reports as closed needs
     * three points, an open one two.
     */
    private static boolean hasSegments(PointList loop) {
        return loop != null && loop.count >= 2 && (!loop.isClosed() || loop.count >= 3);
    }

    /**
     * Writes the pen outline into offset in reverse order, moved by (tx, ty), and returns offset
     * itself, so the result is overwritten by the next call.
     */
    private PointList offsetPoints(int tx, int ty) {
        offset.count = reversed.count;
        int src = offset.count - 1;
        for (int i = 0; i < offset.count; i++) {
            offset.xs[i] = reversed.xs[src] + tx;
            offset.ys[i] = reversed.ys[src] + ty;
            src--;
        }

        return offset;
    }

    /**
     * Coordinates carry 8 fractional bits. Each emitted segment adds both ends to outline, so
     * shared points appear twice, to be squeezed out later in computeOutline. minSegs bounds the
     * depth: at 1 the piece goes out as a straight segment.
     */
    private final void subdivideQuad(int x0, int y0, int x1, int y1, int x2, int y2, int minSegs) {
        // y is rounded to the nearest whole row here, while x is only shifted down when points are
        // added.
        int ys = (y0 + 128) / 256;
        int ye = (y2 + 128) / 256;
        int deltaY = ye - ys;
        boolean needsSubdivision = false;
        if (minSegs == 1) {
            outline.add(x0 >> 8, ys);
            outline.add(x2 >> 8, ye);
            return;
        }
        // A piece spanning at most 8 rows and at most 2048 (8 whole units) in x is emitted
        // straight, or dropped if it starts and ends on the same row. A piece that is short in y
        // but wide in x splits further.
        if (GlyphRenderer.abs(deltaY) <= 8) {
            if (GlyphRenderer.abs(x0 - x2) <= 2048) {
                if (deltaY != 0) {
                    outline.add(x0 >> 8, ys);
                    outline.add(x2 >> 8, ye);
                }
                return;
            }
            needsSubdivision = true;
        }
        // Splitting at t = 0.5: x2,y2 becomes the first half's control point, x12,y12 the second
        // half's, and x1,y1 the shared midpoint on the curve.
        int x3 = x2;
        int y3 = y2;
        int x12 = (x1 + x2) / 2;
        int y12 = (y1 + y2) / 2;
        x2 = (x0 + x1) / 2;
        y2 = (y0 + y1) / 2;
        x1 = (x2 + x12) / 2;
        y1 = (y2 + y12) / 2;
        if (needsSubdivision) {
            int firstDelta = (y1 + 128) / 256 - (y0 + 128) / 256;
            if (firstDelta != 0)
                subdivideQuad(x0, y0, x2, y2, x1, y1, minSegs - 1);
            // The second half is skipped only if its end y equals the midpoint's exactly, in
            // unrounded units.
            int secondDelta = y3 - y1;
            if (secondDelta != 0)
                subdivideQuad(x1, y1, x12, y12, x3, y3, minSegs - 1);
            // If both halves were skipped, the whole piece is still emitted as one segment, so the
            // path is not broken.
            if (firstDelta == 0 && secondDelta == 0) {
                outline.add(x0 >> 8, ys);
                outline.add(x3 >> 8, ye);
            }
        } else {
            subdivideQuad(x0, y0, x2, y2, x1, y1, minSegs - 1);
            subdivideQuad(x1, y1, x12, y12, x3, y3, minSegs - 1);
        }
    }

    /**
     * Two deviation terms are measured, and the depth grows while either is non-zero, the first
     * shrinking by 4 and the second by 8 per step. Example: 1024 and 0 give 64, 16, 4, 1, so
     * minSegs reaches 5 and the depth passed on is 3.
     */
    private final void subdivideCubic(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        int d1 = (x0 + x3 - x1) << 2;
        if (d1 < 0)
            d1 = -d1;
        int d2 = (y0 + y3 - y1) << 2;
        if (d2 < 0)
            d2 = -d2;
        if (d1 < d2)
            d1 = d2;
        int d1uw = d1;
        d1 = (x0 + x3 - 3 * (x1 + x2));
        if (d1 < 0)
            d1 = -d1;
        d2 = (y0 + y3 - 3 * (y1 + y2));
        if (d2 < 0)
            d2 = -d2;
        if (d1 < d2)
            d1 = d2;
        int d2uw = d1;
        int minSegs = 1;
        d1 = d1uw / 16;
        d2 = d2uw / 16;
        while (d1 > 0 || d2 > 0) {
            d1 >>= 2;
            d2 >>= 3;
            minSegs++;
        }
        subdivideCubicRec(x0, y0, x1, y1, x2, y2, x3, y3, minSegs / 2 + 1);
    }

    /**
     * Follows subdivideQuad's rules for rounding, flatness, depth and skipped halves, using the
     * cubic's end point x3,y3.
     */
    private final void subdivideCubicRec(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int minSegs) {
        int ys = (y0 + 128) / 256;
        int ye = (y3 + 128) / 256;
        int deltaY = ye - ys;
        boolean needsSubdivision = false;
        if (minSegs == 1) {
            outline.add(x0 >> 8, ys);
            outline.add(x3 >> 8, ye);
            return;
        }
        if (GlyphRenderer.abs(deltaY) <= 8) {
            if (GlyphRenderer.abs(x0 - x3) <= 2048) {
                if (deltaY != 0) {
                    outline.add(x0 >> 8, ys);
                    outline.add(x3 >> 8, ye);
                }
                return;
            }
            needsSubdivision = true;
        }
        int x4 = x3;
        int y4 = y3;
        // De Casteljau at t = 0.5: the first half is x0, x01, x012, xMid and the second is xMid,
        // x123, x23, x4.
        int x12 = (x1 + x2) / 2;
        int y12 = (y1 + y2) / 2;
        int x23 = (x2 + x3) / 2;
        int y23 = (y2 + y3) / 2;
        int x01 = (x0 + x1) / 2;
        int y01 = (y0 + y1) / 2;
        int x012 = (x01 + x12) / 2;
        int y012 = (y01 + y12) / 2;
        int x123 = (x12 + x23) / 2;
        int y123 = (y12 + y23) / 2;
        int xMid = (x012 + x123) / 2;
        int yMid = (y012 + y123) / 2;
        if (needsSubdivision) {
            int firstDelta = (yMid + 128) / 256 - (y0 + 128) / 256;
            if (firstDelta != 0)
                subdivideCubicRec(x0, y0, x01, y01, x012, y012, xMid, yMid, minSegs - 1);
            int secondDelta = y4 - yMid;
            if (secondDelta != 0)
                subdivideCubicRec(xMid, yMid, x123, y123, x23, y23, x4, y4, minSegs - 1);
            if (firstDelta == 0 && secondDelta == 0) {
                outline.add(x0 >> 8, ys);
                outline.add(x4 >> 8, ye);
            }
        } else {
            subdivideCubicRec(x0, y0, x01, y01, x012, y012, xMid, yMid, minSegs - 1);
            subdivideCubicRec(xMid, yMid, x123, y123, x23, y23, x4, y4, minSegs - 1);
        }
    }

    /**
     * Horizontal edges are dropped since they cross no scanline. Nodes come from the pool, and
     * their fields are overwritten on reuse.
     */
    private void addEdge(int x0, int y0, int x1, int y1, boolean followEdge) {
        if (y0 == y1)
            return;
        // A full pool grows by 128 fresh nodes, with existing nodes kept at their indices.
        if (edgeCount == edgePoolSize) {
            edgePoolSize += 128;
            EdgeNode[] newPool = new EdgeNode[edgePoolSize];
            System.arraycopy(edgePool, 0, newPool, 0, edgeCount);
            edgePool = newPool;
            for (int i = edgeCount; i < edgePoolSize; i++)
                edgePool[i] = new EdgeNode();
        }
        EdgeNode edge = edgePool[edgeCount++];
        edge.winding = 1;
        // Edges are stored top to bottom, with winding +1 if the input ran downward in y and -1 if
        // it ran upward.
        if (y0 <= y1) {
            edge.x = x0;
            edge.y = y0;
            edge.x2 = x1;
            edge.y2 = y1;
            edge.winding = 1;
        } else {
            edge.x = x1;
            edge.y = y1;
            edge.x2 = x0;
            edge.y2 = y0;
            edge.winding = -1;
        }
        // New edges are put at the head of their list, so each list runs from newest to oldest.
        if (followEdge) {
            edge.prev = backEdges;
            backEdges = edge;
        } else {
            edge.prev = activeEdges;
            activeEdges = edge;
        }
    }

    /**
     * A pool grown past 640 is cut back to its first 512 nodes; at 640, after one growth, it is
     * kept. Since edgeCount returns to zero, later addEdge calls overwrite nodes that earlier
     * lists still point to.
     */
    final void releaseEdges() {
        if (edgePoolSize - 512 > 128) {
            edgePoolSize = 512;
            EdgeNode[] newPool = new EdgeNode[edgePoolSize];
            System.arraycopy(edgePool, 0, newPool, 0, edgePoolSize);
            edgePool = newPool;
        }
        edgeCount = 0;
    }
}

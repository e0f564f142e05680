/*
 * Linked x-interval node; Rasterizer counts covered sub-rows in count.
 */
package app.geom;

final class Span {
    int startX;

    int endX;

    int count;

    Span next;
}

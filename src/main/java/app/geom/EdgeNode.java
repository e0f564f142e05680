/*
 * Doubly linked node of integer coordinate, height and counter fields, with winding starting at
 * one.
 */
package app.geom;

final class EdgeNode {
  EdgeNode next;
  EdgeNode prev;
  int x;
  int y;
  int x2;
  int y2;
  int height;
  int winding;
  int count;
  int level;

  EdgeNode() {
    this.winding = 1;
  }
}

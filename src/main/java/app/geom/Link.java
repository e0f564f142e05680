/*
 * Singly linked node pairing a key and value with a hash.
 */
package app.geom;

final class Link {
    Link next;
    int hash;
    Object key;
    Object value;
}

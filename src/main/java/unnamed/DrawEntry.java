/*
 * Plain holder of three package-visible ints: index, row, kind.
 */
package unnamed;

public final class DrawEntry {

    int index;
    int row;
    int kind;
}

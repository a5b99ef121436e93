package unnamed;

public final class DrawEntry {

    int x;
    int y;
    int z;
}

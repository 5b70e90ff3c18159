package unnamed;

/**
 * Plain field holder; owner links the entry to its Panel.
 */
final class ShopEntry {
    byte category;
    byte rank;
    short amount;
    String label;
    short maxCount;
    short currentCount;
    Panel owner;
}

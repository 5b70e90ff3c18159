package unnamed;

/**
 * One skill or shortcut entry. battle.skills holds one per skill; id is its index there (the
 * icon column is id - attackCount), and the built-in shortcut entries use ids -1 to -6.
 */
final class ComboEntry {
    int id;
    String label;
    String text;
    byte count;
    boolean marked;
    int cost;
    short power;
    byte kind;
}

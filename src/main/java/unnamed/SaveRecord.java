/*
 * Plain field holder for one saved slot: name, index, score, completion.
 */
package unnamed;

final class SaveRecord {
    long savedAt;
    String playerName;
    byte slotIndex;
    short score;
    boolean completed;
}

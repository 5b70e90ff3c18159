package unnamed;

/**
 * One line of an NPC dialogue (MessageScreen): id -1 marks a body line, status -1 no status.
 */
final class MenuItem {
    String text;
    byte id;
    byte status;
    byte group;
    byte lineCount;
}

package unnamed;

/**
 * The viewed player's header from the 20443 reply, shown by EquipPanel.
 */
final class PlayerInfo {
    short id;
    String name;
    byte rank;
    byte job;
    String guild;
    byte kind;
}

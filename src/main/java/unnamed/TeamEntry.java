package unnamed;

/**
 * One open team of the 20104 list (TeamListScreen): team id, captain name, rank and member
 * count (kept as text for drawing), and the map the team is on.
 */
final class TeamEntry {
    long id;
    String name;
    String rank;
    String number;
    String map;
}

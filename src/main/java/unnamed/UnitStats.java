/*
 * Plain field holder for a unit's name, combat numbers and three flags.
 */
package unnamed;

final class UnitStats {
    String name;
    short health;
    short attack;
    short defense;
    short agility;
    short stamina;
    short range;
    boolean playable;
    boolean locked;
    boolean hidden;
}

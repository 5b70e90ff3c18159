package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of the team's shared loot pack (20439, TeamPanel): kind 2 carries a job index and a
 * quantity, kind 3 a gauge, kind 4 a quantity and a gauge.
 */
final class ListItem {
    byte kind;
    long itemId;
    String name;
    byte imageId;
    byte commandIndex;
    byte quantity;
    byte gauge;
    Image image;
}

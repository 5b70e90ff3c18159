/*
 * Plain field holder for one list cell; it has no behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ListCell {
    long id;
    int cellX;
    int cellY;
    int cellCount;
    String label;
    Image icon;
    byte kind;
}

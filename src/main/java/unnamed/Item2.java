package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One item as a screen lists it (bag, shop, warehouse, trade, mail, quiz, punch/mosaic/refine).
 * Each screen fills the fields inline, in the order its reply carries them.
 */
final class Item2 {
    long id;
    byte count;
    byte kind;
    byte type;
    byte category;
    byte iconId;
    Image image;
    String text;
    String description;
    boolean equipped;
    boolean marked;
    boolean flag;
    boolean available;
    int stat;
    boolean repairable;
    boolean requested;
    byte level;
    boolean hasSocket;
    int cost;
    byte chance;
    byte power;

    Item2() {
    }

    /**
     * Takes the section header byte of a list reply. The bag tests it as kind (2 equipment, 8
     * slot row) and the shop sell list as type (2 = has a detail), so both are set.
     */
    Item2(byte kind) {
        this.kind = kind;
        this.type = kind;
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of the auction screen: a lot found by a search, an own shelf entry or a bag item
 * offered for sale. AuctionScreen fills the fields in the order of each reply.
 */
final class AuctionItem {
    long itemId;
    byte count;
    byte imageId;
    Image image;
    String description;
    String name;
    byte kind;
    int unitPrice;
    int price;
    boolean damaged;
    short stock;
    byte remaining;
    byte colorIndex;
    boolean purchaseSent;
    long highestBidder;
}

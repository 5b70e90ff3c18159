package unnamed;

/**
 * Plain field holder for one map NPC (MapLoader); anim is its copied body animation.
 */
final class ShopEntry {
    byte tileX;
    byte tileY;
    short id;
    String name;
    short pixelX;
    short pixelY;
    Animation anim;
}

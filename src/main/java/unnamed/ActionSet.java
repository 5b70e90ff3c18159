package unnamed;

/**
 * One cached base map (BattleController.getMapCache/putMapCache). parts 0 to 4 hold the packet
 * bytes of the base image, map index, decoration images, decoration index and object images.
 */
final class ActionSet
{
      byte[][] parts = new byte[5][];
}

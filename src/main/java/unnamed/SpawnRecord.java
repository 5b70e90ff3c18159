package unnamed;

/**
 * Entity template of a map (20501 records, 20507). Plain data record; MapLoader.applyTemplate
 * copies it into each SceneActor with this templateId.
 */
final class SpawnRecord
{
      short  templateId;
      byte   spawnCount;
      String name;
      byte   level;
      int    spawnTime;
      byte   imageIndex;
      short  type;
}

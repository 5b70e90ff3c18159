package unnamed;

/**
 * A monster or map entity (20008, 20502). hp is the actor id, x the current and y the maximum HP
 * (y comes from the template's spawnTime), speed the template type.
 */
public final class SceneActor extends AnimatedSprite {
    public short templateId;
    public byte spawnCount;
    /** The drop this actor carries (MapLoader.onDropAdded). */
    public ItemSlot item;
    public Animation bodyAnim;

    /**
     * Kind 3: kind 1 is cast to CharacterData and kind 2 to SpriteObject.
     */
    public SceneActor() {
        kind = 3;
    }
}

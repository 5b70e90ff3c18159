/*
 * AnimatedSprite that its constructor marks as kind 2, adding selection, icon, slot, expiry,
 * animation and type fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteObject extends AnimatedSprite {
    public boolean selected = false;
    public Image icon = null;
    public byte slot = -1;
    public long expiresAt;
    /** NPC details from 20102. */
    public Animation animation;
    public short type;

    public SpriteObject() {
        kind = 2;
    }
}

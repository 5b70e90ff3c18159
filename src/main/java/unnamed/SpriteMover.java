/*
 * Plays an effect animation in one of two ways, fixed by the constructor. The first travels from a
 * start point to an end point in 20-pixel steps, one step per draw, playing the walk animation,
 * then plays the end animation at the end point. The second plays in place for an owner sprite,
 * where frame kinds 5 and 6 set and clear owner.moving and kind 7 triggers a revive. draw is
 * called once per frame and returns true when the effect is done.
 */
package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteMover {

    private Animation walkSprite;
    private Animation endSprite = null;
    private byte stepsLeft = 0;
    private byte stepX;
    private byte stepY;
    private short startX;
    private short startY;
    private short endX;
    private short endY;
    private boolean walking;
    private AnimatedSprite owner;
    private boolean revived; // kind 7 is shown duration + 1 draws but must revive once

    public SpriteMover(short startX, short startY, short endX, short endY, Animation walkSprite, Animation endSprite) {
        this.walkSprite = walkSprite.copy();
        this.endSprite = endSprite.copy();
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        int distance = Draw.isqrt((this.endX - this.startX) * (this.endX - this.startX) + (this.endY - this.startY) * (this.endY - this.startY));
        // one step per 20 pixels, rounded to the nearest step
        stepsLeft = (byte) (distance / 20);
        if (distance % 20 > 10) {
            stepsLeft++;
        }
        // With zero steps the step sizes stay 0 and draw goes straight to the end animation.
        // Integer division can leave the walk short of the end point, but the end animation is
        // drawn at endX, endY regardless.
        if (stepsLeft != 0) {
            stepX = (byte) ((this.endX - this.startX) / stepsLeft);
            stepY = (byte) ((this.endY - this.startY) / stepsLeft);
        }
        walking = true;
    }

    public SpriteMover(short startX, short startY, Animation walkSprite, Animation endSprite, AnimatedSprite owner) {
        this.walkSprite = walkSprite.copy();
        if (endSprite != null) {
            this.endSprite = endSprite.copy();
        }
        this.startX = startX;
        this.startY = startY;
        walking = false;
        this.owner = owner;
    }

    public final boolean draw(short mapOffsetX, short mapOffsetY, Image[] allImgs, Graphics g) {
        if (walking) {
            if (stepsLeft > 0) {
                if (!walkSprite.isFinished()) {
                    walkSprite.drawFrame(startX + mapOffsetX, startY + mapOffsetY, allImgs, g);
                    // A walk animation whose last frame has kind 2 loops; any other walk animation
                    // holds its last frame for the remaining steps.
                    if (walkSprite.isFinished() && walkSprite.getFrame(walkSprite.frameCount() - 1).getKind() == 2) {
                        walkSprite.rewind();
                    }
                } else {
                    walkSprite.drawFrameAt(walkSprite.frameCount() - 1, startX + mapOffsetX, startY + mapOffsetY, allImgs, g);
                }
                startX += stepX;
                startY += stepY;
                stepsLeft--;
            } else {
                endSprite.drawFrame(endX + mapOffsetX, endY + mapOffsetY, allImgs, g);
            }
            return endSprite.isFinished();
        } else {
            if (!walkSprite.isFinished()) {
                if (walkSprite.currentFrame().getKind() == 5) {
                    owner.moving = true;
                }
                if (walkSprite.currentFrame().getKind() == 6) {
                    owner.moving = false;
                }
                if ((walkSprite.currentFrame().getKind() == 7) && !revived) {
                    revived = true;
                    GameScreen game = GameScreen.getInstance();
                    // Only the local player's sprite sends packet 11029; the battle is told about
                    // every revived owner.
                    if (owner == game.player) {
                        cn.jalbevik.mgup.client.Packet pack = cn.jalbevik.mgup.client.GameController.newPacket(11029);
                        game.game.send(pack);
                    }
                    game.battle.handlePlayerRevived((CharacterData) owner);
                }
                walkSprite.drawFrame(startX + mapOffsetX, startY + mapOffsetY, allImgs, g);
            } else {
                endSprite.drawFrame(startX + mapOffsetX, startY + mapOffsetY, allImgs, g);
            }
            return endSprite != null ? endSprite.isFinished() : walkSprite.isFinished();
        }
    }
}

package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Screen of states 31 and 39, built at start-up. Nothing in the present source enters either
 * state (the battle code that would is missing). Its one piece of evidence is targetActor, the
 * actor carrying the pickable drop under the player, which MapLoader sets and clears, so both
 * show that target [inferred]; -7 or a tap returns to the world.
 */
public final class InfoScreen {
    public AnimatedSprite targetActor = null;

    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, 0, width, height, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        g.setColor(0);
        if (targetActor != null) {
            g.drawString(targetActor.name == null ? "" : targetActor.name, 10, 6, Graphics.TOP | Graphics.LEFT);
            g.drawString(new StringBuffer("Lv ").append(targetActor.level).toString(), 10, 6 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        Draw.drawSoftKeys(null, "\u041d\u0430\u0437\u0430\u0434", g);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            GameScreen.getInstance().changeState((byte) 30);
        }
    }

    public final void handleListKey(int key) {
        handleKey(key);
    }

    public final void handlePointer(int x, int y) {
        handleKey(-7);
    }
}

package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Screen of states 31 and 39, built at start-up. Nothing in the present source enters either
 * state (the battle code that would is missing). Its one piece of evidence is targetActor, the
 * actor carrying the pickable drop under the player, which MapLoader sets and clears. So 31 shows
 * that target and 39 lists the actors of the map by name [inferred]; -7 returns to the world.
 */
public final class InfoScreen {
    public AnimatedSprite targetActor = null;
    private int selected = 0;

    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, 0, width, height, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        g.setColor(0);
        if (GameScreen.getState() == 31) {
            if (targetActor != null) {
                g.drawString(targetActor.name == null ? "" : targetActor.name, 10, 6, Graphics.TOP | Graphics.LEFT);
                g.drawString(new StringBuffer("Lv ").append(targetActor.level).toString(), 10, 6 + Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            AnimatedSprite[] actors = namedActors();
            int rows = (height - 12) / Layout.lineHeight;
            int first = Math.max(0, selected - rows + 1);
            for (int i = first; i < actors.length && i < first + rows; i++) {
                int y = 6 + (i - first) * Layout.lineHeight;
                if (i == selected) {
                    Draw.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, g);
                    Draw.drawPointer(6, y + 3, g);
                }
                g.setColor(0);
                g.drawString(actors[i].name, 25, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        Draw.drawSoftKeys(null, "\u041d\u0430\u0437\u0430\u0434", g);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            GameScreen.getInstance().changeState((byte) 30);
        }
    }

    public final void handleListKey(int key) {
        switch (key) {
            case -1:
                if (selected > 0) {
                    selected--;
                }
                break;
            case -2:
                if (selected < namedActors().length - 1) {
                    selected++;
                }
                break;
            case -7:
                selected = 0;
                GameScreen.getInstance().changeState((byte) 30);
                break;
        }
    }

    /**
     * In the list (39) a tap selects the row under it; on the target panel (31) a tap goes back.
     * The soft keys arrive as -6/-7 from GameScreen.
     */
    public final void handlePointer(int x, int y) {
        if (GameScreen.getState() != 39) {
            handleKey(-7);
            return;
        }
        int rows = (GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6) - 12) / Layout.lineHeight;
        int row = Math.max(0, selected - rows + 1) + (y - 6) / Layout.lineHeight;
        if (y >= 6 && row < namedActors().length) {
            selected = row;
        }
    }

    /** The map's actors that have a name (MapLoader.actorSlots), in slot order. */
    private static AnimatedSprite[] namedActors() {
        MapLoader session = GameScreen.getInstance().session;
        int n = 0;
        for (int i = 0; session != null && session.actorSlots != null && i < session.actorSlots.length; i++) {
            if (session.actorSlots[i] != null && session.actorSlots[i].name != null) {
                n++;
            }
        }
        AnimatedSprite[] named = new AnimatedSprite[n];
        n = 0;
        for (int i = 0; n < named.length; i++) {
            if (session.actorSlots[i] != null && session.actorSlots[i].name != null) {
                named[n++] = session.actorSlots[i];
            }
        }
        return named;
    }
}

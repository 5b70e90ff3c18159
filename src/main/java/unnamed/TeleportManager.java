package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Navigation and teleport screen (state 49, GameScreen.teleportManager). Page 0 lists the maps
 * (20122), page 1 the NPCs (20203) and page 2 the monsters (20204) of the chosen map. OK on an NPC
 * or monster asks where it stands (10206 / 10508, answered by 20206 / BattleController
 * onMonsterFound) and the battle walks there. The left soft key teleports instead: 10207 [short
 * mapId] on page 0, 11019 [byte page, short mapId, short id] on pages 1 and 2; their replies
 * (20207 / 21019, MessageDispatcher) end in completeTeleport. The request codes are the reply's code
 * less 10000, as in every request/reply pair of the tree, and the list layouts are inferred: nothing
 * in the tree writes them.
 */
public final class TeleportManager {
    private byte page;
    private int mapIndex;
    private short[] mapIds;
    private String[] mapNames;
    private short[] ids;
    private String[] names;
    private int selected;
    private int top;
    private int[][] rows;

    public TeleportManager() {
        GameScreen.getInstance().game.send(GameController.newPacket(10122));
        BattleController.awaitingReply = true;
    }

    /** 20122: [byte n; n x (short mapId, String name)] */
    public final void handlePacket(Packet p) {
        BattleController.awaitingReply = false;
        mapIds = new short[p.readByte()];
        mapNames = new String[mapIds.length];
        for (int i = 0; i < mapIds.length; i++) {
            mapIds[i] = p.readShort();
            mapNames[i] = p.readString();
        }
        showPage((byte) 0);
    }

    /** 20203: NPCs of the chosen map, [byte n; n x (short id, String name)] */
    public final void handleReply(Packet p) {
        readList(p);
        showPage((byte) 1);
    }

    /** 20204: monsters of the chosen map, same layout as 20203 */
    public final void handleUpdate(Packet p) {
        readList(p);
        showPage((byte) 2);
    }

    /** 20206: where the chosen NPC stands, [byte result; on 0: short mapId, byte col, byte row] */
    public final void handleResult(Packet p) {
        BattleController.awaitingReply = false;
        GameScreen game = GameScreen.getInstance();
        if (p.readByte() == 0) {
            short map = p.readShort();
            byte col = p.readByte();
            game.teleportManager = null;
            game.changeState((byte) 30);
            game.battle.navigateTo(map, col, p.readByte());
        } else {
            game.messageBox.show(null, "Цель не найдена", (byte) 11);
        }
    }

    /**
     * Called when 20207 or 21019 reports success: the screen is dropped and the loading state
     * waits for the map change (20403). The callers have already cleared awaitingReply.
     */
    public static void completeTeleport() {
        GameScreen game = GameScreen.getInstance();
        game.teleportManager = null;
        game.battle.clearSelection();
        game.changeState((byte) 1);
    }

    private void readList(Packet p) {
        BattleController.awaitingReply = false;
        ids = new short[p.readByte()];
        names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = p.readShort();
            names[i] = p.readString();
        }
    }

    private void showPage(byte page) {
        this.page = page;
        selected = page == 0 ? mapIndex : 0;
        top = 0;
        rows = null;
    }

    private void request(int type, boolean withId) {
        Packet p = GameController.newPacket(type);
        if (withId) {
            p.writeByte(page);
        }
        p.writeShort(mapIds[mapIndex]);
        if (withId) {
            p.writeShort(ids[selected]);
        }
        GameScreen.getInstance().game.send(p);
        BattleController.awaitingReply = true;
    }

    public final void handleKey(int key) {
        if (BattleController.awaitingReply) {
            return;
        }
        GameScreen game = GameScreen.getInstance();
        int count = page == 0 ? (mapIds == null ? 0 : mapIds.length) : ids.length;
        switch (key) {
            case -1:
                if (selected > 0) {
                    selected--;
                }
                return;
            case -2:
                if (selected < count - 1) {
                    selected++;
                }
                return;
            case -3:
            case -4:
                // Left and right switch between the NPC and monster lists of the chosen map.
                if (page != 0) {
                    request(page == 1 ? 10204 : 10203, false);
                }
                return;
            case -5:
                if (count == 0) {
                    return;
                }
                if (page == 0) {
                    mapIndex = selected;
                    request(10203, false);
                } else {
                    request(page == 1 ? 10206 : 10508, true);
                    if (page == 2) {
                        // onMonsterFound (20508) takes over from here.
                        game.teleportManager = null;
                        game.changeState((byte) 30);
                    }
                }
                return;
            case -6:
                if (count == 0) {
                    return;
                }
                if (page == 0) {
                    mapIndex = selected;
                    request(10207, false);
                } else {
                    request(11019, true);
                }
                return;
            case -7:
                if (page != 0) {
                    showPage((byte) 0);
                    return;
                }
                game.teleportManager = null;
                game.changeState((byte) 30);
                return;
        }
    }

    /** A tap selects a row; a tap on the selected row acts like OK. */
    public final void handlePointer(int x, int y) {
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (Draw.inRect(x, y, rows[i][0], rows[i][1], rows[i][2], rows[i][3])) {
                if (selected == top + i) {
                    handleKey(-5);
                } else {
                    selected = top + i;
                }
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        int w = GameScreen.getScreenWidth();
        int h = GameScreen.getScreenHeight();
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, w, h);
        String[] list = page == 0 ? mapNames : names;
        Draw.drawTitle(page == 0 ? "Навигация" : mapNames[mapIndex] + (page == 1 ? " - NPC" : " - Монстры"), 0, 0, g);
        int y = ImageStore.titleBlank.getHeight() + 4;
        int visible = (h - y - ImageStore.menuWord2.getHeight() - 6) / Layout.lineHeight;
        if (list != null) {
            if (selected < top) {
                top = selected;
            } else if (selected >= top + visible) {
                top = selected - visible + 1;
            }
            if (rows == null) {
                rows = new int[Math.min(visible, list.length)][];
            }
            for (int i = 0; i < rows.length && top + i < list.length; i++) {
                rows[i] = new int[]{4, y, w - 8, Layout.lineHeight};
                if (top + i == selected) {
                    Draw.drawHighlight(4, y, w - 8, Layout.lineHeight, g);
                }
                Draw.drawText(list[top + i], 8, y + 1, 0xFFFFFF, g);
                y += Layout.lineHeight;
            }
        }
        Draw.drawSoftKeys("Телепорт", "Назад", g);
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, g);
        }
    }
}

/*
 * Turns menu choices, passed in as indexes, into screen actions. Some open an overlay menu with a
 * follow-up id. One builds a player list locally from the session's actor slots. The rest send a
 * request packet with no payload, keep it in pendingRequest, set BattleController.awaitingReply
 * and usually switch the screen state.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public final class SocialMenuController {
    /**
     * Holds the last request packet sent by any action here.
     */
    private Packet pendingRequest = null;
    public boolean refreshNeeded = false;
    public boolean busy;
    public boolean visible;
    public byte mode;
    public String caption = null;

    /**
     * Indexes 0 to 7 are handled; any other value does nothing.
     */
    public final void runMainAction(int i) {
        GameScreen s = GameScreen.getInstance();
        switch (i) {
            case 0:
                s.overlay.show(new String[]{"(1) \u041f\u0430\u0440\u044b",
                            "(2) \u043d\u0430\u0441\u0442\u0430\u0432\u043d\u0438\u0447\u0435\u0441\u0442\u0432\u043e"
                        },
                        (byte) 21, true, true);
                return;
            case 1:
                // Stops the current battle action before the list replaces the view.
                s.battle.stopAction();
                s.tradeScreen = new PlayerListPanel((byte) 0);
                AnimatedSprite[] units = GameScreen.getInstance().session.actorSlots;
                Vector vector = new Vector();
                for (int ii = 0; ii < units.length; ii++) {
                    // Keeps non-null slots of kind 1 that are not excluded; only those slots are
                    // cast to CharacterData.
                    if (units[ii] != null && units[ii].kind == 1
                            && !(((CharacterData) units[ii]).isExcluded())) {
                        vector.addElement(units[ii]);
                    }
                }
                // Copies the filtered vector into an array of exactly its size, keeping slot
                // order.
                s.tradeScreen.entries = new CharacterData[vector.size()];
                for (int i4 = 0; i4 < s.tradeScreen.entries.length; i4++) {
                    s.tradeScreen.entries[i4] = (CharacterData) vector.elementAt(i4);
                }
                s.changeState((byte) 47);
                return;
            case 2:
                // Cases 2 to 6 send a request and mark the game as waiting; case 4 keeps the
                // current state.
                pendingRequest = GameController.newPacket(10430);
                s.game.send(pendingRequest);
                BattleController.awaitingReply = true;
                s.changeState((byte) 42);
                return;
            case 3:
                pendingRequest = GameController.newPacket(10424);
                s.game.send(pendingRequest);
                BattleController.awaitingReply = true;
                s.changeState((byte) 45);
                return;
            case 4:
                pendingRequest = GameController.newPacket(10471);
                s.game.send(pendingRequest);
                BattleController.awaitingReply = true;
                return;
            case 5:
                // Cases 5 and 6 create the panel in mode 1 or 2 before sending, and they leave its
                // entries unset.
                s.tradeScreen = new PlayerListPanel((byte) 1);
                pendingRequest = GameController.newPacket(10483);
                s.game.send(pendingRequest);
                BattleController.awaitingReply = true;
                s.changeState((byte) 47);
                return;
            case 6:
                s.tradeScreen = new PlayerListPanel((byte) 2);
                pendingRequest = GameController.newPacket(10425);
                s.game.send(pendingRequest);
                BattleController.awaitingReply = true;
                s.changeState((byte) 47);
                return;
            case 7:
                // The mail menu: write (recipient list, overlay 23) or the inbox (10810).
                s.overlay.show(new String[]{"(1) \u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c",
                            "(2) \u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435"
                        },
                        (byte) 22, true, true);
                return;
        }
    }

    /**
     * Index 0 opens a three-option overlay with id 23, and index 1 requests 10810 and switches to
     * state 51; other indexes do nothing.
     */
    public final void runFriendAction(int i) {
        switch (i) {
            case 0:
                GameScreen.getInstance().overlay.show(new String[]{"\u0414\u0440\u0443\u0437\u044c\u044f",
                            "Gang",
                            "\u0414\u0440\u0443\u0433\u043e\u0439"
                        },
                        (byte) 23, true, true);
                return;
            case 1:
                pendingRequest = GameController.newPacket(10810);
                GameScreen.getInstance().game.send(pendingRequest);
                GameScreen.getInstance().changeState((byte) 51);
                BattleController.awaitingReply = true;
                return;
        }
    }

    /**
     * Index 0 sends the same 10424 request as main action 3, but it enters state 56 and sets
     * refreshNeeded.
     */
    public final void runMailAction(int i) {
        switch (i) {
            case 0:
                pendingRequest = GameController.newPacket(10424);
                GameScreen.getInstance().game.send(pendingRequest);
                BattleController.awaitingReply = true;
                refreshNeeded = true;
                GameScreen.getInstance().changeState((byte) 56);
                return;
            case 1:
                // Index 1 hands over to the clan screen in mode 3 and marks that screen, not
                // BattleController, as waiting.
                GameScreen.getInstance().getClanScreen().open((byte) 3);
                GameScreen.getInstance().getClanScreen().awaitingReply = true;
                return;
            case 2:
                // Index 2 opens the text input with mode 6 and a three-slot array whose entries
                // start null.
                GameScreen.getInstance().game.ui.configure(
                        "\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f",
                        (byte) 6, new String[3]);
                return;
        }
    }
}

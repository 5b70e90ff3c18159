/*
 * Buffers server packets in arrival order and, when dispatchPending runs, takes them from the
 * front and routes each one by its numeric type to a handler on the GameScreen singleton or to a
 * static handler on another class. A few types are handled inline here: they read a result byte
 * and pick a fixed message, fill in an NPC sprite, add or remove a map actor, leave a ghost copy
 * of the player after a revive, or build and send a reply packet. The budget field limits how many
 * packets one or more dispatchPending calls may handle until resetBudget restores it to 30. Once
 * the budget is spent, each call handles only one packet.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.GameController;

import java.util.Vector;

import unnamed.AnimationParser;
import unnamed.AnimatedSprite;
import unnamed.BattleController;
import unnamed.ChatPanel;
import unnamed.FriendListScreen;
import unnamed.ImageStore;
import unnamed.MapLoader;
import unnamed.MessageQueue;
import unnamed.OptionsMenu;
import unnamed.PlayerListPanel;
import unnamed.CharacterData;
import unnamed.SocialMenuController;
import unnamed.SpriteObject;
import unnamed.TeamPanel;
import unnamed.TeleportManager;
import unnamed.WarehouseScreen;

public final class MessageDispatcher {
   /**
    * Set only in enqueue and not lowered when dispatchPending removes packets, so it holds the
    * queue length as of the most recent enqueue, not the current length.
    */
   public int queueSize;
   // number of packets that may still be handled before resetBudget() is called
   private int budget;
   /**
    * Holds only Packet objects, since enqueue is the only place that adds to it, so the cast in
    * dispatchPending cannot fail; index 0 is always the oldest pending packet.
    */
   private Vector queue;

   /**
    * Starts with an empty queue and the full budget of 30, the same value resetBudget restores.
    */
   public MessageDispatcher() {
      this.queueSize = 0;
      this.budget = 30;
      this.queue = new Vector();
   }

   /**
    * Appending at the end and removing from index 0 in dispatchPending gives first-in, first-out
    * handling, so packets are processed in the order they were enqueued.
    */
   public final void enqueue(Packet packet) {
      this.queue.addElement(packet);
      this.queueSize = this.queue.size();
   }

   /**
    * Handles queued packets until the queue is empty or the budget is used up. The emptiness test
    * is at the top of the loop but the budget test is only at the bottom, so a call with packets
    * waiting always handles at least one. Example: budget 30 and 45 queued packets handle 30 and
    * leave 15 with budget 0; a second call without resetBudget handles one more and leaves budget
    * at -1; after resetBudget the next call handles 30.
    */
   public final void dispatchPending() {
      do {
         // An empty queue returns before anything is read or the budget is touched, so calling
         // this with nothing pending costs no budget.
         if(this.queue.size() == 0) {
            return;
         }

         // The singleton is fetched again for every packet, and each handler below reads its
         // screen fields at the moment it runs, so earlier packets in the same call can change
         // what later ones act on.
         GameScreen gameScreen = GameScreen.getInstance();
         Packet packet = (Packet)this.queue.elementAt(0);
         // The packet is removed before its handler runs; if a handler throws, the exception
         // leaves this method with the packet already gone, and the reset and budget decrement at
         // the end of the loop are skipped for it.
         this.queue.removeElementAt(0);
         // Every case ends with break, which leaves only the switch, so each path, including the
         // early breaks inside if blocks, still reaches packet.reset() and the budget decrement
         // below.
         switch(packet.getType()) {
         case 20001:
            // 20001 goes through getScreen(), while 20002 and 20003 read the screen field directly
            // and so act on whatever that field holds at the time.
            gameScreen.getScreen().loadRoles(packet);
            break;
         case 20002:
            gameScreen.screen.onRoleCreated(packet);
            break;
         case 20003:
            gameScreen.screen.onRoleDeleted(packet);
            break;
         case 20004:
            gameScreen.session.onPlayerSpeak(packet);
            break;
         case 20006:
            gameScreen.session.onActorDropped(packet);
            break;
         case 20007:
            // The actor id is passed as read from the packet, unlike 20615 below, where removal
            // uses the negated id.
            gameScreen.session.removeActor(packet.readShort());
            break;
         case 20008:
            gameScreen.session.onActorsLoaded(packet);
            break;
         case 20010:
            gameScreen.session.onMonstersAdded(packet);
            break;
         case 20012:
            // A result byte of 1 sends a new packet of type 10001 back through the game; any other
            // value shows a fixed message in style 11 and sends nothing.
            if(packet.readByte() == 1) {
               Packet login = GameController.newPacket(10001);
               // Both values are cast to int before writing, so if the fields are wider types,
               // only their low 32 bits go into the reply.
               login.writeInt((int)gameScreen.game.sessionId);
               login.writeInt((int)gameScreen.game.itemId);
               gameScreen.game.send(login);
               break;
            }
            gameScreen.messageBox.show(null, "\u041a \u0441\u043e\u0436\u0430\u043b\u0435\u043d\u0438\u044e, \u044d\u0442\u0430 \u0444\u0443\u043d\u043a\u0446\u0438\u044f \u0432 \u0434\u0430\u043d\u043d\u044b\u0439 \u043c\u043e\u043c\u0435\u043d\u0442 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0438\u0445 \u0432\u0440\u0443\u0447\u043d\u0443\u044e!", (byte)11);
            break;
         case 20013:
            gameScreen.battle.showRoleNameResult(packet);
            break;
         case 20014:
            gameScreen.battle.setCardName(packet);
            break;
         case 20015:
            // battle.showResult is shared by 20015, 20107, 20116, 20119, 20464, 20476, 20489,
            // 20495, 20497, 20617, 20712 and 21014; any change to its parsing affects all of those
            // types.
            gameScreen.battle.showResult(packet);
            break;
         case 20101:
            gameScreen.getCoverScreen().onResponse(packet);
            break;
         case 20102:
            MapLoader npcSession = gameScreen.session;
            short npcId = packet.readShort();
            SpriteObject npc;
            // Actors are looked up by the decimal text of the id, so id 42 looks up the key "42";
            // the StringBuffer wrapper gives the same text as String.valueOf alone.
            if((npc = (SpriteObject)npcSession.actors.get(new StringBuffer(String.valueOf(npcId)).toString())) != null) {
               npc.name = packet.readString();
               npc.icon = ImageStore.createImage(packet.readBytes());
               npc.animation = AnimationParser.parse(packet.readBytes());
               // Masking with 255 keeps the type in 0..255, so a raw byte of -1 is stored as 255
               // rather than -1.
               npc.type = (short)(packet.readByte() & 255);
               break;
            }
            // When no actor has that id, the rest of the packet is left unread and only a console
            // line with the id is printed.
            System.out.println(new StringBuffer("\n\n\n\n\n\n \u041a\u0430\u043a\u0430\u044f \u043f\u0442\u0438\u0446\u0430 NPC, \u043d\u0430\u0439\u0442\u0438 \u0430\u0445:").append(npcId).toString());
            break;
         case 20103:
            gameScreen.session.onNpcStates(packet);
            break;
         case 20104:
            // The team data is loaded before the state change, so the new state 65 finds the
            // ranking screen already filled.
            gameScreen.getRankingScreen().loadTeams(packet);
            gameScreen.changeState((byte)65);
            break;
         case 20105:
            // 20105 reads nothing from the packet; only the state change happens.
            gameScreen.changeState((byte)59);
            break;
         case 20106:
            gameScreen.getMenuScreen().handlePacket(packet);
            break;
         case 20107:
            gameScreen.battle.showResult(packet);
            break;
         case 20109:
            gameScreen.getMallScreen().applySessionPacket(packet);
            break;
         case 20110:
            // requestShop takes no packet, so this type is acted on by its arrival alone.
            gameScreen.getUpgradeScreen().requestShop();
            break;
         case 20111:
            gameScreen.warehouseScreen = null;
            // Any previous popup screen is replaced by a new warehouse screen. Later warehouseScreen
            // cases (20477, 20482, 20719–20724, 21017, and 20902 outside state 44) act on whatever
            // popup is current.
            gameScreen.warehouseScreen = new WarehouseScreen((byte)0);
            break;
         case 20112:
            gameScreen.getRewardScreen().open();
            break;
         case 20113:
            gameScreen.getCraftScreen().requestRefine();
            break;
         case 20115:
            gameScreen.battle.onPlayerEnter(packet);
            break;
         case 20116:
            gameScreen.battle.showResult(packet);
            break;
         case 20117:
            // The value returned by getClanScreen() is discarded; the shared awaitingReply flag is
            // cleared before the result byte is even read, so it is cleared for every result code.
            gameScreen.getClanScreen();
            BattleController.awaitingReply = false;
            byte registerResult = packet.readByte();
            String registerText = null;
            // Result codes 0 to 6 each pick a fixed message; any other code leaves registerText
            // null.
            switch(registerResult) {
            case 0:
               registerText = "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u043f\u0440\u043e\u0448\u043b\u043e ...";
               break;
            case 1:
               registerText = "\u0412\u044b \u0435\u0449\u0435 \u043d\u0435 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u043b\u0441\u044f \u043d\u0438 \u043a \u0431\u0430\u043d\u0434\u0435";
               break;
            case 2:
               registerText = "\u0412\u044b \u043d\u0435 Bangzhu \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u044d\u0442\u0443 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e";
               break;
            case 3:
               registerText = "\u0412\u044b \u0437\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u044b \u0432 \u0434\u0440\u0443\u0433\u0438\u0445 \u0433\u043e\u0440\u043e\u0434\u0430\u0445 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u0432\u043e\u0439\u043d\u044b, \u043d\u0435 \u043f\u043e\u0437\u0432\u043e\u043b\u0438\u043b\u0438 \u0432 \u0442\u043e \u0436\u0435 \u0432\u0440\u0435\u043c\u044f \u043f\u0440\u0438\u043d\u044f\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u0438\u0435 \u0432 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u0438\u0445";
               break;
            case 4:
               registerText = "\u0411\u044b\u043b\u0438 \u043f\u0435\u0440\u0432\u043e\u0439 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u0438, \u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u0440\u0430\u0437.";
               break;
            case 5:
               registerText = "\u041a \u0441\u043e\u0436\u0430\u043b\u0435\u043d\u0438\u044e, Guibang \u043d\u0435 \u0438\u043c\u0435\u044e\u0442 \u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433, \u0447\u0442\u043e\u0431\u044b \u0443\u0447\u0430\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u0432 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u0435 \u0432\u043e\u0439\u043d\u044b.";
               break;
            case 6:
               registerText = "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c, \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u043e, \u043e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u043a \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0439 \u0432\u043e\u0439\u043d\u0435 \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0435.";
               break;
            default:
               break;
            }

            // With an unknown result code no box is shown, but the flag above has already been
            // cleared.
            if(registerText != null) {
               GameScreen.getInstance().messageBox.show(null, registerText, (byte)11);
            }
            break;
         case 20118:
            gameScreen.battle.onViewUpdate(packet);
            break;
         case 20119:
            gameScreen.battle.showResult(packet);
            break;
         case 20120:
            gameScreen.battle.toggleIllusion(packet);
            break;
         case 20121:
            gameScreen.session.onNpcVisibility(packet);
            break;
         case 20122:
            gameScreen.getTeleportManager().handlePacket(packet);
            break;
         case 20201:
            gameScreen.getArenaScreen().handlePacket(packet);
            break;
         case 20202:
            gameScreen.battle.handleRoadUpdate(packet);
            break;
         case 20203:
            gameScreen.getTeleportManager().handleReply(packet);
            break;
         case 20204:
            gameScreen.getTeleportManager().handleUpdate(packet);
            break;
         case 20205:
            gameScreen.battle.handleMoveResultAndPop(packet);
            break;
         case 20206:
            gameScreen.getTeleportManager().handleResult(packet);
            break;
         case 20207:
            // The result of getTeleportManager() is unused here. The flag is cleared first, then
            // the byte decides: 0 shows one message and then still falls through to
            // completeTeleport, 2 shows another message and returns without completing, and every
            // other value, such as 1 or 3, completes with no message.
            gameScreen.getTeleportManager();
            BattleController.awaitingReply = false;
            byte mapResult;
            if((mapResult = packet.readByte()) == 0) {
               GameScreen.getInstance().messageBox.show(null, "\u0412\u044b \u0438\u043c\u0435\u0435\u0442\u0435 \u0432 \u044d\u0442\u043e\u0439 \u043a\u0430\u0440\u0442\u0435", (byte)11);
            }
            // This second test is separate from the one above, so a 0 result does not stop here
            // and reaches completeTeleport.
            if(mapResult == 2) {
               GameScreen.getInstance().messageBox.show(null, "\u041a\u0430\u0440\u0442\u0430 \u0435\u0449\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u044b", (byte)11);
               break;
            }
            TeleportManager.completeTeleport();
            break;
         case 20208:
            gameScreen.getMallScreen().handleServerPacket(packet);
            break;
         case 20209:
            gameScreen.battle.handleSpawn(packet);
            break;
         case 20210:
            // Each 20210 builds a new panel, dropping any earlier one. Types 20211, 20215, 20423,
            // 20425, 20483, 20484 and 20485 then call tradeScreen as it stands, without a null
            // check.
            gameScreen.tradeScreen = new PlayerListPanel((byte)3);
            // Unlike most inline cases here, this one sets the shared awaitingReply flag to true
            // rather than clearing it.
            BattleController.awaitingReply = true;
            gameScreen.tradeScreen.readFriendList(packet);
            break;
         case 20211:
            // The panel is used as-is; if tradeScreen is null here, a NullPointerException leaves
            // dispatchPending.
            gameScreen.tradeScreen.handleErrorCode(packet);
            break;
         case 20213:
            gameScreen.game.ui.configure("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 Sentai", (byte)14, null);
            break;
         case 20214:
            gameScreen.getTeleportManager();
            BattleController.awaitingReply = false;
            byte giftResult;
            // The result byte is read once and kept, because the default branch prints it.
            switch(giftResult = packet.readByte()) {
            case 0:
               // An int is read only on result 0 and appended between two fixed strings; results 1
               // and others read nothing more.
               GameScreen.getInstance().messageBox.show(null, new StringBuffer("\u041f\u043e\u0434\u0430\u0440\u043e\u0447\u043d\u044b\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e, \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435").append(packet.readInt()).append("\u041e\u043f\u044b\u0442 \u0432 \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0438.").toString(), (byte)11);
               break;
            case 1:
               GameScreen.getInstance().messageBox.show(null, "\u041f\u043e\u0434\u0430\u0440\u043e\u0447\u043d\u044b\u0435 \u041e\u0448\u0438\u0431\u043a\u0430: \u0432\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0434\u0430\u0440 \u044e\u0440\u0438\u0434\u0438\u0447\u0435\u0441\u043a\u0438\u043c \u043b\u0438\u0446\u0430\u043c.", (byte)11);
               break;
            default:
               // The byte is appended as a signed number, so a raw value of 0xC8 is shown as -56.
               GameScreen.getInstance().messageBox.show(null, new StringBuffer("\u041f\u043e\u0434\u0430\u0440\u043e\u0447\u043d\u044b\u0435 \u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0422\u0438\u043f:").append(giftResult).toString(), (byte)11);
               break;
            }
            break;
         case 20215:
            gameScreen.tradeScreen.readRankList(packet);
            break;
         case 20304:
            gameScreen.session.onBaseMapData(packet);
            break;
         case 20305:
            gameScreen.session.onMapIndexData(packet);
            break;
         case 20306:
            gameScreen.session.onDecoImages(packet);
            break;
         case 20307:
            gameScreen.session.onDecoIndexData(packet);
            break;
         case 20309:
            gameScreen.loadServerAssets(packet);
            break;
         case 20401:
            // 20401 and 20402 pass mode 0, while 20503 and 20504 send the same two readers mode 1.
            gameScreen.battle.readPending(packet, (byte)0);
            break;
         case 20402:
            gameScreen.battle.readPendingData(packet, (byte)0);
            break;
         case 20403:
            gameScreen.battle.loadMap(packet, false);
            break;
         case 20405:
            gameScreen.battle.handleActorSpawn(packet);
            break;
         case 20406:
            gameScreen.battle.handleHpUpdate(packet);
            break;
         case 20407:
            // The character panel is checked for null here, but 20408 below calls it without a
            // check.
            if(gameScreen.characterPanel != null) {
               gameScreen.characterPanel.loadStats(packet);
            }
            break;
         case 20408:
            // No null check, unlike 20407 just above.
            gameScreen.characterPanel.applyServerUpdate(packet);
            break;
         case 20409:
            gameScreen.getSkillPanel().applySkillSync(packet);
            break;
         case 20410:
            gameScreen.getSkillPanel().onLearnResult(packet);
            break;
         case 20411:
            gameScreen.getSkillPanel().onPracticeResult(packet);
            break;
         case 20412:
            gameScreen.getBagScreen().loadData(packet);
            break;
         case 20413:
            // 20413, 20414 and 20415 all skip the packet when no event screen exists.
            if(gameScreen.eventScreen != null) {
               gameScreen.eventScreen.loadItems(packet);
            }
            break;
         case 20414:
            if(gameScreen.eventScreen != null) {
               gameScreen.eventScreen.loadShopList(packet);
            }
            break;
         case 20415:
            if(gameScreen.eventScreen != null) {
               gameScreen.eventScreen.onUpgradeResult(packet);
            }
            break;
         case 20417:
            FriendListScreen.onResult(packet);
            break;
         case 20418:
            // 20418 and 20419 share one handler, told apart only by the 0 or 1 argument.
            gameScreen.battle.handleStatUpdate(packet, 0);
            break;
         case 20419:
            gameScreen.battle.handleStatUpdate(packet, 1);
            break;
         case 20420:
            // The title is fixed, the body is a string taken from the packet, and the box uses
            // style 19 rather than the 11 used by most failure messages in this switch.
            GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", packet.readString(), (byte)19);
            break;
         case 20421:
            // 20421 and 20424 share applyUpdate, differing only in the mode argument 1 or 2.
            gameScreen.getFriendListScreen().applyUpdate(packet, 1);
            break;
         case 20422:
            // Static handler, so it runs without touching the GameScreen instance.
            ChatPanel.showShieldError(packet);
            break;
         case 20423:
            gameScreen.tradeScreen.handleRoleUpdate(packet);
            break;
         case 20424:
            gameScreen.getFriendListScreen().applyUpdate(packet, 2);
            break;
         case 20425:
            gameScreen.tradeScreen.readEnemyList(packet);
            break;
         case 20426:
            // 20426, 20428 and 20429 all go to the same static receiver, which tells them apart,
            // if at all, only from the packet's own contents.
            TeamPanel.receiveInvitation(packet);
            break;
         case 20428:
            TeamPanel.receiveInvitation(packet);
            break;
         case 20429:
            TeamPanel.receiveInvitation(packet);
            break;
         case 20430:
            gameScreen.getDungeonScreen().readServerInfo(packet);
            break;
         case 20431:
            // Types 20431 to 20442 pass a second argument that does not follow the type order:
            // 20431→1, 20432→2, 20433→8, 20434→10, 20435→9, 20436→3, 20437→4, 20438→5, 20440→6,
            // 20441→7, 20442→0. Adding or moving a case requires checking this table.
            gameScreen.getDungeonScreen().updateClan(packet, (byte)1);
            break;
         case 20432:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)2);
            break;
         case 20433:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)8);
            break;
         case 20434:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)10);
            break;
         case 20435:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)9);
            break;
         case 20436:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)3);
            break;
         case 20437:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)4);
            break;
         case 20438:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)5);
            break;
         case 20439:
            // 20439, in the middle of the updateClan range, goes to a different method instead.
            gameScreen.getDungeonScreen().processClanPacket(packet);
            break;
         case 20440:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)6);
            break;
         case 20441:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)7);
            break;
         case 20442:
            gameScreen.getDungeonScreen().updateClan(packet, (byte)0);
            break;
         case 20443:
            gameScreen.getInventoryScreen().loadData(packet);
            break;
         case 20445:
            gameScreen.battle.addEnergy(packet);
            break;
         case 20446:
            gameScreen.getGuildScreen().handleMemberList(packet);
            break;
         case 20447:
            gameScreen.getGuildScreen().handleApplyToMaster(packet);
            break;
         case 20448:
            gameScreen.getGuildScreen().handleRecruitApprentice(packet);
            break;
         case 20449:
            gameScreen.getGuildScreen().handleLeaveMaster(packet);
            break;
         case 20450:
            gameScreen.getGuildScreen().handleExpelApprentice(packet);
            break;
         case 20451:
            gameScreen.battle.updatePlayerStats(packet);
            break;
         case 20452:
            // 20452-20455 go to the four remaining master/apprentice readers in the order they
            // stand in MasterApprenticeScreen; nothing in the client fixes the pairing.
            gameScreen.getGuildScreen().handleRecruitReply(packet);
            break;
         case 20453:
            gameScreen.getGuildScreen().handleRecruitMessage(packet);
            break;
         case 20454:
            gameScreen.getGuildScreen().handleApplyReply(packet);
            break;
         case 20455:
            gameScreen.getGuildScreen().handleApplyMessage(packet);
            break;
         case 20457:
            gameScreen.getRankingScreen().handleResult(packet);
            break;
         case 20458:
            gameScreen.getRankingScreen();
            byte teamResult;
            // The result byte picks one of three fixed texts, all posted under the same id 40430;
            // any other value only prints to the console.
            if((teamResult = packet.readByte()) == 0) {
               GameScreen.getInstance().battle.addMessage(40430, "\u041a\u0430\u043f\u0438\u0442\u0430\u043d \u0441\u043e\u0433\u043b\u0430\u0441\u0438\u043b\u0441\u044f \u043d\u0430 \u0432\u0430\u0448 \u0437\u0430\u043f\u0440\u043e\u0441");
            } else if(teamResult == 1) {
               GameScreen.getInstance().battle.addMessage(40430, "\u041a\u0430\u043f\u0438\u0442\u0430\u043d \u043e\u0442\u043a\u043b\u043e\u043d\u0438\u043b \u0432\u0430\u0448 \u0437\u0430\u043f\u0440\u043e\u0441");
            } else if(teamResult == 2) {
               GameScreen.getInstance().battle.addMessage(40430, "\u0414\u0440\u0443\u0433\u0430\u044f \u0441\u0442\u043e\u0440\u043e\u043d\u0430 \u043e\u0442\u043a\u0430\u0437\u0430\u043b\u0430\u0441\u044c \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0432\u0430\u0448\u0435\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u0435");
            } else {
               // An unknown result shows nothing to the player.
               System.out.println("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442 \u0442\u0438\u043f\u0430 \u0432\u043e\u0437\u0432\u0440\u0430\u0442\u0430");
            }
            break;
         case 20459:
            // On failure (0) a second string is read and shown under a fixed title; on success
            // nothing more is read.
            if(packet.readByte() == 0) {
               gameScreen.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0431\u0430\u043d\u0434\u0443", packet.readString(), (byte)11);
            } else {
               gameScreen.messageBox.show(null, "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c: \u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u044b\u0445 \u0431\u0430\u043d\u0434\u0430!", (byte)19);
            }
            break;
         case 20461:
            gameScreen.getClanScreen().onListReceived(packet, 1);
            break;
         case 20462:
            gameScreen.getClanScreen().onDescriptionReceived(packet);
            break;
         case 20463:
            gameScreen.getClanScreen();
            // The result of getClanScreen() is not used; the message box comes from the instance
            // fetched here.
            GameScreen joinScreen = GameScreen.getInstance();
            // Codes 0 to 3 show refusals in style 11, code 4 shows a notice in style 19, and any
            // other code shows nothing.
            switch(packet.readByte()) {
            case 0:
               joinScreen.messageBox.show("\u041e\u0442\u043a\u0430\u0437 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0431\u0430\u043d\u0434\u0430\u043c", "\u0412\u044b \u0432\u043e\u0448\u043b\u0438 \u0432 \u0434\u0440\u0443\u0433\u0438\u0435 \u0433\u0440\u0443\u043f\u043f\u0438\u0440\u043e\u0432\u043a\u0438.", (byte)11);
               break;
            case 1:
               joinScreen.messageBox.show("\u041e\u0442\u043a\u0430\u0437 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0431\u0430\u043d\u0434\u0430\u043c", "\u042d\u0442\u0430 \u0431\u0430\u043d\u0434\u0430 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \u0438\u043b\u0438 \u0431\u044b\u043b\u0430 \u0440\u0430\u0441\u043f\u0443\u0449\u0435\u043d\u0430.", (byte)11);
               break;
            case 2:
               joinScreen.messageBox.show("\u041e\u0442\u043a\u0430\u0437 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0431\u0430\u043d\u0434\u0430\u043c", "\u0411\u0430\u043d\u0434\u0430 \u0442\u0435\u043f\u0435\u0440\u044c \u043f\u043e\u043b\u043d\u043e\u043f\u0440\u0430\u0432\u043d\u044b\u043c \u0447\u043b\u0435\u043d\u043e\u043c.", (byte)11);
               break;
            case 3:
               joinScreen.messageBox.show("\u041e\u0442\u043a\u0430\u0437 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0431\u0430\u043d\u0434\u0430\u043c", "\u0412\u043b\u0430\u0434\u0435\u043b\u044c\u0446\u044b \u0438 \u0437\u0430\u043c\u0435\u0441\u0442\u0438\u0442\u0435\u043b\u0435\u0439 Bang Bang Bang \u0427\u0436\u0443 \u043d\u0435 \u0432 \u0441\u0435\u0442\u0438, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435", (byte)11);
               break;
            case 4:
               joinScreen.messageBox.show(null, "\u041f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0431\u044b\u043b\u0430 \u0432\u044b\u0434\u0430\u043d\u0430 \u0434\u043e Bangzhu \u0440\u0435\u0432\u0438\u0437\u0438\u0438.", (byte)19);
               break;
            default:
               break;
            }

            // The flag is cleared after the message, for every result code including unknown ones.
            BattleController.awaitingReply = false;
            break;
         case 20464:
            gameScreen.battle.showResult(packet);
            break;
         case 20465:
            gameScreen.getClanScreen().onAppointViceResult(packet);
            break;
         case 20466:
            gameScreen.getClanScreen().onRemoveViceResult(packet);
            break;
         case 20467:
            gameScreen.getClanScreen().onKickResult(packet);
            break;
         case 20468:
            gameScreen.getClanScreen();
            // Unlike 20463, this case leaves BattleController.awaitingReply unchanged.
            GameScreen leaveScreen = GameScreen.getInstance();
            // On success the state changes to 30 and clanScreen is set to null. On failure both
            // are left as they were.
            if(packet.readBoolean()) {
               leaveScreen.messageBox.show(null, "\u0412\u044b \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0432\u044b\u0445\u043e\u0434\u0443, \u0433\u0434\u0435 \u0431\u0430\u043d\u0434\u044b.", (byte)19);
               leaveScreen.changeState((byte)30);
               leaveScreen.clanScreen = null;
            } else {
               leaveScreen.messageBox.show(null, "\u041a \u0441\u043e\u0436\u0430\u043b\u0435\u043d\u0438\u044e, \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437 \u043f\u043e\u0437\u0436\u0435.", (byte)19);
            }
            break;
         case 20469:
            gameScreen.getClanScreen().onListReceived(packet, 2);
            break;
         case 20470:
            gameScreen.getClanScreen().onVoteResult(packet);
            break;
         case 20471:
            // The profile screen is used without a null check.
            SocialMenuController profile = gameScreen.profileScreen;
            profile.busy = packet.readBoolean();
            if(profile.busy) {
               profile.mode = packet.readByte();
               profile.visible = packet.readBoolean();
               // Masking with 0xffff reads the short as unsigned, so a raw -1 is shown as 65535 in
               // the caption.
               profile.caption = new StringBuffer("\u0412\u043a\u043b\u0430\u0434 \u0432 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0432\u0430\u0448\u0435\u0439 \u0431\u0430\u043d\u0434\u044b \u042f6").append(packet.readShort() & 0xffff).append("\u03a8").toString();
            } else {
               // When the flag is false, only mode and visible are reset; caption keeps its
               // previous value.
               profile.mode = 0;
               profile.visible = false;
            }

            // The options are shown whether or not the flag above was set.
            String[] gangItems = {"(1) \u0432\u043a\u043b\u0430\u0434 \u0432", "(2) Gang \u0441\u043f\u0438\u0441\u043e\u043a", "(3) \u0447\u043b\u0435\u043d\u043e\u0432 \u0431\u0430\u043d\u0434\u044b", "(4) \u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0431\u0430\u043d\u0434\u0430", "(5) \u0433\u043e\u043b\u043e\u0441\u043e\u0432\u0430\u043d\u0438\u0435", "(6) \u0421\u043e\u0437\u0434\u0430\u0442\u044c"};
            // The overlay is shown in style 34 with the six fixed items, and the flag is cleared
            // afterward.
            GameScreen.getInstance().overlay.show(gangItems, (byte)34, true, false);
            BattleController.awaitingReply = false;
            break;
         case 20472:
            gameScreen.getClanScreen().onAppointLeaderResult(packet);
            break;
         case 20475:
            gameScreen.getClanScreen().onCandidatesReceived(packet);
            break;
         case 20476:
            gameScreen.battle.showResult(packet);
            break;
         case 20477:
            gameScreen.warehouseScreen.loadBackpack(packet);
            break;
         case 20478:
            gameScreen.battle.handleSkillReply(packet);
            break;
         case 20479:
            gameScreen.battle.handleMemberLeft(packet);
            break;
         case 20480:
            gameScreen.getClanScreen().onSearchResult(packet);
            break;
         case 20482:
            gameScreen.warehouseScreen.onRemoveResult(packet);
            break;
         case 20483:
            gameScreen.tradeScreen.readBlacklist(packet);
            break;
         case 20484:
            gameScreen.tradeScreen.handleRoleUpdate(packet);
            break;
         case 20485:
            gameScreen.tradeScreen.handleEyeResult(packet);
            break;
         case 20488:
            gameScreen.battle.showNotice(packet);
            break;
         case 20489:
            gameScreen.battle.showResult(packet);
            break;
         case 20491:
            gameScreen.battle.handlePacket(packet);
            break;
         case 20492:
            gameScreen.readPlayerStats(packet);
            break;
         case 20494:
            gameScreen.battle.readState(packet);
            break;
         case 20495:
            gameScreen.battle.showResult(packet);
            break;
         case 20497:
            gameScreen.battle.showResult(packet);
            break;
         case 20499:
            // itemScreen is used directly here, as in 20709, 20710, 20725, 21018 and 20717 in
            // state 34; only 20711 tests it for null first.
            gameScreen.itemScreen.applyCookResult(packet);
            break;
         case 20501:
            gameScreen.session.onMapObjectImages(packet);
            break;
         case 20502:
            gameScreen.session.onActorAdded(packet);
            break;
         case 20503:
            gameScreen.battle.readPending(packet, (byte)1);
            break;
         case 20504:
            gameScreen.battle.readPendingData(packet, (byte)1);
            break;
         case 20505:
            gameScreen.battle.onCollectResult(packet);
            break;
         case 20506:
            gameScreen.battle.onPickupResult(packet);
            break;
         case 20507:
            gameScreen.session.onSpawnAdded(packet);
            break;
         case 20508:
            gameScreen.battle.onMonsterFound(packet);
            break;
         case 20601:
            // The false argument sets the mode of the shared attack-result reader for this type.
            gameScreen.battle.handleAttackResult(packet, false);
            break;
         case 20602:
            gameScreen.battle.handleSkillResult(packet);
            break;
         case 20603:
            gameScreen.battle.handleMoveResult(packet);
            break;
         case 20604:
            // 20604 and 20606 share addEntries, told apart only by 0 or 1.
            gameScreen.battle.addEntries(packet, (byte)0);
            break;
         case 20605:
            gameScreen.battle.handleBleedDamage(packet);
            break;
         case 20606:
            gameScreen.battle.addEntries(packet, (byte)1);
            break;
         case 20607:
            gameScreen.battle.applyEffect(packet);
            break;
         case 20608:
            gameScreen.battle.handlePlayerDied(packet);
            break;
         case 20609:
            gameScreen.battle.handleMonsterDied(packet);
            break;
         case 20610:
            gameScreen.battle.handleMonsterLeft(packet);
            break;
         case 20611:
            gameScreen.battle.clearSkillPending(packet);
            break;
         case 20612:
            gameScreen.battle.updateBuffs(packet);
            break;
         case 20613:
            // The HUD screen is dropped, the battle is unlocked and the reply flag is cleared on
            // every revive, including on dungeon maps.
            GameScreen reviveScreen = GameScreen.getInstance();
            reviveScreen.hudScreen = null;
            reviveScreen.battle.locked = false;
            BattleController.awaitingReply = false;
            // On a dungeon map nothing after this point runs, and the packet is left unread.
            if(!reviveScreen.session.isDungeonMap()) {
               reviveScreen.battle.loadGhostImages();
               reviveScreen.player.state = 0;
               // leave a copy of the player behind on the current map
               AnimatedSprite ghost = GameScreen.copyPlayer(reviveScreen.player);
               // The ghost's hp is set to the negated player hp, the same negative convention
               // 20615 uses when adding actors.
               ghost.hp = (short)(-reviveScreen.player.hp);
               ghost.state = 4;
               reviveScreen.battle.partner = (CharacterData)ghost;
               // The current map id is recorded before the target map id is read, so it holds the
               // map the player is leaving.
               reviveScreen.battle.selectedId2 = reviveScreen.session.mapId;
               // The partner, the saved map id and state 30 are set before the map test, so both
               // branches below keep them.
               reviveScreen.changeState((byte)30);
               // The boolean is read only to move past it.
               packet.readBoolean();
               short targetMapId = packet.readShort();
               // Only a revive on the same map adds the ghost to the session; a move to another
               // map drops it.
               if(reviveScreen.session.mapId == targetMapId) {
                  ghost.updatePosition();
                  reviveScreen.session.addActor(ghost);
                  // The ghost was copied before these new tile values are read, so it stays at the
                  // player's old spot while the player moves.
                  reviveScreen.player.tileCol = packet.readByte();
                  reviveScreen.player.tileRow = packet.readByte();
                  reviveScreen.player.updatePosition();
                  reviveScreen.battle.initScene();
                  // One byte is skipped before the delay is read.
                  packet.readByte();
                  // The short is a count of seconds: 10 gives a timestamp 10,000 ms after now, and
                  // the largest short, 32767, times 1000 still fits in an int.
                  reviveScreen.battle.timestamp = System.currentTimeMillis() + packet.readShort() * 1000;
                  break;
               }
               System.out.println("---\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u044e\u0442\u0441\u044f \u043a\u0430\u0440\u0442\u0430---");
               // The boolean and map id have already been read here, so the packet is rewound
               // before loadMap is given it, with true as its second argument, unlike 20403.
               packet.rewind();
               reviveScreen.battle.loadMap(packet, true);
            }
            break;
         case 20614:
            gameScreen.battle.applyStatusUpdate(packet);
            break;
         case 20615:
            MapLoader actorSession = gameScreen.session;
            // A trailing byte of 0 adds an actor built from the fields that follow; any other
            // value removes it.
            short actorId = packet.readShort();
            if(packet.readByte() == 0) {
               AnimatedSprite actor = new CharacterData();
               // The actor is stored with hp set to the negated id, and removal below passes the
               // same negated value. Example: id 12 is added with hp -12 and later removed with
               // removeActor(-12).
               actor.hp = (short)(-actorId);
               actor.tileCol = packet.readByte();
               actor.tileRow = packet.readByte();
               actor.name = packet.readString();
               actor.level = (short)(packet.readByte() & 255);
               // The level byte is masked to 0..255 and added to the name, so name "Guard" at
               // level 5 becomes "Guard Lv5".
               actor.name = new StringBuffer(String.valueOf(actor.name)).append(" Lv").append(actor.level).toString();
               actor.updatePosition();
               actor.state = 4;
               actorSession.addActor(actor);
               break;
            }
            // Removal reads nothing after the flag byte.
            actorSession.removeActor((short)(-actorId));
            break;
         case 20616:
            gameScreen.battle.showNotice(packet);
            break;
         case 20617:
            gameScreen.battle.showResult(packet);
            break;
         case 20618:
            gameScreen.battle.startPkBattle(packet);
            break;
         case 20619:
            gameScreen.extraScreen.handleResponse(packet);
            break;
         case 20620:
            gameScreen.battle.clearAutoHost(packet);
            break;
         case 20701:
            gameScreen.session.onDropAdded(packet);
            break;
         case 20702:
            gameScreen.session.onActorState(packet);
            break;
         case 20703:
            gameScreen.session.onActorRemoved(packet);
            break;
         case 20706:
            gameScreen.session.onActorsCleared(packet);
            break;
         case 20709:
            gameScreen.itemScreen.readInventory(packet);
            break;
         case 20710:
            gameScreen.itemScreen.readEffects(packet);
            break;
         case 20711:
            // With no item screen open, the packet goes to the battle controller instead.
            if (gameScreen.itemScreen == null) {
               gameScreen.battle.onItemUsed(packet);
            } else {
               gameScreen.itemScreen.applyAction(packet);
            }
            break;
         case 20712:
            gameScreen.battle.showResult(packet);
            break;
         case 20713:
            gameScreen.battle.readAnimationList(packet);
            break;
         case 20715:
            gameScreen.battle.readItems(packet);
            break;
         case 20716:
            gameScreen.battle.loadItemIcons(packet);
            break;
         case 20717:
            // Routed by the static state field; states 34, 44, 50, 62, 68, 69 and 71 each choose a
            // different screen.
            switch(GameScreen.state) {
            case 34:
               gameScreen.itemScreen.applyUpdate(packet);
               break;
            case 44:
               gameScreen.getShopMenu().updateItemName(packet);
               break;
            case 50:
               gameScreen.getDealScreen().onItemNameUpdate(packet);
               break;
            case 62:
               gameScreen.getAuctionScreen().readItemPrice(packet);
               break;
            case 68:
               gameScreen.getUpgradeScreen().updateItemPrice(packet);
               break;
            case 69:
               gameScreen.getRewardScreen().onItemInfo(packet);
               break;
            case 71:
               gameScreen.getCraftScreen().setDescription(packet);
               break;
            // In any other state the packet is dropped unread, though it still counts against the
            // budget.
            default:
               break;
            }
            break;
         case 20718:
            gameScreen.getMallScreen().handleAnswerResult(packet);
            break;
         case 20719:
            gameScreen.warehouseScreen.loadWarehouse(packet);
            break;
         case 20720:
            gameScreen.warehouseScreen.onBuyResult(packet);
            break;
         case 20721:
            gameScreen.warehouseScreen.onSellResult(packet);
            break;
         case 20722:
            gameScreen.warehouseScreen.onDiscardResult(packet);
            break;
         case 20723:
            gameScreen.warehouseScreen.onExpandResult(packet);
            break;
         case 20724:
            gameScreen.warehouseScreen.updateItemLabel(packet);
            break;
         case 20725:
            gameScreen.itemScreen.applyResult(packet);
            break;
         case 20801:
            // 20801, 20804 and 20806 all go to the same static error display.
            ChatPanel.showSendError(packet);
            break;
         case 20802:
            // Chat types choose a channel number: 20802→2, 20803→1, 20805→3, 20807→4, 20814→5,
            // 20815→0.
            gameScreen.chatPanel.readMessages(2, packet);
            break;
         case 20803:
            gameScreen.chatPanel.readMessages(1, packet);
            break;
         case 20804:
            ChatPanel.showSendError(packet);
            break;
         case 20805:
            gameScreen.chatPanel.readMessages(3, packet);
            break;
         case 20806:
            ChatPanel.showSendError(packet);
            break;
         case 20807:
            gameScreen.chatPanel.readMessages(4, packet);
            break;
         case 20808:
            gameScreen.getMailScreen();
            GameScreen letterScreen = GameScreen.getInstance();
            // Codes 1 and 2 report success and change the state; codes 6 to 10 show specific
            // errors; any other code, including 0 and 3 to 5, shows the generic failure.
            switch(packet.readByte()) {
            case 1:
               letterScreen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e \u0443\u0441\u043f\u0435\u0445, \u0434\u0440\u0443\u0433\u0438\u0435 \u043b\u0438\u043d\u0438\u0438.", (byte)19);
               // On success the state is set to 30 and the task screen is cleared, in that order.
               letterScreen.changeState((byte)30);
               letterScreen.clearTaskScreen();
               break;
            case 2:
               letterScreen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f \u0444\u043e\u0440\u0443\u043c\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e.", (byte)19);
               letterScreen.changeState((byte)30);
               letterScreen.clearTaskScreen();
               break;
            case 6:
               letterScreen.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435", "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e\u0439", (byte)19);
               break;
            case 7:
               letterScreen.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435", "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0443\u043a\u0430\u0437\u0430\u043d\u043e \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", (byte)19);
               break;
            case 8:
               letterScreen.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435", "\u0421\u0438\u0441\u0442\u0435\u043c\u0430 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043d\u0430\u0439\u0442\u0438 \u043f\u0438\u0441\u044c\u043c\u0430 \u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044e.", (byte)19);
               break;
            case 9:
               letterScreen.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430\u0442\u044c \u0432\u0430\u0448\u0443 \u043f\u0435\u0440\u0435\u043f\u0438\u0441\u043a\u0443.", (byte)19);
               break;
            case 10:
               letterScreen.messageBox.show("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435", "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u044f \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442, \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0432\u043b\u043e\u0436\u0435\u043d\u0438\u0439.", (byte)19);
               break;
            // Unlike 20117 and 20463, unknown codes here still show a message.
            default:
               letterScreen.messageBox.show(null, "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0443\u044e \u043f\u043e\u0447\u0442\u0443 Failed! \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte)19);
               break;
            }
            break;
         case 20810:
            gameScreen.getMailScreen().parseMailList(packet);
            break;
         case 20811:
            gameScreen.getMailScreen().handleResponse(packet, (byte)2);
            break;
         case 20812:
            gameScreen.getMailScreen().handleResponse(packet, (byte)0);
            break;
         case 20813:
            gameScreen.getMailScreen().handleResponse(packet, (byte)1);
            break;
         case 20814:
            gameScreen.chatPanel.readMessages(5, packet);
            break;
         case 20815:
            gameScreen.chatPanel.readMessages(0, packet);
            break;
         case 20816:
            // 20816, 20817 and 20818 go to static methods on MessageQueue, independent of the
            // GameScreen instance.
            MessageQueue.addMessage(packet);
            break;
         case 20817:
            MessageQueue.removeMessage(packet);
            break;
         case 20818:
            MessageQueue.showTip(packet);
            break;
         case 20820:
            gameScreen.readStatusFlags(packet);
            break;
         case 20821:
            gameScreen.messageBox.show(null, "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0443\u0441\u043f\u0435\u0445\u0430", (byte)19);
            // The fixed message is shown and the flag cleared without reading the packet.
            BattleController.awaitingReply = false;
            break;
         case 20822:
            // The whole message body comes from the packet, shown in style 11.
            gameScreen.messageBox.show(null, packet.readString(), (byte)11);
            break;
         case 20901:
            gameScreen.getShopMenu().loadItems(packet);
            break;
         case 20902:
            // Uses getState() here, while 20717 and 22001 switch on the static state field.
            if(GameScreen.getState() == 44) {
               gameScreen.getShopMenu().handlePurchaseResult(packet);
               break;
            }
            gameScreen.warehouseScreen.onBuyResponse(packet);
            break;
         case 20903:
            gameScreen.getShopMenu().handleSellResult(packet);
            break;
         case 20904:
            gameScreen.getShopMenu().handleRepairCost(packet);
            break;
         case 20905:
            gameScreen.getShopMenu().handleRepairResult(packet);
            break;
         case 20906:
            gameScreen.getShopMenu().loadShopInfo(packet);
            break;
         case 20907:
            gameScreen.getShopMenu().loadStock(packet);
            break;
         case 20908:
            gameScreen.getDealScreen().onDealReply(packet);
            break;
         case 20909:
            gameScreen.getDealScreen().onGoodsDelivered(packet);
            break;
         case 20910:
            gameScreen.getDealScreen().onTradeUpdate(packet);
            break;
         case 20911:
            gameScreen.getDealScreen().onShopList(packet);
            break;
         case 20912:
            gameScreen.getAuctionScreen().readShelfItems(packet);
            break;
         case 20913:
            gameScreen.getAuctionScreen().readPurchaseResult(packet);
            break;
         case 20914:
            gameScreen.getAuctionScreen().readShelfRemoveResult(packet);
            break;
         case 20915:
            gameScreen.getAuctionScreen().readShopItems(packet);
            break;
         case 20916:
            gameScreen.getAuctionScreen().readAuctionItems(packet);
            break;
         case 20917:
            gameScreen.getAuctionScreen().readAuctionBidResult(packet);
            break;
         case 20918:
            gameScreen.getAuctionScreen().readPriceUpdate(packet);
            break;
         case 20920:
            gameScreen.getShopMenu().loadItemList(packet);
            break;
         case 20921:
            gameScreen.getAchievementScreen().loadEntries(packet);
            break;
         case 20922:
            gameScreen.getAchievementScreen().loadOptions(packet);
            break;
         case 21001:
            gameScreen.battle.showMessage(packet);
            break;
         case 21002:
            // 21002, 21003 and 21004 pass codes 4, 5 and 2 in that order.
            OptionsMenu.handleResponse(packet, (byte)4);
            break;
         case 21003:
            OptionsMenu.handleResponse(packet, (byte)5);
            break;
         case 21004:
            OptionsMenu.handleResponse(packet, (byte)2);
            break;
         case 21005:
            gameScreen.battle.setPlayerMode(packet);
            break;
         case 21006:
            // sendState takes no packet, so this type acts by its arrival alone.
            gameScreen.battle.sendState();
            break;
         case 21007:
            gameScreen.messageBox.show("\u0421\u0438\u0441\u0442\u0435\u043c\u0430 \u041e\u0431\u044a\u044f\u0432\u043b\u0435\u043d\u0438\u044f", "\u0423\u0432\u0430\u0436\u0430\u0435\u043c\u044b\u0435 \u0438\u0433\u0440\u043e\u043a\u0438, \u0441\u0431\u043e\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u044b \u0431\u0443\u0434\u0435\u0442 \u0437\u0430\u043a\u0440\u044b\u0442\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u043e\u0441\u043b\u0435 2 \u043c\u0438\u043d\u0443\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b, \u0447\u0442\u043e\u0431\u044b \u0438\u0437\u0431\u0435\u0436\u0430\u0442\u044c \u0430\u043d\u043e\u043c\u0430\u043b\u0438\u0439.", (byte)11);
            break;
         case 21008:
            gameScreen.getTipScreen().handlePacket(packet);
            break;
         case 21009:
            gameScreen.readMessage(packet);
            break;
         case 21010:
            // Style 30 is used only here and in 21011.
            gameScreen.messageBox.show(null, "\u0418\u0437\u0432\u0438\u043d\u0438\u0442\u0435, \u0443 \u0432\u0430\u0441 \u0432\u044b\u0433\u043d\u0430\u043b\u0438 \u0441 \u043a\u043e\u043d\u0432\u0435\u0439\u0435\u0440\u0430 \u0438\u0433\u0440\u044b \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u043e\u043c. \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0441\u043e\u0431\u043b\u044e\u0434\u0430\u0439\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u0430 \u0438\u0433\u0440\u044b, \u0440\u0435\u0433\u0443\u043b\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0432\u043e\u0435 \u043f\u043e\u0432\u0435\u0434\u0435\u043d\u0438\u0435.", (byte)30);
            break;
         case 21011:
            // The byte is appended signed, unlike the masked bytes in 20102 and 20615, so a raw
            // 0xC8 prints as -56.
            gameScreen.messageBox.show(null, new StringBuffer("\u0421\u0438\u0441\u0442\u0435\u043c\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442 \u0441\u0432\u043e\u044e \u0443\u0447\u0435\u0442\u043d\u0443\u044e \u0437\u0430\u043f\u0438\u0441\u044c \u043d\u0435\u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u043e\u0435, \u0412\u0430\u0448\u0430 \u0443\u0447\u0435\u0442\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u042f6").append(packet.readByte()).append("\u03a8 \u0434\u043d\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0432 \u0437\u0430\u043a\u0440\u044b\u0442\u043e\u043c \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0438!").toString(), (byte)30);
            break;
         case 21012:
            gameScreen.battle.setStealth(packet);
            break;
         case 21013:
            gameScreen.battle.showMessage(packet);
            break;
         case 21014:
            gameScreen.battle.showResult(packet);
            break;
         case 21015:
            gameScreen.handleTeleportResult(packet);
            break;
         case 21016:
            gameScreen.getShopMenu().updateItemName(packet);
            break;
         case 21017:
            gameScreen.warehouseScreen.updateItemDescription(packet);
            break;
         case 21018:
            gameScreen.itemScreen.readFeedOptions(packet);
            break;
         case 21019:
            gameScreen.getTeleportManager();
            GameScreen teleportScreen = GameScreen.getInstance();
            // The flag is cleared before the result is read. Codes 1 to 5 show failures; every
            // other code, including 0, completes the teleport, unlike 20207, where 0 shows a
            // message.
            BattleController.awaitingReply = false;
            switch(packet.readByte()) {
            case 1:
               teleportScreen.messageBox.show("\u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 Failure", "\u0422\u0438\u043f\u044b \u043e\u0448\u0438\u0431\u043a\u0443, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte)11);
               break;
            case 2:
               teleportScreen.messageBox.show("\u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 Failure", "\u041a\u0430\u0440\u0442\u0430 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte)11);
               break;
            case 3:
               teleportScreen.messageBox.show("\u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 Failure", "Npc \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte)11);
               break;
            case 4:
               teleportScreen.messageBox.show("\u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 Failure", "Monster \u043c\u0435\u0441\u0442\u0435 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte)11);
               break;
            case 5:
               teleportScreen.messageBox.show("\u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 Failure", "\u0412\u044b \u043d\u0435 \u0438\u043c\u0435\u0435\u0442\u0435 \u043f\u0440\u0430\u0432\u0430 \u0432\u044b\u0434\u0435\u043b\u0438\u0442\u0435", (byte)11);
               break;
            // Any code outside 1 to 5 lands here with no message shown.
            default:
               TeleportManager.completeTeleport();
               break;
            }
            break;
         case 21020:
            gameScreen.battle.updateMemberFlags(packet);
            break;
         case 21029:
            gameScreen.battle.addAnimationFromPacket(packet);
            break;
         case 21030:
            gameScreen.battle.showNotice(packet);
            break;
         case 21031:
            gameScreen.getClanScreen().onListReceived(packet, 3);
            break;
         case 22001:
            // Only states 68, 69 and 71 take this packet; in any other state it is dropped unread.
            switch(GameScreen.state) {
            case 68:
               gameScreen.getUpgradeScreen().loadItems(packet);
               break;
            case 69:
               gameScreen.getRewardScreen().onItemList(packet);
               break;
            case 71:
               gameScreen.getCraftScreen().loadItems(packet);
               break;
            default:
               break;
            }
            break;
         case 22002:
            gameScreen.getUpgradeScreen().showPunchResult(packet);
            break;
         case 22003:
            gameScreen.getRewardScreen().onMosaicResult(packet);
            break;
         case 22004:
            gameScreen.getRewardScreen().onSplitResult(packet);
            break;
         case 22005:
            gameScreen.getCraftScreen().applyResult(packet);
            break;
         default:
            // Unknown types are printed and discarded, and still pass through the reset and budget
            // decrement below.
            System.out.println(new StringBuffer("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439 \u0442\u0438\u043f\u0430:").append(packet.getType()).toString());
            break;
         }

         // Runs after every handled packet, whether the handler read all of it, part of it or none
         // of it.
         packet.reset();
         // Counts every handled packet, known or unknown, so the budget measures packets, not work
         // done.
         --this.budget;
      } while(this.queue.size() > 0 && this.budget > 0);

   }

   /**
    * Restores the budget to the same 30 the constructor sets; until it is called, dispatchPending
    * handles one packet per call once the budget reaches zero.
    */
   public final void resetBudget() {
      this.budget = 30;
   }
}

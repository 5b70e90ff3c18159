/*
 * Shows the player's attribute screen and lets the player spend unallocated points across four
 * attributes before sending them to the server. loadStats and applyServerUpdate read a server
 * reply into plain fields and parallel int arrays. drawPanel paints from those arrays, and
 * handlePointer and handleCommand move the selection and shift points between pointsLeft and the
 * four alloc counters. Confirming sends the allocations and sets the shared
 * BattleController.awaitingReply flag, which blocks all input until applyServerUpdate clears it.
 * The first draw on a pointer device fills GameScreen.netButtons with touch rectangles, and
 * handlePointer reads that layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public final class CharacterPanel
{
    /**
     * Highlighted attribute row, 0 to 3; commands -1 and -2 wrap it within that range, and
     * handlePointer sets it from a tapped row.
     */
    private int        selected     = 0;
    /**
     * Y where the attribute list ends and the lower stat table starts, computed once at
     * construction, so ImageStore and Layout must be loaded first. With titleBlank 20 high,
     * lineHeight 12 and a 200-pixel screen it is 20 + 12 + 40 + 12 + 6 = 90.
     */
    private int        listBottom   = ImageStore.titleBlank.getHeight() + Layout.lineHeight + GameScreen.getScreenHeight() / 5 + Layout.lineHeight + (Layout.lineHeight >> 1);
    /**
     * Unspent points from the server. Each -4 moves one point into an alloc counter and each -3
     * returns one, so between server replies pointsLeft plus the four alloc counters stays
     * constant.
     */
    private int        pointsLeft   = 0;
    private int        rank         = 0;
    private int        strength     = 0;
    private int        agility      = 0;
    private int        physique     = 0;
    private int        wisdom       = 0;
    /**
     * Built from the fields while they are still 0, so the array holds copies rather than links.
     * Every update below writes both the field and its slot, and drawPanel reads only the slots.
     */
    private int[]      attrValues   = { strength, agility, physique, wisdom };
    private int        allocStrength = 0;
    private int        allocAgility  = 0;
    private int        allocPhysique = 0;
    private int        allocWisdom   = 0;
    /**
     * Points added this session for each attribute, in the same order as attrValues; drawn beside
     * each attribute between the arrows.
     */
    private int[]      allocValues   = { allocStrength, allocAgility, allocPhysique, allocWisdom };
    private int        hpBonus      = 0;
    private int        mpBonus      = 0;
    private int        experience   = 0;
    /**
     * Slot 0 gets player.maxHp and slot 1 gets player.maxMp in loadStats; drawPanel draws them
     * after combatValues[0] and [1] on the first two stat rows.
     */
    private int[]      hpMpValues   = { hpBonus, mpBonus };
    private int        attack       = 0;
    private int        magicAttack  = 0;
    private int        accuracy     = 0;
    private int        evasion      = 0;
    private int        critRate     = 0;
    private int        magicDefence = 0;
    /**
     * Slots 0, 1 and 5 are filled from player.curHp, player.mp and player.exp, and slots 2 to 4
     * from the packet; drawPanel shows them against statLabels by the same index.
     */
    private int[]      combatValues = { attack, magicAttack, accuracy, evasion, critRate, magicDefence };
    private int        moGun        = 0;
    private int        mofang       = 0;
    private int        strike       = 0;
    private int        dodge        = 0;
    private int        crit         = 0;
    /**
     * Five packet values, drawn in the right-hand column against combatLabels.
     */
    private int[]      extraStats   = { moGun, mofang, strike, dodge, crit };
    /**
     * Each label array lines up by index with the value array drawn beside it: attributeLabels
     * with attrValues, statLabels with combatValues, and combatLabels with extraStats.
     */
    private String[]   attributeLabels = { "\u0421\u0438\u043B\u0430", "Agile", "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043A\u0430\u044F", "\u041C\u0443\u0434\u0440\u043E\u0441\u0442\u044C" };
    private String[]   statLabels      = { "HP", "MP", "\u041F\u0440\u0435\u0441\u0442\u0438\u0436", "\u041A\u043E\u043C\u043F\u043B\u0435\u043A\u0441 \u043D\u0430\u043F\u0430\u0434\u0435\u043D\u0438\u0435", "\u0410\u043D\u0442\u0438\u0432\u0435\u0449\u0435\u0441\u0442\u0432\u043E", "\u041E\u043F\u044B\u0442" };
    private String[]   combatLabels    = { "\u041C\u043E \u0413\u0443\u043D", "Mofang", "\u0423\u0434\u0430\u0440\u044F\u0442\u044C", "Dodge", "Crit" };

    /**
     * Reads thirteen shorts in a fixed wire order: strength, agility, physique, wisdom, accuracy,
     * evasion, critRate, moGun, mofang, strike, dodge, pointsLeft, crit. Any change on the sending
     * side must be mirrored here read for read. It then clears the wait flag and copies rank and
     * the HP, MP and experience figures from the current player.
     */
    public final void loadStats(Packet packet)
    {
        strength = packet.readShort();
        agility = packet.readShort();
        physique = packet.readShort();
        wisdom = packet.readShort();
        attrValues[0] = strength;
        attrValues[1] = agility;
        attrValues[2] = physique;
        attrValues[3] = wisdom;
        accuracy = packet.readShort();
        combatValues[2] = accuracy;
        evasion = packet.readShort();
        combatValues[3] = evasion;
        critRate = packet.readShort();
        combatValues[4] = critRate;
        moGun = packet.readShort();
        extraStats[0] = moGun;
        mofang = packet.readShort();
        extraStats[1] = mofang;
        strike = packet.readShort();
        extraStats[2] = strike;
        dodge = packet.readShort();
        extraStats[3] = dodge;
        pointsLeft = packet.readShort();
        crit = packet.readShort();
        extraStats[4] = crit;
        // Clearing the flag reopens input in handlePointer and handleCommand and drops the waiting
        // overlay on the next draw.
        BattleController.awaitingReply = false;
        CharacterPanel refCharacterPanel = this;
        GameScreen gameScreen = GameScreen.getInstance();
        // These values come from the player object, not the packet; applyServerUpdate writes the
        // new maxHp and maxMp into the player before calling this, so they are copied here.
        refCharacterPanel.rank = gameScreen.player.rank;
        refCharacterPanel.hpBonus = gameScreen.player.maxHp;
        refCharacterPanel.hpMpValues[0] = refCharacterPanel.hpBonus;
        refCharacterPanel.mpBonus = gameScreen.player.maxMp;
        refCharacterPanel.hpMpValues[1] = refCharacterPanel.mpBonus;
        refCharacterPanel.experience = gameScreen.player.maxExp;
        refCharacterPanel.attack = gameScreen.player.curHp;
        refCharacterPanel.combatValues[0] = refCharacterPanel.attack;
        refCharacterPanel.magicAttack = gameScreen.player.mp;
        refCharacterPanel.combatValues[1] = refCharacterPanel.magicAttack;
        refCharacterPanel.magicDefence = gameScreen.player.exp;
        refCharacterPanel.combatValues[5] = refCharacterPanel.magicDefence;
    }

    /**
     * Handles the reply to the allocation request sent by handleCommand. A leading true means
     * accepted: the pending allocations are zeroed, then maxHp as an int and maxMp as a short are
     * read into the player before loadStats reads the rest.
     */
    public final void applyServerUpdate(Packet packet)
    {
        GameScreen gameScreen = GameScreen.getInstance();
        boolean loadNeeded;
        // The boolean must be consumed first because whether any further bytes are read depends on
        // it.
        if(loadNeeded = packet.readBoolean())
        {
            allocStrength = 0;
            allocValues[0] = allocStrength;
            allocAgility = 0;
            allocValues[1] = allocAgility;
            allocPhysique = 0;
            allocValues[2] = allocPhysique;
            allocWisdom = 0;
            allocValues[3] = allocWisdom;
            // Read before loadStats so that loadStats copies the new maximums into hpMpValues.
            gameScreen.player.maxHp = packet.readInt();
            gameScreen.player.maxMp = packet.readShort();
            loadStats(packet);
        } else
        {
            // A refusal carries nothing more, but it still ends the wait set by the request.
            BattleController.awaitingReply = false;
        }
    }

    /**
     * Repaints the whole screen on each call from the panel's arrays. On the first call on a
     * device with pointer events it also lays out the touch rectangles, and it overlays a waiting
     * indicator while a request is out.
     */
    public final void drawPanel(Graphics graphics)
    {
        GameScreen gameScreen = GameScreen.getInstance();
        boolean bLargeScreen = GameScreen.largeScreen;
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        Draw.drawTitle("\u041D\u0435\u0434\u0432\u0438\u0436\u0438\u043C\u043E\u0441\u0442\u044C", 0, 0, graphics);
        Draw.drawPanel(0, ImageStore.titleBlank.getHeight(), GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - ImageStore.menuWord2.getHeight() - 6 - ImageStore.titleBlank.getHeight(), ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        graphics.setColor(16777215);
        // Anchor 40 is Graphics.BOTTOM|RIGHT, so the label ends just left of where pointsLeft is
        // drawn, at the same x plus 2.
        graphics.drawString("\u041F\u043E\u0442\u0435\u043D\u0446\u0438\u0430\u043B:", GameScreen.getScreenWidth() + 10 - (GameScreen.getScreenWidth() >> 2), ImageStore.titleBlank.getHeight(), 40);
        Draw.drawNumber(pointsLeft, GameScreen.getScreenWidth() + 10 - (GameScreen.getScreenWidth() >> 2) + 2, ImageStore.titleBlank.getHeight() - 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 36);
        graphics.setColor(0);
        // Shift binds looser than + and -, so the whole sum w/8 + w/5 + 18 - nameWidth is halved.
        // On a 240-wide screen with a 40-pixel name that is (30 + 48 + 18 - 40) >> 1 = 28. Anchor
        // 20 is TOP|LEFT.
        graphics.drawString(gameScreen.player.name, (GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 18 - Layout.font.stringWidth(gameScreen.player.name) >> 1, ImageStore.titleBlank.getHeight() + 6, 20);
        graphics.setColor(6099336);
        // Anchor 24 is TOP|RIGHT, so the label ends at 4w/5 and the rank number starts 6 pixels
        // past it.
        graphics.drawString("Rank:", (GameScreen.getScreenWidth() << 2) / 5, ImageStore.titleBlank.getHeight() + 6, 24);
        Draw.drawNumber(rank, (GameScreen.getScreenWidth() << 2) / 5 + 6, ImageStore.titleBlank.getHeight() + 9, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
        // Row y for attribute k is titleH + lineHeight + 6 + k * (listBottom - titleH - lineHeight
        // - 10) / 4, multiplied before dividing. With the example values from listBottom the step
        // is 48 / 4 = 12, so row 2 sits at 20 + 12 + 6 + 24 = 62. The highlight starts 2 pixels
        // above that.
        Draw.drawHighlight((GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 18, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + selected * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4 - 2, GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() >> 3) - GameScreen.getScreenWidth() / 5 - 28, bLargeScreen ? 20 : 16, graphics);
        Draw.drawPointer((GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 3, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + selected * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4, graphics);
        // The left half of arrowIcon2 goes left of the allocation number and the right half goes
        // to its right; these become the minus and plus touch targets below.
        Draw.drawRegion((GameScreen.getScreenWidth() << 2) / 5 - 16, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + selected * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4, ImageStore.arrowIcon2, 0, 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), graphics);
        Draw.drawRegion((GameScreen.getScreenWidth() << 2) / 5 + 12, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + selected * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4, ImageStore.arrowIcon2, ImageStore.arrowIcon2.getWidth() >> 1, 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), graphics);
        // Touch areas are laid out once: rows 0-3 are the attribute lines, 4-11 their minus/plus arrows
        int j = 0;
        // netButtons lives on GameScreen, so when it is already non-null both layout loops are
        // skipped. On devices without pointer events j also stays 0 and netButtons stays null.
        if(gameScreen.netButtons == null)
            if(GameScreen.hasPointerEvents)
            {
                gameScreen.netButtons = new int[12][4];
                j = 1;
            } else
            {
                j = 0;
            }
        for(int j1 = 0; j != 0 && j1 < 4; j1++)
        {
            // Each entry is {x, y, width, height}: the same rectangle drawHighlight uses for that
            // row, in the order handlePointer passes to Draw.inRect.
            gameScreen.netButtons[j1][0] = (GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 18;
            gameScreen.netButtons[j1][1] = ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + j1 * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4 - 2;
            gameScreen.netButtons[j1][2] = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() >> 3) - GameScreen.getScreenWidth() / 5 - 28;
            gameScreen.netButtons[j1][3] = bLargeScreen ? 20 : 16;
        }

        for(int l = 0; j != 0 && l < 4; l++)
        {
            // Entries 4 + 2l and 5 + 2l hold the left-half and right-half arrow rectangles for
            // attribute l; handlePointer maps the first to command -3 and the second to -4.
            gameScreen.netButtons[(l << 1) + 4][0] = (GameScreen.getScreenWidth() << 2) / 5 - 16;
            gameScreen.netButtons[(l << 1) + 4][1] = ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + l * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4;
            gameScreen.netButtons[(l << 1) + 4][2] = ImageStore.arrowIcon2.getWidth() >> 1;
            gameScreen.netButtons[(l << 1) + 4][3] = ImageStore.arrowIcon2.getHeight();
            gameScreen.netButtons[(l << 1) + 5][0] = (GameScreen.getScreenWidth() << 2) / 5 + 12;
            gameScreen.netButtons[(l << 1) + 5][1] = ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + l * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4;
            gameScreen.netButtons[(l << 1) + 5][2] = ImageStore.arrowIcon2.getWidth() >> 1;
            gameScreen.netButtons[(l << 1) + 5][3] = ImageStore.arrowIcon2.getHeight();
        }

        graphics.setColor(6099336);
        // Each attribute row shows its label, its current value, and then the pending allocation
        // at 4w/5 between the two arrow halves.
        for(int k1 = 0; k1 < 4; k1++)
        {
            graphics.drawString(attributeLabels[k1] + ":", (GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 22, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + k1 * (listBottom - ImageStore.titleBlank.getHeight() - Layout.lineHeight - 10) / 4, 20);
            Draw.drawNumber(attrValues[k1], (GameScreen.getScreenWidth() >> 3) + GameScreen.getScreenWidth() / 5 + 20 + Layout.charWidth * 3, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + k1 * (listBottom - ImageStore.titleBlank.getHeight() - Layout.font.getHeight() - 10) / 4, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
            Draw.drawNumber(allocValues[k1], (GameScreen.getScreenWidth() << 2) / 5, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6 + k1 * (listBottom - ImageStore.titleBlank.getHeight() - Layout.font.getHeight() - 10) / 4, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
        }

        for(int l1 = 0; l1 < 6; l1++)
        {
            // The six stat rows share the height between listBottom and the soft-key strip, with a
            // step of (screenH - listBottom - menuWord2 height - 10) / 6.
            graphics.drawString(statLabels[l1] + ":", bLargeScreen ? 9 : 7, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6, 20);
            // Rows 0 and 1 draw combatValues, then a glyph cut from no01 at x 80 or 60, then
            // hpMpValues; with curHp 35 and maxHp 50 the row reads 35, the glyph, then 50.
            if(l1 == 0 || l1 == 1)
            {
                Draw.drawNumber(combatValues[l1], bLargeScreen ? 32 : 27, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
                Draw.drawRegion(bLargeScreen ? 77 : 59, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 80 : 60, 0, bLargeScreen ? 8 : 6, bLargeScreen ? 12 : 9, graphics);
                Draw.drawNumber(hpMpValues[l1], bLargeScreen ? 87 : 65, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
            } else
            {
                // Row 5 adds the same glyph and experience (player.maxExp) after combatValues[5]
                // (player.exp); rows 2 to 4 show only combatValues.
                if(l1 == 5)
                {
                    Draw.drawRegion(bLargeScreen ? 120 : 94, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 80 : 60, 0, bLargeScreen ? 8 : 6, bLargeScreen ? 12 : 9, graphics);
                    Draw.drawNumber(experience, bLargeScreen ? 133 : 102, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
                }
                Draw.drawNumber(combatValues[l1], bLargeScreen ? 50 : 37, listBottom + l1 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
            }
        }

        // The right column reuses the stat row step for five rows, with TOP|RIGHT labels ending
        // just left of each number.
        for(int i2 = 0; i2 < 5; i2++)
        {
            graphics.drawString(combatLabels[i2] + ":", bLargeScreen ? 173 : 126, listBottom + i2 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6, 24);
            Draw.drawNumber(extraStats[i2], bLargeScreen ? 175 : 128, listBottom + i2 * (GameScreen.getScreenHeight() - listBottom - ImageStore.menuWord2.getHeight() - 10) / 6 + 3, ImageStore.no01, bLargeScreen ? 8 : 6, graphics, 20);
        }

        Draw.drawPanel((GameScreen.getScreenWidth() >> 3) - 4, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 6, GameScreen.getScreenWidth() / 5, GameScreen.getScreenHeight() / 5 + 6, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
        Draw.drawCharacter(gameScreen.player, bLargeScreen ? (GameScreen.getScreenWidth() >> 3) + 20 : (GameScreen.getScreenWidth() >> 3) + 14, bLargeScreen ? ImageStore.titleBlank.getHeight() + Layout.lineHeight + 60 : ImageStore.titleBlank.getHeight() + Layout.lineHeight + 50, graphics);
        // The job name is drawn below the portrait panel, taking its text from jobNames at
        // player.job.
        Draw.drawOutlined(GameScreen.getInstance().jobNames[gameScreen.player.job], bLargeScreen ? (GameScreen.getScreenWidth() >> 3) + 20 : (GameScreen.getScreenWidth() >> 3) + 14, ImageStore.titleBlank.getHeight() + Layout.lineHeight + GameScreen.getScreenHeight() / 5 + 12, 16777215, 16721703, 17, graphics);
        Draw.drawSoftKeys("OK", "\u041D\u0430\u0437\u0430\u0434", graphics);
        // Drawn last so the waiting indicator covers the panel while an allocation request is out.
        if(BattleController.awaitingReply)
            Draw.drawWaiting(null, graphics);
    }

    /**
     * Handles a tap in two stages: a tap on an unselected row only selects it, and a tap inside
     * the already selected row then tests the eight arrow rectangles and issues -3 or -4 for the
     * first hit. Taps are ignored while a reply is pending, and netButtons must already have been
     * filled by drawPanel.
     */
    public final void handlePointer(int nX, int nY)
    {
        if(BattleController.awaitingReply)
            return;
        GameScreen gameScreen = GameScreen.getInstance();
        boolean sameRowTapped = false;
        int i = 0;
        do
        {
            if(i >= 4)
                break;
            if(Draw.inRect(nX, nY, gameScreen.netButtons[i][0], gameScreen.netButtons[i][1], gameScreen.netButtons[i][2], gameScreen.netButtons[i][3]))
            {
                if(selected == i)
                {
                    // A tap counts for the arrows only when it also falls inside the rectangle of
                    // the row that is already selected.
                    sameRowTapped = true;
                    break;
                }
                selected = i;
                break;
            }
            i++;
        } while(true);
        int j = 0;
        do
        {
            // The arrow scan runs across all four rows, but the resulting command acts on
            // selected, not on j.
            if(!sameRowTapped || j >= 4)
                break;
            if(Draw.inRect(nX, nY, gameScreen.netButtons[(j << 1) + 4][0], gameScreen.netButtons[(j << 1) + 4][1], gameScreen.netButtons[(j << 1) + 4][2], gameScreen.netButtons[(j << 1) + 4][3]))
            {
                handleCommand(-3);
                break;
            }
            if(Draw.inRect(nX, nY, gameScreen.netButtons[(j << 1) + 5][0], gameScreen.netButtons[(j << 1) + 5][1], gameScreen.netButtons[(j << 1) + 5][2], gameScreen.netButtons[(j << 1) + 5][3]))
            {
                handleCommand(-4);
                break;
            }
            j++;
        } while(true);
    }

    /**
     * Applies one command: -1 and -2 move the selection up or down with wrap-around, -3 and -4
     * move a point between pointsLeft and the selected attribute's alloc counter, -5 or -6 submit,
     * and -7 leaves. Other values do nothing, and every command is dropped while a reply is
     * pending.
     */
    public final void handleCommand(int nCommand)
    {
        if(BattleController.awaitingReply)
            return;
        GameScreen gameScreen = GameScreen.getInstance();
        switch(nCommand)
        {
        default:
            break;

        case -1:
            // Adding 4 before the modulo keeps the result non-negative: from row 0 it gives (0 +
            // 3) % 4 = 3.
            selected = (selected + 4 - 1) % 4;
            break;

        case -2:
            selected = (selected + 1) % 4;
            break;

        case -3:
            switch(selected)
            {
            default:
                break;

            case 0:
                // Only points added this session can be taken back, so an attribute never drops
                // below its server value, and pointsLeft is refunded one for one.
                if(allocStrength > 0)
                {
                    allocStrength--;
                    allocValues[0] = allocStrength;
                    pointsLeft++;
                }
                break;

            case 1:
                if(allocAgility > 0)
                {
                    allocAgility--;
                    allocValues[1] = allocAgility;
                    pointsLeft++;
                }
                break;

            case 2:
                if(allocPhysique > 0)
                {
                    allocPhysique--;
                    allocValues[2] = allocPhysique;
                    pointsLeft++;
                }
                break;

            case 3:
                if(allocWisdom > 0)
                {
                    allocWisdom--;
                    allocValues[3] = allocWisdom;
                    pointsLeft++;
                }
                break;
            }
            break;

        case -4:
            switch(selected)
            {
            default:
                break;

            case 0:
                // Spending needs a free point; with pointsLeft at 1, a second press leaves both
                // counters unchanged.
                if(pointsLeft > 0)
                {
                    allocStrength++;
                    allocValues[0] = allocStrength;
                    pointsLeft--;
                }
                break;

            case 1:
                if(pointsLeft > 0)
                {
                    allocAgility++;
                    allocValues[1] = allocAgility;
                    pointsLeft--;
                }
                break;

            case 2:
                if(pointsLeft > 0)
                {
                    allocPhysique++;
                    allocValues[2] = allocPhysique;
                    pointsLeft--;
                }
                break;

            case 3:
                if(pointsLeft > 0)
                {
                    allocWisdom++;
                    allocValues[3] = allocWisdom;
                    pointsLeft--;
                }
                break;
            }
            break;

        case -5:
        case -6:
            // Submits only when something was allocated; otherwise the command acts like -7 and
            // leaves at once.
            if(allocStrength != 0 || allocAgility != 0 || allocPhysique != 0 || allocWisdom != 0)
            {
                // Each entry is { attribute index, points added }
                Vector vector = new Vector();
                if(allocStrength != 0)
                {
                    int[] entry = new int[2];
                    entry[0] = 0;
                    entry[1] = allocStrength;
                    vector.addElement(entry);
                }
                if(allocAgility != 0)
                {
                    int[] entry = new int[2];
                    entry[0] = 1;
                    entry[1] = allocAgility;
                    vector.addElement(entry);
                }
                if(allocPhysique != 0)
                {
                    int[] entry = new int[2];
                    entry[0] = 2;
                    entry[1] = allocPhysique;
                    vector.addElement(entry);
                }
                if(allocWisdom != 0)
                {
                    int[] entry = new int[2];
                    entry[0] = 3;
                    entry[1] = allocWisdom;
                    vector.addElement(entry);
                }
                // Wire format of request 10408: one byte with the entry count, then for each entry
                // a byte attribute index and a short amount. With 3 points in strength and 2 in
                // wisdom it is 2, then 0 and 3, then 3 and 2.
                Packet packet = GameController.newPacket(10408);
                int size = vector.size();
                packet.writeByte((byte)size);
                for(int l = 0; l < size; l++)
                {
                    int[] entry = (int[])vector.elementAt(l);
                    packet.writeByte((byte)entry[0]);
                    packet.writeShort((short)entry[1]);
                }

                gameScreen.game.send(packet);
                // Set after sending, so input is ignored until applyServerUpdate clears it. The
                // allocations stay on screen and are zeroed only by an accepted reply.
                BattleController.awaitingReply = true;
            } else
            {
                handleCommand(-7);
            }
            break;

        case -7:
            // Hands control to GameScreen state 30 and drops GameScreen's reference to this panel,
            // discarding any unsent allocations with it.
            gameScreen.changeState((byte)30);
            gameScreen.characterPanel = null;
            break;
        }
    }

}

package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;

/**
 * A player character: the own player, other players and graves on the map, role list rows and
 * player list rows (kind 1). The inherited hp is the map actor id; curHp holds the hit points.
 */
public final class CharacterData extends AnimatedSprite {
    public long id;

    public int curHp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int exp;
    public int maxExp;
    public byte rank;
    public short score;
    public String note;

    /** 0 female, 1 male: the index of GameScreen.actionSprites (GIRL, BOY), as RoleScreen uses it. */
    public byte gender;
    /** 0 to 2, 3 is "no job" (GameScreen.jobNames); also the skill icon sheet ImageStore.faces[job]. */
    public byte job;
    public byte style;
    public byte title;
    public byte status;
    public byte camp;

    public boolean hostile;
    public boolean teamLeader;
    public boolean guildMember;
    public boolean vip;
    public boolean online;
    public boolean locked;
    public boolean hasSpecial;
    /** PK mode 1 to 3 (OptionsMenu). */
    public byte teleportTarget;
    public byte rewardFirst;
    public byte rewardSecond;

    /**
     * Equipment look ids, 0 for none. The equip replies send them by slot code: 1 weapon and
     * effect, 2 head, 3 armor, 5 shoulder, 9 mount (inferred: slot 1 is the only code with two
     * values, slot 9 is the ride slot, the rest follow readPlayer's order).
     */
    public short headId;
    public short armorId;
    public short weaponId;
    public short shoulderId;
    public short effectId;
    public short mountId;

    /** [state: stand, move, attack][direction]; callers allocate them before initSprites. */
    public Animation[][] bodySprites;
    public Animation[][] headSprites;
    public Animation[][] armorSprites;
    public Animation[][] weaponSprites;
    public Animation[][] shoulderSprites;
    public Animation[][] mountSprites;
    /** [direction] */
    public Animation[] effectSprites;
    public Animation maleBody;
    public Animation femaleBody;
    public Animation levelUp;

    /** Current frames of the role list, chosen by updateFrame and updateEquipment. */
    public Animation bodySprite;
    public Animation headSprite;
    public Animation leftHandSprite;
    public Animation rightHandSprite;
    public Animation ornamentSprite;
    public Animation waistSprite;

    /**
     * Fills bodySprites from the shared pose tables by gender and job. While riding, stand and
     * move use the RIDE pose, and the attack pose FIRE, FIRE2 or FIRE3 is taken by job ("no job"
     * takes FIRE). Both are inferred: from the RIDE table with the riding rows of
     * loadEquipSprite, and from the three attack poses for three jobs.
     */
    public void loadLook() {
        GameScreen game = GameScreen.getInstance();
        if (bodySprites == null) {
            bodySprites = new Animation[3][4];
        }
        for (int d = 0; d < 4; d++) {
            bodySprites[0][d] = copy(mountId > 0 ? game.sitSprites[gender][1][d] : game.actionSprites[gender][0][d]);
            bodySprites[1][d] = copy(mountId > 0 ? game.sitSprites[gender][1][d] : game.actionSprites[gender][1][d]);
            bodySprites[2][d] = copy(game.actionSprites[gender][2 + job % 3][d]);
        }
    }

    /**
     * Rebuilds the body and the equipment sprites from the look ids. The equipment table has
     * riding rows only for stand and move, so the attack row is never shifted.
     */
    public void initSprites() {
        loadLook();
        GameScreen game = GameScreen.getInstance();
        for (int s = 0; s < 3; s++) {
            boolean riding = (mountId > 0) && (s < 2);
            for (int d = 0; d < 4; d++) {
                headSprites[s][d] = equip(game, headId, s, d, riding);
                armorSprites[s][d] = equip(game, armorId, s, d, riding);
                weaponSprites[s][d] = equip(game, weaponId, s, d, riding);
                shoulderSprites[s][d] = equip(game, shoulderId, s, d, riding);
                mountSprites[s][d] = equip(game, mountId, s, d, false);
            }
        }
        for (int d = 0; d < 4; d++) {
            effectSprites[d] = (effectId > 0) ? copy(game.loadEffectSprite(effectId, d)) : null;
        }
    }

    /** Role list: the body frame for the current state and direction, looping. */
    public void updateFrame() {
        bodySprite = current(bodySprites);
    }

    /** Role list: the equipment frames for the current state and direction, looping. */
    public void updateEquipment() {
        headSprite = current(headSprites);
        leftHandSprite = current(armorSprites);
        rightHandSprite = current(weaponSprites);
        waistSprite = current(shoulderSprites);
        ornamentSprite = (effectSprites == null) ? null : loop(effectSprites[direction]);
    }

    /**
     * Graves (negative ids) and the player's own actor are left out of the nearby player list.
     */
    public boolean isExcluded() {
        return (hp < 0) || (hp == GameScreen.getInstance().player.hp);
    }

    private Animation current(Animation[][] set) {
        return (set == null) ? null : loop(set[state][direction]);
    }

    private static Animation loop(Animation a) {
        if ((a != null) && a.isFinished()) {
            a.rewind();
        }
        return a;
    }

    private Animation equip(GameScreen game, short equipId, int s, int d, boolean riding) {
        return (equipId > 0) ? copy(game.loadEquipSprite(equipId, s, d, riding, mountId)) : null;
    }

    // Each character plays its own copy; the loaders return null for a missing sprite.
    private static Animation copy(Animation a) {
        return (a == null) ? null : a.copy();
    }
}

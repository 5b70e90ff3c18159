/*
 * Keeps the player's persistent data and writes it as a single record of the RMS store
 * "spaceTime", serialized through a Packet. load and save walk the fields in one fixed order:
 * credentials, current user, four user ids, the 4 x 3 x 8 slot grid, four values, five of the
 * flags with the timestamp between them, the save counter and the server id. The per-user arrays
 * are indexed in parallel, and getSlotValue and setSlotValue reach them by matching currentUserId.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Packet;

import javax.microedition.rms.RecordStore;

public final class GameSave
{
    public String accountName;
    public String password;
    public long currentUserId;
    /**
     * Up to four user ids; index i of userIds, slotData and slotValues belongs to the same user.
     */
    public long[] userIds;
    public int[][][] slotData;
    private long[] slotValues;
    /**
     * Nine flags, all true by default. Only indices 0, 1, 2, 7 and 8 are persisted, so 3 to 6 keep
     * their in-memory values across load and save.
     */
    public boolean[] flags;
    public long timestamp;
    public long serverId;
    /**
     * Counts saves, capped at 100 by save.
     */
    public byte saveCount;
    
    public GameSave() {
        userIds = new long[4];
        slotData = new int[4][3][8];
        slotValues = new long[4];
        flags = new boolean[] { true, true, true, true, true, true, true, true, true };
        saveCount = 0;
    }
    
    /**
     * Zeroes one user's 3 x 8 grid and value, then writes fixed markers into row 1: -1, -2, -3,
     * -4, -5 at columns 1, 7, 3, 5, 4, and 9001, 9011 at columns 0 and 2. Column 6 and rows 0 and
     * 2 stay zero. slotId must be 0 to 3.
     */
    public final void clearSlot(final int slotId) {
        for (int i = 0; i < 3; ++i) {
            for (int lineId = 0; lineId < 8; ++lineId) {
                slotData[slotId][i][lineId] = 0;
            }
        }
        slotValues[slotId] = 0L;
        slotData[slotId][1][1] = -1;
        slotData[slotId][1][7] = -2;
        slotData[slotId][1][3] = -3;
        slotData[slotId][1][5] = -4;
        slotData[slotId][1][4] = -5;
        slotData[slotId][1][0] = 9001;
        slotData[slotId][1][2] = 9011;
    }
    
    /**
     * Clears all four user ids, grids and values but keeps the credentials, currentUserId, flags,
     * timestamp, serverId and saveCount.
     */
    public final void reset() {
        for (int i = 0; i < 4; ++i) {
            userIds[i] = 0L;
            this.slotValues[i] = 0L;
            for (int slotIndex = 0; slotIndex < 3; ++slotIndex) {
                for (int lineIndex = 0; lineIndex < 8; ++lineIndex) {
                    slotData[i][slotIndex][lineIndex] = 0;
                }
            }
        }
    }
    
    public final void load() {

            try {
                // Only record 1 is used, and the read order must match save field for field.
                // Opening with true creates an empty store on first run, which leaves every field
                // at its default.
                RecordStore rs = RecordStore.openRecordStore("spaceTime", true);
                if (rs.getNumRecords() >= 1) {
                    Packet stream = new Packet(0, rs.getRecord(1));
                    accountName = stream.readString();
                    password = stream.readString();
                    currentUserId = stream.readLong();
                    for (int i = 0; i < 4; ++i) {
                        userIds[i] = stream.readLong();
                    }
                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 3; ++j) {
                            for (int k = 0; k < 8; ++k) {
                                slotData[i][j][k] = stream.readInt();
                            }
                        }
                    }
                    for (int i = 0; i < 4; ++i) {
                        slotValues[i] = stream.readLong();
                    }
                    flags[0] = stream.readBoolean();
                    flags[1] = stream.readBoolean();
                    flags[2] = stream.readBoolean();
                    timestamp = stream.readLong();
                    flags[7] = stream.readBoolean();
                    flags[8] = stream.readBoolean();
                    saveCount = stream.readByte();
                    serverId = stream.readLong();
                }
                rs.closeRecordStore();
            }
            catch (Exception e) {
                // Any failure is only printed. Fields read before it keep the loaded values and
                // the rest keep their previous ones.
                e.printStackTrace();
            }
        }
        
    
    
    public final void save() {

            Packet stream = new Packet(0);
            stream.writeString(accountName);
            stream.writeString(password);
            stream.writeLong(currentUserId);
            for (int i = 0; i < 4; ++i) {
                stream.writeLong(userIds[i]);
            }
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 3; ++j) {
                    for (int k = 0; k < 8; ++k) {
                        stream.writeInt(slotData[i][j][k]);
                    }
                }
            }
            for (int i = 0; i < 4; ++i) {
                stream.writeLong(slotValues[i]);
            }
            stream.writeBoolean(flags[0]);
            stream.writeBoolean(flags[1]);
            stream.writeBoolean(flags[2]);
            stream.writeLong(timestamp);
            stream.writeBoolean(flags[7]);
            stream.writeBoolean(flags[8]);
            // The counter is raised before writing, so the first save stores 1, and it stops
            // rising at 100.
            if (saveCount < 100) {
                ++saveCount;
            }
            stream.writeByte(saveCount);
            stream.writeLong(serverId);
            try {
                RecordStore rs = RecordStore.openRecordStore("spaceTime", true);
               // A fresh store gets the record through addRecord, and RMS numbers the first record
               // 1, which is the record load reads.
               if (rs.getNumRecords() >= 1) {
                    rs.setRecord(1, stream.toBytes(), 0, stream.toBytes().length);
               }
                else {
                    rs.addRecord(stream.toBytes(), 0, stream.toBytes().length);
                }
                rs.closeRecordStore();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    
    
    /**
     * Looks up the value for currentUserId. The first matching index wins, and 0 is returned when
     * no id matches.
     */
    public final long getSlotValue() {
        for (int i = 0; i < 4; ++i) {
            if (currentUserId == userIds[i]) {
                return slotValues[i];
            }
        }
        return 0L;
    }
    
    /**
     * Does nothing when currentUserId is not among userIds.
     */
    public final void setSlotValue(final long value) {
        for (int i = 0; i < 4; ++i) {
            if (currentUserId == userIds[i]) {
                slotValues[i] = value;
                return;
            }
        }
    }
}

package unnamed;

public abstract class AnimatedSprite {
    public short speed = 42;
    public byte kind = 1;
    public int x;
    public int y;

    public int width;
    public int height;
    public Animation[][] frames = null; // indexed by state, then direction
    public Animation currentFrame = null;
    public Animation nextFrame = null;
    public byte tileRow = 0;
    public byte tileCol = 0;
    public short pixelX = 0;
    public short pixelY = 0;
    public short frameIndex = 0;
    public byte direction = 1;
    public byte state = 0;

    public long flags = 0;

    public short hp = 0;
    public short level = 0;
    public String name;
    public boolean visible;
    public boolean moving;
    public boolean blocked;
    public boolean dead;

    // Sets the tile position and recomputes the pixel position.
    public final void setTile(byte row, byte col) {
        this.tileRow = row;
        this.tileCol = col;
        updatePosition();
    }

    // Tiles are 16 pixels; states 1 and 2 fall back to state 0.
    public final void updatePosition() {
        // pixelX comes from the column and pixelY from the row. For example, row 2 and column 3
        // give pixelX 3*16+8 = 56 and pixelY 2*16+16 = 48.
        this.pixelX = (short) ((tileCol << 4) + 8);
        this.pixelY = (short) ((tileRow << 4) + 16);
        if (this.state == 1 || this.state == 2) {
            this.state = 0;
        }
        // After the reset, only state 0 passes the state check. Higher states are left as they
        // are.
        if ((frames != null) && (this.state <= 2) && (frames[this.state][this.direction] != null))
            frames[this.state][this.direction].skipToEnd();
    }

}

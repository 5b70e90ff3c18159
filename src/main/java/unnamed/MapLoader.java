package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public final class MapLoader {
    private boolean hasTemplate = false;
	
	private byte indexState = -1; //Index file status: -1 = not checked yet, 1 = no index file, 2 = index file present
	public byte tileW, tileH; // Map width and height in tiles
	public short w, h; // Map width and height in pixels
	public short offsetX, offsetY;
	public short rightBase, downBase; //Bottom right coordinates
    public String mapName = "";
	public ShopEntry[] mapObjects = null;
	private short tileSet = 1;
	public short mapId = 1; //Current map ID
	public boolean pvp, dungeon; // Map type 2 (pvp) and 3 (dungeon), set by GameScreen.readBattleInfo
	public Image[] mapImages = null; // Resource points are displayed in the image of the map
	private Animation[][][] tileFrames = null; // The resource point is displayed in the frame of the map
	private SpawnRecord[] spawnRecords = null; // spawn the parameters of the record
	public boolean needsRefresh;
	public boolean active = true;
	private short[][] walkGrid = null; // Tile image offsets used to draw the ground layer
	public short[][] decorations = null; //Map decoration elements
	public byte[][] blockGrid = null;//Dynamic map attributes
	public byte[][] coarseGrid = null; //A rough grid of blocks
	private Image tileImage = null;//Tile image used for the ground layer of the current map
	public Image[] decoImages = null; //Map decoration element
	private int viewTilesX = GameScreen.getScreenHeight() / 16 + 1; //In the vertical direction, how many vertical grids would be displayed
	private int viewTilesY = (GameScreen.getScreenWidth() + 15) / 16 + 1; //In the horizontal direction, how many vertical grids would be displayed (rounded up: widths not a multiple of 16)
	public Hashtable actors = null; //All actors in the map, keyed by actor id
	public AnimatedSprite[] actorSlots;
	public boolean mapReady; //Sets the map component that has received the map server response and can be displayed
	private boolean reloadPending = false;
	private GameScreen game = null;
	private Vector pendingActors = null;
	private Vector pendingNames = null;

    public MapLoader() {
        actors = new Hashtable();
		// Starts with 100 slots. addActor grows the array when they are full.
		actorSlots = new AnimatedSprite[100];
		game = GameScreen.getInstance();
    }

    /**
	 * Whether the current map is one of the special maps (110 to 115)
     */
    public final boolean isSpecialMap() {
        return ((mapId >= 110) && (mapId <= 115));
    }


    public final boolean isMap91() {
        return (mapId == 91);
    }

    /**
     * Whether the current map is a dungeon map
     */
    public final boolean isDungeonMap() {
		// Dungeon ids run from 1001 to 5999. Both ends are excluded.
		return (this.mapId > 1000) && (this.mapId < 6000);
	}
	
	/**
	 *Whether it is a basic map (not a dungeon map)
	 * @return basic map
	 */
	private boolean isBaseMap() {
        return (this.mapId <= 1000);
    }

    private boolean hasMapIndex(int mapId) {
		// The file check runs once. Its result stays in indexState for every later call, whatever
		// mapId is passed.
		if (this.indexState == -1) {
			byte[] bs = GameScreen.resourceStore.read("/map/" + mapId + "_decoindex.map");
			if ((bs == null) || (bs.length < 1)) {
				this.indexState = 1;
			} else {
				this.indexState = 2; //The mapId_decoindex.map file exists
			}
		}
		return (this.indexState == 2);
	}

	public final void requestMapData() {
		ActionSet actionSet = BattleController.getMapCache(this.mapId);
		this.hasTemplate = (actionSet != null);
		// The load runs as a chain: base, index, decoration images, decoration index. Each step
		// takes its part from the map cache (parts 0 to 3), from a local /map/ file, or asks the
		// server and waits for the matching on... handler. The steps must stay in this order.
		if (this.hasTemplate) {
			onBaseMapData(new Packet(0, actionSet.parts[0]));
		} else if (!hasMapIndex((int) this.mapId)) {
			Packet packet = GameController.newPacket(10304);
			packet.writeShort(this.mapId);
			game.game.send(packet);
		} else {
			onBaseMapData(new Packet(0, GameScreen.resourceStore.read("/map/" + this.mapId + "_base.map")));
		}
	}

    public final void onBaseMapData(Packet packet) {
        byte[] bs = packet.readBytes(); // Read the map terrain byte array
		this.tileImage = null;
		this.tileImage = ImageStore.createImage(bs);

		// Only base maps (id up to 1000) are cached, and only when they were not already served
		// from the cache.
		if ((!this.hasTemplate) && (isBaseMap())) {
			BattleController.putMapCache(this.mapId, 0, packet.toBytes());
        }
        if (this.hasTemplate) {
			ActionSet actionSet = BattleController.getMapCache(this.mapId);
			onMapIndexData(new Packet(0, actionSet.parts[1]));
		} else if (!hasMapIndex((int) this.mapId)) {
			Packet packet2 = GameController.newPacket(10305);
			packet2.writeShort(this.mapId);
			game.game.send(packet2);
		} else {
			onMapIndexData(new Packet(0, GameScreen.resourceStore.read("/map/" + this.mapId + "_baseindex.map")));
        }
    }


    public final void onMapIndexData(Packet packet) {
		this.tileSet = packet.readShort();
        game.battle.setSelectedId(this.tileSet);
        this.mapName = packet.readString(); //Read the name of the map
		this.tileW = packet.readByte(); // Read Map Width
		this.tileH = packet.readByte(); // Read Map Height
		byte[] bs = packet.readBytes(); // Read the tile index array

		this.walkGrid = new short[this.tileH][this.tileW]; // Initialize the tile image offset array
		int k = 0; // index of terrain in images
		for (int i = 0; i < this.tileW; i++) {
			for (int j = 0; j < this.tileH; j++) {
				if (k < bs.length) {
					// Tiles are read column by column, so byte k fills row k % tileH of column k /
					// tileH. The value times 16 is the x offset of a 16-pixel tile in tileImage:
					// byte 3 gives 48, byte 255 gives 4080. Cells past the end of bs keep offset
					// 0.
					this.walkGrid[j][i] = (short) ((bs[k] & 0xFF) << 4); //Calculate the index of the current terrain in the image
				}
				k++;
            }
        }
		this.blockGrid = new byte[this.tileH][this.tileW]; //Initialize dynamic map properties
		short count = packet.readShort(); //Read the number of blocks
		for (int i = 0; i < count; i++) {
			byte x = packet.readByte(); // block of x coordinates
			byte y = packet.readByte(); // block y coordinate
			if (isInMap(y, x)) {
				this.blockGrid[y][x] = -1; // Set dynamic map to block state
			}
		}
		
		short charCount = packet.readShort(); //Read the initial number of characters
		for (int i = 0; i < charCount; i++) {
			AnimatedSprite actor = new SpriteObject();
			actor.tileCol = packet.readByte();
			actor.tileRow = packet.readByte();
			actor.updatePosition();
			actor.hp = packet.readShort(); // actor id
			addActor(actor); //Toss this into the map
		}
		
		// Read NPC data
		count = packet.readShort(); //Read the number of NPCs
        this.mapObjects = new ShopEntry[count];
		for (int i = 0; i < count; i++) {
			this.mapObjects[i] = new ShopEntry();
			this.mapObjects[i].tileX = packet.readByte(); // x coordinate of NPC
			this.mapObjects[i].tileY = packet.readByte(); // y coordinate of NPC
			this.mapObjects[i].id = packet.readShort(); // The index of the NPC
			this.mapObjects[i].name = packet.readString(); // The name of the NPC
			for (int k2 = mapObjects[i].tileY - 1; k2 <= mapObjects[i].tileY; k2++) {
				for (int m = mapObjects[i].tileX - 1; m <= mapObjects[i].tileX + 1; m++) {
					if (isInMap(k2, m)) {
						// Cell codes in blockGrid are -1 for a wall, -2 - i for the footprint of
						// NPC i (NPC 0 gives -2, NPC 3 gives -5), and 0 or more for free cells.
						// The footprint is 3 cells wide (tileX - 1 to tileX + 1) and 2 rows tall
						// (tileY - 1 and tileY).
						this.blockGrid[k2][m] = (byte) (-2 - i); // Block in the dynamic map
					}
				}
			}
			// pixelX is the tile centre and pixelY its bottom edge: tile (5, 5) gives 88, 96.
			this.mapObjects[i].pixelX = (short) ((this.mapObjects[i].tileX << 4) + 8);// Calculate the x coordinate of the NPC
			this.mapObjects[i].pixelY = (short) ((this.mapObjects[i].tileY << 4) + 16);// Calculate the y coordinate of the NPC
			this.mapObjects[i].anim = game.battle.bodyAnim.copy(); // Animation used to display the NPC
		}
		this.w = (short) (16 * this.tileW); // Calculate the width of the map (pixel)
		this.h = (short) (16 * this.tileH); // Calculate map height (pixel)
		// Scroll limits are negative offsets. A map 40 tiles wide (640 px) on a 240 px screen
		// gives rightBase -400. The bottom keeps 16 px, or 27 px on large screens.
		this.rightBase = (short) -(w - GameScreen.getScreenWidth()); //Set the maximum absolute value for the bottom right x coordinate
        this.downBase = (short) -(h - (GameScreen.getScreenHeight() - (!GameScreen.largeScreen ? 16 : 27)));// Set the maximum absolute value of the lower right y coordinate

        if ((!this.hasTemplate) && (isBaseMap())) {
			BattleController.putMapCache(this.mapId, 1, packet.toBytes());
        }
        if (this.hasTemplate) {
			ActionSet actionSet = BattleController.getMapCache(this.mapId);
			onDecoImages(new Packet(0, actionSet.parts[2]));
		} else if (!hasMapIndex((int) this.mapId)) {
			Packet packet2 = GameController.newPacket(10306);
			packet2.writeShort(this.mapId);
			game.game.send(packet2);
		} else {
			onDecoImages(new Packet(0, GameScreen.resourceStore.read("/map/" + this.mapId + "_deco.map")));
        }

		//Create a map overview grid
		int vertGridSize = this.tileH >> 1;
		int horizGridSize = this.tileW >> 1;
		coarseGrid = new byte[vertGridSize][horizGridSize];
		for (int y = 0; y < vertGridSize; y++) {
			// Each coarse cell covers a 2x2 block of tiles and is -1 if any of the four is a wall.
			// NPC codes do not count. An odd last row or column is dropped: tileH 15 gives 7
			// coarse rows.
			int vRef = y << 1;
			for (int x = 0; x < horizGridSize; x++) {
				int hRef = x << 1;
				if ((this.blockGrid[vRef][hRef] == -1) || (this.blockGrid[vRef][(hRef + 1)] == -1)
						|| (this.blockGrid[(vRef + 1)][hRef] == -1) || (this.blockGrid[(vRef + 1)][(hRef + 1)] == -1)) {
					coarseGrid[y][x] = -1;
				}
			}
		}
	}

	// Map decoration image
	public final void onDecoImages(Packet packet) {
		// The array is sized by the highest index plus 1. Images with an index outside it are read
		// and dropped.
		this.decoImages = new Image[packet.readShort() + 1]; //Create the decoration image array sized by the highest index
		int imgCount = packet.readByte() & 0xFF; //Get how many new map decoration images
		for (int i = 0; i < imgCount; i++) {
			short imgIndex = packet.readShort();
			byte[] imgData = packet.readBytes();
			if ((imgIndex >= 0) && (imgIndex < this.decoImages.length)) {
				this.decoImages[imgIndex] = ImageStore.createImage(imgData); //Read a new map decoration image
			}
        }

		if ((!this.hasTemplate) && (isBaseMap())) {
			BattleController.putMapCache(this.mapId, 2, packet.toBytes());
        }
        if (this.hasTemplate) {
			ActionSet actionSet = BattleController.getMapCache(this.mapId);
			onDecoIndexData(new Packet(0, actionSet.parts[3]));
		} else if (!hasMapIndex((int) this.mapId)) {
			Packet packet2 = GameController.newPacket(10307);
			packet2.writeShort(this.mapId);
			game.game.send(packet2);
		} else {
			onDecoIndexData(new Packet(0, GameScreen.resourceStore.read("/map/" + this.mapId + "_decoindex.map")));
		}
	}

	// Placement of the map decoration images
	public final void onDecoIndexData(Packet packet) {
		// The count is unsigned (0 to 255). Only columns 0 to 2 are filled, so column 3 stays 0.
		this.decorations = new short[packet.readByte() & 0xFF][4]; //Create a matrix and read the number of decorated images currently displayed
		for (int i = 0; i < this.decorations.length; i++) {
			this.decorations[i][0] = packet.readShort(); // x coordinate
			this.decorations[i][1] = packet.readShort(); // y coordinate
			this.decorations[i][2] = packet.readShort(); // index
        }
        if ((!this.hasTemplate) && (isBaseMap())) {
			BattleController.putMapCache(this.mapId, 3, packet.toBytes());
        }
        // Sends 10004 with the player's actor id (the hp field) once the last decoration part is
        // in.
        Packet packet2 = GameController.newPacket(10004);
		packet2.writeShort(game.player.hp);
		game.game.send(packet2);
    }

    public final void onPlayerSpeak(Packet packet) {
        short n = packet.readShort();
        // Sends 11003 and clears flags 0 and 1 when flag 1 is off, or when more than 30 players
        // come in while free memory is under 51200 bytes (50 KB).
        if ((!game.game.save.flags[1])
                || (n > 30) && (game.game.save.flags[1])
                && (GameScreen.getFreeMemory() < 51200L)) {
            Packet localPacket2 = GameController.newPacket(11003);
            localPacket2.writeByte((byte) 3);
			game.game.send(localPacket2);
            if (!game.paused) {
                if (!game.game.save.flags[1]) {
                    game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u043e\u0442\u043a\u0440\u044b\u0442\u044c \"\u044d\u043a\u0440\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u043f\u0440\u043e\u0438\u0433\u0440\u044b\u0432\u0430\u0442\u0435\u043b\u044c, \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0438\u0433\u0440\u043e\u043a\u0438 \u043d\u0435 \u0431\u0443\u0434\u0443\u0442 \u0432\u0438\u0434\u043d\u044b.",
                            (byte) 11);
                } else
                {
                    game.messageBox.show(
                            null,
                            "\u0418\u0437-\u0437\u0430 \u0447\u0440\u0435\u0437\u043c\u0435\u0440\u043d\u043e\u0433\u043e \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u0430 \u0438\u0433\u0440\u043e\u043a\u043e\u0432 \u0432 \u0442\u0435\u043a\u0443\u0449\u0435\u0439 \u043a\u0430\u0440\u0442\u0435, \u0432\u0435\u0434\u0443\u0449\u0435\u0439 \u043a \u0440\u0438\u0441\u043e\u0432\u0430\u043d\u0438\u044e \u043c\u0435\u0434\u043b\u0435\u043d\u043d\u043e, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \"Screen Player \u0444\u0443\u043d\u043a\u0446\u0438\u044e\" \u041e\u0442\u043a\u0440\u044b\u0442\u044c, \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0431\u043e\u043b\u0435\u0435 \u043f\u043e\u0437\u0434\u043d\u0438\u0435 \u0433\u043e\u0434\u044b \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u0434\u043b\u044f \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0439 \u043e\u043f\u0442\u0438\u043c\u0438\u0437\u0430\u0446\u0438\u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a \u0434\u0438\u0441\u043f\u043b\u0435\u044f.",
                            (byte) 11);
                }
            }
            // Both flags are cleared whether or not a message was shown.
            game.game.save.flags[1] = false;
            game.game.save.flags[0] = false;
        }
		for (int i = 0; i < n; i++) {
			addActor(game.readPlayer(packet, true, false)); //Add another player to the map
        }
        if (this.hasTemplate) {
			ActionSet actionSet = BattleController.getMapCache(this.mapId);
			onMapObjectImages(new Packet(0, actionSet.parts[4]));
		} else {
			Packet packet3 = GameController.newPacket(10501);
			packet3.writeShort(this.mapId);
			game.game.send(packet3);
        }
    }

    public final void onMapObjectImages(Packet packet) {
		// The stored count plus 1 gives the array size. tileFrames matches it one for one.
		this.mapImages = new Image[(packet.readByte() & 0xFF) + 1]; //Read how many different images the map is stored
		this.tileFrames = new Animation[this.mapImages.length][3][4]; //Map The different frames stored in the animation
		this.spawnRecords = new SpawnRecord[packet.readByte()]; // Read spawn records
		for (int i = 0; i < this.spawnRecords.length; i++) {
			this.spawnRecords[i] = new SpawnRecord();
			this.spawnRecords[i].templateId = packet.readShort(); // Read the template id of the play entity
			this.spawnRecords[i].spawnCount = packet.readByte();
			this.spawnRecords[i].name = packet.readString(); // Read the name of the play entity
			this.spawnRecords[i].level = packet.readByte(); // Read the play entity level
			this.spawnRecords[i].spawnTime = packet.readInt();
			this.spawnRecords[i].imageIndex = packet.readByte(); // Read the image index of the play entity
			this.spawnRecords[i].type = (short) (packet.readByte() & 0xFF); // Read the type of the play entity
		}
		int frameCount = packet.readByte() & 0xFF; //Read how many frame sets the map stores
		byte[] data = null;
		for (int i = 0; i < frameCount; i++) {
			short s = packet.readShort(); // read the frame index
			boolean inRange = (s >= 0) && (s < this.tileFrames.length);
			// Each frame set holds 12 blobs laid out as 3 rows of 4: j = 7 goes to [1][3]. A
			// zero-length blob reuses the last non-empty one. Blobs and the image are read even
			// for an out-of-range index so the packet stays aligned.
			for (int j = 0; j < 12; j++) {
				byte[] frameData = packet.readBytes();
				if (frameData.length > 0) {
					data = frameData;
				} else {
					frameData = data; // an empty entry reuses the previous frame data
				}
				if (inRange) {
					this.tileFrames[s][(j / 4)][(j % 4)] = AnimationParser.parse(frameData); // read a new frame
				}
            }
            byte[] imageData = packet.readBytes(); // read a new image
			if (inRange) {
				this.mapImages[s] = ImageStore.createImage(imageData);
			}
        }
        // Runs after the frames exist, so actors waiting for a template can be placed now.
        this.flushPendingActors(); // Place pending actors whose templates are now known
        if ((!this.hasTemplate) && (isBaseMap())) {
			BattleController.putMapCache(this.mapId, 4, packet.toBytes());
        }
        Packet localPacket2 = GameController.newPacket(10008);
		localPacket2.writeShort(this.mapId);
		game.game.send(localPacket2);
	}

	/**
	 * Add a new map entity
     */
	public final void onSpawnAdded(Packet packet) {
		SpawnRecord record = new SpawnRecord();
		record.templateId = packet.readShort(); // Read the index of a new map entity
		record.spawnCount = packet.readByte();
		record.name = packet.readString(); // read the name of the new map entity
		record.level = packet.readByte(); // read the level of the new map entity
		record.spawnTime = packet.readInt();
		record.imageIndex = packet.readByte(); // view the corresponding image of the new map entity
		record.type = (short) (packet.readByte() & 0xFF); // read the type of new map entity
		// Clears the outstanding request for this template id, so a later miss can ask the server
		// again. The list becomes null once empty.
		if (this.pendingNames != null) {
			String key = new StringBuffer().append(record.templateId).toString();
			for (int i = 0; i < this.pendingNames.size(); i++) {
				if (key.equals(this.pendingNames.elementAt(i))) {
					this.pendingNames.removeElementAt(i);
					if (this.pendingNames.size() == 0) {
						this.pendingNames = null;
					}
					break;
				}
			}
		}
		// Grows both arrays to imageIndex + 1 and keeps the existing entries. This assumes
		// onMapObjectImages has already set mapImages, tileFrames and spawnRecords.
		if (record.imageIndex >= this.mapImages.length) { // If the new entity uses an image not recorded
			Image[] images = new Image[record.imageIndex + 1]; //Create a new image array
			Animation[][][] cls = new Animation[record.imageIndex + 1][3][4]; //Create a new animation array
			for (int i = 0; i < this.mapImages.length; i++) {
				images[i] = this.mapImages[i]; //Copy the original image
				cls[i] = this.tileFrames[i]; // copy original animation
            }
            this.mapImages = images; //bring out the new map image
			this.tileFrames = cls; // Throw out the new map animation
        }
        SpawnRecord[] spawnRecords = new SpawnRecord[this.spawnRecords.length + 1];
		for (int i = 0; i < this.spawnRecords.length; i++) {
			spawnRecords[i] = this.spawnRecords[i];
        }
        this.spawnRecords = spawnRecords;
		this.spawnRecords[(this.spawnRecords.length - 1)] = record; //Add a new map entity
        byte[] bs = null;
		for (int i = 0; i < 12; i++) {
			byte[] frameData = packet.readBytes();
			if (frameData.length > 0) {
				bs = frameData;
            } else {
				frameData = bs; // an empty entry reuses the previous frame data
            }
			// A negative image index still consumes the 12 blobs and the image, keeping the packet
			// aligned.
			if (record.imageIndex >= 0) {
				this.tileFrames[record.imageIndex][i / 4][i % 4] = AnimationParser.parse(frameData); // receive new animation
			}
        }
        bs = packet.readBytes(); // receive new images
		if (record.imageIndex >= 0) {
			this.mapImages[record.imageIndex] = ImageStore.createImage(bs);
		}
        this.flushPendingActors(); // Refresh the display of newly spawned map entities
    }

    public final void onActorsLoaded(Packet packet) {
        short n = packet.readShort();
		for (int i = 0; i < n; i++) {
			addActor((AnimatedSprite) readSceneActor(packet, false));
        }
        // frameDelay takes the number of actors in the map.
        game.battle.frameDelay = (short) actors.size();
        this.mapReady = true;
        Packet localPacket2 = GameController.newPacket(10706);
		localPacket2.writeShort(this.mapId);
		game.game.send(localPacket2);
        game.battle.initScene();
        game.changeState((byte) 30);
		// When both ids match, the next turn is put off until onMonstersAdded sees a partner.
		if (game.session.mapId == game.battle.selectedId2) {
			this.reloadPending = true;
        } else {
			game.battle.advanceRoute();
        }
    }

    public final void onActorsCleared(Packet packet) {
        // Each entry is a drop, handled as in onDropAdded. 10010 is sent after all of them.
        int n = packet.readByte() & 0xFF;
        for (int i = 0; i < n; i++) {
            onDropAdded(packet);
        }
        Packet localPacket2 = GameController.newPacket(10010);
		localPacket2.writeShort(this.mapId);
		game.game.send(localPacket2);
	}

	public final void onMonstersAdded(Packet packet) {
		int count = packet.readByte() & 0xFF;
		for (int i = 0; i < count; i++) {
			AnimatedSprite actor = new CharacterData();
			// Monster ids are stored negated, so server id 7 is keyed "-7" and cannot clash with
			// player 7.
			actor.hp = (short) -packet.readShort(); //negated actor id
			actor.tileCol = packet.readByte();
			actor.tileRow = packet.readByte();
			actor.name = packet.readString(); // the general name of the player
			actor.level = (short) (packet.readByte() & 0xFF); // leveling position
			actor.name = actor.name + " Lv" + actor.level;
			actor.updatePosition(); // Update player coordinates based on coordinates
			actor.state = 4;
			addActor(actor); //to the ground
			// The partner moves to the tile of the monster whose id matches the player's, either
			// sign.
			if ((game.battle.partner != null) &&
					(Math.abs(actor.hp) == Math.abs(game.player.hp)))
            {
				game.battle.partner.tileCol = actor.tileCol;
				game.battle.partner.tileRow = actor.tileRow;
			}
        }
        Packet localPacket2 = GameController.newPacket(10103);
		game.game.send(localPacket2);
		if ((game.battle.partner != null)
				&& (this.reloadPending)) {
			game.battle.advanceRoute();
			this.reloadPending = false;
        }
    }

	/**
	 * Map NPC states
     */
	public final void onNpcStates(Packet packet) {
		// First every NPC slot (kind 2) is reset to -1. Then only the listed ones get their state
		// byte minus 2.
		for (int k = 0; k < actorSlots.length; k++) {
			if (actorSlots[k] != null) {
				if (actorSlots[k].kind == 2) {
					((SpriteObject) actorSlots[k]).slot = -1;
                }
            }
        }
        byte b = packet.readByte(); //Number of NPC states that follow
		for (int k = 0; k < b; k++) {
			AnimatedSprite ac = (SpriteObject) this.actors.get(new StringBuffer().append(packet.readShort()).toString());
			if (ac != null) {
				((SpriteObject) ac).slot = (byte) (packet.readByte() - 2);
			} else {
				packet.readByte(); // the state of an unknown id is skipped so the next entry stays aligned
				System.out.println("---NpcErr-------getNpcState--ac == null-");
            }
        }
        game.player.updatePosition();
    }

    public final void onActorAdded(Packet packet) {
        addActor((AnimatedSprite) readSceneActor(packet, true));
    }

    private SceneActor readSceneActor(Packet packet, boolean needApplyTemplate) {
        SceneActor ai = new SceneActor();

		ai.hp = packet.readShort(); // actor id
		ai.templateId = packet.readShort(); // template id of the map entity

		applyTemplate(ai);
        ai.nextFrame = game.battle.infoPanel.copy();
		ai.bodyAnim = game.femaleBodySprite.copy();
        ai.bodyAnim.skipToEnd();

		// A single add (true) has no x in the packet. x takes y, which applyTemplate set to the
		// spawn time. A bulk load reads x and a trailing flag byte, where 1 sets state 4.
		if (!needApplyTemplate) {
			ai.x = packet.readInt();
		} else {
			ai.x = ai.y;
        }
		ai.tileCol = packet.readByte(); // the tile coordinates of the map entity
		ai.tileRow = packet.readByte();
		ai.direction = packet.readByte(); // the direction that the map entity is facing.
		ai.updatePosition();
        if ((!needApplyTemplate)
                && (packet.readByte() == 1)) {
			ai.state = 4;
			ai.nextFrame.skipToEnd();
        }
        // Returns null while the template is unknown, and addActor then ignores it. At most 100
        // actors wait. A template is requested only once spawnRecords exists.
        if (ai.frames == null) {
			// Template not known yet: keep the actor aside and ask the server for it
			if (this.pendingActors == null) {
				this.pendingActors = new Vector();
            }
			if (this.pendingActors.size() < 100) {
				this.pendingActors.addElement(ai);
            }
			if (this.spawnRecords != null) {
				requestTemplate(ai.templateId);
            }
            ai = null;
        }
        return ai;
    }

	/**
	 * Send a request to query the map entity
	 * @param templateId template id of the map entity
     */
	private void requestTemplate(short templateId) {
		boolean b = true;
		if (this.pendingNames != null) {
			String key = new StringBuffer().append(templateId).toString();
			for (int i = 0; i < this.pendingNames.size(); i++) {
				if (key.equals(this.pendingNames.elementAt(i))) {
					b = false;
					break;
                }
            }
        } else {
			this.pendingNames = new Vector();
        }
        // Sends 10507 only when the id is not already waiting, so repeated misses send a single
        // request.
        if (b) {
			Packet packet = GameController.newPacket(10507);
			packet.writeShort(templateId); //The index of the map entity
			game.game.send(packet);
			this.pendingNames.addElement(new StringBuffer().append(templateId).toString());
        }
    }

	/**
	 * Refresh the display of newly spawned map entities
     */
    private void flushPendingActors() {
		if ((this.pendingActors != null)
				&& (this.pendingActors.size() > 0)) {
			int i = 0;
			for (i = 0; i < this.pendingActors.size(); i++) {
				SceneActor ai = (SceneActor) this.pendingActors.elementAt(i);
				applyTemplate(ai);
				if (ai.frames != null) {
					addActor((AnimatedSprite) ai);
					this.pendingActors.removeElementAt(i);
					// Steps back after a removal so the element that shifted into slot i is not
					// skipped.
					i--;
                }
            }
			if (this.pendingActors.size() == 0) {
				this.pendingActors = null;
            }
        }
    }

    private void applyTemplate(SceneActor actor) {
		for (int i = 0; (this.spawnRecords != null) && (i < this.spawnRecords.length); i++) {
			// The first record with a matching template id wins.
			if ((this.spawnRecords != null) && (this.spawnRecords[i].templateId == actor.templateId)) {
				actor.name = this.spawnRecords[i].name;
				actor.speed = this.spawnRecords[i].type;
				actor.spawnCount = this.spawnRecords[i].spawnCount;
				actor.y = this.spawnRecords[i].spawnTime;
				actor.level = this.spawnRecords[i].level;
				int imageIndex = this.spawnRecords[i].imageIndex;
				// The name and stats are already copied here. Without frames the actor stays
				// pending until a later flushPendingActors.
				if ((this.tileFrames == null) || (imageIndex < 0) || (imageIndex >= this.tileFrames.length)) {
					return;
				}
				actor.frames = new Animation[3][4];
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 4; k++) {
						actor.frames[j][k] = this.tileFrames[this.spawnRecords[i].imageIndex][j][k].copy();
                    }
                }
                return;
            }
        }
    }



    public final void onDropAdded(Packet packet) {
        ItemSlot drop = new ItemSlot();
		drop.id = packet.readShort();
		short dropId = packet.readShort();
        SceneActor ai = (SceneActor) this.actors.get(new StringBuffer().append(dropId).toString());
		drop.locked = packet.readByte() == 1;
        // A tile of -128 on either axis means the actor has no position.
        if ((ai != null) && (ai.tileRow != -128) && (ai.tileCol != -128) && isInMap(ai.tileRow, ai.tileCol)) {
			// Only a free cell (0 or more) takes the drop and counts it up by one. onActorRemoved
			// counts it back down. Walls and NPC footprints fall through, so both log lines print
			// and the actor is removed.
			if (this.blockGrid[ai.tileRow][ai.tileCol] >= 0) { // There is room for the map here.
				ai.item = drop;
				ai.item.frame = game.battle.menuPanel.copy();
				this.blockGrid[ai.tileRow][ai.tileCol] = (byte) (this.blockGrid[ai.tileRow][ai.tileCol] + 1);
				// A locked drop on the player's own tile makes it the target and sets speed 9.
				// autoHide also makes it the target and triggers autoEquip.
				if (drop.locked) {
					if ((ai.tileCol == game.player.tileCol) && (ai.tileRow == game.player.tileRow))
	                {
						game.battle.speed = (short) 9;
						game.infoScreen.targetActor = ai;
	                }
					if (game.battle.autoHide) {
						game.infoScreen.targetActor = ai;
						game.battle.autoEquip(true);
	                }
				}
                return;
            }

			System.out.println("\n\n\n\n\n\n\u041a\u0430\u043a\u0430\u044f \u043f\u0442\u0438\u0446\u0430 \u043f\u0430\u043a\u0435\u0442\n\n\n\n\u041c\u0435\u043d\u044c\u0448\u0435 0 \u0437\u0430 \u0431\u0430\u0440\u044c\u0435\u0440\u043e\u043c, \u043d\u0435 \u0441\u043b\u0435\u0434\u0443\u0435\u0442 \u043f\u043e\u043b\u043e\u0436\u0438\u0442\u044c \u043f\u043e\u0441\u044b\u043b\u043e\u043a\n\n\n");
        }
		System.out.println(new StringBuffer().append(
						"\n\n\n\n\n\n\u041a\u0430\u043a\u0430\u044f \u043f\u0442\u0438\u0446\u0430 \u043f\u0430\u043a\u0435\u0442\u0435, \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043d\u0430\u0439\u0442\u0438 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0443\u044e \u0410\u0445 \u043c\u043e\u043d\u0441\u0442\u0440,acId = ")
                .append(
						dropId).toString());
		removeActor(dropId);
    }

    public final void onActorRemoved(Packet packet) {
		AnimatedSprite actor = (AnimatedSprite) this.actors.get(new StringBuffer().append(packet.readShort()).toString());
        if (actor != null) {
			// Removing the targeted actor undoes onDropAdded and onActorState: the target is
			// cleared and speed goes back from 9 to 10.
			if ((game.infoScreen.targetActor != null)
					&& (game.infoScreen.targetActor.hp == actor.hp)) {
				game.infoScreen.targetActor = null;
				game.battle.speed = (short) 10;
            }
			removeActor(actor.hp);
			// Counts down a drop put on this cell by onDropAdded. It never goes below 0.
			if (isInMap(actor.tileRow, actor.tileCol) && (this.blockGrid[actor.tileRow][actor.tileCol] >= 1)) {
				this.blockGrid[actor.tileRow][actor.tileCol] = (byte) (this.blockGrid[actor.tileRow][actor.tileCol] - 1);
            }
        }
    }


    public final void onActorState(Packet packet) {
		SceneActor actor = (SceneActor) this.actors.get(new StringBuffer().append(packet.readShort()).toString());
        if (actor != null) {
			// An actor with no item is removed instead of updated.
			if (actor.item != null) {
				actor.item.locked = packet.readByte() == 1;
				if (actor.item.locked)
                {
					if ((actor.tileCol == game.player.tileCol) && (actor.tileRow == game.player.tileRow)) {
						game.battle.speed = (short) 9;
						game.infoScreen.targetActor = actor;
                    }
                }
            } else {
				removeActor(actor.hp);
				System.out.println("--- --- \u042f \u043d\u0435 \u0437\u043d\u0430\u044e, \u0425\u0430\u043d \u043e\u0448\u0438\u0431\u043a\u0430\u043c\u0438 \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0433\u043e \u043f\u0430\u043a\u0435\u0442\u0430 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0439, \u0432 \u043f\u0435\u0440\u0432\u0443\u044e \u0438\u0441\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0444\u0440\u0430\u0437\u0443 \u0441\u043b\u043e\u0432\u0430\u043c\u0438, \u043e\u043d\u0430 \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c ID \u0440\u0430\u0441\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435");
            }
        }
    }



    private AnimatedSprite[] growActorArray() {
        System.out.println("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c, \u0447\u0442\u043e\u0431\u044b \u0440\u0430\u0441\u0448\u0438\u0440\u0438\u0442\u044c \u043c\u0430\u0441\u0441\u0438\u0432 \u0438\u0433\u0440\u043e\u043a\u0430 \u0438\u0437 oldSize:" + actorSlots.length + "/" + actors.size());
        // New length is actors.size() + 50: 101 actors give 151 slots. Old slots fill the front.
        AnimatedSprite[] tempacs = new AnimatedSprite[actors.size() + 50];
		for (int k = 0; k < actorSlots.length; k++) {
			tempacs[k] = actorSlots[k];
        }
        System.out.println("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c, \u0447\u0442\u043e\u0431\u044b \u0440\u0430\u0441\u0448\u0438\u0440\u0438\u0442\u044c \u043c\u0430\u0441\u0441\u0438\u0432 \u0438\u0433\u0440\u043e\u043a\u0430 \u0438\u0437 newSize:" + tempacs.length + "/" + actors.size());
        return tempacs;
    }

    // True when the cell lies inside the map and is not marked as blocked (-1)
    public final boolean isBlocked(int row, int col) {
        // Walls give false. Free cells, drop counts and NPC codes (-2 and below) give true.
        // Anything outside the map gives false.
        if ((this.blockGrid == null) || (row < 0) || (row >= this.blockGrid.length) || (col < 0)
                || (col >= this.blockGrid[0].length)) {
            return false;
        }
        return this.blockGrid[row][col] != -1;
    }

    public final boolean isInMap(int row, int col) {
        // Rows are checked against tileH and columns against the width of row 0. This is false
        // until a map index has been loaded.
        return (this.blockGrid != null) && (row >= 0) && (row < this.blockGrid.length) && (col >= 0)
                && (col < this.blockGrid[0].length);
    }

    /**
     * No bounds check. Callers must test isInMap first.
     */
    public final boolean isCellOpen(int x, int y) {
        return this.blockGrid[x][y] != -1;
    }


    /**
     * The result reports whether the id was in the table, not whether a slot was cleared.
     */
    public final boolean removeActor(short playerId) {
        boolean removed = this.actors.remove(new StringBuffer().append(playerId).toString()) != null;
		// Only the first slot holding this id is cleared. If it was the selected or targeted
		// actor, that link is dropped too.
		for (int k = 0; k < actorSlots.length; k++)
		{
			if ((actorSlots[k] != null) && (actorSlots[k].hp == playerId)) {
				if (game.battle.selected == actorSlots[k])
				{
					game.battle.resetTarget();
                }
				if (game.battle.target == actorSlots[k]) {
					game.battle.target = null;
                }
                actorSlots[k] = null;
                break;
            }
        }
        return removed;
    }


    public final void onActorDropped(Packet packet) {
		AnimatedSprite actor = game.readPlayer(packet, true, false);

		// A read player with id 7 replaces the actor keyed -7 from onMonstersAdded.
		removeActor((short) -actor.hp);
		addActor(actor);
	}

	/**
	 * Draw a map
	 * @param baseX    x coordinates of the map
	 * @param baseY    y coordinates of the map
     */
	public final void paintMap(short baseX, short baseY, Image animImage, Graphics g) {
		if (this.walkGrid != null) {
			// baseX and baseY are non-positive scroll offsets. For baseX = -37, bCol = 2 and bX =
			// -5, so the first column starts 5 px off screen.
			int bRow = Math.abs(baseY / 16);
			int bCol = Math.abs(baseX / 16);
			int bX = baseX + (bCol << 4);
			int bY = baseY + (bRow << 4);
			int x = bX;
			int y = bY;
			// viewTilesX counts rows (screen height / 16 + 1) and viewTilesY counts columns (width
			// / 16 rounded up, + 1). Both are fixed when the object is built.
			for (int nRow = bRow; (nRow < bRow + this.viewTilesX) && (nRow < this.tileH); nRow++) {
				for (int nCol = bCol; (nCol < bCol + this.viewTilesY) && (nCol < this.tileW); nCol++) {
					Draw.drawRegion(x, y, this.tileImage, this.walkGrid[nRow][nCol], 0, 16, 16, g);
					x += 16;
                }
                x = bX;
				y += 16;
            }
            if (y < GameScreen.getScreenHeight()) { //Fill the area below the map with black
                g.setColor(0);
				g.fillRect(0, y, GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - y);
			}

            g.setColor(255);
			// mapObjects is set together with walkGrid in onMapIndexData, so it is non-null here.
			for (int i = 0; i < this.mapObjects.length; i++) {
				// The bounds use > rather than >=, so NPCs one tile past the view still paint.
				// Their animation overlaps the edge.
				if ((this.mapObjects[i].tileY < bRow) || (this.mapObjects[i].tileY > bRow + this.viewTilesX)) {
					continue;
                }
				if ((this.mapObjects[i].tileX < bCol) || (this.mapObjects[i].tileX > bCol + this.viewTilesY)) {
					continue;
                }
                // The NPC animation restarts when finished, so it loops.
                if (this.mapObjects[i].anim.isFinished()) {
					this.mapObjects[i].anim.rewind();
                }
				this.mapObjects[i].anim.drawFrameWith(this.mapObjects[i].pixelX + baseX, this.mapObjects[i].pixelY + baseY, animImage, g);
				Draw.drawOutlined(this.mapObjects[i].name, this.mapObjects[i].pixelX + baseX, this.mapObjects[i].pixelY + baseY - 40, 255,
						16777215, 17, g);
            }
        }
    }

    public final void onNpcVisibility(Packet packet) {
        byte b = packet.readByte();
		for (int i = 0; i < b; i++) {
			AnimatedSprite acx = (AnimatedSprite) this.actors.get(new StringBuffer().append(packet.readShort())
					.toString());
			if (acx != null) {
				// Ids in the first list get moving false and ids in the second list get moving
				// true. Unknown ids are logged.
				acx.moving = false;
			} else {
				System.out.println("--Err--Npc\u041f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442, \u0447\u0442\u043e \u0447\u0435\u043b\u043e\u0432\u0435\u043a \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0432 \u044d\u0442\u043e\u0439 \u043a\u0430\u0440\u0442\u0435------");
            }
        }
        b = packet.readByte();
		for (int i = 0; i < b; i++) {
			AnimatedSprite acx = (AnimatedSprite) this.actors.get(new StringBuffer().append(packet.readShort())
					.toString());
			if (acx != null) {
				acx.moving = true;
			} else {
				System.out.println("--Err--Npc\u0421\u043a\u0440\u044b\u0442\u044b\u0435, \u043b\u044e\u0434\u0438 \u043d\u0435 \u0432 \u043a\u0430\u0440\u0442\u0435------");
            }
        }
    }

    public final void addActor(AnimatedSprite actor)
	{
        if (actor == null)
		{
			System.out.println("%%%%%%%%%%%%%%%%%%%%\u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043f\u0443\u0441\u0442\u0443\u044e \u043a\u0430\u0440\u0442\u0443 \u0440\u043e\u043b\u044c \u0414\u0436\u0438\u043d%%%%%%%%%%%%%%%%%%%%");
			return;
        } else {
			// A duplicate id is logged and then replaces the entry in the table.
			if (this.actors.containsKey(new StringBuffer().append(actor.hp).toString()))
			{
				System.out.println("%%%%%%%%%%%%%%%%%%%% addActor,\u0418\u043c\u0435\u044e\u0442 \u0436\u0435id: " + actor.hp);
				AnimatedSprite ac = (AnimatedSprite) this.actors.get(new StringBuffer().append(actor.hp).toString());
				System.out.println("    %%%%%%%%%%%%% \u0421\u0442\u0430\u0440\u043e\u0439 \u0440\u043e\u043b\u0438: \u0442\u0438\u043f / \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435" + ac.kind + ac.name);
				System.out.println("    %%%%%%%%%%%%% \u041d\u043e\u0432\u043e\u0439 \u0440\u043e\u043b\u0438: \u0442\u0438\u043f / \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435" + actor.kind + actor.name);
            }
			this.actors.put(new StringBuffer().append(actor.hp).toString(), actor);
		}
		// An actor replaces the slot that already holds its id, otherwise it goes into the first
		// empty slot. When no slot is free, the array grows and the actor lands at the first new index.
		int free = -1;
		for (int k = 0; k < actorSlots.length; k++) {
			if ((actorSlots[k] != null) && (actorSlots[k].hp == actor.hp)) {
				actorSlots[k] = actor;
				return;
            }
			if ((free < 0) && (actorSlots[k] == null)) {
				free = k;
            }
        }
		if (free < 0) {
			free = actorSlots.length;
			actorSlots = growActorArray();
        }
		actorSlots[free] = actor;
    }
}

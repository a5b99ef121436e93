/*
 * Runs a level-based side-scrolling fight scene on a fixed 240 by 320 canvas, with behaviour
 * chosen by the integer field scene: update and paint both switch on it, and keyPressed changes it
 * for the menu, pause, retry and level end. Loading is spread over many update calls by
 * advanceLoad, which resets state, reads a level's integer script and tile map, and loads the
 * enemy images that spawnEnemy later hands to new enemies. During play, update runs script
 * commands up to the next wait point, moves the player through moveHorizontal and moveVertical
 * against collision layer 2, and calls updateActors, which resolves hits and rebuilds a draw list
 * sorted by row. paint draws tile layers 0 and 1, then the player, enemies, shots and pickups in
 * that row order so entries further down are drawn over those above, then the enemy and player
 * health bars. Player, enemy and pickup rows are kept in half-tile steps, and mapOffset holds the
 * camera position from which every screen coordinate is derived.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScene extends BaseCanvas
implements Screen {
    /**
     * Shared timer whose meaning depends on scene: advanceLoad counts it up through its load
     * stages, scene 10 counts it down from 10 to open the level curtain, scene 9 counts it up to
     * 10 to close it, scene 7 counts up to 5 and scene 8 counts down, and the loading bar, fade
     * bar and curtain drawing read it directly.
     */
    private int frameCounter = 0;
    private byte phase = (byte)0;
    /**
     * Action state given to the player while a direction is held; update also compares
     * player.action with it to decide when a walking player falls back to state 0.
     */
    private byte walkState = (byte)1;
    private static Font font;
    /**
     * Enemy actors; spawnEnemy inserts new ones at index 0, drawList entries of kind 0 and 1 hold
     * indexes into this vector, and effects is read with the same index.
     */
    private Vector sprites;
    /**
     * DrawEntry list rebuilt by every updateActors call and kept sorted by ascending row; kind 3
     * is the player, 0 an enemy, 1 an enemy's projectile and 2 a prop, with index pointing into
     * sprites or props.
     */
    private Vector drawList;
    /**
     * Scratch entry filled in before each addDrawEntry call, which inserts this object instead of
     * taking it as a parameter.
     */
    private DrawEntry pendingDraw = null;
    /**
     * Camera position: element 0 is the map column drawn at originX, element 1 is a row in
     * half-tile steps whose tile row (mapOffset[1] >> 1) is the first row below the drawn window.
     */
    private int[] mapOffset = new int[2];
    /**
     * When set, moveHorizontal keeps the camera column between scrollLimit - scrollMargin and
     * scrollLimit and lets the player walk alone at either bound.
     */
    private boolean autoScroll = false;
    private boolean paused = false;
    /**
     * Screen x that the camera column maps to; advanceLoad sets it to 120, the middle of the
     * 240-pixel width, so the player, who is pinned to the camera column while scrolling, stays
     * centred.
     */
    private int originX;
    /**
     * Vertical pixel anchor set by advanceLoad to 320 minus four tile heights, 256 with 16-pixel
     * tiles.
     */
    private int originY;
    /**
     * Camera column captured by setAutoScroll(true); with scrollMargin 10 the camera may then
     * range from scrollLimit - 10 to scrollLimit.
     */
    private int scrollLimit = 0;
    private int scrollMargin = 10;
    /**
     * Half the number of visible columns, computed in loadMap; drawTileLayer draws columns
     * mapOffset[0] - halfViewCols up to mapOffset[0] + halfViewCols - 1.
     */
    private int halfViewCols;
    /**
     * Number of visible tile rows, computed in loadMap; it is also the lowest tile row the camera
     * may scroll back to and sets the vertical scroll threshold in moveVertical.
     */
    private int halfViewRows;
    private TileMap map;
    /**
     * Collision-layer values below this are walkable; the player start marker 9 therefore counts
     * as floor.
     */
    private int passableLimit = 10;
    private Image tileSheet;
    /**
     * Held movement: element 0 is 1 for up, 2 for down and 0 for none; element 1 is 1 for right, 2
     * for left and 0 for none. keyReleased clears both.
     */
    private int[] moveInput = new int[2];
    public Walker player;
    /**
     * Enemy images by type, cleared and reloaded per level at advanceLoad stage 30; spawnEnemy
     * passes typeImageN to an enemy of type N.
     */
    private Image typeImage0;
    private Image typeImage1;
    private Image typeImage2;
    private Image typeImage3;
    private Image typeImage4;
    private Image typeImage6;
    /**
     * Shot images loaded at stage 30 only for the levels that list them, null otherwise.
     */
    public Image shotImageA;
    public Image shotImageB;
    /**
     * Owning application: supplies savedLevel, scrollY, the help text and the title screen that
     * replaces this scene.
     */
    private GameApp host;
    /**
     * Level script as a flat int array: negative values are commands and the values after them are
     * their operands; null until advanceLoad stage 25 reads it.
     */
    private int[] script = null;
    /**
     * Index of the next script command; commands -2, -17 and -18 store where to resume, and -16
     * resets it to 0.
     */
    private int scriptPos = 0;
    /**
     * Camera column and camera tile row that the script waits for before running more commands,
     * set by command -1.
     */
    private int triggerX;
    private int triggerY;
    /**
     * Incremented by each spawnEnemy call and overwritten by command -9; updateActors starts its
     * enemy loop at this index, and the script waits until sprites.size() is no larger than this
     * plus waitA and waitB.
     */
    private int firstActive = 0;
    /**
     * Counts of enemies found this frame in modes 7 and 6 that have not been released;
     * updateActors zeroes and recounts them every frame.
     */
    private int waitA = 0;
    private int waitB = 0;
    /**
     * Release tokens: command -12 adds one to pendingHitsA and touching a mode-6 enemy adds one to
     * pendingHitsB; each waiting enemy of the matching mode that finds a token consumes it and
     * switches to mode 2.
     */
    private int pendingHitsA = 0;
    private int pendingHitsB = 0;
    /**
     * Enemy health bar state set by setHealthBar: the 16-pixel portrait frame to show, the health
     * to fill and the maximum health, which paint uses as pixel widths.
     */
    private int hpIconFrame = 0;
    private int hpFill = 0;
    private int hpBarWidth = 0;
    private Image hpIcon = null;
    /**
     * waitCount counts confirm presses in scene 3; a script command runs only once it has reached
     * waitLimit, so with the default 5 it is the sixth press that runs one command.
     */
    private int scriptWait = 0;
    private int waitLimit = 5;
    private int waitCount = 0;
    private Image hudFaceImage;
    private Image effectImage;
    /**
     * One EffectSprite per spawnEnemy call; showEffect and drawWorld read it at an enemy's sprites
     * index.
     */
    private Vector effects = null;
    private EffectSprite currentEffect;
    /**
     * Animation clock for tile values above 1000: drawTileLayer decrements it on each call and
     * wraps it from 0 back to 20, showing the first frame while it is above 10.
     */
    private int blinkTimer = 10;
    /**
     * Screen state read by update, paint and keyPressed: 0 loading, 2 play, 3 script stepped by
     * key presses, 4 in-game menu, 5 pause, 6 shown when the player's action 4 finishes, 7 and 8
     * fade bar, 9 closing curtain before the next level, 10 opening curtain, 11 entered by command
     * -20, 12 help, 13 return-to-title confirmation.
     */
    private int scene = 0;
    private int tickCounter = 0;
    /**
     * Set by advanceLoad after its last stage; scene 10 clears it when entering play, which lets
     * the next advanceLoad run its stages again.
     */
    private boolean loadDone = false;
    public boolean dirty = false;
    public Random random;
    private OffsetSprite propSprite;
    private Image propImage;
    /**
     * Pickups; drawWorld hides one on contact and updateActors then removes it.
     */
    private Vector props;
    private Image loadingImage;
    private Sprite loadingSprite;
    private Image lostImage;
    private Image continueImage;
    private Image backImage;
    private Image menuStartImage;
    private Sprite menuSprite;
    /**
     * In-game menu value: 0 to 2 select an item, while 5 to 9 make paint play menuSprite sequences
     * 5 to 9 and act when the last frame is reached, then drop the value back by 5.
     */
    private int menuIndex = 0;
    /**
     * Number of frames drawWorld blacks out the tile layers, set by script command -17 and
     * decremented once per drawWorld call.
     */
    private int flashFrames = 0;

    static {
        // Font.getFont(0, 0, 0) asks MIDP for the system face, plain style and medium size.
        GameScene.font = Font.getFont(0, 0, 0);
    }

    /**
     * Loads the images, player and menu sprite shared by all levels; maps, scripts, tile sheets
     * and enemy images are loaded per level by advanceLoad.
     */
    public GameScene(GameApp gameApp) {
        this.host = gameApp;
        this.random = new Random();
        this.effects = new Vector();
        this.hudFaceImage = this.loadImage("/imageFace.png");
        this.effectImage = this.loadImage("/pk.png");
        Image image = this.loadImage("/manme.png");
        this.player = new Walker("/manme.sprite", image, this);
        this.hpIcon = this.loadImage("/image_head_enemy.png");
        this.props = new Vector();
        this.sprites = new Vector();
        this.drawList = new Vector();
        this.propImage = this.loadImage("/prop.png");
        this.player.setSequence((byte)0);
        this.lostImage = this.loadImage("/imageLost.png");
        this.continueImage = this.loadImage("/imageContinu.png");
        this.backImage = this.loadImage("/imageBack.png");
        this.menuStartImage = this.loadImage("/imageMenuStart.png");
        // The menu sprite is positioned once here; scene 4 makes it visible and paint animates it.
        this.menuSprite = this.createSprite("/menuStart.sprite", this.menuStartImage, false);
        this.menuSprite.setPosition(30, 0);
    }

    /* Loads a level step by step, one stage per frame counter value. */
    private void advanceLoad(int n) {
        // The loading animation is created on the first call of a load and released again at stage
        // 50, so it is not kept in memory during play.
        if (this.loadingImage == null) {
            this.loadingImage = this.loadImage("/imageLoad.png");
            this.loadingSprite = this.createSprite("/load.sprite", this.loadingImage, true);
            this.loadingSprite.setPosition(30, 0);
        }
        // Each call advances frameCounter by one and at most one stage does work, so the
        // memory-heavy steps are separated by frames with System.gc() calls. Stages fire only when
        // frameCounter passes exactly through 20, 23, 25, 28, 30, 33 and 50, so loading relies on
        // it being below 20 when a load begins.
        if (!this.loadDone) {
            ++this.frameCounter;
            // Stage 20 clears everything left from the previous level, including the script
            // cursor, trigger, wait counts and release tokens, so the new script starts from its
            // first command with no enemies or props.
            if (this.frameCounter == 20) {
                this.player.setState((byte)0);
                this.props.removeAllElements();
                this.sprites.removeAllElements();
                this.drawList.removeAllElements();
                this.effects.removeAllElements();
                this.map = null;
                this.script = null;
                this.scriptPos = 0;
                this.triggerX = 0;
                this.triggerY = 0;
                this.firstActive = 0;
                this.waitA = 0;
                this.waitB = 0;
                this.pendingHitsA = 0;
                this.pendingHitsB = 0;
                this.scriptWait = 0;
                this.waitLimit = 5;
                this.waitCount = 0;
                this.scene = 0;
                return;
            }
            if (this.frameCounter == 23) {
                System.gc();
                return;
            }
            if (this.frameCounter == 25) {
                // Stage 25 picks the level's script, map and tile sheet by index: levels 0 to 4
                // share one sheet, 5 has its own, 6 to 8 share another and 9 to 12 a fourth. An
                // index outside 0 to 12 loads nothing and leaves map null.
                switch (n) {
                    case 0: {
                        this.script = this.readIntScript("/script.txt");
                        // loadMap also places the player on the start tile using whatever originX
                        // and originY held before stage 30 sets them; updateActors recomputes the
                        // position every frame, so the player is drawn correctly once play begins.
                        this.loadMap("/map1");
                        this.tileSheet = this.loadImage("/map1.png");
                        break;
                    }
                    case 1: {
                        this.script = this.readIntScript("/script1.txt");
                        this.loadMap("/map2");
                        this.tileSheet = this.loadImage("/map1.png");
                        break;
                    }
                    case 2: {
                        this.script = this.readIntScript("/script2.txt");
                        this.loadMap("/map3");
                        this.tileSheet = this.loadImage("/map1.png");
                        break;
                    }
                    case 3: {
                        this.script = this.readIntScript("/script3.txt");
                        this.loadMap("/map4");
                        this.tileSheet = this.loadImage("/map1.png");
                        break;
                    }
                    case 4: {
                        this.script = this.readIntScript("/script4.txt");
                        this.loadMap("/map5");
                        this.tileSheet = this.loadImage("/map1.png");
                        break;
                    }
                    case 5: {
                        this.script = this.readIntScript("/script5.txt");
                        this.loadMap("/map6");
                        this.tileSheet = this.loadImage("/map2.png");
                        break;
                    }
                    case 6: {
                        this.script = this.readIntScript("/script6.txt");
                        this.loadMap("/map7");
                        this.tileSheet = this.loadImage("/map3.png");
                        break;
                    }
                    case 7: {
                        this.script = this.readIntScript("/script7.txt");
                        this.loadMap("/map8");
                        this.tileSheet = this.loadImage("/map3.png");
                        break;
                    }
                    case 8: {
                        this.script = this.readIntScript("/script8.txt");
                        this.loadMap("/map9");
                        this.tileSheet = this.loadImage("/map3.png");
                        break;
                    }
                    case 9: {
                        this.script = this.readIntScript("/script9.txt");
                        this.loadMap("/map10");
                        this.tileSheet = this.loadImage("/map4.png");
                        break;
                    }
                    case 10: {
                        this.script = this.readIntScript("/script10.txt");
                        this.loadMap("/map11");
                        this.tileSheet = this.loadImage("/map4.png");
                        break;
                    }
                    case 11: {
                        this.script = this.readIntScript("/script11.txt");
                        this.loadMap("/map12");
                        this.tileSheet = this.loadImage("/map4.png");
                        break;
                    }
                    case 12: {
                        this.script = this.readIntScript("/script12.txt");
                        this.loadMap("/map13");
                        this.tileSheet = this.loadImage("/map4.png");
                    }
                }
                return;
            }
            if (this.frameCounter == 28) {
                System.gc();
                return;
            }
            if (this.frameCounter == 30) {
                // Stage 30 drops every enemy image and loads only those the chosen level spawns;
                // spawnEnemy passes the matching field to each new enemy, so a type whose image
                // was not loaded here receives null. Level 12 loads none.
                this.typeImage0 = null;
                this.typeImage1 = null;
                this.typeImage2 = null;
                this.typeImage3 = null;
                this.typeImage4 = null;
                this.typeImage6 = null;
                this.shotImageA = null;
                this.shotImageB = null;
                switch (n) {
                    case 0: {
                        this.typeImage0 = this.loadImage("/e0.png");
                        break;
                    }
                    case 1: {
                        this.typeImage6 = this.loadImage("/e6.png");
                        break;
                    }
                    case 2: {
                        this.typeImage0 = this.loadImage("/e0.png");
                        break;
                    }
                    case 3: {
                        this.typeImage2 = this.loadImage("/e2.png");
                        this.shotImageB = this.loadImage("/eh2.png");
                        break;
                    }
                    case 4: {
                        this.typeImage1 = this.loadImage("/e1.png");
                        if (this.shotImageA == null) {
                            this.shotImageA = this.loadImage("/eh1or4.png");
                        }
                        break;
                    }
                    case 5: {
                        this.typeImage3 = this.loadImage("/e3.png");
                        break;
                    }
                    case 6: {
                        this.typeImage2 = this.loadImage("/e2.png");
                        this.shotImageB = this.loadImage("/eh2.png");
                        break;
                    }
                    case 7: {
                        this.typeImage1 = this.loadImage("/e1.png");
                        if (this.shotImageA == null) {
                            this.shotImageA = this.loadImage("/eh1or4.png");
                        }
                        break;
                    }
                    case 8: {
                        this.typeImage4 = this.loadImage("/e4.png");
                        if (this.shotImageA == null) {
                            this.shotImageA = this.loadImage("/eh1or4.png");
                        }
                        break;
                    }
                    case 9: {
                        this.typeImage3 = this.loadImage("/e3.png");
                        break;
                    }
                    case 10: {
                        this.typeImage3 = this.loadImage("/e3.png");
                        break;
                    }
                    case 11: {
                        this.typeImage4 = this.loadImage("/e4.png");
                        if (this.shotImageA == null) {
                            this.shotImageA = this.loadImage("/eh1or4.png");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The anchor is set only after the map exists because originY depends on
                // tileHeight: with 16-pixel tiles it is 320 - 64 = 256.
                this.originX = 120;
                this.originY = 320 - 4 * this.map.tileHeight;
                System.out.println("h = 320");
                System.out.println("map.tileHeight = " + 4 * this.map.tileHeight);
                System.gc();
                return;
            }
            if (this.frameCounter == 33) {
                System.gc();
                return;
            }
            if (this.frameCounter == 50) {
                // Stage 50 ends the load: frameCounter is set to 10 so scene 10 opens the curtain
                // over ten frames before play starts, and the loading sprite is released.
                this.frameCounter = 10;
                if (this.scene != 10) {
                    this.scene = 10;
                }
                this.loadingImage = null;
                this.loadingSprite = null;
                this.loadDone = true;
                System.gc();
            }
        }
    }

    /**
     * Records which enemy the top health bar shows; tryPlayerHit, showEffect and the contact
     * attacks in updateActors call it, so the bar follows the most recently involved enemy.
     */
    private void setHealthBar(int portrait, int health, int maxHealth) {
        this.hpIconFrame = portrait;
        this.hpFill = health;
        this.hpBarWidth = maxHealth;
    }

    /**
     * Converts the tokens of a script file into ints, skipping the first token. Every later token
     * must be a plain integer: a semicolon in the file yields a ";" token that Integer.parseInt
     * rejects with NumberFormatException, and a missing resource yields a null token array and a
     * NullPointerException here.
     */
    private int[] readIntScript(String file) {
        String[] tokens = this.readScriptTokens(file);
        int[] values = new int[tokens.length - 1];
        for (int i = 1; i < tokens.length; ++i) {
            values[i - 1] = Integer.parseInt(tokens[i]);
        }
        return values;
    }

    /**
     * Splits a resource into trimmed tokens in two passes: the first turns CR and LF bytes into
     * spaces and sizes the array as one slot per comma plus two per semicolon, the second emits
     * the text before each comma, and for a semicolon that text followed by a ";" token. Text
     * after the last separator is never emitted. For "0,1,2;3," the array has five slots holding
     * 0, 1, 2, ; and 3. If reading fails, the array built so far is returned, null when the
     * failure comes before sizing.
     */
    private String[] readScriptTokens(String string) {
        int n;
        int n2 = 0;
        String[] stringArray = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            String string2;
            InputStream inputStream = this.getClass().getResourceAsStream(string);
            // The whole resource is copied into memory byte by byte before splitting.
            while ((n = inputStream.read()) != -1) {
                byteArrayOutputStream.write(n);
            }
            byte[] byArray = byteArrayOutputStream.toByteArray();
            // The same buffer is then reused to collect the bytes of the current token, decoded as
            // UTF-8 when a separator is reached.
            byteArrayOutputStream.reset();
            n = 0;
            while (n < byArray.length) {
                if (byArray[n] == 13 || byArray[n] == 10) {
                    byArray[n] = 32;
                }
                if (byArray[n] == 44) {
                    ++n2;
                }
                if (byArray[n] == 59) {
                    n2 += 2;
                }
                ++n;
            }
            stringArray = new String[n2];
            int n3 = 0;
            n = 0;
            while (n < byArray.length) {
                if (byArray[n] == 44) {
                    string2 = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                    stringArray[n3++] = string2.trim();
                    byteArrayOutputStream.reset();
                } else if (byArray[n] == 59) {
                    string2 = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                    stringArray[n3++] = string2.trim();
                    stringArray[n3++] = ";";
                    byteArrayOutputStream.reset();
                } else {
                    byteArrayOutputStream.write(byArray[n]);
                }
                ++n;
            }
            inputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception exception) {
            return stringArray;
        }
        return stringArray;
    }

    /**
     * Adds a pickup: type selects its animation sequence, bonus and power are added to the player
     * when drawWorld detects contact, and row is in half-tile steps because the script caller
     * doubles it.
     */
    private void spawnProp(int type, int bonus, int power, int column, int row) {
        this.propSprite = new OffsetSprite("/prop.sprite", this.propImage, bonus, power);
        this.propSprite.setSequence((byte)type);
        this.propSprite.column = column;
        this.propSprite.row = row;
        this.props.addElement(this.propSprite);
    }

    /**
     * Enabling snapshots the current camera column as scrollLimit; disabling leaves the old limit
     * in place, and moveHorizontal reads it only while autoScroll is set.
     */
    private void setAutoScroll(boolean enabled) {
        this.autoScroll = enabled;
        if (enabled) {
            this.scrollLimit = this.mapOffset[0];
        }
    }

    /**
     * update compares with >=, so a trigger point the camera has already reached releases the
     * script at once.
     */
    private void setTriggerPoint(int column, int row) {
        this.triggerX = column;
        this.triggerY = row;
    }

    /**
     * Creates one enemy from a -3 script command: n picks the class and image (0 to 4 or 6; any
     * other value creates nothing), n3 is the guard chance, n4 the starting mode, n9 both health
     * and maximum health, n10 the attack and n11 the shot damage, while n2 and n5 to n8 go to
     * setTargetAndPosition, with n6 and n8 already doubled by the caller. Every call, whatever n
     * is, increments firstActive and appends one EffectSprite.
     */
    private void spawnEnemy(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11) {
        ++this.firstActive;
        switch (n) {
            case 0: {
                ChaserSprite chaserSprite = new ChaserSprite("/e0.sprite", this.typeImage0, this);
                chaserSprite.setPortrait(n);
                chaserSprite.setTargetAndPosition(n2, n5, n6, n7, n8);
                chaserSprite.setGuardChance(n3);
                chaserSprite.setMode(n4);
                chaserSprite.setHealth(n9);
                chaserSprite.setMaxHealth(n9);
                chaserSprite.setAttack(n10);
                chaserSprite.setShotDamage(n11);
                // Initial facing: an enemy left of the player starts unflipped, one at or right of
                // it flipped; type 6 skips this and keeps its default.
                if (chaserSprite.getColumn() < this.player.getColumn()) {
                    chaserSprite.setFlipped(false);
                } else {
                    chaserSprite.setFlipped(true);
                }
                // Either branch leaves the newest enemy at index 0; the size check only routes the
                // empty case through addElement.
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(chaserSprite);
                    break;
                }
                this.sprites.insertElementAt(chaserSprite, 0);
                break;
            }
            case 1: {
                ShooterSprite shooterSprite = new ShooterSprite("/e1.sprite", this.typeImage1, this);
                shooterSprite.setPortrait(n);
                shooterSprite.setTargetAndPosition(n2, n5, n6, n7, n8);
                shooterSprite.setGuardChance(n3);
                shooterSprite.setMode(n4);
                shooterSprite.setHealth(n9);
                shooterSprite.setMaxHealth(n9);
                shooterSprite.setAttack(n10);
                shooterSprite.setShotDamage(n11);
                if (shooterSprite.getColumn() < this.player.getColumn()) {
                    shooterSprite.setFlipped(false);
                } else {
                    shooterSprite.setFlipped(true);
                }
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(shooterSprite);
                    break;
                }
                this.sprites.insertElementAt(shooterSprite, 0);
                break;
            }
            case 2: {
                ProjectileEnemy wanderer = new ProjectileEnemy("/e2.sprite", this.typeImage2, this);
                wanderer.setPortrait(n);
                wanderer.setTargetAndPosition(n2, n5, n6, n7, n8);
                wanderer.setGuardChance(n3);
                wanderer.setMode(n4);
                wanderer.setHealth(n9);
                wanderer.setMaxHealth(n9);
                wanderer.setAttack(n10);
                wanderer.setShotDamage(n11);
                if (wanderer.getColumn() < this.player.getColumn()) {
                    wanderer.setFlipped(false);
                } else {
                    wanderer.setFlipped(true);
                }
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(wanderer);
                    break;
                }
                this.sprites.insertElementAt(wanderer, 0);
                break;
            }
            case 3: {
                ChargingEnemy chaser = new ChargingEnemy("/e3.sprite", this.typeImage3, this);
                chaser.setPortrait(n);
                chaser.setTargetAndPosition(n2, n5, n6, n7, n8);
                chaser.setGuardChance(n3);
                chaser.setMode(n4);
                chaser.setHealth(n9);
                chaser.setMaxHealth(n9);
                chaser.setAttack(n10);
                chaser.setShotDamage(n11);
                if (chaser.getColumn() < this.player.getColumn()) {
                    chaser.setFlipped(false);
                } else {
                    chaser.setFlipped(true);
                }
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(chaser);
                    break;
                }
                this.sprites.insertElementAt(chaser, 0);
                break;
            }
            case 4: {
                ChaserEnemy chaserEnemy = new ChaserEnemy("/e4.sprite", this.typeImage4, this);
                chaserEnemy.setPortrait(n);
                chaserEnemy.setTargetAndPosition(n2, n5, n6, n7, n8);
                chaserEnemy.setGuardChance(n3);
                chaserEnemy.setMode(n4);
                chaserEnemy.setHealth(n9);
                chaserEnemy.setMaxHealth(n9);
                chaserEnemy.setAttack(n10);
                chaserEnemy.setShotDamage(n11);
                if (chaserEnemy.getColumn() < this.player.getColumn()) {
                    chaserEnemy.setFlipped(false);
                } else {
                    chaserEnemy.setFlipped(true);
                }
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(chaserEnemy);
                    break;
                }
                this.sprites.insertElementAt(chaserEnemy, 0);
                break;
            }
            case 6: {
                WanderingEnemy wanderingEnemy = new WanderingEnemy("/e6.sprite", this.typeImage6, this);
                wanderingEnemy.setPortrait(n);
                wanderingEnemy.setTargetAndPosition(n2, n5, n6, n7, n8);
                wanderingEnemy.setGuardChance(n3);
                wanderingEnemy.setMode(n4);
                wanderingEnemy.setHealth(n9);
                wanderingEnemy.setMaxHealth(n9);
                wanderingEnemy.setAttack(n10);
                wanderingEnemy.setShotDamage(n11);
                if (this.sprites.size() <= 0) {
                    this.sprites.addElement(wanderingEnemy);
                    break;
                }
                this.sprites.insertElementAt(wanderingEnemy, 0);
                break;
            }
            default:
                break;
        }
        // One effect is appended per call, so effects grows by one for every spawn command.
        this.currentEffect = new EffectSprite(this.effectImage);
        this.effects.addElement(this.currentEffect);
    }

    /**
     * Builds the TileMap and derives the view from the 240 by 320 screen: with 16-pixel tiles
     * halfViewCols is (15 + 4) >> 1 = 9 and halfViewRows is (320 - 16) / 16 = 19. The camera
     * starts at column halfViewCols, the left end of the map, with its row set to halfViewRows and
     * stored doubled in half-tile steps.
     */
    private void loadMap(String string) {
        this.map = new TileMap(string);
        this.halfViewCols = 240 / this.map.tileWidth + 4 >> 1;
        this.halfViewRows = (320 - 1 * this.map.tileHeight) / this.map.tileHeight;
        // Clamped so twice halfViewCols never exceeds the map width (a 12-column map gives 6) and
        // halfViewRows never exceeds the map height.
        if (this.halfViewCols << 1 > this.map.mapWidth) {
            this.halfViewCols = this.map.mapWidth >> 1;
        }
        if (this.halfViewRows > this.map.mapHeight) {
            this.halfViewRows = this.map.mapHeight;
        }
        this.mapOffset[0] = this.halfViewCols;
        this.mapOffset[1] = this.halfViewRows << 1;
        // tiles is indexed [layer][column][row]; the break leaves only the inner loop, so every
        // column holding the marker overwrites the start and the highest such column wins.
        for (int n = 0; n < this.map.tiles[2].length; ++n) {
            for (int n2 = 0; n2 < this.map.tiles[2][0].length; ++n2) {
                // tile value 9 on the collision layer marks the player start
                if (this.map.tiles[2][n][n2] == 9) {
                    this.player.setColumn(n);
                    // Rows are stored in half-tile steps, so tile row r becomes r << 1.
                    this.player.setRow(n2 << 1);
                    // The camera column maps to originX, so x = originX + (column - mapOffset[0])
                    // * tileWidth and y adds half a tile per row step plus 4 pixels. With 16-pixel
                    // tiles, originX 120, camera column 9 and player column 12: x = 120 - 144 +
                    // 192 = 168.
                    this.player.setPosition(this.originX - this.mapOffset[0] * this.map.tileWidth + this.player.getColumn() * this.map.tileWidth, this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + (this.player.getRow() * this.map.tileHeight >> 1) + 4);
                    break;
                }
            }
        }
    }

    /**
     * Advances one frame of the current scene; paint then draws whatever state this leaves.
     */
    public final void update() {
        switch (this.scene) {
            case 0: {
                // host.savedLevel is the level index to load; scene 9 increments it before loading
                // the next level.
                this.advanceLoad(this.host.savedLevel);
                break;
            }
            case 2: {
                // Ready when sprites holds no more entries than firstActive plus the enemies
                // counted as waiting, and the camera is at or past the trigger column and tile
                // row.
                boolean ready = this.sprites.size() <= this.firstActive + this.waitA + this.waitB && this.mapOffset[0] >= this.triggerX && this.mapOffset[1] >> 1 >= this.triggerY;
                // Nothing runs once scriptPos has reached the last element of the script.
                if (ready && this.scriptPos < this.script.length - 1) {
                    // run script commands until the next wait point
                    int[] nArray = this.script;
                    // Commands in this batch mode: -1 sets the trigger (2 operands), -3 spawns an
                    // enemy (11), -4 and -6 enable and -5 and -7 disable auto scroll, -9 sets
                    // firstActive (1), -10 does nothing, -12 adds a release token, -13 spawns a
                    // prop (5), -14 skips 4 operands, -16 ends the level, -17 starts a flash, -18
                    // enters scene 8 and -20 enters scene 11. Values that match no command are
                    // passed over.
                    for (int i = this.scriptPos; i < nArray.length; ++i) {
                        if (nArray[i] == -1) {
                            this.setTriggerPoint(nArray[i + 1], nArray[i + 2]);
                            i += 2;
                        } else {
                            if (nArray[i] == -2) {
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -3) {
                                // The sixth and eighth operands are doubled into half-tile steps
                                // before spawning.
                                this.spawnEnemy(nArray[i + 1], nArray[i + 2], nArray[i + 3], nArray[i + 4], nArray[i + 5], nArray[i + 6] << 1, nArray[i + 7], nArray[i + 8] << 1, nArray[i + 9], nArray[i + 10], nArray[i + 11]);
                                i += 11;
                            } else if (nArray[i] == -4) {
                                this.setAutoScroll(true);
                            } else if (nArray[i] == -5) {
                                this.setAutoScroll(false);
                            } else if (nArray[i] == -6) {
                                this.setAutoScroll(true);
                            } else if (nArray[i] == -7) {
                                this.setAutoScroll(false);
                            } else if (nArray[i] == -9) {
                                this.firstActive = nArray[i + 1];
                                ++i;
                            } else if (nArray[i] != -10) {
                                if (nArray[i] == -12) {
                                    ++this.pendingHitsA;
                                } else if (nArray[i] == -13) {
                                    this.spawnProp(nArray[i + 1], nArray[i + 2], nArray[i + 3], nArray[i + 4], nArray[i + 5] << 1);
                                    i += 5;
                                } else if (nArray[i] == -14) {
                                    i += 4;
                                } else {
                                    if (nArray[i] == -16) {
                                        // Ending the level resets the cursor and wait so the next
                                        // script starts at 0; scene 9 then closes the curtain and
                                        // loads the next level.
                                        this.scriptPos = 0;
                                        this.scriptWait = 0;
                                        if (this.scene != 9) {
                                            this.scene = 9;
                                        }
                                        break;
                                    }
                                    if (nArray[i] == -17) {
                                        // The operand is the flash length in frames, which
                                        // drawWorld counts down.
                                        this.flashFrames = nArray[i + 1];
                                        this.scriptPos = i + 1;
                                    } else {
                                        if (nArray[i] == -18) {
                                            // Scene 8 returns to scene 2 and sets player mode 0
                                            // again once frameCounter has counted down to 0.
                                            if (this.scene != 8 && this.scene != 0) {
                                                this.scene = 8;
                                            }
                                            this.scriptPos = i + 1;
                                            this.player.setMode(0);
                                            break;
                                        }
                                        if (nArray[i] == -20) {
                                            if (this.scene != 11 && this.scene != 11) {
                                                this.scene = 11;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Player control applies only in mode 0. keyState is compared with ==, so a held
                // direction is recognised only while it is the sole key down.
                if (this.player.getMode() == 0) {
                    switch (this.player.action) {
                        case 0: {
                            // Idle (action 0): a held direction is stored in moveInput and the
                            // walk state begins; flags 2 and 1 mean down and up, 8 and 4 right and
                            // left, matching what case 1 does with moveInput.
                            if (this.keyState == 2) {
                                if (this.moveInput[0] != 2) {
                                    this.moveInput[0] = 2;
                                }
                                this.player.setState(this.walkState);
                                break;
                            }
                            if (this.keyState == 1) {
                                if (this.moveInput[0] != 1) {
                                    this.moveInput[0] = 1;
                                }
                                this.player.setState(this.walkState);
                                break;
                            }
                            if (this.keyState == 8) {
                                // A direction opposite to the current facing first only turns the
                                // player (flipped true means facing left); walking starts on a
                                // later frame while the key is still held.
                                if (this.player.flipped) {
                                    this.player.flipped = false;
                                } else if (this.moveInput[1] != 1) {
                                    this.moveInput[1] = 1;
                                }
                                this.player.setState(this.walkState);
                                break;
                            }
                            if (this.keyState == 4) {
                                if (!this.player.flipped) {
                                    this.player.flipped = true;
                                } else if (this.moveInput[1] != 2) {
                                    this.moveInput[1] = 2;
                                }
                                this.player.setState(this.walkState);
                            }
                            break;
                        }
                        case 1: {
                            // Walking (action 1): vertical input moves one half-tile row per frame
                            // and horizontal input one column, but only while the player's screen
                            // x stays inside 30 to 210; with no input the player returns to idle.
                            if (this.moveInput[0] == 1) {
                                this.moveVertical(-1);
                            } else if (this.moveInput[0] == 2) {
                                this.moveVertical(1);
                            } else if (this.moveInput[1] == 0 && this.player.action == this.walkState) {
                                this.player.setState((byte)0);
                            }
                            if (this.moveInput[1] == 1) {
                                if (this.player.getX() < 210) {
                                    this.moveHorizontal(1);
                                }
                                break;
                            }
                            if (this.moveInput[1] == 2) {
                                if (this.player.getX() > 30) {
                                    this.moveHorizontal(-1);
                                }
                                break;
                            }
                            if (this.moveInput[0] == 0 && this.player.action == this.walkState) {
                                this.player.setState((byte)0);
                            }
                            break;
                        }
                        // Action 4: once its animation finishes, scene 6 shows lostImage with the
                        // continue and back images and waits for a key.
                        case 4: {
                            if (this.player.isFinished() && this.scene != 6) {
                                this.scene = 6;
                            }
                            break;
                        }
                        // Action 14 pushes the player one column per frame away from the side it
                        // faces, as far as the collision layer allows.
                        case 14: {
                            if (!this.player.flipped) {
                                if (this.canPlayerMoveLeft()) {
                                    this.moveHorizontal(-1);
                                }
                                break;
                            }
                            if (this.canPlayerMoveRight()) {
                                this.moveHorizontal(1);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                this.updateActors();
                break;
            }
            // Scene 4 only makes the menu sprite visible; its animation and the selection result
            // are handled in paint and keyPressed.
            case 4: {
                if (!this.menuSprite.visible) {
                    this.menuSprite.setVisible(true);
                }
                break;
            }
            // Scene 7 counts frameCounter up to 5 while drawFadeBar darkens 10 pixels per count,
            // then starts loading in scene 0.
            case 7: {
                if (this.frameCounter < 5) {
                    ++this.frameCounter;
                    break;
                }
                if (this.scene != 3) {
                    this.scene = 0;
                }
                break;
            }
            case 8: {
                if (this.frameCounter > 0) {
                    --this.frameCounter;
                    break;
                }
                if (this.scene != 2) {
                    this.scene = 2;
                    this.player.setMode(0);
                }
                break;
            }
            // Scene 9 closes the curtain over ten frames, then advances to the next level index,
            // saves it and starts loading; advanceLoad is called once here, so scene 0 continues
            // from frameCounter 11.
            case 9: {
                if (this.frameCounter < 10) {
                    ++this.frameCounter;
                    break;
                }
                if (this.scene != 0) {
                    this.scene = 0;
                }
                ++this.host.savedLevel;
                // save the reached level
                try {
                    // The store holds one record with the level as a four-byte int; record id 1 is
                    // the first id a new MIDP record store assigns, so later saves overwrite that
                    // record. Failures are printed and play continues.
                    RecordStore store = RecordStore.openRecordStore("wokao", true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(stream);
                    dataStream.writeInt(this.host.savedLevel);
                    byte[] bytes = stream.toByteArray();
                    if (store.getNumRecords() == 0) {
                        store.addRecord(bytes, 0, bytes.length);
                    } else {
                        store.setRecord(1, bytes, 0, bytes.length);
                    }
                    dataStream.close();
                    store.closeRecordStore();
                } catch (Exception exception) {
                    System.out.println("write save is Error:");
                    exception.printStackTrace();
                }
                this.advanceLoad(this.host.savedLevel);
                break;
            }
            // Scene 10 opens the curtain by counting frameCounter from 10 to 0, then enters play
            // and clears loadDone so the next advanceLoad call runs its stages again.
            case 10: {
                if (this.frameCounter > 0) {
                    --this.frameCounter;
                    break;
                }
                if (this.loadDone && this.scene != 2) {
                    this.loadDone = false;
                    this.scene = 2;
                }
                break;
            }
            // Scenes 11 and 12 keep actors animating but run no script and take no movement input.
            case 11: {
                this.updateActors();
                break;
            }
            case 12: {
                this.updateActors();
                break;
            }
            default:
                break;
        }
        // An extra collection on the frame before the flash ends, since the next drawWorld call
        // decrements flashFrames from 1 to 0.
        if (this.flashFrames == 1) {
            System.gc();
        }
    }

    /**
     * Advances the player and the enemies from index firstActive on, resolves melee, contact and
     * special-attack hits, moves enemies according to their action, releases waiting enemies, and
     * rebuilds drawList for drawWorld to walk in row order.
     */
    private void updateActors() {
        this.player.update();
        // The player's screen position is recomputed from column, row and camera every frame,
        // after its own update may have changed them.
        this.player.setPosition(this.originX - this.mapOffset[0] * this.map.tileWidth + this.player.getColumn() * this.map.tileWidth, this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + (this.player.getRow() * this.map.tileHeight >> 1) + 4);
        this.drawList.removeAllElements();
        this.pendingDraw = null;
        this.pendingDraw = new DrawEntry();
        // The player's entry is added first with addElement, so drawList is never empty when
        // addDrawEntry runs; drawWorld ignores the index of a kind-3 entry.
        this.pendingDraw.index = 100;
        this.pendingDraw.row = this.player.getRow();
        this.pendingDraw.kind = 3;
        this.drawList.addElement(this.pendingDraw);
        this.pendingDraw = null;
        this.waitA = 0;
        this.waitB = 0;
        // Enemies below index firstActive are neither updated, positioned nor hit-tested here.
        for (int n = this.firstActive; n < this.sprites.size(); ++n) {
            Actor actor = (Actor)this.sprites.elementAt(n);
            if (!actor.isAlive()) {
                continue;
            }
            // Except during actions 13, 23 and 31 to 33, enemies turn toward the player each
            // frame, flipped when left of it, and any enemy whose animation has finished is
            // hidden.
            switch (actor.getAction()) {
                case 13:
                case 23:
                case 31:
                case 32:
                case 33:
                    break;
                default:
                    if (actor.getColumn() < this.player.getColumn()) {
                        actor.setFlipped(true);
                    } else {
                        actor.setFlipped(false);
                    }
                    if (actor.isFinished()) {
                        actor.setVisible(false);
                    }
                    break;
            }
            // A live projectile gets its own draw entry at the row it is heading for, so it layers
            // with sprites on that row; its hit test against the player happens later in
            // drawWorld.
            if (actor.hasProjectile()) {
                this.pendingDraw = new DrawEntry();
                this.pendingDraw.index = n;
                this.pendingDraw.kind = 1;
                this.pendingDraw.row = actor.getProjectile().getTargetY();
                this.addDrawEntry(0);
            }
            this.pendingDraw = new DrawEntry();
            this.pendingDraw.index = n;
            this.pendingDraw.kind = 0;
            // Mode 0 is an active enemy; modes 1 to 5 are only drawn; modes 6 and 7 wait to be
            // released into mode 2.
            switch (actor.getMode()) {
                case 0: {
                    if (!actor.isFinished()) {
                        this.pendingDraw.row = actor.getRow();
                        this.addDrawEntry(0);
                        switch (actor.getAction()) {
                            case 0:
                                this.tryPlayerHit(actor);
                                break;
                            case 1:
                                this.tryPlayerHit(actor);
                                break;
                            case 2:
                                switch (this.player.action) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 16:
                                    case 18:
                                    case 19:
                                    case 20:
                                        // The enemy hits the player when their rows are less than
                                        // 3 half-tile steps apart, the enemy has at least two
                                        // boxes and its box 1 overlaps the player's box 0, and the
                                        // player is in one of the listed actions; the player
                                        // enters state 3 and loses the enemy's attack value.
                                        if (actor.getRow() - this.player.getRow() < 3 && actor.getRow() - this.player.getRow() > -3 && actor.getBoxCount() > 1
                                                && this.player.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)0, actor, (byte)1)) {
                                            this.player.setState((byte)3);
                                            this.player.takeDamage(actor.getAttack());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // After its own strike the enemy can still be hit back in the same
                                // frame through tryPlayerHit.
                                this.tryPlayerHit(actor);
                                break;
                            // Actions 3, 13, 5, 6 and 21 refresh the enemy's effect sprite and
                            // point the health bar at it.
                            case 3:
                            case 13:
                                this.showEffect(actor, n, 1);
                                break;
                            case 4:
                                if (actor.isFinished()) {
                                    actor.setVisible(false);
                                }
                                break;
                            case 5:
                                this.showEffect(actor, n, 2);
                                break;
                            case 6:
                                this.showEffect(actor, n, 3);
                                break;
                            // Action 14 knocks the enemy back one column per frame, leftwards when
                            // it is flipped, as far as the collision layer allows.
                            case 14:
                                if (actor.isFlipped()) {
                                    if (this.canSpriteLeft(actor)) {
                                        actor.moveColumn(-1);
                                    }
                                    break;
                                }
                                if (this.canSpriteRight(actor)) {
                                    actor.moveColumn(1);
                                }
                                break;
                            // Action 21: if the player's box 1 overlaps this enemy's box 0 while
                            // the player is in one of the listed actions, the enemy goes to state
                            // 30, which the case below turns into state 4 or 0 by health.
                            case 21:
                                this.showEffect(actor, n, 0);
                                switch (this.player.action) {
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 18:
                                    case 19:
                                    case 20:
                                        if (actor.getRow() - this.player.getRow() < 3 && actor.getRow() - this.player.getRow() > -3 && actor.getBoxCount() > 0
                                                && this.player.getBoxCount() > 1 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                                            actor.setState((byte)30);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Action 22 approaches the player: it first closes the row gap to
                            // under 3 half-tile steps and switches to its attack state once
                            // aligned; then, with at least two boxes, it attacks on overlap or
                            // steps one column toward the player, and without them it walks until
                            // within 2 columns and returns to state 0.
                            case 22:
                                if (actor.getRow() >= this.player.getRow() + 3) {
                                    if (this.canSpriteUp(actor)) {
                                        actor.moveRow(-1);
                                    }
                                } else if (actor.getRow() <= this.player.getRow() - 3) {
                                    if (this.canSpriteDown(actor)) {
                                        actor.moveRow(1);
                                    }
                                } else {
                                    actor.setState(actor.getAttackState());
                                }
                                if (actor.getBoxCount() >= 2) {
                                    if (this.player.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)0, actor, (byte)1)) {
                                        actor.setState(actor.getAttackState());
                                    } else if (actor.getColumn() < this.player.getColumn()) {
                                        if (this.canSpriteRight(actor)) {
                                            actor.moveColumn(1);
                                        }
                                    } else if (actor.getColumn() > this.player.getColumn() && this.canSpriteLeft(actor)) {
                                        actor.moveColumn(-1);
                                    }
                                } else if (actor.getColumn() > this.player.getColumn() + 2) {
                                    if (this.canSpriteLeft(actor)) {
                                        actor.moveColumn(-1);
                                    }
                                } else if (actor.getColumn() < this.player.getColumn() - 2) {
                                    if (this.canSpriteRight(actor)) {
                                        actor.moveColumn(1);
                                    }
                                } else {
                                    actor.setState((byte)0);
                                }
                                this.tryPlayerHit(actor);
                                break;
                            // Action 28 aligns rows with the player like action 22, then keeps
                            // away from the view's side edges: within 3 columns of either edge it
                            // steps one column inward, otherwise it switches to its rest state.
                            case 28:
                                if (actor.getRow() >= this.player.getRow() + 3) {
                                    if (this.canSpriteUp(actor)) {
                                        actor.moveRow(-1);
                                    }
                                } else if (actor.getRow() <= this.player.getRow() - 3) {
                                    if (this.canSpriteDown(actor)) {
                                        actor.moveRow(1);
                                    }
                                } else if (actor.getColumn() >= this.mapOffset[0] + this.halfViewCols - 3) {
                                    actor.moveColumn(-1);
                                } else if (actor.getColumn() <= this.mapOffset[0] - this.halfViewCols + 3) {
                                    actor.moveColumn(1);
                                } else {
                                    actor.setState(actor.getRestState());
                                }
                                this.tryPlayerHit(actor);
                                break;
                            // Action 29 keeps the enemy inside the visible area, stepping back
                            // when it comes within 3 half-tile rows of the bottom or 3 columns of
                            // a side edge, and with at least two boxes it chases the player or
                            // returns to state 0 on overlap.
                            case 29:
                                if (actor.getRow() >= this.mapOffset[1] - 3) {
                                    if (this.canSpriteUp(actor)) {
                                        actor.moveRow(-1);
                                    }
                                } else if (actor.getRow() <= this.mapOffset[1] + 3 - this.halfViewRows && this.canSpriteDown(actor)) {
                                    actor.moveRow(1);
                                }
                                if (actor.getColumn() <= this.mapOffset[0] - this.halfViewCols + 3) {
                                    if (this.canSpriteRight(actor)) {
                                        actor.moveColumn(1);
                                    }
                                } else if (actor.getColumn() >= this.mapOffset[0] + this.halfViewCols - 3 && this.canSpriteLeft(actor)) {
                                    actor.moveColumn(-1);
                                }
                                if (actor.getBoxCount() >= 2) {
                                    if (this.player.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)0, actor, (byte)1)) {
                                        actor.setState((byte)0);
                                    } else if (actor.getColumn() < this.player.getColumn()) {
                                        if (this.canSpriteRight(actor)) {
                                            actor.moveColumn(1);
                                        }
                                    } else if (actor.getColumn() > this.player.getColumn() && this.canSpriteLeft(actor)) {
                                        actor.moveColumn(-1);
                                    }
                                } else {
                                    if (actor.getColumn() >= this.mapOffset[0] + this.halfViewCols - 2) {
                                        if (this.canSpriteLeft(actor)) {
                                            actor.moveColumn(-1);
                                        }
                                    } else if (actor.getColumn() <= this.mapOffset[0] - this.halfViewCols + 2 && this.canSpriteRight(actor)) {
                                        actor.moveColumn(1);
                                    }
                                    if (actor.getRow() >= this.mapOffset[1] - 1) {
                                        if (this.canSpriteUp(actor)) {
                                            actor.moveColumn(-1);
                                        }
                                    } else if (actor.getRow() <= this.mapOffset[1] - this.halfViewRows + 2 && this.canSpriteDown(actor)) {
                                        actor.moveColumn(1);
                                    }
                                }
                                this.tryPlayerHit(actor);
                                break;
                            // State 30 resolves a hit: no health left sends the enemy to state 4,
                            // otherwise back to state 0.
                            case 30: {
                                if (actor.getHealth() <= 0) {
                                    actor.setState((byte)4);
                                    break;
                                }
                                actor.setState((byte)0);
                                break;
                            }
                            // Actions 33 and 35 are contact attacks: with rows at most 3 half-tile
                            // steps apart (inclusive here, unlike the other checks) and the
                            // enemy's box 1 over the player's box 0, the player goes to state 13
                            // and takes the enemy's attack.
                            case 33:
                            case 35:
                                switch (this.player.action) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 16:
                                    case 18:
                                    case 19:
                                    case 20:
                                        if (actor.getRow() - this.player.getRow() <= 3 && actor.getRow() - this.player.getRow() >= -3 && actor.getBoxCount() > 1
                                                && this.player.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)0, actor, (byte)1)) {
                                            this.player.setState((byte)13);
                                            this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                                            this.player.takeDamage(actor.getAttack());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // An active enemy whose mode became 5 during this frame is put back to
                        // mode 0.
                        if (actor.getMode() == 5) {
                            actor.setMode(0);
                        }
                    }
                    // Player actions 25, 26 and 27 hit every mode-0 enemy in the loop, including
                    // finished ones, with no row or box test, on frames where isHitFrame is true:
                    // 70, 25 and 60 damage with enemy states 21, 5 and 6.
                    switch (this.player.action) {
                        case 25:
                            if (this.player.isHitFrame()) {
                                actor.setState((byte)21);
                                actor.takeDamage(70);
                            }
                            break;
                        case 26:
                            if (this.player.isHitFrame()) {
                                actor.setState((byte)5);
                                actor.takeDamage(25);
                            }
                            break;
                        case 27:
                            if (this.player.isHitFrame()) {
                                actor.setState((byte)6);
                                actor.takeDamage(60);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    this.pendingDraw.row = actor.getRow();
                    this.addDrawEntry(0);
                    break;
                }
                case 6: {
                    // Mode 6 waits for contact: touching the player adds a token, and any token,
                    // from this or an earlier touch, releases the enemy into mode 2; without one
                    // it is counted in waitB, which keeps the script waiting.
                    if (this.player.getBoxCount() > 0 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)0, actor, (byte)0)) {
                        ++this.pendingHitsB;
                    }
                    if (this.pendingHitsB > 0) {
                        --this.pendingHitsB;
                        actor.setMode(2);
                    } else {
                        ++this.waitB;
                    }
                    this.pendingDraw.row = actor.getRow();
                    this.addDrawEntry(0);
                    break;
                }
                case 7: {
                    // Mode 7 waits for tokens from script command -12; each token releases one
                    // enemy, in sprites order.
                    if (this.pendingHitsA > 0) {
                        --this.pendingHitsA;
                        actor.setMode(2);
                    } else {
                        ++this.waitA;
                    }
                    this.pendingDraw.row = actor.getRow();
                    this.addDrawEntry(0);
                    break;
                }
                default:
                    break;
            }
            // Enemy rows snap to whole tiles through (row >> 1) * tileHeight, unlike the player's
            // half-tile formula, and sit 6 pixels lower; rows 10 and 11 both give the same y.
            actor.setPosition(this.originX - this.mapOffset[0] * this.map.tileWidth + actor.getColumn() * this.map.tileWidth,
                    this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + (actor.getRow() >> 1) * this.map.tileHeight + 6);
            actor.update();
        }
        // Invisible props are removed; n is stepped back after a removal so the element that
        // shifted into slot n is not skipped.
        for (int n = 0; n < this.props.size(); ++n) {
            OffsetSprite propSpriteRef = (OffsetSprite)this.props.elementAt(n);
            if (propSpriteRef.visible) {
                this.pendingDraw = new DrawEntry();
                this.pendingDraw.index = n;
                this.pendingDraw.kind = 2;
                this.pendingDraw.row = ((OffsetSprite)this.props.elementAt(n)).row;
                this.addDrawEntry(0);
                continue;
            }
            this.props.removeElementAt(n);
            --n;
        }
    }

    /**
     * Refreshes the enemy's effect sprite, looked up in effects by the enemy's sprites index, and
     * points the health bar at that enemy.
     */
    private void showEffect(Actor actor, int n, int n2) {
        ((EffectSprite)this.effects.elementAt(n)).updateFrame(actor);
        this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
    }

    /**
     * Applies a player melee hit to one enemy during attacking actions 2, 7, 8, 10, 11 and 18 to
     * 20: the rows must be less than 3 half-tile steps apart, the player must have at least two
     * boxes and its box 1 must overlap the enemy's box 0. A guarding enemy goes to state 34 and
     * takes no damage; otherwise it is staggered and loses the player's attack times the action's
     * multiplier. Action 9 and all other actions do nothing.
     */
    private void tryPlayerHit(Actor actor) {
        switch (this.player.action) {
            case 2:
            case 7:
            case 8: {
                // Actions 2, 7, 8 and 10 deal the base attack and stagger with state 3.
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)3);
                        actor.takeDamage(this.player.getAttack());
                    }
                    // The health bar switches to this enemy whether or not the hit was guarded.
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                    return;
                }
                break;
            }
            case 9: {
                return;
            }
            case 10: {
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)3);
                        actor.takeDamage(this.player.getAttack());
                    }
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                    return;
                }
                break;
            }
            // Action 11 deals four times the attack (shift by 2) with state 13; an attack of 10
            // deals 40.
            case 11: {
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)13);
                        actor.takeDamage(this.player.getAttack() << 2);
                    }
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                    return;
                }
                break;
            }
            // Action 18 deals twice the attack with state 13.
            case 18: {
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)13);
                        actor.takeDamage(this.player.getAttack() << 1);
                    }
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                    return;
                }
                break;
            }
            // Action 19 deals three times the attack with state 13.
            case 19: {
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)13);
                        actor.takeDamage(this.player.getAttack() * 3);
                    }
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                    return;
                }
                break;
            }
            // Action 20 deals 1.5 times the attack with integer division: an attack of 7 gives 7 *
            // 15 / 10 = 10.
            case 20: {
                if (actor.getRow() < this.player.getRow() + 3 && actor.getRow() > this.player.getRow() - 3 && this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0 && GameScene.intersects(this.player, (byte)1, actor, (byte)0)) {
                    if (actor.canGuard() && actor.isGuarding()) {
                        actor.setState((byte)34);
                    } else {
                        actor.setState((byte)13);
                        actor.takeDamage(this.player.getAttack() * 15 / 10);
                    }
                    this.setHealthBar(actor.getPortrait(), actor.getHealth(), actor.getMaxHealth());
                }
                break;
            }
            default:
                break;
        }
    }

    /* Inserts the pending entry into the draw list, sorted by row. */
    private void addDrawEntry(int n) {
        // The new entry goes before the first entry with an equal or greater row, so on equal rows
        // it is drawn first, and is appended when none qualifies. With rows [5], adding 3 gives
        // [3, 5] and adding 7 then gives [3, 5, 7]. An empty list would drop the entry, which
        // updateActors avoids by adding the player's entry first.
        for (int i = 0; i < this.drawList.size(); ++i) {
            if (this.pendingDraw.row <= ((DrawEntry)this.drawList.elementAt(i)).row) {
                this.drawList.insertElementAt(this.pendingDraw, i);
                return;
            }
            if (i != this.drawList.size() - 1) continue;
            this.drawList.addElement(this.pendingDraw);
            return;
        }
    }

    /**
     * Draws the current scene after clearing the 240 by 320 screen to white. Anchor 17 in
     * drawString is Graphics.HCENTER | Graphics.TOP, so those strings are centred on their x.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        switch (this.scene) {
            case 0: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16174917);
                // The loading bar grows one pixel per frame: 29 plus frameCounter, 79 pixels at
                // stage 50.
                graphics.fillRect(82, 153, 29 + this.frameCounter, 4);
                if (this.loadingSprite != null) {
                    this.loadingSprite.nextFrame();
                    this.loadingSprite.paint(graphics);
                }
                return;
            }
            case 2: {
                this.drawWorld(graphics);
                return;
            }
            case 4: {
                this.drawWorld(graphics);
                // Menu values 0 to 4 only select a sprite sequence; 5 to 9 first switch to their
                // sequence, then wait for its last frame: 5 to 7 resume play, 8 opens help in
                // scene 12 and 9 replaces this scene with the title screen, and each then
                // subtracts 5.
                switch (this.menuIndex) {
                    case 0: {
                        if (this.menuSprite.getSequence() == 0) break;
                        this.menuSprite.setSequence((byte)0);
                        break;
                    }
                    case 1: {
                        if (this.menuSprite.getSequence() == 1) break;
                        this.menuSprite.setSequence((byte)1);
                        break;
                    }
                    case 2: {
                        if (this.menuSprite.getSequence() == 2) break;
                        this.menuSprite.setSequence((byte)2);
                        break;
                    }
                    case 3: {
                        if (this.menuSprite.getSequence() == 3) break;
                        this.menuSprite.setSequence((byte)3);
                        break;
                    }
                    case 4: {
                        if (this.menuSprite.getSequence() == 4) break;
                        this.menuSprite.setSequence((byte)4);
                        break;
                    }
                    case 5: {
                        if (this.menuSprite.getSequence() != 5) {
                            this.menuSprite.setSequence((byte)5);
                            break;
                        }
                        if (this.menuSprite.getFrame() != this.menuSprite.getFrameCount() - 1) break;
                        if (this.scene != 2) {
                            this.scene = 2;
                        }
                        this.menuSprite.setVisible(false);
                        this.menuIndex -= 5;
                        break;
                    }
                    case 6: {
                        if (this.menuSprite.getSequence() != 6) {
                            this.menuSprite.setSequence((byte)6);
                            break;
                        }
                        if (this.menuSprite.getFrame() != this.menuSprite.getFrameCount() - 1) break;
                        if (this.scene != 2) {
                            this.scene = 2;
                        }
                        this.menuSprite.setVisible(false);
                        this.menuIndex -= 5;
                        break;
                    }
                    case 7: {
                        if (this.menuSprite.getSequence() != 7) {
                            this.menuSprite.setSequence((byte)7);
                            break;
                        }
                        if (this.menuSprite.getFrame() != this.menuSprite.getFrameCount() - 1) break;
                        if (this.scene != 2) {
                            this.scene = 2;
                        }
                        this.menuSprite.setVisible(false);
                        this.menuIndex -= 5;
                        break;
                    }
                    case 8: {
                        if (this.menuSprite.getSequence() != 8) {
                            this.menuSprite.setSequence((byte)8);
                            break;
                        }
                        if (this.menuSprite.getFrame() != this.menuSprite.getFrameCount() - 1) break;
                        if (this.scene != 12) {
                            this.scene = 12;
                        }
                        this.menuSprite.setVisible(false);
                        this.menuIndex -= 5;
                        break;
                    }
                    case 9: {
                        if (this.menuSprite.getSequence() != 9) {
                            this.menuSprite.setSequence((byte)9);
                            break;
                        }
                        if (this.menuSprite.getFrame() != this.menuSprite.getFrameCount() - 1) break;
                        this.menuSprite.setVisible(false);
                        this.menuIndex -= 5;
                        this.host.currentScene = this.host.createTitleScreen();
                        break;
                    }
                    default:
                        break;
                }
                // The menu sprite advances one frame on every paint in scene 4, whether or not it
                // is visible.
                if (this.menuSprite != null) {
                    this.menuSprite.nextFrame();
                    if (this.menuSprite.visible) {
                        this.menuSprite.paint(graphics);
                    }
                }
                return;
            }
            case 5: {
                this.drawWorld(graphics);
                graphics.setColor(0);
                // A black band across the middle of the world with a centred message.
                graphics.fillRect(0, 106, 240, 80);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u6682\u505c \u53f3\u8f6f\u952e\u8fd4\u56de", 120, 150, 17);
                return;
            }
            case 6: {
                this.drawWorld(graphics);
                // lostImage is centred horizontally at y 80; continueImage and backImage sit 5
                // pixels in from the left and right edges at y 240.
                graphics.drawImage(this.lostImage, 120 - this.lostImage.getWidth() / 2, 80, 0);
                graphics.drawImage(this.continueImage, 5, 240, 0);
                graphics.drawImage(this.backImage, 240 - this.backImage.getWidth() - 5, 240, 0);
                return;
            }
            case 7: {
                this.drawWorld(graphics);
                this.drawFadeBar(graphics);
                return;
            }
            case 8: {
                this.drawWorld(graphics);
                this.drawFadeBar(graphics);
                return;
            }
            case 9: {
                this.drawWorld(graphics);
                this.drawLevelCurtain(graphics);
                return;
            }
            case 10: {
                this.drawWorld(graphics);
                this.drawLevelCurtain(graphics);
                return;
            }
            case 11: {
                this.drawWorld(graphics);
                return;
            }
            case 12: {
                // Help screen on black; keyPressed changes host.scrollY in this scene.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                this.host.drawHelpText(graphics);
                graphics.setColor(16777215);
                graphics.drawString("\u8fd4\u56de", 180, 290, 0);
                return;
            }
            case 13: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 160, 17);
                graphics.drawString("\u662f", 5, 290, 0);
                graphics.drawString("\u5426", 219, 290, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Two black bars close from top and bottom at 16 pixels per frameCounter count: at 10 the top
     * bar covers 0 to 160 and the bottom bar 120 to 320, hiding the screen; at 0 only the bottom
     * 40 pixels, where the HUD panel is, are covered.
     */
    private void drawLevelCurtain(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, this.frameCounter << 4);
        graphics.fillRect(0, 280 - (this.frameCounter << 4), 240, (this.frameCounter << 4) + 40);
    }

    /**
     * A black bar from the top, 10 pixels per frameCounter count; scene 7 stops at 50 pixels.
     */
    private void drawFadeBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, this.frameCounter * 10);
    }

    /**
     * Draws tile layers 0 and 1, then every drawList entry in row order, testing projectile and
     * prop contact with the player while drawing, then the enemy health bar and the bottom HUD. It
     * also removes at most one dead enemy per call, scanning from the end of sprites.
     */
    private void drawWorld(Graphics graphics) {
        this.drawTileLayer(graphics, (byte)0);
        this.drawTileLayer(graphics, (byte)1);
        // drawTileLayer leaves a per-tile clip set, so the full-screen clip is restored before
        // sprites are drawn.
        graphics.setClip(0, 0, 240, 320);
        // A flash blacks out only the tile layers; sprites are still drawn over it.
        if (this.flashFrames > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            --this.flashFrames;
        }
        for (int i = 0; i < this.drawList.size(); ++i) {
            // With only the player's entry in the list, the loop runs once and paints the player
            // once.
            if (this.drawList.size() < 2) {
                this.player.paint(graphics);
            } else {
                DrawEntry entry = (DrawEntry)this.drawList.elementAt(i);
                if (entry.kind == 3) {
                    this.player.paint(graphics);
                    graphics.setColor(65280);
                } else if (entry.kind == 0) {
                    // Kind 0 paints a living enemy together with its effect sprite, read at the
                    // same index in effects.
                    Actor actor = (Actor)this.sprites.elementAt(entry.index);
                    if (actor.isAlive()) {
                        actor.paint(graphics);
                        ((EffectSprite)this.effects.elementAt(entry.index)).drawSprite(graphics);
                    }
                } else if (entry.kind == 1) {
                    Actor actor = (Actor)this.sprites.elementAt(entry.index);
                    // The projectile's screen position uses the same tile-snapped formula as
                    // enemies, applied to its target column and row.
                    actor.getProjectile().setPosition(this.originX - this.mapOffset[0] * this.map.tileWidth + actor.getProjectile().getTargetX() * this.map.tileWidth,
                            this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + (actor.getProjectile().getTargetY() >> 1) * this.map.tileHeight + 6);
                    actor.getProjectile().updateTransform();
                    // Contact is tested only when the shot's target row is less than 3 half-tile
                    // steps from the player's row and both have at least one box.
                    if (actor.getProjectile().getTargetY() > this.player.getRow() - 3 && actor.getProjectile().getTargetY() < this.player.getRow() + 3 && this.player.getBoxCount() > 0 && actor.getProjectile().getBoxCount() > 0) {
                        Animatable projectile = actor.getProjectile();
                        // box 0 of the player against box 0 of the shot, mirrored boxes when the transform is 2
                        if ((this.player.getTransform() == 2
                                ? projectile.getTransform() == 2
                                ? 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) + this.player.getBoxWidth(0) < 2 * projectile.getX() - projectile.getBoxX(0) - projectile.getBoxWidth(0) ? 0
                                : 2 * projectile.getX() - projectile.getBoxX(0) - projectile.getBoxWidth(0) + projectile.getBoxWidth(0) < 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < projectile.getBoxY(0) ? 0 : projectile.getBoxY(0) + projectile.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) + this.player.getBoxWidth(0) < projectile.getBoxX(0) ? 0
                                : projectile.getBoxX(0) + projectile.getBoxWidth(0) < 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < projectile.getBoxY(0) ? 0 : projectile.getBoxY(0) + projectile.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : projectile.getTransform() == 2
                                ? this.player.getBoxX(0) + this.player.getBoxWidth(0) < 2 * projectile.getX() - projectile.getBoxX(0) - projectile.getBoxWidth(0) ? 0
                                : 2 * projectile.getX() - projectile.getBoxX(0) - projectile.getBoxWidth(0) + projectile.getBoxWidth(0) < this.player.getBoxX(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < projectile.getBoxY(0) ? 0 : projectile.getBoxY(0) + projectile.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : this.player.getBoxX(0) + this.player.getBoxWidth(0) < projectile.getBoxX(0) ? 0
                                : projectile.getBoxX(0) + projectile.getBoxWidth(0) < this.player.getBoxX(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < projectile.getBoxY(0) ? 0 : projectile.getBoxY(0) + projectile.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1) != 0) {
                            // A hit slows the shot to speed 1, puts the player in state 3 and
                            // costs it the enemy's shot damage; the shot is still updated and
                            // painted below.
                            actor.getProjectile().setSpeed(1);
                            this.player.setState((byte)3);
                            this.player.takeDamage(actor.getShotDamage());
                        }
                    }
                    actor.getProjectile().update();
                    actor.getProjectile().updateTransform();
                    actor.getProjectile().paint(graphics);
                } else if (entry.kind == 2) {
                    OffsetSprite prop = (OffsetSprite)this.props.elementAt(entry.index);
                    prop.setPosition(this.originX - this.mapOffset[0] * this.map.tileWidth + prop.column * this.map.tileWidth,
                            this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + (prop.row >> 1) * this.map.tileHeight + 6);
                    // Props are picked up within 1 half-tile step of the player's row using the
                    // same box-0 test as shots; a picked-up prop is hidden, adds its bonus and
                    // power to the player, and is removed from props by the next updateActors
                    // call.
                    if (prop.visible && prop.row < this.player.getRow() + 2 && prop.row > this.player.getRow() - 2 && this.player.getBoxCount() > 0 && prop.getBoxCount() > 0) {
                        if ((this.player.getTransform() == 2
                                ? prop.getTransform() == 2
                                ? 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) + this.player.getBoxWidth(0) < 2 * prop.getX() - prop.getBoxX(0) - prop.getBoxWidth(0) ? 0
                                : 2 * prop.getX() - prop.getBoxX(0) - prop.getBoxWidth(0) + prop.getBoxWidth(0) < 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < prop.getBoxY(0) ? 0 : prop.getBoxY(0) + prop.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) + this.player.getBoxWidth(0) < prop.getBoxX(0) ? 0
                                : prop.getBoxX(0) + prop.getBoxWidth(0) < 2 * this.player.getX() - this.player.getBoxX(0) - this.player.getBoxWidth(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < prop.getBoxY(0) ? 0 : prop.getBoxY(0) + prop.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : prop.getTransform() == 2
                                ? this.player.getBoxX(0) + this.player.getBoxWidth(0) < 2 * prop.getX() - prop.getBoxX(0) - prop.getBoxWidth(0) ? 0
                                : 2 * prop.getX() - prop.getBoxX(0) - prop.getBoxWidth(0) + prop.getBoxWidth(0) < this.player.getBoxX(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < prop.getBoxY(0) ? 0 : prop.getBoxY(0) + prop.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1
                                : this.player.getBoxX(0) + this.player.getBoxWidth(0) < prop.getBoxX(0) ? 0
                                : prop.getBoxX(0) + prop.getBoxWidth(0) < this.player.getBoxX(0) ? 0
                                : this.player.getBoxY(0) + this.player.getBoxHeight(0) < prop.getBoxY(0) ? 0 : prop.getBoxY(0) + prop.getBoxHeight(0) < this.player.getBoxY(0) ? 0 : 1) != 0) {
                            prop.visible = false;
                            this.player.addBonus(prop.bonus);
                            this.player.addPower(prop.power);
                        }
                    }
                    prop.nextFrame();
                    prop.paint(graphics);
                }
            }
            // Scene 11 overlays its message band on the world.
            if (this.scene == 11) {
                graphics.setColor(0);
                graphics.fillRect(0, 80, 240, 80);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u5df2\u901a\u5173", 20, 83, 0);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", 20, 113, 0);
            }
        }
        // enemy health bar, colour depends on how many bar lengths remain
        if (this.hpFill > 440) {
            // The portrait strip holds 16-pixel frames side by side; clipping to 16 by 16 and
            // shifting the image left by 16 * hpIconFrame shows one frame, for frame 2 the strip's
            // pixels 32 to 47.
            graphics.setClip(1, 1, 16, 16);
            graphics.drawImage(this.hpIcon, 1 - 16 * this.hpIconFrame, 1, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(7460763);
            graphics.fillRect(18, 1, this.hpBarWidth, 8);
            graphics.setColor(1844232);
            graphics.fillRect(18, 2, this.hpBarWidth, 6);
            graphics.setColor(4934938);
            graphics.fillRect(19, 3, 220, 4);
            graphics.setColor(9229892);
            graphics.fillRect(19, 3, this.hpFill % 220, 4);
        } else if (this.hpFill > 220) {
            graphics.setClip(1, 1, 16, 16);
            graphics.drawImage(this.hpIcon, 1 - 16 * this.hpIconFrame, 1, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(7460763);
            graphics.fillRect(18, 1, this.hpBarWidth, 8);
            graphics.setColor(1844232);
            graphics.fillRect(18, 2, this.hpBarWidth, 6);
            graphics.setColor(7026213);
            graphics.fillRect(19, 3, 220, 4);
            graphics.setColor(215064878);
            graphics.fillRect(19, 3, this.hpFill % 220, 4);
        } else if (this.hpFill > 0) {
            graphics.setClip(1, 1, 16, 16);
            graphics.drawImage(this.hpIcon, 1 - 16 * this.hpIconFrame, 1, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(7460763);
            graphics.fillRect(18, 1, this.hpBarWidth + 2, 8);
            graphics.setColor(1844232);
            graphics.fillRect(18, 2, this.hpBarWidth + 2, 6);
            graphics.setColor(6881292);
            graphics.fillRect(19, 3, this.hpBarWidth, 4);
            graphics.setColor(16718619);
            graphics.fillRect(19, 3, this.hpFill, 4);
        }
        graphics.setClip(0, 0, 240, 320);
        // At most one dead enemy is removed per frame, the last one in sprites; the indexes in
        // drawList were already used above.
        for (int n = this.sprites.size() - 1; n >= 0; --n) {
            if (!((Actor)this.sprites.elementAt(n)).isAlive()) {
                this.sprites.removeElementAt(n);
                break;
            }
        }
        graphics.setColor(14946350);
        graphics.fillRect(0, 280, 240, 40);
        // HUD: a 40-pixel panel along the bottom with hudFaceImage aligned to the bottom edge.
        graphics.drawImage(this.hudFaceImage, 0, 320 - this.hudFaceImage.getHeight(), 0);
        int health = this.player.getHealth();
        // Player health width in 10-bit fixed point, health * 165 / 100: 100 health gives 165
        // pixels and 50 gives 82; the clip cuts the full 165-pixel bar down to that width.
        graphics.setClip(77, 311, (health << 10) * 165 / 100 >> 10, 8);
        graphics.setColor(9371619);
        graphics.fillRect(77, 311, 165, 8);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the visible window of one layer, one clip-limited drawImage of the whole tile sheet
     * per cell, shifted so the wanted tile lands under the clip. Columns run from mapOffset[0] -
     * halfViewCols to mapOffset[0] + halfViewCols - 1 and tile rows from (mapOffset[1] >> 1) -
     * halfViewRows up to, but not including, mapOffset[1] >> 1.
     */
    private void drawTileLayer(Graphics graphics, byte layer) {
        // The animation clock ticks on every call, and drawWorld calls this twice per frame.
        if (this.blinkTimer == 0) {
            this.blinkTimer = 20;
        } else {
            --this.blinkTimer;
        }
        for (int row = 0 + (this.mapOffset[1] >> 1) - this.halfViewRows; row < this.halfViewRows + (this.mapOffset[1] >> 1) - this.halfViewRows; ++row) {
            for (int col = 0 + this.mapOffset[0] - this.halfViewCols; col < this.halfViewCols + this.mapOffset[0]; ++col) {
                // Negative values are empty cells.
                if (this.map.tiles[layer][col][row] >= 0) {
                    int tile = this.map.tiles[layer][col][row];
                    graphics.setClip(this.originX - this.mapOffset[0] * this.map.tileWidth + col * this.map.tileWidth,
                            this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + row * this.map.tileHeight, this.map.tileWidth, this.map.tileHeight);
                    // For a value above 1000, each row of map.animations whose element 3 equals it
                    // is drawn with the sheet tile from element 1 while blinkTimer is above 10 and
                    // from element 2 otherwise.
                    if (tile > 1000) {
                        // animated tile: alternate between two frames of the tile sheet
                        for (int n = 0; n < this.map.animations.length; ++n) {
                            if (tile == this.map.animations[n][3]) {
                                if (this.blinkTimer > 10) {
                                    graphics.drawImage(this.tileSheet,
                                            this.originX - this.mapOffset[0] * this.map.tileWidth + col * this.map.tileWidth
                                            - this.map.animations[n][1] % (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileWidth,
                                            this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + row * this.map.tileHeight
                                            - this.map.animations[n][1] / (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileHeight, 0);
                                } else {
                                    graphics.drawImage(this.tileSheet,
                                            this.originX - this.mapOffset[0] * this.map.tileWidth + col * this.map.tileWidth
                                            - this.map.animations[n][2] % (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileWidth,
                                            this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + row * this.map.tileHeight
                                            - this.map.animations[n][2] / (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileHeight, 0);
                                }
                            }
                        }
                        continue;
                    }
                    if (tile >= 0) {
                        // Tile index to sheet cell: a 160-pixel-wide sheet with 16-pixel tiles
                        // holds 10 tiles per row, so tile 23 is sheet column 3, row 2, and the
                        // sheet is drawn 48 pixels left and 32 pixels up of the cell position.
                        graphics.drawImage(this.tileSheet,
                                this.originX - this.mapOffset[0] * this.map.tileWidth + col * this.map.tileWidth - tile % (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileWidth,
                                this.originY - (this.mapOffset[1] * this.map.tileHeight >> 1) + row * this.map.tileHeight - tile / (this.tileSheet.getWidth() / this.map.tileWidth) * this.map.tileHeight,
                                0);
                    }
                }
            }
        }
    }

    /**
     * Moves the player one column left (n < 0) or right (n > 0) and scrolls the camera when
     * needed: away from the map ends, once the player reaches the camera column the camera and
     * player advance together, keeping the player at originX; near the ends only the player moves.
     * Every step first checks the collision layer; n == 0 does nothing.
     */
    public final void moveHorizontal(int n) {
        // With auto scroll on, the camera stays between scrollLimit - scrollMargin and
        // scrollLimit; at the left bound the player walks alone down to column 3, at the right
        // bound up to halfViewCols - 2 columns past the camera column.
        if (this.autoScroll) {
            if (n < 0) {
                if (this.mapOffset[0] <= this.scrollLimit - this.scrollMargin) {
                    if (this.player.getColumn() > 2 && this.canPlayerMoveLeft()) {
                        this.player.moveColumn(-1);
                    }
                    return;
                }
                if (this.mapOffset[0] > this.halfViewCols + 2) {
                    if (!this.canPlayerMoveLeft()) return;
                    if (this.player.getColumn() > this.mapOffset[0]) {
                        this.player.moveColumn(-1);
                        return;
                    }
                    this.mapOffset[0]--;
                    this.player.setColumn(this.mapOffset[0]);
                    return;
                }
                if (this.player.getColumn() <= 2) return;
                if (this.canPlayerMoveLeft()) {
                    this.player.moveColumn(-1);
                }
                return;
            }
            if (n <= 0) return;
            if (this.mapOffset[0] < this.scrollLimit) {
                if (this.mapOffset[0] >= this.map.tiles[2].length - 3) return;
                if (this.mapOffset[0] >= this.map.tiles[2].length - this.halfViewCols - 3) {
                    if (this.canPlayerMoveRight()) {
                        this.player.moveColumn(1);
                    }
                    return;
                }
                if (!this.canPlayerMoveRight()) return;
                if (this.player.getColumn() < this.mapOffset[0]) {
                    this.player.moveColumn(1);
                    return;
                }
                this.mapOffset[0]++;
                this.player.setColumn(this.mapOffset[0]);
                return;
            }
            if (this.player.getColumn() - this.mapOffset[0] < this.halfViewCols - 2 && this.canPlayerMoveRight()) {
                this.player.moveColumn(1);
            }
            return;
        }
        if (n >= 0) {
            if (n > 0) {
                // With a 100-column map and halfViewCols 9, the camera scrolls up to column 88
                // (100 - 9 - 3) and from there the player walks on alone.
                if (this.mapOffset[0] >= this.map.tiles[2].length - 3) return;
                if (this.mapOffset[0] >= this.map.tiles[2].length - this.halfViewCols - 3) {
                    if (this.canPlayerMoveRight()) {
                        this.player.moveColumn(1);
                    }
                    return;
                }
                if (!this.canPlayerMoveRight()) return;
                // Until the player has walked up to the camera column it moves alone; from then on
                // the camera column advances and the player is set to it.
                if (this.player.getColumn() < this.mapOffset[0]) {
                    this.player.moveColumn(1);
                    return;
                }
                this.mapOffset[0]++;
                this.player.setColumn(this.mapOffset[0]);
            }
            return;
        }
        // Leftwards the camera scrolls back only while it is above column halfViewCols + 2; below
        // that the player walks alone and stops at column 2, since canPlayerMoveLeft needs a
        // column above 2.
        if (this.mapOffset[0] > this.halfViewCols + 2) {
            if (!this.canPlayerMoveLeft()) return;
            if (this.player.getColumn() > this.mapOffset[0]) {
                this.player.moveColumn(-1);
                return;
            }
            this.mapOffset[0]--;
            this.player.setColumn(this.mapOffset[0]);
            return;
        }
        if (this.player.getColumn() <= 1) return;
        if (this.canPlayerMoveLeft()) {
            this.player.moveColumn(-1);
        }
    }

    /**
     * The player is treated as covering columns col - 1 and col, as the up and down checks show,
     * so moving right tests col + 1 and moving left tests col - 2, each on tile row row >> 1 of
     * layer 2. tiles[0].length is the map's column count.
     */
    private boolean canPlayerMoveRight() {
        if (this.player.getColumn() + 1 < this.map.tiles[0].length && this.map.tiles[2][this.player.getColumn() + 1][this.player.getRow() >> 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Needs a column above 2, which keeps the player out of columns 0 and 1.
     */
    private boolean canPlayerMoveLeft() {
        if (this.player.getColumn() > 2 && this.map.tiles[2][this.player.getColumn() - 2][this.player.getRow() >> 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * The tile row must be below the map height minus 2, and both covered columns must be walkable
     * on the tile row below; the test looks a whole tile ahead although a move is half a tile.
     */
    private boolean canPlayerMoveDown() {
        if (this.player.getRow() >> 1 < this.map.tiles[0][0].length - 2 && this.map.tiles[2][this.player.getColumn() - 1][(this.player.getRow() >> 1) + 1] < this.passableLimit && this.map.tiles[2][this.player.getColumn()][(this.player.getRow() >> 1) + 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * The tile row must be above 1, and both covered columns must be walkable on the tile row
     * above.
     */
    private boolean canPlayerMoveUp() {
        if (this.player.getRow() >> 1 > 1 && this.map.tiles[2][this.player.getColumn() - 1][(this.player.getRow() >> 1) - 1] < this.passableLimit && this.map.tiles[2][this.player.getColumn()][(this.player.getRow() >> 1) - 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Enemy version of canPlayerMoveRight, with column + 2 required to lie inside the map.
     */
    public final boolean canSpriteRight(Actor actor) {
        if (actor.getColumn() + 2 < this.map.tiles[0].length && this.map.tiles[2][actor.getColumn() + 1][actor.getRow() >> 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Enemy version of canPlayerMoveLeft, requiring a column above 3.
     */
    public final boolean canSpriteLeft(Actor actor) {
        if (actor.getColumn() > 3 && this.map.tiles[2][actor.getColumn() - 2][actor.getRow() >> 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Enemy version of canPlayerMoveDown with the same bounds.
     */
    public final boolean canSpriteDown(Actor actor) {
        if (actor.getRow() >> 1 < this.map.tiles[0][0].length - 2 && this.map.tiles[2][actor.getColumn() - 1][(actor.getRow() >> 1) + 1] < this.passableLimit && this.map.tiles[2][actor.getColumn()][(actor.getRow() >> 1) + 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Enemy version of canPlayerMoveUp, requiring a tile row above 2.
     */
    public final boolean canSpriteUp(Actor actor) {
        if (actor.getRow() >> 1 > 2 && this.map.tiles[2][actor.getColumn() - 1][(actor.getRow() >> 1) - 1] < this.passableLimit && this.map.tiles[2][actor.getColumn()][(actor.getRow() >> 1) - 1] < this.passableLimit) {
            return true;
        }
        return false;
    }

    /**
     * Moves the player one half-tile row up (n < 0) or down (n > 0), scrolling the camera by the
     * same half step when the player is far enough from the camera row. When halfViewRows covers
     * the whole map height the camera never moves.
     */
    public final void moveVertical(int n) {
        if (this.halfViewRows >= this.map.tiles[0][0].length) {
            if (n < 0) {
                if (this.canPlayerMoveUp()) {
                    this.player.moveRow(-1);
                }
                return;
            }
            if (n > 0) {
                if (this.canPlayerMoveDown()) {
                    this.player.moveRow(1);
                }
            }
            return;
        }
        if (n < 0) {
            // At the top scroll limit, where the camera row is halfViewRows, the player walks
            // alone.
            if (this.mapOffset[1] >> 1 <= this.halfViewRows) {
                if (this.canPlayerMoveUp()) {
                    this.player.moveRow(-1);
                }
                return;
            }
            if (this.canPlayerMoveUp()) {
                // Upwards, the camera scrolls only once the player is at least halfViewRows / 2
                // tile rows above the camera row; with halfViewRows 19 that is 9 rows.
                if ((this.player.getRow() >> 1) - (this.mapOffset[1] >> 1) > -(this.halfViewRows >> 1)) {
                    this.player.moveRow(-1);
                    return;
                }
                this.scrollVertical(-1);
                this.player.moveRow(-1);
            }
            return;
        }
        if (n <= 0) return;
        if (this.mapOffset[1] >> 1 < this.map.tiles[0][0].length) {
            if (this.canPlayerMoveDown()) {
                // Downwards, the player walks alone while more than halfViewRows / 2 tile rows
                // above the camera row and scrolls the camera otherwise; past the map height it
                // walks alone but not beyond the camera row.
                if ((this.player.getRow() >> 1) - (this.mapOffset[1] >> 1) < -(this.halfViewRows >> 1)) {
                    this.player.moveRow(1);
                    return;
                }
                this.scrollVertical(1);
                this.player.moveRow(1);
            }
        } else if (this.canPlayerMoveDown() && this.player.getRow() >> 1 < this.mapOffset[1] >> 1) {
            this.player.moveRow(1);
        }
    }

    /**
     * Moves the camera one half-tile step, keeping its tile row between halfViewRows and the map
     * height minus 1.
     */
    private void scrollVertical(int direction) {
        if (direction < 0) {
            if (this.mapOffset[1] >> 1 > this.halfViewRows) {
                this.mapOffset[1]--;
            }
        } else if (direction > 0 && this.mapOffset[1] >> 1 < this.map.tiles[0][0].length - 1) {
            this.mapOffset[1]++;
        }
    }

    /* Box overlap test; a transform of 2 mirrors the box around the sprite position. */
    private static boolean intersects(Sprite sprite, byte by, Actor actor, byte by2) {
        // Compares box by of sprite with box by2 of actor, using getBoxX as an x in the same space
        // as getX: a mirrored box spans 2 * getX() - getBoxX - width to 2 * getX() - getBoxX, so x
        // 100, box x 110 and width 20 give 70 to 90 instead of 110 to 130. Edges that only touch
        // count as overlapping, since only strict less-than comparisons return false.
        if (sprite.getTransform() == 2) {
            if (actor.getTransform() == 2) {
                if (2 * sprite.getX() - sprite.getBoxX(by) - sprite.getBoxWidth(by) + sprite.getBoxWidth(by) < 2 * actor.getX() - actor.getBoxX(by2) - actor.getBoxWidth(by2)) return false;
                if (2 * actor.getX() - actor.getBoxX(by2) - actor.getBoxWidth(by2) + actor.getBoxWidth(by2) < 2 * sprite.getX() - sprite.getBoxX(by) - sprite.getBoxWidth(by)) return false;
                if (sprite.getBoxY(by) + sprite.getBoxHeight(by) < actor.getBoxY(by2)) return false;
                if (actor.getBoxY(by2) + actor.getBoxHeight(by2) < sprite.getBoxY(by)) return false;
                return true;
            }
            if (2 * sprite.getX() - sprite.getBoxX(by) - sprite.getBoxWidth(by) + sprite.getBoxWidth(by) < actor.getBoxX(by2)) return false;
            if (actor.getBoxX(by2) + actor.getBoxWidth(by2) < 2 * sprite.getX() - sprite.getBoxX(by) - sprite.getBoxWidth(by)) return false;
            if (sprite.getBoxY(by) + sprite.getBoxHeight(by) < actor.getBoxY(by2)) return false;
            if (actor.getBoxY(by2) + actor.getBoxHeight(by2) < sprite.getBoxY(by)) return false;
            return true;
        }
        if (actor.getTransform() == 2) {
            if (sprite.getBoxX(by) + sprite.getBoxWidth(by) < 2 * actor.getX() - actor.getBoxX(by2) - actor.getBoxWidth(by2)) return false;
            if (2 * actor.getX() - actor.getBoxX(by2) - actor.getBoxWidth(by2) + actor.getBoxWidth(by2) < sprite.getBoxX(by)) return false;
            if (sprite.getBoxY(by) + sprite.getBoxHeight(by) < actor.getBoxY(by2)) return false;
            if (actor.getBoxY(by2) + actor.getBoxHeight(by2) < sprite.getBoxY(by)) return false;
            return true;
        }
        if (sprite.getBoxX(by) + sprite.getBoxWidth(by) < actor.getBoxX(by2)) return false;
        if (actor.getBoxX(by2) + actor.getBoxWidth(by2) < sprite.getBoxX(by)) return false;
        if (sprite.getBoxY(by) + sprite.getBoxHeight(by) < actor.getBoxY(by2)) return false;
        if (actor.getBoxY(by2) + actor.getBoxHeight(by2) < sprite.getBoxY(by)) return false;
        return true;
    }

    /**
     * Converts the key to a bit flag, adds it to keyState for update's held-key checks and handles
     * the press for the current scene. In play, flags 32, 64 and 262144 drive a chain of player
     * actions, 2048 opens the menu and 4096 pauses.
     */
    public final void keyPressed(int keyCode) {
        int key = this.keyToFlag(keyCode);
        this.keyState |= key;
        switch (this.scene) {
            // No input is taken while loading.
            case 0:
                return;
            case 1:
                if (key == 2048 && this.scene != 4) {
                    this.scene = 4;
                }
                if (key == 4096 && this.scene != 5) {
                    this.scene = 5;
                    return;
                }
                break;
            case 2:
                if (this.player.getMode() == 0) {
                    switch (this.player.action) {
                        // Direction presses while idle set moveInput at once, the same way update
                        // does for held keys; flag 32 starts action 20 and 262144 starts action 2.
                        case 0: {
                            if (key == 2) {
                                if (this.moveInput[0] != 2) {
                                    this.moveInput[0] = 2;
                                }
                                break;
                            }
                            if (key == 1) {
                                if (this.moveInput[0] != 1) {
                                    this.moveInput[0] = 1;
                                }
                                break;
                            }
                            if (key == 8) {
                                if (this.player.flipped) {
                                    this.player.flipped = false;
                                    break;
                                }
                                if (this.moveInput[1] != 1) {
                                    this.moveInput[1] = 1;
                                }
                                break;
                            }
                            if (key == 4) {
                                if (!this.player.flipped) {
                                    this.player.flipped = true;
                                    break;
                                }
                                if (this.moveInput[1] != 2) {
                                    this.moveInput[1] = 2;
                                }
                                break;
                            }
                            if (key == 32) {
                                this.player.setState((byte)20);
                                break;
                            }
                            if (key == 262144 && this.player.action != 2) {
                                this.player.setState((byte)2);
                            }
                            break;
                        }
                        // Chain: 262144 takes action 2 to 7 and 7 to 8; from 8, flags 32, 262144
                        // and 64 lead to 9, 18 and 19; 262144 takes 9 to 10 and 64 takes 10 to 11.
                        // From action 7 on, a step is accepted only when getSequence() already
                        // equals the current action.
                        case 2: {
                            if (key == 262144 && this.player.action == 2) {
                                this.player.setState((byte)7);
                            }
                            break;
                        }
                        case 7: {
                            if (key == 262144 && this.player.action == 7 && this.player.getSequence() == 7) {
                                this.player.setState((byte)8);
                            }
                            break;
                        }
                        case 8: {
                            if (key == 32) {
                                if (this.player.action == 8 && this.player.getSequence() == 8) {
                                    this.player.setState((byte)9);
                                }
                                break;
                            }
                            if (key == 262144) {
                                if (this.player.action == 8 && this.player.getSequence() == 8) {
                                    this.player.setState((byte)18);
                                }
                                break;
                            }
                            if (key == 64 && this.player.action == 8 && this.player.getSequence() == 8) {
                                this.player.setState((byte)19);
                            }
                            break;
                        }
                        case 9: {
                            if (key == 262144 && this.player.action == 9 && this.player.getSequence() == 9) {
                                this.player.setState((byte)10);
                            }
                            break;
                        }
                        case 10: {
                            if (key == 64 && this.player.action == 10 && this.player.getSequence() == 10) {
                                this.player.setState((byte)11);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The menu and pause keys work only while the player is in mode 0; pause
                    // returns at once.
                    if (key == 2048 && this.scene != 4) {
                        this.scene = 4;
                    }
                    if (key == 4096 && this.scene != 5) {
                        this.scene = 5;
                        return;
                    }
                }
                break;
            case 3:
                // Scene 3 steps through the script by hand: each 262144 press adds to waitCount,
                // and once it reaches waitLimit the next press runs the command at scriptPos,
                // moves scriptPos past its operands and resets the count.
                if (key == 262144) {
                    if (this.waitCount >= this.waitLimit) {
                        this.waitCount = 0;
                        // execute exactly one script command
                        int[] nArray = this.script;
                        for (int i = this.scriptPos; i < nArray.length; ++i) {
                            if (nArray[i] == -1) {
                                this.setTriggerPoint(nArray[i + 1], nArray[i + 2]);
                                this.scriptPos = i + 3;
                                break;
                            }
                            if (nArray[i] == -2) {
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -3) {
                                this.spawnEnemy(nArray[i + 1], nArray[i + 2], nArray[i + 3], nArray[i + 4], nArray[i + 5], nArray[i + 6] << 1,
                                        nArray[i + 7], nArray[i + 8] << 1, nArray[i + 9], nArray[i + 10], nArray[i + 11]);
                                this.scriptPos = i + 12;
                                break;
                            }
                            if (nArray[i] == -4) {
                                this.setAutoScroll(true);
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -5) {
                                this.setAutoScroll(false);
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -6) {
                                this.setAutoScroll(true);
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -7) {
                                this.setAutoScroll(false);
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -9) {
                                this.firstActive = nArray[i + 1];
                                this.scriptPos = i + 2;
                                break;
                            }
                            if (nArray[i] == -10) {
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -12) {
                                ++this.pendingHitsA;
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -13) {
                                this.spawnProp(nArray[i + 1], nArray[i + 2], nArray[i + 3], nArray[i + 4], nArray[i + 5] << 1);
                                this.scriptPos = i + 6;
                                break;
                            }
                            if (nArray[i] == -14) {
                                this.scriptPos = i + 1;
                                break;
                            }
                            if (nArray[i] == -16) {
                                this.scriptPos = 0;
                                this.scriptWait = 0;
                                if (this.scene != 9) {
                                    this.scene = 9;
                                }
                                break;
                            }
                            if (nArray[i] == -17) {
                                this.flashFrames = nArray[i + 1];
                                this.scriptPos = i + 1;
                            } else {
                                if (nArray[i] == -18) {
                                    if (this.scene != 8) {
                                        this.scene = 8;
                                    }
                                    this.scriptPos = i + 1;
                                    break;
                                }
                                if (nArray[i] == -20) {
                                    if (this.scene != 11 && this.scene != 11) {
                                        this.scene = 11;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        ++this.waitCount;
                    }
                } else if (key == 2048 && this.scene != 4) {
                    this.scene = 4;
                }
                if (key == 4096 && this.scene != 5) {
                    this.scene = 5;
                    return;
                }
                break;
            case 4:
                // Items 0, 1 and 2 wrap around: flags 1 and 4 step back (0 to 2, 1 to 0, 2 to 1),
                // 2 and 8 step forward; 2048 or 262144 chooses resume, help (scene 12) or return
                // confirmation (scene 13), and 4096 resumes play.
                switch (this.menuIndex) {
                    case 0:
                        switch (key) {
                            case 1:
                            case 4:
                                this.menuIndex = 2;
                                return;
                            case 2:
                            case 8:
                                ++this.menuIndex;
                                return;
                            case 2048:
                            case 262144:
                                if (this.scene != 2) {
                                    this.scene = 2;
                                }
                                return;
                            case 4096:
                                this.scene = 2;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        switch (key) {
                            case 1:
                            case 4:
                                this.menuIndex = 0;
                                return;
                            case 2:
                            case 8:
                                this.menuIndex = 2;
                                return;
                            case 2048:
                            case 262144:
                                this.scene = 12;
                                return;
                            case 4096:
                                this.scene = 2;
                                return;
                            default:
                                return;
                        }
                    case 2:
                        switch (key) {
                            case 1:
                            case 4:
                                this.menuIndex = 1;
                                return;
                            case 2:
                            case 8:
                                this.menuIndex = 0;
                                return;
                            case 2048:
                            case 262144:
                                this.scene = 13;
                                return;
                            case 4096:
                                this.scene = 2;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 5:
                if (key == 4096) {
                    if (this.scene != 2) {
                        this.scene = 2;
                    }
                }
                return;
            // Retry restores 100 health, resets the player and script cursor and reloads the same
            // level through advanceLoad and scene 0; 4096 replaces this scene with the title
            // screen.
            case 6:
                switch (key) {
                    case 2048:
                    case 262144: {
                        this.player.setHealth(100);
                        this.player.setFinished(false);
                        this.player.setState((byte)0);
                        this.player.flipped = false;
                        this.scriptPos = 0;
                        this.advanceLoad(this.host.savedLevel);
                        if (this.scene != 0) {
                            this.scene = 0;
                            return;
                        }
                        break;
                    }
                    case 4096:
                        this.host.currentScene = this.host.createTitleScreen();
                        return;
                    default:
                        return;
                }
                break;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                // Every key leaves scene 11 for the title screen.
                switch (key) {
                    case 2048:
                    case 262144:
                        this.host.currentScene = this.host.createTitleScreen();
                        return;
                    default:
                        this.host.currentScene = this.host.createTitleScreen();
                        return;
                }
            case 12:
                // Flags 1 and 4 scroll the help up and 2 and 8 down by 20, keeping host.scrollY
                // within 0 to 140; 4096 resets it and returns to the menu.
                switch (key) {
                    case 1:
                    case 4:
                        if (this.host.scrollY > 0) {
                            this.host.scrollY -= 20;
                            return;
                        }
                        break;
                    case 2:
                    case 8:
                        if (this.host.scrollY < 140) {
                            this.host.scrollY += 20;
                            return;
                        }
                        break;
                    case 2048:
                        return;
                    case 4096:
                        this.scene = 4;
                        this.host.scrollY = 0;
                        return;
                    default:
                        return;
                }
                break;
            case 13:
                // 2048 confirms the return to the title screen; 4096 goes back to the menu.
                switch (key) {
                    case 2048:
                        this.host.currentScene = this.host.createTitleScreen();
                        return;
                    case 4096:
                        this.scene = 4;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the released key's flag from keyState but stops movement on both axes whatever
     * key was released; update sets moveInput again a frame or two later if a direction is still
     * the only key held.
     */
    public final void keyReleased(int n) {
        int n2 = this.keyToFlag(n);
        this.keyState &= ~n2;
        if (this.moveInput[0] != 0) {
            this.moveInput[0] = 0;
        }
        if (this.moveInput[1] != 0) {
            this.moveInput[1] = 0;
        }
    }

    /**
     * Drops all held keys and movement: keyReleased(0) resets moveInput, then keyState is zeroed.
     */
    public final void clearKeys() {
        this.keyReleased(0);
        this.keyState = 0;
    }
}

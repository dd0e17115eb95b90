/*
 * Runs the game's front end on one full-screen canvas: the logo, an animated seven-entry title
 * menu, volume, help and info pages, a level grid, an exit prompt, an item dialog and a payment
 * gate, and it hands play to the GameScreen in menu while state is 0. A background thread repeats
 * handleStateUpdate, tick and repaint with about 40 ms of sleep per frame. keyPressed sets boolean
 * flags and calls tick at once, and keyReleased clears every flag. The state field chooses both
 * what paint draws and which handler tick runs, while phase drives the title menu's slide-in,
 * title drop, idle selection, slide-out and dispatch. The unlock grid and the trial flag are each
 * kept as record 1 of their own RMS record store.
 */
package unnamed;

import com.canvas.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the frame loop in run; the two TileEventListener callbacks at the end have
 * empty bodies here.
 */
public final class GameCanvas
extends Canvas
implements Runnable, TileEventListener {
    /**
     * Drawn centred on the state 3 page, one string per font line starting at y = 10.
     */
    public String[] companyInfo = new String[]{"示例工作室", "客服电话：", "000-00000000"};
    /**
     * Drawn on the state 2 page one string per font line from y = 10, so each added string pushes
     * the text lower and it must still fit above the soft-key label.
     */
    public String[] helpText = new String[]{"确定键释放炸弹", "根据不同的关卡", "提示，完成不同", "的任务即可过关", "每一种道具只能", "适用于当前的关", "卡，在捡取道具", "的同时系统就自", "动启动的道具功", "能。"};
    /**
     * Starts at 1 and the constructor multiplies it by 40; run sleeps this many milliseconds
     * whenever a frame finishes sooner than that.
     */
    private int frameDelay = 1;
    private long lastFrameTime;
    /**
     * Title menu stage used by drawIntro: 0 rows slide in, 1 title drops, 2 idle with cursor, 3
     * rows slide out, 4 switch state to menuIndex.
     */
    private byte phase;
    /**
     * Screen selector shared by paint, tick and handleStateUpdate: 0 play, 1 volume, 2 help text,
     * 3 companyInfo text, 4 level grid, 5 return to play, 6 exit prompt, 16 logo, 17 idle, 18
     * title menu, 19 waiting for the splash, 20 item dialog, 21 payment.
     */
    public short state;
    /**
     * Created in paint only when the screen is exactly 240x320; on any other size background is
     * used instead and this stays null.
     */
    public AnimationControl splash;
    public Font font;
    /**
     * Twelve resource paths; the constructor loads each of them except indices 1 and 8, and paint
     * loads index 1 in a variant picked by screen width.
     */
    public String[] imagePaths;
    public Image[] images;
    /**
     * Level grid size, 3 rows by 5 columns; levelUnlocked and menuOffsets are sized from these, so
     * changing them changes the saved record length too.
     */
    public byte rows;
    public byte cols;
    /**
     * Cell currently chosen on the level grid; scrollRow and scrollCol trail behind it while the
     * view animates.
     */
    public byte selRow;
    public byte selCol;
    /**
     * Title menu entry 0 to 6; after the slide-out it becomes the new state, so entry numbers and
     * state numbers must stay matched.
     */
    private byte menuIndex;
    /**
     * Ping-pongs each paint between -1 and 6 to make the selection arrows bounce; the title menu
     * and the volume page both advance it.
     */
    private byte arrowOffset;
    private boolean arrowReverse;
    /**
     * Current x of each of the seven title menu rows; resetIntro places them off-screen and
     * drawIntro moves them 15 px per frame.
     */
    public int[] menuX;
    /**
     * Key flags are set by keyPressed and cleared all together by keyReleased; some handlers also
     * clear them so a held key acts only once.
     */
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean okPressed;
    public boolean backPressed;
    public boolean softPressed;
    public boolean key0Pressed;
    public boolean key2Pressed;
    public boolean key4Pressed;
    public boolean key5Pressed;
    public boolean key6Pressed;
    public boolean key8Pressed;
    public boolean anyKeyPressed;
    /**
     * Time of the last handled input; tick acts only when more than repeatDelay ms have passed,
     * which gives held keys a 250 ms repeat.
     */
    public long lastKeyTime;
    public int repeatDelay = 250;
    /**
     * Owns play: it renders state 0, receives updateMenu and updatePlayer, and its own state is
     * set to 1 whenever control returns to play from here.
     */
    public GameScreen menu;
    /**
     * Shared timer for the 2000 ms logo hold and the 80 ms step of the title bob.
     */
    public long lastTickTime;
    public Font smallFont;
    /**
     * Level 0 to 5, sent to the player as volume * 20, so 5 gives 100 and 0 gives 0.
     */
    public int volume;
    /**
     * In phase 1 the title's y, rising 10 px per frame from minus its height to past 25; in phase
     * 2 a bob of 0 to 5 px added to y = 25.
     */
    public int introOffset;
    public boolean introReverse;
    /**
     * While false, title entry 5 is skipped by the cursor and OK on it is ignored.
     */
    public boolean allLevelsUnlocked;
    /**
     * World and level handed to menu.loadLevel by startLevel; they also index levelUnlocked, so
     * they must lie within rows and cols.
     */
    public int currentWorld;
    public int currentLevel;
    /**
     * Created on the first paint at the canvas size; drawIntro paints the splash or background
     * into it, and the other screens copy it as their backdrop.
     */
    public Image backBuffer;
    public Graphics backGraphics;
    /**
     * Draw the 1-based row and column numbers on the level grid from the digit strip in
     * images[10].
     */
    public DigitDisplay rowCursor;
    public DigitDisplay colCursor;
    /**
     * Shows the digit 5, the key that advances the item dialog, blinking in its lower right
     * corner.
     */
    public DigitDisplay nextKeyHint;
    public SoundPlayer music;
    /**
     * Read from the record store at start; it is true whenever no stored value can be read, and it
     * becomes false only after a confirmed payment.
     */
    public boolean trialMode;
    public SmsPayScreen billing;
    public Image background;
    public Image logo;
    /**
     * Top y of the title menu, set by resetIntro to screen height minus the menu strip height
     * minus 30.
     */
    public int menuTop;
    /**
     * Pages of the item dialog; drawItemGet shows entries dialogIndex + 1 and dialogIndex + 2.
     */
    public String[] dialogLines;
    public byte dialogIndex;
    public Image itemIcon;
    /**
     * Page limit: handleDialog leaves the dialog once dialogIndex reaches dialogCount - 1.
     */
    public byte dialogCount;
    public String itemName;
    /**
     * Reused by all four persistence methods; each one opens the store it needs and closes it
     * before returning.
     */
    public RecordStore store;
    /**
     * Counts dialog paints: the key hint is hidden on counts 1 to 10 and shown on counts 11 to 21,
     * and the count resets to 0 on 21.
     */
    public byte blinkTick;
    /**
     * Row and column the grid view has fully reached; each differs from selRow or selCol only
     * while the matching scroll is still moving.
     */
    public int scrollRow;
    public int scrollCol;
    /**
     * Pixel scroll of the level grid, stepped 10 px per frame toward selRow * (cell height + 10)
     * and selCol * (cell width + 10).
     */
    public int scrollY;
    public int scrollX;
    /**
     * Vertical bounds of the grid area, recomputed on every drawLevelSelect from the screen height
     * and the cell image size.
     */
    public int gridTop;
    public int gridBottom;
    /**
     * Unlock flags as [row][column]; saveLevels and loadLevels walk it in row-major order, so its
     * shape fixes the record layout.
     */
    public boolean[][] levelUnlocked;
    /**
     * Per-column slide-in offset on the selected row, grown 20 px per frame up to column * (cell
     * width + 10) and cleared by resetScroll.
     */
    public int[] menuOffsets;
    /**
     * Size of images[5], taken as the size of every grid cell for all three rows.
     */
    public int itemHeight;
    public int itemWidth;
    // Source rectangles (x, y, width, height) inside the text image
    public byte[][] hintRegions = new byte[][]{{0, 52, 46, 13}, {52, 52, 46, 13}, {0, 65, 46, 13}, {52, 65, 46, 13}};
    /**
     * Five x, y, width, height rectangles in images[9], drawn at (70, 10) on the level grid.
     */
    public byte[][] modeRegions = new byte[][]{{0, 13, 53, 13}, new byte[4], {0, 26, 53, 13}, {53, 26, 53, 13}, {53, 13, 53, 13}};
    /**
     * Volume remembered when OK mutes; it starts at 0, so unmuting restores 0 if no mute has set
     * it yet.
     */
    public byte savedVolume;

    // Persists the trial flag
    private void saveTrialState() throws Exception {
        // Opens the store, creating it if absent, and serialises the single boolean into a byte
        // array before writing.
        this.store = RecordStore.openRecordStore("jiaoqian", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(this.trialMode);
        byte[] data = bytes.toByteArray();
        out.close();
        bytes.close();
        // A new RMS store hands out record ID 1 first, so addRecord on an empty store and
        // setRecord(1) later address the same record.
        if (this.store.getNumRecords() != 0) {
            this.store.setRecord(1, data, 0, data.length);
        } else {
            this.store.addRecord(data, 0, data.length);
        }
        out.close();
        bytes.close();
        this.store.closeRecordStore();
    }

    /**
     * Opens without creating, so a first run throws and the constructor falls back to trial mode.
     */
    private void loadTrialState() throws Exception {
        this.store = RecordStore.openRecordStore("jiaoqian", false);
        byte[] record = this.store.getRecord(1);
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(bytes);
        this.trialMode = in.readBoolean();
        in.close();
        bytes.close();
        this.store.closeRecordStore();
    }

    public GameCanvas(App app) {
        this.billing = new SmsPayScreen(app);
        // Any failure, such as a missing store or record, leaves the game in trial mode.
        try {
            this.loadTrialState();
        }
        catch (Exception e) {
            this.trialMode = true;
        }
        this.setFullScreenMode(true);
        this.music = new SoundPlayer("/sounds/blast.mid");
        this.music.play(1);
        this.music.setVolume(100);
        this.allLevelsUnlocked = false;
        this.imagePaths = new String[12];
        this.images = new Image[12];
        this.imagePaths[0] = "/image/caidan.png";
        this.imagePaths[1] = "/image/biaoti.png";
        this.imagePaths[2] = "/image/jiantou.png";
        this.imagePaths[3] = "/image/7.png";
        this.imagePaths[4] = "/image/tuichu.png";
        this.imagePaths[5] = "/image/1.png";
        this.imagePaths[6] = "/image/2.png";
        this.imagePaths[7] = "/image/3.png";
        this.imagePaths[8] = "/image/4.png";
        this.imagePaths[9] = "/image/ziti.png";
        this.imagePaths[10] = "/image/number.png";
        this.imagePaths[11] = "/image/zhizuo.png";
        // Volume 5 maps to 5 * 20 = 100, matching the setVolume(100) call just above.
        this.volume = 5;
        this.rows = 3;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.cols = 5;
        // Each of the three rows is then replaced by a five-entry array, giving a 3x5 grid that
        // starts all false.
        this.levelUnlocked = new boolean[this.rows][0];
        this.menuOffsets = new int[this.cols];
        for (int i = 0; i < this.levelUnlocked.length; ++i) {
            this.levelUnlocked[i] = new boolean[this.cols];
        }
        // If no saved grid can be read, only the first level is opened; a record too short to read
        // fully keeps the cells read so far and still opens [0][0].
        try {
            this.loadLevels();
        }
        catch (Exception e) {
            this.levelUnlocked[0][0] = true;
        }
        try {
            for (int j = 0; j < this.images.length; ++j) {
                // Index 1 is loaded later in paint once the screen width is known; index 8 is not
                // loaded here.
                if (j == 8 || j == 1) continue;
                this.images[j] = Image.createImage(this.imagePaths[j]);
            }
            this.logo = Image.createImage("/logo.png");
        }
        catch (IOException e) {
            System.out.println("图像加载错误");
        }
        this.rowCursor = new DigitDisplay(this.images[10], 10);
        this.colCursor = new DigitDisplay(this.images[10], 10);
        this.nextKeyHint = new DigitDisplay(this.images[10], 10);
        this.rowCursor.setMinDigits(1);
        this.rowCursor.setDigitCount(2);
        this.colCursor.setMinDigits(1);
        this.colCursor.setDigitCount(2);
        this.nextKeyHint.setMinDigits(1);
        this.nextKeyHint.setDigitCount(2);
        // Row and column numbers are shown 1-based, so cell (0, 0) appears as 1 and 1.
        this.rowCursor.setValue(1);
        this.colCursor.setValue(1);
        this.nextKeyHint.setValue(5);
        this.menu = new GameScreen(this);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.menuX = new int[7];
        // Begins on the logo screen; paint moves on to state 19 after 2000 ms.
        this.state = 16;
        // The loop thread starts here, so the fields above are already set before its first frame.
        new Thread(this).start();
        this.frameDelay *= 40;
        // Starts the 2000 ms logo timer checked in paint.
        this.lastTickTime = System.currentTimeMillis();
        KeyMap.setKeyIndex((byte)0);
    }

    /**
     * Paints the backdrop into the back buffer, but draws the menu rows and title on the screen
     * graphics; paint copies the buffer first, so the screen shows the backdrop painted on the
     * previous frame.
     */
    private void drawIntro(Graphics graphics) {
        this.backGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
        this.backGraphics.setColor(6732);
        this.backGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.splash != null) {
            this.splash.paint(this.backGraphics);
        } else if (this.background != null) {
            this.backGraphics.drawImage(this.background, 0, 0, 0);
        }
        // images[0] is a grid of 3 columns by 7 rows; each row's clip is placed at menuTop + i *
        // (cell height + 3) while the image top is at menuTop + i * 3, so cell row i lands in slot
        // i with a 3 px gap.
        switch (this.phase) {
            case 0: {
                byte count = 0;
                for (int i = 0; i < 7; ++i) {
                    // The centre x is (W - w / 3) / 2: a 240 px screen with a 270 px strip gives a
                    // 90 px cell and centre 75; a centred row shows column 1 and a moving row
                    // shows column 2.
                    if (this.menuX[i] == (this.getWidth() - this.images[0].getWidth() / 3) / 2) {
                        graphics.setClip(this.menuX[i], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                        graphics.drawImage(this.images[0], this.menuX[i] - this.images[0].getWidth() / 3, this.menuTop + i * 3, 0);
                    } else {
                        graphics.setClip(this.menuX[i], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                        graphics.drawImage(this.images[0], this.menuX[i] - this.images[0].getWidth() / 3 * 2, this.menuTop + i * 3, 0);
                    }
                    // Odd rows come from the right and move left, even rows come from the left and
                    // move right, 15 px per frame.
                    if (this.menuX[i] > (this.getWidth() - this.images[0].getWidth() / 3) / 2 && i % 2 == 1) {
                        this.menuX[i] -= 15;
                        continue;
                    }
                    if (this.menuX[i] < (this.getWidth() - this.images[0].getWidth() / 3) / 2 && i % 2 == 0) {
                        this.menuX[i] += 15;
                        continue;
                    }
                    // A row that is no longer on its approach side is set exactly to the centre,
                    // which absorbs overshoot when its distance is not a multiple of 15.
                    this.menuX[i] = (this.getWidth() - this.images[0].getWidth() / 3) / 2;
                }
                for (int i = 0; i < 7; ++i) {
                    if (this.menuX[i] != (this.getWidth() - this.images[0].getWidth() / 3) / 2) continue;
                    ++count;
                }
                // Once all seven rows are centred, the title starts just above the screen for
                // phase 1.
                if (count != 7) break;
                this.introOffset = - this.images[1].getHeight();
                this.phase = 1;
                break;
            }
            case 1: {
                graphics.drawImage(this.images[1], (this.getWidth() - this.images[1].getWidth()) / 2, this.introOffset, 0);
                for (int i = 0; i < 7; ++i) {
                    graphics.setClip(this.menuX[0], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                    graphics.drawImage(this.images[0], this.menuX[0] - this.images[0].getWidth() / 3, this.menuTop + i * 3, 0);
                }
                // With a 60 px title the y runs -60, -50 and so on; phase 2 begins when it exceeds
                // 25, which here is at 30.
                this.introOffset += 10;
                if (this.introOffset <= 25) break;
                this.phase = 2;
                this.introOffset = 0;
                this.introReverse = false;
                break;
            }
            case 2: {
                // The title area is drawn at y = 25 plus the bob, and the bob moves 1 px only when
                // 80 ms have passed, so it is the same at any frame rate.
                this.menuX[1] = (this.getWidth() - this.images[0].getWidth() / 3) / 2;
                graphics.drawImage(this.images[1], (this.getWidth() - this.images[1].getWidth()) / 2, 25 + this.introOffset, 0);
                if (System.currentTimeMillis() - this.lastTickTime > 80) {
                    this.lastTickTime = System.currentTimeMillis();
                    if (!this.introReverse) {
                        if (this.introOffset < 5) {
                            ++this.introOffset;
                        } else {
                            this.introReverse = true;
                        }
                    } else if (this.introOffset > 0) {
                        --this.introOffset;
                    } else {
                        this.introReverse = false;
                    }
                }
                // arrowOffset goes 0 to 6 and then back to -1 before turning again, moving both
                // arrows in and out together.
                if (!this.arrowReverse) {
                    if (++this.arrowOffset > 5) {
                        this.arrowReverse = true;
                    }
                } else {
                    if (--this.arrowOffset < 0) {
                        this.arrowReverse = false;
                    }
                }
                // images[2] holds the left and right arrow side by side; the left half is clipped
                // 5 px left of the entry and the right half 5 px past it, both shifted by
                // arrowOffset.
                graphics.setClip(this.menuX[0] - this.images[2].getWidth() / 2 - 5 + this.arrowOffset, this.menuTop + this.menuIndex * (this.images[0].getHeight() / 7 + 3), this.images[2].getWidth() / 2, this.images[2].getHeight());
                graphics.drawImage(this.images[2], this.menuX[0] - this.images[2].getWidth() / 2 - 5 + this.arrowOffset, this.menuTop + this.menuIndex * (this.images[0].getHeight() / 7 + 3), 0);
                graphics.setClip(this.menuX[0] + this.images[0].getWidth() / 3 + 5 - this.arrowOffset, this.menuTop + this.menuIndex * (this.images[0].getHeight() / 7 + 3), this.images[2].getWidth() / 2, this.images[2].getHeight());
                graphics.drawImage(this.images[2], this.menuX[0] + this.images[0].getWidth() / 3 + 5 - this.images[2].getWidth() / 2 - this.arrowOffset, this.menuTop + this.menuIndex * (this.images[0].getHeight() / 7 + 3), 0);
                for (int i = 0; i < 7; ++i) {
                    // The selected row shows column 0 of the strip and every other row shows
                    // column 1.
                    if (this.menuIndex == i) {
                        graphics.setClip(this.menuX[0], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                        graphics.drawImage(this.images[0], this.menuX[0], this.menuTop + i * 3, 0);
                        continue;
                    }
                    graphics.setClip(this.menuX[0], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                    graphics.drawImage(this.images[0], this.menuX[0] - this.images[0].getWidth() / 3, this.menuTop + i * 3, 0);
                }
                break;
            }
            case 3: {
                byte count = 0;
                for (int i = 0; i < 7; ++i) {
                    if (this.menuX[i] == (this.getWidth() - this.images[0].getWidth() / 3) / 2) {
                        graphics.setClip(this.menuX[i], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                        graphics.drawImage(this.images[0], this.menuX[i] - this.images[0].getWidth() / 3, this.menuTop + i * 3, 0);
                    } else {
                        graphics.setClip(this.menuX[i], this.menuTop + i * (this.images[0].getHeight() / 7 + 3), this.images[0].getWidth() / 3, this.images[0].getHeight() / 7);
                        graphics.drawImage(this.images[0], this.menuX[i] - this.images[0].getWidth() / 3 * 2, this.menuTop + i * 3, 0);
                    }
                    // Slide-out reverses the entry: odd rows leave past the left edge at -w / 3
                    // and even rows past the right edge at the screen width, each pinned there
                    // once reached.
                    if (this.menuX[i] > - this.images[0].getWidth() / 3 && i % 2 == 1) {
                        this.menuX[i] -= 15;
                        continue;
                    }
                    if (this.menuX[i] < this.getWidth() && i % 2 == 0) {
                        this.menuX[i] += 15;
                        continue;
                    }
                    if (i % 2 == 1) {
                        this.menuX[i] = - this.images[0].getWidth() / 3;
                        continue;
                    }
                    this.menuX[i] = this.getWidth();
                }
                for (int i = 0; i < 7; ++i) {
                    if (i % 2 == 1) {
                        if (this.menuX[i] != - this.images[0].getWidth() / 3) continue;
                        ++count;
                        continue;
                    }
                    if (this.menuX[i] != this.getWidth()) continue;
                    ++count;
                }
                // Phase 4 follows only when all seven rows are pinned off-screen.
                if (count != 7) break;
                this.phase = 4;
                break;
            }
            case 4: {
                // The chosen entry becomes the state, for example entry 4 opens the level grid;
                // entry 0 also starts world 0 level 0 at once.
                this.state = this.menuIndex;
                if (this.menuIndex != 0) break;
                this.currentWorld = 0;
                this.currentLevel = 0;
                this.startLevel();
            }
        }
    }

    /**
     * Restarts the title menu from phase 0 without resetting menuIndex, so the cursor returns to
     * the entry chosen last.
     */
    public final void resetIntro() {
        this.phase = 0;
        int left = - this.images[0].getWidth() / 3;
        int width = this.getWidth();
        for (int i = 0; i < 7; ++i) {
            // Rows are staggered one cell apart per pair: with a 270 px strip on a 240 px screen,
            // rows 0, 2, 4 start at -90, -180, -270 and rows 1, 3, 5 at 240, 330, 420, so they
            // arrive one after another.
            this.menuX[i] = i % 2 == 0 ? left - i / 2 * this.images[0].getWidth() / 3 : width + i / 2 * this.images[0].getWidth() / 3;
        }
        // Places the strip 30 px above the bottom of the screen.
        this.menuTop = this.getHeight() - this.images[0].getHeight() - 30;
        this.state = 18;
    }

    public final void paint(Graphics graphics) {
        // The buffer and size-specific art are created on the first paint, when the full-screen
        // canvas size is known.
        if (this.backBuffer == null) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
            try {
                // Exact sizes get their own art, and the 320 and 360 widths match any height; for
                // example 176x220 uses /image/176_220.png, and an unlisted 128x160 falls back to
                // /image/176_208.png.
                if (this.getWidth() == 240 && this.getHeight() == 320) {
                    this.splash = new AnimationControl("fengmian.spx");
                    this.splash.centered = true;
                    this.splash.setAction(0);
                    this.splash.setX(this.getWidth() / 2);
                    this.splash.setY(this.getHeight() / 2);
                    this.splash.setPlayMode(-1);
                } else if (this.getWidth() == 208 && this.getHeight() == 208) {
                    this.background = Image.createImage("/image/208_208.png");
                } else if (this.getWidth() == 208 && this.getHeight() == 320) {
                    this.background = Image.createImage("/image/208_320.png");
                } else if (this.getWidth() == 176 && this.getHeight() == 208) {
                    this.background = Image.createImage("/image/176_208.png");
                } else if (this.getWidth() == 176 && this.getHeight() == 220) {
                    this.background = Image.createImage("/image/176_220.png");
                } else if (this.getWidth() == 176 && this.getHeight() == 240) {
                    this.background = Image.createImage("/image/176_240.png");
                } else if (this.getWidth() == 320) {
                    this.background = Image.createImage("/image/320.png");
                } else if (this.getWidth() == 360) {
                    this.background = Image.createImage("/image/360.png");
                } else {
                    this.background = Image.createImage("/image/176_208.png");
                }
                // The title image follows width: 240 and up, 176 to 239, or anything narrower.
                if (this.getWidth() >= 240) {
                    this.images[1] = null;
                    this.images[1] = Image.createImage("/image/biaoti.png");
                } else if (this.getWidth() >= 176) {
                    this.images[1] = null;
                    this.images[1] = Image.createImage("/image/biaoti_176.png");
                } else {
                    this.images[1] = null;
                    this.images[1] = Image.createImage("/image/biaoti_128.png");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        switch (this.state) {
            case 20: {
                this.drawItemGet(graphics);
                break;
            }
            case 6: {
                // The exit prompt draws a bar and title-strip label over the backdrop, with the
                // two soft-key labels below.
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                this.drawExitBar(graphics);
                this.drawSoftKeys(graphics);
                break;
            }
            case 3: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                graphics.setColor(0);
                graphics.setFont(this.font);
                for (int i = 0; i < this.companyInfo.length; ++i) {
                    graphics.drawString(this.companyInfo[i], (this.getWidth() - this.font.stringWidth(this.companyInfo[i])) / 2, 10 + i * this.font.getHeight(), 0);
                }
                // Shows the right soft-key label: columns 27 to 53 of the lower half of images[4].
                graphics.setClip(this.getWidth() - 32, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
                graphics.drawImage(this.images[4], this.getWidth() - 59, this.getHeight() - this.images[4].getHeight() - 5, 0);
                break;
            }
            case 19: {
                if (this.splash == null) {
                    // Without a splash the title menu starts at once.
                    this.resetIntro();
                    break;
                }
                // The intro starts only once isLoaded returns true. Without a splash it
                // starts at once.
                if (!this.splash.isLoaded()) break;
                this.resetIntro();
                this.splash.releaseActions();
                break;
            }
            case 17: {
                break;
            }
            case 1: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                this.drawVolumeMenu(graphics);
                graphics.setClip(this.getWidth() - 32, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
                graphics.drawImage(this.images[4], this.getWidth() - 59, this.getHeight() - this.images[4].getHeight() - 5, 0);
                break;
            }
            case 2: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                graphics.setColor(0);
                graphics.setFont(this.font);
                for (int i = 0; i < this.helpText.length; ++i) {
                    graphics.drawString(this.helpText[i], (this.getWidth() - this.font.stringWidth(this.helpText[i])) / 2, 10 + i * this.font.getHeight(), 0);
                }
                graphics.setClip(this.getWidth() - 32, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
                graphics.drawImage(this.images[4], this.getWidth() - 59, this.getHeight() - this.images[4].getHeight() - 5, 0);
                break;
            }
            case 4: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                this.drawLevelSelect(graphics);
                graphics.setClip(this.getWidth() - 32, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
                graphics.drawImage(this.images[4], this.getWidth() - 59, this.getHeight() - this.images[4].getHeight() - 5, 0);
                break;
            }
            case 21: {
                break;
            }
            // State 16 needs logo to be loaded; after 2000 ms it restarts the timer and moves to
            // state 19.
            case 16: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.drawImage(this.logo, (this.getWidth() - this.logo.getWidth()) / 2, (this.getHeight() - this.logo.getHeight()) / 2, 0);
                if (System.currentTimeMillis() - this.lastTickTime <= 2000) break;
                this.lastTickTime = System.currentTimeMillis();
                this.state = 19;
                break;
            }
            case 18: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                this.drawIntro(graphics);
                break;
            }
            // Shows one frame of backdrop, then gives control back to play with menu.state 1.
            case 5: {
                graphics.drawImage(this.backBuffer, 0, 0, 0);
                this.state = 0;
                this.menu.state = 1;
                break;
            }
            case 0: {
                // Play draws everything itself through the GameScreen.
                this.menu.render(graphics);
            }
        }
    }

    /**
     * Only stores the dialog contents and restarts at page 0; the dialog is drawn and handled
     * while state is 20.
     */
    public final void showDialog(String[] lines, Image image, int count, String name) {
        this.dialogIndex = 0;
        this.dialogLines = lines;
        this.itemIcon = image;
        this.dialogCount = (byte)count;
        this.itemName = name;
    }

    /**
     * Builds the dialog frame from pieces of menu.images[9] placed 4 font lines plus 10 px above
     * the bottom edge, with the item picture just above its right corner.
     */
    private void drawItemGet(Graphics graphics) {
        graphics.setFont(this.font);
        if (this.itemIcon != null) {
            graphics.drawImage(this.itemIcon, this.getWidth() - this.itemIcon.getWidth(), this.getHeight() - this.itemIcon.getHeight() - this.font.getHeight() * 4 - 10, 0);
        }
        graphics.drawImage(this.menu.images[9], 80, this.getHeight() - this.font.getHeight() * 4 - 10, 0);
        graphics.drawRegion(this.menu.images[9], 0, 0, 108, 112, 0, 0, this.getHeight() - this.font.getHeight() * 4 - 10, 0);
        graphics.drawRegion(this.menu.images[9], 121, 0, 28, 112, 0, this.getWidth() - 28, this.getHeight() - this.font.getHeight() * 4 - 10, 0);
        if (this.itemName != null) {
            graphics.setColor(0xFF0000);
            // The text is drawn in red and its prefix is drawn again in black at the same point,
            // so only the item name stays red.
            graphics.drawString("获得" + this.itemName, 10, this.getHeight() - this.font.getHeight() * 4 - 5, 0);
            graphics.setColor(0);
            graphics.drawString("获得", 10, this.getHeight() - this.font.getHeight() * 4 - 5, 0);
        }
        ++this.blinkTick;
        graphics.setColor(0);
        // Reads entries dialogIndex + 1 and, if present, dialogIndex + 2, so dialogLines needs at
        // least dialogIndex + 2 entries and entry 0 is not shown here.
        graphics.drawString(this.dialogLines[this.dialogIndex + 1], 15, this.getHeight() - this.font.getHeight() * 3 - 3, 0);
        if (this.dialogIndex + 2 < this.dialogLines.length) {
            graphics.drawString(this.dialogLines[this.dialogIndex + 2], 15, this.getHeight() - this.font.getHeight() * 2, 0);
        }
        // The digit hint shows only on the later half of each 21-count blink cycle.
        if (this.blinkTick <= 10) return;
        if (this.blinkTick > 20) {
            this.blinkTick = 0;
        }
        this.nextKeyHint.setPosition(this.getWidth() - 30, this.getHeight() - 20);
        this.nextKeyHint.paint(graphics);
    }

    // Persists which levels are unlocked
    public final void saveLevels() throws Exception {
        // Writes all 15 flags as one boolean byte each, row by row, into record 1; loadLevels must
        // read them in the same order and shape.
        this.store = RecordStore.openRecordStore("guanka_mofa", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < this.levelUnlocked.length; ++i) {
            for (int j = 0; j < this.levelUnlocked[i].length; ++j) {
                out.writeBoolean(this.levelUnlocked[i][j]);
            }
        }
        byte[] data = bytes.toByteArray();
        out.close();
        bytes.close();
        if (this.store.getNumRecords() != 0) {
            this.store.setRecord(1, data, 0, data.length);
        } else {
            this.store.addRecord(data, 0, data.length);
        }
        out.close();
        bytes.close();
        this.store.closeRecordStore();
    }

    /**
     * Opens without creating, so before the first save this throws and the constructor opens only
     * the first level.
     */
    private void loadLevels() throws Exception {
        this.store = RecordStore.openRecordStore("guanka_mofa", false);
        byte[] record = this.store.getRecord(1);
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(bytes);
        for (int i = 0; i < this.levelUnlocked.length; ++i) {
            for (int j = 0; j < this.levelUnlocked[i].length; ++j) {
                // Row-major read matching saveLevels; a shorter record throws EOFException partway
                // through.
                this.levelUnlocked[i][j] = in.readBoolean();
            }
        }
        in.close();
        bytes.close();
        this.store.closeRecordStore();
    }

    /**
     * OK or key 5 advances one page and key 0 skips; with dialogCount 3 the first press goes to
     * page 1 and the second to page 2, which returns to play, while a count of 1 or less returns
     * on the first press.
     */
    private void handleDialog() {
        if (this.okPressed || this.key5Pressed) {
            // Flags are cleared so a held key is counted once instead of on every 250 ms repeat.
            this.key5Pressed = false;
            this.okPressed = false;
            if (this.dialogIndex < this.dialogCount - 1) {
                ++this.dialogIndex;
            }
            if (this.dialogIndex >= this.dialogCount - 1) {
                this.state = 0;
                this.menu.state = 1;
            }
        }
        if (this.key0Pressed) {
            this.state = 0;
            this.menu.state = 1;
        }
    }

    /**
     * Draws fixed labels and a row hint from images[9], then the grid, then moves the scroll one
     * step; the grid is laid out so the selected cell settles at x = 30 inside the red frame at x
     * = 28.
     */
    private void drawLevelSelect(Graphics graphics) {
        graphics.drawRegion(this.images[9], 77, 0, 61, 13, 0, 5, 10, 0);
        graphics.drawRegion(this.images[9], 0, 39, 120, 13, 0, 5, 30, 0);
        // hintRegions has four entries, and selRow only reaches 0 to 2.
        graphics.drawRegion(this.images[9], this.hintRegions[this.selRow][0], this.hintRegions[this.selRow][1], this.hintRegions[this.selRow][2], this.hintRegions[this.selRow][3], 0, (this.getWidth() - this.hintRegions[this.selRow][2]) / 2, this.getHeight() - this.hintRegions[this.selRow][3] - 5, 0);
        // The region index comes from GameData.levelModes for the selected row and scrolled
        // column, so every value there must be a valid index into modeRegions (0–4).
        graphics.drawRegion(this.images[9], this.modeRegions[GameData.levelModes[this.selRow][this.scrollCol]][0], this.modeRegions[GameData.levelModes[this.selRow][this.scrollCol]][1], this.modeRegions[GameData.levelModes[this.selRow][this.scrollCol]][2], this.modeRegions[GameData.levelModes[this.selRow][this.scrollCol]][3], 0, 70, 10, 0);
        this.rowCursor.setPosition(15, 32);
        this.rowCursor.paint(graphics);
        this.colCursor.setPosition(80, 32);
        this.colCursor.paint(graphics);
        this.itemHeight = this.images[5].getHeight();
        this.itemWidth = this.images[5].getWidth();
        // The grid is centred on the cell height, then clipped to leave room for the soft-key
        // label at the bottom.
        this.gridTop = (this.getHeight() - this.itemHeight) / 2;
        this.gridBottom = this.getHeight() - this.gridTop - this.images[4].getHeight() / 2 + 10;
        graphics.setClip(0, this.gridTop - 10, this.getWidth(), this.gridBottom - 10);
        this.gridTop = this.gridTop - 10 + (this.gridBottom - this.itemHeight) / 2;
        graphics.setColor(0xFF0000);
        graphics.fillRect(28, this.gridTop - 2, this.itemWidth + 4, this.itemHeight + 4);
        for (int i = 0; i < this.rows; ++i) {
            for (int col = 0; col < this.cols; ++col) {
                // Other rows show only their first cell, drawn without horizontal scroll; the
                // selected row shows every column.
                if (col != 0 && this.selRow != i) continue;
                if (col > 0) {
                    // Columns past the first appear only once the vertical scroll has reached the
                    // selected row.
                    if (this.scrollRow != this.selRow) continue;
                    // Each column grows 20 px per frame and then is set exactly to its slot: with
                    // 40 px cells column 2 goes 20, 40, 60, 80, 100 and stops at 100.
                    this.menuOffsets[col] = this.menuOffsets[col] < col * (this.itemWidth + 10) ? (this.menuOffsets[col] += 20) : (this.menuOffsets[col] = col * (this.itemWidth + 10));
                    graphics.drawImage(this.images[5 + i], 30 + this.menuOffsets[col] - this.scrollX, this.gridTop + i * (this.itemHeight + 10) - this.scrollY, 0);
                    // Locked cells get dark 1 px stripes every 2 px and the locked label from
                    // images[9] centred on them.
                    if (this.levelUnlocked[i][col]) continue;
                    graphics.setColor(0);
                    for (int row = 0; row < this.itemWidth / 2; ++row) {
                        graphics.fillRect(30 + this.menuOffsets[col] - this.scrollX, this.gridTop + i * (this.itemHeight + 10) - this.scrollY + row * 2, this.itemWidth, 1);
                    }
                    graphics.drawRegion(this.images[9], 0, 0, 39, 13, 0, 30 + this.menuOffsets[col] - this.scrollX + (this.itemWidth - 39) / 2, this.gridTop + i * (this.itemHeight + 10) - this.scrollY + (this.itemHeight - 13) / 2, 0);
                    continue;
                }
                if (col == 0 && i == this.selRow) {
                    graphics.drawImage(this.images[5 + i], 30 + col * (this.itemWidth + 10) - this.scrollX, this.gridTop + i * (this.itemHeight + 10) - this.scrollY, 0);
                    if (this.levelUnlocked[i][col]) continue;
                    graphics.setColor(0);
                    for (int row = 0; row < this.itemWidth / 2; ++row) {
                        graphics.fillRect(30 + col * (this.itemWidth + 10) - this.scrollX, this.gridTop + i * (this.itemHeight + 10) - this.scrollY + row * 2, this.itemWidth, 1);
                    }
                    graphics.drawRegion(this.images[9], 0, 0, 39, 13, 0, 30 + col * (this.itemWidth + 10) - this.scrollX + (this.itemWidth - 39) / 2, this.gridTop + i * (this.itemHeight + 10) - this.scrollY + (this.itemHeight - 13) / 2, 0);
                    continue;
                }
                graphics.drawImage(this.images[5 + i], 30 + col * (this.itemWidth + 10), this.gridTop + i * (this.itemHeight + 10) - this.scrollY, 0);
                if (this.levelUnlocked[i][col]) continue;
                graphics.setColor(0);
                for (int row = 0; row < this.itemWidth / 2; ++row) {
                    graphics.fillRect(30 + col * (this.itemWidth + 10), this.gridTop + i * (this.itemHeight + 10) - this.scrollY + row * 2, this.itemWidth, 1);
                }
                graphics.drawRegion(this.images[9], 0, 0, 39, 13, 0, 30 + col * (this.itemWidth + 10) + (this.itemWidth - 39) / 2, this.gridTop + i * (this.itemHeight + 10) - this.scrollY + (this.itemHeight - 13) / 2, 0);
            }
        }
        // Moves 10 px per frame and sets the exact target on arrival: with 40 px cells, moving
        // from column 0 to 2 steps scrollX 0, 10, … 100 and then marks column 2 as reached.
        if (this.scrollCol < this.selCol) {
            if (this.scrollX < this.selCol * (this.images[5].getWidth() + 10)) {
                this.scrollX += 10;
            } else {
                this.scrollCol = this.selCol;
                this.scrollX = this.selCol * (this.images[5].getWidth() + 10);
            }
        }
        if (this.scrollCol > this.selCol) {
            if (this.scrollX > this.selCol * (this.images[5].getWidth() + 10)) {
                this.scrollX -= 10;
            } else {
                this.scrollCol = this.selCol;
                this.scrollX = this.selCol * (this.images[5].getWidth() + 10);
            }
        }
        if (this.scrollRow < this.selRow) {
            if (this.scrollY < this.selRow * (this.images[5].getHeight() + 10)) {
                this.scrollY += 10;
            } else {
                this.scrollRow = this.selRow;
                this.scrollY = this.selRow * (this.images[5].getHeight() + 10);
            }
        }
        if (this.scrollRow > this.selRow) {
            if (this.scrollY > this.selRow * (this.images[5].getHeight() + 10)) {
                this.scrollY -= 10;
                return;
            }
            this.scrollRow = this.selRow;
            this.scrollY = this.selRow * (this.images[5].getHeight() + 10);
        }
    }

    /**
     * Sends the new row back to its first column and restarts the column slide-in.
     */
    private void resetScroll() {
        this.scrollCol = 0;
        this.selCol = 0;
        for (int i = 0; i < this.menuOffsets.length; ++i) {
            this.menuOffsets[i] = 0;
        }
        this.colCursor.setValue(this.selCol + 1);
        this.scrollX = 0;
    }

    private void moveSelection() {
        // Input is dropped only while neither the row nor the column scroll has reached the
        // selection.
        if (this.scrollRow != this.selRow && this.scrollCol != this.selCol) return;
        // Only one direction acts per call, checked as down, left, right, up, then OK; changing
        // row also resets the column.
        if (this.downPressed) {
            if (this.selRow < this.rows - 1) {
                ++this.selRow;
                this.resetScroll();
                this.rowCursor.setValue(this.selRow + 1);
                return;
            }
            return;
        }
        if (this.leftPressed) {
            if (this.selCol > 0) {
                --this.selCol;
                this.colCursor.setValue(this.selCol + 1);
                return;
            }
            return;
        }
        if (this.rightPressed) {
            if (this.selCol < this.cols - 1) {
                ++this.selCol;
                this.colCursor.setValue(this.selCol + 1);
                return;
            }
            return;
        }
        if (this.upPressed) {
            if (this.selRow > 0) {
                --this.selRow;
                this.resetScroll();
                this.rowCursor.setValue(this.selRow + 1);
                return;
            }
            return;
        }
        if (!this.okPressed) return;
        // A locked level ignores OK. An unlocked one is started through startLevel.
        if (!this.levelUnlocked[this.selRow][this.selCol]) return;
        this.currentWorld = this.selRow;
        this.currentLevel = this.selCol;
        this.startLevel();
    }

    /**
     * Starts the level at currentWorld/currentLevel, making sure it is marked unlocked first.
     */
    private void startLevel() {
        // The state is set to play before the level loads, so the next frame is run by the
        // GameScreen.
        this.state = 0;
        // Marks the level in memory only; this method does not call saveLevels.
        this.levelUnlocked[this.currentWorld][this.currentLevel] = true;
        this.menu.resetStage();
        this.menu.loadLevel(this.currentWorld, this.currentLevel);
    }

    /**
     * Draws a 20 px bar across the middle and the top half of images[4] centred on it.
     */
    public final void drawExitBar(Graphics graphics) {
        graphics.setColor(0x657DDE);
        graphics.fillRect(0, this.getHeight() / 2 - 3, this.getWidth(), 20);
        graphics.setClip((this.getWidth() - this.images[4].getWidth()) / 2, this.getHeight() / 2, this.images[4].getWidth(), this.images[4].getHeight() / 2);
        graphics.drawImage(this.images[4], (this.getWidth() - this.images[4].getWidth()) / 2, this.getHeight() / 2, 0);
    }

    public final void drawSoftKeys(Graphics graphics) {
        // The lower half of images[4] holds two 27 px labels side by side: the left label is
        // clipped at x = 5 and the right one is drawn from x = W - 59 but clipped to W - 32,
        // showing its second 27 px.
        graphics.setClip(5, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
        graphics.drawImage(this.images[4], 5, this.getHeight() - this.images[4].getHeight() - 5, 0);
        graphics.setClip(this.getWidth() - 32, this.getHeight() - this.images[4].getHeight() / 2 - 5, 27, this.images[4].getHeight() / 2);
        graphics.drawImage(this.images[4], this.getWidth() - 59, this.getHeight() - this.images[4].getHeight() - 5, 0);
    }

    public final void quitGame() {
        // Back, OK or key 5 ends the MIDlet through App.instance; other keys keep the prompt.
        if (this.backPressed || this.okPressed || this.key5Pressed) {
            this.key5Pressed = false;
            this.okPressed = false;
            this.backPressed = false;
            App.instance.notifyDestroyed();
        }
    }

    /**
     * Draws a boxed page with two centred text lines, five rising bars, bouncing arrows and, at
     * volume 0, the images[3] overlay.
     */
    public final void drawVolumeMenu(Graphics graphics) {
        if (this.menu.images != null && this.state != 1) {
            if (this.menu.images[9] != null) {
                graphics.drawImage(this.menu.images[9], (this.getWidth() - this.menu.images[9].getWidth()) / 2, (this.getHeight() - this.menu.images[9].getHeight()) / 2, 0);
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect((this.getWidth() - (this.getWidth() - 10)) / 2 - 1, (this.getHeight() - 100) / 2 - 1, this.getWidth() - 10 + 2, 102);
            graphics.setColor(0x1318B);
            graphics.fillRect((this.getWidth() - (this.getWidth() - 10)) / 2, (this.getHeight() - 100) / 2, this.getWidth() - 10, 100);
            graphics.setColor(0xFFFFFF);
        }
        graphics.setFont(this.smallFont);
        graphics.drawString("音量设置", (this.getWidth() - this.smallFont.stringWidth("音量设置")) / 2, this.getHeight() / 2 - 30, 0);
        graphics.drawString("(5键-开启/关闭)", (this.getWidth() - this.smallFont.stringWidth("(5键-开启/关闭)")) / 2, this.getHeight() / 2 - 30 + this.smallFont.getHeight(), 0);
        for (int i = 0; i < 5; ++i) {
            graphics.setColor(0);
            // Bars are 5 px wide and 8 px apart, 37 px in all, so (W - 37) / 2 centres them;
            // heights grow 4 px per bar while y falls 4 px, so the bottoms line up.
            graphics.fillRect((this.getWidth() - 37) / 2 + i * 8, this.getHeight() / 2 - 25 + this.smallFont.getHeight() + 30 - i * 4, 5, 5 + i * 4);
            // Bars below the volume are filled red: at volume 3 bars 0, 1 and 2 are filled.
            if (this.volume <= i) continue;
            graphics.setColor(0xFF0000);
            graphics.fillRect((this.getWidth() - 37) / 2 + i * 8 + 1, this.getHeight() / 2 - 25 + this.smallFont.getHeight() + 31 - i * 4, 4, 3 + i * 4);
        }
        graphics.setClip((this.getWidth() - 50) / 2 - this.images[2].getWidth() / 2 - 5 + this.arrowOffset, this.getHeight() / 2 - 5 + this.smallFont.getHeight(), this.images[2].getWidth() / 2, this.images[2].getHeight());
        graphics.drawImage(this.images[2], (this.getWidth() - 50) / 2 - this.images[2].getWidth() / 2 - 5 + this.arrowOffset, this.getHeight() / 2 - 5 + this.smallFont.getHeight(), 0);
        graphics.setClip((this.getWidth() - 50) / 2 + 55 - this.arrowOffset, this.getHeight() / 2 - 5 + this.smallFont.getHeight(), this.images[2].getWidth() / 2, this.images[2].getHeight());
        graphics.drawImage(this.images[2], (this.getWidth() - 50) / 2 + 55 - this.images[2].getWidth() / 2 - this.arrowOffset, this.getHeight() / 2 - 5 + this.smallFont.getHeight(), 0);
        if (this.volume == 0) {
            graphics.setClip((this.getWidth() - this.images[3].getWidth()) / 2, this.getHeight() / 2 - 10 + this.smallFont.getHeight(), this.images[3].getWidth(), this.images[3].getHeight());
            graphics.drawImage(this.images[3], (this.getWidth() - this.images[3].getWidth()) / 2, this.getHeight() / 2 - 10 + this.smallFont.getHeight(), 0);
        }
        // The arrows bounce at one step per paint, on the same counter the title menu uses.
        if (!this.arrowReverse) {
            if (++this.arrowOffset > 5) {
                this.arrowReverse = true;
            }
        } else if (--this.arrowOffset < 0) {
            this.arrowReverse = false;
        }
    }

    /**
     * Left or 4 lowers, right or 6 raises, within 0 to 5; these flags are not cleared, so holding
     * a key repeats every 250 ms.
     */
    public final void adjustVolume() {
        if (this.leftPressed || this.key4Pressed) {
            if (this.volume > 0) {
                --this.volume;
                this.applyVolume();
            }
            if (this.volume == 0) {
                this.applyVolume();
            }
        } else if (this.rightPressed || this.key6Pressed) {
            if (this.volume < 5) {
                ++this.volume;
                this.applyVolume();
            }
        } else if (this.okPressed || this.key5Pressed) {
            // Toggles mute, remembering the previous level
            if (this.volume != 0) {
                this.savedVolume = (byte)this.volume;
                this.volume = 0;
                this.applyVolume();
            } else {
                this.volume = this.savedVolume;
                this.applyVolume();
            }
        }
    }

    /**
     * Scales 0 to 5 into 0 to 100 in steps of 20.
     */
    private void applyVolume() {
        this.music.setVolume(this.volume * 20);
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }

    /**
     * Works only in phase 2, so keys during the slides are ignored.
     */
    private void moveMenuCursor() {
        if (this.phase != 2) {
            return;
        }
        // Moves up with wrap from 0 to 6; landing on 5 while locked steps once more, so 6 goes to
        // 4.
        if (this.upPressed || this.key2Pressed) {
            if (this.menuIndex > 0) {
                --this.menuIndex;
            } else {
                this.menuIndex = 6;
            }
            if (this.menuIndex != 5) return;
            if (this.allLevelsUnlocked) return;
            --this.menuIndex;
            return;
        }
        // Moves down with wrap from 6 to 0; landing on 5 while locked steps on to 6.
        if (this.downPressed || this.key8Pressed) {
            if (this.menuIndex < 6) {
                ++this.menuIndex;
            } else {
                this.menuIndex = 0;
            }
            if (this.menuIndex != 5) return;
            if (this.allLevelsUnlocked) return;
            ++this.menuIndex;
            return;
        }
        if (this.okPressed || this.key5Pressed) {
            if (this.menuIndex == 5) {
                if (!this.allLevelsUnlocked) {
                    return;
                }
            }
            // OK starts the slide-out, and the entry takes effect in phase 4.
            this.phase = 3;
        }
    }

    private void handleSoftKey() {
        // The soft key returns to the title menu from the grid, volume and exit screens and from
        // every state routed to the default branch of tick, including the logo.
        if (this.softPressed) {
            this.resetIntro();
        }
    }

    /**
     * Runs on every frame before tick, without the 250 ms key gate.
     */
    private void handleStateUpdate() {
        switch (this.state) {
            case 21: {
                // Trial over: on successful payment every level is unlocked
                this.billing.buildForm();
                // On success, the trial flag and a fully unlocked grid are saved, with a failed
                // level save ignored, and the level at currentWorld/currentLevel starts. On refusal the
                // intro replays.
                boolean openmodel = this.billing.confirmPayment(this, "游戏试玩结束，魔王即将复活，为了拯救世界和村民，你必须抢回这个魔法封印，激活游戏，即可永久使用，同时开启游戏全部关卡", 4);
                if (openmodel) {
                    this.trialMode = false;
                    try {
                        this.saveTrialState();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < this.levelUnlocked.length; ++i) {
                        for (int j = 0; j < this.levelUnlocked[i].length; ++j) {
                            this.levelUnlocked[i][j] = true;
                        }
                    }
                    try {
                        this.saveLevels();
                    }
                    catch (Exception exception) {
                    }
                    // Each outcome leaves state 21, through startLevel or resetIntro, so the
                    // payment prompt is not built again on the next frame.
                    this.startLevel();
                } else {
                    this.resetIntro();
                }
                // Full-screen mode is set again on both outcomes.
                this.setFullScreenMode(true);
                break;
            }
            case 0: {
                // The player update runs every frame, while menu input in tick is still limited to
                // the repeat interval.
                this.menu.updatePlayer();
                break;
            }
        }
    }

    /**
     * Synchronized because the loop thread and keyPressed both call it, so input handlers never
     * run at the same time.
     */
    private synchronized void tick() {
        // Handlers run at most once per repeatDelay; keyPressed bypasses the wait for a new press.
        if (System.currentTimeMillis() - this.lastKeyTime > this.repeatDelay) {
            this.lastKeyTime = System.currentTimeMillis();
            switch (this.state) {
                case 0: {
                    this.menu.updateMenu();
                    break;
                }
                case 17: {
                    break;
                }
                case 20: {
                    this.handleDialog();
                    break;
                }
                case 4: {
                    this.moveSelection();
                    this.handleSoftKey();
                    break;
                }
                case 1: {
                    this.adjustVolume();
                    this.handleSoftKey();
                    break;
                }
                case 6: {
                    this.quitGame();
                    this.handleSoftKey();
                    break;
                }
                case 18: {
                    this.moveMenuCursor();
                    break;
                }
                default: {
                    this.handleSoftKey();
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Clearing the timestamp makes the tick below act at once; the new stamp afterwards makes
        // the loop wait 250 ms before the held key repeats, for example acting again near t + 280
        // rather than at t + 40.
        this.lastKeyTime = 0;
        // KeyMap.mapKey yields this set: −2 down, 15 up, 14 left, 13 right, 12 OK, 11 soft, 10
        // back, and the digit keys as they are.
        switch (KeyMap.mapKey(keyCode)) {
            case -2: {
                this.downPressed = true;
                break;
            }
            case 10: {
                this.backPressed = true;
                break;
            }
            case 11: {
                this.softPressed = true;
                break;
            }
            case 12: {
                this.okPressed = true;
                break;
            }
            case 13: {
                this.rightPressed = true;
                break;
            }
            case 15: {
                this.upPressed = true;
                break;
            }
            case 14: {
                this.leftPressed = true;
                break;
            }
            case KEY_NUM0: {
                this.key0Pressed = true;
                break;
            }
            case KEY_NUM4: {
                this.key4Pressed = true;
                break;
            }
            case KEY_NUM5: {
                this.key5Pressed = true;
                break;
            }
            case KEY_NUM6: {
                this.key6Pressed = true;
                break;
            }
            case KEY_NUM2: {
                this.key2Pressed = true;
                break;
            }
            case KEY_NUM8: {
                this.key8Pressed = true;
            }
        }
        // Set for any key, including codes KeyMap leaves unmapped.
        this.anyKeyPressed = true;
        this.tick();
        this.lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Clears every flag whichever key was released, so releasing one of two held keys stops both.
     */
    public final void keyReleased(int keyCode) {
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.okPressed = false;
        this.backPressed = false;
        this.softPressed = false;
        this.key0Pressed = false;
        this.key2Pressed = false;
        this.key4Pressed = false;
        this.key5Pressed = false;
        this.key6Pressed = false;
        this.key8Pressed = false;
        this.anyKeyPressed = false;
    }

    public final void run() {
        while (true) {
            // Each frame updates the state, runs input and requests a repaint, which the platform
            // performs on its own thread.
            this.lastFrameTime = System.currentTimeMillis();
            this.handleStateUpdate();
            this.tick();
            this.repaint();
            try {
                // A fast frame sleeps the whole 40 ms rather than the remainder, so a 10 ms frame
                // gives about 50 ms per loop; a frame of 40 ms or more goes on with no sleep.
                if (System.currentTimeMillis() - this.lastFrameTime >= this.frameDelay) continue;
                Thread.sleep(this.frameDelay);
                continue;
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * Tile sprite events need no handling on this canvas.
     */
    public final void onSpriteHit(Sprite sprite) {
    }

    public final void onSpriteBlocked(Sprite sprite, int row, int col) {
    }
}

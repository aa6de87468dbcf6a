/*
 * Runs a phone game's whole screen flow on one full-screen canvas. The constructor shows the
 * canvas and starts a thread that loads saved rankings, then repaints at most once per 100 ms
 * until screenState becomes -1, when it saves progress and ends the MIDlet. Each paint turns the
 * key callbacks' raw mask into per-frame press and release masks, then drawCurrentScreen draws the
 * screen for screenState and acts on that frame's input, usually by setting a new state for the
 * next frame. The two play states hand off to drawGameplay, which reuses menuSelection as a phase
 * counter, drives a Level, and ranks survival scores. Rankings and the furthest mission reached
 * persist as six ints in a record store named "game".
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so the loop thread, paint and the key callbacks read and write the
 * same fields; a state change made while drawing one frame takes effect on the next.
 */
public class RescueCanvas extends FullCanvas implements Runnable {
    /**
     * Set once by run from hasSavedGame, before any saving; saveProgress uses it to choose between
     * overwriting the first record and adding a new one.
     */
    boolean hasRecordStore;
    /**
     * Canvas size and centre in pixels that the drawing assumes; the drawing code writes these
     * values as plain numbers (176, 208, 88, 104), so changing the constants alone moves nothing
     * on screen.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    public static final int CENTER_X = 88;
    public static final int CENTER_Y = 104;
    /**
     * Paired by index, the corners run clockwise from the top-left: (0,0), (176,0), (176,208),
     * (0,208).
     */
    private static final int[] CORNER_X = { 0, 176, 176, 0 };
    private static final int[] CORNER_Y = { 0, 0, 208, 208 };
    /**
     * Bits that went down since the previous paint, recomputed at the start of every paint; this
     * is the input almost every screen reads.
     */
    static int keysPressed = 0;
    /**
     * Mask of the key most recently pressed or repeated; each press replaces the whole mask, so
     * only one key is held at a time.
     */
    private static int keysHeld = 0;
    /**
     * Copy of keysHeld taken at the previous paint, the base for both edge masks.
     */
    private static int keysPrevious = 0;
    /**
     * Keys released before any paint saw them pressed; a non-zero value makes paint clear keysHeld
     * after drawing, so a quick tap still counts as one press.
     */
    private static int keysReleasedAccum = 0;
    private static int keysJustReleased = 0;
    /**
     * While positive, press and repeat events are ignored; run lowers it by one each frame.
     */
    private static int keyLockFrames = 0;
    /**
     * While true, paint skips normal drawing; set by requestPause and hideNotify, cleared by
     * refresh or by the pause key during play.
     */
    private static boolean paused = false;
    /**
     * True only when the pause key has just unpaused, so drawGameplay does not treat that same
     * press as a new pause request.
     */
    private static boolean pauseToggled = false;
    private static final long FRAME_MS = 100L;
    /**
     * True means the next timed screen must take its start time; each timed screen (title, logos,
     * game over, time up, win) sets it back to true when it leaves, so the next one starts its own
     * count.
     */
    private boolean timerPending = true;
    private static long timerStartMs;
    private static long nowMs;
    private static long lastFrameMs;
    /**
     * Time read after painting finished, compared with lastFrameMs to size the sleep.
     */
    private static long frameMs;
    /**
     * Interval from one frame start to the next, including the previous sleep; passed to
     * Level.tick.
     */
    private static long frameDeltaMs;
    static Sound sound = null;
    /**
     * drawCurrentScreen switches on these values written as numbers, so a new state needs a
     * matching case there.
     */
    private static final byte STATE_EXIT = -1;
    private static final byte STATE_TITLE = 0;
    private static final byte STATE_MAIN_MENU = 1;
    private static final byte STATE_INFO_MENU = 2;
    private static final byte STATE_ABOUT = 3;
    private static final byte STATE_SURVIVAL = 4;
    private static final byte STATE_MISSION = 5;
    private static final byte STATE_GAME_OVER = 6;
    private static final byte STATE_MISSION_DONE = 7;
    private static final byte STATE_TIME_UP = 8;
    private static final byte STATE_RANKING = 9;
    private static final byte STATE_MODE_SELECT = 10;
    private static final byte STATE_SOUND_SETTINGS = 11;
    private static final byte STATE_PAUSE_MENU = 12;
    private static final byte STATE_STORY = 13;
    private static final byte STATE_RULES = 14;
    private static final byte STATE_CONTROLS = 15;
    private static final byte STATE_CONTACT = 16;
    private static final byte STATE_LOGO1 = 17;
    private static final byte STATE_LOGO2 = 18;
    private static final byte STATE_WIN = 20;
    /**
     * Starts at -1 but run sets the first logo state before the loop first tests it.
     */
    private static byte screenState = -1;
    /**
     * Highlighted row in menus; in play states 4 and 5 it is also drawGameplay's phase counter.
     */
    private static int menuSelection = 0;
    /**
     * Phase counter saved when the pause menu opens during play and restored by its continue
     * option.
     */
    private static int savedSelection = 0;
    /**
     * State that the settings screen (11) and the help menu (2) go back to; whoever opens them
     * sets it. Its initial value is copied from screenState at class load, so it is -1.
     */
    private static byte previousState = screenState;
    /**
     * State that opened the pause menu, either a play state or the mission-done screen.
     */
    private static byte stateBackup = 0;
    /**
     * Proportional bold medium font used for titles, menus and soft-key labels.
     */
    static Font fontLarge = Font.getFont(64, 1, 0);
    /**
     * Proportional plain small font.
     */
    static Font fontSmall = Font.getFont(64, 0, 8);
    /**
     * Heights are taken once at class load and used for row spacing; for example main menu row b
     * sits at y 50 + b * (fontLargeHeight + 4).
     */
    static int fontLargeHeight = fontLarge.getHeight();
    static int fontSmallHeight = fontSmall.getHeight();
    /**
     * The logo images are loaded in the constructor and dropped after the second logo; the title
     * image is loaded when the second logo ends and dropped when the title screen ends.
     */
    private static Image logo1Image;
    private static Image logo2Image;
    private static Image titleImage;
    /**
     * 0 to 9 select a mission, 10 means survival; it also indexes missionBriefings in blocks of
     * four.
     */
    private int missionIndex;
    /**
     * Page shown by drawScrollList; text screens set it to 0 when they open and when they close.
     */
    int scrollPage;
    /**
     * Count of ranked entries; the code instead uses highScores.length - 1, which is also 5.
     */
    static final int SCORE_COUNT = 5;
    /**
     * System plain small font; drawScrollList uses its width to centre titles and its height for
     * line spacing.
     */
    Font menuFont;
    int textLineHeight;
    private static final String[] infoMenuLabels;
    private static final String[] soundOptionLabels;
    private static final String[] pauseMenuLabels;
    private static final String[] modeLabels;
    private static final String[] mainMenuLabels;
    /**
     * In each text array the first element is a title that drawScrollList centres; the rest are
     * body lines shown seven per page.
     */
    String[] aboutLines;
    String[] storyLines;
    String[] rulesLines;
    String[] controlsLines;
    String[] contactLines;
    /**
     * 44 strings, four per mission index 0 to 10; block 10 is the survival briefing.
     */
    private static final String[] missionBriefings;
    /**
     * Created on the first loading phase and kept; each later loading phase calls load with the
     * current missionIndex.
     */
    Level gameView;
    /**
     * Six ints: slots 0 to 4 are the ranking in descending order, slot 5 carries maxMissionReached
     * to and from the record store.
     */
    public static int[] highScores;
    /**
     * Highest mission index the briefing screen lets the player browse to, from 0 up to 9.
     */
    static int maxMissionReached;
    int pendingCount;
    /**
     * Set by hideNotify so that one paint while paused still draws the game with its pause
     * overlay.
     */
    boolean needsRedraw;

    /**
     * The loop thread starts before the logo images load; the logo states load an image themselves
     * if it is still null, so an early frame is not drawn without it.
     */
    RescueCanvas() {
        hasRecordStore = false;
        scrollPage = 0;
        menuFont = Font.getFont(0, 0, 8);
        // Line pitch for drawScrollList; the extra 9 px keeps the glyphs apart.
        textLineHeight = menuFont.getHeight() + 9;
        aboutLines = new String[] { "", "发行商：", "示例游戏", "更多详细信息请见：", "www.publisher.example", "示例工作室版权所有：",
                "www.studio.example" };
        storyLines = new String[] { "游戏简介", "游戏是一个动作类", "游戏。2006年的一", "天，恐怖分子对美",
                "国进行破坏活动。在", "当局的打击下，恐怖", "分子的势力被瓦解。", "穷途末路的他们绑架",
                "了一批人质，企图进", "行最后的顽抗。玩家", "作为一个警方的直升", "机驾驶员，驾驶我国",
                "先进的武装直升机，", "参与了警方组织的一", "系列营救人质的行动。" };
        rulesLines = new String[] { "玩法说明", "在游戏中，玩家驾驶", "直升机进行营救人质", "的行动。方向键上下",
                "左右控制飞机的上升、", "下降、前进、后退四", "个动作。飞机在上升、", "下降、前进、后退四",
                "个动作的时候，按相", "应动作的相反方向的", "控制按键一次是让飞", "机恢复到正常状态也", "就是平衡的空中悬浮", "状态。再按一次按键",
                "飞机才执行相应的动", "作。飞机在前进和后", "退动作中，在没有恢", "复到平衡状态下降落", "会坠毁。飞机在着陆", "的状态下，选择前进",
                "和后退的动作也会坠", "毁。飞机能够转向180", "度，每次转90度。在", "游戏中，玩家要驾驶",
                "飞机攻击不同的房屋，", "房屋被摧毁后，人质", "会出现，飞机要下降", "着陆在人质旁边，人", "质就会自动登上飞机。",
                "每一关解救出相应数", "量的人质后，任务完", "成，解救出额外数量", "的人质会加分。飞机",
                "的设计在平衡状态下", "侧面的时候是正前方", "射击，正面的时候是", "正下方射击。飞机在", "进行不同的动作时射",
                "击方向与平衡状态下", "有角度偏差。每次可", "以运送5名乘客，带", "些物资。碰撞对于驾", "驶直升飞机来说是致",
                "命的。你要降落在基", "地，安全转移受伤的", "人质，修理直升飞机。", "游戏有两种模式，普",
                "通模式是要求玩家在", "规定时间内完成任务；", "生存模式是要求玩家", "在敌人猛烈的火力中", "尽可能多救人质。" };
        controlsLines = new String[] { "按键信息", "方向键上/2：上升", "方向键下/8：下降",
                "方向键左/4：前进", "方向键右/6：后退", "确定键/5：射击", "数字键1和3：转向" };
        contactLines = new String[] { "客服信息", "客服电话：", "000000000001", "000000000002", "客服网址：",
                "www.publisher.example", "客服E-mail：", "support@publisher.example" };

        gameView = null;
        pendingCount = 0;
        needsRedraw = false;

        missionIndex = 0;
        stateBackup = 0;
        // Makes this canvas the visible screen before the loop starts issuing repaints.
        Display.getDisplay(PNMidlet.instance).setCurrent(this);
        new Thread(this).start();
        RescueCanvas.logo1Image = this.loadImage("logo1.png");
        RescueCanvas.logo2Image = this.loadImage("logo2.png");
    }

    /**
     * Clears a pause and shows this canvas again; the repaint then goes through paint's normal
     * path because paused is now false.
     */
    public final void refresh() {
        if (RescueCanvas.paused) {
            RescueCanvas.paused = false;
            Display.getDisplay(PNMidlet.instance).setCurrent(this);
        }
        this.repaint();
    }

    /**
     * Only sets the flag; paint's early return is what stops drawing.
     */
    public final void requestPause() {
        RescueCanvas.paused = true;
    }

    /**
     * Setting the field to null after release makes a second call do nothing.
     */
    public final void releaseSound() {
        if (RescueCanvas.sound != null) {
            RescueCanvas.sound.release();
            RescueCanvas.sound = null;
        }
    }

    /**
     * Runs on its own thread for the game's whole life. Scores load first so the ranking and
     * briefing screens see them, and hasRecordStore is fixed before the save at the end.
     */
    public final void run() {
        loadScores();
        this.hasRecordStore = this.hasSavedGame();
        // First screen is the first logo; the loop below runs until some screen sets the state to
        // -1.
        RescueCanvas.screenState = 17;
        RescueCanvas.lastFrameMs = System.currentTimeMillis();
        while (RescueCanvas.screenState != -1) {
            if (RescueCanvas.keyLockFrames > 0) {
                --RescueCanvas.keyLockFrames;
            }
            // Measures start to start: if the last paint took 30 ms and the sleep 70 ms, the delta
            // is about 100 ms.
            RescueCanvas.frameDeltaMs = System.currentTimeMillis() - RescueCanvas.lastFrameMs;
            RescueCanvas.lastFrameMs = System.currentTimeMillis();
            this.repaint();
            // serviceRepaints blocks until paint has run, so all of this frame's state changes are
            // done before the frame time is read.
            this.serviceRepaints();
            RescueCanvas.frameMs = System.currentTimeMillis();
            // Cap the frame rate at one frame per 100 ms
            if (RescueCanvas.frameMs - RescueCanvas.lastFrameMs < 100L) {
                try {
                    // Sleeps the rest of the 100 ms: a paint that took 30 ms sleeps 70 ms; a paint
                    // of 100 ms or more does not sleep.
                    Thread.sleep(100L - (RescueCanvas.frameMs - RescueCanvas.lastFrameMs));
                }
                catch (Exception ex) {
                }
            }
        }
        // Both exits, from the main menu and from the pause menu, set the state to -1, so both
        // reach this save before the MIDlet is destroyed.
        this.saveProgress();
        PNMidlet.instance.destroyApp(true);
    }

    protected void showNotify() {
    }

    /**
     * Called when the canvas stops being visible. Music stops if sound is on, and only a running
     * level (phase 60 or above in a play state) is paused; menus and briefings are left as they
     * are.
     */
    protected void hideNotify() {
        if (SoundPlayer.enabled) {
            SoundPlayer.instance.stop();
        }
        if ((RescueCanvas.screenState == 5 || RescueCanvas.screenState == 4)
                && RescueCanvas.menuSelection >= 60) {
            RescueCanvas.paused = true;
            // With paused set, paint would draw nothing; needsRedraw asks for one gameplay frame
            // with the pause overlay.
            this.needsRedraw = true;
            this.repaint();
        }
    }

    /**
     * Runs once per frame through run's repaint and serviceRepaints. The edge masks must be
     * computed before any screen code runs, since every screen reads keysPressed.
     */
    protected final void paint(final Graphics graphics) {
        // Keys that went down / up since the previous frame
        RescueCanvas.keysPressed = (~RescueCanvas.keysPrevious & RescueCanvas.keysHeld);
        RescueCanvas.keysJustReleased = (RescueCanvas.keysPrevious & ~RescueCanvas.keysHeld);
        RescueCanvas.keysPrevious = RescueCanvas.keysHeld;
        // During a running level the pause key toggles: a press while paused resumes and sets
        // pauseToggled so drawGameplay does not pause again from the same press; a press while
        // running clears pauseToggled so drawGameplay does pause.
        if ((RescueCanvas.screenState == 5 || RescueCanvas.screenState == 4)
                && RescueCanvas.menuSelection >= 60
                && (RescueCanvas.keysPressed & 0x20) != 0x0) {
            if (RescueCanvas.paused) {
                RescueCanvas.paused = false;
                RescueCanvas.pauseToggled = true;
            } else {
                RescueCanvas.pauseToggled = false;
            }
        }
        // While paused only a requested single redraw happens. The return also skips the keysHeld
        // clearing below, so a recorded tap waits for a later unpaused paint.
        if (RescueCanvas.paused) {
            if (this.needsRedraw) {
                // This runs a full gameplay frame, including Level.tick, with the pause text drawn
                // over it.
                this.drawGameplay(graphics);
                this.needsRedraw = false;
            }
            return;
        }
        this.drawCurrentScreen(graphics);
        // Example: '5' pressed and released within one frame sets keysHeld to 4096 and, since
        // keysPrevious lacked that bit, puts it in keysReleasedAccum; this paint saw it as
        // pressed, so keysHeld is now cleared.
        if (RescueCanvas.keysReleasedAccum != 0) {
            RescueCanvas.keysHeld = 0;
        }
        RescueCanvas.keysReleasedAccum = 0;
    }

    /**
     * Replaces the held mask; a key with no mapping gives 0 and so clears any held key.
     */
    protected final void keyPressed(final int keyCode) {
        if (RescueCanvas.keyLockFrames > 0) {
            return;
        }
        RescueCanvas.keysHeld = this.keyToMask(keyCode);
    }

    protected final void keyRepeated(final int keyCode) {
        if (RescueCanvas.keyLockFrames > 0) {
            return;
        }
        RescueCanvas.keysHeld = this.keyToMask(keyCode);
    }

    protected final void keyReleased(final int keyCode) {
        // If a paint already saw the key down, its bit is cleared now. Otherwise the press has not
        // been seen yet, so the bit stays held and is noted for paint to clear after one frame.
        if ((RescueCanvas.keysPrevious & this.keyToMask(keyCode)) != 0x0) {
            RescueCanvas.keysHeld &= ~this.keyToMask(keyCode);
        } else {
            RescueCanvas.keysReleasedAccum |= this.keyToMask(keyCode);
        }
    }

    // Maps a device key code to its bit in the key masks
    private int keyToMask(final int keyCode) {
        // Each mapped key gets its own single bit so masks can be combined. Codes 48 to 57 are the
        // standard digit key codes '0' to '9', 42 is '*' and 35 is '#'; the negative codes are
        // device key codes. The confirm mask 0x1090 is 4096 ('5') | 128 (code -5) | 16 (code -6).
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -5:
                return 128;
            case -6:
                return 16;
            case -7:
                return 32;
            case -10:
                return 64;
            case 48:
                return 131072;
            case 49:
                return 256;
            case 50:
                return 512;
            case 51:
                return 1024;
            case 52:
                return 2048;
            case 53:
                return 4096;
            case 54:
                return 8192;
            case 55:
                return 16384;
            case 56:
                return 32768;
            case 57:
                return 65536;
            case 42:
                return 262144;
            case 35:
                return 524288;
            default:
                return 0;
        }
    }

    /**
     * Opening without create throws when no store exists; the exception is swallowed and the count
     * stays 0, so the result is false.
     */
    boolean hasSavedGame() {
        int numRecords = 0;
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("game", false);
            numRecords = recordStore.getNumRecords();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        if (numRecords == 0) {
            return false;
        }
        return true;
    }

    /**
     * Reads the first record's ints into every slot of highScores in order, then takes
     * maxMissionReached from the last slot. Any failure, such as no store, leaves the zero
     * defaults; an older record of five ints fills the ranking and ends there.
     */
    private static final void loadScores() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("game", false);
            // With no filter or comparator, the first record the enumeration returns is the one
            // read; saveProgress picks the same way.
            final RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, true);
            final int nextRecordId = enumerateRecords.nextRecordId();
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(nextRecordId));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < RescueCanvas.highScores.length; ++i) {
                RescueCanvas.highScores[i] = dataInputStream.readInt();
            }
            // After a full read, slot 5 holds the saved mission progress rather than a ranking
            // entry.
            RescueCanvas.maxMissionReached = RescueCanvas.highScores[RescueCanvas.highScores.length - 1];
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Writes all of highScores in the same order loadScores reads them. If a record existed at
     * startup, the first record is overwritten; otherwise a new one is added, and the store is
     * created if needed.
     */
    private final void saveProgress() {
        int nextRecordId = 0;
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("game", true);
            final RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, true);
            if (this.hasRecordStore) {
                nextRecordId = enumerateRecords.nextRecordId();
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Ranking inserts shift the fifth entry into slot 5, so the mission progress is
            // written back into it before saving.
            RescueCanvas.highScores[RescueCanvas.highScores.length - 1] = RescueCanvas.maxMissionReached;
            for (int i = 0; i < RescueCanvas.highScores.length; ++i) {
                System.out.println(RescueCanvas.highScores[i]);
                dataOutputStream.writeInt(RescueCanvas.highScores[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // hasRecordStore was fixed at startup; if it was false a new record is added.
            if (this.hasRecordStore) {
                recordStore.setRecord(nextRecordId, byteArray, 0, byteArray.length);
            } else {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The leading slash resolves the name from the root of the application's resources. On failure
     * the name is printed and null is returned.
     */
    public static final Image loadImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage("/" + s);
        } catch (Exception ex) {
            System.out.println(s);
        }
        return image;
    }

    /**
     * Each case clears the screen, draws its content, reads keysPressed and may set screenState or
     * menuSelection; the new screen is drawn on the next frame. State -1 has no case, so the frame
     * that ends the loop draws nothing here.
     */
    private final void drawCurrentScreen(final Graphics dest) {
        switch (RescueCanvas.screenState) {
            case 0: {
                // The start time is taken on the first frame of the title, so it shows for just
                // over 2000 ms from then.
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16777215);
                dest.fillRect(0, 0, 176, 208);
                // Anchor 3 centres the image on the point (88, 104).
                dest.drawImage(titleImage, 88, 104, 3);
                RescueCanvas.nowMs = System.currentTimeMillis();
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 2000L) {
                    RescueCanvas.menuSelection = 0;
                    // The title image is dropped as the menu opens; it is loaded again only when
                    // the second logo ends.
                    RescueCanvas.screenState = 1;
                    titleImage = null;
                    this.timerPending = true;
                }
                System.gc();

                break;
            }
            case 1: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                // Rows are spaced by the large font height plus 4 px; with a 16 px font, row 2
                // sits at y 50 + 2 * 20 = 90.
                for (byte b = 0; b < RescueCanvas.mainMenuLabels.length; ++b) {
                    if (b != RescueCanvas.menuSelection) {
                        dest.setColor(16777215);
                    } else {
                        dest.setColor(16776960);
                    }
                    dest.drawString(RescueCanvas.mainMenuLabels[b], 88, 50 + b
                            * (RescueCanvas.fontLargeHeight + 4), 17);
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                // Anchor 36 places the soft-key label against the bottom-left corner; anchor 40
                // elsewhere places one at the bottom-right.
                dest.drawString("确定", 1, 208, 36);
                if ((RescueCanvas.keysPressed & 0x1) != 0x0) {
                    RescueCanvas.menuSelection--;
                    // Moving up from the first row wraps to the last, and moving down from the
                    // last row wraps to the first.
                    if (RescueCanvas.menuSelection < 0) {
                        RescueCanvas.menuSelection = RescueCanvas.mainMenuLabels.length - 1;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0) {
                    RescueCanvas.menuSelection++;
                    if (RescueCanvas.menuSelection >= RescueCanvas.mainMenuLabels.length) {
                        RescueCanvas.menuSelection = 0;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                    // Row 0 opens mode select, 1 sound settings, 2 the help menu, 3 the ranking, 4
                    // about, and 5 sets -1, which ends run's loop.
                    switch (RescueCanvas.menuSelection) {
                        case 0: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 10;
                            break;
                        }
                        case 5: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = -1;
                            break;
                        }
                        case 3: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 9;
                            break;
                        }
                        case 2: {
                            RescueCanvas.menuSelection = 0;
                            // The help menu returns here on back; the pause menu sets the same
                            // field to itself when it opens help.
                            RescueCanvas.previousState = RescueCanvas.screenState;
                            RescueCanvas.screenState = 2;
                            break;
                        }
                        case 4: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 3;
                            break;
                        }
                        case 1: {
                            RescueCanvas.previousState = RescueCanvas.screenState;
                            RescueCanvas.screenState = 11;
                            // The settings screen opens with the current choice highlighted: row 0
                            // when sound is on, row 1 when off.
                            if (SoundPlayer.enabled) {
                                RescueCanvas.menuSelection = 0;
                                break;
                            }
                            RescueCanvas.menuSelection = 1;
                            break;
                        }
                    }
                }
                System.gc();
                break;
            }
            // Help menu with four entries, reached from the main menu or the pause menu.
            case 2: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                for (byte b = 0; b < 4; ++b) {
                    if (b != RescueCanvas.menuSelection) {
                        dest.setColor(16777215);
                    } else {
                        dest.setColor(16776960);
                    }
                    dest.drawString(RescueCanvas.infoMenuLabels[b], 88, 70 + b
                            * (RescueCanvas.fontLargeHeight + 4), 17);
                }
                if ((RescueCanvas.keysPressed & 0x1) != 0x0) {
                    RescueCanvas.menuSelection--;
                    if (RescueCanvas.menuSelection < 0) {
                        RescueCanvas.menuSelection = 3;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0) {
                    RescueCanvas.menuSelection++;
                    if (RescueCanvas.menuSelection >= 4) {
                        RescueCanvas.menuSelection = 0;
                    }
                    SoundPlayer.instance.playMenu();
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("确定", 1, 208, 36);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    // Row 2 is the help entry in both the main and pause menus, so going back
                    // highlights the entry that led here.
                    RescueCanvas.menuSelection = 2;
                    RescueCanvas.screenState = RescueCanvas.previousState;
                }
                if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                    switch (RescueCanvas.menuSelection) {
                        // Each entry opens its text screen at its first page.
                        case 0: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 13;
                            this.scrollPage = 0;
                            break;
                        }
                        case 1: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 14;
                            this.scrollPage = 0;
                            break;
                        }
                        case 2: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 15;
                            this.scrollPage = 0;
                            break;
                        }
                        case 3: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 16;
                            this.scrollPage = 0;
                            break;
                        }
                    }
                }
                System.gc();
                break;
            }
            case 3: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                this.drawScrollList(dest, this.aboutLines);
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    // Row 4 re-highlights the about entry on the main menu.
                    RescueCanvas.menuSelection = 4;
                    this.scrollPage = 0;
                    RescueCanvas.screenState = 1;
                }
                System.gc();
                break;
            }
            case 4: {
                this.drawGameplay(dest);
                break;
            }
            case 5: {
                this.drawGameplay(dest);
                break;
            }
            case 6: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                // Game over, like time up and win, leaves after 3000 ms or on any newly pressed
                // key, whichever comes first.
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }
                RescueCanvas.nowMs = System.currentTimeMillis();
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 3000L) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                // Any new key bit counts, including keys with no other meaning.
                if (RescueCanvas.keysPressed != 0) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("游戏结束", 88, 84, 17);
                dest.drawString("按任意键进入主菜单", 88, 114, 17);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                System.gc();
                break;
            }
            case 7: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);

                // missionIndex reaches 10 after winning mission 9, and stays 10 after a survival
                // win, so both cases go to the win screen next frame; this frame is left blank.
                if (missionIndex >= 10) {
                    RescueCanvas.screenState = RescueCanvas.STATE_WIN;
                } else {
                    // 0x20 returns to mission play at phase 0, showing the briefing for the
                    // mission already advanced to. 0x10 opens the pause menu and records this
                    // screen so its continue option comes back here.
                    if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                        RescueCanvas.menuSelection = 0;
                        RescueCanvas.screenState = 5;
                    } else if ((RescueCanvas.keysPressed & 0x10) != 0x0) {
                        RescueCanvas.menuSelection = 0;
                        RescueCanvas.stateBackup = RescueCanvas.screenState;
                        RescueCanvas.screenState = 12;
                    }
                    dest.setFont(RescueCanvas.fontLarge);
                    dest.setColor(16776960);
                    dest.drawString("任务完成", 88, 104, 17);
                    dest.setColor(16776960);
                    dest.setFont(RescueCanvas.fontSmall);
                    dest.setFont(RescueCanvas.fontLarge);
                    dest.drawString("菜单", 1, 208, 36);
                    dest.drawString("下一任务", 176, 208, 40);

                }
                System.gc();

                break;
            }
            case 8: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }
                RescueCanvas.nowMs = System.currentTimeMillis();
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 3000L) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                if (RescueCanvas.keysPressed != 0) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("时间结束", 88, 94, 17);
                dest.drawString("按任意键进入主菜单", 88, 114, 17);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                System.gc();
                break;
            }
            case 9: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("排行榜", 88, 20, 17);
                // Only slots 0 to 4 are shown; slot 5 holds mission progress. Row i sits at y 42 +
                // i * (fontLargeHeight + 8).
                for (int i = 0; i < RescueCanvas.highScores.length - 1; ++i) {
                    final int n = 42 + i * (RescueCanvas.fontLargeHeight + 8);
                    dest.drawString(String.valueOf(i + 1), 20, n, 20);
                    // Scores are stored divided by ten; a stored 7 shows as 70. Anchor 24
                    // right-aligns the score at x 156.
                    dest.drawString(String.valueOf(RescueCanvas.highScores[i] * 10), 156, n, 24);
                }
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    // Row 3 re-highlights the ranking entry on the main menu.
                    RescueCanvas.menuSelection = 3;
                    RescueCanvas.screenState = 1;
                }
                System.gc();
                break;
            }
            case 10: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                for (byte b = 0; b < 2; ++b) {
                    if (b != RescueCanvas.menuSelection) {
                        dest.setColor(16777215);
                    } else {
                        dest.setColor(16776960);
                    }
                    dest.drawString(RescueCanvas.modeLabels[b], 88, 80 + b
                            * (RescueCanvas.fontLargeHeight + 4), 17);
                }
                if ((RescueCanvas.keysPressed & 0x1) != 0x0) {
                    RescueCanvas.menuSelection--;
                    if (RescueCanvas.menuSelection < 0) {
                        RescueCanvas.menuSelection = 1;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0) {
                    RescueCanvas.menuSelection++;
                    if (RescueCanvas.menuSelection >= 2) {
                        RescueCanvas.menuSelection = 0;
                    }
                    SoundPlayer.instance.playMenu();
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("确定", 1, 208, 36);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                }
                if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                    switch (RescueCanvas.menuSelection) {
                        // Mission mode always starts at mission 0; the briefing screen then lets
                        // the player browse up to maxMissionReached.
                        case 0: {
                            this.missionIndex = 0;
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 5;
                            break;
                        }
                        case 1: {
                            // Survival uses index 10 and starts in state 4 rather than 5; phase 0
                            // leads to its own briefing.
                            this.missionIndex = 10;
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.screenState = 4;
                            break;
                        }
                    }
                }
                System.gc();
                break;
            }
            case 11: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("声音设置", 88, 20, 17);
                for (byte b = 0; b < 2; ++b) {
                    if (b != RescueCanvas.menuSelection) {
                        dest.setColor(16777215);
                    } else {
                        dest.setColor(16776960);
                    }
                    dest.drawString(RescueCanvas.soundOptionLabels[b], 88, 80 + b
                            * (RescueCanvas.fontLargeHeight + 4), 17);
                }
                if ((RescueCanvas.keysPressed & 0x1) != 0x0) {
                    RescueCanvas.menuSelection--;
                    if (RescueCanvas.menuSelection < 0) {
                        RescueCanvas.menuSelection = 1;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0) {
                    RescueCanvas.menuSelection++;
                    if (RescueCanvas.menuSelection >= 2) {
                        RescueCanvas.menuSelection = 0;
                    }
                    SoundPlayer.instance.playMenu();
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("确定", 1, 208, 36);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    // Row 1 is the settings entry in both the main and pause menus, so going back
                    // highlights it again.
                    RescueCanvas.menuSelection = 1;
                    RescueCanvas.screenState = RescueCanvas.previousState;
                }
                if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                    switch (RescueCanvas.menuSelection) {
                        case 0: {
                            RescueCanvas.menuSelection = 1;
                            RescueCanvas.screenState = RescueCanvas.previousState;
                            // Only the flag changes here; stopping sound already playing happens
                            // elsewhere, for example in hideNotify.
                            SoundPlayer.enabled = true;
                            break;
                        }
                        case 1: {
                            RescueCanvas.menuSelection = 1;
                            RescueCanvas.screenState = RescueCanvas.previousState;
                            SoundPlayer.enabled = false;
                            break;
                        }
                    }
                }
                System.gc();
                break;
            }
            case 12: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                dest.setFont(RescueCanvas.fontLarge);
                // Five rows: continue, settings, help, main menu and exit.
                for (byte b = 0; b < 5; ++b) {
                    if (b != RescueCanvas.menuSelection) {
                        dest.setColor(16777215);
                    } else {
                        dest.setColor(16776960);
                    }
                    dest.drawString(RescueCanvas.pauseMenuLabels[b], 88, 60 + b
                            * (RescueCanvas.fontLargeHeight + 4), 17);
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("确定", 1, 208, 36);
                if ((RescueCanvas.keysPressed & 0x1) != 0x0) {
                    RescueCanvas.menuSelection--;
                    if (RescueCanvas.menuSelection < 0) {
                        RescueCanvas.menuSelection = 4;
                    }
                    SoundPlayer.instance.playMenu();
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0) {
                    RescueCanvas.menuSelection++;
                    if (RescueCanvas.menuSelection >= 5) {
                        RescueCanvas.menuSelection = 0;
                    }
                    SoundPlayer.instance.playMenu();
                }
                dest.setClip(0, 0, 176, 208);
                if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                    switch (RescueCanvas.menuSelection) {
                        case 0: {
                            // Coming from the mission-done screen, continue returns there.
                            // Otherwise it restores the saved phase counter and enters state 5.
                            // stateBackup keeps the opener while settings and help reuse
                            // previousState.
                            if (RescueCanvas.stateBackup == 7) {
                                RescueCanvas.screenState = 7;
                                break;
                            }
                            // Restoring the saved phase counter resumes the running level rather
                            // than its briefing.
                            RescueCanvas.menuSelection = RescueCanvas.savedSelection;
                            RescueCanvas.screenState = 5;
                            break;
                        }
                        case 1: {
                            RescueCanvas.menuSelection = 0;
                            // Recording this state makes the settings and help screens come back
                            // to the pause menu.
                            RescueCanvas.previousState = RescueCanvas.screenState;
                            RescueCanvas.screenState = 11;
                            if (SoundPlayer.enabled) {
                                RescueCanvas.menuSelection = 0;
                                break;
                            }
                            RescueCanvas.menuSelection = 1;
                            break;
                        }
                        case 2: {
                            RescueCanvas.menuSelection = 0;
                            RescueCanvas.previousState = RescueCanvas.screenState;
                            RescueCanvas.screenState = 2;
                            break;
                        }
                        case 3: {
                            RescueCanvas.menuSelection = 0;
                            // Goes to the main menu without saving; saving happens only when run's
                            // loop ends.
                            RescueCanvas.screenState = 1;
                            break;
                        }
                        case 4: {
                            RescueCanvas.screenState = -1;
                            break;
                        }
                    }
                }
                System.gc();
                break;
            }
            // Story text: 14 body lines make two full pages, so scrollPage stays in 0..1 and the
            // indicator shows "1/2" or "2/2".
            case 13: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                this.drawScrollList(dest, this.storyLines);
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x1) != 0x0 && this.scrollPage > 0) {
                    --this.scrollPage;
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0 && this.scrollPage < 1) {
                    ++this.scrollPage;
                }
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    RescueCanvas.menuSelection = 0;
                    this.scrollPage = 0;
                    RescueCanvas.screenState = 2;
                }
                System.gc();
                break;
            }
            // Rules text: 51 body lines give seven full pages and a last page of two, so
            // scrollPage stays in 0..7 and the indicator counts eight pages.
            case 14: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                this.drawScrollList(dest, this.rulesLines);
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x1) != 0x0 && this.scrollPage > 0) {
                    --this.scrollPage;
                }
                if ((RescueCanvas.keysPressed & 0x2) != 0x0 && this.scrollPage < 7) {
                    ++this.scrollPage;
                }
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    RescueCanvas.menuSelection = 1;
                    this.scrollPage = 0;
                    RescueCanvas.screenState = 2;
                }
                System.gc();
                break;
            }
            // Controls text has six body lines, fewer than one page, so drawScrollList shows them
            // in one block and no scroll keys are read.
            case 15: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                this.drawScrollList(dest, this.controlsLines);
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    RescueCanvas.menuSelection = 2;
                    this.scrollPage = 0;
                    RescueCanvas.screenState = 2;
                }
                System.gc();
                break;
            }
            // Contact text has exactly seven body lines, one full page, shown with the indicator
            // "1/1".
            case 16: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                this.drawScrollList(dest, this.contactLines);
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                dest.drawString("返回", 176, 208, 40);
                if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
                    RescueCanvas.menuSelection = 3;
                    this.scrollPage = 0;
                    RescueCanvas.screenState = 2;
                }
                System.gc();
                break;
            }
            case 17: {
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }

                dest.setClip(0, 0, 176, 208);
                dest.setColor(16777215);
                dest.fillRect(0, 0, 176, 208);

                // The constructor may not have loaded the image yet when the loop thread draws the
                // first frame, so it is loaded here if still missing.
                if (RescueCanvas.logo1Image == null) {
                    RescueCanvas.logo1Image = this.loadImage("logo1.png");
                }
                dest.drawImage(RescueCanvas.logo1Image, 88, 104, 3);

                RescueCanvas.nowMs = System.currentTimeMillis();
                // After 2000 ms the second logo follows; timerPending is reset so that screen
                // starts its own count.
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 2000L) {
                    RescueCanvas.screenState = RescueCanvas.STATE_LOGO2;
                    this.timerPending = true;
                }
                break;
            }
            case 18: {
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }
                dest.setClip(0, 0, 176, 208);
                dest.setColor(16777215);
                dest.fillRect(0, 0, 176, 208);
                if (RescueCanvas.logo2Image == null) {
                    RescueCanvas.logo2Image = this.loadImage("logo2.png");
                }
                dest.drawImage(RescueCanvas.logo2Image, 88, 104, 3);
                RescueCanvas.nowMs = System.currentTimeMillis();
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 2000L) {
                    // Both logos are dropped and the title image is loaded just before the title
                    // state needs it.
                    RescueCanvas.screenState = 0;
                    this.timerPending = true;
                    RescueCanvas.logo1Image = null;
                    RescueCanvas.logo2Image = null;
                    titleImage = this.loadImage("title.png");
                    SoundPlayer.instance.playSplash();
                }
                System.gc();
                break;
            }
            // Win screen, reached from the mission-done state once missionIndex is 10.
            case 20: {
                dest.setColor(0);
                dest.fillRect(0, 0, 176, 208);
                if (this.timerPending) {
                    RescueCanvas.timerStartMs = System.currentTimeMillis();
                    this.timerPending = false;
                }
                RescueCanvas.nowMs = System.currentTimeMillis();
                if (RescueCanvas.nowMs - RescueCanvas.timerStartMs > 3000L) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                if (RescueCanvas.keysPressed != 0) {
                    RescueCanvas.menuSelection = 0;
                    RescueCanvas.screenState = 1;
                    this.timerPending = true;
                }
                dest.setFont(RescueCanvas.fontLarge);
                dest.setColor(16776960);
                dest.drawString("胜利", 88, 84, 17);
                dest.drawString("按任意键进入主菜单", 88, 114, 17);
                dest.setColor(16776960);
                dest.setFont(RescueCanvas.fontLarge);
                System.gc();
                break;
            }
        }
    }

    // While in play, menuSelection also serves as the phase counter:
    // 1-49 mission briefing, 50-59 loading, 60 and above the running level.
    private final void drawGameplay(final Graphics graphics) {
        // Phase 0 only moves to 1 and draws nothing, so the briefing first appears on the next
        // frame.
        if (RescueCanvas.menuSelection == 0) {
            RescueCanvas.menuSelection++;
        } else if (RescueCanvas.menuSelection < 50) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setFont(RescueCanvas.fontLarge);
            graphics.setColor(16776960);
            // The header shows the mission number counting from 1, or the survival heading for
            // index 10.
            if (this.missionIndex != 10) {
                graphics.drawString("任务 " + String.valueOf(this.missionIndex + 1), 88, 10, 17);
            } else {
                graphics.drawString("生存模式", 88, 10, 17);
            }
            // The arrows show whether left and right browsing can move; survival has no browsing.
            if (this.missionIndex != 10) {
                if (this.missionIndex > 0) {
                    graphics.drawString("<<", 20, 11, 17);
                }
                if (this.missionIndex < RescueCanvas.maxMissionReached) {
                    graphics.drawString(">>", 156, 11, 17);
                }
            }
            graphics.setColor(16777215);
            for (int i = 0; i < 4; ++i) {
                // Each mission has four briefing lines; mission index 2 draws entries 8 to 11.
                graphics.drawString(RescueCanvas.missionBriefings[this.missionIndex * 4 + i], 30, 45 + i * 20, 20);
            }
            graphics.setColor(16776960);
            graphics.setFont(RescueCanvas.fontLarge);
            graphics.drawString("确定", 0, 208, 36);
            if ((RescueCanvas.keysPressed & 0x1090) != 0x0) {
                // Confirm moves to the loading phase.
                RescueCanvas.menuSelection = 50;
            } else if (this.missionIndex != 10) {
                // 0x804 is '4' (2048) or code -3 (4) and steps back; 0x2008 is '6' (8192) or code
                // -4 (8) and steps forward, up to maxMissionReached.
                if ((RescueCanvas.keysPressed & 0x804) != 0x0) {
                    if (this.missionIndex > 0) {
                        this.missionIndex--;
                    }
                } else if ((RescueCanvas.keysPressed & 0x2008) != 0x0 && this.missionIndex < RescueCanvas.maxMissionReached) {
                    ++this.missionIndex;
                }
            }
        } else if (RescueCanvas.menuSelection < 60) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setFont(RescueCanvas.fontLarge);
            graphics.setColor(16777215);
            graphics.drawString("加载中", 88, 104, 33);
            // The Level is built once and reused for later missions.
            if (this.gameView == null) {
                this.gameView = new Level();
            }
            final int nextAsset = this.gameView.loadNextAsset();
            final int n = RescueCanvas.fontSmall.stringWidth("加载中") / 2;
            // The bar grows by n/5 px per step and spans 2n px, the small-font width of the
            // loading text, at step 10; for n = 20, step 5 draws 20 px.
            graphics.drawLine(88 - n, 112, 88 - n + nextAsset * n / 5, 112);
            // At step 10 or more the mission is loaded and the phase jumps to 60, the running
            // level.
            if (nextAsset >= 10) {
                this.gameView.load(this.missionIndex);
                RescueCanvas.menuSelection = 60;
            }
        } else {
            // Advances the level one frame with this frame's presses and the measured frame time.
            this.gameView.tick(graphics, RescueCanvas.keysPressed, RescueCanvas.frameDeltaMs);
            // After a loss the counter keeps climbing from 60 and the screen changes once it
            // passes 100, that is after 41 frames, about four seconds at the 100 ms frame cap.
            if (Level.levelLost && ++RescueCanvas.menuSelection > 100) {
                RescueCanvas.menuSelection = 0;
                // Level.levelLost leads to state 6 and sets missionIndex back to 0.
                RescueCanvas.screenState = 6;
                if (this.missionIndex == 10) {
                    // Only survival mode (missionIndex 10) enters the ranking. The stored value is
                    // getScore(), and the ranking screen shows it multiplied by ten.
                    final byte score = this.gameView.getScore();
                    // Insert the result into the ranking, shifting lower entries down
                    for (int n2 = 0; n2 < RescueCanvas.highScores.length - 1; ++n2) {
                        // A tie ranks the new result above the older equal one. Example: ranking
                        // {9,7,4,0,0} and a score of 7 put the new 7 at index 1, giving {9,7,7,4,0},
                        // and the old index 4 value moves to index 5.
                        if (RescueCanvas.highScores[n2] <= score) {
                            for (int n3 = RescueCanvas.highScores.length - 1; n3 > n2; --n3) {
                                RescueCanvas.highScores[n3] = RescueCanvas.highScores[n3 - 1];
                            }
                            RescueCanvas.highScores[n2] = score;
                            break;
                        }
                    }
                }
                this.missionIndex = 0;
            } else if (Level.levelWon && ++RescueCanvas.menuSelection > 100) {
                RescueCanvas.menuSelection = 0;
                // Level.levelWon leads to state 7 and advances missionIndex, at most to 10.
                // maxMissionReached follows it up to the last mission, 9, so the briefing screen
                // offers the new mission but never survival's index.
                RescueCanvas.screenState = 7;
                // Survival ranking on a win uses the same insertion as a loss.
                if (this.missionIndex == 10) {
                    final byte score = this.gameView.getScore();
                    for (int n4 = 0; n4 < RescueCanvas.highScores.length - 1; ++n4) {
                        if (RescueCanvas.highScores[n4] <= score) {
                            for (int n5 = RescueCanvas.highScores.length - 1; n5 > n4; --n5) {
                                RescueCanvas.highScores[n5] = RescueCanvas.highScores[n5 - 1];
                            }
                            RescueCanvas.highScores[n4] = score;
                            break;
                        }
                    }
                }
                if (this.missionIndex < 10) {
                    ++this.missionIndex;
                }
                if (RescueCanvas.maxMissionReached < this.missionIndex && this.missionIndex < 10) {
                    RescueCanvas.maxMissionReached = this.missionIndex;
                }
            } else if (Level.timeUp) {
                // Level.timeUp switches screens at once, with no delay count.
                RescueCanvas.menuSelection = 0;
                RescueCanvas.screenState = 8;
                // Survival ranking on time up uses the same insertion as a loss.
                if (this.missionIndex == 10) {
                    final byte score = this.gameView.getScore();
                    for (int n6 = 0; n6 < RescueCanvas.highScores.length - 1; ++n6) {
                        if (RescueCanvas.highScores[n6] <= score) {
                            for (int n7 = RescueCanvas.highScores.length - 1; n7 > n6; --n7) {
                                RescueCanvas.highScores[n7] = RescueCanvas.highScores[n7 - 1];
                            }
                            RescueCanvas.highScores[n6] = score;
                            break;
                        }
                    }
                }
                this.missionIndex = 0;
            } else {
                // The pause key pauses the running level unless this same press just resumed it.
                if ((RescueCanvas.keysPressed & 0x20) != 0x0 && !RescueCanvas.pauseToggled) {
                    this.requestPause();
                    RescueCanvas.pauseToggled = false;
                    graphics.setFont(RescueCanvas.fontLarge);
                    graphics.setColor(16776960);
                    graphics.drawString("暂停", 88, 100, 17);
                    graphics.drawString("返回", 176, 208, 40);

                }

                // Soft-key labels are drawn only while the level runs.
                if (!RescueCanvas.paused) {
                    graphics.setColor(16776960);
                    graphics.setFont(RescueCanvas.fontLarge);
                    graphics.drawString("菜单", 0, 208, 36);
                    graphics.drawString("暂停", 176, 208, 40);
                }
            }
            // Redraws the pause text on each gameplay frame drawn while paused, including the
            // single redraw that hideNotify requests.
            if (RescueCanvas.paused) {
                graphics.setFont(RescueCanvas.fontLarge);
                graphics.setColor(16776960);
                graphics.drawString("暂停", 88, 100, 17);
                graphics.drawString("返回", 176, 208, 40);
            }
        }

        // Before the level runs (briefing or loading), 0x20 goes back to mode select, but only
        // while no level-end flag is set.
        if ((RescueCanvas.keysPressed & 0x20) != 0x0) {
            if (RescueCanvas.menuSelection < 60
                    && !Level.levelWon
                    && !Level.timeUp
                    && !Level.levelLost) {
                RescueCanvas.menuSelection = 0;
                RescueCanvas.screenState = 10;
                SoundPlayer.instance.playMenu();
            }
        } else if ((RescueCanvas.keysPressed & 0x10) != 0x0 && RescueCanvas.menuSelection >= 60
                && !Level.levelWon && !Level.timeUp && !Level.levelLost) {
            RescueCanvas.stateBackup = RescueCanvas.screenState;
            RescueCanvas.screenState = 12;
            RescueCanvas.savedSelection = RescueCanvas.menuSelection;
            RescueCanvas.menuSelection = 0;
        }
    }

    // Draws a title line followed by the text in pages of seven lines
    void drawScrollList(final Graphics dest, final String[] s) {
        // Needs at least one element, the title; the body lines are s[1] onward.
        int n = 0;
        // Fills the whole canvas again, covering the caller's background fill.
        dest.setColor(51);
        dest.fillRect(0, 0, 176, 208);
        dest.setFont(Font.getFont(0, 0, 0));
        dest.setColor(16777215);
        // The title is centred using menuFont's width; anchor 0 is treated as top-left.
        dest.drawString(s[0], (176 - this.menuFont.stringWidth(s[0])) / 2, 5, 0);
        // n is the number of full seven-line pages; 14 body lines give 2, 51 give 7, 6 give 0.
        n = (s.length - 1) / 7;
        // Fewer than seven body lines: all are drawn in one block and there is no page indicator.
        if (n == 0) {
            for (int i = 1; i < s.length; ++i) {
                dest.drawString(s[i], 33, 25 + this.textLineHeight * i, 0);
            }
            return;
        } else if (this.scrollPage == 0) {
            for (int j = 1; j <= 7; ++j) {
                dest.drawString(s[this.scrollPage * 7 + j], 33, 5 + this.textLineHeight * (j + this.scrollPage * 5), 0);
            }
        } else if (this.scrollPage < n) {
            for (int k = 1; k <= 7; ++k) {
                dest.drawString(s[this.scrollPage * 7 + k], 33, 5 + this.textLineHeight * k, 0);
            }
        } else {
            for (int l = 1; l <= (s.length - 1) % 7; ++l) {
                dest.drawString(s[this.scrollPage * 7 + l], 33, 5 + this.textLineHeight * l, 0);
            }
        }
        // The page total is n when the body fills whole pages and n + 1 otherwise, so 14 lines
        // show "x/2" and 51 lines show "x/8".
        if ((s.length - 1) % 7 == 0) {
            dest.drawString((this.scrollPage + 1) + "/" + n, 80, 191, 0);
        } else {
            dest.drawString((this.scrollPage + 1) + "/" + (n + 1), 80, 191, 0);
        }
    }

    static {
        // Menu labels; the drawing loops use their lengths or the fixed counts 4, 2, 5 and 2, and
        // the main menu's six rows match its switch cases 0 to 5.
        infoMenuLabels = new String[] { "游戏简介", "玩法说明", "按键信息", "客服信息" };
        soundOptionLabels = new String[] { "声音  开", "声音  关" };
        pauseMenuLabels = new String[] { "继续游戏", "设置", "帮助", "主菜单", "退出" };
        modeLabels = new String[] { "任务模式", "生存模式" };
        mainMenuLabels = new String[] { "新游戏", "设置", "帮助", "排行榜", "关于", "退出" };
        // 44 strings, read four at a time by drawGameplay as missionIndex * 4 + i.
        missionBriefings = new String[] { "第一次任务很简单：就", "是去救回人质。你需要", "摧毁碉堡，救出他们。", "",
                "当心气球,撞到气球会给", "飞机造成严重的损坏。", "", "", "注意地面上的坦克。", "", "", "",
                "注意躲避机枪的扫射。", "", "", "", "加油吧！", "", "", "", "敌人火力加强，请低空",
                "飞行，避免重火力的攻", "击。", "", "你的副驾驶员安迪,现在", "需要你的营救他，下一", "关你需要他的帮助。",
                "", "欢迎安迪归来,你将受到", "猛烈的攻击。", "", "", "艾尔法队现在必须在这",
                "里,我们组要整个队伍回", "来.", "", "我们就快成功了,所有的",
                "一切进行的很好,结束以", "后我们去庆祝.", "", "你还有多长时间?只有前",
                "五名,才能登上排行榜。", "", "" };
        // Six zeros until loadScores reads a saved record; with no store they remain the starting
        // values.
        highScores = new int[] { 0, 0, 0, 0, 0, 0 };
        maxMissionReached = 0;
    }
}

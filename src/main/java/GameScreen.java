/*
 * Runs a two-lane catching game on a MIDP canvas: items climb a track toward a catch band, the
 * player catches them on the left or right lane, and score, lives, miss slots, flyers and
 * achievements change with each catch or miss. A single thread started by showScreen drives
 * everything from run. It loads assets behind splash and loading screens, then alternates between
 * the main or pause menu and a play loop that calls handleCommand, updateGame and waitFrame once
 * per frame. Almost all state is static and shared with the platform's key, pointer and paint
 * callbacks, which only record input in keyAction and the pointer fields for the loop to consume.
 * screenState tells renderScene which screen to draw, and modal screens run their own polling
 * loops until they change it.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;

public final class GameScreen extends BaseCanvas implements Runnable {
public static byte titleFontIndex;
public static byte bodyFontIndex;
/**
 * Index into fonts of the font whose image loadFonts loads and the loaders drop to free memory.
 * Text code uses this font only while its image is loaded and falls back to bodyFontIndex
 * otherwise.
 */
public static byte altFont = 3;
/**
 * Set by releaseMemory when sheet 2 failed to load. Once set, the logo, digit strip, animation
 * frames, row icons and every group 2 sheet except 8 are skipped by their loaders.
 */
public static boolean lowMemory;
public static boolean optRight;
public static boolean optLeft = true;
/**
 * Encoded key read through Draw.decode. It names the frame data resource and is also the prefix of
 * every sprite sheet path.
 */
public static final int[] animationDataKey = {31};
public static final int[] textKey = {};
/**
 * Encoded suffix for the low-resolution file names, tried after the hi-res suffix fails.
 */
public static final int[] loResSuffix = {33};
public static final int[] extraTextKey = {};
public static String drawFontsCache;
public static int levelTarget;
public static int gameSpeed;
public static int animationTick;
public static int animationTimer;
/**
 * Best per-round counts, kept up to date by applyResult and cleared with the other records by
 * resetCounters.
 */
public static int bestRoundKind10Catches;
public static int bestRoundKind1Catches;
public static int bonusLife;
/**
 * Length of frameImages: one past the largest sheet index that loadFrameData finds.
 */
private static int frameSlots;
    public static int[] invSineTable;
public static int listItemCount;
public static int listVisibleRows;
public static int listSelectedRow;
public static int listScrollRow;
public static int listTextGap;
public static Image[] iconAnimFrames;
public static int listHeight;
public static int listRowStep;
public static int listIconWidth;
public static int listRowHeight;
/**
 * One flag per entry of achievementIds, indexed the same way; 0 means locked. Entry 0 is never
 * counted as an achievement. Saved with the options and restored by loadRecordSlot.
 */
public static int[] unlockFlags = new int[11];
public static int itemRowHeight;
public static int listTextWidth;
public static int textScrollStart;
public static int textDragDelta;
public static int dragOffset;
/**
 * Sprite ids of the achievements; indexOfId maps an id to its index. Entry 0 is the icon that
 * every locked item shares in the list.
 */
public static int[] achievementIds = {77, 84, 74, 130, 131, 90, 128, 129, 85, 75, 76};
public static int descriptionHeight;
public static int listLeft;
public static int listTop;
public static boolean cycleBackgrounds;
public static boolean recordPromptOpen;
public static boolean musicEnabled;
public static boolean isNewBestBannerVisible;
public static boolean inputLocked;
public static boolean recordPromptAccepted;
/**
 * One row of 14 ints per cell on the track: [0] 1-based kind (0 empty), [1] lane, [2] pattern row,
 * [3] lane x, [4] y, [5] lateral offset, [6] passed-band flag, [7] flight frame, [8..9] flight
 * offset and [10..11] flight velocity in Draw.toFixed units, [12..13] frame tick and frame.
 */
public static int[][] cellData;
/**
 * Repeats left for each of the five score bursts on layers 6 to 10.
 */
public static int[] spawnTimers;
public static int unlockBannerTimer;
/**
 * Bounce in pixels per miss slot; drawScorePanel lifts the slot by it and lowers it by 1 each
 * frame.
 */
public static int[] missSlotBounces;
/**
 * Base y of the character and its back image, set when the main menu loads.
 */
public static int hudTop;
/**
 * One row per cloud image: [0] image index, [1] x in Draw.toFixed units, [2] y, [3] signed random
 * offset, [4] repeat step, the image width or 0.
 */
public static int[][] cloudData;
public static Image[] cloudImages;
public static Image digitStrip;
public static int borderWidth;
public static int[] burstXs;
public static int[] burstYs;
/**
 * Same array as Draw.fonts, taken by setScreenBounds.
 */
public static BitmapFont[] fonts;
public static Image[] glowImages;
public static Image logoImage;
public static int newBestBannerLimit;
public static int screenHeight;
/**
 * Misses still allowed this round, counting down from missSlotCount; reaching 0 starts the fall.
 */
public static int missSlotsLeft;
/**
 * Current round score, held at or below scoreCap.
 */
public static int scoreValue;
public static int lifeCount;
public static long elapsedMillis;
/**
 * Pending key code for the game and modal loops, 0 when there is none. Taps write codes here too,
 * so the loops need not tell taps and keys apart.
 */
public static int keyAction;
/**
 * Number of orbiting particles. Particles from this index up to 15 are the extra drifting ones.
 */
public static int particleCount = 8;
public static Image barImage;
public static int blockCount;
/**
 * Ticks a banner stays up between settling and sliding out.
 */
public static int bannerDuration = 60;
public static int scoreCap = 99999;
/**
 * Lowest new best score that opens the record prompt in handleNewRecord.
 */
public static int recordThreshold = 100;
public static int stepLimit;
/**
 * Rows of [first composite index, frame count, ticks per frame], as loaded by loadPatterns.
 */
public static int[][] patternTable;
/**
 * 16 rows of 12 ints: [0] glow image index (rows with [0] <= 0 are not drawn), [1..2] centre, [3]
 * radius, [4] inner radius, [5..6] angles, [7] turn speed, [8..9] drift, [10] 0 growing or 1
 * shrinking.
 */
public static int[][] particles;
private static Random random = new Random();
public static Image[] buttonImages;
/**
 * Screen size class 0 to 3 from chooseDifficulty; many sizes, gaps and layouts branch on it.
 */
public static byte layoutClass;
/**
 * Selects what renderScene draws; the mapping is listed there.
 */
public static byte screenState;
/**
 * Best score on record. 0 means none, which keeps the new-best banner and the best-score banner
 * off.
 */
public static int bestScore;
/**
 * Sine over 0 to 360 degrees at 8 entries per degree, scaled so 32768 is 1.0.
 */
public static int[] sinTable;
public static boolean sineTablesBuilt;
public static int bottomBarHeight;
public static int softKeyWidth;
public static Image banner;
/**
 * The single flyer: [0] sprite kind (0 none), [1] x and [2] y of its centre, [3] ticks left before
 * it starts moving.
 */
public static int[] bonusState;
public static int maxBonusHeight;
public static int maxBonusWidth;
public static short[] frameHeights;
public static short[] frameWidths;
/**
 * Sprite sheets indexed by sheet number. A frame's sheet is frameLayers[sprite], and a null sheet
 * makes drawSprite skip every frame on it.
 */
public static Image[] frameImages;
public static byte[] frameLayers;
/**
 * Sprite indices of the four flyer kinds. The same numbers identify the kinds in bonusState[0] and
 * the switch statements.
 */
public static int[] bonusKinds = {143, 144, 145, 146};
public static String[][] labelTable;
public static String[][] recordPromptLines;
public static int[] recordPromptHeights;
/**
 * Score at which the next background change is due while cycleBackgrounds is on.
 */
public static int nextBonusScore = 600;
public static Image background;
public static String[][] unlockList;
/**
 * Eleven layers of [pattern id, frame, tick]; pattern 0 is off. Layer 1 is the fall, 2 to 4 the
 * character, 5 the flyer burst and 6 to 10 the score bursts.
 */
public static int[][] animationState;
public static boolean mediumPulsePending;
public static int screenWidth;
private static int centerX;
public static int touchX;
public static int dragStartX;
public static int unlockBannerBounce;
public static int unlockBannerSlide;
public static int pointerY;
public static int dragStartY;
	public static byte fontIndex;
	public static boolean inMainMenu;
	public static boolean paused;
	public static boolean musicAvailable = true;
	public static boolean levelDone;
	public static boolean internalPause;
    /**
     * Set by checkMusic when numbered '/mm' tracks exist.
     */
    public static boolean isActive = true;
	public static final int[] cosTable = {};
	public static final int[] animFramePrefixKey = {41};
	public static final int[] animationData = {};
	public static int tickCount;
	public static int cloudImageCount = 3;
	public static int[] slotValues;
	public static int fallFrame;
	public static Image[] iconFrames;
	public static Image backdropImage;
	public static int[][] compositeParts;
	public static boolean bannerHidden;
	public static boolean isUnlockBannerVisible;
	public static boolean isScoreBannerVisible;
	public static boolean inMenu;
	public static boolean alertShown;
	public static boolean bonusOnScreen;
	public static boolean animPaused;
	public static boolean sideTapSkip;
	public static boolean sideTapLocked;
	public static int animationPhase;
	public static int newBestBannerTimer;
	public static int scoreBannerTimer;
	public static int shakeOffset;
	public static int shakeStep;
	public static int promptBlinkTimer;
	public static int barOffset;
	public static int[] bounceOffsets;
	public static int barHeight;
	public static int barCenterY;
	public static int[][] lightRings;
	public static boolean inPauseMenu;
	public static Image digitImage;
	public static int[] digitOffsets;
	public static int digitHeight;
	public static int digitWidth;
	public static int newBestBannerLineGap;
	public static int unlockBannerLineGap;
	public static int scoreBannerLineGap;
	public static int[] bonusBurstXs;
	public static int[] bonusBurstYs;
	public static int shakeBase;
	public static int sideMargin;
	public static int[] pressOffsets;
	/**
	 * The play loop in run keeps going while this is set.
	 */
	public static boolean running;
	public static int unlockBannerLimit;
	public static int scoreBannerLimit;
	private static int centerY;
	public static int emptySlots;
	/**
	 * Start-of-round countdown from 16. While it is non-zero, gameplay waits in hasAnyPending and
	 * drawStateLabel shows the logo.
	 */
	public static int startCountdown;
	/**
	 * Miss slots drawn without a frame at the right end of the row.
	 */
	public static int hiddenSlots;
	public static int barThickness;
	public static int barSegmentWidth = 8;
	public static int barPanelWidth;
	/**
	 * Number of rows in cellData.
	 */
	public static int cellCount = 6;
	public static int slotCount;
	/**
	 * Banner timer value at which drawScoreBanner plays its sound.
	 */
	public static int sceneChangeTime = 30;
	public static boolean shaking;
	public static Image overlayImage;
	public static int overlayShiftY;
	public static int overlayOffsetY;
	public static Image detailImage;
	public static int detailHeight;
	public static int footerOffsetY;
	public static boolean sideTapReset = true;
	public static int totalKind2And5Catches;
	public static int[] pulseOffsets;
	public static int[] slideOffsets;
	public static int alertLane;
	public static short[] spriteHeights;
	public static short[] spriteWidths;
	public static int flickerSpriteCount = 4;
	public static int flickerSpriteBase = 11;
	public static boolean screenTapped;
	public static boolean hudTapped;
	public static int newBestBannerBounce;
	public static int scoreBannerBounce;
	public static int newBestBannerSlide;
	public static int scoreBannerSlide;
	public static int tileRowOffset;
    public static boolean running2 = true;
    public static final int[] resultLabels = {};
    public static final int[] statLabels = {};
    public static final int[] scoreKeys = {};
    public static final int[] imagePathPrefix = {35};
    public static final int[] layoutTable = {};
    public static final int[] offsetTable = {};
    public static int totalKind4Catches;
    public static int totalCatches;
    public static int roundKind10Catches;
    public static int roundKind1Catches;
    public static int roundHarmfulCatches;
    public static int roundCatches;
    public static int roundBonusCatches;
    public static int difficultyColumn;
    /**
     * Flight length: applyResult sets a velocity that covers the distance to the target in this
     * many frames.
     */
    public static int moveRamp = 6;
    public static int zoneIndex;
    public static boolean failed;
    public static boolean sendLooseNotice;
    public static boolean isHintShown;
    public static boolean fadeEnabled;
    public static boolean hidden;
    public static int legendCellHeight;
    public static int legendCellWidth;
    public static Image[] animFrames;
    public static int respawnDelay;
    public static int animIndex;
    public static int delayTicks;
    public static int resultsSlideY;
    public static int[] cooldownTimers;
    public static int glowIndex;
    /**
     * Number of option buttons on the results overlay, and the wrap limit for menuIndex.
     */
    public static int entryCount = 3;
    public static int scrollOffset;
    public static int backgroundWidth;
    public static int frameTick;
    public static Image[] itemImages;
    public static int itemMaxHeight;
    public static int iconWidth;
    public static String[][] rowLabels;
    public static int menuIndex;
    public static int resultButtonGap;
    public static int swayX;
    public static int swayY;
    public static String[] bannerLines;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static short[] frameXs;
    public static short[] frameYs;
    private static int shakeTicks;
    public static int legendCellGap;
    public static int legendShownCount;
    public static int legendRevealTick;
    /**
     * Ticks between legend icons appearing.
     */
    public static int legendRevealDelay = 8;
    public static int legendPage;
    public static int fatalKind;
    public static boolean tapPulsePending;
    public static int captionTop;
    private static boolean pendingStart;
    private static boolean inputEnabled;
    public static boolean gameOver2;
    public static boolean gameOver3;
    public static final int[] compositeDataKey = {37};
    public static final int[] colOffsets = {};
    public static final int[] digitStripKey = {39};
    public static final int[] hiResSuffix = {34};
    public static final int[] reservedTable = {};
    public static String moreGamesUrl;
    /**
     * Number of sprite frames from index 80 that set the legend cell size.
     */
    public static int goodKindCount = 11;
    private static int mmLength;
    private static int rootTrackCount;
    public static int glowCount = 3;
    /**
     * Frames a caught cell flies before it is emptied.
     */
    public static int catchFlightFrames = 6;
    public static int spareCount;
    public static int statRowCount = 5;
    public static int backgroundCount;
    public static int cloudFieldCount = 5;
    public static boolean dragging;
    public static int fontImageCount;
    public static int menuStep;
    public static int[] pathIndexes;
    /**
     * Spawn weight per kind; index i is kind i + 1, as pickItemKind returns it.
     */
    public static int[] kindWeights = new int[18];
    public static boolean roundFinished;
    public static boolean hasMenuBackground;
    public static boolean sendLooseNoticeFlag;
    public static boolean checkAutoSaveFlag;
    public static boolean startNewRoundFlag;
    public static boolean resultShown;
    public static boolean helpPending;
    public static boolean itemsFrozen;
    public static boolean inMenu2;
    public static boolean keyJustPressed;
    public static int idleCount;
    public static int debugBonusIndex;
    public static int sequenceIndex;
    /**
     * Parts per composite record; each part is an x, y and sprite triple.
     */
    public static int partsPerComposite = 4;
    /**
     * Each row {start, end, mid} becomes one light ring through buildLightRings.
     */
    public static int[][] barSpecs = {{-60, 60, 60}};
    public static int barScaleDivisor;
    public static int selectedImage;
    public static boolean exitPending;
    public static boolean audioReady;
    public static long playTime;
    public static int[] minuteDigits;
    public static int[] secondDigits;
    /**
     * Last five keys for the code entry in state 11, oldest first.
     */
    public static int[] keyHistory = new int[5];
    public static boolean keyActionHandled;
    public static boolean keyReleasedEarly;
    /**
     * Row capacity of compositeParts.
     */
    public static int rowCount = 153;
    public static int totalWeight;
    public static boolean loading;
    public static int[] lowerBonus;
    public static int busyCount;
    public static int[] visibleIds = {0, 0, 0, 0};
    /**
     * Catches in a round before the kinds from 12 to 18 get weights.
     */
    public static int extendedKindsMinCatches = 10;
    public static long launchTime;
    public static long idleTimeout;
    public static long antiBonusTimer;
    public static Thread thread;
    private static long levelTime;
  public static boolean networkReady;
  public static boolean vibrationOn;
  public static boolean soundOn = true;
    public static boolean showHints = true;
  public static final int[] titleKey = {};
  public static final int[] storeKey = {};
  public static final int[] soundKey = {};
  public static final int[] logoKey = {42};
  public static final int[] patternDataKey = {36};
  public static final int[] backgroundDataKey = {44};
  public static final int[] overlayPrefixKey = {43};
  public static final int[] labelsKey = {38};
  public static int points;
  public static int combo;
  public static int activeEffects;
  public static int volume;
  public static int level;
  public static Image[] iconImages;
  public static int tableSize;
    public Image splashImage;
  public static int cloudCount;
  public static int hudHeight;
  public static int[] cloudX;
  public static int menuTop;
  public static int menuLeft;
  public static int menuItemHeight;
  public static int menuCount;
  public static int menuOffset;
  public static int[] menuItems;
  public static int scrollSpeed;
  public static int scrollTarget;
  public static int scrollMax;
  public static int stageIndex;
  public static int[][] stageData;
  // Sprite sheets per screen: sheets loaded at once, -1, then sheets loaded on demand.
  public static int[][] levelLayouts = {
      {0, 1, 4, 5, 6, -1, 9}, {0, 1, 4, 5, 6, -1, 9},
      {0, 1, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 21, -1, 2, 28, 29, 30},
      {0, 1, 4, 5, 6, -1, 9}, {0, 1, 4, 5, 6, -1, 9}, {}, {0, 1, 4, 5, 6, -1, 9}, {0, 1, 4, 5, 6, -1, 9},
      {0, 1, 4, 5, 6, -1, 9}, {4, 5, 6, 7, 15, 21, -1, 8}, {0, 1, 4, 5, 6, 15, 16, 21, -1, 9, 8}
  };
  public static int[] levelScores;
  public static boolean shieldActive;
  public static boolean boostActive;
  public static boolean slowActive;
  public static boolean exitRequested;
  public static boolean magnetActive;
  public static boolean doubleScore;
  public static boolean quickLoad;
  public static boolean quarterScreen;
  public static boolean newRecord;
  public static boolean recordSaved;
  public static int itemSpeed;
  /**
   * Level that easeScrollSpeed pulls itemSpeed toward; it is set to 700 × screen height during the
   * splash steps.
   */
  public static int itemSpeedTarget;
  public static int frameCounter;
  /**
   * Life cap, set per layoutClass by chooseDifficulty.
   */
  public static int maxLives;
  public static int barLift;
  public static int pauseMenuLabelWidth;
  public static int lastBulletId = 12;
  public static int nearScale;
  public static int farScale;
  public static int playerSpeed;
  public static int ammo;
  public static int rowHeight;
  public static int mainMenuLabelWidth;
  public static int musicTrack;
  public static int musicTrackMax;
  public static int musicTrackMin;
  public static Image screenBackdrop;
  public static int overlayX;
  public static int detailX;
  public static int labelWidth;
  public static int panelWidth;
  public static int startIndex;
  public static int[][] touchRegions;
  public static int volumePercent;
  public static boolean active;
  /**
   * The pattern ids from firstBulletId to lastBulletId count down activeEffects when they finish.
   */
  public static int firstBulletId = 5;
  public static long speedEaseElapsed;
  /**
   * speedEaseElapsed holds play time in ms since the last ease; timerDeadline is when the next
   * ease is due.
   */
  public static long timerDeadline;
  public static String[][] achievementNames;
  public static int loadingTextY;
    public static int armyPlacedCount;
    private static boolean debugEnabled;
    public static boolean firstLaunch = true;
    public static boolean keysLocked;
    public static boolean notifyDefault = true;
    public static final int[] rowOffsets = {};
    public static final int[] columnOffsets = {};
    public static final int[] frameOrder = {};
    public static final int[] speedTable = {};
    public static final int[] scoreTable = {};
    public static final int[] bonusTable = {};
    public static String statusText;
    public static int targetScore;
    public static int bonusPoints;
    public static int levelGoal;
    public static int animLoops;
    public static boolean levelFinished;
    public static boolean soundLoaded;
    public static boolean blinkOn;
    public static boolean hintShown;
    public static boolean bonusTaken;
    public static boolean menuOpen;
    public static boolean levelLoaded;
    public static boolean resumeAllowed;
    public static boolean redrawPending;
    public static boolean timerStopped;
    public static boolean levelChanged;
    public static boolean blinking;
    public static boolean bonusVisible;
    public static boolean bonusEntered;
    public static boolean softPause;
    public static boolean fadeOnChange;
    public static boolean autoConnect;
    /**
     * Per soft-key slot: ready flag and countdown, shared by consumeKeyPress and updateKeyDelays.
     */
    public static boolean[] keyReady = new boolean[2];
    public static int lives;
    /**
     * Lives at the start of every round.
     */
    public static int startLives = 3;
    public static int bonusCount;
    public static int scoreLimit;
    public static int idleTimer;
    public static int blinkTimer;
    public static int fallFrames;
    public static int[] keyDelay = new int[2];
    public static boolean inGame;
    public static int backgroundIndex;
    public static int extraTop;
    /**
     * With animMin, bounds the range of idle layouts that updateIdleAnimation picks from.
     */
    public static int animMax = 12;
    public static boolean firstRun;
    public static int swing;
    public static int swingStep;
    public static int topMargin = 4;
    public static int[] touchPoint;
    public Graphics graphicsBuffer;
    public static int currentTop;
    public static int headerHeight;
    public static int targetTop;
    public static int activeSlot;
    public static int comboTimer;
    public static long bestPlayTime;
    public static int idleCountdown;
    public static int pauseFrames;
    public static int pauseTick;
    public static int quitGame;
    public static int playerSoundId;
    public static int bannerX;
    private static int logoHeight;
    private static int logoWidth;
    public short loadProgress = -1;
    public static int activeCells;
    /**
     * Miss slots per round, the starting value of missSlotsLeft.
     */
    public static int missSlotCount = 3;
    public static int blinkPeriod = 20;
    /**
     * Frames the fall runs before the bar starts to drop away.
     */
    public static int fallDuration = 12;
    public static boolean musicStarted;
    public static int armyPieces;
    public static int piecesMax;
    public static int piecesMin;
    public static Image[] rankImages;
    public static boolean framePainted;
    public static int shakeXCount;
    public static int shakeXDelay;
    public static int shakeX;
    public static int shakeYCount;
    public static int shakeYDelay;
    public static int shakeY;
    public static int savedBackground;
    public Image backBuffer;
    /**
     * -1 until paint decides; 0 paints directly, 1 paints through backBuffer.
     */
    public int bufferMode = -1;
    private static int configKey;
    private static int optionsKey;
    public static int[] verticalTween;
    public static int[] horizontalTween;
    public static boolean audioOn;
    public static int startNewRound;
    public static int musicTicks;
    public static int[] bonus;
    public static int animMin = 9;
    public static int bonusInterval;
    public boolean suspended;
    public static String[][] labels;
    public static long roundTime;
    public static long bonusTimeout;
    /**
     * Remaining ms of the two flyer effects that collectPickup starts and updateTimers counts
     * down.
     */
    public static long rareBirdTime;
    public static long antibonusFreeTime;
    /**
     * The cover level for the fade overlays in renderScene: 0 means none, 1 to 254
     * partial, and 255 or more replaces the scene.
     */
    private static int fadeAlpha;
    /**
     * Fade direction: 1 covering, -1 uncovering, 0 idle.
     */
    private static int fadeStep;
    public static int bannerDelay;
    private static long freeMemory;
    private static long paintTime;
    /**
     * Clock time of the previous updateTimers tick. 0 makes the next tick start timing afresh.
     */
    private static long lastTick;
    public static int[][] actors;
    public static boolean tapHandled;
    public static boolean vibrateOn;
    public static int scrollTop;
    public static int fallOffset;
    private static boolean isDebugging;
    private static boolean extraFlag;
    public static boolean effectsOn;
    public static final int[] frameDelays = {};
    public static final int[] spriteOffsets = {};
    public static final int[] soundIds = {};
    public static final int[] levelTable = {45};
    public static final int[] scoreSteps = {};
    public static final int[] bonusValues = {};
    public static final int[] timeLimits = {};
    public static final int[] enemyCounts = {};
    public static final int[] sizeTable = {};
    public static final int[] keyCodes = {};
    public static int savedLevel;
    public static int savedScore;
    public static int savedStage;
    public static int gridWidth;
    public static int gridHeight;
    public static int continueStage;
    public static int continueLives;
    public static int continueLevel;
    public static int lineCount;
    public static int roundCount;
    public static int hintIndex;
    public static int[] unlockProgress;
    public static int animationStep;
    public static int[][] tileMap;
    public static int[][] levelPatterns;
    public static int[] levelStars;
    public static boolean tutorialDone;
    public static boolean levelStarted;
    public static boolean introShown;
    public static boolean unlocking;
    public static boolean soundPlaying;
    public static boolean redrawAll;
    public static boolean scrolling;
    public static boolean timerRunning;
    public static boolean vibrating;
    public static boolean backlightOn;
    public static int[][] spawnPoints;
    public static Image[] bonusImages;
    // Menu rows by id: [0] kind (0 page, 1 action, 2 volume, 3 switch, 4 background), [2] child count
    // or value, [3] first word label of a switch, children from [4].
    private static byte[][] pauseMenuItems = {
            {0, 0, 4, 0, 3, 13, 4, 5}, {2, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, null,
            null, null, null, null, null, null, {0, 0, 3, 0, 1, 18, 21}, null, {1, 0, 0, 0}, null, null, {3, 0, 0, 22},
            null, null, {4, 0, 0, 0}
    };
    public static int pauseMenuWidth;
    public static Image titleImage;
    public static boolean netReady;
    public static Image enemyImage;
    public static int continueTime;
    public static int continueBonus;
    public static int startLevel;
    public int[] splashImageIds = {46};
    public short splashProgress = -1;
    public static int selectedLevel;
    public static int doneCount;
    /**
     * Same row format as pauseMenuItems. runMainMenu edits its entries in place before each
     * opening.
     */
    private static byte[][] mainMenuItems = {
            {0, 0, 5, 0, 34, 42, 6, 1, 14}, {0, 0, 5, 0, 8, 9, 33, 37, 21}, null, null, null, null,
            {0, 0, 2, 0, 12, 13}, null, {2, 0, 0, 0}, {3, 0, 0, 50}, null, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
            {1, 0, 0, 0}, {1, 0, 0, 0}, null, null, null, null, null, {4, 0, 0, 0}, {1, 0, 0, 0}, null, null,
            {0, 0, 1, 0, 22}, null, {1, 0, 0, 0}, {1, 0, 0, 0}, null, null, {1, 0, 0, 0}, null, {3, 0, 0, 51},
            {1, 0, 0, 0}, null, null, {3, 0, 0, 56}, {1, 0, 0, 0}, {1, 0, 0, 0}, null, {1, 0, 0, 0}, {1, 0, 0, 0},
            {1, 0, 0, 0}
    };
    public static Image fadeImage;
    public static Image imageSlot4;
    public static Image levelReward;
    public static int maxCredits;
    public static Image[] heroImages;
    public String[] orientationLines;
    public static boolean isPremium;
    private static int continueHeader;
    private static int optionsHeader;
    /**
     * Minimum frame time in ms for the play loop.
     */
    private static long frameBudget = 50;
    public static int menuBarOffset;
    public static boolean volumeOn;
    public static boolean continueAvailable;
    public static Image[] animationFrames;
    public boolean initialized;
    public static String[][] mainOptionLabels;
    public boolean hasSave;
    public boolean hasConfig;
    private static int shakes;
    public static Image gameSectionImage;
    private static long frameDuration;
    private static long frameTime;
    private static long frameTime2;
    private static long fadeFrameStart;
    private static long updateEndTime;
    private static long frameEndTime;
    private static long frameStartTime;
    public static int unlockTarget = 3;
    /**
     * Base name of the help text; '1' is appended when animPaused is set.
     */
    private static String helpListState = "h";
    /**
     * Background prefix for the list, help and about screens.
     */
    private static String listState = "lst";
    /**
     * Name passed to BitmapFont.load for the Hud font.
     */
    private static String imageCollection = "3";
    /**
     * Record name written with Draw.saveRecord and deleted from the main menu.
     */
    private static String recordCollection = "NLHCAT_rec";
    public static byte stage;
    public static boolean started;
    public static final int[] COS_TABLE = {};
    public static final int[] INV_SINE_TABLE = {};
    public static final int[] PALETTE_B = {};
    public static final int[] ANIMATION_DATA_KEY = {};
    public static int[] values;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean levelComplete;
    public static boolean bonusShown;
    public static boolean hintPending;
    public static boolean redrawNeeded;
    public static boolean[] slotFlags;
    public static boolean screenDirty;
    public static int[] buttonPressOffsets = new int[2];
    public static int themeSoundId;
    public static boolean pressed;
    public static boolean touching;
    public static boolean justPressed;
    public static boolean justReleased;
    public static boolean released;
    public static int pointerYOffset;
    public static long tapStartTime;
    public static long releaseTime;
    /**
     * Cached device check and alpha probe results: -1 unknown, 0 no, 1 yes.
     */
    public int nokiaS40Cache = -1;
    public int alphaSupportCache = -1;
    public static boolean shortPulsePending;
    public static boolean longPulsePending;
    /**
     * Area key that the orbiting particles were last set up around; paintParticles compares it to
     * decide on a re-init.
     */
    public static int lastPaintId;

/**
 * Adds amount to scoreValue, clamps it to scoreCap, then runs the side effects that depend on the
 * new total. Thresholds are checked on every call, but unlockItem ignores ids already unlocked, so
 * each fires once. Example: from 990, adding 15 gives 1005, which unlocks id 84.
 */
private static void addScore(int amount)
  {
    scoreValue += amount;
    if (scoreValue > scoreCap)
      scoreValue = scoreCap;
    // Fires once while isNewBestBannerVisible is false, when the score first passes a non-zero best; with
    // no best yet, nothing fires.
    if ((scoreValue > bestScore) && (bestScore > 0) && (!isNewBestBannerVisible))
    {
      playSound(6);
      isNewBestBannerVisible = true;
      newBestBannerTimer = bannerDuration;
      newBestBannerBounce = newBestBannerLimit;
      newBestBannerSlide = 0;
      spawnSprites(-1);
    }
    if (scoreValue >= 1000)
      unlockItem(84);
    if (scoreValue >= 1500)
      unlockItem(74);
    if (scoreValue >= 2500)
      unlockItem(130);
    if (scoreValue >= 7500)
      unlockItem(131);
    // Only one step per call: a jump from 590 to 1590 advances nextBonusScore from 600 to 1200 and
    // changes the background once, so the next call that sees a score of at least 1200 changes it
    // again.
    if ((cycleBackgrounds) && (scoreValue >= nextBonusScore))
    {
      nextBonusScore += 600;
      nextBackground();
    }
  }

  /**
   * Adds one life unless lifeCount is already at maxLives, and returns whether a life was added.
   */
  private static boolean tryAddLife()
  {
    if (lifeCount >= maxLives)
      return false;
    lifeCount += 1;
    return true;
  }

  /**
   * Maps a signed byte to 0..255; for example -1 becomes 255 and -128 becomes 128.
   */
  private static int toUnsignedByte(byte value)
  {
    int i = value;
    if (value < 0)
      i = 256 + value;
    return i;
  }

  // Returns {x, y} of the point at the given angle and radius around the origin.
  private static int[] rotatePoint(int originX, int originY, int angle, int radius)
  {
    int normAngle;
    // The angle is wrapped into 0..359 by whole turns. sinTable has 8 entries per degree, so the
    // index is angle << 3.
    for (normAngle = angle; normAngle < 0; normAngle += 360);
    for (;normAngle >= 360; normAngle -= 360);
    // Screen y grows downward, so the sine term is subtracted. The table is scaled by 32768, so >>
    // 15 yields pixels. Example: angle 90 and radius 10 read sinTable[720] = 32768, giving originY
    // - 10.
    int i = originY - (radius * sinTable[(normAngle << 3)]  >> 15);
    int cosAngle;
    // The cosine is read as the sine of angle + 90, wrapped back below 360.
    if ((cosAngle = normAngle + 90) >= 360)cosAngle -= 360;
    int j = originX + (radius * sinTable[(cosAngle << 3)]  >> 15);
    return new int[] { j, i };
  }

  /**
   * Runs when a round ends. It stores a beaten best score and, for scores of at least
   * recordThreshold, opens a modal prompt (screenState 16) that blocks the game thread until a key
   * or tap answers it.
   */
  private static void handleNewRecord()
  {
    if (scoreValue <= bestScore)
      return;
    bestScore = scoreValue;
    // The record is saved as soon as bestScore changes, whatever the prompt answer is.
    Draw.saveRecord("NLHCAT_rec");
    if (scoreValue < recordThreshold)
      return;
    recordPromptOpen = true;
    // The previous state is restored when the prompt closes, so the caller's screen comes back.
    byte savedState = screenState;
    keyAction = 0;
    Menu.selection = 0;
    resetInputState();
    recordPromptLines = new String[2][];
    recordPromptHeights = new int[2];
    // Both prompt texts are wrapped to the screen width minus a border on each side. A null wrap
    // leaves its height at 0, and the dialog skips that text.
    for (int i = 0; i < 2; i++)
    {
      recordPromptLines[i] = Draw.resources.wrapText(labelTable[11][i], fonts[bodyFontIndex], screenWidth - (borderWidth << 1), true);
      if (recordPromptLines[i] != null)
        recordPromptHeights[i] = (fonts[bodyFontIndex].getHeight() * recordPromptLines[i].length);
    }
    screenState = 16;
    // Modal loop: repaints about every 50 ms and reads keyAction, which keyPressed or the taps in
    // drawNewRecordDialog set. Exceptions are swallowed so the loop keeps going.
    while (screenState == 16)
    {
      try
      {
        NET_Lizard.canvas.repaintNow();
        switch (GameScreen.keyAction)
        {
        // A right-half tap in the dialog arrives as -7 and declines. A left-half tap arrives as -6
        // and accepts.
        case -7:
        case -4:
        case KEY_POUND:
        case KEY_NUM6:
          recordPromptAccepted = false;
          GameScreen.screenState = 0;
          GameScreen.keyAction = 0;
          break;
        case -6:
        case -5:
        case -3:
        case KEY_NUM4:
        case KEY_NUM5:
          recordPromptAccepted = true;
          GameScreen.screenState = 0;
          GameScreen.keyAction = 0;
          break;
        default:
          break;
        }
        Thread.sleep(50L);
      }
      catch (Exception localException)
      {
      }
    }
    // On accept, the list screen is shown, and it is shown again as long as Menu.mode stays 1.
    if (recordPromptAccepted)
      do
        showListScreen();
      while (Menu.mode == 1);
    screenState = savedState;
    recordPromptOpen = false;
  }

  /**
   * Clips to the intersection of rectangle x, y, width, height with the clip area. It returns
   * false, leaving the clip untouched, when the result is empty or off screen. Example: x -10, w
   * 30 against x 0, w 100 gives x 0, w 20.
   */
  private static boolean clipToRect(Graphics graphics, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    // Rejects a rectangle lying wholly off the full screen before clipping it to the given area.
    if ((x >= screenWidth) || (y >= screenHeight) || (x + width < 0) || (y + height < 0))
      return false;
    if (x < clipX)
    {
      width -= (clipX - x);
      x = clipX;
    }
    if (y < clipY)
    {
      height -= (clipY - y);
      y = clipY;
    }
    if (x + width > clipX + clipWidth)
      width = clipX + clipWidth - x;
    if (y + height > clipY + clipHeight)
      height = clipY + clipHeight - y;
    if ((width <= 0) || (height <= 0))
      return false;
    graphics.setClip(x, y, width, height);
    return true;
  }

  /**
   * Equal chars match. With ignoreCase, ASCII letters and the Cyrillic block from U+0410 to U+044F
   * also match their other case by the same offset from the first letter; for example 'Q' and 'q'
   * both sit 16 past 'A' and 'a'. Other letters match only exactly.
   */
  private static boolean charsMatch(char first, char second, boolean ignoreCase)
  {
    if (first == second)
      return true;
    if (ignoreCase)
    {
      if ((first >= 'A') && (first <= 'Z') && (second >= 'a') && (second <= 'z') && (first - 'A' == second - 'a'))
        return true;
      if ((first >= 'a') && (first <= 'z') && (second >= 'A') && (second <= 'Z') && (first - 'a' == second - 'A'))
        return true;
      if ((first >= '\u0410') && (first <= '\u042f') && (second >= '\u0430') && (second <= '\u044f') && (first - '\u0410' == second - '\u0430'))
        return true;
      if ((first >= '\u0430') && (first <= '\u044f') && (second >= '\u0410') && (second <= '\u042f') && (first - '\u0430' == second - '\u0410'))
        return true;
    }
    return false;
  }

  /**
   * Starts burst animations on layers 6 to 10 at random spots. A negative spawnKind starts a new
   * batch whose size comes from Draw.random(3, 5) and gives each burst 5 repeats. A slot index
   * restarts that slot only while its timer is positive, using up one repeat.
   */
  private static void spawnSprites(int spawnKind)
  {
    int j = screenWidth >> 3;
    if (burstXs == null)
    {
      burstXs = new int[5];
      burstYs = new int[5];
    }
    if (spawnTimers == null)
      spawnTimers = new int[5];
    int i = 0;
    if (spawnKind < 0)
    {
      i = Draw.random(3, 5);
      for (int n = 0; n < i; n++)
        spawnTimers[n] = 5;
    }
    else if (spawnTimers[spawnKind] > 0)
    {
      spawnTimers[spawnKind] -= 1;
    }
    else
    {
      return;
    }
    // k up to spawnKind becomes the range of slots to start: slot k alone for a repeat, or 0..i-1
    // for a new batch. Example: spawnKind -1 with i 4 starts slots 0 to 3.
    int k = spawnKind >= 0 ? spawnKind : 0;
    spawnKind = spawnKind >= 0 ? k + 1 : i;
    playSound(5);
    for (i = k; i < spawnKind; i++)
    {
      // Positions keep an eighth of the width clear on each side and stay between hudTop and the
      // bottom bar.
      burstXs[i] = Draw.random(j, screenWidth - j);
      burstYs[i] = Draw.random(hudTop, screenHeight - bottomBarHeight);
      // Pattern 24 ends in updateAnimations with a call back here for the layer's slot, which
      // chains the repeats until the timer runs out.
      setAnimation(6 + i, 24);
    }
  }

  /**
   * Lazily creates bonusState and records the largest width and height among the bonusKinds
   * sprites. spawnPickup uses these maxima to place flyers just off screen.
   */
  private static void computeItemLimits()
  {
    // bonusState serves as a done marker that releaseImages clears; the maxima are never reset, so
    // they only grow.
    if (bonusState != null)
      return;
    bonusState = new int[4];
    for (int i = 0; i < bonusKinds.length; i++)
    {
      if (maxBonusWidth < frameWidths[bonusKinds[i]])
        maxBonusWidth = frameWidths[bonusKinds[i]];
      if (maxBonusHeight < frameHeights[bonusKinds[i]])
        maxBonusHeight = frameHeights[bonusKinds[i]];
    }
  }

  /**
   * Loads one sprite sheet of a group, reacting to OutOfMemoryError by freeing other images and
   * trying again. Sheets that only work together are dropped as a set. It serves the on-demand
   * part of levelLayouts.
   */
  private static void loadSpriteWithRetry(int spriteGroup, int frameIndex)
  {
    if (frameImages == null)
      frameImages = new Image[frameSlots];
    // In low memory, group 2 loads nothing through this path except sheet 8.
    if ((lowMemory) && (spriteGroup == 2) && (frameIndex != 8))
      return;
    switch (spriteGroup)
    {
    case 1:
    case 10:
      switch (frameIndex)
      {
      // Sheet 9 is loaded only when sheet 0 is present; otherwise both are cleared, so groups 1
      // and 10 hold both or neither.
      case 9:
        if (frameImages[0] == null)
        {
          frameImages[0] = (frameImages[9] = null);
          return;
        }
        break;
      default:
        break;
      }
      break;
    case 2:
      switch (frameIndex)
      {
      // Sheets 29 and 30 are loaded only when 28 is present, because cellSpriteIndex needs all
      // three.
      case 29:
      case 30:
        if (frameImages[28] == null)
        {
          frameImages[28] = (frameImages[29] = (frameImages[30] = null));
          return;
        }
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    String framePrefix = Draw.decode(animationDataKey);
    try
    {
      // The path is the decoded prefix, the sheet index, then the decoded lo-res suffix.
      frameImages[frameIndex] = Draw.loadImage(framePrefix + frameIndex + Draw.decode(loResSuffix));
      System.out.println("spr_f_" + frameIndex);
      return;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // Free cached images and retry, or drop the related sprite group
      switch (spriteGroup)
      {
      case 1:
      case 10:
        if ((frameIndex != 0) && (frameIndex != 9))
          break;
        frameImages[0] = (frameImages[9] = null);
        return;
      case 2:
        // Each branch frees one more cached image and recurses. The recursion ends because each
        // freed field stays null, and once nothing is left the set is dropped.
        if (background != null)
        {
          background = null;
          loadSpriteWithRetry(spriteGroup, frameIndex);
          return;
        }
        if (cloudImages != null)
        {
          for (int j = 0; j < cloudImages.length; j++)
          {
            if (cloudImages[j] != null)
            {
              cloudImages[j] = null;
              loadSpriteWithRetry(spriteGroup, frameIndex);
              return;
            }
          }
        }
        if (fonts[altFont].image != null)
        {
          fonts[altFont].image = null;
          loadSpriteWithRetry(spriteGroup, frameIndex);
          return;
        }
        switch (frameIndex)
        {
        case 28:
        case 29:
        case 30:
          frameImages[28] = (frameImages[29] = (frameImages[30] = null));
          return;
        default:
          return;
        }
      default:
        break;
      }
      return;
    }
  }

  /**
   * Loads one sheet without any memory recovery; any exception leaves the slot as it was. Some
   * groups chain on to the next sheet.
   */
  private static void loadSpriteSimple(int spriteGroup, int frameIndex)
  {
    if (frameImages == null)
      frameImages = new Image[frameSlots];
    String framePrefix = Draw.decode(animationDataKey);
    try
    {
      frameImages[frameIndex] = Draw.loadImage(framePrefix + frameIndex + Draw.decode(loResSuffix));
      System.out.println("spr_n_" + frameIndex);
    }
    catch (Exception localException)
    {
    }
    // For group 9, sheets 15 and 21 also load 16 and 22. Group 10 also loads 19 after 18. The
    // chained call loads even when the next sheet is already loaded.
    switch (spriteGroup)
    {
    case 9:
      switch (frameIndex)
      {
      case 15:
      case 21:
        loadSpriteSimple(spriteGroup, frameIndex + 1);
      }
      break;
    case 10:
      switch (frameIndex)
      {
      case 15:
      case 18:
      case 21:
        loadSpriteSimple(spriteGroup, frameIndex + 1);
      }
      break;
    }
  }

  /**
   * Fills particle slots with random start values around a rectangle. paintParticles calls it
   * before anything is drawn for a new request.
   */
  private static void initParticles(int areaX, int areaY, int areaWidth, int areaHeight, boolean all)
  {
    boolean needsInit = false;
    if (particles == null)
    {
      particles = new int[16][12];
      needsInit = true;
    }
    int j = 0;
    // When all is set, slots 0..particleCount-1 are refilled. Otherwise only slots
    // particleCount..15 are filled, and only when the array is new or that slot has [0] <= 0.
    if (!all)
      j = particleCount;
    if (particles[j][0] <= 0)
      needsInit = true;
    if ((!all) && (!needsInit))
      return;
    // areaX and areaY are the top-left corner; adding half the size moves them to the
    // centre.
    int halfWidth = areaWidth >> 1;
    int halfHeight = areaHeight >> 1;
    areaX += halfWidth;
    areaY += halfHeight;
    // The orbit radius is 7/16 of the area height, e.g. 14 for height 32, and the inner radius is
    // a quarter of that, at least 1.
    int particleSize = areaHeight * 7 >> 4;
    for (int i = j; (i < particles.length) && ((i < particleCount) || ((needsInit) && (!all))); i++)
    {
      int[] particleData;
      (particleData = particles[i])[0] = 0;
      if (glowImages != null)
        particleData[0] = Draw.random(0, glowImages.length - 1);
      // random.nextInt() % halfWidth lies in -(halfWidth-1)..halfWidth-1, which keeps the particle inside the rectangle
      // around its centre. Width and height must be at least 2, or the modulo by zero throws.
      particleData[1] = (areaX + random.nextInt() % halfWidth);
      particleData[2] = (areaY + random.nextInt() % halfHeight);
      particleData[3] = particleSize;
      particleData[4] = (particleSize >> 2);
      if (particleData[4] < 1)
        particleData[4] = 1;
      // [5] and [6] are random angles from 0 to 359. [7] turns the particle by 6 to 15 degrees per
      // paint, in a random direction.
      particleData[5] = Math.abs(random.nextInt() % 360);
      particleData[6] = Math.abs(random.nextInt() % 360);
      particleData[7] = (6 + Math.abs(random.nextInt() % 10));
      if (Math.abs(random.nextInt() % 100) < 50)
        particleData[7] = (-particleData[7]);
      particleData[8] = 0;
      particleData[9] = 0;
      particleData[10] = 0;
      // [10] is left at 1, which is the shrinking mode in paintParticles.
      particleData[10] = 1;
      if (i < particleCount)
        continue;
      // Extra particles scattered over the whole screen
      particleData[3] = 1;
      particleData[4] = 1;
      particleData[5] = 0;
      // Extra particles turn faster, 10 to 13 degrees per paint, again with a random direction.
      particleData[7] = (10 + Math.abs(random.nextInt() % 4));
      if (Math.abs(random.nextInt() % 100) < 50)
        particleData[7] = (-particleData[7]);
      particleData[8] = (random.nextInt() % 2);
      particleData[9] = (-2 - Math.abs(random.nextInt() % 4));
      // They start anywhere within half a screen of the centre. Their drift is redrawn from -2..2
      // on each axis, up to 16 times, until it is not zero on both.
      particleData[1] = ((screenWidth >> 1) + random.nextInt() % (screenWidth >> 1));
      particleData[2] = ((screenHeight >> 1) + random.nextInt() % (screenHeight >> 1));
      particleData[3] = 1;
      particleData[4] = 1;
      particleData[10] = 1;
      int tries = 0;
      do
      {
        particleData[8] = (random.nextInt() % 3);
        particleData[9] = (random.nextInt() % 3);
      }
      while ((particleData[8] == 0) && (particleData[9] == 0) && (++tries < 16));
    }
  }

  /**
   * Builds sinTable and invSineTable once from the 'sin' resource. The resource holds 720
   * big-endian 16-bit samples from 0 up to but not including 90 degrees, and 65536 is added for 90
   * degrees. Each sample is halved with rounding, so 1.0 becomes 32768.
   */
  private static void initSineTables()
  {
    if (sineTablesBuilt)
      return;
    sineTablesBuilt = true;
    byte[] sineBytes = Draw.resources.read("sin", -1);
    int[] quarterWave = new int[721];
    int j = 0;
    for (int i = 0; i < 720; i++)
    {
      quarterWave[i] = (256 * toUnsignedByte(sineBytes[j]) + toUnsignedByte(sineBytes[(j + 1)]));
      j += 2;
    }
    quarterWave[720] = 65536;
    for (int i = 0; i < quarterWave.length; i++)
    {
      if (quarterWave[i] >= 0)
        quarterWave[i] += 1;
      else
        quarterWave[i] -= 1;
      quarterWave[i] >>= 1;
    }
    // Both full tables cover 360 degrees at 8 entries per degree.
    sinTable = new int[2880];
    invSineTable = new int[2880];
    // Build the full period by mirroring the stored quarter wave
    int k = 0;
    for (int i = 0; i < 720; i++)
    {
      sinTable[i] = quarterWave[k];
      k++;
    }
    int limit = Integer.MAX_VALUE;
    // k ends at 720 after the first quarter, so the second quarter reads samples 720 down to 1 and
    // the peak 32768 lands at index 720.
    for (int i = 720; i < 1440; i++)
    {
      sinTable[i] = quarterWave[k];
      k--;
    }
    for (int i = 1440; i < 2160; i++)
    {
      sinTable[i] = (-quarterWave[k]);
      k++;
    }
    for (int i = 2160; i < 2880; i++)
    {
      sinTable[i] = (-quarterWave[k]);
      k--;
    }
    // invSineTable holds 2^31 / sine, rounded, which is the reciprocal in 16.16 fixed point
    // because the sine is scaled by 2^15. Example: 32768 gives 65536, which is 1.0. A zero sine
    // stores 524288 instead.
    for (int i = 0; i < sinTable.length; i++)
    {
      long inverse;
      if (sinTable[i] == 0)
        inverse = 524288L;
      else
        inverse = (2147483648L + (Math.abs(sinTable[i]) >> 1)) / sinTable[i];
      if (inverse > limit)
        inverse = limit;
      if (inverse < -limit)
        inverse = -limit;
      invSineTable[i] = ((int)inverse);
    }
  }

  /**
   * Uses one miss slot and bounces the slot just used, by 2 px for layoutClass 0 and 5 px
   * otherwise.
   */
  private static void useCredit()
  {
    if (missSlotsLeft <= 0)
      return;
    missSlotsLeft -= 1;
    int i = 5;
    switch (layoutClass)
    {
    case 0:
      i = 2;
    }
    // After the decrement, this fills missSlotBounces from index 0 upward. With missSlotCount 4 and
    // missSlotsLeft 4, successive calls write indices 0, 1, 2, 3. missSlotsLeft must not exceed missSlotCount.
    missSlotBounces[missSlotCount - missSlotsLeft - 1] = i;
  }

  /**
   * Removes a child id from a menu row in the format described at pauseMenuItems. The search
   * starts at index 4, and the child count in [2] drops by one. If the id occurs twice, the last
   * one goes; if it is absent, the same array is returned.
   */
  private static byte[] removeByteFromArray(byte[] source, int target)
  {
    int targetIndex = -1;
    for (int i = 4; i < source.length; i++)
      if (source[i] == target)
        targetIndex = i;
    if (targetIndex == -1)
      return source;
    byte[] result = new byte[source.length - 1];
    System.arraycopy(source, 0, result, 0, targetIndex);
    result[2] = (byte)(result[2] - 1);
    System.arraycopy(source, targetIndex + 1, result, targetIndex, result.length - targetIndex);
    return result;
  }

  /**
   * Takes a life if any remain. It returns false at 0 lives, which applyResult treats as the fatal
   * catch.
   */
  private static boolean tryLoseLife()
  {
    if (lifeCount <= 0)
      return false;
    lifeCount -= 1;
    if (lifeCount < 0)
      lifeCount = 0;
    return true;
  }

  /**
   * Sleeps for the time left until targetTime; an interrupted sleep just ends early.
   */
  private static void sleepUntil(long targetTime, long currentTime)
  {
    if (currentTime < targetTime)
      try
      {
        Thread.sleep(targetTime - currentTime);
      }
      catch (Exception localException)
      {
      }
  }

  /**
   * Clears the best score, elapsedMillis and the best per-round counts when the records are
   * deleted from the main menu.
   */
  private static void resetCounters()
  {
    // With bestScore at 0, the new-record trigger in addScore stays off.
    bestScore = 0;
    elapsedMillis = 0L;
    bestRoundKind1Catches = 0;
    bestRoundKind10Catches = 0;
  }

  /**
   * Drops screen images and state that the next screen rebuilds. Clearing bonusState also lets
   * computeItemLimits run again.
   */
  private static void releaseImages()
  {
    animationState = null;
    digitStrip = null;
    cellData = null;
    logoImage = null;
    bonusState = null;
    barImage = null;
    banner = null;
    bonusState = null;
    iconAnimFrames = null;
    buttonImages = null;
    cloudImages = null;
    cloudData = null;
  }

  /**
   * Draws the unlock list screen (state 9): a title button, the unlocked count, a scroll bar, rows
   * of icons and names, and a description box for the selected row. It also reads pointer state
   * for drag scrolling, tap selection and a horizontal drag of the description text.
   */
  private static void renderScrollList(Graphics graphics)
  {
    byte listFont = fonts[altFont].image != null ? altFont : bodyFontIndex;
    int i;
    // The title height is the larger of the font height and the height of sprite 48.
    if ((i = fonts[listFont].getHeight()) < frameHeights[48])
      i = frameHeights[48];
    int j = fonts[listFont].stringWidth(achievementNames[0][0]) + (borderWidth << 1);
    int k = centerX;
    int titleY = i >> 1;
    fillBackground(graphics, 2963844);
    drawGlowParticles(graphics);
    drawActionButton(graphics, k, titleY, j, i, false);
    fonts[fontIndex].drawString(graphics, achievementNames[0][0], k, titleY, Graphics.HCENTER | Graphics.VCENTER);
    int unlockedCount = 0;
    // Entry 0 is not counted. The count is shown only when layoutClass is not 0 or 1.
    for (int flagIndex = 1; flagIndex < unlockFlags.length; flagIndex++)
      if (unlockFlags[flagIndex] > 0)
        unlockedCount++;
    switch (layoutClass)
    {
    case 0:
    case 1:
      break;
    default:
      fonts[listFont].drawString(graphics, new StringBuffer().append(unlockedCount).append("/").append(unlockFlags.length - 1).toString(), screenWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);
    }
    int scrollbarWidth = 4;
    // The scroll bar column is at least 4 px wide and widens to the corner image width.
    if ((Draw.cornerImages != null) && (Draw.cornerImages[0] != null) && (4 < Draw.cornerImages[0].getWidth()))
      scrollbarWidth = Draw.cornerImages[0].getWidth();
    int scrollbarLeft = screenWidth - scrollbarWidth;
    Draw.drawSideButton(graphics, 0, scrollbarLeft + (scrollbarWidth >> 1), listTop + Draw.sideMargin, Draw.buttonWidth, Draw.buttonHeight, false);
    Draw.drawSideButton(graphics, 1, scrollbarLeft + (scrollbarWidth >> 1), listTop + listHeight - Draw.sideMargin, Draw.buttonWidth, Draw.buttonHeight, false);
    int trackHeight = listHeight;
    int trackTop = listTop;
    if ((Draw.cornerImages != null) && (Draw.cornerImages[0] != null))
    {
      trackHeight -= (Draw.sideMargin + 2 << 1);
      trackTop += (Draw.sideMargin + 2);
    }
    int thumbHeight;
    // The thumb is a quarter of the track height, at least 1 px.
    if ((thumbHeight = trackHeight >> 2) < 1)
      thumbHeight = 1;
    // Scrollbar thumb
    int thumbY = trackTop + listScrollRow * (trackHeight - thumbHeight) / (listItemCount - listVisibleRows);
    int thumbX = scrollbarLeft + (scrollbarWidth >> 1) - 2;
    graphics.setColor(16777215);
    graphics.fillRect(thumbX, thumbY + 1, 1, thumbHeight - 2);
    graphics.fillRect(thumbX + 1, thumbY, 1, thumbHeight);
    graphics.setColor(13431295);
    graphics.fillRect(thumbX + 2, thumbY, 1, thumbHeight);
    graphics.setColor(10085119);
    graphics.fillRect(thumbX + 3, thumbY + 1, 1, thumbHeight - 2);
    // While the pointer drags inside the list, dragOffset follows it, clamped so the list cannot
    // be pulled past its first or its last row.
    if (isDragIn(0, listTop, screenWidth, listHeight))
    {
      // On the first drag frame, the row under the press point becomes the selection.
      if (dragOffset == 0)
        listSelectedRow = ((dragStartY - listTop) / listRowHeight);
      dragOffset = (pointerY - dragStartY);
      int pullDownLimit = listScrollRow * listRowHeight;
      int pullUpLimit = (listItemCount - listScrollRow) * listRowHeight;
      if (dragOffset > pullDownLimit)
        dragOffset = pullDownLimit;
      if (dragOffset < -pullUpLimit + listHeight)
        dragOffset = (-pullUpLimit + listHeight);
    }
    else
    {
      // On release, the stored offset becomes whole rows of scroll, truncated toward zero, clamped
      // to 0..listItemCount-listVisibleRows. The selection moves back by the same rows inside the
      // visible range. Example: a stored 45 with 20 px rows scrolls 2 rows.
      if (dragOffset != 0)
      {
        int rowsMoved = dragOffset / listRowHeight;
        listScrollRow += rowsMoved;
        if (listScrollRow < 0)
          listScrollRow = 0;
        if (listScrollRow > listItemCount - listVisibleRows)
          listScrollRow = (listItemCount - listVisibleRows);
        listSelectedRow -= rowsMoved;
        if (listSelectedRow < 0)
          listSelectedRow = 0;
        if (listSelectedRow >= listVisibleRows)
          listSelectedRow = (listVisibleRows - 1);
      }
      dragOffset = 0;
    }
    int scrollRow = listScrollRow;
    int selectedItem = 1;
    int selectedLocked = 1;
    int halfRowHeight = listRowHeight >> 1;
    int rowY = listTop + halfRowHeight;
    // y of row 0: one row step above the top per scrolled row, plus the live drag.
    for (int row = 0; row < scrollRow; row++)
      rowY -= listRowStep;
    rowY += dragOffset;
    graphics.setClip(0, listTop, screenWidth, listHeight);
    // Every row is walked. Rows wholly outside the list are skipped, and the clip trims the
    // partial ones.
    for (int row = 0; row < listItemCount; row++, rowY += listRowHeight)
    {
      if ((rowY + halfRowHeight < listTop) || (rowY - halfRowHeight > listTop + listHeight))
        continue;
      // Items start at index 1; entry 0 of achievementNames holds the title.
      int itemIndex = row + 1;
      int lockedFlag;
      // All locked items (flag 0) share the icon at achievementIds[0].
      int iconSprite = (lockedFlag = unlockFlags[itemIndex] == 0 ? 1 : 0) != 0 ? achievementIds[0] : achievementIds[itemIndex];
      // listSelectedRow counts from the first visible row, so the absolute row is listSelectedRow
      // + scrollRow.
      if (row == listSelectedRow + scrollRow)
      {
        selectedItem = itemIndex;
        selectedLocked = lockedFlag;
        drawTile(graphics, 0, rowY - (listRowHeight >> 1), screenWidth, listRowHeight, 16777215, 128);
      }
      // If the icon's sheet is not loaded, sheets 15 and 21 fall back to a sprite 11 or 4 indices
      // further on.
      if (frameImages[frameLayers[iconSprite]] == null)
        if (frameLayers[iconSprite] == 15)
          iconSprite += 11;
        else if (frameLayers[iconSprite] == 21)
          iconSprite += 4;
      drawSprite(graphics, iconSprite, listLeft + (listIconWidth >> 1) - (frameWidths[iconSprite] >> 1), rowY - (frameHeights[iconSprite] >> 1));
      int textX = listLeft + listIconWidth + listTextGap;
      int textY = rowY;
      switch (layoutClass)
      {
      case 0:
      case 1:
        int fontHeight = fonts[listFont].getHeight();
        Draw.drawItemRow(graphics, fonts[listFont], achievementNames[itemIndex][0], textX, textY - (fontHeight >> 1), listTextWidth - 10, itemRowHeight, row == listSelectedRow + scrollRow, textX, textY - (fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
        break;
      default:
        fonts[listFont].drawString(graphics, achievementNames[itemIndex][0], textX, textY, Graphics.LEFT | Graphics.VCENTER);
      }
      // A tap inside both the row and the list, with under 10 px of drag, selects the row and sets
      // mediumPulsePending.
      if ((!isTapIn(0, rowY - (listRowHeight >> 1), screenWidth, listRowHeight)) || (!isTapIn(0, listTop, screenWidth, listHeight)) || (Draw.abs(pointerY - dragStartY) >= 10))
        continue;
      listSelectedRow = (row - scrollRow);
      resetScroll();
      mediumPulsePending = true;
    }
    // After drawing, dragOffset is stored with the opposite sign, so the release branch above
    // scrolls toward the rows that were pulled into view.
    if (isDragIn(0, listTop, screenWidth, listHeight))
      dragOffset = (dragStartY - pointerY);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int boxTop = screenHeight - descriptionHeight;
    graphics.setColor(16777215);
    graphics.fillRect(0, boxTop, screenWidth, descriptionHeight);
    drawTiledStrip(graphics, 0, boxTop, screenWidth);
    // Unlocked items show column 1 of their name row. Locked items show column 2, a label and
    // their current progress from valueText.
    int textColumn = selectedLocked != 0 ? 2 : 1;
    String descriptionText = achievementNames[selectedItem][textColumn];
    if (textColumn == 2)
      descriptionText = new StringBuffer().append(descriptionText).append(". ").append(labelTable[14][0]).append(" ").append(valueText(selectedItem)).toString();
    // The box leaves room for the right soft key plus a quarter of its width.
    int boxWidth = screenWidth - (softKeyWidth >> 2) - softKeyWidth;
    int listBottom = listTop + listHeight;
    // A horizontal drag anywhere below the list scrolls the description text.
    if (isDragIn(0, listBottom, screenWidth, screenHeight - listBottom))
    {
      // textScrollStart keeps Draw.scrollOffset from the start of the drag; releasing clears both.
      if (textDragDelta == 0)
        textScrollStart = Draw.scrollOffset;
      textDragDelta = (dragStartX - touchX);
      Draw.scrollOffset = (textScrollStart + textDragDelta);
    }
    else if ((textDragDelta != 0) || (textScrollStart != 0))
    {
      textScrollStart = 0;
      textDragDelta = 0;
    }
    // The last argument is true only while no text drag is in progress.
    Draw.drawTextBox(graphics, fonts[bodyFontIndex], descriptionText, 0, boxTop, boxWidth, descriptionHeight, true, boxWidth >> 1, boxTop + (descriptionHeight >> 1) - (fonts[bodyFontIndex].getHeight() >> 1), Graphics.TOP | Graphics.HCENTER, textDragDelta == 0);
    drawSideButtons(graphics, -1, 54);
  }

  /**
   * Draws an animation layer's current frame: the pattern's first composite plus the frame index.
   * Layers with pattern 0 draw nothing.
   */
  private static void drawAnimationSlot(Graphics graphics, int layer, int x, int y)
  {
    int i;
    if ((i = animationState[layer][0]) == 0)
      return;
    drawCompositeSprite(graphics, patternTable[i][0] + animationState[layer][1], x, y);
  }

	/**
	 * Draws a composite from compositeParts. Each triple is an x offset, a y offset (up is
	 * positive) and a sprite index; 0 and 255 mark empty parts.
	 */
	private static void drawCompositeSprite(Graphics graphics, int spriteIndex, int x, int y) {
		if (compositeParts == null)
			return;

		boolean altMode = false;
		int altColor = 0;
		int sx;
		int sy;

		int minColor = flickerSpriteBase;
		// maxColor is the last value of a range of flickerSpriteCount colour sprites starting at flickerSpriteBase, e.g.
		// base 10 and range 4 give 10 to 13.
		int maxColor = (flickerSpriteBase + flickerSpriteCount) - 1;

		// Sprites in this range flicker with random colours and get a second copy at twice the offset
		if (patternTable[24][0] <= spriteIndex && patternTable[24][0] + patternTable[24][1] > spriteIndex) {
			altMode = true;
		}

		int[] parts = compositeParts[spriteIndex];
		int pos = 0;
		for (int len = parts.length; pos < len;) {
			sx = parts[pos++];
			sy = parts[pos++];
			int color;
			// In alt mode, each part is drawn twice with random sprite indices from the flicker
			// range, once at double offset and once at the plain offset, instead of its own
			// sprite.
			if ((color = parts[pos++]) != 255 && color != 0) {
				if (altMode) {
					int colorA = Draw.random(minColor, maxColor);
					altColor = Draw.random(minColor, maxColor);
					drawSprite(graphics, altMode ? colorA : color, x + (sx << 1), y - (sy << 1));
				}
				drawSprite(graphics, altMode ? altColor : color, x + sx, y - sy);
			}
		}
	}

	/**
	 * Draws each non-empty cell at its lane x plus the lateral offset [5] and at y [4]. Cells in
	 * flight add their flight offset.
	 */
	private static void drawCells(Graphics graphics) {
		if (cellData == null)
			return;

		if (inMenu)
			return;

		for (int cell = 0; cell < cellCount; cell++) {
			if (cellData[cell][0] != 0) {
				int x = cellData[cell][3] + cellData[cell][5];
				int y = cellData[cell][4];

				if (cellData[cell][7] > 0) {
					x += Draw.toInt(cellData[cell][8]);
					y += Draw.toInt(cellData[cell][9]);
				}
				drawCompositeSprite(graphics, cellSpriteIndex(cellData[cell]), x, y);
			}
		}
	}

	/**
	 * Each cloud row repeats its image across the screen from its x every [4] pixels. Rows whose
	 * image is missing are skipped, and with them the zero step.
	 */
	private static void drawClouds(Graphics graphics) {
		if (cloudData != null && cloudImages != null) {
			for (int bannerIndex = 0; bannerIndex < cloudImageCount; bannerIndex++) {
				int[] banner = cloudData[bannerIndex];
				if (cloudImages[banner[0]] != null) {
					int x = Draw.toInt(banner[1]);
					int y = banner[2];
					int step = banner[4];

					while (x < screenWidth) {
						graphics.drawImage(cloudImages[banner[0]], x, y, Graphics.LEFT | Graphics.VCENTER);
						x += step;
					}
				}
			}
		}
	}

	/**
	 * Tiles backdropImage along a row from startX to endX, clipped to one image height above y.
	 * The caller's clip is restored afterwards.
	 */
	public static void drawTiledStrip(Graphics graphics, int startX, int y, int endX) {
		if (backdropImage == null) {
			return;
		}

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int width = backdropImage.getWidth();
		int height = backdropImage.getHeight();
		graphics.setClip(startX, y - height, endX - startX, height);

		while (startX < endX) {
			// Anchored at its bottom-left corner, so y is the strip's bottom edge.
			graphics.drawImage(backdropImage, startX, y, Graphics.BOTTOM | Graphics.LEFT);
			startX += width;
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws text leftward so its last character ends at x, and returns the left edge reached. With
	 * the digit strip loaded, each character is cut from the strip through a one-cell clip;
	 * otherwise the font draws each character with a 2 px gap.
	 */
	private static int drawRightAlignedText(Graphics graphics, String text, int x, int y) {
		byte fontIdx = fonts[altFont].image != null ? altFont : bodyFontIndex;
		if (digitStrip != null) {
			// Strip digits are drawn with their top at y minus digitHeight.
			y -= digitHeight;
		}

		for (int k = text.length() - 1; k >= 0; k--) {
			if (digitStrip == null) {
				char ch = text.charAt(k);
				x -= fonts[fontIdx].drawChar(graphics, ch, x, y, Graphics.RIGHT | Graphics.VCENTER);
				x -= 2;
			} else {
				x -= digitWidth;
				char ch;
				// '/' maps to cell 11 because '/' - '0' is -1 and 12 is added. ':' is 10 past '0',
				// so it takes cell 10.
				int digit = (ch = text.charAt(k)) - '0';
				if (ch == '/') {
					digit += 12;
				}

				graphics.setClip(x, y, digitWidth, digitHeight);
				if (digit >= 0 && digit < digitOffsets.length) {
					graphics.drawImage(digitStrip, x - digitOffsets[digit], y, Graphics.LEFT | Graphics.TOP);
				} else if (ch == ':') {
					fonts[fontIdx].drawString(graphics, ":", x + (digitWidth >> 1), y + digitHeight,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		// The clip is reset to the full screen, not to the caller's clip.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		return x;
	}

	/**
	 * Paints the notice screen (state 12) once, restores the state, and blocks for 2.5 s so the
	 * notice stays visible.
	 */
	private static void showRecordsDeletedNotice() {
		byte savedState = screenState;
		screenState = 12;
		NET_Lizard.canvas.repaintNow();
		screenState = savedState;

		try {
			Thread.sleep(2500L);
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Draws the flyer burst on layer 5 and the five score bursts on layers 6 to 10.
	 */
	private static void drawSparkles(Graphics graphics) {
		if (inMenu) {
			return;
		}

		if (bonusBurstXs != null && bonusBurstYs != null) {
			for (int i = 0; i < 1; i++) {
				drawAnimationSlot(graphics, 5, bonusBurstXs[0], bonusBurstYs[0]);
			}
		}

		if (burstXs != null && burstYs != null) {
			// burstXs and burstYs need at least five entries, for layers 6 to 10.
			for (int i = 0; i < 5; i++) {
				drawAnimationSlot(graphics, 6 + i, burstXs[i], burstYs[i]);
			}
		}
	}

	/**
	 * Draws the play screen back to front: background and clouds, then (unless the pause menu is
	 * up) the flyer, bursts, character, cells, HUD, hint, banners and finally the results overlay,
	 * which covers the rest.
	 */
	private static void drawGameScene(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		fillBackground(graphics, 9817855);
		drawClouds(graphics);
		if (inPauseMenu) {
			return;
		}

		drawAnimatedIcon(graphics);
		drawSparkles(graphics);
		drawCharacter(graphics);
		drawCells(graphics);
		drawScorePanel(graphics);
		drawTutorialAlert(graphics);
		drawStateLabel(graphics);
		drawScoreBanner(graphics);
		drawUnlockBanner(graphics);
		drawNewRecordBanner(graphics);
		// On the results overlay a tap anywhere acts as key 5. Button taps handled later in
		// drawScoreList overwrite this keyAction.
		if (inMenu && isTapIn(0, 0, screenWidth, screenHeight)) {
			keyAction = KEY_NUM5;
			shortPulsePending = true;
		}

		drawScoreList(graphics);
	}

	/**
	 * Paints the two particle sets for menu screens: first the extra drifting particles, then the
	 * orbiting ones in a band across the middle of the screen.
	 */
	public static void drawGlowParticles(Graphics graphics) {
		if (glowImages == null) {
			return;
		}

		// Exceptions are swallowed so a particle fault cannot stop the frame.
		try {
			paintParticles(graphics, screenWidth >> 2, screenHeight, screenWidth >> 1, screenHeight >> 4, false);
			int y;
			// The band is three quarters of the width and an eighth of the height, centred on the
			// middle. Its top doubles as the key that paintParticles compares.
			if ((y = screenHeight >> 1) >= 0) {
				int w = (screenWidth * 3) >> 2;
				int x = (screenWidth >> 1) - (w >> 1);
				int h = screenHeight >> 3;
				paintAllParticles(graphics, x, y - (h >> 1), w, h);
			}

			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Shows the logo, or label 15 without a logo, centred below hudTop while the start countdown
	 * runs.
	 */
	private static void drawStateLabel(Graphics graphics) {
		if (inMenu) {
			return;
		}

		if (startCountdown <= 0 || startCountdown == 16) {
			return;
		}

		// Values 16, 14, 13, 10 and 9 hide it, so as the countdown steps down one per tick the
		// label blinks.
		switch (startCountdown) {
		case 9:
		case 10:
		case 13:
		case 14:
			return;
		}

		int cxLocal = centerX;
		int yLocal = hudTop + ((screenHeight - hudTop) >> 1);
		if (logoImage != null) {
			graphics.drawImage(logoImage, cxLocal, yLocal, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			fonts[bodyFontIndex].drawString(graphics, labelTable[15][0], cxLocal, yLocal, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Draws the player figure: the back image or light rings at hudTop, shifted by the vertical
	 * tween or the swing, then animation layer 1, the catch bars, and layers 2 to 4 offset by
	 * tileRowOffset.
	 */
	public static void drawCharacter(Graphics graphics) {
		if (inMenu) {
			return;
		}

		if (screenState == 10) {
			if (layoutClass == 0) {
				return;
			}

			// At 320x240 the HUD is suppressed in state 1, and in state 10 it is also suppressed
			// whenever layoutClass is 0.
			if (screenWidth == 320 && screenHeight == 240) {
				return;
			}
		}

		if (screenState == 1 && screenWidth == 320 && screenHeight == 240) {
			return;
		}

		int cxLocal = centerX;
		int top = hudTop;
		graphics.setClip(0, 0, screenWidth, screenHeight);

		boolean drawBack = true;
		// During the fall, once barOffset passes 2, the back image is hidden.
		if (running && isBusy() && barOffset > 2) {
			drawBack = false;
		}

		int baseY = top;
		// The vertical tween wins over the swing. shakeOffset adds a drop that shrinks by
		// shakeStep per frame.
		if (verticalTween != null && verticalTween[0] != 0) {
			baseY = top + verticalTween[0];
		} else if (shaking) {
			baseY = top + Draw.toInt(swing);

			if (shakeOffset > 0) {
				baseY += shakeOffset;
				shakeOffset -= shakeStep;
				if (shakeOffset < 0) {
					shakeOffset = 0;
				}
			}

		}

		if (drawBack) {
			if (frameImages[9] != null) {
				graphics.drawImage(frameImages[9], cxLocal, baseY, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				graphics.setColor(16777215);
				if (lightRings != null) {
					for (int j = 0; j < lightRings.length; j++) {
						int[] ring;
						int lx = (ring = lightRings[j])[0];
						int ly = ring[1];
						int lr = ring[2];
						// Each ring is a filled circle centred lx right of and ly above the
						// centre.
						graphics.fillArc((cxLocal + lx) - lr, (baseY - ly) - lr, lr << 1, lr << 1, 0, 360);
					}
				}
			}
		}

		// Layer 1 is drawn at top, not baseY, so it does not follow the tween or the swing.
		drawAnimationSlot(graphics, 1, cxLocal, top);
		drawBars(graphics);
		int rowY = baseY + tileRowOffset;
		drawAnimationSlot(graphics, 2, cxLocal, rowY);
		drawAnimationSlot(graphics, 3, cxLocal, rowY);
		drawAnimationSlot(graphics, 4, cxLocal, rowY);
	}

	/**
	 * Draws the HUD: miss slots along the top left, the score with its icon between them and the
	 * right frame, lives below, and the two lane buttons at the bottom. Taps and presses on these
	 * areas turn into key actions.
	 */
	private static void drawScorePanel(Graphics graphics) {
		if (inMenu) {
			return;
		}

		int barTop = barCenterY - (barHeight >> 1);
		int digitH = digitHeight;
		if (frameImages[13] != null && digitH < frameImages[13].getHeight()) {
			digitH = frameImages[13].getHeight();
		}

		int pad = 2;
		// The slot step is the empty-slot image width, one less for layoutClass 0.
		int width = frameImages[10].getWidth();
		switch (layoutClass) {
		case 0:
			pad = 0;
			width--;
			break;
		default:
			break;
		}

		int x = pad;
		int baseY = pad + (digitH >> 1);
		for (int k = 0; k < missSlotCount; k++) {
			int slotY = baseY;
			if (missSlotBounces[k] > 0) {
				slotY -= missSlotBounces[k];
				missSlotBounces[k]--;
			}

			// The last hiddenSlots slots get no frame and the last missSlotsLeft get no fill.
			// Example: 5 slots, 1 hidden, 2 empty frames slots 0 to 3 and fills 0 to 2.
			if (k < missSlotCount - hiddenSlots) {
				graphics.drawImage(frameImages[10], x, slotY, Graphics.LEFT | Graphics.VCENTER);
				if (k < missSlotCount - missSlotsLeft) {
					graphics.drawImage(frameImages[11], x, slotY, Graphics.LEFT | Graphics.VCENTER);
				}
			}

			x += width;
		}

		int xEnd = x;
		int xRight = screenWidth - pad;
		graphics.drawImage(frameImages[13], xRight, baseY, Graphics.RIGHT | Graphics.VCENTER);
		// A tap in the right half above the catch band acts as key -7, which opens the pause menu.
		if (isTapIn(centerX, 0, centerX, barTop)) {
			keyAction = -7;
			longPulsePending = true;
		}

		int scoreRight = xRight - frameImages[13].getWidth();
		int iconY = baseY;
		if (digitStrip != null) {
			// With the digit strip, the score baseline moves down half a digit, because
			// drawRightAlignedText draws strip digits above y.
			baseY += digitHeight >> 1;
			iconY += digitHeight >> 1;
		} else if (frameImages[12] != null) {
			iconY += frameImages[12].getHeight() >> 1;
		}

		int iconW = 0;
		int iconGap = 0;
		if (frameImages[12] != null) {
			iconW = frameImages[12].getWidth();
			iconGap = 5;
		}

		switch (layoutClass) {
		case 0:
			iconW = 0;
			iconGap = 0;
			break;
		default:
			break;
		}

		// Center the score text in the space left between the slots and the right frame
		String scoreText;
		// Half of the free width is taken off scoreRight. Example: scoreRight 200, xEnd 60, no
		// icon and 3 digits of 8 px give (200 - 60 - 24) >> 1 = 58, so the text spans 118 to 142,
		// centred in 60..200.
		int scoreX = scoreRight
				- (scoreRight - xEnd - iconW - (scoreText = new StringBuffer().append(scoreValue).append("").toString()).length() * digitWidth - iconGap >> 1);
		int iconX = drawRightAlignedText(graphics, scoreText, scoreX, baseY) - iconGap;
		if (frameImages[12] != null && iconW > 0) {
			// Anchored at its bottom-right corner, so the icon ends iconGap left of the score text.
			graphics.drawImage(frameImages[12], iconX, iconY, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Lives are drawn left to right under the slots, one image each.
		int lifeX = pad;
		int lifeY = (pad + digitH) + pad;
		for (int life = 0; life < lifeCount; life++) {
			graphics.drawImage(frameImages[14], lifeX, lifeY, Graphics.TOP | Graphics.LEFT);
			lifeX += frameImages[14].getWidth();
		}

		// Button press offsets return to rest by 1 px per frame.
		for (int t = 0; t < buttonPressOffsets.length; t++) {
			if (buttonPressOffsets[t] > 0) {
				buttonPressOffsets[t]--;
			}
		}

		if (bannerHidden) {
			return;
		}

		// While the hint points at lane 1, the left button is hidden, and the other way round, so
		// only the button to press is shown.
		if (!alertShown || alertLane != 1) {
			drawSprite(graphics, 68, (sideMargin - oscillationValue(horizontalTween)) - buttonPressOffsets[0],
					(screenHeight - pad - frameHeights[68]) + buttonPressOffsets[0]);
			// A press that starts in the lower left half fires key 4 once. sideTapLocked blocks a
			// second trigger in the same frame and is cleared at the end of the frame while
			// sideTapReset is set.
			if (isDragEndIn(0, barTop, centerX, screenHeight - barTop) && !sideTapLocked && !sideTapSkip) {
				sideTapLocked = true;
				keyAction = KEY_NUM4;
				longPulsePending = true;
			}
		}

		if (!alertShown || alertLane != 0) {
			drawSprite(graphics, 69, (screenWidth - sideMargin) + oscillationValue(horizontalTween) - frameWidths[69]
					+ buttonPressOffsets[1], (screenHeight - pad - frameHeights[69]) + buttonPressOffsets[1]);
			if (isDragEndIn(centerX, barTop, centerX, screenHeight - barTop) && !sideTapLocked && !sideTapSkip) {
				sideTapLocked = true;
				keyAction = KEY_NUM6;
				longPulsePending = true;
			}
		}

		sideTapSkip = false;
		if (sideTapReset) {
			sideTapLocked = false;
		}
	}

	/**
	 * Draws the top and bottom edges of the catch band, clipped to barPanelWidth around the
	 * centre, only while no tween runs. Without barImage, each edge is drawn as rounded segments
	 * of filled rectangles.
	 */
	private static void drawBars(Graphics graphics) {
		if (!running) {
			return;
		}

		if (inMenu) {
			return;
		}

		if (verticalTween != null && verticalTween[0] == 0) {
			if (horizontalTween != null && horizontalTween[0] == 0) {
				int barY = barCenterY;
				int step = barImage != null ? barImage.getWidth() : barSegmentWidth;
				int thick = barThickness;
				int inset = step >> 2;
				graphics.setColor(16777215);
				// barPanelWidth shrinks once five catches are made, so the band edges fade away
				// from the sides.
				graphics.setClip((screenWidth - barPanelWidth) >> 1, 0, barPanelWidth, screenHeight);
				for (int x = 0; x < screenWidth; x += step) {
					if (barImage != null) {
						graphics.drawImage(barImage, x, barY - (barHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
						graphics.drawImage(barImage, x, barY + (barHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
					} else {
						if (thick > 2) {
							graphics.fillRect(x + inset, (barY - (barHeight >> 1) - (thick >> 1)) + 1,
									step - (inset << 1), thick - 2);
						}

						graphics.fillRect(x + inset + 1, barY - (barHeight >> 1) - (thick >> 1),
								(step - (inset << 1)) - 2, thick);
						if (thick > 2) {
							graphics.fillRect(x + inset, (barY + (barHeight >> 1) - (thick >> 1)) + 1,
									step - (inset << 1), thick - 2);
						}

						graphics.fillRect(x + inset + 1, barY + (barHeight >> 1) - (thick >> 1),
								(step - (inset << 1)) - 2, thick);
					}
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				return;
			}
		}
	}

	/**
	 * Draws sprites 67 and 66 beside a button of the given width. A negative offset moves the left
	 * one up and left; a positive offset moves the right one up and right.
	 */
	public static void drawBounceArrows(Graphics graphics, int centerX, int y, int width, int offset) {
		int leftX = (centerX - (width >> 1)) - frameWidths[67];
		int leftY = y - (frameHeights[67] >> 1);
		if (offset < 0) {
			leftX += offset;
			leftY += offset;
		}

		drawSprite(graphics, 67, leftX, leftY);
		int rightX = centerX + (width >> 1);
		int rightY = y - (frameHeights[66] >> 1);
		if (offset > 0) {
			rightX += offset;
			rightY -= offset;
		}

		drawSprite(graphics, 66, rightX, rightY);
	}

	/**
	 * Shows labels 9[2] and 9[3] with an animated icon as a two-line banner at the bottom. A flyer
	 * on screen cancels it.
	 */
	private static void drawNewRecordBanner(Graphics graphics) {
		if (bonusOnScreen) {
			isNewBestBannerVisible = false;
		}

		if (!isNewBestBannerVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].getHeight();
		// Banner cycle: bounce falls by 5 per frame (a negative overshoot is clamped on the next
		// frame), then the timer counts down, then the banner slides down 5 px per frame until
		// slide passes newBestBannerLimit.
		if (newBestBannerTimer > 0 || newBestBannerBounce != 0 || newBestBannerSlide <= newBestBannerLimit) {
			if (newBestBannerBounce < 0) {
				newBestBannerBounce = 0;
			}

			if (newBestBannerBounce > 0) {
				newBestBannerBounce -= 5;
			}

			if (newBestBannerBounce == 0) {
				newBestBannerTimer--;
				if (newBestBannerTimer <= 0) {
					newBestBannerSlide += 5;
				}
			}

			// With bounce and slide at 0 the first line sits newBestBannerLimit above the bottom edge,
			// shifted down by half a line.
			int baseY = ((screenHeight - newBestBannerLimit + (lineH >> 1)) + newBestBannerBounce) + newBestBannerSlide;
			int gap = 0;
			int textW = fonts[fontByte].stringWidth(labelTable[9][2]);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = baseY;
			// With a button image, the icon, a 5 px gap and the text are centred together; without
			// one, only the text is centred.
			if (buttonImages != null && buttonImages[0] != null) {
				iconW = buttonImages[0].getWidth();
				gap = 5;
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawString(graphics, labelTable[9][2], textX + (iconW + gap), baseY, Graphics.LEFT | Graphics.VCENTER);

			int hintY = baseY + (lineH + newBestBannerLineGap);
			fonts[fontByte].drawString(graphics, labelTable[9][3], centerX, hintY, Graphics.HCENTER | Graphics.VCENTER);
			if (buttonImages != null && buttonImages[0] != null) {
				int iconCenterX = iconX + (iconW >> 1);
				if (iconAnimFrames != null && animationPhase < iconAnimFrames.length && iconAnimFrames[animationPhase] != null) {
					graphics.drawImage(iconAnimFrames[animationPhase], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
				}

				graphics.drawImage(buttonImages[0], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
			}

		}
	}

	/**
	 * Same animation as drawNewRecordBanner, for labels 9[0] and 9[1]. A flyer on screen forces
	 * the cycle to its end state, so nothing is drawn, although isUnlockBannerVisible stays set.
	 */
	private static void drawUnlockBanner(Graphics graphics) {
		if (bonusOnScreen) {
			unlockBannerTimer = 0;
			unlockBannerBounce = 0;
			unlockBannerSlide = unlockBannerLimit + 1;
		}

		if (!isUnlockBannerVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].getHeight();
		if (unlockBannerTimer > 0 || unlockBannerBounce != 0 || unlockBannerSlide <= unlockBannerLimit) {
			if (unlockBannerBounce < 0) {
				unlockBannerBounce = 0;
			}

			if (unlockBannerBounce > 0) {
				unlockBannerBounce -= 5;
			}

			if (unlockBannerBounce == 0) {
				unlockBannerTimer--;
				if (unlockBannerTimer <= 0) {
					unlockBannerSlide += 5;
				}
			}

			int baseY = ((screenHeight - unlockBannerLimit + (lineH >> 1)) + unlockBannerBounce) + unlockBannerSlide;
			int gap = 0;
			int textW = fonts[fontByte].stringWidth(labelTable[9][0]);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = baseY;
			if (buttonImages != null && buttonImages[1] != null) {
				iconW = buttonImages[1].getWidth();
				gap = 5;
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawString(graphics, labelTable[9][0], textX + (iconW + gap), baseY, Graphics.LEFT | Graphics.VCENTER);

			int hintY = baseY + (lineH + unlockBannerLineGap);
			fonts[fontByte].drawString(graphics, labelTable[9][1], centerX, hintY, Graphics.HCENTER | Graphics.VCENTER);
			if (buttonImages != null && buttonImages[1] != null) {
				int iconCenterX = iconX + (iconW >> 1);
				if (iconAnimFrames != null && animationPhase < iconAnimFrames.length && iconAnimFrames[animationPhase] != null) {
					graphics.drawImage(iconAnimFrames[animationPhase], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
				}

				graphics.drawImage(buttonImages[1], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
			}

		}
	}

	/**
	 * Shows the best score at the start of a round (resetRound sets it when bestScore is
	 * positive). It waits until the tweens end, and clears isScoreBannerVisible when its cycle is
	 * over, which releases the start countdown in updateTweens.
	 */
	private static void drawScoreBanner(Graphics graphics) {
		if (!isScoreBannerVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		if (isTweenActive()) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].getHeight();
		if (scoreBannerTimer > 0 || scoreBannerBounce != 0 || scoreBannerSlide <= scoreBannerLimit) {
			if (scoreBannerBounce < 0) {
				scoreBannerBounce = 0;
			}

			if (scoreBannerBounce > 0) {
				scoreBannerBounce -= 5;
			}

			if (scoreBannerBounce == 0) {
				// playSound fires once, on the frame the timer passes sceneChangeTime, and only
				// after the bounce has settled.
				if (scoreBannerTimer == sceneChangeTime) {
					playSound(10);
				}
				scoreBannerTimer--;
				if (scoreBannerTimer <= 0) {
					scoreBannerSlide += 5;
				}
			}

			int baseY = ((screenHeight - scoreBannerLimit + (lineH >> 1)) + scoreBannerBounce) + scoreBannerSlide;
			fonts[fontByte].drawString(graphics, labelTable[9][4], centerX, baseY, Graphics.HCENTER | Graphics.VCENTER);

			int valueY = baseY + (lineH + scoreBannerLineGap);
			int gap = 0;
			String scoreText = new StringBuffer().append(bestScore).append("").toString();
			int textW = fonts[fontByte].stringWidth(scoreText);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = valueY;
			if (buttonImages != null && buttonImages[1] != null) {
				iconW = buttonImages[1].getWidth();
				gap = 5;
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawString(graphics, scoreText, textX + (iconW + gap), valueY, Graphics.LEFT | Graphics.VCENTER);

			if (buttonImages != null && buttonImages[1] != null) {
				int iconCenterX = iconX + (iconW >> 1);
				if (iconAnimFrames != null && animationPhase < iconAnimFrames.length && iconAnimFrames[animationPhase] != null) {
					graphics.drawImage(iconAnimFrames[animationPhase], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
				}

				graphics.drawImage(buttonImages[1], iconCenterX, iconY, Graphics.HCENTER | Graphics.VCENTER);
			}

			return;
		}

		isScoreBannerVisible = false;
	}

	/**
	 * Fills the rectangle, draws the static backdrop at the screen origin and, if loaded, the
	 * detail and overlay images centred at the bottom. The clip is left set to the rectangle.
	 */
	public static void drawBackground(Graphics graphics, int x, int y, int w, int h, int color) {

		graphics.setClip(x, y, w, h);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
		if (screenBackdrop != null) {
			graphics.drawImage(screenBackdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (detailImage != null) {
			int bottom = screenHeight;
			// Anchored at its bottom centre, so the detail image's bottom edge sits detailHeight +
			// footerOffsetY below the screen.
			graphics.drawImage(detailImage, centerX, bottom + detailHeight + footerOffsetY, Graphics.BOTTOM | Graphics.HCENTER);
			int detailY = bottom - detailImage.getHeight();
			if (overlayImage != null) {
				// overlayShiftY starts one screen height up (see loadBackgrounds), so the overlay
				// sits that far above the detail, plus overlayOffsetY.
				graphics.drawImage(overlayImage, centerX, (detailY + overlayShiftY) + overlayOffsetY,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

	}

	/**
	 * Draws a translucent band at mid screen with two labels, one above and one below its middle.
	 * holdScreen raises promptBlinkTimer each frame and this wraps it after 20, so the text is
	 * hidden at 0 to 5 and shown at 6 to 20.
	 */
	private static void drawStartPrompt(Graphics graphics) {
		if (promptBlinkTimer < 0) {
			return;
		}

		int fontH = fonts[fontIndex].getHeight();
		int panelH = (fontH << 1) + (fontH >> 1);
		int panelY = centerY - (panelH >> 1);
		drawTile(graphics, 0,
				panelY, screenWidth, panelH, 16777215, 192);
		String leftText;
		String rightText;
		if (animPaused) {
			leftText = labelTable[0][14];
			rightText = labelTable[0][15];
		} else {
			leftText = labelTable[0][9];
			rightText = labelTable[0][10];
		}

		if (promptBlinkTimer > 5) {
			fonts[fontIndex].drawString(graphics, leftText, screenWidth >> 1, panelY + (panelH >> 1), Graphics.BOTTOM | Graphics.HCENTER);
			fonts[fontIndex].drawString(graphics, rightText, screenWidth >> 1, panelY + (panelH >> 1), Graphics.TOP | Graphics.HCENTER);
		}

		if (promptBlinkTimer > 20) {
			promptBlinkTimer = 0;
		}

	}

    // Draws a button (from sprite pieces when available, else as a plain box) and returns its final width.
    public static int drawActionButton(Graphics g, int centerX, int centerY,
            int buttonWidth, int buttonHeight, boolean plain) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clips to the screen within the caller's clip; the caller's clip is restored at the end.
        clipToRect(g, 0, 0, screenWidth, screenHeight, clipX, clipY, clipWidth, clipHeight);
        int frameIndex;
        if (plain)
            frameIndex = 48;
        else
            frameIndex = 51;
        if (frameImages[frameLayers[frameIndex]] != null) {
            int width;
            // Grow the width by whole middle pieces until it covers the requested width.
            for (width = frameWidths[frameIndex] + frameWidths[frameIndex + 1] + frameWidths[frameIndex + 2];
                    width < buttonWidth; width += frameWidths[frameIndex + 1]) {}
            buttonWidth = width;
        } else {
            // Without the sheet, the height becomes three quarters of the end-piece height; for
            // example 40 gives 30.
            buttonHeight = frameHeights[frameIndex] - (frameHeights[frameIndex] >> 2);
        }
        int left = centerX - (buttonWidth >> 1);
        int right = centerX + (buttonWidth >> 1);
        int top = centerY - (buttonHeight >> 1);
        int bottom = centerY + (buttonHeight >> 1);
        short pieceHeight = frameHeights[frameIndex + 1];
        if (frameImages[frameLayers[frameIndex]] != null) {
            // The end pieces go at the two ends and middle pieces fill the space between them,
            // clipped so that none overlaps the right end.
            drawSprite(g, frameIndex, left, centerY + spriteOffsetY[frameIndex] - (pieceHeight >> 1));
            drawSprite(g, frameIndex + 2, right - frameWidths[frameIndex + 2],
                    centerY + spriteOffsetY[frameIndex + 2] - (pieceHeight >> 1));
            int middleStart = left + frameWidths[frameIndex];
            int middleEnd = right - frameWidths[frameIndex + 2];
            short step = frameWidths[frameIndex + 1];
            clipToRect(g, middleStart, 0, middleEnd - middleStart, screenHeight, clipX, clipY, clipWidth, clipHeight);
            int x;
            for (x = middleStart; x < middleEnd; x += step) {
                drawSprite(g, frameIndex + 1, x, centerY + spriteOffsetY[frameIndex + 1] - (pieceHeight >> 1));
            }
            drawSprite(g, frameIndex + 1, x, centerY + spriteOffsetY[frameIndex + 1] - (pieceHeight >> 1));
        } else {
            if (plain) {
                g.setColor(0xffffff);
                g.fillRect(left, top, right - left, bottom - top);
            } else {
                drawTile(g, left, top, right - left, bottom - top, 0xffffff, 128);
            }
            // Fallback box: filled for plain buttons, translucent otherwise, with a two-pixel
            // outline.
            g.setColor(0x97e0fc);
            g.drawRect(left, top, right - left - 1, bottom - top - 1);
            g.setColor(0x97e0fc);
            g.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return buttonWidth;
    }

    /**
     * Draws the record prompt (state 16): the score in a button at the top, then the two wrapped
     * texts separated by gaps that split the free height into quarters.
     */
    private static void drawNewRecordDialog(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        fillBackground(g, 0x95ceff);
        drawTile(g, 0, 0, screenWidth, screenHeight, 0, 128);
        // gap is a quarter of the height left after the button and both texts.
        int gap = (screenHeight - frameHeights[48] - recordPromptHeights[0] - recordPromptHeights[1]) >> 2;
        int y = gap + (frameHeights[48] >> 1);
        byte textFont = fonts[altFont].image != null ? altFont : bodyFontIndex;
        String s = new StringBuffer().append(scoreValue).append("").toString();
        int width;
        if ((width = fonts[bodyFontIndex].stringWidth(s) + (borderWidth << 1)) < centerX) {
            width = centerX;
        }
        int lineHeight = fonts[bodyFontIndex].getHeight();
        drawActionButton(g, centerX, y, width, lineHeight, false);
        fonts[bodyFontIndex].drawString(g, s, centerX, y, Graphics.HCENTER | Graphics.VCENTER);
        y += (frameHeights[48] + lineHeight) >> 1;
        if (recordPromptLines == null) {
            return;
        }
        for (int part = 0; part < 2; part++) {
            if (part == 1) {
                y += gap << 1;
            }
            if (recordPromptLines[part] != null) {
                for (int line = 0; line < recordPromptLines[part].length; line++) {
                    fonts[textFont].drawString(g, recordPromptLines[part][line], centerX, y, Graphics.HCENTER | Graphics.VCENTER);
                    y += lineHeight;
                }
            }
        }
        // A left-half tap accepts (-6) and a right-half tap declines (-7), the codes that
        // handleNewRecord reads.
        if (isTapIn(0, 0, centerX, screenHeight)) {
            keyAction = -6;
            mediumPulsePending = true;
        }
        if (isTapIn(centerX, 0, centerX, screenHeight)) {
            keyAction = -7;
            mediumPulsePending = true;
        }
        drawSideButtons(g, 58, 56);
    }

    /**
     * Draws the results overlay after a round: the stat rows from buildStatsTable, then the option
     * buttons. The block slides down from above as resultsSlideY shrinks, after delayTicks frames
     * of waiting.
     */
    private static void drawScoreList(Graphics g) {
        if (!inMenu) {
            return;
        }
        if (delayTicks > 0) {
            delayTicks--;
            return;
        }
        // resultsSlideY is fixed point and shrinks by Draw.divide(resultsSlideY, 2) each frame. Once it
        // is at or below 255 it snaps to 0, so the slide ends exactly in place.
        if (resultsSlideY > 255) {
            resultsSlideY -= Draw.divide(resultsSlideY, 2);
            if (resultsSlideY <= 255) {
                resultsSlideY = 0;
            }
        }
        byte textFont = fonts[altFont].image != null ? altFont : bodyFontIndex;
        int fontHeight = fonts[textFont].getHeight();
        int digitWidth = fonts[textFont].stringWidth("0");
        int rowHeight;
        // The row height is the tallest of the font, the digit and the item images.
        if ((rowHeight = fontHeight > digitHeight ? fontHeight : digitHeight) < itemMaxHeight) {
            rowHeight = itemMaxHeight;
        }
        int buttonHeight = frameHeights[48] - (frameHeights[48] >> 2);
        int margin = digitWidth;
        int innerWidth = screenWidth - (margin << 1);
        int rows = rowLabels.length;
        switch (layoutClass) {
            case 0:
            case 1:
                rows = 4;
                break;
            default:
                break;
        }
        // The screen-size override comes after the layoutClass rule and wins over it. rowLabels
        // must hold at least this many rows.
        if (screenWidth == 320 && screenHeight == 240) {
            rows = 3;
        }
        int listHeight = 0;
        for (int row = 0; row < rows; row++) {
            listHeight += rowHeight;
        }
        int optionCount = entryCount;
        boolean horizontal = false;
        // Only at 640x360 in layoutClass 3 are the buttons placed side by side, taking one button
        // height; otherwise they stack.
        switch (layoutClass) {
            case 3:
                if (screenWidth == 640 && screenHeight == 360) {
                    horizontal = true;
                }
                break;
            default:
                break;
        }
        if (horizontal) {
            optionCount = 1;
        }
        // Total block height is the rows plus the buttons, with gaps only between buttons.
        int totalHeight = listHeight + ((buttonHeight + resultButtonGap) * optionCount - resultButtonGap);
        int spacing = (screenHeight - totalHeight) >> 2;
        // The block is centred vertically, then raised by the fade offset, so it slides down into
        // place as resultsSlideY shrinks.
        int top = centerY - ((totalHeight + spacing) >> 1) - Draw.toInt(resultsSlideY);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawTile(g, 0, 0, screenWidth, screenHeight, 0, 128);
        int y = top + (rowHeight >> 1);
        for (int row = 0; row < rows; row++) {
            int x = margin;
            if (itemImages != null && itemImages[row] != null) {
                g.drawImage(itemImages[row], x + (iconWidth >> 1), y, Graphics.HCENTER | Graphics.VCENTER);
                x += iconWidth + (digitWidth >> 1);
            }
            fonts[textFont].drawString(g, rowLabels[row][0], x, y, Graphics.LEFT | Graphics.VCENTER);
            drawRightAlignedText(g, rowLabels[row][1], margin + innerWidth,
                    y + (digitStrip == null ? 0 : digitHeight >> 1));
            y += rowHeight;
        }
        int listBottom = y - (rowHeight >> 1);
        drawOptionRow(g, listBottom + spacing, buttonHeight, resultButtonGap, horizontal);
        drawSideButtons(g, 58, 56);
    }

    // Lays out the option buttons either side by side or stacked, handling taps and the selection marker.
    private static void drawOptionRow(Graphics g, int top, int buttonHeight, int spacing,
            boolean horizontal) {
        byte font = bodyFontIndex;
        int y = top + (buttonHeight >> 1);
        int x = centerX;
        int[] widths = new int[entryCount];
        // Widths are the label width plus a border each side. totalWidth adds them with 5 px gaps,
        // starting at -5 so there is no trailing gap.
        int totalWidth = -5;
        for (int i = 0; i < entryCount; i++) {
            String s = labelTable[10][i];
            int width = fonts[font].stringWidth(s) + (borderWidth << 1);
            widths[i] = width;
            totalWidth += width + 5;
        }
        if (horizontal) {
            // Side by side, x starts at the centre of the first button so the whole row is
            // centred.
            x = x - (totalWidth >> 1) + (widths[0] >> 1);
        }
        for (int i = 0; i < entryCount; i++) {
            boolean selected = i == menuIndex;
            String s = labelTable[10][i];
            int offset = 0;
            // The selected button bobs by Draw.bounceOffset.
            if (selected) {
                offset = Draw.bounceOffset;
            }
            // A tap on a button selects it and acts as key 5, which handleCommand turns into that
            // option.
            if (isTapIn(x - (widths[i] >> 1), y - (buttonHeight >> 1), widths[i], buttonHeight)) {
                menuIndex = i;
                keyAction = KEY_NUM5;
                mediumPulsePending = true;
            }
            int drawnWidth = drawActionButton(g, x, y + offset, widths[i], buttonHeight, selected);
            fonts[font].drawString(g, s, x, y + offset, Graphics.HCENTER | Graphics.VCENTER);
            if (horizontal) {
                x += (widths[i] >> 1) + 5;
                if (i < entryCount - 1) {
                    x += widths[i + 1] >> 1;
                }
            } else {
                if (selected) {
                    drawBounceArrows(g, x, y, drawnWidth, Draw.bounceOffset);
                }
                y += buttonHeight + spacing;
            }
        }
    }

    // Draws the soft-key buttons in the bottom corners; a negative sprite index hides a button.
    public static void drawSideButtons(Graphics g, int leftSprite, int rightSprite) {
        if (hidden) {
            return;
        }
        // swayY and swayX halve each frame toward 0 and snap to 0 once their size drops below
        // Draw.minStep.
        if (swayY != 0) {
            swayY -= Draw.divide(swayY, 2);
            if (swayY < Draw.minStep && swayY > -Draw.minStep) {
                swayY = 0;
            }
        }
        if (swayX != 0) {
            swayX -= Draw.divide(swayX, 2);
            if (swayX < Draw.minStep && swayX > -Draw.minStep) {
                swayX = 0;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        int y = screenHeight - bottomBarHeight;
        int left = leftSprite;
        if (leftSprite >= 0) {
            // While a key delay runs, the next sprite index is drawn instead.
            if (keyDelay[0] > 0) {
                left++;
            }
            drawSprite(g, left, 0 - Draw.toInt(swayX), y + Draw.toInt(swayY));
            // The tap area is 2 * softKeyWidth wide and twice the bar height, starting one bar height
            // above the bar.
            if (isTapIn(0, y - bottomBarHeight, softKeyWidth << 1, bottomBarHeight << 1)) {
                keyAction = -6;
                tapPulsePending = true;
                resetFrameFlags();
            }
        }
        int right = rightSprite;
        if (rightSprite >= 0) {
            if (keyDelay[1] > 0) {
                right++;
            }
            drawSprite(g, right, screenWidth - softKeyWidth + Draw.toInt(swayX), y + Draw.toInt(swayY));
            // The right tap area mirrors the left one from the right edge.
            if (isTapIn(screenWidth - (softKeyWidth << 1), y - bottomBarHeight, softKeyWidth << 1,
                    bottomBarHeight << 1)) {
                keyAction = -7;
                tapPulsePending = true;
                resetFrameFlags();
            }
        }
    }

    /**
     * Shows the lane hint (alertShown, set in updateCells when the first cell reaches the band):
     * half of the tutor image beside the button to press, plus the wrapped hint text.
     */
    private static void drawTutorialAlert(Graphics g) {
        if (hasAnyPending()) {
            return;
        }
        if (!alertShown) {
            return;
        }
        // x is inset from the side by glowIndex plus the lane button width.
        int x = glowIndex + frameWidths[68];
        int y = screenHeight - (glowIndex + frameHeights[68]);
        switch (layoutClass) {
            case 0:
            case 1:
                y = screenHeight - glowIndex - (frameHeights[68] >> 1);
                break;
            default:
                break;
        }
        int width = 0;
        int halfHeight = 0;
        if (banner != null) {
            width = banner.getWidth();
            halfHeight = banner.getHeight() >> 1;
        }
        if (!bannerHidden && banner != null) {
            // The banner image holds two halves: the top one for the left lane, the bottom one for the right.
            if (alertLane == 0) {
                int left = x;
                g.setClip(left, y, width, halfHeight);
                g.drawImage(banner, left, y, Graphics.TOP | Graphics.LEFT);
            }
            if (alertLane == 1) {
                int left = screenWidth - x - width;
                g.setClip(left, y, width, halfHeight);
                g.drawImage(banner, left, y - halfHeight, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        int textY = y - halfHeight;
        switch (layoutClass) {
            case 3:
                textY = screenHeight - (screenHeight >> 3) - (screenHeight >> 4);
                break;
            default:
                break;
        }
        if (screenWidth == 320 && screenHeight == 240) {
            textY = screenHeight - (screenHeight >> 4);
        }
        if (bannerLines != null) {
            // Anchored at the bottom centre. Drawing from the last line upward stacks the lines,
            // with the last one resting at textY.
            for (int i = bannerLines.length - 1; i >= 0; i--) {
                fonts[bodyFontIndex].drawString(g, bannerLines[i], centerX, textY, Graphics.BOTTOM | Graphics.HCENTER);
                textY -= fonts[bodyFontIndex].getHeight();
            }
        }
    }

    /**
     * Draws the flyer at bonusState[1..2]. A tap on it acts as key 5, which collects it.
     */
    private static void drawAnimatedIcon(Graphics g) {
        if (bonusState != null && bonusOnScreen) {
            if (inMenu) {
                return;
            }
            int sprite = bonusState[0];
            short width = frameWidths[sprite];
            short height = frameHeights[sprite];
            int x = bonusState[1] - (width >> 1);
            int y = bonusState[2] - (height >> 1);
            drawSprite(g, sprite, x, y);
            if (isTapIn(x, y, width, height)) {
                shortPulsePending = true;
                keyAction = KEY_NUM5;
                tapPulsePending = true;
            }
            // While animPaused is false, the three animFrames cycle every third frame at the
            // bottom centre, wrapping at the first null.
            if (!animPaused && animFrames != null) {
                frameTick++;
                if (frameTick > 2) {
                    frameTick = 0;
                    animIndex++;
                    if (animIndex >= animFrames.length || animFrames[animIndex] == null) {
                        animIndex = 0;
                    }
                }
                if (animFrames[animIndex] != null) {
                    g.drawImage(animFrames[animIndex], centerX,
                            screenHeight - (animFrames[animIndex].getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    // Draws one sprite frame out of its sheet, clipped to both the screen and the current clip.
    public static void drawSprite(Graphics g, int sprite, int x, int y) {
        // Index 0 means no sprite. Out-of-range indices, negative sheets and unloaded sheets also
        // draw nothing.
        if (sprite == 0) {
            return;
        }
        if (sprite >= frameLayers.length) {
            return;
        }
        if (frameLayers[sprite] < 0) {
            return;
        }
        if (frameImages[frameLayers[sprite]] == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // frameXs and frameYs place the frame relative to x and y (y offset upward); spriteOffsetX
        // and spriteOffsetY give the frame's position in its sheet, which the clip cuts out.
        int left = x + frameXs[sprite];
        int top = y - frameYs[sprite];
        int width = frameWidths[sprite];
        int height = frameHeights[sprite];
        int visibleLeft = left;
        int visibleTop = top;
        if (left >= screenWidth || top >= screenHeight || left + width < 0 || top + height < 0)
            return;
        if (visibleLeft < clipX) {
            width -= clipX - visibleLeft;
            visibleLeft = clipX;
        }
        if (visibleTop < clipY) {
            height -= clipY - visibleTop;
            visibleTop = clipY;
        }
        if (visibleLeft + width > clipX + clipWidth)
            width = clipX + clipWidth - visibleLeft;
        if (visibleTop + height > clipY + clipHeight)
            height = clipY + clipHeight - visibleTop;
        if (width > 0 && height > 0) {
            g.setClip(visibleLeft, visibleTop, width, height);
            g.drawImage(frameImages[frameLayers[sprite]], left - spriteOffsetX[sprite],
                    top - spriteOffsetY[sprite], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Fills with color, then draws the current background: tiled across the screen in the main
     * menu, otherwise once at x 0, with an optional dark shade from fadeAlpha.
     */
    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int offset = 0;
        if (inMainMenu && sendLooseNotice && backgroundWidth > 0) {
            // The scroll offset is wrapped into (-backgroundWidth, 0] so the tiles cover the left edge.
            // Example: scroll 250 and width 100 give 50, then -50, so tiles start at -50, 50, 150
            // and so on.
            for (offset = Draw.toInt(scrollOffset); offset > 0; offset -= backgroundWidth) {}
        }
        if (background != null) {
            if (inMainMenu && backgroundWidth > 0) {
                for (int x = offset; x < screenWidth; x += backgroundWidth) {
                    g.drawImage(background, x, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(background, offset, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The shade is applied only once fadeAlpha passes 7 and outside state 5.
            if (screenState != 5 && !inMainMenu && fadeEnabled && fadeAlpha > 7) {
                BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, fadeAlpha);
            }
            return;
        }
        // Without a background, the plain fill is repeated.
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the item legend (state 10): a title button that sways, one page of icons revealed one
     * at a time, the character, and a full-screen tap that acts as -6.
     */
    private static void drawItemLegend(Graphics g) {
        fillBackground(g, Draw.BG);
        String title = labelTable[13][legendPage];
        int titleWidth = fonts[bodyFontIndex].stringWidth(title) + (borderWidth << 1);
        short buttonHeight = frameHeights[48];
        int x = centerX;
        int half = buttonHeight >> 1;
        int titleY = half + Draw.toInt(swing);
        drawActionButton(g, x, titleY, titleWidth, buttonHeight, false);
        fonts[bodyFontIndex].drawString(g, title, x, titleY, Graphics.HCENTER | Graphics.VCENTER);
        // The icons are centred in the height between the title and a bottom offset that depends
        // on layoutClass.
        int bottomOffset = getTopOffset();
        switch (layoutClass) {
            case 0:
                bottomOffset = 0;
                break;
            case 1:
            case 3:
                if (frameImages[9] != null) {
                    bottomOffset -= frameImages[9].getHeight() >> 1;
                }
                break;
            default:
                break;
        }
        if (screenWidth == 320 && screenHeight == 240) {
            bottomOffset = 0;
        }
        int contentTop = half + (buttonHeight >> 1);
        int middleY = contentTop + ((screenHeight - contentTop - bottomOffset) >> 1);
        int shown = 0;
        // Page 0 shows ten icons from sprite 80, or from 91 when that sheet is not loaded.
        switch (legendPage) {
            case 0:
                {
                    int startY = middleY - 1;
                    int rows = 3;
                    switch (layoutClass) {
                        case 3:
                            rows = 2;
                            break;
                        default:
                            break;
                    }
                    int totalHeight = 0;
                    for (int row = 0; row < rows; row++) {
                        totalHeight += legendCellHeight;
                    }
                    int rowY = startY - (totalHeight >> 1);
                    for (int row = 0; row < rows; row++) {
                        // Both layouts give 10 slots: rows of 3, 4, 3, or two rows of 5 for
                        // layoutClass 3.
                        int columns = row == 1 ? 4 : 3;
                        switch (layoutClass) {
                            case 3:
                                columns = 5;
                                break;
                            default:
                                break;
                        }
                        // Starting at -legendCellGap means n columns take n * (legendCellGap + legendCellWidth) -
                        // legendCellGap.
                        int rowWidth = -legendCellGap;
                        for (int col = 0; col < columns; col++) {
                            rowWidth += legendCellGap + legendCellWidth;
                        }
                        int colX = ((screenWidth - rowWidth) >> 1) + (legendCellWidth >> 1);
                        int firstSprite = 80;
                        int skippedSprite = 88;
                        if (frameImages[frameLayers[80]] == null) {
                            firstSprite = 91;
                            skippedSprite = 99;
                        }
                        for (int col = 0; col < columns; col++) {
                            int sprite;
                            // One sprite index in the range is not an icon and is skipped.
                            if ((sprite = firstSprite + shown) == skippedSprite) {
                                if (legendShownCount == shown) {
                                    legendShownCount++;
                                }
                                shown++;
                                sprite++;
                            }
                            if (legendShownCount > shown) {
                                drawSprite(g, sprite, colX - (frameWidths[sprite] >> 1),
                                        rowY - (frameHeights[sprite] >> 1));
                            }
                            colX += legendCellWidth + legendCellGap;
                            shown++;
                        }
                        rowY += legendCellHeight + 1;
                    }
                    // This fires only on the frame the reveal count reaches this value. legendRevealTick
                    // is reset to 0 on that frame and counts up again on the next frame while
                    // icons are still hidden.
                    if (legendShownCount == 5 && legendRevealTick == 0) {
                        setCharacterAnimation(6);
                    }
                    break;
                }
            // Page 1 shows three icons from 116, or from 119 when that sheet is not loaded.
            case 1:
                {
                    int rowY = middleY - (legendCellHeight >> 1);
                    int rowWidth = -legendCellGap;
                    for (int col = 0; col < 3; col++) {
                        rowWidth += legendCellGap + legendCellWidth;
                    }
                    int colX = ((screenWidth - rowWidth) >> 1) + (legendCellWidth >> 1);
                    int firstSprite = 116;
                    if (frameImages[frameLayers[116]] == null) {
                        firstSprite = 119;
                    }
                    for (int col = 0; col < 3; col++) {
                        int sprite = firstSprite + shown;
                        if (legendShownCount > shown) {
                            drawSprite(g, sprite, colX - (frameWidths[sprite] >> 1),
                                    rowY - (frameHeights[sprite] >> 1));
                        }
                        colX += legendCellWidth + legendCellGap;
                        shown++;
                    }
                    if (legendShownCount == 1 && legendRevealTick == 0) {
                        setCharacterAnimation(11);
                    }
                    break;
                }
            // Page 2 shows four icons from 128, or from 132 when that sheet is not loaded.
            case 2:
                {
                    int rowY = middleY - (legendCellHeight >> 1);
                    int rowWidth = -legendCellGap;
                    for (int col = 0; col < 4; col++) {
                        rowWidth += legendCellGap + legendCellWidth;
                    }
                    int colX = ((screenWidth - rowWidth) >> 1) + (legendCellWidth >> 1);
                    int firstSprite = 128;
                    if (frameImages[frameLayers[128]] == null) {
                        firstSprite = 132;
                    }
                    for (int col = 0; col < 4; col++) {
                        int sprite = firstSprite + shown;
                        if (legendShownCount > shown) {
                            drawSprite(g, sprite, colX - (frameWidths[sprite] >> 1),
                                    rowY - (frameHeights[sprite] >> 1));
                        }
                        colX += legendCellWidth + legendCellGap;
                        shown++;
                    }
                    if (legendShownCount == 1 && legendRevealTick == 0) {
                        setCharacterAnimation(8);
                    }
                    break;
                }
            default:
                break;
        }
        // Reveal the icons one after another.
        if (legendShownCount < shown) {
            legendRevealTick++;
            if (legendRevealTick > legendRevealDelay) {
                legendRevealTick = 0;
                legendShownCount++;
            }
        }
        drawCharacter(g);
        if (isTapIn(0, 0, screenWidth, screenHeight - bottomBarHeight)) {
            keyAction = -6;
            tapPulsePending = true;
            resetFrameFlags();
        }
        drawSideButtons(g, 58, -1);
    }

    /**
     * Paints the caption screen (state 13) once, then returns to the previous state; callers use
     * it before slow work.
     */
    public static void showWaitCaption() {
        byte prevState = screenState;
        screenState = 13;
        try {
            NET_Lizard.canvas.repaintNow();
        } catch (Exception exception) {
        }
        screenState = prevState;
    }

    /**
     * Draws s in a translucent bar at the bottom and stores the bar's lower edge in captionTop.
     */
    private static void drawCaption(Graphics g, String s) {
        byte font = fontIndex;
        int barHeight = fonts[font].getHeight() + 6;
        int top;
        captionTop = (top = screenHeight - barHeight - 1) + barHeight;
        drawTile(g, 0, top, screenWidth, barHeight, 0xffffff, 160);
        fonts[font].drawString(g, s, centerX, top + fonts[font].getHeight() + 3, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // Applies the effect of a collected sprite and sends it flying towards the score bar.
    private static void applyResult(int[] sprite) {
        // [0] is 1-based, so kind is zero-based here. Kinds 0 to 3 and 6 to 9 score 10, 4 scores
        // 15, 5 scores 20 and 10 scores 50; 11 to 13 cost a life; 14 to 17 are bonuses.
        int kind = sprite[0] - 1;
        boolean awarded = false;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                awarded = true;
                addScore(10);
                roundCatches++;
                totalCatches++;
                if (kind == 1) {
                    roundKind1Catches++;
                    if (bestRoundKind1Catches < roundKind1Catches) {
                        bestRoundKind1Catches = roundKind1Catches;
                    }
                }
                if (kind == 2) {
                    totalKind2And5Catches++;
                }
                break;
            case 4:
                awarded = true;
                addScore(15);
                roundCatches++;
                totalCatches++;
                totalKind4Catches++;
                break;
            case 5:
                awarded = true;
                addScore(20);
                roundCatches++;
                totalCatches++;
                totalKind2And5Catches++;
                break;
            case 10:
                awarded = true;
                addScore(50);
                roundCatches++;
                totalCatches++;
                roundKind10Catches++;
                if (bestRoundKind10Catches < roundKind10Catches) {
                    bestRoundKind10Catches = roundKind10Catches;
                }
                break;
            case 11:
            case 12:
            case 13:
                // Harmful kinds fail the run only when tryLoseLife returns false. roundHarmfulCatches
                // grows either way.
                if (!tryLoseLife()) {
                    failed = true;
                    respawnDelay = 8;
                    fatalKind = kind;
                }
                roundHarmfulCatches++;
                break;
            case 14:
                awarded = true;
                addCredits(1);
                roundBonusCatches++;
                break;
            case 15:
                awarded = true;
                addCredits(2);
                roundBonusCatches++;
                break;
            case 16:
                awarded = true;
                tryAddLife();
                roundBonusCatches++;
                break;
            case 17:
                awarded = true;
                // Kind 17 gives one of three rewards chosen at random.
                int reward = Draw.random(0, 2);
                switch (reward) {
                    case 0:
                        addScore(1000);
                        break;
                    case 1:
                        addCredits(1);
                        break;
                    case 2:
                        tryAddLife();
                        break;
                    default:
                        break;
                }
                roundBonusCatches++;
                break;
            default:
                break;
        }
        if (awarded) {
            playSound(1);
        }
        // The cell starts its flight: [7] = 1, with a velocity that covers the distance to the
        // band centre at mid screen in moveRamp frames. Example: 60 px away with moveRamp 6 gives
        // 10 px per frame.
        sprite[7] = 1;
        sprite[10] = Draw.toFixed(centerX - (sprite[3] + sprite[5])) / moveRamp;
        sprite[11] = Draw.toFixed(barCenterY - sprite[4]) / moveRamp;
        sprite[8] = 0;
        sprite[9] = 0;
        // The cell switches to pattern 22, or 21 without sheet 17.
        sprite[2] = frameImages[17] != null ? 22 : 21;
        // Achievement checks run after every catch; unlockItem ignores ids already unlocked.
        if (totalCatches >= 1500) {
            unlockItem(90);
        }
        if (totalKind4Catches >= 30) {
            unlockItem(128);
        }
        if (totalKind2And5Catches >= 500) {
            unlockItem(129);
        }
        if (roundKind1Catches >= 20) {
            unlockItem(85);
        }
        if (roundKind10Catches >= 5) {
            unlockItem(75);
        }
    }

    /**
     * Switches to the results overlay once. It saves a new best (which may block on the record
     * prompt), builds the stats, selects option 1 and starts the slide. Calls while inMenu or
     * pendingStart is set, or when not running, do nothing.
     */
    private static void endRound() {
        if (inMenu || pendingStart) {
            return;
        }
        if (!running) {
            return;
        }
        handleNewRecord();
        inMenu = true;
        barOffset = 0;
        buildStatsTable();
        menuIndex = 1;
        delayTicks = 3;
        resultsSlideY = Draw.toFixed(centerY);
        roundFinished = true;
        reportLoss();
    }

    /**
     * Uses platform translucency when fadeEnabled (the alpha probe passed), else Draw.drawTile.
     * The last two arguments go on as the colour and alpha level that callers pass.
     */
    public static void drawTile(Graphics graphics, int tileX, int tileY, int tileW, int tileH, int srcX, int srcY) {
        if (fadeEnabled) {
            BaseCanvas.fillTranslucent(graphics, tileX, tileY, tileW, tileH, srcX, srcY);
        } else {
            Draw.drawTile(graphics, tileX, tileY, tileW, tileH, srcX, srcY);
        }
    }

    /**
     * Leaves the menu flags and lets Hud resume before the play loop continues.
     */
    private static void resumeGame() {
        inMainMenu = false;
        running = true;
        Hud.resume();
    }

    /**
     * Lays out the Menu for a fresh page and clears pending input.
     */
    private static void returnToMenu() {
        Menu.layout(0, screenHeight);
        Menu.setContent(null);
        resetFrameFlags();
        keyAction = 0;
    }

    /**
     * Asks the platform to open moreGamesUrl. On failure, it shows text 9 with the URL instead.
     */
    private static void openUrl() {
        try {
            NET_Lizard.instance.platformRequest(moreGamesUrl);
            launchTime = System.currentTimeMillis();
        } catch (Exception requestError) {
            try {
                Menu.showMessage(null, new StringBuffer().append(Menu.texts[9][0]).append(moreGamesUrl).toString());
            } catch (Exception messageError) {
            }
        }
    }

    /**
     * Shows the list screen with its own background, then reloads background 0.
     */
    private static void showListScreen() {
        loadNamedBackground("lst");
        Menu.layout(0, screenHeight);
        Menu.setImage(null);
        resetFrameFlags();
        keyAction = 0;
        loadLevelImage(0);
    }

    /**
     * Makes this canvas current and starts the game thread. Call it once, since a Thread cannot be
     * started twice.
     */
    public final void showScreen() {
        Display.getDisplay(NET_Lizard.instance).setCurrent(this);
        thread.start();
    }

    /**
     * Picks a flyer kind among the four and places it just outside the screen, on the edge it
     * enters from.
     */
    private static void spawnPickup(boolean cycle) {
        if (bonusState == null) {
            computeItemLimits();
        }
        // Only entries whose id fails isLocked are candidates. With none, bonusState is left
        // untouched.
        int length = bonusKinds.length;
        int[] candidates = new int[length];
        int candidateCount = 0;
        for (int i = 0; i < length; i++) {
            if (!isLocked(visibleIds[i])) {
                candidates[candidateCount++] = bonusKinds[i];
            }
        }
        if (candidateCount == 0) {
            return;
        }
        bonusEntered = false;
        // The start delay comes from Draw.random(300, 600) and is counted down by updateBonus
        // before the flyer moves.
        bonusState[3] = Draw.random(300, 600);
        bonusState[0] = candidates[Draw.random(0, candidateCount - 1)];
        // Cycle mode overrides the random choice. It steps through bonusKinds regardless of
        // the filter, with zero delay, and wraps at the end.
        if (cycle) {
            bonusState[3] = 0;
            bonusState[0] = bonusKinds[sequenceIndex];
            sequenceIndex++;
            if (sequenceIndex >= length) {
                sequenceIndex = 0;
            }
        }
        // 143 rises from below at a random x; 144 rises from below starting up to half a screen
        // left of the middle; 145 enters from the left; 146 enters from the right.
        switch (bonusState[0]) {
            case 143:
                bonusState[1] = Draw.random(maxBonusWidth, screenWidth - maxBonusWidth);
                bonusState[2] = screenHeight + maxBonusHeight;
                return;
            case 144:
                bonusState[1] = Draw.random(-centerX, centerX);
                bonusState[2] = screenHeight + maxBonusHeight;
                return;
            case 145:
                bonusState[1] = -maxBonusWidth;
                bonusState[2] = Draw.random(maxBonusHeight, screenHeight - maxBonusHeight);
                return;
            case 146:
                bonusState[1] = screenWidth + maxBonusWidth;
                bonusState[2] = Draw.random(maxBonusHeight, screenHeight - maxBonusHeight);
                return;
            default:
        }
    }

    private static int indexOfId(int id) {
        // The bound comes from unlockFlags, but the lookup reads achievementIds. achievementIds must
        // therefore be at least as long as unlockFlags. Returns -1 when the id is absent.
        for (int i = 0; i < unlockFlags.length; i++) {
            if (achievementIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Progress text for a list row: the best score for the score ids, a time for 76, the matching
     * counter for the others, and "0" for any other id.
     */
    private static String valueText(int index) {
        switch (achievementIds[index]) {
            case 74:
            case 84:
            case 130:
            case 131:
                return new StringBuffer().append(bestScore).append("").toString();
            case 75:
                return new StringBuffer().append(roundKind10Catches).append("").toString();
            case 76:
                return formatTime(elapsedMillis);
            case 85:
                return new StringBuffer().append(roundKind1Catches).append("").toString();
            case 90:
                return new StringBuffer().append(totalCatches).append("").toString();
            case 128:
                return new StringBuffer().append(totalKind4Catches).append("").toString();
            case 129:
                return new StringBuffer().append(totalKind2And5Catches).append("").toString();
            default:
        }
        return "0";
    }

    // Counts consecutive numbered tracks "<prefix><n>" present in any supported audio format.
    private static int countTracks(String prefix) {
        int count;
        // Counting stops at the first missing number, so tracks 0, 1 and 3 give a count of 2.
        for (count = 0;
             Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".mid").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".amr").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".mp3").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".wav").toString()) > 0;
             count++) {
        }
        return count;
    }

    /**
     * Composite index for a cell: the pattern base, two entries per kind, plus the current frame
     * when sheets 28 to 30 are all loaded. Example: base 40, kind 3 and frame 1 give 40 + 4 + 1 =
     * 45. Negative kinds use their size.
     */
    private static int cellSpriteIndex(int[] values) {
        int last = values[2];
        int doubled = (values[0] < 0 ? -values[0] - 1 : values[0] - 1) << 1;
        int extra = values[13];
        if (frameImages[28] == null || frameImages[29] == null || frameImages[30] == null) {
            extra = 0;
        }
        return (patternTable[last][0] + doubled) + extra;
    }

    /**
     * Hit offsets for a cell: [0] is minus three quarters of its composite's first y offset, e.g.
     * 40 gives -30, and [1] is 0. catchLane tests these against the band.
     */
    private static int[] cellHitOffsets(int[] values) {
        int index = values[0] < 0 ? -values[0] - 1 : values[0] - 1;
        int pos = patternTable[values[2]][0] + index;
        int[] result;
        (result = new int[2])[0] = -(compositeParts[pos][1] - (compositeParts[pos][1] >> 2));
        result[1] = 0;
        return result;
    }

    /**
     * Reads the y offset of the second part of composite row patternTable[18][0].
     */
    private static int getTopOffset() {
        int row = patternTable[18][0];
        return compositeParts[row][4];
    }

    // Weighted random pick over the 18 entries of kindWeights; returns a 1-based index.
    private static int pickItemKind() {
        // This rebuilds the weights before rolling. Slots 11 to 17 get weights only when
        // roundCatches has reached extendedKindsMinCatches.
        computeItemWeights(roundCatches >= extendedKindsMinCatches);
        // Kind 0 marks an empty cell. It is returned when the roll is not below the sum of all 18
        // weights.
        int roll = Draw.random(0, totalWeight);
        int sum = 0;
        for (int i = 0; i < 18; i++) {
            sum += kindWeights[i];
            if (roll < sum) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Fixed key for the continue record, shared by loadRecordSlot and saveData.
     */
    private static int getContinueKey() {
        return 12;
    }

    // Formats a time value (1024 units per second) as "MM:SS".
    private static String formatTime(long ticks) {
        // Example: 94208 units is 92 s, shown as 01:32. Hours are dropped, so 3700 s shows as
        // 01:40.
        int totalSeconds = (int) (ticks >> 10);
        int seconds = totalSeconds % 60;
        int hourRemainder;
        int minuteSeconds;
        int minutes = (minuteSeconds = (hourRemainder = totalSeconds - seconds) % 3600) / 60;
        // As a side effect, the digits are also stored in minuteDigits and secondDigits, so both
        // arrays must exist and hold at least 2 entries.
        minuteDigits[1] = minutes % 10;
        minuteDigits[0] = minutes / 10;
        secondDigits[1] = seconds % 10;
        secondDigits[0] = seconds / 10;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(minuteDigits[0]);
        buffer.append(minuteDigits[1]);
        buffer.append(":");
        buffer.append(secondDigits[0]);
        buffer.append(secondDigits[1]);
        return buffer.toString();
    }

    /**
     * When the app is hidden: pauses, and sets busyCount so audio waits for showNotify. If a round
     * is live, it drops the cells and restarts the countdown, and unless Hud is active it also
     * sends the loop to the pause menu.
     */
    public final void hideNotify() {
        paused = true;
        busyCount = 1;
        if (launchTime != 0L) {
            launchTime = 0L;
        }
        if (running && !inMenu && !recordPromptOpen) {
            levelTime = 0L;
            cellData = null;
            startCountdown = 16;
            if (!Hud.isActive()) {
                inPauseMenu = true;
                running = false;
            }
        }
        flushAudio();
        super.hideNotify();
    }

    public static final String getBlank() {
        return "";
    }

    /**
     * Returns the best score, not the current one.
     */
    public static final int getScore() {
        return bestScore;
    }

    /**
     * Reads the canvas size and hands it to Draw. The constructor runs it first, because all
     * layout depends on these values.
     */
    private void setScreenBounds() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        Draw.init(this, screenWidth, screenHeight);
        fonts = Draw.fonts;
    }

    private static void buildLightRings() {
        lightRings = new int[barSpecs.length][3];
        int gap = barScaleDivisor;
        for (int i = 0; i < barSpecs.length; i++) {
            int[] spec = barSpecs[i];
            byte start = (byte) spec[0];
            byte end = (byte) spec[1];
            int mid = spec[2];
            // Each value is doubled, then divided by barScaleDivisor with truncation toward zero. For
            // example, start 10, end 30, mid 5 and gap 4 give 7, 12 and 2. A barScaleDivisor of 0 throws
            // ArithmeticException.
            lightRings[i][0] = ((start + mid) << 1) / gap;
            lightRings[i][1] = ((end - mid) << 1) / gap;
            lightRings[i][2] = (mid << 1) / gap;
        }
    }

    /**
     * One row per cloud image, each a quarter of the height lower than the one before; the last
     * rests half its height above the bottom.
     */
    private static void buildClouds() {
        if (cloudImages == null) {
            return;
        }
        // Each row is cloudFieldCount wide, and indices up to 4 are written, so cloudFieldCount must be at least
        // 5.
        cloudData = new int[cloudImageCount][cloudFieldCount];
        int quarter = screenHeight >> 2;
        for (int i = 0; i < cloudImageCount; i++) {
            cloudData[i][0] = i;
            cloudData[i][4] = cloudImages[i] != null ? cloudImages[i].getWidth() : 0;
            cloudData[i][2] = quarter * (i + 1);
            if (i == cloudImageCount - 1 && cloudImages[i] != null) {
                cloudData[i][2] = screenHeight - (cloudImages[i].getHeight() >> 1);
            }
            cloudData[i][1] = 0;
            int unit;
            int offset = (unit = screenWidth >> 3) + ((unit * i) << 1);
            // [3] is a random signed offset that grows by a quarter width per row. With width 240,
            // rows get ±30, ±90 and ±150.
            cloudData[i][3] = Draw.random(0, 1) == 0 ? offset : -offset;
        }
    }

    /**
     * Loads the loader background, the group 5 sheets and the dialog strip, then shows the loading
     * box with the given step count.
     */
    private static void drawLoading(int steps) {
        background = null;
        loadNamedBackground("loader");
        loadSpriteFrames(5, true);
        loadDialog();
        screenState = 5;
        int textHeight = fonts[fontIndex].getHeight();
        int boxWidth = screenWidth - (screenWidth >> 3);
        Draw.drawLoadingBox(steps, screenWidth - boxWidth >> 1, centerY, boxWidth, textHeight, labelTable[0][6]);
    }

    /**
     * Counts numbered tracks under '/mm' and '/'. Music counts as available when any exist or
     * '/mm.mid' does.
     */
    private static void checkMusic() {
        mmLength = countTracks("/mm");
        rootTrackCount = countTracks("/");
        isActive = mmLength != 0;
        if (Draw.resources.sizeOf("/mm.mid") <= 0 && rootTrackCount == 0 && mmLength == 0) {
            musicAvailable = false;
            return;
        }
        musicAvailable = true;
    }

    /**
     * Sets the spawn weight of each of the 18 kinds, read by pickItemKind.
     */
    private static void computeItemWeights(boolean extended) {
        for (int i = kindWeights.length - 1; i >= 0; i--) {
            kindWeights[i] = 0;
        }
        kindWeights[0] = 100;
        kindWeights[1] = 100;
        kindWeights[2] = 100;
        kindWeights[3] = 100;
        // A weight is 0 when isLocked(id) holds for its id. With nothing matching, the base
        // total is 4*100 + 100 + 50 + 100 + 100 + 0 + 100 + 15 = 865.
        kindWeights[4] = isLocked(84) ? 0 : 100;
        kindWeights[5] = isLocked(85) ? 0 : 50;
        kindWeights[6] = 100;
        kindWeights[7] = 100;
        kindWeights[8] = 0;
        kindWeights[9] = 100;
        kindWeights[10] = isLocked(90) ? 0 : 15;
        if (extended) {
            int[] trackArr;
            int slot;
            int value;
            // While antibonusFreeTime is positive, slots 11 to 13 are forced to 0. This replaces the
            // weights of up to 80 each.
            if (antibonusFreeTime > 0L) {
                kindWeights[11] = 0;
                kindWeights[12] = 0;
                trackArr = kindWeights;
                slot = 13;
                value = 0;
            } else {
                kindWeights[11] = 80;
                kindWeights[12] = isLocked(84) ? 0 : 80;
                trackArr = kindWeights;
                slot = 13;
                value = isLocked(85) ? 0 : 80;
            }
            trackArr[slot] = value;
            kindWeights[14] = isLocked(128) ? 0 : 15;
            kindWeights[15] = isLocked(129) ? 0 : 5;
            kindWeights[17] = isLocked(131) ? 0 : 5;
            kindWeights[16] = isLocked(130) ? 0 : 5;
        }
        // While rareBirdTime runs (after flyer 145), the weights of slots 4, 5 and 10 double.
        if (rareBirdTime > 0L) {
            kindWeights[4] <<= 1;
            kindWeights[5] <<= 1;
            kindWeights[10] <<= 1;
        }
        totalWeight = 0;
        // Only the first 18 slots count. The clear loop above runs over the whole array, so
        // kindWeights must hold at least 18 entries.
        for (int i = 0; i < 18; i++) {
            totalWeight += kindWeights[i];
        }
    }

    /**
     * Fills rowLabels with statRowCount rows of label (row 7 of labelTable) and value: score, play
     * time, catches, bonus catches and unlocked count. Rows past 4 get a label only.
     */
    private static void buildStatsTable() {
        int count;
        rowLabels = new String[count = statRowCount][2];
        for (int i = 0; i < count; i++) {
            rowLabels[i][0] = labelTable[7][1 + i];
            switch (i) {
                case 0:
                    rowLabels[i][1] = new StringBuffer().append(scoreValue).append("").toString();
                    break;
                case 1:
                    rowLabels[i][1] = formatTime(playTime);
                    break;
                case 2:
                    rowLabels[i][1] = new StringBuffer().append(roundCatches).append("").toString();
                    break;
                case 3:
                    rowLabels[i][1] = new StringBuffer().append(roundBonusCatches).append("").toString();
                    break;
                case 4: {
                    int unlocked = 0;
                    for (int j = 1; j < unlockFlags.length; j++) {
                        if (unlockFlags[j] > 0) {
                            unlocked++;
                        }
                    }
                    rowLabels[i][1] = new StringBuffer().append(unlocked).append("/").append(unlockFlags.length - 1).toString();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Splash steps 10 to 19 each probe one background, trying the hi-res then the lo-res file, and
     * record found indices in pathIndexes. Step 10 also clears the list first.
     */
    private static void probeBackgrounds(int level) {
        // hasMenuBackground and background are set for level 10 even when audio is not ready.
        if (level == 10) {
            hasMenuBackground = loadNamedBackground("m");
            background = null;
        }
        if (!audioReady) {
            return;
        }
        if (level < 10) {
            return;
        }
        if (level == 10) {
            backgroundCount = 0;
            selectedImage = 0;
            pathIndexes = new int[10];
        }
        int remaining = 1;
        int unusedCount = 0;
        for (int trackIndex = (level - 10) * 1; trackIndex < 10; trackIndex++) {
            if (remaining == 0) {
                return;
            }
            int found = 0;
            byte[] trackBytes;
            // A file counts only if it reads to more than 5 bytes.
            if ((trackBytes = Draw.resources.read(new StringBuffer().append(Draw.decode(imagePathPrefix)).append(trackIndex).append(Draw.decode(hiResSuffix)).toString(), -1)) != null
                    && trackBytes.length > 5) {
                found = 1;
            } else {
                byte[] altTrackBytes;
                if ((altTrackBytes = Draw.resources.read(new StringBuffer().append(Draw.decode(imagePathPrefix)).append(trackIndex).append(Draw.decode(loResSuffix)).toString(), -1)) != null
                        && altTrackBytes.length > 5) {
                    found = 1;
                }
            }
            if (found != 0) {
                pathIndexes[backgroundCount] = trackIndex;
                backgroundCount++;
            }
            remaining--;
        }
    }

    /**
     * True while the fall runs or the bar drop offset is positive.
     */
    private static boolean isBusy() {
        if (barOffset <= 0 && fallFrame <= 0) {
            return false;
        }
        return true;
    }

    /**
     * True while tweens run, slots are hidden or the start countdown is non-zero; most gameplay
     * waits for this to clear.
     */
    private static boolean hasAnyPending() {
        if (isTweenActive()) {
            return true;
        }
        if (hiddenSlots == 0 && startCountdown == 0) {
            return false;
        }
        return true;
    }

    /**
     * False only when both tween arrays exist and sit at 0, so a missing array counts as active.
     */
    private static boolean isTweenActive() {
        if (verticalTween != null && verticalTween[0] == 0) {
            if (horizontalTween != null && horizontalTween[0] == 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Ids not in achievementIds count as unlocked.
     */
    private static boolean isLocked(int id) {
        int index;
        if ((index = indexOfId(id)) < 0) {
            return false;
        }
        if (unlockFlags[index] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs once per frame of the play loop and turns keyAction into game effects. Most paths clear
     * keyAction afterwards.
     */
    private static void handleCommand() {
        keyActionHandled = true;
        switch (keyAction) {
            case -7:
            case KEY_POUND:
                // -7 and pound open the pause menu, unless the hint is showing or the key delay
                // refuses the press.
                if (!consumeKeyPress(keyAction) || alertShown) {
                    break;
                }
                inMenu = false;
                levelTime = 0L;
                cellData = null;
                startCountdown = 16;
                inPauseMenu = true;
                running = false;
                break;
            case -6:
            case -5:
            case KEY_STAR:
            case KEY_NUM5:
                // Confirm keys dismiss the hint first. Otherwise they pick the selected result
                // option, or collect a flyer on screen.
                if (!consumeKeyPress(keyAction)) {
                    break;
                }
                if (alertShown) {
                    alertShown = false;
                    break;
                }
                if (inMenu) {
                    // With exitPending set, confirming returns to play and Hud waits 8 before
                    // acting.
                    if (exitPending) {
                        resumeGame();
                        Hud.cooldown = 8L;
                        break;
                    }
                    switch (menuIndex) {
                        case 0:
                            showUnlockList();
                            keyAction = 0;
                            return;
                        case 1:
                            inMenu = false;
                            startRound();
                            keyAction = 0;
                            return;
                        case 2:
                            inMenu = false;
                            inMainMenu = true;
                            running = false;
                            keyAction = 0;
                            return;
                        default:
                            keyAction = 0;
                            return;
                    }
                }
                if (bonusOnScreen) {
                    collectPickup();
                }
                break;
            // Right keys move the results selection, or catch on lane 1. While the hint points to
            // lane 0 they are ignored.
            case -4:
            case KEY_NUM6:
                if (inMenu) {
                    menuIndex++;
                    if (menuIndex >= entryCount) {
                        menuIndex = 0;
                    }
                    keyAction = 0;
                    return;
                }
                if (alertShown) {
                    if (alertLane != 1) {
                        keyAction = 0;
                        return;
                    }
                    alertShown = false;
                }
                catchLane(1);
                break;
            case -3:
            case KEY_NUM4:
                if (inMenu) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = entryCount - 1;
                    }
                    keyAction = 0;
                    return;
                }
                if (alertShown) {
                    if (alertLane != 0) {
                        keyAction = 0;
                        return;
                    }
                    alertShown = false;
                }
                catchLane(0);
                break;
            case -2:
            case KEY_NUM8:
                if (inMenu) {
                    menuIndex++;
                    if (menuIndex >= entryCount) {
                        menuIndex = 0;
                    }
                }
                keyAction = 0;
                return;
            // Key 2 also toggles item freezing when inputEnabled is set.
            case -1:
            case KEY_NUM2:
                if (inMenu) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = entryCount - 1;
                    }
                }
                if (inputEnabled) {
                    itemsFrozen = !itemsFrozen;
                }
                keyAction = 0;
                return;
            case KEY_NUM0:
                keyAction = 0;
                return;
            // With inputEnabled, key 1 forces the next flyer in order, and key 3 turns the first
            // cell at or below the band centre (or cell 0) into a bonus kind from 15 to 18 in
            // turn.
            case KEY_NUM1:
                if (inputEnabled) {
                    spawnPickup(true);
                }
                keyAction = 0;
                return;
            case KEY_NUM3:
                if (inputEnabled && cellData != null) {
                    int slot = 0;
                    for (int j = 0; j < cellCount; j++) {
                        if (cellData[j][4] >= barCenterY) {
                            slot = j;
                            break;
                        }
                    }
                    cellData[slot][0] = 14 + debugBonusIndex + 1;
                    debugBonusIndex++;
                    if (debugBonusIndex >= 4) {
                        debugBonusIndex = 0;
                    }
                }
                keyAction = 0;
                return;
            case KEY_NUM7:
                keyAction = 0;
                return;
            case KEY_NUM9:
                keyAction = 0;
                return;
            default:
                return;
        }
        keyAction = 0;
    }

    /**
     * Returns true right after a key press, or once more than 6 calls pass without one.
     */
    private static boolean tickTimer() {
        idleCount++;
        if (keyJustPressed) {
            keyJustPressed = false;
            return true;
        }
        if (idleCount > 6) {
            return true;
        }
        return false;
    }

    /**
     * Maps the raw code and gives Hud, then Menu, first refusal. Otherwise it stores the code in
     * keyAction for the game loop, marked unhandled so a quick release does not drop it before
     * handleCommand runs.
     */
    public final void keyPressed(int keyCode) {
        idleCount = 0;
        keyJustPressed = true;
        try {
            keyCode = BaseCanvas.mapKey(keyCode);
        } catch (Exception ex) {
        }
        resetIdleCount();
        if (Hud.handleKey(keyCode)) {
            return;
        }
        if (Menu.handleKey(keyCode)) {
            return;
        }
        switch (screenState) {
            case 11: {
                // Key sequence "#" followed by a digit, confirmed with "5", toggles a code flag.
                long now;
                // Only presses more than a second after Draw.lastKeyTime enter the five-key
                // history, which shifts left.
                if ((now = System.currentTimeMillis()) - Draw.lastKeyTime > 1000L) {
                    for (int idx = 0; idx < keyHistory.length - 1; idx++) {
                        keyHistory[idx] = keyHistory[idx + 1];
                    }
                    keyHistory[keyHistory.length - 1] = keyCode;
                }
                Draw.codeState = 0;
                // The history must hold # at index 0; the digit at index 1 picks the state (2, 7,
                // 8 or 9 give 10 to 13, anything else clears it); with a current key of 5,
                // codeFlags[state - 10] is set.
                for (int idx = 0; idx < keyHistory.length; idx++) {
                    switch (idx) {
                        case 0:
                            if (keyHistory[idx] != KEY_POUND) {
                                break;
                            } else {
                                Draw.codeState = 1;
                                break;
                            }
                        case 1:
                        case 2:
                        case 3:
                            if (Draw.codeState == 1) {
                                switch (keyHistory[idx]) {
                                    case KEY_NUM2:
                                        Draw.codeState = 10;
                                        break;
                                    case KEY_NUM7:
                                        Draw.codeState = 11;
                                        break;
                                    case KEY_NUM8:
                                        Draw.codeState = 12;
                                        break;
                                    case KEY_NUM9:
                                        Draw.codeState = 13;
                                        break;
                                    default:
                                        Draw.codeState = 0;
                                        break;
                                }
                            }
                            break;
                        case 4:
                            if (Draw.codeState >= 10 && keyCode == KEY_NUM5) {
                                Draw.codeFlags[Draw.codeState - 10] = true;
                                Draw.codeState = 0;
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
        keyAction = keyCode;
        keyActionHandled = false;
    }

    public final void keyReleased(int keyCode) {
        if (Hud.keyReleased()) {
            return;
        }
        if (Menu.keyReleased()) {
            return;
        }
        // If handleCommand has already run for this press, the action is cleared. Otherwise
        // keyReleasedEarly lets the release be handled later.
        if (keyActionHandled) {
            keyAction = 0;
            return;
        }
        keyReleasedEarly = true;
    }

    public static final int getMode() {
        return 1;
    }

    /**
     * backdropImage is the strip that drawTiledStrip tiles. On out-of-memory it keeps its previous
     * value.
     */
    private static void loadDialog() {
        try {
            backdropImage = Draw.loadImage("dialog");
        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Loads two button images and four animation frames. A failed button stays null, while a
     * failed frame drops the whole frame set, so the banners skip the animation.
     */
    private static void loadButtons() {
        buttonImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                buttonImages[i] = Draw.loadImage(new StringBuffer().append("bllc_").append(i).toString());
            } catch (OutOfMemoryError ex) {
            }
        }
        iconAnimFrames = new Image[4];
        int i = 0;
        while (i < 4) {
            try {
                iconAnimFrames[i] = Draw.loadImage(new StringBuffer().append("bllc").append(i).toString());
                i++;
            } catch (OutOfMemoryError ex) {
                iconAnimFrames = null;
                return;
            }
        }
    }

    /**
     * Reads the composite table into compositeParts, one row per record.
     */
    private static void loadCompositeTable() {
        byte[] pixelBytes = Draw.resources.read(Draw.decode(compositeDataKey), -1);
        compositeParts = new int[rowCount][partsPerComposite * 3];
        int src = 0;
        int row = 0;
        int rowWidth = partsPerComposite * 3;
        // Each record is one skipped byte followed by partsPerComposite triples. The first two values of a
        // triple are signed and the third is 0..255. The data must not hold more than rowCount
        // records.
        while (src < pixelBytes.length) {
            int col;
            src++;
            for (col = 0; col < rowWidth; col += 3) {
                compositeParts[row][col] = pixelBytes[src++];
                compositeParts[row][col + 1] = pixelBytes[src++];
                compositeParts[row][col + 2] = pixelBytes[src++] & 0xFF;
            }
            row++;
        }
    }

    /**
     * Loads the three animation frames once. If the first fails there are none; if a later one
     * fails, only frame 0 is kept.
     */
    private static void loadAnimFrames() {
        if (lowMemory) {
            return;
        }
        if (animFrames != null) {
            return;
        }
        animFrames = new Image[3];
        int index = 0;
        while (index < 3) {
            try {
                animFrames[index] = Draw.loadImage(new StringBuffer().append(Draw.decode(animFramePrefixKey)).append(index).toString());
                index++;
            } catch (OutOfMemoryError ex) {
                if (index == 0) {
                    animFrames = null;
                    return;
                }
                for (int j = 1; j < 3; j++) {
                    animFrames[j] = null;
                }
                return;
            }
        }
    }

    private static void loadClouds() {
        int count;
        cloudImages = new Image[count = cloudImageCount];
        int loaded = 0;
        int offset;
        // The first half of the selections uses cloud0 onward. The rest use images numbered from
        // cloudImageCount. With backgroundCount 6, selections 0 to 2 take the first set.
        if (selectedImage < backgroundCount >> 1) {
            offset = 0;
        } else {
            offset = cloudImageCount;
        }
        for (int i = 0; i < count; i++) {
            try {
                cloudImages[i] = Draw.loadImage(new StringBuffer().append("cloud").append(offset + i).toString());
            } catch (OutOfMemoryError ex) {
            }
        }
    }

    /**
     * The digit strip holds 12 equal cells, and digitOffsets[d] is d times the cell width. Without
     * the strip, digit size comes from the font's '0'.
     */
    private static void loadDigitStrip() {
        if (lowMemory) {
            return;
        }
        try {
            digitStrip = Draw.loadImage(Draw.decode(digitStripKey));
        } catch (OutOfMemoryError ex) {
        }
        if (digitStrip != null) {
            int start = 0;
            digitWidth = digitStrip.getWidth() / 12;
            digitHeight = digitStrip.getHeight();
            digitOffsets = new int[12];
            int digit = 0;
            int x = 0;
            while (digit < 12) {
                digitOffsets[digit] = x;
                digit++;
                x += digitWidth;
            }
            return;
        }
        fonts[fontIndex].stringWidth("0");
        digitWidth = fonts[fontIndex].stringWidth("0");
        digitHeight = fonts[fontIndex].getHeight();
    }

  /**
   * Loads the alternate font image "fnt" + altFont unless it is loaded. Loaders null it to free
   * memory before large loads, and this puts it back.
   */
  private static void loadFonts() {
    if (fonts[altFont].image != null) {
      return;
    }
    try {
      fonts[altFont].image = Draw.loadImage("fnt" + altFont);
    } catch (OutOfMemoryError e) {
    }
  }

  /**
   * Loads everything for play behind a loading bar and switches to the game screen (state 2). The
   * 14 direct steps plus one for each of the 21 sheets in levelLayouts[2], which loadSpriteFrames
   * advances for group 2, make 35, matching loadingSteps.
   */
  private static void startGame(boolean restart) {
    int loadingSteps;

    loadingSteps = 14 + (levelLayouts[2].length - 1);

    if (quickLoad) {
      screenState = 5;
      Draw.startLoading(loadingSteps, 0, loadingTextY, screenWidth, 2, labelTable[0][6]);
    } else {
      drawLoading(loadingSteps);
    }

    Draw.advanceLoading(1);

    // The background and the alternate font image are dropped first to make room for the sprite
    // sheets.
    background = null;

    Draw.fonts[altFont].image = null;

    loadSpriteFrames(2, true);

    Draw.advanceLoading(1);

    // captionTop is the band's reference: mid screen for layoutClass 0, else raised by a sixteenth
    // of the height. barCenterY sits barLift above it.
    switch (layoutClass) {
      case 0:
        captionTop = centerY;
        break;
      default:
        captionTop = centerY - (screenHeight >> 4);
        break;
    }

    if (screenWidth == 320 && screenHeight == 240) {
      captionTop += 15;
    }

    barCenterY = captionTop - barLift;

    // Divisors for the squared-distance lateral offset in updateCells. Each makes the offset
    // reach about centerX at the screen edge. Both must be non-zero, so barCenterY squared must be
    // at least centerX.
    nearScale = (screenHeight - barCenterY) * (screenHeight - barCenterY) / centerX;
    farScale = (barCenterY) * (barCenterY) / centerX;

    setCharacterAnimation(18);

    Draw.advanceLoading(1);

    loadClouds();
    Draw.advanceLoading(1);

    if (backgroundCount != 0) {
      // result unused; only advances the random generator
      Draw.random(0, (backgroundCount - 1));
    }

    // A continued game restores the saved background; a new game starts at index 1.
    if (restart) {
      loadLevelImage(savedBackground);
    } else {
      loadLevelImage(1);
    }

    buildClouds();
    Draw.advanceLoading(1);

    loadFonts();
    Draw.advanceLoading(1);

    loadDigitStrip();

    Draw.advanceLoading(1);

    loadTutorImage();

    Draw.advanceLoading(1);

    loadLogo();

    Draw.advanceLoading(1);
    loadLineImage();
    Draw.advanceLoading(1);

    loadSpriteFrames(2, false);

    // releaseMemory frees the lazy group 2 sheets and sets lowMemory when sheet 2 failed to load.
    releaseMemory();
    Draw.advanceLoading(1);

    loadAnimFrames();

    Draw.advanceLoading(1);

    loadItemImages();
    Draw.advanceLoading(1);

    loadButtons();

    loadSpriteWithRetry(2, 8);

    Draw.advanceLoading(1);

    Draw.finishLoading();

    flushAudio();

    if (musicEnabled) {
      musicTrack = Draw.random(musicTrackMin, musicTrackMax);
      startMusic();
    }

    screenState = 2;

    // Without quickLoad, the loaded screen is held for a second.
    if (!quickLoad) {
      long now;
      now = System.currentTimeMillis();
      sleepUntil(now + 1000L, now);    /* at least wait 1 seconds */
    }
    System.out.println("game loaded!");
  }

  /**
   * Loads glowCount glow images once; failed ones stay null.
   */
  private static void loadGlowImages() {
    String prefix;
    int nb;
    int cur;

    if (glowImages != null) return;

    nb = glowCount;
    glowImages = new Image[nb];
    prefix = "glow";

    for (cur = 0; cur < nb; cur++) {
      try {
        glowImages[cur] = Draw.loadImage(prefix + cur);
      } catch (OutOfMemoryError e) {
      }

    }//for cur
  }

  /**
   * Skipped in low memory, so drawStateLabel falls back to its text label.
   */
  private static void loadLogo() {
    if (lowMemory) return;
    try {
      logoImage = Draw.loadImage(Draw.decode(logoKey));
    } catch (OutOfMemoryError e) {
    }
  }

  /**
   * Without the line image, drawBars draws the edges from rectangles.
   */
  private static void loadLineImage() {
    try {
      barImage = Draw.loadImage("line");
    } catch (OutOfMemoryError e) {
      barImage = null;
    }
  }

  /**
   * Reads pattern rows of 3 bytes: first composite index (0..255), frame count and ticks per frame
   * (both signed).
   */
  private static void loadPatterns() {
    byte rawb[];
    int prdIdx, pat;

    rawb = Draw.resources.read(Draw.decode(patternDataKey), -1);
    patternTable = new int[rawb.length / 3][3];

    prdIdx = 0;
    for (pat = 0; pat < patternTable.length; pat++) {
      patternTable[pat][0] = rawb[prdIdx++] & 0xff;
      patternTable[pat][1] = rawb[prdIdx++];
      patternTable[pat][2] = rawb[prdIdx++];
    }
  }

  /**
   * Loads prefix + hi-res suffix, falling back to the lo-res suffix, then copies it into a mutable
   * image. It records the width and returns whether a background is set. A failed copy keeps the
   * loaded image.
   */
  private static boolean loadNamedBackground(String prefix) {
    try {

      try {
        background = Draw.createImage(prefix + Draw.decode(hiResSuffix));
      } catch (Exception e) {
      }

      if (background == null) {
        background = Draw.loadImage(prefix + Draw.decode(loResSuffix));
      }

      try {
        background = cloneImage(background);
      } catch (OutOfMemoryError e) {
      }

    } catch (OutOfMemoryError ex) {
      background = null;
    }

    if (background != null) {
      backgroundWidth = background.getWidth();
    } else {
      backgroundWidth = 0;
    }

    return background != null;
  }

  /**
   * Sets layoutClass, then the per-class sizes, speeds and Draw settings.
   */
  private static void chooseDifficulty() {

    // Chooses a layout class from a sprite height, so loadFrameData must already have filled
    // frameWidths. A 61 reading on 128-wide or 220x176 screens falls back to class 0.
    if (frameWidths[1] == 101) {
      layoutClass = 3;
    } else if (frameWidths[1] == 81) {
      layoutClass = 2;
    } else if (frameWidths[1] == 61) {
      layoutClass = 1;
      if (screenWidth == 128) {
        layoutClass = 0;
      }

      if (screenWidth == 220 && screenHeight == 176) {
        layoutClass = 0;
      }
    } else {
      layoutClass = 0;
    }

    Draw.initLayout();

    switch (layoutClass) {
      case 0:
        playerSpeed = 3;
        borderWidth = 10;
        maxLives = 5;
        Draw.stepSize = 4;
        barLift = 42;
        barHeight = 42;
        ammo = 5;
        barThickness = 2;
        barScaleDivisor = 6;
        Draw.scale = 1;
        Draw.frameSkip = 3;
        break;
      case 1:
        playerSpeed = 5;
        borderWidth = 15;
        maxLives = 7;
        Draw.stepSize = 4;
        barLift = 42;
        barHeight = 42;
        ammo = 5;
        barThickness = 2;
        barScaleDivisor = 4;
        Draw.scale = 2;
        Draw.frameSkip = 2;
        break;
      case 2:
        playerSpeed = 8;
        borderWidth = 25;
        maxLives = 10;
        Draw.stepSize = 4;
        barLift = 52;
        barHeight = 50;
        ammo = 10;
        barThickness = 4;
        barScaleDivisor = 3;
        Draw.scale = 3;
        Draw.frameSkip = 1;
        break;
      case 3:
        playerSpeed = 6;
        borderWidth = 30;
        maxLives = 15;
        Draw.stepSize = 8;
        barLift = 70;
        barHeight = 70;
        ammo = 16;
        barThickness = 6;
        barScaleDivisor = 2;
        Draw.scale = 3;
        Draw.frameSkip = 1;
        break;
      default:
        break;

    }//switch layoutClass
  }

  /**
   * Loads statRowCount row icons named "i0" upward. Any out-of-memory drops them all. iconWidth
   * and itemMaxHeight only ever grow.
   */
  private static void loadItemImages() {
    String sPref;
    int nb;
    int i;

    if (lowMemory) return;

    sPref = "i";
    nb = statRowCount;

    itemImages = new Image[nb];
    for (i = 0; i < nb; i++) {
      try {
        itemImages[i] = Draw.loadImage(sPref + i);

      } catch (OutOfMemoryError e) {
        itemImages = null;
        return;
      }

      if (itemImages[i] == null) continue;
      if (iconWidth < itemImages[i].getWidth()) {
        iconWidth = itemImages[i].getWidth();
      }
      if (itemMaxHeight < itemImages[i].getHeight()) {
        itemMaxHeight = itemImages[i].getHeight();
      }

    }//for i
  }

  /**
   * A failed load leaves banner null, and with it the lane hint in updateCells and the hint text.
   */
  private static void loadTutorImage() {
    try {
      banner = Draw.loadImage("tutor");
    } catch (OutOfMemoryError e) {
      banner = null;
    }

    layoutTutorText();
  }

  /**
   * Wraps hint text 12[1] to the screen width minus a button width, or minus twice glowIndex for
   * layoutClass 0 and 1, only when the tutor image is loaded.
   */
  private static void layoutTutorText() {
    int margin;

    margin = screenWidth - frameWidths[68];
    switch (layoutClass) {
      case 0:
      case 1:
        margin = screenWidth - (glowIndex << 1);
        break;
      default:
        break;
    }

    if (banner != null) {
      bannerLines = Draw.resources.wrapText(labelTable[12][1],
          fonts[bodyFontIndex], margin, true);
    }
  }

  /**
   * Loads the static backdrop once. With loadAll it also loads the overlay (suffix 0) and detail
   * (suffix 1) images.
   */
  private static void loadBackgrounds(boolean loadAll) {

    if (screenBackdrop == null) {

      try {

        try {
          screenBackdrop = Draw.createImage(Draw.decode(backgroundDataKey));
        } catch (Exception e) {
        }

        try {
          screenBackdrop = cloneImage(screenBackdrop);
        } catch (OutOfMemoryError e) {
        }

      } catch (OutOfMemoryError ex) {
        screenBackdrop = null;

      }
    }//screenBackdrop==null

    if (loadAll) {

      try {
        overlayImage = Draw.loadImage(Draw.decode(overlayPrefixKey) + 0);
      } catch (OutOfMemoryError ex) {
        overlayImage = null;
      }

      if (overlayImage != null) {
        overlayX = 3;
        // The overlay starts one screen height higher.
        overlayShiftY = -screenHeight;
      }

      try {
        detailImage = Draw.loadImage(Draw.decode(overlayPrefixKey) + 1);
      } catch (OutOfMemoryError ex) {
        detailImage = null;
      }

      if (detailImage != null) {
        detailX = 3;
        detailHeight = detailImage.getHeight();
      }
    }
  }

  /**
   * Loads one part of a group's sheet list from levelLayouts: with preload, the entries before -1;
   * otherwise the entries after it. Groups 1, 2, 9 and 10 advance the loading bar once per entry,
   * whether or not it loads.
   */
  private static void loadSpriteFrames(int lvlIdx, boolean preload) {
    int tSpritesIndexes[];

    int nbIdx;
    int idx;

    int totalsteps;

    int nbPreload = 0;
    int nbLazyload = 0;
    int rawpreload[] = null;
    int rawlazyload[] = null;
    boolean doingPreload = true;

    // A preload starts a new array, releasing the previous group's sheets.
    if (frameImages == null || preload) {
      frameImages = new Image[frameSlots];
    }

    tSpritesIndexes = levelLayouts[lvlIdx];
    nbIdx = tSpritesIndexes.length;
    if (nbIdx <= 0) return;

    // a negative entry separates the preloaded sprites from the lazily loaded ones
    for (idx = 0; idx < nbIdx; idx++) {

      if (tSpritesIndexes[idx] < 0) {
        doingPreload = false;
        continue;
      }

      if (doingPreload) {
        nbPreload++;
      } else {
        nbLazyload++;
      }
    }//for idx nbIdx

    if (nbPreload > 0) {
      rawpreload = new int[nbPreload];
      System.arraycopy(tSpritesIndexes, 0, rawpreload, 0, nbPreload);
    }

    if (nbLazyload > 0) {
      rawlazyload = new int[nbLazyload];
      System.arraycopy(tSpritesIndexes, nbPreload + 1, rawlazyload, 0, nbLazyload);
    }

    totalsteps = preload ? nbPreload : nbLazyload;
    tSpritesIndexes = preload ? rawpreload : rawlazyload;

    for (idx = 0; idx < totalsteps; idx++) {

      switch (lvlIdx) {
        case 1:
        case 2:
        case 9:
        case 10:
          Draw.advanceLoading(1);
          break;
        default:
          break;
      }//switch lvlIdx

      // Entries past frameSlots and sheets already loaded are skipped.
      if (tSpritesIndexes[idx] < frameImages.length && frameImages[tSpritesIndexes[idx]] == null) {
        if (preload) {
          loadSpriteSimple(lvlIdx, tSpritesIndexes[idx]);
        } else {
          loadSpriteWithRetry(lvlIdx, tSpritesIndexes[idx]);
        }
      }

    }//for idx

  }

  /**
   * Reads 7 bytes per sprite frame: sheet x, sheet y, width, height, x offset (unsigned), y offset
   * (signed) and sheet index. frameSlots ends one past the highest sheet index.
   */
  private static void loadFrameData() {
    int frameTotal;
    byte rawb[];
    int idx;

    idx = 0;
    rawb = Draw.resources.read(Draw.decode(animationDataKey), -1);
    frameTotal = rawb.length / 7;

    spriteOffsetX = new short[frameTotal];
    spriteOffsetY = new short[frameTotal];
    frameWidths = new short[frameTotal];
    frameHeights = new short[frameTotal];
    frameXs = new short[frameTotal];
    frameYs = new short[frameTotal];
    frameLayers = new byte[frameTotal];

    for (int iB = 0; iB < frameTotal; iB++) {
      spriteOffsetX[iB] = (short) (rawb[idx++] & 0xff);
      spriteOffsetY[iB] = (short) (rawb[idx++] & 0xff);
      frameWidths[iB] = (short) (rawb[idx++] & 0xff);
      frameHeights[iB] = (short) (rawb[idx++] & 0xff);
      frameXs[iB] = (short) (rawb[idx++] & 0xff);
      frameYs[iB] = (short) rawb[idx++];
      frameLayers[iB] = rawb[idx++];
      if (frameSlots <= frameLayers[iB]) {
        frameSlots = frameLayers[iB] + 1;
      }
    }//for i
  }

  /**
   * Loads the label and achievement tables. Without labels, the app quits and exitRequested stops
   * the start-up.
   */
  private static void loadTexts() {

    int labelRow;
    int j, maxWidth;
    String[] rowStrings;
    int width;

    labelTable = Draw.resources.readStrings(Draw.decode(labelsKey));

    if (labelTable == null) {
      NET_Lizard.quit();
      exitRequested = true;
      return;
    }

    achievementNames = Draw.resources.readStrings("ach");

    // The widest string in row 1 sets mainMenuLabelWidth, and the widest in row 2 sets pauseMenuLabelWidth.
    for (labelRow = 1; labelRow <= 2; labelRow++) {

      maxWidth = 0;
      rowStrings = labelTable[labelRow];

      for (j = 0; j < rowStrings.length; j++) {
        width = fonts[bodyFontIndex].stringWidth(rowStrings[j]);
        if (width > maxWidth) maxWidth = width;
      }

      switch (labelRow) {
        case 1:
          mainMenuLabelWidth = maxWidth;
          break;
        case 2:
          pauseMenuLabelWidth = maxWidth;
          break;
        default:
          break;
      }
    }
  }

  /**
   * Loads background pathIndexes[idx]. In the main menu or the legend, the menu background
   * replaces it when available. With no backgrounds found it does nothing.
   */
  private static void loadLevelImage(int idx) {

    if (backgroundCount == 0) {
      return;
    }

    if (hasMenuBackground && (inMainMenu || screenState == 10)) {
      loadNamedBackground("m");
      return;
    }

    selectedImage = idx;

    String currentPathName;
    currentPathName = Draw.decode(imagePathPrefix) + pathIndexes[idx];

    try {

      try {
        background = Draw.createImage(currentPathName + Draw.decode(hiResSuffix));
      } catch (Exception e) {
      }

      if (background == null) {
        background = Draw.loadImage(currentPathName + Draw.decode(loResSuffix));
      }

      try {
        background = cloneImage(background);
      } catch (OutOfMemoryError e) {
      }

    } catch (OutOfMemoryError ex) {
      background = null;
    }

  }

  private static void computeBounds() {
    for (int i = 0; i < goodKindCount; i++) {
      // Takes the maximum over frames 80 to 80+goodKindCount-1 on top of any earlier value. The
      // reduction for layoutClass 0 is applied after the maximum.
      if (legendCellWidth < frameWidths[80 + i]) {
        legendCellWidth = frameWidths[80 + i];
      }
      if (legendCellHeight < frameHeights[80 + i]) {
        legendCellHeight = frameHeights[80 + i];
      }
    }

    legendCellGap = 1;

    if (layoutClass == 0) {
      legendCellWidth -= 4;
    }
  }

  /**
   * One start-up step per splash tick: 0 tables, 1 network and options, 2 layout sizes, 3 touch
   * regions and light rings, 4 music scan, 5 glow images, 6 screen prep, 7 deletion of the old
   * record, 8 volume, 9 nothing, then background probes.
   */
  private static void runLoadStep(int stepIndex) {
    int loadStep = stepIndex;

    switch (loadStep) {
      case 0:
        loadPatterns();
        loadCompositeTable();
        break;

      case 1:
        if (!networkReady && Net.connection == null) {
          Net.init(NET_Lizard.instance);
        }

        loadRecordSlot((byte) 0);
        break;

      case 2:
        labelWidth = fonts[0].getHeight();
        panelWidth = 0;
        for (int i = 0; i < labelTable[3].length; i++) {
          int rowWidth = fonts[0].stringWidth(labelTable[3][i]);
          // Rows after the first also reserve room for five digits.
          if (i >= 1) {
            rowWidth += fonts[0].stringWidth("00000");
          }

          if (panelWidth < rowWidth) {
            panelWidth = rowWidth;
          }
        }//for i

        panelWidth += (labelWidth << 1);

        secondDigits = new int[2];
        minuteDigits = new int[2];
        /*time values */
        rowHeight = 5;

        switch (layoutClass) {
          case 0:
            resultButtonGap = 4;
            break;
          case 1:
            resultButtonGap = 6;
            break;
          default:
            resultButtonGap = frameHeights[48] >> 2;
            break;
        }

        // itemSpeedTarget is 700 × height, the level that easeScrollSpeed pulls itemSpeed back
        // toward.
        itemSpeedTarget = 700 * screenHeight;
        softKeyWidth = frameWidths[58];
        bottomBarHeight = frameHeights[58];

        break;
      case 3:
        touchRegions = new int[2][4];

        touchRegions[0][0] = 0;
        touchRegions[0][1] = screenHeight - bottomBarHeight;
        touchRegions[0][2] = centerX - 1;
        touchRegions[0][3] = screenHeight;

        touchRegions[1][0] = centerX;
        touchRegions[1][1] = screenHeight - bottomBarHeight;
        touchRegions[1][2] = screenWidth;
        touchRegions[1][3] = screenHeight;

        buildLightRings();

        break;

      case 4:
        checkMusic();
        // The last numbered sound is the menu theme that playMenuTheme sends; effects lie below it.
        playerSoundId = themeSoundId = rootTrackCount - 1;
        break;

      case 5:
        loadGlowImages();
        break;

      case 6:
        Draw.prepareScreen();
        break;

      case 7:
        loadRecordSlot((byte) 1);
        break;
      case 8:
        setSoundLevel(volumePercent);
        break;
      case 9:
        break;
      default:
        probeBackgrounds(loadStep);
        break;

    }/* switch */

  }

  /**
   * One game tick. Timers and animations always run; gameplay waits while a tween, countdown or
   * hint is pending or the results overlay is up.
   */
  private static void updateGame() {

    if (inMainMenu || inPauseMenu) return;

    frameCounter++;

    updateKeyDelays();
    updateTweens();
    updateFade();
    Draw.tick();
    advanceFrame();
    updateIdleAnimation();

    if (hasAnyPending()) return;
    if (inMenu) return;
    if (updateBlink()) return;

    updateTimers();
    easeScrollSpeed();

    if (scoreValue > scoreCap) {
      scoreValue = scoreCap;
    }

    updateAnimations();
    updateCells();

    updateBonus();
    updateParticles();
    updateFall();
    updateShake();
    updateRespawn();

    // After five catches, the band panel narrows by a sixteenth of the width per tick until it is
    // gone.
    if (roundCatches >= 5 && barPanelWidth > 0) {
      int shrinkStep;
      shrinkStep = screenWidth >> 4;
      barPanelWidth -= shrinkStep;
      if (barPanelWidth < 0) {
        barPanelWidth = 0;
      }
    }

  }
//update game

  private static void advanceFrame() {
    // animationPhase cycles 0..20. The banners index iconAnimFrames with it, so phases past the
    // frame count draw only the button.
    animationPhase++;
    if (animationPhase > 20) animationPhase = 0;
  }

  /**
   * Advances the 11 animation layers. Each holds [pattern, frame, tick], and a frame lasts
   * patternTable[pattern][2] ticks.
   */
  public static void updateAnimations() {
    int spr;
    int patternId;
    int patternFrames, frameTicks;

    if (animationState == null) {
      animationState = new int[11][3];
    }

    for (spr = 0; spr < 11; spr++) {
      patternId = animationState[spr][0];
      if (patternId == 0) continue;

      patternFrames = patternTable[patternId][1];
      frameTicks = patternTable[patternId][2];
      // Some frames of patterns 19 and 25 last 2, 4 or 8 times longer.
      if (patternId == 19) {
        switch (animationState[spr][1]) {
          case 1:
          case 2:
            frameTicks <<= 1;
            break;
          case 3:
            frameTicks <<= 2;
            break;
          case 6:
            frameTicks <<= 3;
            break;
          default:
            break;
        }//switch
      }

      if (patternId == 25) {
        switch (animationState[spr][1]) {
          case 2:
          case 5:
            frameTicks <<= 2;
            break;
          default:
            break;
        }//switch
      }

      animationState[spr][2]++;

      if (animationState[spr][2] >= frameTicks) {
        animationState[spr][2] = 0;

        animationState[spr][1]++;
        if (animationState[spr][1] >= patternFrames) {
          animationState[spr][1] = 0;

          // When a pattern ends, some chain into another pattern, 19 and 25 hold and end the
          // round, 23 and 24 stop, and patterns from firstBulletId to lastBulletId count down
          // activeEffects, going back to idle layout 18 when none remain.
          switch (patternId) {
            case 15:
              setAnimation(spr, 13);
              break;
            case 16:
              setAnimation(spr, 14);
              break;
            case 17:
              setAnimation(spr, 18);
              break;

            case 19:
            case 25:
              // These patterns stop on their last frame and call endRound every time that frame's
              // ticks run out again.
              animationState[spr][1] = patternFrames - 1;
              endRound();
              break;

            case 23:
              setAnimation(spr, 0);
              break;

            case 24:
              setAnimation(spr, 0);
              if (spr >= 6 && spr < 11) {
                spawnSprites(spr - 6);
              }
              break;
            default:

              if (patternId >= firstBulletId && patternId <= lastBulletId) {
                activeEffects--;
                if (activeEffects <= 0) {
                  setCharacterAnimation(18);
                }
              }

              break;
          }//switch patternId

        }
      }
    }
  }

  /**
   * After a fatal catch, waits respawnDelay ticks, then plays the fall sound and layout 25 for
   * kind 13 or 19 otherwise; those patterns end the round. Without sheet 2 the fall starts at
   * once.
   */
  private static void updateRespawn() {
    if (!failed) return;
    if (frameImages[2] == null) {
      startFall();
      return;
    }
    if (respawnDelay > 0) {
      respawnDelay--;
      if (respawnDelay == 0) {
        playSound((fatalKind == 13) ? 4 : 3);
        setCharacterAnimation((fatalKind == 13) ? 25 : 19);
      }
    }
  }

  /**
   * Scrolls the cells toward the band, refills the queue, and handles flights, misses and the
   * lateral curve.
   */
  private static void updateCells() {
    int pixelsMoved;
    int i, j;
    int speed;
    boolean freshTable = false;
    if (itemsFrozen) return;

    if (cellData == null) {
      freshTable = true;
      cellData = new int[cellCount][14];
    }

    int laneOffset = frameWidths[1] >> 1;
    // itemSpeed is a 16.16 fixed-point scroll speed that grows every frame. With screenHeight
    // 320 it gains 800 per frame, so it takes about 82 frames to add one pixel per frame.
    itemSpeed += 20 * (screenHeight >> 3);
    pixelsMoved = (itemSpeed >> 16);

    int zone[] = new int[2];
    zone[0] = barCenterY - (barHeight >> 1);
    zone[1] = zone[0] + ((screenHeight - zone[0]) >> 1);

    int newStripes = 0;

    int lane, maxy;
    maxy = screenHeight + frameHeights[80];

    // While cell 0 is empty, the rows shift down one and a new cell is made at the end, placed
    // lower (larger y) than the one before it.
    while (cellData[0][0] == 0) {

      for (i = 0; i < (cellCount - 1); i++) {
        System.arraycopy(cellData[i + 1], 0, cellData[i], 0, 14);
      }//for i

      //must decide a side, a position, etc
      i = cellCount - 1;
      lane = Draw.random(0, 1);

      int previousLane = cellData[i - 1][1];
      int pat;
      pat = pickItemKind();

      // The gap to the previous cell is at least frameHeights[80] on a lane change and twice that
      // in the same lane. The new distance is then a random value up to centerY, added to the
      // previous cell's distance.
      speed = lane != previousLane ? frameHeights[80] : frameHeights[80] << 1;
      int zrel = Draw.random(speed, centerY);

      // The first new cell of a fresh table starts just below the screen, and the first five cells
      // of a zero-score round use a longer gap.
      if (freshTable && newStripes == 0) {
        zrel = maxy;
      } else if (scoreValue == 0 && newStripes < 5) {
        zrel = Draw.random(centerY, screenHeight);
      }

      if (quarterScreen && lane != previousLane && zrel < barHeight) {
        zrel = barHeight;
      }

      int xabs = (lane == 0) ? (centerX - laneOffset) : (centerX + laneOffset);
      zrel += cellData[i - 1][4];

      //defaultwall
      cellData[i][0] = pat;
      cellData[i][1] = lane;
      cellData[i][2] = (frameImages[15] != null) ? 20 : 21;

      cellData[i][13] = 0;
      cellData[i][12] = 0;

      cellData[i][3] = xabs;
      cellData[i][4] = zrel;
      cellData[i][5] = 0;
      cellData[i][6] = 0;
      cellData[i][7] = 0;

      newStripes++;

    }//while

    for (i = 0; i < cellCount; i++) {
      int[] cell = cellData[i];
      // Cells in flight move by their velocity and skip scrolling. They are cleared once they have
      // flown more than catchFlightFrames frames.
      if (cell[7] > 0) {
        cell[8] += cell[10];
        cell[9] += cell[11];

        if (cell[7] > catchFlightFrames) {
          cell[0] = 0;
        }
        cell[7]++;
        continue;
      }

      cell[4] -= pixelsMoved;

      // The first cell to reach the band bottom shows the hint for its lane (if the tutor image
      // loaded) and sets active, which enables catching.
      if (!active && cell[4] <= (barCenterY + (barHeight >> 1))) {
        active = true;
        if (banner != null) {
          alertShown = true;
          playSound(8);
          alertLane = cell[1];
          setAnimation(2, 17);
        }
      }

      // [12] and [13] step the cell's frame through its pattern.
      j = cell[2];
      cell[12]++;
      if (cell[12] >= patternTable[j][2]) {
        cell[12] = 0;
        cell[13]++;
        if (cell[13] >= patternTable[j][1]) {
          cell[13] = 0;
        }
      }

      switch (cell[0]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10: {
          int hitOffsets[];
          hitOffsets = cellHitOffsets(cell);

          // A scoring cell (stored kind 1 to 10) whose top passes the band top uncaught uses a
          // miss slot. When none are left the fall starts.
          if (cell[6] == 0 && cell[4] + hitOffsets[1] <= (barCenterY - (barHeight >> 1))) {
            cell[6] = 1;
            useCredit();

            playSound(0);
            if (missSlotsLeft <= 0) {
              startFall();
            }

          }

          break;
        }
        default:
          break;
      }

      //image switch depending on screen pos
      if (cell[4] <= zone[0]) {
        cell[2] = (frameImages[17] != null) ? 22 : 21;
      } else if (cell[4] <= zone[1]) {
        cell[2] = 21;
      }

      // Cells that leave the top are emptied, which lets the refill loop shift them out.
      if (cell[0] != 0 && cell[4] <= -frameHeights[80]) {
        cell[0] = 0;
      }

      // The lateral offset grows with the square of the distance from the band, using nearScale
      // below it and farScale above; lane 0 bends left. Example: 100 px below with nearScale 400
      // gives 25 px.
      if (cell[4] <= (screenHeight + frameHeights[80])) {
        int dist;
        if (cell[4] > barCenterY) {
          dist = cell[4] - barCenterY;
          cell[5] = dist * dist / nearScale;
        } else {
          dist = barCenterY - cell[4];
          cell[5] = dist * dist / farScale;
        }
        if (cell[1] == 0) {
          cell[5] = -cell[5];
        }
      }

    }//for i

  }

  private static void easeScrollSpeed() {
    if (speedEaseElapsed > timerDeadline) {
      speedEaseElapsed = 0L;
      timerDeadline += 5000L;
      int currentSpawn = itemSpeed - itemSpeedTarget;
      // Pulls the scroll speed a quarter of the way back toward itemSpeedTarget, from either side.
      // With threshold 224000 and speed 324000 the result is 249000. Each trigger resets the
      // elapsed time and raises the deadline by 5 s, so later pulls come further apart.
      itemSpeed = itemSpeedTarget + (currentSpawn >> 2);
    }
  }

    private static void updateParticles() {
        if (particles == null) {
            return;
        }
        for (int i = 0; i < particleCount; i++) {
            int[] particle = particles[i];
            particle[1] += particle[3];
            int friction = Draw.toFixed(particle[4]);
            if (particle[3] < 0) {
                if (Draw.abs(particle[1]) >= friction) {
                    particle[1] += friction;
                }
            } else if (particle[1] > 0) {
                particle[1] -= friction;
            }
        }
    }

    private static void updateFall() {
        // Nothing happens until startFall makes fallFrame positive; resetRound sets it to 0.
        if (fallFrame > 0) {
            if (fallFrame < fallDuration) {
                fallFrame++;
                // After frame 6, actor 2 is switched to layout 4. The check on animationState[2][0] keeps
                // this from repeating every tick.
                if (animationState[2][0] != 4 && fallFrame > 6) {
                    setCharacterAnimation(4);
                }
            } else {
                barOffset += screenHeight >> 3;
            }
            if (barOffset > screenHeight) {
                endRound();
            }
        }
    }

    /**
     * Moves swing back and forth so that Draw.toInt(swing) stays within ±limit. speed is
     * expected to be positive; the correction loop relies on it to bring swing back inside the
     * limit.
     */
    public static void updateSwing(int limit, int speed) {
        if (swingStep == 0) {
            swingStep = 1;
        }
        swing += swingStep * speed;
        if (Draw.abs(Draw.toInt(swing)) > limit) {
            // Reverse towards the centre and step back inside the limit
            swingStep = Draw.abs(swingStep);
            swingStep = swing > 0 ? -swingStep : swingStep;
            while (Draw.abs(Draw.toInt(swing)) > limit) {
                swing += swingStep * speed;
            }
        }
    }

    /**
     * Runs the entry effects in order: the vertical tween, then the horizontal one, then the pause
     * countdown, then the start countdown.
     */
    private static void updateTweens() {
        verticalTween = stepOscillation(verticalTween, screenHeight >> 4, screenHeight, 4, 10, false);
        if (verticalTween[0] == 0 || verticalTween[1] == 0) {
            horizontalTween = stepOscillation(horizontalTween, screenWidth >> 4, frameWidths[68] << 1, 4, 10, false);
            if (horizontalTween[0] == 0 || horizontalTween[1] == 0) {
                // Starting from pauseTick 0, pauseFrames drops by one every fourth tick, so 5
                // lasts 20 ticks. Layout 6 is set on the tick it reaches 0. The countdown is held
                // while any pause runs.
                if (pauseFrames > 0) {
                    pauseTick++;
                    if (pauseTick > 3) {
                        pauseTick = 0;
                        pauseFrames--;
                    }
                    if (pauseFrames == 0) {
                        setCharacterAnimation(6);
                    }
                    return;
                }
                // The best-score banner, shown by resetRound when bestScore is positive, also holds
                // the countdown.
                if (!isScoreBannerVisible && startCountdown > 0) {
                    startCountdown--;
                }
            }
        }
    }

    public static void updateIdleAnimation() {
        // Active only while animationState[2][0] is 18. startRound calls setCharacterAnimation(18).
        if (animationState[2][0] != 18) {
            return;
        }
        idleTimer--;
        if (idleTimer < 0) {
            // Every 30 to 50 ticks a random idle layout from animMin to animMax plays.
            idleTimer = Draw.random(30, 50);
            int animation = Draw.random(animMin, animMax);
            animLoops = 1;
            setCharacterAnimation(animation);
        }
    }

    /**
     * Moves fadeAlpha by 30 per tick. At full cover it swaps the background and reverses, fading
     * back down to 0. Example: from 0, nine ticks reach 270, clamped to 255.
     */
    private static void updateFade() {
        if (!fadeEnabled) {
            return;
        }
        if (fadeStep != 0) {
            fadeAlpha += fadeStep * 30;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
                fadeStep = -1;
                switchBackground();
                return;
            }
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                fadeStep = 0;
            }
        }
    }

    /**
     * This is the counterpart of consumeKeyPress. When a slot's delay reaches zero, the slot
     * becomes ready and its key code is written to keyAction. If both slots expire in one call,
     * slot 1's code is the one left.
     */
    public static void updateKeyDelays() {
        for (int i = 0; i < 2; i++) {
            if (keyDelay[i] > 0) {
                keyDelay[i]--;
                if (keyDelay[i] == 0) {
                    keyReady[i] = true;
                    keyAction = i == 0 ? -6 : -7;
                    // A replayed key is a new action: its key's release must not drop it.
                    keyActionHandled = false;
                }
            }
        }
    }

    /**
     * While the hint shows, gameplay waits (returns true), and blinkOn flashes every fourth tick
     * in the first half of each blinkPeriod.
     */
    private static boolean updateBlink() {
        blinkOn = false;
        if (alertShown) {
            blinkTimer++;
            if (blinkTimer > blinkPeriod) {
                blinkTimer = 0;
            }
            if (blinkTimer < blinkPeriod >> 1 && blinkTimer % 4 == 0) {
                blinkOn = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the flyer. After 20 catches a new one is spawned whenever none is active; it waits out
     * its delay, then moves by its kind's step.
     */
    private static void updateBonus() {
        bonusOnScreen = false;
        if (bonus == null) {
            computeItemLimits();
        }
        bonus = bonusState;
        if (roundCatches >= 20 && bonus[0] == 0) {
            spawnPickup(false);
        }
        if (bonus[0] == 0) {
            return;
        }
        if (bonus[3] > 0) {
            bonus[3]--;
            return;
        }
        // The speed unit is the shorter side over 128, at least 1. On 240x320 it is 1, so the
        // steps are 1, 2, 3 and 4 px for kinds 143 to 146.
        int unit = screenWidth >> 7;
        if (screenWidth > screenHeight) {
            unit = screenHeight >> 7;
        }
        if (unit < 1) {
            unit = 1;
        }
        int baseStep = (unit * 3) >> 1;
        int extraStep = baseStep;
        switch (bonus[0]) {
            case 143:
                bonus[2] -= baseStep;
                break;
            case 144:
                {
                    int diagonal = baseStep + extraStep;
                    bonus[1] += diagonal;
                    bonus[2] -= diagonal;
                    break;
                }
            case 145:
                bonus[1] += baseStep + (extraStep << 1);
                break;
            case 146:
                bonus[1] -= baseStep + (extraStep << 1) + extraStep;
                break;
            default:
                break;
        }
        int x = bonus[1];
        int y = bonus[2];
        int halfWidth = frameWidths[bonus[0]] >> 1;
        int halfHeight = frameHeights[bonus[0]] >> 1;
        if (x + halfWidth >= 0 && x - halfWidth < screenWidth && y + halfHeight >= 0 && y - halfHeight < screenHeight) {
            bonusOnScreen = true;
            bonusEntered = true;
            return;
        }
        // Once it has been on screen, leaving the screen removes it
        if (bonusEntered) {
            bonus[0] = 0;
        }
    }

    /**
     * Adds the clock time since the last tick to playTime and counts down the two flyer timers.
     * The first tick after a reset only records the clock.
     */
    private static void updateTimers() {
        if (timerStopped) {
            return;
        }
        long delta;
        if (lastTick == 0L) {
            delta = 0L;
            lastTick = System.currentTimeMillis();
        } else {
            delta = System.currentTimeMillis() - lastTick;
            lastTick += delta;
        }
        playTime += delta;
        if (bestPlayTime < playTime) {
            bestPlayTime = playTime;
        }
        if (rareBirdTime > 0L) {
            rareBirdTime -= delta;
            if (rareBirdTime < 0L) {
                rareBirdTime = 0L;
            }
            System.out.println("raritet bird: " + rareBirdTime);
        }
        if (antibonusFreeTime > 0L) {
            antibonusFreeTime -= delta;
            if (antibonusFreeTime < 0L) {
                antibonusFreeTime = 0L;
            }
            System.out.println("without antibonus: " + antibonusFreeTime);
        }
        speedEaseElapsed += delta;
        // Five minutes of play in one round unlock id 76.
        if (playTime >= 300000L) {
            unlockItem(76);
        }
    }

    // Vertical shake runs first, then the horizontal one; true when both are done
    private static boolean updateShake() {
        if (shakeYCount == 0 && shakeXCount == 0) {
            return true;
        }
        int step = screenHeight >> 5;
        if (step < 1) {
            step = 1;
        }
        if (shakeYDelay != 0) {
            shakeYDelay -= step;
            if (shakeYDelay < 0) {
                shakeYDelay = 0;
            }
        }
        if (shakeYDelay != 0) {
            return false;
        }
        switch (shakeYCount) {
            case 1:
                shakeY = -2;
                break;
            case 2:
                shakeY = 4;
                break;
            case 3:
                shakeY = -5;
                break;
            default:
                shakeY = 0;
                break;
        }
        if (shakeYCount > 0) {
            shakeYCount--;
            return false;
        }
        if (shakeXDelay != 0) {
            shakeXDelay += step << 2;
            if (shakeXDelay > 0) {
                shakeXDelay = 0;
            }
        }
        if (shakeXDelay != 0) {
            return false;
        }
        switch (shakeXCount) {
            case 1:
                shakeX = 2;
                break;
            case 2:
                shakeX = -4;
                break;
            case 3:
                shakeX = 5;
                break;
            default:
                shakeX = 0;
                break;
        }
        if (shakeXCount > 0) {
            shakeXCount--;
        }
        return false;
    }

    /**
     * Sends the "loose" event when audio is on, the app is visible and the music counter is idle.
     */
    private static void reportLoss() {
        if (!paused && musicTicks == 0) {
            if (audioOn) {
                Net.sendEvent("loose");
            }
        }
    }

    /**
     * Copies src onto a new mutable image over black, so transparent pixels become black.
     */
    private static Image cloneImage(Image src) {
        if (src == null) {
            return null;
        }

        Image img = Image.createImage(src.getWidth(), src.getHeight());
        Graphics gr = img.getGraphics();
        gr.setColor(0);
        gr.fillRect(0, 0, src.getWidth(), src.getHeight());
        gr.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);

        return img;
    }

    public static String getExtraInfo() {
        return "";
    }

    /**
     * With fading, starts a fade to full cover and updateFade swaps at the peak; otherwise it
     * swaps at once.
     */
    private static void nextBackground() {
        if (backgroundCount == 0) {
            return;
        }
        if (fadeEnabled && fadeOnChange) {
            fadeStep = 1;
            return;
        }
        switchBackground();
    }

    static void switchBackground() {
        background = null;
        backgroundIndex++;
        // backgroundCount is used as the number of backgrounds, and the index wraps to 0 at that
        // count.
        if (backgroundIndex >= backgroundCount) {
            backgroundIndex = 0;
        }
        // savedBackground is written with the options, so the next game starts there.
        savedBackground = backgroundIndex;
        loadLevelImage(backgroundIndex);
    }

    public static final void resetFrameFlags() {
        // A drag ends after a pointer release this frame. The press and release (tap) edges last
        // exactly one painted frame.
        if (justReleased) {
            dragging = false;
        }

        justPressed = false;
        justReleased = false;
        framePainted = true;
        // touching is kept across frames until a release.
        if (released) {
            touching = false;
        }
    }

    /**
     * Chooses once between direct painting and a back buffer, then renders. Exceptions are
     * swallowed so a failed frame does not stop later ones.
     */
    public final void paint(Graphics g) {
        if (this.suspended) {
            return;
        }
        try {
            if (this.bufferMode < 0) {
                this.bufferMode = 0;
                // The back buffer is used only when the device check is true and the canvas is not
                // double buffered.
                if (isNokiaS40() && !isDoubleBuffered()) {
                    this.bufferMode = 1;
                }
            }
            if (this.bufferMode > 0) {
                if (this.backBuffer == null) {
                    this.backBuffer = Image.createImage(screenWidth, screenHeight);
                }
                if (this.graphicsBuffer == null) {
                    this.graphicsBuffer = this.backBuffer.getGraphics();
                }
                renderFrame(this.graphicsBuffer);
                g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                renderFrame(g);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * An orientation warning replaces the frame. The one-frame input edges are cleared after every
     * rendered frame.
     */
    private void renderFrame(Graphics g) {
        if (this.suspended) {
            return;
        }

        if (drawOrientationWarning(g, 16777215, Draw.fonts[0])) {
            return;
        }

        renderScene(g);
        resetFrameFlags();
    }

    /**
     * Hud and Menu take over the frame when they draw; otherwise screenState selects the screen.
     */
    private void renderScene(Graphics g) {
        try {

            if (Hud.draw(g)) {
                return;
            }

            if (Menu.draw(g)) {
                return;
            }

            // States: 1 menus, 2 play, 3, 4, 14 and 17 start-up screens, 5 loading, 8 start
            // prompt, 9 unlock list, 10 legend, 11 text view, 12 notice, 13 caption, 15 intro, 16
            // record prompt.
            switch (screenState) {
                case 1:
                    if (inPauseMenu) {
                        drawGameScene(g);
                    }

                    Draw.drawMenu(g);
                    break;
                case 2:
                    drawGameScene(g);
                    break;
                case 3:
                    // fadeAlpha acts as a cover level here. 255 or more draws nothing, 1 to
                    // 254 draws the scene under fillTranslucent at that level, and 0 draws it
                    // plain.
                    if (fadeAlpha >= 255) {
                        break;
                    }

                    Draw.drawSplash(g);
                    if (fadeAlpha <= 0 || fadeAlpha >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, fadeAlpha);
                    break;
                case 4:
                    if (fadeAlpha >= 255) {
                        break;
                    }

                    drawBackground(g, 0, 0, screenWidth, screenHeight, Draw.BG);
                    if (fadeAlpha <= 0 || fadeAlpha >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, fadeAlpha);
                    break;
                case 5:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    Draw.drawList(g);
                    break;
                case 8:
                    drawBackground(g, 0, 0, screenWidth, screenHeight, Draw.BG);
                    drawStartPrompt(g);
                    drawSideButtons(g, 58, -1);
                    // A tap anywhere queues key 53 in keyAction, the code consumeKeyPress groups
                    // with -5.
                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        keyAction = KEY_NUM5;
                        longPulsePending = true;
                    }
                    break;
                case 9:
                    renderScrollList(g);
                    break;
                case 10:
                    drawItemLegend(g);
                    break;
                case 11:
                    if (redrawPending) {
                        drawGameScene(g);
                        redrawPending = false;
                    }

                    Draw.drawOverlay(g);
                    break;
                case 12: {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    fillBackground(g, Draw.BG);

                    byte font = fontIndex;
                    int rowStep = Draw.fonts[font].getHeight() + Draw.fonts[font].lineSpacing;

                    Draw.fonts[font].stringWidth(labelTable[1][54]);
                    int textX = 0;
                    int textY = 0;
                    int textWidth = 0;
                    int textHeight = 0;
                    Draw.fonts[font].drawString(g, labelTable[1][53], centerX, centerY - rowStep, Graphics.HCENTER | Graphics.VCENTER);
                    Draw.fonts[font].drawString(g, labelTable[1][54], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    Draw.fonts[font].drawString(g, labelTable[1][55], centerX, centerY + rowStep, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                case 13:
                    if (Draw.needsBackground) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        fillBackground(g, Draw.BG);
                    }

                    if (labelTable != null) {
                        drawCaption(g, labelTable[0][8]);
                    }
                    break;
                case 14:
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    if (this.splashProgress > 0 && this.splashProgress < screenWidth) {
                        if (this.splashImage != null) {
                            g.drawImage(
                                    this.splashImage,
                                    (screenWidth >> 1) - (this.splashImage.getWidth() >> 1),
                                    screenHeight - (screenHeight >> 3) - (this.splashImage.getHeight() >> 1),
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(185, 185, 185);
                        // The solid grey part is 1.5 × splashProgress wide and centred. It is 2
                        // pixels high on screens taller than 320, otherwise 1.
                        g.fillRect(
                                (screenWidth >> 1) - (this.splashProgress >> 1) - (this.splashProgress >> 2),
                                screenHeight - (screenHeight >> 4),
                                this.splashProgress + (this.splashProgress >> 1),
                                screenHeight > 320 ? 2 : 1);

                        // Each side then gets splashProgress one-pixel columns whose grey drops by
                        // 640 / splashProgress per column before the shift by 2. With splashProgress
                        // 64 the step is 10, so the channels go from 730>>2 = 182 down to 100>>2 =
                        // 25 at the outer end.
                        int stepR = 640 / this.splashProgress;
                        int stepG = 640 / this.splashProgress;
                        int stepB = 640 / this.splashProgress;

                        int colR = 740;
                        int colG = 740;
                        int colB = 740;

                        // Bar edges fade out towards both sides
                        for (short i = 0; i < this.splashProgress; i++) {
                            colR -= stepR;
                            colG -= stepG;
                            colB -= stepB;

                            g.setColor(colR >> 2, colG >> 2, colB >> 2);

                            g.fillRect(
                                    (screenWidth >> 1) - (this.splashProgress >> 1) - i - 1,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);

                            g.fillRect(
                                    (screenWidth >> 1) + (this.splashProgress >> 1) + i,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);
                        }
                    }

                    if (fadeAlpha >= 255) {
                        break;
                    }

                    if (logoImage != null) {
                        // The logo is centred on the screen.
                        g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    // Only the logo's rectangle is covered at the fadeAlpha level, not the
                    // whole screen.
                    if (fadeAlpha <= 0 || fadeAlpha >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(
                            g,
                            centerX - (logoWidth >> 1),
                            centerY - (logoHeight >> 1),
                            logoWidth,
                            logoHeight,
                            0,
                            fadeAlpha);
                    break;
                case 15: {
                    drawBackground(g, 0, 0, screenWidth, screenHeight, Draw.BG);

                    int fontHeight = Draw.fonts[fontIndex].getHeight();
                    int largestHeight = rankImages[0].getHeight();

                    if (largestHeight < fontHeight) {
                        largestHeight = fontHeight;
                    }

                    int leftWidth = rankImages[0].getWidth();
                    int colonWidth = Draw.fonts[fontIndex].stringWidth("0");
                    int rowY = centerY;

                    drawTile(
                            g,
                            0,
                            rowY - (largestHeight >> 1),
                            screenWidth,
                            largestHeight,
                            16777215,
                            192);

                    Draw.fonts[fontIndex].drawString(g, labelTable[8][0], centerX, rowY, Graphics.HCENTER | Graphics.VCENTER);

                    // Row 0 is skipped and row 1 is drawn only with softPause; later rows are
                    // drawn, each two band heights lower.
                    for (int i = 0; i < rankImages.length; i++) {
                        switch (i) {
                            case 0:
                                break;
                            case 1:
                                if (!softPause) {
                                    break;
                                }
                            default:
                                drawTile(
                                        g,
                                        0,
                                        rowY - largestHeight,
                                        screenWidth,
                                        largestHeight << 1,
                                        16777215,
                                        192);

                                int valueWidth = Draw.fonts[fontIndex].stringWidth(labelTable[8][i + 1]);
                                // The image, a gap the width of "0" and the label are centred as
                                // one group.
                                int posX = centerX - ((leftWidth + colonWidth + valueWidth) >> 1);

                                g.drawImage(rankImages[i], posX, rowY, Graphics.LEFT | Graphics.VCENTER);
                                Draw.fonts[fontIndex].drawString(
                                        g,
                                        labelTable[8][i + 1],
                                        posX + leftWidth + colonWidth,
                                        rowY,
                                        Graphics.LEFT | Graphics.VCENTER);
                                break;
                        }

                        rowY += largestHeight << 1;
                    }

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        keyAction = KEY_NUM5;
                        longPulsePending = true;
                    }
                    break;
                }
                case 16:
                    drawNewRecordDialog(g);
                    break;
                case 17:
                    g.setColor(16777215);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    if (fadeAlpha >= 255) {
                        g.setColor(0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        break;
                    }

                    if (logoImage != null) {
                        g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if (fadeAlpha > 0 && fadeAlpha < 255) {
                        BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, fadeAlpha);
                    }
                    break;
                default:
                    break;
            }

            if (debugEnabled) {
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("P: " + paintTime, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("M: " + freeMemory, 0, 20, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendSound(int commandCode, boolean isPlayer) {
        if (audioOn && !paused) {
            // With no connection, the current game is left and a connection is requested before
            // the code is sent. For player commands, the argument is replaced by playerSoundId.
            if (Net.connection == null) {
                showWaitCaption();
                Net.init(NET_Lizard.instance);
            }

            if (isPlayer) {
                commandCode = playerSoundId;
            }
            Net.sendCode(commandCode);
        }
    }

    public final void pointerDragged(int pointerX, int pointerY) {
        handleDrag(pointerX, pointerY);
    }

    private static void handleDrag(int pointerX, int pointerY) {
        handlePointer(pointerX, pointerY, false, false, true);
    }

    public final void pointerPressed(int pointerX, int pointerY) {
        handlePress(pointerX, pointerY);
    }

    private static void handlePress(int pointerX, int pointerY) {
        handlePointer(pointerX, pointerY, true, false, false);
    }

    public final void pointerReleased(int pointerX, int pointerY) {
        handleRelease(pointerX, pointerY);
    }

    private static void handleRelease(int pointerX, int pointerY) {
        handlePointer(pointerX, pointerY, false, true, false);
    }

    /**
     * Puts every per-round field back to its start value; startRound calls it.
     */
    private static void resetRound() {
        // With fading, the round starts fully covered and fades in as updateFade counts fadeAlpha
        // down.
        if (fadeEnabled) {
            fadeAlpha = 255;
        } else {
            fadeAlpha = 0;
        }

        fadeStep = -1;
        lifeCount = startLives;

        verticalTween = stepOscillation(verticalTween, screenHeight >> 4, screenHeight, 4, 10, true);
        horizontalTween = stepOscillation(horizontalTween, screenWidth >> 4, frameWidths[68] << 1, 4, 10, true);

        failed = false;
        barOffset = 0;
        fallFrame = 0;

        // buttonPressOffsets and fonts must already exist, since they are used here without null checks.
        buttonPressOffsets[1] = 0;
        buttonPressOffsets[0] = 0;

        startCountdown = 16;
        scoreBannerBounce = 0;
        // extraTop is zeroed before headerHeight uses it. headerHeight is two body-font lines plus
        // topMargin: a font height of 12 and topMargin 4 give 28. The three banner limits start
        // there.
        extraTop = 0;
        headerHeight = (fonts[bodyFontIndex].getHeight() << 1) + extraTop + topMargin;
        inMenu = false;
        newBestBannerLimit = headerHeight;

        isNewBestBannerVisible = false;
        roundBonusCatches = 0;
        roundHarmfulCatches = 0;
        roundCatches = 0;
        bonusInterval = Draw.random(15, 17);
        bonus = bonusState = null;

        roundKind10Catches = 0;
        roundKind1Catches = 0;
        barPanelWidth = screenWidth;
        speedEaseElapsed = 0L;
        nextBonusScore = 600;

        missSlotBounces = new int[missSlotCount];
        timerDeadline = 30000L;
        unlockBannerLimit = headerHeight;
        // A positive bestScore shows the best-score banner, which holds the countdown in updateTweens.
        isScoreBannerVisible = bestScore > 0;

        scoreBannerTimer = bannerDuration;
        scoreBannerLimit = headerHeight;
        itemSpeed = 0;

        roundFinished = false;
        timerStopped = false;
        missSlotsLeft = missSlotCount;
        scoreBannerSlide = 0;
        lastTick = 0L;

        scoreValue = 0;
        playTime = 0L;

        activeSlot = 0;
    }

    public static boolean consumeKeyPress(int key) {
        int slot = -1;

        switch (key) {
            case -7:
            case KEY_POUND:
                slot = 1;
                break;
            case -6:
            case KEY_STAR:
                slot = 0;
                break;
            case -5:
            case KEY_NUM5:
                if (screenState != 11 && screenState != 9) {
                    slot = 0;
                } else {
                    slot = 1;
                }
                break;
            default:
                break;
        }

        if (slot == -1) {
            return true;
        }

        // A slot that is not ready refuses the press and arms a three-tick delay. updateKeyDelays
        // then marks the slot ready and queues its code in keyAction (-6 for slot 0, -7 for slot
        // 1), so the key is replayed. A ready slot serves exactly one press.
        if (!keyReady[slot]) {
            keyDelay[slot] = 3;
            return false;
        } else {
            keyReady[slot] = false;
            return true;
        }
    }

    private static void resetScroll() {
        Draw.scrollX = -(screenWidth >> 2);
    }

    private static void updateMusic() {
        // musicTicks is counted elsewhere. The music is serviced once it reaches 2, and the count
        // then restarts. Exceptions are swallowed.
        if (musicTicks < 2) {
            return;
        }

        musicTicks = 0;

        try {
            if (!audioOn) {
                return;
            }

            // Until the music has started, it is started only when musicEnabled is set.
            // keepMusicPlaying runs only once it has started.
            if (!musicStarted) {
                if (!musicStarted && musicEnabled) {
                    startMusic();
                }
                return;
            }
            keepMusicPlaying();
        } catch (Exception ex) {
        }
    }

    /**
     * Cells still below the screen get a fresh kind, so the weights changed by a flyer apply at
     * once.
     */
    private static void recycleCells() {
        for (int i = 0; i < cellCount; i++) {
            int[] cell = cellData[i];

            if (cell[4] - frameHeights[80] > screenHeight) {
                cell[0] = pickItemKind();
            }
        }
    }

    private static void startRound() {
        // With musicEnabled, the music track is drawn between musicTrackMin and musicTrackMax, and
        // the track is started before the round state is reset.
        if (musicEnabled) {
            musicTrack = Draw.random(musicTrackMin, musicTrackMax);
            startMusic();
        }

        resetRound();

        cellData = null;

        setCharacterAnimation(18);
        for (int i = 0; i < 1; i++) {
            setAnimation(5, 0);
        }

        for (int i = 0; i < 5; i++) {
            setAnimation(6 + i, 0);
        }
    }

    /**
     * Reads a save slot: 0 options and stats (defaults are written when missing), 1 deletes the
     * old record, 3 the continue state. Returns true on a successful read or delete.
     */
    private static boolean loadRecordSlot(byte slot) {
        boolean result = false;

        switch (slot) {
            case 0:
                if (!Draw.openRecord("NLHCAT_opt", optionsKey)) {
                    // No stored options yet: use defaults and save them
                    firstRun = true;

                    if (notifyDefault) {
                        vibrateOn = true;
                    } else {
                        vibrateOn = false;
                    }

                    musicEnabled = false;
                    cycleBackgrounds = true;
                    volumePercent = Net.defaultVolume;

                    softPause = false;
                    pathIndexes = new int[10];

                    saveData((byte) 0);
                } else {
                    // The read order must match the write order in saveData case 0.
                    savedBackground = Draw.readInt(1);
                    vibrateOn = Draw.readBoolean();
                    musicEnabled = Draw.readBoolean();
                    cycleBackgrounds = Draw.readBoolean();
                    backgroundCount = Draw.readInt(1);
                    pathIndexes = Draw.readInts(10);
                    unlockFlags = Draw.readInts(unlockFlags.length);
                    isHintShown = Draw.readBoolean();
                    volumePercent = Draw.readInt(1);
                    animPaused = Draw.readBoolean();
                    totalCatches = Draw.readInt(1);
                    totalKind2And5Catches = Draw.readInt(1);
                    totalKind4Catches = Draw.readInt(1);

                    Draw.closeRecord();
                    result = true;
                }
                // Sound and music are on while the volume is above 0; the menu sets them together.
                audioOn = volumeOn = volumePercent > 0;
                backgroundIndex = savedBackground;
                break;
            case 1:
                if (Draw.recordExists("NLHCAT_rec")) {
                    Draw.deleteRecord("NLHCAT_rec");
                }

                result = true;
                break;
            case 3:
                // The continue record is opened with the key from getContinueKey(). If the
                // record is missing, false is returned and the round fields stay as they are.
                configKey = getContinueKey();

                if (Draw.openRecord("NLHCAT_con", configKey)) {
                    missSlotsLeft = Draw.readInt(1);
                    activeSlot = Draw.readInt(1);
                    scoreValue = Draw.readInt(1);
                    roundCatches = Draw.readInt(1);
                    roundHarmfulCatches = Draw.readInt(1);
                    roundBonusCatches = Draw.readInt(1);

                    Draw.closeRecord();
                    result = true;
                }
                break;
            default:
                break;
        }

        return result;
    }

    // Writes the save record of the given type.
    private static void saveData(byte type) {
        switch (type) {
            case 0: {
                Draw.beginRecord(optionsHeader);
                Draw.appendData(Draw.encodeInt(savedBackground));
                Draw.appendData(Draw.encodeBoolean(vibrateOn));
                Draw.appendData(Draw.encodeBoolean(musicEnabled));
                Draw.appendData(Draw.encodeBoolean(cycleBackgrounds));
                Draw.appendData(Draw.encodeInt(backgroundCount));
                Draw.appendData(Draw.encodeInts(pathIndexes));
                Draw.appendData(Draw.encodeInts(unlockFlags));
                Draw.appendData(Draw.encodeBoolean(isHintShown));
                Draw.appendData(Draw.encodeInt(volumePercent));
                Draw.appendData(Draw.encodeBoolean(animPaused));
                Draw.appendData(Draw.encodeInt(totalCatches));
                Draw.appendData(Draw.encodeInt(totalKind2And5Catches));
                Draw.appendData(Draw.encodeInt(totalKind4Catches));
                Draw.writeRecord("NLHCAT_opt");
                Draw.endRecord();
                return;
            }
            case 1:
                Draw.saveRecord(recordCollection);
                return;
            // Only miss slots, lane, score and round counters are saved for a continue; lives and
            // cells are not.
            case 3: {
                continueHeader = getContinueKey();
                Draw.beginRecord(continueHeader);
                Draw.appendData(Draw.encodeInt(missSlotsLeft));
                Draw.appendData(Draw.encodeInt(activeSlot));
                Draw.appendData(Draw.encodeInt(scoreValue));
                Draw.appendData(Draw.encodeInt(roundCatches));
                Draw.appendData(Draw.encodeInt(roundHarmfulCatches));
                Draw.appendData(Draw.encodeInt(roundBonusCatches));
                Draw.writeRecord("NLHCAT_con");
                Draw.endRecord();
                break;
            }
            default:
                break;
        }
    }

    // A random number from 0 to 99.
    private static int randomPercent() {
        return Math.abs(random.nextInt() % 100);
    }

    /**
     * When the view is rotated against the canvas (view width closer to the canvas height and view
     * height closer to its width), fills the screen with the wrapped warning and returns true so
     * the frame is skipped.
     */
    private final boolean drawOrientationWarning(Graphics g, int color, BitmapFont font) {
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        boolean isRotated = Math.abs(viewWidth() - canvasHeight) < Math.abs(viewWidth() - canvasWidth)
                && Math.abs(viewHeight() - canvasWidth) < Math.abs(viewHeight() - canvasHeight);

        // Not rotated: no warning, return at once.
        if (!isRotated) {
            return false;
        }

        int cw = viewWidth();
        int ch = viewHeight();
        int y;

        // Get the warning text.
        if (orientationLines == null || orientationLines.length <= 0) {
            try {
                orientationLines = Draw.resources.wrapText(Draw.resources.getText("rot_scr_err"), font, cw * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        if (orientationLines == null || orientationLines.length <= 0) {
            try {
                orientationLines = Draw.resources.wrapText("This screen orientation is not supported.  Please adjust your screen position to continue.", font, cw * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        g.setClip(0, 0, cw, ch);
        g.setColor(color);
        g.fillRect(0, 0, cw, ch);

        if (orientationLines != null) {
            int lineHeight = font.getHeight() * 2;
            // Lines are spaced two font heights apart, and the block is centred vertically.
            y = ch - (lineHeight * orientationLines.length - (lineHeight - (font.getHeight() - font.descent))) >> 1;
            for (int i = 0; i < orientationLines.length; i++) {
                int lineX = cw - font.stringWidth(orientationLines[i]) >> 1;
                font.drawString(g, orientationLines[i], lineX, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }

            return true;
        }

        return true;
    }

    /**
     * The game thread: sets up Hud, Menu and the tables, shows the start-up screens, then loops
     * between menus and play until exit.
     */
    public final void run() {
        initialized = false;
        exitRequested = false;
        resetInputState();

        BitmapFont font = null;
        try {
            font = BitmapFont.load(imageCollection, imageCollection);
        } catch (Exception e) {
            font = fonts[0];
        }
        Hud.init(this, font);
        netReady = Hud.checkEnabled(netReady);
        networkReady = netReady;
        if (Hud.shouldExit()) {
            NET_Lizard.exit();
            return;
        }
        Hud.textColor = 16777215;
        Hud.darkColor = Hud.rgb(28, 42, 219);
        Hud.lightColor = Hud.rgb(92, 243, 254);
        Hud.midColor = Hud.rgb(36, 176, 229);
        Hud.borderColor = 2737363;
        Hud.highlightColor = Hud.rgb(220, 254, 254);
        Hud.titleColor = 16777215;

        {
            Hud.layoutFlag = hasPointerSupport();
        }

        if (moreGamesUrl == null) {
            moreGamesUrl = Hud.fetchName();
        }

        isPremium = Hud.checkPremium();
        Menu.init(this, Draw.fonts[altFont]);
        initSineTables();
        loadStartupLogo();
        showLoadingScreen();

        if (exitRequested) {
            return;
        }

        loadStartupGraphics();
        waitForReady();
        runSplash();
        runTransition();
        imageSlot4 = null;
        levelReward = null;
        if (musicAvailable) {
            runIntro();
        }
        fadeImage = null;
        showWaitCaption();

        // Starting with inMainMenu set makes the first pass of the loop below show the intro menu.
        inMainMenu = true;
        while (!exitRequested) {
            if (inMainMenu) {
                screenState = 1;
                runMainMenu();
            } else if (inPauseMenu) {
                screenState = 1;
                runPauseMenu();
            }

            screenState = 2;
            // Play loop: one command, one update and one paint per frame, padded to frameBudget
            // ms.
            while (running) {
                // A positive poll ends play and sets inMainMenu, so the next pass of the outer loop
                // reloads the intro screen.
                if (netReady && Hud.poll(inMainMenu)) {
                    resetFrameFlags();
                    keyAction = 0;
                    shakes = 0;
                    running = false;
                    inMainMenu = true;
                    break;
                }
                // While Hud is suspended, only repaints run.
                if (Hud.isSuspended()) {
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(7L);
                    } catch (Exception e) {
                    }
                    continue;
                }

                frameStartTime = System.currentTimeMillis();
                handleCommand();
                // A key released before handleCommand saw it is still handled once, then cleared.
                if (keyReleasedEarly) {
                    keyAction = 0;
                    keyReleasedEarly = false;
                }

                if (!running) {
                    break;
                }
                if (Hud.isBusy()) {
                    continue;
                }

                updateGame();
                // The music is serviced every second frame while it is on.
                if (musicEnabled) {
                    musicTicks++;
                }
                updateMusic();
                updateEndTime = System.currentTimeMillis();
                // frameTime measures the update, frameTime2 the paint and wait, and frameDuration the
                // two together.
                frameTime = updateEndTime - frameStartTime;
                waitFrame();

                frameEndTime = System.currentTimeMillis();
                frameTime2 = frameEndTime - updateEndTime;
                frameDuration = frameEndTime - frameStartTime;

                try {
                    Thread.sleep(7L);
                } catch (Exception e) {
                }

                // Pads each frame up to frameBudget. The fixed 7 ms sleep above is not counted in
                // frameDuration, so a frame of 30 ms against a budget of 50 ms sleeps 7 + 20 ms in
                // total.
                if (frameDuration < frameBudget) {
                    try {
                        Thread.sleep(frameBudget - frameDuration);
                    } catch (Exception e) {
                    }

                    frameDuration = frameBudget;
                }
            }
        }

        releaseResources();
        NET_Lizard.exit();
    }

    /**
     * Swaps the current screen's assets for the unlock list and runs it until closed. It then
     * reloads the previous screen's assets, or the whole game when it came from state 2.
     */
    private static void showUnlockList() {
        byte oldState = screenState;
        releaseImages();

        gameSectionImage = null;
        Draw.fonts[altFont].image = null;
        levelStarted = true;
        screenState = 5;
        // 6 direct steps plus one for each of the 7 group 9 sheets.
        Draw.startLoading(6 + (levelLayouts[9].length - 1), 0, captionTop, screenWidth, 2, labelTable[0][6]);
        Draw.advanceLoading(1);

        loadSpriteFrames(9, true);
        Draw.advanceLoading(1);

        loadFonts();
        Draw.advanceLoading(1);

        loadNamedBackground(listState);
        Draw.advanceLoading(1);

        loadSpriteFrames(9, false);
        Draw.advanceLoading(1);

        if (!inMainMenu) {
            playSound(9);
        }

        Draw.advanceLoading(1);

        screenState = 9;
        Draw.finishLoading();
        levelStarted = false;

        resetListScroll();
        int marginX = fonts[bodyFontIndex].stringWidth("0") >> 1;
        int contentWidth = screenWidth - (marginX << 1);
        short contentTop = frameHeights[48];
        if (contentTop < frameHeights[48])
            contentTop = frameHeights[48];
        int contentHeight = screenHeight - contentTop;
        layoutUnlockList(marginX, contentTop, contentWidth, contentHeight);

        clearPendingInput();

        runUnlockList();
        gameSectionImage = null;
        Draw.fonts[altFont].image = null;
        levelStarted = true;
        if (oldState == 2) {
            startGame(false);
        } else {
            screenState = 5;
            Draw.startLoading(6 + (levelLayouts[oldState].length - 1), 0, captionTop, screenWidth, 2, labelTable[0][6]);
            Draw.advanceLoading(1);
            loadSpriteFrames(oldState, true);
            Draw.advanceLoading(1);
            loadFonts();
            Draw.advanceLoading(1);
            loadLevelImage(0);
            Draw.advanceLoading(1);
            loadSpriteFrames(oldState, false);
            Draw.advanceLoading(1);
            setCharacterAnimation(18);
            Draw.advanceLoading(1);
            screenState = oldState;
            Draw.finishLoading();
        }
        levelStarted = false;
    }

    // The in-game menu.
    private static void runPauseMenu() {
        inPauseMenu = true;

        // Slot 2 of item 1 holds the volume step, for example volumePercent 70 gives 7. It holds 0
        // when volume is off.
        pauseMenuItems[1][2] = (byte) (volumeOn ? (volumePercent / 10) : 0);
        pauseMenuItems[18][2] = (byte) (animPaused ? 0 : 1);

        // After a round ends, entry 2 is removed; otherwise it is put back at the front of the
        // page.
        if (roundFinished) {
            pauseMenuItems[0] = removeByteFromArray(pauseMenuItems[0], 2);
        } else {
            pauseMenuItems[0] = insertByte(pauseMenuItems[0], 2, new int[]{-1});
        }

        if (!musicAvailable) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 1);
        }

        if (!running2) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 18);
        }

        if (backgroundCount <= 1) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 21);
        }

        // Entry 14 is always removed from this page.
        pauseMenuItems[0] = removeByteFromArray(pauseMenuItems[0], 14);
        {
            short menuRowHeight = frameHeights[48];
            int menuWidth, menuGap, menuX;
            menuGap = 0;

            switch (layoutClass) {
                case 2:
                case 3:
                    menuGap = 2;
                    break;
                default:
                    break;
            }

            switch (layoutClass) {
                case 3:
                    if (animPaused) {
                        menuGap = -4;
                    }
                    break;
                default:
                    if (animPaused) {
                        menuGap = 0;
                    }

                    break;
            }

            // Menu width is the widest label plus borders, kept between half and all of the screen
            // width.
            menuWidth = pauseMenuLabelWidth + (borderWidth << 1);
            if (menuWidth > screenWidth) {
                menuWidth = screenWidth;
            } else {
                if (menuWidth < screenWidth >> 1) {
                    menuWidth = screenWidth >> 1;
                }
            }

            menuX = centerX - (menuWidth >> 1);
            int rowHeightX = Draw.lineHeight + 2;
            if (Draw.buttonImages != null && Draw.buttonImages[0] != null) {
                rowHeightX = Draw.buttonImages[0].getHeight() + 2;
            }
            int menuHeight;
            switch (layoutClass) {
                case 3:
                    menuHeight = screenHeight - (rowHeightX << 1);
                    Draw.openMenu(pauseMenuItems, labelTable[2], menuX, centerY - (menuHeight >> 1), menuWidth, menuHeight, menuRowHeight, menuGap, true);
                    break;
                default:
                    menuHeight = screenHeight - bottomBarHeight - (rowHeightX << 1);
                    Draw.openMenu(pauseMenuItems, labelTable[2], menuX, centerY - (menuHeight >> 1), menuWidth, menuHeight, menuRowHeight, menuGap, true);
                    break;
            }
        }

        boolean polling = true;
        // polling is cleared at the top of the body, so the menu is polled exactly once.
        while (polling) {
            int menuChoice;
            menuChoice = Draw.pollMenu();
            polling = false;

            // Choice 3 restarts the round, 4 saves a continue and goes to the main menu, 5 saves
            // and exits, and any other choice resumes play.
            switch (menuChoice) {
                case 3:
                    running = true;
                    restartRound();
                    break;

                case 4:
                    showWaitCaption();
                    inMainMenu = true;
                    running = false;

                    // maxCredits takes the current score before the continue record is written.
                    maxCredits = scoreValue;
                    saveData((byte) 3);
                    releaseImages();
                    break;

                case 5:
                    showWaitCaption();
                    running = false;
                    exitRequested = true;

                    maxCredits = scoreValue;

                    saveData((byte) 3);
                    saveData((byte) 0);
                    releaseImages();
                    break;

                case 15:
                    running = true;
                    break;

                default:
                    running = true;
                    break;
            }
        }

        Draw.closeMenu();
        inPauseMenu = false;
        keyAction = 0;
    }

    // Shows the About text.
    public static void showAboutText() {
        byte oldState = screenState;
        screenState = 11;
        loadNamedBackground(listState);

        int boxX, p2, boxY, boxWidth;

        boxX = 0;
        boxWidth = screenWidth - boxX;

        {
            boxY = Draw.fonts[fontIndex].getHeight();
            if (boxY < frameHeights[48]) {
                boxY = frameHeights[48];
            }
        }

        p2 = screenHeight - boxY - bottomBarHeight;

        switch (layoutClass) {
            case 3:
                p2 = screenHeight - boxY;
                break;

            default:
                break;
        }

        Draw.openTextView(Draw.decode(levelTable), boxX, boxY, boxWidth, p2, true, false, true, 0x100, true, false);
        Draw.runTextView();

        // Codes entered in the text view (see keyPressed) set flags here; code 2 unlocks every
        // achievement in memory.
        if (Draw.codeFlags[1]) {
            isDebugging = true;
        }

        if (Draw.codeFlags[2]) {
            extraFlag = true;
            for (p2 = 1; p2 < unlockFlags.length; p2++) {
                unlockFlags[p2] = 1;
            }
        }

        Draw.closeTextView();
        loadLevelImage(0);

        screenState = oldState;
        startNewRoundFlag = false;
    }

    // Starts a game.
    private static void startOrContinueGame(boolean show) {
        showItemLegend();
        releaseImages();
        startRound();

        // show restores the continue record over the fresh round values.
        if (show) {
            loadRecordSlot((byte) 3);
        } else {
            startLevel = selectedLevel;
        }

        startGame(show);
    }

    // Fades the screen.
    private final void fadeScreen(int alphaStep) {
        if (!fadeEnabled) {
            return;
        }

        long now;

        // A positive step fades from full cover to clear, a negative one from clear to cover. Each
        // frame repaints and pads to 50 ms, ending once fadeAlpha leaves 0..255. Example: step 51
        // takes 6 frames.
        if (alphaStep > 0) {
            fadeAlpha = 255;
        } else {
            fadeAlpha = 0;
        }

        while (fadeAlpha >= 0 && fadeAlpha <= 255) {
            fadeFrameStart = System.currentTimeMillis();
            fadeAlpha -= alphaStep;

            waitFrame();
            now = System.currentTimeMillis();
            if (now - fadeFrameStart < 50L) {
                try {
                    Thread.sleep(50L - (now - fadeFrameStart));
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Loads the menu assets behind a loading bar (9 steps plus the 6 group 1 sheets), fits the
     * menu entries to what is available, then polls choices until one leaves the menu.
     */
    private void runMainMenu() {
        inMainMenu = true;

        Hud.poll(inMainMenu);
        releaseImages();
        gameSectionImage = null;
        keyAction = 0;
        resetFrameFlags();
        levelStarted = true;
        screenState = 5;

        Draw.startLoading(9 + (levelLayouts[1].length - 1), 0, captionTop, screenWidth, 2, labelTable[0][6]);
        Draw.advanceLoading(1);

        loadSpriteFrames(1, true);
        Draw.advanceLoading(1);

        loadFonts();
        Draw.advanceLoading(1);

        loadGlowImages();
        Draw.advanceLoading(1);
        menuBarOffset = Draw.measureBar(bottomBarHeight);
        Draw.advanceLoading(1);
        Draw.advanceLoading(1);
        loadLevelImage(0);
        Draw.advanceLoading(1);
        musicTrack = Draw.random(musicTrackMin, musicTrackMax);

        playMenuTheme();
        Draw.advanceLoading(1);

        loadSpriteFrames(1, false);
        setCharacterAnimation(18);
        shakeOffset = getTopOffset();
        // hudTop places the character one row above the bottom, raised by half the back image and
        // then lowered by an offset per layoutClass.
        hudTop = screenHeight - rowHeight;
        if (frameImages != null && frameImages[9] != null) {
            hudTop -= frameImages[9].getHeight() >> 1;
        }
        int introOffset = 0;
        switch (layoutClass) {
            case 0:
                introOffset = 25;
                break;
            case 1:
                introOffset = 25;
                break;
            case 3:
                if (frameImages != null && frameImages[9] != null) {
                    introOffset = frameImages[9].getHeight() >> 2;
                }
                break;
            default:
                break;
        }
        hudTop += introOffset;
        Draw.advanceLoading(1);
        screenState = 1;
        Draw.finishLoading();
        levelStarted = false;

        // Menu toggles are loaded from the current settings before the menu opens. Volume is
        // stored as volumePercent / 10, or 0 when off.
        mainMenuItems[8][2] = (byte) (volumeOn ? (volumePercent / 10) : 0);
        mainMenuItems[9][2] = (byte) (vibrateOn ? 0 : 1);
        mainMenuItems[33][2] = (byte) (isHintShown ? 1 : 0);
        mainMenuItems[37][2] = (byte) (animPaused ? 0 : 1);

        if (!musicAvailable) {
            mainMenuItems[1] = removeByteFromArray(mainMenuItems[1], 8);
        }

        if (!running2) {
            mainMenuItems[1] = removeByteFromArray(mainMenuItems[1], 9);
        }

        if (!active) {
            isHintShown = false;
            mainMenuItems[1] = removeByteFromArray(mainMenuItems[1], 33);
        }

        if (netReady) {
            mainMenuItems[0] = insertByte(mainMenuItems[0], 27, new int[]{34});
        } else {
            mainMenuItems[0] = removeByteFromArray(mainMenuItems[0], 27);
        }

        if (moreGamesUrl != null) {
            mainMenuItems[0] = insertByte(mainMenuItems[0], 28, new int[]{34, 27});
        }

        if (isPremium) {
            mainMenuItems[0] = insertByte(mainMenuItems[0], 43, new int[]{34, 27, 28});
        }

        // A saved continue record adds entry 41 when offline and entry 25 on the second page.
        boolean continueSaved = Draw.recordExists("NLHCAT_con");
        if (continueSaved) {
            if (!netReady) {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 41, new int[]{-1});
            }

            mainMenuItems[1] = insertByte(mainMenuItems[1], 25, new int[]{8, 33, 9, 21});
        }

        // Entry 11 is inserted only when hasSave is set, at a position that depends on hasConfig.
        if (hasSave) {
            if (hasConfig) {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 31, new int[]{11, 34, 27, 28, 6});
            } else {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 15, new int[]{11, 34, 27, 28, 6});
            }
        }

        {
            short menuRowHeight = frameHeights[48];
            int menuGap = -4, menuX = 0, menuWidth;

            switch (layoutClass) {
                case 0:
                    menuGap = 2;
                    break;

                default:
                    menuGap = -4;
                    break;
            }

            switch (layoutClass) {
                case 3:
                    if (animPaused) {
                        menuGap = -4;
                    }
                    break;

                default:
                    if (animPaused) {
                        menuGap = 0;
                    }
                    break;
            }

            menuWidth = 0;
            menuX = 0;
            menuWidth = mainMenuLabelWidth + (borderWidth << 1);
            if (menuWidth > screenWidth) {
                menuWidth = screenWidth;
            } else {
                if (menuWidth < screenWidth >> 1) {
                    menuWidth = screenWidth >> 1;
                }
            }

            menuX = centerX - (menuWidth >> 1);
            int rowHeightX = Draw.lineHeight + 2;
            if (Draw.buttonImages != null && Draw.buttonImages[0] != null) {
                rowHeightX = Draw.buttonImages[0].getHeight() + 2;
            }

            int menuHeight = screenHeight - (rowHeightX << 1);
            int menuY = rowHeightX;
            int amount = 0;

            if (frameImages != null) {
                if (frameImages[0] != null) {
                    amount = getTopOffset() + rowHeight;
                    menuHeight -= amount;
                }

                if (frameImages[9] != null) {
                    amount = frameImages[9].getHeight() >> 1;
                    menuHeight -= amount;
                }
            }
            amount = menuHeight + introOffset;
            if (screenWidth == 320 && screenHeight == 240) {
                menuHeight = screenHeight - (rowHeightX << 1);
                Draw.openMenu(mainMenuItems, labelTable[1], menuX, menuY, menuWidth, menuHeight, menuRowHeight, menuGap, false);
            } else {
                Draw.openMenu(mainMenuItems, labelTable[1], menuX, menuY, menuWidth, amount, menuRowHeight, menuGap, false);
            }
        }

        byte menuChoice = 0;
        // The loop ends only when a choice clears inMainMenu. An unlisted choice leaves the menu
        // open, as 43 does.
        while (inMainMenu) {
            menuChoice = Draw.pollMenu();
            switch (menuChoice) {
                case 11:
                    inMainMenu = false;
                    running = true;
                    startOrContinueGame(true);
                    break;

                case 12:
                    screenState = 11;

                    int boxX, boxHeight, boxY, boxWidth;
                    boxX = 0;
                    boxWidth = screenWidth - boxX;

                    boxY = Draw.fonts[fontIndex].getHeight();
                    if (boxY < frameHeights[48]) {
                        boxY = frameHeights[48];
                    }

                    boxHeight = screenHeight - boxY - bottomBarHeight;

                    switch (layoutClass) {
                        case 3:
                            boxHeight = screenHeight - boxY;
                            break;

                        default:
                            break;
                    }

                    loadNamedBackground(listState);

                    String name = helpListState;
                    if (animPaused) {
                        name += "1";
                    }

                    Draw.openTextView(name, boxX, boxY, boxWidth, boxHeight, true, false, true, 0x100, true, false);
                    Draw.runTextView();
                    Draw.closeTextView();
                    loadLevelImage(0);
                    screenState = 1;
                    break;

                case 13:
                    showAboutText();
                    break;

                case 14:
                    running = false;
                    inMainMenu = false;
                    exitRequested = true;
                    saveData((byte) 0);
                    break;

                case 15:
                case 38:
                    returnToMenu();
                    break;

                // The continue record and the record collection are deleted. The menu entries
                // that depend on them are then removed.
                case 22: // Delete the records.
                    showRecordsDeletedNotice();

                    mainMenuItems[1] = removeByteFromArray(mainMenuItems[1], 25);
                    Draw.recordMode = 1;
                    Draw.resetRecords();
                    Draw.deleteRecord("NLHCAT_con");
                    Draw.deleteRecord(recordCollection);

                    resetCounters();
                    Menu.reset();
                    mainMenuItems[0] = removeByteFromArray(mainMenuItems[0], 11);
                    mainMenuItems[0] = removeByteFromArray(mainMenuItems[0], 41);
                    continueAvailable = false;
                    break;

                case 27:
                    resumeGame();
                    break;

                case 28:
                    openUrl();
                    break;

                case 31:
                case 39:
                    showListScreen();
                    break;

                case 34:
                    inMainMenu = false;
                    running = true;
                    startOrContinueGame(false);
                    break;

                case 41:
                    inMainMenu = false;
                    running = true;
                    startOrContinueGame(true);
                    break;

                case 42:
                    showUnlockList();
                    break;

                case 43:

                    break;

                default:
                    running = false;
                    break;
            }
        }

        Draw.closeMenu();

    }

    private static void showItemLegend() {
        // Returns at once while unlocking is set; this method sets it.
        if (unlocking) {
            return;
        }

        unlocking = true;
        legendPage = 0;
        legendShownCount = 0;
        legendRevealTick = 0;
        levelStarted = true;
        screenState = 5;
        // 5 direct steps plus one for each of the 10 group 10 sheets.
        Draw.startLoading(5 + (levelLayouts[10].length - 1), 0, captionTop, screenWidth, 2, labelTable[0][6]);
        Draw.advanceLoading(1);
        gameSectionImage = null;

        loadSpriteFrames(10, true);
        Draw.advanceLoading(1);

        loadLevelImage(0);
        Draw.advanceLoading(1);

        loadSpriteFrames(10, false);
        Draw.advanceLoading(1);

        setCharacterAnimation(18);

        computeBounds();
        Draw.advanceLoading(1);

        screenState = 10;
        Draw.finishLoading();
        levelStarted = false;
        resetFrameFlags();
        keyAction = 0;
        // The screen stays open until enough confirming keys raise legendPage to unlockTarget.
        // Exceptions are swallowed so the loop keeps running.
        while (screenState == 10) {
            try {
                updateSwing(3, 240);
                updateKeyDelays();
                updateAnimations();
                NET_Lizard.canvas.waitFrame();
                switch (keyAction) {
                    case -6:
                    case -5:
                    case -3:
                    case KEY_NUM4:
                    case KEY_NUM5:
                        if (consumeKeyPress(keyAction)) {
                            legendPage++;
                            legendShownCount = 0;
                            legendRevealTick = 0;
                            if (legendPage >= unlockTarget)
                                screenState = 0;
                        }
                        keyAction = 0;
                        break;
                    default:
                        break;
                }
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs one runLoadStep per splash tick while splashProgress grows to a quarter of the width,
     * spacing the ticks so the whole bar takes about 4 s. Example: width 240 gives 60 ticks of
     * about 66 ms.
     */
    private void showSplashScreen() {

        splashProgress = 0;

        try {
            splashImage = Draw.loadImage(Draw.decode(splashImageIds));
        } catch (Exception e) {
        }

        long lastTime, now;
        lastTime = now = System.currentTimeMillis();
        int stepDelay = (4000) / ((screenWidth >> 2) - splashProgress);

        while (splashProgress < (screenWidth >> 2)) {
            runLoadStep(splashProgress);
            waitFrame();
            try {
                Thread.sleep(7L);
            } catch (Exception e) {
            }
            splashProgress++;
            now = System.currentTimeMillis();
            if ((now - lastTime) < stepDelay) {
                try {
                    Thread.sleep(stepDelay - (now - lastTime));
                } catch (Exception e) {
                }
            }
            lastTime = now;
        }

        splashProgress = (short) screenWidth;
        splashImage = null;

    }

    /**
     * Paints one frame synchronously; while paused it only sleeps. Pending vibration pulses are
     * sent first.
     */
    public final void waitFrame() {
        if (paused) {
            try {
                Thread.sleep(33L);
            } catch (Exception e) {
            }

            return;
        }

        flushTapVibration();
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1L);
        } catch (Exception e) {
        }
    }

    // Looks in text for the characters of pattern in a row.
    private static boolean containsText(String text, String pattern, boolean prefix) {

        if (text == null || pattern == null) {
            return false;
        }

        if (text.length() < pattern.length()) {
            return false;
        }

        char textChar = '\0';
        char patternChar = '\0';
        int matchLength = 0;
        int textPos = 0;

        while (textPos < text.length() && matchLength < pattern.length()) {
            textChar = text.charAt(textPos);
            patternChar = pattern.charAt(matchLength);
            if (charsMatch(textChar, patternChar, prefix)) {
                matchLength++;
                if (matchLength >= pattern.length()) {
                    return true;
                }
            } else {
                // On a mismatch the pattern restarts at its first character, one character after
                // where the partial match began.
                textPos -= matchLength;
                matchLength = 0;
            }
            textPos++;
        }

        return false;
    }

    /**
     * Starts a layer from frame 0 with its tick cleared.
     */
    private static void setAnimation(int index, int value) {
        if (animationState == null) {
            animationState = new int[11][3];
        }

        animationState[index][0] = value;
        animationState[index][1] = 0;
        animationState[index][2] = 0;
    }

    /**
     * Sets the character layers 2 to 4: 15 and 16 play a lane action on layer 3 or 4 over base 17;
     * 18 is the idle set with 13 and 14; any other layout plays alone on layer 2.
     */
    private static void setCharacterAnimation(int layout) {
        switch (layout) {
            case 15:
                setAnimation(2, 17);
                setAnimation(3, layout);
                break;
            case 16:
                setAnimation(2, 17);
                setAnimation(4, layout);
                break;
            case 18:
                setAnimation(2, layout);
                setAnimation(3, 13);
                setAnimation(4, 14);
                break;
            default:
                setAnimation(2, layout);
                setAnimation(3, 0);
                setAnimation(4, 0);
                break;
        }
    }

    // Frees memory.
    private static void releaseMemory() {
        // Runs only when sheet 2 failed to load. It drops the lazy group 2 sheets and sets
        // lowMemory, which later loaders check.
        if (frameImages[2] != null || lowMemory) {
            return;
        }
        boolean inPreload = true;
        for (int i = 0; i < levelLayouts[2].length; i++) {
            if (levelLayouts[2][i] < 0) {
                inPreload = false;
            } else {
                if (!inPreload) {
                    frameImages[levelLayouts[2][i]] = null;
                }
            }
        }

        heroImages = null;
        titleImage = null;
        enemyImage = null;
        bonusImages = null;

        System.out.println("min_heap");
        lowMemory = true;
    }

    public static void setSoundLevel(int volumeLevel) {
        Net.volume = volumeLevel;
        Net.applyVolume();
    }

    public final void showNotify() {
        paused = false;

        // Only the step from 1 back to 0 is taken. Any other count is left unchanged.
        if (busyCount == 1) {
            busyCount--;
        }

        super.showNotify();
    }

    // Alternating, decaying value: state[0] is the current offset, state[1] the steps left.
    private static int[] stepOscillation(int[] state, int step, int start, int count, int amplitude, boolean reset)
    {
        int minStep = step < 1 ? 1 : step;
        int minAmplitude = amplitude < 1 ? 1 : amplitude;
        if (state != null && !reset)
        {
            if (state[1] <= 0)
            {
                state[0] = 0;
                return state;
            }
            // The first calls move the offset down by step from start. Once it goes negative, each
            // call sets an alternating value, amplitude × remaining / count. Example: count 4 and
            // amplitude 10 give -10, 7, -5, 2, then 0.
            if (state[1] == count && state[0] >= 0)
                state[0] -= minStep;
        } else
        {
            state = new int[2];
            state[0] = start;
            state[1] = count;
        }
        if (state[0] < 0 || state[1] != count)
        {
            int remaining = state[1];
            state[1]--;
            state[0] = minAmplitude * remaining / count;
            if ((count - remaining) % 2 == 0)
                state[0] = -state[0];
        }
        return state;
    }

    private static int oscillationValue(int[] state)
    {
        if (state == null)
            return 0;
        return state[0];
    }

    private static void playEffect(int soundId)
    {
        // Sound ids at or above themeSoundId are ignored here. Only playMenuTheme sends that index,
        // with the flag true.
        if (soundId >= themeSoundId)
            return;
        sendSound(soundId, false);
    }

    private static void releaseResources()
    {
        Net.close();
    }

    /**
     * Sends the theme only while visible and with no hide pending.
     */
    public static final void playMenuTheme()
    {
        if (!paused && busyCount == 0)
        {
            sendSound(themeSoundId, true);
        }
    }

    public static void flushAudio()
    {
        Net.reset();
        musicStarted = false;
    }

    /**
     * Starts the fall: fallFrame becomes positive and layer 1 plays pattern 23; updateFall carries
     * it on.
     */
    private static void startFall()
    {
        if (hasAnyPending())
            return;
        playSound(2);
        fallFrame++;
        setAnimation(1, 23);
    }

    /**
     * Starts musicTrack, setting up Net first when its buffer is empty. Does nothing while hidden,
     * with networkReady set or with music off.
     */
    private static void startMusic()
    {
        if (!paused && busyCount == 0)
        {
            if (networkReady)
                return;
            if (musicEnabled)
            {
                if (Net.buffer == null)
                {
                    Net.start(NET_Lizard.netConfig);
                    if (Net.session == null)
                        Net.open();
                }
                // paused is checked again after the setup calls above.
                if (!paused)
                    Net.start(musicTrack);
                musicStarted = true;
            }
        }
    }

    private static void playSound(int soundId)
    {
        // While Net is in state 6 and active, only sound 6 may proceed. Playing sound 6 flushes
        // audio first.
        if ((Net.state == 6) && (soundId != 6) && Net.isActive())
            return;
        if (soundId == 6)
            flushAudio();
        playEffect(soundId);
    }

    /**
     * Collects the flyer: a burst at its spot, then 143 adds 100, 144 adds 250, 145 starts 30 s of
     * doubled rare weights and 146 starts 60 s without harmful kinds. The last two re-pick the
     * kinds of cells still below the screen.
     */
    private static void collectPickup()
    {
        if (!(bonusOnScreen))
            return;
        if (fallFrame > 0)
            return;
        playSound(7);
        if (bonusBurstXs == null)
        {
            bonusBurstXs = new int[1];
            bonusBurstYs = new int[1];
        }
        for (int i = 0; i < 1; i++)
        {
            bonusBurstXs[0] = bonusState[1];
            bonusBurstYs[0] = bonusState[2];
            setAnimation(5, 24);
        }

        switch (bonusState[0])
        {
            case 143:
                addScore(100);
                break;
            case 144:
                addScore(250);
                break;
            case 145:
                rareBirdTime = 30000L;
                recycleCells();
                break;
            case 146:
                antibonusFreeTime = 60000L;
                recycleCells();
                break;
            default:
                break;
        }

        bonusState[0] = 0;
    }

    // Draws a half-transparent rectangle on white and checks that the result is blended.
    private boolean checkAlphaSupport()
    {
        if (alphaSupportCache < 0)
        {
            alphaSupportCache = 0;
            try
            {
                Image probeImage = Image.createImage(1, 1);
                Graphics graphics = probeImage.getGraphics();
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 1, 1);
                BaseCanvas.fillTranslucent(graphics, 0, 0, 1, 1, 0, 0x7f);
                int[] rgbData = new int[1];
                probeImage.getRGB(rgbData, 0, 1, 0, 0, 1, 1);
                // A half-covered white pixel should read as mid grey, so blue between 0x60 and
                // 0xA0 counts as blended. The display must also report more than 2 alpha levels.
                int b = rgbData[0] & 0xFF;
                if ((b > 0x60) && (b < 0xa0))
                    alphaSupportCache = 1;
                if (alphaSupportCache > 0 && Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2)
                    alphaSupportCache = 1;
                else
                    alphaSupportCache = 0;
            } catch (Exception e)
            {
                alphaSupportCache = 0;
            }
        }
        return (alphaSupportCache > 0);
    }

    private boolean isNokiaS40()
    {
        if (nokiaS40Cache < 0)
        {
            nokiaS40Cache = 0;
            if (containsText("Nokia_S40.6_320x240", "Fly", false))
                nokiaS40Cache = 1;
        }
        return (nokiaS40Cache > 0);
    }

    /**
     * True while a drag is active and the current pointer is inside the rectangle.
     */
    public static final boolean isDragIn(int x, int y, int width, int height)
    {
        if ((dragging) && (touchX >= x) &&
                (touchX < (x + width)) && (pointerY >= y) &&
                (pointerY < (y + height)))
            return true;
        return false;
    }

    /**
     * A tap: released this frame, with the press and release points both inside, at most 10 px of
     * movement on each axis, and at most 410 ms held.
     */
    public static final boolean isTapIn(int x, int y, int width, int height)
    {
        if ((justReleased) && (dragStartX >= x) &&
                (dragStartX < (x + width)) && (dragStartY >= y) &&
                (dragStartY < (y + height)) && (touchX >= x) &&
                (touchX < (x + width)) && (pointerY >= y) &&
                (pointerY < (y + height)) &&
                (Math.abs(touchX - dragStartX) <= 10) &&
                (Math.abs(pointerY - dragStartY) <= 10) &&
                (releaseTime - tapStartTime <= 410L))
            return true;
        return false;
    }

    /**
     * True on the frame of a press whose start point is inside the rectangle.
     */
    public static final boolean isDragEndIn(int x, int y, int width, int height)
    {
        if ((dragging) && justPressed && (dragStartX >= x) &&
                (dragStartX < (x + width)) && (dragStartY >= y) &&
                (dragStartY < (y + height)))
            return true;
        return false;
    }

    /**
     * Any error, including from a platform without the call, counts as no pointer.
     */
    private boolean hasPointerSupport()
    {
        try
        {
            return hasPointerEvents();
        }
        catch (Exception e)
        {
            return false;
        } catch (Throwable e)
        {
            return false;
        }
    }

    /**
     * Shared handler for press, drag and release. pointerYOffset shifts y so the pointer stays on
     * screen: a y above the top raises the offset, and a y past the bottom lowers it.
     */
    private static final void handlePointer(int x, int y, boolean press, boolean release, boolean drag)
    {
        if (press || drag)
        {
            // A drag without a current touch counts as a press, so the start point and time are
            // recorded.
            if (!touching)
                press = true;
            touching = true;
            touchX = x;
            pointerY = y + pointerYOffset;

            if (pointerY < 0)
            {
                pointerYOffset += -pointerY;
                pointerY = y + pointerYOffset;
            }

            try
            {
                int bottomY = screenHeight - 1;
                if ((bottomY > 0) && (pointerY > bottomY))
                {
                    pointerYOffset -= pointerY - bottomY;
                    pointerY = y + pointerYOffset;
                }
            } catch (Exception e)
            {
            }

            if (press)
            {
                dragging = true;
                pressed = false;
                released = false;
                justPressed = true;
            }

            if (press)
            {
                dragStartX = touchX;
                dragStartY = pointerY;
                tapStartTime = System.currentTimeMillis();
            }

            resetIdleCount();
        }

        if (release)
        {
            justReleased = true;
            releaseTime = System.currentTimeMillis();

            if (pressed)
            {
                dragging = false;
                return;
            }

            released = true;
        }
    }

    /**
     * Catches on a lane: plays the lane animation, bumps its button, and applies every uncaught
     * cell on that lane whose hit band overlaps the catch band.
     */
    private static void catchLane(int slot)
    {
        if (!failed && !isBusy())
        {
            if (hasAnyPending())
                return;
            if (!(active))
                return;
            switch (slot)
            {
                case 0:
                    // Selecting a slot whose layout is already shown does nothing, so buttonPressOffsets is
                    // not reset.
                    if (animationState[3][0] == 15)
                        return;
                    setCharacterAnimation(15);
                    break;
                case 1:
                    if (animationState[4][0] == 16)
                        return;
                    setCharacterAnimation(16);
                    break;
                default:
                    break;
            }

            activeSlot = slot;
            // The slot must be a valid index into buttonPressOffsets.
            buttonPressOffsets[activeSlot] = glowIndex;

            if (cellData == null)
                return;

            int bandTop = (barCenterY - (barHeight >> 1));
            int bandBottom = (barCenterY + (barHeight >> 1));

            for (int k = 0; k < cellCount; k++)
            {
                if (cellData[k][1] != slot)
                    continue;
                int cellY = cellData[k][4];
                int[] hitOffsets = cellHitOffsets(cellData[k]);
                // The cell's y plus [1] must reach the band top, and its y plus [0] (negative)
                // must not pass the band bottom.
                if ((cellData[k][7] != 0) || ((cellY + hitOffsets[1]) < bandTop) ||
                        ((cellY + hitOffsets[0]) > bandBottom))
                    continue;
                applyResult(cellData[k]);
            }
        }
    }

    private void flushTapVibration()
    {
        if (isNokiaS40())
            return;
        if ((tapPulsePending) || (shortPulsePending) || (mediumPulsePending) || (longPulsePending))
        {
            // When several flags are set, 130 (longPulsePending) wins over 77 (mediumPulsePending), which wins
            // over 36.
            int pulseCode = 36;
            if (mediumPulsePending)
                pulseCode = 77;
            if (longPulsePending)
                pulseCode = 130;
            if (vibrateOn)
                try
                {
                    Net.pulse(pulseCode);
                } catch (Exception e)
                {
                }
            longPulsePending =
                    mediumPulsePending =
                            shortPulsePending =
                                    tapPulsePending =
                                            false;
        }
    }

    /**
     * Animates and draws particles. With all false it handles the extra ones from particleCount
     * up. With all true it handles the orbiting ones, but only when paintId matches the last init;
     * otherwise it re-inits them around the new area. While particles is null, it only
     * initialises.
     */
    private static void paintParticles(Graphics graphics, int x, int paintId,
                                       int width, int height, boolean all)
    {
        if (!(sineTablesBuilt))
            return;
        if ((particles != null) && ((paintId == lastPaintId) || !all))
        {
            int i = particleCount;
            int j = particles.length;
            if (all)
            {
                i = 0;
                j = particleCount;
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);

            int k = i;
            try
            {
                for (; k < j; k++)
                {
                    int[] particle = particles[k];
                    if (particle[0] <= 0)
                        continue;

                    // Position: a point on a circle of radius [3] around the centre at angle [6],
                    // plus a small circle of radius [4] at [6] + [5] with x and y swapped.
                    int[] point = rotatePoint(particle[1], particle[2], particle[6], particle[3]);
                    int drawX = point[0];
                    int drawY = point[1];
                    point = rotatePoint(0, 0, particle[6] + particle[5], particle[4]);
                    drawX += point[1];
                    drawY += point[0];

                    if ((glowImages != null) && (glowImages[0] != null))
                        graphics.drawImage(glowImages[particle[0]], drawX, drawY, Graphics.TOP | Graphics.LEFT);

                    particle[6] += particle[7];
                    for (; particle[6] < 0; particle[6] += 360) ;
                    for (; particle[6] >= 360; particle[6] -= 360) ;
                    particle[1] += particle[8];
                    particle[2] += particle[9];

                    if ((particle[1] < -10) && (particle[8] < 0))
                        particle[8] = Math.abs(particle[8]);
                    if ((particle[1] > (screenWidth + 10)) && (particle[8] > 0))
                        particle[8] = -Math.abs(particle[8]);
                    if ((particle[2] < -10) && (particle[9] < 0))
                        particle[9] = Math.abs(particle[9]);
                    if ((particle[2] > (screenHeight + 10)) && (particle[9] > 0))
                        particle[9] = -Math.abs(particle[9]);

                    // Extra particles grow toward a quarter width while [10] is 0 and switch to
                    // shrinking once they rise above the top quarter. Shrinking ones pick a new
                    // random drift 7% of the time.
                    if (k >= particleCount)
                    {
                        boolean growing = particle[10] == 0;
                        int size = particle[3];
                        if (growing)
                        {
                            size++;
                            if (size >= (screenWidth >> 2))
                                size--;
                        } else if (size > 1)
                        {
                            size--;
                        }

                        particle[3] = size;
                        particle[4] = (size >> 2);
                        if (particle[4] < 1)
                            particle[4] = 1;
                        if ((growing) && (particle[2] < (screenHeight >> 2)))
                            particle[10] = 1;
                        if (!(growing) && (randomPercent() < 7))
                        {
                            int tries = 0;
                            do
                            {
                                particle[8] = (random.nextInt() % 3);
                                particle[9] = (random.nextInt() % 3);
                            }
                            while ((particle[8] == 0) && (particle[9] == 0) && (++tries < 16));
                        }
                    }
                }
                return;
            } catch (Exception e)
            {
                return;
            }
        }
        initParticles(x, paintId, width, height, all);
        if (all)
            lastPaintId = paintId;
    }

    private static void paintAllParticles(Graphics graphics, int x, int paintId,
                                          int width, int height)
    {
        paintParticles(graphics, x, paintId, width, height, true);
    }

    // Clears the input state before a modal screen.
    private static void resetInputState() {
        keyAction = 0;
        keyReleasedEarly = false;
        touching = dragging = pressed = released = justPressed = justReleased = false;
        resetFrameFlags();
    }

    // Any key or touch counts as activity.
    private static void resetIdleCount() {
        idleCount = 0;
    }

    // The counterpart of removeByteFromArray: the id goes after the last-listed anchor present.
    private static byte[] insertByte(byte[] source, int target, int[] after) {
        int at = 4;
        for (int i = 4; i < source.length; i++)
            if (source[i] == target)
                return source;
        // Anchors are tried from the last one back, and the first found wins. With none present
        // the id goes first, at index 4. An id already present leaves the row unchanged.
        for (int k = after.length - 1; k >= 0 && at == 4; k--)
            for (int i = 4; i < source.length; i++)
                if (source[i] == after[k])
                    at = i + 1;
        byte[] out = new byte[source.length + 1];
        System.arraycopy(source, 0, out, 0, at);
        out[at] = (byte) target;
        System.arraycopy(source, at, out, at + 1, source.length - at);
        out[2]++;
        return out;
    }

    // Marks an unlock once, announces it and keeps it.
    private static void unlockItem(int id) {
        int index = indexOfId(id);
        if (index < 0 || unlockFlags[index] != 0)
            return;
        unlockFlags[index] = 1;
        playSound(7);
        // The bottom banner rises from below the screen, stays bannerDuration ticks and slides out.
        isUnlockBannerVisible = true;
        unlockBannerTimer = bannerDuration;
        unlockBannerBounce = unlockBannerLimit;
        unlockBannerSlide = 0;
        saveData((byte) 0);
    }

    // Gives back miss slots: the inverse of useCredit.
    private static void addCredits(int n) {
        while (n-- > 0 && missSlotsLeft < missSlotCount) {
            // The slot being refilled bounces; its index mirrors the one useCredit uses.
            missSlotBounces[missSlotCount - missSlotsLeft - 1] = layoutClass == 0 ? 2 : 5;
            missSlotsLeft++;
        }
    }

    // Pause menu "restart": a fresh round.
    private static void restartRound() {
        keyAction = 0;
        resetFrameFlags();
        startRound();
    }

    // Keeps the music going: a track that has ended is followed by another.
    private static void keepMusicPlaying() {
        if (!Net.isPlaying()) {
            musicTrack = Draw.random(musicTrackMin, musicTrackMax);
            Net.start(musicTrack);
            Net.open();
        }
    }

    /**
     * Loads the logo early for the start-up screens; its size bounds the fade box in state 14. Any
     * failure leaves the fields as they were.
     */
    private void loadStartupLogo() {
        try {
            logoImage = Draw.loadImage(Draw.decode(logoKey));
            logoWidth = logoImage.getWidth();
            logoHeight = logoImage.getHeight();
        } catch (Throwable e) {
        }
    }

    /**
     * Start-up on screen 14: frame data, layout class and texts load first, since the splash steps
     * need them. Then it fades in, runs the load steps and fades out.
     */
    private void showLoadingScreen() {
        screenState = 14;
        loadFrameData();
        chooseDifficulty();
        loadTexts();
        if (exitRequested)
            return;
        // audioReady lets the background probes in the splash steps run.
        audioReady = true;
        fadeScreen(51);
        showSplashScreen();
        fadeScreen(-51);
    }

    /**
     * Probes alpha support, which turns fades and translucent tiles on, then loads group 0 and the
     * backdrop images.
     */
    private void loadStartupGraphics() {
        fadeEnabled = checkAlphaSupport();
        loadSpriteFrames(0, true);
        loadSpriteFrames(0, false);
        loadBackgrounds(true);
    }

    // Shows a start-up screen until a key or tap, or until the time runs out (0: no limit).
    private void holdScreen(int state, long millis) {
        screenState = (byte) state;
        keyAction = 0;
        fadeAlpha = 0;
        fadeScreen(51);
        long end = System.currentTimeMillis() + millis;
        while (!exitRequested && keyAction != KEY_NUM5 && keyAction != -5 && keyAction != -6
                && (millis == 0 || System.currentTimeMillis() < end)) {
            promptBlinkTimer++;
            updateKeyDelays();
            waitFrame();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        keyAction = 0;
        fadeScreen(-51);
    }

    /**
     * Start prompt with no time limit.
     */
    private void waitForReady() {
        holdScreen(8, 0);
    }

    /**
     * Two start-up screens of up to 2 s each.
     */
    private void runSplash() {
        holdScreen(17, 2000);
        holdScreen(3, 2000);
    }

    private void runTransition() {
        holdScreen(4, 500);
    }

    /**
     * The intro screen draws rankImages, so 1x1 placeholders are made, one per label after the
     * first.
     */
    private void runIntro() {
        rankImages = new Image[labelTable[8].length - 1];
        for (int i = 0; i < rankImages.length; i++)
            rankImages[i] = Image.createImage(1, 1);
        holdScreen(15, 0);
        rankImages = null;
    }

    /**
     * Creates the thread (showScreen starts it) and reads the screen size.
     */
    public GameScreen() {
        thread = new Thread(this);
        setScreenBounds();
    }

    private static void resetListScroll() {
        listScrollRow = listSelectedRow = dragOffset = textScrollStart = textDragDelta = 0;
        resetScroll();
    }

    // Geometry of the unlock list: rows of icon and name, then the description box at the bottom.
    private static void layoutUnlockList(int x, short y, int w, int h) {
        int fontHeight = fonts[bodyFontIndex].getHeight();
        listLeft = x;
        listTop = y;
        listIconWidth = frameWidths[achievementIds[0]];
        listTextGap = x;
        listRowHeight = Math.max(frameHeights[achievementIds[0]], fontHeight) + 4;
        listRowStep = itemRowHeight = listRowHeight;
        listTextWidth = w - listIconWidth - listTextGap;
        descriptionHeight = Math.max(bottomBarHeight, fontHeight) + 8;
        listHeight = h - descriptionHeight;
        listItemCount = achievementNames.length - 1;
        // Visible rows are capped one below the item count, which keeps the scroll range positive
        // for the thumb.
        listVisibleRows = Math.min(listHeight / listRowHeight, listItemCount - 1);
    }

    private static void clearPendingInput() {
        keyAction = 0;
        mediumPulsePending = false;
    }

    // Holds the unlock list until the player leaves it: up/down move the selection and scroll.
    private static void runUnlockList() {
        while (screenState == 9 && !exitRequested) {
            int key = keyAction;
            keyAction = 0;
            int row = listSelectedRow;
            int scroll = listScrollRow;
            if (key == -1 || key == KEY_NUM2) {
                if (listSelectedRow > 0)
                    listSelectedRow--;
                else if (listScrollRow > 0)
                    listScrollRow--;
            } else if (key == -2 || key == KEY_NUM8) {
                // At the last item, down does nothing.
                if (listSelectedRow + listScrollRow >= listItemCount - 1) {
                } else if (listSelectedRow < listVisibleRows - 1)
                    listSelectedRow++;
                else
                    listScrollRow++;
            } else if ((key == -7 || key == KEY_POUND) && consumeKeyPress(key)) {
                screenState = 0;
            }
            if (row != listSelectedRow || scroll != listScrollRow)
                resetScroll();
            updateKeyDelays();
            NET_Lizard.canvas.waitFrame();
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }
        }
    }
}

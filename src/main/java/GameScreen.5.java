import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
  implements Runnable {

  public static boolean networkReady;
  public static byte bodyFontIndex;
  public static byte altFont;
  public static boolean lowMemory;
  public static boolean vibrationOn;
  public static boolean soundOn = true;
  public static boolean paused;
  public static boolean showHints = true;
  public static final int[] titleKey;
  public static final int[] imagePathPrefix;
  public static final int[] storeKey;
  public static final int[] soundKey;
  public static final int[] animationDataKey;
  public static final int[] logoKey;
  public static final int[] imageSuffix;
  public static final int[] patternDataKey;
  public static final int[] backgroundDataKey;
  public static final int[] overlayPrefixKey;
  public static final int[] fallbackSuffix;
  public static final int[] labelsKey;
  public static int points;
  public static int combo;
  public static int unlockCount;
  public static int actionCount;
  public static int glowCount;
  public static int bulletLifetime;
  public static int activeEffects;
  public static int imageCount;
  private static int frameSlots;
  public static int menuSelection;
  public static int volume;
  public static int level;
  public static Image[] iconImages;
  public static int tableSize;
  public static Image splashImage;
  public static int cloudCount;
  public static int hudHeight;
  public static int hudTop;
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
  public static int[][] levelLayouts;
  public static int[] pathIndexes;
  public static int[] levelScores;
  public static boolean failed;
  public static boolean shieldActive;
  public static boolean boostActive;
  public static boolean slowActive;
  public static boolean exitRequested;
  public static boolean magnetActive;
  public static boolean doubleScore;
  public static boolean quickLoad;
  public static boolean hasTracks;
  public static boolean hasCheckpoint;
  public static boolean inMenu;
  public static boolean alertShown;
  public static boolean trackDisabled;
  public static boolean quarterScreen;
  public static boolean newRecord;
  public static boolean recordSaved;
  public static int[][] cellData;
  public static int bestDistance;
  public static int scrollPosition;
  public static int spawnThreshold;
  public static int colGap;
  public static int animationPhase;
  public static int respawnDelay;
  public static int frameCounter;
  public static int maxLives;
  public static int captionTop;
  public static int hudWidth;
  public static int barHeight;
  public static int barCenterY;
  public static int minGap;
  public static boolean gameEnded;
  public static int captionWidth;
  public static int selectedImage;
  public static int borderWidth;
  public static int lastBulletId;
  public static int nearScale;
  public static int farScale;
  public static int playerSpeed;
  public static BitmapFont[] fonts;
  public static int glowIndex;
  public static Image[] glowImages;
  public static Image logoImage;
  private static int screenHeight;
  private static int centerY;
  public static int cooldown;
  public static int scoreValue;
  public static int[] menuPositions;
  public static int[] menuSizes;
  public static Image barImage;
  public static int barThickness;
  public static int ammo;
  public static int barPanelWidth;
  public static int cellCount;
  public static int maxBoost;
  public static boolean gameOver;
  public static int rowHeight;
  public static int imageWidth;
  public static int wordWrapWidth;
  public static int[][] patternTable;
  public static int checkpointX;
  public static int checkpointY;
  public static int checkpointZ;
  public static Image backgroundImage2;
  public static Image overlayImage;
  public static int overlayX;
  public static int overlayOffsetX;
  public static Image detailImage;
  public static int detailX;
  public static int detailHeight;
  public static byte difficulty;
  public static byte screenState;
  public static int labelWidth;
  public static Image[] itemImages;
  public static int itemMaxHeight;
  public static int iconWidth;
  public static int panelWidth;
  public static int panelRows;
  public static int startIndex;
  public static int bottomBarHeight;
  public static int hudGap;
  public static int[][] touchRegions;
  public static int pauseDelay;
  public static Image banner;
  public static String[] bannerLines;
  public static int alertLane;
  public static boolean active;
  public static short[] layoutSizes;
  public static short[] itemHeights;
  public static short[] spriteOffsetX;
  public static short[] spriteOffsetY;
  public static Image[] frameImages;
  public static byte[] frameLayers;
  public static short[] frameXs;
  public static short[] frameYs;
  public static int firstBulletId;
  public static String[][] labelTable;
  public static long elapsedMillis2;
  public static long timerDeadline;
  public static Image background;
  public static int boostLevel;
  public static String[][] achievementNames;
  public static int currentStage;
  public static int[][] animationState;
  private static int screenWidth;
  private static int centerX;
  public static int loadingTextY;


  private static void loadFonts() {
    // A glyph image that is already loaded is kept. If memory runs out, it stays null.
    if (fonts[altFont].image != null) {
      return;
    }
    String sFile = "fnt";
    try {
      fonts[altFont].image = Draw.loadImage(sFile + altFont);
    } catch (OutOfMemoryError e) {
    }
  }


  private static void startGame(boolean restart) {
    int lvl_num_d;

    // One progress step for each of the 14 advanceLoading(1) calls below, plus one per sprite
    // entry of layout 2 (its length minus the one negative separator), which loadSpriteFrames(2,
    // ...) advances.
    lvl_num_d = 14 + (levelLayouts[2].length - 1);

    if (quickLoad) {
      screenState = 5;
      Draw.drawProgress(lvl_num_d, 0, loadingTextY, screenWidth, 2, labelTable[0][6]);
    } else {
      drawLoading(lvl_num_d);
    }

    Draw.advanceLoading(1);

    background = null;

    Draw.fonts[altFont].image = null;

    loadSpriteFrames(2, true);

    Draw.advanceLoading(1);

    switch (difficulty) {
      case 0:
        captionTop = centerY;
        break;
      default:
        captionTop = centerY - (screenHeight >> 4);
        break;
    }

    // The 320x240 layout moves the caption 15 pixels lower.
    if (screenWidth == 320 && screenHeight == 240) {
      captionTop += 15;
    }

    barCenterY = captionTop - hudWidth;

    // Divisors for the squared-distance lateral offset in updateObstacles. Each makes the offset
    // reach about centerX at the screen edge. Both must be non-zero, so barCenterY squared must be
    // at least centerX.
    nearScale = (screenHeight - barCenterY) * (screenHeight - barCenterY) / centerX;
    farScale = (barCenterY) * (barCenterY) / centerX;

    setMenuLayout(18);

    Draw.advanceLoading(1);

    loadClouds();
    Draw.advanceLoading(1);

    if (menuSelection != 0) {
      // result unused; only advances the random generator
      Draw.random(0, (menuSelection - 1));
    }

    if (restart) {
      loadLevelImage(startIndex);
    } else {
      loadLevelImage(1);
    }

    buildClouds();
    Draw.advanceLoading(1);

    loadFonts();
    Draw.advanceLoading(1);

    loadHud();

    Draw.advanceLoading(1);

    loadTutorImage();

    Draw.advanceLoading(1);

    loadLogo();

    Draw.advanceLoading(1);
    loadLineImage();
    Draw.advanceLoading(1);

    // The lazily loaded sprites of layout 2 come after the other resources.
    loadSpriteFrames(2, false);

    releaseMemory();
    Draw.advanceLoading(1);

    loadHeads();

    Draw.advanceLoading(1);

    loadItemImages();
    Draw.advanceLoading(1);

    loadButtons();

    loadSpriteWithRetry(2, 8);

    Draw.advanceLoading(1);

    Draw.endLoading();

    flushAudio();

    if (hasCheckpoint) {
      checkpointX = Draw.random(checkpointZ, checkpointY);
      connectIfNeeded();
    }

    screenState = 2;

    // A normal load stays on the loading screen for at least one second; a quick load skips the
    // wait.
    if (!quickLoad) {
      long now;
      now = System.currentTimeMillis();
      sleepUntil(now + 1000L, now);    /* at least wait 1 seconds */
    }
    System.out.println("game loaded!");
  }


  private static void loadGlowImages() {
    String prefix;
    int nb;
    int cur;

    // Glow images load only once. A slot whose load runs out of memory stays null.
    if (glowImages != null) return;

    nb = glowCount;
    glowImages = new Image[nb];
    prefix = "glow";

    for (cur = 0; cur < nb; cur++) {
      try {
        glowImages[cur] = Draw.loadImage(prefix + cur);
      } catch (OutOfMemoryError e) {
      }

    }//for level cur
  }


  private static void loadLogo() {
    if (lowMemory) return;
    try {
      logoImage = Draw.loadImage(Draw.decode(logoKey));
    } catch (OutOfMemoryError e) {
    }
  }

  private static void loadLineImage() {
    try {
      barImage = Draw.loadImage("line");
    } catch (OutOfMemoryError e) {
      barImage = null;
    }
  }


  private static void loadPatterns() {
    byte rawb[];
    int prdIdx, pat;

    // Three bytes per pattern, with a leftover remainder dropped. Byte 0 is unsigned (0..255); the
    // frame count and ticks per frame are signed.
    rawb = Draw.resources.readBytes(Draw.decode(patternDataKey), -1);
    patternTable = new int[rawb.length / 3][3];

    prdIdx = 0;
    for (pat = 0; pat < patternTable.length; pat++) {
      patternTable[pat][0] = (int) rawb[prdIdx++] & 0xff;
      patternTable[pat][1] = rawb[prdIdx++];
      patternTable[pat][2] = rawb[prdIdx++];
    }
  }


  private static boolean hasRecord(String prefix) {
    try {

      try {
        // If createImage throws, background keeps its previous value, and the fallback load runs
        // only when that value is null.
        background = Draw.createImage(prefix + Draw.decode(imageSuffix));
      } catch (Exception e) {
      }

      if (background == null) {
        background = Draw.loadImage(prefix + Draw.decode(fallbackSuffix));
      }

      try {
        // If cloning runs out of memory, the uncloned image is kept.
        background = cloneImage(background);
      } catch (OutOfMemoryError e) {
      }

    } catch (OutOfMemoryError e4) {
      background = null;
    }

    if (background != null) {
      imageWidth = background.getWidth();
    } else {
      imageWidth = 0;
    }

    return background != null;
  }


  private static void chooseDifficulty() {

    // Chooses a layout class from a sprite height, so loadFrameData must already have filled
    // itemHeights. A 61 reading on 128-wide or 220x176 screens falls back to class 0.
    if (itemHeights[1] == 101) {
      difficulty = 3;
    } else if (itemHeights[1] == 81) {
      difficulty = 2;
    } else if (itemHeights[1] == 61) {
      difficulty = 1;
      if (screenWidth == 128) {
        difficulty = 0;
      }

      if (screenWidth == 220 && screenHeight == 176) {
        difficulty = 0;
      }
    } else {
      difficulty = 0;
    }

    Draw.initLayout();

    switch (difficulty) {
      case 0:
        playerSpeed = 3;
        borderWidth = 10;
        maxLives = 5;
        Draw.stepSize = 4;
        hudWidth = 42;
        barHeight = 42;
        ammo = 5;
        barThickness = 2;
        minGap = 6;
        Draw.scale = 1;
        Draw.frameSkip = 3;
        break;
      case 1:
        playerSpeed = 5;
        borderWidth = 15;
        maxLives = 7;
        Draw.stepSize = 4;
        hudWidth = 42;
        barHeight = 42;
        ammo = 5;
        barThickness = 2;
        minGap = 4;
        Draw.scale = 2;
        Draw.frameSkip = 2;
        break;
      case 2:
        playerSpeed = 8;
        borderWidth = 25;
        maxLives = 10;
        Draw.stepSize = 4;
        hudWidth = 52;
        barHeight = 50;
        ammo = 10;
        barThickness = 4;
        minGap = 3;
        Draw.scale = 3;
        Draw.frameSkip = 1;
        break;
      case 3:
        playerSpeed = 6;
        borderWidth = 30;
        maxLives = 15;
        Draw.stepSize = 8;
        hudWidth = 70;
        barHeight = 70;
        ammo = 16;
        barThickness = 6;
        minGap = 2;
        Draw.scale = 3;
        Draw.frameSkip = 1;
        break;
      default:
        break;

    }//switch diff
  }


  private static void loadItemImages() {
    String sPref;
    int nb;
    int i;

    if (lowMemory) return;

    sPref = "i";
    nb = imageCount;

    itemImages = new Image[nb];
    for (i = 0; i < nb; i++) {
      try {
        itemImages[i] = Draw.loadImage(sPref + i);

      } catch (OutOfMemoryError e5) {
        // Running out of memory on any one image drops the whole array; a null entry from the
        // loader alone is skipped.
        itemImages = null;
        return;
      }

      if (itemImages[i] == null) continue;
      // The maxima only grow and are never reset, so they also keep the sizes of earlier loads.
      if (iconWidth < itemImages[i].getWidth()) {
        iconWidth = itemImages[i].getWidth();
      }
      if (itemMaxHeight < itemImages[i].getHeight()) {
        itemMaxHeight = itemImages[i].getHeight();
      }

    }//for i
  }


  private static void loadTutorImage() {
    try {
      banner = Draw.loadImage("tutor");
    } catch (OutOfMemoryError e) {
      banner = null;
    }

    layoutTutorText();
  }


  private static void layoutTutorText() {
    int margin;

    // Difficulties 0 and 1 use a margin of twice glowIndex instead of the width from frame 68.
    margin = screenWidth - itemHeights[68];
    switch (difficulty) {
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


  private static void loadBackgrounds(boolean loadAll) {

    // The first background is created only once and kept across calls.
    if (backgroundImage2 == null) {

      try {

        try {
          backgroundImage2 = Draw.createImage(Draw.decode(backgroundDataKey));
        } catch (Exception e) {
        }

        try {
          backgroundImage2 = cloneImage(backgroundImage2);
        } catch (OutOfMemoryError e) {
        }

      } catch (OutOfMemoryError e4) {
        backgroundImage2 = null;

      }
    }//bg1==null

    if (loadAll) {

      try {
        overlayImage = Draw.loadImage(Draw.decode(overlayPrefixKey) + 0);
      } catch (OutOfMemoryError e4) {
        overlayImage = null;
      }

      if (overlayImage != null) {
        overlayX = 3;
        // The overlay starts one screen height to the left.
        overlayOffsetX = -screenHeight;
      }

      try {
        detailImage = Draw.loadImage(Draw.decode(overlayPrefixKey) + 1);
      } catch (OutOfMemoryError e3) {
        detailImage = null;
      }

      if (detailImage != null) {
        detailX = 3;
        detailHeight = detailImage.getHeight();
      }
    }
  }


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


    // A preload pass always starts from an empty frame table, dropping sprites kept from earlier
    // passes.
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

      // Progress advances only for these layouts, once per entry, even when the frame is already
      // loaded.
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

      // Indexes beyond frameSlots are ignored, and frames already present are not reloaded.
      if (tSpritesIndexes[idx] < frameImages.length && frameImages[tSpritesIndexes[idx]] == null) {
        if (preload) {
          loadSpriteSimple(lvlIdx, tSpritesIndexes[idx]);
        } else {
          loadSpriteWithRetry(lvlIdx, tSpritesIndexes[idx]);
        }
      }

    }//for idx

  }


  private static void loadFrameData() {
    int frameIndex;
    byte rawb[];
    int idx;

    idx = 0;
    // Seven bytes per frame, with any trailing remainder ignored. Only frameYs and frameLayers are
    // signed.
    rawb = Draw.resources.readBytes(Draw.decode(animationDataKey), -1);
    frameIndex = rawb.length / 7;

    spriteOffsetX = new short[frameIndex];
    spriteOffsetY = new short[frameIndex];
    itemHeights = new short[frameIndex];
    layoutSizes = new short[frameIndex];
    frameXs = new short[frameIndex];
    frameYs = new short[frameIndex];
    frameLayers = new byte[frameIndex];

    for (int iB = 0; iB < frameIndex; iB++) {
      spriteOffsetX[iB] = (short) (rawb[idx++] & 0xff);
      spriteOffsetY[iB] = (short) (rawb[idx++] & 0xff);
      itemHeights[iB] = (short) (rawb[idx++] & 0xff);
      layoutSizes[iB] = (short) (rawb[idx++] & 0xff);
      frameXs[iB] = (short) (rawb[idx++] & 0xff);
      frameYs[iB] = (short) rawb[idx++];
      frameLayers[iB] = rawb[idx++];
      // frameSlots becomes the highest layer plus one and never shrinks. It sizes frameImages, so
      // this must run before loadSpriteFrames.
      if (frameSlots <= frameLayers[iB]) {
        frameSlots = frameLayers[iB] + 1;
      }
    }//for i
  }


  private static void loadStats() {

    int rawid;
    int j, nbj;
    String[] bMods;
    int wmod;

    labelTable = Draw.resources.readStrings(Draw.decode(labelsKey));

    // Without the label table the game quits; everything below depends on it.
    if (labelTable == null) {
      NET_Lizard.quit();
      exitRequested = true;
      return;
    }

    achievementNames = Draw.resources.readStrings("ach");

    // The widest string in row 1 sets wordWrapWidth, and the widest in row 2 sets captionWidth.
    for (rawid = 1; rawid <= 2; rawid++) {

      nbj = 0;
      bMods = labelTable[rawid];

      for (j = 0; j < bMods.length; j++) {
        wmod = fonts[bodyFontIndex].stringWidth(bMods[j]);
        if (wmod > nbj) nbj = wmod;
      }

      switch (rawid) {
        case 1:
          wordWrapWidth = nbj;
          break;
        case 2:
          captionWidth = nbj;
          break;
        default:
          break;
      }
    }
  }


  private static void loadLevelImage(int idx) {

    // Selection 0 loads no level image, so background stays as it was.
    if (menuSelection == 0) {
      return;
    }

    // In game-over or state 10 with tracks enabled, the "m" image replaces the level image.
    if (hasTracks && (gameOver || screenState == 10)) {
      hasRecord("m");
      return;
    }

    selectedImage = idx;

    String currentPathName;
    currentPathName = Draw.decode(imagePathPrefix) + pathIndexes[idx];

    try {

      try {
        background = Draw.createImage(currentPathName + Draw.decode(imageSuffix));
      } catch (Exception e) {
      }

      if (background == null) {
        background = Draw.loadImage(currentPathName + Draw.decode(fallbackSuffix));
      }

      try {
        background = cloneImage(background);
      } catch (OutOfMemoryError e) {
      }

    } catch (OutOfMemoryError e4) {
      background = null;
    }

  }


  private static void computeBounds() {
    for (int i = 0; i < unlockCount; i++) {
      // Takes the maximum over frames 80 to 80+unlockCount-1 on top of any earlier value. The
      // reduction for difficulty 0 is applied after the maximum.
      if (colGap < itemHeights[80 + i]) {
        colGap = itemHeights[80 + i];
      }
      if (bestDistance < layoutSizes[80 + i]) {
        bestDistance = layoutSizes[80 + i];
      }
    }

    boostLevel = 1;

    if (difficulty == 0) {
      colGap -= 4;
    }
  }


  private static void runLoadStep(int selLevel) {
    int currentLevel = selLevel;

    switch (currentLevel) {
      case 0:
        loadPatterns();
        loadTable();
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
          int tmpw = fonts[0].stringWidth(labelTable[3][i]);
          // Every row after the first leaves room for a five-digit number. Two label heights of
          // margin are added after the loop.
          if (i >= 1) {
            tmpw += fonts[0].stringWidth("00000");
          }

          if (panelWidth < tmpw) {
            panelWidth = tmpw;
          }
        }//for i

        panelWidth += (labelWidth << 1);

        menuSizes = new int[2];
        menuPositions = new int[2];
        /*time values */
        rowHeight = 5;

        switch (difficulty) {
          case 0:
            panelRows = 4;
            break;
          case 1:
            panelRows = 6;
            break;
          default:
            panelRows = layoutSizes[48] >> 2;
            break;
        }

        // In 16.16 units: with screenHeight 320 this is 224000, about 3 pixels per frame.
        spawnThreshold = 700 * screenHeight;
        hudGap = itemHeights[58];
        bottomBarHeight = layoutSizes[58];

        break;
      case 3:
        touchRegions = new int[2][4];

        // Rectangles are {left, top, right, bottom}, splitting the bottom bar into left and right
        // halves.
        touchRegions[0][0] = 0;
        touchRegions[0][1] = screenHeight - bottomBarHeight;
        touchRegions[0][2] = centerX - 1;
        touchRegions[0][3] = screenHeight;

        touchRegions[1][0] = centerX;
        touchRegions[1][1] = screenHeight - bottomBarHeight;
        touchRegions[1][2] = screenWidth;
        touchRegions[1][3] = screenHeight;

        buildBoxes();

        break;

      case 4:
        checkMusic();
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
        setSoundLevel(pauseDelay);
        break;
      case 9:
        break;
      // Steps 10 and above all load tracks; step 9 does nothing.
      default:
        loadTrackList(currentLevel);
        break;

    }/* switch */

  }


  private static void updateGame() {

    if (gameOver || gameEnded) return;

    frameCounter++;

    updateBonusCooldowns();
    clearEnemies();
    Draw.tick();
    advanceFrame();
    updatePlayer();

    // Each early return skips all movement below, while the counters and animations above still
    // advance.
    if (hasAnyPending()) return;
    if (inMenu) return;
    if (handleCollisions()) return;

    updateControls();
    updateScoreBoost();

    if (scoreValue > maxBoost) {
      scoreValue = maxBoost;
    }

    updateScrollers();
    updateObstacles();

    updateBullets();
    updateEffects();
    updateCamera();
    updateRespawn();

    // After five actions the panel shrinks by a sixteenth of the screen width each frame, for
    // example 15 pixels on a 240-wide screen, and stops at 0.
    if (actionCount >= 5 && barPanelWidth > 0) {
      int nbFrags;
      nbFrags = screenWidth >> 4;
      barPanelWidth -= nbFrags;
      if (barPanelWidth < 0) {
        barPanelWidth = 0;
      }
    }

  }//update game


  private static void advanceFrame() {
    animationPhase++;
    // The phase cycles through 21 values, 0..20.
    if (animationPhase > 20) animationPhase = 0;
  }


  public static void updateScrollers() {
    int spr;
    int bat;
    int nba, t;

    if (animationState == null) {
      animationState = new int[11][3];
    }

    for (spr = 0; spr < 11; spr++) {
      bat = animationState[spr][0];
      if (bat == 0) continue;

      // Each slot holds {pattern, frame, tick}. The pattern's byte 1 is its frame count and byte 2
      // is its ticks per frame.
      nba = patternTable[bat][1];
      t = patternTable[bat][2];
      // Patterns 19 and 25 hold some frames longer. For pattern 19, frames 1 and 2 last twice as
      // long, frame 3 four times and frame 6 eight times.
      if (bat == 19) {
        switch (animationState[spr][1]) {
          case 1:
          case 2:
            t <<= 1;
            break;
          case 3:
            t <<= 2;
            break;
          case 6:
            t <<= 3;
            break;
          default:
            break;
        }//switch
      }

      if (bat == 25) {
        switch (animationState[spr][1]) {
          case 2:
          case 5:
            t <<= 2;
            break;
          default:
            break;
        }//switch
      }

      animationState[spr][2]++;

      if (animationState[spr][2] >= t) {
        animationState[spr][2] = 0;

        animationState[spr][1]++;
        if (animationState[spr][1] >= nba) {
          animationState[spr][1] = 0;

          switch (bat) {
            case 15:
              setEntry(spr, 13);
              break;
            case 16:
              setEntry(spr, 14);
              break;
            case 17:
              setEntry(spr, 18);
              break;

            case 19:
            case 25:
              // These patterns stop on their last frame and call beginGame every time that frame's
              // ticks run out again.
              animationState[spr][1] = nba - 1;
              beginGame();
              break;

            case 23:
              setEntry(spr, 0);
              break;

            case 24:
              setEntry(spr, 0);
              // Only slots 6..10 spawn, mapping to spawn indexes 0..4.
              if (spr >= 6 && spr < 11) {
                spawnSprites(spr - 6);
              }
              break;
            default:

              // When the last active effect in the bullet range ends, the layout returns to 18.
              if (bat >= firstBulletId && bat <= lastBulletId) {
                activeEffects--;
                if (activeEffects <= 0) {
                  setMenuLayout(18);
                }
              }

              break;
          }//switch bat

        }
      }
    }
  }


  private static void updateRespawn() {
    if (!failed) return;
    // Until frame 2 is loaded the countdown does not run; the game advances a tick instead.
    if (frameImages[2] == null) {
      advanceTick();
      return;
    }
    if (respawnDelay > 0) {
      respawnDelay--;
      if (respawnDelay == 0) {
        changeScene((currentStage == 13) ? 4 : 3);
        setMenuLayout((currentStage == 13) ? 25 : 19);
      }
    }
  }


  private static void updateObstacles() {
    int cnt;
    int i, j;
    int speed;
    boolean letsgo = false;
    if (trackDisabled) return;

    if (cellData == null) {
      letsgo = true;
      cellData = new int[cellCount][14];
    }

    int laneOffset = itemHeights[1] >> 1;
    // scrollPosition is a 16.16 fixed-point scroll speed that grows every frame. With screenHeight
    // 320 it gains 800 per frame, so it takes about 82 frames to add one pixel per frame.
    scrollPosition += 20 * (screenHeight >> 3);
    // Whole pixels moved this frame; every cell's distance is reduced by this amount below.
    cnt = (scrollPosition >> 16);

    int zone[] = new int[2];
    zone[0] = barCenterY - (barHeight >> 1);
    zone[1] = zone[0] + ((screenHeight - zone[0]) >> 1);

    int newStripes = 0;

    int lane, maxy;
    maxy = screenHeight + layoutSizes[80];

    // A row of 14 ints per cell: [0] pattern (0 means empty), [1] lane 0 or 1, [2] animation
    // pattern, [3] x, [4] distance, [5] lateral offset, [6] passed flag, [7] flight frames,
    // [8..11] position and velocity, [12] tick, [13] frame. While slot 0 is empty, every row
    // shifts up one and a new cell fills the last slot. The loop ends only when a non-zero pattern
    // reaches slot 0. cellCount must be at least 2 because i - 1 is read.
    while (cellData[0][0] == 0) {

      for (i = 0; i < (cellCount - 1); i++) {
        System.arraycopy(cellData[i + 1], 0, cellData[i], 0, 14);
      }//for i

      //must decide a side, a position, etc
      i = cellCount - 1;
      lane = Draw.random(0, 1);

      int previousLane = cellData[i - 1][1];
      int pat;
      pat = pickRandomLevel();

      // The gap to the previous cell is at least layoutSizes[80] on a lane change and twice that
      // in the same lane. The new distance is then a random value up to centerY, added to the
      // previous cell's distance.
      speed = (lane != previousLane) ? (int) layoutSizes[80] : (layoutSizes[80] << 1);
      int zrel = Draw.random(speed, centerY);

      // On a freshly created table the first new cell starts at maxy, just below the screen. While
      // the score is still 0, the first five cells are spread over the lower half.
      if (letsgo && newStripes == 0) {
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
      // flown more than bulletLifetime frames.
      if (cell[7] > 0) {
        cell[8] += cell[10];
        cell[9] += cell[11];

        if (cell[7] > bulletLifetime) {
          cell[0] = 0;
        }
        cell[7]++;
        continue;
      }

      cell[4] -= cnt;

      // Only the first cell to reach the bottom of the bar sets active. The alert scene appears
      // only if the tutor banner loaded.
      if (!active && cell[4] <= (barCenterY + (barHeight >> 1))) {
        active = true;
        if (banner != null) {
          alertShown = true;
          changeScene(8);
          alertLane = cell[1];
          setEntry(2, 17);
        }
      }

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
          int fire2[];
          fire2 = copyArray(cell);

          // cell[6] makes this fire only once per cell, when it passes the top of the bar.
          if (cell[6] == 0 && cell[4] + fire2[1] <= (barCenterY - (barHeight >> 1))) {
            cell[6] = 1;
            tickPendingBlocks();

            changeScene(0);
            if (cooldown <= 0) {
              advanceTick();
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

      if (cell[0] != 0 && cell[4] <= -layoutSizes[80]) {
        cell[0] = 0;
      }

      if (cell[4] <= (screenHeight + layoutSizes[80])) {
        int dist;
        if (cell[4] > barCenterY) {
          dist = cell[4] - barCenterY;
          // Lateral offset grows with the square of the distance from the bar. With screenHeight
          // 320, barCenterY 100 and centerX 120, nearScale is 220*220/120 = 403, so at the bottom
          // edge the offset is 220*220/403 = 120, which equals centerX. Lane 0 is mirrored to the
          // left.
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


  private static void updateScoreBoost() {
    if (elapsedMillis2 > timerDeadline) {
      elapsedMillis2 = 0L;
      timerDeadline += 5000L;
      int currentSpawn = scrollPosition - spawnThreshold;
      // Pulls the scroll speed a quarter of the way back toward spawnThreshold, from either side.
      // With threshold 224000 and speed 324000 the result is 249000. Each trigger resets the
      // elapsed time and raises the deadline by 5 s, so later pulls come further apart.
      scrollPosition = spawnThreshold + (currentSpawn >> 2);
    }
  }

}

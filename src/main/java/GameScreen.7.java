import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {

    public static int fadeAlpha;
    private static boolean isDebugging;
    private static boolean extraFlag;
    public static byte fontIndex;
    public static byte bodyFontIndex;
    public static byte altFont;
    public static boolean lowMemory;
    public static boolean active;
    public static boolean musicOn = true;
    public static boolean effectsOn;
    public static boolean running2 = true;
    public static final int[] colorTable;
    public static final int[] frameDelays;
    public static final int[] spriteOffsets;
    public static final int[] soundIds;
    public static final int[] levelTable;
    public static final int[] scoreSteps;
    public static final int[] bonusValues;
    public static final int[] timeLimits;
    public static final int[] enemyCounts;
    public static final int[] speedTable;
    public static final int[] sizeTable;
    public static final int[] keyCodes;
    public static String recordName;
    public static int savedLevel;
    public static int savedScore;
    public static int savedStage;
    public static int gridWidth;
    public static int gridHeight;
    public static int itemCount;
    public static int comboCount;
    public static int continueStage;
    public static int continueLives;
    public static int continueLevel;
    public static int topMargin;
    public static int lineCount;
    public static int roundCount;
    public static int menuSelection;
    public static int zoneIndex;
    public static int hintIndex;
    public static int[] unlockProgress;
    public static int animationStep;
    public static int[][] tileMap;
    public static int[][] levelPatterns;
    public static int[] levelStars;
    public static boolean tutorialDone;
    public static boolean exitRequested;
    public static boolean pauseRequested;
    public static boolean levelStarted;
    public static boolean bonusActive;
    public static boolean isHintShown;
    public static boolean startNewRound;
    public static boolean introShown;
    public static boolean unlocking;
    public static boolean soundPlaying;
    public static boolean redrawAll;
    public static boolean scrolling;
    public static boolean timerRunning;
    public static boolean animPaused;
    public static boolean vibrating;
    public static boolean fadeEnabled;
    public static boolean backlightOn;
    public static int[][] spawnPoints;
    public static Image[] bonusImages;
    public static int shakeOffset;
    public static int hudTop;
    private static byte[][] pauseMenuItems;
    public static boolean gameEnded;
    public static int pauseMenuWidth;
    public static Image titleImage;
    public static int borderWidth;
    public static boolean netReady;
    public static BitmapFont[] fonts;
    public static boolean running;
    public static Image enemyImage;
    private static int screenHeight;
    private static int centerY;
    public static int continueTime;
    public static int continueBonus;
    public static int scoreValue;
    public static int startLevel;
    public static int keyAction;
    public static boolean resetInput;
    public int[] splashImageIds;
    public Image splashImage;
    public short splashProgress = -1;
    public static int selectedLevel;
    public static boolean gameOver;
    public static int rowHeight;
    public static int doneCount;
    private static byte[][] mainMenuItems;
    public static boolean paused;
    public static int checkpointX;
    public static int checkpointY;
    public static int checkpointZ;
    private static Random random;
    public static Image fadeImage;
    public static Image imageSlot4;
    public static Image levelReward;
    public static byte difficulty;
    public static byte screenState;
    public static int maxCredits;
    public static Image[] heroImages;
    public static int bestScore;
    public String[] orientationLines;
    public static boolean isPremium;
    private static int continueHeader;
    private static int optionsHeader;
    private static long frameBudget;
    public static int bottomBarHeight;
    public static int menuBarOffset;
    public static boolean volumeOn;
    public static int pauseDelay;
    public static int busyCount;
    public static boolean continueAvailable;
    public static short[] layoutSizes;
    public static Image[] animationFrames;
    public boolean initialized;
    public static String[][] mainOptionLabels;
    public boolean hasSave;
    public boolean hasConfig;
    private static int shakes;
    public static Image gameSectionImage;
    private static long frameCount;
    private static long frameTime;
    private static long frameTime2;
    private static long updateStart;
    private static long time2;
    private static long time3;
    private static long time1;
    public static int unlockCount;
    public static int unlockTick;
    public static int unlockTarget;
    public static int menuSelection2;
    public static int[][] pathIndexes;
    public static boolean notifyEnabled;
    private static int screenWidth;
    private static int centerX;
    public static int captionTop;

    private static String helpListState = "h";
    private static String listState = "lst";
    private static String imageCollection = "3";
    private static String recordCollection = "NLHCAT_rec";

    // 按类型写入存档记录
    private static void saveData(byte type) {
        // Each case writes its fields in a fixed order. Whatever reads these records back must
        // read them in the same order. Type 2 and any other unknown type write nothing.
        switch (type) {
            case 0: {
                Draw.beginRecord(optionsHeader);
                Draw.appendData(Draw.encodeInt(savedLevel));
                Draw.appendData(Draw.encodeInt(savedStage));
                Draw.appendData(Draw.encodeInt(savedScore));
                Draw.appendData(Draw.encodeInts(unlockProgress));
                Draw.appendData(Draw.encodeInts(levelStars));
                Draw.appendData(Draw.encodeInt(menuSelection));
                Draw.appendData(Draw.encodeBoolean(tutorialDone));
                Draw.appendData(Draw.encodeBoolean(isHintShown));
                Draw.appendData(Draw.encodeBoolean(notifyEnabled));
                Draw.appendData(Draw.encodeInt(pauseDelay));
                Draw.appendData(Draw.encodeBoolean(animPaused));
                Draw.appendData(Draw.encodeBoolean(continueAvailable));
                Draw.appendData(Draw.encodeInt(bestScore));
                Draw.writeRecord("NLHCAT_opt");
                Draw.endRecord();
                return;
            }
            case 1:
                Draw.flushRecord(recordCollection);
                return;
            case 3: {
                // The continue header is recomputed before every write. The options record instead
                // reuses whatever optionsHeader holds.
                continueHeader = computeChecksum();
                Draw.beginRecord(continueHeader);
                Draw.appendData(Draw.encodeInt(continueLevel));
                Draw.appendData(Draw.encodeInt(continueStage));
                Draw.appendData(Draw.encodeInt(continueLives));
                Draw.appendData(Draw.encodeInt(scoreValue));
                Draw.appendData(Draw.encodeInt(continueTime));
                Draw.appendData(Draw.encodeInt(continueBonus));
                Draw.writeRecord("NLHCAT_con");
                Draw.endRecord();
                break;
            }
            default:
                break;
        }
    }

    // 0 到 99 之间的随机数
    private static int randomPercent() {
        // The remainder lies in -99..99, and abs maps it to 0..99. Taking the remainder first
        // keeps Integer.MIN_VALUE out of Math.abs.
        return Math.abs(random.nextInt() % 100);
    }

    private final boolean drawOrientationWarning(Graphics g, int color, BitmapFont font) {
        int orientationWarningContent = getWidth();
        int orientationWarningHeight = getHeight();
        // The warning applies only when the canvas width is closer to the layout height than to
        // the layout width, and the canvas height is closer to the layout width. This means the
        // display is rotated against the layout it was built for.
        boolean orientationWarningStart = Math.abs(viewWidth() - orientationWarningHeight) < Math.abs(viewWidth() - orientationWarningContent)
                && Math.abs(viewHeight() - orientationWarningContent) < Math.abs(viewHeight() - orientationWarningHeight);

        // 不处于警告状态 直接返回
        if (!orientationWarningStart) {
            return false;
        }

        int cw = viewWidth();
        int ch = viewHeight();
        int y;

        // 获取警告信息
        if (orientationLines == null || orientationLines.length <= 0) {
            try {
                // Lines wrap at three quarters of the view width, for example 180 px when cw is
                // 240. If the lookup throws or yields no lines, the fixed English text below is
                // tried instead.
                orientationLines = Draw.texts.wrapText(Draw.texts.getText("rot_scr_err"), font, cw * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        if (orientationLines == null || orientationLines.length <= 0) {
            try {
                orientationLines = Draw.texts.wrapText("This screen orientation is not supported.  Please adjust your screen position to continue.", font, cw * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        g.setClip(0, 0, cw, ch);
        g.setColor(color);
        g.fillRect(0, 0, cw, ch);

        if (orientationLines != null) {
            int lineHeight = font.height() * 2;
            // The shift binds after the subtraction, so this is (ch - block) / 2. The block is n
            // lines at double spacing, minus the gap under the last line. With font height 10,
            // descent 2, three lines and ch 320: lineHeight 20, block 60 - (20 - 8) = 48, y = (320
            // - 48) >> 1 = 136.
            y = ch - (lineHeight * orientationLines.length - (lineHeight - (font.height() - font.descent))) >> 1;
            for (int i = 0; i < orientationLines.length; i++) {
                // This is (cw - width) >> 1, which centres each line. Anchor 20 is Graphics.TOP |
                // Graphics.LEFT, so y is the top edge of the text.
                int orientationWarningEnd = cw - font.stringWidth(orientationLines[i]) >> 1;
                font.drawString(g, orientationLines[i], orientationWarningEnd, y, 20);
                y += lineHeight;
            }

            return true;
        }

        // This returns true even when no text could be wrapped, because the screen has already
        // been covered with the fill colour.
        return true;
    }

    public final void run() {
        initialized = false;
        exitRequested = false;
        resetState();

        BitmapFont font = null;
        try {
            // If the dedicated font cannot be loaded, the first cached font is used, so fonts must
            // already be filled at this point.
            font = BitmapFont.load(imageCollection, imageCollection);
        } catch (Exception e) {
            font = fonts[0];
        }
        Hud.init(this, font);
        netReady = Hud.checkEnabled(netReady);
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
            Hud.layoutFlag = detectLayout();
        }

        if (recordName == null) {
            recordName = Hud.fetchName();
        }

        isPremium = Hud.checkPremium();
        Menu.init(this, Draw.fontCache[altFont]);
        initSineTables();
        loadLogo2();
        showLoadingScreen();

        // exitRequested is checked again after the loading screen so that an exit raised during
        // loading skips the rest of startup.
        if (exitRequested) {
            return;
        }

        checkStartup();
        waitForReady();
        runSplash();
        runCountdown();
        imageSlot4 = null;
        levelReward = null;
        if (musicOn) {
            runIntro();
        }
        fadeImage = null;
        leaveGame();

        // Starting with gameOver set makes the first pass of the loop below show the intro menu.
        gameOver = true;
        while (!exitRequested) {
            if (gameOver) {
                screenState = 1;
                showIntro();
            } else if (gameEnded) {
                screenState = 1;
                showMainMenu();
            }

            screenState = 2;
            while (running) {
                // A positive poll ends play and sets gameOver, so the next pass of the outer loop
                // reloads the intro screen.
                if (netReady && Hud.poll(gameOver)) {
                    resetFrameFlags();
                    keyAction = 0;
                    shakes = 0;
                    running = false;
                    gameOver = true;
                    break;
                }
                // While suspended, the loop only repaints and sleeps. No command, update or frame
                // timing runs.
                if (Hud.isSuspended()) {
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(7L);
                    } catch (Exception e) {
                    }
                    continue;
                }

                time1 = System.currentTimeMillis();
                handleCommand();
                if (resetInput) {
                    keyAction = 0;
                    resetInput = false;
                }

                if (!running) {
                    break;
                }
                // When the HUD is busy, the update, paint and frame pacing are all skipped for
                // this pass.
                if (Hud.isBusy()) {
                    continue;
                }

                updateGame();
                time2 = System.currentTimeMillis();
                // frameTime measures the update, frameTime2 the paint and wait, and frameCount the
                // two together.
                frameTime = time2 - time1;
                waitFrame();

                time3 = System.currentTimeMillis();
                frameTime2 = time3 - time2;
                frameCount = time3 - time1;

                try {
                    Thread.sleep(7L);
                } catch (Exception e) {
                }

                // Pads each frame up to frameBudget. The fixed 7 ms sleep above is not counted in
                // frameCount, so a frame of 30 ms against a budget of 50 ms sleeps 7 + 20 ms in
                // total.
                if (frameCount < frameBudget) {
                    try {
                        Thread.sleep(frameBudget - frameCount);
                    } catch (Exception e) {
                    }

                    frameCount = frameBudget;
                }
            }
        }

        releaseResources();
        NET_Lizard.exit();
    }

    private static void showResultScreen() {
        byte oldState = screenState;
        releaseImages();

        gameSectionImage = null;
        Draw.fontCache[altFont].glyphCache = null;
        levelStarted = true;
        screenState = 5;
        // The step total is six plus one less than the pattern count of scene 9. Six of those
        // steps are the advanceLoading calls below.
        Draw.startLoading(6 + (levelPatterns[9].length - 1), 0, captionTop, screenWidth, 2, mainOptionLabels[0][6]);
        Draw.advanceLoading(1);

        loadSpriteFrames(9, true);
        Draw.advanceLoading(1);

        loadFonts();
        Draw.advanceLoading(1);

        hasRecord(listState);
        Draw.advanceLoading(1);

        loadSpriteFrames(9, false);
        Draw.advanceLoading(1);

        if (!gameOver) {
            changeScene(9);
        }

        Draw.advanceLoading(1);

        screenState = 9;
        Draw.finishLoading();
        levelStarted = false;

        clearCheckpoints();
        // The side margin is half the width of the "0" glyph, and the content width removes that
        // margin on both sides.
        int p3 = fonts[bodyFontIndex].stringWidth("0") >> 1;
        int p0 = screenWidth - (p3 << 1);
        short p1 = layoutSizes[48];
        if (p1 < layoutSizes[48])
            p1 = layoutSizes[48];
        int p2 = screenHeight - p1;
        setLayout(p3, p1, p0, p2);

        nochange();

        applyLayoutTail();
        gameSectionImage = null;
        Draw.fontCache[altFont].glyphCache = null;
        levelStarted = true;
        // State 2 goes straight back to play. Any other state reloads its own scene, using the
        // state as the pattern index.
        if (oldState == 2) {
            startGame(false);
        } else {
            screenState = 5;
            Draw.startLoading(6 + (levelPatterns[oldState].length - 1), 0, captionTop, screenWidth, 2, mainOptionLabels[0][6]);
            Draw.advanceLoading(1);
            loadSpriteFrames(oldState, true);
            Draw.advanceLoading(1);
            loadFonts();
            Draw.advanceLoading(1);
            loadLevelImage(0);
            Draw.advanceLoading(1);
            loadSpriteFrames(oldState, false);
            Draw.advanceLoading(1);
            setMenuLayout(18);
            Draw.advanceLoading(1);
            screenState = oldState;
            Draw.finishLoading();
        }
        levelStarted = false;
    }

    // 游戏菜单
    private static void showMainMenu() {
        gameEnded = true;

        // Slot 2 of item 1 holds the volume step, for example pauseDelay 70 gives 7. It holds 0
        // when volume is off.
        pauseMenuItems[1][2] = (byte) (volumeOn ? (pauseDelay / 10) : 0);
        pauseMenuItems[18][2] = (byte) (animPaused ? 0 : 1);

        if (pauseRequested) {
            pauseMenuItems[0] = removeByteFromArray(pauseMenuItems[0], 2);
        } else {
            pauseMenuItems[0] = insertByte(pauseMenuItems[0], 2, new int[]{-1});
        }

        if (!musicOn) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 1);
        }

        if (!running2) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 18);
        }

        if (menuSelection <= 1) {
            pauseMenuItems[13] = removeByteFromArray(pauseMenuItems[13], 21);
        }

        pauseMenuItems[0] = removeByteFromArray(pauseMenuItems[0], 14);
        {
            short p1 = layoutSizes[48];
            int p0, p2, p3;
            p2 = 0;

            switch (difficulty) {
                case 2:
                case 3:
                    p2 = 2;
                    break;
                default:
                    break;
            }

            switch (difficulty) {
                case 3:
                    if (animPaused) {
                        p2 = -4;
                    }
                    break;
                default:
                    if (animPaused) {
                        p2 = 0;
                    }

                    break;
            }

            // The menu width is clamped between half and full screen width. For example, a width
            // of 80 plus two borders of 4 on a 240 px screen gives 88, which is raised to 120.
            p0 = pauseMenuWidth + (borderWidth << 1);
            if (p0 > screenWidth) {
                p0 = screenWidth;
            } else {
                if (p0 < screenWidth >> 1) {
                    p0 = screenWidth >> 1;
                }
            }

            p3 = centerX - (p0 >> 1);
            // Row height comes from the first button image when one is loaded, and otherwise from
            // the text line height. Both add 2 px.
            int rowHeightX = Draw.lineHeight + 2;
            if (Draw.buttonImages != null && Draw.buttonImages[0] != null) {
                rowHeightX = Draw.buttonImages[0].getHeight() + 2;
            }
            int p4;
            switch (difficulty) {
                case 3:
                    // Difficulty 3 leaves only two rows of margin. Other difficulties also reserve
                    // the bottom bar.
                    p4 = screenHeight - (rowHeightX << 1);
                    Draw.openMenu(pauseMenuItems, mainOptionLabels[2], p3, centerY - (p4 >> 1), p0, p4, p1, p2, true);
                    break;
                default:
                    p4 = screenHeight - bottomBarHeight - (rowHeightX << 1);
                    Draw.openMenu(pauseMenuItems, mainOptionLabels[2], p3, centerY - (p4 >> 1), p0, p4, p1, p2, true);
                    break;
            }
        }

        boolean p1 = true;
        int p0 = 0;
        // p1 is cleared at the top of the body, so the menu is polled exactly once.
        while (p1) {
            int p2;
            p2 = Draw.pollMenu();
            p1 = false;

            switch (p2) {
                case 3:
                    running = true;
                    resumePlay();
                    break;

                // Leaving to the menu stores the continue record only. Quitting below stores both
                // the continue and the options records.
                case 4:
                    leaveGame();
                    gameOver = true;
                    running = false;

                    maxCredits = scoreValue;
                    saveData((byte) 3);
                    releaseImages();
                    break;

                case 5:
                    leaveGame();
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
        gameEnded = false;
        keyAction = 0;
    }

    // 显示选项菜单 OptionMenu
    public static void showOptionsMenu() {
        byte oldState = screenState;
        screenState = 11;
        hasRecord(listState);

        int p1, p2, p3, p0;

        p1 = 0;
        p0 = screenWidth - p1;

        {
            p3 = Draw.fontCache[fontIndex].height();
            if (p3 < layoutSizes[48]) {
                p3 = layoutSizes[48];
            }
        }

        p2 = screenHeight - p3 - bottomBarHeight;

        switch (difficulty) {
            case 3:
                p2 = screenHeight - p3;
                break;

            default:
                break;
        }

        Draw.openTextView(Draw.decodeText(levelTable), p1, p3, p0, p2, true, false, true, 0x100, true, false);
        Draw.runTextView();

        // Flag 1 turns on debugging. Flag 2 unlocks every level from index 1, and index 0 is left
        // as it was.
        if (Draw.textFlags[1]) {
            isDebugging = true;
        }

        if (Draw.textFlags[2]) {
            extraFlag = true;
            for (p2 = 1; p2 < unlockProgress.length; p2++) {
                unlockProgress[p2] = 1;
            }
        }

        Draw.closeTextView();
        loadLevelImage(0);

        // The caller's screen state is restored after the text view closes.
        screenState = oldState;
        startNewRound = false;
    }

    // 游戏开始
    private static void startGame2(boolean show) {
        showHelpScreen();
        releaseImages();
        resetBonuses();

        // true prepares round type 3, false starts from selectedLevel.
        if (show) {
            prepareRound((byte) 3);
        } else {
            startLevel = selectedLevel;
        }

        startGame(show);
    }

    // 淡出
    private final void fadeScreen(int p0) {
        if (!fadeEnabled) {
            return;
        }

        long t;

        if (p0 > 0) {
            fadeAlpha = 255;
        } else {
            fadeAlpha = 0;
        }

        // The loop stops once alpha leaves 0..255. A positive step counts down from 255 and a
        // negative step counts up from 0. With a step of 51, alpha goes 255, 204, …, 0, -51, which
        // is six frames of at least 50 ms each.
        while (fadeAlpha >= 0 && fadeAlpha <= 255) {
            updateStart = System.currentTimeMillis();
            fadeAlpha -= p0;

            waitFrame();
            t = System.currentTimeMillis();
            if (t - updateStart < 50L) {
                try {
                    Thread.sleep(50L - (t - updateStart));
                } catch (Exception e) {
                }
            }
        }

    }

    private void showIntro() {
        gameOver = true;

        Hud.poll(gameOver);
        releaseImages();
        gameSectionImage = null;
        keyAction = 0;
        resetFrameFlags();
        levelStarted = true;
        screenState = 5;

        Draw.startLoading(9 + (levelPatterns[1].length - 1), 0, captionTop, screenWidth, 2, mainOptionLabels[0][6]);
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
        checkpointX = Draw.rangeValue(checkpointZ, checkpointY);

        restartLevel();
        Draw.advanceLoading(1);

        loadSpriteFrames(1, false);
        setMenuLayout(18);
        shakeOffset = getTopOffset();
        hudTop = screenHeight - rowHeight;
        if (animationFrames != null && animationFrames[9] != null) {
            hudTop -= animationFrames[9].getHeight() >> 1;
        }
        int introOffset = 0;
        // Difficulties 0 and 1 push the HUD down by 25 px. Difficulty 3 uses a quarter of the
        // height of frame 9, and only when that frame is loaded.
        switch (difficulty) {
            case 0:
                introOffset = 25;
                break;
            case 1:
                introOffset = 25;
                break;
            case 3:
                if (animationFrames != null && animationFrames[9] != null) {
                    introOffset = animationFrames[9].getHeight() >> 2;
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
        // stored as pauseDelay / 10, or 0 when off.
        mainMenuItems[8][2] = (byte) (volumeOn ? (pauseDelay / 10) : 0);
        mainMenuItems[9][2] = (byte) (notifyEnabled ? 0 : 1);
        mainMenuItems[33][2] = (byte) (isHintShown ? 1 : 0);
        mainMenuItems[37][2] = (byte) (animPaused ? 0 : 1);

        if (!musicOn) {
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

        if (recordName != null) {
            mainMenuItems[0] = insertByte(mainMenuItems[0], 28, new int[]{34, 27});
        }

        if (isPremium) {
            mainMenuItems[0] = insertByte(mainMenuItems[0], 43, new int[]{34, 27, 28});
        }

        // A stored continue record adds the continue entries to the menu.
        boolean continueSaved = Draw.recordExists("NLHCAT_con");
        if (continueSaved) {
            if (!netReady) {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 41, new int[]{-1});
            }

            mainMenuItems[1] = insertByte(mainMenuItems[1], 25, new int[]{8, 33, 9, 21});
        }

        if (hasSave) {
            if (hasConfig) {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 31, new int[]{11, 34, 27, 28, 6});
            } else {
                mainMenuItems[0] = insertByte(mainMenuItems[0], 15, new int[]{11, 34, 27, 28, 6});
            }
        }

        {
            short p1 = layoutSizes[48];
            int p0 = -4, p2 = 0, p3;

            switch (difficulty) {
                case 0:
                    p0 = 2;
                    break;

                default:
                    p0 = -4;
                    break;
            }

            switch (difficulty) {
                case 3:
                    if (animPaused) {
                        p0 = -4;
                    }
                    break;

                default:
                    if (animPaused) {
                        p0 = 0;
                    }
                    break;
            }

            p3 = 0;
            p2 = 0;
            p3 = doneCount + (borderWidth << 1);
            if (p3 > screenWidth) {
                p3 = screenWidth;
            } else {
                if (p3 < screenWidth >> 1) {
                    p3 = screenWidth >> 1;
                }
            }

            p2 = centerX - (p3 >> 1);
            int rowHeightX = Draw.lineHeight + 2;
            if (Draw.buttonImages != null && Draw.buttonImages[0] != null) {
                rowHeightX = Draw.buttonImages[0].getHeight() + 2;
            }

            // The height starts at the screen minus two rows. It then loses the top area when
            // frame 0 is loaded and half of frame 9 when that frame is loaded.
            int p_1 = screenHeight - (rowHeightX << 1);
            int p_18 = rowHeightX;
            int amount = 0;

            if (animationFrames != null) {
                if (animationFrames[0] != null) {
                    amount = getTopOffset() + rowHeight;
                    p_1 -= amount;
                }

                if (animationFrames[9] != null) {
                    amount = animationFrames[9].getHeight() >> 1;
                    p_1 -= amount;
                }
            }
            amount = p_1 + introOffset;
            // On a 320×240 screen the frame and offset deductions are dropped and the menu keeps
            // its full height.
            if (screenWidth == 320 && screenHeight == 240) {
                p_1 = screenHeight - (rowHeightX << 1);
                Draw.openMenu(mainMenuItems, mainOptionLabels[1], p2, p_18, p3, p_1, p1, p0, false);
            } else {
                Draw.openMenu(mainMenuItems, mainOptionLabels[1], p2, p_18, p3, amount, p1, p0, false);
            }
        }

        byte p0 = 0;
        // The loop ends only when a choice clears gameOver. Any unlisted choice also clears
        // running, which ends play.
        while (gameOver) {
            p0 = Draw.pollMenu();
            switch (p0) {
                case 11:
                    gameOver = false;
                    running = true;
                    startGame2(true);
                    break;

                case 12:
                    screenState = 11;

                    int p1, p2, p3, p4;
                    p1 = 0;
                    p4 = screenWidth - p1;

                    p3 = Draw.fontCache[fontIndex].height();
                    if (p3 < layoutSizes[48]) {
                        p3 = layoutSizes[48];
                    }

                    p2 = screenHeight - p3 - bottomBarHeight;

                    switch (difficulty) {
                        case 3:
                            p2 = screenHeight - p3;
                            break;

                        default:
                            break;
                    }

                    hasRecord(listState);

                    // The help text name gains a "1" suffix while animPaused is set.
                    String name = helpListState;
                    if (animPaused) {
                        name += "1";
                    }

                    Draw.openTextView(name, p1, p3, p4, p2, true, false, true, 0x100, true, false);
                    Draw.runTextView();
                    Draw.closeTextView();
                    loadLevelImage(0);
                    screenState = 1;
                    break;

                case 13:
                    showOptionsMenu();
                    break;

                case 14:
                    running = false;
                    gameOver = false;
                    exitRequested = true;
                    saveData((byte) 0);
                    break;

                case 15:
                case 38:
                    returnToMenu();
                    break;

                // Both numbered continue records and the record collection are deleted. The menu
                // entries that depend on them are then removed.
                case 22: // 清除记录
                    showExitMessage();

                    mainMenuItems[1] = removeByteFromArray(mainMenuItems[1], 25);
                    Draw.recordMode = 1;
                    Draw.resetRecords();
                    Draw.deleteRecord("NLHCAT_con0");
                    Draw.deleteRecord("NLHCAT_con1");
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
                    gameOver = false;
                    running = true;
                    startGame2(false);
                    break;

                case 41:
                    gameOver = false;
                    running = true;
                    startGame2(true);
                    break;

                case 42:
                    showResultScreen();
                    break;

                case 43:

                    break;

                default:
                    running = false;
                    gameOver = false;
                    break;
            }
        }

        Draw.closeMenu();

    }

    private static void showHelpScreen() {
        // The guard keeps the screen from being entered again while unlocking is set. Nothing in
        // this method clears the flag.
        if (unlocking) {
            return;
        }

        unlocking = true;
        menuSelection2 = 0;
        unlockCount = 0;
        unlockTick = 0;
        levelStarted = true;
        screenState = 5;
        Draw.startLoading(5 + (levelPatterns[10].length - 1), 0, captionTop, screenWidth, 2, mainOptionLabels[0][6]);
        Draw.advanceLoading(1);
        gameSectionImage = null;

        loadSpriteFrames(10, true);
        Draw.advanceLoading(1);

        loadLevelImage(0);
        Draw.advanceLoading(1);

        loadSpriteFrames(10, false);
        Draw.advanceLoading(1);

        setMenuLayout(18);

        computeBounds();
        Draw.advanceLoading(1);

        screenState = 10;
        Draw.finishLoading();
        levelStarted = false;
        resetFrameFlags();
        keyAction = 0;
        // The screen stays open until enough confirming keys raise menuSelection2 to unlockTarget.
        // Exceptions are swallowed so the loop keeps running.
        while (screenState == 10) {
            try {
                slideWithinLimit(3, 240);
                updateCounter();
                updateScrollers();
                NET_Lizard.screen.waitFrame();
                switch (keyAction) {
                    case -6:
                    case -5:
                    case -3:
                    case 52:
                    case 53:
                        if (consumeKeyPress(keyAction)) {
                            menuSelection2++;
                            unlockCount = 0;
                            unlockTick = 0;
                            if (menuSelection2 >= unlockTarget)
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

    private void showSplashScreen() {

        splashProgress = 0;

        try {
            splashImage = Draw.loadImage(Draw.decodeText(splashImageIds));
        } catch (Exception e) {
        }

        long t1, t2;
        t1 = t2 = System.currentTimeMillis();
        // The per-step delay spreads the whole splash over about 4 s. A width of 240 gives 60
        // steps of 4000 / 60 = 66 ms each.
        int t = (4000) / ((screenWidth >> 2) - splashProgress);

        while (splashProgress < (screenWidth >> 2)) {
            runLoadStep(splashProgress);
            waitFrame();
            try {
                Thread.sleep(7L);
            } catch (Exception e) {
            }
            splashProgress++;
            t2 = System.currentTimeMillis();
            if ((t2 - t1) < t) {
                try {
                    Thread.sleep(t - (t2 - t1));
                } catch (Exception e) {
                }
            }
            t1 = t2;
        }

        // Setting progress to the full width after the loop marks the splash as finished for
        // anything that checks it.
        splashProgress = (short) screenWidth;
        splashImage = null;

    }

    public final void waitFrame() {
        // While paused, the frame only sleeps 33 ms. No pending actions run and nothing is
        // repainted.
        if (paused) {
            try {
                Thread.sleep(33L);
            } catch (Exception e) {
            }

            return;
        }

        flushPendingActions();
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1L);
        } catch (Exception e) {
        }
    }

    // 在 text 中查找连续匹配 pattern 的字符
    private static boolean matchPrefix(String text, String pattern, boolean prefix) {

        // A null argument returns false. An empty pattern also returns false, because the loop
        // never runs.
        if (text == null || pattern == null) {
            return false;
        }

        if (text.length() < pattern.length()) {
            return false;
        }

        char t1 = '\0';
        char t2 = '\0';
        int i2 = 0;
        int i1 = 0;

        while (i1 < text.length() && i2 < pattern.length()) {
            t1 = text.charAt(i1);
            t2 = pattern.charAt(i2);
            if (charsMatch(t1, t2, prefix)) {
                i2++;
                if (i2 >= pattern.length()) {
                    return true;
                }
            } else {
                // On a mismatch the pattern restarts at its first character, and the text moves on
                // one character without being compared again.
                i2 = 0;
            }
            i1++;
        }

        return false;
    }

    private static void setEntry(int index, int value) {
        if (pathIndexes == null) {
            // The table is created on first use with 11 rows, so index must lie in 0..10. Columns
            // 1 and 2 of the row are cleared on every set.
            pathIndexes = new int[11][3];
        }

        pathIndexes[index][0] = value;
        pathIndexes[index][1] = 0;
        pathIndexes[index][2] = 0;
    }

    private static void setMenuLayout(int layout) {
        // Layouts 15 and 16 change only two rows and leave the other of rows 3 and 4 as it was.
        // Every other layout sets rows 2, 3 and 4.
        switch (layout) {
            case 15:
                setEntry(2, 17);
                setEntry(3, layout);
                break;
            case 16:
                setEntry(2, 17);
                setEntry(4, layout);
                break;
            case 18:
                setEntry(2, layout);
                setEntry(3, 13);
                setEntry(4, 14);
                break;
            default:
                setEntry(2, layout);
                setEntry(3, 0);
                setEntry(4, 0);
                break;
        }
    }

    // 释放内存
    private static void releaseMemory() {
        // The method returns when frame 2 is loaded or memory is already marked low. Setting
        // lowMemory at the end makes later calls return here.
        if (animationFrames[2] != null || lowMemory) {
            return;
        }
        boolean expansion = true;
        // Entries before the first negative value are kept. Every non-negative entry after it has
        // its frame released.
        for (int i = 0; i < levelPatterns[2].length; i++) {
            if (levelPatterns[2][i] < 0) {
                expansion = false;
            } else {
                if (!expansion) {
                    animationFrames[levelPatterns[2][i]] = null;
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

    public static void setSoundLevel(int p0) {
        Net.volume = p0;
        Net.applyVolume();
    }

    public final void showNotify() {
        paused = false;

        // Only the step from 1 to 2 is taken. Any other count is left unchanged.
        if (busyCount == 1) {
            busyCount++;
        }

        super.showNotify();
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static boolean pendingStart;
    private static boolean inputEnabled;
    public static byte fontIndex;
    public static byte bodyFontIndex;
    public static boolean lowMemory;
    public static boolean isActive;
    public static boolean musicOn = true;
    public static boolean gameOver2;
    public static boolean gameOver3;
    public static boolean running2 = true;
    public static final int[] colorTable;
    public static final int[] imagePathPrefix;
    public static final int[] paletteB;
    public static final int[] cosTable;
    public static final int[] colOffsets;
    public static final int[] timeTable;
    public static final int[] hiResSuffix;
    public static final int[] loResSuffix;
    public static final int[] reservedTable;
    public static String recordName;
    public static int countKind4;
    public static int lastLevel;
    public static int bestScore;
    public static int comboCount;
    public static int countKind1;
    public static int animStep;
    public static int unlockCount;
    public static int failCount;
    public static int actionCount;
    public static int itemCount;
    public static int bannerCount;
    private static int mmLength;
    private static int rootTrackCount;
    public static int glowCount;
    public static int bulletLifetime;
    public static int spareCount;
    public static int imageCount;
    public static int menuSelection;
    public static int scrollX;
    public static boolean dragging;
    public static int[] invSineTable;
    public static int cameraOffset;
    public static int listOffsetBase;
    public static int listSelectedRow;
    public static int listScrollRow;
    public static int listExtraSpacing;
    public static Image[] fontImages;
    public static int fontImageCount;
    public static Image backdropImage;
    public static int menuStep;
    public static int columnWidth;
    public static int[] unlockFlags;
    public static int[] frameWidths;
    public static int[][] pixelData;
    public static int[] pathIndexes;
    public static int[] trackOffsets;
    public static boolean bonusActive;
    public static boolean pauseRequested;
    public static boolean hasTracks;
    public static boolean sendLooseNoticeFlag;
    public static boolean checkAutoSaveFlag;
    public static boolean inMenu;
    public static boolean startNewRoundFlag;
    public static boolean resultShown;
    public static boolean alertShown;
    public static boolean isResetRequested;
    public static boolean helpPending;
    public static boolean trackDisabled;
    public static boolean fadeEnabled;
    public static boolean inMenu2;
    public static boolean backgroundReady;
    public static int[][] cellData;
    public static Image[] animFrames;
    public static int delayTicks;
    public static int fadeAmount;
    public static int pendingCount;
    public static int idleCount;
    public static int heads;
    public static int sequenceIndex;
    public static int pixelRows;
    public static int barCenterY;
    public static int[][] bannerData;
    public static Image[] bannerImages;
    public static int[][] lightRings;
    public static int[][] barSpecs;
    public static int minGap;
    public static boolean gameEnded;
    public static Image backgroundImage;
    public static int[] digitOffsets;
    public static int digitHeight;
    public static int digitWidth;
    public static int selectedImage;
    public static boolean exitPending;
    public static boolean audioReady;
    public static BitmapFont[] fonts;
    public static boolean running;
    private static int screenHeight;
    private static int centerY;
    public static int scoreValue;
    public static long playTime;
    public static long elapsedMillis;
    public static int[] menuPositions;
    public static int[] menuSizes;
    public static int menuState;
    public static int hiddenSlots;
    public static int keyAction;
    public static int[] keyHistory;
    public static boolean frameDrawn;
    public static boolean resetInput;
    public static int rowCount;
    public static int cellCount;
    public static int totalWeight;
    public static int entryCount;
    public static boolean gameOver;
    public static boolean loading;
    public static int[][] patternTable;
    public static Image[] buttonImages;
    public static byte screenState;
    public static int bestScore3;
    public static String[][] rowLabels;
    public static int menuIndex;
    public static int[] pulseOffsets;
    public static int[] lowerBonus;
    public static int busyCount;
    public static int alertLane;
    public static int[] cursorPos;
    public static int maxItemWidth;
    public static int maxItemHeight;
    public static Image[] frameImages;
    public static int[] visibleIndices;
    public static int[] visibleIds;
    public static int scoreThreshold;
    public static long launchTime;
    public static String[][] labelTable;
    public static long idleTimeout;
    public static long antiBonusTimer;
    public static Image background;
    public static Thread thread;
    private static long levelTime;
    private static int screenWidth;
    private static int centerX;
    public static int barOffset;

    private static void beginGame() {
        if (inMenu || pendingStart) {
            return;
        }
        if (!running) {
            return;
        }
        runGameOverScreen();
        inMenu = true;
        barOffset = 0;
        buildStatsTable();
        // The results menu opens with entry 1, a new round, selected.
        menuIndex = 1;
        delayTicks = 3;
        fadeAmount = Draw.scaleValue(centerY);
        pauseRequested = true;
        sendLooseNotice();
    }

    public static void drawTile(Graphics graphics, int tileX, int tileY, int tileW, int tileH, int srcX, int srcY) {
        if (fadeEnabled) {
            BaseCanvas.drawTileFaded(graphics, tileX, tileY, tileW, tileH, srcX, srcY);
        } else {
            Draw.drawTile(graphics, tileX, tileY, tileW, tileH, srcX, srcY);
        }
    }

    private static void resumeGame() {
        gameOver = false;
        running = true;
        Hud.resume();
    }

    private static void returnToMenu() {
        Menu.layout(0, screenHeight);
        Menu.setContent(null);
        resetFrameFlags();
        keyAction = 0;
    }

    private static void openUrl() {
        try {
            // launchTime records a successful request, and hideNotify clears it. If the request
            // fails, a message shows the name instead, and a failure there is ignored.
            NET_Lizard.instance.platformRequest(recordName);
            launchTime = System.currentTimeMillis();
        } catch (Exception ex1) {
            try {
                Menu.showMessage(null, new StringBuffer().append(Menu.texts[9][0]).append(recordName).toString());
            } catch (Exception ex2) {
            }
        }
    }

    private static void showListScreen() {
        hasRecord("lst");
        Menu.layout(0, screenHeight);
        Menu.setImage((Image) null);
        resetFrameFlags();
        keyAction = 0;
        loadLevelImage(0);
    }

    public final void showScreen() {
        Display.getDisplay(NET_Lizard.instance).setCurrent(this);
        // A Thread can be started only once, so a second call throws IllegalThreadStateException.
        thread.start();
    }

    private static void spawnPickup(boolean cycle) {
        if (cursorPos == null) {
            initTables();
        }
        // Only entries whose id fails isUnlocked are candidates. With none, cursorPos is left
        // untouched.
        int length = visibleIndices.length;
        int[] candidates = new int[length];
        int candidateCount = 0;
        for (int i = 0; i < length; i++) {
            if (!isUnlocked(visibleIds[i])) {
                candidates[candidateCount++] = visibleIndices[i];
            }
        }
        if (candidateCount == 0) {
            return;
        }
        helpPending = false;
        cursorPos[3] = Draw.random(300, 600);
        cursorPos[0] = candidates[Draw.random(0, candidateCount - 1)];
        // Cycle mode overrides the random choice. It steps through visibleIndices regardless of
        // the filter, with zero delay, and wraps at the end.
        if (cycle) {
            cursorPos[3] = 0;
            cursorPos[0] = visibleIndices[sequenceIndex];
            sequenceIndex++;
            if (sequenceIndex >= length) {
                sequenceIndex = 0;
            }
        }
        // Ids 143 to 146 start just past the bottom, bottom, left and right edges. Other ids keep
        // the previous position.
        switch (cursorPos[0]) {
            case 143:
                cursorPos[1] = Draw.random(maxItemHeight, screenWidth - maxItemHeight);
                cursorPos[2] = screenHeight + maxItemWidth;
                return;
            case 144:
                cursorPos[1] = Draw.random(-centerX, centerX);
                cursorPos[2] = screenHeight + maxItemWidth;
                return;
            case 145:
                cursorPos[1] = -maxItemHeight;
                cursorPos[2] = Draw.random(maxItemWidth, screenHeight - maxItemWidth);
                return;
            case 146:
                cursorPos[1] = screenWidth + maxItemHeight;
                cursorPos[2] = Draw.random(maxItemWidth, screenHeight - maxItemWidth);
                return;
            default:
        }
    }

    private static int indexOfId(int id) {
        // The bound comes from unlockFlags, but the lookup reads frameWidths. frameWidths must
        // therefore be at least as long as unlockFlags. Returns -1 when the id is absent.
        int length = unlockFlags.length;
        for (int i = 0; i < length; i++) {
            if (frameWidths[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private static String valueText(int index) {
        switch (frameWidths[index]) {
            case 74:
            case 84:
            case 130:
            case 131:
                return new StringBuffer().append(bestScore3).append("").toString();
            case 75:
                return new StringBuffer().append(comboCount).append("").toString();
            case 76:
                return formatTime(elapsedMillis);
            case 85:
                return new StringBuffer().append(countKind1).append("").toString();
            case 90:
                return new StringBuffer().append(lastLevel).append("").toString();
            case 128:
                return new StringBuffer().append(countKind4).append("").toString();
            case 129:
                return new StringBuffer().append(bestScore).append("").toString();
            default:
        }
        return "0";
    }

    // Counts consecutive numbered tracks "<prefix><n>" present in any supported audio format.
    private static int countTracks(String prefix) {
        int count;
        // Counting stops at the first missing number in all four formats. For example, /mm0.mid
        // and /mm1.amr with no /mm2.* gives 2.
        for (count = 0;
             Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".mid").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".amr").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".mp3").toString()) > 0
                     || Draw.resources.sizeOf(new StringBuffer().append(prefix).append(count).append(".wav").toString()) > 0;
             count++) {
        }
        return count;
    }

    private static int sumArray(int[] values) {
        int last = values[2];
        int first;
        int second;
        // values[0] is a 1-based index that may be negative. Both +3 and -3 decode to 2, which
        // doubles to 4. A value of 0 decodes to -1.
        int doubled = (second = (first = values[0]) < 0 ? -first - 1 : first - 1) << 1;
        int extra = values[13];
        // values[13] is added only when frame images 28, 29 and 30 are all loaded.
        if (frameImages[28] == null || frameImages[29] == null || frameImages[30] == null) {
            extra = 0;
        }
        return (patternTable[last][0] + doubled) + extra;
    }

    private static int[] copyArray(int[] values) {
        int index = values[0] < 0 ? -values[0] - 1 : values[0] - 1;
        int pos = patternTable[values[2]][0] + index;
        int[] result;
        (result = new int[2])[0] = -(pixelData[pos][1] - (pixelData[pos][1] >> 2));
        result[1] = 0;
        return result;
    }

    private static int getTopOffset() {
        int row = patternTable[18][0];
        return pixelData[row][4];
    }

    // Weighted random pick over the 18 entries of trackOffsets; returns a 1-based index.
    private static int pickRandomLevel() {
        // This rebuilds the weights before rolling. Slots 11 to 17 get weights only when
        // actionCount has reached scoreThreshold.
        resetStats(actionCount >= scoreThreshold);
        // The loop's running sum ends at totalWeight. A roll of totalWeight or more, or a total of
        // 0, matches nothing and returns 0.
        int roll = Draw.random(0, totalWeight);
        int sum = 0;
        for (int i = 0; i < 18; i++) {
            sum += trackOffsets[i];
            if (roll < sum) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int getMenuRows() {
        return 12;
    }

    // Formats a time value (1024 units per second) as "MM:SS".
    private static String formatTime(long ticks) {
        // Shifting by 10 divides by 1024. For example, 75776 ticks is 74 s, which prints as
        // "01:14".
        int totalSeconds = (int) (ticks >> 10);
        int seconds = totalSeconds % 60;
        int hourRemainder;
        int minuteSeconds;
        // Hours are dropped by the % 3600. For example, 3700 s gives seconds 40 and minutes (3660
        // % 3600) / 60 = 1, so it prints "01:40".
        int minutes = (minuteSeconds = (hourRemainder = totalSeconds - seconds) % 3600) / 60;
        // As a side effect, the digits are also stored in menuPositions and menuSizes, so both
        // arrays must exist and hold at least 2 entries.
        menuPositions[1] = minutes % 10;
        menuPositions[0] = minutes / 10;
        menuSizes[1] = seconds % 10;
        menuSizes[0] = seconds / 10;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(menuPositions[0]);
        buffer.append(menuPositions[1]);
        buffer.append(":");
        buffer.append(menuSizes[0]);
        buffer.append(menuSizes[1]);
        return buffer.toString();
    }

    public final void hideNotify() {
        loading = true;
        busyCount = 1;
        if (launchTime != 0L) {
            launchTime = 0L;
        }
        // Hiding during play, outside the menu or bonus, discards the level. If Hud is not active,
        // the round also ends.
        if (running && !inMenu && !bonusActive) {
            levelTime = 0L;
            cellData = null;
            menuState = 16;
            if (!Hud.isActive()) {
                gameEnded = true;
                running = false;
            }
        }
        flushAudio();
        super.hideNotify();
    }

    public static final String getBlank() {
        return "";
    }

    public static final int getScore() {
        return bestScore3;
    }

    private void setScreenBounds() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // This must run before anything reads the screen sizes. fonts is taken from Draw only
        // after init.
        Draw.init(this, screenWidth, screenHeight);
        fonts = Draw.fonts;
    }

    private static void computeBarScales() {
        int length;
        lightRings = new int[length = barSpecs.length][3];
        int gap = minGap;
        for (int i = 0; i < length; i++) {
            int[] spec;
            // The byte casts wrap start and end into -128..127 before use.
            byte start = (byte) (spec = barSpecs[i])[0];
            byte end = (byte) spec[1];
            int mid = spec[2];
            int span = start + mid;
            int delta = end - mid;
            int scaledSpan = span << 1;
            int scaledDelta = delta << 1;
            int scaledMid = mid << 1;
            // Each value is doubled, then divided by minGap with truncation toward zero. For
            // example, start 10, end 30, mid 5 and gap 4 give 7, 12 and 2. A minGap of 0 throws
            // ArithmeticException.
            int spanUnit = scaledSpan / gap;
            int deltaUnit = scaledDelta / gap;
            int midUnit = scaledMid / gap;
            lightRings[i][0] = spanUnit;
            lightRings[i][1] = deltaUnit;
            lightRings[i][2] = midUnit;
        }
    }

    private static void buildClouds() {
        if (bannerImages == null) {
            return;
        }
        // Each row is scrollX wide, and indices up to 4 are written, so scrollX must be at least
        // 5.
        bannerData = new int[bannerCount][scrollX];
        int quarter = screenHeight >> 2;
        for (int i = 0; i < bannerCount; i++) {
            bannerData[i][0] = i;
            bannerData[i][4] = bannerImages[i] != null ? bannerImages[i].getWidth() : 0;
            // Banners are spaced a quarter of the screen height apart. The last banner is instead
            // placed so half its image height sits above the bottom edge.
            bannerData[i][2] = quarter * (i + 1);
            if (i == bannerCount - 1 && bannerImages[i] != null) {
                bannerData[i][2] = screenHeight - (bannerImages[i].getHeight() >> 1);
            }
            bannerData[i][1] = 0;
            int unit;
            // The speed grows by 2 units per banner, where a unit is an eighth of the width. At
            // width 240 that gives 30, 90 and 150, each with a random sign.
            int offset = (unit = screenWidth >> 3) + ((unit * i) << 1);
            bannerData[i][3] = Draw.random(0, 1) == 0 ? offset : -offset;
        }
    }

    private static void drawLoading(int y) {
        background = null;
        hasRecord("loader");
        loadSpriteFrames(5, true);
        loadDialog();
        screenState = 5;
        int textHeight = fonts[fontIndex].getHeight();
        int boxWidth = screenWidth - (screenWidth >> 3);
        // The box is 7/8 of the width and centred. At width 240 it is 210 wide, starting at x =
        // 15.
        Draw.drawLoadingBox(y, screenWidth - boxWidth >> 1, centerY, boxWidth, textHeight, labelTable[0][6]);
    }

    private static void checkMusic() {
        mmLength = countTracks("/mm");
        rootTrackCount = countTracks("/");
        isActive = mmLength != 0;
        // Music is switched off only when there is no /mm.mid and no numbered track under either
        // prefix.
        if (Draw.resources.sizeOf("/mm.mid") <= 0 && rootTrackCount == 0 && mmLength == 0) {
            musicOn = false;
            return;
        }
        musicOn = true;
    }

    private static void resetStats(boolean extended) {
        // Every slot is cleared first. Without the extended branch, slots 11 to 17 stay 0 and
        // cannot be picked. Slot 8 is always 0.
        for (int i = trackOffsets.length - 1; i >= 0; i--) {
            trackOffsets[i] = 0;
        }
        trackOffsets[0] = 100;
        trackOffsets[1] = 100;
        trackOffsets[2] = 100;
        trackOffsets[3] = 100;
        // A weight is 0 when isUnlocked(id) holds for its id. With nothing matching, the base
        // total is 4*100 + 100 + 50 + 100 + 100 + 0 + 100 + 15 = 865.
        trackOffsets[4] = isUnlocked(84) ? 0 : 100;
        trackOffsets[5] = isUnlocked(85) ? 0 : 50;
        trackOffsets[6] = 100;
        trackOffsets[7] = 100;
        trackOffsets[8] = 0;
        trackOffsets[9] = 100;
        trackOffsets[10] = isUnlocked(90) ? 0 : 15;
        if (extended) {
            int[] trackArr;
            int slot;
            int value;
            // While antiBonusTimer is positive, slots 11 to 13 are forced to 0. This replaces the
            // weights of up to 80 each.
            if (antiBonusTimer > 0L) {
                trackOffsets[11] = 0;
                trackOffsets[12] = 0;
                trackArr = trackOffsets;
                slot = 13;
                value = 0;
            } else {
                trackOffsets[11] = 80;
                trackOffsets[12] = isUnlocked(84) ? 0 : 80;
                trackArr = trackOffsets;
                slot = 13;
                value = isUnlocked(85) ? 0 : 80;
            }
            trackArr[slot] = value;
            trackOffsets[14] = isUnlocked(128) ? 0 : 15;
            trackOffsets[15] = isUnlocked(129) ? 0 : 5;
            trackOffsets[17] = isUnlocked(131) ? 0 : 5;
            trackOffsets[16] = isUnlocked(130) ? 0 : 5;
        }
        // Doubling happens after all assignments, and totalWeight is summed after it. Reordering
        // these steps would leave totalWeight out of step with the table.
        if (idleTimeout > 0L) {
            trackOffsets[4] <<= 1;
            trackOffsets[5] <<= 1;
            trackOffsets[10] <<= 1;
        }
        totalWeight = 0;
        // Only the first 18 slots count. The clear loop above runs over the whole array, so
        // trackOffsets must hold at least 18 entries.
        for (int i = 0; i < 18; i++) {
            totalWeight += trackOffsets[i];
        }
    }

    private static void buildStatsTable() {
        int count;
        rowLabels = new String[count = imageCount][2];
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
                    rowLabels[i][1] = new StringBuffer().append(actionCount).append("").toString();
                    break;
                case 3:
                    rowLabels[i][1] = new StringBuffer().append(itemCount).append("").toString();
                    break;
                case 4: {
                    int unlocked = 0;
                    for (int j = 1; j < unlockFlags.length; j++) {
                        if (unlockFlags[j] > 0) {
                            unlocked++;
                        }
                    }
                    // Index 0 is excluded from both counts. For example, flags [x, 1, 0, 2] give
                    // "2/3". Rows from 5 onward get no value.
                    rowLabels[i][1] = new StringBuffer().append(unlocked).append("/").append(unlockFlags.length - 1).toString();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void loadTrackList(int level) {
        // hasTracks and background are set for level 10 even when audio is not ready.
        if (level == 10) {
            hasTracks = hasRecord("m");
            background = null;
        }
        if (!audioReady) {
            return;
        }
        if (level < 10) {
            return;
        }
        if (level == 10) {
            menuSelection = 0;
            selectedImage = 0;
            pathIndexes = new int[10];
        }
        int remaining = 1;
        int unusedCount = 0;
        // Level 10 restarts the list. Each later level checks only the single index level - 10, so
        // level 13 probes index 3 and levels 20 and up probe nothing.
        for (int trackIndex = (level - 10) * 1; trackIndex < 10; trackIndex++) {
            if (remaining == 0) {
                return;
            }
            int found = 0;
            byte[] trackBytes;
            // A track counts only if its file has more than 5 bytes. The hi-res name is tried
            // first, then the lo-res one.
            if ((trackBytes = Draw.resources.read(new StringBuffer().append(Draw.decodeString(imagePathPrefix)).append(trackIndex).append(Draw.decodeString(hiResSuffix)).toString(), -1)) != null
                    && trackBytes.length > 5) {
                found = 1;
            } else {
                byte[] altTrackBytes;
                if ((altTrackBytes = Draw.resources.read(new StringBuffer().append(Draw.decodeString(imagePathPrefix)).append(trackIndex).append(Draw.decodeString(loResSuffix)).toString(), -1)) != null
                        && altTrackBytes.length > 5) {
                    found = 1;
                }
            }
            if (found != 0) {
                pathIndexes[menuSelection] = trackIndex;
                menuSelection++;
            }
            remaining--;
        }
    }

    private static boolean isBusy() {
        if (barOffset <= 0 && pendingCount <= 0) {
            return false;
        }
        return true;
    }

    private static boolean hasAnyPending() {
        if (isFlagClear()) {
            return true;
        }
        if (hiddenSlots == 0 && menuState == 0) {
            return false;
        }
        return true;
    }

    private static boolean isFlagClear() {
        // Returns false only when both arrays exist and both first entries are 0. A null array
        // counts as clear.
        if (pulseOffsets != null && pulseOffsets[0] == 0) {
            if (lowerBonus != null && lowerBonus[0] == 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns true only when the id is found and its flag is 0. An unknown id returns false.
     */
    private static boolean isUnlocked(int id) {
        int index;
        if ((index = indexOfId(id)) < 0) {
            return false;
        }
        if (unlockFlags[index] == 0) {
            return true;
        }
        return false;
    }

    private static void handleCommand() {
        frameDrawn = true;
        switch (keyAction) {
            case -7:
            case 35:
                // Quitting is ignored while an alert is shown.
                if (!consumeKeyPress(keyAction) || alertShown) {
                    break;
                }
                inMenu = false;
                levelTime = 0L;
                cellData = null;
                menuState = 16;
                gameEnded = true;
                running = false;
                break;
            case -6:
            case -5:
            case 42:
            case 53:
                if (!consumeKeyPress(keyAction)) {
                    break;
                }
                if (alertShown) {
                    alertShown = false;
                    break;
                }
                if (inMenu) {
                    // With exitPending set, the menu's confirm resumes play instead of acting on
                    // menuIndex. Menu entries 0, 1 and 2 are results, new round and quit.
                    if (exitPending) {
                        resumeGame();
                        Hud.cooldown = 8L;
                        break;
                    }
                    switch (menuIndex) {
                        case 0:
                            showResultScreen();
                            keyAction = 0;
                            return;
                        case 1:
                            inMenu = false;
                            startNewRound();
                            keyAction = 0;
                            return;
                        case 2:
                            inMenu = false;
                            gameOver = true;
                            running = false;
                            keyAction = 0;
                            return;
                        default:
                            keyAction = 0;
                            return;
                    }
                }
                if (isResetRequested) {
                    handleInput();
                }
                break;
            case -4:
            case 54:
                if (inMenu) {
                    menuIndex++;
                    // menuIndex wraps within 0 to entryCount - 1.
                    if (menuIndex >= entryCount) {
                        menuIndex = 0;
                    }
                    keyAction = 0;
                    return;
                }
                // When an alert is shown, only the key matching alertLane dismisses it. The other
                // direction is swallowed.
                if (alertShown) {
                    if (alertLane != 1) {
                        keyAction = 0;
                        return;
                    }
                    alertShown = false;
                }
                selectSlot(1);
                break;
            case -3:
            case 52:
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
                selectSlot(0);
                break;
            case -2:
            case 56:
                if (inMenu) {
                    menuIndex++;
                    if (menuIndex >= entryCount) {
                        menuIndex = 0;
                    }
                }
                keyAction = 0;
                return;
            case -1:
            case 50:
                if (inMenu) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = entryCount - 1;
                    }
                }
                if (inputEnabled) {
                    trackDisabled = !trackDisabled;
                }
                keyAction = 0;
                return;
            case 48:
                keyAction = 0;
                return;
            case 49:
                if (inputEnabled) {
                    spawnPickup(true);
                }
                keyAction = 0;
                return;
            case 51:
                if (inputEnabled && cellData != null) {
                    int slot = 0;
                    for (int j = 0; j < cellCount; j++) {
                        // This takes the first cell at or below barCenterY, or cell 0 if none
                        // qualifies. The value written cycles through 15 to 18.
                        if (cellData[j][4] >= barCenterY) {
                            slot = j;
                            break;
                        }
                    }
                    cellData[slot][0] = 14 + heads + 1;
                    heads++;
                    if (heads >= 4) {
                        heads = 0;
                    }
                }
                keyAction = 0;
                return;
            case 55:
                keyAction = 0;
                return;
            case 57:
                keyAction = 0;
                return;
            // Unknown keys return without clearing keyAction. Paths that break are cleared at the
            // end.
            default:
                return;
        }
        keyAction = 0;
    }

    private static boolean tickTimer() {
        idleCount++;
        // Returns true once right after a key press, then again only after more than 6 idle ticks.
        if (backgroundReady) {
            backgroundReady = false;
            return true;
        }
        if (idleCount > 6) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        idleCount = 0;
        backgroundReady = true;
        try {
            // If mapping fails, the raw key code is kept.
            keyCode = BaseCanvas.mapKey(keyCode);
        } catch (Exception ex) {
        }
        checkAutoSave();
        // Keys consumed by Hud or Menu never reach keyAction.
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
                // A key joins the history only when more than 1000 ms have passed since
                // Draw.lastKeyTime, so quick repeats do not shift it. The oldest entry drops off
                // the front.
                if ((now = System.currentTimeMillis()) - Draw.lastKeyTime > 1000L) {
                    for (int idx = 0; idx < keyHistory.length - 1; idx++) {
                        keyHistory[idx] = keyHistory[idx + 1];
                    }
                    keyHistory[keyHistory.length - 1] = keyCode;
                }
                Draw.codeState = 0;
                // Slot 0 must be 35 ('#'). Slot 1 then picks the flag: '2', '7', '8' or '9' give
                // states 10 to 13. Once the state leaves 1, slots 2 and 3 are ignored. Any other
                // digit in slot 1 clears the state.
                for (int idx = 0; idx < keyHistory.length; idx++) {
                    switch (idx) {
                        case 0:
                            if (keyHistory[idx] != 35) {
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
                                    case 50:
                                        Draw.codeState = 10;
                                        break;
                                    case 55:
                                        Draw.codeState = 11;
                                        break;
                                    case 56:
                                        Draw.codeState = 12;
                                        break;
                                    case 57:
                                        Draw.codeState = 13;
                                        break;
                                    default:
                                        Draw.codeState = 0;
                                        break;
                                }
                            }
                            break;
                        case 4:
                            // Position 4 tests the key just pressed, not the history. A '5' here
                            // sets Draw.codeFlags[0..3], so codeFlags needs at least 4 entries.
                            // This check is only reached when keyHistory holds at least 5 entries.
                            if (Draw.codeState >= 10 && keyCode == 53) {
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
        frameDrawn = false;
    }

    public final void keyReleased(int keyCode) {
        if (Hud.keyReleased()) {
            return;
        }
        if (Menu.keyReleased()) {
            return;
        }
        // If handleCommand has already run for this press, the action is cleared. Otherwise
        // resetInput lets the release be handled later.
        if (frameDrawn) {
            keyAction = 0;
            return;
        }
        resetInput = true;
    }

    public static final int getMode() {
        return 1;
    }

    private static void loadDialog() {
        try {
            backdropImage = Draw.loadImage("dialog");
        } catch (OutOfMemoryError ex) {
        }
    }

    private static void loadButtons() {
        buttonImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                buttonImages[i] = Draw.loadImage(new StringBuffer().append("bllc_").append(i).toString());
            } catch (OutOfMemoryError ex) {
            }
        }
        fontImages = new Image[4];
        int i = 0;
        while (i < 4) {
            try {
                fontImages[i] = Draw.loadImage(new StringBuffer().append("bllc").append(i).toString());
                i++;
            } catch (OutOfMemoryError ex) {
                // The font images are all-or-nothing: any failure drops the whole array. Button
                // images above fail one slot at a time.
                fontImages = null;
                return;
            }
        }
    }

    private static void loadTable() {
        byte[] pixelBytes = Draw.resources.read(Draw.decodeString(colorTable), -1);
        pixelData = new int[rowCount][pixelRows * 3];
        int src = 0;
        int row = 0;
        int rowWidth = pixelRows * 3;
        // Each record is one skipped byte followed by pixelRows triples. The first two values of a
        // triple are signed and the third is 0..255. The data must not hold more than rowCount
        // records.
        while (src < pixelBytes.length) {
            int col;
            src++;
            for (col = 0; col < rowWidth; col += 3) {
                pixelData[row][col] = pixelBytes[src++];
                pixelData[row][col + 1] = pixelBytes[src++];
                pixelData[row][col + 2] = pixelBytes[src++] & 0xFF;
            }
            row++;
        }
    }

    private static void loadHeads() {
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
                animFrames[index] = Draw.loadImage(new StringBuffer().append(Draw.decodeString(paletteB)).append(index).toString());
                index++;
            } catch (OutOfMemoryError ex) {
                // If frame 0 cannot load, the array becomes null. If a later frame fails, only
                // frame 0 is kept.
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
        bannerImages = new Image[count = bannerCount];
        int loaded = 0;
        int offset;
        // The first half of the selections uses cloud0 onward. The rest use images numbered from
        // bannerCount. With menuSelection 6, selections 0 to 2 take the first set.
        if (selectedImage < menuSelection >> 1) {
            offset = 0;
        } else {
            offset = bannerCount;
        }
        for (int i = 0; i < count; i++) {
            try {
                bannerImages[i] = Draw.loadImage(new StringBuffer().append("cloud").append(offset + i).toString());
            } catch (OutOfMemoryError ex) {
            }
        }
    }

    private static void loadHud() {
        if (lowMemory) {
            return;
        }
        try {
            backgroundImage = Draw.loadImage(Draw.decodeString(timeTable));
        } catch (OutOfMemoryError ex) {
        }
        if (backgroundImage != null) {
            int start = 0;
            // The strip holds 12 equal cells. At width 120, each cell is 10 px, with offsets 0,
            // 10, ..., 110.
            digitWidth = backgroundImage.getWidth() / 12;
            digitHeight = backgroundImage.getHeight();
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
        // Without a strip image, digit sizes fall back to the width of "0" in the current font. In
        // low-memory mode this method returns early and the sizes are left as they were.
        fonts[fontIndex].stringWidth("0");
        digitWidth = fonts[fontIndex].stringWidth("0");
        digitHeight = fonts[fontIndex].getHeight();
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in static fields shared across calls. Instance fields cover only painting:
 * the back buffer, the splash image, the load progress and suspension.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    /**
     * Also serves as the cover level for the fade overlays in renderScene: 0 means none, 1 to 254
     * partial, and 255 or more replaces the scene.
     */
    public static int armyPlacedCount;
    private static boolean debugEnabled;
    public static byte fontIndex;
    public static byte bodyFontIndex;
    public static boolean isActive;
    public static boolean firstLaunch = true;
    public static boolean fadeEnabled;
    public static boolean keysLocked;
    public static boolean notifyDefault = true;
    public static final int[] rowOffsets;
    public static final int[] columnOffsets;
    public static final int[] frameOrder;
    public static final int[] speedTable;
    public static final int[] scoreTable;
    public static final int[] bonusTable;
    public static String statusText;
    public static int countKind4;
    public static int lastLevel;
    public static int bestScore;
    public static int comboCount;
    public static int countKind1;
    public static int targetScore;
    public static int failCount;
    public static int actionCount;
    public static int itemCount;
    public static int particleCount;
    public static int bonusPoints;
    public static int levelGoal;
    public static int animLoops;
    /**
     * Used as the number of backgrounds that nextBackground cycles through.
     */
    public static int menuSelection;
    public static boolean move;
    public static int[] unlockFlags;
    public static int[] pathIndexes;
    public static boolean levelFinished;
    public static boolean hasScrollbar;
    public static boolean soundLoaded;
    public static boolean blinkOn;
    public static boolean hintShown;
    public static boolean bonusTaken;
    public static boolean menuOpen;
    public static boolean exitRequested;
    public static boolean levelLoaded;
    public static boolean resumeAllowed;
    public static boolean isScoreVisible;
    public static boolean inMenu;
    public static boolean isResetRequested;
    public static boolean hasCheckpoint;
    public static boolean redrawPending;
    public static boolean timerStopped;
    public static boolean levelChanged;
    public static boolean blinking;
    public static boolean bonusVisible;
    public static boolean bonusEntered;
    public static boolean softPause;
    public static boolean fadeOnChange;
    public static boolean autoConnect;
    public static boolean[] keyReady;
    public static int[][] cellData;
    public static int lives;
    public static int startLives;
    public static int bonusCount;
    public static int scoreLimit;
    public static int idleTimer;
    public static int blinkTimer;
    public static int fallFrames;
    public static int[] bannerData;
    public static int[] keyDelay;
    public static int[][] particles;
    public static boolean inGame;
    public static int backgroundIndex;
    public static int extraTop;
    public static int animMax;
    public static boolean firstRun;
    public static int swing;
    public static int swingStep;
    public static BitmapFont[] fonts;
    public static int topMargin;
    public static int[] touchPoint;
    public Graphics graphicsBuffer;
    public static int currentTop;
    public static int headerHeight;
    public static int targetTop;
    private static int screenHeight;
    private static int centerY;
    public static int activeSlot;
    public static int cooldown;
    public static int scoreValue;
    public static int comboTimer;
    public static long playTime;
    public static long bestPlayTime;
    public static int idleCountdown;
    public static int pauseFrames;
    public static int pauseTick;
    /**
     * Holds a pending key code, written by updateKeyDelays and by taps on the about and rank
     * screens.
     */
    public static int quitGame;
    public static int javaKeys;
    public static int bannerX;
    public Image splashImage;
    private static Image logoImage;
    private static int logoHeight;
    private static int logoWidth;
    /**
     * Drives the loading bar width. -1 hides the bar.
     */
    public short loadProgress = -1;
    public static int activeCells;
    public static int smtvAnimationsCount;
    public static int maxScore;
    public static int blinkPeriod;
    public static int fallDuration;
    public static boolean connected;
    public static boolean loading;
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
    public static byte screenState;
    public static boolean release;
    public static boolean pressRelease;
    public static boolean pointerRelease;
    public static int bestScore3;
    public static boolean resetMoveFlag;
    public static int savedBackground;
    public Image backBuffer;
    /**
     * A negative value means not yet decided. paint then picks 0 (draw directly) or 1 (own back
     * buffer).
     */
    public int bufferMode;
    private static int configKey;
    private static int optionsKey;
    public static int[] verticalTween;
    public static int[] horizontalTween;
    public static boolean netEnabled;
    public static int startNewRound;
    public static int netTicks;
    public static boolean showHints;
    public static int[] bonus;
    public static short[] spriteHeights;
    public static short[] spriteWidths;
    public static int animMin;
    public static int bonusInterval;
    public boolean suspended;
    public static String[][] labels;
    public static long roundTime;
    public static long bonusTimeout;
    public static long rareBirdTime;
    public static long antibonusFreeTime;
    private static int fadeAlpha;
    private static int fadeStep;
    public static int bannerDelay;
    public static Image backgroundImage;
    private static long freeMemory;
    private static long paintTime;
    private static long lastTick;
    public static int[][] actors;
    public static boolean tapHandled;
    public static boolean notifyEnabled;
    private static int screenWidth;
    private static int centerX;
    public static int scrollTop;
    public static int scrollSpeed;
    public static int fallOffset;

    private static void updateParticles() {
        if (particles == null) {
            return;
        }
        // Only the first particleCount rows are touched, and each needs at least five entries.
        // Slot 3 is added to slot 1 every tick. Then the friction scaled from slot 4 is added to
        // slot 1 when slot 3 is negative and slot 1 is at least that large. It is subtracted when
        // slot 3 is non-negative and slot 1 is positive.
        for (int i = 0; i < particleCount; i++) {
            int[] particle = particles[i];
            particle[1] += particle[3];
            int friction = Draw.scaleValue(particle[4]);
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
        // Nothing happens until fallFrames is made positive; resetRound sets it to 0.
        if (fallFrames > 0) {
            if (fallFrames < fallDuration) {
                fallFrames++;
                // After frame 6, actor 2 is switched to layout 4. The check on actors[2][0] keeps
                // this from repeating every tick.
                if (actors[2][0] != 4 && fallFrames > 6) {
                    setMenuLayout(4);
                }
            } else {
                // Once fallDuration is reached, the offset grows by an eighth of the screen height
                // per tick. On a 320-pixel screen it passes 320 after nine ticks (360), and the
                // round is finished.
                fallOffset += screenHeight >> 3;
            }
            if (fallOffset > screenHeight) {
                finishRound();
            }
        }
    }

    /**
     * Moves swing back and forth so that Draw.toScreen(swing) stays within ±limit. speed is
     * expected to be positive; the correction loop relies on it to bring swing back inside the
     * limit.
     */
    public static void updateSwing(int limit, int speed) {
        // A zero step would leave swing still, so movement starts in the positive direction.
        if (swingStep == 0) {
            swingStep = 1;
        }
        swing += swingStep * speed;
        if (Draw.abs(Draw.toScreen(swing)) > limit) {
            // Reverse towards the centre and step back inside the limit
            swingStep = Draw.abs(swingStep);
            swingStep = swing > 0 ? -swingStep : swingStep;
            while (Draw.abs(Draw.toScreen(swing)) > limit) {
                swing += swingStep * speed;
            }
        }
    }

    private static void updateTweens() {
        verticalTween = updateCounter(verticalTween, screenHeight >> 4, screenHeight, 4, 10, false);
        // The updates run as a chain. The horizontal tween advances only once the vertical one has
        // its first or second entry at 0. The pause and idle countdowns run only once the
        // horizontal one does too.
        if (verticalTween[0] == 0 || verticalTween[1] == 0) {
            horizontalTween = updateCounter(horizontalTween, screenWidth >> 4, spriteWidths[68] << 1, 4, 10, false);
            if (horizontalTween[0] == 0 || horizontalTween[1] == 0) {
                // Starting from pauseTick 0, pauseFrames drops by one every fourth tick, so 5
                // lasts 20 ticks. Layout 6 is set on the tick it reaches 0. idleCountdown is held
                // while any pause runs.
                if (pauseFrames > 0) {
                    pauseTick++;
                    if (pauseTick > 3) {
                        pauseTick = 0;
                        pauseFrames--;
                    }
                    if (pauseFrames == 0) {
                        setMenuLayout(6);
                    }
                    return;
                }
                // A reset request, set by resetRound when bestScore3 is positive, also freezes
                // idleCountdown.
                if (!isResetRequested && idleCountdown > 0) {
                    idleCountdown--;
                }
            }
        }
    }

    public static void updateIdleAnimation() {
        // Active only while actors[2][0] is 18. startRound calls setMenuLayout(18).
        if (actors[2][0] != 18) {
            return;
        }
        idleTimer--;
        // On expiry, a new random wait between 30 and 50 ticks is drawn. One random animation from
        // animMin to animMax is played once (animLoops = 1).
        if (idleTimer < 0) {
            idleTimer = Draw.randomRange(30, 50);
            int animation = Draw.randomRange(animMin, animMax);
            animLoops = 1;
            setMenuLayout(animation);
        }
    }

    private static void updateFade() {
        if (!fadeEnabled) {
            return;
        }
        // From 0 the alpha climbs 30 per tick and clamps at 255 on the ninth tick. The background
        // is swapped there, while the screen is fully covered. The fade then runs back down over
        // another nine ticks (225, 195 ... 15, then clamped to 0).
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
     * becomes ready and its key code is written to quitGame. If both slots expire in one call,
     * slot 1's code is the one left.
     */
    public static void updateKeyDelays() {
        for (int i = 0; i < 2; i++) {
            if (keyDelay[i] > 0) {
                keyDelay[i]--;
                if (keyDelay[i] == 0) {
                    keyReady[i] = true;
                    quitGame = i == 0 ? -6 : -7;
                }
            }
        }
    }

    private static boolean updateBlink() {
        // blinkOn is cleared on every call, so it is true for single ticks only. blinkTimer runs
        // from 0 to blinkPeriod, and blinkOn is set on every fourth tick of the first half: a
        // period of 20 gives ticks 0, 4 and 8. The return value says whether blinking is on, not
        // whether the item is lit.
        blinkOn = false;
        if (blinking) {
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
     * Bonus layout: [0] is the sprite kind (0 means none), [1] is x, [2] is y, and [3] is the
     * number of ticks to wait before moving.
     */
    private static void updateBonus() {
        bonusVisible = false;
        if (bonus == null) {
            initBonus();
        }
        // After 20 actions, a bonus is spawned on any tick where none is active, including the
        // tick right after one is removed.
        if (actionCount >= 20 && bonus[0] == 0) {
            spawnBonus(false);
        }
        if (bonus[0] == 0) {
            return;
        }
        // While the delay runs, the bonus neither moves nor counts as visible.
        if (bonus[3] > 0) {
            bonus[3]--;
            return;
        }
        // The movement unit is one 128th of the shorter screen side, at least 1, and baseStep is
        // 1.5 units rounded down. On a 480x800 screen the unit is 3 and baseStep is 4. Per tick,
        // kind 143 rises 4, 144 moves 8 right and 8 up, 145 moves 12 right and 146 moves 16 left.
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
        int halfWidth = spriteWidths[bonus[0]] >> 1;
        int halfHeight = spriteHeights[bonus[0]] >> 1;
        // (x, y) is the sprite centre. The test holds while any part of the sprite's box overlaps
        // the screen.
        if (x + halfWidth >= 0 && x - halfWidth < screenWidth && y + halfHeight >= 0 && y - halfHeight < screenHeight) {
            bonusVisible = true;
            bonusEntered = true;
            return;
        }
        // Once it has been on screen, leaving the screen removes it
        if (bonusEntered) {
            bonus[0] = 0;
        }
    }

    private static void updateTimers() {
        // While stopped, lastTick is not advanced. The first tick after timerStopped clears
        // therefore adds the whole stopped span, unless lastTick is also set to 0.
        if (timerStopped) {
            return;
        }
        long delta;
        // A lastTick of 0 marks a fresh start (resetRound clears it). The first tick only records
        // the clock, so time before the round is not counted.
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
        // Both countdowns clamp at 0 and stay there until set again.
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
        roundTime += delta;
        // 300000 ms is five minutes of playTime. Event 76 is raised on every tick from then on
        // until playTime is reset.
        if (playTime >= 300000L) {
            triggerEvent(76);
        }
    }

    // Vertical shake runs first, then the horizontal one; true when both are done
    private static boolean updateShake() {
        if (shakeYCount == 0 && shakeXCount == 0) {
            return true;
        }
        // step is one 32nd of the screen height and at least 1; a 320-pixel screen gives 10.
        int step = screenHeight >> 5;
        if (step < 1) {
            step = 1;
        }
        // A positive shakeYDelay counts down by step per tick, and a negative one is cleared at
        // once by the clamp. The vertical shake waits until the delay is zero.
        if (shakeYDelay != 0) {
            shakeYDelay -= step;
            if (shakeYDelay < 0) {
                shakeYDelay = 0;
            }
        }
        if (shakeYDelay != 0) {
            return false;
        }
        // The offset is chosen by the count before it is decremented, so a count of 3 yields -5,
        // 4, -2 on successive ticks. Only one axis moves per tick, and the horizontal shake starts
        // after the vertical count reaches 0.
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
        // The horizontal delay uses the opposite sign. A negative value counts up by four steps
        // per tick, and a positive one is cleared at once.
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

    private static void reportLoss() {
        if (!loading && netTicks == 0) {
            if (netEnabled) {
                Net.sendEvent("loose");
            }
        }
    }

    private static Image cloneImage(Image src) {
        // src is drawn onto a new mutable image of the same size over black, so its transparent
        // pixels come out black instead of the white a new mutable image starts with. Anchor 20 is
        // TOP|LEFT.
        if (src == null) {
            return null;
        }

        Image img = Image.createImage(src.getWidth(), src.getHeight());
        Graphics gr = img.getGraphics();
        gr.setColor(0);
        gr.fillRect(0, 0, src.getWidth(), src.getHeight());
        gr.drawImage(src, 0, 0, 20);

        return img;
    }

    public static String getExtraInfo() {
        return "";
    }

    private static void nextBackground() {
        if (menuSelection == 0) {
            return;
        }
        // With fading, only the fade is started here. updateFade calls switchBackground when the
        // alpha reaches 255.
        if (fadeEnabled && fadeOnChange) {
            fadeStep = 1;
            return;
        }
        switchBackground();
    }

    private static void switchBackground() {
        // The field drops the old image before the next one is loaded, so it never refers to both.
        backgroundImage = null;
        backgroundIndex++;
        // menuSelection is used as the number of backgrounds, and the index wraps to 0 at that
        // count.
        if (backgroundIndex >= menuSelection) {
            backgroundIndex = 0;
        }
        savedBackground = backgroundIndex;
        loadBackground(backgroundIndex);
    }

    public static final void resetFrameFlags() {
        // release is cleared only after a pointer release this frame. The press and release edges
        // last exactly one painted frame.
        if (pointerRelease) {
            release = false;
        }

        pressRelease = false;
        pointerRelease = false;
        framePainted = true;
        // move is kept across frames unless resetMoveFlag is set.
        if (resetMoveFlag) {
            move = false;
        }
    }

    public final void paint(Graphics g) {
        if (this.suspended) {
            return;
        }
        try {
            // A bufferMode below 0 means not yet decided, and the choice is then made once. A
            // private back buffer is used only when isNokiaS40() holds and the canvas is not
            // double buffered.
            if (this.bufferMode < 0) {
                this.bufferMode = 0;
                if (isNokiaS40() && !isDoubleBuffered()) {
                    this.bufferMode = 1;
                }
            }
            if (this.bufferMode > 0) {
                // The buffer and its Graphics are created lazily at the screen size and reused on
                // every later frame.
                if (this.backBuffer == null) {
                    this.backBuffer = Image.createImage(screenWidth, screenHeight);
                }
                if (this.graphicsBuffer == null) {
                    this.graphicsBuffer = this.backBuffer.getGraphics();
                }
                renderFrame(this.graphicsBuffer);
                g.drawImage(this.backBuffer, 0, 0, 20);
            } else {
                renderFrame(g);
            }
        } catch (Exception ex) {
        }
    }

    private void renderFrame(Graphics g) {
        if (this.suspended) {
            return;
        }

        // When the notice is drawn, it replaces the whole frame and resetFrameFlags is skipped.
        // The per-frame input flags therefore stay set until a normal frame is painted.
        if (drawNotice(g, 16777215, Draw.fonts[0])) {
            return;
        }

        renderScene(g);
        resetFrameFlags();
    }

    private void renderScene(Graphics g) {
        try {

            // Hud and Menu take precedence. When either draws, the screenState scene is skipped
            // for this frame.
            if (Hud.draw(g)) {
                return;
            }

            if (Menu.draw(g)) {
                return;
            }

            switch (screenState) {
                case 1:
                    if (inGame) {
                        render(g);
                    }

                    Draw.drawMenu(g);
                    break;
                case 2:
                    render(g);
                    break;
                case 3:
                    // armyPlacedCount acts as a cover level here. 255 or more draws nothing, 1 to
                    // 254 draws the scene under fillTranslucent at that level, and 0 draws it
                    // plain.
                    if (armyPlacedCount >= 255) {
                        break;
                    }

                    Draw.drawSplash(g);
                    if (armyPlacedCount <= 0 || armyPlacedCount >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, armyPlacedCount);
                    break;
                case 4:
                    if (armyPlacedCount >= 255) {
                        break;
                    }

                    fillBackground(g, 0, 0, screenWidth, screenHeight, 2864871);
                    if (armyPlacedCount <= 0 || armyPlacedCount >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, armyPlacedCount);
                    break;
                case 5:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    Draw.drawList(g);
                    break;
                case 8:
                    fillBackground(g, 0, 0, screenWidth, screenHeight, 2864871);
                    drawAbout(g);
                    drawSideButtons(g, 58, -1);
                    // A tap anywhere queues key 53 in quitGame, the code consumeKeyPress groups
                    // with -5.
                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        quitGame = 53;
                        tapHandled = true;
                    }
                    break;
                case 9:
                    drawScoreTable(g);
                    break;
                case 10:
                    drawHelp(g);
                    break;
                case 11:
                    // The scene under the overlay is drawn only once per redrawPending. Later
                    // frames paint only the overlay.
                    if (redrawPending) {
                        render(g);
                        redrawPending = false;
                    }

                    Draw.drawOverlay(g);
                    break;
                case 12: {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    drawBackground(g, 2864871);

                    byte font = fontIndex;
                    int rowStep = Draw.fonts[font].getHeight() + Draw.fonts[font].lineSpacing;

                    Draw.fonts[font].stringWidth(labels[1][54]);
                    int textX = 0;
                    int textY = 0;
                    int textWidth = 0;
                    int textHeight = 0;
                    Draw.fonts[font].drawString(g, labels[1][53], centerX, centerY - rowStep, 3);
                    Draw.fonts[font].drawString(g, labels[1][54], centerX, centerY, 3);
                    Draw.fonts[font].drawString(g, labels[1][55], centerX, centerY + rowStep, 3);
                    break;
                }
                case 13:
                    if (Draw.needsBackground) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        drawBackground(g, 2864871);
                    }

                    if (labels != null) {
                        drawCaption(g, labels[0][8]);
                    }
                    break;
                case 14:
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    // The bar is drawn only for progress from 1 to screenWidth - 1, and the
                    // initial -1 hides it. The splash is centred horizontally with its middle at
                    // seven-eighths of the screen height.
                    if (this.loadProgress > 0 && this.loadProgress < screenWidth) {
                        if (this.splashImage != null) {
                            g.drawImage(
                                    this.splashImage,
                                    (screenWidth >> 1) - (this.splashImage.getWidth() >> 1),
                                    screenHeight - (screenHeight >> 3) - (this.splashImage.getHeight() >> 1),
                                    20);
                        }

                        g.setColor(185, 185, 185);
                        // The solid grey part is 1.5 × loadProgress wide and centred. It is 2
                        // pixels high on screens taller than 320, otherwise 1.
                        g.fillRect(
                                (screenWidth >> 1) - (this.loadProgress >> 1) - (this.loadProgress >> 2),
                                screenHeight - (screenHeight >> 4),
                                this.loadProgress + (this.loadProgress >> 1),
                                screenHeight > 320 ? 2 : 1);

                        // Each side then gets loadProgress one-pixel columns whose grey drops by
                        // 640 / loadProgress per column before the shift by 2. With loadProgress
                        // 64 the step is 10, so the channels go from 730>>2 = 182 down to 100>>2 =
                        // 25 at the outer end.
                        int stepR = 640 / this.loadProgress;
                        int stepG = 640 / this.loadProgress;
                        int stepB = 640 / this.loadProgress;

                        int colR = 740;
                        int colG = 740;
                        int colB = 740;

                        // Bar edges fade out towards both sides
                        for (short i = 0; i < this.loadProgress; i++) {
                            colR -= stepR;
                            colG -= stepG;
                            colB -= stepB;

                            g.setColor(colR >> 2, colG >> 2, colB >> 2);

                            g.fillRect(
                                    (screenWidth >> 1) - (this.loadProgress >> 1) - i - 1,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);

                            g.fillRect(
                                    (screenWidth >> 1) + (this.loadProgress >> 1) + i,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);
                        }
                    }

                    if (armyPlacedCount >= 255) {
                        break;
                    }

                    if (logoImage != null) {
                        // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
                        g.drawImage(logoImage, centerX, centerY, 3);
                    }

                    // Only the logo's rectangle is covered at the armyPlacedCount level, not the
                    // whole screen.
                    if (armyPlacedCount <= 0 || armyPlacedCount >= 255) {
                        break;
                    }

                    BaseCanvas.fillTranslucent(
                            g,
                            centerX - (logoWidth >> 1),
                            centerY - (logoHeight >> 1),
                            logoWidth,
                            logoHeight,
                            0,
                            armyPlacedCount);
                    break;
                case 15: {
                    fillBackground(g, 0, 0, screenWidth, screenHeight, 2864871);

                    int fontHeight = Draw.fonts[fontIndex].getHeight();
                    // Rows are as tall as the larger of rankImages[0] and the font. Every rank row
                    // is laid out using the size of rankImages[0].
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

                    Draw.fonts[fontIndex].drawString(g, labels[8][0], centerX, rowY, 3);

                    for (int i = 0; i < rankImages.length; i++) {
                        // Index 0 only holds the title's place. Index 1 falls through to the
                        // default drawing only when softPause is set. rowY advances two rows for
                        // every index, so a skipped index leaves an empty gap.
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

                                int valueWidth = Draw.fonts[fontIndex].stringWidth(labels[8][i + 1]);
                                // The image, a gap the width of "0" and the label are centred as
                                // one group. Anchor 6 is VCENTER|LEFT.
                                int posX = centerX - ((leftWidth + colonWidth + valueWidth) >> 1);

                                g.drawImage(rankImages[i], posX, rowY, 6);
                                Draw.fonts[fontIndex].drawString(
                                        g,
                                        labels[8][i + 1],
                                        posX + leftWidth + colonWidth,
                                        rowY,
                                        6);
                                break;
                        }

                        rowY += largestHeight << 1;
                    }

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        quitGame = 53;
                        tapHandled = true;
                    }
                    break;
                }
                case 16:
                    drawRecords(g);
                    break;
                case 17:
                    g.setColor(16777215);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    // In this state, a level of 255 or more paints the whole screen black over the
                    // white fill.
                    if (armyPlacedCount >= 255) {
                        g.setColor(0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        break;
                    }

                    if (logoImage != null) {
                        g.drawImage(logoImage, centerX, centerY, 3);
                    }

                    if (armyPlacedCount > 0 && armyPlacedCount < 255) {
                        BaseCanvas.fillTranslucent(g, 0, 0, screenWidth, screenHeight, 0, armyPlacedCount);
                    }
                    break;
                default:
                    break;
            }

            if (debugEnabled) {
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("P: " + paintTime, 0, 0, 20);
                g.drawString("M: " + freeMemory, 0, 20, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendCommand(int java, boolean isPlayer) {
        if (netEnabled && !loading) {
            // With no connection, the current game is left and a connection is requested before
            // the code is sent. For player commands, the argument is replaced by javaKeys.
            if (Net.connection == null) {
                leaveGame();
                Net.connect(NET_Lizard.instance);
            }

            if (isPlayer) {
                java = javaKeys;
            }
            Net.sendCode(java);
        }
    }

    /**
     * The three pointer callbacks differ only in which of the press, release and drag flags they
     * pass to handlePointer.
     */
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

    private static void resetRound() {
        // With fading, the round opens fully covered and fades out from 255 over nine ticks.
        // Without fading, updateFade ignores this state.
        if (fadeEnabled) {
            fadeAlpha = 255;
        } else {
            fadeAlpha = 0;
        }

        fadeStep = -1;
        lives = startLives;

        verticalTween = updateCounter(verticalTween, screenHeight >> 4, screenHeight, 4, 10, true);
        horizontalTween = updateCounter(horizontalTween, screenWidth >> 4, spriteWidths[68] << 1, 4, 10, true);

        levelFinished = false;
        fallOffset = 0;
        fallFrames = 0;

        // touchPoint and fonts must already exist, since they are used here without null checks.
        touchPoint[1] = 0;
        touchPoint[0] = 0;

        idleCountdown = 16;
        bonusCount = 0;
        // extraTop is zeroed before headerHeight uses it. headerHeight is two body-font lines plus
        // topMargin: a font height of 12 and topMargin 4 give 28. currentTop, targetTop and
        // scrollTop all start there.
        extraTop = 0;
        headerHeight = (fonts[bodyFontIndex].getHeight() << 1) + extraTop + topMargin;
        inMenu = false;
        currentTop = headerHeight;

        isScoreVisible = false;
        itemCount = 0;
        failCount = 0;
        actionCount = 0;
        bonusInterval = Draw.randomRange(15, 17);
        // null makes updateBonus build a fresh bonus on its next call.
        bonus = null;

        comboCount = 0;
        countKind1 = 0;
        bannerX = screenWidth;
        roundTime = 0L;
        bannerDelay = 600;

        bannerData = new int[smtvAnimationsCount];
        bonusTimeout = 30000L;
        targetTop = headerHeight;
        // A positive bestScore3 sets the reset request, which holds idleCountdown in updateTweens.
        isResetRequested = bestScore3 > 0;

        scoreLimit = maxScore;
        scrollTop = headerHeight;
        scrollSpeed = 0;

        bonusTaken = false;
        timerStopped = false;
        cooldown = smtvAnimationsCount;
        comboTimer = 0;
        // Cleared so that the first updateTimers tick counts no time.
        lastTick = 0L;

        scoreValue = 0;
        playTime = 0L;

        activeSlot = 0;
    }

    /**
     * Only 35, 42 and 53 (Canvas KEY_POUND, KEY_STAR, KEY_NUM5) and -5, -6 and -7 are gated. Any
     * other key returns true at once. In screen states 9 and 11 the select keys use slot 1 instead
     * of slot 0.
     */
    public static boolean consumeKeyPress(int key) {
        int slot = -1;

        switch (key) {
            case -7:
            case 35:
                slot = 1;
                break;
            case -6:
            case 42:
                slot = 0;
                break;
            case -5:
            case 53:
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
        // then marks the slot ready and queues its code in quitGame (-6 for slot 0, -7 for slot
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

    private static void updateNetwork() {
        // netTicks is counted elsewhere. The network is serviced once it reaches 2, and the count
        // then restarts. Exceptions are swallowed.
        if (netTicks < 2) {
            return;
        }

        netTicks = 0;

        try {
            if (!netEnabled) {
                return;
            }

            // Without a connection, a connect is attempted only when hasCheckpoint is set.
            // resumeSession runs only once connected.
            if (!connected) {
                if (!connected && hasCheckpoint) {
                    connectIfNeeded();
                }
                return;
            }
            resumeSession();
        } catch (Exception ex) {
        }
    }

    private static void recycleCells() {
        for (int i = 0; i < activeCells; i++) {
            int[] cell = cellData[i];

            // A cell whose cell[4] minus the height of sprite 80 exceeds screenHeight gets a new
            // type in place. Its cell[4] is not changed here.
            if (cell[4] - spriteHeights[80] > screenHeight) {
                cell[0] = pickCellType();
            }
        }
    }

    private static void startRound() {
        // With hasCheckpoint, the piece count is drawn between piecesMin and piecesMax, and a
        // connection is made before the round state is reset.
        if (hasCheckpoint) {
            armyPieces = Draw.randomRange(piecesMin, piecesMax);
            connectIfNeeded();
        }

        resetRound();

        cellData = null;

        // Layout 18 is the one updateIdleAnimation waits for. Entries 5 to 10 are then set to 0.
        setMenuLayout(18);
        for (int i = 0; i < 1; i++) {
            setEntry(5, 0);
        }

        for (int i = 0; i < 5; i++) {
            setEntry(6 + i, 0);
        }
    }

    private static boolean loadRecordSlot(byte slot) {
        boolean result = false;

        switch (slot) {
            case 0:
                // Without an options record, defaults are set and written at once, and false is
                // returned. Fields not set here keep their current values.
                if (!Draw.openRecord("NLHCAT_opt", optionsKey)) {
                    // No stored options yet: use defaults and save them
                    firstRun = true;

                    if (notifyDefault) {
                        notifyEnabled = true;
                    } else {
                        notifyEnabled = false;
                    }

                    hasCheckpoint = false;
                    hasScrollbar = true;
                    startNewRound = Net.defaultMode;

                    softPause = false;
                    pathIndexes = new int[10];

                    saveData((byte) 0);
                } else {
                    // Fields are read in sequence, so this order is the record layout and must
                    // match what saveData((byte) 0) writes. unlockFlags must already be allocated,
                    // since its length sets how many ints are read.
                    savedBackground = Draw.readInt(1);
                    showHints = Draw.readBoolean();
                    softPause = Draw.readBoolean();
                    startNewRound = Draw.readInt(1);
                    notifyEnabled = Draw.readBoolean();
                    hasCheckpoint = Draw.readBoolean();
                    hasScrollbar = Draw.readBoolean();
                    menuSelection = Draw.readInt(1);
                    pathIndexes = Draw.readInts(10);
                    unlockFlags = Draw.readInts(unlockFlags.length);
                    lastLevel = Draw.readInt(1);
                    bestScore = Draw.readInt(1);
                    countKind4 = Draw.readInt(1);

                    Draw.closeRecord();
                    result = true;
                }
                break;
            case 1:
                // The records store is deleted, and true is returned whether or not it existed.
                if (Draw.recordExists("NLHCAT_rec")) {
                    Draw.deleteRecord("NLHCAT_rec");
                }

                result = true;
                break;
            case 3:
                // The continue record is opened with the key from continueRecordId(). If the
                // record is missing, false is returned and the round fields stay as they are.
                configKey = continueRecordId();

                if (Draw.recordExists("NLHCAT_con")) {
                    Draw.openRecord("NLHCAT_con", configKey);
                    cooldown = Draw.readInt(1);
                    activeSlot = Draw.readInt(1);
                    scoreValue = Draw.readInt(1);
                    actionCount = Draw.readInt(1);
                    failCount = Draw.readInt(1);
                    itemCount = Draw.readInt(1);

                    Draw.closeRecord();
                    result = true;
                }
                break;
            default:
                break;
        }

        return result;
    }
}

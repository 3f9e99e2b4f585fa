import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
        implements Runnable
{
    public static boolean networkReady;
    public static byte stage;
    public static boolean started;
    public static final int[] COS_TABLE;
    public static final int[] INV_SINE_TABLE;
    public static final int[] PALETTE_B;
    public static final int[] ANIMATION_DATA_KEY;
    public static boolean dragging;
    public static int[] values;
    public static int frameCounter;
    public static boolean failed;
    public static boolean hasCheckpoint;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean menuOpen;
    public static boolean isResetRequested;
    public static boolean gameOver;
    public static boolean levelComplete;
    public static boolean bonusShown;
    public static boolean hintPending;
    public static boolean redrawNeeded;
    public static boolean[] slotFlags;
    public static boolean screenDirty;
    public static int[][] cellData;
    public static int pendingCount;
    public static int barHeight;
    public static int barCenterY;
    public static int[] labelXs;
    public static int[] labelYs;
    public static int glowIndex;
    public static int[] lastTimes;
    public static Image[] glowImages;
    private static int screenHeight;
    public static int activeSlot;
    public static int particleCount;
    public static int levelIndex2;
    public static int cellCount;
    public static boolean loading;
    public static int[][] particles;
    public static int checkpointX;
    private static Random random;
    public static boolean pressed;
    public static boolean touching;
    public static boolean tapArmed;
    public static boolean dragStarted;
    public static boolean released;
    public static boolean particlesOn;
    public static int scrollOffset2;
    public static int busyCount;
    public static boolean active;
    public static int[] cursorPos;
    public static long idleTimeout;
    public static long antiBonusTimer;
    public static long tapStartTime;
    public static long lastDragTime;
    public int nokiaS40Cache;
    public int alphaSupportCache;
    public static int[][] animationState;
    public static boolean endFlag;
    public static boolean pendingMove;
    public static boolean isBonusEnded;
    public static boolean pendingSpecial;
    public static boolean notifyEnabled;
    private static int screenWidth;
    public static int dragStartY2;
    public static int dragCurrentY;
    public static int lastPaintId;
    public static int pointerY;
    public static int dragStartY;

    // Alternating, decaying value: state[0] is the current offset, state[1] the steps left.
    private static int[] stepOscillation(int[] state, int step, int start, int count, int amplitude, boolean reset)
    {
        // Step and amplitude are clamped to at least 1 so the countdown always progresses and the
        // decay never collapses to 0 early.
        int minStep = step < 1 ? 1 : step;
        int minAmplitude = amplitude < 1 ? 1 : amplitude;
        if (state != null && !reset)
        {
            if (state[1] <= 0)
            {
                state[0] = 0;
                return state;
            }
            // Countdown phase: while no decay step has been taken, each call lowers a non-negative
            // offset by the step. Decay begins on the first call where it goes negative.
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
            // Decay phase: the offset alternates in sign and shrinks with the steps left. With
            // amplitude 8 and count 4, the values are -8, +6, -4, +2, then 0 once no steps remain.
            // A count of 0 reaching this line divides by zero.
            state[0] = minAmplitude * remaining / count;
            if ((count - remaining) % 2 == 0)
                state[0] = -state[0];
        }
        return state;
    }

    private static int oscillationValue(int[] state)
    {
        // A missing state reads as offset 0.
        if (state == null)
            return 0;
        return state[0];
    }

    private static void loadLevel(int scene)
    {
        // Scenes at or above levelIndex2 are ignored here. Only restartLevel sends that index,
        // with the flag true.
        if (scene >= levelIndex2)
            return;
        sendCommand(scene, false);
    }

    private static void releaseResources()
    {
        Net.close();
    }

    public static final void restartLevel()
    {
        if (!loading && busyCount == 0)
        {
            sendCommand(levelIndex2, true);
        }
    }

    public static void flushAudio()
    {
        Net.reset();
    }

    private static void advanceTick()
    {
        // Does nothing while anything is pending. Otherwise it switches to scene 2 and counts one
        // more pending item.
        if (hasAnyPending())
            return;
        changeScene(2);
        pendingCount++;
        setEntry(1, 23);
    }

    private static void connectIfNeeded()
    {
        if (!loading && busyCount == 0)
        {
            if (networkReady)
                return;
            if (hasCheckpoint)
            {
                if (Net.buffer == null)
                {
                    Net.start(NET_Lizard.netConfig);
                    if (Net.session == null)
                        Net.open();
                }
                // loading is checked again after the setup calls above.
                if (!loading)
                    Net.start(checkpointX);
            }
        }
    }

    private static void changeScene(int scene)
    {
        // While Net is in state 6 and active, only scene 6 may proceed. Entering scene 6 flushes
        // audio first.
        if ((Net.state == 6) && (scene != 6) && Net.isActive())
            return;
        if (scene == 6)
            flushAudio();
        loadLevel(scene);
    }

    private static void handleInput()
    {
        if (!(isResetRequested))
            return;
        // Runs only on a reset request with nothing pending.
        if (pendingCount > 0)
            return;
        changeScene(7);
        if (labelXs == null)
        {
            labelXs = new int[1];
            labelYs = new int[1];
        }
        for (int i = 0; i < 1; i++)
        {
            labelXs[0] = cursorPos[1];
            labelYs[0] = cursorPos[2];
            setEntry(5, 24);
        }

        switch (cursorPos[0])
        {
            case 143:
                addScore(100);
                break;
            case 144:
                addScore(250);
                break;
            case 145:
                idleTimeout = 30000L;
                enterMenu();
                break;
            case 146:
                antiBonusTimer = 60000L;
                enterMenu();
                break;
            default:
                break;
        }

        // Cleared so the same code is not applied on the next call.
        cursorPos[0] = 0;
    }

    // Draws a half-transparent rectangle on white and checks that the result is blended.
    private boolean checkAlphaSupport()
    {
        if (alphaSupportCache < 0)
        {
            // Cleared before probing, so a thrown exception still leaves a cached "unsupported"
            // and the probe runs only once.
            alphaSupportCache = 0;
            try
            {
                Image localImage = Image.createImage(1, 1);
                Graphics graphics = localImage.getGraphics();
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 1, 1);
                BaseCanvas.fillTranslucent(graphics, 0, 0, 1, 1, 0, 0x7f);
                int[] rgbData = new int[1];
                localImage.getRGB(rgbData, 0, 1, 0, 0, 1, 1);
                int b = rgbData[0] & 0xFF;
                // White under a black fill of alpha 0x7f should blend to about 0x80. A channel
                // between 0x60 and 0xa0 (exclusive) means real blending happened, not an opaque or
                // skipped fill.
                if ((b > 0x60) && (b < 0xa0))
                    alphaSupportCache = 1;
                // Blending alone is not enough; the display must also report more than two alpha
                // levels.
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
            if (matchPrefix("Nokia_S40.6_320x240", "Fly", false))
                nokiaS40Cache = 1;
        }
        return (nokiaS40Cache > 0);
    }

    public static final boolean isDragIn(int x, int y, int width, int height)
    {
        if ((dragging) && (dragStartY2 >= x) &&
                (dragStartY2 < (x + width)) && (pointerY >= y) &&
                (pointerY < (y + height)))
            return true;
        return false;
    }

    public static final boolean isTapIn(int x, int y, int width, int height)
    {
        // A tap needs the press point and the current point both inside the rectangle, at most 10
        // px of movement on each axis, and a release within 410 ms of the press.
        if ((dragStarted) && (dragCurrentY >= x) &&
                (dragCurrentY < (x + width)) && (dragStartY >= y) &&
                (dragStartY < (y + height)) && (dragStartY2 >= x) &&
                (dragStartY2 < (x + width)) && (pointerY >= y) &&
                (pointerY < (y + height)) &&
                (Math.abs(dragStartY2 - dragCurrentY) <= 10) &&
                (Math.abs(pointerY - dragStartY) <= 10) &&
                (lastDragTime - tapStartTime <= 410L))
            return true;
        return false;
    }

    public static final boolean isDragEndIn(int x, int y, int width, int height)
    {
        if ((dragging) && tapArmed && (dragCurrentY >= x) &&
                (dragCurrentY < (x + width)) && (dragStartY >= y) &&
                (dragStartY < (y + height)))
            return true;
        return false;
    }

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

    private static final void handlePointer(int x, int y, boolean press, boolean release, boolean drag)
    {
        if (press || drag)
        {
            // A move with no contact in progress is treated as a new press.
            if (!touching)
                press = true;
            touching = true;
            dragStartY2 = x;
            // The stored y includes the scroll offset. If it falls outside 0..screenHeight-1, the
            // offset is shifted so y sits on that edge. For example, y=-5 with offset 0 gives
            // offset 5 and a stored y of 0.
            pointerY = y + scrollOffset2;


            if (pointerY < 0)
            {
                scrollOffset2 += -pointerY;
                pointerY = y + scrollOffset2;
            }


            try
            {
                int i = screenHeight - 1;
                if ((i > 0) && (pointerY > i))
                {
                    scrollOffset2 -= pointerY - i;
                    pointerY = y + scrollOffset2;
                }
            } catch (Exception e)
            {
            }


            if (press)
            {
                dragging = true;
                pressed = false;
                released = false;
                tapArmed = true;
            }

            if (press)
            {
                dragCurrentY = dragStartY2;
                dragStartY = pointerY;
                tapStartTime = System.currentTimeMillis();
            }

            autoSave();
        }


        if (release)
        {
            dragStarted = true;
            lastDragTime = System.currentTimeMillis();

            // If the press was already consumed, the release only ends dragging and does not set
            // released.
            if (pressed)
            {
                dragging = false;
                return;
            }

            released = true;
        }
    }

    private static void selectSlot(int slot)
    {
        if (!failed && !isBlocked())
        {
            if (hasAnyPending())
                return;
            if (!(active))
                return;
            switch (slot)
            {
                case 0:
                    // Selecting a slot whose layout is already shown does nothing, so lastTimes is
                    // not reset.
                    if (animationState[3][0] == 15)
                        return;
                    setMenuLayout(15);
                    break;
                case 1:
                    if (animationState[4][0] == 16)
                        return;
                    setMenuLayout(16);
                    break;
                default:
                    break;
            }

            activeSlot = slot;
            // The slot must be a valid index into lastTimes.
            lastTimes[activeSlot] = glowIndex;


            if (cellData == null)
                return;

            // Visible band is barCenterY ± barHeight/2. For example, centre 100 and height 40
            // gives 80..120. Cells of this slot outside it, or with [7] set, are skipped.
            int i = (barCenterY - (barHeight >> 1));
            int j = (barCenterY + (barHeight >> 1));

            for (int k = 0; k < cellCount; k++)
            {
                if (cellData[k][1] != slot)
                    continue;
                int m = cellData[k][4];
                int[] n = copyArray(cellData[k]);
                if ((cellData[k][7] != 0) || ((m + n[1]) < i) ||
                        ((m + n[0]) > j))
                    continue;
                applyResult(cellData[k]);
            }
        }
    }

    private void flushPendingActions()
    {
        // On this device the flags are left set and nothing is sent.
        if (isNokiaS40())
            return;
        if ((isBonusEnded) || (pendingMove) || (endFlag) || (pendingSpecial))
        {
            // When several flags are set, 130 (pendingSpecial) wins over 77 (endFlag), which wins
            // over 36.
            int i = 36;
            if (endFlag)
                i = 77;
            if (pendingSpecial)
                i = 130;
            if (notifyEnabled)
                try
                {
                    Net.pulse(i);
                } catch (Exception e)
                {
                }
            pendingSpecial =
                    endFlag =
                            pendingMove =
                                    isBonusEnded =
                                            false;
        }
    }

    private static void paintParticles(Graphics graphics, int x, int paintId,
                                       int width, int height, boolean all)
    {
        if (!(particlesOn))
            return;
        // all=true draws particles [0, particleCount) but only for the same paintId as the last
        // init. all=false draws the tail [particleCount, length). Otherwise the particles are
        // re-initialised and nothing is drawn this call.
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
                    int[] m = particles[k];
                    // Entries with index 0 or below are inactive and are neither drawn nor moved.
                    if (m[0] <= 0)
                        continue;

                    int[] i2 = rotatePoint(m[1], m[2], m[6], m[3]);
                    int n = i2[0];
                    int i1 = i2[1];
                    i2 = rotatePoint(0, 0, m[6] + m[5], m[4]);
                    n += i2[1];
                    i1 += i2[0];



                    if ((glowImages != null) && (glowImages[0] != null))
                        graphics.drawImage(glowImages[m[0]], n, i1, 20);


                    m[6] += m[7];
                    // Keeps the angle in 0..359.
                    for (; m[6] < 0; m[6] += 360) ;
                    for (; m[6] >= 360; m[6] -= 360) ;
                    m[1] += m[8];
                    m[2] += m[9];

                    // Particles may drift 10 px past an edge before the matching velocity is
                    // turned back inward.
                    if ((m[1] < -10) && (m[8] < 0))
                        m[8] = Math.abs(m[8]);
                    if ((m[1] > (screenWidth + 10)) && (m[8] > 0))
                        m[8] = -Math.abs(m[8]);
                    if ((m[2] < -10) && (m[9] < 0))
                        m[9] = Math.abs(m[9]);
                    if ((m[2] > (screenHeight + 10)) && (m[9] > 0))
                        m[9] = -Math.abs(m[9]);

                    // Only tail particles change size. They grow (capped below a quarter of the
                    // screen width) until they reach the top quarter, then shrink to a minimum of
                    // 1.
                    if (k >= particleCount)
                    {
                        boolean bool = m[10] == 0;
                        int size = m[3];
                        if (bool)
                        {
                            size++;
                            if (size >= (screenWidth >> 2))
                                size--;
                        } else if (size > 1)
                        {
                            size--;
                        }

                        m[3] = size;
                        m[4] = (size >> 2);
                        if (m[4] < 1)
                            m[4] = 1;
                        if ((bool) && (m[2] < (screenHeight >> 2)))
                            m[10] = 1;
                        if (!(bool) && (randomPercent() < 7))
                        {
                            int i3 = 0;
                            do
                            {
                                // nextInt() % 3 gives -2..2. It retries up to 16 times to avoid a
                                // zero velocity on both axes.
                                m[8] = (random.nextInt() % 3);
                                m[9] = (random.nextInt() % 3);
                            }
                            while ((m[8] == 0) && (m[9] == 0) && (++i3 < 16));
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
}

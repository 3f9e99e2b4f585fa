import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
  implements Runnable
{
public static byte titleFontIndex;
public static byte bodyFontIndex;
public static byte altFont;
public static boolean lowMemory;
public static boolean optRight;
public static boolean optLeft = true;
public static final int[] animationDataKey;
public static final int[] textKey;
public static final int[] loResSuffix;
public static final int[] extraTextKey;
public static String drawFontsCache;
public static int levelTarget;
public static int gameSpeed;
public static int animationTick;
public static int animationTimer;
public static int levelIndex;
public static int animStep;
public static int bonusLife;
private static int frameSlots;
public static int[] invSineTable;
public static int cameraOffset;
public static int listOffsetBase;
public static int listSelectedRow;
public static int listScrollRow;
public static int listTextGap;
public static Image[] fontImages;
public static int listHeight;
public static int listExtraSpacing;
public static int listIconWidth;
public static int columnWidth;
public static int[] unlockFlags;
public static int itemRowHeight;
public static int itemColor;
public static int scrollAccum;
public static int scrollVelocity;
public static int dragOffset;
public static int[] frameWidths;
public static int burstCount;
public static int listLeft;
public static int listTop;
public static boolean hasScrollbar;
public static boolean bonusActive;
public static boolean hasCheckpoint;
public static boolean isScoreVisible;
public static boolean inputLocked;
public static boolean netConnected;
public static int[][] cellData;
public static int[] spawnTimers;
public static int rightTimer;
public static int[] pendingBlocks;
public static int hudTop;
public static int[][] bannerData;
public static Image[] bannerImages;
public static Image backgroundImage;
public static int borderWidth;
public static int[] scoreXs;
public static int[] scoreYs;
public static GameFont[] fonts;
public static Image[] glowImages;
public static Image logoImage;
public static int leftLimit;
private static int screenHeight;
public static int cooldown;
public static int scoreValue;
public static int lifeCount;
public static long elapsedMillis;
public static int keyAction;
public static int particleCount;
public static Image barImage;
public static int blockCount;
public static int maxScore;
public static int maxBoost;
public static int recordThreshold;
public static int stepLimit;
public static int[][] patternTable;
public static int[][] particles;
private static Random random;
public static Image[] buttonImages;
public static byte difficulty;
public static byte screenState;
public static int bestScore3;
public static int[] sinTable;
public static boolean particlesOn;
public static int bottomBarHeight;
public static int hudGap;
public static Image banner;
public static int[] cursorPos;
public static int maxItemWidth;
public static int maxItemHeight;
public static short[] layoutSizes;
public static short[] itemHeights;
public static Image[] frameImages;
public static byte[] frameLayers;
public static int[] visibleIndices;
public static String[][] labelTable;
public static String[][] hintText;
public static int[] borderSizes;
public static int nextBonusScore;
public static Image background;
public static String[][] unlockList;
public static int[][] animationState;
public static boolean endFlag;
private static int screenWidth;
private static int centerX;
public static int dragStartY2;
public static int dragCurrentY;
public static int rightBounce;
public static int rightSlide;
public static int pointerY;
public static int dragStartY;

private static void addScore(int paramInt)
  {
    scoreValue += paramInt;
    if (scoreValue > maxBoost)
      scoreValue = maxBoost;
    // Fires once while isScoreVisible is false, when the score first passes a non-zero best; with
    // no best yet, nothing fires.
    if ((scoreValue > bestScore3) && (bestScore3 > 0) && (!isScoreVisible))
    {
      changeScene(6);
      isScoreVisible = true;
      rightTimer = maxScore;
      rightBounce = leftLimit;
      rightSlide = 0;
      spawnSprites(-1);
    }
    // These checks repeat on every later call, so unlockItem sees the same id again.
    if (scoreValue >= 1000)
      unlockItem(84);
    if (scoreValue >= 1500)
      unlockItem(74);
    if (scoreValue >= 2500)
      unlockItem(130);
    if (scoreValue >= 7500)
      unlockItem(131);
    // Advances at most once per call; a jump over several 600-point steps catches up by one step
    // per later call.
    if ((hasScrollbar) && (scoreValue >= nextBonusScore))
    {
      nextBonusScore += 600;
      advanceLevel();
    }
  }

  /**
   * Keeps lifeCount within 0..stepLimit; false means the bound was reached and nothing changed.
   */
  private static boolean tryAdvanceStep()
  {
    if (lifeCount >= stepLimit)
      return false;
    lifeCount += 1;
    return true;
  }

  private static int toUnsignedByte(byte paramByte)
  {
    int i = paramByte;
    if (paramByte < 0)
      i = 256 + paramByte;
    return i;
  }

  // Returns {x, y} of the point at the given angle and radius around the origin.
  private static int[] rotatePoint(int originX, int originY, int angle, int radius)
  {
    int normAngle;
    // Any int angle is accepted: -30 becomes 330 and 450 becomes 90.
    for (normAngle = angle; normAngle < 0; normAngle += 360);
    for (;normAngle >= 360; normAngle -= 360);
    // angle << 3 picks the whole-degree entry, and >> 15 removes the 32768 scale. y is subtracted
    // because screen y grows downward. Example: angle 90 reads sinTable[720] = 32768, so y =
    // originY - radius.
    int i = originY - (radius * sinTable[(normAngle << 3)]  >> 15);
    int k2;
    // The cosine is read as the sine of angle + 90, wrapped into 0..359.
    if ((k2 = normAngle + 90) >= 360)k2 -= 360;
    int j = originX + (radius * sinTable[(k2 << 3)]  >> 15);
    return new int[] { j, i };
  }

  private static void runGameOverScreen()
  {
    // Runs only on a new best; a tie does nothing.
    if (scoreValue <= bestScore3)
      return;
    bestScore3 = scoreValue;
    Draw.saveRecord("NLHCAT_rec");
    // The record is already saved, so scores below recordThreshold are still kept.
    if (scoreValue < recordThreshold)
      return;
    bonusActive = true;
    byte b = screenState;
    keyAction = 0;
    Menu.selection = 0;
    resetState();
    hintText = new String[2][];
    borderSizes = new int[2];
    for (int i = 0; i < 2; i++)
    {
      // Wrapped to the screen width minus a border on each side; a null result leaves that height
      // at 0.
      hintText[i] = Draw.resources.wrapText(labelTable[11][i], fonts[bodyFontIndex], screenWidth - (borderWidth << 1), true);
      if (hintText[i] != null)
        borderSizes[i] = (fonts[bodyFontIndex].lineHeight() * hintText[i].length);
    }
    screenState = 16;
    // Blocks this thread, polling every 50 ms until screenState leaves 16; exceptions inside the
    // loop are ignored.
    while (screenState == 16)
    {
      try
      {
        NET_Lizard.session.poll();
        switch (GameScreen.keyAction)
        {
        // These keys decline; the next group accepts and opens the list screen.
        case -7:
        case -4:
        case 35:
        case 54:
          netConnected = false;
          GameScreen.screenState = 0;
          GameScreen.keyAction = 0;
          break;
        case -6:
        case -5:
        case -3:
        case 52:
        case 53:
          netConnected = true;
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
    // The list screen reopens for as long as Menu.mode stays 1.
    if (netConnected)
      do
        showListScreen();
      while (Menu.mode == 1);
    screenState = b;
    bonusActive = false;
  }

  /**
   * Clips to the intersection of rectangle params 1 to 4 with area params 5 to 8. It returns
   * false, leaving the clip untouched, when the result is empty or off screen. Example: x -10, w
   * 30 against x 0, w 100 gives x 0, w 20.
   */
  private static boolean clipToRect(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    if ((paramInt1 >= screenWidth) || (paramInt2 >= screenHeight) || (paramInt1 + paramInt3 < 0) || (paramInt2 + paramInt4 < 0))
      return false;
    if (paramInt1 < paramInt5)
    {
      paramInt3 -= (paramInt5 - paramInt1);
      paramInt1 = paramInt5;
    }
    if (paramInt2 < paramInt6)
    {
      paramInt4 -= (paramInt6 - paramInt2);
      paramInt2 = paramInt6;
    }
    if (paramInt1 + paramInt3 > paramInt5 + paramInt7)
      paramInt3 = paramInt5 + paramInt7 - paramInt1;
    if (paramInt2 + paramInt4 > paramInt6 + paramInt8)
      paramInt4 = paramInt6 + paramInt8 - paramInt2;
    if ((paramInt3 <= 0) || (paramInt4 <= 0))
      return false;
    paramGraphics.setClip(paramInt1, paramInt2, paramInt3, paramInt4);
    return true;
  }

  private static boolean charsMatch(char paramChar1, char paramChar2, boolean paramBoolean)
  {
    if (paramChar1 == paramChar2)
      return true;
    if (paramBoolean)
    {
      if ((paramChar1 >= 'A') && (paramChar1 <= 'Z') && (paramChar2 >= 'a') && (paramChar2 <= 'z') && (paramChar1 - 'A' == paramChar2 - 'a'))
        return true;
      if ((paramChar1 >= 'a') && (paramChar1 <= 'z') && (paramChar2 >= 'A') && (paramChar2 <= 'Z') && (paramChar1 - 'a' == paramChar2 - 'A'))
        return true;
      // Cyrillic capitals U+0410 to U+042F match their lowercase forms; letters outside these
      // ranges match only themselves.
      if ((paramChar1 >= '\u0410') && (paramChar1 <= '\u042f') && (paramChar2 >= '\u0430') && (paramChar2 <= '\u044f') && (paramChar1 - '\u0410' == paramChar2 - '\u0430'))
        return true;
      if ((paramChar1 >= '\u0430') && (paramChar1 <= '\u044f') && (paramChar2 >= '\u0410') && (paramChar2 <= '\u042f') && (paramChar1 - '\u0430' == paramChar2 - '\u0410'))
        return true;
    }
    return false;
  }

  private static void spawnSprites(int spawnKind)
  {
    int j = screenWidth >> 3;
    if (scoreXs == null)
    {
      scoreXs = new int[5];
      scoreYs = new int[5];
    }
    if (spawnTimers == null)
      spawnTimers = new int[5];
    int i = 0;
    // A negative kind starts a burst of randomRange(3, 5) sprites and gives each one 5 respawns;
    // the count must stay within the 5 slots.
    if (spawnKind < 0)
    {
      i = Draw.randomRange(3, 5);
      for (int n = 0; n < i; n++)
        spawnTimers[n] = 5;
    }
    else if (spawnTimers[spawnKind] > 0)
    {
      // A non-negative kind respawns that one slot while its timer lasts, then stops.
      spawnTimers[spawnKind] -= 1;
    }
    else
    {
      return;
    }
    int k = spawnKind >= 0 ? spawnKind : 0;
    spawnKind = spawnKind >= 0 ? k + 1 : i;
    changeScene(5);
    for (i = k; i < spawnKind; i++)
    {
      // x stays an eighth of the width from each edge: 30..210 at width 240.
      scoreXs[i] = Draw.randomRange(j, screenWidth - j);
      scoreYs[i] = Draw.randomRange(hudTop, screenHeight - bottomBarHeight);
      setEntry(6 + i, 24);
    }
  }

  private static void computeItemLimits()
  {
    // cursorPos serves as a done marker that releaseImages clears; the maxima are never reset, so
    // they only grow.
    if (cursorPos != null)
      return;
    int length = visibleIndices.length;
    cursorPos = new int[4];
    for (int i = 0; i < length; i++)
    {
      if (maxItemHeight < itemHeights[visibleIndices[i]])
        maxItemHeight = itemHeights[visibleIndices[i]];
      if (maxItemWidth < layoutSizes[visibleIndices[i]])
        maxItemWidth = layoutSizes[visibleIndices[i]];
    }
  }

  private static void loadSpriteWithRetry(int paramInt1, int paramInt2)
  {
    // Allocated on first use, so frameSlots must be set before the first load.
    if (frameImages == null)
      frameImages = new Image[frameSlots];
    // In low-memory mode, group 2 loads only frame 8.
    if ((lowMemory) && (paramInt1 == 2) && (paramInt2 != 8))
      return;
    switch (paramInt1)
    {
    case 1:
    case 10:
      switch (paramInt2)
      {
      case 9:
        // Frame 9 depends on frame 0: without 0, it is not loaded and both slots are left null.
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
      switch (paramInt2)
      {
      case 29:
      case 30:
        // Frames 29 and 30 depend on frame 28 in the same way.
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
    String str = Draw.decodeString(animationDataKey);
    try
    {
      frameImages[paramInt2] = Draw.loadImage(str + paramInt2 + Draw.decodeString(loResSuffix));
      System.out.println("spr_f_" + paramInt2);
      return;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // Free cached images and retry, or drop the related sprite group
      switch (paramInt1)
      {
      case 1:
      case 10:
        // Only a failure on frame 0 or 9 drops that pair; other group 1/10 frames stay as they
        // were.
        if ((paramInt2 != 0) && (paramInt2 != 9))
          break;
        frameImages[0] = (frameImages[9] = null);
        return;
      case 2:
        // Releases one cached image per attempt, in this order: background, the first non-null
        // banner, then the alternate font image. It retries recursively after each release.
        if (background != null)
        {
          background = null;
          loadSpriteWithRetry(paramInt1, paramInt2);
          return;
        }
        if (bannerImages != null)
        {
          int i = bannerImages.length;
          for (int j = 0; j < i; j++)
          {
            if (bannerImages[j] != null)
            {
              bannerImages[j] = null;
              loadSpriteWithRetry(paramInt1, paramInt2);
              return;
            }
          }
        }
        if (fonts[altFont].image != null)
        {
          fonts[altFont].image = null;
          loadSpriteWithRetry(paramInt1, paramInt2);
          return;
        }
        // With nothing left to free, frames 28 to 30 are dropped together; any other group-2 frame
        // stays as it was.
        switch (paramInt2)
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

  private static void loadSpriteSimple(int paramInt1, int paramInt2)
  {
    if (frameImages == null)
      frameImages = new Image[frameSlots];
    String str = Draw.decodeString(animationDataKey);
    // Only Exception is caught, leaving the slot unchanged; an OutOfMemoryError propagates.
    try
    {
      frameImages[paramInt2] = Draw.loadImage(str + paramInt2 + Draw.decodeString(loResSuffix));
      System.out.println("spr_n_" + paramInt2);
    }
    catch (Exception localException)
    {
    }
    // Some frames load in pairs: group 9 chains 15 to 16 and 21 to 22, and group 10 also chains 18
    // to 19. A chain stops after one step.
    switch (paramInt1)
    {
    case 9:
      switch (paramInt2)
      {
      case 15:
      case 21:
        loadSpriteSimple(paramInt1, paramInt2 + 1);
      }
      break;
    case 10:
      switch (paramInt2)
      {
      case 15:
      case 18:
      case 21:
        loadSpriteSimple(paramInt1, paramInt2 + 1);
      }
      break;
    }
  }

  private static void initParticles(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    boolean bool = false;
    if (particles == null)
    {
      particles = new int[16][12];
      bool = true;
    }
    int j = 0;
    // With paramBoolean, slots 0..particleCount-1 are refilled. Otherwise only slots
    // particleCount..15 are filled, and only when the array is new or that slot has [0] <= 0.
    if (!paramBoolean)
      j = particleCount;
    if (particles[j][0] <= 0)
      bool = true;
    if ((!paramBoolean) && (!bool))
      return;
    // paramInt1 and paramInt2 are the top-left corner; adding half the size moves them to the
    // centre.
    int k = paramInt3 >> 1;
    int m = paramInt4 >> 1;
    paramInt1 += k;
    paramInt2 += m;
    // Size is 7/16 of the height: 32 gives 14, and [4] = 3. [4] is never below 1.
    int n = paramInt4 * 7 >> 4;
    for (int i = j; (i < particles.length) && ((i < particleCount) || ((bool) && (!paramBoolean))); i++)
    {
      int[] arrayOfInt;
      (arrayOfInt = particles[i])[0] = 0;
      if (glowImages != null)
        arrayOfInt[0] = Draw.randomRange(0, glowImages.length - 1);
      // random.nextInt() % k lies in -(k-1)..k-1, which keeps the particle inside the rectangle
      // around its centre. Width and height must be at least 2, or the modulo by zero throws.
      arrayOfInt[1] = (paramInt1 + random.nextInt() % k);
      arrayOfInt[2] = (paramInt2 + random.nextInt() % m);
      arrayOfInt[3] = n;
      arrayOfInt[4] = (n >> 2);
      if (arrayOfInt[4] < 1)
        arrayOfInt[4] = 1;
      arrayOfInt[5] = Math.abs(random.nextInt() % 360);
      arrayOfInt[6] = Math.abs(random.nextInt() % 360);
      arrayOfInt[7] = (6 + Math.abs(random.nextInt() % 10));
      if (Math.abs(random.nextInt() % 100) < 50)
        arrayOfInt[7] = (-arrayOfInt[7]);
      arrayOfInt[8] = 0;
      arrayOfInt[9] = 0;
      arrayOfInt[10] = 0;
      arrayOfInt[10] = 1;
      if (i < particleCount)
        continue;
      // Extra particles scattered over the whole screen
      arrayOfInt[3] = 1;
      arrayOfInt[4] = 1;
      arrayOfInt[5] = 0;
      arrayOfInt[7] = (10 + Math.abs(random.nextInt() % 4));
      if (Math.abs(random.nextInt() % 100) < 50)
        arrayOfInt[7] = (-arrayOfInt[7]);
      arrayOfInt[8] = (random.nextInt() % 2);
      arrayOfInt[9] = (-2 - Math.abs(random.nextInt() % 4));
      arrayOfInt[1] = ((screenWidth >> 1) + random.nextInt() % (screenWidth >> 1));
      arrayOfInt[2] = ((screenHeight >> 1) + random.nextInt() % (screenHeight >> 1));
      arrayOfInt[3] = 1;
      arrayOfInt[4] = 1;
      arrayOfInt[10] = 1;
      int tries = 0;
      do
      {
        arrayOfInt[8] = (random.nextInt() % 3);
        arrayOfInt[9] = (random.nextInt() % 3);
      }
      while ((arrayOfInt[8] == 0) && (arrayOfInt[9] == 0) && (++tries < 16));
    }
  }

  private static void initSineTables()
  {
    // Tables are built only once, and the flag is set before the resource is read.
    if (particlesOn)
      return;
    particlesOn = true;
    byte[] arrayOfByte = Draw.resources.readResource("sin", -1);
    // 721 samples cover a quarter wave in eighth-degree steps, and index 720 is 90 degrees.
    int[] arrayOfInt = new int[721];
    int j = 0;
    for (int i = 0; i < 720; i++)
    {
      // The resource must hold 720 big-endian unsigned 16-bit samples (1440 bytes).
      arrayOfInt[i] = (256 * toUnsignedByte(arrayOfByte[j]) + toUnsignedByte(arrayOfByte[(j + 1)]));
      j += 2;
    }
    arrayOfInt[720] = 65536;
    // Halves every value, rounding up, so the 0..65536 input becomes 0..32768 and the peak at
    // index 720 is exactly 32768.
    for (int i = 0; i < arrayOfInt.length; i++)
    {
      if (arrayOfInt[i] >= 0)
        arrayOfInt[i] += 1;
      else
        arrayOfInt[i] -= 1;
      arrayOfInt[i] >>= 1;
    }
    // 2880 entries = 360 degrees times 8 entries per degree.
    sinTable = new int[2880];
    invSineTable = new int[2880];
    // Build the full period by mirroring the stored quarter wave
    int k = 0;
    for (int i = 0; i < 720; i++)
    {
      sinTable[i] = arrayOfInt[k];
      k++;
    }
    int m = 2147483647;
    // The second quarter reads the samples backwards from the peak. The third quarter negates them
    // forwards, and the fourth negates them backwards, so index 2160 holds -32768.
    for (int i = 720; i < 1440; i++)
    {
      sinTable[i] = arrayOfInt[k];
      k--;
    }
    for (int i = 1440; i < 2160; i++)
    {
      sinTable[i] = (-arrayOfInt[k]);
      k++;
    }
    for (int i = 2160; i < 2880; i++)
    {
      sinTable[i] = (-arrayOfInt[k]);
      k--;
    }
    for (int i = 0; i < sinTable.length; i++)
    {
      long l;
      // A zero sine maps to 524288 instead of dividing by zero.
      if (sinTable[i] == 0)
        l = 524288L;
      else
        l = (2147483648L + (Math.abs(sinTable[i]) >> 1)) / sinTable[i];
      // Clamp to plus or minus Integer.MAX_VALUE so the int cast cannot wrap; s = 1 would give
      // 2^31.
      if (l > m)
        l = m;
      if (l < -m)
        l = -m;
      invSineTable[i] = ((int)l);
    }
  }

  private static void tickPendingBlocks()
  {
    if (cooldown <= 0)
      return;
    cooldown -= 1;
    int i = 5;
    switch (difficulty)
    {
    case 0:
      i = 2;
    }
    // After the decrement, this fills pendingBlocks from index 0 upward. With blockCount 4 and
    // cooldown 4, successive calls write indices 0, 1, 2, 3. cooldown must not exceed blockCount.
    pendingBlocks[blockCount - cooldown - 1] = i;
  }

  private static byte[] removeByteFromArray(byte[] source, int target)
  {
    int targetIndex = -1;
    // The scan starts at index 4, so the first four bytes never match, and the last match wins.
    // target is compared as a signed byte, so values above 127 never match.
    for (int i = 4; i < source.length; i++)
      if (source[i] == target)
        targetIndex = i;
    // When nothing matches, the same array is returned, not a copy.
    if (targetIndex == -1)
      return source;
    byte[] arrayOfByte = new byte[source.length - 1];
    System.arraycopy(source, 0, arrayOfByte, 0, targetIndex);
    // Byte 2 acts as an element count. It lies before targetIndex, so it was already copied.
    // Example: {a, b, 3, c, 7, 9, 7} with target 7 becomes {a, b, 2, c, 7, 9}.
    arrayOfByte[2] = (byte)(arrayOfByte[2] - 1);
    System.arraycopy(source, targetIndex + 1, arrayOfByte, targetIndex, arrayOfByte.length - targetIndex);
    return arrayOfByte;
  }

  private static boolean tryDecrementStep()
  {
    if (lifeCount <= 0)
      return false;
    lifeCount -= 1;
    if (lifeCount < 0)
      lifeCount = 0;
    return true;
  }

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

  private static void resetCounters()
  {
    // With bestScore3 at 0, the new-record trigger in addScore stays off.
    bestScore3 = 0;
    elapsedMillis = 0L;
    animStep = 0;
    levelIndex = 0;
  }

  private static void releaseImages()
  {
    animationState = null;
    backgroundImage = null;
    cellData = null;
    logoImage = null;
    cursorPos = null;
    barImage = null;
    banner = null;
    cursorPos = null;
    fontImages = null;
    buttonImages = null;
    bannerImages = null;
    bannerData = null;
  }

  private static void renderScrollList(Graphics paramGraphics)
  {
    // The alternate font is used only while its image is loaded; the sprite loader may free it
    // under memory pressure.
    byte b = fonts[altFont].image != null ? altFont : bodyFontIndex;
    int i;
    if ((i = fonts[b].height) < layoutSizes[48])
      i = layoutSizes[48];
    int j = fonts[b].textWidth(unlockList[0][0]) + (borderWidth << 1);
    int k = centerX;
    int m = i >> 1;
    fillBackground(paramGraphics, 2963844);
    drawSplash(paramGraphics);
    drawActionButton(paramGraphics, k, m, j, i, false);
    fonts[titleFontIndex].drawText(paramGraphics, unlockList[0][0], k, m, 3);
    int n = 0;
    // Entry 0 is not counted. The count is shown only when difficulty is not 0 or 1.
    for (int i1 = 1; i1 < unlockFlags.length; i1++)
      if (unlockFlags[i1] > 0)
        n++;
    switch (difficulty)
    {
    case 0:
    case 1:
      break;
    default:
      fonts[b].drawText(paramGraphics, new StringBuffer().append(n).append("/").append(unlockFlags.length - 1).toString(), screenWidth - 5, 5, 24);
    }
    int i2 = 4;
    if ((Draw.cornerImages != null) && (Draw.cornerImages[0] != null) && (4 < Draw.cornerImages[0].getWidth()))
      i2 = Draw.cornerImages[0].getWidth();
    int i3 = screenWidth - i2;
    Draw.drawSideButton(paramGraphics, 0, i3 + (i2 >> 1), listTop + Draw.sideMargin, Draw.buttonWidth, Draw.buttonHeight, false);
    Draw.drawSideButton(paramGraphics, 1, i3 + (i2 >> 1), listTop + listHeight - Draw.sideMargin, Draw.buttonWidth, Draw.buttonHeight, false);
    int i4 = listHeight;
    int i5 = listTop;
    if ((Draw.cornerImages != null) && (Draw.cornerImages[0] != null))
    {
      // By precedence this is (sideMargin + 2) * 2, trimming sideMargin + 2 from each end of the
      // track.
      i4 -= (Draw.sideMargin + 2 << 1);
      i5 += (Draw.sideMargin + 2);
    }
    int i7;
    if ((i7 = i4 >> 2) < 1)
      i7 = 1;
    // Scrollbar thumb
    int i8 = i5 + listScrollRow * (i4 - i7) / (cameraOffset - listOffsetBase);
    int i9 = i3 + (i2 >> 1) - 2;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(i9, i8 + 1, 1, i7 - 2);
    paramGraphics.fillRect(i9 + 1, i8, 1, i7);
    paramGraphics.setColor(13431295);
    paramGraphics.fillRect(i9 + 2, i8, 1, i7);
    paramGraphics.setColor(10085119);
    paramGraphics.fillRect(i9 + 3, i8 + 1, 1, i7 - 2);
    if (isDragIn(0, listTop, screenWidth, listHeight))
    {
      // An offset of 0 marks the start of a drag; the row under the touch start becomes the
      // selection.
      if (dragOffset == 0)
        listSelectedRow = ((dragStartY - listTop) / columnWidth);
      dragOffset = (pointerY - dragStartY);
      int i10 = listScrollRow * columnWidth;
      int i11 = (cameraOffset - listScrollRow) * columnWidth;
      // The list cannot be pulled above its first row or past its last row.
      if (dragOffset > i10)
        dragOffset = i10;
      if (dragOffset < -i11 + listHeight)
        dragOffset = (-i11 + listHeight);
    }
    else
    {
      if (dragOffset != 0)
      {
        // On release, the held offset becomes whole rows (truncated toward zero), and both rows
        // are clamped to their ranges.
        int i10 = dragOffset / columnWidth;
        listScrollRow += i10;
        if (listScrollRow < 0)
          listScrollRow = 0;
        if (listScrollRow > cameraOffset - listOffsetBase)
          listScrollRow = (cameraOffset - listOffsetBase);
        listSelectedRow -= i10;
        if (listSelectedRow < 0)
          listSelectedRow = 0;
        if (listSelectedRow >= listOffsetBase)
          listSelectedRow = (listOffsetBase - 1);
      }
      dragOffset = 0;
    }
    int scrollRow = listScrollRow;
    // If the selected row is not drawn, the description falls back to item 1, treated as locked.
    int i10 = 1;
    int i11 = 1;
    int i13 = columnWidth >> 1;
    int i12 = listTop + i13;
    for (int i14 = 0; i14 < scrollRow; i14++)
      i12 -= listExtraSpacing;
    i12 += dragOffset;
    paramGraphics.setClip(0, listTop, screenWidth, listHeight);
    for (int i14 = 0; i14 < cameraOffset; i14++, i12 += columnWidth)
    {
      // Rows outside the list area are skipped, but y still advances.
      if ((i12 + i13 < listTop) || (i12 - i13 > listTop + listHeight))
        continue;
      // Items start at index 1; entry 0 of unlockList holds the title.
      int i15 = i14 + 1;
      int i16;
      // All locked items (flag 0) share the icon at frameWidths[0].
      int i17 = (i16 = unlockFlags[i15] == 0 ? 1 : 0) != 0 ? frameWidths[0] : frameWidths[i15];
      if (i14 == listSelectedRow + scrollRow)
      {
        i10 = i15;
        i11 = i16;
        drawTile(paramGraphics, 0, i12 - (columnWidth >> 1), screenWidth, columnWidth, 16777215, 128);
      }
      // When the layer 15 or 21 image is not loaded, a different sprite index is drawn.
      if (frameImages[frameLayers[i17]] == null)
        if (frameLayers[i17] == 15)
          i17 += 11;
        else if (frameLayers[i17] == 21)
          i17 += 4;
      drawSprite(paramGraphics, i17, listLeft + (listIconWidth >> 1) - (itemHeights[i17] >> 1), i12 - (layoutSizes[i17] >> 1));
      int i18 = listLeft + listIconWidth + listTextGap;
      int i19 = i12;
      switch (difficulty)
      {
      case 0:
      case 1:
        int i20 = fonts[b].height;
        Draw.drawItemRow(paramGraphics, fonts[b], unlockList[i15][0], i18, i19 - (i20 >> 1), itemColor - 10, itemRowHeight, i14 == listSelectedRow + scrollRow, i18, i19 - (i20 >> 1), 20);
        break;
      default:
        fonts[b].drawText(paramGraphics, unlockList[i15][0], i18, i19, 6);
      }
      // A tap inside both the row and the list, with under 10 px of drag, selects the row and sets
      // endFlag.
      if ((!isTapIn(0, i12 - (columnWidth >> 1), screenWidth, columnWidth)) || (!isTapIn(0, listTop, screenWidth, listHeight)) || (Draw.dragDistance(pointerY - dragStartY) >= 10))
        continue;
      listSelectedRow = (i14 - scrollRow);
      resetSelection();
      endFlag = true;
    }
    // After drawing, the offset is stored as start minus pointer, the opposite sign of the value
    // used above. On release, an upward drag therefore gives a positive offset and moves
    // listScrollRow forward.
    if (isDragIn(0, listTop, screenWidth, listHeight))
      dragOffset = (dragStartY - pointerY);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    int i20 = screenHeight - burstCount;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, i20, screenWidth, burstCount);
    drawBottomBar(paramGraphics, 0, i20, screenWidth);
    // Locked items show column 2 plus a label and valueText; unlocked items show column 1.
    int i14 = i11 != 0 ? 2 : 1;
    String str = unlockList[i10][i14];
    if (i14 == 2)
      str = new StringBuffer().append(str).append(". ").append(labelTable[14][0]).append(" ").append(valueText(i10)).toString();
    int i21 = screenWidth - (hudGap >> 2) - hudGap;
    int i22 = burstCount;
    int i24 = listTop + listHeight;
    if (isDragIn(0, i24, screenWidth, screenHeight - i24))
    {
      // scrollAccum keeps Draw.scrollOffset from the start of the drag; releasing clears both.
      if (scrollVelocity == 0)
        scrollAccum = Draw.scrollOffset;
      scrollVelocity = (dragCurrentY - dragStartY2);
      Draw.scrollOffset = (scrollAccum + scrollVelocity);
    }
    else if ((scrollVelocity != 0) || (scrollAccum != 0))
    {
      scrollAccum = 0;
      scrollVelocity = 0;
    }
    Draw.drawTextBox(paramGraphics, fonts[bodyFontIndex], str, 0, i20, i21, burstCount, true, 0 + (i21 >> 1), i20 + (i22 >> 1) - (fonts[bodyFontIndex].height >> 1), 17, scrollVelocity == 0);
    drawSoftKeys(paramGraphics, -1, 54);
  }

  private static void drawTileLayer(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    int i;
    // State 0 draws nothing; otherwise the pattern base plus the frame offset in [1] is drawn.
    if ((i = animationState[paramInt1][0]) == 0)
      return;
    drawSprite2(paramGraphics, patternTable[i][0] + animationState[paramInt1][1], paramInt2, paramInt3);
  }
}

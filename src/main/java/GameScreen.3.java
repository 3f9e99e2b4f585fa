import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static byte fontIndex;
    public static byte bodyFontIndex;
    public static byte altFont;
    public static boolean lowMemory;
    public static boolean running2 = true;
    public static final int[] resultLabels;
    public static final int[] statLabels;
    public static final int[] scoreKeys;
    public static final int[] imagePathPrefix;
    public static final int[] layoutTable;
    public static final int[] offsetTable;
    public static int countKind4;
    public static int lastLevel;
    public static int bestScore;
    public static int comboCount;
    public static int levelIndex;
    public static int countKind1;
    public static int animStep;
    public static int failCount;
    public static int actionCount;
    public static int itemCount;
    public static int difficultyColumn;
    public static int moveRamp;
    public static int zoneIndex;
    public static boolean failed;
    public static boolean bannerHidden;
    public static boolean sendLooseNotice;
    public static boolean inMenu;
    public static boolean alertShown;
    public static boolean isResetRequested;
    public static boolean animPaused;
    public static boolean isHintShown;
    public static boolean fadeEnabled;
    public static boolean hidden;
    public static int bestDistance;
    public static int colGap;
    public static Image[] animFrames;
    public static int respawnDelay;
    public static int animIndex;
    public static int delayTicks;
    public static int fadeAmount;
    public static int[] cooldownTimers;
    public static int barCenterY;
    public static Image backgroundImage;
    public static int digitHeight;
    public static int borderWidth;
    public static int shakeBase;
    public static BitmapFont[] fonts;
    public static int glowIndex;
    private static int screenHeight;
    private static int centerY;
    public static int scoreValue;
    public static int keyAction;
    public static int entryCount;
    public static boolean gameOver;
    public static int scrollOffset;
    public static int imageWidth;
    public static byte difficulty;
    public static byte screenState;
    public static int frameTick;
    public static Image[] itemImages;
    public static int itemMaxHeight;
    public static int iconWidth;
    public static String[][] rowLabels;
    public static int menuIndex;
    public static int panelRows;
    public static int bottomBarHeight;
    public static int hudGap;
    public static int swayX;
    public static int swayY;
    public static Image banner;
    public static String[] bannerLines;
    public static int alertLane;
    public static int[] cursorPos;
    /**
     * As drawSprite uses them, itemHeights holds each sprite's width and layoutSizes its height.
     */
    public static short[] layoutSizes;
    public static short[] itemHeights;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static Image[] frameImages;
    public static byte[] frameLayers;
    public static short[] frameXs;
    public static short[] frameYs;
    public static String[][] labelTable;
    public static String[][] hintText;
    public static int[] borderSizes;
    private static int shakeTicks;
    public static Image background;
    public static int boostLevel;
    public static int unlockCount2;
    public static int unlockTick;
    public static int unlockLimit;
    public static int menuSelection2;
    public static int currentStage;
    public static boolean endFlag;
    public static boolean isBonusEnded;
    private static int screenWidth;
    private static int centerX;
    public static int captionTop;

    // Draws a button (from sprite pieces when available, else as a plain box) and returns its final width.
    public static int drawActionButton(Graphics g, int centerX, int centerY,
            int buttonWidth, int buttonHeight, boolean plain) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The caller's clip is saved above and restored before returning, so this method leaves
        // the clip as it found it.
        clipToRect(g, 0, 0, screenWidth, screenHeight, clipX, clipY, clipWidth, clipHeight);
        int frameIndex;
        // Each set is three consecutive sprite indices: left cap, middle piece, right cap.
        if (plain)
            frameIndex = 48;
        else
            frameIndex = 51;
        if (frameImages[frameLayers[frameIndex]] != null) {
            int width;
            // Grow the width by whole middle pieces until it covers the requested width.
            for (width = itemHeights[frameIndex] + itemHeights[frameIndex + 1] + itemHeights[frameIndex + 2];
                    width < buttonWidth; width += itemHeights[frameIndex + 1]) {}
            buttonWidth = width;
        } else {
            // Without button sprites the height becomes three quarters of the layout height, and
            // the passed height is ignored. Example: 40 gives 40 - 10 = 30.
            buttonHeight = layoutSizes[frameIndex] - (layoutSizes[frameIndex] >> 2);
        }
        // Halving each side drops a pixel for odd widths. Example: 55 spans from centre - 27 to
        // centre + 27, which is 54.
        int left = centerX - (buttonWidth >> 1);
        int right = centerX + (buttonWidth >> 1);
        int top = centerY - (buttonHeight >> 1);
        int bottom = centerY + (buttonHeight >> 1);
        short pieceHeight = layoutSizes[frameIndex + 1];
        if (frameImages[frameLayers[frameIndex]] != null) {
            drawSprite(g, frameIndex, left, centerY + spriteOffsetY[frameIndex] - (pieceHeight >> 1));
            drawSprite(g, frameIndex + 2, right - itemHeights[frameIndex + 2],
                    centerY + spriteOffsetY[frameIndex + 2] - (pieceHeight >> 1));
            int middleStart = left + itemHeights[frameIndex];
            int middleEnd = right - itemHeights[frameIndex + 2];
            short step = itemHeights[frameIndex + 1];
            // The middle pieces are clipped to the span between the end caps, so the last whole
            // piece cannot overdraw the right cap.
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
            g.setColor(0x97e0fc);
            // Together the two rectangles form a 2 px outline, one just inside and one just
            // outside the box.
            g.drawRect(left, top, right - left - 1, bottom - top - 1);
            g.setColor(0x97e0fc);
            g.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // With sprites this can be wider than requested, rounded up to whole middle pieces.
        return buttonWidth;
    }

    private static void drawResultPanel(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        fillBackground(g, 0x95ceff);
        drawTile(g, 0, 0, screenWidth, screenHeight, 0, 128);
        // gap is a quarter of the height left after the button and both borders.
        int gap = (screenHeight - layoutSizes[48] - borderSizes[0] - borderSizes[1]) >> 2;
        int y = gap + (layoutSizes[48] >> 1);
        // The alternate font is used only when its glyph images are loaded; otherwise the body
        // font is used.
        byte textFont = fonts[altFont].glyphImages != null ? altFont : bodyFontIndex;
        String s = new StringBuffer().append(scoreValue).append("").toString();
        int width;
        // The score button is at least centerX wide, which is half the screen.
        if ((width = fonts[bodyFontIndex].stringWidth(s) + (borderWidth << 1)) < centerX) {
            width = centerX;
        }
        int lineHeight = fonts[bodyFontIndex].getHeight();
        drawActionButton(g, centerX, y, width, lineHeight, false);
        fonts[bodyFontIndex].drawString(g, s, centerX, y, 3);
        y += (layoutSizes[48] + lineHeight) >> 1;
        if (hintText == null) {
            return;
        }
        for (int part = 0; part < 2; part++) {
            if (part == 1) {
                y += gap << 1;
            }
            if (hintText[part] != null) {
                int length = hintText[part].length;
                for (int line = 0; line < length; line++) {
                    fonts[textFont].drawString(g, hintText[part][line], centerX, y, 3);
                    y += lineHeight;
                }
            }
        }
        // A tap on the left half gives -6 and a tap on the right half gives -7, the same codes the
        // soft-key buttons produce.
        if (isTapIn(0, 0, centerX, screenHeight)) {
            keyAction = -6;
            endFlag = true;
        }
        if (isTapIn(centerX, 0, centerX, screenHeight)) {
            keyAction = -7;
            endFlag = true;
        }
        drawSideButtons(g, 58, 56);
    }

    private static void drawScoreList(Graphics g) {
        if (!inMenu) {
            return;
        }
        if (delayTicks > 0) {
            delayTicks--;
            return;
        }
        // fadeAmount is fixed point and shrinks by Draw.divide(fadeAmount, 2) each frame. Once it
        // is at or below 255 it snaps to 0, so the slide ends exactly in place.
        if (fadeAmount > 255) {
            fadeAmount -= Draw.divide(fadeAmount, 2);
            if (fadeAmount <= 255) {
                fadeAmount = 0;
            }
        }
        byte textFont = fonts[altFont].glyphImages != null ? altFont : bodyFontIndex;
        int fontHeight = fonts[textFont].getHeight();
        int digitWidth = fonts[textFont].stringWidth("0");
        int rowHeight;
        // rowHeight is the largest of font height, digitHeight and itemMaxHeight.
        if ((rowHeight = fontHeight > digitHeight ? fontHeight : digitHeight) < itemMaxHeight) {
            rowHeight = itemMaxHeight;
        }
        int buttonHeight = layoutSizes[48] - (layoutSizes[48] >> 2);
        int margin = digitWidth;
        int innerWidth = screenWidth - (margin << 1);
        int rows = rowLabels.length;
        switch (difficulty) {
            case 0:
            case 1:
                rows = 4;
                break;
            default:
                break;
        }
        // The screen-size override comes after the difficulty rule and wins over it. rowLabels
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
        switch (difficulty) {
            case 3:
                if (screenWidth == 640 && screenHeight == 360) {
                    horizontal = true;
                }
                break;
            default:
                break;
        }
        // In the side-by-side layout only one button row of height is reserved.
        if (horizontal) {
            optionCount = 1;
        }
        // n stacked buttons take n heights plus n - 1 gaps. Example: 3 buttons 30 high with gap 4
        // take 3 * 34 - 4 = 98.
        int totalHeight = listHeight + ((buttonHeight + panelRows) * optionCount - panelRows);
        int spacing = (screenHeight - totalHeight) >> 2;
        // The block is centred vertically, then raised by the fade offset, so it slides down into
        // place as fadeAmount shrinks.
        int top = centerY - ((totalHeight + spacing) >> 1) - Draw.toInt(fadeAmount);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawTile(g, 0, 0, screenWidth, screenHeight, 0, 128);
        int y = top + (rowHeight >> 1);
        for (int row = 0; row < rows; row++) {
            int x = margin;
            if (itemImages != null && itemImages[row] != null) {
                g.drawImage(itemImages[row], x + (iconWidth >> 1), y, 3);
                x += iconWidth + (digitWidth >> 1);
            }
            fonts[textFont].drawString(g, rowLabels[row][0], x, y, 6);
            drawRightAlignedText(g, rowLabels[row][1], margin + innerWidth,
                    y + (backgroundImage == null ? 0 : digitHeight >> 1));
            y += rowHeight;
        }
        int listBottom = y - (rowHeight >> 1);
        drawOptionRow(g, listBottom + spacing, buttonHeight, panelRows, horizontal);
        drawSideButtons(g, 58, 56);
    }

    // Lays out the option buttons either side by side or stacked, handling taps and the selection marker.
    private static void drawOptionRow(Graphics g, int top, int buttonHeight, int spacing,
            boolean horizontal) {
        byte font = bodyFontIndex;
        int y = top + (buttonHeight >> 1);
        int x = centerX;
        int[] widths = new int[entryCount];
        // Starting at -5 puts a 5 px gap only between buttons. Example: widths 40 and 60 give -5 +
        // 45 + 65 = 105 = 40 + 5 + 60.
        int totalWidth = -5;
        for (int i = 0; i < entryCount; i++) {
            String s = labelTable[10][i];
            int width = fonts[font].stringWidth(s) + (borderWidth << 1);
            widths[i] = width;
            totalWidth += width + 5;
        }
        if (horizontal) {
            x = x - (totalWidth >> 1) + (widths[0] >> 1);
        }
        for (int i = 0; i < entryCount; i++) {
            boolean selected = i == menuIndex;
            String s = labelTable[10][i];
            int offset = 0;
            if (selected) {
                offset = Draw.bounceOffset;
            }
            // The hit area uses the requested width, not the possibly wider width drawActionButton
            // returns.
            if (isTapIn(x - (widths[i] >> 1), y - (buttonHeight >> 1), widths[i], buttonHeight)) {
                menuIndex = i;
                keyAction = 53;
                endFlag = true;
            }
            int drawnWidth = drawActionButton(g, x, y + offset, widths[i], buttonHeight, selected);
            fonts[font].drawString(g, s, x, y + offset, 3);
            if (horizontal) {
                // Step to the next centre: half of this width, the gap, then half of the next
                // width.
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
        // Sway halves toward 0 each call and snaps to 0 once inside ±Draw.minStep.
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
            // While a cooldown runs, the next sprite index is drawn instead.
            if (cooldownTimers[0] > 0) {
                left++;
            }
            drawSprite(g, left, 0 - Draw.toInt(swayX), y + Draw.toInt(swayY));
            // The tap area is 2 * hudGap wide and twice the bar height, starting one bar height
            // above the bar.
            if (isTapIn(0, y - bottomBarHeight, hudGap << 1, bottomBarHeight << 1)) {
                keyAction = -6;
                isBonusEnded = true;
                resetFrameFlags();
            }
        }
        int right = rightSprite;
        if (rightSprite >= 0) {
            if (cooldownTimers[1] > 0) {
                right++;
            }
            drawSprite(g, right, screenWidth - hudGap + Draw.toInt(swayX), y + Draw.toInt(swayY));
            if (isTapIn(screenWidth - (hudGap << 1), y - bottomBarHeight, hudGap << 1,
                    bottomBarHeight << 1)) {
                keyAction = -7;
                isBonusEnded = true;
                resetFrameFlags();
            }
        }
    }

    private static void drawTopBanner2(Graphics g) {
        if (hasAnyPending()) {
            return;
        }
        if (!alertShown) {
            return;
        }
        int x = glowIndex + itemHeights[68];
        int y = screenHeight - (glowIndex + layoutSizes[68]);
        switch (difficulty) {
            case 0:
            case 1:
                y = screenHeight - glowIndex - (layoutSizes[68] >> 1);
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
                // The clip is half the image height. Lane 0 shows the top half; lane 1 draws the
                // image shifted up by halfHeight so its bottom half falls inside the clip.
                g.setClip(left, y, width, halfHeight);
                g.drawImage(banner, left, y, 20);
            }
            if (alertLane == 1) {
                int left = screenWidth - x - width;
                g.setClip(left, y, width, halfHeight);
                g.drawImage(banner, left, y - halfHeight, 20);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        int textX = centerX;
        int textY = y - halfHeight;
        switch (difficulty) {
            case 3:
                // Example at 360 px height: 360 - 45 - 22 = 293.
                textY = screenHeight - (screenHeight >> 3) - (screenHeight >> 4);
                break;
            default:
                break;
        }
        if (screenWidth == 320 && screenHeight == 240) {
            textY = screenHeight - (screenHeight >> 4);
        }
        if (bannerLines != null) {
            // Anchor 33 is BOTTOM | HCENTER. Drawing from the last line upward stacks the lines,
            // with the last one resting at textY.
            for (int i = bannerLines.length - 1; i >= 0; i--) {
                fonts[bodyFontIndex].drawString(g, bannerLines[i], textX, textY, 33);
                textY -= fonts[bodyFontIndex].getHeight();
            }
        }
    }

    private static void drawAnimatedIcon(Graphics g) {
        if (cursorPos != null && isResetRequested) {
            if (inMenu) {
                return;
            }
            int sprite = cursorPos[0];
            short width = itemHeights[sprite];
            short height = layoutSizes[sprite];
            int x = cursorPos[1] - (width >> 1);
            int y = cursorPos[2] - (height >> 1);
            drawSprite(g, sprite, x, y);
            if (isTapIn(x, y, width, height)) {
                isHintShown = true;
                keyAction = 53;
                isBonusEnded = true;
            }
            if (!animPaused && animFrames != null) {
                frameTick++;
                // The animation moves one frame every third call. It wraps at the end of the array
                // or at the first null slot.
                if (frameTick > 2) {
                    frameTick = 0;
                    animIndex++;
                    if (animIndex >= animFrames.length || animFrames[animIndex] == null) {
                        animIndex = 0;
                    }
                }
                if (animFrames[animIndex] != null) {
                    // Centred horizontally, with the frame's bottom edge on the screen's bottom
                    // edge.
                    g.drawImage(animFrames[animIndex], centerX,
                            screenHeight - (animFrames[animIndex].getHeight() >> 1), 3);
                }
            }
        }
    }

    // Draws one sprite frame out of its sheet, clipped to both the screen and the current clip.
    public static void drawSprite(Graphics g, int sprite, int x, int y) {
        // Index 0 and a negative layer mean no sprite.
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
        int left = x + frameXs[sprite];
        int top = y - frameYs[sprite];
        int width = itemHeights[sprite];
        int height = layoutSizes[sprite];
        int visibleLeft = left;
        int visibleTop = top;
        // A frame wholly off screen returns before the clip is read back or changed.
        if (left >= screenWidth || top >= screenHeight || left + width < 0 || top + height < 0)
            return;
        // These steps cut the frame rectangle down to the caller's clip, so a sprite drawn inside
        // drawActionButton's narrowed clip never spills past it.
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
            // Only the frame's rectangle is left in the clip, then the whole sheet is drawn
            // shifted by spriteOffsetX/Y so that frame lands at left/top. Without the clip the
            // entire sheet would show.
            g.drawImage(frameImages[frameLayers[sprite]], left - spriteOffsetX[sprite],
                    top - spriteOffsetY[sprite], 20);
        }
        // The caller's clip is put back even when nothing was drawn, because callers rely on their
        // clip being unchanged.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int offset = 0;
        if (gameOver && sendLooseNotice && imageWidth > 0) {
            // The scroll offset is wrapped into (-imageWidth, 0] so the tiles cover the left edge.
            // Example: scroll 250 and width 100 give 50, then -50, so tiles start at -50, 50, 150
            // and so on.
            for (offset = Draw.toInt(scrollOffset); offset > 0; offset -= imageWidth) {}
        }
        if (background != null) {
            if (gameOver && imageWidth > 0) {
                for (int x = offset; x < screenWidth; x += imageWidth) {
                    g.drawImage(background, x, 0, 20);
                }
            } else {
                g.drawImage(background, offset, 0, 20);
            }
            // The shade is applied only once shakeTicks passes 7 and outside state 5.
            if (screenState != 5 && !gameOver && fadeEnabled && shakeTicks > 7) {
                BaseCanvas.shadeRect(g, 0, 0, screenWidth, screenHeight, 0, shakeTicks);
            }
            return;
        }
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void drawChoiceMenu(Graphics g) {
        fillBackground(g, 0x2bb6e7);
        String title = labelTable[13][menuSelection2];
        int titleWidth = fonts[bodyFontIndex].stringWidth(title) + (borderWidth << 1);
        short buttonHeight = layoutSizes[48];
        int x = centerX;
        int half = buttonHeight >> 1;
        int titleY = half + Draw.toInt(shakeBase);
        drawActionButton(g, x, titleY, titleWidth, buttonHeight, false);
        fonts[bodyFontIndex].drawString(g, title, x, titleY, 3);
        // Difficulty 0 and the 320x240 screen ignore the bottom offset; difficulties 1 and 3
        // shrink it by half of image 9's height.
        int bottomOffset = getTopOffset();
        switch (difficulty) {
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
        switch (menuSelection2) {
            case 0:
                {
                    int startY = middleY - 1;
                    int rows = 3;
                    switch (difficulty) {
                        case 3:
                            rows = 2;
                            break;
                        default:
                            break;
                    }
                    int totalHeight = 0;
                    for (int row = 0; row < rows; row++) {
                        totalHeight += bestDistance;
                    }
                    int rowY = startY - (totalHeight >> 1);
                    for (int row = 0; row < rows; row++) {
                        // Both layouts give 10 slots: rows of 3, 4, 3, or two rows of 5 for
                        // difficulty 3.
                        int columns = row == 1 ? 4 : 3;
                        switch (difficulty) {
                            case 3:
                                columns = 5;
                                break;
                            default:
                                break;
                        }
                        // Starting at -boostLevel means n columns take n * (boostLevel + colGap) -
                        // boostLevel.
                        int rowWidth = -boostLevel;
                        for (int col = 0; col < columns; col++) {
                            rowWidth += boostLevel + colGap;
                        }
                        int colX = ((screenWidth - rowWidth) >> 1) + (colGap >> 1);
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
                                if (unlockCount2 == shown) {
                                    unlockCount2++;
                                }
                                shown++;
                                sprite++;
                            }
                            if (unlockCount2 > shown) {
                                drawSprite(g, sprite, colX - (itemHeights[sprite] >> 1),
                                        rowY - (layoutSizes[sprite] >> 1));
                            }
                            colX += colGap + boostLevel;
                            shown++;
                        }
                        rowY += bestDistance + 1;
                    }
                    // This fires only on the frame the reveal count reaches this value. unlockTick
                    // is reset to 0 on that frame and counts up again on the next frame while
                    // icons are still hidden.
                    if (unlockCount2 == 5 && unlockTick == 0) {
                        setMenuLayout(6);
                    }
                    break;
                }
            case 1:
                {
                    int rowY = middleY - (bestDistance >> 1);
                    int rowWidth = -boostLevel;
                    for (int col = 0; col < 3; col++) {
                        rowWidth += boostLevel + colGap;
                    }
                    int colX = ((screenWidth - rowWidth) >> 1) + (colGap >> 1);
                    int firstSprite = 116;
                    if (frameImages[frameLayers[116]] == null) {
                        firstSprite = 119;
                    }
                    for (int col = 0; col < 3; col++) {
                        int sprite = firstSprite + shown;
                        if (unlockCount2 > shown) {
                            drawSprite(g, sprite, colX - (itemHeights[sprite] >> 1),
                                    rowY - (layoutSizes[sprite] >> 1));
                        }
                        colX += colGap + boostLevel;
                        shown++;
                    }
                    if (unlockCount2 == 1 && unlockTick == 0) {
                        setMenuLayout(11);
                    }
                    break;
                }
            case 2:
                {
                    int rowY = middleY - (bestDistance >> 1);
                    int rowWidth = -boostLevel;
                    for (int col = 0; col < 4; col++) {
                        rowWidth += boostLevel + colGap;
                    }
                    int colX = ((screenWidth - rowWidth) >> 1) + (colGap >> 1);
                    int firstSprite = 128;
                    if (frameImages[frameLayers[128]] == null) {
                        firstSprite = 132;
                    }
                    for (int col = 0; col < 4; col++) {
                        int sprite = firstSprite + shown;
                        if (unlockCount2 > shown) {
                            drawSprite(g, sprite, colX - (itemHeights[sprite] >> 1),
                                    rowY - (layoutSizes[sprite] >> 1));
                        }
                        colX += colGap + boostLevel;
                        shown++;
                    }
                    if (unlockCount2 == 1 && unlockTick == 0) {
                        setMenuLayout(8);
                    }
                    break;
                }
            default:
                break;
        }
        // Reveal the icons one after another.
        if (unlockCount2 < shown) {
            unlockTick++;
            if (unlockTick > unlockLimit) {
                unlockTick = 0;
                unlockCount2++;
            }
        }
        drawHud(g);
        // A tap anywhere above the bottom bar acts like the left soft key.
        if (isTapIn(0, 0, screenWidth, screenHeight - bottomBarHeight)) {
            keyAction = -6;
            isBonusEnded = true;
            resetFrameFlags();
        }
        drawSideButtons(g, 58, -1);
    }

    public static void leaveGame() {
        byte prevState = screenState;
        screenState = 13;
        // Any Exception from refresh is swallowed, so the previous screenState is still put back.
        try {
            NET_Lizard.canvas.refresh();
        } catch (Exception exception) {
        }
        screenState = prevState;
    }

    private static void drawCaption(Graphics g, String s) {
        byte font = fontIndex;
        int barHeight = fonts[font].getHeight() + 6;
        int top;
        // captionTop is the bar's bottom edge. The bar is the font height plus 6, and text
        // anchored at the bottom leaves 3 px above and below it.
        captionTop = (top = screenHeight - barHeight - 1) + barHeight;
        drawTile(g, 0, top, screenWidth, barHeight, 0xffffff, 160);
        fonts[font].drawString(g, s, centerX, top + fonts[font].getHeight() + 3, 33);
    }

    // Applies the effect of a collected sprite and sends it flying towards the score bar.
    private static void applyResult(int[] sprite) {
        // Kinds 0–10 add score, 11–13 are harmful, 14–17 give credits, steps or a random one of
        // these.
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
                actionCount++;
                lastLevel++;
                if (kind == 1) {
                    countKind1++;
                    if (animStep < countKind1) {
                        animStep = countKind1;
                    }
                }
                if (kind == 2) {
                    bestScore++;
                }
                break;
            case 4:
                awarded = true;
                addScore(15);
                actionCount++;
                lastLevel++;
                countKind4++;
                break;
            case 5:
                awarded = true;
                addScore(20);
                actionCount++;
                lastLevel++;
                bestScore++;
                break;
            case 10:
                awarded = true;
                addScore(50);
                actionCount++;
                lastLevel++;
                comboCount++;
                if (levelIndex < comboCount) {
                    levelIndex = comboCount;
                }
                break;
            case 11:
            case 12:
            case 13:
                // Harmful kinds fail the run only when tryDecrementStep returns false. failCount
                // grows either way.
                if (!tryDecrementStep()) {
                    failed = true;
                    respawnDelay = 8;
                    currentStage = kind;
                }
                failCount++;
                break;
            case 14:
                awarded = true;
                addCredits(1);
                itemCount++;
                break;
            case 15:
                awarded = true;
                addCredits(2);
                itemCount++;
                break;
            case 16:
                awarded = true;
                tryAdvanceStep();
                itemCount++;
                break;
            case 17:
                awarded = true;
                int n = Draw.randomRange(0, 2);
                switch (n) {
                    case 0:
                        addScore(1000);
                        break;
                    case 1:
                        addCredits(1);
                        break;
                    case 2:
                        tryAdvanceStep();
                        break;
                    default:
                        break;
                }
                itemCount++;
                break;
            default:
                break;
        }
        if (awarded) {
            changeScene(1);
        }
        // sprite[7] = 1 switches the sprite into its flying state. [8] and [9] start at 0, and [2]
        // picks frame 22 when image 17 is loaded, otherwise 21.
        sprite[7] = 1;
        // Sets a per-step velocity in fixed point: the distance to the target divided by moveRamp,
        // so the sprite arrives after moveRamp steps. Example: 120 px with moveRamp 12 gives 10 px
        // per step.
        sprite[10] = Draw.toFixed(centerX - (sprite[3] + sprite[5])) / moveRamp;
        sprite[11] = Draw.toFixed(barCenterY - sprite[4]) / moveRamp;
        sprite[8] = 0;
        sprite[9] = 0;
        sprite[2] = frameImages[17] != null ? 22 : 21;
        // The thresholds are checked after every collection, harmful ones included. Once a
        // threshold is passed, unlockItem is called again on every later call.
        if (lastLevel >= 1500) {
            unlockItem(90);
        }
        if (countKind4 >= 30) {
            unlockItem(128);
        }
        if (bestScore >= 500) {
            unlockItem(129);
        }
        if (countKind1 >= 20) {
            unlockItem(85);
        }
        if (comboCount >= 5) {
            unlockItem(75);
        }
    }
}

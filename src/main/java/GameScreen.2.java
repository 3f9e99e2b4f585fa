import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
	public static byte fontIndex;
	public static byte bodyFontIndex;
	public static byte altFont;
	public static boolean gameOver;
	public static boolean paused;
	public static boolean musicOn = true;
	public static boolean levelDone;
	public static boolean internalPause;
	public static boolean isActive = true;
	public static final int[] cosTable;
	public static final int[] paletteB;
	public static final int[] animationData;
	public static final int[] invSineTable;
	public static int tickCount;
	public static int bannerCount;
	public static int[] slotValues;
	public static int pendingCount;
	public static Image[] iconFrames;
	public static Image backdropImage;
	public static int[][] pixelData;
	public static boolean bannerHidden;
	public static boolean isScoreVisible;
	public static boolean isBottomVisible;
	public static boolean isScoreBannerVisible;
	public static boolean inMenu;
	public static boolean alertShown;
	public static boolean isResetRequested;
	public static boolean animPaused;
	public static boolean sideTapSkip;
	public static boolean sideTapLocked;
	public static int[][] cellData;
	public static int animationPhase;
	public static int leftTimer;
	public static int rightTimer;
	public static int bottomTimer;
	public static int shakeOffset;
	public static int shakeStep;
	public static int menuTimer;
	public static int barOffset;
	public static int[] bounceOffsets;
	public static int hudTop;
	public static int barHeight;
	public static int barCenterY;
	public static int[][] bannerData;
	public static Image[] bannerImages;
	public static int[][] lightRings;
	public static boolean gameEnded;
	public static Image digitImage;
	public static int[] digitOffsets;
	public static int digitHeight;
	public static int digitWidth;
	public static int leftLineGap;
	public static int rightLineGap;
	public static int bottomLineGap;
	public static int[] labelXs;
	public static int[] labelYs;
	public static int[] scoreXs;
	public static int[] scoreYs;
	public static int shakeBase;
	public static BitmapFont[] fonts;
	public static int sideMargin;
	public static int[] pressOffsets;
	public static boolean running;
	public static Image[] glowImages;
	public static Image logoImage;
	public static int leftLimit;
	public static int rightLimit;
	public static int bottomLimit;
	private static int screenHeight;
	private static int centerY;
	public static int emptySlots;
	public static int scoreValue;
	public static int lifeCount;
	public static int menuState;
	public static int hiddenSlots;
	public static int keyAction;
	public static Image barImage;
	public static int barThickness;
	public static int barSegmentWidth;
	public static int barPanelWidth;
	public static int cellCount;
	public static int slotCount;
	public static int sceneChangeTime;
	public static boolean shaking;
	public static int[][] patternTable;
	public static Image[] buttonImages;
	public static Image backgroundImage;
	public static Image overlayImage;
	public static int overlayOffsetX;
	public static int overlayOffsetY;
	public static Image detailImage;
	public static int detailHeight;
	public static int footerOffsetY;
	public static byte difficulty;
	public static byte screenState;
	public static boolean sideTapReset;
	public static int bestScore;
	public static int[] pulseOffsets;
	public static int[] slideOffsets;
	public static int alertLane;
	public static short[] spriteHeights;
	public static short[] spriteWidths;
	public static int colorRange;
	public static int colorBase;
	public static Image[] frameImages;
	public static String[][] labelTable;
	public static boolean screenTapped;
	public static boolean hudTapped;
	private static int screenWidth;
	private static int centerX;
	public static int leftBounce;
	public static int rightBounce;
	public static int bottomBounce;
	public static int leftSlide;
	public static int rightSlide;
	public static int bottomSlide;
	public static int tileRowOffset;

	private static void drawSprite2(Graphics graphics, int spriteIndex, int x, int y) {
		if (pixelData == null)
			return;

		boolean altMode = false;
		int altColor = 0;
		int sx;
		int sy;

		int minColor = colorBase;
		// maxColor is the last value of a range of colorRange colours starting at colorBase, e.g.
		// base 10 and range 4 give 10 to 13.
		int maxColor = (colorBase + colorRange) - 1;

		// Sprites in this range flicker with random colours and get a second copy at twice the offset
		if (patternTable[24][0] <= spriteIndex && patternTable[24][0] + patternTable[24][1] > spriteIndex) {
			altMode = true;
		}

		// Each sprite is a flat list of (dx, dy, colour) triples; a length that is not a multiple
		// of three overruns the array. dy is subtracted, so positive dy draws upward.
		int[] parts = pixelData[spriteIndex];
		int pos = 0;
		for (int len = parts.length; pos < len;) {
			sx = parts[pos++];
			sy = parts[pos++];
			int color;
			// Colours 0 and 255 are skipped and draw nothing.
			if ((color = parts[pos++]) != 255 && color != 0) {
				if (altMode) {
					int colorA = Draw.randomBetween(minColor, maxColor);
					altColor = Draw.randomBetween(minColor, maxColor);
					drawSprite(graphics, altMode ? colorA : color, x + (sx << 1), y - (sy << 1));
				}
				drawSprite(graphics, altMode ? altColor : color, x + sx, y - sy);
			}
		}
	}

	private static void drawCellGrid(Graphics graphics) {
		if (cellData == null)
			return;

		if (inMenu)
			return;

		for (int cell = 0; cell < cellCount; cell++) {
			if (cellData[cell][0] != 0) {
				// A row with a non-zero [0] is drawn at x = [3] + [5]; a positive [7] adds a wave
				// wobble from [8] and [9].
				int x = cellData[cell][3] + cellData[cell][5];
				int y = cellData[cell][4];

				if (cellData[cell][7] > 0) {
					x += Draw.wave(cellData[cell][8]);
					y += Draw.wave(cellData[cell][9]);
				}
				drawSprite2(graphics, sumArray(cellData[cell]), x, y);
			}
		}
	}

	private static void drawBannerStrips(Graphics graphics) {
		if (bannerData != null && bannerImages != null) {
			for (int bannerIndex = 0; bannerIndex < bannerCount; bannerIndex++) {
				int[] banner = bannerData[bannerIndex];
				if (bannerImages[banner[0]] != null) {
					int x = Draw.wave(banner[1]);
					int y = banner[2];
					int step = banner[4];

					// banner[4] is the tile step; a zero or negative step never reaches
					// screenWidth.
					while (x < screenWidth) {
						graphics.drawImage(bannerImages[banner[0]], x, y, 6);
						x += step;
					}
				}
			}
		}
	}

	public static void drawTiledStrip(Graphics graphics, int startX, int y, int endX) {
		if (backdropImage == null) {
			return;
		}

		// The caller's clip is saved and put back after drawing.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int width = backdropImage.getWidth();
		int height = backdropImage.getHeight();
		graphics.setClip(startX, y - height, endX, height);

		// A zero-width image never advances startX.
		while (startX < endX) {
			// Anchor 36 is LEFT|BOTTOM, so y is the strip's bottom edge.
			graphics.drawImage(backdropImage, startX, y, 36);
			startX += width;
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private static int drawRightAlignedText(Graphics graphics, String text, int x, int y) {
		byte fontIdx = fonts[altFont].image != null ? altFont : bodyFontIndex;
		if (digitImage != null) {
			// With the digit strip, y is treated as the bottom of the digit cells.
			y -= digitHeight;
		}

		// Characters are drawn last to first, moving x left, and the left edge is returned so
		// callers can place an icon before the text.
		for (int k = text.length() - 1; k >= 0; k--) {
			if (digitImage == null) {
				char ch = text.charAt(k);
				x -= fonts[fontIdx].drawChar(graphics, ch, x, y, Graphics.RIGHT | Graphics.VCENTER);
				x -= 2;
			} else {
				x -= digitWidth;
				char ch;
				// '/' is one below '0', so it maps to -1+12 = 11 in digitOffsets; ':' maps to 10
				// and falls back to the font only when the strip has no tenth offset.
				int digit = (ch = text.charAt(k)) - '0';
				if (ch == '/') {
					digit += 12;
				}

				// The clip limits each glyph to one cell of the strip; the full screen clip is
				// restored afterwards, not the caller's.
				graphics.setClip(x, y, digitWidth, digitHeight);
				if (digit >= 0 && digit < digitOffsets.length) {
					graphics.drawImage(digitImage, x - digitOffsets[digit], y, Graphics.LEFT | Graphics.TOP);
				} else if (ch == ':') {
					fonts[fontIdx].drawText(graphics, ":", x + (digitWidth >> 1), y + digitHeight,
							Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		return x;
	}

	private static void showExitMessage() {
		// The state is set to 12 only for one forced repaint and restored before the 2.5 s pause,
		// which blocks the calling thread.
		byte savedState = screenState;
		screenState = 12;
		NET_Lizard.canvas.repaintNow();
		screenState = savedState;

		try {
			Thread.sleep(2500L);
			return;
		} catch (Exception e1) {
			return;
		}
	}

	private static void drawLabels(Graphics graphics) {
		if (inMenu) {
			return;
		}

		if (labelXs != null && labelYs != null) {
			for (int i = 0; i < 1; i++) {
				drawTileLayer(graphics, 5, labelXs[0], labelYs[0]);
			}
		}

		if (scoreXs != null && scoreYs != null) {
			// scoreXs and scoreYs need at least five entries, for layers 6 to 10.
			for (int i = 0; i < 5; i++) {
				drawTileLayer(graphics, 6 + i, scoreXs[i], scoreYs[i]);
			}
		}
	}

	private static void drawFrame(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		fillBackground(graphics, 9817855);
		drawBannerStrips(graphics);
		// Once the game has ended only the background and banner strips are drawn.
		if (gameEnded) {
			return;
		}

		drawAnimatedIcon(graphics);
		drawLabels(graphics);
		drawHud(graphics);
		drawCellGrid(graphics);
		drawScorePanel(graphics);
		drawTopBanner2(graphics);
		drawStateLabel(graphics);
		drawScoreBanner(graphics);
		drawBottomBanner(graphics);
		drawTopBanner(graphics);
		// In the menu any tap acts as key 53.
		if (inMenu && isTapIn(0, 0, screenWidth, screenHeight)) {
			keyAction = 53;
			screenTapped = true;
		}

		// Drawn last so the score list sits above every other layer.
		drawScoreList(graphics);
	}

	public static void drawSplash(Graphics graphics) {
		if (glowImages == null) {
			return;
		}

		try {
			// Any exception while painting particles is swallowed, so the splash simply shows
			// less.
			paintParticles(graphics, screenWidth >> 2, screenHeight, screenWidth >> 1, screenHeight >> 4, false);
			int y;
			if ((y = screenHeight >> 1) >= 0) {
				// The band is 3/4 of the width, centred, and 1/8 of the height, e.g. 180 px
				// starting at x 30 on a 240 px screen.
				int w = (screenWidth * 3) >> 2;
				int x = (screenWidth >> 1) - (w >> 1);
				int h = screenHeight >> 3;
				paintAllParticles(graphics, x, y - (h >> 1), w, h);
			}

			return;
		} catch (Exception e1) {
			return;
		}
	}

	private static void drawStateLabel(Graphics graphics) {
		if (inMenu) {
			return;
		}

		// No label is drawn for menu states 0 or below, 16, 9, 10, 13 or 14.
		if (menuState <= 0 || menuState == 16) {
			return;
		}

		switch (menuState) {
		case 9:
		case 10:
		case 13:
		case 14:
			return;
		}

		int cxLocal = centerX;
		// The label is centred in the area below hudTop.
		int yLocal = hudTop + ((screenHeight - hudTop) >> 1);
		if (logoImage != null) {
			graphics.drawImage(logoImage, cxLocal, yLocal, 3);
		} else {
			fonts[bodyFontIndex].drawText(graphics, labelTable[15][0], cxLocal, yLocal, 3);
		}
	}

	public static void drawHud(Graphics graphics) {
		if (inMenu) {
			return;
		}

		if (screenState == 10) {
			if (difficulty == 0) {
				return;
			}

			// At 320x240 the HUD is suppressed in state 1, and in state 10 it is also suppressed
			// whenever difficulty is 0.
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
		if (running && isBusy() && barOffset > 2) {
			drawBack = false;
		}

		int baseY = top;
		// A pulse offset takes priority over the shake; the shake's extra offset decays by
		// shakeStep each frame and is clamped at 0.
		if (pulseOffsets != null && pulseOffsets[0] != 0) {
			baseY = top + pulseOffsets[0];
		} else if (shaking) {
			baseY = top + Draw.wave(shakeBase);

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
				graphics.drawImage(frameImages[9], cxLocal, baseY, 3);
			} else {
				graphics.setColor(16777215);
				if (lightRings != null) {
					int length = lightRings.length;
					for (int j = 0; j < length; j++) {
						int[] ring;
						int lx = (ring = lightRings[j])[0];
						int ly = ring[1];
						int lr = ring[2];
						// Each ring is {dx, dy, radius} around the HUD centre; dy is subtracted,
						// so positive dy is above.
						graphics.fillArc((cxLocal + lx) - lr, (baseY - ly) - lr, lr << 1, lr << 1, 0, 360);
					}
				}
			}
		}

		// Layer 1 stays at the unshifted top; only layers 2 to 4 follow the pulse and shake.
		drawTileLayer(graphics, 1, cxLocal, top);
		drawBars(graphics);
		int rowY = baseY + tileRowOffset;
		drawTileLayer(graphics, 2, cxLocal, rowY);
		drawTileLayer(graphics, 3, cxLocal, rowY);
		drawTileLayer(graphics, 4, cxLocal, rowY);
	}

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
		int width = frameImages[10].getWidth();
		switch (difficulty) {
		// Difficulty 0 drops the padding and overlaps the slot frames by one pixel.
		case 0:
			pad = 0;
			width--;
			break;
		default:
			break;
		}

		int x = pad;
		int baseY = pad + (digitH >> 1);
		for (int k = 0; k < slotCount; k++) {
			int yy = baseY;
			// Bounce offsets decay by one per call, so this method must run once per frame.
			if (bounceOffsets[k] > 0) {
				yy -= bounceOffsets[k];
				bounceOffsets[k]--;
			}

			// The last hiddenSlots slots get no frame and the last emptySlots get no fill.
			// Example: 5 slots, 1 hidden, 2 empty frames slots 0 to 3 and fills 0 to 2.
			if (k < slotCount - hiddenSlots) {
				graphics.drawImage(frameImages[10], x, yy, 6);
				if (k < slotCount - emptySlots) {
					graphics.drawImage(frameImages[11], x, yy, 6);
				}
			}

			x += width;
		}

		int xEnd = x;
		int xRight = screenWidth - pad;
		graphics.drawImage(frameImages[13], xRight, baseY, Graphics.RIGHT | Graphics.VCENTER);
		// A tap in the right half above the bars acts as key -7.
		if (isTapIn(centerX, 0, centerX, barTop)) {
			keyAction = -7;
			hudTapped = true;
		}

		int scoreRight = xRight - frameImages[13].getWidth();
		int scoreLimit = scoreRight;
		int iconY = baseY;
		if (digitImage != null) {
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

		switch (difficulty) {
		case 0:
			iconW = 0;
			iconGap = 0;
			break;
		default:
			break;
		}

		// Center the score text in the space left between the slots and the right frame
		String scoreText;
		// The minus signs bind tighter than >>, so the whole free width is halved. Example:
		// scoreRight 200, xEnd 80, iconW 16, three digits of width 8, iconGap 5 gives
		// (200-80-16-24-5)>>1 = 37, so the text's right edge sits at 163.
		int scoreX = scoreRight
				- (scoreLimit - xEnd - iconW - (scoreText = new StringBuffer().append(scoreValue).append("").toString()).length() * digitWidth - iconGap >> 1);
		int iconX = drawRightAlignedText(graphics, scoreText, scoreX, baseY) - iconGap;
		if (frameImages[12] != null && iconW > 0) {
			// Anchor 40 is RIGHT|BOTTOM, so the icon ends iconGap left of the score text.
			graphics.drawImage(frameImages[12], iconX, iconY, 40);
		}

		int lifeX = pad;
		int lifeY = (pad + digitH) + pad;
		for (int life = 0; life < lifeCount; life++) {
			graphics.drawImage(frameImages[14], lifeX, lifeY, 20);
			lifeX += frameImages[14].getWidth();
		}

		for (int t = 0; t < pressOffsets.length; t++) {
			if (pressOffsets[t] > 0) {
				pressOffsets[t]--;
			}
		}

		if (bannerHidden) {
			return;
		}

		// Alert lane 1 hides the left button and lane 0 hides the right one.
		if (!alertShown || alertLane != 1) {
			drawSprite(graphics, 68, (sideMargin - firstElement(slideOffsets)) - pressOffsets[0],
					(screenHeight - pad - spriteHeights[68]) + pressOffsets[0]);
			// A drag ending in the lower-left half sends key 52 once. sideTapLocked blocks repeats
			// until sideTapReset, and sideTapSkip suppresses a single frame.
			if (isDragEndIn(0, barTop, centerX, screenHeight - barTop) && !sideTapLocked && !sideTapSkip) {
				sideTapLocked = true;
				keyAction = 52;
				hudTapped = true;
			}
		}

		if (!alertShown || alertLane != 0) {
			drawSprite(graphics, 69, (screenWidth - sideMargin) + firstElement(slideOffsets) - spriteWidths[69]
					+ pressOffsets[1], (screenHeight - pad - spriteHeights[69]) + pressOffsets[1]);
			if (isDragEndIn(centerX, barTop, centerX, screenHeight - barTop) && !sideTapLocked && !sideTapSkip) {
				sideTapLocked = true;
				keyAction = 54;
				hudTapped = true;
			}
		}

		sideTapSkip = false;
		if (sideTapReset) {
			sideTapLocked = false;
		}
	}

	private static void drawBars(Graphics graphics) {
		if (!running) {
			return;
		}

		if (inMenu) {
			return;
		}

		// Bars draw only when both offset arrays exist and neither the pulse nor the slide is
		// active.
		if (pulseOffsets != null && pulseOffsets[0] == 0) {
			if (slideOffsets != null && slideOffsets[0] == 0) {
				int barY = barCenterY;
				int step = barImage != null ? barImage.getWidth() : barSegmentWidth;
				int thick = barThickness;
				int inset = step >> 2;
				graphics.setColor(16777215);
				graphics.setClip((screenWidth - barPanelWidth) >> 1, 0, barPanelWidth, screenHeight);
				// step must be positive or this loop never ends.
				for (int x = 0; x < screenWidth; x += step) {
					if (barImage != null) {
						graphics.drawImage(barImage, x, barY - (barHeight >> 1), 6);
						graphics.drawImage(barImage, x, barY + (barHeight >> 1), 6);
					} else {
						if (thick > 2) {
							// The shorter, wider rect and the taller, narrower one leave each
							// corner one pixel cut. Example: step 16, thick 6 gives inset 4, an
							// 8x4 rect and a 6x6 rect.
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

	public static void drawBounceArrows(Graphics graphics, int centerX, int y, int width, int offset) {
		int leftX = (centerX - (width >> 1)) - spriteWidths[67];
		int leftY = y - (spriteHeights[67] >> 1);
		// A negative offset moves the left arrow up and left; a positive one moves the right arrow
		// right and up.
		if (offset < 0) {
			leftX += offset;
			leftY += offset;
		}

		drawSprite(graphics, 67, leftX, leftY);
		int rightX = centerX + (width >> 1);
		int rightY = y - (spriteHeights[66] >> 1);
		if (offset > 0) {
			rightX += offset;
			rightY -= offset;
		}

		drawSprite(graphics, 66, rightX, rightY);
	}

	private static void drawTopBanner(Graphics graphics) {
		if (isResetRequested) {
			isScoreVisible = false;
		}

		if (!isScoreVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].lineHeight();
		// Banner cycle: bounce falls by 5 per frame (a negative overshoot is clamped on the next
		// frame), then the timer counts down, then the banner slides down 5 px per frame until
		// slide passes leftLimit.
		if (leftTimer > 0 || leftBounce != 0 || leftSlide <= leftLimit) {
			if (leftBounce < 0) {
				leftBounce = 0;
			}

			if (leftBounce > 0) {
				leftBounce -= 5;
			}

			if (leftBounce == 0) {
				leftTimer--;
				if (leftTimer <= 0) {
					leftSlide += 5;
				}
			}

			// With bounce and slide at 0 the first line sits leftLimit above the bottom edge,
			// shifted down by half a line.
			int baseY = ((screenHeight - leftLimit + (lineH >> 1)) + leftBounce) + leftSlide;
			int gap = 0;
			int textW = fonts[fontByte].textWidth(labelTable[9][2]);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = baseY;
			if (buttonImages != null && buttonImages[0] != null) {
				iconW = buttonImages[0].getWidth();
				gap = 5;
				// With an icon the text and icon are centred together, with a 5 px gap between
				// them.
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawText(graphics, labelTable[9][2], textX + (iconW + gap), baseY, Graphics.LEFT | Graphics.VCENTER);

			int hintY = baseY + (lineH + leftLineGap);
			fonts[fontByte].drawText(graphics, labelTable[9][3], centerX, hintY, 3);
			if (buttonImages != null && buttonImages[0] != null) {
				int iconCenterX = iconX + (iconW >> 1);
				if (iconFrames != null && animationPhase < iconFrames.length && iconFrames[animationPhase] != null) {
					graphics.drawImage(iconFrames[animationPhase], iconCenterX, iconY, 3);
				}

				graphics.drawImage(buttonImages[0], iconCenterX, iconY, 3);
			}

		}
	}

	private static void drawBottomBanner(Graphics graphics) {
		if (isResetRequested) {
			rightTimer = 0;
			rightBounce = 0;
			// Pushing slide past the limit with timer and bounce at 0 fails all three conditions
			// below, so the banner stops at once.
			rightSlide = rightLimit + 1;
		}

		if (!isBottomVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].lineHeight();
		if (rightTimer > 0 || rightBounce != 0 || rightSlide <= rightLimit) {
			if (rightBounce < 0) {
				rightBounce = 0;
			}

			if (rightBounce > 0) {
				rightBounce -= 5;
			}

			if (rightBounce == 0) {
				rightTimer--;
				if (rightTimer <= 0) {
					rightSlide += 5;
				}
			}

			int baseY = ((screenHeight - rightLimit + (lineH >> 1)) + rightBounce) + rightSlide;
			int gap = 0;
			int textW = fonts[fontByte].textWidth(labelTable[9][0]);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = baseY;
			if (buttonImages != null && buttonImages[1] != null) {
				iconW = buttonImages[1].getWidth();
				gap = 5;
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawText(graphics, labelTable[9][0], textX + (iconW + gap), baseY, Graphics.LEFT | Graphics.VCENTER);

			int hintY = baseY + (lineH + rightLineGap);
			fonts[fontByte].drawText(graphics, labelTable[9][1], centerX, hintY, 3);
			if (buttonImages != null && buttonImages[1] != null) {
				int iconCenterX = iconX + (iconW >> 1);
				if (iconFrames != null && animationPhase < iconFrames.length && iconFrames[animationPhase] != null) {
					graphics.drawImage(iconFrames[animationPhase], iconCenterX, iconY, 3);
				}

				graphics.drawImage(buttonImages[1], iconCenterX, iconY, 3);
			}

		}
	}

	private static void drawScoreBanner(Graphics graphics) {
		if (!isScoreBannerVisible) {
			return;
		}

		if (inMenu) {
			return;
		}

		if (isFlagClear()) {
			return;
		}

		byte fontByte = bodyFontIndex;
		int lineH = fonts[fontByte].lineHeight();
		if (bottomTimer > 0 || bottomBounce != 0 || bottomSlide <= bottomLimit) {
			if (bottomBounce < 0) {
				bottomBounce = 0;
			}

			if (bottomBounce > 0) {
				bottomBounce -= 5;
			}

			if (bottomBounce == 0) {
				// changeScene fires once, on the frame the timer passes sceneChangeTime, and only
				// after the bounce has settled.
				if (bottomTimer == sceneChangeTime) {
					changeScene(10);
				}
				bottomTimer--;
				if (bottomTimer <= 0) {
					bottomSlide += 5;
				}
			}

			int baseY = ((screenHeight - bottomLimit + (lineH >> 1)) + bottomBounce) + bottomSlide;
			fonts[fontByte].drawText(graphics, labelTable[9][4], centerX, baseY, 3);

			int valueY = baseY + (lineH + bottomLineGap);
			int gap = 0;
			String scoreText = new StringBuffer().append(bestScore).append("").toString();
			int textW = fonts[fontByte].textWidth(scoreText);
			int iconW = 0;
			int textX = centerX - (textW >> 1);
			int iconX = -1;
			int iconY = valueY;
			if (buttonImages != null && buttonImages[1] != null) {
				iconW = buttonImages[1].getWidth();
				gap = 5;
				iconX = textX = centerX - ((textW + 5 + iconW) >> 1);
			}

			fonts[fontByte].drawText(graphics, scoreText, textX + (iconW + gap), valueY, Graphics.LEFT | Graphics.VCENTER);

			if (buttonImages != null && buttonImages[1] != null) {
				int cx2 = iconX + (iconW >> 1);
				if (iconFrames != null && animationPhase < iconFrames.length && iconFrames[animationPhase] != null) {
					graphics.drawImage(iconFrames[animationPhase], cx2, iconY, 3);
				}

				graphics.drawImage(buttonImages[1], cx2, iconY, 3);
			}

			return;
		}

		// Reached only once the slide-out has finished, so the banner stays off until it is
		// re-armed.
		isScoreBannerVisible = false;
	}

	public static void drawBackground(Graphics graphics, int x, int y, int w, int h, int color) {

		// The clip is left set to this rectangle for the caller.
		graphics.setClip(x, y, w, h);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
		if (backgroundImage != null) {
			graphics.drawImage(backgroundImage, 0, 0, 20);
		}

		if (detailImage != null) {
			int bottom = screenHeight;
			// Anchor 33 is HCENTER|BOTTOM, so the detail image's bottom edge sits detailHeight +
			// footerOffsetY below the screen.
			graphics.drawImage(detailImage, centerX, bottom + detailHeight + footerOffsetY, 33);
			int detailY = bottom - detailImage.getHeight();
			if (overlayImage != null) {
				graphics.drawImage(overlayImage, centerX, (detailY + overlayOffsetX) + overlayOffsetY,
						33);
			}
		}

	}

	private static void drawMenuTitle(Graphics graphics) {
		int fontH;
		if (menuTimer < 0) {
			return;
		}

		int doubleH = (fontH = fonts[fontIndex].lineHeight()) << 1;
		// The panel is 2.5 lines tall, e.g. a 12 px font gives 30 px, centred on the screen.
		int panelH = doubleH + (fontH >> 1);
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

		// The two lines meet at the panel's centre and show only while the timer is above 5.
		if (menuTimer > 5) {
			fonts[fontIndex].drawText(graphics, leftText, screenWidth >> 1, panelY + (panelH >> 1), Graphics.BOTTOM | Graphics.HCENTER);
			fonts[fontIndex].drawText(graphics, rightText, screenWidth >> 1, panelY + (panelH >> 1), Graphics.TOP | Graphics.HCENTER);
		}

		if (menuTimer > 20) {
			menuTimer = 0;
		}

	}
}

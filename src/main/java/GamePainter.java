/*
 * Static drawing helpers for the game screens. Most pictures are cut from the single atlas
 * MainCanvas.assetsImage: each rectangle row in the tables below holds source position, offset,
 * width and height in RECT_* order. drawSpriteRange draws one such row by clipping to the target
 * rectangle and blitting the whole atlas shifted into place. Entity methods read a Sprite's
 * position and state and choose a frame index into these tables. Cubes and glyphs are built from
 * one-pixel-high fill rows instead. drawPlayer and drawSpinner also write back into the sprite's
 * moves value, and drawSpinner keeps its step counters in static fields shared by every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GamePainter {

	public static TextRenderer font;

	private static final short[][] bannerFrame = { { 0, 0, 0, 0, 43, 10 } };

	public static int scrollX;
	public static int scrollY;

	public static short screenWidth;
	public static short screenHeight;

	/**
	 * Rows follow the RECT_* order. The empty rows hold no rectangle, so only the filled rows,
	 * such as the two indexed by MOVES_TEMPLATE_IMAGE and NUM_TOTAL_MOVES_IMAGE, can be drawn.
	 */
	public static final short[][] hudLayout = {
			{ 54, 20, 0, 0, 2, 5 },
			{ 98, 60, 0, 0, 30, 30 },
			{ 0, 130, 0, 0, 105, 28 },
			{ }, { }, { }, { 36, 58, 0, 0, 45, 5 }, { 65, 25, 0, 0, 18, 13 },
			{ },
			{ 64, 16, 0, 0, 7, 7 },
			{ 43, 0, 0, 0, 7, 7 }

	};

	/**
	 * Draws two nested outlines and a fill, each one pixel further in, then centres the caption
	 * horizontally at y 101. drawRect covers width+1 pixels, so the outer box spans x 41 to 134,
	 * the inner one 42 to 133 and the fill 43 to 132.
	 */
	public static void drawLabelBox(final Graphics g, String caption) {

		g.setColor(0x000000FF);
		drawBox(g, 41, 82, 93, 43);
		g.setColor(0x00FF0000);
		drawBox(g, 42, 83, 91, 41);
		g.setColor(0x00000100);
		fillBox(g, 43, 84, 90, 40);

		// Centring uses measureText, so a caption containing characters it does not know counts
		// them as spaces. For example, a width of 176 and a caption 40 wide give a start of 68.
		int start = (screenWidth - measureText(caption)) / 2;

		drawText(g, start, 101, caption);
	}

	/**
	 * Step counter, limit and direction for drawSpinner, shared by every spinner drawn.
	 */
	public static byte animStep = 0, animLimit = 0;
	public static boolean animForward = true;

	public static void drawTitle(Graphics g, int y) {
		drawSpriteRange(g, MainCanvas.assetsImage, 2, y, titleFrames, 0, 1);
	}

	public static final void drawPreview(Graphics g, int[][] board, int round,
			int level) {
		g.setColor(0x00000100);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Levels above 5 reuse the layouts of level 5; round must be a valid row index for that
		// level.
		int layoutLevel = Math.min(5, level);

		int[] cur = LevelData.layouts[layoutLevel][round];

		// Indices 12 and 13 of the layout row are passed as the colours of the left and right
		// sides.
		int w1 = cur[12], h1 = cur[13];;
		// Cell spacing of the 2x2 preview grid: 12 pixels across and 18 down per step.
		final byte CW = 12, CH = 18;

		int ofsX1 = 88;
		int ofsY1 = 25;
		int tx1, ty1;

		int ofsI = CW / 2;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// Lays the grid out as a diamond. For example, i=1 and j=0 give tx1 = 88-6+12 = 94
				// and ty1 = 25+18 = 43, so that cube is drawn at (91, 81).
				tx1 = ofsX1 - ofsI + (i - j) * CW;
				ty1 = ofsY1 + (i + j) * CH;
				drawCube(g, tx1 - 3, ty1 + 38, w1, h1, board[i][j]);
			}
		}

		// The total-moves image is centred horizontally and placed so that its bottom sits 5
		// pixels above the moves template, which touches the bottom of the screen.
		drawSpriteRange(
				g,
				MainCanvas.assetsImage,
				(MainCanvas.screenWidth - hudLayout[NUM_TOTAL_MOVES_IMAGE][RECT_WIDTH]) / 2,
				MainCanvas.screenHeight
						- hudLayout[MOVES_TEMPLATE_IMAGE][RECT_HEIGHT]
						- hudLayout[NUM_TOTAL_MOVES_IMAGE][RECT_HEIGHT] - 5,
				hudLayout, NUM_TOTAL_MOVES_IMAGE, 1
		);
		drawSpriteRange(g, MainCanvas.assetsImage,
				(MainCanvas.screenWidth - hudLayout[MOVES_TEMPLATE_IMAGE][RECT_WIDTH]) / 2,
				MainCanvas.screenHeight
						- hudLayout[MOVES_TEMPLATE_IMAGE][RECT_HEIGHT],
				hudLayout, MOVES_TEMPLATE_IMAGE, 1);

		// The x term reduces to screenWidth/2, and the y term to screenHeight minus half the
		// template height. With a height of 30 that is 15 pixels above the bottom edge.
		drawNumber(g, level + 1,
				(MainCanvas.screenWidth - hudLayout[MOVES_TEMPLATE_IMAGE][RECT_WIDTH] + hudLayout[MOVES_TEMPLATE_IMAGE][RECT_WIDTH]) / 2,
				MainCanvas.screenHeight
						- hudLayout[MOVES_TEMPLATE_IMAGE][RECT_HEIGHT]
						+ hudLayout[MOVES_TEMPLATE_IMAGE][RECT_HEIGHT] / 2);

	}

	/**
	 * Draws the digits from least significant to most significant. num must not be negative,
	 * because each digit indexes digitSprites, and 0 still draws one digit because the loop is a
	 * do-while.
	 */
	public static void drawNumber(Graphics g, int num, int x, int y) {
		int d;

		do {
			d = num % 10;
			// The shifts add up: each further digit is moved left by half its own width and up by
			// half its height. For 12, the 2 is drawn 4 left and 7 up, and the 1 is drawn 7 left
			// and 14 up from the start point.
			x -= digitSprites[d][RECT_WIDTH] / 2;
			y -= digitSprites[d][RECT_HEIGHT] / 2;

			drawSpriteRange(g, MainCanvas.assetsImage, x, y, digitSprites, d, 1);

			num /= 10;

		} while (num > 0);
	}

	public static void fillBox(final Graphics g, int x, int y, int width,
			int height) {
		g.fillRect(x, y, width, height);
	}

	public static void drawBox(final Graphics g, int x, int y, int width,
			int height) {
		g.drawRect(x, y, width, height);
	}

	/**
	 * Draws a small cube, 10 pixels wide, using the same top, left and right scheme as drawCube.
	 */
	public static void drawGlyph(final Graphics g, int x, int y, int leftClr,
			int rightClr, int topClr) {

		drawTopStroke(g, x, y, topClr);
		drawLeftStroke(g, x, y, leftClr);
		drawRightStroke(g, x, y, rightClr);
	}

	private static void drawTopStroke(final Graphics g, int x, int y, int clr) {
		byte i;
		g.setColor(clr);
		// Opens the clip to the whole screen and does not restore it, so the glyph is not cut by a
		// clip left by earlier drawing.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		// Top rows widen from 2 to 6 to 10 pixels, then two rows narrow to 6 and 2, which gives a
		// diamond 5 rows high.
		for (i = 0; i < 3; ++i)
			fillBox(g, x + 4 - i * 2, y + i, 2 + i * 4, 1);
		for (i = 0; i < 2; ++i)
			fillBox(g, x + 2 + i * 2, y + 3 + i, 6 - i * 4, 1);
	}

	private static void drawLeftStroke(final Graphics g, int x, int y, int clr) {

		byte i;

		g.setColor(clr);
		for (i = 0; i < 2; ++i)
			fillBox(g, x + i * 2, y + 3 + i, 2, 3);

		fillBox(g, x + 4, y + 5, 1, 3);
	}

	private static void drawRightStroke(final Graphics g, int x, int y, int clr) {

		byte i;

		g.setColor(clr);
		fillBox(g, x + 5, y + 5, 1, 3);

		for (i = 0; i < 2; ++i)
			fillBox(g, x + 6 + i * 2, y + 4 - i, 2, 3);
	}

	/**
	 * Draws the top face in clr and the two sides in leftClr and rightClr. The sides start at row
	 * 6, so they overlap the lower part of the top, and they are drawn after it so they cover it
	 * there.
	 */
	public static void drawCube(final Graphics g, int x, int y, int leftClr, int rightClr,
			int clr) {

		drawCubeTop(g, x, y, clr);
		drawLeftSide(g, x, y, leftClr);
		drawRightSide(g, x, y, rightClr);
	}

	/**
	 * Rows y to y+4 widen by 4 each, from 4 to 20 pixels, centred on x+12. Rows y+5 to y+10 then
	 * narrow from 24 down to 4. The result is a diamond 24 pixels wide and 11 rows high.
	 */
	public static void drawCubeTop(final Graphics g, int x, int y, int clr) {

		byte i;

		g.setColor(clr);
		for (i = 0; i < 5; ++i)
			fillBox(g, x + 10 - i * 2, y + i, 4 + i * 4, 1);

		for (i = 0; i < 6; ++i)
			fillBox(g, x + i * 2, y + 5 + i, 24 - i * 4, 1);
	}

	private static void drawLeftSide(final Graphics g, int x, int y, int clr) {

		byte i;

		g.setColor(clr);
		// Six 2-pixel columns, each 13 high, start one row lower per step. They cover x to x+11,
		// which makes the left face slant down towards the middle.
		for (i = 0; i < 6; ++i)
			fillBox(g, x + i * 2, y + 6 + i, 2, 13);
	}

	private static void drawRightSide(final Graphics g, int x, int y, int clr) {

		byte i;

		g.setColor(clr);
		// Mirrors drawLeftSide over x+12 to x+23, so together the two sides span the full 24-pixel
		// width of the top.
		for (i = 0; i < 6; ++i)
			fillBox(g, x + 22 - i * 2, y + 6 + i, 2, 13);
	}

	/**
	 * The frame pair comes from getDx: frame 2*dx+1 or 2*dx, so playerFrames, with 8 entries, covers
	 * dx from 0 to 3. When cell 0 is zero, a moves value of 0 becomes 2 and 1 becomes 0, so after
	 * a landing the even frame shows once more and then the odd frame stays: 2 keeps the odd
	 * frame and is left unchanged. A non-zero cell always picks the even frame and sets moves to
	 * 1.
	 */
	public static void drawPlayer(final Graphics g, final Sprite it) {

		if (!it.isAlive())
			return;

		int facing = it.getDx();
		int moves = it.getMoves();
		int[] cells = it.getCells();
		int x = it.getX() + 1, y = it.getY() + 1;

		int frame = facing * 2 + 1;

		if (cells[0] == 0) {
			if (moves == 0) {
				it.setMoves(2);

			} else if (moves == 1) {
				frame--;
				it.setMoves(0);
			}

		} else {
			frame--;
			it.setMoves(1);
		}

		drawSpriteFrame(g, MainCanvas.assetsImage, x, y, playerFrames, frame);
	}

	public static final byte EMPTY_TILE_FRAME = 0;
	public static final byte LEFT_TILE_FRAME = 1;
	public static final byte RIGHT_TILE_FRAME = 2;
	public static final byte EXIT_TILE_FRAME = 3;
	public static final byte GAME_OVER_FRAME = 4;

	public static void drawCreature(Graphics g, int type, Sprite creature) {
		if (!creature.isAlive())
			return;

		// Dispatches on the kind, getDy. 0 and any value outside 1 to 8 draw nothing.
		switch (creature.getDy()) {
			case GameController.BALL:
				drawBall(g, type, creature);
				break;
			case GameController.SNAKE:
				drawSnake(g, type, creature, true);
				break;
			case GameController.GREEN_BALL:
				drawGreenBall(g, type, creature);
				break;
			case GameController.SLICK:
				drawSlick(g, type, creature);
				break;
			case GameController.SAM:
				drawSam(g, type, creature);
				break;
			case GameController.CRAWLER_LEFT:
				drawCrawlerLeft(g, type, creature);
				break;
			case GameController.CRAWLER_RIGHT:
				drawCrawlerRight(g, type, creature);
				break;
			case GameController.SNAKE_BALL:
				drawSnake(g, type, creature, false);
				break;
		}
	}

	public static void drawSpinner(Graphics g, int time, Sprite wheel) {
		int x = wheel.getX();
		int y = wheel.getY();

		// fr is the frame drawn. In the forward branch it equals the updated moves value, and
		// after a wrap both become 0.
		int fr = wheel.getMoves() + 1;
		// deaths is used as the frame count, so moves cycles from 0 up to this value and then back
		// to 0.
		int frames = wheel.getDeaths();

		// Example with animLimit 2, frames 3 and moves 0: the first two calls advance moves to 1
		// and 2 and draw those frames. The next two count animStep back down and keep drawing 2.
		// The fifth call wraps moves and draws 0. With animLimit 0, animStep never leaves 0, so
		// moves+1 is drawn each time.
		if (animStep >= animLimit || !animForward) {
			if (animStep > 0) {
				animForward = false;
				fr--;
				animStep--;
			}
			if (animStep == 0) {
				animForward = true;
			}
		} else {
			animStep++;
			if (time != -1) {
				if (fr < frames) {
					wheel.setMoves(wheel.getMoves() + 1);
				} else {
					wheel.setMoves(0);
					fr = 0;
				}
			} else {
				// When time is -1 the step still counts, but moves is not advanced, and the
				// current moves frame is shown.
				fr--;
			}
		}

		drawSpriteFrame(g, MainCanvas.assetsImage, x, y, wheelFrames, fr);
	}

	public static final byte WALKER_LEFT = 0;
	public static final byte WALKER_RIGHT = 1;

	/**
	 * cells[0] picks between the two walkFrames frames. Each frame has two rectangles, offset by
	 * one pixel in x and in y, drawn 2 right and 8 down from the sprite.
	 */
	private static void drawBall(Graphics g, int type, Sprite w) {
		int x = w.getX();
		int y = w.getY();

		int dir = WALKER_LEFT;
		if (w.getCells()[0] != 0) dir = WALKER_RIGHT;

		drawSpriteFrame(g, MainCanvas.assetsImage, x + 2, y + 8, walkFrames, dir);
	}

	public static final byte HAND_OPEN = 0;
	public static final byte HAND_GRAB_CLOSED = 1;

	private static void drawGreenBall(Graphics g, int type, Sprite h) {
		int x = h.getX();
		int y = h.getY();

		int dir = HAND_OPEN;
		if (h.getCells()[0] != 0) dir = HAND_GRAB_CLOSED;

		drawSpriteFrame(g, MainCanvas.assetsImage, x + 2, y + 8, handFrames, dir);
	}

	private static void drawSnake(Graphics g, int type, Sprite p,
			boolean outOfBall) {
		int x = p.getX();
		int y = p.getY();

		int[] bl = p.getCells();
		int dir = EMPTY_TILE_FRAME;

		// The in-ball form uses the first two snakeFrames rows, which are the walker indices, and
		// is drawn 6 pixels lower.
		if (!outOfBall) {
			dir = WALKER_LEFT;
			y += 6;
			if (bl[0] != 0) dir = WALKER_RIGHT;
		} else {
			// Snake frames start at 2 and use two per dx: 2*dx is standing and 2*dx+1 is
			// the raised pose, drawn 6 pixels higher. snakeFrames has 10 rows, so dx can range
			// from 0 to 3.
			dir = 2 + p.getDx() * 2;
			if (bl[0] != 0) {
				dir++;
				y -= 6;
			}
		}
		drawSpriteRange(g, MainCanvas.assetsImage, x, y, snakeFrames, dir, 1);
	}

	private static void drawCrawlerLeft(Graphics g, int type, Sprite k) {
		int x = k.getX();
		int y = k.getY();

		// dx indexes keyFrames directly, so it must be between 0 and 2. The slot for 1 is empty,
		// so that dx draws nothing.
		int dir = k.getDx();
		drawSpriteFrame(g, MainCanvas.assetsImage, x, y - 1, keyFrames, dir);
	}

	private static void drawCrawlerRight(Graphics g, int type, Sprite a) {
		int x = a.getX();
		int y = a.getY();

		// arrowFrames has 4 slots and only 1 and 3 hold a rectangle, so dx 0 and 2 draw nothing.
		int dir = a.getDx();
		drawSpriteFrame(g, MainCanvas.assetsImage, x, y - 1, arrowFrames, dir);
	}

	private static void drawSlick(Graphics g, int type, Sprite f) {
		int x = f.getX();
		int y = f.getY();

		int df = EMPTY_TILE_FRAME;
		// Only dx 2 selects the second frame; every other value shows the first. The same rule
		// applies in drawSam.
		if (f.getDx() == 2) df = LEFT_TILE_FRAME;
		drawSpriteFrame(g, MainCanvas.assetsImage, x + 1, y + 1, faceFrames, df);
	}

	private static void drawSam(Graphics g, int type, Sprite b) {
		int x = b.getX();
		int y = b.getY();

		int df = EMPTY_TILE_FRAME;
		if (b.getDx() == 2) df = LEFT_TILE_FRAME;

		drawSpriteFrame(g, MainCanvas.assetsImage, x + 1, y + 1, bodyFrames, df);
	}

	/**
	 * Draws both rows of bonusFrames. The second row has zero size, so its clip is empty and it
	 * adds nothing to the picture.
	 */
	public static void drawBonus(Graphics g, Sprite b) {
		drawSprites(
				g,
				MainCanvas.assetsImage,
				b.getX() + 8,
				b.getY() - 18,
				bonusFrames,
				bonusFrames.length
		);
	}

	public static final void drawEmpty(Graphics g, int mode) {
	}

	public static final void drawRestartMenu(Graphics g, int curAction) {
		// Redraws the saved board image first, so the popup appears over the last game frame.
		g.drawImage(BoardView.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Division binds before addition, so this adds 10 pixels to the text width.
		int popupWidth = TextRenderer.measureBigText("RESTART") + 20 / 2;
		int popupHeight = 37;
		int popupX = (MainCanvas.screenWidth - popupWidth) / 2;
		int popupY = (MainCanvas.screenHeight - popupHeight) / 2;

		MainCanvas.drawBigRect(
				g,
				popupX,
				popupY,
				popupWidth,
				popupHeight
		);

		/* ===== RESTART ===== */
		boolean restartSelected = (curAction == 0);
		// Each line is centred within the popup on its own measured width; curAction 0 highlights
		// the first line, 1 the second, and any other value highlights neither.
		int restartTextX = popupX + (popupWidth - TextRenderer
				.measureBigText("RESTART")) / 2;
		int restartTextY = popupY + 4;

		TextRenderer.drawBigText(
				g,
				restartTextX,
				restartTextY,
				restartSelected,
				"Restart"
		);

		/* ===== EXIT ===== */
		boolean exitSelected = (curAction == 1);
		int exitTextX = popupX + (popupWidth - TextRenderer.measureBigText(
				"EXIT")) / 2;
		int exitTextY = popupY + 14 + 4;

		TextRenderer.drawBigText(
				g,
				exitTextX,
				exitTextY,
				exitSelected,
				"EXIT"
		);
	}

	public static final void drawSelector(Graphics g, int index) {
		// index must be 0 to 4, matching the five selectorFrames rows, all drawn at the same
		// point.
		drawSpriteRange(g, MainCanvas.assetsImage, 22, 67, selectorFrames, index, 1);
	}

	public static final void drawGameOver(Graphics g, boolean allLevels) {

		final int PADDING = 10;
		int height = 11;

		int boxX = PADDING;
		// Example: a screen height of 208 gives boxY = 197/2 - 10 = 88, and a box 21 pixels high.
		int boxY = (MainCanvas.screenHeight - height) / 2 - 10;
		int boxW = MainCanvas.screenWidth - PADDING * 2;
		int boxH = height + 10;
		MainCanvas.drawBigRect(g, boxX, boxY, boxW, boxH);

		// The extra -4 moves the centred text 2 pixels to the left.
		int msgX = boxX + (boxW - TextRenderer.measureBigText("GAME OVER") - 4) / 2;
		int msgY = boxY + 5;

		TextRenderer.drawBigText(g, msgX, msgY, false, "GAME OVER");
	}

	/**
	 * Maps letters of either case to 0 to 25 and '&' to 26, which matches the 27 rows of
	 * fontGlyphs. Space and any other character return -1.
	 */
	private static final int glyphIndex(char ch) {
		if (ch == ' ')
			return -1;
		if (ch >= 'A' && ch <= 'Z')
			return ch - 'A';
		if (ch >= 'a' && ch <= 'z')
			return ch - 'a';
		if (ch == '&')
			return 26;
		return -1;
	}

	public static void drawText(Graphics g, int x, int y, String text) {
		TextRenderer.drawSmallText(g, x, y, text);
	}

	/**
	 * Unknown characters count as a 7-pixel space. For example, "AB" gives 6+7 = 13, and null or
	 * empty text gives 0.
	 */
	public static int measureText(String text) {
		int totalWidth = 0;

		final int SPACE_WIDTH = 7;

		if (text == null || text.length() <= 0) {
			return 0;
		}

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int glyph = glyphIndex(ch);

			if (glyph == -1) {
				totalWidth += SPACE_WIDTH;
			} else {
				totalWidth += fontGlyphs[glyph][RECT_WIDTH];
			}
		}

		return totalWidth;
	}

	public static void drawLives(Graphics g, int count) {
		// Icons are stacked downwards 12 pixels apart from (6, 68), both shifted by the scroll
		// offsets. A count of zero or less draws nothing.
		int x = 6 - scrollX;
		int y = 68 - scrollY;
		int delta = 12;

		for (int i = 0; i < count; i++) {
			drawSprites(g, MainCanvas.assetsImage, x, y - 1, bulletFrames, 1);
			y += delta;
		}

	}

	public static void drawSpriteFrame(final Graphics g, final Image gfx,
			int x,
			int y, final short[][][] rects, int frame) {

		if (gfx == null)
			return;

		// Draws every rectangle of the frame. An empty frame draws nothing, but the clip is still
		// saved and restored.
		drawSpriteRange(g, gfx, x, y, rects[frame], 0, rects[frame].length);
	}

	/**
	 * The caller's clip is saved first and restored at the end. Each rectangle replaces the clip
	 * rather than narrowing it, so pieces can appear outside the caller's clip. from+amount must
	 * not run past the end of rects.
	 */
	public static void drawSpriteRange(final Graphics g, final Image gfx,
			int x,
			int y, final short[][] rects, int from, int amount) {

		int ofsX, ofsY, srcX = 0, srcY = 0;
		int startClipX, startClipY, startClipW, startClipH;

		if (gfx == null)
			return;

		startClipX = g.getClipX();
		startClipY = g.getClipY();
		startClipW = g.getClipWidth();
		startClipH = g.getClipHeight();

		for (int i = 0; i < amount; ++i) {
			srcX = rects[from + i][RECT_OFS_X];
			srcY = rects[from + i][RECT_OFS_Y];

			ofsX = x + rects[from + i][RECT_DELTA_X];

			ofsY = y + rects[from + i][RECT_DELTA_Y];

			g.setClip(ofsX, ofsY, rects[from + i][RECT_WIDTH],
					rects[from + i][RECT_HEIGHT]);

			// Shifting the atlas by the source position places that source corner at the target.
			// For example, the digit-1 row (99, 0, width 6) drawn at (50, 20) clips to 6x14 at
			// (50, 20) and draws the image at (-49, 20).
			g.drawImage(gfx, ofsX - srcX, ofsY - srcY,
					Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(startClipX, startClipY, startClipW, startClipH);
	}

	public static void drawSprites(Graphics g, Image gfx, int x, int y,
			short[][] rects, int amount) {
		drawSpriteRange(g, gfx, x, y, rects, 0, amount);
	}

	/**
	 * Indexed by dx in drawCrawlerRight; the empty slots hold no rectangle.
	 */
	private static final short[][][] arrowFrames = {
			{ }, { { 55, 19, 0, 0, 18, 20 }, }, { },
			{ { 75, 19, 0, 0, 19, 20 } }

	};

	public static final byte RECT_OFS_X = 0;
	public static final byte RECT_OFS_Y = 1;
	public static final byte RECT_DELTA_X = 2;
	public static final byte RECT_DELTA_Y = 3;
	public static final byte RECT_WIDTH = 4;
	public static final byte RECT_HEIGHT = 5;

	/**
	 * One row per glyphIndex result, 0 to 26. The widths here are the ones measureText adds up.
	 */
	private static final short[][] fontGlyphs = {
			{ 0, 10, 0, 0, 6, 5 },
			{ 6, 10, 0, 0, 7, 5 },
			{ 13, 10, 0, 0, 7, 5 },
			{ 20, 10, 0, 0, 7, 5 },
			{ 27, 10, 0, 0, 6, 5 },
			{ 33, 10, 0, 0, 7, 5 },
			{ 40, 10, 0, 0, 6, 5 },
			{ 46, 10, 0, 0, 6, 5 },
			{ 0, 15, 0, 0, 5, 5 },
			{ 5, 15, 0, 0, 7, 5 },
			{ 12, 15, 0, 0, 7, 5 },
			{ 19, 15, 0, 0, 6, 5 },
			{ 25, 15, 0, 0, 7, 5 },
			{ 32, 15, 0, 0, 7, 5 },
			{ 39, 15, 0, 0, 7, 5 },
			{ 46, 15, 0, 0, 7, 5 },
			{ 0, 20, 0, 0, 7, 5 },
			{ 7, 20, 0, 0, 7, 5 },
			{ 14, 20, 0, 0, 6, 5 },
			{ 20, 20, 0, 0, 7, 5 },
			{ 27, 20, 0, 0, 6, 5 },
			{ 33, 20, 0, 0, 7, 5 },
			{ 40, 20, 0, 0, 7, 5 },
			{ 47, 20, 0, 0, 7, 5 },
			{ 0, 25, 0, 0, 6, 5 },
			{ 6, 25, 0, 0, 6, 5 },
			{ 12, 25, 0, 0, 6, 5 }
	};

	/**
	 * Row n is the digit n; heights are mostly 14, with 13 and 15 for two digits.
	 */
	private static final short[][] digitSprites = {
			{ 118, 30, 0, 0, 10, 14 },
			{ 99, 0, 0, 0, 6, 14 },
			{ 107, 0, 0, 0, 9, 14 },
			{ 98, 15, 0, 0, 9, 14 },
			{ 108, 15, 0, 0, 9, 13 },
			{ 108, 29, 0, 0, 9, 14 },
			{ 119, 0, 0, 0, 9, 14 },
			{ 107, 44, 0, 0, 9, 15 },
			{ 118, 15, 0, 0, 10, 14 },
			{ 118, 44, 0, 0, 10, 14 }
	};

	private static final short[][] selectorFrames = {
			{ 0, 172, 0, 0, 14, 17 },
			{ 14, 172, 0, 0, 14, 17 },
			{ 28, 172, 0, 0, 14, 17 },
			{ 42, 172, 0, 0, 14, 17 },
			{ 56, 172, 0, 0, 14, 17 },
	};

	/**
	 * Rows 0 and 1 are the in-ball form, and rows 2 to 9 are the standing and raised pairs
	 * selected by dx.
	 */
	private static final short[][] snakeFrames = {
			{ 56, 88, 0, 0, 12, 9 },
			{ 68, 89, 0, 0, 9, 10 },
			{ 93, 36, 0, 0, 14, 22 },
			{ 98, 159, 0, 0, 14, 29 },
			{ 0, 85, 0, 0, 15, 22 },
			{ 113, 159, 0, 0, 14, 29 },
			{ 29, 105, 0, 0, 16, 21 },
			{ 81, 58, 0, 0, 16, 30 },
			{ 0, 108, 0, 0, 15, 21 }, { 66, 58, 0, 0, 16, 30 }
	};

	private static final short[][][] keyFrames = {
			{ { 57, 41, 0, 0, 18, 17 } },
			{ },
			{ { 76, 41, 0, 0, 17, 17 } },

	};

	/**
	 * The second row has zero size, so drawing it changes nothing on screen.
	 */
	private static final short[][] bonusFrames = {
			{ 47, 102, 0, 0, 58, 22 }, { 0, 0, 0, 0, 0, 0 },

	};

	private static final short[][][] faceFrames = {
			{ { 16, 104, 0, 0, 14, 19 } },
			{ { 105, 139, 0, 0, 14, 19 } },

	};

	private static final short[][][] bodyFrames = {
			{ { 106, 120, 0, 0, 13, 18 } },
			{ { 0, 65, 0, 0, 13, 18 } },

	};

	public static final short[][] titleFrames = {
			{ 0, 0, 0, 0, 81, 18 },

	};

	private static final short[][] bulletFrames = {
			{ 27, 92, 0, 0, 11, 12 }
	};

	/**
	 * Row indices into hudLayout used by drawPreview.
	 */
	public static final byte MOVES_TEMPLATE_IMAGE = 1;
	public static final byte NUM_TOTAL_MOVES_IMAGE = 2;

	/**
	 * Each frame draws two overlapping rectangles, one shifted 1 pixel right and one 1 pixel down.
	 */
	private static final short[][][] handFrames = {
			{
					{ 87, 89, 1, 0, 6, 5 }, { 87, 89, 0, 1, 8, 6 },
			},
			{ { 95, 90, 1, 0, 6, 6 }, { 95, 90, 0, 1, 8, 4 }, },

	};

	private static final short[][][] walkFrames = {
			{
					{ 77, 89, 1, 0, 8, 6 }, { 77, 89, 0, 1, 9, 6 },
			},
			{ { 38, 93, 1, 0, 7, 9 }, { 38, 93, 0, 0, 8, 9 } },

	};

	/**
	 * Four spinner frames, each drawing the same rectangle twice. fr in drawSpinner must stay
	 * within 0 to 3.
	 */
	private static final short[][][] wheelFrames = {
			{
					{ 0, 19, 0, 0, 17, 11 }, { 0, 19, 0, 0, 17, 11 },
			},
			{ { 0, 30, 0, 0, 17, 11 }, { 0, 30, 0, 0, 17, 11 }, },
			{ { 0, 52, 0, 0, 17, 11 }, { 0, 52, 0, 0, 17, 11 }, },
			{ { 0, 41, 0, 0, 17, 11 }, { 0, 41, 0, 0, 17, 11 } },

	};

	/**
	 * Eight frames, an even and odd pair for each dx from 0 to 3, chosen by drawPlayer.
	 */
	private static final short[][][] playerFrames = {
			{ { 18, 18, 0, 0, 18, 19 } }, { { 18, 37, 0, 0, 18, 18 } },
			{ { 35, 18, 0, 0, 18, 19 } }, { { 35, 37, 0, 0, 18, 18 } },
			{ { 17, 56, 0, 0, 19, 18 } }, { { 17, 74, 0, 0, 19, 18 } },
			{ { 35, 56, 0, 0, 19, 18 } }, { { 35, 74, 0, 0, 19, 18 } },

	};

}

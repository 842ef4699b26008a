/*
 * Draws a triangular board of cubes in seven rows, a colour preview with arrows, and score, round
 * and level text into one off-screen image that paint copies to the screen. drawBoard redraws the
 * whole picture when the dirty flag is set. updateTile, setSelected, setScore, setLevel and
 * setRound repaint only their own region of that image in place. toggleFlash swaps between the two
 * palette colours from setPalette and repaints every cell top with the new colour.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardView {
  private int width;
  
  private int height;
  
  private int score;
  
  private int level;
  
  private int round;
  
  private int colorA;
  
  private int colorB;
  
  private int shadow;
  
  private int highlight;
  
  private int[][] tiles;
  
  /**
   * Set by the constructor and setPalette and cleared after a full redraw, so paint redraws
   * everything only when one of these has run since the last full redraw.
   */
  private boolean dirty;
  
  private int selected;
  
  private int startIndex;
  
  private int flashColor;
  
  private Graphics bufferGraphics;
  
  /**
   * Static and replaced by each constructor, while bufferGraphics stays tied to the image that
   * instance created; paint copies whichever image was created last.
   */
  public static Image buffer;
  
  public static int backgroundColor;
  
  /**
   * Each row is {x, y, width, height} of a sprite in MainCanvas.assetsImage. drawBoard uses x and
   * y as the source offset and width and height as the clip.
   */
  public int[][] arrowRects = new int[][] { { 85, 0, 8, 8 }, { 85, 8, 8, 8 } };

  
  public BoardView(Graphics g, int w, int h, int lives,
      int score, int level, int round, int bgColor, int[][] boardTiles) {
    this.dirty = true;
    backgroundColor = bgColor;
    this.startIndex = lives;
    this.selected = lives;
    this.width = w;
    this.height = h;
    this.score = score;
    this.level = level;
    this.round = round;
    buffer = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
    this.bufferGraphics = buffer.getGraphics();
    this.tiles = boardTiles;
  }
  
  public int getScore() {
    return this.score;
  }
  
  public int getFlashColor() {
    return this.flashColor;
  }
  
  public void refresh() {
    renderBoard();
  }
  
  /**
   * Stores the colour, then repeats drawBoard's walk over cell positions to find the pixel origin
   * of (row, col) and redraws only that cube's top in the buffer. If no cell of the triangle
   * matches, such as col greater than row, the array is still written but nothing is drawn.
   */
  public void updateTile(int row, int col, int color) {
    this.tiles[row][col] = color;
    int tileW = 24;
    int tileH = 18;
    int halfW = tileW / 2;
    // Starts one tile left of the first cell so the first increment lands on it: 88 - 12 - 24 =
    // 52, then 76 for cell (0,0).
    int baseX = 88 - halfW - tileW;
    int baseY = 63;
    int pos_col = 1;
    // walk the triangular board row by row until the target cell is reached
    for (int r = 1; r <= 7; r++) {
      for (; pos_col <= r; pos_col++) {
        baseX += tileW;
        if (row == r - 1 && col == pos_col - 1) {
          bufferGraphics.setClip(0, 0, MainCanvas.screenWidth,
              MainCanvas.screenHeight);
          GamePainter.drawCubeTop(bufferGraphics, baseX, baseY, color);
          return;
        }
      }
      // halfW grows by one tile each row, so the step back grows with the row length and each row
      // begins 12 pixels left of the one before: row starts run 76, 64, 52, 40 at y 63, 81, 99,
      // 117.
      baseX -= halfW += tileW;
      baseY += tileH;
      pos_col = 1;
    }
  }
  
  public void setSelected(int index) {
    // Negative indexes are ignored. An 11 by 12 box is filled at the row for this index, 12 pixels
    // per index and shifted by the scroll, before drawLives draws with the new selection.
    if (index >= 0) {
      this.selected = index;
      this.bufferGraphics.setClip(0, 0, MainCanvas.screenWidth,
          MainCanvas.screenHeight);
      this.bufferGraphics.setColor(256);

      GamePainter.fillBox(this.bufferGraphics, 6 - GamePainter.scrollX,
          68 + index * 12 - GamePainter.scrollY - 1, 11, 12);

      GamePainter.drawLives(this.bufferGraphics, this.selected);
    }
  }
  
  public void setScore(int newScore) {
    this.score = newScore;
    this.bufferGraphics.setColor(256);
    // The clip and fill start at the right edge minus the width of the text "500000" and 2 pixels,
    // so they cover the score area whatever the current score's length. The new score is then
    // drawn right-aligned with a 2 pixel margin at y 0.
    this.bufferGraphics.setClip(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(500000))
        - 2, 0, TextRenderer
        .measureSmallText(String.valueOf(this.score)) + 80, 13);
    this.bufferGraphics.setColor(0);
    this.bufferGraphics.fillRect(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String
        .valueOf(500000))
        - 2, 0, TextRenderer
        .measureSmallText(String.valueOf(this.score)) + 80, 13);
    
    TextRenderer.drawSmallText(this.bufferGraphics, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(
        String.valueOf(this.score)) - 2, 0,
        String.valueOf(this.score));
    this.bufferGraphics.setColor(256);
  }
  
  /**
   * Clears a strip 11 pixels high at y 26 and redraws the label and the number, shown one-based:
   * level 0 is drawn as "1". The label sits left of the number by the width of "Level ", so the
   * two form one right-aligned line.
   */
  public void setLevel(int level) {
    this.level = level;
    this.bufferGraphics.setColor(256);
    this.bufferGraphics.setClip(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.level +
            1))
        - 2
        - TextRenderer.measureSmallText("Level ") - 15, 26, TextRenderer
        .measureSmallText("Level " + String.valueOf(this.level + 1)) +
        40, 11);
    this.bufferGraphics.setColor(0);
    this.bufferGraphics.fillRect(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.level +
        1))
        - 2
        - TextRenderer.measureSmallText("Level ") - 15, 26, TextRenderer
        .measureSmallText("Level " + String.valueOf(this.level + 1)) +
        40, 11);
    
    TextRenderer.drawSmallText(this.bufferGraphics, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.level +
        1))
        - 2
        - TextRenderer.measureSmallText("Level "), 26, "Level");
    

    TextRenderer.drawSmallText(this.bufferGraphics, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.level +
        1))
        - 2, 26, String.valueOf(this.level + 1));
  }
  
  /**
   * Works like setLevel, but for the round line at y 14.
   */
  public void setRound(int round) {
    this.round = round;
    this.bufferGraphics.setColor(256);
    this.bufferGraphics.setClip(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.round +
            1))
        - 2
        - TextRenderer.measureSmallText("Round ") - 15, 14, TextRenderer
        .measureSmallText("Round " + String.valueOf(this.round + 1)) +
        40, 11);
    
    this.bufferGraphics.setColor(0);
    this.bufferGraphics.fillRect(MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String
        .valueOf(this.round + 1))
        - 2
        - TextRenderer.measureSmallText("Round ") - 15, 14, TextRenderer
        .measureSmallText("Round " + String.valueOf(this.round + 1)) +
        40, 11);
    
    TextRenderer.drawSmallText(this.bufferGraphics, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.round +
        1))
        - 2
        - TextRenderer.measureSmallText("Round "), 14, "Round");
    
    TextRenderer.drawSmallText(this.bufferGraphics, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.round +
        1))
        - 2, 14, String.valueOf(this.round + 1));
  }
  
  public void toggleFlash() {
    // If flashColor equals neither colour, as when it still holds its initial 0, colorA is chosen.
    if (flashColor == colorA) {
      flashColor = colorB;
    } else {
      flashColor = colorA;
    }
    int pos_col = 0;
    // Each of the 28 cells (1 + 2 + ... + 7) goes through updateTile, and each call walks the
    // triangle again to find its position.
    for (int r = 0; r < 7; r++) {
      for (; pos_col <= r; pos_col++) {
        updateTile(r, pos_col, flashColor);
      }
      pos_col = 0;
    }
  }
  
  public void setPalette(int col1, int col2, int shd, int hghl) {
    this.colorB = col2;
    this.colorA = col1;
    this.shadow = shd;
    this.highlight = hghl;
    // New colours appear only on the next full redraw, which paint runs because of this flag.
    this.dirty = true;
  }
  
  public void paint(Graphics g) {
    if (this.dirty) {
      renderBoard();
    }
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }
  
  private void renderBoard() {
    drawBoard(this.bufferGraphics, backgroundColor);
    this.dirty = false;
  }
  
  public void drawBoard(Graphics g, int color) {
    // Widens the clip again so the background and the tiles are not cut by a clip left by an
    // earlier partial update.
    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    g.setColor(color);
    g.fillRect(0, 0, this.width, this.height);
    
    int tileW = 24;
    int tileH = 18;
    int halfW = tileW / 2;
    int baseX = 88 - halfW - tileW;
    int baseY = 63;
    int pos_col = 1;
    // Row r (1 to 7) has r cells, read from tiles[r - 1][0] to tiles[r - 1][r - 1]. The position
    // walk is the same as in updateTile.
    for (int r = 1; r <= 7; r++) {
      for (; pos_col <= r; pos_col++) {
        baseX += tileW;
        int colorVal = this.tiles[r - 1][pos_col - 1];

        GamePainter.drawCube(g, baseX, baseY, this.shadow,
            this.highlight, colorVal);
      }
      baseX -= halfW += tileW;
      baseY += tileH;
      pos_col = 1;
    }

    int tilePreviewY = 38;
    GamePainter.drawGlyph(g, 24 - GamePainter.scrollX, tilePreviewY,
        this.shadow, this.highlight, this.colorB);

    // Draws two copies of each arrow sprite. The arrowRects[1] sprite goes 12 and 24 pixels left
    // of the preview (width 8 plus a 4 pixel gap), and the arrowRects[0] sprite goes 13 and 25
    // pixels right of it.
    for (byte i = 1; i < 3; i++) {
      // Clipping to the sprite's size and drawing the whole sheet shifted back by the sprite's
      // source offset shows only that sprite.
      g.setClip(24 - GamePainter.scrollX - i * (this.arrowRects[1][2] + 4),
          tilePreviewY, this.arrowRects[1][2], this.arrowRects[1][3]);
      
      g.drawImage(MainCanvas.assetsImage, 24 - GamePainter.scrollX - i *
          (this.arrowRects[1][2] + 4) -
          this.arrowRects[1][0],
          tilePreviewY - this.arrowRects[1][1], 0);
      
      g.setClip(24 - GamePainter.scrollX + 13 + (i - 1) * (this.arrowRects[0][2] + 4), tilePreviewY,
          this.arrowRects[0][2], this.arrowRects[0][3]);

      g.drawImage(MainCanvas.assetsImage, 24 - GamePainter.scrollX + 13 + (i -
          1) * (this.arrowRects[0][2] + 4) - this.arrowRects[0][0], tilePreviewY -
          this.arrowRects[0][1], 0);
    }

    // Header lines are right-aligned 2 pixels from the screen edge: score at y 0, round at y 14,
    // level at y 26.
    TextRenderer.drawSmallText(g, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.score)) - 2,
        0,
        String.valueOf(this.score));
    TextRenderer.drawSmallText(g, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(
        "Round " + String.valueOf(this.round + 1))
            - 2, 14,
        "Round");

    TextRenderer.drawSmallText(g, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.round + 1)) -
        2, 14, String.valueOf(this.round + 1));
    TextRenderer.drawSmallText(g, MainCanvas.screenWidth -
        TextRenderer.measureSmallText("Level " + String.valueOf(this.level + 1)) - 2, 26,
        "Level");

    TextRenderer.drawSmallText(g, MainCanvas.screenWidth -
        TextRenderer.measureSmallText(String.valueOf(this.level +
            1))
        - 2, 26, String.valueOf(this.level + 1));
    TextRenderer.drawSmallText(g, 0, 26, "Change to:");

    GamePainter.drawLives(g, this.selected);
    GamePainter.drawTitle(g, 24 - GamePainter.titleFrames[0][5]);
  }
}

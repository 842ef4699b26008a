/*
 * Lays out and draws text from two bitmap font images by clipping the Graphics to one glyph cell
 * at a time, then restoring the caller's clip. loadResources must run first: it builds per-row x
 * offsets from the width tables, allocates lines and loads both images. wrapText fills the shared
 * lines and lineCount with glyph-index lines that drawSmallText draws directly. charToIndex maps
 * characters to small-font indices, and the measure methods sum the same widths the draw methods
 * advance by.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * TextRenderer
 * 
 * Word-wrapper and bitmap font renderer.
 */

public class TextRenderer {

	public static byte[] smallCharWidths = { 8, 2, 3, 5, 3, 8, 3, 10, 9, 10, 6,
			7, 8, 6, 7, 8, 7, 8, 8, 8, 10, 9, 8, 9, 8, 9, 6, 8, 9, 8, 7, 10, 7, 12, 8, 10, 9, 9, 9, 7, 7, 9, 7, 6, 9 },
			bigCharWidths = { 10, 11, 10, 11, 10, 10, 12, 9, 9, 11, 9, 9, 12, 10, 13, 9, 13, 11, 10, 10, 9, 8, 11, 9, 8,
					11, 10, 11, 10, 11, 10, 10, 12, 9, 9, 11, 9, 9, 12, 10, 13, 9, 13, 11, 10, 10, 9, 8, 11, 9, 8, 11 },
			smallCharOffsets, bigCharOffsets;

	public static Image smallFont, bigFont;

	public static int lineCount;

	public static byte[][] lines;

	public static byte[] charBuffer;

	public static void loadResources() {
		lines = new byte[200][];
		smallCharOffsets = new byte[3 * 15];
		byte offset = 0;
		// Offsets are running width sums that restart at 0 at the start of each row. With 15
		// glyphs per row, the offset of index 16 equals the width of index 15.
		for (int i = 0; i < smallCharOffsets.length; i++) {
			if ((i % 15) > 0)
				offset += smallCharWidths[i - 1];
			else
				offset = 0;
			smallCharOffsets[i] = offset;
		}
		bigCharOffsets = new byte[4 * 13];
		offset = 0;
		for (int i = 0; i < bigCharOffsets.length; i++) {
			if ((i % 13) > 0)
				offset += bigCharWidths[i - 1];
			else
				offset = 0;
			bigCharOffsets[i] = offset;
		}
		// A failed load is ignored and leaves the fonts null.
		try {
			smallFont = Image.createImage("/font_small.png");
			bigFont = Image.createImage("/font_big.png");
		} catch (Exception e) {
		}
	}

	/*
	 * Splits the text into lines. Each line starts with its x position, followed by
	 * the glyph indices. '/' starts an escape: /n breaks the line, /p breaks it and
	 * adds an empty line, /t indents, // is a literal slash.
	 */
	public static void wrapText(String string, int x, int x2, byte align, int firstLineOffset) {
		try {
			lineCount = 0;
			int length = string.length(), width = 0, spaceIndex = -1, charCount = 0, j, col;
			boolean newLine = false, lineBreak = false, tab = false;
			byte[] chars = new byte[200];
			for (int i = 0; i < length; i++) {
				int c;
				// A '/' is skipped and sets newLine, and a second '/' clears it and is drawn as a
				// slash. An escaped 'n' or 'p' is not drawn, while any other escaped character is
				// drawn normally.
				if ((c = string.charAt(i)) == '/') {
					if (!newLine) {
						newLine = true;
						continue;
					} else
						newLine = false;
				}
				if (newLine) {
					newLine = false;
					switch (c) {
					case 'n':
					case 'p':
						lineBreak = true;
						break;
					case 't':
						// Only left-aligned text indents. The offset counts toward width now and
						// shifts x when the line is emitted.
						if (align == 0) {
							width += firstLineOffset;
							tab = true;
						}
						continue;
					}
				}
				if (!lineBreak) {
					byte size;
					// Characters without a glyph count as 6-pixel spaces and mark the break point.
					// Index 103 equals 'g' and is 8 wide, while 101 and 102 are 5 wide.
					if ((c = charToIndex(c)) == -1) {
						size = 6;
						spaceIndex = charCount;
					}

					else if (c == 'g')
						size = 8;

					else if (c > 100)
						size = 5;
					else
						size = smallCharWidths[c];
					width += size;
					chars[charCount++] = (byte) c;
				}
				// A line is emitted on overflow, at the last character, or on an explicit break.
				// With no space seen yet, the whole buffer is emitted. When the last character
				// overflows, the line breaks at its space and the rest follows on the next line.
				while (width > x2 || (i == length - 1 && charCount > 0) || lineBreak) {
					if (spaceIndex == -1 || (i == length - 1 && width <= x2) || lineBreak)
						spaceIndex = charCount;
					lines[lineCount] = new byte[spaceIndex + 1];
					System.arraycopy(chars, 0, lines[lineCount], 1, spaceIndex);
					j = 0;
					// The characters after the break move to the front of the buffer. Their width
					// j is taken off, leaving width as the emitted part including the space.
					if (spaceIndex < charCount) {
						charCount -= (spaceIndex + 1);
						System.arraycopy(chars, spaceIndex + 1, chars, 0, charCount);
						for (int k = 0; k < charCount; k++)
							if (chars[k] == -1)
								j += 6;
							else if (chars[k] == 'g')
								j += 8;
							else if (chars[k] > 100)
								j += 5;
							else
								j += smallCharWidths[chars[k]];
						width -= j;
					} else
						charCount = 0;
					// Center adds half the spare width and right adds all of it, so with x2 at 100
					// a centered 60-pixel line gives x + 20. Positions are stored as bytes, so
					// they must fit in -128..127.
					col = x;
					if (align == 1)
						col += (byte) ((x2 - width) >> 1);
					else if (align == 2)
						col += (byte) (x2 - width);
					else if (tab) {
						col += firstLineOffset;
						tab = false;
					}
					lines[lineCount++][0] = (byte) col;
					width = j;
					spaceIndex = -1;
					if (lineBreak) {
						lineBreak = false;
						if (c == 'p')
							lines[lineCount++] = null;
					}
				}
				// At most 200 lines are kept; later text is dropped.
				if (lineCount >= lines.length)
					break;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a wrapped line, only an x of 0 takes the stored position and skips that byte.
	 */
	public static void drawSmallText(Graphics g, int x, int y, Object string) {
		if (string == null)
			return;
		boolean isText = false;
		int cx = g.getClipX(), cy = g.getClipY(), cx2 = g.getClipWidth(), cy2 = g.getClipHeight(), length, start = 0;
		byte[] chars = null;
		String string2 = null;
		if (string instanceof String) {
			string2 = (String) string;
			length = string2.length();
			isText = true;
		} else if (string instanceof Character) {
			string2 = "" + string;
			length = 1;
			isText = true;
		} else {
			// A wrapped line: its first byte holds the x position.
			chars = (byte[]) string;
			length = chars.length;
			if (x == 0) {
				x = chars[0];
				start = 1;
			}
		}
		for (int i = start, k, w, d, h; i < length; i++) {
			k = isText ? charToIndex(string2.charAt(i)) : chars[i];
			w = 6;
			// Small glyphs sit in rows of 15 cells, 10 pixels high. In row 0, index 101 starts at
			// x 95 and index 102 at x 100, and index 103 is 8 wide at x 105. Negative indices draw
			// nothing but still advance 6.
			if (k >= 0) {
				if (k > 100) {
					w = 5;
					h = 0;
					d = 95 + ((k - 101) * w);
					if (k == 103) {
						w = 8;
						d = 105;
					}
				} else {
					w = smallCharWidths[k];
					d = smallCharOffsets[k];
					h = ((k / 15) * 10);
				}
				g.setClip(x, y, w, 10);
				g.drawImage(smallFont, x - d, y - h, 0);
			}
			x += w;
		}
		g.setClip(cx, cy, cx2, cy2);
	}

	public static int measureSmallText(Object string) {
		if (string == null)
			return 0;
		int length, j, d = 0;
		boolean isText;
		String s = "";
		byte[] string2 = null;
		// Anything that is not a String must be a byte[] line.
		if (isText = string.getClass().getName().endsWith("String")) {
			length = (s = (String) string).length();
			charBuffer = new byte[length];
		} else
			length = (string2 = (byte[]) string).length;
		for (int i = 0; i < length; i++) {
			j = (isText ? charToIndex(s.charAt(i)) : string2[i]);
			if (j >= 0 && j < 100)
				d += smallCharWidths[j];
			else if (j == 103)
				d += 8;
			else if (j > 100)
				d += 5;
			else
				d += 6;
		}
		return d;
	}

	/**
	 * Digits map to 9..18 and letters of either case to 19..44. Ten punctuation marks map to 0..8,
	 * with ':' and ';' sharing 6, and '*', '_' and '%' map to 101..103. Anything else gives -1.
	 */
	public static int charToIndex(int j) {
		j = (char) j;
		int k = -1;
		switch (j) {
		default:
			if (j >= 48 && j <= 57)
				k = 9 + (j - 48);
			else if (j >= 97 && j <= 122)
				k = 19 + (j - 97);
			else if (j >= 65 && j <= 90)
				k = 19 + (j - 65);
			break;
		case 36: // '$'
			k = 0;
			break;

		case 39: // '\''
			k = 1;
			break;

		case 44: // ','
			k = 2;
			break;

		case 45: // '-'
			k = 3;
			break;

		case 46: // '.'
			k = 4;
			break;

		case 47: // '/'
			k = 5;
			break;

		case 58: // ':'
		case 59: // ';'
			k = 6;
			break;

		case 63: // '?'
			k = 7;
			break;

		case 64: // '@'
			k = 8;
			break;

		case 95: // '_'
			k = 102;
			break;

		case 42: // '*'
			k = 101;
			break;

		case 37: // '%'
			k = 103;
			break;
		}
		return k;
	}

	/**
	 * Only letters draw, case-folded to 0..25 in 13-cell rows 11 pixels high, and alt reads two
	 * rows lower. Other characters leave an 8-pixel gap, and objects other than String or
	 * Character draw nothing.
	 */
	public static void drawBigText(Graphics g, int x, int y, boolean alt, Object string) {
		if (string == null)
			return;

		int length = 0, cx = g.getClipX(), cy = g.getClipY(), cx2 = g.getClipWidth(), cy2 = g.getClipHeight(), d, num;
		String s = null;
		if (string instanceof String) {
			s = (String) string;
			length = s.length();
		} else if (string instanceof Character) {
			s = "" + string;
			length = 1;
		}
		for (int k = 0, j, l; k < length; k++) {
			if ((j = s.charAt(k)) >= 65 && j <= 90)
				j -= 65;
			else if (j >= 97 && j <= 122)
				j -= 97;
			else
				j = -1;
			l = 8;
			if (j >= 0) {
				l = bigCharWidths[j];
				d = bigCharOffsets[j];
				num = ((j / 13) * 11) + (alt ? 22 : 0);
				g.setClip(x, y, l, 11);
				g.drawImage(bigFont, x - d, y - num, 0);
			}
			x += l;
		}
		g.setClip(cx, cy, cx2, cy2);
	}

	/**
	 * Advances match drawBigText: the table width for letters and 8 for anything else.
	 */
	public static int measureBigText(String string) {
		if (string == null)
			return 0;
		int length = 0, j, k, l = 0;
		length = string.length();
		for (int i = 0; i < length; i++) {
			if ((j = string.charAt(i)) >= 65 && j <= 90)
				j -= 65;
			else if (j >= 97 && j <= 122)
				j -= 97;
			else
				j = -1;
			k = 8;
			if (j >= 0)
				k = bigCharWidths[j];
			l += k;
		}
		return l;
	}
}

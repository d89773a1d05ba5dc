/*
 * Draws text with a bitmap font that the constructor reads from one stream: glyph rectangles,
 * per-character glyph lists, metrics, then the image bytes. Characters are found by binary search,
 * and each glyph is drawn by clipping to its rectangle and blitting the whole page image shifted
 * into place. Single lines are measured with textWidth when the anchor needs it. Multi-line text
 * is first split by wrapLines into {start, end, width} records, which the line methods place by
 * anchor at a pitch of lineHeight + ascent. Drawing leaves the Graphics clip narrowed to the last
 * glyph or scrollbar drawn.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	// Glyph rectangles, character glyph indexes, image pages, and layout metrics loaded from the font resource.
	public int lineHeight;
	private int charSpacing;
	private int ascent;
	private int spaceWidth;
	private int rectCount;
	private int charCount;
	private int imageIndex;
	/**
	 * Rows are {source x, source y, width, height, x offset, y offset}; drawGlyph subtracts the
	 * signed offsets from the pen position.
	 */
	private short[][] glyphRects;
	/**
	 * Must be sorted ascending in the resource, since lookups use binarySearch; entry i pairs with
	 * row i of charGlyphs.
	 */
	private char[] chars;
	/**
	 * Only a character's first glyph sets its measured width, but drawChar draws all of them at
	 * the same pen position.
	 */
	private short[][] charGlyphs;
	/**
	 * Page 0 is the image as read; page i is decoded after palettes[i - 1] has been applied to the
	 * same byte buffer.
	 */
	private Image[] images;

	/**
	 * Any exception stops loading silently and leaves the fields not yet read at their defaults;
	 * the stream is closed only after a complete read.
	 */
	public BitmapFont(DataInputStream dis, int[][] palettes) {


		// Scratch value: first the skipped header byte, later each character's glyph count.
		int k;

		try {
			k = dis.readByte();

			rectCount = dis.readUnsignedByte();
			glyphRects = new short[rectCount][6];

			for (int i = 0; i < rectCount; i++) {
				glyphRects[i][0] = (short) dis.readUnsignedByte();
				glyphRects[i][1] = (short) dis.readUnsignedByte();
				glyphRects[i][2] = (short) dis.readUnsignedByte();
				glyphRects[i][3] = (short) dis.readUnsignedByte();
				glyphRects[i][4] = (short) dis.readByte();
				glyphRects[i][5] = (short) dis.readByte();
			}

			lineHeight = dis.readUnsignedByte();
			charSpacing = dis.readByte();
			ascent = dis.readUnsignedByte();
			spaceWidth = dis.readUnsignedByte();

			charCount = dis.readUnsignedByte();
			chars = new char[charCount];
			charGlyphs = new short[charCount][];

			for (int i = 0; i < charCount; i++) {
				// Each entry: the character, its glyph count, then that many glyph rectangle indexes.

				chars[i] = dis.readChar();
				k = dis.readUnsignedByte();
				charGlyphs[i] = new short[k];

				for (int l = 0; l < k; l++) {
					charGlyphs[i][l] = (short) dis.readUnsignedByte();
				}
			}

			// No length is read for the image data, so the rest of the stream is drained in
			// 128-byte chunks until read returns -1.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];

			int amountRead = dis.read(buffer);

			while ( amountRead != -1 ) {
				baos.write(buffer, 0, amountRead);
				amountRead = dis.read(buffer);
			}

			buffer = baos.toByteArray();

			images = new Image[(palettes == null) ? 1 : (palettes.length + 1)];

			images[0] = Image.createImage(buffer, 0, buffer.length);

			for (int i = 1; i < images.length; i++) {
				ResourceUtils.applyPalette(buffer, palettes[i - 1]);
				images[i] = Image.createImage(buffer, 0, buffer.length);
			}

			imageIndex = 0;

			baos.close();
			dis.close();
		} catch (Exception exception) {
			// Loading errors are ignored.
		}
	}

	/**
	 * Returns one {first index, last index, pixel width} record per line, with inclusive indexes
	 * cast to short. Leading and trailing spaces stay outside the range, and blank lines come out
	 * as {0, 0, 0}. A line is emitted once the running width reaches maxWidth, at a newline, or at
	 * the last character. For example, with 5-pixel glyphs, spacing 1, spaceWidth 4 and maxWidth
	 * 20, "ab cd" first breaks when 'c' lifts width to 23, emitting {0, 1, 11} for "ab".
	 */
	private short[][] wrapLines(char[] buffer, int maxWidth) {

		// Counters and accumulators for text wrapping; mode is 67 inside a word, 83 after a space and 78 at a line end.
		Vector vector = new Vector();
		int lineStart = 0;
		int lineEnd = 0;
		int lineWidth = 0;
		boolean lineEmpty = true;
		int wordStart = 0;
		int width = 0;
		int mode = 48;

		for (int i = 0; i < buffer.length; i++) {
			switch (buffer[i]) {
			case '\n':
				lineEnd = i - 1;
				lineWidth = width - charSpacing;
				mode = 78;
				break;
			case ' ':
				// Only a space that closes a word records a break point, so the stored end and
				// width leave out runs of spaces.
				if (mode == 67) {
					lineEnd = i - 1;
					lineWidth = width - charSpacing;
				}
				width += spaceWidth + charSpacing;
				mode = 83;
				break;
			default:
				if (lineEmpty) {
					lineStart = i;
					lineEmpty = false;
				}

				if (mode == 83) {
					wordStart = i;
				} else if (mode == 78) {
					wordStart = i;
				}
				width += charWidth(buffer[i]) + charSpacing;
				mode = 67;
				break;
			}

			// The last character always ends a line, even mid-word, so the tail of the text is
			// emitted.
			if (i == buffer.length - 1) {
				lineEnd = i;
				lineWidth = width - charSpacing;
				mode = 78;
			}

			if (width < maxWidth && mode != 78) {
				continue;
			}

			short[] line = new short[3];

			if (!lineEmpty) {
				line[0] = (short) lineStart;
				line[1] = (short) lineEnd;
				line[2] = (short) lineWidth;
			}

			vector.addElement(line);

			// If the current word lies within the emitted line, the next line starts at the next
			// visible character; otherwise the overflowing word becomes the start of the next
			// line.
			if (wordStart <= lineEnd) {
				lineEmpty = true;
			} else {
				lineStart = wordStart;
				width -= (wordStart - lineEnd) * spaceWidth - 2;
			}

			width -= lineWidth + charSpacing;
		}

		short[][] lines = new short[vector.size()][];

		Enumeration lineEnum = vector.elements();

		for (int i = 0; i < lines.length; i++) {
			lines[i] = (short[]) lineEnum.nextElement();
		}

		return lines;
	}

	/**
	 * A space without its own glyph measures spaceWidth; any other unknown character is logged and
	 * measures 0.
	 */
	private int charWidth(char character) {
		short[] rect = findGlyph(character, 0);

		if (rect == null) {
			if (character == ' ') {
				return spaceWidth;
			} else {
				System.out.println("Character " + character + " not found");
				return 0;
			}
		}

		return rect[2];
	}

	private short[] findGlyph(char character, int layer) {
		int index = binarySearch(character, 0, chars.length - 1);

		if (index == -1) {
			return null;
		} else {
			return glyphRects[charGlyphs[index][layer]];
		}
	}

	/**
	 * Searches chars[low..high] inclusive. For example, over "AMZ" looking for 'Z', mid 1 holds
	 * 'M', so it recurses on [2, 2] and returns 2.
	 */
	private int binarySearch(char what, int low, int high) {
		if (high < low) {
			return -1;
		}

		int mid = (low + high) / 2;

		if (chars[mid] == what) {
			return mid;
		} else if (what < chars[mid]) {
			return binarySearch(what, low, mid - 1);
		} else {
			return binarySearch(what, mid + 1, high);
		}
	}

	/**
	 * Spaces return spaceWidth without a lookup, even if the font has a glyph for them; unknown
	 * characters draw nothing and return 0.
	 */
	private int drawChar(Graphics graphics, char character, int x, int y) {
		if (character == ' ')
			return spaceWidth;

		int index = binarySearch(character, 0, chars.length - 1);

		if (index == -1) {
			return 0;
		}

		short[] glyphIndexes = charGlyphs[index];

		// The widest of the layered glyph rectangles is the drawn width.
		int drawnWidth = drawGlyph(graphics, glyphRects[glyphIndexes[0]], x, y);

		for (int i = 1; i < glyphIndexes.length; i++) {
			drawnWidth = Math.max(drawnWidth, drawGlyph(graphics, glyphRects[glyphIndexes[i]], x, y));
		}

		return drawnWidth;
	}

	/**
	 * One charSpacing goes between neighbours and none after the last, so widths 5 and 6 with
	 * spacing 1 give 12.
	 */
	private int textWidth(char[] buffer) {
		if (buffer.length < 1) {
			return 0;
		}

		int width = 0;

		width += charWidth(buffer[0]);

		for (int i = 1; i < buffer.length; i++) {
			width += charWidth(buffer[i]);
			width += charSpacing;
		}

		return width;
	}

	/**
	 * For example, rect {10, 20, 6, 8, 1, 7} at (50, 100) clips to 6x8 at (49, 93) and places the
	 * page at (39, 73), so source pixel (10, 20) lands on (49, 93).
	 */
	private int drawGlyph(Graphics graphics, short[] rect, int x, int y) {

		// Screen position of the glyph after its offsets, used by both clipping and image drawing.
		int screenX = x - rect[4];

		int screenY = y - rect[5];

		graphics.setClip(screenX, screenY, rect[2], rect[3]);

		graphics.drawImage(images[imageIndex], screenX - rect[0], screenY - rect[1], Graphics.LEFT | Graphics.TOP);

		return rect[2];
	}

	/**
	 * Characters are copied while the width left after each one stays above the width of 'W'; the
	 * first that fails this becomes '.', and spacing is not counted. With maxWidth 40, a 'W' 8
	 * wide and 6-pixel characters, five fit, leaving 10, and the sixth becomes '.'.
	 */
	public final int drawTruncated(Graphics graphics, char[] text, int x, int y, int anchor, int maxWidth) {
		if (textWidth(text) > maxWidth) {
			StringBuffer buffer = new StringBuffer(text.length);

			for (int i = 0; i < text.length; i++) {
				if (maxWidth - charWidth(text[i]) <= charWidth('W')) {
					buffer.append('.');
					break;
				}
				
				maxWidth -= charWidth(text[i]);
				buffer.append(text[i]);
			}
			
			return drawText(graphics, buffer.toString().toCharArray(), x, y, anchor);
		} else {
			return drawText(graphics, text, x, y, anchor);
		}
	}

	/**
	 * y becomes the baseline that drawGlyph offsets from. The result is textWidth for RIGHT or
	 * HCENTER text; otherwise it is the drawn advances plus a charSpacing after every character,
	 * including the last.
	 */
	public final int drawText(Graphics graphics, char[] text, int x, int y, int anchor) {

		if ((anchor & Graphics.TOP) != 0) {
			y += lineHeight;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= ascent;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y += lineHeight / 2;
		}

		// Stays 0 for left-aligned text, which is then measured while drawing.
		int width = 0;

		if ((anchor & Graphics.RIGHT) != 0) {
			width = textWidth(text);
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			width = textWidth(text);
			x -= width / 2;
		}

		if (width == 0) {
			for (int i = 0; i < text.length; i++) {
				width += drawChar(graphics, text[i], x + width, y) + charSpacing;
			}
		} else {
			for (int i = 0; i < text.length; i++) {
				x += drawChar(graphics, text[i], x, y) + charSpacing;
			}
		}

		return width;
	}

	public final short[][] drawWrapped(Graphics graphics, char[] buffer, int x, int y, int maxWidth, int maxHeight, int anchor) {
		short[][] lines = wrapLines(buffer, maxWidth);

		drawLines(graphics, buffer, x, y, maxWidth, maxHeight, anchor, lines);

		return lines;
	}

	/**
	 * Returns the first line actually shown so the caller can keep the clamped value; a
	 * scrollIndex past the last full page is pulled back to lines.length - maxLines.
	 */
	public final int drawScrollableText(Graphics graphics, char[] buffer, int x, int y, int maxWidth, int maxHeight, int anchor, int scrollIndex, int scrollBarWidth, int scrollBarColor) {

		// n is the text width left beside the scrollbar; startLine is the clamped first visible line.
		int n = maxWidth - scrollBarWidth - 4;
		int scrollBarPos = 0;
		short[][] lines = wrapLines(buffer, n);

		int maxLines = Math.min(maxHeight / (lineHeight + ascent), lines.length);
		int startLine = Math.min(scrollIndex, lines.length - maxLines);
		drawPagedLines(graphics, buffer, x, y, n, maxHeight, anchor, startLine, maxLines);

		if (scrollBarWidth > 0 && lines.length > 0) {
			// Thumb height and position scale with visible lines over total lines; with no lines
			// there is no thumb.
			int scrollBarHeight = (maxLines * maxHeight) / lines.length;

			// Example: 4 of 10 lines visible in a 100-pixel box give a 40-pixel thumb, and
			// startLine 3 puts its top 30 pixels below y.
			scrollBarPos = y + (startLine * maxHeight) / lines.length;

			graphics.setClip(x + n, y, scrollBarWidth + 4, maxHeight);
			graphics.setColor(scrollBarColor);
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.fillRect(x + n + 5, scrollBarPos, scrollBarWidth - 4, scrollBarHeight);

			graphics.drawRect(x + n + 3, y, scrollBarWidth - 1, maxHeight - 1);
		}

		return startLine;
	}

	private short[][] drawPagedLines(Graphics graphics, char[] buffer, int x, int y, int maxWidth, int maxHeight, int anchor, int index, int maxLines) {
		short[][] lines = wrapLines(buffer, maxWidth);

		int numberOfLines = maxHeight / (lineHeight + ascent);

		if (maxLines < numberOfLines) {
			numberOfLines = maxLines;
		}

		int blockHeight = (numberOfLines == 1) ? (numberOfLines * lineHeight) : (numberOfLines * (ascent + lineHeight));

		// Absolute y coordinate for the first line of the visible block.
		int firstLineY;

		if ((anchor & Graphics.BOTTOM) != 0) {
			firstLineY = y - blockHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			firstLineY = y + lineHeight + ((maxHeight - blockHeight) >> 1);
		} else {
			firstLineY = y + lineHeight;
		}

		drawLinesRange(graphics, buffer, lines, x, firstLineY, maxWidth, anchor, index, maxLines);

		return lines;
	}

	/**
	 * Draws at least one line even when maxHeight is below one pitch, and never more lines than
	 * exist. x moves to the box's right edge or centre so drawLine can subtract each line's width
	 * or half of it.
	 */
	private short[][] drawLines(Graphics graphics, char[] text, int x, int y, int maxWidth, int maxHeight, int anchor, short[][] lines) {

		// Number of visible lines, at least one and at most the number of wrapped lines.
		int maxLines;

		if ((maxLines = maxHeight / (lineHeight + ascent)) < 1) {
			maxLines = 1;
		}

		if (lines.length < maxLines) {
			maxLines = lines.length;
		}

		int blockHeight = (maxLines == 1) ? (maxLines * lineHeight) : (maxLines * (ascent + lineHeight));

		int lineY;

		if ((anchor & Graphics.BOTTOM) != 0) {
			lineY = y - blockHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			lineY = y + lineHeight + ((maxHeight - blockHeight) >> 1);
		} else {
			lineY = y + lineHeight;
		}

		if ((anchor & Graphics.RIGHT) != 0) {
			x += maxWidth;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x += (maxWidth / 2);
		}

		for (int i = 0; i < maxLines; i++) {
			// Blank records are skipped but still take a line of vertical space.
			if (lines[i][2] != 0) {
				drawLine(graphics, text, x, lineY, anchor, lines[i]);
			}
			lineY += (ascent + lineHeight);
		}

		return lines;
	}

	private void drawLinesRange(Graphics graphics, char[] text, short[][] lines, int x, int y, int desiredWidth, int anchor, int startLine, int lineCount) {

		// End-line boundary, limited to the number of wrapped lines.
		int endLine;

		if ((endLine = startLine + lineCount) > lines.length) {
			endLine = lines.length;
		}

		if ((anchor & Graphics.RIGHT) != 0) {
			x += desiredWidth;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x += (desiredWidth / 2);
		}

		for (int i = startLine; i < endLine; i++) {
			if (lines[i][2] != 0) {
				drawLine(graphics, text, x, y, anchor, lines[i]);
			}
			y += (ascent + lineHeight);
		}
	}

	/**
	 * Draws buffer[data[0]] through buffer[data[1]] inclusive, starting data[2] or half of it left
	 * of x for RIGHT or HCENTER.
	 */
	private void drawLine(Graphics graphics, char[] buffer, int x, int y, int flags, short[] data) {
		if ((flags & Graphics.RIGHT) != 0) {
			x -= data[2];
		} else if ((flags & Graphics.HCENTER) != 0) {
			x -= (data[2] / 2);
		}

		for (int i = data[0]; i < data[1] + 1; i++) {
			x += drawChar(graphics, buffer[i], x, y) + charSpacing;
		}
	}
}

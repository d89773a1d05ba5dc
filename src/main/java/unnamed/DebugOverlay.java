/*
 * Draws a debug overlay in two black strips, each one small-font line high: memory use and frame
 * rate along the top, and the last key code, screen size and a counter ratio along the bottom. All
 * figures live in static fields updated on each call, so the frame rate only means frames per
 * second when drawStats runs once per frame.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugOverlay {
	public static void drawStats(Graphics g) {
		totalMemory = Runtime.getRuntime().totalMemory();
		freeMemory = Runtime.getRuntime().freeMemory();
		// Peak is updated only on a call where usage fell below the previous call's reading, so it
		// records the highest usage seen right after a drop.
		if (totalMemory - freeMemory < lastUsedMemory) {
			if (totalMemory - freeMemory > peakUsedMemory) peakUsedMemory = totalMemory - freeMemory;
		}
		lastUsedMemory = totalMemory - freeMemory;
		now = System.currentTimeMillis();
		// 10000 divided by the frame time in milliseconds gives tenths of a frame per second: a 50
		// ms frame adds 200, which is 20.0 fps. A zero gap adds nothing but still counts as a
		// frame.
		if (now - lastTime > 0L) fpsCounter += 10000L / (now - lastTime);
		lastTime = now;
		frameCount++;
		g.setFont(font);
		g.setColor(0);
		g.setClip(0, 0, GameCanvas.screenWidth, lineHeight);
		g.fillRect(0, 0, GameCanvas.screenWidth, lineHeight);
		g.setColor(0xFFFFFF);
		buffer.setLength(0);
		// Shifting by 10 turns bytes into whole kilobytes, rounding down.
		buffer.append(peakUsedMemory >> 10);
		buffer.append("/");
		buffer.append((totalMemory - freeMemory) >> 10);
		buffer.append("/");
		buffer.append(totalMemory >> 10);
		buffer.append("KB.");
		g.drawString(buffer.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
		// average over 10 frames, kept in tenths of a frame per second
		if (frameCount == 10L) {
			fpsCounter /= frameCount;
			// For example, ten 50 ms frames sum to 2000 and average 200, shown as 20.0fps.
			fpsInt = fpsCounter / 10L;
			fpsFrac = fpsCounter % 10L;
			fpsCounter = 0L;
			frameCount = 0L;
		}
		buffer.setLength(0);
		buffer.append(fpsInt);
		buffer.append(".");
		buffer.append(fpsFrac);
		buffer.append("fps");
		g.drawString(buffer.toString(), GameCanvas.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
		g.setColor(0);
		g.setClip(0, GameCanvas.screenHeight - lineHeight, GameCanvas.screenWidth, lineHeight);
		g.fillRect(0, GameCanvas.screenHeight - lineHeight, GameCanvas.screenWidth, lineHeight);
		g.setColor(0xFFFFFF);
		// The key code is shown only once a non-zero code has been stored.
		if (GameCanvas.lastKeyCode != 0) {
			buffer.setLength(0);
			buffer.append("keyCode: ");
			buffer.append(GameCanvas.lastKeyCode);
			g.drawString(buffer.toString(), 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
		buffer.setLength(0);
		buffer.append(GameCanvas.screenWidth);
		buffer.append("x");
		buffer.append(GameCanvas.screenHeight);
		buffer.append("px");
		g.drawString(buffer.toString(), GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		buffer.setLength(0);
		buffer.append("[");
		buffer.append(4);
		buffer.append("] ");
		buffer.append("r/f=");
		// Integer quotient, so any fraction is dropped.
		buffer.append(FixedMath.callCount / GameWorld.frameCounter);
		g.drawString(buffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int lineHeight = font.getHeight();
	private static long totalMemory = 0L;
	private static long freeMemory = 0L;
	private static long peakUsedMemory = 0L;
	private static long lastUsedMemory = 0L;
	private static long fpsCounter = 0L;
	private static long fpsInt = 0L;
	private static long fpsFrac = 0L;
	private static long lastTime = 0L;
	private static long now = System.currentTimeMillis();
	private static long frameCount = 0L;
	private static StringBuffer buffer = new StringBuffer();
}

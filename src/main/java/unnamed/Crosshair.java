package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Crosshair {
	/**
	 * Each door adds a new wall at the end of GameWorld.walls and keeps its index; the array
	 * must have room for one more.
	 */
	public Crosshair(GameCanvas canvas, int x1, int y1, int x2, int y2, char symbol, boolean open) {
		game = canvas;
		this.symbol = symbol;
		this.open = open;
		wallIndex = GameWorld.wallCount;
		GameWorld.walls[GameWorld.wallCount] = new Segment(GameWorld.wallCount, x1, y1, x2, y2);
		GameWorld.wallCount++;
		GameWorld.walls[wallIndex].isDoor = true;
	}

	/**
	 * Returns whether the door is open now; a close that is refused because a unit blocks the wall
	 * leaves it open and vibrates if enabled.
	 */
	public final boolean toggle() {
		if (GameCanvas.soundEnabled) SoundPlayer.playWav(1, 1);
		open = !open;
		if (open) {
			GameWorld.walls[wallIndex].solid = false;
			return open;
		} else {
			int i = 0;
			// the wall cannot be raised while a unit stands on it
			while (i < GameWorld.unitCount) {
				// A unit blocks only when its body is closer to the wall than its radius and the
				// segment test also passes for its position.
				if (FixedMath.bodySegmentDistance(GameWorld.units[i], GameWorld.walls[wallIndex]) < GameWorld.units[i].scaledRadius && FixedMath.segmentsIntersect(GameWorld.units[i].position[0], GameWorld.units[i].position[1], GameWorld.walls[wallIndex].start[0], GameWorld.walls[wallIndex].start[1], GameWorld.walls[wallIndex].end[0], GameWorld.walls[wallIndex].end[1])) {
					if (GameCanvas.vibrationEnabled) Display.getDisplay(game.midlet).vibrate(200);
					open = true;
					break;
				}
				i++;
			}
			if (!open) GameWorld.walls[wallIndex].solid = true;
			return open;
		}
	}

	public final void draw(Graphics g, int originX, int originY) {
		// The marker is centred on the wall midpoint; halving each end before adding keeps the
		// fixed-point sum from overflowing.
		g.setClip(originX - 7 + FixedMath.toInt(GameWorld.walls[wallIndex].start[0] / 2L + GameWorld.walls[wallIndex].end[0] / 2L), originY - 7 - FixedMath.toInt(GameWorld.walls[wallIndex].start[1] / 2L + GameWorld.walls[wallIndex].end[1] / 2L), 14, 14);
		g.setColor(0xFF0000);
		if (open) g.setColor(0x00FF00);
		g.fillRect(originX - 6 + FixedMath.toInt(GameWorld.walls[wallIndex].start[0] / 2L + GameWorld.walls[wallIndex].end[0] / 2L), originY - 5 - FixedMath.toInt(GameWorld.walls[wallIndex].start[1] / 2L + GameWorld.walls[wallIndex].end[1] / 2L), 12, 11);
		g.setColor(0);
		g.fillRect(originX - 5 + FixedMath.toInt(GameWorld.walls[wallIndex].start[0] / 2L + GameWorld.walls[wallIndex].end[0] / 2L), originY - 4 - FixedMath.toInt(GameWorld.walls[wallIndex].start[1] / 2L + GameWorld.walls[wallIndex].end[1] / 2L), 10, 9);
		GameRenderer.fonts[2].drawText(g, String.valueOf(symbol).toCharArray(), originX + FixedMath.toInt(GameWorld.walls[wallIndex].start[0] / 2L + GameWorld.walls[wallIndex].end[0] / 2L), originY - FixedMath.toInt(GameWorld.walls[wallIndex].start[1] / 2L + GameWorld.walls[wallIndex].end[1] / 2L), Graphics.HCENTER | Graphics.VCENTER);
	}

	public GameCanvas game;
	public int wallIndex;
	public boolean open = false;
	public char symbol;
}

/*
 * A spawner disc placed at a point with a facing angle. It registers itself as a circle wall in
 * GameWorld. On each update after delayMs, it spawns a Body in GameWorld.units out along its
 * facing, plus a particle burst, then takes the next value read from code. rotate recomputes its
 * points from the unrotated copies, and draw shows the disc, a ring at the spawn point, and icons
 * for the current and next values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Token {
	public GameCanvas owner;

	// Fixed-point positions (shifted by 10 bits): pos is the current center, home the unrotated center,
	// dest is the current spawn point and destStart the unrotated spawn point.
	public long[] pos = new long[2];
	public long[] home = new long[2];
	public long[] dest = new long[2];
	public long[] destStart = new long[2];

	// size is the fixed-point radius, delayMs is the spawn interval in milliseconds, lastTime is the last spawn time in milliseconds
	public long size;
	public long delayMs;
	public long lastTime;

	// code lists the values to spawn, remaining is how many values are left, value is the current value and next the following one
	public String code;
	public int remaining;
	public int value = -1;
	public int next = -1;

	// Position of the next character of code to use.
	public int index = 0;

	// direction stores the normalized vector from pos to dest
	private long[] direction = new long[2];

	public Token(GameCanvas owner, int x, int y, int angle, long delayMs, String code, int remaining) {
		this.owner = owner;
		// 18432 is 18 in the 10-bit fixed point, so the wall circle has radius 18.
		size = 18432;
		pos[0] = home[0] = x << 10;
		pos[1] = home[1] = y << 10;
		dest[0] = destStart[0] = (pos[0] + (size * FixedMath.cos(angle) >> 10));
		dest[1] = destStart[1] = (pos[1] + (size * FixedMath.sin(angle) >> 10));
		computeDirection(dest[0], dest[1]);
		this.delayMs = delayMs;
		this.remaining = remaining;
		this.code = code;
		lastTime = System.currentTimeMillis();
		// Two advances fill value and then next; each one counts against remaining, so remaining
		// includes these two.
		advance();
		value = next;
		advance();

		GameWorld.circleWalls[GameWorld.circleWallCount] = new CircleBody(FixedMath.toInt(pos[0]), FixedMath.toInt(pos[1]), FixedMath.toInt(size));
		GameWorld.circleWallCount++;
	}

	/**
	 * Cycles through code one character per call, each parsed as a decimal digit, so code "012"
	 * yields 0, 1, 2, 0, and so on; once remaining is 0, next becomes -1.
	 */
	private void advance() {
		if (remaining == 0) {
			next = -1;
		} else {
			if (this.code.length() == 0) {
				next = Integer.parseInt(String.valueOf(this.code.charAt(RandomUtil.randomRange(0, this.code.length()))));
			} else {
				next = Integer.parseInt(String.valueOf(this.code.charAt(index)));
				index = ((index + 1) % code.length());
			}

			remaining--;
		}
	}

	public final void update() {
		// Spawns at most once per call, and lastTime is reset to the current time, so a late
		// update does not catch up missed spawns.
		if (System.currentTimeMillis() - this.lastTime > this.delayMs) {
			// Values 0 to 3 pass themselves to the particle burst, 4 passes 0 and 5 passes 2; any
			// other value spawns no particles but still spawns a Body.
			switch (this.value) {
			case 0:
			case 1:
			case 2:
			case 3:
				ParticlePool.spawn(GameWorld.cameraX + FixedMath.toInt(this.dest[0]), GameWorld.cameraY - FixedMath.toInt(this.dest[1]),
						0, 360, 6, 10, 6, 1, 1850, 6, this.value, true);
				break;
			case 4:
				ParticlePool.spawn(GameWorld.cameraX + FixedMath.toInt(this.dest[0]), GameWorld.cameraY - FixedMath.toInt(this.dest[1]),
						0, 360, 6, 10, 6, 1, 1850, 6, 0, true);
				break;
			case 5:
				ParticlePool.spawn(GameWorld.cameraX + FixedMath.toInt(this.dest[0]), GameWorld.cameraY - FixedMath.toInt(this.dest[1]),
						0, 360, 6, 10, 6, 1, 1850, 6, 2, true);
				break;
			}

			// The unit appears five thirds of size out from the center along direction.
			GameWorld.units[GameWorld.unitCount] = new Body(this.owner, this.value, 0, FixedMath.toInt(pos[0]
					+ (5 * this.direction[0] * this.size / 3 >> 10)), FixedMath.toInt(pos[1]
					+ (5 * this.direction[1] * this.size / 3 >> 10)), '-', 20);

			GameWorld.unitCount++;

			lastTime = System.currentTimeMillis();
			value = next;
			advance();
		}
	}

	private long[] computeDirection(long x, long y) {
		this.direction[0] = (x - pos[0]);
		this.direction[1] = (y - pos[1]);
		this.direction = FixedMath.normalize(this.direction[0], this.direction[1]);
		return this.direction;
	}

	public final void rotate(int angle) {
		// Both points are rotated from their unrotated copies, so angle is absolute and repeated
		// calls do not compound.
		pos = FixedMath.rotateVector(home[0], home[1], angle);
		dest = FixedMath.rotateVector(destStart[0], destStart[1], angle);
		computeDirection(dest[0], dest[1]);
	}

	public final void draw(Graphics graphics, int x, int y) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(GameWorld.bgColor);
		// The ring is 8 wide with its top-left corner 4 units left of and above dest, which
		// centres it on the spawn point.
		graphics.drawArc(x + FixedMath.toInt(this.dest[0] - 4 * 1024), y - FixedMath.toInt(this.dest[1] + 4 * 1024), 8, 8, 0, 360);
		graphics.setColor(0);
		// The filled disc is inset 2 units from size, so its drawn radius is 16.
		graphics.fillArc(x + FixedMath.toInt(this.pos[0] - this.size + (2 * 1024)), y - FixedMath.toInt(this.pos[1] + this.size - (2 * 1024)), FixedMath.toInt((this.size - (2 * 1024)) << 1), FixedMath.toInt((this.size - (2 * 1024)) << 1), 0, 360);

		// The next value is drawn half a radius behind the centre and the current value half a
		// radius toward dest; value 8 uses resource image 13 instead of an animation frame.
		if (this.next == 8) {
			GameRenderer.drawResourceImage(graphics, 13, x + FixedMath.toInt(this.pos[0] + (-this.direction[0] * (this.size >> 1) >> 10)), y
					- FixedMath.toInt((this.pos[1] + (-this.direction[1] * (this.size >> 1) >> 10))), Graphics.HCENTER | Graphics.VCENTER);
		} else {
			GameRenderer.lqaResources[6].drawFrame(graphics, this.next, System.currentTimeMillis(), x
					+ FixedMath.toInt(this.pos[0] + (-this.direction[0] * (this.size >> 1) >> 10)), y
					- FixedMath.toInt((this.pos[1] + (-this.direction[1] * (this.size >> 1) >> 10))), true);
		}

		if (this.value == 8) {
			GameRenderer.drawResourceImage(graphics, 13, x + FixedMath.toInt(this.pos[0] + (this.direction[0] * (this.size >> 1) >> 10)), y
					- FixedMath.toInt(this.pos[1] + (this.direction[1] * (this.size >> 1) >> 10)), Graphics.HCENTER | Graphics.VCENTER);
		} else {
			GameRenderer.lqaResources[6].drawFrame(graphics, this.value, System.currentTimeMillis(), x
					+ FixedMath.toInt(this.pos[0] + (this.direction[0] * (this.size >> 1) >> 10)), y
					- FixedMath.toInt(this.pos[1] + (this.direction[1] * (this.size >> 1) >> 10)), true);
		}
	}
}

/*
 * Holds units that come near a fixed point and kills them after a delay. updateLock is called for
 * each unit index to start or drop a hold, and records when the hold began. drawLocks does more
 * than draw: it carries out the kill once a hold outlives lockTimeout, so units die only while it
 * runs. The locked and lockTimes arrays are indexed by unit number and sized for 16 units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A hook: a unit that comes within its radius is held (hooked), drawn with lightning, and
 * destroyed once lockTimeout has passed.
 */
public final class TargetLock {

	public long[] position = new long[2];
	public long[] origin = new long[2];
	
	public long radius;

	public long distance;
	
	/**
	 * Compared with differences of System.currentTimeMillis, so it is in milliseconds.
	 */
	public long lockTimeout = 100L;
	
	public boolean[] locked = new boolean[16];
	public long[] lockTimes = new long[16];
	
	public TargetLock(GameCanvas canvas, int x, int y, int radius) {

		position[0] = origin[0] = (long)x << 10;
		position[1] = origin[1] = (long)y << 10;
		this.radius = (long)radius << 10;
	}
	
	public final boolean updateLock(int n) {
		 
		// An existing hold is kept without rechecking distance, so lockTimes keeps the time the
		// unit was first caught.
		if (GameWorld.units[n].hooked && locked[n]) {
			return true;
		}
		
		distance = FixedMath.distanceSq(position[0], position[1], GameWorld.units[n].position[0], GameWorld.units[n].position[1]);
		
		// Both sides are squared fixed-point values; contact means the centres are closer than the
		// two radii added together.
		if (distance < FixedMath.square(GameWorld.units[n].radius + radius)) {
			GameWorld.units[n].hooked = true;
			locked[n] = true;
			lockTimes[n] = System.currentTimeMillis();
		}
		else {
			GameWorld.units[n].hooked = false;
			locked[n] = false;
		}
		
		if (GameWorld.units[n].hooked && locked[n])
			return true;
		else return false;
	}

	// draw the hook sprites at its position
	public final void drawTarget(Graphics g, int originX, int originY) {
		GameRenderer.lqaResources[9].drawFrame(g, 0, System.currentTimeMillis(), originX + FixedMath.toInt(position[0]), originY - FixedMath.toInt(position[1]), true);
		GameRenderer.lqaResources[10].drawFrame(g, 0, System.currentTimeMillis(), originX + FixedMath.toInt(position[0]), originY - FixedMath.toInt(position[1]), true);
	}
	
	public final void drawLocks(Graphics g, int originX, int originY) {

		// Always walks all 16 slots.
		for (int n = 0; n < 16; ++n)
			if (locked[n]) {
				// draw particles
				if (System.currentTimeMillis() - lockTimes[n] < lockTimeout) {
					
					ParticlePool.drawLightning(g, originX + FixedMath.toInt(position[0]), originY - FixedMath.toInt(position[1]), originX + FixedMath.toInt(GameWorld.units[n].position[0]), originY - FixedMath.toInt(GameWorld.units[n].position[1]), 0x2b5080, 3, 10);

					// Only unit types 0 to 3 get particles; other types get the lightning alone.
					switch (GameWorld.units[n].type) {
					case 0:
					case 1:
					case 2:
					case 3:

						ParticlePool.spawn(originX + FixedMath.toInt(GameWorld.units[n].position[0]), originY - FixedMath.toInt(GameWorld.units[n].position[1]), 


								30, 150, 8, 10, 6, 1, 0x73a

								, 1 , GameWorld.units[n].type

								, true);
						break;
					}
				} else {
					// apply hit
					GameWorld.units[n].state = -1;
					GameWorld.units[n].deathTime = System.currentTimeMillis();
					locked[n] = false;
					GameCanvas.trophyProgress[22]++;
					GameCanvas.trophyProgress[23]++;
					GameCanvas.trophyProgress[24]++;
				}
			}
	}
}

/*
 * Keeps up to 64 particles in parallel static arrays indexed by slot, shared by the whole program.
 * spawn fills free slots with a fixed-point position, a velocity from a random angle and speed, a
 * spawn time and a lifetime; update moves live particles and retires expired ones; draw renders
 * each active particle's animation at its age. freeSlots is kept in step with the active flags.
 * drawLightning is independent and draws jagged bolts directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class  ParticlePool
{

	private static final int MAX_PARTICLES = 64;

	private static long[][] positions = new long[MAX_PARTICLES][2];
	
	private static long[][] velocities = new long[MAX_PARTICLES][2];
	
	private static long[] spawnTimes = new long[MAX_PARTICLES];
	private static long[] lifetimes = new long[MAX_PARTICLES];
	
	private static boolean[] active = new boolean[MAX_PARTICLES];
	private static boolean[] affectedByGravity = new boolean[MAX_PARTICLES];
	
	private static int[][] offsets = new int[MAX_PARTICLES][2];
	
	
	private static int[] spriteIds = new int[MAX_PARTICLES];
	
	/**
	 * Decremented for each particle spawned and incremented when update retires one.
	 */
	public static int freeSlots = MAX_PARTICLES;
	
	private static int currentSlot;
	
	private static int angle;
	
	
	
	public static void  spawn(int x, int y, int angleMin, int angleMax, int speedMin, int speedMax, int offsetX, int offsetY, int lifetime, int count, int spriteId, boolean gravity) {
		// Requests beyond the free capacity are trimmed; findFreeSlot returning -1 also ends the
		// loop early.
		count = Math.min(count, freeSlots);

		for (int i = 0; i < count; ++i) {
			currentSlot = findFreeSlot();

	        if (currentSlot == -1) {
        		// There are no available slots
        		return;
        	}

	        // Positions are fixed point with 10 fractional bits, so pixel x 5 is stored as 5120.
	        positions[currentSlot][0] = x << FixedMath.BIT_SIZE;
	        positions[currentSlot][1] = y << FixedMath.BIT_SIZE;

        	offsets[currentSlot][0] = offsetX;
	        offsets[currentSlot][1] = offsetY;

        	spawnTimes[currentSlot] = System.currentTimeMillis();
	        lifetimes[currentSlot] = lifetime;
        	spriteIds[currentSlot] = spriteId;

        	// Angle is in degrees, which FixedMath.sin and cos take directly.
        	angle = angleMin + RandomUtil.randomRange(0, angleMax - angleMin);

	        int speed = RandomUtil.randomRange(speedMin, speedMax);
	        // sin and cos are scaled by 1024, so speed 4 at angle 90 gives cos 0 and sin 1024, a
	        // velocity of (0, 4096), four pixels per update.
	        velocities[currentSlot][0] = FixedMath.cos(angle) * speed;
        	velocities[currentSlot][1] = FixedMath.sin(angle) * speed;

	        active[currentSlot] = true;
        	affectedByGravity[currentSlot] = gravity;

			--freeSlots;
          }
	}
	
	
 
	/**
	 * Angles 80 to 100 degrees aim the particles roughly straight up, at speed 1 to 4, without
	 * gravity.
	 */
	public static void  spawnSimple(int x, int y, int lifetime, int count, int spriteId) {
		spawn(x, y, 80, 100, 1, 4, 0, 0, lifetime, count, spriteId, false);
	}
	
	/**
	 * Linear scan, so the lowest free index is reused first.
	 */
	private static int  findFreeSlot() {
		for (int i = 0; i < MAX_PARTICLES; ++i) {
			if (active[i] == false) {
				return i;
			}
		}
	
		return -1;
	}
	
	public static void  update() {
		for (int i = 0; i < MAX_PARTICLES; ++i)
		{
			if(active[i])  
			{
				// Lifetime is in milliseconds since spawn; a particle stays active while the
				// current time is within spawnTime + lifetime.
				if(System.currentTimeMillis() > spawnTimes[i] + lifetimes[i]) 
				{
					active[i] = false;
					++freeSlots;
				} 
				else 
				{     
					positions[i][0] += velocities[i][0];
					// y is subtracted because screen y grows downward, so positive velocity moves
					// up; gravity takes 1024 (one pixel) off that velocity each update.
					positions[i][1] -= velocities[i][1];
					if(affectedByGravity[i]) 	velocities[i][1] -= 1024L;
				}   
			}
		}
	}
	
	public static void  draw(Graphics graphics,AnimationResource animationResource) { 
		for (int i = 0; i < MAX_PARTICLES; ++i) {
			if (active[i]) {    
				// The particle's age in milliseconds picks the animation frame, and toInt converts
				// fixed point back to pixels.
				animationResource.drawFrame(graphics, spriteIds[i], System.currentTimeMillis() - spawnTimes[i], FixedMath.toInt(positions[i][0]), FixedMath.toInt(positions[i][1]), true);
			}
		}
	}
	
	
	public static void  drawLightning(Graphics graphics,int x0,int y0,int x1,int y1,int color,int strength,int amplitude) {
		short points   = 3;
	    // Segment count is the longer axis distance divided by amplitude, clamped to 3..10; dx 100
	    // and amplitude 10 gives 10. Amplitude 0 makes this division throw ArithmeticException.
	    points = (short) Math.max(points,Math.min(Math.max(Math.abs(x1-x0),Math.abs(y1-y0))/amplitude,10));
		// The clip is the bounding box grown by amplitude on every side, matching the largest
		// jitter.
		graphics.setClip(Math.min(x0,x1) - amplitude, Math.min(y0,y1) - amplitude, Math.abs(x1 - x0) + (amplitude << 1), Math.abs(y1 - y0) + (amplitude << 1));
		graphics.setStrokeStyle(Graphics.SOLID);			        				
	
		// Each pass of strength draws another independently jittered bolt over the same endpoints.
		for(int index = 0; index < strength; ++index)
		{
			int oldX = x0;
			int oldY = y0;
			 
			for(int point = 1; point < points ; ++point)
			{
				// Points are evenly spaced along the line, offset by the difference of two random
				// draws up to amplitude.
				int newX = x0 + point * (x1 - x0) / points - RandomUtil.randomRange(0,amplitude) + RandomUtil.randomRange(0,amplitude);
				int newY = y0 + point * (y1 - y0) / points - RandomUtil.randomRange(0,amplitude) + RandomUtil.randomRange(0,amplitude);

				// White lines offset up and left under colored lines offset right give each stroke
				// a light edge.
				graphics.setColor(0xffffff);
				graphics.drawLine(oldX-1,oldY,newX-1,newY);
				graphics.drawLine(oldX,oldY-1,newX,newY-1);

				graphics.setColor(color);
				graphics.drawLine(oldX,oldY,newX,newY);
				graphics.drawLine(oldX+1,oldY,newX+1,newY);   

				oldX = newX;
				oldY = newY;
			}
			
			// The last segment ends exactly at (x1, y1) without jitter.
			graphics.setColor(0xffffff);
			graphics.drawLine(oldX-1,oldY,x1-1,y1);
			graphics.drawLine(oldX,oldY-1,x1,y1-1);

			graphics.setColor(color);
			graphics.drawLine(oldX,oldY,x1,y1);
			graphics.drawLine(oldX+1,oldY,x1+1,y1);  
		}
	} 
}

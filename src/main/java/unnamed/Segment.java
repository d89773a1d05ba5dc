/*
 * Holds a line segment in fixed point (pixel coordinates shifted left by 10), with original
 * endpoint copies so rotate always starts from the unrotated position instead of compounding
 * earlier rotations. getNormal gives a unit normal facing a given point, and draw converts back to
 * pixels with world y flipped. solid and isDoor choose the color and whether anything is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Segment {

	public int     slot = 0;
	public long[]  start = new long[2];
	public long[]  end = new long[2];
	public long[]  startOrigin = new long[2];
	public long[]  endOrigin = new long[2];
	public long    length = 0;
	public boolean solid = true;
	public boolean isDoor        = false;

	public Segment(int i,int x0,int y0,int x1,int y1) { // slot, x,y,x1,y1
		slot    = i;
		// Current and origin endpoints start equal; pixel x0 5 becomes 5120.
		start[0] = startOrigin[0] = (long) x0 << FixedMath.BIT_SIZE;
		start[1] = startOrigin[1] = (long) y0 << FixedMath.BIT_SIZE;
		end[0]   = endOrigin[0]   = (long) x1 << FixedMath.BIT_SIZE;
		end[1]   = endOrigin[1]   = (long) y1 << FixedMath.BIT_SIZE;
		// Takes the unshifted pixel coordinates, so (0,0) to (64,0) gives 64 * 64 >> 10 = 4.
		length   = FixedMath.distanceSq(x0,y0,x1,y1);
		
		FixedMath.sqrt(length);
	}

	public final long[] getNormal(long x, long y) {
		// (dy, -dx) is perpendicular; the cross-product test below flips it when the point lies on
		// the other side. For (0,0) to (1024,0) and point y 2048, 2048 * 1024 > 0, so the normal
		// becomes (0,1024), which normalize leaves as (0,1024), one unit in fixed point.
		long[] normal = {end[1] - start[1], start[0] - end[0]};
        // Point the normal towards the side of the segment that (x,y) lies on
        if ((y - start[1]) * (end[0] - start[0]) > (x - start[0]) * (end[1] - start[1])) {
        	normal[0] = start[1] - end[1];
        	normal[1] = end[0] - start[0];
      	}
		normal = FixedMath.normalize(normal[0],normal[1]);
		return normal;
	}

	public final void rotate(int angle) {
		// Rotates about (0,0) from the origin copies, angle in degrees.
		start = FixedMath.rotateVector(startOrigin[0], startOrigin[1], angle);
		end   = FixedMath.rotateVector(endOrigin[0], endOrigin[1], angle);
	}

	/**
	 * Screen y grows downward, so world y is subtracted from y; x is the x offset. strokeStyle is
	 * Graphics.SOLID or Graphics.DOTTED.
	 */
	public final void draw(Graphics graphics,int x,int y,int strokeStyle) {
		graphics.setClip(0,0,320,240);
		
		if(solid)
		{
	 		// Solid segments use the world background color; non-solid doors are drawn black, and
	 		// other non-solid segments draw nothing.
	 		graphics.setColor(GameWorld.bgColor);
		
			graphics.setStrokeStyle(strokeStyle);
			graphics.drawLine( x + FixedMath.toInt(start[0]),y - FixedMath.toInt(start[1]),
			x + FixedMath.toInt(end[0]),y - FixedMath.toInt(end[1]));
		    // A 4 by 4 filled circle centered on each endpoint.
		    graphics.fillArc(x + FixedMath.toInt(start[0]) - 2,y - FixedMath.toInt(start[1]) - 2,4,4,0,360);
		    graphics.fillArc(x + FixedMath.toInt(end[0]) - 2,y - FixedMath.toInt(end[1]) - 2,4,4,0,360);
		}
		else if(isDoor)
		{
			graphics.setColor(0);    
			graphics.setStrokeStyle(strokeStyle);
			graphics.drawLine(x + FixedMath.toInt(start[0]),y - FixedMath.toInt(start[1]),
			x + FixedMath.toInt(end[0]),y - FixedMath.toInt(end[1]));
			graphics.fillArc(x + FixedMath.toInt(start[0]) - 2,y - FixedMath.toInt(start[1]) - 2,4,4,0,360);
			graphics.fillArc(x + FixedMath.toInt(end[0]) - 2,y - FixedMath.toInt(end[1]) - 2,4,4,0,360);
		}
	}
}

/*
 * Models a rotated rectangular zone, in fixed point with 10 fraction bits, that counts units of
 * one type standing inside it. The constructor adds three sides as consecutive entries of
 * GameWorld.walls starting at firstWall, and keeps the fourth side only in shape. isInside
 * measures a body against all four sides. isTriggered must run before draw, because draw shows the
 * hits still needed from the hitCount that isTriggered leaves behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoundaryZone {

	/**
	 * Index into GameWorld.palette for drawing, and also the unit type that counts as a hit.
	 */
	public int colorIndex;

	public Segment shape = null;
	public int firstWall = 0;

	public long depth = 0L;
	public long width = 0L;

	public long[] position = new long[2];
	/**
	 * Unrotated centre; updatePosition rotates it afresh each time, so angles never add up.
	 */
	public long[] origin = new long[2];
	public int minHits;
	public int hitCount = 0;
	
	private long distanceA = 0L;
	private long distanceB = 0L;
	
	public BoundaryZone(GameCanvas gc, int colorIndex, int minHits, int xPos, int yPos, int depth, int width, int wAngle) {

		this.colorIndex = colorIndex;
		this.minHits = minHits;

		this.depth = (long)depth << 10;
		this.width = (long)width << 10;

		position[0] = (long)xPos << 10;
		position[1] = (long)yPos << 10;

		origin[0] = (long)xPos << 10;
		origin[1] = (long)yPos << 10;
		
		long[] corner = new long[2];
		long[] corner0 = new long[2];
		long[] corner1 = new long[2];
		long[] corner2 = new long[2];

		// Corners are built around the local origin as (+w/2,+d/2), (-w/2,+d/2), (-w/2,-d/2) and
		// (+w/2,-d/2), each rotated by wAngle and then shifted to the centre.
		corner[0] = this.width / 2;
		corner[1] = this.depth / 2;
		corner0 = FixedMath.rotateVector(corner[0], corner[1], wAngle);
		corner[0] = -this.width / 2;
		corner[1] = this.depth / 2;
		corner1 = FixedMath.rotateVector(corner[0], corner[1], wAngle);
		corner[0] = -this.width / 2;
		corner[1] = -this.depth / 2;
		corner2 = FixedMath.rotateVector(corner[0], corner[1], wAngle);
		corner[0] = this.width / 2;
		corner[1] = -this.depth / 2;
		corner = FixedMath.rotateVector(corner[0], corner[1], wAngle);

		corner0[0] += xPos << 10; 
		corner1[0] += xPos << 10; 
		corner2[0] += xPos << 10; 
		corner[0] += xPos << 10; 
		
		corner0[1] += yPos << 10; 
		corner1[1] += yPos << 10; 
		corner2[1] += yPos << 10; 
		corner[1] += yPos << 10;
	
		// The side from the first corner to the last is kept only here and never enters
		// GameWorld.walls.
		shape = new Segment(-1, FixedMath.toInt(corner0[0]), FixedMath.toInt(corner0[1]), 
				FixedMath.toInt(corner[0]), FixedMath.toInt(corner[1]));
		
		// Each wall goes in at wallCount, which advances once per wall, so the three land at
		// firstWall, firstWall+1 and firstWall+2; isInside and draw rely on these offsets.
		firstWall = GameWorld.wallCount;
		GameWorld.walls[GameWorld.wallCount] = new Segment(GameWorld.wallCount, FixedMath.toInt(corner0[0]), FixedMath.toInt(corner0[1]), FixedMath.toInt(corner1[0]), FixedMath.toInt(corner1[1]));
		GameWorld.wallCount++;
		GameWorld.walls[GameWorld.wallCount] = new Segment(GameWorld.wallCount, FixedMath.toInt(corner1[0]), FixedMath.toInt(corner1[1]), FixedMath.toInt(corner2[0]), FixedMath.toInt(corner2[1]));
		GameWorld.wallCount++;
		GameWorld.walls[GameWorld.wallCount] = new Segment(GameWorld.wallCount, FixedMath.toInt(corner2[0]), FixedMath.toInt(corner2[1]), FixedMath.toInt(corner[0]), FixedMath.toInt(corner[1]));
		GameWorld.wallCount++;

	}
	
	private boolean isInside(Body body) {
		
		// check for rectangle (sort of...)
		distanceA = FixedMath.bodySegmentDistance(body, GameWorld.walls[firstWall]);
		distanceB = FixedMath.bodySegmentDistance(body, GameWorld.walls[firstWall + 2]);
		
		// Walls firstWall and firstWall+2 face each other across the depth, so a body must lie
		// within depth minus half its radius of both. The limits are squared before the
		// comparison.
		if (distanceA < FixedMath.square(depth - (body.radius >> 1))
				&& distanceB < FixedMath.square(depth - (body.radius >> 1))) {

			// The other pair, wall firstWall+1 and shape, lie across the width and are checked the
			// same way against width.
			distanceA = FixedMath.bodySegmentDistance(body, GameWorld.walls[firstWall + 1]);
			distanceB = FixedMath.bodySegmentDistance(body, shape);
			
			if (distanceA < FixedMath.square(width - (body.radius >> 1))
					&& distanceB < FixedMath.square(width - (body.radius >> 1))) {
				return true;
			}
			else return false;
		}
		else return false;
	}
	
	public final boolean isTriggered(Body[] units, int count) {
		
		// Reset on each call, so the count covers only the units passed in this time.
		hitCount = 0;
		
		for (int n = 0; n < count; ++n)
			if (units[n].type == colorIndex && isInside(units[n])) {
				hitCount++;
			}
		
		if (hitCount >= minHits)
			return true;
		else return false;
	}
	
	
	public final void updatePosition(int angle)
	{
		// position is recomputed from origin rather than rotated in place, so the angle is
		// absolute. shape turns with it, but the three walls are not changed here.
		position = FixedMath.rotateVector(origin[0], origin[1], angle);
		shape.rotate(angle);
	}
	
	public final void draw(Graphics g, int xc, int yc) {
		
		g.setColor(GameWorld.palette[colorIndex]);
		g.setClip(0, 0, 320, 240);
		// Screen y grows downward, so world y is subtracted from yc. These two lines join the
		// start points of the first and third walls, then their end points.
		g.drawLine(xc + FixedMath.toInt(GameWorld.walls[firstWall].start[0]), yc - FixedMath.toInt(GameWorld.walls[firstWall].start[1]), xc + FixedMath.toInt(GameWorld.walls[firstWall + 2].start[0]), yc - FixedMath.toInt(GameWorld.walls[firstWall + 2].start[1]));
		g.drawLine(xc + FixedMath.toInt(GameWorld.walls[firstWall].end[0]), yc - FixedMath.toInt(GameWorld.walls[firstWall].end[1]), xc + FixedMath.toInt(GameWorld.walls[firstWall + 2].end[0]), yc - FixedMath.toInt(GameWorld.walls[firstWall + 2].end[1]));
		// An 18-pixel disc centred on position carries the number of hits still needed, clamped so
		// it never goes below zero.
		g.fillArc(xc + FixedMath.toInt(position[0]) - 9, yc - FixedMath.toInt(position[1]) - 9, 18, 18, 0, 360);
		GameRenderer.fonts[0].drawText(g, Integer.toString(Math.max(0, minHits - hitCount)).toCharArray(), xc + FixedMath.toInt(position[0]), yc - FixedMath.toInt(position[1]), Graphics.HCENTER | Graphics.VCENTER);
	}
	
}

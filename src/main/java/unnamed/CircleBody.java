/*
 * Holds a circle in the same 10-bit fixed point as Body and erases it by filling its area with the
 * background color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CircleBody
{
	public long[] position;
	public long[] prevPosition;
	public long radius;
	
	public CircleBody(int x, int y, int r)
	{
		this.position = new long[] { (long) x << 10, (long) y << 10 };
		this.prevPosition = new long[] { (long) x << 10, (long) y << 10 };
		this.radius = (long) r << 10;
	}
	
	/**
	 * Takes the offset from the centre to the point and hands it to FixedMath.normalize.
	 */
	public final long[] normalizeOffset(long x, long y)
	{
		return FixedMath.normalize(x - this.position[0], y - this.position[1]);
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		g.setColor(GameWorld.bgColor);	
		g.setClip(x + FixedMath.toInt(this.position[0] - this.radius), y - FixedMath.toInt(this.position[1] + this.radius), FixedMath.toInt(this.radius << 1), FixedMath.toInt(this.radius << 1));
		g.fillArc(x + FixedMath.toInt(this.position[0] - this.radius), y - FixedMath.toInt(this.position[1] + this.radius), FixedMath.toInt(this.radius << 1), FixedMath.toInt(this.radius << 1), 0, 360);
	}
}

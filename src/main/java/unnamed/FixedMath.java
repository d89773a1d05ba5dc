package unnamed;

public final class FixedMath {


	/**
	 * Fixed-point values carry 10 fractional bits, so 1.0 is 1024.
	 */
	public final static int BIT_SIZE = 10;

	public static long callCount = 0;

  	public static int toInt(long fixedPointNumber) {
		// Unsigned shift: a negative fixed value yields a large positive int instead of a negative
		// pixel.
		return (int)(fixedPointNumber >>> BIT_SIZE);
  	}

  	// Implementation of distance functions

 	// Distance between a body and a segment
  	public static long bodySegmentDistance(Body body, Segment segment) {
		// Squared distance from the body position to the line through the segment
		return segmentDistanceSq(body.position[0], body.position[1],
		segment.start[0], segment.start[1],
		segment.end[0], segment.end[1]);
  	}

	
  	// Sine table for 0..90 degrees, scaled by 1024
	public static final long SIN_TABLE[] = { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761,773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
  	
	
	// Fixed-point square root; counts its calls
	public static long sqrt(long fixedPointNumber) {
		callCount++;
		long s, x;

		if (fixedPointNumber == 0)           // Square root of 0 is 0
		return 0;
		// Shifting before the root keeps 10 fractional bits: sqrt(4096 << 10) = 2048, so 4.0 gives
		// 2.0.
		x = fixedPointNumber << BIT_SIZE;      															   // Keep the result in fixed point

		s = (long) Math.sqrt(x);
		return s;
  	}

  	// Fixed-point square
  	public final static long square(long fixedPointNumber) {
		// The product carries 20 fractional bits, so one shift restores 10; 1536 squared gives
		// 2304, so 1.5 squared gives 2.25.
		return (fixedPointNumber*fixedPointNumber) >> BIT_SIZE;
  	}
	
  	// Fixed-point vector normalization
  	public final static long[] normalize(long x, long y) {
		long normal[] = { 0,0 };

	    // Length of the vector in fixed point, reusing normal[1] as scratch.
	    normal[1] = sqrt(((x * x + y * y) ) >> BIT_SIZE);
		// A zero-length vector is returned unchanged instead of dividing by zero.
		if (normal[1] == 0) {
			normal[0] = x;
			normal[1] = y;
		} else {
			normal[0] = (x << BIT_SIZE) / normal[1];
	 		normal[1] = (y << BIT_SIZE) / normal[1];
		}

	  	return normal;
  	}

  	// Checks whether the projection of (x, y) onto the segment's line lies within the segment's bounds
  	public static boolean segmentsIntersect(long x, long y, long sx, long sy, long ex, long ey) {
  		long intersectionPoint[] = intersectionPoint(x, y, sx, sy, ex, ey);
  		if ((Math.min(sx, ex) <= intersectionPoint[0] && intersectionPoint[0] <= Math.max(sx, ex)) &&
	    		(Math.min(sy, ey) <= intersectionPoint[1] && intersectionPoint[1] <= Math.max(sy, ey))) {
      		return true;
    	}

    	return false;
  	}


	// Same check as above; the given array is not filled in
	// x, y is the given point
	// sx, sy, ex, ey are the coordinates of the segment end points
 	public static boolean segmentsIntersect(long x, long y, long sx, long sy, long ex, long ey,long[] intersectionPoint) {
		// Reassigning the parameter only changes the local reference; the caller's array keeps its
		// old contents.
		intersectionPoint = FixedMath.intersectionPoint(x, y, sx, sy, ex, ey);
		if ((Math.min(sx, ex) <= intersectionPoint[0] && intersectionPoint[0] <= Math.max(sx, ex)) &&
			(Math.min(sy, ey) <= intersectionPoint[1] && intersectionPoint[1] <= Math.max(sy, ey))) {
      		 return true;
      	}

    	return false;
	}


  	// Implementation of static private functions
	// Projection of a point onto the line through a segment
  	private static long[] intersectionPoint(long x, long y, long sx, long sy, long ex, long ey) {
		long slope;
    	long px;
    	long[] intersectionPoint = { 0, 0 };

		// Vertical segment
    	if (Math.abs(sx-ex) < 1 << BIT_SIZE) {
      		// Line through point and vertical
      		intersectionPoint[0] = sx;
      		intersectionPoint[1] = y;
      	} 
		
		// Horizontal segment
		else if (Math.abs(sy - ey) < 1 << BIT_SIZE) {
			// Line through point and horizontal
      		intersectionPoint[0] = x;
      		intersectionPoint[1] = sy;
      	} 
		
		// Skewed segment
		else {
	      	// Compute the slope of the segment
			slope = ((ey-sy) << BIT_SIZE) / (ex-sx);

			// The slope is always nonzero here because the horizontal case is handled earlier.
			px = ((x << BIT_SIZE) / slope) + ((slope * sx) >> BIT_SIZE);

			// Project the point onto the line
			intersectionPoint[0] = ((slope * (px + (y - sy)) >> BIT_SIZE) << BIT_SIZE) / (square(slope) + (1 << BIT_SIZE));
			intersectionPoint[1] = sy + ((slope * (intersectionPoint[0]-sx)) >> BIT_SIZE);
		}

		return intersectionPoint;
  	}


  	// Rotates a given vector at given angle
  	public static long[] rotateVector(long x, long y, int angle) {
		long rotatedVector[] = { 0, 0 };

		// Standard 2D rotation; the table values carry 10 bits, which the shift removes.
		rotatedVector[0] = (x * cos(angle) - y * sin(angle)) >> BIT_SIZE;
		rotatedVector[1] = (y * cos(angle) + x * sin(angle)) >> BIT_SIZE;

		return rotatedVector;
  	}

  	// Returns the sin o angle - uses a table (just like cos)
  	public static long sin(int angle) {
		if (0 <= angle && angle <= 90) {
			return SIN_TABLE[angle];
		}

		if (-90 <= angle && angle < 0) {
			return -SIN_TABLE[-angle];
		}

		if (90 < angle && angle <= 180) {
			return SIN_TABLE[180-angle];
		}

		if (-180 <= angle && angle < -90) {
			return -SIN_TABLE[180+angle];
		}

		// Angles outside -180..180 are wrapped by 360 and retried, so any int angle terminates.
		if (angle > 180) {
			while (angle > 180) {
				angle -= 360;
			}
		} else if (angle < 180) {
			while (angle < 0) {
				angle += 360;
			}
		} else {
			System.out.println("CAN'T COMPUTE sin("+angle+")");
		}

		return sin(angle);
  	}

  	// Returns cos of a given angle
  	public final static long cos(int angle) {
		// cos(a) = sin(a + 90), for example cos(0) = sin(90) = 1024.
		return sin(90 + angle);
  	}

  	// Squared distance from a given point to the line through a segment
	private static long segmentDistanceSq(long x, long y, long sx, long sy, long ex, long ey) {
		long slope;
   		long d;
   		long result;

    	// straight up and/or horizontal cases must be handled
    	if (Math.abs(sx-ex) < 1 << BIT_SIZE) {
      	// Line is straight up
     	 	d = sx - x;
     	 	result = (d * d) >> BIT_SIZE;   // square (using a fixed point)
    	} else if (Math.abs(sy - ey) < 1 << BIT_SIZE) {
      		// Line is horizontal
     	 	d = sy - y;
    	 	result = (d * d) >> BIT_SIZE;
    	} else {
      		// Line is skewed
      		slope = ((ey-sy) << BIT_SIZE) / (ex-sx);
			d = ((slope*(x-sx) >> BIT_SIZE) - y + sy);

			// Squared perpendicular distance is d squared over slope squared plus 1, all kept in
			// 10-bit fixed point.
			result = ((d*d >> BIT_SIZE) << BIT_SIZE) / ((slope*slope >> BIT_SIZE) + (1 << BIT_SIZE));
		}

		return result;
   	}

  	// Public implemenation of distance functions - general
  	public static long distanceSq(long x, long y, long sx, long sy) {
		long result = 0;

		// Near-vertical and near-horizontal pairs use one axis only; a difference under one unit
		// on the other axis is ignored.
		if (Math.abs(sx - x) < 1 << BIT_SIZE) {
			// Vertical
			long dy = sy - y;
			result = (dy * dy >> BIT_SIZE);
		} else if (Math.abs(sy - y) < 1 << BIT_SIZE) {
		  	// Horizontal
		  	long dx = sx - x;
		  	result = (dx * dx >> BIT_SIZE);
		} else {
		  	// Skewed
		  	result = ((sx - x) * (sx - x) + (sy - y) * (sy - y)) >> BIT_SIZE;
		}

    	return result;
 	 }
}

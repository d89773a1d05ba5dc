/*
 * Checks the fixed-point helpers, whose values carry ten fractional bits so that ONE is 1024. The
 * cases cover square roots and squares, unit vectors, sine and cosine by whole degrees,
 * counterclockwise rotation and squared distances. Each case uses inputs whose exact result is
 * known, so the expected integers show where the helpers truncate.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FixedMathTest {
    static final long ONE = 1 << 10;

    @Test
    void sqrtAndSquareKeepTenFractionalBits() {
        // sqrt(4096) is 2048, which is 2.0. square(1536) is 1.5 squared: 2.25 × 1024 = 2304.
        assertEquals(2 * ONE, FixedMath.sqrt(4 * ONE));
        assertEquals(0, FixedMath.sqrt(0));
        assertEquals(2304, FixedMath.square(1536));
    }

    @Test
    void normalizeGivesAUnitVectorAndLeavesZeroAlone() {
        // A 3-4-5 vector gives 0.6 and 0.8, which times 1024 are 614.4 and 819.2, truncated to 614
        // and 819. The zero vector comes back as zero instead of being divided by its length.
        assertArrayEquals(new long[] {614, 819}, FixedMath.normalize(3 * ONE, 4 * ONE));
        assertArrayEquals(new long[] {-ONE, 0}, FixedMath.normalize(-7 * ONE, 0));
        assertArrayEquals(new long[] {0, 0}, FixedMath.normalize(0, 0));
    }

    @Test
    void sineAndCosineCoverEveryQuadrant() {
        assertEquals(ONE, FixedMath.sin(90));
        // sin 135° is about 0.7071, which is 724.08 in fixed point. The cases for 450 and -90 show
        // that angles outside 0 to 359 are wrapped.
        assertEquals(724, FixedMath.sin(135));
        assertEquals(-724, FixedMath.sin(-135));
        assertEquals(-ONE, FixedMath.sin(270));
        assertEquals(-ONE, FixedMath.sin(-90));
        assertEquals(ONE, FixedMath.sin(450));
        assertEquals(ONE, FixedMath.cos(0));
        assertEquals(-ONE, FixedMath.cos(180));
        assertEquals(0, FixedMath.cos(-90));
    }

    @Test
    void rotateVectorTurnsCounterclockwise() {
        assertArrayEquals(new long[] {0, 10 * ONE}, FixedMath.rotateVector(10 * ONE, 0, 90));
        assertArrayEquals(new long[] {-10 * ONE, 0}, FixedMath.rotateVector(0, 10 * ONE, 90));
        assertArrayEquals(new long[] {-10 * ONE, 0}, FixedMath.rotateVector(10 * ONE, 0, 540));
    }

    @Test
    void distances() {
        assertEquals(25 * ONE, FixedMath.distanceSq(0, 0, 3 * ONE, 4 * ONE));
        assertEquals(16 * ONE, FixedMath.distanceSq(0, 0, ONE / 2, 4 * ONE), "under a pixel apart in x counts as vertical");
        Segment floor = new Segment(0, -10, 0, 10, 0);
        Body ball = new Body(null, 0, 0, 3, 5, '-', 0);
        assertEquals(25 * ONE, FixedMath.bodySegmentDistance(ball, floor));
        Segment slope = new Segment(0, 0, 0, 10, 10);
        ball.setPosition(0, 10 * ONE);
        // The slope runs from (0, 0) to (10, 10), and the ball at (0, 10) lies 10/√2 from it. The
        // square of that distance, 50, comes back scaled by ONE.
        assertEquals(50 * ONE, FixedMath.bodySegmentDistance(ball, slope));
        assertEquals(true, FixedMath.segmentsIntersect(3 * ONE, 5 * ONE, -10 * ONE, 0, 10 * ONE, 0));
        // Only the first coordinate differs between these two calls: 3 lies inside the -10 to 10
        // span and 12 lies beyond it.
        assertEquals(false, FixedMath.segmentsIntersect(12 * ONE, 5 * ONE, -10 * ONE, 0, 10 * ONE, 0));
    }
}

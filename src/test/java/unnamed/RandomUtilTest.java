/*
 * Draws 200 values from RandomUtil.randomRange(5, 10) and checks that each one lies between 5 and
 * 10, both ends included.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RandomUtilTest {
    @Test
    void rangeStaysBetweenMinimumAndMaximum() {
        for (int i = 0; i < 200; i++) {
            int value = RandomUtil.randomRange(5, 10);
            assertTrue(value >= 5 && value <= 10, "got " + value);
        }
    }
}

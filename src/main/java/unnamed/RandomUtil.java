package unnamed;

import java.util.Random;

public final class RandomUtil {
	public static Random random = new Random(System.currentTimeMillis());

	public static int sum(int[] array) {
		int result = 0;

		for (int i = 0; i < array.length; i++) {
			result += array[i];
		}

		return result;
	}

	public static int countTrue(boolean[] array) {
		int counter = 0;

		for (int i = 0; i < array.length; i++) {
			if (array[i]) {
				counter++;
			}
		}

		return counter;
	}

	/**
	 * Result lies between minimum and maximum inclusive; abs folds negative remainders, so values
	 * near minimum come up more often than the rest.
	 */
	public static int randomRange(int minimum, int maximum) {
		return minimum + Math.abs(random.nextInt() % (maximum - minimum + 1));
	}
}

package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class KeyQueueTest {
    @Test
    void digitsAndActionsArePressedAndReleased() {
        KeyQueue queue = new KeyQueue();
        int[] codes = {Canvas.KEY_NUM0, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND, -6, -7, -5, -1, -2, -3, -4, -8};
        char[] chars = {'0', '9', '*', '#', '\0', '\u0001', '\u0002', '\u0005', '\u0006', '\u0003', '\u0004', '\u0007'};
        for (int code : codes) queue.pressKey(code);
        queue.pressKey(-99);
        queue.releaseKey(Canvas.KEY_NUM5);
        for (char c : chars) {
            assertEquals(c, queue.next());
            assertEquals(0, queue.currentKind);
        }
        assertEquals('5', queue.next());
        assertEquals(1, queue.currentKind);
        assertFalse(queue.hasNext, "an unknown key is not queued");
        assertEquals('\uffff', queue.next());
    }

    @Test
    void ringWrapsAndClears() {
        KeyQueue queue = new KeyQueue();
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < 30; i++) queue.pressKey(Canvas.KEY_NUM0 + i % 10);
            for (int i = 0; i < 30; i++) assertEquals((char) ('0' + i % 10), queue.next());
        }
        queue.pressKey(Canvas.KEY_NUM1);
        assertTrue(queue.hasNext);
        queue.clear();
        assertFalse(queue.hasNext);
        queue.pressKey(Canvas.KEY_NUM2);
        assertEquals('2', queue.next());
    }
}

/*
 * Checks that progress survives a restart. The game runs with file-based record stores under a
 * freshly emptied emulator folder. It wins level 0, turns vibration off, reads help and exits
 * through text(17)'s confirmation. A second start in the same JVM must then show those results,
 * read back from the files.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Host.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: Exit saves and ends the MIDlet; the next start reads the record stores back. */
class ProgressTest {
    /**
     * These host arguments make the emulator keep its record stores as files.
     */
    static final String[] FILE_STORES = {"--rms", "file"};

    static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there. Failed deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @Test
    void exitSavesProgressThatTheNextStartReadsBack() {
        File home = new File(System.getProperty("user.home"));
        // This guard means the deletion below runs only when the home directory is named target.
        assertEquals("target", home.getName(), "the record store files belong under target/ (Surefire's user.home)");
        delete(new File(home, ".microemulator"));
        start("game.jad", false, FILE_STORES);
        choose(text(11));
        awaitState(6, 2000);
        key(SELECT);
        awaitState(15, 2000);
        key(SELECT);
        awaitState(17, 20000);
        key(SELECT);
        awaitState(6, 2000);
        key(RIGHT_SOFT);
        awaitState(5, 2000);
        choose(text(14));
        // '6' moves from the sound entry to vibration, select turns vibration off and right soft
        // leaves the options.
        key('6', SELECT, RIGHT_SOFT);
        awaitState(5, 2000);
        choose(text(15));
        key(RIGHT_SOFT);
        awaitState(5, 2000);
        choose(text(17));
        // Exit asks first (state 14). Right soft cancels, while left soft confirms and ends the
        // MIDlet.
        assertEquals(14, state());
        key(RIGHT_SOFT);
        assertEquals(5, state(), "right soft cancels");
        choose(text(17));
        key(LEFT_SOFT);
        awaitEnded();

        start("game.jad", false, FILE_STORES);
        assertFalse((Boolean) get("GameCanvas", "vibrationEnabled"));
        // Level 1 is the level that was offered after the saved win.
        assertEquals(1, num("GameCanvas", "currentLevel"));
        assertEquals(5, ((int[]) get("GameCanvas", "bestStars"))[0]);
        assertTrue(((long[]) get("GameCanvas", "bestTimes"))[0] > 0);
        assertEquals(5, num("GameCanvas", "starTotal"));
        assertTrue(((boolean[]) get("GameCanvas", "trophyEarned"))[17]);
    }
}

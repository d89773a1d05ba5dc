/*
 * Exercises the main wheel and its screens on a single game started with sound on. The tests run
 * in their declared order and share that game. Each test but the last starts from the main wheel
 * (state 5) left by the previous one and returns there. The last test pauses, resumes and destroys
 * the MIDlet. Expectations name wheel entries by their index in GameRenderer's text table rather
 * than by wording.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Host.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1, 2, 7, 8, 9 and 12, on one game started with sound on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenusTest {
    @BeforeAll
    static void startWithSound() {
        // Runs once, so every test below works on this one game and its statics.
        start("game.jad", true);
    }

    @Test
    @Order(1)
    void startAnswersYesWithSoundAndMenuMusic() {
        assertEquals(5, state());
        assertTrue((Boolean) get("GameCanvas", "soundEnabled"));
        // Music index 0 is the menu tune. -1 appears whenever sound is off or the game is paused.
        assertEquals(0, num("SoundPlayer", "currentMidi"));
        assertEquals(text(11), label());
    }

    @Test
    @Order(2)
    void wheelTurnsBothWaysAndChooses() {
        // '6' turns forward from text(11) to text(13). Two '4' presses then go back past the start
        // to text(17), so the wheel wraps both ways.
        key('6');
        assertEquals(text(13), label());
        key('4', '4');
        assertEquals(text(17), label());
        key('6');
        assertEquals(text(11), label());
        key(SELECT);
        awaitState(6, 2000);
        key(RIGHT_SOFT);
        awaitState(5, 2000);
    }

    @Test
    @Order(3)
    void trophyListOpensVisiblePagesOnly() {
        choose(text(13));
        awaitState(7, 2000);
        key('8');
        assertEquals(1, num("HudRenderer", "selectedIndex"));
        key('2');
        assertEquals(0, num("HudRenderer", "selectedIndex"));
        key(SELECT);
        assertEquals(8, state());
        key(RIGHT_SOFT);
        assertEquals(7, state());
        set("HudRenderer", "selectedIndex", 20);
        key(SELECT);
        assertEquals(7, state(), "a hidden trophy has no page");
        key(RIGHT_SOFT);
        awaitState(5, 2000);
    }

    @Test
    @Order(4)
    void optionsToggleSettingsAndResetProgress() {
        choose(text(14));
        awaitState(10, 2000);
        // Option labels join a setting name and its value: text(25) for on and text(26) for off.
        assertEquals(text(21) + " " + text(25), label());
        key(SELECT);
        assertFalse((Boolean) get("GameCanvas", "soundEnabled"));
        assertEquals(-1, num("SoundPlayer", "currentMidi"));
        assertEquals(text(21) + " " + text(26), label());
        // startApp is the host's resume call. It must not restart music while sound is off.
        call(midlet, "startApp");
        assertEquals(-1, num("SoundPlayer", "currentMidi"), "resuming keeps the music off while sound is off");
        key('6', SELECT);
        assertFalse((Boolean) get("GameCanvas", "vibrationEnabled"));
        assertEquals(text(22) + " " + text(26), label());
        key('6', SELECT);
        assertFalse((Boolean) get("GameCanvas", "defaultTurnDirection"));
        assertEquals(text(24), label());
        // With the direction reversed, '6' moves back to the vibration entry.
        key('6');
        assertEquals(text(22) + " " + text(26), label(), "the reversed direction turns the wheel the other way");
        // '4' returns to the direction entry, and select turns it back on. Two '6' presses then
        // reach the reset entry, text(19).
        key('4', SELECT, '6', '6');
        assertTrue((Boolean) get("GameCanvas", "defaultTurnDirection"));
        assertEquals(text(19), label());
        ((int[]) get("GameCanvas", "bestStars"))[0] = 3;
        key(SELECT);
        assertEquals(13, state());
        key(RIGHT_SOFT);
        assertEquals(10, state());
        assertEquals(3, ((int[]) get("GameCanvas", "bestStars"))[0]);
        key(SELECT, LEFT_SOFT);
        assertEquals(10, state());
        assertEquals(0, ((int[]) get("GameCanvas", "bestStars"))[0]);
        // From the reset entry, '6' reaches the sound entry, and switching sound back on restarts
        // the menu tune.
        key('6', SELECT);
        assertTrue((Boolean) get("GameCanvas", "soundEnabled"));
        assertEquals(0, num("SoundPlayer", "currentMidi"));
        key(RIGHT_SOFT);
        awaitState(5, 2000);
        assertEquals(text(14), label());
    }

    @Test
    @Order(5)
    void helpScrollsAndAboutShowsTheVersion() {
        Object menu = get("GameCanvas", "menu");
        choose(text(15));
        awaitState(11, 2000);
        assertEquals(text(33), get("WheelMenu", "message", menu));
        // Opening help has already earned trophy 17.
        assertTrue(((boolean[]) get("GameCanvas", "trophyEarned"))[17]);
        key('8');
        sleep(300);
        assertEquals(1, ((Number) get("WheelMenu", "scroll", menu)).intValue());
        // Pressing without releasing simulates a held key. The first scroll comes at once and
        // later ones come by repeat.
        call(canvas, "keyPressed", (int) '8');
        await(() -> ((Number) get("WheelMenu", "scroll", menu)).intValue() == 2, 1000);
        // A scroll still at 2 after a further 100 ms shows that repeats are spaced out rather than
        // sent every frame.
        sleep(100);
        assertEquals(2, ((Number) get("WheelMenu", "scroll", menu)).intValue(), "a held key repeats after 200 ms");
        await(() -> ((Number) get("WheelMenu", "scroll", menu)).intValue() == 3, 1000);
        call(canvas, "keyReleased", (int) '8');
        // The release and a pause let the repeat stop before the next key.
        sleep(200);
        key(RIGHT_SOFT);
        awaitState(5, 2000);
        choose(text(16));
        awaitState(11, 2000);
        assertTrue(((String) get("WheelMenu", "message", menu)).contains("1.0.0"));
        key(RIGHT_SOFT);
        awaitState(5, 2000);
    }

    @Test
    @Order(6)
    void hostEventsPauseResumeAndDestroy() {
        call(midlet, "pauseApp");
        assertEquals(-1, num("SoundPlayer", "currentMidi"));
        call(midlet, "startApp");
        assertEquals(0, num("SoundPlayer", "currentMidi"));
        choose(text(11));
        awaitState(6, 2000);
        key(SELECT);
        awaitState(15, 2000);
        key(SELECT);
        awaitState(16, 2000);
        // Pausing during play (state 16) drops to the pause screen, state 20. Destroying the
        // MIDlet ends its loop thread and leaves the music stopped, so no later test can use this
        // game.
        call(midlet, "pauseApp");
        awaitState(20, 1000);
        call(midlet, "destroyApp", true);
        awaitEnded();
        assertEquals(-1, num("SoundPlayer", "currentMidi"));
    }
}

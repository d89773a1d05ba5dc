/*
 * Plays the game's own levels on one game started with sound off. After setup the game sits at
 * level select (state 6). openLevel sets the level index and presses select twice, through state
 * 15 into play (state 16). The tests run in declared order and rely on what earlier ones leave,
 * such as the first win, the saved bests and the next level offered. Outcomes show up as state 17
 * for a win, 18 for a failure and 9 for a trophy notice.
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

/** Jobs 3, 4, 5, 6 and 13 and the start without sound, on the game's own levels. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    @BeforeAll
    static void startWithoutSound() {
        start("game.jad", false);
        // Answering no with right soft leaves sound off and no music playing.
        assertFalse((Boolean) get("GameCanvas", "soundEnabled"));
        assertEquals(-1, num("SoundPlayer", "currentMidi"));
        key(SELECT);
        awaitState(6, 2000);
    }

    static Object unit(int index) {
        return ((Object[]) get("GameWorld", "units"))[index];
    }

    /**
     * Writes currentLevel directly instead of turning the level select wheel.
     */
    static void openLevel(int level) {
        set("GameCanvas", "currentLevel", level);
        key(SELECT);
        awaitState(15, 2000);
        key(SELECT);
        awaitState(16, 2000);
    }

    @Test
    @Order(1)
    void levelSelectMovesWithAWipeAndKeepsLockedLevelsShut() {
        key('6');
        assertEquals(1, num("GameCanvas", "currentLevel"));
        // The wipe has ended once the shown image is the new level's background.
        await(() -> num("GameCanvas", "currentImage") == ((int[]) get("GameCanvas", "levelBackgrounds"))[1], 5000);
        // Two '4' presses go from level 1 through 0 and wrap to 49, the last level, which select
        // then refuses.
        key('4', '4');
        assertEquals(49, num("GameCanvas", "currentLevel"));
        key(SELECT);
        assertEquals(6, state(), "level 50 needs stars");
        // '6' wraps from 49 back to 0. Leaving to the main wheel and selecting again returns to
        // level select.
        key('6');
        assertEquals(0, num("GameCanvas", "currentLevel"));
        key(RIGHT_SOFT);
        awaitState(5, 2000);
        key(SELECT);
        awaitState(6, 2000);
    }

    @Test
    @Order(2)
    void playTurnsTheArenaClearsAGroupAndSavesTheWin() {
        openLevel(0);
        // Holding '4' for 700 ms must raise the turn speed above its start value. After the
        // release, the speed falls to zero.
        call(canvas, "keyPressed", (int) '4');
        sleep(700);
        assertTrue(num("GameWorld", "turnSpeed") > num("GameWorld", "startTurnSpeed"), "turning accelerates while held");
        call(canvas, "keyReleased", (int) '4');
        await(() -> num("GameWorld", "turnSpeed") == 0, 2000);
        awaitState(17, 20000);
        long time = ((Number) get("GameCanvas", "lastTime")).longValue();
        // The score is the time short of 91000 ms, in tenths of a second. For example, a 41000 ms
        // run scores (91000 − 41000) / 100 = 500.
        assertEquals((91000 - time) / 100, num("GameCanvas", "score"));
        assertEquals(5, num("GameCanvas", "stars"));
        assertEquals(5, ((int[]) get("GameCanvas", "bestStars"))[0]);
        assertEquals(time, ((long[]) get("GameCanvas", "bestTimes"))[0]);
        // After the first win, the totals equal this level's own result.
        assertEquals(5, num("GameCanvas", "starTotal"));
        assertEquals(1, num("GameCanvas", "completedLevels"));
        key(SELECT);
        awaitState(6, 2000);
        assertEquals(1, num("GameCanvas", "currentLevel"), "the next level is offered");
    }

    @Test
    @Order(3)
    void symbolKeysActOnDoorsPinnedBallsAndBombs() {
        openLevel(1);
        // This is level 1's first door; '3' flips it open and then shut.
        Object door = ((Object[]) get("GameWorld", "doors"))[0];
        key('3');
        assertTrue((Boolean) get("Crosshair", "open", door));
        key('3');
        assertFalse((Boolean) get("Crosshair", "open", door));
        sleep(1500);
        // After 1.5 s, two '7' presses end in state 18, the failed result. Select and then right
        // soft lead back to level select.
        key('7', '7');
        awaitState(18, 5000);
        key(SELECT);
        awaitState(15, 2000);
        key(RIGHT_SOFT);
        awaitState(6, 2000);
        openLevel(3);
        // The third body of level 3 starts pinned (state 2). Two '5' presses leave it free (state
        // 0), and the level then plays out to a win.
        Object pinned = unit(2);
        assertEquals(2, get("Body", "state", pinned));
        key('5', '5');
        assertEquals(0, get("Body", "state", pinned));
        awaitState(17, 20000);
        key(SELECT);
        awaitState(6, 2000);
    }

    @Test
    @Order(4)
    void aWinShowsEachNewTrophyThenTheNextLevel() {
        ((int[]) get("GameCanvas", "trophyProgress"))[13] = 49;
        // Trophy 13's progress is set one short of the 50 it needs, so this win earns it. Select
        // then shows the trophy notice (state 9) before level select.
        openLevel(0);
        awaitState(17, 20000);
        assertTrue(((boolean[]) get("GameCanvas", "trophyEarned"))[13]);
        key(SELECT);
        assertEquals(9, state());
        assertEquals(13, num("GameCanvas", "pendingTrophy"));
        key(SELECT);
        awaitState(6, 2000);
        assertEquals(1, num("GameCanvas", "currentLevel"));
    }

    @Test
    @Order(5)
    void pauseWheelAndClockStop() {
        openLevel(0);
        // Right soft pauses the game (state 20) with the pause wheel on text(8). The stopwatch
        // stays frozen while paused.
        key(RIGHT_SOFT);
        assertEquals(20, state());
        assertEquals(text(8), label());
        long paused = (Long) call(get("GameCanvas", "stopWatch"), "getElapsed");
        sleep(300);
        assertEquals(paused, call(get("GameCanvas", "stopWatch"), "getElapsed"));
        key(SELECT);
        assertEquals(16, state());
        // Left soft opens state 22, and select returns to play.
        key(LEFT_SOFT);
        assertEquals(22, state());
        key(SELECT);
        assertEquals(16, state());
        // Reopening the pause wheel and turning once reaches text(9). Choosing it restarts the
        // level with the clock back near zero.
        key(RIGHT_SOFT, '6');
        assertEquals(text(9), label());
        key(SELECT);
        assertEquals(16, state());
        assertTrue((Long) call(get("GameCanvas", "stopWatch"), "getElapsed") < 1000, "restart resets the clock");
        // Choosing text(15) on the pause wheel opens state 21, and right soft returns to the pause
        // screen. Three '4' presses reach text(17), which leaves to level select.
        key(RIGHT_SOFT, '6', '6');
        assertEquals(text(15), label());
        key(SELECT);
        assertEquals(21, state());
        key(RIGHT_SOFT);
        assertEquals(20, state());
        key('4', '4', '4');
        assertEquals(text(17), label());
        key(SELECT);
        awaitState(6, 2000);
    }

    @Test
    @Order(6)
    void cheatCodeOpensEverythingAndWinsWithPound() {
        // This digit sequence sets cheatUnlocked, which also unlocks trophy 17.
        key('1', '9', '7', '7', '1', '1', '0', '6');
        assertTrue((Boolean) get("GameCanvas", "cheatUnlocked"));
        assertTrue((Boolean) call("GameCanvas", "isLevelUnlocked", 17));
        openLevel(49);
        // In play, '*' switches the debug overlay on and '#' wins at once.
        key('*');
        assertTrue((Boolean) get("GameCanvas", "debugOverlayOn"));
        key('#');
        assertEquals(17, state());
    }
}

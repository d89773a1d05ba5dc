/*
 * Starts the game with a descriptor that adds a More games entry, checks that entry and the record
 * store helpers on the running game, then shuts the game loop down. The remaining tests call
 * GameWorld, GameCanvas, WheelMenu and a font directly, so their results depend only on the
 * statics they set. Order matters: the shutdown in the second test must happen before the third.
 * Each later test sets up what it reads, mostly by parsing a level string and writing fields, with
 * turn, setClock and finish wrapping the common setups.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Host.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The More games entry of job 2 and the record store round trip on the running game; then, with
 * its loop ended so nothing else touches the statics, the rules the jobs rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RulesTest {
    /**
     * This is the canvas's GameWorld. parseLevel refills it, so every test can reuse the same
     * object.
     */
    static Object world;

    @BeforeAll
    static void startWithMoreGames() {
        start("src/test/resources/more-games.jad", true);
        world = get("GameCanvas", "world");
    }

    /**
     * Writes the text with DataOutputStream's length-prefixed UTF encoding, which readUTF reads
     * back.
     */
    static ByteArrayOutputStream utf(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        return bytes;
    }

    @Test
    @Order(1)
    void moreGamesTurnsSoundOffAndHandsTheUrlOn() {
        assertEquals(6, call(get("GameCanvas", "menu"), "indexOfLabel", text(17)));
        choose(text(12));
        // Choosing More games turns sound off, and the options menu's first label (menu 1, entry
        // 0) switches to its off text. The state stays on the main wheel.
        assertFalse((Boolean) get("GameCanvas", "soundEnabled"));
        assertEquals(-1, num("SoundPlayer", "currentMidi"));
        assertEquals(text(21) + " " + text(26), ((String[][]) get("WheelMenu", "labels", get("GameCanvas", "menu")))[1][0]);
        assertEquals(5, state());
    }

    @Test
    @Order(2)
    void recordStoreKeepsOneRecordAndReadsItBack() throws IOException {
        // Saving twice under one name keeps only the last record, so the stream holds "second" and
        // nothing after it. A store that was never written gives null.
        call("ResourceUtils", "saveRecordStore", "Check", utf("first"));
        call("ResourceUtils", "saveRecordStore", "Check", utf("second"));
        DataInputStream in = (DataInputStream) call("ResourceUtils", "loadRecordStore", "Check");
        assertEquals("second", in.readUTF());
        assertEquals(0, in.available());
        assertNull(call("ResourceUtils", "loadRecordStore", "Missing"));
        // From here on the game loop has ended, so no frame changes the statics that the rule
        // tests write.
        call(canvas, "shutdown");
        awaitEnded();
    }

    /**
     * One line of every type sits between the header and END. Two BA lines give two units. WA, the
     * three sides of the CO container and the DO door make five walls. CW and the TH spawner give
     * two circle walls.
     */
    static final String EVERY_LINE = "1,2,4,10,20,30,0,0,3\nBA,0,0,-20,0,-,0,0\nBA,7,1,20,0,5,1,0\nWA,-50,0,50,0\n"
            + "CW,0,50,10\nCO,0,-70,40,40,90,0,1\nDO,-30,30,30,30,3,1\nHO,60,-40,10\nTH,0,70,270,700,0,2\nEND";

    @Test
    @Order(3)
    void levelsParseEveryLineType() {
        assertTrue((Boolean) call(world, "parseLevel", EVERY_LINE));
        assertEquals(2, num("GameWorld", "unitCount"));
        assertEquals(5, num("GameWorld", "wallCount"), "a wall, three container sides and a door");
        assertEquals(2, num("GameWorld", "circleWallCount"), "a round obstacle and the spawner's");
        assertEquals(1, num("GameWorld", "containerCount"));
        assertEquals(1, num("GameWorld", "doorCount"));
        assertEquals(1, num("GameWorld", "hookCount"));
        assertEquals(1, num("GameWorld", "spawnerCount"));
        assertEquals(2, num("GameCanvas", "levelPreview"));
        // Gravity 4 is kept in fixed point. The header's 10, 20 and 30 become 0x0A, 0x14 and 0x1E
        // of the color.
        assertEquals(4 << 10, ((Number) get("GameWorld", "gravity")).intValue());
        assertEquals(0x0A141E, num("GameWorld", "bgColor"));
        // There is one count each at index 0 and index 7, the types given in the two BA lines.
        int[] saved = (int[]) get("GameWorld", "savedTypeCounts");
        assertEquals(1, saved[0]);
        assertEquals(1, saved[7]);
        assertEquals(2, get("Body", "state", ((Object[]) get("GameWorld", "units"))[1]), "fixed=1 starts pinned");
        assertTrue((Boolean) get("Crosshair", "open", ((Object[]) get("GameWorld", "doors"))[0]), "open=1 starts open");
        assertFalse((Boolean) get("Segment", "solid", ((Object[]) get("GameWorld", "walls"))[4]));
        // A level without its END line is rejected.
        assertFalse((Boolean) call(world, "parseLevel", "1,0,3,0,0,0,0,0,0\nBA,0,0,0,0,-,0,0"), "no END");

        String[] levels = (String[]) get("GameCanvas", "levelData");
        assertEquals(50, levels.length);
        // Every shipped level, all 50 of them, must parse.
        for (String level : levels) assertTrue((Boolean) call(world, "parseLevel", level), level);
    }

    @Test
    @Order(4)
    void aDoorStaysOpenWhileABallStandsInIt() {
        // Reparsing resets the door and ball left by the previous test.
        call(world, "parseLevel", EVERY_LINE);
        set("GameCanvas", "vibrationEnabled", false);
        Object door = ((Object[]) get("GameWorld", "doors"))[0];
        // The position array is written in place, in fixed point. At y 25 the ball is 5 px from
        // the door line at y 30, inside its 8 px radius, so toggle leaves the door open and
        // returns true. At y −20 the ball is clear, and toggle closes the door.
        long[] ball = (long[]) get("Body", "position", ((Object[]) get("GameWorld", "units"))[0]);
        ball[0] = 0;
        ball[1] = 25 << 10;
        assertTrue((Boolean) call(door, "toggle"), "5 px from the door, within the ball's 8 px radius");
        ball[1] = -20 << 10;
        assertFalse((Boolean) call(door, "toggle"));
    }

    /** Parses a level, ends the bodies given (state -2), runs one turn and returns the state. */
    static int turn(String level, int... ended) {
        call(world, "parseLevel", level);
        set("GameCanvas", "state", 16);
        Object[] units = (Object[]) get("GameWorld", "units");
        // State -2 marks a body as ended before the turn is judged.
        for (int index : ended) set("Body", "state", units[index], -2);
        call(world, "advanceTurn");
        return state();
    }

    @Test
    @Order(5)
    void winAndFailRules() {
        // Two balls of the same type. With none ended, play continues; with both ended, the level
        // is won; with one ended, it fails. A type 4 ball left over keeps play going even with
        // both ended.
        String reds = "1,0,3,0,0,0,0,0,0\nBA,0,0,-20,0,-,0,0\nBA,0,0,20,0,-,0,0\n";
        assertEquals(16, turn(reds + "END"));
        assertEquals(17, turn(reds + "END", 0, 1), "every red cleared");
        assertEquals(18, turn(reds + "END", 0), "a red lost while the rest stay");
        assertEquals(16, turn(reds + "BA,4,0,50,0,-,0,0\nEND", 0, 1), "a rival is left");
        // A single ball of type 6 wins only once it has ended.
        String grey = "1,0,3,0,0,0,0,0,0\nBA,6,0,0,0,-,0,0\nEND";
        assertEquals(16, turn(grey));
        assertEquals(17, turn(grey, 0));
        // A container level. A ball at y −82 sits inside the container and wins. A ball at y 60
        // keeps play going, and ending it fails the level. With no ball but a spawner, play
        // continues.
        String cup = "1,0,3,0,0,0,1,0,0\nCO,0,-70,40,40,90,0,1\n";
        assertEquals(17, turn(cup + "BA,0,0,0,-82,-,0,0\nEND"), "the container holds its ball");
        assertEquals(16, turn(cup + "BA,0,0,0,60,-,0,0\nEND"));
        assertEquals(18, turn(cup + "BA,0,0,0,60,-,0,0\nEND", 0), "too few balls left to fill it");
        assertEquals(16, turn(cup + "TH,0,70,270,700,0,1\nEND"), "a spawner still brings balls");

        Object clock = get("GameCanvas", "stopWatch");
        call(clock, "reset");
        call(clock, "stop");
        // 600001 ms, one past 600000, turns a level that would otherwise keep playing into state
        // 19.
        setClock(600001);
        assertEquals(19, turn(reds + "END"));
    }

    /**
     * Puts the given run time into the stopped clock's fields so that finishLevel reads it as the
     * elapsed time.
     */
    static void setClock(long millis) {
        Object clock = get("GameCanvas", "stopWatch");
        set("StopWatch", "startTime", clock, 0L);
        set("StopWatch", "accumulatedTime", clock, millis);
    }

    static int finish(long millis) {
        setClock(millis);
        call(world, "finishLevel");
        return num("GameCanvas", "stars");
    }

    @Test
    @Order(6)
    void finishLevelScoresStarsAndKeepsTheBest() {
        set("GameCanvas", "currentLevel", 7);
        // The star thresholds fall at 46000, 56000, 66000 and 91000 ms. Each pair of cases checks
        // the last millisecond before a threshold and the threshold itself.
        long[] times = {45999, 46000, 55999, 56000, 65999, 66000, 90999, 91000};
        int[] stars = {5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < times.length; i++) assertEquals(stars[i], finish(times[i]), "at " + times[i] + " ms");
        // At 91000 ms the score is (91000 − 91000) / 100 = 0. At 100000 ms it would be −90, which
        // is held at zero.
        assertEquals(0, num("GameCanvas", "score"));
        finish(100000);
        assertEquals(0, num("GameCanvas", "score"), "never below zero");

        ((int[]) get("GameCanvas", "bestScores"))[7] = 0;
        // 50000 ms scores (91000 − 50000) / 100 = 410 with four stars. A later 60000 ms run (310)
        // keeps the best score, time and stars. A 30000 ms run raises them to 610 and five stars.
        // The totals must equal the sums of the per-level bests.
        finish(50000);
        assertEquals(410, ((int[]) get("GameCanvas", "bestScores"))[7]);
        finish(60000);
        assertEquals(410, ((int[]) get("GameCanvas", "bestScores"))[7], "a worse run keeps the best");
        assertEquals(50000, ((long[]) get("GameCanvas", "bestTimes"))[7]);
        assertEquals(4, ((int[]) get("GameCanvas", "bestStars"))[7]);
        finish(30000);
        assertEquals(610, ((int[]) get("GameCanvas", "bestScores"))[7]);
        assertEquals(5, ((int[]) get("GameCanvas", "bestStars"))[7]);
        assertEquals(num("GameCanvas", "starTotal"), sum((int[]) get("GameCanvas", "bestStars")));
        assertEquals(num("GameCanvas", "scoreTotal"), sum((int[]) get("GameCanvas", "bestScores")));
    }

    static int sum(int[] values) {
        int total = 0;
        for (int value : values) total += value;
        return total;
    }

    /**
     * isLevelUnlocked is given a trophy index here and reports whether that trophy's rule holds.
     */
    static boolean unlocked(int trophy) {
        return (Boolean) call("GameCanvas", "isLevelUnlocked", trophy);
    }

    @Test
    @Order(7)
    void eachTrophyGroupTestsItsOwnCount() {
        set("GameCanvas", "completedLevels", 9);
        // Each trophy checks its own counter against its own threshold. Trophy 0 needs 10
        // completed levels, trophy 5 needs 50 stars and trophy 9 needs 10 five-star levels.
        // Trophies 13, 19 and 22 need progress of 50, 9000 and 50. Trophy 1 stays locked at 10
        // completed levels.
        assertFalse(unlocked(0));
        set("GameCanvas", "completedLevels", 10);
        assertTrue(unlocked(0));
        assertFalse(unlocked(1));
        set("GameCanvas", "starTotal", 49);
        assertFalse(unlocked(5));
        set("GameCanvas", "starTotal", 50);
        assertTrue(unlocked(5));
        set("GameCanvas", "fiveStarLevels", 9);
        assertFalse(unlocked(9));
        set("GameCanvas", "fiveStarLevels", 10);
        assertTrue(unlocked(9));
        int[] progress = (int[]) get("GameCanvas", "trophyProgress");
        progress[13] = 49;
        progress[19] = 8999;
        progress[22] = 49;
        assertFalse(unlocked(13) || unlocked(19) || unlocked(22));
        progress[13] = 50;
        progress[19] = 9000;
        progress[22] = 50;
        assertTrue(unlocked(13) && unlocked(19) && unlocked(22));
        // Trophy 17 ignores its progress value and opens only through reading or the cheat, which
        // is switched back off afterward.
        progress[17] = 1000;
        assertFalse(unlocked(17), "help and about are earned by reading them");
        set("GameCanvas", "cheatUnlocked", true);
        assertTrue(unlocked(17));
        set("GameCanvas", "cheatUnlocked", false);
    }

    @Test
    @Order(8)
    void wheelIndexWrapsAndFollowsTheTurningDirection() {
        Object menu = get("GameCanvas", "menu");
        set("GameCanvas", "defaultTurnDirection", true);
        // From index 0 with the default direction, a forward move lands on text(17) and raises the
        // target angle by 360 / 7 = 51 degrees in integer division. With the direction reversed,
        // the same move reaches text(13) and lowers the angle by 51 instead.
        call(menu, "setIndex", 0);
        int before = ((int[][]) get("WheelMenu", "targetAngles", menu))[0][0];
        call(menu, "moveNext");
        assertEquals(text(17), label());
        assertEquals(before + 360 / 7, ((int[][]) get("WheelMenu", "targetAngles", menu))[0][0]);
        call(menu, "movePrevious");
        assertEquals(text(11), label());
        set("GameCanvas", "defaultTurnDirection", false);
        call(menu, "moveNext");
        assertEquals(text(13), label());
        assertEquals(before - 360 / 7, ((int[][]) get("WheelMenu", "targetAngles", menu))[0][0]);
        assertEquals(4, call(menu, "indexOfLabel", text(16)));
        // indexOfLabel returns -1 for a label that is not on the wheel.
        assertEquals(-1, call(menu, "indexOfLabel", "none"));
    }

    static short[][] wrap(String text, int width) {
        Object font = ((Object[]) get("GameRenderer", "fonts"))[1];
        return (short[][]) call(font, "wrapLines", text.toCharArray(), width);
    }

    @Test
    @Order(9)
    void fontWrapsAtWordsAndLineBreaks() {
        // font 1: glyphs 5 px wide, 1 px apart, spaces 3 px; a line is {first, last, width}
        assertArrayEquals(new short[][] {{0, 10, 61}}, wrap("aaa bbb ccc", 1000));
        assertArrayEquals(new short[][] {{0, 2, 17}, {4, 6, 17}, {8, 10, 17}}, wrap("aaa bbb ccc", 30));
        assertArrayEquals(new short[][] {{0, 6, 39}, {8, 10, 17}}, wrap("aaa bbb ccc", 50));
        assertArrayEquals(new short[][] {{0, 1, 11}, {3, 4, 11}}, wrap("aa\nbb", 1000));
        Object font = ((Object[]) get("GameRenderer", "fonts"))[1];
        Graphics g = Image.createImage(320, 240).getGraphics();
        // Empty text draws without error and returns 0.
        assertEquals(0, call(font, "drawScrollableText", g, new char[0], 0, 0, 100, 50, 17, 0, 7, 0), "empty text, with a scrollbar");
    }

    @Test
    @Order(10)
    void anAnimationMayHaveNoMoreGroupsThanSequences() throws Exception {
        // The hand-built header is followed by a PNG from the main resources. The constructor must
        // accept it, and drawFrame must return false.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[] {1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 100});
        bytes.write(Files.readAllBytes(Paths.get("src/main/resources/res15.png")));
        Object animation = type("AnimationResource").getConstructor(DataInputStream.class)
                .newInstance(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertFalse((Boolean) call(animation, "drawFrame", Image.createImage(320, 240).getGraphics(), 0, 50L, 0, 0, false));
    }
}

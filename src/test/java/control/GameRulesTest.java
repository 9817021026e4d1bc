/*
 * Checks single rules by calling the game's classes directly through Phone's reflection helpers,
 * with the MIDlet kept running at its main menu. The test order is not fixed, so each test sets up
 * what it needs: it deletes stores, overwrites the MIDlet's team and op fields, or builds fresh
 * screens. The rules covered are ranking, record storage, opponent order, PlayerAi goals and
 * movement, tokenizing, text wrapping, and where FMaya.endGame leads.
 */
package control;

import static control.Phone.*;
import static org.junit.Assert.*;

import java.util.NoSuchElementException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Tokenizer;

/** The rules that the jobs rest on, run in the game as it runs in MicroEmulator. */
public class GameRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Launches the game only if no MIDlet instance is running, for example when this class
        // runs alone.
        ensureAtMenu();
    }

    private static Object table(int... scores) throws Exception {
        // A new screen whose loaded table is replaced with these scores and names A to E.
        Object table = create("unnamed.HighScoreScreen");
        set(table, "scores", scores);
        set(table, "names", new String[] {"A", "B", "C", "D", "E"});
        return table;
    }

    @Test
    public void insertScoreRanksAtTheTopInTheMiddleOrNotAtAll() throws Exception {
        Object table = table(19, 14, 9, 7, 4);
        // 20 beats 19, so it takes row 0. The rows below shift down and the last row falls off.
        // The new row keeps a copy of the name that was there until setNewName fills it.
        assertTrue((Boolean) call(table, "insertScore", 20));
        assertArrayEquals(new int[] {20, 19, 14, 9, 7}, (int[]) get(table, "scores"));
        assertArrayEquals(new String[] {"A", "A", "B", "C", "D"}, (String[]) get(table, "names"));
        assertEquals(0, getInt(table, "highlightRow"));

        table = table(19, 14, 9, 7, 4);
        // 10 falls between 14 and 9, so it takes row 2, the row that setNewName then names.
        assertTrue((Boolean) call(table, "insertScore", 10));
        assertArrayEquals(new int[] {19, 14, 10, 9, 7}, (int[]) get(table, "scores"));
        call(table, "setNewName", "New");
        assertArrayEquals(new String[] {"A", "B", "New", "C", "D"}, (String[]) get(table, "names"));

        table = table(19, 14, 9, 7, 4);
        // 3 is below every score, so the table stays as it was and no row is highlighted.
        assertFalse((Boolean) call(table, "insertScore", 3));
        assertArrayEquals(new int[] {19, 14, 9, 7, 4}, (int[]) get(table, "scores"));
        assertEquals(-1, getInt(table, "highlightRow"));
    }

    private static void delete(String store) throws Exception {
        try {
            // Opening without creating throws when the store is absent. The store is closed again
            // first, because MIDP will not delete a store that is still open.
            RecordStore.openRecordStore(store, false).closeRecordStore();
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreNotFoundException e) {
            // nothing saved under that name
        }
    }

    @Test
    public void recordStorageRoundTripsRankingAndConfig() throws Exception {
        delete("ru");
        delete("nu");
        delete("Config");
        // With no stores at all, both loaders give null.
        assertNull(call("unnamed.RecordStorage", "loadScores"));
        assertNull(call("unnamed.RecordStorage", "loadConfig"));

        String[] names = {"Ana", "Ben", "Cleo", "Dario", "Eli"};
        // Large, zero and negative scores check that each value is stored whole.
        call("unnamed.RecordStorage", "saveRanking", new int[] {70000, 300, 14, 0, -2}, names);
        assertArrayEquals(new int[] {70000, 300, 14, 0, -2}, (int[]) call("unnamed.RecordStorage", "loadScores"));
        assertArrayEquals(names, (String[]) call("unnamed.RecordStorage", "loadNames"));
        String[] others = {"Zoe", "Yul", "Xi", "Wen", "Val"};
        // A second save replaces the ranking rather than adding to it.
        call("unnamed.RecordStorage", "saveRanking", new int[] {9, 8, 7, 6, 5}, others);
        assertArrayEquals(new int[] {9, 8, 7, 6, 5}, (int[]) call("unnamed.RecordStorage", "loadScores"));
        assertArrayEquals(others, (String[]) call("unnamed.RecordStorage", "loadNames"));

        // The flags and the language index come back as bytes: music, effects, language.
        call("unnamed.RecordStorage", "saveConfig", true, false, 1);
        assertArrayEquals(new byte[] {1, 0, 1}, (byte[]) call("unnamed.RecordStorage", "loadConfig"));
        call("unnamed.RecordStorage", "saveConfig", false, true, 0);
        assertArrayEquals(new byte[] {0, 1, 0}, (byte[]) call("unnamed.RecordStorage", "loadConfig"));
    }

    private static int nextOpponent(int team, int op) throws Exception {
        set(game(), "team", team);
        set(game(), "op", op);
        // getIncOp works out the next opponent from the MIDlet's team and op fields.
        return (Integer) call(game(), "getIncOp");
    }

    @Test
    public void getIncOpSkipsYourOwnTeamAndWraps() throws Exception {
        // (2,0) gives 1. (3,2) skips team 3 and gives 4. (7,6) wraps past team 7 to 0. (3,7) wraps
        // to 0. (0,7) wraps onto the own team 0 and moves on to 1.
        assertEquals(1, nextOpponent(2, 0));
        assertEquals(4, nextOpponent(3, 2));
        assertEquals(0, nextOpponent(7, 6));
        assertEquals(0, nextOpponent(3, 7));
        assertEquals(1, nextOpponent(0, 7));
    }

    private static Object playerAi() throws Exception {
        set(game(), "team", 0);
        set(game(), "op", 1);
        // The MIDlet's team and op are set before the match is built with the shared MusicPlayer
        // instance.
        Object match = create("unnamed.PenaltyCanvas", getStatic("unnamed.MusicPlayer", "instance"), 1);
        return create("unnamed.PlayerAi", match);
    }

    @Test
    public void playerAiScoresOnlyInsideTheGoalZones() throws Exception {
        Object ai = playerAi();
        // (20,110) is in the left goal: leftScore rises, its flag is set and posX goes back to 88.
        call(ai, "setPosition", 20, 110);
        assertEquals(1, getInt(ai, "leftScore"));
        assertTrue(is(ai, "leftFlag"));
        assertEquals(88, getInt(ai, "posX"));
        call(ai, "setPosition", 150, 300);
        assertEquals(1, getInt(ai, "rightScore"));
        assertTrue(is(ai, "rightFlag"));
        // These points fall just outside the zones. On the left, y 104, y 116 and x 30 miss; on
        // the right, x 142 and y 305 miss. No score changes and posX stays where it was put.
        int[][] misses = {{150, 200}, {20, 104}, {20, 116}, {30, 110}, {142, 300}, {150, 305}};
        for (int[] at : misses) {
            call(ai, "setPosition", at[0], at[1]);
            assertEquals(1, getInt(ai, "leftScore"));
            assertEquals(1, getInt(ai, "rightScore"));
            assertEquals(at[0], getInt(ai, "posX"));
        }
    }

    @Test
    public void playerAiApplyInputMovesByDirectionBand() throws Exception {
        Object ai = playerAi();
        // degrees, command, x step, y step
        int[][] bands = {{0, 7, -20, 0}, {14, 7, -20, 0}, {15, 14, -20, 0}, {50, 6, -20, 30}, {100, 5, 0, 30},
            {140, 4, 20, 30}, {180, 3, 20, 0}, {212, 10, 20, 0}, {240, 9, 0, -30}, {300, 1, 0, -30}};
        for (int[] band : bands) {
            set(ai, "posX", 88);
            set(ai, "posY", 200);
            // Each band starts from the same point (88,200), so the steps can be compared.
            call(ai, "applyInput", band[0]);
            assertEquals("command at " + band[0], band[1], getInt(ai, "command"));
            assertEquals("x at " + band[0], 88 + band[2], getInt(ai, "posX"));
            assertEquals("y at " + band[0], 200 + band[3], getInt(ai, "posY"));
        }
    }

    @Test
    public void tokenizerSplitsAtDelimitersAndCanReturnThem() {
        Tokenizer lines = new Tokenizer("\none\n\ntwo\n", "\n");
        // The leading and doubled delimiters give no empty tokens.
        assertEquals("one", lines.nextToken());
        assertTrue(lines.hasMoreTokens());
        assertEquals("two", lines.nextToken());
        assertFalse(lines.hasMoreTokens());
        try {
            lines.nextToken();
            fail("no token is left");
        } catch (NoSuchElementException expected) {
            // the end
        }
        // With returnDelims true, each delimiter is a token of its own, so two spaces give two
        // tokens.
        Tokenizer words = new Tokenizer("a  b", " ", true);
        StringBuilder seen = new StringBuilder();
        while (words.hasMoreElements()) {
            seen.append('[').append(words.nextElement()).append(']');
        }
        assertEquals("[a][ ][ ][b]", seen.toString());
    }

    private static String[] wrap(String text) throws Exception {
        Object screen = create("unnamed.TextListScreen");
        call(screen, "setText", text);
        return (String[]) get(screen, "lines");
    }

    @Test
    public void wrapTextBreaksAtLineBreaksAndWidthAndSplitsAWordTooWide() throws Exception {
        assertArrayEquals(new String[] {"one two", "three"}, wrap("one two\nthree"));

        // Face, style and size 0 are the system, plain and medium constants.
        Font font = Font.getFont(0, 0, 0);
        String text = "the sacred ball game keeps the sun moving across the sky of the Maya";
        String[] lines = wrap(text);
        assertTrue(lines.length > 1);
        for (String line : lines) {
            // Each wrapped line stays narrower than 134 pixels.
            assertTrue(line, font.stringWidth(line) < 134);
        }
        // Joining the lines with single spaces gives the text back, so breaks happen only at
        // spaces, and those spaces are dropped.
        assertEquals(text, String.join(" ", lines));

        String word = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        lines = wrap(word);
        // A word wider than a line is cut into two pieces that join back into the word.
        assertEquals(2, lines.length);
        assertTrue(font.stringWidth(lines[0]) < 134);
        assertEquals(word, lines[0] + lines[1]);
    }

    /** Calls FMaya.endGame as a match's end does, and waits for the screen that it shows. */
    private static Displayable endGame(int level, int goalsMe, int goalsOp, String screen) throws Exception {
        Displayable before = current();
        call(game(), "endGame", level, goalsMe, goalsOp);
        // The identity check keeps a MainMenu that is already on screen from ending the wait;
        // endGame must show a new screen.
        waitUntil(screen, 2000, () -> current() != before && screen.equals(currentName()));
        return current();
    }

    @Test
    public void endGameAsksForANameOnlyForAWinThatMakesTheTable() throws Exception {
        // Single-match mode, over a known table of 50 to 10.
        call(game(), "setTorneo", false);
        call("unnamed.RecordStorage", "saveRanking", new int[] {50, 40, 30, 20, 10}, new String[] {"A", "B", "C", "D", "E"});
        // A loss (0-3) goes straight to the menu.
        endGame(0, 0, 3, "MainMenu");
        // Level 1 won 3-2 gives 5 + 1 = 6, below 10, so again the menu comes next.
        endGame(1, 3, 2, "MainMenu");
        // Level 7 won 3-0 gives 35 + 3 = 38, which ranks, so the name form appears.
        Displayable form = endGame(7, 3, 0, "NameEntryForm");
        display().commandAction((Command) get(game(), "okCommand"), form);
        waitFor("HighScoreScreen", 2000);
        // 38 lands in row 2, between 40 and 30.
        assertEquals(38, ((int[]) call("unnamed.RecordStorage", "loadScores"))[2]);
        press(SELECT);
        waitFor("MainMenu", 2000);
    }
}

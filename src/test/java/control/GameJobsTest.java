/*
 * Plays the game end to end in one MicroEmulator session, which is launched once before all the
 * tests. Each test steers the game with key presses through Phone and reads the game's private
 * state by reflection. The tests run in name order and depend on one another. Each one expects to
 * start at the main menu and to leave the game there. job07 hands its winning score to job08
 * through a static field. The "Loser" row saved in job11 is looked for in job13. job13 and job14
 * exit the game and relaunch it on the same record stores.
 */
package control;

import static control.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Each job of the game, played through its keys in MicroEmulator, in the order a player could take them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /**
     * Each tune is told apart by its first NOTE_ON note, as Phone.tune reads it; tune() gives -1
     * when no music plays.
     */
    static final int MENU_TUNE = 60, MATCH_TUNE = 62, END_TUNE = 72;
    /**
     * RGB colours at the centre of the high-score background, read by Phone.colour; they show
     * whether the table came from a menu, a lost tournament or a won tournament.
     */
    static final int SUB_MENUS = 0x604020, GAME_OVER = 0x401010, WIN = 0xA08000;

    /**
     * Kept so that job01 can still read the splash screen's stage after the menu has replaced it.
     */
    private static Displayable splash;
    /**
     * Written by job07 and read by job08, which only works because NAME_ASCENDING runs job07
     * first.
     */
    private static String wonScore;

    @BeforeClass
    public static void startGame() throws Exception {
        // The splash is the screen that launch returns; the long wait covers its stages up to the
        // menu.
        splash = launch();
        waitFor("MainMenu", 30000);
    }

    /** From the main menu: picks both teams of a single match and waits for the match. */
    private static Object singleMatch(int team, int opponent) throws Exception {
        Object select = menu(0, "TeamSelectScreen");
        // The first pick is the player's team and the second is the opponent; job06 shows that
        // picking the same team twice stays on this screen.
        pick(select, team);
        pick(select, opponent);
        return waitFor("PenaltyCanvas", 10000);
    }

    private static void pick(Object select, int team) throws Exception {
        // Moves the cursor only to the right, one press at a time, until the screen's cursor field
        // equals the wanted index; then it selects.
        while (getInt(select, "cursor") != team) {
            press(RIGHT);
        }
        press(SELECT);
    }

    /** Puts the ball into one side's goal, through the match's own rules. */
    private static void goal(Object match, boolean mine) throws Exception {
        // Calls PlayerAi.setPosition directly. x 150 is where the player's goals count (job07 sees
        // rightScore rise), and x 20 is where the opponent's count (leftScore); both use y 110.
        call(get(match, "match"), "setPosition", mine ? 150 : 20, 110);
    }

    /** Scores for one side until it has the 3 goals that win. */
    private static void scoreToThree(Object match, boolean mine) throws Exception {
        Object ai = get(match, "match");
        // Reads the live count before each goal, so goals scored earlier in the match count toward
        // the three.
        while (getInt(ai, mine ? "rightScore" : "leftScore") < 3) {
            goal(match, mine);
        }
    }

    /** Wins the match for one side and waits for the screen that its end shows. */
    private static void win(Object match, boolean mine, String next) throws Exception {
        scoreToThree(match, mine);
        waitFor(next, 15000);
    }

    /** The score that a finished match earns at a level: five a level, and the goal difference. */
    private static String score(Object match, int level) throws Exception {
        Object ai = get(match, "match");
        // Example: level 7, won 3-0, gives 35 + 3 - 0 = 38, the same value GameRulesTest finds
        // saved.
        return String.valueOf(5 * level + getInt(ai, "rightScore") - getInt(ai, "leftScore"));
    }

    private static boolean option(String name) throws Exception {
        // Passing a class name makes Phone.call look for a static method.
        return (Boolean) call("unnamed.OptionsScreen", name);
    }

    /** Types a name into the high-score form and presses its OK. */
    private static Object enterName(String name) throws Exception {
        Displayable form = current();
        ((TextField) get(form, "nameField")).setString(name);
        display().commandAction((Command) get(game(), "okCommand"), form);
        // Waits for the command to be handled before the high-score screen is awaited.
        sync();
        return waitFor("HighScoreScreen", 2000);
    }

    @Test
    public void job01StartRunsTheSplashToTheMenuWithMusic() throws Exception {
        // Stage 4 is the splash's final stage, read after the menu took over.
        assertEquals(4, getInt(splash, "stage"));
        assertEquals("MainMenu", currentName());
        assertEquals(MENU_TUNE, tune());
    }

    @Test
    public void job02MainMenuCyclesAndOpens() throws Exception {
        Object mainMenu = current();
        // Seven DOWN presses from item 0 come back to 0, so the menu has seven items and wraps
        // around; the UP below wraps from 0 to 6.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(0, getInt(mainMenu, "selected"));
        press(UP);
        assertEquals(6, getInt(mainMenu, "selected"));
        press(UP);
        // After a second UP reaches item 5, the left soft key opens it the same way SELECT does;
        // its title, string(7), is the About title that job04 checks.
        press(LEFT_SOFT);
        assertEquals(string(7), get(waitFor("TextListScreen", 2000), "title"));
        press(SELECT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job03HighScoresShowTheBuiltInTableBeforeAnySave() throws Exception {
        // The temporary home starts with no record stores, so this table is the game's default.
        Object table = menu(4, "HighScoreScreen");
        assertArrayEquals(new String[] {"Ana", "Ben", "Cleo", "Dario", "Eli"}, (String[]) get(table, "names"));
        assertArrayEquals(new int[] {19, 14, 9, 7, 4}, (int[]) get(table, "scores"));
        press(SELECT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job04HelpAndAboutWrapAndScroll() throws Exception {
        Object help = menu(3, "TextListScreen");
        assertEquals(string(5), get(help, "title"));
        // The largest scroll offset: the line count minus the lines that fit on screen.
        int last = ((String[]) get(help, "lines")).length - (Integer) call(help, "visibleLineCount");
        assertTrue("help is longer than the screen", last > 0);
        // UP at the top keeps the offset at 0.
        press(UP);
        assertEquals(0, getInt(help, "scrollOffset"));
        // Presses DOWN once more than needed, to show that the offset stops at the last position.
        for (int i = 0; i <= last; i++) {
            press(DOWN);
        }
        assertEquals(last, getInt(help, "scrollOffset"));
        press(UP);
        assertEquals(last - 1, getInt(help, "scrollOffset"));
        press(SELECT);
        waitFor("MainMenu", 2000);
        Object about = menu(5, "TextListScreen");
        assertEquals(string(7), get(about, "title"));
        assertTrue(((String[]) get(about, "lines")).length > 2);
        // The left soft key also leaves a text screen.
        press(LEFT_SOFT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job05OptionsSwitchMusicEffectsLevelAndLanguage() throws Exception {
        Object options = menu(2, "OptionsScreen");
        // Rows are music, effects, level and language; RIGHT on the music row turns the music off.
        press(RIGHT);
        assertEquals(-1, tune());
        press(LEFT);
        assertEquals(MENU_TUNE, tune());
        press(DOWN, RIGHT);
        assertFalse(option("isSfxOn"));
        press(LEFT);
        assertTrue(option("isSfxOn"));
        // LEFT on the level row gives 7, and RIGHT from 7 wraps to 1, so two presses then give 2.
        press(DOWN, LEFT);
        assertEquals(7, getInt(options, "level"));
        press(RIGHT, RIGHT);
        assertEquals(2, getInt(options, "level"));
        // RIGHT on the language row switches the strings at once; LEFT switches them back.
        press(DOWN, RIGHT);
        assertEquals("Partido", string(2));
        press(LEFT);
        assertEquals("Single match", string(2));
        // DOWN from the last row (3) wraps to row 0, and UP wraps back to 3.
        press(DOWN);
        assertEquals(0, getInt(options, "selected"));
        press(UP);
        assertEquals(3, getInt(options, "selected"));
        press(LEFT_SOFT);
        waitFor("MainMenu", 2000);
        // The chosen level reaches the MIDlet when the options screen is left.
        assertEquals(2, getInt(game(), "level"));
    }

    @Test
    public void job06SingleMatchPicksTwoTeamsAtTheOptionsLevel() throws Exception {
        menu(2, "OptionsScreen");
        // Changes the level row and leaves with SELECT; the match level asserted below is 3.
        press(DOWN, DOWN, RIGHT, RIGHT, SELECT);
        waitFor("MainMenu", 2000);
        Object select = menu(0, "TeamSelectScreen");
        pick(select, 2);
        pick(select, 2);
        assertEquals("the same team twice", "TeamSelectScreen", currentName());
        pick(select, 3);
        Object versus = waitFor("VersusScreen", 2000);
        assertEquals("Quetzal", get(versus, "playerOneName"));
        assertEquals("Tezcal", get(versus, "playerTwoName"));
        Object match = waitFor("PenaltyCanvas", 10000);
        assertEquals(3, getInt(match, "level"));
        assertEquals(MATCH_TUNE, tune());
        // The right soft key opens the pause menu. Its fourth row (after continue, music and
        // effects, as job09 walks them) quits to the menu.
        press(RIGHT_SOFT);
        press(DOWN, DOWN, DOWN, SELECT);
        waitFor("MainMenu", 5000);
    }

    @Test
    public void job07PlayingAMatchMovesKicksAndScores() throws Exception {
        Object match = singleMatch(0, 1);
        Object ai = get(match, "match");
        // The key is held without a release, so the movement keeps going; command 3 moves right,
        // like the 180° band in GameRulesTest.
        display().keyPressed(RIGHT);
        sync();
        assertEquals(3, call(ai, "getCommand", 0));
        int x = (Integer) call(ai, "getTargetX", 0);
        waitUntil("the player to move right", 2000, () -> (Integer) call(ai, "getTargetX", 0) > x);
        display().keyReleased(RIGHT);
        sync();
        assertEquals(0, call(ai, "getCommand", 0));
        // Key '1' sets command 8 while it is held.
        display().keyPressed('1');
        sync();
        assertEquals(8, call(ai, "getCommand", 0));
        display().keyReleased('1');
        sync();
        // The left soft key moves the selection from player 0 to player 1.
        press(LEFT_SOFT);
        assertEquals(1, getInt(match, "selectedPlayer"));

        // the ball comes to player 0, who holds it; fire kicks it away
        waitUntil("player 0 to hold the ball", 5000, () -> {
            set(ai, "command", 0);
            set(ai, "posX", (Integer) call(ai, "getTargetX", 0) + 17);
            set(ai, "posY", (Integer) call(ai, "getTargetY", 0) + 18);
            Thread.sleep(100);
            return is(match, "ballHeld");
        });
        assertEquals(0, getInt(match, "selectedPlayer"));
        // SELECT starts a kick only while the ball is held.
        press(SELECT);
        assertTrue(is(match, "ballStriking"));
        // The kick has ended when the ball is neither striking nor held.
        waitUntil("the kick", 2000, () -> !is(match, "ballStriking") && !is(match, "ballHeld"));

        int right = getInt(ai, "rightScore"), left = getInt(ai, "leftScore");
        // One goal for the player's side changes only rightScore.
        goal(match, true);
        assertEquals(right + 1, getInt(ai, "rightScore"));
        assertEquals(left, getInt(ai, "leftScore"));
        // The win's score ranks in the table, so the name form comes next instead of the menu.
        win(match, true, "NameEntryForm");
        wonScore = score(match, 1);
    }

    @Test
    public void job08HighScoreEntryRanksAndSavesTheName() throws Exception {
        Object form = current();
        assertEquals("NameEntryForm", currentName());
        assertEquals(wonScore, ((StringItem) get(form, "scoreItem")).getText());
        // The name field starts with the game's default name, string(29).
        assertEquals(string(29), ((TextField) get(form, "nameField")).getString());
        Object table = enterName("Tester");
        assertEquals("Tester", ((String[]) get(table, "names"))[3]);
        assertEquals(wonScore, String.valueOf(((int[]) get(table, "scores"))[3]));
        // The new row is highlighted. The background colour shows this table was reached from a
        // single match.
        assertEquals(3, getInt(table, "highlightRow"));
        assertEquals(SUB_MENUS, colour((Image) get(table, "background")));
        // Store "nu" holds the names, one UTF string per record; record ids start at 1, so record
        // 4 is row 3.
        RecordStore names = RecordStore.openRecordStore("nu", false);
        assertEquals("Tester", new DataInputStream(new ByteArrayInputStream(names.getRecord(4))).readUTF());
        names.closeRecordStore();
        press(SELECT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job09PauseMenuContinuesTogglesAndQuits() throws Exception {
        Object match = singleMatch(4, 5);
        press(RIGHT_SOFT);
        assertTrue(is(match, "menuOpen"));
        press(SELECT);
        assertFalse(is(match, "menuOpen"));
        // Pausing the MIDlet, as the phone would, opens the match menu on its own.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(is(match, "menuOpen"));
        // Row 1 toggles the music, row 2 the effects and row 3 quits; each SELECT on the same row
        // toggles it back.
        press(DOWN, SELECT);
        assertEquals(-1, tune());
        press(SELECT);
        assertEquals(MATCH_TUNE, tune());
        press(DOWN, SELECT);
        assertFalse(option("isSfxOn"));
        press(SELECT);
        assertTrue(option("isSfxOn"));
        press(DOWN, SELECT);
        waitFor("MainMenu", 5000);
    }

    @Test
    public void job10TournamentWinsThroughLevelSevenToTheChampion() throws Exception {
        Object story = menu(1, "StoryScreen");
        // The story text loads a moment after the screen appears, and then scrolls by itself.
        waitUntil("the first page", 2000, () -> get(story, "lines") != null);
        int offset = getInt(story, "scrollOffset");
        waitUntil("the story to scroll", 2000, () -> getInt(story, "scrollOffset") > offset);
        // SELECT skips the story and opens team selection in tournament mode.
        press(SELECT);
        Object select = waitFor("TeamSelectScreen", 5000);
        assertTrue(is(select, "tournament"));
        call(game(), "setNivel", 6); // skips the first five wins
        pick(select, 5);
        Object match = waitFor("PenaltyCanvas", 10000);
        int opponent = getInt(game(), "op");
        // The tournament's opponent is never the player's own team.
        assertNotEquals(5, opponent);
        assertEquals(6, getInt(match, "level"));
        win(match, true, "VersusScreen");
        // The next opponent is the one after, skipping team 5; for example op 4 becomes 6.
        assertEquals(opponent + 1 == 5 ? 6 : opponent + 1, getInt(game(), "op"));
        Object next = waitFor("PenaltyCanvas", 10000);
        assertEquals(7, getInt(next, "level"));
        win(next, true, "NameEntryForm");
        assertEquals(score(next, 7), ((StringItem) get(current(), "scoreItem")).getText());
        Object table = enterName("Champ");
        assertEquals(WIN, colour((Image) get(table, "background")));
        // Winning the tournament shows the win background and starts a sprite animation in state
        // 14.
        assertTrue(is(table, "animating"));
        assertEquals(14, getInt(get(table, "sprite"), "state"));
        press(SELECT);
        waitFor("MainMenu", 2000);
        assertFalse(is(table, "animating"));
        // Waits until no thread is running inside HighScoreScreen, so the animation thread has
        // ended before later tests.
        waitUntil("the champion's dance to stop", 2000, () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals("unnamed.HighScoreScreen")));
    }

    @Test
    public void job11TournamentLossEndsWithItsScore() throws Exception {
        menu(1, "StoryScreen");
        press(SELECT);
        Object select = waitFor("TeamSelectScreen", 5000);
        call(game(), "setNivel", 4);
        pick(select, 0);
        Object match = waitFor("PenaltyCanvas", 10000);
        win(match, false, "NameEntryForm");
        // A loss still earns a score, and it ranks in the table. For example, losing 0-3 at level
        // 3 gives 15 + 0 - 3 = 12.
        assertEquals(score(match, 3), ((StringItem) get(current(), "scoreItem")).getText());
        Object table = enterName("Loser");
        assertEquals(GAME_OVER, colour((Image) get(table, "background")));
        press(SELECT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job12MusicFollowsMenusMatchesAndTheirEnd() throws Exception {
        assertEquals(MENU_TUNE, tune());
        Object match = singleMatch(6, 7);
        assertEquals(MATCH_TUNE, tune());
        // The opponent wins a single match, so the end tune plays and the menu follows with no
        // name entry.
        scoreToThree(match, false);
        waitUntil("the end tune", 5000, () -> tune() == END_TUNE);
        waitFor("MainMenu", 15000);
        // endGame shows the menu, then starts its tune
        waitUntil("the menu tune", 5000, () -> tune() == MENU_TUNE);
    }

    /** Exits through the main menu and waits until the MIDlet is destroyed. */
    private static void exit() throws Exception {
        // The class is taken now, because game() may no longer return the MIDlet once it has been
        // destroyed.
        Class<?> fmaya = game().getClass();
        // Item 6 is Exit.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        // The static instance field is cleared when the MIDlet is destroyed.
        waitUntil("the MIDlet to be destroyed", 5000, () -> fmaya.getField("instance").get(null) == null);
    }

    @Test
    public void job13ExitSavesTheSettingsThatTheNextStartApplies() throws Exception {
        menu(2, "OptionsScreen");
        // Turns music and effects off and moves the language one step. SELECT then leaves, and the
        // settings are saved on exit.
        press(RIGHT, DOWN, RIGHT, DOWN, DOWN, RIGHT, SELECT);
        waitFor("MainMenu", 2000);
        exit();
        RecordStore config = RecordStore.openRecordStore("Config", false);
        // Config bytes are music, effects and language index, so all three are 0 here.
        assertArrayEquals(new byte[] {0, 0, 0}, config.getRecord(1));
        config.closeRecordStore();
        // The relaunch uses the same temporary home, so the record stores survive.
        launch();
        waitFor("MainMenu", 30000);
        assertEquals("Partido", string(2));
        assertFalse(option("isMusicOn"));
        assertFalse(option("isSfxOn"));
        assertEquals(-1, tune());
        Object table = menu(4, "HighScoreScreen");
        // The row entered in job11 is still there after the restart.
        assertTrue(Arrays.asList((String[]) get(table, "names")).contains("Loser"));
        press(SELECT);
        waitFor("MainMenu", 2000);
    }

    @Test
    public void job14TheLanguageStaysOverAStartWithoutOptions() throws Exception {
        exit();
        launch();
        waitFor("MainMenu", 30000);
        assertEquals("Partido", string(2));
        // With no visit to the options this time, the language saved before is kept.
        assertEquals(0, call("unnamed.OptionsScreen", "getLanguageIndex"));
    }
}

package control;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.Strings;
import unnamed.NameEntryForm;
import unnamed.TeamSelectScreen;
import unnamed.ImageLoader;
import unnamed.MainMenu;
import unnamed.StoryScreen;
import unnamed.OptionsScreen;
import unnamed.PenaltyCanvas;
import unnamed.HighScoreScreen;
import unnamed.MusicPlayer;
import unnamed.VersusScreen;
import unnamed.TextListScreen;
import unnamed.SplashScreen;
import unnamed.RecordStorage;

/**
 * Main MIDlet of the game; manages the screens and the game flow.
 */
public class FMaya extends MIDlet implements CommandListener {
    
    public static FMaya instance = null;
    private Display display;
    private MusicPlayer musicPlayer = null;
    private PenaltyCanvas matchScreen;
    
    private NameEntryForm endGameForm = null;
    private HighScoreScreen scoreScreen;

    private int level = 1;
    public int team;
    public int op = 0;

    private boolean tournament;

    private String[] teamNames = { "Chaak", "Mictlan", "Quetzal", "Tezcal", "Xaman", "Tlaloc", "Yaluk", "Xolotl" };

    private Command okCommand = new Command("OK", Command.OK, 1);

    public FMaya() {
        FMaya.instance = this;
        display = Display.getDisplay(this);

        // Config bytes are read by position: 0 music, 1 sound effects, 2 language index. The order
        // must match the saveConfig call in destroyApp; with no config the option defaults stay.
        byte[] config = RecordStorage.loadConfig();
        if(config != null) {
            boolean music = config[0] == 1;
            boolean fx = config[1] == 1;
            byte selectedLanguage = config[2];

            OptionsScreen.setMusic(music);
            OptionsScreen.setSfx(fx);

            OptionsScreen.setLanguageIndex(selectedLanguage);
        }

        musicPlayer = MusicPlayer.getInstance();
        musicPlayer.display = display;
        musicPlayer.playTrack(0);
    }

    /**
     * Sets match type
     * @param type true for tournament mode, false for a single match
     */
    public void setTorneo(boolean type) {
        tournament = type;
    }

    /**
     * Gets opponent team
     * @return opponent team id
     */
    public int getOp() {
        return op;
    }

    /**
     * game match type, true for tournament mode, false for a single match
     * @return game type
     */
    public boolean getTorneo() {
        return tournament;
    }

    public void startApp() {
        // Only the first start shows the splash; after a pause a screen is already current and is
        // kept.
        if (display.getCurrent() == null) {
            //Set splash as first application screen
            SplashScreen splash = new SplashScreen();
            setDisplayable(splash);
            splash.start();
        }
    }

    public void pauseApp() {
        // A match paused by the system comes back with its menu open rather than still running.
        if ((display.getCurrent() == matchScreen) && (matchScreen != null)) {
            matchScreen.menuOpen = true;
        }
    }

    /**
     * Application closing
     */
    public void destroyApp(boolean b) {
        // Screen references are dropped before the options are written, and notifyDestroyed comes
        // last.
        FMaya.instance = null;
        musicPlayer.stopMusic();
        limpiar();

        RecordStorage.saveConfig(OptionsScreen.isMusicOn(),
                OptionsScreen.isSfxOn(),
                OptionsScreen.getLanguageIndex());
        notifyDestroyed();
    }

    /**
     * Sets the current displayable screen on the device's display.
     *
     * @param screen the new displayable
     */
    public void setDisplayable(Displayable screen) {
        display.setCurrent(screen);
    }

    /**
     * Sets next level screen (next match)
     */
    public void setDisplayableNext() {
        // Each call advances one level and picks the next opponent; commandAction shows the win
        // image when a tournament ends at level 7.
        level++;
        getIncOp();
        VersusScreen versus = new VersusScreen(teamNames[team], teamNames[op], Strings.getString(3));
        setDisplayable(versus);

        Thread versusThread = new Thread(versus);
        versusThread.start();
    }

    /**
     * Gets next opponent team.
     *
     * @return opponent team id
     */
    public int getIncOp() {
        // Opponents cycle through ids 0 to 7, skipping the player's team. Team 7 at op 6 gives 7,
        // skipped to 8, wrapped to 0; team 0 at op 7 wraps to 0 and moves to 1.
        op++;
        if(op == team) {
            op++;
        }

        if(op == 8) {
            op = 0;
            if(team == 0) {
                op = 1;
            }
        }

        return op;
    }

    /**
     * Gets currently displayable screen.
     *
     * @return current displayable screen
     */
    public Displayable getDisplayable() {
        return display.getCurrent();
    }

    /**
     * Sets the current level
     * @param inc level
     */
    public void setNivel(int inc) {
        level = inc;
    }

    /**
     * Gets the main menu.
     *
     * @return main menu screen
     */
    public BaseCanvas getMainMenu() {
        return new MainMenu();
    }

    /**
     * Gets options menu.
     *
     * @return options menu screen
     */
    public BaseCanvas getOptionMenu() {
        return new OptionsScreen();
    }

    /**
     * Gets help screen.
     *
     * @return help screen
     */
    public BaseCanvas getHelpScreen() {
        TextListScreen screen = new TextListScreen();
        screen.title = Strings.getString(5);
        screen.setText(Strings.getString(15));
        return screen;
    }

    /**
     * Gets about screen.
     *
     * @return about screen
     */
    public BaseCanvas getAboutScreen() {
        TextListScreen screen = new TextListScreen();
        screen.title = Strings.getString(7);
        screen.setText(Strings.getString(16));
        return screen;
    }

    /**
     * Gets the high score list screen.
     *
     * @return score screen
     */
    public HighScoreScreen getScoreScreen() {
        // The score screen is built once and reused until limpiar clears it; reuse only removes
        // the previous highlight.
        if (scoreScreen == null) {
            scoreScreen = new HighScoreScreen();
        } else {
            scoreScreen.clearHighlight();
        }
        return scoreScreen;
    }

    /**
     * Starts the game's story screen.
     */
    public void startStory() {
        StoryScreen story = new StoryScreen();
        setDisplayable(story);
        Thread th = new Thread(story);
        th.start();
    }

    /**
     * Creates a game
     */
    public void createGame() {
        TeamSelectScreen teamSelect = new TeamSelectScreen(tournament);
        setDisplayable(teamSelect);
        Thread th = new Thread(teamSelect);
        th.start();
    }

    /**
     * Creates match's screen
     *
     * @param team1 your team id
     * @param op team opponent
     */
    public void initGame(int team1, int op) {

        team = team1;
        this.op = op;

        // Text 3 labels a tournament match and text 2 a single match; setDisplayableNext also uses
        // 3.
        String text = "";
        if(tournament) {
            text = Strings.getString(3);
        } else {
            text = Strings.getString(2);
        }

        VersusScreen versus = new VersusScreen(teamNames[team], teamNames[op], text);
        Thread th = new Thread(versus);
        th.start();
        setDisplayable(versus);

    }

    /**
     * Clean up screen's resources
     */
    public void limpiar() {
        // Dropping these references lets the garbage collector reclaim the screens; getScoreScreen
        // builds a new one afterwards.
        endGameForm = null;
        scoreScreen = null;
        matchScreen = null;
        System.gc();
    }

    /**
     * Creates a new match
     */
    public void fastMatch() {
        // Previous screens are released before the match canvas is allocated, and the current
        // level is passed to the match.
        limpiar();

        matchScreen = new PenaltyCanvas(musicPlayer,level);
        Thread th = new Thread(matchScreen);
        th.start();

        musicPlayer.playTrack(2);

        setDisplayable(matchScreen);

    }

    /**
     * Gets your team ID
     *
     * @return team ID
     */
    public int getTeam() {
        return team;
    }

    /**
     * Gets team's name
     *
     * @param team team ID
     * @return team's name
     */
    public String getName(int team) {
        return teamNames[team];
    }

    /**
     * Sets score on dashboard
     *
     * @param c pressed command
     * @param d displayable
     */
    public void commandAction(Command c, Displayable d) {
        // Only the form's OK command is handled, and it needs scoreScreen and endGameForm as
        // endGame left them.
        if (c == okCommand) {
            if(tournament) {
                // Reaching level 7 in a tournament shows the win image and animation; any other
                // tournament end shows game over.
                if(level == 7) {
                    scoreScreen.startAnimation(true);
                    scoreScreen.background = ImageLoader.loadImage(ImageLoader.WIN);
                } else {
                    scoreScreen.background = ImageLoader.loadImage(ImageLoader.GAMEOVER);
                }
            } else {
                scoreScreen.background = ImageLoader.loadImage(ImageLoader.SUBMENUS);
            }
            scoreScreen.setNewName(endGameForm.getEnteredName());
            setDisplayable(scoreScreen);
        }
    }

    /**
     * Ends game
     *
     * @param levelReached level reached
     * @param goalsMe player's goals
     * @param goalsOp rival's goals
     */
    public void endGame(int levelReached,int goalsMe,int goalsOp ) {
        limpiar();

        // Only a finished tournament keeps level 7 for the OK handler; every other end resets to 1
        // for the next game.
        if (levelReached == 7) {
            level = 7;
        } else {
            level = 1;
        }
        // Level 0 ends with no score and goes straight back to the menu.
        if (levelReached != 0) {
            getScoreScreen();

            // Five points per level plus goal difference: level 3 won 4 to 2 scores 5*3 + 2 = 17,
            // and level 1 lost 0 to 3 scores 2.
            final int player1Score = 5 * levelReached + ( goalsMe- goalsOp);

            // The name form is shown only when the score enters the table.
            if (scoreScreen.insertScore(player1Score)) {
                endGameForm = new NameEntryForm(player1Score);
                endGameForm.addCommand(okCommand);
                endGameForm.setCommandListener(this);
                this.setDisplayable(endGameForm);
            } else {
                this.setDisplayable(getMainMenu());
            }

        } else {
            this.setDisplayable(getMainMenu());
        }

        musicPlayer.playTrack(0);
    }
}

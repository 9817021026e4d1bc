/*
 * Runs one match screen on a MIDP GameCanvas. The frame loop in run() moves eight player sprites
 * and a ball over a tall scrolling field, draws the field with the score panel, and handles the
 * pause menu, goals and the end of the match. Players 0–3 are the user's team and 4–7 the
 * opponent. The PlayerAi instance holds the world positions and direction commands of every player
 * and of the ball, plus the scores and goal flags; this canvas keeps the sprites, the scroll state
 * and the ball-handling flags. Key callbacks mostly set commands and flags that the loop applies
 * on its next frame, and a world y becomes a screen y by adding 6 × scrollLevel.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * run() is the frame loop; the constructor sets running, so the loop keeps going until gameOver is
 * seen after a frame.
 */
public final class PenaltyCanvas extends GameCanvas implements Runnable {

    /**
     * Set true in the constructor and cleared only in run() once gameOver is seen.
     */
    private boolean running;

    /**
     * Plays track 1 for the result tune, track 2 when music is switched back on, and track 3 on
     * every frame of a hold.
     */
    private MusicPlayer musicPlayer;

    /**
     * Shared model: the ball's posX/posY and direction command, each player's target position and
     * command, the scores and the goal flags. Every position read from it is in world coordinates,
     * before the scroll shift.
     */
    private PlayerAi match;

    private Sprite ballSprite;

    private Sprite ballShadow;

    private Sprite particleSprite;

    /**
     * Scratch position shared by the move helpers. A caller loads a player's target into
     * aimX/aimY, calls applyAction, then writes the pair back. After run() does this for the
     * selected player, it shifts aimY into screen space and reuses it for that player's sprite and
     * the aim arrow.
     */
    private int aimX;

    private int aimY;

    // Tick counters
    private int idleTicks;
    /**
     * Counts the frames the current goal or result overlay has been shown; drawMessageOverlay ends
     * the overlay once this passes 80.
     */
    private int overlayTicks;
    // Animation tick for the particles
    private int animTick;

    // Team colors (RGB)
    private int[][] teamColors = {
        {167, 115, 50},
        {255, 0, 0},
        {41, 105, 57},
        {0, 255, 0},
        {45, 175, 174},
        {0, 0, 255},
        {250, 146, 0},
        {239, 163, 12}
    };

    /**
     * Rows of teamColors picked by the team and op indexes. They colour the scores, the overlay
     * text, the aim arrow and the kick dial.
     */
    private int[] teamColor;
    private int[] opponentColor;
    private int level;
    /**
     * Milliseconds slept after each frame.
     */
    private int frameDelay;

    /**
     * While true, run() draws only the menu and keyPressed sends every key to handleMenuKey.
     */
    public boolean menuOpen;
    private int menuIndex = 0;
    private String[] menuLabels;
    /**
     * Screen y of the first menu row; the rows sit 20 pixels apart.
     */
    private final int menuTop = BaseCanvas.canvasHeight / 2 - 30;
    private Image cursorImage;
    private Image teamFlag;
    private Image opponentFlag;
    private Image topBackground;
    private Image bottomBackground;

    /**
     * Lets playEndTune start track 1 only once, even though the result overlay calls it on every
     * frame.
     */
    private boolean endTunePlayed;
    /**
     * Set by the Retire entry, or when an overlay ends on a score of 3. run() checks it only after
     * the frame's sleep, so one more frame is drawn first.
     */
    private boolean gameOver;

    /**
     * Index 0–3 of the user-controlled player. The left soft key cycles it, and a hold switches it
     * to the player touching the ball.
     */
    private int selectedPlayer;

    /**
     * Counts 6-pixel scroll steps. Every change to it is paired with a change to fieldOffset, so
     * fieldOffset stays equal to 6 × scrollLevel.
     */
    private int scrollLevel;

    /**
     * moveBall keeps this between 0 and -192. Example: at -180 the "> -188" test passes, giving
     * -186; it passes again, giving -192; after that, downward scrolling stops.
     */
    private int fieldOffset;

    // Movement states: 0: idle, 1: up, 2: up-right
    // 3: right, 4: down-right
    // 5: down, 6: down-left
    // 7: left, 8: up-left

    private PlayerSprite[] players;
    /**
     * True while a user player holds the bouncing ball. Set by updateBallDrop; cleared by FIRE, by
     * a cancel, or by any frame in which no user player touches the ball.
     */
    private boolean ballHeld;

    /**
     * Set when FIRE lands on the ball; checkBallHit then runs each frame until the kick is
     * released.
     */
    private boolean ballStriking;

    /**
     * Frame counter shared by checkBallHit, checkKeeperCollision and resetAfterHit. Each of them
     * finishes its action on the fourth counted frame (hitCount > 3) and resets the counter to 0.
     */
    private int hitCount;
    /**
     * Dial angle in degrees, drawn at 180 + swingAngle. handleSaveAttempt sweeps it; a kick hands
     * it to match.applyInput and resets it to 90.
     */
    private int swingAngle;
    private int swingStep = 10;

    /**
     * Set by the left soft key during a hold. run() then calls resetAfterHit for the selected
     * player each frame until that method clears the flag, and handleSaveAttempt ignores ball
     * contact in the meantime.
     */
    private boolean cancelRequested;
    /**
     * Ball y at the start of a hold; updateBallDrop bounces the ball between this y and 14 pixels
     * above it.
     */
    private int dropStartY;
    /**
     * ±2 pixels per frame; it is 0 until the first hold, which sets it to -2 on its first frame.
     */
    private int dropStep;

    /**
     * Set only when the ball bounces off the left limit in moveBall. While set, any opponent
     * contact goes to resetAfterHit.
     */
    private boolean ballMissed;

    /**
     * Set by celebrate and cleared when the overlay ends; while true, updateOpponents moves
     * nobody.
     */
    private boolean paused;
    private int screenWidth;

    /**
     * Fourteen entries, matching the 14-frame bounce in updateBallDrop: 7 frames up and 7 down at
     * 2 pixels each.
     */
    private final int[] diveFrames = {0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 2, 2, 1, 1};
    /**
     * Free-rolling sequence for the ball and its shadow, set here and restored by resetAfterHit.
     */
    private final int[] idleFrames = {4, 4, 0, 1, 2, 3, 3, 2, 1, 0};

    /**
     * match must be created before the ball sprites are placed at its position and the players at
     * their targets. super(false) keeps key events flowing to keyPressed and keyReleased.
     */
    public PenaltyCanvas(MusicPlayer musicPlayer, int level) {
        super(false);
        super.setFullScreenMode(true);

        this.level = level;
        this.players = new PlayerSprite[8];
        // Example: level 1 gives 50 ms per frame and level 7 gives 20 ms.
        this.frameDelay = 55 - (5 * level); //difficulty setting

        // The team and op indexes select rows 0–7 of teamColors and 17-pixel columns of the icon
        // sheet.
        this.teamColor = teamColors[FMaya.instance.team];
        this.opponentColor = teamColors[FMaya.instance.op];

        this.menuLabels = new String[]{
            Strings.getString(21),
            Strings.getString(12),
            Strings.getString(13),
            Strings.getString(22)
        };

        this.musicPlayer = musicPlayer;
        this.cursorImage = ImageLoader.loadImage(ImageLoader.ARROW_R);
        this.swingAngle = 90;
        this.screenWidth = getWidth();
        this.match = new PlayerAi(this);

        this.ballSprite = new Sprite(ImageLoader.loadImage(ImageLoader.BALON), 15, 15);
        // Particle sheet chosen by level, cut into 11×22 frames.
        this.particleSprite = new Sprite(ImageLoader.loadImage(40 + this.level), 11, 22);
        this.ballShadow = new Sprite(ImageLoader.loadImage(ImageLoader.SOMBRABALL), 15, 7);

        // Cuts the 17×23 icon at x = 17 × team; for example, team 2 starts at x 34.
        this.teamFlag = Image.createImage(ImageLoader.loadImage(ImageLoader.ICONOS), 17 * FMaya.instance.team, 0, 17, 23, Sprite.TRANS_NONE);
        this.opponentFlag = Image.createImage(ImageLoader.loadImage(ImageLoader.ICONOS), 17 * FMaya.instance.op, 0, 17, 23, Sprite.TRANS_NONE);

        // The ball and its shadow always get the same frame sequence, so the shadow animates in
        // step with the ball.
        this.ballSprite.setFrameSequence(idleFrames);
        this.ballShadow.setFrameSequence(idleFrames);
        this.ballSprite.setPosition(match.posX, match.posY);
        this.ballShadow.setPosition(match.posX, match.posY + 2);

        // Players 0–3 use the team's sheet and 4–7 the opponent's; each one starts at its target
        // position from match.
        for (int i = 0; i < 8; i++) {
        	if(i < 4)
        		this.players[i] = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + FMaya.instance.team), 28, 35);
        	else
        		this.players[i] = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + FMaya.instance.op), 28, 35);
            this.players[i].setPosition(match.getTargetX(i), match.getTargetY(i));
        }

        this.topBackground = ImageLoader.loadImage(19 + this.level);
        // The same field image, mirrored and turned 180° (a vertical flip), forms the lower half
        // and is drawn 208 pixels below the top half. createImage rejects a region outside the
        // source, so the image must be at least 176×208.
        this.bottomBackground = Image.createImage(ImageLoader.loadImage(19 + this.level), 0, 0, 176, 208, Sprite.TRANS_MIRROR_ROT180);

        this.fieldOffset = 0;
        this.running = true;
    }

    // Loads the target position of the given player into the aim fields
    private void loadAim(int playerIndex) {
        // Only checkPlayerCollisions calls this.
        aimX = match.getTargetX(playerIndex);
        aimY = match.getTargetY(playerIndex);
    }

    public final void keyReleased(int keyCode) {
        // Any key release stops the selected player, so a two-key diagonal ends as soon as either
        // key lifts.
        match.setCommand(selectedPlayer, 0);
        players[selectedPlayer].setState(0);
    }

    public final void keyPressed(int keyCode) {
        // Both switches below run for the same press: the first on the raw key code, the second on
        // this game action.
        int action = super.getGameAction(keyCode);

        // Handle menu navigation when menu is open
        if (menuOpen) {
            // While the menu is open, no player command or ball flag changes.
            handleMenuKey(action);
            return;
        }

        // Direct key shortcuts (1,3,7,9) map to diagonal movement
        switch (keyCode) {
            case KEY_NUM1: // up-left
                match.setCommand(selectedPlayer, 8);
                players[selectedPlayer].setState(8);
                break;
            case KEY_NUM3: // up-right
                match.setCommand(selectedPlayer, 2);
                players[selectedPlayer].setState(2);
                break;
            case KEY_NUM7: // down-left
                match.setCommand(selectedPlayer, 6);
                players[selectedPlayer].setState(6);
                break;
            case KEY_NUM9: // down-right
                match.setCommand(selectedPlayer, 4);
                players[selectedPlayer].setState(4);
                break;
            case -7: // Right soft key - open menu
                menuOpen = true;
                break;
            case -6: // Left soft key - switch player or cancel kick
                // During a hold, this key only requests a cancel. Otherwise it stops the current
                // player and moves the selection 0→1→2→3→0.
                if (ballHeld) {
                    cancelRequested = true;
                } else {
                    match.setCommand(selectedPlayer, 0);
                    players[selectedPlayer].setState(0);
                    selectedPlayer++;
                    if (selectedPlayer > 3) {
                        selectedPlayer = 0;
                    }
                }
                break;
            default:
                break;
        }

        // Smart directional input based on current movement state
        int currentState = match.getCommand(selectedPlayer);

        // A direction pressed while another is in effect combines with it: moving up (1) and then
        // RIGHT gives up-right (2). In any other state, the new direction replaces the old one.
        switch (action) {
            case RIGHT:
                if (currentState == 1) {
                    match.setCommand(selectedPlayer, 2);
                    players[selectedPlayer].setState(2);
                } else if (currentState == 5) {
                    match.setCommand(selectedPlayer, 4);
                    players[selectedPlayer].setState(4);
                } else {
                    match.setCommand(selectedPlayer, 3);
                    players[selectedPlayer].setState(3);
                }
                break;
            case UP:
                if (currentState == 7) {
                    match.setCommand(selectedPlayer, 8);
                    players[selectedPlayer].setState(8);
                } else if (currentState == 3) {
                    match.setCommand(selectedPlayer, 2);
                    players[selectedPlayer].setState(2);
                } else {
                    match.setCommand(selectedPlayer, 1);
                    players[selectedPlayer].setState(1);
                }
                break;
            case DOWN:
                if (currentState == 7) {
                    match.setCommand(selectedPlayer, 6);
                    players[selectedPlayer].setState(6);
                } else if (currentState == 3) {
                    match.setCommand(selectedPlayer, 4);
                    players[selectedPlayer].setState(4);
                } else {
                    match.setCommand(selectedPlayer, 5);
                    players[selectedPlayer].setState(5);
                }
                break;
            case LEFT:
                if (currentState == 1) {
                    match.setCommand(selectedPlayer, 8);
                    players[selectedPlayer].setState(8);
                } else if (currentState == 5) {
                    match.setCommand(selectedPlayer, 6);
                    players[selectedPlayer].setState(6);
                } else {
                    match.setCommand(selectedPlayer, 7);
                    players[selectedPlayer].setState(7);
                }
                break;
            case FIRE:
                // Check if ball can be kicked
                if (ballSprite.collidesWith(players[selectedPlayer], true)) {
                    if (ballHeld) {
                        ballHeld = false;
                    }
                    ballStriking = true;
                }
                break;
            default:
                break;
        }
    }

    private void handleMenuKey(int gameAction) {
        switch (gameAction) {
            case UP:
                // Wraps at both ends: with four labels, UP from 0 goes to 3 and DOWN from 3 goes
                // to 0. Key code 13 is accepted as FIRE.
                menuIndex = (menuIndex == 0) ? menuLabels.length - 1 : menuIndex - 1;
                break;
            case DOWN:
                menuIndex = (menuIndex + 1) % menuLabels.length;
                break;
            case FIRE:
            case 13:
                switch (menuIndex) {
                    case 0: // Continue game
                        menuOpen = false;
                        break;
                    case 1: // Toggle music
                        // Track 2 is restarted only when the toggle turns music on.
                        OptionsScreen.setMusic(!OptionsScreen.isMusicOn());
                        if (OptionsScreen.isMusicOn()) {
                            musicPlayer.playTrack(2);
                        }
                        break;
                    case 2: // Toggle sound effects
                        OptionsScreen.setSfx(!OptionsScreen.isSfxOn());
                        break;
                    case 3: // Retire/quit match
                        // run() then ends the match after this frame, as a loss unless rightScore
                        // is already 3.
                        gameOver = true;
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A one-entry sequence pins the ball and shadow to frame 0; nextFrame wraps back to that same
     * frame.
     */
    private void resetBallFrame() {
        final int[] resetFrame = {0};
        ballSprite.setFrameSequence(resetFrame);
        ballShadow.setFrameSequence(resetFrame);
        ballSprite.nextFrame();
        ballShadow.nextFrame();
    }

    private void checkBallHit() {
        // Counts only frames in which the selected player still overlaps the ball. Example: a dial
        // at 150 moving up in steps of 10 sends 130 to applyInput; once the step is -10, the same
        // angle sends 170.
        if (players[selectedPlayer].collidesWith(ballSprite, true)) {
            hitCount++;
            // Pose 9 for angles above 70 and pose 10 otherwise; the pose is held until the kick is
            // released.
            if (swingAngle > 70) {
                match.setCommand(selectedPlayer, 9);
                players[selectedPlayer].setState(9);
            } else {
                match.setCommand(selectedPlayer, 10);
                players[selectedPlayer].setState(10);
            }

            if (hitCount > 3) {
                resetBallFrame();
                match.applyInput(swingAngle - 2 * swingStep);
                // Placed without the scroll shift; moveBall, which runs next in the same frame,
                // puts the sprite in screen space.
                ballSprite.setPosition(match.posX, match.posY);
                ballShadow.setPosition(match.posX, match.posY + 2);
                hitCount = 0;
                ballStriking = false;
                swingAngle = 90;
                match.setCommand(selectedPlayer, 0);
                players[selectedPlayer].setState(0);
            }
        }
    }

    private void scrollUp() {
        // Moves the field 6 pixels down the screen; every world y drawn afterwards gets the same
        // extra 6 pixels.
        fieldOffset += 6;
        scrollLevel++;
    }

    private void scrollDown() {
        fieldOffset -= 6;
        scrollLevel--;
    }

    /**
     * Moves the ball along its current direction and scrolls the field
     */
    private void moveBall() {
        // The opponent contact check runs before the switch, so a deflection it writes into
        // match.command moves the ball in this same frame.
        match.updateStuck();
        checkKeeperCollision();

        
        // Works on copies and writes them back once, at the end.
        int temp_x = match.posX;
        int temp_y = match.posY;

        // Codes 1–8 move in the eight directions (6 px straight, 4 px per axis on diagonals).
        // Codes 9–16 are kick directions with unequal steps, e.g. 9 is up 5/right 3 and 10 is up
        // 3/right 5. Code 0 matches no case and leaves the ball still. At a limit, the command
        // flips to the direction mirrored on that axis.
        switch (match.command) {
            case 3: // right
                // x stays in 21..149 and y in 31..379. x can be 121 or more, or 47 or less, only
                // while y is in 64..347, and y can pass the 65/348 lines only while x is in
                // 48..120. Example: at x 125, y 40, a rightward ball turns left instead of moving.
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 6;
                } else {
                    match.command = 7;
                }
                break;
            case 7: // left
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 6;
                } else {
                    match.command = 3;
                    // Only this left-side bounce sets ballMissed.
                    ballMissed = true;
                }
                break;
            case 1: // up
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 6;
                    // The view follows the ball: moving up below world y 260 scrolls up while
                    // fieldOffset is below 0, and moving down past y 125 scrolls down until the
                    // -192 floor.
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 5;
                }
                break;
            case 5: // down
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 6;
                if ((temp_y > 125) && (fieldOffset > -188)) {
                        scrollDown();
                    }
                } else {
                    match.command = 1;
                }
                break;
            case 8: // up-left
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 4;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 6;
                    // In diagonal and kick cases, a vertical bounce breaks out before the
                    // horizontal test, so the ball does not move sideways on that frame.
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 4;
                } else {
                    match.command = 2;
                }
                break;
            case 2: // up-right
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 4;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 4;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 4;
                } else {
                    match.command = 8;
                }
                break;
            case 4: // down-right
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 4;
                    if (temp_y > 125 && fieldOffset > -188) {
                        scrollDown();
                    }
                } else {
                    match.command = 2;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 4;
                } else {
                    match.command = 6;
                }	
                break;
            case 6: // down-left
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 4;
                    if (temp_y > 125 && fieldOffset > -188) {
                        scrollDown();
                    }
                } else {
                    match.command = 8;
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 4;
                } else {
                    match.command = 4;
                }
                break;
            case 9:
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 5;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 12;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 3;
                } else {
                    match.command = 16;
                }
                break;
            case 10:
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 3;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 11;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 5;
                } else {
                    match.command = 15;
                }
                break;
            case 11:
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 3;
                    if (temp_y > 125 && fieldOffset > -188) {
                        // Same two steps as scrollDown.
                        fieldOffset -= 6;
                        scrollLevel--;
                    }
                } else {
                    match.command = 10;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 5;
                } else {
                    match.command = 14;
                }
                break;
            case 12:
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 5;
                    if (temp_y > 125 && fieldOffset > -188) {
                        scrollDown();
                    }
                } else {
                    match.command = 9;
                    break;
                }
                if (temp_x < 150 && (temp_x < 121 || (temp_y > 63 && temp_y < 348))) {
                    temp_x += 3;
                } else {
                    match.command = 13;
                }
                break;
            case 13:
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 5;
                    if (temp_y > 125 && fieldOffset > -188) {
                        scrollDown();
                    }
                } else {
                    match.command = 16;
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 3;
                } else {
                    match.command = 12;
                }
                break;
            case 14:
                if (temp_y < 380 && (temp_y < 348 || (temp_x > 47 && temp_x < 121))) {
                    temp_y += 3;
                    if (temp_y > 125 && fieldOffset > -188) {
                        scrollDown();
                    }
                } else {
                    match.command = 15;
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 5;
                } else {
                    match.command = 11;
                }
                break;
            case 15:
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 3;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 14;
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 5;
                } else {
                    match.command = 10;
                }
                break;
            case 16:
                if (temp_y > 30 && (temp_y > 65 || (temp_x > 47 && temp_x < 121))) {
                    temp_y -= 5;
                    if (temp_y < 260 && fieldOffset < 0) {
                        scrollUp();
                    }
                } else {
                    match.command = 13;
                    break;
                }
                if (temp_x > 20 && (temp_x > 47 || (temp_y > 63 && temp_y < 348))) {
                    temp_x -= 3;
                } else {
                    match.command = 9;
                }
                break;
        }
        match.setPosition(temp_x, temp_y);
        // The sprite goes to screen space while match keeps the world y.
        ballSprite.setPosition(temp_x, temp_y + 6 * scrollLevel);

        if (ballHeld) {
            // During a hold, the shadow stays on the ground 30 pixels below the holder while the
            // ball bounces; otherwise it trails 15 pixels below the ball.
            ballShadow.setPosition(temp_x, players[selectedPlayer].getY() + 30);
        } else {
            ballShadow.setPosition(temp_x, temp_y + 15 + 6 * scrollLevel);
        }
    }

    private void handleSaveAttempt(Graphics g) {
        // Checks user players 0–3 in order. The first one overlapping the ball, unless a cancel is
        // pending, becomes selected, takes pose 11, keeps the ball bouncing and gets a dial drawn
        // beside it. If no player touches the ball, the hold ends.
        boolean saveCheck = false;
        for (int i = 0; i < 4; i++) {
            if (ballSprite.collidesWith(players[i], true) && !cancelRequested) {
                saveCheck = true;
                selectedPlayer = i;
                players[selectedPlayer].setState(11);
                musicPlayer.playTrack(3);
                updateBallDrop();

                // Draw swing arc animation
                swingAngle += swingStep;
                g.setColor(teamColor[0], teamColor[1], teamColor[2]);
                // A 260° team-coloured fan from 180°, then a black 8° wedge at 180 + swingAngle as
                // the pointer, both placed relative to the holder's sprite.
                g.fillArc(players[selectedPlayer].getX() + 15, players[selectedPlayer].getY() + 24, 25, 25, 180, 260);
                g.setColor(0);
                g.fillArc(players[selectedPlayer].getX() + 2, players[selectedPlayer].getY() + 10, 50, 50, 180 + swingAngle, 8);

                if (swingAngle > 260) {
                    swingStep = -10;
                }
                if (swingAngle < 10) {
                    swingStep = 10;
                }
                break;
            }
        }
        if (!saveCheck) {
            ballHeld = false;
        }
    }

    private void updateBallDrop() {
        // On the first frame of a hold, the ball snaps to the holder's target plus (17, 18) and
        // switches to diveFrames. Setting command 0 keeps moveBall from moving it.
        if (!ballHeld) {
            ballHeld = true;
            match.setPosition(match.getTargetX(selectedPlayer) + 17, match.getTargetY(selectedPlayer) + 18);
            dropStartY = match.posY;
            ballSprite.setFrameSequence(diveFrames);
            ballShadow.setFrameSequence(diveFrames);
        }
        // The step reverses exactly at both ends because the ball moves in even steps from
        // dropStartY, so it always lands on dropStartY - 14.
        if (dropStartY - 14 == match.posY) {
            dropStep = 2;
        }
        if (dropStartY == match.posY) {
            dropStep = -2;
        }

        match.setPosition(match.posX, match.posY + dropStep);
        match.command = 0;
        ballSprite.nextFrame();
        ballShadow.nextFrame();
    }

    private void applyAction(int action) {
        // Moves aimX/aimY for codes 1–8. Code 0 and any other code, such as kick poses 9 and
        // above, leave the aim unchanged.
        switch (action) {
            case 3:
                moveRight();
                break;
            case 7:
                moveLeft();
                break;
            case 1:
                moveUp();
                break;
            case 5:
                moveDown();
                break;
            case 8:
                moveUpLeft();
                break;
            case 2:
                moveUpRight();
                break;
            case 6:
                moveDownLeft();
                break;
            case 4:
                moveDownRight();
                break;
            default:
                break;
        }
    }

    // Shows a goal or end-of-match message for one side
    private void drawMessageOverlay(boolean isTeam, Graphics g, String text) {
        // Called on every frame while a goal flag is set. Each call counts a frame and moves the
        // scroll one step toward -15.
        overlayTicks++;
        // Example: from scrollLevel -20, five frames bring it to -15, where neither branch runs.
        if (scrollLevel < -15) {
            fieldOffset += 6;
            scrollLevel++;
        }
        if (scrollLevel > -15) {
            fieldOffset -= 6;
            scrollLevel--;
        }
        ballSprite.setVisible(false);
        ballShadow.setVisible(false);
        g.setColor(255, 255, 255);
        g.fillRoundRect(52, 45, 80, 26, 10, 10);
        if (isTeam) {
            // Anchor 17 centres the text horizontally on x 90, with its top at y 49.
            drawText(g, teamColor, Font.STYLE_BOLD, Font.SIZE_LARGE, text, 90, 49, 17);
        } else {
            drawText(g, opponentColor, Font.STYLE_BOLD, Font.SIZE_LARGE, text, 90, 49, 17);
        }

        // After 81 frames the overlay closes. The team side clears rightFlag and ends the match at
        // rightScore 3; the opponent side does the same with leftFlag and leftScore.
        if (overlayTicks > 80) {
            overlayTicks = 0;
            paused = false;
            if (isTeam) {
                match.rightFlag = false;
                if (match.rightScore == 3) {
                    gameOver = true;
                }
            } else {
                match.leftFlag = false;
                if (match.leftScore == 3) {
                    gameOver = true;
                }
            }
            ballSprite.setVisible(true);
            ballShadow.setVisible(true);
        }
    }

    public final void celebrate(boolean isTeam) {
        // Pausing stops updateOpponents until the overlay ends. Only the scoring side's four
        // sprites take state 14.
        paused = true;
        if (isTeam) {
            for(int i = 0; i < 4 ; i++)
        		players[i].setState(14);
        } else {
            for(int i = 4; i < 8 ; i++)
        		players[i].setState(14);
        }
    }

    public final void run() {
        // Each frame runs in this order: team and opponent AI, the selected player's move from its
        // sprite state, sprite placement, the kick check and the ball move, drawing, hold handling
        // (which also draws), then the overlays. The frame is then flushed, the loop sleeps, and
        // gameOver is checked last.
        Graphics g = getGraphics();

        while (running) {
            // Showing pause menu
            if (menuOpen) {
                // Menu frames change no game state; the menu covers the whole screen.
                drawMenu(g);
            } else {
                // Ball animation
                if (!ballHeld) {
                    // A held ball is animated by updateBallDrop instead.
                    ballSprite.nextFrame();
                    ballShadow.nextFrame();
                }

                updateOpponents();
                if (cancelRequested) {
                    // Runs on every frame until resetAfterHit clears cancelRequested on its fourth
                    // call.
                    resetAfterHit(selectedPlayer);
                    ballHeld = false;
                }

                // The selected player moves by its sprite state, which the keys set, rather than
                // by its match command.
                aimX = match.getTargetX(selectedPlayer);
                aimY = match.getTargetY(selectedPlayer);
                applyAction(players[selectedPlayer].state);
                match.setTargetX(selectedPlayer, aimX);
                match.setTargetY(selectedPlayer, aimY);

                // Converts to screen space for the sprite and the arrow; match already holds the
                // world value.
                aimY += 6 * scrollLevel;

                updatePlayerPositions();
                for (int i = 0; i < 8; i++) {
                    players[i].nextFrame();
                }

                if (ballStriking) {
                    checkBallHit();
                }
                moveBall();

                // Draw background (blue fill + field)
                g.setColor(0, 0, 255);
                g.fillRect(0, 0, screenWidth, BaseCanvas.canvasHeight);
                // Changes only sprite states, which later frames read.
                updateDefenderAI();
                g.drawImage(topBackground, 0, fieldOffset, 20);
                g.drawImage(bottomBackground, 0, fieldOffset + 208, 20);

                // Animate the particles
                animTick++;
                // Particles advance every third frame.
                if (animTick > 2) {
                    particleSprite.nextFrame();
                    animTick = 0;
                }

                // Draw left particles
                particleSprite.setTransform(Sprite.TRANS_NONE);
                for (int i = 1; i < 5; i++) {
                    // Left column: for example, at level 1 and scrollLevel 0, sprites at x 8 and y
                    // 61, 121, 181, 241. The right column is spaced 80 pixels apart.
                    particleSprite.setPosition(9 - level, 60 * i + 6 * scrollLevel + level);
                    particleSprite.paint(g);
                }

                // Draw right particles
                particleSprite.setTransform(Sprite.TRANS_MIRROR);
                for (int i = 1; i < 5; i++) {
                    particleSprite.setPosition(156 + level, 80 * i + 6 * scrollLevel - level);
                    particleSprite.paint(g);
                }

                // Draw players
                for (int i = 0; i < 8; i++) {
                    players[i].paint(g);
                }
                ballSprite.paint(g);
                ballShadow.paint(g);

                // Draw score panel
                g.setColor(255, 255, 255);
                g.fillRoundRect(33, 15, 33, 25, 10, 10);
                g.fillRoundRect(112, 15, 31, 25, 10, 10);
                // rightScore is the user's team, drawn beside teamFlag; leftScore is the opponent,
                // beside opponentFlag.
                drawText(g, teamColor, Font.STYLE_BOLD, Font.SIZE_MEDIUM, ("" + match.rightScore), 58, 20, 17);
                g.drawImage(teamFlag, 44, 16, 17);
                drawText(g, opponentColor, Font.STYLE_BOLD, Font.SIZE_MEDIUM, ("" + match.leftScore), 136, 20, 17);
                g.drawImage(opponentFlag, 122, 16, 17);

                // Draw aim arrow
                g.setColor(teamColor[0], teamColor[1], teamColor[2]);
                // The tip sits at (aimX + 15, aimY - 2), just above the selected player, because
                // aim holds that player's screen position.
                g.fillTriangle(
                        aimX + 5, aimY - 12,
                        aimX + 15, aimY - 2,
                        aimX + 25, aimY - 12
                );

                // Draw corner icon
                g.drawImage(ImageLoader.loadImage(ImageLoader.ARROW_D), 165, 198, 17);

                // Handle save attempt
                handleSaveAttempt(g);

                // GOAL / WIN overlays
                if (match.rightFlag) {
                    // A score of 3 shows the result text instead of the goal text and starts the
                    // end tune once.
                    if (match.rightScore == 3) {
                        playEndTune();
                        drawMessageOverlay(true, g, " YOU WIN ");
                    } else {
                        drawMessageOverlay(true, g, "GOLLL !!");
                    }
                }
                if (match.leftFlag) {
                    if (match.leftScore == 3) {
                        playEndTune();
                        drawMessageOverlay(false, g, "YOU LOSE");
                    } else {
                        drawMessageOverlay(false, g, "GOLLL !!");
                    }
                }
            }

            flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }

            // On a non-win, tournament mode lowers the level by one and any other mode resets it
            // to 0 before endGame. A tournament win below level 7 calls setDisplayableNext, and
            // any other win ends with the current level.
            if (this.gameOver) {
                this.running = false;
                if (match.rightScore != 3) {
                    // Match not won
                    if(FMaya.instance.getTorneo())
                    	level--;
                    else
                    	level = 0;
                    FMaya.instance.endGame(level, match.rightScore, match.leftScore);
                } else if(FMaya.instance.getTorneo() && level != 7) {
                    // We won a level so go to the next
                    FMaya.instance.setDisplayableNext();
                } else {
                    // Match won: end the game
                    FMaya.instance.endGame(level, match.rightScore, match.leftScore);
                }
            }
        }
    }

    private void playEndTune() {
        // Guards against restarting the tune on each frame of the result overlay.
        if (!endTunePlayed) {
            musicPlayer.playTrack(1);
            endTunePlayed = true;
        }
    }

    private static void drawText(Graphics g, int[] color, int style, int size, String text, int x, int y, int anchor) {
        // All text uses the system face, in the given style, size and team colour.
        g.setColor(color[0], color[1], color[2]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, size));
        g.drawString(text, x, y, anchor);
    }

    private void updatePlayerPositions() {
        // The selected player uses the screen position already in aim. The others use their match
        // targets shifted by the scroll.
        players[selectedPlayer].setPosition(aimX, aimY);
        for (int i = 0; i < 8; i++) {
            if (i != selectedPlayer) {
                players[i].setPosition(match.getTargetX(i), match.getTargetY(i) + 6 * scrollLevel);
            }
        }
    }

    private void checkKeeperCollision() {
        // Check opponent collisions with the ball
        for (int i = 4; i < 8; i++) {
            if (players[i].collidesWith(ballSprite, true)) {
                if ((match.getTargetY(i) >= 125 && match.getTargetY(i) <= 285) || ballMissed) {
                    resetAfterHit(i);
                } else {
                    hitCount++;
                    match.setCommand(i, 10);
                    players[i].setState(10);
                    match.setPosition(match.posX - 4, match.posY);

                    if (hitCount > 3) {
                        match.setPosition(match.posX - 6, match.posY);
                        hitCount = 0;
                        match.setCommand(i, 0);
                        players[i].setState(0);
                        match.command = 7;
                        resetBallFrame();
                    }
                }
                break;
            }
        }
    }

    private void updateDefenderAI() {
        // Applies to every player that is not selected and has command 0, and changes only the
        // sprite state. Example: target y 100 with ball y 110 gives 120 > 110, so state 1; target
        // y 50 gives 70 ≤ 110, so state 5.
        for (int i = 0; i < 8; i++) {
            if (match.getCommand(i) == 0 && i != selectedPlayer) {
                int targetY = match.getTargetY(i);

                // If defender is below ball, move up
                if (targetY + 20 > match.posY) {
                    players[i].setState(1);
                }
                // If defender is above ball, move down
                else if (targetY - 17 < match.posY) {
                    players[i].setState(5);
                }
            }
        }
    }

    private void resetAfterHit(int playerIndex) {
        // Takes four calls. On the fourth, the ball goes back to idleFrames, match.chooseMove
        // picks a command for this player, and both the cancel and missed flags clear.
        hitCount++;
        match.setCommand(playerIndex, 11);
        players[playerIndex].setState(11);

        if (hitCount > 3) {
            ballSprite.setFrameSequence(idleFrames);
            ballShadow.setFrameSequence(idleFrames);
            hitCount = 0;
            match.chooseMove(playerIndex);
            cancelRequested = false;
            ballMissed = false;
        }
    }

    private void moveDefenders() {
        // Skip updating currently controlled player
        if (0 != selectedPlayer) {
            moveToSlot(0, 1);
        }
        if (1 != selectedPlayer) {
            updateAvailablePlayer(1);
        }
        if (2 != selectedPlayer) {
            moveToSlot(2, 3);
        }
        if (3 != selectedPlayer) {
            updateAvailablePlayer(3);
        }
    }

    private void checkPlayerCollisions(int playerIndex) {
        // Finds the first other player whose sprite overlaps this one in the same row. A
        // non-selected player hit by codes 1–4 is sent the opposite way (1→5, 2→6, 3→7, 4→8) and
        // is stopped for other codes. The selected player is nudged 1 px up for codes below 5 and
        // 1 px down otherwise.
        for (int i = 0; i < 8; i++) {
            if (playerIndex != i && players[playerIndex].collidesWith(players[i], true) && isSameRow(playerIndex, i)) {
                loadAim(i);
                int currentState = players[playerIndex].state;
                applyAction(currentState);

                if (i != selectedPlayer) {
                    if (currentState > 0 && currentState < 5) {
                        match.setCommand(i, currentState + 4);
                        players[i].setState(currentState + 4);
                    } else {
                        match.setCommand(i, 0);
                        players[i].setState(0);
                    }
                } else {
                    if (currentState < 5) {
                        match.setTargetY(i, match.getTargetY(i) - 1);
                    } else {
                        match.setTargetY(i, match.getTargetY(i) + 1);
                    }
                }
                break;
            }
        }
    }

    private boolean isSameRow(int idx1, int idx2) {
        int y1 = players[idx1].getY();
        int y2 = players[idx2].getY();
        // Uses screen y: 100 and 107 count as the same row, 100 and 108 do not.
        if ((y1 + 8 > y2) && (y1 - 8 < y2)) {
            return true;
        }
        return false;
    }

    private void updateOpponents() {
        // Team-mates always move here. Opponents 4–7 follow a pattern that depends on the level,
        // and levels with no case, such as 0, leave them unmoved by this method.
        if (!paused) {
            moveDefenders();
            idleTicks++;

            switch (level) {
                case 1:
                    // Check if attacker 4 can move
                    if (isPathClear(4)) {
                        moveToSlot(4, 2);
                    }
                    updateAvailablePlayer(5);
                    updateAvailablePlayer(7);

                    // At level 1, idleTicks runs 1..41: player 6 gets an idle update at tick 20 if
                    // its path is clear, and a normal update plus a counter reset after tick 40.
                    if ((idleTicks == 20) && isPathClear(6)) {
                        updateIdlePlayer(6);
                    }

                    if (idleTicks > 40) {
                        updateAvailablePlayer(6);
                        idleTicks = 0;
                    }
                    break;
                case 2:
                    updateAvailablePlayer(4);
                    updateAvailablePlayer(6);
                    if (isPathClear(5)) {
                        moveToSlot(5, 2);
                    }
                    if (isPathClear(7)) {
                        moveToSlot(7, 4);
                    }
                    break;
                case 4:
                case 6:
                    if (isPathClear(5)) {
                        moveToSlot(5, 2);
                    }
                    if (isPathClear(4)) {
                        updateIdlePlayer(4);
                    }
                    if (isPathClear(6)) {
                        moveToSlot(6, 4);
                    }
                    if (isPathClear(7)) {
                        updateIdlePlayer(7);
                    }
                    break;
                case 3:
                case 5:
                    if (isPathClear(4)) {
                        moveToSlot(4, 2);
                    }
                    updateAvailablePlayer(5);
                    if (isPathClear(6)) {
                        moveToSlot(6, 4);
                    }

                    // At levels 3 and 5, player 7 gets an idle update at tick 10, a normal update
                    // at tick 20, and the counter resets after tick 30.
                    if (idleTicks == 10 && isPathClear(7)) {
                        updateIdlePlayer(7);
                    }
                    if (idleTicks == 20) {
                        updateAvailablePlayer(7);
                    }

                    if (idleTicks > 30) {
                        idleTicks = 0;
                    }
                    break;
                case 7:
                    if (isPathClear(4)) {
                        moveToSlot(4, 2);
                    }
                    if (isPathClear(5)) {
                        updateIdlePlayer(5);
                    }
                    if (isPathClear(6)) {
                        moveToSlot(6, 4);
                    }
                    if (isPathClear(7)) {
                        updateIdlePlayer(7);
                    }
                    break;
            }
        }
    }

    private void moveToSlot(int playerIndex, int slot) {
        // Asks match.decide for a command using the slot argument, copies that command to the
        // sprite, then moves the player by it.
        match.decide(playerIndex, slot);
        players[playerIndex].setState(match.getCommand(playerIndex));
        refreshPlayer(playerIndex);
    }

    private void updateIdlePlayer(int playerIndex) {
        // The sprite state is copied only when match reports a change; the player moves by its
        // current command either way.
        if (match.updateCommand(playerIndex)) {
            players[playerIndex].setState(match.getCommand(playerIndex));
        }
        refreshPlayer(playerIndex);
    }

    private void updateAvailablePlayer(int playerIndex) {
        // Same pattern as updateIdlePlayer, with match.tickCommand deciding the change.
        if (match.tickCommand(playerIndex)) {
            players[playerIndex].setState(match.getCommand(playerIndex));
        }
        refreshPlayer(playerIndex);
    }
    

    private void refreshPlayer(int playerIndex) {
        // Apply movement
        aimX = match.getTargetX(playerIndex);
        aimY = match.getTargetY(playerIndex);
        applyAction(match.getCommand(playerIndex));
        match.setTargetX(playerIndex, aimX);
        match.setTargetY(playerIndex, aimY);
        // Overlaps are resolved only after the new target has been stored.
        checkPlayerCollisions(playerIndex);
    }

    private boolean isPathClear(int playerIndex) {
        // Not a pure test. Each other opponent whose target lies within 50 px horizontally and
        // between 50 px above and 30 px below triggers updateAvailablePlayer on this player, so a
        // blocked player can move once per blocker while the caller's own move is skipped.
        boolean pathClear = true;
        int targetX = match.getTargetX(playerIndex);
        int targetY = match.getTargetY(playerIndex);
        for (int i = 4; i < 8; i++) {
            if (playerIndex != i) {
                if (((targetX + 50) > match.getTargetX(i))
                        && ((targetX - 50) < match.getTargetX(i))
                        && ((targetY + 30) > match.getTargetY(i))
                        && ((targetY - 50) < match.getTargetY(i))) {
                    pathClear = false;
                    updateAvailablePlayer(playerIndex);
                }
            }
        }
        return pathClear;
    }

    private void moveRight() {
        // Moves 2 px inside tighter limits than the ball's. Example: at aimX 100, aimY 40, both
        // tests fail, so there is no move.
        if ((aimX < 120 && (aimX < 96 || (aimY > 63 && aimY < 314)))) {
            aimX += 2;
        }
    }

    private void moveLeft() {
        if ((aimX > 33 && (aimX > 52 || (aimY > 63 && aimY < 314)))) {
            aimX -= 2;
        }
    }

    private void moveUp() {
        if ((aimY > 30 && (aimY > 65 || (aimX > 50 && aimX < 99)))) {
            aimY -= 2;
        }
    }

    private void moveDown() {
        if ((aimY < 344 && (aimY < 312 || (aimX > 50 && aimX < 99)))) {
            aimY += 2;
        }
    }

    private void moveUpRight() {
        // Each diagonal applies its vertical and horizontal steps against separate limits, so a
        // player blocked on one axis still slides along the other.
        moveUp();
        moveRight();
    }

    private void moveDownRight() {
        moveDown();
        moveRight();
    }

    private void moveDownLeft() {
        moveDown();
        moveLeft();
    }

    private void moveUpLeft() {
        moveUp();
        moveLeft();
    }

    private void drawMenu(Graphics g) {
        // Graphics.setColor(int) uses only the low 24 bits, so this fills the screen with solid
        // 0x333333 over the last frame.
        g.setColor(0x80333333);
        g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0);
        // Each text is drawn twice, in black 1 px down and right and then in 0xFFFF80, which gives
        // a drop shadow.
        g.drawString(Strings.getString(18), BaseCanvas.canvasWidth / 2 + 1, 1, 17);
        g.setColor(16777088);
        g.drawString(Strings.getString(18), BaseCanvas.canvasWidth / 2, 0, 17);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // Half the height difference between the cursor image and the font; it lifts the text
        // against the cursor row.
        int yOffset = Math.abs(cursorImage.getHeight() - g.getFont().getHeight()) / 2;

        g.setColor(0);
        g.drawString(menuLabels[0], 21, menuTop - yOffset + 0 + 1, 20);
        g.drawString(menuLabels[1] + (OptionsScreen.isMusicOn() ? " ON" : " OFF"), 21, menuTop - yOffset + 20 + 1, 20);
        g.drawString(menuLabels[2] + (OptionsScreen.isSfxOn() ? " ON" : " OFF"), 21, menuTop - yOffset + 40 + 1, 20);
        g.drawString(menuLabels[3], 21, menuTop - yOffset + 60 + 1, 20);
        g.setColor(16777088);
        g.drawString(menuLabels[0], 20, menuTop - yOffset + 0, 20);
        g.drawString(menuLabels[1] + (OptionsScreen.isMusicOn() ? " ON" : " OFF"), 20, menuTop - yOffset + 20, 20);
        g.drawString(menuLabels[2] + (OptionsScreen.isSfxOn() ? " ON" : " OFF"), 20, menuTop - yOffset + 40, 20);
        g.drawString(menuLabels[3], 20, menuTop - yOffset + 60, 20);

        // Anchor 24 is TOP|RIGHT, so the cursor ends at x 15, beside row menuIndex.
        g.drawImage(cursorImage, 15, menuTop + menuIndex * 20, 24);
    }
}

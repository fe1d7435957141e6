/*
 * Runs a balloon-bursting game on a Screen. Balloons and bombs rise from spawnY, and the player
 * bursts them by dragging the pointer or by pressing the keys 1 to 9, which call spawnLinks on a
 * 3x3 grid of LinkSpawner cells. buildScene has to run before any spawning, because it creates the
 * activeTargets and spriteList vectors and loads the slice sprites that spawnTarget and
 * explodeTarget index by balloon type. While state is 2, onTick calls spawnWave every rateTimer
 * ticks, and onSpriteEvent starts another wave once activeTargets empties. explodeTarget splits a
 * burst target into falling pieces, updates the kill-driven difficulty counters, the score and the
 * lives, and can end the game through changeState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Play runs in the inherited state field: 2 is active play, 1 is set when lives run out, and
 * keyPressed treats 3 as the menu state.
 */
public final class BalloonGame extends Screen {

    /**
     * Track id from game.getThemeId, set by loadTheme; it stays -1 until then and is what
     * playTheme passes to BaseGame.playTrack.
     */
    private static int themeId = -1;

    // 2D array holding the 3x3 Target Board, and each of it's cells,
    // and their Target
    // occupants.
    private LinkSpawner[][] cells = new LinkSpawner[3][3];

    // Text, animation images and header used for game
    private Sprite[] sliceWhole, sliceLeft, sliceRight, sliceTop, sliceBottom;
    /**
     * splashImage marks the spot where a life was won or lost; cursorSprite is cloned for each
     * point of the drag trail.
     */
    private Sprite splashImage, cursorSprite;

    // Background image.
    private Container background;

    // The menu which will be on screen during menu states.
    private Group menu;

    /**
     * Running score; startGame never resets it, only resetGame zeroes it.
     */
    private int score;

    // Targets spawned during the current wave, used to avoid overlapping spawns.
    private Vector pendingTargets = new Vector();

    /**
     * spriteList holds the sprites given to trackSprite. activeTargets holds every launched
     * balloon or bomb until onSpriteEvent removes it, so burst targets stay in it until they
     * finish.
     */
    private Vector spriteList, activeTargets;

    // Additional colour palette.
    public static int[] hostColors;

    // Glow settings that GameScreen resets for each new screen.
    public static boolean glowEnabled;
    public static int[] glowColor;

    static {
        // Replaces the shared Screen colours as soon as the class loads, each as three components.
        Screen.pointsColor = (new int[] {
        226, 77, 19
         });
        Screen.hudColor = (new int[] {
        229, 133, 99
         });
        Screen.messageColor = (new int[] {
        227, 4, 25
         });
        Screen.shadowColor = (new int[] {
        132, 29, 10
         });
        hostColors = (new int[] {
        189, 128, 152
         });
    }

    private static final int unitSize;
    private static int bounceDelta;
    private static int spriteSpeed;
    private static int bounceStep;
    public static int halfWidth;
    private static int hitDelta;
    private static int spawnY;

    // Sizes and speeds scaled to the current screen unit.
    static {
        // These are computed once when the class loads, so they follow the value Screen.unit has
        // at that moment and are not rescaled later. With unit 12, unitSize is 36, bounceDelta and
        // hitDelta are the fixed-point form of 3, and halfWidth that of 6.
        unitSize = Screen.unit * 3;
        bounceDelta = ColorTable.toFixed(Screen.unit / 4);
        halfWidth = ColorTable.toFixed(Screen.unit / 2);
        hitDelta = ColorTable.toFixed(Screen.unit / 4);

        // Picks the fall speed, the sideways step and the spawn height for each supported unit
        // size, and any other unit falls to the default case. For unit 24, spriteSpeed is 0.24 in
        // fixed point, bounceStep is 0.04 and targets start at y 480.
        switch (Screen.unit) {
            case 8:

                spriteSpeed = ColorTable.parseFixed("0.2");
                bounceStep = ColorTable.parseFixed("0.03");
                spawnY = 160;
                break;
            case 12:

                spawnY = 220;
                spriteSpeed = ColorTable.parseFixed("0.12");
                bounceStep = ColorTable.parseFixed("0.02");

                break;
            case 24:

                spriteSpeed = ColorTable.parseFixed("0.24");
                bounceStep = ColorTable.parseFixed("0.04");
                spawnY = 480;
                break;
            case 36:

                spriteSpeed = ColorTable.parseFixed("0.36");
                bounceStep = ColorTable.parseFixed("0.06");
                spawnY = 640;
                break;
            case 48:

                spriteSpeed = ColorTable.parseFixed("0.48");
                bounceStep = ColorTable.parseFixed("0.08");

                spawnY = 960;
                break;
            case 72:

                spriteSpeed = ColorTable.parseFixed("0.72");
                bounceStep = ColorTable.parseFixed("0.12");
                spawnY = 1280;
                break;
            default:
                spriteSpeed = ColorTable.parseFixed("0.18");
                bounceStep = ColorTable.parseFixed("0.03");
                spawnY = 320;
        }
    }

    /**
     * smallWaves turns on the random higher launch heights in spawnTarget, maxBombs caps the bombs
     * alive at once, and pointsPerLevel is the score gap between extra lives.
     */
    private static boolean smallWaves = true;
    private static int maxBombs = 3;
    private static int pointsPerLevel = 2500;

    /**
     * rateTimer is the tick gap between waves; rateLoops and rateLevels are the kill divisors that
     * explodeTarget uses to shorten it and to raise the bomb chance.
     */
    private int rateTimer, rateLoops = 2, rateLevels = 5;

    /**
     * Divisor for the bomb roll. spawnTarget makes no bomb while it is 11 or more, so bombs only
     * appear after it falls from its start value of 12.
     */
    private int bombOdds;

    private int kills;

    /**
     * Hits made in the current drag, used as the points multiplier in explodeTarget.
     */
    public int hitStreak;
    /**
     * Bombs spawned in a row; at 3 the next spawn is forced to be a balloon.
     */
    private int bombRun;
    /**
     * Score at which the next extra life is given; it moves up by pointsPerLevel each time one is
     * won.
     */
    private int nextLevelScore;
    private int liveBombs;

    /**
     * tapPoint is the latest pointer position and tapPos the one before it, both relative to
     * getPosition(); the drag trail runs from tapPos to tapPoint.
     */
    private int tapPointX, tapPointY;

    /**
     * Reused fixed-point vector from tapPos to tapPoint, measured with vectorLength.
     */
    private int[] tapVec = new int[2];

    private int tapPosX, tapPosY;

    /**
     * Lives left. The game ends when a loss takes this below zero, so a start value of 2 allows
     * three losses.
     */
    private int lives;
    /**
     * Host sprites at the screen edges; explodeTarget plays the sound of one of them on each burst
     * that does not end the game.
     */
    private Mover parachuteLeft, parachuteRight;
    /**
     * Ticks since the last wave, counted by onTick only in state 2.
     */
    private int waveTicks;

    public static boolean tinyScreen = false;

    public BalloonGame(BaseGame g) {
        super(g);
    }

    /**
     * Each sprite is killed before the list is emptied, so the sprites are ended and not only
     * dropped from the list.
     */
    public final void clearSpriteList() {
        // Kills each sprite and clears it from the list
        Enumeration enumeration = spriteList.elements();
        while (enumeration.hasMoreElements()) {
            Container container = (Container) enumeration.nextElement();
            container.kill();
        }
        spriteList.removeAllElements();
    }

    public final void trackSprite(Container container) {
        // Adds sprite to sprite list
        spriteList.addElement(container);
    }

    /**
     * Cuts each slice<i>.png into five sprites for type i: the whole balloon, the left and right
     * halves, a top piece and a six-frame strip of small fragments. With unit 12 these regions are
     * 36x36 at x 0, 24x36 at x 36 and at x 60, 36x30 at x 84, and 6x6 frames at (84, 30). A failed
     * image is printed and leaves that type's entries null.
     */
    private final void loadSprites() {

        // Loads all the Target images and sets their dimensions and frames.
        sliceWhole = new Sprite[6];
        sliceLeft = new Sprite[6];
        sliceRight = new Sprite[6];
        sliceTop = new Sprite[6];
        sliceBottom = new Sprite[6];
        Image spriteImage;
        for (int i = 0; i < 6; i++) {
            try {
                spriteImage = ColorTable.createImage((new StringBuffer())
                        .append("slice").append(i).append(".png").toString());
                sliceWhole[i] = new Sprite(spriteImage, 0, 0, unitSize,
                        unitSize, 1);
                sliceLeft[i] = new Sprite(spriteImage, unitSize, 0,
                        Screen.unit << 1, unitSize, 1);
                sliceRight[i] = new Sprite(spriteImage, unitSize
                        + (Screen.unit << 1), 0, Screen.unit << 1,
                        unitSize, 1);
                sliceTop[i] = new Sprite(spriteImage, unitSize
                        + (Screen.unit << 2), 0, unitSize,
                        (Screen.unit << 1) + Screen.unit / 2, 1);
                sliceBottom[i] = new Sprite(spriteImage, unitSize
                        + (Screen.unit << 2), (Screen.unit << 1)
                        + Screen.unit / 2, Screen.unit / 2, Screen.unit / 2, 6);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        try {
            // slice.png supplies the cursor trail and the splash; tinyScreen moves the splash
            // source right from 2 units to 3. A failure here is ignored and leaves both sprites
            // null.
            spriteImage = ColorTable.createImage("slice.png");
            cursorSprite = new Sprite(spriteImage, 0, 0, Screen.unit/2, Screen.unit/2, 8, 15, 4);
            cursorSprite.setAnimationFlags(1);
            cursorSprite.setInterval(1);
            if (tinyScreen) {
                splashImage = new Sprite(spriteImage, Screen.unit * 3, 0, Screen.unit, Screen.unit, 1);
            } else {
                splashImage = new Sprite(spriteImage, Screen.unit << 1, 0, Screen.unit, Screen.unit, 1);
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Lives are clamped to 0, so the -1 reached at game over is never shown.
     */
    private final void updateHud() {
        setHudValue(game.getProperty("G_SCORE"), score);
        setHudValue(game.getProperty("G_LIVES"), Math.max(lives, 0));
    }

    /**
     * Picks how many targets to launch from the score band and a random roll, then spawns them one
     * by one, checking each new position against the ones already placed in this wave. Example: at
     * score 3000, a roll above 475 gives 3, above 350 gives 2, and anything else gives 1. At a
     * score of 625 or below, the count stays 1.
     */
    private final void spawnWave() {
        int maxSpawnable = 1;
        int roll = ColorTable.nextInt(500);
        if (score > 7500) {
            if (roll > 475) {
                maxSpawnable = 4;
            } else {
                if (roll > 425) {
                    maxSpawnable = 3;
                } else {
                    if (roll > 300) {
                        maxSpawnable = 2;
                    } else {
                        maxSpawnable = 1;
                    }
                }
            }
        } else {
            if (score > 5000) {
                if (roll > 425) {
                    maxSpawnable = 3;
                } else {
                    if (roll > 300) {
                        maxSpawnable = 2;
                    } else {
                        maxSpawnable = 1;
                    }
                }
            } else {
                if (score > 3750) {
                    if (roll > 450) {
                        maxSpawnable = 3;
                    } else {
                        if (roll > 350) {
                            maxSpawnable = 2;
                        } else {
                            maxSpawnable = 1;
                        }
                    }
                } else {
                    if (score > 2500) {
                        if (roll > 475) {
                            maxSpawnable = 3;
                        } else {
                            if (roll > 350) {
                                maxSpawnable = 2;
                            } else {
                                maxSpawnable = 1;
                            }
                        }
                    } else {
                        if (score > 1250) {
                            if (roll > 350) {
                                maxSpawnable = 2;
                            } else {
                                maxSpawnable = 1;
                            }
                        } else {
                            if (score > 625) {
                                if (roll > 400) {
                                    maxSpawnable = 2;
                                } else {
                                    maxSpawnable = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // spawnTarget returns null once eight targets are active, so a wave can launch fewer than
        // maxSpawnable.
        for (int i = 0; i < maxSpawnable; i++) {
            Container target = spawnTarget(pendingTargets);
            if (target != null) {
                pendingTargets.addElement(target);
            }
        }
        // Cleared so that the next wave's overlap checks start with an empty list.
        pendingTargets.removeAllElements();
    }

    /**
     * Builds and registers one balloon or bomb: it picks the type, finds an x that does not
     * overlap the targets in vector, attaches a launch motion and a side-to-side Behavior, then
     * adds the target to the scene and to activeTargets.
     */
    private final Container spawnTarget(Vector vector) {
        // Hard cap of eight live targets, and burst ones count until they leave activeTargets.
        if (activeTargets.size() >= 8) {
            return null;
        }
        int balloonType = 0;

        // Selects a random balloon type.
        balloonType = ColorTable.nextInt(4);

        // Occasionally spawns a bomb (types 4 and 5) instead.
        if (bombRun >= 3 || liveBombs >= maxBombs
                || bombOdds >= 11 || ColorTable.nextInt(bombOdds) != 0) {
            // If any guard holds, or the roll is not 0, the balloon type is kept and the bomb run
            // ends. Example: with bombOdds 10, bombRun 1 and one live bomb, a bomb comes only when
            // nextInt(10) returns 0.
            bombRun = 0;
        } else {
            // The bomb kind is split evenly between types 4 and 5.
            if (ColorTable.nextInt(2) == 0) {
                balloonType = 4;
            } else {
                balloonType = 5;

            }
            // liveBombs counts bombs that are still live. It goes down when a bomb is burst or
            // leaves the screen unburst, so it caps bombs on screen at maxBombs.
            liveBombs++;
            bombRun++;
        }
        // Sprites are indexed by type, so bombs use slices 4 and 5.
        Container container = new Balloon(sliceWhole[balloonType]);
        container.setY(spawnY);

        // Spawns balloons at random x positions.
        boolean positionOk = false;
        int tries = 0;
            Enumeration enumeration;
        while (!positionOk) {
            container.coords[0] = ColorTable
                    .nextInt(BaseGame.width << 1) - BaseGame.width / 2;

            // An empty vector accepts the first x, as for the single target that startRound
            // launches.
            if (vector.size() == 0) {
                positionOk = true;
                continue;
            }

            // After ten overlapping tries the last x is kept and the target drops half a target
            // lower, so the loop always ends.
            if (tries == 10) {
                container.setY(spawnY + unitSize / 2);
                positionOk = true;
            } else {
                // Retries the placement while it overlaps a pending target.
                enumeration = vector.elements();
                while (enumeration.hasMoreElements()) {
                    Container container2 = (Container) enumeration.nextElement();
                    if (container2.overlaps(container)) {
                        tries++;
                        positionOk = false;

                        break;
                    }
                    // Reached only for a pending target that does not overlap. A later overlap
                    // sets the flag back and breaks, so success means that no pending target
                    // overlaps.
                    positionOk = true;
                }
            }

        }

        // Launch motion of the spawned balloon.
        LaunchBehavior attach = new LaunchBehavior(container, 16);
        // Launch parameters are set by numeric attribute keys. 1022022 holds the fixed-point y one
        // unit above spawnY, and smallWaves may replace it with a higher one below.
        attach.setAttribute(1022021, 180);
        attach.setAttribute(1022022,
                ColorTable.toFixed(spawnY - Screen.unit));
        attach.setAttribute(10220220, (ColorTable.parseFixed("1.75")));
        // Behaviour that moves sprite side to side in the sky.
        Behavior seeker = new Behavior(container, 15);

        // The sideways speed starts at plus or minus bounceDelta: it is positive near the left
        // edge, and otherwise its sign is random.
        if (container.coords[0] <= unitSize / 2) {
            seeker.setAttribute(10220220, bounceDelta);
        } else {
            if (container.coords[0] <= unitSize / 2) {
                seeker.setAttribute(10220220, 0 - bounceDelta);
            } else {
                if (ColorTable.nextInt(2) == 0) {
                    seeker.setAttribute(10220220, bounceDelta);
                } else {
                    seeker.setAttribute(10220220, 0 - bounceDelta);
                }
            }
        }

        seeker.setAttribute(905071, 0 - bounceStep);
        seeker.setAttribute(10220222, 127);
        seeker.setAttribute(4, 7);

        // Horizontal limits of the side to side motion.
        seeker.setAttribute(1, unitSize / 2);
        seeker.setAttribute(0, BaseGame.width - unitSize / 2);
        container.addBehavior(seeker);

        if (smallWaves) {
            // Alters the height balloons are spawned at, as well as the upward
            // spawning speed
            int spawnHeight = 0;
            // Case 0 keeps the default height. Cases 1 and 2 aim a third or two thirds of the
            // screen higher and raise the launch value to 2 or 2.25. Example: with height 320 and
            // spawnY 320, case 1 aims at y 214 and case 2 at y 108.
            switch (ColorTable.nextInt(3)) {
                case 1:
                    spawnHeight = spawnY - BaseGame.height / 3;
                    attach.setAttribute(1022022, ColorTable.toFixed(spawnHeight));
                    attach.setAttribute(10220220, ColorTable.parseFixed("2"));
                    break;
                case 2:
                    spawnHeight = spawnY - (BaseGame.height / 3) * 2;
                    attach.setAttribute(1022022, ColorTable.toFixed(spawnHeight));
                    attach.setAttribute(10220220, ColorTable.parseFixed("2.25"));
                    break;
            }
        }

        // When the target's edge is past 0 and its left bound is left of the screen width, the
        // sideways speed is replaced by a random seek toward the middle. That seek is raised to
        // scaleFactor*unit/6 when it is smaller and the left bound is negative, and set to that
        // floor whenever the edge passes the screen width.
        if (container.getEdge() > 0) {

            if (container.getBounds()[0] < BaseGame.width) {
                int seek = ColorTable.nextInt(bounceDelta);
                if (seek < ColorTable.scaleFactor
                        * Screen.unit / 6
                        && container.getBounds()[0] < 0) {
                    seek = ColorTable.scaleFactor
                            * Screen.unit / 6;
                } else {
                    if (container.getEdge() > BaseGame.width) {
                        seek = ColorTable.scaleFactor
                                * Screen.unit / 6;
                    }
                }

                // Drifts toward the middle of the screen.
                if (container.coords[0] < BaseGame.width / 2) {
                    seeker.setAttribute(10220220, seek);
                } else {
                    seeker.setAttribute(10220220, 0 - seek);
                }

            }

        }

        // The bounds cap y at spawnY plus half a target.
        container.addMotion(attach);
        container.setBounds(-2147483647, -2147483647, 2147483647,
                spawnY + unitSize / 2);

        container.setKind((byte) 19);

        // Tag 1 marks a launched target, which onSpriteEvent and onSpriteCheck handle in their
        // case 1.
        container.attributes[2] = 1;

        container.setFrameRange(0, balloonType);
        container.owner = this;

        addSprite(container, 300);
        activeTargets.addElement(container);
        return container;
    }

    /**
     * Bursts one target: it hides the target, spawns two falling halves, a top piece and six
     * fragments, then updates difficulty, lives or score, and plays a host sound. The 512 flag it
     * sets makes hitTargetsAt, onSpriteOverlap and onSpriteEvent treat the target as burst, so one
     * target is exploded at most once.
     */
    private final void explodeTarget(Container container) {
        // Method called from dragging pointer over balloon, or clicking on it.

        // Counts the kill.
        kills++;

        // Hides the burst balloon and halts it.
        container.setSource(new Sprite());
        container.setFlag(512, true);
        container.setBounds(-2147483647, -2147483647, 2147483647,
                BaseGame.height + unitSize / 2);

        // The type read back from the target selects the slice set here and, at 4 or more, marks a
        // bomb further down.
        int balloonType = container.getAttribute(0);
        Container target = new Container(container.coords[0], container.coords[1], sliceLeft[balloonType]);

        // Left piece drifts to the left and falls.
        Behavior seeker = new Behavior(target, 15);
        seeker.setAttribute(10220220, 0 - hitDelta);
        seeker.setAttribute(905071, 0 - bounceStep);
        seeker.setAttribute(10220222, 0);
        seeker.setAttribute(4, 10);
        seeker.setAttribute(1, unitSize / 2);
        seeker.setAttribute(0, BaseGame.width
                - unitSize / 2);
        target.addBehavior(seeker);

        FallBehavior mover = new FallBehavior(target);
        mover.setAttribute(10220220, 0);
        mover.setAttribute(21100210, spriteSpeed << 1);
        mover.setAttribute(21100213, ColorTable.toFixed(BaseGame.height
                + unitSize));
        mover.setAttribute(21100214, 0);
        mover.setAttribute(4, 10);
        target.addMotion(mover);

        // Tag 3 has no case of its own, so onSpriteEvent, onSpriteCheck and onSpriteKey pass these
        // pieces to the base Screen.
        target.attributes[2] = 3;
        target.setBounds(-2147483647, -2147483647, 2147483647, BaseGame.height + unitSize);

        target.setKind((byte) 19);
        target.setX(container.coords[0]);

        addSprite(target, 200);

        // Right piece drifts to the right and falls.
        target = new Container(container.coords[0], container.coords[1], sliceRight[balloonType]);

        seeker = new Behavior(target, 15);
        seeker.setAttribute(10220220, hitDelta);
        seeker.setAttribute(905071, 0 - bounceStep);
        seeker.setAttribute(10220222, 0);
        seeker.setAttribute(4, 10);
        seeker.setAttribute(1, unitSize / 2);
        seeker.setAttribute(0, BaseGame.width - unitSize / 2);
        target.addBehavior(seeker);

        mover = new FallBehavior(target);
        mover.setAttribute(10220220, 0);
        mover.setAttribute(21100210, spriteSpeed << 1);
        mover.setAttribute(21100213, ColorTable.toFixed(BaseGame.height
                + unitSize));
        mover.setAttribute(21100214, 0);
        mover.setAttribute(4, 10);
        target.addMotion(mover);

        target.attributes[2] = 3;
        target.setBounds(-2147483647, -2147483647, 2147483647, BaseGame.height + unitSize);

        target.setKind((byte) 19);
        target.alignX(container.coords[0]);
        addSprite(target, 200);

        // The top piece is kept at least two units down and linked through ownerSprite, so
        // onSpriteEvent kills it when the burst target ends.
        target = new Container(container.coords[0], Math.max(container.coords[1], Screen.unit << 1), sliceTop[balloonType]);

        addSprite(target, 50);
        target.owner = this;
        container.ownerSprite = target;

        // Scatters six small fragments around the burst balloon.
        int originX = container.coords[0];
        int originY = container.coords[1];
        Sprite pieceSprite = sliceBottom[balloonType];
        // The spreads are fixed-point values scaled to the screen: 1.5 for spreadX, 2 for spreadY
        // and 0.5 for the jitters before scaling. step is twice spreadX divided by 3.
        int spreadX = BaseGame.scaleToScreen(ColorTable.scaleFactor + ColorTable.scaleFactor / 2);
        int spreadY = BaseGame.scaleToScreen(ColorTable.scaleFactor << 1);
        int jitterX = BaseGame.scaleToScreen(ColorTable.scaleFactor / 2);
        int jitterY = BaseGame.scaleToScreen(ColorTable.scaleFactor / 2);
        int speedJitter = BaseGame.scaleToScreen(ColorTable.scaleFactor / 2);
        int offsetX = 0 - Math.abs(spreadX);
        int offsetY = 0;
        int step = ColorTable.divide(Math.abs(spreadX << 1), ColorTable.toFixed(3));
        // With S as spreadX, offsetX sweeps -S, -S/3, S/3 and S, then reflects to S/3 and -S/3 for
        // the six pieces, give or take fixed-point rounding. Each piece also gets random jitter,
        // frame, flip and mode.
        for (int i = 0; i < 6; i++) {
            int velocityX = offsetX - jitterX / 2 + ColorTable.nextInt(jitterX);
            int velocityY = offsetY - jitterY / 2 + ColorTable.nextInt(jitterY);
            Sprite piece = pieceSprite.cloneFrame();
            piece.setFrame(ColorTable.nextInt(piece.getFrames().length));
            piece.restart();
            if (ColorTable.nextInt(2) == 0) {
                piece.setTransform(4);
            }
            if (ColorTable.nextInt(2) == 0) {
                piece.setMode(1);
            }
            Container fragment = new Container(originX, originY, piece);
            addSprite(fragment, 250);
            fragment.setBounds(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, BaseGame.height);
            fragment.setKind((byte) 19);
            FallBehavior fall = new FallBehavior(fragment);
            fall.setAttribute(10220220, velocityY);
            fall.setAttribute(21100210, ColorTable.multiply(ColorTable.toFixed(Screen.unit), ColorTable.scaleFactor / 18)
                    - speedJitter / 2 + ColorTable.nextInt(speedJitter));
            fall.setAttribute(21100212, ColorTable.toFixed(Screen.unit));
            fragment.addMotion(fall);
            Behavior drift = new Behavior(fragment, 15);
            drift.setAttribute(10220220, velocityX);
            drift.setAttribute(905071, 0 - BaseGame.scaleToScreen(ColorTable.scaleFactor / 50));
            drift.setAttribute(10220222, 0);
            drift.setAttribute(4, 10);
            fragment.addBehavior(drift);
            fragment.coords[0] = originX;
            fragment.coords[1] = originY;
            // Sweeps the horizontal offset back and forth across the spread.
            offsetX += step;
            if (offsetX < 0 - spreadX || offsetX > spreadX) {
                step = 0 - step;
                offsetX += step << 1;
            }
            // offsetY is spreadY times one minus |offsetX/spreadX|. It is zero at the ends of the
            // sweep, largest in the middle, and negated while the sweep moves right.
            int ratio = Math.abs(ColorTable.divide(offsetX, spreadX));
            offsetY = ColorTable.multiply(spreadY, ColorTable.scaleFactor - ratio);
            if (step > 0) {
                offsetY = 0 - offsetY;
            }
        }

        // Every rateLoops kills the spawn interval shortens by one tick, stopping at 12. Every
        // rateLevels kills bombOdds drops, raising the bomb chance, and rateLevels grows by one,
        // so each step needs more kills than the last.
        if (kills % rateLoops == 0 && rateTimer > 12) {
            rateTimer--;
        }

        // With the start values, kill 5 drops bombOdds to 11 and lifts rateLevels to 6. Kill 6
        // then matches too, which drops bombOdds to 10, raises rateLoops to 3 and lifts rateLevels
        // to 7.
        if (kills % rateLevels == 0 && bombOdds > 2) {
            bombOdds--;
            if (rateLevels % 6 == 0) {
                rateLoops++;
            }
            rateLevels++;
        }

        // Looks for bombs shot down and handles the lives.
        if (container.getAttribute(0) >= 4) {
            // A burst bomb frees a bomb slot and costs a life. The loss that takes lives below
            // zero sets state 1 and returns after changeState(6, 48), before the HUD update or the
            // host sound.
            liveBombs--;
            spawnMissPuff(container.coords[0], container.coords[1]);
            if (lives >= 0) {
                lives--;
                if (lives < 0) {
                    state = 1;

                    changeState(6, 48);
                    return;
                }
                updateHud();
            }
        } else {
            // A balloon was hit: scores 25 times the current combo.
            int oldLives = lives;

            // The points are only the base 25 used in the single-hit text. The gain is 25
            // times the streak of hits made in one drag, reset on press and release. Example: the
            // third hit in one drag adds 75.
            int points = 25;
            hitStreak++;
            int factor = (25 * hitStreak);

            // An extra life is given only when this hit crosses nextLevelScore and lives are under
            // 9. Example: score 2480 with a factor of 50 reaches 2530 and crosses 2500, so lives
            // rise by one and the next threshold becomes 5000. Only one life is added per hit,
            // even if the gain passes several thresholds.
            if (this.score < nextLevelScore
                    && this.score + factor >= nextLevelScore && this.lives < 9) {
                lives++;
                nextLevelScore += pointsPerLevel;
            }
            this.score += factor;

            updateHud();

            // The floating text shows +1 for an extra life, 25xN for the Nth hit of a streak, and
            // 25 for a single hit.
            if (lives > oldLives) {
                int positionX = container.coords[0];
                int positionY = container.coords[1];
                target = new Container(positionX, positionY, splashImage);
                addSprite(target, 225);
                addFadingSprite(target);
                showFloatingText("+1", positionX, positionY + Screen.unit, 225);
            } else if (hitStreak > 1) {
                showFloatingText((new StringBuffer()).append("25x")
                        .append(hitStreak).toString(),
                        container.coords[0], container.coords[1],
                        225);
            } else {
                showFloatingText(String.valueOf(points),
                        container.coords[0], container.coords[1],
                        225);
            }
        }
        // Triggers one of the two hosts at random.
        if (ColorTable.nextInt(2) == 0) {
            parachuteLeft.playSound();
        } else {
            parachuteRight.playSound();
        }
    }

    /**
     * Marks a lost life with the splash sprite and a -1 text at the given point.
     */
    private final void spawnMissPuff(int x, int y) {
        Container puff = new Container(x, y, splashImage);
        addSprite(puff, 225);
        addFadingSprite(puff);
        showFloatingText("-1", x, y + Screen.unit, 225);
    }

    /**
     * Explodes every unburst active target whose bounds contain the point, so one point can burst
     * several targets.
     */
    private final void hitTargetsAt(int x, int y) {
        // Searches for targets colliding at this particular point.
        Enumeration enumeration = activeTargets.elements();

        while (enumeration.hasMoreElements()) {

            Container container = (Container) enumeration.nextElement();
            if (container.hasFlag(512)
                    || !ColorTable.contains(x, y, container.getBounds())) {
                continue;
            }
            explodeTarget(container);
        }
    }

    /**
     * Starts play and launches a single target at once; later targets come from onTick and
     * onSpriteEvent.
     */
    private final void startRound() {
        state = 2;
        spawnTarget(pendingTargets);
    }

    /**
     * The pointer only plays in state 2 and below the HUD strip. Codes 408031 and 408033 reset the
     * streak, and 408033 also sets both tap points to the touch. 408032 draws a trail from the
     * previous point to the new one and bursts targets along it.
     */
    public final boolean handlePointer(int event, int x, int y) {
        // Touches above the play area go to the base screen.
        if (y < Screen.screenHeight) {
            return super.handlePointer(event, x, y);
        }

        if (state != 2) {
            return super.handlePointer(event, x, y);
        }
        switch (event) {
            case 408031:
                hitStreak = 0;
                break;
            case 408032:
                tapPointX = x - getPosition()[0];
                tapPointY = y - getPosition()[1];
                // Moves of at most unit/9 on both axes are ignored: they break the streak and
                // return false without moving tapPos.
                if (Math.abs(tapPointX - tapPosX) <= Screen.unit / 9
                        && Math.abs(tapPointY - tapPosY) <= Screen.unit / 9) {
                    hitStreak = 0;
                    return false;
                }
                tapVec[0] = ColorTable.toFixed(tapPointX - tapPosX);
                tapVec[1] = ColorTable.toFixed(tapPointY - tapPosY);
                int trailX = ColorTable.toFixed(tapPosX);
                int trailY = ColorTable.toFixed(tapPosY);
                // One trail point per half unit of drag, at most eight. Example: unit 12 and a 30
                // pixel drag give 5 points, each about a fifth of the drag apart. The +1 keeps the
                // divisor nonzero when the count is 0.
                int trailPoints = ColorTable.toInt(ColorTable.vectorLength(tapVec)) / (Screen.unit / 2);
                if (trailPoints > 8) {
                    trailPoints = 8;
                }
                int stepX = ColorTable.divide(tapVec[0], ColorTable.scaleFactor * trailPoints + 1);
                int stepY = ColorTable.divide(tapVec[1], ColorTable.scaleFactor * trailPoints + 1);
                for (int c = 0; c < trailPoints; c++) {

                    trailX += stepX;
                    trailY += stepY;
                    Sprite line = cursorSprite.cloneFrame();
                    line.setFrame(trailPoints);
                    int pointX = ColorTable.toInt(trailX);
                    int pointY = ColorTable.toInt(trailY);
                    addSpriteTrail(new Container(pointX, pointY, line));
                    // Look around for and hit balloons colliding on this point
                    // on the line.

                    hitTargetsAt(pointX, pointY);
                }

                // tapPos is updated only after the trail has been drawn from its old value.
                tapPosX = x - getPosition()[0];
                tapPosY = y - getPosition()[1];

                // Look for balloons at the tap point, and hit them.
                hitTargetsAt(tapPointX, tapPointY);
                addSpriteTrail(new Container(tapPointX, tapPointY, cursorSprite.cloneFrame()));
                break;
            case 408033:
                tapPointX = x - getPosition()[0];
                tapPointY = y - getPosition()[1];
                tapPosX = x - getPosition()[0];
                tapPosY = y - getPosition()[1];
                hitStreak = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles sprites that finish, and state codes. Tag 1 is a launched target leaving: it is
     * dropped from activeTargets, an unburst bomb frees its slot, an unburst balloon costs a life,
     * and a burst one kills its top piece. A new wave then starts once no targets remain in play,
     * unless the game has just ended.
     */
    public final void onSpriteEvent(Container container) {
        switch (container.attributes[2]) {
            case 1:
                activeTargets.removeElement(container);
                if (!container.hasFlag(512)
                        && container.getAttribute(0) >= 4
                        && state == 2) {
                    liveBombs--;

                    if (activeTargets.size() == 0 && state == 2) {
                        spawnWave();
                        break;
                    }
                    break;
                }
                if (!container.hasFlag(512)
                        && container.getAttribute(0) < 4
                        && state == 2) {

                    // A balloon escaped: costs a life.
                    spawnMissPuff(container.coords[0], BaseGame.height);
                    if (lives >= 0) {
                        lives--;
                        if (lives < 0) {

                            state = 1;

                            changeState(6, 48);

                            break;
                        }
                        updateHud();
                    }
                    if (activeTargets.size() == 0 && state == 2) {
                        spawnWave();
                        break;
                    }
                    break;
                }
                if (container.ownerSprite != null) {

                    ((Container) container.ownerSprite).kill();
                }

                if (activeTargets.size() == 0 && state == 2) {
                    spawnWave();
                }

                break;

            case 10:
                startRound();
                break;

            // Codes 6, 7 and 8 form the game-over chain. 6 is the code given to changeState and
            // shows the game-over message with 7. 7 submits the score and, when submitScore
            // accepts it, shows the high-score message with 8; otherwise it finishes the game. 8
            // finishes the game.
            case 6:

                showMessage(game.getProperty("G_GAME_OVER"), (short) 7, 128);
                break;

            case 7:
                if (game.submitScore(score)) {

                    showMessage(game.getProperty("G_NEW_HIGH_SCORE"), (short) 8, 128);
                    break;
                }
                game.finish();
                break;

            case 8:
                game.finish();
                break;

            default:
                super.onSpriteEvent(container);
                break;
        }
    }

    /**
     * A tag 2 sprite leaves a cursor trail at its position in its owner Group; tag 1 targets
     * return true untouched, and other tags go to the base Screen.
     */
    public final boolean onSpriteCheck(Container container) {
        switch (container.attributes[2]) {
            case 2:
                Group group = (Group) container.ownerSprite;
                group.addSpriteTrail(new Container(container.coords[0], container.coords[1], cursorSprite.cloneFrame()));
                return true;
            case 1:
                return true;
            default:
                return super.onSpriteCheck(container);
        }

    }

    /**
     * Key id 9 kills a tag 2 sprite and returns false. Any other key returns true for tag 2, and
     * other tags go to the base Screen.
     */
    public final boolean onSpriteKey(Container container, int keyCode, int keyID) {
        switch (container.attributes[2]) {
            case 2:
                if (keyID == 9) {
                    container.kill();
                    return false;
                }
                return true;
        }
        return super.onSpriteKey(container, keyCode, keyID);
    }

    /**
     * Outside play every overlap is ignored; a tag 2 sprite bursts every unburst active target it
     * overlaps.
     */
    public final boolean onSpriteOverlap(Container container) {
        if (state != 2) {
            return true;
        }
        switch (container.attributes[2]) {
            case 2:
                Enumeration enumeration = activeTargets.elements();

                while (enumeration.hasMoreElements()) {
                    Container target = (Container) enumeration.nextElement();
                    if (!target.hasFlag(512)
                            && target.overlaps(container)) {

                        explodeTarget(target);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Command 1 changes the sprite's type to 12; other commands do nothing.
     */
    public final void onSpriteCommand(Container container, int i) {
        switch (i) {
            case 1:
                container.setType((short) 12);
                break;
        }
    }

    /**
     * playTheme does nothing in state 23010805, so in that state the music stays stopped after the
     * screen is hidden.
     */
    public final void onVisibility(boolean visible) {
        super.onVisibility(visible);
        if (!visible) {
            stopMusic();
            playTheme();
        }
    }

    public final void onReset() {
    }

    /**
     * Reads nothing and only closes the stream it is given.
     */
    public final void onLoad(DataInputStream datainputstream) throws IOException {
        datainputstream.close();
    }

    /**
     * Resuming while not paused starts a fresh game through startGame, which rebuilds the scene.
     */
    public final void onResume() {

        if (!isPaused()) {
            startGame();
        }
    }

    /**
     * buildScene has to come first, because it creates activeTargets, which spawnTarget in
     * startRound uses. The score is left as it is; resetGame zeroes it.
     */
    public final void startGame() {
        buildScene();
        this.lives = 2;
        this.state = 2;
        this.kills = 0;
        this.rateTimer = 36;
        this.bombOdds = 12;
        this.nextLevelScore = pointsPerLevel;
        updateHud();
        startRound();
    }

    /**
     * Opens the store only to close it again, then rebuilds the scene.
     */
    public final void onSave() throws IOException {
        DataInputStream datainputstream = game.openStore();
        datainputstream.close();
        buildScene();
    }

    /**
     * Creates new target and sprite lists, reloads every image, and adds the background, hosts,
     * link grid and HUD labels. It runs again on each game start, so the earlier lists are
     * replaced rather than cleared.
     */
    private final void buildScene() {
        // Reload the palette;
        applyPalette(ColorTable.palette);

        activeTargets = new Vector();
        spriteList = new Vector();

        // Loads the balloon slice images
        loadSprites();
        try {
            background = new Container(new Sprite(ColorTable.createImage("slice_bg.png")));
            background.coords[0] = BaseGame.width/2;
            background.setY(BaseGame.height);
            addSprite(background, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Host characters at both screen edges
        try {

            parachuteLeft = new Mover(ColorTable.createImage("host_1_left.png"));
            parachuteLeft.setY(BaseGame.height - Screen.unit);
            parachuteLeft.setX(BaseGame.width + Screen.unit/2);
            parachuteLeft.delay = 290;

            addSpriteTrail(parachuteLeft);

            parachuteRight = new Mover(ColorTable.createImage("host_2_right.png"));
            parachuteRight.setY(BaseGame.height - Screen.unit);
            parachuteRight.alignX( 0 - Screen.unit/2);
            parachuteRight.delay = 290;
            addSpriteTrail(parachuteRight);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The 3x3 board of link spawners over the play field, for the keys 1 to 9.
        for (int i = 0; i < 9; i++) {
            // Cell i sits at column i % 3 and row i / 3, each cell a third of the screen. Example:
            // i 5 is column 2, row 1, the middle right cell that key 54 ('6') triggers.
            cells[i % 3][i / 3] = new LinkSpawner(this, (i % 3) * BaseGame.width / 3,
                    (i / 3) * BaseGame.height / 3, BaseGame.width / 3, BaseGame.height / 3);
            addSprite(cells[i % 3][i / 3], 260);
        }

        addHudLabel(game.getProperty("G_SCORE"), 7);
        addHudLabel(game.getProperty("G_LIVES"), 1);
        playTheme();
    }

    /**
     * With rateTimer at 36 a wave comes every 36 ticks; explodeTarget lowers this to no less than
     * 12.
     */
    public final boolean onTick() {
        switch (state) {
            case 2:

                waveTicks++;
                if (waveTicks >= rateTimer) {
                    waveTicks = 0;
                    spawnWave();
                }
                break;
        }
        return true;
    }

    /**
     * Keys 49 to 57 are the digits 1 to 9 and trigger the matching cell, row by row from the top
     * left. In state 3 any key kills the menu instead.
     */
    public final void keyPressed(int key) {
        game.getGameAction(key);
        if (state == 3) {
            menu.kill();
            return;
        }
        if (state != 2) {
            return;
        }
        switch (key) {
            case 49:
                cells[0][0].spawnLinks();
                break;
            case 50:
                cells[1][0].spawnLinks();
                break;
            case 51:
                cells[2][0].spawnLinks();
                break;
            case 52:
                cells[0][1].spawnLinks();
                break;
            case 53:
                cells[1][1].spawnLinks();
                break;
            case 54:
                cells[2][1].spawnLinks();
                break;
            case 55:
                cells[0][2].spawnLinks();
                break;
            case 56:
                cells[1][2].spawnLinks();
                break;
            case 57:
                cells[2][2].spawnLinks();
                break;
        }
    }

    public final void keyReleased(int i) {
        game.getGameAction(i);
    }

    public final void loadTheme() {
        themeId = game.getThemeId("theme");
    }

    public final int getScore() {
        return score;
    }

    /**
     * Does nothing in state 23010805.
     */
    public final void playTheme() {
        if (state == 23010805) {
            return;
        }
        BaseGame.playTrack(themeId, 0);
    }

    /**
     * Back exits the game and returns false.
     */
    public final boolean onBack() {
        exitGame();
        return false;
    }

    /**
     * The score is zeroed before the base reset runs.
     */
    public final void resetGame() {
        score = 0;
        super.resetGame();
    }

    public final Bounds getBounds() {
        // The bounds reach screenHeight above the view so that the HUD strip is included.
        return game.createBounds(Screen.boundsLeft, (getPosition()[1] - Screen.screenHeight), BaseGame.width, BaseGame.height + Screen.screenHeight);
    }

}

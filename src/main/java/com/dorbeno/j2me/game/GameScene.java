/*
 * Runs a lake day as a frame-driven state machine. update() reacts to the bits of Game.keys and
 * paint() draws the matching view, both switching on the static state: 0 map with boat steering, 1
 * to 5 casting and fighting a fish, 6 sprite test, 7 tackle shop, 8 time-up popup. Cast, rod, rope
 * line, effect pool and tension live in static fields, and calls such as resetCast, showMessage
 * and catchFish also set EnemyManager flags like hooked and biting. The shop and the tackle menu
 * share the category/itemIndex cursor and one popupText box, and the owned-item walkers visit only
 * owned entries. Timed play counts elapsedSeconds, lets competitors catch on their own timers and
 * re-ranks all anglers in recordCatch, while save and load keep one field order; x < 0 ? -(-x >>
 * 16) : x >> 16 turns 16.16 values into whole units, truncating toward zero.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import app.ui.BaseScreen;
import app.ui.ColorUtil;
import app.ui.Game;
import app.ui.ImageGroup;
import app.ui.ImageSetLoader;
import app.ui.Localizer;
import app.ui.Mask;
import app.ui.Rect;
import java.util.Random;
import app.ui.TextBox;
import app.ui.TextFont;
import app.ui.Transform3D;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lake map, fishing and tackle shop scene. Positions, velocities and angles are 16.16 fixed point.
 */
final class GameScene {
    /**
     * Single generator behind randRange, so every random pick in the scene (legend spot, effect
     * timers, wake jitter, greetings, competitor rolls) draws from one shared sequence.
     */
    private static Random random = new Random();
    /**
     * Shop sub-state while state is 7: 0 buy list, 1 buy confirmation, 2 owned-items list, 3 sell
     * confirmation, 4 leave confirmation, 5 and 10 notices closed by a confirm key, 6 the buy/sell
     * tab row, 7 notice for the last item of a category, 8 final leave notice, and 9 returns to
     * the buy list on confirm.
     */
    private int shopState = 0;
    /**
     * 0 while buying and 1 while selling; paintShop slides the left or the right panel column on
     * screen by it, a cancelled leave returns to the matching list, and the counter and name below
     * the panels change form with it.
     */
    private int shopMode = 0;
    /**
     * Cast step while state is 1: 1 aiming, 2 the camera backs away carrying the lure, 3 the
     * camera eases back while the rod swings up, 4 launched. It stays 4 after the lure lands, so
     * rod control keeps running in states 2, 4 and 5; paint draws the line only once it is above
     * 2.
     */
    private int castPhase = 1;
    /**
     * Scene state visible to the whole package: 0 map, 1 aiming and casting, 2 lure in the water,
     * 3 caught fish rising, 4 unhooked lure reeled back in, 5 result message, 6 sprite test, 7
     * shop, 8 time-up popup. update and paint both switch on it.
     */
    static int state = 0;
    /**
     * Set while key bit 2, bit 4 or 0x10 is held in state 2, cleared by a fresh bit 8 press or
     * when nothing is held and no bite is on; paint raises the slack line's pull from 0.6 to 0.8
     * while it is true.
     */
    static boolean lineActive = false;
    /**
     * Drives the reel sprite: paint steps reelFrame only while this is true, and state 2
     * recomputes it every frame from the held keys.
     */
    private static boolean reelTurning = false;
    /**
     * When true the far end of the line is no longer pinned to the lure, so paint lets the rope
     * hang with the softer 0.5 pull; set when a retrieve ends or a result message is shown,
     * cleared by resetCast.
     */
    private boolean lineLoose = false;
    /**
     * True once key bit 8 is held with a fish on; state 2 only writes it while bit 8 is held, so
     * it keeps its last value after release until showMessage clears it.
     */
    static boolean pullingFish = false;
    /**
     * Line tension in 16.16. It rises each state-2 frame while a fish is on and the rod is below
     * 192, falls when the rod is at 192 or is being raised, and at 100.0 or more the fish escapes;
     * paint shows a warning once it is above 80.0 (5242880).
     */
    static int lineTension = 0;
    /**
     * Tension change per frame for EnemyManager.kind 0, 1 and 2, so kind 0 loads the line fastest;
     * any other kind gets a rate of 0 in update.
     */
    private static int[] tensionRates = {FixedPoint.parse("1.4"), FixedPoint.parse("1.2"),
            FixedPoint.parse("1.0")};
    /**
     * Lure position x, y, z in 16.16 with z the height above the water: the cast lands when z
     * reaches 0, and Transform3D.projectPoint turns this point into the screen spot of the lure
     * effect, the caught fish and the line end.
     */
    static int[] lurePos = {FixedPoint.parse("0.0"), FixedPoint.parse("10.0"),
            FixedPoint.parse("0.0")};
    /**
     * Lure velocity added to lurePos each step; state 2 keeps 95 percent of it per frame and the
     * cast flight takes 0.06 off z per step.
     */
    private static int[] lureVel = {FixedPoint.parse("0.0"), FixedPoint.parse("0.0"),
            FixedPoint.parse("0.0")};
    /**
     * Camera offsets moved by the cast: phase 2 changes y and z by 1.0 per frame, phase 3 eases
     * them back toward -10.0 and 15.0, and left/right taps in state 2 pan x by 0.5 until it passes
     * ±7.0.
     */
    private static int[] cameraPos = {FixedPoint.parse("0.0"), FixedPoint.parse("-10.0"),
            FixedPoint.parse("15.0")};
    /**
     * Base reel rate 0.28 in 16.16: hooked reeling adds (rodLevel + 1) × 0.02 to it, an unhooked
     * retrieve sets the lure's y speed to minus twice this, and left/right taps push the lure
     * sideways by it.
     */
    private int reelSpeed = FixedPoint.parse("0.28");
    /**
     * Boat thrust per frame in map pixels, 1.5 normally and 2.0 once ownedExtras[2] is owned; the
     * thrust sets the velocity each frame the key is held, and 0.98 friction slows it afterwards.
     */
    private static int boatSpeed = FixedPoint.parse("1.5");
    private static int fastBoatSpeed = FixedPoint.parse("2.0");
    /**
     * Scratch output of Transform3D.projectPoint; entries 0 and 1 are read as screen x and y in
     * 16.16 right after each call, so every projection overwrites the previous one.
     */
    private static int[] projected = new int[4];
    /**
     * Effect pool of ten slots held as parallel arrays by slot: position, type (picks the sprite
     * in paint and updateEffects; 4 is drawn at the lure, 5 is the caught fish), active flag,
     * frame, tick and delay for frame pacing, and a per-type timer.
     */
    private static int[] effectX = new int[10];
    private static int[] effectY = new int[10];
    private static int[] effectType = new int[10];
    private static int[] effectActive = new int[10];
    private static int[] effectFrame = new int[10];
    private static int[] effectTick = new int[10];
    private static int[] effectDelay = new int[10];
    private static int[] effectTimer = new int[10];
    /**
     * True while a type-4 effect is live; spawnParticle refuses a second one, and
     * removeLureEffects clears type-4 slots only while it is set.
     */
    private static boolean lureEffectActive = false;
    /**
     * Sprite for type-5 effects, chosen in spawnParticle from EnemyManager.kind and the bonus flag
     * when the effect is made.
     */
    private static ImageGroup caughtSprite;
    /**
     * Pixel offset added to the line's far end in paint so the line follows the animated lure or
     * fish; updateEffects sets it from the current frame and paint zeroes it while the lure effect
     * is hidden.
     */
    private static int lineOffsetX = 0;
    private static int lineOffsetY = 0;
    /**
     * Line-end offsets for each frame of the type-4 effect, indexed by effectFrame, so that sprite
     * may have at most three frames.
     */
    private static int[] lureOffsetsX = {Game.scaleX(-12), Game.scaleX(0), Game.scaleX(11)};
    private static int[] lureOffsetsY = {Game.scaleY(-10), Game.scaleY(-10), Game.scaleY(-10)};
    /**
     * Line-end offsets for each frame of the type-5 fish, nine entries indexed by effectFrame, so
     * each caught-fish sprite may have at most nine frames.
     */
    private static int[] fishOffsetsX = {Game.scaleX(0), Game.scaleX(-8), Game.scaleX(0), Game.scaleX(0),
            Game.scaleX(-8), Game.scaleX(0), Game.scaleX(0), Game.scaleX(-8), Game.scaleX(0)};
    private static int[] fishOffsetsY = {Game.scaleY(10), Game.scaleY(8), Game.scaleY(10), Game.scaleY(10),
            Game.scaleY(8), Game.scaleY(10), Game.scaleY(10), Game.scaleY(8), Game.scaleY(10)};
    /**
     * Fish logic for the fishing states; update, engage, onKey, escape, retreat and getWeight are
     * called from here, and while reeling the hooked fish's positions[current][1] is reduced by
     * the reel amount.
     */
    EnemyManager enemyManager;
    /**
     * Owning screen, set by the constructor and used by static startGame as well as the instance
     * methods; every switch between map, fishing and shop frees and reloads images through it.
     */
    private static GameScreen screen;
    Image mapImage;
    /**
     * Boat position in 16.16 map pixels; 7602176 and 15728640 are 116.0 and 240.0, the same point
     * the boat hint ring in paint measures distance from.
     */
    private static int boatX = 7602176;
    private static int boatY = 15728640;
    /**
     * Boat velocity, replaced from the heading while key bit 1 is held, kept at 98 percent each
     * frame and zeroed on a land hit.
     */
    private static int boatVelX;
    private static int boatVelY;
    /**
     * Boat sprite frame, which also gives the heading: update turns it by one frame at most every
     * third frame and derives the thrust angle from it.
     */
    private int boatFrame = 0;
    /**
     * Frames since the last allowed turn; turning is allowed when it passes 2.
     */
    private int turnDelay = 0;
    /**
     * Ticker x in pixels; paintTicker moves it left one pixel per paint and setTicker puts it back
     * at the right edge.
     */
    private static int tickerX = Game.screenWidth;
    private static int tickerWidth;
    private static String tickerText;
    /**
     * Lake mask from a 240 by 320 one-bit image, in the same unscaled map coordinates as the boat
     * and spots; a set bit marks a pixel the boat may not enter.
     */
    private Mask lakeMask = new Mask();
    /**
     * Four fishing spots in unscaled map pixels, each with radius 16 for getNearbySpot; paint
     * scales them for drawing.
     */
    private int[] spotX = new int[4];
    private int[] spotY = new int[4];
    private int[] spotRadius = new int[4];
    /**
     * Spot the boat is inside, 0 to 3, or 4 for none; paint recomputes it on the map every frame.
     */
    static int currentSpot = 0;
    /**
     * Spot 0 to 3 chosen at random by resetTargets; paint marks it on the map while ownedExtras[4]
     * is owned and the special fish is not yet caught.
     */
    static int legendSpot = 0;
    /**
     * Screen position of that marker, 10 scaled pixels right of and below the spot.
     */
    private static int finderX;
    private static int finderY;
    /**
     * Wake pool: wakeTick paces the fade, wakeDelay spaces new dots, wakeX/wakeY are screen pixels
     * and wakeLife counts from 10 down, 0 meaning free.
     */
    private int wakeTick = 0;
    private int wakeDelay = 0;
    private int[] wakeX = new int[10];
    private int[] wakeY = new int[wakeX.length];
    private int[] wakeLife = new int[wakeX.length];
    /**
     * Animation phase kept in 0..255 and fed to FixedPoint.sin for bobbing, rings and the pointer;
     * on the map paint adds 2 and later 10, so it moves 12 per unpaused frame there, while
     * paintShop adds 10.
     */
    private int pulse = 0;
    /**
     * Nonzero during a timed day; it enables the clock, player catch recording and the time-up
     * check. startGame sets it to 1.
     */
    public static int timedMode = 0;
    Image shopImage;
    /**
     * Shared cursor: category 0 rods, 1 lines, 2 lures, 3 extras, with itemIndex 0..4 inside it.
     * prevOwned and nextOwned read and move these, so equipBestOwned also leaves them changed.
     */
    private int category = 0;
    private int itemIndex = 0;
    /**
     * Prices indexed [category][item], filled by the constructor; selling pays the price minus 30
     * percent of it, truncated, so 25 sells for 18.
     */
    private int[][] prices;
    /**
     * Per-row x of the shop panels: left ones for the buy list, right ones for the owned list;
     * openShop parks them off screen and paintShop slides them by shopMode.
     */
    private int[] panelLeftX = new int[4];
    private int[] panelRightX = new int[4];
    /**
     * Player money; the constructor starts it at 1000 and reset at 0.
     */
    static int money;
    /**
     * Amount just spent, added back to money when the shop prints the balance and cut by 10 per
     * paint, so the printed balance counts down to the real one.
     */
    private int spentDisplay;
    /**
     * Most recently constructed scene, so static code can reach the instance.
     */
    static GameScene instance;
    /**
     * One text box reused by every popup and the tackle menu; showPopup and openTackleMenu resize
     * and refill it, so only one popup shows text at a time.
     */
    private static TextBox popupText;
    /**
     * Ownership flags, five per category and all the same length; the search and count loops use
     * ownedRods.length as the bound for all four arrays.
     */
    private static boolean[] ownedRods = new boolean[5];
    private static boolean[] ownedLines = new boolean[5];
    private static boolean[] ownedLures = new boolean[5];
    static boolean[] ownedExtras = new boolean[5];
    /**
     * Line strength per line level; lineStress divides the fish weight by it, so a higher level
     * lowers stress.
     */
    private static int[] lineStrength;
    /**
     * Equipped item per category, 0..4: rodLevel lengthens the rod and speeds casts and reeling
     * and picks rodColors, lineLevel picks lineStrength.
     */
    private static int rodLevel;
    private static int lineLevel;
    public static int lureLevel;
    private static int reserved = 0;
    /**
     * Unscaled popup top for shop and menu popups, passed through Game.scaleY.
     */
    private int popupTop = 50;
    /**
     * True while the tackle menu is open during fishing; update then handles only the menu and
     * returns, and paint draws the menu over the scene.
     */
    public static boolean tackleMenuOpen = false;
    /**
     * 0 while choosing an item in the tackle menu, 1 while its equip confirmation popup is shown.
     */
    private static int tackleMenuStep = 0;
    /**
     * Tournament data with index 0 the player: ids into WeighInScreen.anglerOdds, each
     * competitor's countdown to its next catch attempt, and each angler's kept catch weights.
     */
    private static int[] competitorIds;
    private static int[] competitorTimers;
    public static int[][] competitorCatches;
    /**
     * Prebuilt message boxes from initMessages and showMessage; paint only sets their y before
     * painting them.
     */
    private static TextBox strongFishText;
    static TextBox hintText;
    private static TextBox resultText;
    private static TextBox castHelpText;
    private static TextBox tensionHelpText;
    /**
     * inTournament decides whether save writes the tournament block; restoreFlag is set by load
     * when such a block was read.
     */
    public static boolean inTournament;
    public static boolean restoreFlag;
    public static boolean lastLevelCompleted;
    /**
     * Tournament values read by load and written back into competitorCatches and the boat position
     * by startGame(false).
     */
    private static int[][] savedCatches;
    private static int savedBoatX;
    private static int savedBoatY;
    private ImageGroup[] itemIcons;
    /**
     * Last text passed to showMessage.
     */
    private static String resultMessage;
    /**
     * Per-category "owns anything" flags, rebuilt by every hasAnyItems call and read by
     * paintTackleMenu, so they reflect ownership as of the last hasAnyItems call.
     */
    private static boolean[] ownedCategories;
    /**
     * Frame count advanced by update and by paintTackleMenu; its bit 8 flips every eight counts
     * and drives the arrow bounce and the blinking line end.
     */
    private int frameCounter;
    /**
     * Shop pointer position, moved a quarter of the way toward its target on each paint.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Shows a pulsing ring round the boat on the map until the player first steers or moves it.
     */
    private static boolean showBoatHint;
    /**
     * Weight texts shown in the tournament ticker, rebuilt by updateLeaderTicker.
     */
    private static String leaderWeightText;
    private static String medianWeightText;
    /**
     * Vertical water bob in pixels, set in paint and added to the rod points so the rod moves with
     * the boat front.
     */
    private int bobOffset = 0;
    /**
     * Sprite position for the state-6 test view, moved one pixel per frame and kept on screen.
     */
    private int testX = 0;
    private int testY = 0;
    /**
     * Number of rod segments; each adds rodAngleStep to the angle, so a nonzero step bends the
     * rod.
     */
    private int rodSegments = 5;
    /**
     * Rod angle in 16.16; its whole part runs from 128 (lowered, the reset value) to 192 (fully
     * raised), and tension and stress use 192 minus it.
     */
    static int rodAngle;
    /**
     * Angle added per rod segment; 0 when still and a random 2..15 while hooked depending on fish
     * kind, which makes the rod shake.
     */
    private int rodAngleStep;
    /**
     * Screen position of the rod tip from paint, used as the start of the line.
     */
    private int rodTipX;
    private int rodTipY;
    /**
     * Point that resetCast puts both the lure and the aim at before each cast.
     */
    private static int[] castStart;
    /**
     * Rod base and aim point: x moves with left/right and is kept to whole units -8..8 by
     * updateAim, and y is the point past which a retrieved lure counts as back.
     */
    static int[] aimPos;
    /**
     * Sideways aim speed after launch, set to ±2.0 by a key and kept at 90 percent per frame.
     */
    private static int aimVel;
    private int reelFrame;
    /**
     * Colour of the rod's first section per rod level, indexed by rodLevel.
     */
    private static int[] rodColors;
    private static int shopTitleColor;
    private static int shopBodyColor;
    /**
     * Which tournament levels are open; completeTournament opens index 1 and then 2.
     */
    static boolean[] unlocked;
    private Image shopkeeperImage;
    /**
     * True until paint first lays out the rope points.
     */
    private boolean lineInit;
    /**
     * Rope line of lineSegments points in screen pixels; lineSag holds each point's growing fall
     * per frame and lineSegmentLength the rest length between neighbours.
     */
    private static int lineSegments;
    private static int lineSegmentLength;
    private static int[] lineX;
    private static int[] lineY;
    private static int[] lineSag;
    /**
     * Seconds used in the current timed day, checked against WeighInScreen.getTimeLimit().
     */
    static int elapsedSeconds;
    /**
     * Wall-clock time in ms when the next second is counted; it moves by exactly 1000 per counted
     * second, so after a stall the clock catches up one second per frame.
     */
    private static long nextTick;
    /**
     * Asks the next update to restart the second timer from now; set when play starts and when the
     * shop is left.
     */
    public static boolean timerReset;
    /**
     * Frames left before the time-up popup accepts a confirm key.
     */
    private int gameOverDelay;
    private static String weightText;
    public static int rank;
    /**
     * Sorted totals of every angler, reallocated only when the angler count changes.
     */
    private static int[] weightTotals;
    private static int medianWeight;
    /**
     * Popup geometry and style: popupHeight grows toward popupTargetHeight in paintPopup,
     * popupSoftkeys holds bit 2 for the left and bit 4 for the right soft-key icon, and
     * popupVisible is 1 while shown.
     */
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;
    private int popupTargetHeight;
    private int popupHeaderHeight;
    private int popupSoftkeys;
    private int popupTitleColor;
    private int popupBodyColor;
    private int popupVisible;
    private String popupTitle;
    /**
     * Scratch cumulative odds for one competitor's catch roll.
     */
    private static int[] chanceThresholds;

    static {
        competitorIds = null;
        competitorTimers = null;
        competitorCatches = null;
        inTournament = false;
        restoreFlag = false;
        lastLevelCompleted = false;
        savedBoatX = 0;
        savedBoatY = 0;
        resultMessage = "";
        ownedCategories = new boolean[4];
        showBoatHint = false;
        leaderWeightText = "";
        medianWeightText = "";
        // The rod starts lowered at 128.0, the same value resetCast and catchFish restore.
        rodAngle = FixedPoint.parse("128.0");
        castStart = new int[]{FixedPoint.parse("5.0"), FixedPoint.parse("-12.0"),
                FixedPoint.parse("-18.0")};
        aimPos = new int[3];
        aimVel = 0;
        rodColors = new int[]{3098, 2115693, 3758651, 11442530, 13193738};
        shopTitleColor = 6970174;
        shopBodyColor = 9732686;
        unlocked = new boolean[]{true, false, false};
        // lineSegments is set before the three rope arrays because their sizes are read from it.
        lineSegments = 10;
        lineSegmentLength = 6;
        lineX = new int[lineSegments];
        lineY = new int[lineSegments];
        lineSag = new int[lineSegments];
        timerReset = false;
        weightText = "";
        rank = 1;
        weightTotals = null;
        medianWeight = 0;
        chanceThresholds = new int[3];
    }

    /**
     * Every shop category 0 to 3 holds five items and any other value gives 0; callers pass 0 for
     * list sizes since all four categories match.
     */
    private static int getItemCount(int category) {
        switch (category) {
            case 0:
                return 5;
            case 1:
                return 5;
            case 2:
                return 5;
            case 3:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Localized item name: category c and index i use string id 122 + 5c + i, so lures (2) item 3
     * is id 135; input outside 0..3 and 0..4 gives an empty string.
     */
    private static String getItemName(int category, int index) {
        switch (category) {
            case 0:
                switch (index) {
                    case 0:
                        return new StringBuffer().append("").append(Localizer.getString(122)).append("").toString();
                    case 1:
                        return new StringBuffer().append("").append(Localizer.getString(123)).append("").toString();
                    case 2:
                        return new StringBuffer().append("").append(Localizer.getString(124)).append("").toString();
                    case 3:
                        return new StringBuffer().append("").append(Localizer.getString(125)).append("").toString();
                    case 4:
                        return new StringBuffer().append("").append(Localizer.getString(126)).append("").toString();
                    default:
                        return "";
                }
            case 1:
                switch (index) {
                    case 0:
                        return new StringBuffer().append("").append(Localizer.getString(127)).append("").toString();
                    case 1:
                        return new StringBuffer().append("").append(Localizer.getString(128)).append("").toString();
                    case 2:
                        return new StringBuffer().append("").append(Localizer.getString(129)).append("").toString();
                    case 3:
                        return new StringBuffer().append("").append(Localizer.getString(130)).append("").toString();
                    case 4:
                        return new StringBuffer().append("").append(Localizer.getString(131)).append("").toString();
                    default:
                        return "";
                }
            case 2:
                switch (index) {
                    case 0:
                        return new StringBuffer().append("").append(Localizer.getString(132)).append("").toString();
                    case 1:
                        return new StringBuffer().append("").append(Localizer.getString(133)).append("").toString();
                    case 2:
                        return new StringBuffer().append("").append(Localizer.getString(134)).append("").toString();
                    case 3:
                        return new StringBuffer().append("").append(Localizer.getString(135)).append("").toString();
                    case 4:
                        return new StringBuffer().append("").append(Localizer.getString(136)).append("").toString();
                    default:
                        return "";
                }
            case 3:
                switch (index) {
                    case 0:
                        return new StringBuffer().append("").append(Localizer.getString(137)).append("").toString();
                    case 1:
                        return new StringBuffer().append("").append(Localizer.getString(138)).append("").toString();
                    case 2:
                        return new StringBuffer().append("").append(Localizer.getString(139)).append("").toString();
                    case 3:
                        return new StringBuffer().append("").append(Localizer.getString(140)).append("").toString();
                    case 4:
                        return new StringBuffer().append("").append(Localizer.getString(141)).append("").toString();
                    default:
                        return "";
                }
            default:
                break;
        }
        return "";
    }

    /**
     * Label of tab 0 (drawn left, the buy side) or tab 1 (drawn right, the sell side); other
     * values give an empty string.
     */
    private static String getShopTabName(int tab) {
        switch (tab) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(142)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(143)).append("").toString();
            default:
                return "";
        }
    }

    /**
     * Localized tip for index 0..8, string ids 165 to 173, and an empty string for anything else.
     */
    public static String getFishingTip(int index) {
        switch (index) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(165)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(166)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(167)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(168)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(169)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(170)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(171)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(172)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(173)).append("").toString();
            default:
                return "";
        }
    }

    /**
     * Builds the scene: registers it as instance, loads the lake mask, places the spots, sets
     * prices and line strengths, grants the first rod, line and lure with 1000 money, and prepares
     * the shared popup box and the hint boxes. The static ownership arrays are replaced, so any
     * earlier ownership is dropped.
     */
    GameScene(GameScreen screen) {
        rodAngleStep = FixedPoint.parse("10.0");
        reelFrame = 0;
        lineInit = true;
        gameOverDelay = 0;
        GameScene.screen = screen;
        instance = this;
        enemyManager = new EnemyManager();
        // The mask covers the same 240 by 320 unscaled map area the boat and spots move in, so a
        // boat pixel maps straight to a mask bit.
        lakeMask.init(lakeMask.loadBits("/lake_1bpp.raw", 240, 320), 65536, 240, 320, new Rect(0, 0, 240, 320));
        // Spot centres in unscaled map pixels; getNearbySpot compares them with the boat's
        // whole-pixel position.
        spotX[0] = 68;
        spotY[0] = 55;
        spotRadius[0] = 16;
        spotX[1] = 150;
        spotY[1] = 95;
        spotRadius[1] = 16;
        spotX[2] = 106;
        spotY[2] = 230;
        spotRadius[2] = 16;
        spotX[3] = 160;
        spotY[3] = 148;
        spotRadius[3] = 16;
        // One icon strip per category, drawn with the item index as the frame number.
        itemIcons = new ImageGroup[4];
        itemIcons[0] = GameScreen.rodIconAnim;
        itemIcons[1] = GameScreen.lineIconAnim;
        itemIcons[2] = GameScreen.lureIconAnim;
        itemIcons[3] = GameScreen.infoBookAnim;
        prices = new int[4][];
        prices[0] = new int[]{88, 136, 265, 425, 850};
        prices[1] = new int[]{25, 55, 85, 145, 230};
        // Line strength for line levels 0..4, used as the divisor in lineStress.
        lineStrength = new int[]{5, 7, 13, 21, 40};
        prices[2] = new int[]{30, 70, 150, 205, 295};
        prices[3] = new int[]{39, 50, 250, 750, 1000};
        // The four ownership arrays are reallocated together to the rod array's length, then item
        // 0 of rods, lines and lures is granted as starting tackle.
        ownedLines = new boolean[(ownedRods = new boolean[5]).length];
        ownedLures = new boolean[ownedRods.length];
        ownedExtras = new boolean[ownedRods.length];
        ownedRods[0] = true;
        ownedLines[0] = true;
        ownedLures[0] = true;
        rodLevel = 0;
        lineLevel = 0;
        lureLevel = 0;
        money = 1000;
        (popupText = new TextBox()).alignment = 1;
        // The shared popup box is four small-font lines tall and 180 scaled pixels wide until a
        // popup resizes it; a single space gives it content before first use.
        popupText.lineHeight = BaseScreen.smallFont.getHeight();
        popupText.bounds.width = (short) Game.scaleX(180);
        popupText.bounds.height = (short) (popupText.lineHeight << 2);
        popupText.clear();
        popupText.addText(BaseScreen.smallFont, " ");
        popupText.end();
        resetTargets();
        initMessages();
    }

    /**
     * Rebuilds the four fixed hint boxes from the current localized strings; it is static and
     * public, so it can be run again to refresh them.
     */
    public static void initMessages() {
        strongFishText = createMessageBox(new StringBuffer().append("").append(Localizer.getString(85)).append("").toString());
        hintText = createMessageBox(new StringBuffer().append("").append(Localizer.getString(112)).append("").toString());
        castHelpText = createMessageBox(new StringBuffer().append("").append(Localizer.getString(108)).append("").toString());
        tensionHelpText = createMessageBox(new StringBuffer().append("").append(Localizer.getString(83)).append("\n").append("")
                .append(Localizer.getString(84)).append("").toString());
    }

    /**
     * Builds a box 200 scaled pixels wide, horizontally centred on screen and three small-font
     * lines tall, holding the given text; callers set only bounds.y before painting it.
     */
    private static TextBox createMessageBox(String text) {
        TextBox box;
        (box = new TextBox()).alignment = 1;
        box.lineHeight = BaseScreen.smallFont.getHeight();
        box.bounds.width = (short) Game.scaleX(200);
        // Centring x is (screen width − box width) >> 1, since − binds tighter than >>.
        box.bounds.x = (short) (Game.screenWidth - box.bounds.width >> 1);
        box.bounds.height = (short) (box.lineHeight * 3);
        box.clear();
        box.addText(BaseScreen.smallFont, text);
        box.end();
        return box;
    }

    /**
     * New-game reset: starting tackle only, no money (the constructor gives 1000), level 0, cursor
     * on the first item and no tournament; the popup and hint boxes are kept.
     */
    public final void reset() {
        ownedLines = new boolean[(ownedRods = new boolean[5]).length];
        ownedLures = new boolean[ownedRods.length];
        ownedExtras = new boolean[ownedRods.length];
        ownedRods[0] = true;
        ownedLines[0] = true;
        ownedLures[0] = true;
        rodLevel = 0;
        lineLevel = 0;
        lureLevel = 0;
        resetTargets();
        money = 0;
        WeighInScreen.level = 0;
        category = 0;
        itemIndex = 0;
        inTournament = false;
    }

    /**
     * Writes progress in a fixed order that load reads back field by field: four ownership flags
     * per item index, equipped levels, level, day, seconds, money and two flags, then, only inside
     * a tournament, rank, the catch table's shape, its values row by row and the boat position. A
     * change here needs the same change in load.
     */
    public static void save(DataOutputStream stream) throws IOException {
        for (int i = 0; i < ownedRods.length; i++) {
            stream.writeBoolean(ownedRods[i]);
            stream.writeBoolean(ownedLines[i]);
            stream.writeBoolean(ownedLures[i]);
            stream.writeBoolean(ownedExtras[i]);
        }
        stream.writeInt(rodLevel);
        stream.writeInt(lineLevel);
        stream.writeInt(lureLevel);
        stream.writeInt(WeighInScreen.level);
        stream.writeInt(WeighInScreen.day);
        stream.writeInt(elapsedSeconds);
        stream.writeInt(money);
        stream.writeBoolean(inTournament);
        stream.writeBoolean(lastLevelCompleted);
        // The tournament block exists only when inTournament is true, and load checks the same
        // flag before reading it.
        if (inTournament) {
            stream.writeInt(rank);
            // Row count and each row length come first so load can size its arrays before reading
            // the values.
            stream.writeInt(competitorCatches.length);
            for (int i = 0; i < competitorCatches.length; i++) {
                stream.writeInt(competitorCatches[i].length);
            }
            for (int i = 0; i < competitorCatches.length; i++) {
                for (int j = 0; j < competitorCatches[i].length; j++) {
                    stream.writeInt(competitorCatches[i][j]);
                }
            }
            stream.writeInt(boatX);
            stream.writeInt(boatY);
        }
    }

    /**
     * Reads what save wrote, in the same order; the ownership arrays must already have the length
     * used when saving. Tournament catches go to savedCatches and the boat position to
     * savedBoatX/Y, and take effect only when startGame(false) copies them in.
     */
    public static void load(DataInputStream stream) throws IOException {
        for (int i = 0; i < ownedRods.length; i++) {
            ownedRods[i] = stream.readBoolean();
            ownedLines[i] = stream.readBoolean();
            ownedLures[i] = stream.readBoolean();
            ownedExtras[i] = stream.readBoolean();
        }
        rodLevel = stream.readInt();
        lineLevel = stream.readInt();
        lureLevel = stream.readInt();
        WeighInScreen.level = stream.readInt();
        WeighInScreen.day = stream.readInt();
        elapsedSeconds = stream.readInt();
        money = stream.readInt();
        inTournament = stream.readBoolean();
        lastLevelCompleted = stream.readBoolean();
        if (inTournament) {
            rank = stream.readInt();
            int count;
            int[] lengths = new int[count = stream.readInt()];
            for (int i = 0; i < count; i++) {
                lengths[i] = stream.readInt();
            }
            savedCatches = new int[count][];
            for (int i = 0; i < lengths.length; i++) {
                // Each row is sized by rowCounts of the day just read; only lengths[i] values are
                // read into it and any further slots stay 0.
                savedCatches[i] = new int[WeighInScreen.rowCounts[WeighInScreen.day]];
                for (int j = 0; j < lengths[i]; j++) {
                    savedCatches[i][j] = stream.readInt();
                }
            }
            savedBoatX = stream.readInt();
            savedBoatY = stream.readInt();
            // restoreFlag is raised only when a tournament block was actually read.
            if (inTournament) {
                restoreFlag = true;
            }
        }
    }

    /**
     * Starts or resumes a timed day. Day, level, seconds and rank are captured before Game.flush
     * and WeighInScreen.startLevel and written back after them, so those calls cannot change them;
     * a new game first zeroes day, seconds and rank. When resuming, the catches and boat position
     * from load overwrite the current values, so savedCatches must have at least as many rows and
     * columns as competitorCatches.
     */
    public static void startGame(boolean newGame) {
        timedMode = 1;
        if (newGame) {
            WeighInScreen.day = 0;
            elapsedSeconds = 0;
            rank = 1;
        }
        // Captured here, before the flush and level start below, and restored once those have run.
        int days = WeighInScreen.day;
        int level = WeighInScreen.level;
        int seconds = elapsedSeconds;
        int savedRank = rank;
        MainScreen.pendingMenu = false;
        MainScreen.pendingGame = true;
        state = 0;
        Game.flush();
        WeighInScreen.day = days;
        WeighInScreen.level = level;
        // The second timer restarts from the next update, so time spent on loading is not counted.
        timerReset = true;
        WeighInScreen.startLevel(true);
        if (!newGame) {
            rank = savedRank;
            // Copies cell by cell using competitorCatches' own dimensions as bounds.
            for (int i = 0; i < competitorCatches.length; i++) {
                for (int j = 0; j < competitorCatches[i].length; j++) {
                    competitorCatches[i][j] = savedCatches[i][j];
                }
            }
            boatX = savedBoatX;
            boatY = savedBoatY;
        }
        // Seconds are restored on both paths, so a new game resumes from the zero set above.
        elapsedSeconds = seconds;
        Game.setDisplay(screen);
        GameScreen.updateSceneState();
    }

    /**
     * Sets the ticker to string 202 on the map and to string 203 in every other state.
     */
    private void setMapTicker() {
        if (state == 0) {
            randRange(0, 3);
            setTicker(new StringBuffer().append("").append(Localizer.getString(202)).append("").toString());
            return;
        }
        setTicker(new StringBuffer().append("").append(Localizer.getString(203)).append("").toString());
    }

    /**
     * Prepares a fresh day on the map: clears bite and hook flags, resets boat and cast through
     * clearRound, shows the boat hint, picks a new legend spot, rebuilds the fish layout and
     * equips the best owned tackle.
     */
    public final void loadLevel() {
        EnemyManager.hooked = false;
        EnemyManager.biting = false;
        clearRound();
        state = 0;
        showBoatHint = true;
        setMapTicker();
        resetTargets();
        EnemyManager.specialCaught = false;
        EnemyManager.initLayout();
        // Equipping runs last, after the layout, so each category starts on its highest owned
        // item.
        equipBestOwned();
    }

    /**
     * Picks which spot gets the special-fish marker, 0 to 3 inclusive.
     */
    private static void resetTargets() {
        legendSpot = randRange(0, 3);
    }

    /**
     * Puts the boat back at 160.0, 290.0 (10485760 and 19005440) at rest facing frame 8, with the
     * cast reset and a new legend spot.
     */
    public final void clearRound() {
        resetCast();
        // resetCast leaves state at 1, so it is set back to 0 after it.
        state = 0;
        boatVelX = 0;
        boatVelY = 0;
        boatX = 10485760;
        boatY = 19005440;
        boatFrame = 8;
        resetTargets();
    }

    /**
     * Returns to aiming: frees every effect, lowers the rod, puts lure and aim at castStart with
     * no velocity, restores the rope length and clears hook, bite, line and tension flags with
     * state and castPhase at 1. Keys are cleared last so the press that triggered the reset is not
     * handled again.
     */
    private void resetCast() {
        for (int i = 0; i < effectActive.length; i++) {
            effectActive[i] = 0;
        }
        rodAngle = FixedPoint.parse("128.0");
        rodAngleStep = 0;
        state = 1;
        castPhase = 1;
        lureVel[0] = FixedPoint.parse("0.0");
        lureVel[1] = FixedPoint.parse("0.0");
        lureVel[2] = FixedPoint.parse("0.0");
        lurePos[0] = castStart[0];
        lurePos[1] = castStart[1];
        lurePos[2] = castStart[2];
        aimPos[0] = castStart[0];
        aimPos[1] = castStart[1];
        aimPos[2] = castStart[2];
        // The rope rest length goes back to 6 scaled pixels; paint shortens it by one per frame
        // while a fish is on.
        lineSegmentLength = Game.scaleY(6);
        lureEffectActive = false;
        EnemyManager.hooked = false;
        EnemyManager.biting = false;
        lineActive = false;
        lineLoose = false;
        reelTurning = false;
        lineTension = 0;
        EnemyManager.messageTimer = 0;
        Game.clearKeys();
    }

    /**
     * Ends the current attempt with a message: builds resultText, removes effects, unhooks and
     * releases the fish, frees the line end, stops the lure and enters state 5, where a fresh 0x10
     * press starts a new cast.
     */
    public final void showMessage(String message) {
        GameScene.resultMessage = message;
        resultText = createMessageBox(message);
        removeLureEffects();
        lureEffectActive = false;
        EnemyManager.hooked = false;
        lineActive = false;
        lineLoose = true;
        reelTurning = false;
        EnemyManager.biting = false;
        pullingFish = false;
        for (int i = 0; i < effectActive.length; i++) {
            effectActive[i] = 0;
        }
        enemyManager.retreat();
        state = 5;
        lureVel[0] = 0;
        lureVel[1] = 0;
        lureVel[2] = 0;
    }

    /**
     * Moves the aim point sideways. Before launch each frame bit 2 or bit 4 is held moves x by a
     * whole 1.0; after launch a key sets a ±2.0 speed kept at 90 percent per frame. x is then
     * truncated to a whole unit, so speed below 1.0 moves nothing: from 2.0 the moves are 2, 1, 1,
     * 1, 1, 1, 1 and then it stops.
     */
    private void updateAim() {
        if ((Game.keys & 2) != 0) {
            if (castPhase < 4) {
                aimPos[0] -= 65536;
            } else {
                aimVel = FixedPoint.parse("-2.0");
            }
        } else if ((Game.keys & 4) != 0) {
            if (castPhase < 4) {
                aimPos[0] += 65536;
            } else {
                aimVel = FixedPoint.parse("2.0");
            }
        }
        if (castPhase >= 4) {
            aimPos[0] += aimVel;
        }
        if (castPhase >= 4) {
            aimVel = FixedPoint.mul(aimVel, FixedPoint.parse("0.9"));
        }
        int column;
        // Whole part of x, truncated toward zero, clamped to -8..8 and written back as 16.16: 8.7
        // becomes 8.0 and -9.2 becomes -8.0.
        if ((column = aimPos[0] < 0 ? -(-aimPos[0] >> 16) : aimPos[0] >> 16) < -8) {
            column = -8;
        } else if (column > 8) {
            column = 8;
        }
        aimPos[0] = column < 0 ? -(-column << 16) : column << 16;
    }

    /**
     * One flight step: raises the rod by 8 toward 192, moves the lure by its velocity, then takes
     * 0.06 off its z speed. When z is at or below 0 the lure is set on the surface, stopped, and
     * state becomes 2.
     */
    private void updateCastFlight() {
        raiseRod(8);
        lurePos[0] += lureVel[0];
        lurePos[1] += lureVel[1];
        lurePos[2] += lureVel[2];
        lureVel[2] -= FixedPoint.parse("0.06");
        // Landing clamps z to exactly 0 and zeroes all three speeds, so state 2 starts with a
        // still lure.
        if (lurePos[2] <= 0) {
            lurePos[2] = 0;
            lureVel[0] = 0;
            lureVel[1] = 0;
            lureVel[2] = 0;
            state = 2;
        }
    }

    /**
     * Localized description: string id 182 + 5 × category + index, so lines (1) item 2 is id 189;
     * anything outside 0..3 and 0..4 gives an empty string.
     */
    private static String getItemDescription(int category, int index) {
        String text = "";
        switch (category) {
            case 0:
                switch (index) {
                    case 0:
                        text = new StringBuffer().append("").append(Localizer.getString(182)).append("").toString();
                        break;
                    case 1:
                        text = new StringBuffer().append("").append(Localizer.getString(183)).append("").toString();
                        break;
                    case 2:
                        text = new StringBuffer().append("").append(Localizer.getString(184)).append("").toString();
                        break;
                    case 3:
                        text = new StringBuffer().append("").append(Localizer.getString(185)).append("").toString();
                        break;
                    case 4:
                        text = new StringBuffer().append("").append(Localizer.getString(186)).append("").toString();
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        text = new StringBuffer().append("").append(Localizer.getString(187)).append("").toString();
                        break;
                    case 1:
                        text = new StringBuffer().append("").append(Localizer.getString(188)).append("").toString();
                        break;
                    case 2:
                        text = new StringBuffer().append("").append(Localizer.getString(189)).append("").toString();
                        break;
                    case 3:
                        text = new StringBuffer().append("").append(Localizer.getString(190)).append("").toString();
                        break;
                    case 4:
                        text = new StringBuffer().append("").append(Localizer.getString(191)).append("").toString();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        text = new StringBuffer().append("").append(Localizer.getString(192)).append("").toString();
                        break;
                    case 1:
                        text = new StringBuffer().append("").append(Localizer.getString(193)).append("").toString();
                        break;
                    case 2:
                        text = new StringBuffer().append("").append(Localizer.getString(194)).append("").toString();
                        break;
                    case 3:
                        text = new StringBuffer().append("").append(Localizer.getString(195)).append("").toString();
                        break;
                    case 4:
                        text = new StringBuffer().append("").append(Localizer.getString(196)).append("").toString();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 0:
                        text = new StringBuffer().append("").append(Localizer.getString(197)).append("").toString();
                        break;
                    case 1:
                        text = new StringBuffer().append("").append(Localizer.getString(198)).append("").toString();
                        break;
                    case 2:
                        text = new StringBuffer().append("").append(Localizer.getString(199)).append("").toString();
                        break;
                    case 3:
                        text = new StringBuffer().append("").append(Localizer.getString(200)).append("").toString();
                        break;
                    case 4:
                        text = new StringBuffer().append("").append(Localizer.getString(201)).append("").toString();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Equips the highest-numbered owned rod, line and lure: prevOwned scans down from index 4 and
     * stops at the first owned item, falling back to 0 for an empty category. It leaves the shared
     * cursor at category 2 and the lure found.
     */
    public final void equipBestOwned() {
        category = 0;
        itemIndex = 4;
        rodLevel = prevOwned();
        category = 1;
        itemIndex = 4;
        lineLevel = prevOwned();
        category = 2;
        itemIndex = 4;
        lureLevel = prevOwned();
    }

    /**
     * Advances the scene one frame. An open tackle menu takes all input and returns at once, so
     * the state switch, competitors and the clock check are skipped; nextTick is not moved
     * meanwhile, so the missed seconds are counted afterwards at one per frame. Otherwise the
     * state switch runs, then competitors act outside the shop and the clock ticks outside the
     * shop and time-up states.
     */
    public final void update() {
        GameScene self = this;
        if (tackleMenuOpen) {
            GameScene menu = self;
            switch (tackleMenuStep) {
                case 0:
                    {
                        // ((keys ^ lastKeys) & keys & bit) is nonzero only on the frame a key goes
                        // down, so holding it does not repeat the step.
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 2) != 0) {
                            // Category steps back with wrap to 2, then prevCategory skips
                            // categories with nothing owned; the cursor moves to that category's
                            // equipped item and its name and description refill the popup text.
                            if (--menu.category < 0) {
                                menu.category = 2;
                            }
                            menu.category = menu.prevCategory();
                            switch (menu.category) {
                                case 0:
                                    menu.itemIndex = rodLevel;
                                    break;
                                case 1:
                                    menu.itemIndex = lineLevel;
                                    break;
                                case 2:
                                    menu.itemIndex = lureLevel;
                                    break;
                                default:
                                    break;
                            }
                            popupText.clear();
                            popupText.addText(BaseScreen.smallFont,
                                    new StringBuffer().append(getItemName(menu.category, menu.itemIndex)).append(": ")
                                    .append(getItemDescription(menu.category, menu.itemIndex)).toString());
                            // Height is set to the full screen before end(); paintTackleMenu moves
                            // the box below the icon row each frame.
                            popupText.bounds.height = (short) Game.screenHeight;
                            popupText.end();
                            return;
                        }
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 4) != 0) {
                            // Same as the other direction, wrapping from 2 to 0 and skipping empty
                            // categories with nextCategory.
                            if (++menu.category > 2) {
                                menu.category = 0;
                            }
                            menu.category = menu.nextCategory();
                            switch (menu.category) {
                                case 0:
                                    menu.itemIndex = rodLevel;
                                    break;
                                case 1:
                                    menu.itemIndex = lineLevel;
                                    break;
                                case 2:
                                    menu.itemIndex = lureLevel;
                                    break;
                                default:
                                    break;
                            }
                            popupText.clear();
                            popupText.addText(BaseScreen.smallFont,
                                    new StringBuffer().append(getItemName(menu.category, menu.itemIndex)).append(": ")
                                    .append(getItemDescription(menu.category, menu.itemIndex)).toString());
                            popupText.bounds.height = (short) Game.screenHeight;
                            popupText.end();
                            return;
                        }
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 1) != 0) {
                            // Bits 1 and 8 cycle through owned items of the category, wrapping
                            // over all five indexes before prevOwned or nextOwned skips unowned
                            // ones.
                            if (--menu.itemIndex < 0) {
                                menu.itemIndex = getItemCount(0) - 1;
                            }
                            menu.itemIndex = menu.prevOwned();
                            popupText.clear();
                            popupText.addText(BaseScreen.smallFont,
                                    new StringBuffer().append(getItemName(menu.category, menu.itemIndex)).append(": ")
                                    .append(getItemDescription(menu.category, menu.itemIndex)).toString());
                            popupText.bounds.height = (short) Game.screenHeight;
                            popupText.end();
                            return;
                        }
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
                            if (++menu.itemIndex > getItemCount(0) - 1) {
                                menu.itemIndex = 0;
                            }
                            menu.itemIndex = menu.nextOwned();
                            popupText.clear();
                            popupText.addText(BaseScreen.smallFont,
                                    new StringBuffer().append(getItemName(menu.category, menu.itemIndex)).append(": ")
                                    .append(getItemDescription(menu.category, menu.itemIndex)).toString());
                            popupText.bounds.height = (short) Game.screenHeight;
                            popupText.end();
                            return;
                        }
                        // Without a fresh 0x10 or 0x8000 press only 0x10000 matters here, closing
                        // the menu; with one, a confirmation popup naming the category and item
                        // opens and step 1 waits for the answer.
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                tackleMenuOpen = false;
                                menu.closePopup();
                                return;
                            }
                            break;
                        }
                        StringBuffer buffer = new StringBuffer();
                        int selected;
                        String categoryName;
                        // Category label from strings 118 to 121, followed by the item name, forms
                        // the confirmation body.
                        switch (selected = menu.category) {
                            case 0:
                                categoryName = new StringBuffer().append("").append(Localizer.getString(118)).append("").toString();
                                break;
                            case 1:
                                categoryName = new StringBuffer().append("").append(Localizer.getString(119)).append("").toString();
                                break;
                            case 2:
                                categoryName = new StringBuffer().append("").append(Localizer.getString(120)).append("").toString();
                                break;
                            case 3:
                                categoryName = new StringBuffer().append("").append(Localizer.getString(121)).append("").toString();
                                break;
                            default:
                                categoryName = "";
                                break;
                        }
                        String body = new String(buffer.append(categoryName).append(" ")
                                .append(getItemName(menu.category, menu.itemIndex)).toString());
                        menu.showPopup(new StringBuffer().append("").append(Localizer.getString(208)).append("").toString(), body,
                                Game.scaleY(menu.popupTop), 6, 4218985, 5275282);
                        tackleMenuStep = 1;
                        return;
                    }
                // Confirm equips the item for its category and reopens the menu; 0x10000 reopens
                // it without equipping. The confirmation is closed before openTackleMenu reshows
                // the shared box.
                case 1:
                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                            && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                            tackleMenuStep = 0;
                            menu.closePopup();
                            menu.openTackleMenu();
                        }
                        break;
                    }
                    tackleMenuStep = 0;
                    switch (menu.category) {
                        case 0:
                            rodLevel = menu.itemIndex;
                            break;
                        case 1:
                            lineLevel = menu.itemIndex;
                            break;
                        case 2:
                            lureLevel = menu.itemIndex;
                            break;
                        default:
                            break;
                    }
                    menu.closePopup();
                    menu.openTackleMenu();
                    return;
                default:
                    break;
            }
            return;
        }
        // Restart the one-second clock from this frame when requested.
        if (timerReset) {
            nextTick = System.currentTimeMillis() + 1000L;
            timerReset = false;
        }
        stateSwitch: switch (state) {
            // Map: steer and move the boat, keep it off land, and start fishing inside a spot.
            case 0:
                {
                    self.updateWake();
                    int turn = 0;
                    // turn becomes 1 on every third frame, limiting how fast holding bit 2 or bit
                    // 4 rotates the boat.
                    if (++self.turnDelay > 2) {
                        self.turnDelay = 0;
                        turn = 1;
                    }
                    if (turn != 0) {
                        // Bit 4 steps the frame down and bit 2 steps it up, both wrapping round
                        // the boat sprite's frames; either one hides the boat hint.
                        if ((Game.keys & 4) != 0) {
                            if (--self.boatFrame < 0) {
                                self.boatFrame = GameScreen.boatSprite.frameCount - 1;
                            }
                            showBoatHint = false;
                        }
                        if ((Game.keys & 2) != 0) {
                            if (++self.boatFrame > GameScreen.boatSprite.frameCount - 1) {
                                self.boatFrame = 0;
                            }
                            showBoatHint = false;
                        }
                    }
                    // Thrust while bit 1 is held: the heading is boatFrame × frameCount on the
                    // 0..255 scale that pulse uses with FixedPoint.sin, so with 16 frames the
                    // headings are 16 apart. x speed is sin(heading) × speed and y speed uses the
                    // sine shifted by 64.0 (4194304), a quarter of that scale.
                    if ((Game.keys & 1) != 0) {
                        showBoatHint = false;
                        int heading = self.boatFrame * GameScreen.boatSprite.frameCount;
                        int speed = boatSpeed;
                        if (ownedExtras[2]) {
                            speed = fastBoatSpeed;
                        }
                        boatVelX = FixedPoint.mul(FixedPoint.sin(heading < 0 ? -(-heading << 16) : heading << 16), speed);
                        boatVelY = FixedPoint.mul(FixedPoint.sin((heading < 0 ? -(-heading << 16) : heading << 16)
                                + 4194304), speed);
                        // Every seventh moving frame three wake dots are dropped at the boat's
                        // whole-pixel position, each jittered by addWake.
                        if (++self.wakeDelay > 6) {
                            self.wakeDelay = 0;
                            self.addWake(boatX < 0 ? -(-boatX >> 16) : boatX >> 16, boatY < 0 ? -(-boatY >> 16) : boatY >> 16);
                            self.addWake(boatX < 0 ? -(-boatX >> 16) : boatX >> 16, boatY < 0 ? -(-boatY >> 16) : boatY >> 16);
                            self.addWake(boatX < 0 ? -(-boatX >> 16) : boatX >> 16, boatY < 0 ? -(-boatY >> 16) : boatY >> 16);
                        }
                    }
                    boatX += boatVelX;
                    boatY += boatVelY;
                    Mask mask = self.lakeMask;
                    // Mask test: the bit for (x, y) is number x + y × width, counted low bit first
                    // within each byte; positions off the mask count as passable.
                    int cellX = boatX < 0 ? -(-boatX >> 16) : boatX >> 16;
                    int cellY = boatY < 0 ? -(-boatY >> 16) : boatY >> 16;
                    int pixelX = cellX;
                    Mask lake = mask;
                    int blocked;
                    if (pixelX >= 0 && pixelX < lake.width && cellY >= 0 && cellY < lake.height) {
                        int bit = pixelX + cellY * lake.width;
                        // blocked is 255 << 16 for a set bit and 0 otherwise, so only whether it
                        // is positive matters below.
                        blocked = ((lake.bits[bit >> 3] & 1 << (bit & 7)) != 0 ? 255 : 0) << 16;
                    } else {
                        blocked = 0;
                    }
                    // Step back off land and stop the boat.
                    if (blocked > 0) {
                        boatX -= boatVelX;
                        boatY -= boatVelY;
                        boatVelX = 0;
                        boatVelY = 0;
                    }
                    // Friction keeps 98 percent per frame: a speed of 1.5 drops to about 1.0 after
                    // 20 frames without thrust.
                    boatVelX = FixedPoint.mul(boatVelX, FixedPoint.parse("0.98"));
                    boatVelY = FixedPoint.mul(boatVelY, FixedPoint.parse("0.98"));
                    // A fresh 0x10 press inside a spot starts fishing: state 1, music and ticker,
                    // then the map images are freed before the fish setup and fishing images are
                    // loaded, with a garbage collection between.
                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) != 0 && self.getNearbySpot() != 4) {
                        state = 1;
                        GameScreen.playMusic(0);
                        self.setMapTicker();
                        screen.freeImages();
                        self.enemyManager.init();
                        Application.collectGarbage();
                        screen.loadImages();
                    }
                    break;
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                {
                    // State 3 only animates the caught fish, so fish logic, rod control and the
                    // stress check run in every other fishing state.
                    if (state != 3) {
                        self.enemyManager.update();
                        // castPhase stays 4 after landing, so here bit 8 lowers the rod by 4 down
                        // to 128 and bit 1 raises it by 4 up to 192 through raiseRod, which also
                        // eases tension.
                        if (self.castPhase == 4) {
                            if ((Game.keys & 8) != 0) {
                                int lowered;
                                if ((lowered = rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16) > 128) {
                                    lowered -= 4;
                                    if (lowered < 128) {
                                        lowered = 128;
                                    }
                                    rodAngle = lowered < 0 ? -(-lowered << 16) : lowered << 16;
                                }
                            } else if ((Game.keys & 1) != 0) {
                                raiseRod(4);
                            }
                            // The angle is truncated to a whole value and stored back; while
                            // hooked the per-segment step becomes a random shake, 10..15 for kind
                            // 0, 5..10 for kind 1 and 2..5 for others.
                            int angle = rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16;
                            randRange(2, 6);
                            if (EnemyManager.hooked) {
                                int shake;
                                if (EnemyManager.kind == 0) {
                                    shake = randRange(10, 15);
                                } else if (EnemyManager.kind == 1) {
                                    shake = randRange(5, 10);
                                } else {
                                    shake = randRange(2, 5);
                                }
                                rodAngleStep = shake < 0 ? -(-shake << 16) : shake << 16;
                            } else {
                                rodAngleStep = 0;
                            }
                            rodAngle = angle < 0 ? -(-angle << 16) : angle << 16;
                        }
                        // lineStress clamps itself to exactly 1.0 once it reaches 1.0, so a whole
                        // part of 1 means the limit is reached and showMessage ends the attempt
                        // with string 87.
                        if (EnemyManager.hooked && state != 3) {
                            if ((self.lineStress() < 0 ? -(-self.lineStress() >> 16) : self.lineStress() >> 16) == 1) {
                                self.showMessage(new StringBuffer().append("").append(Localizer.getString(87)).append("").toString());
                            }
                        }
                    }
                    GameScene scene = self;
                    switch (state) {
                        case 1:
                            switch (scene.castPhase) {
                                // Aiming until a fresh 0x10 press, which copies the aim x to the
                                // camera and starts the back-swing.
                                case 1:
                                    scene.updateAim();
                                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) != 0) {
                                        scene.castPhase = 2;
                                        cameraPos[0] = aimPos[0];
                                    }
                                    break;
                                case 2:
                                    // The camera moves back 1.0 in y and up 1.0 in z per frame
                                    // with the lure riding on it; from -10.0 and 15.0 it needs 11
                                    // frames to pass -20.0 (-1310720), leaving the lure at y -21.0
                                    // and z 26.0.
                                    cameraPos[1] -= 65536;
                                    cameraPos[2] += 65536;
                                    lurePos[0] = aimPos[0];
                                    lurePos[1] = cameraPos[1];
                                    lurePos[2] = cameraPos[2];
                                    if (cameraPos[1] < -1310720) {
                                        scene.castPhase = 3;
                                    }
                                    break;
                                case 3:
                                    {
                                        // The camera eases half the remaining way back each frame
                                        // while the rod swings up 15 per frame to 160. Launch
                                        // comes once either remaining distance has a whole part of
                                        // 1 or less: from 11.0 away the checks see 11, 5.5, 2.75
                                        // and 1.375, so on the fourth frame.
                                        int deltaY = FixedPoint.parse("-10.0") - cameraPos[1];
                                        int deltaZ = FixedPoint.parse("15.0") - cameraPos[2];
                                        cameraPos[1] += deltaY >> 1;
                                        cameraPos[2] += deltaZ >> 1;
                                        int angle;
                                        if ((angle = rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16) < 160) {
                                            angle += 15;
                                            if (angle > 160) {
                                                angle = 160;
                                            }
                                            rodAngle = angle < 0 ? -(-angle << 16) : angle << 16;
                                        }
                                        if (Math.abs(deltaY < 0 ? -(-deltaY >> 16) : deltaY >> 16) > 1
                                                && Math.abs(deltaZ < 0 ? -(-deltaZ >> 16) : deltaZ >> 16) > 1) {
                                            break;
                                        }
                                        scene.castPhase = 4;
                                        lureVel[0] = 0;
                                        // Launch: forward speed 0.5 + 0.1 per rod level and upward
                                        // 0.5. From a height of 26.0 with 0.06 gravity per step
                                        // the lure lands after about 40 steps, 20 frames at two
                                        // steps a frame, about 20 units forward at rodLevel 0 and
                                        // 36 at level 4.
                                        lureVel[1] = FixedPoint.parse("0.5") + FixedPoint.mul(rodLevel < 0
                                                ? -(-rodLevel << 16) : rodLevel << 16, FixedPoint.parse("0.1"));
                                        lureVel[2] = FixedPoint.parse("0.5");
                                        break;
                                    }
                                case 4:
                                    // Two flight steps per frame, so the flight runs at double
                                    // speed.
                                    scene.updateCastFlight();
                                    scene.updateCastFlight();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Lure in the water: bite strike, reeling, sideways nudges, retrieve end
                        // and tension.
                        case 2:
                            {
                                reelTurning = false;
                                // While bit 8 is held, a bite not yet hooked is struck through
                                // engage, and with a fish on pullingFish is set.
                                if ((Game.keys & 8) != 0) {
                                    if (!EnemyManager.hooked && EnemyManager.biting) {
                                        scene.enemyManager.engage();
                                    } else if (EnemyManager.hooked) {
                                        pullingFish = true;
                                    } else {
                                        pullingFish = false;
                                    }
                                }
                                // Holding 0x10 reels. With a fish on the pull is reelSpeed +
                                // (rodLevel + 1) × 0.02, plus 0.02 with ownedExtras[1]; a gauge
                                // over 30 takes away gauge/100 × reelSpeed, otherwise 0.07 is
                                // added. At rodLevel 0, gauge 50 gives 0.30 − 0.14 = 0.16 per
                                // frame off the fish's y, and gauge 20 gives 0.37. With no fish
                                // and no bite the lure is drawn back at twice reelSpeed.
                                if ((Game.keys & 0x10) != 0) {
                                    if (EnemyManager.hooked) {
                                        int pull = scene.reelSpeed + FixedPoint.mul(rodLevel + 1 < 0 ? -(-(rodLevel + 1) << 16)
                                                : rodLevel + 1 << 16, FixedPoint.parse("0.02"));
                                        if (ownedExtras[1]) {
                                            pull += FixedPoint.parse("0.02");
                                        }
                                        int reel;
                                        if (EnemyManager.gauge > 30) {
                                            reel = pull - FixedPoint.mul(fishStrengthFactor(), scene.reelSpeed);
                                        } else {
                                            reel = pull + FixedPoint.parse("0.07");
                                        }
                                        scene.enemyManager.positions[EnemyManager.current][1] -= reel;
                                    } else if (!EnemyManager.biting) {
                                        lureVel[1] = -(scene.reelSpeed << 1);
                                    }
                                    reelTurning = true;
                                }
                                // Fresh presses: bit 8 goes to the fish logic and slackens the
                                // line, while bits 2 and 4 nudge the lure sideways by reelSpeed,
                                // pan the camera 0.5 until it passes ±7.0 (458752), and also go to
                                // the fish logic.
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
                                    lineActive = false;
                                    scene.enemyManager.onKey(8);
                                    reelTurning = true;
                                } else if (((Game.keys ^ Game.lastKeys) & Game.keys & 2) != 0) {
                                    lureVel[0] = -scene.reelSpeed;
                                    if (cameraPos[0] > -458752) {
                                        cameraPos[0] -= FixedPoint.parse("0.5");
                                    }
                                    scene.enemyManager.onKey(2);
                                    reelTurning = true;
                                } else if (((Game.keys ^ Game.lastKeys) & Game.keys & 4) != 0) {
                                    lureVel[0] = scene.reelSpeed;
                                    if (cameraPos[0] < 458752) {
                                        cameraPos[0] += FixedPoint.parse("0.5");
                                    }
                                    scene.enemyManager.onKey(4);
                                    reelTurning = true;
                                }
                                // lineActive follows the held keys; with none of them held it
                                // drops only when no bite is on.
                                if ((Game.keys & 2) != 0) {
                                    lineActive = true;
                                } else if ((Game.keys & 4) != 0) {
                                    lineActive = true;
                                } else if ((Game.keys & 0x10) != 0) {
                                    lineActive = true;
                                } else if (!EnemyManager.biting) {
                                    lineActive = false;
                                }
                                // Aim still moves; then the lure takes its velocity and keeps 95
                                // percent of it for the next frame.
                                scene.updateAim();
                                lurePos[0] += lureVel[0];
                                lurePos[1] += lureVel[1];
                                lurePos[2] += lureVel[2];
                                int damping = FixedPoint.parse("0.95");
                                lureVel[0] = FixedPoint.mul(lureVel[0], damping);
                                lureVel[1] = FixedPoint.mul(lureVel[1], damping);
                                lureVel[2] = FixedPoint.mul(lureVel[2], damping);
                                // An unhooked lure drawn back past the aim point's y ends the
                                // retrieve in state 4 with the line loose.
                                if (!EnemyManager.hooked && lurePos[1] < aimPos[1]) {
                                    scene.lineLoose = true;
                                    reelTurning = false;
                                    state = 4;
                                }
                                // With the rod fully up (whole angle 192 or more) tension falls by
                                // the kind's rate to no less than 0, and the break leaves the
                                // state switch before any rise. Otherwise it rises by rate × 0.3
                                // for a gauge of 20 or less, else by rate × (192 − angle)/64; kind
                                // 0 with the rod at 128 gains 1.4 a frame and reaches 100.0,
                                // calling escape, in about 72 frames, while at 160 it gains 0.7.
                                if (EnemyManager.hooked) {
                                    int angle;
                                    if ((angle = rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16) >= 192) {
                                        switch (EnemyManager.kind) {
                                            case 0:
                                                lineTension -= tensionRates[0];
                                                break;
                                            case 1:
                                                lineTension -= tensionRates[1];
                                                break;
                                            case 2:
                                                lineTension -= tensionRates[2];
                                                break;
                                            default:
                                                break;
                                        }
                                        if ((lineTension < 0 ? -(-lineTension >> 16) : lineTension >> 16) <= 0) {
                                            lineTension = 0;
                                        }
                                        break;
                                    }
                                    int rate = 0;
                                    switch (EnemyManager.kind) {
                                        case 0:
                                            rate = tensionRates[0];
                                            break;
                                        case 1:
                                            rate = tensionRates[1];
                                            break;
                                        case 2:
                                            rate = tensionRates[2];
                                            break;
                                        default:
                                            break;
                                    }
                                    if (EnemyManager.gauge <= 20) {
                                        lineTension += FixedPoint.mul(rate, FixedPoint.parse("0.3"));
                                    } else {
                                        lineTension += FixedPoint.mul(rate, rodBendFactor());
                                    }
                                    if ((lineTension < 0 ? -(-lineTension >> 16) : lineTension >> 16) >= 100) {
                                        scene.enemyManager.escape();
                                    }
                                }
                                break;
                            }
                        // Caught fish rises: z speed starts at 1.5 from catchFish and loses 0.1
                        // per frame until it is clamped at 0, about 15 frames.
                        case 3:
                            lurePos[2] += lureVel[2];
                            lureVel[2] -= FixedPoint.parse("0.1");
                            if (lureVel[2] < 0) {
                                lureVel[2] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Effects advance in every fishing state, including the caught-fish rise.
                    updateEffects();
                    // After a result or a retrieve, aiming still works and a fresh 0x10 press
                    // starts the next cast, clearing the bonus flag.
                    if (state == 4 || state == 5) {
                        self.updateAim();
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) != 0) {
                            self.resetCast();
                            state = 1;
                            if (EnemyManager.bonusFlag) {
                                EnemyManager.bonusFlag = false;
                            }
                            Game.clearKeys();
                        }
                    }
                    // In state 3 a new cast is allowed only after the rise has stopped; until then
                    // keys are cleared every frame so presses made during the rise are dropped,
                    // and the 0x10000 check below is never reached.
                    if (state == 3) {
                        if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) != 0 && lureVel[2] == 0) {
                            self.resetCast();
                            state = 1;
                            break;
                        }
                        Game.clearKeys();
                        break;
                    }
                    // 0x10000 with no fish on leaves fishing and returns to the map with a new
                    // legend spot.
                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0 && !EnemyManager.hooked) {
                        self.resetCast();
                        state = 0;
                        resetTargets();
                    }
                    break;
                }
            // Sprite test: keys move a fish sprite one pixel per frame, kept fully on screen.
            case 6:
                if ((Game.keys & 4) != 0 && self.testX < Game.screenWidth - GameScreen.smallFishSprite.frameWidth(0)) {
                    self.testX++;
                }
                if ((Game.keys & 2) != 0 && self.testX > 0) {
                    self.testX--;
                }
                if ((Game.keys & 8) != 0 && self.testY < Game.screenHeight - GameScreen.smallFishSprite.frameHeight(0)) {
                    self.testY++;
                }
                if ((Game.keys & 1) != 0 && self.testY > 0) {
                    self.testY--;
                }
                break;
            case 7:
                {
                    GameScene shop = self;
                    // With MainScreen.cheatEntered, a fresh 0x1000 press adds 1000 money.
                    if (MainScreen.cheatEntered && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x1000) != 0) {
                        money += 1000;
                    }
                    switch (shop.shopState) {
                        // Buy list: bit 1 and bit 8 change category, restarting at item 0, with
                        // bit 1 from category 0 going to the tab row and bit 8 past 3 wrapping to
                        // 0; bits 2 and 4 move within the category.
                        case 0:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 1) != 0) {
                                shop.itemIndex = 0;
                                if (--shop.category < 0) {
                                    shop.shopState = 6;
                                    shop.category = 0;
                                    shop.itemIndex = 0;
                                }
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
                                shop.itemIndex = 0;
                                if (++shop.category > 3) {
                                    shop.category = 0;
                                }
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 2) != 0) {
                                // Moving left stops at item 0 instead of wrapping.
                                if (--shop.itemIndex < 0) {
                                    shop.itemIndex = 0;
                                }
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 4) != 0) {
                                shop.itemIndex++;
                                // Extras (category 3) stop at item 3 unless the level is at least
                                // 2 and the day at least 3, so their last item becomes reachable
                                // only then; other categories stop at 4.
                                if (shop.itemIndex >= getItemCount(0) - 1 && shop.category == 3) {
                                    if (WeighInScreen.level < 2) {
                                        shop.itemIndex = getItemCount(0) - 2;
                                    } else if (WeighInScreen.day < 3) {
                                        shop.itemIndex = getItemCount(0) - 2;
                                    }
                                }
                                if (shop.itemIndex > getItemCount(0) - 1) {
                                    shop.itemIndex = getItemCount(0) - 1;
                                }
                                break stateSwitch;
                            }
                            // A fresh 0x10 or 0x8000 opens the buy confirmation with the item's
                            // description; otherwise 0x10000 opens the leave confirmation.
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                    shop.shopState = 4;
                                    shop.showPopup("Exit Shop",
                                            new StringBuffer().append("").append(Localizer.getString(149)).append("").toString(),
                                            Game.scaleY(shop.popupTop), 6, shopTitleColor, shopBodyColor);
                                }
                                break stateSwitch;
                            }
                            shop.shopState = 1;
                            shop.showPopup(new StringBuffer().append("").append(Localizer.getString(144)).append("").toString(),
                                    getItemDescription(shop.category, shop.itemIndex),
                                    Game.scaleY(shop.popupTop), 6, shopTitleColor, shopBodyColor);
                            break stateSwitch;
                        // Buy confirmation. The unlabelled break on 0x10000 leaves only this inner
                        // switch and lands on the shared code after it, which returns to the buy
                        // list and closes the popup; the other paths use break stateSwitch and
                        // skip that.
                        case 1:
                            {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                        && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                        break;
                                    }
                                    break stateSwitch;
                                }
                                // Money exactly equal to the price is enough; less opens a notice
                                // without buying.
                                if (money - shop.prices[shop.category][shop.itemIndex] < 0) {
                                    shop.shopState = 5;
                                    shop.showPopup(new StringBuffer().append("").append(Localizer.getString(147)).append("").toString(),
                                            new StringBuffer().append("").append(Localizer.getString(148)).append("").toString(),
                                            Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                                    break stateSwitch;
                                }
                                // The item is marked owned at once while alreadyOwned remembers
                                // the previous flag; only a new item is charged and, when above
                                // the equipped one, equipped. Buying rod 2 with rodLevel 0 sets
                                // rodLevel 2, and buying rod 1 afterwards leaves it at 2.
                                boolean alreadyOwned = false;
                                switch (shop.category) {
                                    case 0:
                                        alreadyOwned = ownedRods[shop.itemIndex];
                                        ownedRods[shop.itemIndex] = true;
                                        break;
                                    case 1:
                                        alreadyOwned = ownedLines[shop.itemIndex];
                                        ownedLines[shop.itemIndex] = true;
                                        break;
                                    case 2:
                                        alreadyOwned = ownedLures[shop.itemIndex];
                                        ownedLures[shop.itemIndex] = true;
                                        break;
                                    case 3:
                                        alreadyOwned = ownedExtras[shop.itemIndex];
                                        ownedExtras[shop.itemIndex] = true;
                                        break;
                                    default:
                                        break;
                                }
                                if (!alreadyOwned) {
                                    switch (shop.category) {
                                        case 0:
                                            if (shop.itemIndex > rodLevel) {
                                                rodLevel = shop.itemIndex;
                                            }
                                            break;
                                        case 1:
                                            if (shop.itemIndex > lineLevel) {
                                                lineLevel = shop.itemIndex;
                                            }
                                            break;
                                        case 2:
                                            if (shop.itemIndex > lureLevel) {
                                                lureLevel = shop.itemIndex;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    money -= shop.prices[shop.category][shop.itemIndex];
                                    // The spent amount feeds the shop's counting-down balance
                                    // display.
                                    shop.spentDisplay += shop.prices[shop.category][shop.itemIndex];
                                    shop.shopState = 0;
                                    shop.closePopup();
                                    break stateSwitch;
                                }
                                // An item already owned costs nothing and shows a notice instead.
                                shop.shopState = 5;
                                shop.showPopup(null, new StringBuffer().append("").append(Localizer.getString(153)).append("").toString(),
                                        Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                                break stateSwitch;
                            }
                        // Owned-items list for selling. Changing category first stores the viewed
                        // item as the equipped one for its category, so browsing here also changes
                        // tackle.
                        case 2:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 1) != 0) {
                                switch (shop.category) {
                                    case 0:
                                        rodLevel = shop.itemIndex;
                                        break;
                                    case 1:
                                        lineLevel = shop.itemIndex;
                                        break;
                                    case 2:
                                        lureLevel = shop.itemIndex;
                                        break;
                                    default:
                                        break;
                                }
                                // Moving up from category 0 goes to the tab row, showing the
                                // equipped rod.
                                if (--shop.category < 0) {
                                    shop.shopState = 6;
                                    shop.category = 0;
                                    shop.itemIndex = rodLevel;
                                    break stateSwitch;
                                }
                                // firstOwnedCategory is the first category that owns anything, 0
                                // if none. Stepping up from the row below it goes to the tab row
                                // instead of wrapping: with no rods but some lines it is 1, and
                                // stepping up from lines gives category 0, matching 0 + 1.
                                int firstOwnedCategory;
                                if ((firstOwnedCategory = !ownedRods[0] && !ownedRods[1] && !ownedRods[2] && !ownedRods[3] && !ownedRods[4]
                                        ? !ownedLines[0] && !ownedLines[1] && !ownedLines[2] && !ownedLines[3] && !ownedLines[4]
                                        ? !ownedLures[0] && !ownedLures[1] && !ownedLures[2] && !ownedLures[3] && !ownedLures[4]
                                        ? !ownedExtras[0] && !ownedExtras[1] && !ownedExtras[2] && !ownedExtras[3] && !ownedExtras[4]
                                        ? 0 : 3 : 2 : 1 : 0)
                                        == shop.category + 1) {
                                    shop.shopState = 6;
                                    shop.category = 0;
                                    shop.itemIndex = rodLevel;
                                    break stateSwitch;
                                }
                                // Otherwise skip back over empty categories and show the equipped
                                // item, or for extras the next owned one from the current index.
                                shop.category = shop.prevCategory();
                                switch (shop.category) {
                                    case 0:
                                        shop.itemIndex = rodLevel;
                                        break;
                                    case 1:
                                        shop.itemIndex = lineLevel;
                                        break;
                                    case 2:
                                        shop.itemIndex = lureLevel;
                                        break;
                                    case 3:
                                        shop.itemIndex = shop.nextOwned();
                                        break;
                                    default:
                                        break;
                                }
                                break stateSwitch;
                            }
                            // Bit 8 does the same store-then-move downward, wrapping from 3 to 0
                            // and skipping empty categories.
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
                                switch (shop.category) {
                                    case 0:
                                        rodLevel = shop.itemIndex;
                                        break;
                                    case 1:
                                        lineLevel = shop.itemIndex;
                                        break;
                                    case 2:
                                        lureLevel = shop.itemIndex;
                                        break;
                                    default:
                                        break;
                                }
                                if (++shop.category > 3) {
                                    shop.category = 0;
                                }
                                shop.category = shop.nextCategory();
                                switch (shop.category) {
                                    case 0:
                                        shop.itemIndex = rodLevel;
                                        break;
                                    case 1:
                                        shop.itemIndex = lineLevel;
                                        break;
                                    case 2:
                                        shop.itemIndex = lureLevel;
                                        break;
                                    case 3:
                                        shop.itemIndex = shop.nextOwned();
                                        break;
                                    default:
                                        break;
                                }
                                break stateSwitch;
                            }
                            // Bits 2 and 4 cycle through owned items only, wrapping over 0..4.
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 2) != 0) {
                                if (--shop.itemIndex < 0) {
                                    shop.itemIndex = getItemCount(0) - 1;
                                }
                                shop.itemIndex = shop.prevOwned();
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 4) != 0) {
                                if (++shop.itemIndex > getItemCount(0) - 1) {
                                    shop.itemIndex = 0;
                                }
                                shop.itemIndex = shop.nextOwned();
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                    shop.shopState = 4;
                                    shop.showPopup(new StringBuffer().append("").append(Localizer.getString(146)).append("").toString(),
                                            new StringBuffer().append("").append(Localizer.getString(149)).append("").toString(),
                                            Game.scaleY(shop.popupTop), 6, shopTitleColor, shopBodyColor);
                                }
                                break stateSwitch;
                            }
                            // Selling is refused when it is the only owned rod, line or lure of
                            // its category; every extra can be sold.
                            if (shop.countOwned() == 1 && shop.category != 3) {
                                shop.shopState = 7;
                                shop.showPopup(new StringBuffer().append("").append(Localizer.getString(151)).append("").toString(),
                                        new StringBuffer().append("").append(Localizer.getString(152)).append("").toString(),
                                        Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                                break stateSwitch;
                            }
                            shop.shopState = 3;
                            shop.showPopup(new StringBuffer().append("").append(Localizer.getString(145)).append("").toString(),
                                    new StringBuffer().append("").append(Localizer.getString(150)).append("").toString(),
                                    Game.scaleY(shop.popupTop), 6, shopTitleColor, shopBodyColor);
                            break stateSwitch;
                        // Sell confirmation; 0x10000 returns to the owned list.
                        case 3:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                    shop.shopState = 2;
                                    shop.closePopup();
                                }
                                break stateSwitch;
                            }
                            // Both answers return to the list. The 30 percent cut is truncated
                            // before it is taken off, so a price of 88 pays 88 − 26 = 62.
                            shop.shopState = 2;
                            // Items sell back at 70% of their price.
                            money += shop.prices[shop.category][shop.itemIndex]
                                    - shop.prices[shop.category][shop.itemIndex] * 30 / 100;
                            shop.closePopup();
                            switch (shop.category) {
                                case 0:
                                    ownedRods[shop.itemIndex] = false;
                                    break;
                                case 1:
                                    ownedLines[shop.itemIndex] = false;
                                    break;
                                case 2:
                                    ownedLures[shop.itemIndex] = false;
                                    break;
                                case 3:
                                    ownedExtras[shop.itemIndex] = false;
                                    break;
                                default:
                                    break;
                            }
                            // Selling the last owned item of every category switches back to
                            // buying with a notice; otherwise the cursor moves to the next
                            // category with items and its next owned item, which becomes equipped.
                            if (!hasAnyItems()) {
                                shop.shopMode = 0;
                                shop.shopState = 5;
                                shop.showPopup(null, new StringBuffer().append("").append(Localizer.getString(154)).append("").toString(),
                                        Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                                shop.itemIndex = 0;
                                shop.category = 0;
                                break stateSwitch;
                            }
                            shop.category = shop.nextCategory();
                            shop.itemIndex = shop.nextOwned();
                            switch (shop.category) {
                                case 0:
                                    rodLevel = shop.itemIndex;
                                    break;
                                case 1:
                                    lineLevel = shop.itemIndex;
                                    break;
                                case 2:
                                    lureLevel = shop.itemIndex;
                                    break;
                                default:
                                    break;
                            }
                            break stateSwitch;
                        // Leave confirmation: 0x10000 returns to the list shopMode names, confirm
                        // shows the final notice in shopState 8.
                        case 4:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                    if (shop.shopMode == 0) {
                                        shop.shopState = 0;
                                    } else {
                                        shop.shopState = 2;
                                    }
                                    shop.closePopup();
                                }
                                break stateSwitch;
                            }
                            shop.shopState = 8;
                            shop.showPopup(new StringBuffer().append("").append(Localizer.getString(155)).append("").toString(),
                                    new StringBuffer().append("").append(Localizer.getString(156)).append("").toString(),
                                    Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                            break stateSwitch;
                        // Notices close on confirm; the first-visit greeting (10) lands on the tab
                        // row with the equipped rod, the others on the buy list.
                        case 5:
                        case 10:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                break stateSwitch;
                            }
                            if (shop.shopState == 10) {
                                shop.shopState = 6;
                                shop.category = 0;
                                shop.itemIndex = rodLevel;
                            } else {
                                shop.shopState = 0;
                            }
                            shop.closePopup();
                            break stateSwitch;
                        // Tab row: bit 2 picks buying, bit 4 selling when anything is owned (a
                        // notice otherwise), bit 8 enters the chosen list and 0x10000 asks to
                        // leave.
                        case 6:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 2) != 0) {
                                shop.shopMode = 0;
                                shop.category = 0;
                                shop.itemIndex = 0;
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 4) != 0) {
                                if (hasAnyItems()) {
                                    shop.shopMode = 1;
                                    shop.category = 0;
                                    shop.itemIndex = rodLevel;
                                    break stateSwitch;
                                }
                                shop.shopState = 5;
                                shop.category = 0;
                                shop.showPopup(new StringBuffer().append("").append(Localizer.getString(157)).append("").toString(),
                                        new StringBuffer().append("").append(Localizer.getString(158)).append("").toString(),
                                        Game.scaleY(shop.popupTop), 2, shopTitleColor, shopBodyColor);
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
                                if (shop.shopMode == 0) {
                                    shop.shopState = 0;
                                    break stateSwitch;
                                }
                                shop.shopState = 2;
                                break stateSwitch;
                            }
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10000) != 0) {
                                shop.shopState = 4;
                                shop.showPopup(new StringBuffer().append("").append(Localizer.getString(146)).append("").toString(),
                                        new StringBuffer().append("").append(Localizer.getString(149)).append("").toString(),
                                        Game.scaleY(shop.popupTop), 6, shopTitleColor, shopBodyColor);
                            }
                            break stateSwitch;
                        // The last-item notice returns to the owned list.
                        case 7:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                break stateSwitch;
                            }
                            shop.shopState = 2;
                            shop.closePopup();
                            break stateSwitch;
                        // Leaving: back to the map with a fresh clock, sound stopped, the
                        // shopkeeper image dropped, images freed and reloaded, a new legend spot,
                        // best tackle equipped and progress saved for the current level.
                        case 8:
                            {
                                if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                        && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                    break stateSwitch;
                                }
                                Application.collectGarbage();
                                shop.shopMode = 0;
                                state = 0;
                                Game.clearKeys();
                                timerReset = true;
                                shop.closePopup();
                                GameApp.sound.stop();
                                shop.shopkeeperImage = null;
                                screen.freeImages();
                                resetTargets();
                                shop.equipBestOwned();
                                screen.loadImages();
                                // Seconds restart at 0 after a shop visit, and timerReset above
                                // restarts the second timer from the next update.
                                elapsedSeconds = 0;
                                GameApp.saveProgress(WeighInScreen.level);
                                break stateSwitch;
                            }
                        // Confirm falls through the unlabelled break to the shared exit below.
                        case 9:
                            if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0
                                    && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0) {
                                break stateSwitch;
                            }
                            break;
                        default:
                            break stateSwitch;
                    }
                    // Shared exit for the unlabelled breaks above: back to the buy list with the
                    // popup closed.
                    shop.shopState = 0;
                    shop.closePopup();
                    break;
                }
            // Time-up popup: after the 32-frame delay a fresh 0x8000 or 0x10 press closes it and
            // GameScreen.finishDay takes over.
            case 8:
                if (--self.gameOverDelay <= 0) {
                    self.gameOverDelay = 0;
                    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x8000) == 0
                            && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x10) == 0) {
                        break;
                    }
                    self.closePopup();
                    GameScreen.finishDay();
                }
                break;
            default:
                break;
        }
        // Competitors keep fishing in every state except the shop, whenever a tournament field
        // exists.
        if (state != 7 && competitorIds != null) {
            updateCompetitors();
        }
        // Day clock: counts one second each time the wall clock passes nextTick and shows the
        // time-up popup once elapsedSeconds reaches the limit; the shop and time-up states do not
        // count.
        if (timedMode != 0 && state != 7 && state != 8) {
            if (System.currentTimeMillis() > nextTick) {
                // nextTick moves by exactly one second rather than from now, so seconds lost to a
                // slow frame are counted on later frames.
                nextTick += 1000L;
                if (++elapsedSeconds >= WeighInScreen.getTimeLimit()) {
                    self.showTimeUp();
                }
            }
            // With cheatEntered, 0x1000 records an 800 catch for the player and ends the day at
            // once.
            if (MainScreen.cheatEntered && timedMode != 0 && ((Game.keys ^ Game.lastKeys) & Game.keys & 0x1000) != 0) {
                recordCatch(0, 800);
                self.showTimeUp();
            }
        }
        self.frameCounter++;
    }

    /**
     * Number of owned items in the current category; any category outside 0..3 gives 0.
     */
    private int countOwned() {
        int count = 0;
        switch (category) {
            case 0:
                for (int i = 0; i < ownedRods.length; i++) {
                    if (ownedRods[i]) {
                        count++;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < ownedRods.length; i++) {
                    if (ownedLines[i]) {
                        count++;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < ownedRods.length; i++) {
                    if (ownedLures[i]) {
                        count++;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < ownedRods.length; i++) {
                    if (ownedExtras[i]) {
                        count++;
                    }
                }
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Finds an owned item in the current category by scanning itemIndex downward with wrap from 0
     * to 4, at most five checks, leaving itemIndex on the item found. With items 0 and 2 owned and
     * itemIndex 4 it checks 4, 3, 2 and returns 2; with nothing owned it returns 0 and itemIndex
     * comes full circle to its start.
     */
    private int prevOwned() {
        int result = 0;
        switch (category) {
            case 0:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedRods[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (--itemIndex < 0) {
                            itemIndex = ownedRods.length - 1;
                        }
                        tries++;
                    }
                    break;
                }
            case 1:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedLines[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (--itemIndex < 0) {
                            itemIndex = ownedRods.length - 1;
                        }
                        tries++;
                    }
                    break;
                }
            case 2:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedLures[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (--itemIndex < 0) {
                            itemIndex = ownedRods.length - 1;
                        }
                        tries++;
                    }
                    break;
                }
            case 3:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedExtras[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (--itemIndex < 0) {
                            itemIndex = ownedRods.length - 1;
                        }
                        tries++;
                    }
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Same search upward with wrap from 4 to 0: with items 0 and 2 owned and itemIndex 3 it checks
     * 3, 4, 0 and returns 0.
     */
    private int nextOwned() {
        int result = 0;
        switch (category) {
            case 0:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedRods[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (++itemIndex > ownedRods.length - 1) {
                            itemIndex = 0;
                        }
                        tries++;
                    }
                    break;
                }
            case 1:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedLines[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (++itemIndex > ownedRods.length - 1) {
                            itemIndex = 0;
                        }
                        tries++;
                    }
                    break;
                }
            case 2:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedLures[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (++itemIndex > ownedRods.length - 1) {
                            itemIndex = 0;
                        }
                        tries++;
                    }
                    break;
                }
            case 3:
                {
                    int tries = 0;
                    while (true) {
                        if (tries >= ownedRods.length) {
                            break;
                        }
                        if (ownedExtras[itemIndex]) {
                            result = itemIndex;
                            break;
                        }
                        if (++itemIndex > ownedRods.length - 1) {
                            itemIndex = 0;
                        }
                        tries++;
                    }
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Keeps category if it owns anything, otherwise steps down with wrap from 0 to 3 until one
     * does, at most four checks. With only lines and extras owned, starting at 0 it checks 0, then
     * 3, and returns 3; with nothing owned the four steps bring it back where it began.
     */
    private int prevCategory() {
        for (int tries = 0; tries < 4; tries++) {
            int hasItem = 0;
            switch (category) {
                case 0:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedRods[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 1:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedLines[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 2:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedLures[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 3:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedExtras[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                default:
                    break;
            }
            if (hasItem != 0) {
                break;
            }
            if (--category < 0) {
                category = 3;
            }
        }
        return category;
    }

    /**
     * Same search upward with wrap from 3 to 0: with only lines owned, starting at 2 it checks 2,
     * 3, 0, 1 and returns 1.
     */
    private int nextCategory() {
        for (int tries = 0; tries < 4; tries++) {
            int hasItem = 0;
            switch (category) {
                case 0:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedRods[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 1:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedLines[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 2:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedLures[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                case 3:
                    {
                        int k = 0;
                        while (true) {
                            if (k >= ownedRods.length) {
                                break;
                            }
                            if (ownedExtras[k]) {
                                hasItem = 1;
                                break;
                            }
                            k++;
                        }
                        break;
                    }
                default:
                    break;
            }
            if (hasItem != 0) {
                break;
            }
            if (++category > 3) {
                category = 0;
            }
        }
        return category;
    }

    /**
     * Rebuilds ownedCategories from the four ownership arrays and reports whether any item at all
     * is owned; the rebuilt flags are what paintTackleMenu reads later.
     */
    public static boolean hasAnyItems() {
        ownedCategories = new boolean[4];
        for (int i = 0; i < ownedRods.length; i++) {
            if (ownedRods[i]) {
                ownedCategories[0] = true;
            }
            if (ownedLines[i]) {
                ownedCategories[1] = true;
            }
            if (ownedLures[i]) {
                ownedCategories[2] = true;
            }
            if (ownedExtras[i]) {
                ownedCategories[3] = true;
            }
        }
        if (!ownedCategories[0] && !ownedCategories[1] && !ownedCategories[2] && !ownedCategories[3]) {
            return false;
        }
        return true;
    }

    /**
     * Raises the rod's whole angle by amount, capped at 192. Only when it was below 192 and a fish
     * is on does it also take the kind's rate off lineTension, with no floor, so lifting the rod
     * eases the line.
     */
    private static void raiseRod(int amount) {
        int angle;
        if ((angle = rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16) < 192) {
            int raised;
            if ((raised = angle + amount) > 192) {
                raised = 192;
            }
            rodAngle = raised < 0 ? -(-raised << 16) : raised << 16;
            if (EnemyManager.hooked) {
                switch (EnemyManager.kind) {
                    case 0:
                        lineTension -= tensionRates[0];
                        return;
                    case 1:
                        lineTension -= tensionRates[1];
                        return;
                    case 2:
                        lineTension -= tensionRates[2];
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * (192 − whole angle) / 64 in 16.16: 1.0 with the rod at 128, 0.5 at 160 and 0 at 192, so a
     * raised rod lowers both tension gain and stress.
     */
    private static int rodBendFactor() {
        int slack;
        return FixedPoint.div((slack = 192 - (rodAngle < 0 ? -(-rodAngle >> 16) : rodAngle >> 16)) < 0 ? -(-slack << 16) : slack << 16,
                64 << 16);
    }

    /**
     * EnemyManager.gauge / 100 in 16.16 (6553600 is 100.0), so a gauge of 50 gives 0.5.
     */
    public static int fishStrengthFactor() {
        return FixedPoint.div(EnemyManager.gauge < 0 ? -(-EnemyManager.gauge << 16) : EnemyManager.gauge << 16,
                6553600);
    }

    public final int lineStress() {
        int bend = FixedPoint.mul(rodBendFactor(), FixedPoint.parse("0.5"));
        int strength = lineStrength[lineLevel];
        GameScene self = this;
        int stress;
        if (((stress = bend + FixedPoint.mul(FixedPoint.div(enemyManager.getWeight() >> 4 < 0
                ? -(-(self.enemyManager.getWeight() >> 4) << 16)
                : self.enemyManager.getWeight() >> 4 << 16, strength < 0 ? -(-strength << 16) : strength << 16),
                FixedPoint.parse("0.5"))) < 0
                ? -(-stress >> 16) : stress >> 16) >= 1) {
            stress = 65536;
        }
        return stress;
    }

    /**
     * Replaces the ticker text, measures it and restarts it at the right edge.
     */
    private static void setTicker(String tickerText) {
        GameScene.tickerText = tickerText;
        tickerWidth = BaseScreen.smallFont.stringWidth(GameScene.tickerText);
        tickerX = Game.screenWidth;
    }

    /**
     * Builds the tournament ticker from the level title and weights: on day 3 the given weight
     * alone under string 205, on other days under 206 with the median under 207. The scroll
     * restarts at the right edge only if its start has passed the left edge; otherwise the new
     * text carries on from where the old one was.
     */
    private static void updateLeaderTicker(int weight) {
        leaderWeightText = formatWeight(weight);
        medianWeightText = formatWeight(medianWeight);
        if (WeighInScreen.day == 3) {
            tickerText = new StringBuffer().append(WeighInScreen.getTitle(WeighInScreen.level)).append(" ").append("")
                    .append(Localizer.getString(204)).append("...  ")
                    .append(Localizer.getString(205)).append(": ").append(leaderWeightText).append("   ").toString();
        } else {
            tickerText = new StringBuffer().append(WeighInScreen.getTitle(WeighInScreen.level)).append(" ").append("")
                    .append(Localizer.getString(204)).append("...  ")
                    .append(Localizer.getString(206)).append(": ").append(leaderWeightText).append("   ")
                    .append(Localizer.getString(207)).append(": ").append(medianWeightText)
                    .append(" ").toString();
        }
        tickerWidth = BaseScreen.smallFont.stringWidth(tickerText);
        if (tickerX < 0) {
            tickerX = Game.screenWidth;
        }
    }

    /**
     * Draws the ticker and, unless paused, moves it one pixel left per paint; it never wraps by
     * itself, only setTicker and updateLeaderTicker move it back.
     */
    private static void paintTicker(Graphics graphics) {
        if (!GameScreen.paused) {
            tickerX--;
        }
        BaseScreen.smallFont.drawString(graphics, tickerText, tickerX, Game.scaleY(2), Game.textAnchor);
    }

    /**
     * Draws the shop and advances its animations in the same pass: background and counter, tabs
     * and balance, the two panel columns sliding by shopMode, the eased pointer, and price,
     * counter and name of the viewed item. Panels, pointer and balance therefore move once per
     * paint.
     */
    private void paintShop(Graphics graphics) {
        if (shopImage != null) {
            // A background shorter than the screen gets a filled area below it and a counter band
            // from 240 to 290 scaled pixels.
            if (shopImage.getHeight() < Game.screenHeight) {
                if (ImageGroup.clipDirty) {
                    graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                    ImageGroup.clipDirty = false;
                }
                graphics.drawImage(shopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(2365965);
                graphics.fillRect(0, shopImage.getHeight(), Game.screenWidth, Game.screenHeight - shopImage.getHeight());
                graphics.setColor(13154700);
                graphics.fillRect(0, Game.scaleY(240), Game.screenWidth, Game.scaleY(50));
                graphics.setColor(8025431);
                graphics.drawRect(-1, Game.scaleY(240), Game.screenWidth + 2, Game.scaleY(50));
                graphics.setColor(7763571);
                int counterBottom = Game.scaleY(240) + Game.scaleY(50);
                graphics.fillRect(0, counterBottom, Game.screenWidth, Game.screenHeight - counterBottom);
            } else {
                graphics.drawImage(shopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The shopkeeper is centred with its bottom on the counter top at scaled 240.
            if (shopkeeperImage != null) {
                graphics.drawImage(shopkeeperImage, Game.screenWidth - shopkeeperImage.getWidth() >> 1,
                        Game.scaleY(240) - shopkeeperImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        int rowY = Game.scaleY(56);
        int panelX = Game.scaleX(8);
        int iconX = 0;
        int iconY = 0;
        int bounce = 0;
        // bounce alternates between 0 and 4 scaled pixels every eight frames for the arrows.
        if ((frameCounter & 8) > 0) {
            bounce = Game.scaleX(4);
        }
        int tabY = Game.scaleY(38);
        BaseScreen.smallFont.drawString(graphics, getShopTabName(0), Game.scaleX(4) << 2,
                tabY - (BaseScreen.smallFont.getHeight() >> 1), Game.textAnchor);
        BaseScreen.smallFont.drawString(graphics, getShopTabName(1),
                Game.screenWidth - (Game.scaleX(4) << 2) - BaseScreen.smallFont.stringWidth(getShopTabName(1)),
                tabY - (BaseScreen.smallFont.getHeight() >> 1), Game.textAnchor);
        // The balance printed is money + spentDisplay, which reaches the real balance as
        // spentDisplay runs down at the end of this method.
        GameScreen.drawCentered(graphics, BaseScreen.smallFont,
                new StringBuffer().append("$").append(money + spentDisplay).toString(),
                tabY + (BaseScreen.smallFont.getHeight() >> 1));
        if (shopState == 6 && popupVisible != 1) {
            MainScreen.leftArrowImage.drawFrame(graphics, 0, Game.scaleX(4) - bounce, tabY - (MainScreen.leftArrowImage.frameHeight(0) >> 1));
            MainScreen.rightArrowImage.drawFrame(graphics, 0,
                    Game.screenWidth - (Game.scaleX(4) + MainScreen.rightArrowImage.frameWidth(0)) + bounce,
                    tabY - (MainScreen.leftArrowImage.frameHeight(0) >> 1));
        }
        // Pointer bob: pulse gains 10 per paint and the offset is 2 + the whole part of 2 ×
        // sin(pulse).
        pulse += 10;
        if (pulse > 255) {
            pulse -= 256;
        }
        int wave = FixedPoint.mul(131072, FixedPoint.sin(pulse < 0 ? -(-pulse << 16) : pulse << 16));
        int cursorBob = 2 + (wave < 0 ? -(-wave >> 16) : wave >> 16);
        // Each row is one category; left panels belong to the buy list and right panels to the
        // owned list.
        for (int row = 0; row < itemIcons.length; row++) {
            if (shopState != 10) {
                if ((panelX = panelLeftX[row]) > -GameScreen.shopPanel.frameWidth(0)) {
                    GameScreen.shopPanel.drawFrame(graphics, 0, panelX, rowY);
                }
                int target;
                if (shopMode == 1) {
                    target = -GameScreen.shopPanel.frameWidth(0);
                } else {
                    target = Game.scaleX(8);
                }
                // Buying slides the left panels in by 2 + 2 × (3 − row) scaled pixels per paint,
                // so row 0 moves fastest at 8 and row 3 at 2, then snaps to the target; selling
                // moves them halfway to off screen per paint, and the arithmetic shift rounds
                // toward minus infinity so they do reach it.
                if (shopMode == 0) {
                    if (panelLeftX[row] < target) {
                        panelLeftX[row] += Game.scaleX(2 + (3 - row << 1));
                    } else {
                        panelLeftX[row] = target;
                    }
                } else if (panelLeftX[row] > target) {
                    panelLeftX[row] += target - panelLeftX[row] >> 1;
                }
                iconX = panelX + (GameScreen.shopPanel.frameWidth(0) >> 1) - (itemIcons[row].frameWidth(0) >> 1);
                iconY = rowY + (GameScreen.shopPanel.frameHeight(0) >> 1) - (itemIcons[row].frameHeight(0) >> 1);
            }
            if (iconX > -itemIcons[row].frameWidth(0)) {
                if (row == category) {
                    itemIcons[row].drawFrame(graphics, itemIndex, iconX, iconY);
                } else {
                    itemIcons[row].drawFrame(graphics, 0, iconX, iconY);
                }
            }
            if (shopState != 6 && row == category && shopMode == 0 && popupVisible != 1) {
                int pointerX = panelX + GameScreen.shopPanel.frameWidth(0);
                int pointerY = rowY + (GameScreen.shopPanel.frameHeight(0) >> 1) - (MainScreen.pointerImage.frameHeight(0) >> 1);
                cursorX += pointerX - cursorX >> 2;
                cursorY += pointerY - cursorY >> 2;
                MainScreen.pointerImage.drawFrame(graphics, 0, cursorX + cursorBob, cursorY);
            }
            if ((panelX = panelRightX[row]) < Game.screenWidth) {
                GameScreen.shopPanel.drawFrame(graphics, 0, panelX, rowY);
            }
            int rightTarget;
            if (shopMode == 0) {
                rightTarget = Game.screenWidth;
            } else {
                rightTarget = Game.screenWidth - (Game.scaleX(8) + GameScreen.shopPanel.frameWidth(0));
            }
            // Right panels in buy mode move out by (1 + remaining distance) >> 1 per paint, since
            // + binds tighter than >>, so the last pixel is still covered; in sell mode they slide
            // left by 1 + scaleX(6) − row per paint and then snap to their slot.
            if (shopMode == 0) {
                if (panelRightX[row] < Game.screenWidth) {
                    panelRightX[row] += 1 + (Game.screenWidth - panelRightX[row]) >> 1;
                }
            } else if (panelRightX[row] > rightTarget) {
                panelRightX[row] -= 1 + (Game.scaleX(6) - row);
            } else {
                panelRightX[row] = rightTarget;
            }
            iconX = panelX + (GameScreen.shopPanel.frameWidth(0) >> 1) - (itemIcons[row].frameWidth(0) >> 1);
            iconY = rowY + (GameScreen.shopPanel.frameHeight(0) >> 1) - (itemIcons[row].frameHeight(0) >> 1);
            if (panelX < Game.screenWidth) {
                // An owned-list row shows an icon only when its category owns something: the
                // viewed item on the selected row, the equipped one on the others, and frame 0 for
                // extras.
                int owned = 1;
                switch (row) {
                    case 0:
                        if (!ownedRods[0] && !ownedRods[1] && !ownedRods[2] && !ownedRods[3] && !ownedRods[4]) {
                            owned = 0;
                        }
                        break;
                    case 1:
                        if (!ownedLines[0] && !ownedLines[1] && !ownedLines[2] && !ownedLines[3] && !ownedLines[4]) {
                            owned = 0;
                        }
                        break;
                    case 2:
                        if (!ownedLures[0] && !ownedLures[1] && !ownedLures[2] && !ownedLures[3] && !ownedLures[4]) {
                            owned = 0;
                        }
                        break;
                    case 3:
                        if (!ownedExtras[0] && !ownedExtras[1] && !ownedExtras[2] && !ownedExtras[3] && !ownedExtras[4]) {
                            owned = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (owned != 0) {
                    if (row == category) {
                        itemIcons[row].drawFrame(graphics, itemIndex, iconX, iconY);
                    } else {
                        switch (row) {
                            case 0:
                                itemIcons[row].drawFrame(graphics, rodLevel, iconX, iconY);
                                break;
                            case 1:
                                itemIcons[row].drawFrame(graphics, lineLevel, iconX, iconY);
                                break;
                            case 2:
                                itemIcons[row].drawFrame(graphics, lureLevel, iconX, iconY);
                                break;
                            case 3:
                                itemIcons[row].drawFrame(graphics, 0, iconX, iconY);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            if (shopState != 6 && row == category && shopMode == 1 && popupVisible != 1) {
                int pointerX = Game.screenWidth - (Game.scaleX(8) + GameScreen.shopPanel.frameWidth(0)) - MainScreen.pointerImage.frameWidth(0);
                int pointerY = rowY + (GameScreen.shopPanel.frameHeight(0) >> 1) - (MainScreen.pointerImage.frameHeight(0) >> 1);
                cursorX += pointerX - cursorX >> 2;
                cursorY += pointerY - cursorY >> 2;
                MainScreen.pointerImage.drawFrame(graphics, 1, cursorX + cursorBob, cursorY);
            }
            rowY += GameScreen.shopPanel.frameHeight(0) + Game.scaleY(2);
        }
        // Item details: price, position counter with arrows either side, and the name.
        if (shopState != 6 && popupVisible != 1) {
            int priceY = Game.scaleY(224);
            GameScreen.drawCentered(graphics, BaseScreen.smallFont,
                    new StringBuffer().append("$").append(prices[category][itemIndex]).toString(), priceY);
            int nameY = Game.scaleY(260);
            int total = getItemCount(category);
            int position = 0;
            // Selling shows the item's place among owned items: with items 0, 2 and 3 owned and
            // itemIndex 2, position is 2 and total 3, giving 2/3.
            if (shopMode == 1) {
                total = 0;
                int found = 0;
                switch (category) {
                    case 0:
                        for (int k = 0; k < ownedRods.length; k++) {
                            if (ownedRods[k]) {
                                if (found == 0) {
                                    position++;
                                }
                                if (k == itemIndex) {
                                    found = 1;
                                }
                                total++;
                            }
                        }
                        break;
                    case 1:
                        for (int k = 0; k < ownedRods.length; k++) {
                            if (ownedLines[k]) {
                                if (found == 0) {
                                    position++;
                                }
                                if (k == itemIndex) {
                                    found = 1;
                                }
                                total++;
                            }
                        }
                        break;
                    case 2:
                        for (int k = 0; k < ownedRods.length; k++) {
                            if (ownedLures[k]) {
                                if (found == 0) {
                                    position++;
                                }
                                if (k == itemIndex) {
                                    found = 1;
                                }
                                total++;
                            }
                        }
                        break;
                    case 3:
                        for (int k = 0; k < ownedRods.length; k++) {
                            if (ownedExtras[k]) {
                                if (found == 0) {
                                    position++;
                                }
                                if (k == itemIndex) {
                                    found = 1;
                                }
                                total++;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // While buying, extras show a total of 4 until their last item is reachable, matching
            // the cursor limit in update.
            if (category == 3 && shopMode == 0) {
                if (WeighInScreen.level < 2) {
                    total = 4;
                } else if (WeighInScreen.day < 3) {
                    total = 4;
                }
            }
            String counter = new StringBuffer().append(itemIndex + 1).append("/").append(total).toString();
            if (shopMode == 1) {
                counter = new StringBuffer().append(position).append("/").append(total).toString();
            }
            BaseScreen.smallFont.drawString(graphics, counter, (Game.screenWidth >> 1) - (BaseScreen.smallFont.stringWidth(counter) >> 1),
                    nameY + BaseScreen.smallFont.getHeight(), Game.textAnchor);
            int arrowY = nameY + BaseScreen.smallFont.getHeight() + (BaseScreen.smallFont.getHeight() >> 1)
                    - (GameScreen.pageArrows.frameHeight(0) >> 1);
            int leftX = (Game.screenWidth >> 1) - BaseScreen.smallFont.stringWidth(counter) - GameScreen.pageArrows.frameWidth(0);
            GameScreen.pageArrows.drawFrame(graphics, 0, leftX - bounce, arrowY);
            int rightX = (Game.screenWidth >> 1) + BaseScreen.smallFont.stringWidth(counter);
            GameScreen.pageArrows.drawFrame(graphics, 1, rightX + bounce, arrowY);
            String name = getItemName(category, itemIndex);
            // While selling the name carries the sale price, the price less its truncated 30
            // percent.
            if (shopMode == 1) {
                name = new StringBuffer().append(getItemName(category, itemIndex)).append(" $")
                        .append(prices[category][itemIndex] - prices[category][itemIndex] * 30 / 100).toString();
            }
            GameScreen.drawCentered(graphics, BaseScreen.smallFont, name, nameY - (BaseScreen.smallFont.getHeight() >> 1));
        }
        // The spent amount runs down by 10 per paint: after spending 88 the printed balance
        // reaches the real one after nine paints.
        if (spentDisplay > 0) {
            spentDisplay -= 10;
            if (spentDisplay < 0) {
                spentDisplay = 0;
            }
        }
    }

    /**
     * Draws the tackle menu. Once the popup has finished growing, icons of the owned categories
     * among rods, lines and lures are centred in a row with arrows either side; the selected
     * category shows the viewed item and the others their equipped one, with markers above and
     * below the selection and the description below the row. frameCounter is advanced here because
     * update returns early while the menu is open.
     */
    private void paintTackleMenu(Graphics graphics) {
        switch (tackleMenuStep) {
            case 0:
                paintPopup(graphics);
                if (popupHeight == popupTargetHeight) {
                    int rowY = popupY + BaseScreen.smallFont.getHeight() + BaseScreen.icons.frameHeight(7) + Game.scaleY(4);
                    int rowWidth = 0;
                    int gap = Game.scaleX(4);
                    // Row width is summed from the owned icons plus gaps before drawing, so the
                    // row can be centred.
                    for (int k = 0; k < itemIcons.length - 1; k++) {
                        if (ownedCategories[k]) {
                            rowWidth += itemIcons[k].frameWidth(0);
                            if (k != 0) {
                                rowWidth += gap;
                            }
                        }
                    }
                    int x = Game.screenWidth - rowWidth >> 1;
                    int arrowBounce = 0;
                    int markerBounce = 0;
                    if ((frameCounter & 8) > 0) {
                        arrowBounce = Game.scaleX(4);
                    }
                    if ((frameCounter & 8) > 0) {
                        markerBounce = Game.scaleX(2);
                    }
                    MainScreen.leftArrowImage.drawFrame(graphics, 1, x - 1 - arrowBounce - MainScreen.leftArrowImage.frameWidth(0),
                            rowY + (itemIcons[0].frameHeight(0) >> 1) - (MainScreen.leftArrowImage.frameHeight(0) >> 1));
                    MainScreen.rightArrowImage.drawFrame(graphics, 1, x + 1 + rowWidth + arrowBounce,
                            rowY + (itemIcons[0].frameHeight(0) >> 1) - (MainScreen.rightArrowImage.frameHeight(0) >> 1));
                    int selectedX = 0;
                    for (int k = 0; k < itemIcons.length - 1; k++) {
                        if (ownedCategories[k]) {
                            if (k == category) {
                                itemIcons[k].drawFrame(graphics, itemIndex, x, rowY);
                                selectedX = x + (itemIcons[k].frameWidth(0) >> 1);
                            } else if (k == 0) {
                                itemIcons[k].drawFrame(graphics, rodLevel, x, rowY);
                            } else if (k == 1) {
                                itemIcons[k].drawFrame(graphics, lineLevel, x, rowY);
                            } else if (k == 2) {
                                itemIcons[k].drawFrame(graphics, lureLevel, x, rowY);
                            }
                            x += itemIcons[k].frameWidth(0) + gap;
                        }
                    }
                    BaseScreen.icons.drawFrame(graphics, 7, selectedX - (BaseScreen.icons.frameWidth(7) >> 1),
                            rowY - 1 - BaseScreen.icons.frameHeight(7) - markerBounce);
                    BaseScreen.icons.drawFrame(graphics, 8, selectedX - (BaseScreen.icons.frameWidth(7) >> 1),
                            rowY + 1 + itemIcons[0].frameHeight(0) + markerBounce);
                    popupText.bounds.y = (short) (rowY + 1 + itemIcons[0].frameHeight(0) + BaseScreen.icons.frameHeight(8)
                            + Game.scaleY(4));
                    popupText.paint(graphics);
                }
                break;
            case 1:
                paintPopup(graphics);
                break;
            default:
                break;
        }
        frameCounter++;
    }

    /**
     * Draws the current state, then one overlay (tackle menu, else popup, else the clock and rank
     * in timed play), then soft-key icons and the cheat note. Map drawing also recomputes
     * currentSpot and fishing drawing recomputes the rod tip, bob and rope, so those values are
     * current only after a paint.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0:
            case 8:
                {
                    Graphics mapGraphics = graphics;
                    GameScene map = this;
                    if (ImageGroup.clipDirty) {
                        mapGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    // The map image is reloaded through the screen when it has been freed.
                    if (map.mapImage == null) {
                        screen.freeImages();
                        screen.loadImages();
                    }
                    mapGraphics.drawImage(map.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    Graphics wakeGraphics = mapGraphics;
                    GameScene wake = map;
                    if (ImageGroup.clipDirty) {
                        wakeGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    // Each wake dot is coloured with a blend factor of life / 10, so it shifts
                    // between the two colours as it dies.
                    for (int i = 0; i < wake.wakeX.length; i++) {
                        if (wake.wakeLife[i] > 0) {
                            int fade;
                            wakeGraphics.setColor(ColorUtil.blend(fade = FixedPoint.div(wake.wakeLife[i] < 0 ? -(-wake.wakeLife[i] << 16)
                                    : wake.wakeLife[i] << 16, 655360), 1059367, 4175300));
                            wakeGraphics.fillRect(wake.wakeX[i], wake.wakeY[i], 1, 1);
                        }
                    }
                    if (!GameScreen.paused) {
                        map.pulse += 2;
                        if (map.pulse > 255) {
                            map.pulse -= 256;
                        }
                    }
                    // Boat is centred on its scaled map position and bobs by sin(pulse) pixels;
                    // the sum is formed in 16.16 and then truncated.
                    int boatScreenX = Game.scaleX(boatX < 0 ? -(-boatX >> 16) : boatX >> 16) - (GameScreen.boatSprite.frameWidth(0) >> 1);
                    int boatScreenY = Game.scaleY(boatY < 0 ? -(-boatY >> 16) : boatY >> 16) - (GameScreen.boatSprite.frameHeight(0) >> 1);
                    int bob;
                    int drawY = (bob = FixedPoint.mul(FixedPoint.parse("1"),
                            FixedPoint.sin(map.pulse < 0 ? -(-map.pulse << 16) : map.pulse << 16)))
                            + (boatScreenY < 0 ? -(-boatScreenY << 16) : boatScreenY << 16) < 0
                            ? -(-(bob + (boatScreenY < 0 ? -(-boatScreenY << 16) : boatScreenY << 16)) >> 16)
                            : bob + (boatScreenY < 0 ? -(-boatScreenY << 16) : boatScreenY << 16) >> 16;
                    Graphics spotGraphics = mapGraphics;
                    GameScene spots = map;
                    // currentSpot is refreshed here each paint, while update calls getNearbySpot
                    // itself.
                    currentSpot = map.getNearbySpot();
                    if (ImageGroup.clipDirty) {
                        spotGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    spotGraphics.setColor(2719628);
                    // Other spots get a ring of radius 2 + the whole part of 2 × sin(pulse); the
                    // finder marker uses 1 + the same wave.
                    int ringWave = FixedPoint.mul(131072,
                            FixedPoint.sin(spots.pulse < 0 ? -(-spots.pulse << 16) : spots.pulse << 16));
                    int ringRadius = 2 + (ringWave < 0 ? -(-ringWave >> 16) : ringWave >> 16);
                    int finderWave = FixedPoint.mul(131072,
                            FixedPoint.sin(spots.pulse < 0 ? -(-spots.pulse << 16) : spots.pulse << 16));
                    int finderRadius = 1 + (finderWave < 0 ? -(-finderWave >> 16) : finderWave >> 16);
                    for (int k = 0; k < spots.spotX.length; k++) {
                        int spotScreenX = Game.scaleX(spots.spotX[k]);
                        int spotScreenY = Game.scaleY(spots.spotY[k]);
                        spotGraphics.setColor(16711680);
                        spotGraphics.fillRect(spotScreenX - 1, spotScreenY - 1, 3, 3);
                        if (k != currentSpot) {
                            spotGraphics.drawArc(spotScreenX - ringRadius, spotScreenY - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
                        }
                        // The finder marker shows beside the legend spot only with ownedExtras[4]
                        // and before the special fish is caught.
                        if (ownedExtras[4] && !EnemyManager.specialCaught && k == legendSpot) {
                            finderX = spotScreenX + Game.scaleX(10);
                            finderY = spotScreenY + Game.scaleX(10);
                            spotGraphics.setColor(12216789);
                            spotGraphics.fillRect(finderX, finderY, 1, 1);
                            spotGraphics.setColor(10676466);
                            spotGraphics.drawArc(finderX - finderRadius, finderY - finderRadius, finderRadius << 1, finderRadius << 1, 0, 360);
                        }
                    }
                    if (!GameScreen.paused) {
                        spots.pulse += 10;
                        if (spots.pulse > 255) {
                            spots.pulse -= 256;
                        }
                    }
                    // The current spot gets a larger ring of radius 4 + the whole part of 3 ×
                    // sin(pulse).
                    if (currentSpot != 4) {
                        int spotScreenX = Game.scaleX(spots.spotX[currentSpot]);
                        int spotScreenY = Game.scaleY(spots.spotY[currentSpot]);
                        int glowWave = FixedPoint.mul(196608,
                                FixedPoint.sin(spots.pulse < 0 ? -(-spots.pulse << 16) : spots.pulse << 16));
                        int glowRadius = 4 + (glowWave < 0 ? -(-glowWave >> 16) : glowWave >> 16);
                        spotGraphics.setColor(65280);
                        spotGraphics.drawArc(spotScreenX - glowRadius, spotScreenY - glowRadius, glowRadius << 1, glowRadius << 1, 0, 360);
                    }
                    GameScreen.boatSprite.drawFrame(mapGraphics, map.boatFrame, boatScreenX, drawY);
                    // The boat hint ring shows while the boat is within 50 pixels of its start at
                    // 116, 240 on either axis; the test uses or, so being near on one axis is
                    // enough.
                    if (showBoatHint && state != 8) {
                        int distX = Math.abs((boatX < 0 ? -(-boatX >> 16) : boatX >> 16) - 116);
                        int distY = Math.abs((boatY < 0 ? -(-boatY >> 16) : boatY >> 16) - 240);
                        if (distX <= 50 || distY <= 50) {
                            int hintWave = FixedPoint.mul(GameScreen.boatSprite.frameWidth(0) >> 1 < 0
                                    ? -(-(GameScreen.boatSprite.frameWidth(0) >> 1) << 16)
                                    : GameScreen.boatSprite.frameWidth(0) >> 1 << 16,
                                    FixedPoint.sin(map.pulse < 0 ? -(-map.pulse << 16) : map.pulse << 16));
                            int hintRadius = GameScreen.boatSprite.frameWidth(0) + (hintWave < 0 ? -(-hintWave >> 16) : hintWave >> 16);
                            int centerX = boatScreenX + (GameScreen.boatSprite.frameWidth(0) >> 1);
                            int centerY = drawY + (GameScreen.boatSprite.frameHeight(0) >> 1);
                            mapGraphics.setColor(1681151);
                            mapGraphics.drawArc(centerX - hintRadius, centerY - hintRadius, hintRadius << 1, hintRadius << 1, 0, 360);
                        }
                    }
                    // The spot name, strings 71 to 74, is drawn near the bottom.
                    if (currentSpot != 4) {
                        int labelY = Game.screenHeight - (BaseScreen.smallFont.getHeight() + Game.scaleY(8));
                        TextFont font = BaseScreen.font;
                        int spot;
                        String spotName;
                        switch (spot = currentSpot) {
                            case 0:
                                spotName = new StringBuffer().append("").append(Localizer.getString(71)).append("").toString();
                                break;
                            case 1:
                                spotName = new StringBuffer().append("").append(Localizer.getString(72)).append("").toString();
                                break;
                            case 2:
                                spotName = new StringBuffer().append("").append(Localizer.getString(73)).append("").toString();
                                break;
                            case 3:
                                spotName = new StringBuffer().append("").append(Localizer.getString(74)).append("").toString();
                                break;
                            case 4:
                                spotName = new StringBuffer().append("").append(Localizer.getString(75)).append("").toString();
                                break;
                            default:
                                spotName = "";
                                break;
                        }
                        GameScreen.drawCentered(mapGraphics, font, spotName, labelY);
                    }
                    paintTicker(graphics);
                    if (state == 8) {}
                    break;
                }
            // Fishing view: background, fish, effects, rod tip, line, boat front, rod, reel and
            // hints in that order.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                {
                    Graphics sceneGraphics = graphics;
                    GameScene scene = this;
                    screen.paintBackground(sceneGraphics);
                    Graphics fishGraphics = sceneGraphics;
                    scene.enemyManager.render(fishGraphics);
                    // Water bob of up to 10 scaled pixels from screen.waterPhase, stored in
                    // bobOffset and applied to the rod and the boat front.
                    int bobAmplitude = Game.scaleY(10);
                    int bob = FixedPoint.mul(FixedPoint.sin(screen.waterPhase), bobAmplitude < 0 ? -(-bobAmplitude << 16) : bobAmplitude << 16)
                            < 0
                            ? -(-FixedPoint.mul(FixedPoint.sin(screen.waterPhase),
                            bobAmplitude < 0 ? -(-bobAmplitude << 16) : bobAmplitude << 16) >> 16)
                            : FixedPoint.mul(FixedPoint.sin(screen.waterPhase), bobAmplitude < 0 ? -(-bobAmplitude << 16) : bobAmplitude << 16)
                            >> 16;
                    scene.bobOffset = bob;
                    Graphics effectGraphics = sceneGraphics;
                    ImageGroup sprite = null;
                    // Types 4 and 5 are re-placed on the projected lure every paint; the other
                    // effects keep the position set at spawn.
                    for (int k = 0; k < effectActive.length; k++) {
                        if (effectActive[k] != 0) {
                            switch (effectType[k]) {
                                case 0:
                                    sprite = GameScreen.splashSprite;
                                    break;
                                case 1:
                                    sprite = GameScreen.dropSprite;
                                    break;
                                case 2:
                                    sprite = GameScreen.splashLeftSprite;
                                    break;
                                case 3:
                                    sprite = GameScreen.splashRightSprite;
                                    break;
                                case 4:
                                    {
                                        sprite = GameScreen.bobberSprite;
                                        Transform3D.projectPoint(projected, lurePos);
                                        effectX[k] = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                                        effectY[k] = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;
                                        if (sprite != null) {
                                            effectX[k] -= sprite.frameWidth(0) >> 1;
                                            effectY[k] -= sprite.frameHeight(0);
                                        }
                                        // The lure effect is hidden while its timer is 10 or less,
                                        // and its line offset is zeroed then; while the timer
                                        // reads exactly 10 a drop effect is spawned at its spot.
                                        if (effectTimer[k] <= 10) {
                                            sprite = null;
                                            if (effectTimer[k] == 10) {
                                                effectX[k] += GameScreen.dropSprite.frameWidth(0) >> 1;
                                                spawnParticle(1, effectX[k], effectY[k]);
                                            }
                                            lineOffsetX = 0;
                                            lineOffsetY = 0;
                                        }
                                        break;
                                    }
                                case 5:
                                    {
                                        sprite = caughtSprite;
                                        Transform3D.projectPoint(projected, lurePos);
                                        effectX[k] = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                                        effectY[k] = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;
                                        if (sprite != null) {
                                            effectX[k] -= sprite.frameWidth(0) >> 1;
                                        }
                                        break;
                                    }
                                // Ripples pick their sprite from their timer value 0, 1 or 2.
                                case 6:
                                    switch (effectTimer[k]) {
                                        case 0:
                                            sprite = GameScreen.rippleSmall;
                                            break;
                                        case 1:
                                            sprite = GameScreen.rippleMedium;
                                            break;
                                        case 2:
                                            sprite = GameScreen.rippleLarge;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (sprite != null) {
                                sprite.drawFrame(effectGraphics, effectFrame[k], effectX[k], effectY[k]);
                            }
                        }
                    }
                    if (ImageGroup.clipDirty) {
                        sceneGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    // First rod pass only finds the tip: from the projected aim point each segment
                    // steps by sin(angle) × length in y and the 64-shifted sine in z, the angle
                    // growing by rodAngleStep per segment. Segment length is 5.0 + (rodLevel +
                    // 1)/5 × 2.0, so 5.4 at level 0 and 7.0 at level 4. The tip is needed before
                    // the line; the rod is drawn later over the boat front.
                    GameScene rod = scene;
                    int[] point = {aimPos[0], aimPos[1], aimPos[2]};
                    Transform3D.projectPoint(projected, point);
                    int tipX = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                    int tipY = (projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16) + rod.bobOffset;
                    int angle = GameScene.rodAngle;
                    int segmentLength = 327680 + FixedPoint.mul(FixedPoint.div(rodLevel + 1 < 0 ? -(-(rodLevel + 1) << 16)
                            : rodLevel + 1 << 16, 327680), 131072);
                    for (int s = 0; s < rod.rodSegments; s++) {
                        int dy = FixedPoint.mul(FixedPoint.sin(angle), segmentLength);
                        int dz = FixedPoint.mul(FixedPoint.sin(angle + 4194304), segmentLength);
                        point[1] -= dy;
                        point[2] -= dz;
                        Transform3D.projectPoint(projected, point);
                        int nextX = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                        int nextY = (projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16) + rod.bobOffset;
                        tipX = nextX;
                        tipY = nextY;
                        angle += rod.rodAngleStep;
                    }
                    rod.rodTipX = tipX;
                    rod.rodTipY = tipY;
                    Graphics lineGraphics = sceneGraphics;
                    GameScene line = scene;
                    if (ImageGroup.clipDirty) {
                        lineGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    // The line appears once the back-swing is over: a straight line from tip to
                    // lure with a fish on, otherwise a rope of lineSegments points.
                    if (line.castPhase > 2) {
                        Transform3D.projectPoint(projected, lurePos);
                        int lureX = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                        int lureY = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;
                        if (EnemyManager.hooked) {
                            lineGraphics.setColor(9613474);
                            lineGraphics.drawLine(line.rodTipX, line.rodTipY, lureX, lureY);
                        } else {
                            // On first use the points are laid out from y 50 rising by 10, 9, 8
                            // pixels and so on, 5 pixels apart leftward from near the right edge,
                            // as the rope's starting shape.
                            if (line.lineInit) {
                                line.lineInit = false;
                                lureY = 50;
                                int step = -10;
                                for (int s = 0; s < lineSegments; s++) {
                                    lineX[s] = Game.screenWidth - 10 - (s << 2) - s;
                                    lineY[s] = lureY;
                                    lineSag[s] = 0;
                                    lureY += step;
                                    step++;
                                }
                            }
                            // Point 0 is pinned to the rod tip and the last point to the lure plus
                            // the frame offset unless the line is loose; with a fish on the rest
                            // length shrinks by one per frame down to 1.
                            lineX[0] = line.rodTipX;
                            lineY[0] = line.rodTipY;
                            if (!GameScreen.paused) {
                                if (!line.lineLoose) {
                                    lineX[lineSegments - 1] = lureX + lineOffsetX;
                                    lineY[lineSegments - 1] = lureY + lineOffsetY;
                                }
                                if (EnemyManager.hooked && lineSegmentLength > 1) {
                                    lineSegmentLength--;
                                }
                                // Sag each segment, then pull it back toward its neighbour when stretched.
                                for (int s = 0; s < lineSegments; s++) {
                                    // Each point falls by its sag, which grows by 1 per frame;
                                    // below y 200 or once the sag passes the rest length half of
                                    // it is taken back, and sag above twice the length loses one
                                    // length, bounding how fast a point can drop.
                                    if (s > 0) {
                                        lineY[s] += lineSag[s];
                                        lineSag[s]++;
                                        if (lineY[s] > 200 || lineSag[s] > lineSegmentLength) {
                                            lineY[s] -= lineSag[s] >> 1;
                                        }
                                        if (lineSag[s] > lineSegmentLength << 1) {
                                            lineSag[s] -= lineSegmentLength;
                                        }
                                        // Distance to the previous point in 16.16; only a
                                        // stretched segment is corrected, never a short one.
                                        int dx = lineX[s] - lineX[s - 1];
                                        int dy = lineY[s] - lineY[s - 1];
                                        int distSq = dx * dx + dy * dy;
                                        int fixedDx = dx < 0 ? -(-dx << 16) : dx << 16;
                                        int fixedDy = dy < 0 ? -(-dy << 16) : dy << 16;
                                        int fixedDistSq;
                                        int dist;
                                        if (((dist = FixedPoint.sqrt(fixedDistSq = distSq < 0 ? -(-distSq << 16) : distSq << 16))
                                                < 0 ? -(-dist >> 16) : dist >> 16) > lineSegmentLength) {
                                            // stretch is the excess over rest length as a fraction
                                            // of the distance, and each moved end shifts by dx, dy
                                            // × stiffness × stretch. With dx 10, dy 0 and length
                                            // 6, stretch is 0.4, so at 0.6 the point moves back 2
                                            // pixels (2.4 truncated) and the previous one moves 2
                                            // forward, leaving 6.
                                            int stretch = FixedPoint.div((dist < 0 ? -(-dist >> 16) : dist >> 16) - lineSegmentLength
                                                    < 0 ? -(-((dist < 0 ? -(-dist >> 16) : dist >> 16) - lineSegmentLength) << 16)
                                                    : (dist < 0 ? -(-dist >> 16) : dist >> 16) - lineSegmentLength << 16, dist);
                                            int stiffness = FixedPoint.parse("0.6");
                                            if (EnemyManager.hooked || lineActive) {
                                                stiffness = FixedPoint.parse("0.8");
                                            }
                                            // A pinned line moves both ends of the segment, except
                                            // the pinned last point and point 0, which the s > 1
                                            // test keeps at the rod tip; a loose line moves only
                                            // the point itself, at 0.5.
                                            if (!line.lineLoose) {
                                                if (s != lineSegments - 1) {
                                                    lineX[s] -= FixedPoint.mul(FixedPoint.mul(fixedDx, stiffness),
                                                            stretch) < 0
                                                            ? -(-FixedPoint.mul(FixedPoint.mul(fixedDx,
                                                            stiffness), stretch) >> 16)
                                                            : FixedPoint.mul(FixedPoint.mul(fixedDx, stiffness),
                                                            stretch) >> 16;
                                                    lineY[s] -= FixedPoint.mul(FixedPoint.mul(fixedDy, stiffness),
                                                            stretch) < 0
                                                            ? -(-FixedPoint.mul(FixedPoint.mul(fixedDy,
                                                            stiffness), stretch) >> 16)
                                                            : FixedPoint.mul(FixedPoint.mul(fixedDy, stiffness),
                                                            stretch) >> 16;
                                                }
                                                if (s > 1) {
                                                    lineX[s - 1] += FixedPoint.mul(FixedPoint.mul(fixedDx,
                                                            stiffness), stretch) < 0
                                                            ? -(-FixedPoint.mul(FixedPoint.mul(fixedDx,
                                                            stiffness), stretch) >> 16)
                                                            : FixedPoint.mul(FixedPoint.mul(fixedDx, stiffness),
                                                            stretch) >> 16;
                                                    lineY[s - 1] += FixedPoint.mul(FixedPoint.mul(fixedDy,
                                                            stiffness), stretch) < 0
                                                            ? -(-FixedPoint.mul(FixedPoint.mul(fixedDy,
                                                            stiffness), stretch) >> 16)
                                                            : FixedPoint.mul(FixedPoint.mul(fixedDy, stiffness),
                                                            stretch) >> 16;
                                                }
                                            } else {
                                                int looseStiffness = FixedPoint.parse("0.5");
                                                lineX[s] -= FixedPoint.mul(FixedPoint.mul(fixedDx, looseStiffness),
                                                        stretch) < 0
                                                        ? -(-FixedPoint.mul(FixedPoint.mul(fixedDx, looseStiffness),
                                                        stretch) >> 16)
                                                        : FixedPoint.mul(FixedPoint.mul(fixedDx, looseStiffness),
                                                        stretch) >> 16;
                                                lineY[s] -= FixedPoint.mul(FixedPoint.mul(fixedDy, looseStiffness),
                                                        stretch) < 0
                                                        ? -(-FixedPoint.mul(FixedPoint.mul(fixedDy, looseStiffness),
                                                        stretch) >> 16)
                                                        : FixedPoint.mul(FixedPoint.mul(fixedDy, looseStiffness),
                                                        stretch) >> 16;
                                            }
                                        }
                                    }
                                }
                            }
                            // Segments shade between two colours by s / lineSegments.
                            for (int s = 0; s < lineSegments - 1; s++) {
                                int shade;
                                lineGraphics.setColor(ColorUtil.blend(shade = FixedPoint.div(s < 0 ? -(-s << 16) : s << 16,
                                        lineSegments < 0 ? -(-lineSegments << 16) : lineSegments << 16), 9613474, 3953483));
                                lineGraphics.drawLine(lineX[s], lineY[s], lineX[s + 1], lineY[s + 1]);
                            }
                            lineGraphics.setColor(16777215);
                            // The line end blinks between 2 and 1 pixel wide every eight frames.
                            if ((line.frameCounter & 8) > 0) {
                                lineGraphics.fillRect(lineX[lineX.length - 1], lineY[lineX.length - 1], 2, 1);
                            } else {
                                lineGraphics.fillRect(lineX[lineX.length - 1], lineY[lineX.length - 1], 1, 1);
                            }
                        }
                    }
                    // Boat front is drawn at the bottom, shifted down by the bob amplitude plus
                    // the current bob, or two plain bands stand in when no image is loaded.
                    if (GameScreen.boatFrontImage != null) {
                        sceneGraphics.drawImage(GameScreen.boatFrontImage, 0, bobAmplitude + (Game.screenHeight - GameScreen.boatFrontImage.getHeight()) + bob, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (ImageGroup.clipDirty) {
                            sceneGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                            ImageGroup.clipDirty = false;
                        }
                        sceneGraphics.setColor(11842997);
                        int dockHeight = Game.scaleY(48);
                        int dockTop = bobAmplitude + (Game.screenHeight - dockHeight) + bob;
                        sceneGraphics.fillRect(0, dockTop, Game.screenWidth, Game.screenHeight - dockTop);
                        sceneGraphics.setColor(15132647);
                        sceneGraphics.fillRect(0, dockTop + 4, Game.screenWidth, Game.screenHeight - dockTop);
                    }
                    // Second rod pass draws it with the same geometry: a 2-pixel joint at each
                    // point, a five-line first section in the rod level's colour, three-line
                    // middle sections and a last section narrowing to the tip.
                    Graphics rodGraphics = sceneGraphics;
                    GameScene rodScene = scene;
                    if (ImageGroup.clipDirty) {
                        rodGraphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                        ImageGroup.clipDirty = false;
                    }
                    int[] rodPoint = {aimPos[0], aimPos[1], aimPos[2]};
                    Transform3D.projectPoint(projected, rodPoint);
                    int fromX = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                    int fromY = (projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16) + rodScene.bobOffset;
                    int rodStepAngle = GameScene.rodAngle;
                    int rodSegmentLength = 327680 + FixedPoint.mul(FixedPoint.div(rodLevel + 1 < 0 ? -(-(rodLevel + 1) << 16)
                            : rodLevel + 1 << 16, 327680), 131072);
                    for (int s = 0; s < rodScene.rodSegments; s++) {
                        int dy = FixedPoint.mul(FixedPoint.sin(rodStepAngle), rodSegmentLength);
                        int dz = FixedPoint.mul(FixedPoint.sin(rodStepAngle + 4194304), rodSegmentLength);
                        rodPoint[1] -= dy;
                        rodPoint[2] -= dz;
                        Transform3D.projectPoint(projected, rodPoint);
                        rodGraphics.setColor(3880972);
                        int toX = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                        int toY = (projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16) + rodScene.bobOffset;
                        rodGraphics.setColor(12497584);
                        rodGraphics.fillRect(fromX, fromY, 2, 2);
                        if (s < rodScene.rodSegments - 1) {
                            if (s == 0) {
                                rodGraphics.setColor(rodColors[rodLevel]);
                                rodGraphics.drawLine(fromX - 2, fromY, toX - 2, toY);
                                rodGraphics.setColor(rodColors[rodLevel]);
                                rodGraphics.drawLine(fromX - 1, fromY, toX - 1, toY);
                                rodGraphics.setColor(16774646);
                                rodGraphics.drawLine(fromX, fromY, toX, toY);
                                rodGraphics.setColor(rodColors[rodLevel]);
                                rodGraphics.drawLine(fromX + 1, fromY, toX + 1, toY);
                                rodGraphics.setColor(rodColors[rodLevel]);
                                rodGraphics.drawLine(fromX + 2, fromY, toX + 2, toY);
                            } else {
                                rodGraphics.setColor(9867408);
                                rodGraphics.drawLine(fromX - 1, fromY, toX - 1, toY);
                                rodGraphics.setColor(16447222);
                                rodGraphics.drawLine(fromX, fromY, toX, toY);
                                rodGraphics.setColor(9867408);
                                rodGraphics.drawLine(fromX + 1, fromY, toX + 1, toY);
                            }
                        } else {
                            rodGraphics.setColor(9867408);
                            rodGraphics.drawLine(fromX - 1, fromY, toX, toY);
                            rodGraphics.setColor(16447222);
                            rodGraphics.drawLine(fromX, fromY, toX, toY);
                            rodGraphics.setColor(9867408);
                            rodGraphics.drawLine(fromX + 1, fromY, toX, toY);
                        }
                        fromX = toX;
                        fromY = toY;
                        rodStepAngle += rodScene.rodAngleStep;
                    }
                    // Tip stored again from the drawn rod.
                    rodScene.rodTipX = fromX;
                    rodScene.rodTipY = fromY;
                    // The reel sprite steps one frame per paint only while reelTurning, wrapping
                    // after its last frame.
                    if (reelTurning && ++rodScene.reelFrame > GameScreen.reelSprite.frameCount - 1) {
                        rodScene.reelFrame = 0;
                    }
                    GameScreen.reelSprite.drawFrame(rodGraphics, rodScene.reelFrame, Game.screenWidth - (GameScreen.reelSprite.frameWidth(0) + Game.scaleX(2)),
                            Game.screenHeight - (GameScreen.reelSprite.frameHeight(0) + BaseScreen.icons.frameHeight(1) + 2));
                    // Hints in priority order: cast help before launch, retrieve and result
                    // messages, bite prompt, tension warning above 80.0, then the strong-fish note
                    // for a gauge over 50; the timed message shows while EnemyManager.messageTimer
                    // is positive and costs it 64 per paint.
                    if (state != 3) {
                        Graphics hintGraphics = sceneGraphics;
                        GameScene hints = scene;
                        int messageY;
                        int nextY = messageY = (Game.screenHeight >> 1) + BaseScreen.smallFont.getHeight() + Game.scaleY(8);
                        int footerY = Game.screenHeight - (BaseScreen.smallFont.getHeight() + (BaseScreen.smallFont.getHeight() >> 1));
                        if (state == 1 && hints.castPhase != 4) {
                            castHelpText.bounds.y = (short) messageY;
                            castHelpText.paint(hintGraphics);
                            if (GameScreen.showHints) {
                                GameScreen.drawCentered(hintGraphics, BaseScreen.smallFont,
                                        new StringBuffer().append("").append(Localizer.getString(80)).append("").toString(), footerY);
                            }
                        } else if (state == 4) {
                            GameScreen.drawCentered(hintGraphics, BaseScreen.font,
                                    new StringBuffer().append("").append(Localizer.getString(86)).append("").toString(), messageY);
                            if (GameScreen.showHints) {
                                GameScreen.drawCentered(hintGraphics, BaseScreen.smallFont,
                                        new StringBuffer().append("").append(Localizer.getString(80)).append("").toString(), footerY);
                            }
                        } else if (state == 5) {
                            resultText.bounds.y = (short) messageY;
                            resultText.paint(hintGraphics);
                            if (GameScreen.showHints) {
                                GameScreen.drawCentered(hintGraphics, BaseScreen.smallFont,
                                        new StringBuffer().append("").append(Localizer.getString(80)).append("").toString(), footerY);
                            }
                        } else if (EnemyManager.biting && !EnemyManager.hooked) {
                            GameScreen.drawCentered(hintGraphics, BaseScreen.font,
                                    new StringBuffer().append("").append(Localizer.getString(89)).append("").toString(), messageY);
                            int detailY = nextY + BaseScreen.font.getHeight();
                            if (GameScreen.showHints) {
                                GameScreen.drawCentered(hintGraphics, BaseScreen.smallFont,
                                        new StringBuffer().append("").append(Localizer.getString(81)).append("").toString(), detailY);
                                GameScreen.drawCentered(hintGraphics, BaseScreen.smallFont,
                                        new StringBuffer().append("").append(Localizer.getString(82)).append("").toString(),
                                        detailY + BaseScreen.smallFont.getHeight());
                            }
                        } else if (EnemyManager.hooked && lineTension > 5242880) {
                            GameScreen.drawCentered(hintGraphics, BaseScreen.font,
                                    new StringBuffer().append("").append(Localizer.getString(88)).append("").toString(), messageY);
                            int detailY = nextY + BaseScreen.font.getHeight();
                            if (GameScreen.showHints) {
                                tensionHelpText.bounds.y = (short) detailY;
                                tensionHelpText.paint(hintGraphics);
                            }
                        } else if (EnemyManager.hooked && EnemyManager.gauge > 50 && GameScreen.showHints) {
                            strongFishText.bounds.y = (short) nextY;
                            strongFishText.paint(hintGraphics);
                        }
                        if (EnemyManager.messageTimer > 0) {
                            EnemyManager.messageTimer -= 64;
                            int timerY = footerY - (BaseScreen.font.getHeight() + (BaseScreen.font.getHeight() >> 1));
                            GameScreen.drawCentered(hintGraphics, BaseScreen.font,
                                    new StringBuffer().append("").append(Localizer.getString(92)).append("").toString(), timerY);
                        }
                    }
                    paintTicker(graphics);
                    break;
                }
            case 6:
                GameScreen.smallFishSprite.drawFrame(graphics, 0, testX, testY);
                break;
            case 7:
                paintShop(graphics);
                break;
            default:
                break;
        }
        // Only one overlay: the tackle menu wins over a popup, which wins over the clock.
        if (tackleMenuOpen) {
            paintTackleMenu(graphics);
        } else if (popupVisible == 1) {
            paintPopup(graphics);
        } else if (timedMode == 1 && state != 7 && state != 8) {
            Graphics hudGraphics = graphics;
            StringBuffer buffer = new StringBuffer("");
            int remaining;
            // Time left printed as minutes:seconds with seconds padded to two digits, so 125
            // seconds left prints 2:05.
            int seconds = (remaining = WeighInScreen.getTimeLimit() - elapsedSeconds) % 60;
            int minutes = remaining / 60;
            buffer.append(new StringBuffer().append(minutes).append(":").toString());
            if (seconds < 10) {
                buffer.append(new StringBuffer().append("0").append(seconds).toString());
            } else {
                buffer.append(seconds);
            }
            short fontHeight;
            int rowCenter = (fontHeight = BaseScreen.smallFont.getHeight()) + (FixedPoint.max(GameScreen.clockIcon.frameHeight(0), fontHeight) >> 1);
            GameScreen.clockIcon.drawFrame(hudGraphics, 0, 2, rowCenter - (GameScreen.clockIcon.frameHeight(0) >> 1));
            BaseScreen.smallFont.drawString(hudGraphics, new StringBuffer().append("").append((Object) buffer).toString(),
                    2 + GameScreen.clockIcon.frameWidth(0) + 1, rowCenter - (fontHeight >> 1), Game.textAnchor);
            // Rank shows unless paused, when hints are on or the player is in the top half of the
            // day's slots; on day 3 the place prints as ?.
            if (competitorCatches != null && !GameScreen.paused
                    && (GameScreen.showHints || rank <= WeighInScreen.slotCounts[WeighInScreen.day] >> 1)) {
                String rankText = new StringBuffer().append("").append(Localizer.getString(91)).append(": ")
                        .append(WeighInScreen.day != 3 ? new StringBuffer().append("").append(rank).toString() : "?").append("/")
                        .append(WeighInScreen.slotCounts[WeighInScreen.day]).toString();
                BaseScreen.smallFont.drawString(hudGraphics, rankText, Game.screenWidth - BaseScreen.smallFont.stringWidth(rankText) - 2,
                        rowCenter - (fontHeight >> 1), Game.textAnchor);
            }
        }
        // Soft-key icons: frame 4 bottom left in play states and frame 5 bottom right unless on
        // the map or with a fish on.
        if (state <= 6) {
            BaseScreen.icons.drawFrame(graphics, 4, Game.scaleX(2), Game.screenHeight - (BaseScreen.icons.frameHeight(4) + Game.scaleY(2)));
            if (!EnemyManager.hooked && state != 0) {
                BaseScreen.icons.drawFrame(graphics, 5, Game.screenWidth - (Game.scaleX(2) + BaseScreen.icons.frameWidth(5)),
                        Game.screenHeight - (BaseScreen.icons.frameHeight(4) + Game.scaleY(2)));
            }
        }
        // In the shop the right icon hides behind a popup whose soft-key bits lack 4, and the left
        // one behind any popup.
        if (state == 7) {
            int showRight = 0;
            if (popupVisible != 1 || (popupSoftkeys & 4) > 0) {
                showRight = 1;
            }
            if (showRight != 0) {
                BaseScreen.icons.drawFrame(graphics, 1, Game.screenWidth - (BaseScreen.icons.frameWidth(1) + Game.scaleX(2)),
                        Game.screenHeight - (BaseScreen.icons.frameHeight(1) + Game.scaleY(2)));
            }
            if (popupVisible != 1) {
                BaseScreen.icons.drawFrame(graphics, 0, Game.scaleX(2), Game.screenHeight - (BaseScreen.icons.frameHeight(1) + Game.scaleY(2)));
            }
        }
        if (MainScreen.cheatEntered) {
            GameScreen.drawCentered(graphics, BaseScreen.smallFont, "0 CHEAT ON!", Game.screenHeight - BaseScreen.smallFont.getHeight());
        }
    }

    /**
     * Closes a finished tournament: saves progress for the current level, opens and moves to the
     * next level (0 to 1, 1 to 2, level 2 stays), saves again with the new level + 10, and stores
     * settings.
     */
    public static void completeTournament() {
        inTournament = false;
        GameApp.saveProgress(WeighInScreen.level);
        switch (WeighInScreen.level) {
            case 0:
                unlocked[1] = true;
                WeighInScreen.level = 1;
                break;
            case 1:
                unlocked[2] = true;
                WeighInScreen.level = 2;
                break;
            default:
                break;
        }
        GameApp.saveProgress(WeighInScreen.level + 10);
        GameApp.saveSettings();
    }

    /**
     * One of seven greetings, strings 175 to 181, picked at random.
     */
    private static String getShopGreeting() {
        int pick;
        switch (pick = randRange(0, 6)) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(175)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(176)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(177)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(178)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(179)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(180)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(181)).append("").toString();
            default:
                return "";
        }
    }

    /**
     * Enters the shop: state 7, cursor on the first item, images reloaded, keys cleared and every
     * panel parked off screen so paintShop slides them in. A greeting popup opens in shopState 5,
     * or in 10 on days 0 and 1 of level 0, which then lands on the tab row.
     */
    public final void openShop() {
        Application.collectGarbage();
        state = 7;
        shopState = 0;
        category = 0;
        itemIndex = 0;
        spentDisplay = 0;
        screen.freeImages();
        screen.loadImages();
        Game.clearKeys();
        for (int i = 0; i < panelLeftX.length; i++) {
            panelLeftX[i] = -GameScreen.shopPanel.frameWidth(0);
            panelRightX[i] = Game.screenWidth;
        }
        shopState = 5;
        String greeting = "";
        // Level 0 uses fixed text 160 on days 0 and 1 and 161 on day 2, a random greeting on day 3
        // and nothing later; level 1 is random on days 0 to 3; level 2 shows texts 162 and 163 on
        // days 2 and 3 while ownedExtras[4] is not owned.
        greetingSwitch: switch (WeighInScreen.level) {
            case 0:
                switch (WeighInScreen.day) {
                    case 0:
                    case 1:
                        shopState = 10;
                        greeting = new StringBuffer().append("").append(Localizer.getString(160)).append("").toString();
                        break greetingSwitch;
                    case 2:
                        {
                            greeting = new StringBuffer().append("").append(Localizer.getString(161)).append("").toString();
                            break greetingSwitch;
                        }
                    case 3:
                        break;
                    default:
                        break greetingSwitch;
                }
                greeting = getShopGreeting();
                break;
            case 1:
                switch (WeighInScreen.day) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        greeting = getShopGreeting();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (WeighInScreen.day) {
                    case 0:
                    case 1:
                        greeting = getShopGreeting();
                        break;
                    case 2:
                        if (!ownedExtras[4]) {
                            greeting = new StringBuffer().append("").append(Localizer.getString(162)).append("").toString();
                            break;
                        }
                        greeting = getShopGreeting();
                        break;
                    case 3:
                        if (!ownedExtras[4]) {
                            greeting = new StringBuffer().append("").append(Localizer.getString(163)).append("").toString();
                            break;
                        }
                        greeting = getShopGreeting();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The greeting popup sits at an unscaled y of 2, and the shopkeeper image is loaded after
        // it.
        showPopup(new StringBuffer().append("").append(Localizer.getString(159)).append("").toString(), greeting, 2, 2,
                shopTitleColor, shopBodyColor);
        shopkeeperImage = ImageSetLoader.loadImage("/shop-man_00.png");
    }

    /**
     * Returns the first spot whose centre is within its radius of the boat's whole-pixel position,
     * edge included, or 4 when none is. With the boat at 70, 60, spot 0 at 68, 55 is 2² + 5² = 29
     * ≤ 16² = 256 away, so 0.
     */
    public final int getNearbySpot() {
        int mapX = boatX < 0 ? -(-boatX >> 16) : boatX >> 16;
        int mapY = boatY < 0 ? -(-boatY >> 16) : boatY >> 16;
        for (int k = 0; k < spotX.length; k++) {
            int dx = spotX[k] - mapX;
            int dy = spotY[k] - mapY;
            int distSq;
            if ((distSq = dx * dx + dy * dy) <= spotRadius[k] * spotRadius[k]) {
                return k;
            }
        }
        return 4;
    }

    /**
     * Lands the hooked fish once: state 3, lure moved to x and y 0 with its height kept, legendary
     * handling, effects cleared and the fish effect spawned, an upward z speed of 1.5 for the
     * rise, and in timed play the weight recorded for the player. The state check makes repeat
     * calls do nothing until the next cast.
     */
    public final void catchFish() {
        if (state != 3) {
            state = 3;
            lurePos[0] = FixedPoint.parse("0");
            lurePos[1] = 0;
            enemyManager.applyLegendaryCatch();
            removeLureEffects();
            for (int i = 0; i < effectActive.length; i++) {
                effectActive[i] = 0;
            }
            // paint replaces the fish effect's position with the projected lure, so 0, 0 is only a
            // starting value.
            spawnParticle(5, 0, 0);
            lureVel[0] = 0;
            lureVel[1] = 0;
            lureVel[2] = FixedPoint.parse("1.5");
            if (timedMode == 1) {
                recordCatch(0, enemyManager.getWeight());
            }
            rodAngle = FixedPoint.parse("128.0");
            rodAngleStep = 0;
            Game.clearKeys();
            reelTurning = false;
        }
    }

    /**
     * Frees every type-4 slot and clears lureEffectActive; does nothing while the flag is already
     * clear.
     */
    public static void removeLureEffects() {
        if (lureEffectActive) {
            for (int i = 0; i < effectActive.length; i++) {
                if (effectType[i] == 4) {
                    effectActive[i] = 0;
                }
            }
            lureEffectActive = false;
        }
    }

    /**
     * Takes the first free of the ten slots and anchors the effect on x, y by type: splash and
     * drop centred, the type-2 splash right-aligned, type 3 left-aligned, the lure effect
     * bottom-centred, the fish centred in x only. A full pool, or a type-4 request while one is
     * live, spawns nothing.
     */
    public static void spawnParticle(int type, int x, int y) {
        // For type 4 the loop condition is false from the start while a lure effect is live.
        for (int k = 0; k < effectActive.length && (!lureEffectActive || type != 4); k++) {
            if (effectActive[k] == 0) {
                effectActive[k] = 1;
                effectX[k] = x;
                effectY[k] = y;
                effectType[k] = type;
                effectFrame[k] = 0;
                effectTick[k] = 0;
                // Frames advance every effectDelay + 1 updates: every second update for most types
                // and every third for ripples.
                effectDelay[k] = 1;
                switch (effectType[k]) {
                    case 0:
                        if (GameScreen.splashSprite != null) {
                            effectX[k] -= GameScreen.splashSprite.frameWidth(0) >> 1;
                            effectY[k] -= GameScreen.splashSprite.frameHeight(0) >> 1;
                            return;
                        }
                        break;
                    case 1:
                        if (GameScreen.dropSprite != null) {
                            effectX[k] -= GameScreen.dropSprite.frameWidth(0) >> 1;
                            effectY[k] -= GameScreen.dropSprite.frameHeight(0) >> 1;
                            return;
                        }
                        break;
                    case 2:
                        if (GameScreen.splashLeftSprite != null) {
                            effectX[k] -= GameScreen.splashLeftSprite.frameWidth(0);
                            effectY[k] -= GameScreen.splashLeftSprite.frameHeight(0) >> 1;
                        }
                        // Side splashes start on a random frame 0..2.
                        effectFrame[k] = randRange(0, 2);
                        return;
                    case 3:
                        if (GameScreen.splashRightSprite != null) {
                            effectY[k] -= GameScreen.splashRightSprite.frameHeight(0) >> 1;
                        }
                        effectFrame[k] = randRange(0, 2);
                        return;
                    case 4:
                        if (GameScreen.bobberSprite != null) {
                            effectX[k] -= GameScreen.bobberSprite.frameWidth(0) >> 1;
                            effectY[k] -= GameScreen.bobberSprite.frameHeight(0);
                        }
                        lureEffectActive = true;
                        // The lure effect's timer starts at 10..20 and drops by one per animation
                        // loop; paint hides the effect once it is 10 or less.
                        effectTimer[k] = randRange(10, 20);
                        return;
                    case 5:
                        // Caught-fish sprite by kind: kind 0 takes the special sprite and marks it
                        // caught when EnemyManager.bonusFlag is set, else the small one; kinds 1
                        // and 2 take the medium and large ones, with timers starting at 0, 3 and
                        // 6.
                        caughtSprite = null;
                        caughtSprite = GameScreen.largeFishSprite;
                        switch (EnemyManager.kind) {
                            case 0:
                                if (EnemyManager.bonusFlag) {
                                    caughtSprite = GameScreen.specialFishSprite;
                                    EnemyManager.specialCaught = true;
                                } else {
                                    caughtSprite = GameScreen.smallFishSprite;
                                }
                                effectTimer[k] = 0;
                                break;
                            case 1:
                                caughtSprite = GameScreen.mediumFishSprite;
                                effectTimer[k] = 3;
                                break;
                            case 2:
                                caughtSprite = GameScreen.largeFishSprite;
                                effectTimer[k] = 6;
                                break;
                            default:
                                break;
                        }
                        if (caughtSprite != null) {
                            effectX[k] -= caughtSprite.frameWidth(0) >> 1;
                            return;
                        }
                        break;
                    case 6:
                        effectDelay[k] = 2;
                        // Ripples animate at half speed and pick their size from a random timer
                        // 0..2.
                        effectTimer[k] = randRange(0, 2);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * Advances every live effect's animation. One-shot types free their slot after the last frame,
     * a finished drop spawning a splash; the lure and fish effects loop, each loop lowering their
     * timer and refilling it with 15..20 once it reaches 0 or less. Then the line-end offset is
     * taken from the lure or fish frame.
     */
    private static void updateEffects() {
        ImageGroup sprite = null;
        for (int k = 0; k < effectActive.length; k++) {
            if (effectActive[k] != 0) {
                switch (effectType[k]) {
                    case 0:
                        sprite = GameScreen.splashSprite;
                        break;
                    case 1:
                        sprite = GameScreen.dropSprite;
                        break;
                    case 2:
                        sprite = GameScreen.splashLeftSprite;
                        break;
                    case 3:
                        sprite = GameScreen.splashRightSprite;
                        break;
                    case 4:
                        sprite = GameScreen.bobberSprite;
                        break;
                    case 5:
                        sprite = caughtSprite;
                        break;
                    case 6:
                        switch (effectTimer[k]) {
                            case 0:
                                sprite = GameScreen.rippleSmall;
                                break;
                            case 1:
                                sprite = GameScreen.rippleMedium;
                                break;
                            case 2:
                                sprite = GameScreen.rippleLarge;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (sprite != null) {
                    if (++effectTick[k] > effectDelay[k]) {
                        effectTick[k] = 0;
                        if (++effectFrame[k] >= sprite.frameCount) {
                            if (effectType[k] != 4 && effectType[k] != 5) {
                                effectActive[k] = 0;
                                // A finished drop leaves a splash where it lands.
                                if (effectType[k] == 1) {
                                    if (GameScreen.dropSprite != null) {
                                        // The slot holds the drop's top-left after spawn
                                        // anchoring; adding half its width and its full height
                                        // gives the bottom centre.
                                        effectX[k] += GameScreen.dropSprite.frameWidth(0) >> 1;
                                        effectY[k] += GameScreen.dropSprite.frameHeight(0);
                                    }
                                    spawnParticle(0, effectX[k], effectY[k]);
                                }
                            } else {
                                effectFrame[k] = 0;
                                if (--effectTimer[k] <= 0) {
                                    effectTimer[k] = randRange(15, 20);
                                }
                            }
                        }
                    }
                    if (effectType[k] == 4) {
                        lineOffsetX = lureOffsetsX[effectFrame[k]];
                        lineOffsetY = lureOffsetsY[effectFrame[k]];
                    }
                    if (effectType[k] == 5) {
                        lineOffsetX = fishOffsetsX[effectFrame[k]];
                        lineOffsetY = fishOffsetsY[effectFrame[k]];
                    }
                }
            }
        }
    }

    /**
     * Random int from min to max inclusive: randRange(10, 20) gives one of 11 values.
     */
    public static final int randRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Revives the first dead wake slot at the given map point, shifted right 0..2 and down 0..3,
     * converted to screen pixels, with life 10; when all ten are live the dot is dropped.
     */
    private void addWake(int x, int y) {
        for (int k = 0; k < wakeX.length; k++) {
            if (wakeLife[k] <= 0) {
                wakeX[k] = Game.scaleX(x + randRange(0, 2));
                wakeY[k] = Game.scaleY(y + randRange(0, 3));
                wakeLife[k] = 10;
                return;
            }
        }
    }

    /**
     * Every third call takes one life off each live dot, so a dot lasts 30 map frames.
     */
    private void updateWake() {
        if (++wakeTick > 2) {
            wakeTick = 0;
            for (int k = 0; k < wakeX.length; k++) {
                if (wakeLife[k] > 0) {
                    wakeLife[k]--;
                }
            }
        }
    }

    /**
     * Ends the timed day: state 8 with a 32-frame input delay and map assets reloaded, seconds
     * reset, bite and hook cleared, and a nearly full-width popup. popupText is widened before
     * showPopup so the text wraps at the new width, and the popup's width and x are set afterwards
     * to match.
     */
    private void showTimeUp() {
        state = 0;
        gameOverDelay = 32;
        screen.freeImages();
        GameScreen.reloadMapAssets();
        state = 8;
        elapsedSeconds = 0;
        EnemyManager.hooked = false;
        EnemyManager.biting = false;
        popupText.bounds.width = (short) (Game.screenWidth - 8);
        showPopup(new StringBuffer().append("").append(Localizer.getString(29)).append("").toString(),
                new StringBuffer().append("").append(Localizer.getString(30)).append("").toString(), Game.scaleY(140), 2, 4218985, 5275282);
        popupWidth = Game.screenWidth - 8;
        popupX = Game.screenWidth - popupWidth >> 1;
        Game.clearKeys();
    }

    /**
     * Resets only the counted seconds; nextTick is left as it is.
     */
    public static void resetTimer() {
        elapsedSeconds = 0;
    }

    // Weights are kept in ounces; shown as pounds and ounces.
    private static String formatWeight(int ounces) {
        // Whole part is ounces / 16 with unit string 109, and a remainder above 0 follows with
        // string 110, so 37 gives 2 and 5 while 32 gives just 2.
        weightText = new StringBuffer().append("").append(ounces / 16).append(" ").append(Localizer.getString(109)).append("").toString();
        if (ounces % 16 > 0) {
            weightText = new StringBuffer().append(weightText).append(" ").append(ounces % 16).append(" ").append(Localizer.getString(110)).append("")
                    .toString();
        }
        return weightText;
    }

    /**
     * Opens a popup on the shared popupText: the box keeps its current width, is centred, and
     * starts 1 pixel tall; paintPopup grows it to the body height plus a header of one font line,
     * an icon height and 2, plus 2. Keys are cleared so the press that opened it is not reused.
     */
    private void showPopup(String popupTitle, String body, int popupY, int popupSoftkeys, int popupTitleColor, int popupBodyColor) {
        popupVisible = 1;
        this.popupTitle = popupTitle;
        this.popupSoftkeys = 0;
        this.popupSoftkeys = popupSoftkeys;
        this.popupY = popupY;
        popupWidth = popupText.bounds.width;
        popupHeight = 1;
        popupX = Game.screenWidth - popupWidth >> 1;
        popupText.bounds.x = (short) popupX;
        popupText.bounds.y = (short) (this.popupY + BaseScreen.smallFont.getHeight());
        popupText.clear();
        popupText.addText(BaseScreen.smallFont, body);
        popupText.end();
        popupText.bounds.height = popupText.textBounds.height;
        popupHeaderHeight = BaseScreen.smallFont.getHeight() + BaseScreen.icons.frameHeight(0) + 2;
        popupTargetHeight = popupText.bounds.height + popupHeaderHeight + 2;
        this.popupTitleColor = popupTitleColor;
        this.popupBodyColor = popupBodyColor;
        Game.clearKeys();
    }

    /**
     * Opens the tackle menu popup: 15/16 of the screen wide, made taller for the icon row, two
     * marker heights and four text lines, capped at screen height − 4, and centred vertically.
     * popupText's y is reset here and set again every frame by paintTackleMenu.
     */
    public final void openTackleMenu() {
        tackleMenuStep = 0;
        tackleMenuOpen = true;
        popupText.bounds.width = (short) (Game.screenWidth - (Game.screenWidth >> 4));
        showPopup(new StringBuffer().append("").append(Localizer.getString(106)).append("").toString(), getItemDescription(category, itemIndex),
                Game.scaleY(popupTop), 6, 4218985, 5275282);
        popupHeaderHeight = BaseScreen.smallFont.getHeight() + BaseScreen.icons.frameHeight(7) + itemIcons[0].frameHeight(0) + Game.scaleY(20)
                + popupText.lineHeight + (popupText.lineHeight >> 1);
        popupTargetHeight += itemIcons[0].frameHeight(0) + (BaseScreen.icons.frameHeight(7) << 1) + (popupText.lineHeight << 2);
        if (popupTargetHeight > Game.screenHeight - 4) {
            popupTargetHeight = Game.screenHeight - 4;
        }
        popupText.bounds.y = 0;
        popupWidth = Game.screenWidth - (Game.screenWidth >> 4);
        popupY = Game.screenHeight - popupTargetHeight >> 1;
        popupX = Game.screenWidth - popupWidth >> 1;
        popupText.bounds.width = (short) popupWidth;
        popupText.bounds.x = (short) popupX;
        popupText.end();
        Game.clearKeys();
        // Keys are cleared twice in a row.
        Game.clearKeys();
    }

    /**
     * Hides the popup and clears keys so the closing press is not handled again.
     */
    private void closePopup() {
        popupVisible = 0;
        Game.clearKeys();
    }

    /**
     * Draws the popup and advances its opening: height moves halfway to the target per paint and
     * snaps once within 3, staying centred on its final middle; the title, body text (left to
     * paintTackleMenu in menu step 0) and soft-key icons appear only once settled. From 1 to a
     * target of 60 it goes 1, 30, 45, 52, 56, 58, then 60.
     */
    private void paintPopup(Graphics graphics) {
        if (ImageGroup.clipDirty) {
            graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
            ImageGroup.clipDirty = false;
        }
        int settled = 0;
        if (Math.abs(popupHeight - popupTargetHeight) <= 3) {
            popupHeight = popupTargetHeight;
            settled = 1;
        }
        int top = popupY + (popupTargetHeight >> 1) - (popupHeight >> 1);
        if (popupHeight > BaseScreen.smallFont.getHeight()) {
            graphics.setColor(popupTitleColor);
            graphics.fillRect(popupX, top, popupWidth, BaseScreen.smallFont.getHeight());
            if (settled != 0 && popupTitle != null) {
                BaseScreen.smallFont.drawString(graphics, popupTitle, popupX + (popupWidth >> 1) - (BaseScreen.smallFont.stringWidth(popupTitle) >> 1),
                        popupY, Game.textAnchor);
            }
        }
        if (ImageGroup.clipDirty) {
            graphics.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
            ImageGroup.clipDirty = false;
        }
        graphics.setColor(16777215);
        graphics.drawRect(popupX - 1, top - 1, popupWidth + 1, popupHeight + 1);
        graphics.setColor(16777215);
        graphics.drawRect(popupX - 2, top - 2, popupWidth + 3, popupHeight + 3);
        int bodyTop = top + BaseScreen.smallFont.getHeight();
        graphics.setColor(popupBodyColor);
        graphics.fillRect(popupX, bodyTop, popupWidth, popupHeight - BaseScreen.smallFont.getHeight());
        popupHeight += popupTargetHeight - popupHeight >> 1;
        if (settled == 1) {
            if (!GameScene.tackleMenuOpen || tackleMenuStep != 0) {
                popupText.paint(graphics);
            }
            if (BaseScreen.icons != null) {
                int iconY = popupY + popupHeight - (BaseScreen.icons.frameHeight(0) + 2);
                if ((popupSoftkeys & 2) != 0) {
                    BaseScreen.icons.drawFrame(graphics, 0, popupX + 2, iconY);
                }
                if ((popupSoftkeys & 4) != 0) {
                    BaseScreen.icons.drawFrame(graphics, 1, popupX + popupWidth - (BaseScreen.icons.frameWidth(0) + 2), iconY);
                }
            }
        }
    }

    /**
     * Sets up a field of count anglers with index 0 the player: keeps the given ids, gives every
     * angler a row of catchSlots zeros and starts each competitor's catch countdown; the player
     * gets none.
     */
    public static void setupCompetitors(int count, int[] competitorIds, int catchSlots) {
        GameScene.competitorIds = competitorIds;
        competitorTimers = new int[count];
        competitorCatches = new int[count][catchSlots];
        for (int k = 1; k < count; k++) {
            competitorTimers[k] = catchInterval(GameScene.competitorIds[k]);
        }
    }

    /**
     * Countdown from the angler's fourth odds entry: (value × 20 / 100 + 20) × 1000, so 50 gives
     * 30000 and 0 gives 20000, reduced by Application.frameTime each update.
     */
    private static int catchInterval(int id) {
        int skill = WeighInScreen.anglerOdds[id][3];
        return (skill * 20 / 100 + 20) * 1000;
    }

    /**
     * For each competitor whose countdown ends: restart it, build cumulative thresholds from the
     * three size odds, roll 1..100 and take the first size whose threshold is above the roll. Odds
     * 30, 20, 10 give thresholds 30, 50, 60: rolls 1..29 catch size 0, 30..49 size 1, 50..59 size
     * 2, and 60 or more nothing.
     */
    private static void updateCompetitors() {
        for (int k = 1; k < competitorIds.length; k++) {
            competitorTimers[k] -= Application.frameTime;
            if (competitorTimers[k] <= 0) {
                competitorTimers[k] = catchInterval(competitorIds[k]);
                for (int size = 0; size <= 2; size++) {
                    int id = competitorIds[k];
                    int odds = WeighInScreen.anglerOdds[id][size];
                    chanceThresholds[size] = odds;
                    if (size != 0) {
                        chanceThresholds[size] += chanceThresholds[size - 1];
                    }
                }
                int roll = randRange(1, 100);
                int caught = -1;
                for (int size = 0; size <= 2; size++) {
                    if (roll < chanceThresholds[size]) {
                        caught = size;
                        break;
                    }
                }
                if (caught != -1) {
                    recordCatch(k, EnemyManager.rollWeight(caught));
                }
            }
        }
    }

    /**
     * Records one catch, then re-ranks: totals are recomputed and sorted, the median is the middle
     * entry (index 5 of 10), and rank is one plus the first sorted index equal to the player's
     * total, so ties favour the player. The ticker is refreshed on days other than 3 when the
     * player caught or the median moved, and on day 3 only for competitor catches once the old
     * text has fully scrolled off.
     */
    private static void recordCatch(int angler, int weight) {
        int[] catches = competitorCatches[angler];
        int newWeight = weight;
        int[] slots = catches;
        int smallest = Integer.MAX_VALUE;
        int smallestIndex = -1;
        // Slots start at 0, so any positive weight fills an empty slot first; among equal lightest
        // slots the lowest index is the one replaced.
        for (int k = 0; k < slots.length; k++) {
            if (slots[k] < smallest) {
                smallest = slots[k];
                smallestIndex = k;
            }
        }
        // Only the heaviest catches are kept: replace the lightest one.
        if (newWeight > smallest) {
            slots[smallestIndex] = newWeight;
        }
        int previousMedian = GameScene.medianWeight;
        if (weightTotals == null || weightTotals.length != competitorCatches.length) {
            weightTotals = new int[competitorCatches.length];
        }
        for (int k = 0; k < competitorCatches.length; k++) {
            weightTotals[k] = EnemyManager.sumWeights(competitorCatches[k]);
        }
        int playerTotal = EnemyManager.sumWeights(competitorCatches[0]);
        WeighInScreen.shellSort(weightTotals, false);
        GameScene.medianWeight = weightTotals[competitorCatches.length >> 1];
        for (int k = 0; k < weightTotals.length; k++) {
            if (playerTotal == weightTotals[k]) {
                rank = k + 1;
                break;
            }
        }
        if (WeighInScreen.day != 3) {
            if (angler == 0 || previousMedian != GameScene.medianWeight) {
                updateLeaderTicker(EnemyManager.sumWeights(competitorCatches[0]));
                return;
            }
        } else if (angler != 0 && tickerX < -tickerWidth) {
            updateLeaderTicker(weight);
        }
    }
}

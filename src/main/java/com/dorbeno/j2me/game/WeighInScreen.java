/*
 * Runs the tournament weigh-in screen between fishing days: it shows a level intro, a day
 * briefing, each day's results, and a game-over or victory stage, and it starts the next day's
 * fishing. One static state field records the current stage. handleInput reads that field to
 * choose the next stage, and showStage fills the title and scrolling text panels, stores the new
 * stage and requests a repaint. The day counter is -1 after reset and rises by one each time the
 * day-start stage is shown, so it indexes the per-day tables from 0 to 3. computeStats sorts every
 * competitor's catch weight to find the player's place, the prize bonus and the summary figures
 * that the result stages print, reading the player from slot 0 of GameScene.competitorCatches.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import app.ui.BaseScreen;
import app.ui.Button;
import app.ui.Composite;
import app.ui.Game;
import app.ui.ImageGroup;
import app.ui.ImageSetLoader;
import app.ui.Localizer;
import app.ui.ScrollPanel;
import app.ui.TextBox;
import app.ui.TextFont;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Composite with two children: a title text box and a scroll panel whose text box holds the body.
 * Most of its state is static, so static entry points such as reset and onWeighInResult can change
 * it without an instance.
 */
final class WeighInScreen extends Composite {
    /**
     * Index of the current tournament day: -1 before the first day-start stage, then 0 to 3. It
     * indexes slotCounts, rowCounts, layouts and the time limit tables.
     */
    public static int day = -1;
    /**
     * Tournament level, 0 to 2. It picks the time limit table, bonus rate, layouts row, header
     * colours, trophy frame and titles.
     */
    public static int level = 0;
    
    private static CreditsScene finalScreen;

    private static TextBox topPanel;

    private static ScrollPanel bottomPanel;

    private static TextBox textPanel;

    private static TextFont font;

    private static TextFont smallFont;

    private static boolean active = false;

    /**
     * Current stage, either one of the STATE_ constants or 3 for the final standings. It is set at
     * the end of showStage, or directly by reset, setStateWeighIn and onWeighInResult.
     */
    private static int state = 0;
    
    private static final int STATE_MENU = 0;

    private static final int STATE_DAY_START = 1;

    private static final int STATE_WEIGH_IN = 2;

    private static final int STATE_GAME_OVER = 4;

    private static final int STATE_GAME_COMPLETE = 5;

    private static final int STATE_SHOP = 6;

    private static final int STATE_FINAL_WEIGH_IN = 7;

    private static final String[] textIds = { "Welcome", "DayIntro",
        "ResultSummary", "FinalWeighIn", "GameOver", "GameComplete",
        "Competition Route", "FinalWeighInIntro", " " };
    
    /**
     * Per-day time limits for level 0, indexed by day; getTimeLimit chooses this table,
     * timeLimits1 or timeLimits2 by level.
     */
    private static int[] timeLimits0 = { 180, 195, 210, 225 };

    private static int[] timeLimits1 = { 240, 255, 270, 285 };

    private static int[] timeLimits2 = { 300, 315, 330, 345 };

    /**
     * Competitors per day, halving each day: 32, 16, 8, 4. Only a top-half finish lets the player
     * go on, so the field shrinks to match the next day's size.
     */
    public static final int[] slotCounts = { 32, 16, 8, 4 };
    
    public static final int[] rowCounts = { 3, 3, 3, 3 };
    
    /**
     * Prize money per whole weight unit of the player's catch, indexed by level. computeStats
     * multiplies by it and the day briefing prints it.
     */
    private static int[] bonusRates = { 10, 15, 20, 20 };

    /**
     * Indexed by level, then by day. Each day's array has exactly slotCounts[day] entries and
     * begins with -1, and startLevel passes it to GameScene.setupCompetitors; the values grow with
     * level.
     */
    private static int[][][] layouts = {
        { { -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
             1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
            { -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2 },
            { -1, 1, 1, 1, 1, 2, 2, 3 }, { -1, 2, 3, 3 } },
        { { -1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3,
             3, 3, 3, 3, 3, 4, 4, 4, 5, 5 },
            { -1, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5 },
            { -1, 4, 4, 4, 5, 5, 6, 6 }, { -1, 6, 6, 6 } },
        { { -1, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6,
             7, 7, 7, 7, 7, 7, 7, 7, 8, 8 },
            { -1, 4, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 8, 8 },
            { -1, 6, 7, 7, 7, 7, 8, 8 }, { -1, 8, 9, 9 } } };
    
    public static final int anglerOdds[][] = {
        {  0,  0, 15, 10 }, 
        {  0,  0, 25, 15 }, 
        {  0,  0, 30, 20 }, 
        {  0,  0, 40, 25 }, 
        {  0, 15, 45, 30 }, 
        {  0, 25, 40, 35 }, 
        {  0, 35, 40, 40 }, 
        { 10, 30, 30, 40 }, 
        { 20, 35, 25, 45 }, 
        { 35, 40, 20, 50 } };
    
    /**
     * Index of the fishing tip the next briefing shows; it is kept per instance and cycles from 0
     * to 8.
     */
    private int noticeCount = 0;
    
    /**
     * Set when a day briefing is shown, so the next action press shows a fishing tip first. It is
     * cleared once that tip is shown, so the press after it starts fishing.
     */
    private static boolean hasNotice = false;
    
    /**
     * Header fill colour per level. paint indexes this and borderColors with level, so level must
     * be 0 to 2.
     */
    public static final int[] bgColors = { 0x2a9348, 0x2a4d93, 0x953826 };
    
    public static final int[] borderColors = { 0x7fd38d, 0x65bac0, 0xd8afb9 };
    
    /**
     * Shop keeper image, loaded lazily in enter or showStage and dropped in exit; paint skips it
     * while it is null.
     */
    private Image manImage;
    //--------------------------------------------------------------------------
    // func: getTitle
    //--------------------------------------------------------------------------
    public static String getTitle( int levelIndex ) {
        // Returns the localized title for level 0, 1 or 2, and an empty string for any other
        // index. The victory stage calls it with level + 1 to name the next level.
        switch (levelIndex) {
            case 0:
                return "" + Localizer.getString(212) + "";
            case 1:
                return "" + Localizer.getString(213) + "";
            case 2:
                return "" + Localizer.getString(214) + "";
            default:
                return "";
        }
    }
    //--------------------------------------------------------------------------
    // func: shellSort
    // desc: sort data in place with Shell sort, largest first unless
    //       reverse is set
    //--------------------------------------------------------------------------
    public static void shellSort(int[] data, boolean reverse) {
        int i;
        int j;
        int pass;
        // The gap halves from length / 2 down to 1, for example 16, 8, 4, 2, 1 for 32 values. The
        // last pass, with gap 1, is a plain insertion sort that finishes the ordering; arrays of
        // length 0 or 1 skip the loop entirely.
        for (pass = data.length / 2; pass > 0; pass /= 2) {
            for (i = 0; i < pass; i++) {
                for (j = i + pass; j < data.length; j += pass) {
                    for (int k = j; k >= pass; k -= pass) {
                        // Insertion step over elements one gap apart. An element walks toward the
                        // front while it is larger than its neighbour (smaller when reverse is
                        // set) and stops at the first neighbour it need not pass, so equal values
                        // also stop the walk.
                        if ((!reverse && data[k] <= data[k - pass])
                                | (reverse && data[k] >= data[k - pass])) {
                            break;
                        }
                        int temp = data[k];
                        data[k] = data[k - pass];
                        data[k - pass] = temp;
                    }
                }
            }
        }
    }
    public static int getTimeLimit() {
        // Falls back to the first level-0 limit when level is outside 0 to 2. day must be 0 to 3
        // or the array read throws; for example, level 1 on day 2 gives 270.
        int time = timeLimits0[0];
        switch (level) {
            case 0:
                time = timeLimits0[day];
                break;
            case 1:
                time = timeLimits1[day];
                break;
            case 2:
                time = timeLimits2[day];
        }
        return time;
    }
    //--------------------------------------------------------------------------
    // func: WeighInScreen
    //--------------------------------------------------------------------------
    public WeighInScreen() {
        super(2, true);
        
        // The static fonts and panels are replaced on every construction, so the most recently
        // built instance owns the shared panels.
        font = BaseScreen.font;
        smallFont = BaseScreen.smallFont;
        finalScreen = new CreditsScene();
  
        topPanel = new TextBox(); 
        topPanel.alignment = 1;
        bottomPanel = new ScrollPanel();
        // The body text lives in the scroll panel's own text box; textPanel aliases it so the
        // stages can fill it directly.
        textPanel = bottomPanel.text;
        textPanel.alignment = 3;
        
        // Each child is added at its vertical centre, and layout recomputes these positions once
        // the panels hold text.
        add( topPanel, topPanel.bounds.height / 2 );
        add( bottomPanel,
            bottomPanel.bounds.y + bottomPanel.bounds.height / 2 );
    }
    //--------------------------------------------------------------------------
    // func: reset
    // desc: restart the competition before its first day
    //--------------------------------------------------------------------------
    public static void reset() {
        // Returns to before the first day, so the next day-start stage raises day to 0. Money is
        // cleared and the tournament flag dropped.
        day = -1;
        state = STATE_MENU;
        GameScene.money = 0;
        GameScene.inTournament = false;
        GameScene.timerReset = true;
        // The scene controller is reset only when the first level is restarted.
        if( level == 0 ) {
            GameScreen.sceneController.reset();
        }
    }
    //--------------------------------------------------------------------------
    // func: setStateWeighIn
    //--------------------------------------------------------------------------
    public static void setStateWeighIn() {
        // Lets other code choose the results stage before this screen is entered; enter then shows
        // it unless day is 3.
        state = STATE_WEIGH_IN;
    }
    //--------------------------------------------------------------------------
    // func: onWeighInResult
    // desc: store the finishing place and go on to the complete stage for
    //       first place, else to the game over stage
    //--------------------------------------------------------------------------
    public static void onWeighInResult(int resultIdx) {
        // The place is stored in selectedIndex, which the game-over stage prints; place 0 is a
        // win.
        selectedIndex = resultIdx;
        if (resultIdx == 0) {
            state = STATE_GAME_COMPLETE;
            return;
        }
        // The tournament flag is cleared here only on a loss. A win leaves it to the victory
        // stage's input handling.
        GameScene.inTournament = false;
        state = STATE_GAME_OVER;
    }
    //--------------------------------------------------------------------------
    // func: getDayTitle
    //--------------------------------------------------------------------------
    public static String getDayTitle() {
        // Days 0 to 3 map to localized titles. Any other day, such as -1 before the first
        // briefing, yields the literal "Error".
        switch (day) {
            case 0:
                return "" + Localizer.getString(215) + "";
            case 1:
                return "" + Localizer.getString(216) + "";
            case 2:
                return "" + Localizer.getString(217) + "";
            case 3:
                return "" + Localizer.getString( 218 ) + "";
            default:
                return "Error";
       }
    }
    //--------------------------------------------------------------------------
    // func: enter
    //--------------------------------------------------------------------------
    public final void enter() {
        // The background and trophy animations are loaded on every entry and released in exit.
        MainScreen.instance.setBackground("/shop.png");
        GameScreen.trophyAnimSet.loadAll();
        if (manImage == null) {
            manImage = ImageSetLoader.loadImage("/shop-man_00.png");
        }
        // Chooses the stage to rebuild from the stored state. Menu, game over and victory rebuild
        // themselves; on day 3 the final weigh-in intro is shown; otherwise, unless in the shop
        // state, the day's results are computed and shown. In the shop state the panels keep their
        // earlier text.
        if (state == STATE_MENU) {
            showStage(STATE_MENU);
        } else if (state == STATE_GAME_OVER) {
            showStage(STATE_GAME_OVER);
        } else if (state == STATE_GAME_COMPLETE) {
            showStage(STATE_GAME_COMPLETE);
        } else if (day == 3) {
            topPanel.clear();
            topPanel.addText(font, "" + Localizer.getString(226) + "");
            showStage(STATE_FINAL_WEIGH_IN);
        } else if (state != STATE_SHOP) {
            topPanel.clear();
            topPanel.addText(font, getDayTitle());
            showStage(STATE_WEIGH_IN);
        }
        topPanel.bounds.x = 0;
        textPanel.bounds.x = 0;
        layout();
        super.enter();
        // paint returns at once while this flag is false, so nothing is drawn before entry
        // finishes.
        active = true;
        Game.repaint();
    }

    public final void exit() {
        // Clearing active first stops paint from using the image and animations released just
        // after.
        active = false;
        if (textPanel != null) {
            textPanel.clear();
        }
        manImage = null;
        GameScreen.trophyAnimSet.unloadAll();
        super.exit();
    }
    
    public final void layout() {
        Vector arrayList; int scrollY;
        // The header height follows the currently selected button of MainScreen.challengeList, but
        // is never less than scaleY(34).
        Button challengeBtn = (Button) (arrayList = MainScreen.challengeList.items).elementAt(MainScreen.challengeList.index);
        scrollY = FixedPoint.max(challengeBtn.bounds.height, Game.scaleY(34));
        // The title sits half a font line below the header and takes its text's height. The scroll
        // panel starts half a font line under the title and runs down to scaleY(239). For example,
        // with a 40 header, font height 16 and a 16-high title, the title is at y 48 and the panel
        // at y 72.
        topPanel.bounds.y = (short) (scrollY + font.getHeight() / 2);
        topPanel.bounds.height = topPanel.textBounds.height;
        bottomPanel.bounds.y = (short) (topPanel.bounds.height
                + topPanel.bounds.y + font.getHeight() / 2);
        bottomPanel.bounds.height = (short) (Game.scaleY(239)
                - bottomPanel.bounds.y);
        // Positions are given as centres, in the order the children were added.
        setItemY(0, topPanel.bounds.y + topPanel.bounds.height / 2);
        setItemY(1, bottomPanel.bounds.y + bottomPanel.bounds.height / 2);
        super.layout();
    }
    //--------------------------------------------------------------------------
    // func: paint
    // desc: draw the header bar with the selected challenge button, then the
    //       artwork of the current stage
    //--------------------------------------------------------------------------
    public final void paint(Graphics g) {
        if ( !active ) {
            return;
        }
        super.paint( g );
        Vector arrayList;
        Button challengeBtn = (Button) ( arrayList = MainScreen.challengeList.items ).elementAt(
                MainScreen.challengeList.index);
        // The challenge button is shared with MainScreen.challengeList. Its y is saved here and
        // restored after painting, so the list keeps its own layout.
        int scrollY = challengeBtn.bounds.y;
        int offsetY = FixedPoint.max(challengeBtn.bounds.height, Game.scaleY(34));
        int idx = level;
        // Centres the button in the header. The expression computes (offsetY - height) >> 1
        // because subtraction binds tighter than the shift; for example, a 40 header and a 30
        // button give y 5.
        challengeBtn.bounds.y = (short) (offsetY - challengeBtn.bounds.height >> 1);
        // When ImageGroup marks the clip dirty, the clip is widened to twice the screen size and
        // the flag cleared, so an earlier clip does not cut the header.
        if (ImageGroup.clipDirty) {
            g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
            ImageGroup.clipDirty = false;
        }
        g.setColor(bgColors[idx]);
        g.fillRect(0, 0, Game.screenWidth, offsetY);
        g.setColor(borderColors[idx]);
        // The border starts at x -1 and spans to x = screenWidth, so its left and right edges fall
        // off screen and only the top and bottom lines show.
        g.drawRect(-1, 0, Game.screenWidth + 1, offsetY);
        challengeBtn.paint(g);
        challengeBtn.bounds.y = (short) scrollY;
        // Only the menu and day-start stages show the shop keeper, and only the victory stage
        // shows the trophy. All other stages show just the text panels.
        switch (state) {
        case STATE_MENU:
        case STATE_DAY_START:
            if (manImage != null) {
                if (ImageGroup.clipDirty) {
                    g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
                    ImageGroup.clipDirty = false;
                }
                // Right-aligned, with its top at scaleY(239), the bottom edge of the scroll panel.
                g.drawImage(manImage, Game.screenWidth - manImage.getWidth(),
                        Game.scaleY(239), Graphics.TOP | Graphics.LEFT);
            }
            break;
        case STATE_GAME_COMPLETE:
            if (GameScreen.trophyAnim != null) {
                // The trophy frame is chosen by level and centred horizontally, with its bottom
                // scaleY(46) above the bottom of the screen.
                GameScreen.trophyAnim.drawFrame(g, level,
                        Game.screenWidth
                                - GameScreen.trophyAnim.frameWidth(level) >> 1,
                        Game.screenHeight - Game.scaleY(46)
                                - GameScreen.trophyAnim.frameHeight(level));
            }
        }
        MainScreen.scrollPanel(bottomPanel);
    }
    //--------------------------------------------------------------------------
    // func: handleInput
    //--------------------------------------------------------------------------
    public final boolean handleInput(int key, int repeats) {
        // A key counts as the action key when its code shares a bit with the mask 0x210. Every key
        // is also passed to the scroll panel first, so the body can scroll in any stage.
        boolean action = (key & 0x210) != 0;
        bottomPanel.handleInput(key, repeats);
        switch (state) {
            case STATE_MENU:
                if (action) {
                    showStage(STATE_DAY_START);
                }
                break;
            case STATE_DAY_START:
                if (action) {
                    // Each briefing takes two action presses: the first replaces the briefing with
                    // a fishing tip, and the second starts fishing with isDayCycle false.
                    if (hasNotice) {
                        hasNotice = false;
                        showMessage(getDayTitle(),
                                "\n" + Localizer.getString(164) + "\n"
                                        + GameScene.getFishingTip(noticeCount)
                                        + "\n\n" + Localizer.getString(230)
                                        + "", 2);
                        noticeCount++;
                        // Cycles the tip index through 0 to 8, so nine tips rotate across days.
                        if (noticeCount > 8) {
                            noticeCount = 0;
                        }
                        Game.repaint();
                        
                    } else {
                        startLevel(false);
                    }
                }
                break;
            case STATE_WEIGH_IN:
                if (action) {
                    // The top half of the field goes on. On day 0, with 32 competitors, indices 0
                    // to 15 advance and index 16 or more ends the run; progress is saved before
                    // the next briefing.
                    if (selectedIndex < slotCounts[day] / 2) {
                        GameApp.saveProgress(level);
                        showStage(STATE_DAY_START);
                        
                    } else {
                        GameScene.inTournament = false;
                        showStage(STATE_GAME_OVER);
                    }
                }
                break;
            case STATE_GAME_OVER:
                if (action) {
                    // A loss returns to the challenge list with the menu background.
                    GameScene.inTournament = false;
                    GameApp.quitToMenu();
                    MainScreen.instance.setBackground("/menu_bg.png");
                    MainScreen.instance.goToScreen(MainScreen.challengeList);
                }
                break;
            case STATE_GAME_COMPLETE:
                if (action) {
                    MainScreen.instance.setBackground("/menu_bg.png");
                    // Winning the last level marks the game complete, saves progress and shows the
                    // credits. Earlier levels call GameScene.completeTournament and return to the
                    // challenge list.
                    if (level == 2) {
                        GameScene.lastLevelCompleted = true;
                        BaseScreen.gameCompleted = true;
                        GameScene.inTournament = false;
                        GameApp.saveProgress(level);
                        GameApp.setScreen(MainScreen.creditsText);
                        
                    } else {
                        GameScene.completeTournament();
                        GameApp.setScreen(MainScreen.challengeList);
                    }
                }
                break;
            case STATE_FINAL_WEIGH_IN:
                if (action) {
                    // Stage 3 computes the final standings and switches to the final screen. state
                    // then holds 3, which falls to the default case here.
                    showStage(3);
                }
                break;
            default:
                break;
        }
        // Every key is reported as handled.
        return true;
    }
    
    /**
     * Builds a stage's text and stores stageId as the new state only after the switch, so inside
     * the switch state still holds the stage being left.
     */
    private void showStage(int stageId) {
        if (manImage == null) {
            manImage = ImageSetLoader.loadImage("/shop-man_00.png");
        }
        switch (stageId) {
            case STATE_DAY_START: {
                // The first briefing after reset raises day from -1 to 0, and the timer is cleared
                // for the new day.
                day++;
                GameScene.elapsedSeconds = 0;
                GameScene.timerReset = true;
                String displayText = null;
                // Day 0 gets the opening text and days 1 and 2 a follow-on text, both with the
                // bonus rate line (for example $10 per unit on level 0). Day 3 leaves the bonus
                // line out.
                if (day == 0) {
                    displayText = "" + Localizer.getString(222) + "\n"
                        + "" + Localizer.getString(223) + "\n" 
                            + "" + Localizer.getString(224) + "\n\n" 
                                + "" + Localizer.getString( 228 ) + ": $" 
                                    + bonusRates[level] + " " 
                                        + Localizer.getString( 229 ) + "\n";
                } else if (day != 3) {
                    displayText = "" + Localizer.getString(231) + "\n"
                            + "" + Localizer.getString(223) + "\n" 
                                + "" + Localizer.getString(224) + "\n\n" 
                                    + "" + Localizer.getString( 228 ) + ": $" 
                                    + bonusRates[level] + " " 
                                        + Localizer.getString( 229 ) + "\n";
                } else {
                    displayText = "" + Localizer.getString(232) + "\n"
                            + "" + Localizer.getString(224) + "\n\n";
                }
                showMessage(getDayTitle(), displayText, 2);
                // Makes the next action press show a tip instead of starting the level.
                hasNotice = true;
                break;
            }
            case STATE_WEIGH_IN: {
                // The player's own total weight from slot 0, shown on the first lines of the
                // results.
                int idx = EnemyManager.sumWeights(GameScene.competitorCatches[0]);
                computeStats();
                textPanel.clear();
                textPanel.addText(smallFont, ""
                    + Localizer.getString(234) 
                        + ": " + EnemyManager.getCount( GameScene.competitorCatches[0] ) 
                            + " " + Localizer.getString(235) + "\n" 
                                + Localizer.getString(236) + ": "
                                    + formatWeight(idx) + "\n\n");
                textPanel.addText(smallFont,
                        "" + Localizer.getString(237) + ": "
                                + (selectedIndex + 1) + "\n");
                textPanel.addText(smallFont,
                        "" + Localizer.getString( 238 ) + ": $" + bonus 
                            + "\n\n");
                // Adds this day's bonus to the money total each time this stage is built.
                GameScene.money += bonus;
                textPanel.addText(smallFont,
                        "" + Localizer.getString( 239 ) 
                            + ": " + formatWeight(firstValue) + "\n");
                textPanel.addText(smallFont,
                        "" + Localizer.getString( 240 ) 
                            + ": " + formatWeight(midValue) + "\n");
                textPanel.addText(smallFont,
                        "" + Localizer.getString( 241 ) 
                            + ": " + formatWeight(averageValue) + "\n");
                layout();
                MainScreen.instance.flags = 2;
                break;
            }
            case 3:
                // Refreshes the figures before the final screen reads them.
                computeStats();
                GameApp.setScreen(finalScreen);
                break;
            case STATE_GAME_OVER: {
                GameScene.inTournament = false;
                // Progress is saved even on a loss.
                GameApp.saveProgress(level);
                topPanel.clear();
                topPanel.addText(font, "" + Localizer.getString( 93 ) + "");
                textPanel.clear();
                textPanel.addText(smallFont, "\n"
                    + Localizer.getString( 96 ) 
                        + "\n\n");
                TextBox textPanel_ = textPanel;
                TextFont font_ = font;
                StringBuffer stringBuffer_ = new StringBuffer();
                String formattedText = null;
                // Places 0 to 3 use their own localized strings. Any other place prints its
                // 1-based number, so selectedIndex 7 gives "8.".
                int place = selectedIndex;
                switch (place) {
                    case 0:
                        formattedText = "" 
                            + Localizer.getString( 102 ) + "";
                        break;
                    case 1:
                        formattedText  = "" 
                            + Localizer.getString( 103 ) + "";
                        break;
                    case 2:
                        formattedText  = "" 
                            + Localizer.getString( 104 ) + "";
                        break;
                    case 3:
                        formattedText = "" 
                            + Localizer.getString( 105 ) + "";
                        break;
                    default:
                        formattedText = "" + (place + 1) + ".";
                        break;
                }
                textPanel_.addText(font_, stringBuffer_.append(formattedText)
                        .append("\n\n\n").toString());
                textPanel.addText(smallFont,
                        "" + Localizer.getString( 94 ) 
                            + "\n");
                layout();
                MainScreen.instance.flags = 2;
                break;
            }
            case STATE_GAME_COMPLETE: {
                topPanel.clear();
                topPanel.addText(font,
                        "" + Localizer.getString( 95 ) + "");
                textPanel.clear();
                textPanel.addText(font, "\n"
                    + Localizer.getString( 102 ) 
                        + "\n\n");
                TextBox textPanel_ = textPanel;
                TextFont smallTextFont_ = smallFont;
                StringBuffer stringBuffer_ = new StringBuffer();
                String clearedGameLevel = "";
                int clearedGame = level;
                // Levels 0 to 2 each pick a localized line; level 2 falls into the empty case 3,
                // which adds nothing. Other levels leave the line empty.
                switch (clearedGame) {
                    case 0:
                        clearedGameLevel  = "" 
                            + Localizer.getString( 99 ) + "";
                        break;
                    case 1:
                        clearedGameLevel  = "" 
                            + Localizer.getString( 100 ) + "";
                        break;
                    case 2:
                        clearedGameLevel  = "" 
                            + Localizer.getString( 101 ) + "";
                    case 3:
                }
                textPanel_.addText(smallTextFont_, stringBuffer_.append(clearedGameLevel)
                        .append("\n\n\n").toString());
                // The next level's title is shown except after the last level, so getTitle is
                // called only with 1 or 2.
                if (level != 2) {
                    textPanel.addText(smallFont,
                            "" + Localizer.getString( 21 ) 
                                + "\n\n");
                    textPanel.addText(font,
                            getTitle(level + 1) + "\n\n");
                }
                layout();
                MainScreen.instance.flags = 2;
                break;
            }
            case STATE_FINAL_WEIGH_IN:
                showMessage("" + Localizer.getString( 226 ) + "", ""
                    + Localizer.getString( 209 ) 
                        + "\n\n" 
                            + Localizer.getString( 210 ) 
                                + "\n\n" 
                                    + Localizer.getString( 211 ) 
                                    + "\n", 2);
                break;
            case STATE_MENU:
                // Intro text for levels 0 to 2; any other level shows an empty body under a blank
                // title.
                String text = "";
                switch (level) {
                    case 0:
                        text = "" + Localizer.getString( 219 ) + "";
                        break;
                    case 1:
                        text  = "" 
                            + Localizer.getString(220) + "";
                        break;
                    case 2:
                        text = "" + Localizer.getString(221) + "";
                }
                showMessage(" ", text, 2);
        }
        // Layout runs after every stage because the new title and body can change the panel
        // heights.
        layout();
        state = stageId;
        Game.repaint();
    }
    
    public static void startLevel(boolean isDayCycle) {
        // day must already be 0 to 3, since it indexes slotCounts, layouts and rowCounts below.
        GameApp.setState(2);
        Game.clearKeys();
        GameScene.resetTimer();
        GameApp.lakeScreen.enterLevel(0);
        GameScene.setupCompetitors(slotCounts[day],
                layouts[level][day], rowCounts[day]);
        // The shop opens before every day but the first unless isDayCycle is set; handleInput
        // passes false.
        if (!isDayCycle && day != 0) {
            GameScene.instance.openShop();
        }
        GameScene.inTournament = true;
    }
    
    private static String formatWeight( int obj ) {
        // Splits a weight counted in sixteenths into whole units and a remainder. For example, 37
        // gives "2 ", string 109, " 5 ", string 110; the remainder part is left out when it is 0.
        // The result is also kept in lastText.
        lastText = "" + ( obj / 16 )
            + " " + Localizer.getString(109) + "";
        if( obj % 16 > 0 ) {
            lastText = lastText + " "
                + (obj % 16)
                    + " " + Localizer.getString( 110 ) 
                        + "";
        }
        return lastText;
    }
    
    private void showMessage(String title, String body, int slot) {
        topPanel.clear();
        topPanel.addText(font, title);
        textPanel.clear();
        textPanel.addText(smallFont, body);
        layout();
        MainScreen.instance.flags = 2;
    }
    
    private static String lastText = "";
    
    /**
     * Results from computeStats, kept static so the result stages and other screens can read them
     * after it runs.
     */
    private static int firstValue = 0;
    
    private static int averageValue = 0;
    
    private static int sumAlt = 0;
    
    private static int sumValue = 0;
    
    private static int midValue = 0;
    
    private static int selectedIndex = 0;
    
    private static int bonus = 0;
    
    // gathers the weigh-in figures: prize money, average, best and middle
    // weight, and the player's place in the sorted results
    private static void computeStats() {
        // Every figure is cleared first, so nothing carries over from the previous day.
        firstValue = 0;
        averageValue = 0;
        sumAlt = 0;
        sumValue = 0;
        midValue = 0;
        selectedIndex = 0;
        bonus = 0;
        
        int[] values = new int[slotCounts[day]];
        // Totals the weight and the catch count over all competitors; values[i] matches
        // competitorCatches[i].
        for (int i = 0; i < GameScene.competitorCatches.length; i++) {
            int value = EnemyManager.sumWeights(GameScene.competitorCatches[i]);
            values[i] = value;
            sumValue += value;
            sumAlt += EnemyManager.getCount(GameScene.competitorCatches[i]);
        }

        int playerWeight = EnemyManager.sumWeights(GameScene.competitorCatches[0]);
        // The bonus pays per whole unit only. For example, 37 sixteenths on level 1 gives 37 / 16
        // = 2, times 15 = 30.
        bonus = playerWeight / 16 * bonusRates[level];
        // The average uses integer division by the day's field size.
        averageValue = sumValue / slotCounts[day];
        // Sorted largest first, so values[0] is the winning weight and midValue is the last weight
        // that still advances, for example index 15 of 32 on day 0.
        shellSort(values, false);
        WeighInScreen.firstValue = values[0];
        WeighInScreen.midValue = values[(slotCounts[day] >> 1) - 1];
        for (int i = 0; i < values.length; i++) {
            // The player's place is the first index with an equal weight, so a tie ranks the
            // player ahead of others with the same weight.
            if (playerWeight == values[i]) {
                selectedIndex = i;
                break;
            }
        }
    }
}

/*
 * Runs the game's front end: a title screen with a scrolling sky and a sliding logo, then a tree
 * of focus and scroll panels for the main menu, game modes, tournament levels, options, languages,
 * help, about and credits. buildMenus loads the fonts and image sets and sizes every panel from
 * the header and button heights. It also creates the weigh-in screen and fills each panel with
 * buttons, after which showTitle loads the title images and marks the screen ready. handleKey,
 * handleCommand and handleButton route input by GameApp.state, the current panel and the button or
 * command id into goToScreen, popups, record loading and state changes. update and paintScreen
 * animate scrolling text, credits, the logo and the pointer in 16.16 fixed point, and saveState
 * and loadState move a fixed sequence of static values that must be read in the order it is
 * written.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import app.ui.BaseScreen;
import app.ui.Button;
import app.ui.ColorUtil;
import app.ui.Composite;
import app.ui.Container;
import app.ui.FocusPanel;
import app.ui.Game;
import app.ui.IconItem;
import app.ui.ImageGroup;
import app.ui.ImageSetLoader;
import app.ui.Localizer;
import app.ui.ScrollPanel;
import app.ui.TextBox;
import app.ui.TextFont;
import app.ui.TextItem;
import app.ui.ValueText;
import app.ui.Widget;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads and sets the BaseScreen fields currentScreen, flags, menuOpen, font, smallFont, popup and
 * selectedIndex; nearly all menu state is static, so every instance shares it.
 */
public final class MainScreen extends BaseScreen {

	//-------------------------------
	// DATA
	//-------------------------------
	
	public static MainScreen instance;
	
	public static int stateCounter = 0; 
	
	/**
	 * Cleared by choosing free fishing, set by choosing a tournament level, and kept across
	 * sessions by saveState and loadState.
	 */
	public static boolean pendingMenu = false;	
	public static boolean pendingGame = false;
	
	/**
	 * 0 after free fishing is picked and 1 after a tournament level is started; command 20 in
	 * handleButton returns to gameList only for these two values.
	 */
	private static int selectedMode = 0;
	
	/**
	 * Set with sounds stopped by command 17 and cleared by command 18; both then show the main
	 * menu.
	 */
	public static boolean isRestarting = false;
	
	/**
	 * Picks frame 0 or 1 of the sound icon and is written as the last boolean of the saved state.
	 */
	public static boolean soundOn = true;
	
	/**
	 * Created in buildMenus; if its constructor throws, the error is only printed and the field
	 * stays null.
	 */
	public static WeighInScreen gameScreen;
	
	//-------------------------------
	// GUI DATA
	//-------------------------------
	
	// MENU STRUCTURES
	
	private static FocusPanel mainMenuList		= new FocusPanel();
	/**
	 * Like the other sub-panels, its y and height are set together in buildMenus to menuTopY and
	 * menuHeight.
	 */
	private static FocusPanel optionsList		= new FocusPanel();
	private static FocusPanel helpList		= new FocusPanel();
	private static FocusPanel confirmList		= new FocusPanel();
	private static FocusPanel gameList			= new FocusPanel();
	/**
	 * paintScreen draws one coloured bar per visible item of this list, counting visible items
	 * from 0 in list order to index GameScene.unlocked and the WeighInScreen colour tables.
	 */
	public static FocusPanel challengeList		= new FocusPanel();
	/**
	 * Built last in buildMenus with its top one screen height down, so it starts below the visible
	 * area.
	 */
	private static CreditsScene creditsScene;
	
	private static ScrollPanel helpPanel = new ScrollPanel();
	
	/**
	 * Filled in refreshScreenText from GameScene.timedMode; a confirm key on it either starts free
	 * fishing or opens challengeList.
	 */
	private static ScrollPanel endPanel = new ScrollPanel();
	/**
	 * Message panel driven by handleKey: each confirm pops one entry of cheatHistory into it until
	 * the stack is empty.
	 */
	private static TextBox textPanel = new TextBox();
	private static ScrollPanel aboutPanel = new ScrollPanel();
	
	/**
	 * Takes the main menu's area rather than menuTopY; its title button is item 0, so locale i
	 * sits at list index i + 1.
	 */
	private static FocusPanel languageList = new FocusPanel();
	private static Button languageItem = new Button(languageList);
	private static Button languageTitleItem = new Button(false);
	/**
	 * One button per locale, created in buildMenus once Localizer.localeCount is known and
	 * labelled from Localizer.localeNames.
	 */
	private static Button[] languageItems;
	
	// INFOPANEL:
	private static ScrollPanel helpScroll = new ScrollPanel();
	/**
	 * The three scroll panels have their text cleared and rebuilt by refreshScreenText each time
	 * they are shown, so a language change takes effect on the next visit.
	 */
	private static ScrollPanel controlsScroll = new ScrollPanel();
	private static ScrollPanel aboutScroll = new ScrollPanel();
	/**
	 * Scrolled upward by update each frame until its scroll call returns false, which ends the
	 * credits.
	 */
	public static TextBox creditsText = new TextBox();
	
	// ANIMATION DATA
	
	public static ImageGroup barImage;
	/**
	 * Its first frame's height decides where mainMenuList begins, and paintScreen slides it down
	 * from logoY.
	 */
	private static ImageGroup menuHeaderImage;
	public static ImageGroup leftArrowImage;
	public static ImageGroup rightArrowImage;
	/**
	 * paintPointer always draws frame 2 of this group.
	 */
	public static ImageGroup pointerImage;
	
	static {
		// constructed but never kept
		new Button(false);
	}
	
	/**
	 * handleCommand recognises buttons by object identity, so these fields must keep the same
	 * objects; buildTexts only replaces their content.
	 */
	private static Button savedGameTitleItem		= new Button(false);
	private static Button continueItem		= new Button(true);
	private static Button newGameItem			= new Button(true);
	private static Button playItem			= new Button(true);
	private static Button gameModeTitleItem		= new Button(false);
	private static Button freeFishingItem			= new Button(true);
	private static Button tournamentItem		= new Button(true);
	private static Button tournamentTitleItem			= new Button(false);
	private static Button easyItem			= new Button(true);
	private static Button mediumItem		= new Button(true);
	private static Button hardItem			= new Button(true);
	private static Button optionsItem		= new Button(optionsList);
	private static Button helpItem			= new Button(helpList);
	private static Button moreGamesItem		= new Button(true);
	private static Button optionsTitleItem	= new Button(false);
	private static Button soundToggleItem	= new Button(true);
	
	/**
	 * Rebuilt by buildTexts on every language change; soundIcon.frame is set from soundOn when the
	 * options panel opens and on each toggle.
	 */
	private static TextItem soundLabel;
	private static IconItem soundIcon;
	
	private static Button helpTitleItem		= new Button(false);
	private static Button helpTextItem		= new Button(helpScroll);
	
	static {
		// constructed but never kept
		new Button(false);
	}
	
	private static Button controlsItem		= new Button(controlsScroll);
	private static Button creditsItem	= new Button(creditsText);
	private static Button aboutItem			= new Button(aboutScroll);
	
	private static ImageSetLoader menuAnimations;
	private static ImageSetLoader barAnimations;
	
	/**
	 * Top of the softkey row, kept 2 px above the bottom by the icon frame height.
	 */
	private static short softkeyY;
	/**
	 * Shared top and height for every sub-panel, so switching panels never moves the content area.
	 */
	private static short menuTopY;
	private static short menuHeight;
	
	//-------------------------------
	// RENDER DATA
	//-------------------------------
	
	private Image titleBackground	= null;
	private Image titleImage		= null;
	
	/**
	 * Two sky layers; handleKey sets the array itself to null when the title is left, which makes
	 * drawScrollBackground return at once.
	 */
	private Image[] scrollImages	= new Image[2];
	
	private int[] scrollOffsets = new int[2];
	/**
	 * 16.16 fixed-point scroll distance, advanced half a pixel per drawn frame.
	 */
	private int scrollPos = 0;
	
	//-------------------------------
	// CHEAT DATA
	//-------------------------------
	
	// save data
	private static int[] saveData = new int[]{ 12, 4, 2, 0 };

	// history tracking
	private static int[] cheatHistory			= new int[4];
	/**
	 * Stack depth for cheatHistory: entries 0 to cheatDepth - 1 are pending messages, and 0 means
	 * none are left.
	 */
	private static int cheatDepth				= 0;
	/**
	 * Set once the whole key sequence has been typed in the menus; nothing in this class clears
	 * it, and while set paintScreen shows a notice.
	 */
	public static boolean cheatEntered;
	/**
	 * Index in cheatCode of the next key expected.
	 */
	private int cheatIndex						= 0;

	// key codes of '8', '7', '1', '4', '3', '8'
	private static int[] cheatCode = new int[]{
		56  , 55  , 49  , 52  , 51  , 56
	};
	
	/**
	 * Milliseconds kept in about 0 to 1000 by subtracting 1000 once past it, e.g. 990 + 40 gives
	 * 30; values above 500 form the "on" half of every blink.
	 */
	private static int elapsedTime = 0;
	
	/**
	 * Both 16.16 fixed point; paintScreen moves logoY a fixed share of the way toward logoTargetY
	 * on each paint.
	 */
	private int logoY = 0;
	private int logoTargetY = 0;
	
	/**
	 * pointerX and pointerY are 16.16 eased positions; pointerPhase is an angle in 0 to 255 steps
	 * for FixedPoint.sin.
	 */
	private int[] pointerOffsets = new int[2];
	private int pointerX = 0;
	private static int pointerY = 0;
	private int pointerPhase = 0;
	
	static {
		cheatEntered = false;
	}
	
	//-------------------------------
	// ENGINE
	//-------------------------------
	
	public MainScreen() {
		FixedPoint.parse("0.7");
		
		// Exposes the newest instance through MainScreen.instance.
		instance = this;
		
		// initial pointer position
		pointerOffsets[0] = -Game.screenWidth;
	}
	
	//-------------------------------
	// RESOURCE MANAGEMENT
	//-------------------------------
		
	public final void buildMenus() {
		
		//============================
		// BUILD FONTS
		//============================
		
		// build small font
		ImageSetLoader smallLoader = new ImageSetLoader("/display-small.is.anim", true, true);
		
		smallLoader.getSet("/display-small_00.png");
		smallFont = new TextFont(smallLoader, "display-small");
		
		// build game font
		ImageSetLoader fontLoader = new ImageSetLoader("/gamefont.is.anim", true, true);
	
		// When the "gamefont" set is missing the small font is used for both, so font is never
		// null after this branch.
		if (fontLoader.getSet("gamefont") != null) {
			font = new TextFont(fontLoader, "gamefont");
			font.charSpacing = 0;
			font.lineSpacing = 0;
		}	
		// otherwise use small font
		else {
			font = smallFont;
		}
		
		// build offset-y for fonts
		font.offsetY = 0;
		// If font fell back to smallFont these two lines set the same object.
		smallFont.offsetY = 0;
		
		//-------------------------------
		// BUILD ANIMS
		//-------------------------------
		
		// build bar animations
		barAnimations = new ImageSetLoader("/menubars.is.anim", true, false);
		barImage = barAnimations.getSet("bar");
		menuHeaderImage = barAnimations.getSet("menu-header");
		
		// build menu animations
		menuAnimations = new ImageSetLoader("/menu.is.anim", true, false);
		
		// buttonGroup gives buttonHeight and icons gives the softkey row height, so both must load
		// before the sizing below.
		buttonGroup = menuAnimations.getSet("button");
		icons = menuAnimations.getSet("button-icon");
		
		menuAnimations.getSet("stick");
		
		leftArrowImage = menuAnimations.getSet("left-tri");
		rightArrowImage = menuAnimations.getSet("right-tri");
		
		menuAnimations.getSet("lock");
		menuAnimations.getSet("confetti");
		pointerImage = menuAnimations.getSet("pointer");
		
		// build arrows
		new IconItem(leftArrowImage, 0);
	    new IconItem(rightArrowImage, 0);
		
		//-------------------------------
		// BUILD MENUS
		//-------------------------------
		
		Application.resetTimer();
		setBackground("/slglogo.png");
						
		// size menus
		buttonHeight = buttonGroup.frameHeight(0);
	    // The main menu starts 2 px under the header and reaches down to one button height above
	    // the bottom plus 4; e.g. header 40, screen 320 and button 30 give y = 42 and height = 320
	    // - 42 - 30 + 4 = 252.
	    mainMenuList.bounds.y = (short)(menuHeaderImage.frameHeight(0) + 2);
	    mainMenuList.bounds.height = (short)(Game.screenHeight - mainMenuList.bounds.y - buttonHeight + 4);
		
		// Sub-panels sit 8 scaled pixels lower than the main menu but keep its height.
		menuTopY = (short)(mainMenuList.bounds.y + Game.scaleY(8));
		menuHeight = mainMenuList.bounds.height;
		
		// Chained assignment gives every listed sub-panel the same top, and the next statement the
		// same height.
		endPanel.bounds.y		= controlsScroll.bounds.y 
								= helpScroll.bounds.y 
								= aboutScroll.bounds.y
								= gameList.bounds.y
								= confirmList.bounds.y
								= optionsList.bounds.y
								= helpList.bounds.y
								= challengeList.bounds.y
								= menuTopY;
							
		endPanel.bounds.height	= controlsScroll.bounds.height 
								= helpScroll.bounds.height 
								= aboutScroll.bounds.height
								= gameList.bounds.height
								= confirmList.bounds.height
								= optionsList.bounds.height
								= helpList.bounds.height
								= challengeList.bounds.height		
								= menuHeight;
								
		creditsText.bounds.y = menuTopY;
		creditsText.bounds.height = menuHeight;
		
		// Text panels get the whole screen height less one button, plus 4.
		aboutPanel.text.bounds.height	= textPanel.bounds.height = helpPanel.bounds.height
										= (short)(Game.screenHeight - buttonHeight + 4);
		
		// softkey row
		softkeyY = (short)(Game.screenHeight - icons.frameHeight(0) - 2);
		
		//----------------------------
		// CREATE
		//----------------------------
		
		try {
			gameScreen = new WeighInScreen();
		}
		
		catch (Exception error) {
			error.printStackTrace();
		}
		
		// Must precede buildTexts, which writes each of these buttons' content.
		languageItems = new Button[Localizer.localeCount];
		
		for (int i = 0; i < Localizer.localeCount; ++i) {
			languageItems[i] = new Button(true);
		}
		
		buildTexts();
		
		//----------------------------
		// BUILD PANELS
		//----------------------------	
		
		// confirm screen
		confirmList.addItem(savedGameTitleItem);
		// Order here is display and focus order; the title button comes first in each list.
		confirmList.addItem(continueItem);
		confirmList.addItem(newGameItem);
		
		// main menu
		mainMenuList.addItem(playItem);
		mainMenuList.addItem(optionsItem);
		mainMenuList.addItem(helpItem);
		mainMenuList.addItem(aboutItem);
		mainMenuList.addItem(moreGamesItem);
		
		// 'game' panel
		gameList.addItem(gameModeTitleItem);
		gameList.addItem(freeFishingItem);
		gameList.addItem(tournamentItem);
		
		// levels
		challengeList.addItem(tournamentTitleItem);
		challengeList.addItem(easyItem);
		challengeList.addItem(mediumItem);
		challengeList.addItem(hardItem);
		// challengeList is the only list laid out here; its item bounds are what paintScreen reads
		// for the level bars.
		challengeList.layoutItems();
		
		// options
		optionsList.addItem(optionsTitleItem);
		optionsList.addItem(soundToggleItem);
		optionsList.addItem(languageItem);
		
		// languages
		languageList.bounds.y = mainMenuList.bounds.y;
		languageList.bounds.height = mainMenuList.bounds.height;
		
		// Adding the title first is what makes handleCommand subtract 1 from languageList.index to
		// get the locale.
		languageList.addItem(languageTitleItem);
		
		for (int i = 0; i < Localizer.localeCount; ++i) {
			languageList.addItem(languageItems[i]);
		}
		
		// help
		helpList.addItem(helpTitleItem);
		helpList.addItem(helpTextItem);
		helpList.addItem(controlsItem);
		helpList.addItem(creditsItem);
		
		//-------------------------------
		// BUILD SCENES
		//-------------------------------
		
		creditsScene = new CreditsScene();
		creditsScene.bounds.height = (short)(Game.screenHeight);
		creditsScene.bounds.y = (short)(Game.screenHeight);
		creditsScene.layout();
	}
	
	//-------------------------------
	// GUI HANDLING
	//-------------------------------
	
	private static void buildTexts() {
		// Recreates every label from the current locale; used by buildMenus and again after a
		// language change, so it may run many times.
		savedGameTitleItem.content  = new TextItem(font, ""+Localizer.getString(28)+"");
	    continueItem.content = new TextItem(font, ""+Localizer.getString(12)+"");
	    newGameItem.content     = new TextItem(font, ""+Localizer.getString(11)+"");
	    playItem.content     = new TextItem(font, ""+Localizer.getString(10)+"");
	    optionsItem.content  = new TextItem(font, ""+Localizer.getString(14)+"");
	    helpItem.content     = new TextItem(font, ""+Localizer.getString(15)+"");
	    aboutItem.content    = new TextItem(font, ""+Localizer.getString(37)+"");
	    moreGamesItem.content = new TextItem(font, ""+Localizer.getString(16)+"");
	    gameModeTitleItem.content   = new TextItem(font, ""+Localizer.getString(17)+"");
	    freeFishingItem.content     = new TextItem(font, ""+Localizer.getString(18)+"");
	    
	    // e.g. a 240 px wide screen gives a width of 180 for each level label, so the three bars
	    // line up.
	    short maxWidth = (short)(Game.screenWidth * 3 / 4); // 3/4 screen width
	    
	    // Level labels come from WeighInScreen.getTitle for levels 0 to 2 rather than from
	    // Localizer.
	    tournamentTitleItem.content  	= new ValueText(1, font, ""+Localizer.getString(19)+"");
	    easyItem.content  	= new ValueText(1, font, WeighInScreen.getTitle(0));
	    mediumItem.content  = new ValueText(1, font, WeighInScreen.getTitle(1));
	    hardItem.content  	= new ValueText(1, font, WeighInScreen.getTitle(2));
	    
	    easyItem.content.bounds.width = maxWidth;
	    mediumItem.content.bounds.width = maxWidth;
	    hardItem.content.bounds.width = maxWidth;
		
	    tournamentItem.content  = new TextItem(font, ""+Localizer.getString(19)+"");
	    
	    for (int i = 0; i < Localizer.localeCount; ++i) {
	    	languageItems[i].content = new TextItem(font, Localizer.localeNames[i]);
	    }
	    
	    languageTitleItem.content     = new TextItem(font, ""+Localizer.getString(9)+"");
	    languageItem.content    = new TextItem(font, ""+Localizer.getString(9)+"");
	    optionsTitleItem.content = new TextItem(font, ""+Localizer.getString(14)+"");
	    
	    // The trailing space keeps the label from touching the icon.
	    soundLabel = new TextItem(font, ""+Localizer.getString(33)+" ");
	    soundIcon = new IconItem(icons, 0);
	    
	    // label followed by the on/off icon
	    Composite soundIconItem = new Composite(1, true);
	    // Each add takes a centre x: with a 60 px label and a 16 px icon the centres are 30 and
	    // 68, and the total width is 76.
	    soundIconItem.add(soundLabel, soundLabel.bounds.width / 2);
	    soundIconItem.add(soundIcon, soundLabel.bounds.width + (soundIcon.bounds.width / 2));
	    soundIconItem.bounds.width = (short)(soundLabel.bounds.width + soundIcon.bounds.width);
	    // The composite is as tall as its taller part.
	    soundIconItem.bounds.height = FixedPoint.max(soundLabel.bounds.height, soundIcon.bounds.height);
	    soundIconItem.layout();
	    
	    soundToggleItem.content = soundIconItem;
	    
	    helpTitleItem.content = new TextItem(font, ""+Localizer.getString(15)+"");
	    helpTextItem.content  = new TextItem(font, ""+Localizer.getString(34)+"");
	    controlsItem.content   = new TextItem(font, ""+Localizer.getString(35)+"");
	   
	    helpScroll.text.alignment = 1;
	    controlsScroll.text.alignment = 1;
	    creditsItem.content = new TextItem(font, ""+Localizer.getString(36)+"");
	    creditsText.alignment = 1;
	    aboutScroll.text.alignment = 1;
	}
	
	/**
	 * Stops sounds and frees the menu background with a garbage collection before loading the four
	 * title images, so both sets are not held at once.
	 */
	public final void showTitle() {
		Application.stopSounds();
		
		backgroundImage = null;
		
		Application.collectGarbage();
		
		titleImage = ImageSetLoader.loadImage("/title.png");
		titleBackground = ImageSetLoader.loadImage("/title_bg.png");
		
		scrollImages[0] = ImageSetLoader.loadImage("/bg-scrolling-sky.png");
		scrollImages[1] = ImageSetLoader.loadImage("/bg-scrolling-sky2.png");
		
		// The second sky offset starts one image width to the right in 16.16; both offsets stay 0
		// if the first sky image fails to load.
		if (scrollImages[0] != null) {
			scrollOffsets[0] = 0;
			scrollOffsets[1] = scrollImages[0].getWidth() << 16;
		}
	
		if (titleImage != null) {
			// The logo starts one image height above the screen and slides toward 12 scaled pixels
			// down.
			logoY = -(titleImage.getHeight() << 16);
		}
		
		logoTargetY = Game.scaleY(12) << 16;
		
		Application.resetTimer();
		
		setBackgroundColor(-1);
		
		// Flag 4 makes the first key pressed in menu state call reloadScreen in handleKey.
		flags = 4;
		
		// Input and painting both check ready, so it is set only after every title image is in
		// place.
		ready = true;
	}
	
	/**
	 * x counts half pixels so a half-pixel step can move the tiles; tiles are drawn at x / 2 and
	 * spaced twice the image width minus one apart until x passes twice the screen width.
	 */
	private void drawScrollBackground(Graphics g) {
		if (scrollImages == null || scrollImages[0] == null) return;
		
		scrollPos += FixedPoint.parse("0.5");
		
		// Wraps after twice the image width minus one, e.g. 199 << 16 for a 100 px image.
		if (scrollPos > (((scrollImages[0].getWidth() << 1) - 1) << 16)) scrollPos = 0;
		
		// trick to give pseudo 'full-width' scroll
		int x = -scrollPos < 0 ? -(scrollPos >> 16) : -scrollPos >> 16;
		
		// The parity of the starting x picks which sky image is used for every tile in this frame.
		boolean offset = (x & 1) != 0;
		
		for ( ; x < (Game.screenWidth << 1); x += (scrollImages[0].getWidth() << 1) - 1) {
			if (offset) {
				g.drawImage(scrollImages[1], x / 2, 0, Graphics.LEFT | Graphics.TOP);
			}
			else {
				g.drawImage(scrollImages[0], x / 2, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	//-------------------------------
	// SCREEN LIFECYCLE
	//-------------------------------
	
	public final void suspendMenus() {
		// suspend menus 
		
		if (ready) {
			// Clears ready first so key handling and painting stop touching menus while the
			// current panel exits and the background is freed; calls while not ready do nothing.
			ready = false;
			
			Application.collectGarbage();
			
			// clean up ui
			if (currentScreen != null) {
				currentScreen.exit();
			}
			
			backgroundImage = null;
			
			Application.collectGarbage();
		}
	}
	
	/**
	 * Reloads the menu background only if suspendMenus or the title freed it, and sets ready only
	 * after the repaint request.
	 */
	public final void resumeMenus() {
		// resume menus
		
		if (!ready) {
			Application.collectGarbage();
			
			if (backgroundImage == null) {
				setBackground("/menu_bg.png");
			}
			
			Application.collectGarbage();
			
			Game.repaint();
			
			ready = true;
		}
	}
	
	//-------------------------------
	// STATE MANAGEMENT
	//-------------------------------
	
	public final void showMainMenu() {
		// Calls BaseScreen.setScreen through super, so the main list is shown with this class's
		// overrides bypassed, and closes any open menu.
		instance.setBackground("/menu_bg.png");
		
		menuOpen = false;
		
		super.setScreen(mainMenuList);
		setBackgroundColor(0x474E79);
	}
	
	/**
	 * Only false does anything: it enters lake level 0 and moves to state 2; command 11 passes
	 * true and chooses the level itself.
	 */
	private void enterFreeFishing(boolean current) {
		if (!current) {
			GameApp.lakeScreen.enterLevel(0);
			GameApp.setState(2);
		}
	}
	
	/**
	 * flags bit 1 shows the right softkey and bit 2 the left one in paintScreen; generic rules by
	 * panel type run first and later checks for specific panels override them, e.g. confirmList
	 * ends with 3.
	 */
	public final void refreshScreenText(Container screen) {
		if (screen instanceof FocusPanel) {
			flags = screen == mainMenuList ? 2 : 3;
		}
		
		if (screen instanceof ScrollPanel || screen instanceof TextBox) {
			flags = menuOpen ? 2 : 1;
		}
		
		if (screen == aboutScroll) {
			flags = 1;
			
			aboutScroll.text.clear();
			aboutScroll.text.addText(font, ""+Localizer.getString(44)+"");
			aboutScroll.text.addText(smallFont, ""+Localizer.getString(45)+"V. "+
					Application.midlet.getAppProperty("MIDlet-Version")
					+"\n\n\n");
			aboutScroll.text.addText(smallFont, ""+Localizer.getString(46)+"");
			
			// drop the first space to try the text on one line
			String text = ""+Localizer.getString(47)+"";
			// Joins the first two words of string 47: "AB CD EF" becomes "ABCD EF"; with no space,
			// indexOf gives -1, the first word is empty, spacePos becomes 0 and the whole text is
			// kept.
			int spacePos = text.indexOf(' ');
			String firstWord = text.substring(0, Math.max(spacePos, 0));
			spacePos++;
			String resultText = firstWord + text.substring(spacePos);
			
			// If the joined line is still wider than the screen, strings 47 and 48 are added as
			// they are; otherwise string 48 is joined the same way.
			if (smallFont.stringWidth(resultText) > Game.screenWidth) {
				aboutScroll.text.addText(smallFont, ""+Localizer.getString(47)+"\n\n");
				aboutScroll.text.addText(smallFont, ""+Localizer.getString(48)+"\n");
			}
			else {
				aboutScroll.text.addText(smallFont, resultText+"\n\n");
				
				String nextText = ""+Localizer.getString(48)+"";
				int nextSpacePos = nextText.indexOf(' ');
				String nextFirstWord = nextText.substring(0, Math.max(nextSpacePos, 0));
				nextSpacePos++;
				String nextResultText = nextFirstWord + nextText.substring(nextSpacePos);
				aboutScroll.text.addText(smallFont, nextResultText+"\n");
			}
		}
		
		if (screen == helpScroll) {
			flags = 1;
			
			helpScroll.text.clear();
			helpScroll.text.addText(font, "\n"+Localizer.getString(34)+"\n");
			helpScroll.text.addText(smallFont, ""+Localizer.getString(38)+"\n\n");	
		}
		
		if (screen == controlsScroll) {
			flags = 1;
			
			controlsScroll.text.clear();
			controlsScroll.text.addText(font, "\n"+Localizer.getString(35)+"\n");
			controlsScroll.text.addText(smallFont, ""+Localizer.getString(39)+"");	
			controlsScroll.text.addText(smallFont, ""+Localizer.getString(40)+"");
			controlsScroll.text.addText(smallFont, ""+Localizer.getString(41)+"");
			controlsScroll.text.addText(smallFont, ""+Localizer.getString(42)+"");
			controlsScroll.text.addText(smallFont, ""+Localizer.getString(43)+"");
		}
		
		// Leading blank lines in the large font push the credits below the bottom edge before they
		// roll up; string 51 is added only while the menu is open.
		if (screen == creditsText) {		
			flags = menuOpen ? 2 : 1;
			
			creditsText.clear();
			
			creditsText.addText(font, "\n\n\n\n\n\n\n\n\n\n\n");	
			creditsText.addText(smallFont, "\n\n\n***\n\n\n");
			creditsText.addText(font, ""+Localizer.getString(49)+"");
			creditsText.addText(smallFont, "\n\n\n***\n\n\n");
			creditsText.addText(smallFont, ""+Localizer.getString(50)+"");
			creditsText.addText(smallFont, "\n\n\n***\n\n\n\n");
			
			if (menuOpen) {
				creditsText.addText(smallFont, ""+Localizer.getString(51)+"\n\n");
			}
			
			creditsText.addText(font, ""+Localizer.getString(36)+"\n\n\n\n");
			creditsText.addText(smallFont, ""+Localizer.getString(52)+"\n\n");
			
			// *** LIST TEAM MEMBERS ***
			creditsText.addText(font, "ALEX MORGAN\nBEN CARTER\nDAVE COLE\nEVAN 'EJ' FOSTER\n\n\n\n");
			
			creditsText.addText(smallFont, ""+Localizer.getString(53)+"\n\n");
			
			creditsText.addText(font, "GREG HOLT\n");
			creditsText.addText(font, "HENRY 'HANK' IRWIN\n");
			creditsText.addText(font, "JACK NOLAN\n");
			creditsText.addText(font, "LEO PARKS\n\n\n\n");
			
			creditsText.addText(smallFont, ""+Localizer.getString(54)+"\n\n");
			creditsText.addText(font, "MAX QUINN\n\n\n\n");
			
			creditsText.addText(smallFont, ""+Localizer.getString(55)+"\n\n");
			creditsText.addText(font, "JACK NOLAN\n\n\n\n");
			
			creditsText.addText(smallFont, ""+Localizer.getString(56)+"\n\n");
			creditsText.addText(font, "NICK REED\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
		}
		
		if (screen == popup) {
			// Left softkey always, right one as well once a popup item is selected, matching the
			// one- or two-key popup layout in paintScreen.
			flags = 2 | (selectedIndex == -1 ? 0 : 1);
		}
		
		if (screen == helpPanel) {
			flags = 2;
		}
		
		if (screen == endPanel) {
			// Text is rebuilt from timedMode on every visit, and layout runs after filling so the
			// panel measures the new text.
			endPanel.text.alignment = 3;
			
			endPanel.text.clear();
			
			if (GameScene.timedMode == 0) {
				endPanel.text.addText(font, ""+Localizer.getString(23)+"\n");
				endPanel.text.addText(smallFont, ""+Localizer.getString(24)+""+
						"\n\n"+
						""+Localizer.getString(27)+"");
			}
			else {
				endPanel.text.addText(font, ""+Localizer.getString(25)+"\n");
				endPanel.text.addText(smallFont, ""+Localizer.getString(26)+""+
						"\n\n"+
						""+Localizer.getString(27)+"");
			}
			
			endPanel.layout();
			
			flags = 3;
		}
		
		if (screen == aboutPanel) {
			flags = 2;
		}
		
		if (screen == textPanel) {
			flags = 2;
		}
		
		if (screen == confirmList) {
			flags = 3;
		}
	}
	
	// *** INPUT ***
	
	public final void handleKey(int key) {
		try {
			// Keys are ignored until the application has started, menus are ready and the game is
			// not paused.
			if (!Application.started || !ready || Application.paused) {
				return;
			}
			
			// Outside the title state BaseScreen gets the key first, so its navigation has already
			// happened when the menu checks below run.
			if (GameApp.state != 0) {
				super.handleKey(key);
			}
			
			// any key leaves the title screen
			if (GameApp.state == 0) {
				// Frees every title image; with titleImage null, updateTitle then calls
				// GameApp.nextState, which is how a key press ends the title.
				backgroundImage = null;
				titleBackground = null;
				titleImage = null;
				scrollImages[0] = null;
				scrollImages[1] = null;
				scrollImages = null;
				
				setBackground("/menu_bg.png");
			
				// Restarts the logo 80 scaled pixels above the screen with an 8 px target, so the
				// menu header slides in.
				logoY = Game.scaleY(-80) << 16;
				logoTargetY = Game.scaleY(8) << 16;
				
				Game.repaint();
				
				return;
			}
			
			if (GameApp.state == 1) {
				//----------------------------
				// CHEAT CODES
				//----------------------------	
				
				if (!cheatEntered) {
					// if matching
					if (key == cheatCode[cheatIndex]) {
						// Each matching key advances the index and any other key resets it to 0;
						// after the sixth match the index becomes 6, which is past the last slot,
						// so cheatEntered is set and matching stops.
						if (++cheatIndex > cheatCode.length - 1) {
							cheatEntered = true;
						}
					}
					// fail and start again
					else {
						cheatIndex = 0;
					}
				}
				
				//----------------------------
				// MENU HANDLE
				//----------------------------
				
				if ((flags & 4) != 0 && Game.keys != 0) {
					// Game.keys is the current key bitmask; any key pressed while flag 4 is set
					// reloads the panel.
					reloadScreen();
				}
				
				//----------------------------
				// HANDLE ENDPANEL
				//----------------------------
				
				if (currentScreen == endPanel && (Game.keys & 0x210) != 0) {
					// The two key bits in 0x210 both confirm; free mode reloads records 0 to 2
					// before entering the lake.
					if (GameScene.timedMode == 0) {
						GameApp.loadRecord(0);
						GameApp.loadRecord(1);
						GameApp.loadRecord(2);
						
						enterFreeFishing(false);
					}
					else {
						goToScreen(challengeList);
					}
				}
				
				//----------------------------
				// HANDLE MESSAGES
				//----------------------------
				
				if (currentScreen == textPanel && (Game.keys & 0x210) != 0) {
					boolean hasMore;
					
					// Each confirm shows the next pending message: code 0 adds only the heading, 1
					// adds string 22 and any other code is shown as a number; once the stack is
					// empty the next confirm advances the state.
					if (cheatDepth == 0) {
						hasMore = false;
					}
					else {
						textPanel.alignment = 3;
						
						textPanel.clear();
						
						textPanel.addText(font, ""+Localizer.getString(21)+"\n\n");
						
						cheatDepth--;
					
						switch (cheatHistory[cheatDepth]) {
							case 0 :
								break;
							
							case 1 :
								textPanel.addText(smallFont, "\n"+Localizer.getString(22)+"\n\n");
								break;
							
							default :
								textPanel.addText(smallFont, "\nUNKNOWN "+cheatHistory[cheatDepth]+"\n\n");
								break;
						}
						
						textPanel.end();
						
						hasMore = true;
					}
					
					if (!hasMore) {
						GameApp.nextState();
					}
				}
			}
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	/**
	 * Matches by object identity in separate if blocks rather than else-if, so one call can pass
	 * several checks; screen tells which panel the item came from.
	 */
	public final void handleCommand(Container screen, Button item) {
		//-------------------------------
		// GAME COMMANDS
		//-------------------------------

		if (item == continueItem && GameScreen.menuActive) {
			// A pending restore restarts the saved game without a fresh start and clears the flag;
			// otherwise play resumes in state 2.
			if (GameScene.restoreFlag) {
				GameScene.startGame(false);
				GameScene.restoreFlag = false;
			}
			else {
				GameApp.setState(2);
			}
		}
		
		//-------------------------------
		// FRONTEND
		//-------------------------------
		
		if (item == newGameItem) {
			// Commands 4 and 5 from this popup come back through handleButton, where 4 starts a
			// new game and 5 does nothing more.
			showPopup(""+Localizer.getString(57)+"", 4, 5, true);
		}
		
		if (screen == mainMenuList) {			
			if (item == playItem) {
				goToScreen(gameList);
			}
			
			if (item == optionsItem) {
				// Syncs the icon with soundOn before the options panel is shown.
				soundIcon.frame = soundOn ? 0 : 1;
			}
			
			if (item == moreGamesItem) {
				String allGamesURL = Application.midlet.getAppProperty("P1-GetMoreGames");
				// With the application property present the popup uses command 21, which
				// handleButton has no case for; without it command 2, which exits.
				showPopup(""+Localizer.getString(58)+"", allGamesURL != null ? 21 : 2, 3, false);
			}
		}
		
		if (screen == gameList) {
			if (item == freeFishingItem) {
				// Any gameList item other than free fishing selects timed mode 1 and resets the
				// timer; both paths then show endPanel.
				GameScene.timedMode = 0;
				
				GameApp.loadRecord(0);
				GameApp.loadRecord(1);
				GameApp.loadRecord(2);
				
				GameScreen.sceneController.reset();
			}
			else {
				GameScene.timedMode = 1;
				GameScene.timerReset = true;
			}
			
			if (item == freeFishingItem) {
				selectedMode = 0;
				pendingGame = false;
				pendingMenu = false;
			}
			
			goToScreen(endPanel);
		}
		
		if (screen == challengeList) {
			// -1 marks "nothing chosen": a locked medium or hard item leaves it at -1 and the
			// block below is skipped; the easy item is not checked against unlocked.
			WeighInScreen.level = -1;
			
			if (item == easyItem) {
				WeighInScreen.level = 0;
				GameScene.restoreFlag = false;
				GameApp.loadRecord(WeighInScreen.level);
				
				// loadRecord may set restoreFlag, in which case the player first chooses continue
				// or new game on confirmList.
				if (GameScene.restoreFlag) {
					goToScreen(confirmList);
					return;
				}
			}
			
			if (item == mediumItem && GameScene.unlocked[1]) {
				WeighInScreen.level = 1;
				GameScene.restoreFlag = false;
				GameApp.loadRecord(WeighInScreen.level);
				
				if (GameScene.restoreFlag) {
					goToScreen(confirmList);
					return;
				}
				
				// Medium and hard also load record 11 or 12 when there is no saved game to
				// restore.
				GameApp.loadRecord(11);
			}
			
			if (item == hardItem && GameScene.unlocked[2]) {
				WeighInScreen.level = 2;
				GameScene.restoreFlag = false;
				GameApp.loadRecord(WeighInScreen.level);
				
				if (GameScene.restoreFlag) {
					goToScreen(confirmList);
					return;
				}
				
				GameApp.loadRecord(12);
			}
			
			if (WeighInScreen.level != -1) {
				selectedMode = 1;
				pendingMenu = false;
				pendingGame = true;
				
				WeighInScreen.reset();
				
				goToScreen(gameScreen);
			}
		}
		
		if (screen == optionsList && item == soundToggleItem) {
			soundOn = !soundOn;
			soundIcon.frame = soundOn ? 0 : 1;
			
			// Turning sound on vibrates for 500 ms as feedback.
			if (soundOn) Application.display.vibrate(500);
		}
		
		if (screen == languageList) {
			for (int i = 0; i < Localizer.localeCount; ++i) {
				if (item == languageItems[i]) {					
					// The list index is used rather than i; with the title at index 0 both name
					// the same locale. Labels, game messages and the open panel are then rebuilt
					// in the new language.
					Localizer.setLanguage(languageList.index - 1);
					buildTexts();
					GameScene.initMessages();
					reloadScreen();
				}
			}
		}
	}
	
	//-------------------------------
	// ENGINE
	//-------------------------------
	
	public static void scrollPanel(ScrollPanel p) {
		// Scrolls only when the text is taller than the panel; key bit 1 and key bit 8 move it in
		// opposite directions.
		if (p.text.textBounds.height > p.bounds.height) {
			// 128.0 in 16.16 fixed point, scaled to the screen
			int maxSpeed = FixedPoint.mul(8388608, Game.scale);
			int speed = FixedPoint.mul(Application.frameDelta, maxSpeed);
			
			if ((Game.keys & 1) != 0) {
				p.text.scroll(speed);
			}
			else if ((Game.keys & 8) != 0) {
				p.text.scroll(-speed);
			}
			
			// The scroll bar follows the negated text offset.
			p.scrollBar.setPosition(-p.text.scrollY);
		}
	}
	
	public final void update() {
		super.update();
		
		// Kept running on every screen so the level bars and the title prompt share one blink.
		elapsedTime += Application.frameTime;
		if (elapsedTime > 1000) elapsedTime -= 1000;
		
		// update scrolling panel
		if (currentScreen instanceof ScrollPanel) {
			scrollPanel((ScrollPanel)currentScreen);
		}
		
		// roll the credits
		if (currentScreen == creditsText) {
			
			// 32.0 in 16.16 fixed point, scaled to the screen
			int maxSpeed = FixedPoint.mul(2097152, Game.scale);
			
			// Credits move upward at 32 scaled pixels per unit of frameDelta; when scroll reports
			// the end, the panel is reloaded and menuOpen cleared.
			if (!creditsText.scroll(-FixedPoint.mul(Application.frameDelta, maxSpeed))) {
				reloadScreen();
				menuOpen = false;
			}
		}
	}
	
	public final void handleButton(int command) {
		// BaseScreen handles every command first; cases 3, 5 and 19 add nothing to that.
		super.handleButton(command);
		
		switch (command) {
			case 2 :
				Application.exit();
				return;
			
			case 3 :
				return;
			
			case 4 :
			{
				// Confirms "new game": level 0 resets the scene controller and opens the weigh-in
				// screen; levels 1 and 2 reload their record, start a fresh game and go to state
				// 1; every path clears inTournament.
				nextScreen = gameList;
				
				if (WeighInScreen.level == 0) {
					GameScreen.sceneController.reset();
					WeighInScreen.reset();
					goToScreen(gameScreen);
				}
				
				if (WeighInScreen.level == 1) {				
					GameApp.loadRecord(11);
					
					GameScene.startGame(true);
					
					GameScene.restoreFlag = false;
					
					WeighInScreen.reset();
					goToScreen(gameScreen);
					
					GameApp.setState(1);
				}
				
				if (WeighInScreen.level == 2) {				
					GameApp.loadRecord(12);
					
					GameScene.startGame(true);			
					
					GameScene.restoreFlag = false;
					
					WeighInScreen.reset();
					goToScreen(gameScreen);
					
					GameApp.setState(1);
				}
				
				GameScene.inTournament = false;
				
				return;
			}
			
			case 5 :
				return;
			
			case 10 :
				reloadScreen();
				return;
			
			case 11 :
				enterFreeFishing(true);
				
				// Free fishing is entered at GameScreen.pendingLevel and play moves to state 2.
				GameApp.lakeScreen.enterLevel(GameScreen.pendingLevel);
				
				GameApp.setState(2);
				
				return;
			
			case 12 :
				// Advances the state before setting gameList as the next screen and entering the
				// pending level.
				GameApp.nextState();
				
				nextScreen = gameList;
				GameApp.lakeScreen.enterLevel(GameScreen.pendingLevel);
				
				return;
			
			case 17 :
				isRestarting = true;
				Application.stopSounds();
				showMainMenu();
				return;
			
			case 18 :
				isRestarting = false;
				showMainMenu();
				break;
			
			case 19 :
				return;
			
			case 20 :
				// Returns to the mode list only when selectedMode is 0 or 1.
				if (selectedMode != 0 && selectedMode != 1) {
					break;
				}
				
				GameApp.setScreen(gameList);
				return;
			
			default :
				break;
		}
	}
	
	public final void updateTitle() {
		// Runs the blink timer while the title image exists; once it is null, from a failed load
		// or a key press, the state moves on.
		if (titleImage != null) {
			elapsedTime += Application.frameTime;
			if (elapsedTime > 1000) elapsedTime -= 1000;
		}
		else {
			GameApp.nextState();
		}
	}
	
	public final void paintScreen(Graphics g) {
		// Custom painting only when ready and not paused; skipPaint skips even the base paint.
		if (ready && !Application.paused) {
			if (Game.skipPaint) return;
			
			// in menus
			if (GameApp.state == 1 && barImage != null) {
				if (currentScreen != creditsScene) {
					// draw menu background
					if (backgroundImage != null) {
						if (currentScreen == gameScreen) {
							// A background shorter than the screen is padded: a dark fill below
							// it, a light band from scaled y 240 to 290 with an outline, and grey
							// below the band.
							if (backgroundImage.getHeight() < Game.screenHeight) {
								if (ImageGroup.clipDirty) {
									// Restores a clip of twice the screen size whenever ImageGroup
									// marks the clip changed, before drawing directly.
									g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
									ImageGroup.clipDirty = false;
								}
								
								g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
							
								// fill below the background image
								g.setColor(0x241A0D);
								g.fillRect(0, backgroundImage.getHeight(), Game.screenWidth, Game.screenHeight - backgroundImage.getHeight());
								
								g.setColor(0xC8B98C);
								g.fillRect(0, Game.scaleY(240), Game.screenWidth, Game.scaleY(50));
								
								g.setColor(0x7A7557);
								g.drawRect(-1, Game.scaleY(240), Game.screenWidth + 2, Game.scaleY(50));
								
								g.setColor(0x767673);
								int groundY = Game.scaleY(240) + Game.scaleY(50);
								g.fillRect(0, groundY, Game.screenWidth, Game.screenHeight - groundY);
							}
							else {
								g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
							}
						}
						else if (currentScreen != creditsScene) {
							// Other menu panels draw the background through the lake's water-line
							// effect with fixed-point 2.5 and 0.03.
							GameApp.lakeScreen.drawWaterLine(g, 
							backgroundImage, 0, 0, 0, 
							FixedPoint.parse("2.5"), 
							FixedPoint.parse("0.03"));
						}
					}
					else {
						paintGradient(g);
					}
					
					// slide in the menu header
					if (currentScreen != gameScreen) {
						// Moves a quarter of the remaining distance per paint: from -80 to a
						// target of 8 the first step gives -80 + 88 / 4 = -58.
						logoY += ((logoTargetY - logoY) >> 2);
						
						// Negative fixed-point values are shifted as magnitudes so they truncate
						// toward zero, as in other coordinate conversions below.
						menuHeaderImage.drawFrame(g, 0, (Game.screenWidth - menuHeaderImage.frameWidth(0)) >> 1, logoY < 0 ? -(-logoY >> 16) : logoY >> 16);
					}
				}
				
 				// level bars
				if (currentScreen == challengeList) {
					Vector items = challengeList.items;
					
					int index = 0;
					
					for (int i = 0; i < items.size(); ++i) {
						Button b = (Button)items.elementAt(i);
						
						Widget w = b;
						
						if (!b.visible) continue;
						
						if (ImageGroup.clipDirty) {
							g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
							ImageGroup.clipDirty = false;
						}
						
						// The selected bar lights up only in the second half of each second, so it
						// blinks.
						boolean focused = (elapsedTime > 500) && (w == challengeList.getSelected());
						
						// Locked levels are grey, lighter when selected; unlocked ones use the
						// border colour when selected and the background colour otherwise.
						if (!GameScene.unlocked[index]) {
							g.setColor(focused ? 0xA0A0A0 : 0x808080);
						}
						else {
							g.setColor(focused ? WeighInScreen.borderColors[index] : WeighInScreen.bgColors[index]);
						}
						
						g.fillRect(0, w.bounds.y, Game.screenWidth, w.bounds.height);
						
						g.setColor(0xFFFFFF);
						g.drawRect(-1, w.bounds.y, Game.screenWidth + 1, w.bounds.height);
						
						// unlocked / locked icon
						if (currentScreen instanceof FocusPanel) {
							// Icon frame 0 marks unlocked and frame 1 locked, placed 1.5 icon
							// widths from the right edge and centred on the bar.
							if (GameScene.unlocked[index]) {
								icons.drawFrame(g, 0, Game.screenWidth - icons.frameWidth(0) * 3 / 2, w.bounds.y + (w.bounds.height >> 1) - (icons.frameHeight(0) >> 1));
							}
							else {
								icons.drawFrame(g, 1, Game.screenWidth - icons.frameWidth(0) * 3 / 2, w.bounds.y + (w.bounds.height >> 1) - (icons.frameHeight(1) >> 1));
							}
						}
						
						++index;
					}
				}
				
				// Panels are painted over the bars, and the pointer over the panels.
				super.paintScreen(g);
				
				// paint pointer
				if (currentScreen instanceof FocusPanel) {
					paintPointer(g, (FocusPanel)currentScreen);
				}
			
				short y = softkeyY;
				
				// softkeys; each label is looked up but not passed on
				if (currentScreen == popup) {
					// A popup with nothing selected shows one softkey, otherwise two; textPanel
					// and helpPanel get only the left one, and credits the right one only while
					// the menu is closed.
					if (selectedIndex == -1) {
						Localizer.getString(61);
						drawSoftkey(g, 0, y, 0);
					}
					else {
						Localizer.getString(65);
						drawSoftkey(g, 0, y, 0);
						Localizer.getString(66);
						drawSoftkey(g, 1, y, 1);
					}
				}
				else if (currentScreen != textPanel && currentScreen != helpPanel) {
					if (currentScreen == creditsText) {
						if (!menuOpen) {
							Localizer.getString(63);
							drawSoftkey(g, 1, y, 2);
						}
					}
					else {
						// Every other panel shows its softkeys from the flags bits set in
						// refreshScreenText.
						if ((flags & 1) != 0) {
							Localizer.getString(63);
							drawSoftkey(g, 1, y, 2);
						}
						
						if ((flags & 2) != 0) {
							if (menuOpen) {
								Localizer.getString(61);
								drawSoftkey(g, 0, y, 0);
							}
							else if (currentScreen == optionsList) {
								Localizer.getString(64);
								drawSoftkey(g, 0, y, 0);
							}
							else {
								Localizer.getString(64);
								drawSoftkey(g, 0, y, 0);
							}
						}
					}
				}
				else {
					Localizer.getString(61);
					drawSoftkey(g, 0, y, 0);
				}
				
				if (cheatEntered) {
					GameScreen.drawCentered(g, smallFont, "0 CHEAT ON!", Game.screenHeight - smallFont.getHeight());
				}
			}
			//----------------------------
			// TITLE SCREEN
			//----------------------------
			else if (GameApp.state == 0) {
				// Until the application starts only the base screen is painted.
				if (Application.started) {
					drawScrollBackground(g);
					
					if (titleBackground != null) {
						// The title background is aligned to the bottom edge and drawn with the
						// water-line effect at 0.07.
						int bgY = Game.screenHeight - titleBackground.getHeight();
						
						GameApp.lakeScreen.drawWaterLine(g, 
						titleBackground, 0, bgY, 0, 
						FixedPoint.parse("2.5"), 
						FixedPoint.parse("0.07"));
					}
					else {
						paintGradient(g);
					}
					
					// Eases an eighth of the way per paint, slower than the quarter used for the
					// menu header.
					logoY += (logoTargetY - logoY) >> 3;
					
					if (titleImage != null) {
						// The logo is centred and then shifted 4 scaled pixels right.
						g.drawImage(titleImage, 
									Game.scaleX(4) + ((Game.screenWidth - titleImage.getWidth()) >> 1), 
									logoY < 0 ? -(-logoY >> 16) : logoY >> 16,
									Graphics.LEFT | Graphics.TOP);
					}
					
					// blinking prompt
					if (elapsedTime > 500) {
						// The prompt is drawn only in the second half of each second, at scaled y
						// 300.
						short textWidth = smallFont.stringWidth(""+Localizer.getString(7)+"");
						smallFont.drawString(g, ""+Localizer.getString(7)+"", (Game.screenWidth - textWidth) / 2, Game.scaleY(300), Game.textAnchor);
					}
				}
				else {
					super.paintScreen(g);
				}
			}
		}
		else {
			super.paintScreen(g);
		}
	}
	
	/**
	 * Draws two 1 px rows per step, mirrored around the centre line; both rows use the same blend
	 * factor i / screenHeight and differ only in the second colour.
	 */
	private static void paintGradient(Graphics g) {
		if (ImageGroup.clipDirty) {
			g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
			ImageGroup.clipDirty = false;
		}
		
		// e.g. for height 320 the first step fills rows 159 and 160 with factor 0, and the last
		// fills rows 0 and 319 with a factor just under 0.5.
		for (int i = 0; i < (Game.screenHeight >> 1); ++i) {
			int c = ColorUtil.blend(FixedPoint.div(i << 16, Game.screenHeight << 16), 0xD5FDFD, 0x16B7F2);
			g.setColor(c);
			
			// from center upwards
			g.fillRect(0, (Game.screenHeight >> 1) - (i + 1), Game.screenWidth, 1);
			
			c = ColorUtil.blend(FixedPoint.div(i << 16, Game.screenHeight << 16), 0xD5FDFD, 0x0F90BF);
			
			// from center downwards
			g.setColor(c);
			g.fillRect(0, (Game.screenHeight >> 1) + i, Game.screenWidth, 1);
		}
	}
	
	public final void paintPointer(Graphics g, FocusPanel p) {
		Button item = p.getSelected();
		
		// Target is 1.5 pointer widths left of the selected item, centred on its content height.
		int pX = item.bounds.x - pointerImage.frameWidth(0) * 3 / 2;
		int pY = item.bounds.y + (item.content.bounds.height >> 1) - (pointerImage.frameHeight(2) >> 1);
		
		// ease towards the selected item
		pointerX += ((pX << 16) - pointerX) >> 2;
		// Both axes move a quarter of the remaining distance per paint; pointerY is static, so the
		// eased vertical position carries over between instances.
		pointerY += ((pY << 16) - pointerY) >> 2;
		
		// 10 steps of 256 per paint, wrapped back into 0 to 255.
		pointerPhase += 10;
		if (pointerPhase > 255) pointerPhase -= 256;
		
		// horizontal bobbing
		int amplitude = Game.scaleX(3);
		int wave = FixedPoint.mul(amplitude << 16, FixedPoint.sin(pointerPhase << 16));
		
		// wave lies within plus or minus amplitude, so offset runs from 0 to twice amplitude and
		// the pointer only bobs to the left of its eased x.
		int offset = amplitude + (wave < 0 ? -(-wave >> 16) : wave >> 16);
		
		pointerImage.drawFrame(g, 2, (pointerX < 0 ? -(-pointerX >> 16) : pointerX >> 16) - offset, pointerY < 0 ? -(-pointerY >> 16) : pointerY >> 16);
	}
	
	//-------------------------------
	// SAVE STATES
	//-------------------------------
	
	public static void saveState(DataOutputStream out) {
		// Layout: the four saveData ints, pendingMenu, pendingGame, one boolean per
		// GameScene.unlocked entry, then soundOn; a write error is printed and the output may stop
		// partway.
		try {
			for (int i = 0; i < saveData.length; ++i) {
				out.writeInt(saveData[i]);
			}
			
			out.writeBoolean(pendingMenu);
			out.writeBoolean(pendingGame);
			
			for (int i = 0; i < GameScene.unlocked.length; ++i) {
				out.writeBoolean(GameScene.unlocked[i]);
			}
			
			out.writeBoolean(soundOn);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public static void loadState(DataInputStream in) {
		try {
			// Reads in exactly the saveState order and assumes unlocked has the same length as
			// when saved; on a read error, values read so far stay and the rest keep their old
			// values.
			for (int i = 0; i < saveData.length; ++i) {
				saveData[i] = in.readInt();
			}
			
			pendingMenu = in.readBoolean();
			pendingGame = in.readBoolean();
			
			for (int i = 0; i < GameScene.unlocked.length; ++i) {
				GameScene.unlocked[i] = in.readBoolean();
			}
			
			soundOn = in.readBoolean();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}
}

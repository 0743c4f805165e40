/*
 * Runs the in-game screen: it loads the game's animation sets, images, font and camera keyframes,
 * then each frame drives the shared GameScene and paints a scrolling sky, rippling water and a
 * spot background behind it. While a fish is hooked it paints a HUD with two gauges and a
 * direction arrow, and after a catch it paints the result text. A pause menu built by rebuildMenu
 * takes key input and reports choices to onActivate. Much of the state lives in static fields read
 * by other classes, chiefly menuActive, showHints and sceneController. GameScene.state decides
 * which images loadImages fetches and what update and paint do.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

import app.ui.BaseScreen;
import app.ui.Button;
import app.ui.Container;
import app.ui.FocusPanel;
import app.ui.Game;
import app.ui.ImageGroup;
import app.ui.ImageSetLoader;
import app.ui.Localizer;
import app.ui.SelectionListener;
import app.ui.TextBox;
import app.ui.TextFont;
import app.ui.TextItem;
import app.ui.Transform3D;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Game implements SelectionListener {

   /**
    * Sprite groups looked up by name from the animation sets in the constructor; each set's images
    * are fetched later by loadImages and released by freeImages.
    */
   public static ImageGroup splashSprite;
   public static ImageGroup dropSprite;
   public static ImageGroup splashLeftSprite;
   public static ImageGroup splashRightSprite;
   public static ImageGroup bobberSprite;
   public static ImageGroup fishInWaterAnim;
   public static ImageGroup largeFishSprite;
   public static ImageGroup mediumFishSprite;
   public static ImageGroup smallFishSprite;
   public static ImageGroup specialFishSprite;
   public static ImageGroup boatSprite;
   public static ImageGroup shopPanel;
   public static ImageGroup lineIconAnim;
   public static ImageGroup lureIconAnim;
   public static ImageGroup pageArrows;
   public static ImageGroup infoBookAnim;
   public static ImageGroup rodIconAnim;
   public static ImageGroup trophyAnim;
   private static ImageGroup energyIconAnim;
   private static ImageGroup rodTensionIcon;
   private static ImageGroup leftArrowIcon;
   private static ImageGroup rightArrowIcon;
   private static ImageGroup downArrowIcon;
   public static ImageGroup reelSprite;
   public static ImageGroup clockIcon;
   public static ImageGroup rippleSmall;
   public static ImageGroup rippleMedium;
   public static ImageGroup rippleLarge;
   private static ImageSetLoader frontAnimSet;
   private static ImageSetLoader gameTextAnimSet;
   private static ImageSetLoader splashAnimSet;
   public static ImageSetLoader shopAnimSet;
   public static ImageSetLoader trophyAnimSet;
   /**
    * Font for the HUD and catch text; BaseScreen.smallFont is used when the "gametext" set is
    * missing.
    */
   private static TextFont textFont;
   /**
    * Pause menu panel, replaced by a new FocusPanel each time rebuildMenu runs.
    */
   public static FocusPanel menu;
   private static Button pausedTitleItem;
   private static Button playMenuItem;
   private static Button tackleMenuItem;
   private static Button optionsMenuItem;
   private static Button quitMenuItem;
   /**
    * Accumulates frame time while play runs; each time it passes blinkInterval it flips showHints
    * and keeps the remainder.
    */
   private int frameTimer;
   private int blinkInterval;
   /**
    * Blink flag that update toggles; paint shows the blinking hints only while it is true.
    */
   public static boolean showHints;
   private int animTime;
   public static GameScene sceneController;
   public static int pendingLevel;
   /**
    * True while the pause menu is open; update then stops advancing the scene unless the tackle
    * menu is open.
    */
   public static boolean menuActive;
   public static Image boatFrontImage;
   private Image waterImage;
   private Image skyImage;
   private Image skyImage2;
   private Image backgroundImage;
   /**
    * Spot number whose background images are loaded; freeImages sets it to -1 so the next
    * loadImages always reloads them.
    */
   private int backgroundIndex;
   /**
    * Per-spot vertical offsets, indexed by backgroundIndex in paintBackground and passed through
    * scaleY, so spots 0 to 3 each get an entry.
    */
   private final int[] waveOffsets;
   /**
    * Last non -1 code from refreshSceneState; starts at -1.
    */
   private static int lastSceneState;
   private static int[][] cameraMatrixA;
   private static int[][] cameraMatrixB;
   private static int cameraScaleA;
   private static int cameraScaleB;
   private static int cameraScaleC;
   /**
    * Starts at -1 so the first setupView call builds the camera; that call sets it to 0 and later
    * calls do nothing.
    */
   private static int viewInitState;
   private static int[] viewTableA;
   private static int[] viewTableB;
   /**
    * Sky scroll position in 16.16 fixed point, grown by 0.2 each painted frame while the menu is
    * closed.
    */
   private int skyScrollOffset;
   /**
    * Wave phase in 16.16 fixed point, moved on by 1.0 per drawWaterLine call and kept at 255 whole
    * units or less.
    */
   int waterPhase;


   public GameScreen() {
      this.frameTimer = 0;
      this.blinkInterval = 500;
      this.animTime = 0;
      this.waveOffsets = new int[]{-91, -83, -72, -89};
      this.skyScrollOffset = 0;
      this.waterPhase = FixedPoint.parse("0.71");
      // Each chained assignment creates a loader and then looks up its first set by name; later
      // lines reuse the same loader.
      splashSprite = (frontAnimSet = new ImageSetLoader("/game.is.anim", false, false)).getSet("ripple-big");
      dropSprite = frontAnimSet.getSet("splash-medium");
      bobberSprite = frontAnimSet.getSet("fish-head-splash");
      fishInWaterAnim = frontAnimSet.getSet("fish-in-water");
      largeFishSprite = frontAnimSet.getSet("money-shot-large");
      mediumFishSprite = frontAnimSet.getSet("money-shot-med");
      smallFishSprite = frontAnimSet.getSet("money-shot-small");
      specialFishSprite = frontAnimSet.getSet("money-shot-vlarge");
      boatSprite = frontAnimSet.getSet("map-boat");
      energyIconAnim = frontAnimSet.getSet("fish-energy-icon");
      rodTensionIcon = frontAnimSet.getSet("rod-tension-icon");
      leftArrowIcon = frontAnimSet.getSet("left-arrow");
      rightArrowIcon = frontAnimSet.getSet("right-arrow");
      downArrowIcon = frontAnimSet.getSet("down-arrow");
      reelSprite = frontAnimSet.getSet("reel");
      clockIcon = frontAnimSet.getSet("clock");
      rippleLarge = frontAnimSet.getSet("bubble-large");
      rippleMedium = frontAnimSet.getSet("bubble-medium");
      rippleSmall = frontAnimSet.getSet("bubble-small");
      splashLeftSprite = (splashAnimSet = new ImageSetLoader("/splash.is.anim", false, false)).getSet("splash-big-left");
      splashRightSprite = splashAnimSet.getSet("splash-big-right");
      shopPanel = (shopAnimSet = new ImageSetLoader("/shop.is.anim", false, false)).getSet("item-box");
      rodIconAnim = shopAnimSet.getSet("rod-icon");
      lineIconAnim = shopAnimSet.getSet("line-icon");
      lureIconAnim = shopAnimSet.getSet("lure-icon");
      infoBookAnim = shopAnimSet.getSet("info-book");
      pageArrows = shopAnimSet.getSet("shop-arrow");
      trophyAnim = (trophyAnimSet = new ImageSetLoader("/trophy.is.anim", false, false)).getSet("trophy");
      gameTextAnimSet = new ImageSetLoader("/gametext.is.anim", true, true);
      if(gameTextAnimSet.getSet("gametext") != null) {
         textFont = new TextFont(gameTextAnimSet, "gametext");
         textFont.charSpacing = -2;
         textFont.lineSpacing = 8;
      } else {
         textFont = BaseScreen.smallFont;
      }

      // loadKeyframes returns how many frame times were read; each is scaled by 1.32 in 16.16
      // fixed point, so 1.0 (65536) becomes about 86507.
      int range = Transform3D.loadKeyframes("/cameras.bin", 0, 6553);
      int speedScale = FixedPoint.parse("1.32");

      for(int i = 0; i < range; ++i) {
         Transform3D.frameTimes[i] = FixedPoint.mul(Transform3D.frameTimes[i], speedScale);
      }

      // Camera setup must run after the keyframes are loaded because setupView reads keyframes[0]
      // and frameTimes[0].
      setupView(0);
      pausedTitleItem.content = new TextItem(BaseScreen.smallFont, "" + Localizer.getString(76));
      playMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(77));
      tackleMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(78));
      quitMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(79));
      // The scene controller is created before rebuildMenu because the menu asks GameScene whether
      // any items exist.
      sceneController = new GameScene(this);
      rebuildMenu();
      initialized = true;
   }

   /**
    * Opens the pause menu: a full-width panel five bar images tall, centred vertically; for
    * example, a 320-pixel screen with 20-pixel bars gives height 100 at y 110.
    */
   private void rebuildMenu() {
      menuActive = true;
      menu = null;
      menu = new FocusPanel();
      pausedTitleItem.content = new TextItem(BaseScreen.smallFont, "" + Localizer.getString(76));
      playMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(77));
      tackleMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(78));
      quitMenuItem.content = new TextItem(BaseScreen.font, "" + Localizer.getString(79));
      menu.bounds.width = (short)screenWidth;
      menu.bounds.x = 0;
      menu.bounds.height = (short)(5 * MainScreen.barImage.frameHeight(0));
      menu.bounds.y = (short)((screenHeight - menu.bounds.height) / 2);
      menu.addItem(pausedTitleItem);
      menu.addItem(playMenuItem);

      // The tackle entry is only offered when the player owns items and no fish is hooked.
      if(GameScene.hasAnyItems() && !EnemyManager.hooked) {
         menu.addItem(tackleMenuItem);
      }

      menu.addItem(quitMenuItem);
      // Registering this screen as listener routes menu choices to onActivate.
      menu.listener = this;
      menu.relayout();
      Game.flush();
   }

   public final void onOpen(Container container) {}

   /**
    * Play closes the menu and asks GameScene to reset its timer; quit saves the tournament for
    * WeighInScreen.level first; tackle opens the tackle menu and leaves menuActive set.
    */
   public final void onActivate(Container container, Button button) {
      if(button == playMenuItem) {
         menuActive = false;
         GameScene.timerReset = true;
         Game.flush();
      } else if(button == quitMenuItem) {
         GameApp.saveTournament(WeighInScreen.level);
         GameApp.quitToMenu();
      } else {
         if(button == tackleMenuItem) {
            sceneController.openTackleMenu();
            return;
         }
      }

   }

   /**
    * Reloads the game text set and the lake map image without going through loadImages.
    */
   public static void reloadMapAssets() {
      gameTextAnimSet.loadAll();
      sceneController.mapImage = ImageSetLoader.loadImage("/lakemap.png");
   }

   /**
    * Fetches only the images the current GameScene.state needs: states 1 to 5 use the spot scene,
    * state 0 the lake map and state 7 the shop.
    */
   public final void loadImages() {
      try {
         if(GameScene.state >= 1 && GameScene.state <= 5) {
            try {
               // Background images are reloaded only when the nearby spot differs from the one
               // already loaded.
               int boatId = sceneController.getNearbySpot();
               if(this.backgroundIndex != boatId) {
                  this.backgroundImage = null;
                  this.waterImage = null;
                  this.skyImage = null;
                  this.skyImage2 = null;
                  if(boatFrontImage == null) {
                     boatFrontImage = ImageSetLoader.loadImage("/boat_front.png");
                  }

                  // A spot with no bg_ image of its own falls back to bg_1.png.
                  this.backgroundImage = ImageSetLoader.loadImage("/bg_" + boatId + ".png");
                  if(this.backgroundImage == null) {
                     this.backgroundImage = ImageSetLoader.loadImage("/bg_1.png");
                  }

                  this.waterImage = ImageSetLoader.loadImage("/bg-generic-water.png");
                  this.skyImage = ImageSetLoader.loadImage("/bg-scrolling-sky.png");
                  this.skyImage2 = ImageSetLoader.loadImage("/bg-scrolling-sky2.png");
                  this.backgroundIndex = boatId;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            frontAnimSet.loadAll();
            gameTextAnimSet.loadAll();
            splashAnimSet.loadAll();
            if(boatFrontImage == null) {
               boatFrontImage = ImageSetLoader.loadImage("/boat_front.png");
            }
         }

         if(GameScene.state == 0) {
            sceneController.mapImage = ImageSetLoader.loadImage("/lakemap.png");
            frontAnimSet.loadAll();
         }

         if(GameScene.state == 7) {
            sceneController.shopImage = ImageSetLoader.loadImage("/shop.png");
            shopAnimSet.loadAll();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops every large image reference before asking for garbage collection, then unloads all four
    * animation sets.
    */
   public final void freeImages() {
      try {
         sceneController.mapImage = null;
         sceneController.shopImage = null;
         boatFrontImage = null;
         this.backgroundIndex = -1;
         this.backgroundImage = null;
         this.waterImage = null;
         this.skyImage = null;
         this.skyImage2 = null;
         Application.collectGarbage();
         frontAnimSet.unloadAll();
         gameTextAnimSet.unloadAll();
         shopAnimSet.unloadAll();
         splashAnimSet.unloadAll();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Stores the level for the scene, resets rank to 1 and closes the menu before the scene loads
    * the level and clears the round.
    */
   public final void enterLevel(int level) {
      pendingLevel = level;
      GameScene.rank = 1;
      menuActive = false;
      sceneController.loadLevel();
      sceneController.clearRound();
      Application.collectGarbage();
   }

   public static void updateSceneState() {
      refreshSceneState();
   }

   /**
    * Maps GameScene.state to a code in lastSceneState, but only while MainScreen.isRestarting is
    * set. For example, states 1 and 2 give 3 with a fish hooked and 5 without, state 0 gives 6 and
    * state 3 gives 4. Otherwise the code is -1 and lastSceneState is left as it was.
    */
   private static void refreshSceneState() {
      byte state;
      if(!MainScreen.isRestarting) {
         state = -1;
      } else {
         switch(GameScene.state) {
         case 0:
            state = 6;
            break;
         case 1:
         case 2:
            if(EnemyManager.hooked) {
               state = 3;
            } else {
               state = 5;
            }
            break;
         case 3:
            state = 4;
            break;
         case 4:
         case 6:
         default:
            state = 5;
            break;
         case 5:
            state = 5;
            break;
         case 7:
            state = 7;
         }
      }

      if(state != -1 && -1 != state && (lastSceneState != state || lastSceneState != 4)) {
         lastSceneState = state;
      }

   }

   /**
    * Plays the shared GameApp.sound only when sound is switched on.
    */
   public static void playMusic(int track) {
      if(MainScreen.soundOn) {
         GameApp.sound.play();
      }

   }

   public static boolean isTournamentUnderway() {
      return GameScene.inTournament;
   }

   /**
    * Only a timed mode of 1 ends the day: the weigh-in state is set, the shop background is shown
    * and the game screen is reopened.
    */
   public static void finishDay() {
      if(GameScene.timedMode == 1) {
         WeighInScreen.setStateWeighIn();
         MainScreen.instance.setBackground("/shop.png");
         GameApp.setScreen(MainScreen.gameScreen);
      }

   }

   /**
    * Runs once per frame, pausing the game, advancing timers and the scene, or holding the scene
    * while the menu is up.
    */
   protected final void update() {
      if(!Game.paused && !menuActive) {
         refreshSceneState();
      }

      // A pause that arrives with no menu open, outside states 7 and 8, opens the pause menu.
      if(!menuActive && GameScene.state != 7 && GameScene.state != 8 && Game.paused) {
         rebuildMenu();
      }

      if(!menuActive && !Game.paused) {
         this.animTime += Application.frameTime;
         this.frameTimer += Application.frameTime;
         // For example, a frameTimer of 520 against the interval of 500 flips the hints and keeps
         // 20, so the blink rate does not drift.
         if(this.frameTimer > this.blinkInterval) {
            showHints = !showHints;
            this.frameTimer -= this.blinkInterval;
         }

         sceneController.update();
      } else {
         // While paused or in the menu the scene timer is kept marked for reset, so time spent
         // here is not counted once play resumes.
         if(!GameScene.timerReset) {
            GameScene.timerReset = true;
         }

         // The tackle menu is drawn and driven by the scene, so the scene keeps updating while it
         // is open.
         if(GameScene.tackleMenuOpen) {
            sceneController.update();
         }
      }

   }

   /**
    * Builds the camera from keyframe 0 and the fixed scales from the static block, sets a
    * full-screen viewport and copies two keyframe vectors into the view tables.
    */
   public static void setupView(int index) {
      if(viewInitState != 0) {
         viewInitState = 0;
         Transform3D.setBasis(cameraMatrixA, Transform3D.keyframes[0][3], Transform3D.keyframes[0][0], Transform3D.keyframes[0][1], Transform3D.keyframes[0][2]);
         Transform3D.buildFrustum(cameraMatrixB, cameraScaleA, cameraScaleB, Transform3D.frameTimes[0], cameraScaleC);
         Transform3D.combine(cameraMatrixA, cameraMatrixB, Transform3D.keyframes[0][3]);
         VecMath.copy(viewTableA, Transform3D.keyframes[0][2]);
         Transform3D.setViewport(0, 0, screenWidth, screenHeight);
         VecMath.copy(viewTableB, Transform3D.keyframes[0][0]);
      }

   }

   /**
    * Paints the sky, water and spot background when the sky image is loaded, or solid colour fills
    * otherwise.
    */
   public final void paintBackground(Graphics graphics) {
      if(this.skyImage != null) {
         if(!menuActive) {
            this.skyScrollOffset += FixedPoint.parse("0.2");
            int maxScroll = (this.skyImage.getWidth() << 1) - 1;
            // The scroll wraps to 0 once its whole part passes twice the sky width minus one.
            if(this.skyScrollOffset > (maxScroll < 0?-(-maxScroll << 16):maxScroll << 16)) {
               this.skyScrollOffset = 0;
            }
         }

         // whole part of the negated 16.16 scroll offset, in half pixels
         int idx = -this.skyScrollOffset < 0?-(this.skyScrollOffset >> 16):-this.skyScrollOffset >> 16;
         // The parity of the starting half-pixel picks one sky image for every tile drawn this
         // frame; for example, an offset with whole part 3 gives idx -3, which is odd, so
         // skyImage2 tiles start at x -2.
         boolean useAltSky = (idx & 1) != 0;
         int drawY = -scaleY(40);

         // Tiles step by twice the sky width minus one in half pixels until they pass the right
         // edge of the screen.
         while(idx < screenWidth << 1) {
            if(useAltSky) {
               graphics.drawImage(this.skyImage2, idx >> 1, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawImage(this.skyImage, idx >> 1, drawY, Graphics.TOP | Graphics.LEFT);
            }

            idx += (this.skyImage.getWidth() << 1) - 1;
         }

         // The background sits just below the sky, moved by the current spot's wave offset; rows
         // below its bottom edge are the ones drawWaterLine ripples.
         int backgroundY = drawY + this.skyImage.getHeight() + scaleY(this.waveOffsets[this.backgroundIndex]);
         int waterBottom = backgroundY + this.backgroundImage.getHeight();
         // With the menu open the water is drawn still, so the waves and phase do not advance.
         if(!menuActive) {
            this.drawWaterLine(graphics, this.waterImage, drawY + this.skyImage.getHeight(), 0, waterBottom, FixedPoint.parse("6"), FixedPoint.parse("0.2"));
         } else {
            graphics.drawImage(this.waterImage, 0, drawY + this.skyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         graphics.drawImage(this.backgroundImage, screenWidth - this.backgroundImage.getWidth() >> 1, backgroundY, Graphics.TOP | Graphics.LEFT);
      } else {
         if(ImageGroup.clipDirty) {
            graphics.setClip(0, 0, screenWidth << 1, screenHeight << 1);
            ImageGroup.clipDirty = false;
         }

         graphics.setColor(5688538);
         // Without a background the sky colour fills the whole screen; with one, the water colour
         // starts scaleY(14) above its bottom edge.
         int waterTop = this.backgroundImage != null ? this.backgroundImage.getHeight() - scaleY(14) : screenHeight;
         graphics.fillRect(0, 0, screenWidth, waterTop);
         if(this.backgroundImage != null) {
            graphics.setColor(3756885);
            graphics.fillRect(0, waterTop, screenWidth, screenHeight - waterTop);
            graphics.drawImage(this.backgroundImage, screenWidth - this.backgroundImage.getWidth() >> 1, 0, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Centres the text horizontally: a 100-pixel string on a 240-pixel screen starts at x 70.
    */
   public static void drawCentered(Graphics graphics, TextFont font, String text, int y) {
      short textWidth = font.stringWidth(text);
      font.drawString(graphics, text, screenWidth - textWidth >> 1, y, textAnchor);
   }

   /**
    * Draws the scene, then the hooked-fish HUD or the catch result, then the pause menu on top
    * while it is open.
    */
   public final void paint(Graphics graphics) {
      if(!Game.paused) {
         sceneController.paint(graphics);
         if(!menuActive) {
            if(EnemyManager.hooked && GameScene.state != 3) {
               int textY = scaleY(60);
               if(showHints) {
                  drawCentered(graphics, textFont, "" + Localizer.getString(111), textY);
               }

               textY += textFont.getHeight() + scaleY(4);
               // The extra hint text only blinks in when the gauge is 20 or less.
               if(EnemyManager.gauge <= 20 && showHints) {
                  GameScene.hintText.bounds.y = (short)textY;
                  GameScene.hintText.paint(graphics);
               }

               int barWidth = scaleX(12);
               int leftX = (energyIconAnim.frameWidth(0) >> 1) - (barWidth >> 1);
               int barY = scaleY(80);
               // Gauge bars are five bar widths tall, for example 60 pixels for a 12-pixel width,
               // with their icons 2 pixels below.
               int barHeight = (barWidth << 2) + barWidth;
               int rightX = screenWidth - (energyIconAnim.frameWidth(0) >> 1) - (barWidth >> 1);
               int iconY = barY + barHeight + 2;
               if(ImageGroup.clipDirty) {
                  graphics.setClip(0, 0, screenWidth << 1, screenHeight << 1);
                  ImageGroup.clipDirty = false;
               }

               GaugeBar.draw(graphics, leftX, barY, barWidth, barHeight, GameScene.fishStrengthFactor(), 5635888, 281233);
               energyIconAnim.drawFrame(graphics, 0, leftX + (barWidth >> 1) - (energyIconAnim.frameWidth(0) >> 1), iconY);
               sceneController.lineStress();
               // Line tension is divided by 100.0 in 16.16 fixed point (6553600) to give the fill
               // fraction of the right bar.
               GaugeBar.draw(graphics, rightX, barY, barWidth, barHeight, FixedPoint.div(GameScene.lineTension, 6553600), 16711680, 14079232);
               rodTensionIcon.drawFrame(graphics, 0, rightX + (barWidth >> 1) - (rodTensionIcon.frameWidth(0) >> 1), iconY);
               int boatHeight = 0;
               if(boatFrontImage != null) {
                  boatHeight = boatFrontImage.getHeight();
               }

               // Inside this block a fish is always hooked, so the arrow shows only while tension
               // is at most 80.0 (5242880) and the gauge is above 1.
               if((!EnemyManager.hooked || GameScene.lineTension <= 5242880) && EnemyManager.gauge > 1) {
                  int frame;
                  if(EnemyManager.mode == 0) {
                     // The four arrow frames cycle every 64 units of animTime; mode 0 shows the
                     // down arrow, mode 1 the right arrow one width right of centre and mode 2 the
                     // left arrow one width left of it.
                     frame = this.animTime >> 6;
                     downArrowIcon.drawFrame(graphics, frame % 4, (screenWidth >> 1) - (downArrowIcon.frameWidth(0) >> 1), screenHeight - (boatHeight + downArrowIcon.frameHeight(0)));
                  } else if(EnemyManager.mode == 1) {
                     frame = this.animTime >> 6;
                     rightArrowIcon.drawFrame(graphics, frame % 4, (screenWidth >> 1) - (rightArrowIcon.frameWidth(0) >> 1) + rightArrowIcon.frameWidth(0), screenHeight - (boatHeight + (rightArrowIcon.frameHeight(0) << 1)));
                  } else if(EnemyManager.mode == 2) {
                     frame = this.animTime >> 6;
                     leftArrowIcon.drawFrame(graphics, frame % 4, (screenWidth >> 1) - (leftArrowIcon.frameWidth(0) >> 1) - leftArrowIcon.frameWidth(0), screenHeight - (boatHeight + (leftArrowIcon.frameHeight(0) << 1)));
                  }
               }
            }

            // State 3 shows the catch result, starting at the vertical centre of the screen.
            if(GameScene.state == 3) {
               int textY = screenHeight - textFont.getHeight() >> 1;
               if(EnemyManager.bonusFlag) {
                  if(showHints) {
                     drawCentered(graphics, textFont, "" + Localizer.getString(113), textY);
                     textY += textFont.getHeight();
                     drawCentered(graphics, textFont, "" + Localizer.getString(114), textY);
                     textY += textFont.getHeight() + (textFont.getHeight() >> 1);
                     // The weight is split into its value divided by 16 and its remainder, so 37
                     // shows as 2 and 5 with the two localized unit words.
                     drawCentered(graphics, textFont, (sceneController.enemyManager.getWeight() >> 4) + " " + Localizer.getString(109) + " " + (sceneController.enemyManager.getWeight() % 16) + " " + Localizer.getString(110), textY);
                  }
               } else {
                  // Without the bonus flag the message depends on the kind, 0 to 2; other kinds
                  // show no message, only the weight.
                  switch(EnemyManager.kind) {
                  case 0:
                     drawCentered(graphics, textFont, "" + Localizer.getString(115), textY);
                     break;
                  case 1:
                     drawCentered(graphics, textFont, "" + Localizer.getString(116), textY);
                     break;
                  case 2:
                     drawCentered(graphics, textFont, "" + Localizer.getString(117), textY);
                  }
               }

               textY += textFont.getHeight() + (textFont.getHeight() >> 1);
               if(!EnemyManager.bonusFlag) {
                  drawCentered(graphics, textFont, (sceneController.enemyManager.getWeight() >> 4) + " " + Localizer.getString(109) + " " + (sceneController.enemyManager.getWeight() % 16) + " " + Localizer.getString(110), textY);
               }

               if(showHints) {
                  drawCentered(graphics, BaseScreen.font, "" + Localizer.getString(80), screenHeight - (BaseScreen.font.getHeight() << 1));
               }
            }
         }
      }

      // The menu is not drawn while the tackle menu is open, since the scene paints that instead.
      if(menuActive && !GameScene.tackleMenuOpen) {
         if(ImageGroup.clipDirty) {
            graphics.setClip(0, 0, screenWidth << 1, screenHeight << 1);
            ImageGroup.clipDirty = false;
         }

         // Fills the panel band, then draws 2-pixel white lines along its top and bottom edges
         // before the items and pointer.
         graphics.setColor(4218985);
         graphics.fillRect(0, menu.bounds.y, screenWidth, menu.bounds.height);
         graphics.setColor(16777215);
         graphics.fillRect(0, menu.bounds.y, screenWidth, 2);
         graphics.setColor(16777215);
         graphics.fillRect(0, menu.bounds.y + menu.bounds.height - 2, screenWidth, 2);
         menu.paint(graphics);
         MainScreen.instance.paintPointer(graphics, menu);
      }

   }

   /**
    * Draws the image once at x plus y, then redraws each row from x down to the screen bottom
    * through a one-row clip. Rows above splitY stay unshifted; from splitY the amplitude starts at
    * 1.0 and grows by angle per row, while the phase grows by splitX per row. As called from
    * paintBackground, a row 10 below the split ripples by up to 3.0 pixels.
    */
   public final void drawWaterLine(Graphics graphics, Image image, int x, int y, int splitY, int splitX, int angle) {
      int amplitude = 0;
      int phase = this.waterPhase;
      // Subtracting half the surplus width centres a wide image on the screen.
      int centerX = image.getWidth() - screenWidth >> 1;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(image, 0, x + y, Graphics.TOP | Graphics.LEFT);

      // each row is redrawn shifted sideways by a sine of the running 16.16 phase
      for(int row = x; row < screenHeight; ++row) {
         if(row < splitY) {
            amplitude = FixedPoint.parse("0");
         } else if(row == splitY) {
            amplitude = FixedPoint.parse("1.0");
         }

         int shift = FixedPoint.mul(FixedPoint.sin(phase), amplitude);
         int offset = shift < 0?-(-shift >> 16):shift >> 16;
         graphics.setClip(0, row, screenWidth, 1);
         graphics.drawImage(image, offset - centerX, x + y, Graphics.TOP | Graphics.LEFT);
         amplitude += angle;
         phase += splitX;
         // Past 255 whole units the phase drops 256 and its fractional part.
         int wholePhase = phase < 0?-(-phase >> 16):phase >> 16;
         if(wholePhase > 255) {
            phase = wholePhase - 256 < 0?-(-(wholePhase - 256) << 16):wholePhase - 256 << 16;
         }
      }

      // Moving the starting phase by 1.0 each call makes the waves travel between frames.
      this.waterPhase += 65536;
      int wholePhase = this.waterPhase < 0?-(-this.waterPhase >> 16):this.waterPhase >> 16;
      if(wholePhase > 255) {
         this.waterPhase = wholePhase - 256 < 0?-(-(wholePhase - 256) << 16):wholePhase - 256 << 16;
      }

      // Restores the full-screen clip that the row loop narrowed.
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Ignores keys while the application is paused and lets the base class record each key first.
    */
   public final void onKeyPressed(int key) {
      try {
         if(Application.paused) {
            return;
         }

         super.onKeyPressed(key);
         // During play only the left soft key has an effect here, opening the pause menu; states 7
         // and 8 handle their own keys.
         if(!menuActive && GameScene.state != 7 && GameScene.state != 8) {
            if(key == LEFT_SOFTKEY) {
               rebuildMenu();
            }

            return;
         }

         if(!menuActive || GameScene.tackleMenuOpen) {
            return;
         }

         // Menu navigation reads the base class's key state rather than the raw key code.
         menu.handleInput(keys, -1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void onKeyReleased(int key) {
      try {
         super.onKeyReleased(key);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Delegates saving to GameScene; any failure is printed and not passed on to the caller.
    */
   protected static void saveState(DataOutputStream out) {
      try {
         GameScene.save(out);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Delegates loading to GameScene; any failure is printed and not passed on.
    */
   protected static void loadState(DataInputStream in) {
      try {
         GameScene.load(in);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static {
      // Menu buttons are created once here and reused; rebuildMenu only replaces their text and
      // the panel holding them.
      menu = new FocusPanel();
      pausedTitleItem = new Button(false);
      playMenuItem = new Button(true);
      tackleMenuItem = new Button(true);
      optionsMenuItem = new Button(true);
      quitMenuItem = new Button(true);
      pendingLevel = -1;
      menuActive = false;
      int[] values = new int[]{102, 107, 120, 108, 120};
      lastSceneState = -1;
      cameraMatrixA = new int[4][4];
      cameraMatrixB = new int[4][4];
      // Fixed camera scales in 16.16 fixed point, passed to buildFrustum by setupView.
      cameraScaleA = FixedPoint.parse("8.5");
      cameraScaleB = FixedPoint.parse("400.0");
      cameraScaleC = FixedPoint.parse("0.75");
      viewInitState = -1;
      viewTableA = new int[3];
      viewTableB = new int[3];
      new TextBox();
   }
}

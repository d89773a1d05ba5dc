/*
 * Loads the game's text table and trophy tables into GameCanvas, keeps static per-id caches of
 * animations, PNG images and bitmap fonts, and paints every non-world screen from them. Callers
 * load resources through loadResource and text through loadGameData before painting. The paint
 * methods read those caches and GameCanvas's shared static state (state, animFrame, sprite
 * positions, level arrays), mostly without null checks. Several methods change the Graphics clip
 * and leave it changed, so later drawing resets the clip where it needs the full screen.
 * paintTransition also writes transition state back into GameCanvas, advancing a wipe by one step
 * per call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most members are static, so the caches and text table are shared by every instance. Only the
 * text buffer, the state timer and the canvas reference belong to an instance.
 */
public final class GameRenderer
{
	/**
	 * Supplies the MIDlet for the version property in loadGameData and the canvas size in
	 * paintCenterLabel.
	 */
	private GameCanvas canvas;
	
	/**
	 * Holds the 211 strings read by loadGameData and stays null until then. Paint methods index it
	 * directly, up to entry 210 in paintSplash.
	 */
	public static String[] texts = null;
	
	/**
	 * Cache for type-0 resources: slot id holds the animation read from /res<id>.lqa, and null
	 * means not loaded. With 14 slots, ids 0..13 are valid.
	 */
	public static AnimationResource[] lqaResources = new AnimationResource[14];
	/**
	 * Cache for type-1 resources, one PNG per slot for ids 0..15. Null means not loaded, and
	 * drawResourceImage only logs when it finds a null slot.
	 */
	public static Image[] images = new Image[16];
	/**
	 * Widths and heights are recorded at load time so drawResourceImage can size its clip without
	 * touching the Image. unloadResource clears only the image slot, so these keep their last
	 * values.
	 */
	public static int[] imageWidths = new int[16];
	public static int[] imageHeights = new int[16];
	
	/**
	 * Cache for type-2 resources, bitmap fonts for ids 0..3. Paint methods use fonts 0 to 3
	 * without checking for null.
	 */
	public static BitmapFont[] fonts = new BitmapFont[4];
	
	/**
	 * Scratch buffer shared by the paint methods. Each use starts with setLength(0), so no earlier
	 * line's text is carried into the next string.
	 */
	public StringBuffer textBuffer = new StringBuffer();
	
	/**
	 * Per-instance timer used only by the LEVEL INTRO panel. It is separate from
	 * GameCanvas.stateStartTime, which paintIntro uses.
	 */
	public long stateStartTime = 0L;
	
	/**
	 * Only stores the canvas. No resources or text are loaded until loadGameData and loadResource
	 * are called.
	 */
	public GameRenderer(GameCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Fills texts and the GameCanvas trophy tables. It must run before any paint method that reads
	 * texts, trophyNames, trophyDescriptions or trophyPoints. Calling it again reloads the strings
	 * and resets every trophy to not earned.
	 */
	public final void loadGameData()
	{
		// GAME TEXTS
			texts = null;
			// The old table is dropped and the collector asked to run before the new one is read,
			// so both tables are not held at once.
			GameCanvas.collectGarbage();
			
			// Reads exactly 211 strings from the resource stream. The highest entry this class
			// reads is 210.
			texts = ResourceUtils.readStringArray(ResourceUtils.openResource("/texts.dat"), 211);
			
			// Entry 34 has two placeholders filled in place. The second takes the MIDlet-Version
			// application property from the running MIDlet.
			texts[34] = ResourceUtils.replaceAll(texts[34], "%%SRL%%", "LQNS63003");
			texts[34] = ResourceUtils.replaceAll(texts[34], "%%VERSION%%", canvas.midlet.getAppProperty("MIDlet-Version"));
			
			
			// TEXTS PER TROPHY
			for(int i = 0; i < 25; i++)
			{
				// Each trophy uses two consecutive strings, name then description. Trophy i reads
				// 60 + 2i and 61 + 2i, so trophies 0..24 cover indices 60..109.
				GameCanvas.trophyNames[i] = texts[60 + 2*i];
				GameCanvas.trophyDescriptions[i] = texts[60 + 2*i + 1];
				
				// Every trophy starts not earned and visible. The entries below then hide selected
				// ones.
				GameCanvas.trophyEarned[i] = false;
				GameCanvas.trophyVisible[i] = true;
			}
			
			// POINTS AND THRESHOLDS
			GameCanvas.trophyPoints[0] = 100; GameCanvas.trophyPoints[1] = 150; GameCanvas.trophyPoints[2] = 200; GameCanvas.trophyPoints[3] = 250; GameCanvas.trophyPoints[4] = 500;
			// Points and thresholds are per trophy index. Trophies 17 and 18 get no threshold here.
			GameCanvas.trophyThresholds[0] = 10; GameCanvas.trophyThresholds[1] = 20; GameCanvas.trophyThresholds[2] = 30; GameCanvas.trophyThresholds[3] = 40; GameCanvas.trophyThresholds[4] = 50;
			GameCanvas.trophyPoints[5] = 100; GameCanvas.trophyPoints[6] = 200; GameCanvas.trophyPoints[7] = 300; GameCanvas.trophyPoints[8] = 400;
			GameCanvas.trophyThresholds[5] = 50; GameCanvas.trophyThresholds[6] = 100; GameCanvas.trophyThresholds[7] = 150; GameCanvas.trophyThresholds[8] = 200;
			GameCanvas.trophyPoints[9] = 100; GameCanvas.trophyPoints[10] = 150; GameCanvas.trophyPoints[11] = 250; GameCanvas.trophyPoints[12] = 500;
			GameCanvas.trophyThresholds[9] = 10; GameCanvas.trophyThresholds[10] = 20; GameCanvas.trophyThresholds[11] = 30; GameCanvas.trophyThresholds[12] = 40;
			GameCanvas.trophyPoints[13] = 50; GameCanvas.trophyPoints[14] = 100; GameCanvas.trophyPoints[15] = 150; GameCanvas.trophyPoints[16] = 200;
			GameCanvas.trophyThresholds[13] = 50; GameCanvas.trophyThresholds[14] = 100; GameCanvas.trophyThresholds[15] = 200; GameCanvas.trophyThresholds[16] = 500;
			GameCanvas.trophyPoints[17] = 50; GameCanvas.trophyPoints[18] = 50;
			// Together with the lines below, this leaves trophies 0..16 visible and trophies
			// 17..24 hidden after loading.
			GameCanvas.trophyVisible[17] = false; GameCanvas.trophyVisible[18] = false; 
			GameCanvas.trophyPoints[19] = 100; GameCanvas.trophyPoints[20] = 200; GameCanvas.trophyPoints[21] = 300;
			// Each of these three thresholds is twice the one before it.
			GameCanvas.trophyThresholds[19] = 9000; GameCanvas.trophyThresholds[20] = 18000; GameCanvas.trophyThresholds[21] = 36000;
			GameCanvas.trophyVisible[19] = false; GameCanvas.trophyVisible[20] = false; GameCanvas.trophyVisible[21] = false;
			GameCanvas.trophyPoints[22] = 100; GameCanvas.trophyPoints[23] = 200; GameCanvas.trophyPoints[24] = 300;
			GameCanvas.trophyThresholds[22] = 50; GameCanvas.trophyThresholds[23] = 100; GameCanvas.trophyThresholds[24] = 200;
			GameCanvas.trophyVisible[22] = false; GameCanvas.trophyVisible[23] = false; GameCanvas.trophyVisible[24] = false;
		
	}
	
	/**
	 * Loads one resource into the cache that type selects: 0 for .lqa animations, 1 for .png
	 * images, 2 for .ssf fonts. The path is "/res" + id + extension, so id 6 with type 1 reads
	 * "/res6.png". An id outside the chosen array's range throws ArrayIndexOutOfBoundsException.
	 * Any other type only prints the log line. A slot that is already filled is not reloaded.
	 */
	public static void loadResource(int id, int type)
	{
		System.out.println("   Load resource res=" + id + " type=" + type);
		switch(type)
		{
			case 0:
				// Loading twice is harmless: a filled slot only produces a log line.
				if(lqaResources[id] == null)
				{
					lqaResources[id] = new AnimationResource(ResourceUtils.openResource("/res" + id + ".lqa"));
				}
				else
				{
					System.out.println("     RES_CACHE: LQA resource number " + id + " already loaded");
				}
			break;
		
			case 1:
				if(images[id] == null)
				{
					try {
						// Type 1 resources are read from .png files through Image.createImage.
						images[id] = Image.createImage("/res" + id + ".png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Sizes are cached next to the image for drawResourceImage's clip
					// calculations.
					imageWidths[id] = images[id].getWidth();
					imageHeights[id] = images[id].getHeight();
				}
				else
				{
					System.out.println("      RES_CACHE: PNG resource number " + id + " already loaded");
				}
				break;
				
			case 2:
				if(fonts[id] == null)
				{
					fonts[id] = new BitmapFont(ResourceUtils.openResource("/res" + id + ".ssf"), null);
				}
				else
				{
					System.out.println("      RES_CACHE: SSF resource number " + id + " already loaded");
				}
				break;
		}
	}
	
	/**
	 * Clears one cache slot so the object can be reclaimed. A later loadResource for the same id
	 * and type reads the file again. Unloading an empty slot, or a type other than 0, 1 or 2, only
	 * logs or does nothing.
	 */
	public static void unloadResource(int id, int type)
	{
		switch(type)
		{
			case 0:
				if(lqaResources[id] == null)
				{
					System.out.println("      LQA resource number " + id + " is NOT in memory");
				}
				else
				{
					lqaResources[id] = null;
					System.out.println("      LQA resource number " + id + " unloaded");
				}
			break;
		
			case 1:
				if(images[id] == null)
				{
					System.out.println("      PNG resource number " + id + " is NOT in memory");
				}
				else
				{
					// Only the image reference is cleared. imageWidths and imageHeights keep their
					// values.
					images[id] = null;
					System.out.println("      PNG resource number " + id + " unloaded");
				}
				break;
				
			case 2:
				if(fonts[id] == null)
				{
					System.out.println("      SSF resource number " + id + " is NOT in memory");
				}
				else
				{
					fonts[id] = null;
					System.out.println("      SSF resource number " + id + " unloaded");
				}
				break;
		}
	}
	
	/**
	 * Paints in layers, each over the last: a black full-screen fill, then the background image or
	 * transition wipe, then the menu on top. Moving the fill after the transition would hide the
	 * background.
	 */
	public final void paintWheel(Graphics graphics)
	{
		// Uses the canvas size from GameCanvas rather than the fixed 320x240 used by the
		// splash-style screens. A clip left by earlier drawing would otherwise limit the fill.
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		paintTransition(graphics);

		GameCanvas.menu.paint(graphics);
	}
	
	/**
	 * The wheel screen with the HudRenderer output painted over it.
	 */
	public final void paintTrophies(Graphics graphics)
	{
		paintWheel(graphics);
		HudRenderer.paint(graphics);
	}

	/**
	 * Painting of the playing field is left entirely to GameCanvas.world.
	 */
	public final void paintWorld(Graphics graphics)
	{
		GameCanvas.world.render(graphics);
	}
	
	/**
	 * Assumes a 320x240 screen and centres texts[210] at its middle, (160, 120). Needs texts and
	 * fonts[1] loaded.
	 */
	public static void paintSplash(Graphics graphics)
	{
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 320, 240);
		
		fonts[1].drawText(graphics, texts[210].toCharArray(), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public static void paintIntro(Graphics graphics)
	{
		// Until animation 0 is loaded this paints nothing at all, not even the black fill, so the
		// previous frame stays on screen.
		if(lqaResources[0] != null)
		{
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 320, 240);
			// The animation time is measured from GameCanvas.stateStartTime.
			lqaResources[0].drawFrame(graphics, 0,
					System.currentTimeMillis() - GameCanvas.stateStartTime,
					55, 120, false);
		}
	}
	
	public static void paintLogo(Graphics graphics)
	{
		// Same guard as paintIntro: nothing is drawn until image 6 is in the cache.
		if(images[6] != null)
		{
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 320, 240);
			drawResourceImage(graphics, 6, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	public static void paintSoundQuestion(Graphics graphics)
	{
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 320, 240);
		// texts[1] sits at the screen centre. texts[2] and texts[3] sit on baseline 238, 2 pixels
		// in from the left and right edges, at the two bottom corners.
		fonts[0].drawText(graphics, texts[1].toCharArray(), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
		fonts[0].drawText(graphics, texts[2].toCharArray(), 2, 238, Graphics.BASELINE | Graphics.LEFT);
		fonts[0].drawText(graphics, texts[3].toCharArray(), 318, 238, Graphics.BASELINE | Graphics.RIGHT); 
	}
	
	/**
	 * The background image 7 is drawn only if loaded, but the bar below is always drawn. It reads
	 * GameCanvas.loadProgress and loadTotal.
	 */
	public final void paintProgressBar(Graphics graphics)
	{
		if(images[7] != null)
		{
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			drawResourceImage(graphics, 7, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		// The black fill first clears the bar area, so an earlier, longer fill does not show
		// through when image 7 is missing. drawRect on a 303x6 box outlines 304x7 pixels,
		// enclosing the red fill that runs from x 10 to at most 310.
		graphics.setColor(0x000000);
		graphics.fillRect(8, 228, 303, 6);
		graphics.setColor(0xffffff);
		graphics.drawRect(8, 228, 303, 6);
		graphics.setColor(0xff0000);
		// The multiplication comes before the division so integer division keeps precision. For
		// example, 3 of 7 loaded gives 900 / 7 = 128 pixels out of 300. GameCanvas.loadTotal must be
		// non-zero and GameCanvas.loadProgress no larger than it, or the bar leaves its 303-pixel frame.
		graphics.fillRect(10, 230, GameCanvas.loadProgress * 300 / GameCanvas.loadTotal, 3);
	}
	
	/**
	 * Paints the overlay panels for the current GameCanvas.state; states with no case paint
	 * nothing. Positions come from the GameCanvas.spriteX and spriteY slots, and every text offset
	 * is relative to them, so each panel's contents move with it. Slots 7 and 8 are the two panel
	 * strips in the level-intro, outro and result states.
	 */
	public final void paintGameState(Graphics graphics)
	{
		switch(GameCanvas.state)
		{
		// LEVEL SELECT
		case 6:
			fonts[0].drawText(graphics, texts[35].toCharArray(), GameCanvas.spriteX[1], GameCanvas.spriteY[1],
					Graphics.HCENTER | Graphics.TOP);
			// The preview frame index comes from levelPreviews for the current level. Its time is
			// measured from MenuScreen.lastInputTime, so the preview animation restarts after each
			// input.
			lqaResources[2].drawFrame(graphics, GameCanvas.levelPreviews[GameCanvas.currentLevel],
					System.currentTimeMillis() - MenuScreen.lastInputTime,
					GameCanvas.spriteX[4], GameCanvas.spriteY[4], true);
			// The 320x40 tiled strip is painted before the counter and name so the text sits on
			// top of it.
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[2], 320, 40);
			
			textBuffer.setLength(0);
			// The level counter is always shown against 50, the number of levels.
			textBuffer.append(texts[28]).append(" ").append(GameCanvas.currentLevel + 1).append("/").append(50);
			fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
					GameCanvas.spriteX[2], GameCanvas.spriteY[2] + 5, Graphics.HCENTER | Graphics.TOP);
			// The name goes one line below the counter: counter top + 5, plus a line height, plus
			// 8 pixels of gap.
			fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
					GameCanvas.spriteX[2], GameCanvas.spriteY[2] + 5 + fonts[0].lineHeight + 8, Graphics.HCENTER | Graphics.TOP);
			
			paintTiledBackground(graphics, GameCanvas.spriteX[6], GameCanvas.spriteY[6], 320, 75);
			
			textBuffer.setLength(0);
			// texts[36] with its %%STARS%% placeholder replaced by the player's total stars.
			textBuffer.append(ResourceUtils.replaceAll(texts[36], "%%STARS%%", Integer.toString(GameCanvas.starTotal)));
			fonts[2].drawText(graphics, textBuffer.toString().toCharArray(),
					GameCanvas.spriteX[6] + 160, GameCanvas.spriteY[6] + 5, Graphics.HCENTER | Graphics.TOP);
			
			textBuffer.setLength(0);
			textBuffer.append(texts[39]).append(": ").append(GameCanvas.scoreTotal);
			fonts[2].drawText(graphics, textBuffer.toString().toCharArray(),
					GameCanvas.spriteX[6] + 160, GameCanvas.spriteY[6] + (fonts[0].lineHeight + 7), Graphics.HCENTER | Graphics.TOP);
			
			// One of three blocks is shown. If the player's star total is below what this level
			// requires, the level is locked: with 12 required and 10 held, texts[37] is shown with
			// "12". If bestStars is 0, the level is open but has no result yet. Otherwise the best
			// time, best score and star count are shown.
			if(GameCanvas.starTotal < GameCanvas.requiredStars[GameCanvas.currentLevel])
			{
				// not enough stars to unlock this level
				textBuffer.setLength(0);
				textBuffer.append(ResourceUtils.replaceAll(texts[37], "%%STARS%%",
						Integer.toString(GameCanvas.requiredStars[GameCanvas.currentLevel])));
				// Wraps into a 310-pixel-wide box starting at x 5, so lines stay within x 5..315.
				fonts[3].drawWrapped(graphics, textBuffer.toString().toCharArray(),
						5, GameCanvas.spriteY[6] + 3 * (fonts[0].lineHeight + 4), 310, 36, Graphics.HCENTER | Graphics.TOP);
			}
			else if(GameCanvas.bestStars[GameCanvas.currentLevel] == 0)
			{
				fonts[0].drawWrapped(graphics, texts[38].toCharArray(),
						5, GameCanvas.spriteY[6] + 3 * (fonts[0].lineHeight + 4), 310, 36, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				textBuffer.setLength(0);
				textBuffer.append(texts[40]).append(": ")
						.append(GameCanvas.stopWatch.formatAt(4, GameCanvas.bestTimes[GameCanvas.currentLevel]));
				fonts[1].drawText(graphics, textBuffer.toString().toCharArray(),
						GameCanvas.spriteX[6] + 160, GameCanvas.spriteY[6] + 3 * (fonts[0].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
				
				textBuffer.setLength(0);
				textBuffer.append(texts[41]).append(": ").append(GameCanvas.bestScores[GameCanvas.currentLevel]);
				fonts[1].drawText(graphics, textBuffer.toString().toCharArray(),
						GameCanvas.spriteX[6] + 160, GameCanvas.spriteY[6] + 4 * (fonts[0].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
				
				textBuffer.setLength(0);
				// The same star-count label is drawn twice, near the left and near the right of
				// the panel, and a matching star row goes under each.
				textBuffer.append(GameCanvas.bestStars[GameCanvas.currentLevel]).append(" ").append(texts[29]);
				fonts[1].drawText(graphics, textBuffer.toString().toCharArray(),
						GameCanvas.spriteX[6] + 15 + 20, GameCanvas.spriteY[6] + 3 * (fonts[0].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
				fonts[1].drawText(graphics, textBuffer.toString().toCharArray(),
						GameCanvas.spriteX[6] + 320 - 55 + 20, GameCanvas.spriteY[6] + 3 * (fonts[0].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
				
				// paintStars centres the row on its x: 3 stars at x 40 put star centres at 25, 35
				// and 45.
				paintStars(graphics, GameCanvas.bestStars[GameCanvas.currentLevel],
						GameCanvas.spriteX[6] + 40, GameCanvas.spriteY[6] + 4 + 4 * (fonts[0].lineHeight + 5));
				paintStars(graphics, GameCanvas.bestStars[GameCanvas.currentLevel],
						GameCanvas.spriteX[6] + 320 - 31, GameCanvas.spriteY[6] + 4 + 4 * (fonts[0].lineHeight + 5));
			}
			
			// The clip goes back to the full screen because paintTiledBackground and
			// drawResourceImage leave a small clip set. Without this reset the two divider lines
			// would be cut off.
			graphics.setColor(0xffffff);
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawLine(GameCanvas.spriteX[2] - 60, GameCanvas.spriteY[2] + 5 + fonts[0].lineHeight + 3,
					GameCanvas.spriteX[2] + 60, GameCanvas.spriteY[2] + 5 + fonts[0].lineHeight + 3);
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawLine(GameCanvas.spriteX[6] + 160 - 100, GameCanvas.spriteY[6] + 2 * (fonts[0].lineHeight + 5) + 3,
					GameCanvas.spriteX[6] + 160 + 100, GameCanvas.spriteY[6] + 2 * (fonts[0].lineHeight + 5) + 3);
			
			drawResourceImage(graphics, 11, GameCanvas.spriteX[3], GameCanvas.spriteY[3], Graphics.HCENTER | Graphics.VCENTER);
			drawResourceImage(graphics, 12, GameCanvas.spriteX[5], GameCanvas.spriteY[5], Graphics.HCENTER | Graphics.VCENTER);
			
			// Particles are drawn with animation 3 after the panels, and image 8 after that, so
			// the particles cover the panels and image 8 covers everything.
			ParticlePool.draw(graphics, lqaResources[3]);
			
			drawResourceImage(graphics, 8, GameCanvas.spriteX[0], GameCanvas.spriteY[0], Graphics.HCENTER | Graphics.TOP);
			break;

		// TROPHY EARNED
		case 9:
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);
			fonts[3].drawText(graphics, texts[50].toCharArray(),
					160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
			
			// pendingTrophy indexes the trophy tables filled by loadGameData, so it must be within
			// 0..24.
			fonts[0].drawText(graphics, GameCanvas.trophyNames[GameCanvas.pendingTrophy].toCharArray(), 160, GameCanvas.spriteY[7] + 23,
					Graphics.HCENTER | Graphics.TOP);
			
			fonts[1].drawWrapped(graphics, GameCanvas.trophyDescriptions[GameCanvas.pendingTrophy].toCharArray(),
					2, GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 22,
					316, 30, Graphics.HCENTER | Graphics.TOP);
			
			// Frame 1 of animation 12 is timed by the absolute clock rather than an offset, so it
			// cycles on its own with no start point.
			lqaResources[12].drawFrame(graphics, 1,
					System.currentTimeMillis(),
					160, GameCanvas.spriteY[7] + 5 + 4 * fonts[0].lineHeight + 37,
					true);

			textBuffer.setLength(0);
			textBuffer.append(GameCanvas.trophyPoints[GameCanvas.pendingTrophy]).append(" ").append(texts[30]);
			fonts[0].drawText(graphics, textBuffer.toString().toCharArray(), 160, GameCanvas.spriteY[7] + 5 + 4 * fonts[0].lineHeight + 50,
					Graphics.HCENTER | Graphics.TOP);
			
			// The clip limits the lines to the 120-pixel panel. Each half-line is min(10 *
			// (animFrame - 5), 60) long: at animFrame 8 the solid line spans x 130..190, and from
			// frame 11 it stays at its full 120 pixels.
			graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
			graphics.setColor(0xffffff);
			
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
					160 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
					160 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
			break;
			
		// LEVEL INTRO
		case 15:
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);
			
			// The panel is still sliding while spriteY[7] has not reached its target. The else
			// branch below then keeps animFrame and stateStartTime reset, so the staged reveal
			// starts only once the panel has arrived.
			if(GameCanvas.spriteY[7] == GameCanvas.spriteTargetY[7])
			{
				// An overlay from animation 11 plays for the first 400 ms after arrival, over the
				// panel centre at (160, 120).
				if((System.currentTimeMillis() - stateStartTime) < 400)
				{
					lqaResources[11].drawFrame(graphics, 0,
							System.currentTimeMillis() - stateStartTime,
							160, 120, false);
				}

				textBuffer.setLength(0);
				textBuffer.append(texts[28]).append(" ").append(GameCanvas.currentLevel + 1);
				
				fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
						160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
				
				fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
						160, GameCanvas.spriteY[7] + 20, Graphics.HCENTER | Graphics.TOP);
				
				// Reveal order after arrival: the lines start growing after frame 5, the level
				// description appears after frame 10 and the prompt after frame 15.
				if(GameCanvas.animFrame > 10)
				{
					fonts[1].drawWrapped(graphics, GameCanvas.levelTexts[GameCanvas.currentLevel].toCharArray(),
							10, GameCanvas.spriteY[7] + 5 + 2*fonts[0].lineHeight + 20, 300, 65, Graphics.HCENTER | Graphics.TOP);
				}
				
				// The prompt blinks in 14-frame cycles, visible while animFrame % 14 < 7. So
				// frames 16..20 show it, 21..27 hide it and 28..34 show it again.
				if(GameCanvas.animFrame > 15 && (GameCanvas.animFrame % 14) < 7)
				{
					fonts[2].drawText(graphics, texts[45].toCharArray(), 160, GameCanvas.spriteY[7] + 112, Graphics.BASELINE | Graphics.HCENTER);
				}
				
				if(GameCanvas.animFrame > 5)
				{
					// The clip keeps the lines within the 120-pixel-high panel that starts at
					// spriteY[7].
					graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
					graphics.setColor(0xffffff);
					
					graphics.setStrokeStyle(Graphics.SOLID);
					// The solid half-line grows 12 pixels per frame to its cap of 60, reached at
					// frame 10. The dotted ones grow 15 per frame to their cap of 90, reached at
					// frame 11.
					graphics.drawLine(160 - Math.min(12 * (GameCanvas.animFrame - 5), 60),
							GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
							160 + Math.min(12 * (GameCanvas.animFrame - 5), 60),
							GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
					graphics.setStrokeStyle(Graphics.DOTTED);
					graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90),
							GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
							160 + Math.min(15 * (GameCanvas.animFrame - 5), 90),
							GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
					graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90),
							GameCanvas.spriteY[7] + 95,
							160 + Math.min(15 * (GameCanvas.animFrame - 5), 90),
							GameCanvas.spriteY[7] + 95);
				}
			}
			else
			{
				GameCanvas.animFrame = 0;
				stateStartTime = System.currentTimeMillis();
			}
            
			// Images 11 and 12 are drawn whether or not the panel has arrived, so they move with
			// their sprite slots during the slide.
			drawResourceImage(graphics, 11, GameCanvas.spriteX[4], GameCanvas.spriteY[4], Graphics.HCENTER | Graphics.VCENTER);
			drawResourceImage(graphics, 12, GameCanvas.spriteX[6], GameCanvas.spriteY[6], Graphics.HCENTER | Graphics.VCENTER);
			break;

		// Uses the same layout as the level intro but with no arrival check or staging. All text
		// is shown at once and the prompt does not blink, while the lines still grow with
		// animFrame until capped.
		case 16:
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);

			textBuffer.setLength(0);
			textBuffer.append(texts[28]).append(" ").append(GameCanvas.currentLevel + 1);
			
			fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
					160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
			
			fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
					160, GameCanvas.spriteY[7] + 20, Graphics.HCENTER | Graphics.TOP);
			
			fonts[1].drawWrapped(graphics, GameCanvas.levelTexts[GameCanvas.currentLevel].toCharArray(),
					10, GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 20, 300, 65, Graphics.HCENTER | Graphics.TOP);
			
			fonts[2].drawText(graphics, texts[45].toCharArray(), 160, GameCanvas.spriteY[7] + 112, Graphics.BASELINE | Graphics.HCENTER);
			
			graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
			graphics.setColor(0xffffff);
			
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawLine(160 - Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
					160 + Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
					160 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
			graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 95,
					160 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 95);
			
			drawResourceImage(graphics, 11, GameCanvas.spriteX[4], GameCanvas.spriteY[4], Graphics.HCENTER | Graphics.VCENTER);
			drawResourceImage(graphics, 12, GameCanvas.spriteX[6], GameCanvas.spriteY[6], Graphics.HCENTER | Graphics.VCENTER);
			break;
		
		// LEVEL OUTRO
		case 17:
			// LEVEL OUTRO follows the intro pattern: the contents wait until spriteY[7] reaches
			// its target, and the else branch holds animFrame at 0. Unlike the intro,
			// stateStartTime is not reset here.
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);

			if(GameCanvas.spriteY[7] == GameCanvas.spriteTargetY[7])
			{
				// A white band centred on spriteY[8] that shrinks by 3 pixels per frame. It is 20
				// pixels high at frame 0, 11 at frame 3, and 2 at frame 6.
				if(GameCanvas.animFrame < 10)
				{
					graphics.setClip(0, GameCanvas.spriteY[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10))/2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
					graphics.setColor(0xffffff);
					graphics.setStrokeStyle(Graphics.SOLID);
					graphics.fillRect(0, GameCanvas.spriteY[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10))/2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
				}
				
				// The heading is texts[31] with %%NUMBER%% replaced by the 1-based level number.
				textBuffer.setLength(0);
				textBuffer.append
				(
				ResourceUtils.replaceAll
				(
					texts[31],
					"%%NUMBER%%",
					Integer.toString(GameCanvas.currentLevel + 1)
				));
				
				fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
						160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
				
				fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
						160, GameCanvas.spriteY[7] + 20, Graphics.HCENTER | Graphics.TOP);
				
				// Staged results: the time after frame 10, the score after 15, the star text after
				// 20 and the star row after 25. Each item sits one line lower, so earlier items
				// keep their place.
				if(GameCanvas.animFrame > 10)
				{
					textBuffer.setLength(0);
					textBuffer.append(texts[42]);
					textBuffer.append(": ");
					// The time arrives as preformatted text in GameCanvas.lastTimeText, not as a
					// number to format here.
					textBuffer.append(GameCanvas.lastTimeText);
					
					fonts[1].drawText(graphics, textBuffer.toString().toCharArray(), 160,
							GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 22, Graphics.HCENTER | Graphics.TOP);
				}
				
				if(GameCanvas.animFrame > 15)
				{
					textBuffer.setLength(0);
					textBuffer.append(texts[43]);
					textBuffer.append(": ");
					textBuffer.append(GameCanvas.score);
					
					fonts[1].drawText(graphics, textBuffer.toString().toCharArray(), 160,
							GameCanvas.spriteY[7] + 5 + 3 * fonts[0].lineHeight + 24, Graphics.HCENTER | Graphics.TOP);
				}
				
				if(GameCanvas.animFrame > 20)
				{
					textBuffer.setLength(0);
					textBuffer.append(ResourceUtils.replaceAll
					(
						texts[44],
						"%%STARS%%",
						Integer.toString(GameCanvas.stars)
					));
					
					fonts[1].drawText(graphics, textBuffer.toString().toCharArray(), 160,
							GameCanvas.spriteY[7] + 5 + 4 * fonts[0].lineHeight + 26, Graphics.HCENTER | Graphics.TOP);
				}
				
				if(GameCanvas.animFrame > 25)
				{
					// Earned stars are animated and the remaining 5 - stars are static.
					// Passing that count as the lit argument does this.
					paintStarRow(graphics, 5, 5 - GameCanvas.stars, 160 + 5,
							GameCanvas.spriteY[7] + 5 + 4 * fonts[0].lineHeight + 45);
				}
				
				if(GameCanvas.animFrame > 5)
				{
					graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
					graphics.setColor(0xffffff);
					
					graphics.setStrokeStyle(Graphics.SOLID);
					// The lines here grow 10 pixels per frame, slower than the intro's 12 and 15.
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
					graphics.setStrokeStyle(Graphics.DOTTED);
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 103,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 103);
				}
			}
			else
			{
				GameCanvas.animFrame = 0;
			}

			drawResourceImage(graphics, 11, GameCanvas.spriteX[4], GameCanvas.spriteY[4], Graphics.HCENTER | Graphics.VCENTER);
			drawResourceImage(graphics, 12, GameCanvas.spriteX[6], GameCanvas.spriteY[6], Graphics.HCENTER | Graphics.VCENTER);
			break;
		
		// States 18 and 19 share one layout and differ only in the message drawn after frame 10:
		// texts[32] for 18, texts[59] for 19. That message is placed at the fixed point (160,
		// 130), not relative to the panel.
		case 18:
		case 19:
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);

			if(GameCanvas.spriteY[7] == GameCanvas.spriteTargetY[7])
			{
				if(GameCanvas.animFrame < 10)
				{
					graphics.setClip(0, GameCanvas.spriteY[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10))/2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
					graphics.setColor(0xffffff);
					graphics.setStrokeStyle(Graphics.SOLID);
					graphics.fillRect(0, GameCanvas.spriteY[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10))/2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
				}
				
				textBuffer.setLength(0);
				textBuffer.append(texts[28]).append(" ").append(GameCanvas.currentLevel + 1).append("/").append(50);	
				
				fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
						160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
				
				fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
						160, GameCanvas.spriteY[7] + 20, Graphics.HCENTER | Graphics.TOP);
				
				if(GameCanvas.animFrame > 10)
				{
					if(GameCanvas.state == 18)
						fonts[3].drawText(graphics, texts[32].toCharArray(),
							160, 130, Graphics.HCENTER | Graphics.VCENTER);
					else
						fonts[3].drawText(graphics, texts[59].toCharArray(),
								160, 130, Graphics.HCENTER | Graphics.VCENTER); 
				}
				
				if(GameCanvas.animFrame > 5)
				{
					graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
					graphics.setColor(0xffffff);
					
					graphics.setStrokeStyle(Graphics.SOLID);
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
					graphics.setStrokeStyle(Graphics.DOTTED);
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
					graphics.drawLine(160 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 103,
							160 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 103);
				}
			}
			else
			{
				GameCanvas.animFrame = 0;
			}

			drawResourceImage(graphics, 11, GameCanvas.spriteX[4], GameCanvas.spriteY[4], Graphics.HCENTER | Graphics.VCENTER);
			drawResourceImage(graphics, 12, GameCanvas.spriteX[6], GameCanvas.spriteY[6], Graphics.HCENTER | Graphics.VCENTER);
			break;
			
		// Like state 16, but the texts[8] prompt blinks on the same 14-frame cycle as the intro,
		// and images 11 and 12 are not drawn.
		case 22:
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[7], 320, GameCanvas.spriteHeight[7]);
			paintTiledBackground(graphics, 0, GameCanvas.spriteY[8], 320, GameCanvas.spriteHeight[8]);

			textBuffer.setLength(0);
			textBuffer.append(texts[28]).append(" ").append(GameCanvas.currentLevel + 1);
			
			fonts[3].drawText(graphics, textBuffer.toString().toCharArray(),
					160, GameCanvas.spriteY[7] + 5, Graphics.HCENTER | Graphics.TOP);
			
			fonts[0].drawText(graphics, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(),
					160, GameCanvas.spriteY[7] + 20, Graphics.HCENTER | Graphics.TOP);
			
			fonts[1].drawWrapped(graphics, GameCanvas.levelTexts[GameCanvas.currentLevel].toCharArray(),
					10, GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 20, 300, 65, Graphics.HCENTER | Graphics.TOP);

			if(GameCanvas.animFrame > 15 && (GameCanvas.animFrame % 14) < 7)
			{
				fonts[2].drawText(graphics, texts[8].toCharArray(), 160, GameCanvas.spriteY[7] + 112, Graphics.BASELINE | Graphics.HCENTER);
			}

			graphics.setClip(0, GameCanvas.spriteY[7], GameCanvas.screenWidth, 120);
			graphics.setColor(0xffffff);
			
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawLine(160 - Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3,
					160 + Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.spriteY[7] + 5 + fonts[0].lineHeight + 3);
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15,
					160 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 5 + 2 * fonts[0].lineHeight + 15);
			graphics.drawLine(160 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 95,
					160 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.spriteY[7] + 95);
			break;
		}
	}
	
	/**
	 * Top-left shows texts[46] and, below it, texts[47] while MenuScreen.lastInputTime is 0 or
	 * texts[48] otherwise. Top-right shows the time label and the running stopwatch.
	 */
	public final void paintHud(Graphics graphics)
	{
		fonts[0].drawText(graphics, texts[46].toCharArray(), 5, 5, Graphics.LEFT | Graphics.TOP);
		if(MenuScreen.lastInputTime == 0)
		{
			fonts[2].drawText(graphics, texts[47].toCharArray(),
				5, 18, Graphics.LEFT | Graphics.TOP);
		}
			else
		{
			fonts[2].drawText(graphics, texts[48].toCharArray(),
				5, 18, Graphics.LEFT | Graphics.TOP);
		}
		
		fonts[0].drawText(graphics, texts[42].toCharArray(),
				315, 5, Graphics.RIGHT | Graphics.TOP);
		// The star row under the stopwatch shows how many stars the elapsed time still earns.
		// Under 46 s all 5 are animated. Each later band (56 s, 66 s, 91 s, then beyond) raises
		// the lit argument of paintStarRow by one, turning one more star into static image 15. At
		// 60 s, lit is 2, giving 3 animated and 2 static stars.
		fonts[2].drawText(graphics, GameCanvas.stopWatch.format(4).toCharArray(),
				315, 18, Graphics.RIGHT | Graphics.TOP);
		
		// the longer the level takes, the more stars are shown empty
		if(GameCanvas.stopWatch.getElapsed() < 46000L)
			paintStars(graphics, 5, 295, 36);
		else if(GameCanvas.stopWatch.getElapsed() < 56000L)
			paintStarRow(graphics, 5, 1, 295, 36);
		else if(GameCanvas.stopWatch.getElapsed() < 66000L)
			paintStarRow(graphics, 5, 2, 295, 36);
		else if(GameCanvas.stopWatch.getElapsed() < 91000L)
			paintStarRow(graphics, 5, 3, 295, 36);
		else
			paintStarRow(graphics, 5, 4, 295, 36);
	}
	
	/**
	 * While a transition is active, each call paints fromImage in full and then reveals toImage
	 * through clip strips. It then advances transitionOffset by one step or ends the wipe, so the
	 * wipe speed depends on how often this is called. Type -1 wipes left to right, 1 right to
	 * left, and 0 from both edges toward the centre. Any other type leaves the offset unchanged
	 * and the transition active.
	 */
	public final void paintTransition(Graphics graphics)
	{
		if(GameCanvas.transitionActive)
		{
			drawResourceImage(graphics, GameCanvas.fromImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
			switch(GameCanvas.transitionType)
			{
				case -1:
					// A solid region up to 4 * offset, then strips of 16, 12, 8 and 4 pixels
					// further ahead, give a ragged edge. At offset 20 the reveal covers x 0..96,
					// 108..120, 132..140 and 156..160.
					graphics.setClip(0, 0, 4 * GameCanvas.transitionOffset, 240);
					// The image is centred on the 320x240 screen. Only the area inside the current
					// clip is painted.
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * GameCanvas.transitionOffset, 0, 16, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+7), 0, 12, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+13), 0, 8, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+19), 0, 4, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					
					// The wipe ends once the offset passes 100, because 4 * 101 = 404 is beyond
					// the 320-pixel width. currentImage takes the new image so the idle branch keeps
					// showing it.
					if(GameCanvas.transitionOffset > 100)
					{
						GameCanvas.transitionActive = false;
						GameCanvas.currentImage = GameCanvas.toImage;
					}
					else
						GameCanvas.transitionOffset += 4;
				break;
				
				case 0:
					graphics.setClip(0, 0, 4 * GameCanvas.transitionOffset, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					// The right-hand side mirrors the left, with the solid region starting at 320
					// - 4 * offset and clamped at 0.
					graphics.setClip(Math.max(0, 320 - 4 * GameCanvas.transitionOffset), 0, 320, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * GameCanvas.transitionOffset, 0, 16, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+7), 0, 12, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+13), 0, 8, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(4 * (GameCanvas.transitionOffset+19), 0, 4, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+19), 0, 4, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+13), 0, 8, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+7), 0, 12, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset), 0, 16, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					
					// The two-sided wipe ends once the offset passes 60, since 4 * 61 = 244
					// already exceeds half the 320-pixel width. It steps by 3 instead of 4.
					if(GameCanvas.transitionOffset > 60)
					{
						GameCanvas.transitionActive = false;
						GameCanvas.currentImage = GameCanvas.toImage;
					}
					else
						GameCanvas.transitionOffset += 3;
				break;
					
				case 1:
					// Right-to-left mirror of type -1: the solid region grows from the right edge,
					// and the strips lead it toward the left.
					graphics.setClip(Math.max(0, 320 - 4 * GameCanvas.transitionOffset), 0, 320, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+19), 0, 4, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+13), 0, 8, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset+7), 0, 12, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					graphics.setClip(320 - 4 * (GameCanvas.transitionOffset), 0, 16, 240);
					graphics.drawImage(images[GameCanvas.toImage], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
					
					if(GameCanvas.transitionOffset > 100)
					{
						GameCanvas.transitionActive = false;
						GameCanvas.currentImage = GameCanvas.toImage;
					}
					else
						GameCanvas.transitionOffset += 4;
				break;
			}
		}
		else
		{
			// When idle, the current image is redrawn each call, and this branch decides whether
			// to begin a wipe.
			drawResourceImage(graphics, GameCanvas.currentImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
			// A new transition starts only when the target image differs from the one on screen
			// and more than 200 ms have passed since lastKeyTime. The offset starts at -20 so
			// the strips enter from off-screen rather than appearing at full width.
			if((System.currentTimeMillis() - GameCanvas.lastKeyTime) > 200 && GameCanvas.currentImage != GameCanvas.targetImage)
			{
				GameCanvas.transitionActive = true;
				GameCanvas.transitionOffset = -20;
				GameCanvas.toImage = GameCanvas.targetImage;
				GameCanvas.fromImage = GameCanvas.currentImage;
				// moveDirection becomes the wipe type, so it must be -1, 0 or 1 for the wipe to
				// progress.
				GameCanvas.transitionType = GameCanvas.moveDirection;
			}
		}
	}
	
	// fills the area with 20x20 tiles of the background image
	public static void paintTiledBackground(Graphics graphics, int x, int y, int width, int height)
	{
		// The loops run width / 20 + 1 times so a partial last tile is still covered. For width 75
		// the tiles are 20, 20, 20 and 15 wide. When width is a multiple of 20, the extra tile
		// gets a zero-width clip and shows nothing. The clip is left on the last tile, so callers
		// reset it before drawing elsewhere.
		for(int i = 0; i <= width / 20; i++)
		{
			for(int j = 0; j <= height / 20; j++)
			{
				graphics.setClip(x + i * 20, y + j * 20, Math.min(width - i * 20, 20), Math.min(height - j * 20, 20));
				graphics.drawImage(images[10], x + i * 20, y + j * 20, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	/**
	 * Draws a bordered box at (rl, rt) of size rw x rh from image 9, cut as a 36x36 grid: 8-pixel
	 * corners and edges with a 20-pixel middle. Each piece is shown by clipping and offsetting the
	 * whole image. Drawing at rl + rw - 36 with the clip at rl + rw - 8 exposes source columns
	 * 28..35 for the right corners.
	 */
	public static void drawFrame(Graphics g, int rl, int rt, int rw, int rh)
    { 
		g.setClip(rl, rt, 8, 8); 
		g.drawImage(images[9], rl, rt, Graphics.LEFT|Graphics.TOP); 
        g.setClip(rl+rw-8, rt, 8, 8); 
        g.drawImage(images[9], rl+rw-36, rt, 
            Graphics.LEFT|Graphics.TOP); 
        g.setClip(rl, rt+rh-8, 8, 8); 
        g.drawImage(images[9], rl, rt+rh-36, 
            Graphics.LEFT|Graphics.TOP); 
        g.setClip(rl+rw-8, rt+rh-8, 8, 8); 
        g.drawImage(images[9], rl+rw-36, rt+rh-36, 
            Graphics.LEFT|Graphics.TOP); 
 
        // Edges are tiled in 20-pixel pieces covering rw - 16. For rw 100 the pieces are 20, 20,
        // 20, 20 and 4 wide, 84 in total. The bottom edge uses a BOTTOM anchor at rt + rh so the
        // image's last 8 rows show.
        for(int i=0; i<=(rw-16)/20; i++)
	{ 
		g.setClip(rl+8+i*20, rt, Math.min(rw-16-i*20,20), 8); 
		g.drawImage(images[9], rl+i*20, rt, Graphics.LEFT|Graphics.TOP);
            
	    g.setClip(rl+8+i*20, rt+rh-8, Math.min(rw-16-i*20,20), 8); 
        g.drawImage(images[9], rl+i*20, rt+rh, 
        Graphics.LEFT|Graphics.BOTTOM); 
     } 
        
    for(int j=0; j<=(rh-16)/20; j++)
    {
    	g.setClip(rl, rt+8+j*20, 8, Math.min(rh-16-j*20,20)); 
        g.drawImage(images[9], rl, rt+j*20, Graphics.LEFT|Graphics.TOP); 
            
        g.setClip(rl+rw-8, rt+8+j*20, 8, Math.min(rh-16-j*20,20)); 
        // The RIGHT anchor at rl + rw puts the image's last 8 columns under the right-edge clip.
        g.drawImage(images[9], rl+rw, rt+j*20, 
        Graphics.RIGHT|Graphics.TOP); 
    } 
        
    // The interior repeats source columns and rows 8..27 across the inside area, with the last row
    // and column of pieces clipped to what remains.
    for(int i=0; i<=(rw-16)/20; i++)
    	
        for(int j=0; j<=(rh-16)/20; j++)
        { 
           	g.setClip(rl+8+i*20, rt+8+j*20, 
               Math.min(rw-16-i*20,20), Math.min(rh-16-j*20,20)); 
            g.drawImage(images[9], rl+i*20, rt+j*20, 
            Graphics.LEFT|Graphics.TOP); 
        } 
    } 
	
	/**
	 * Draws count animated stars from animation 4, 10 pixels apart and centred on x. Each star's
	 * clock is 50 ms behind the one before it, so they animate out of step.
	 */
	private static void paintStars(Graphics graphics, int count, int x, int y)
	{
		for(int i = 0; i < count; i++)
		{
			lqaResources[4].drawFrame(graphics, 0,
					System.currentTimeMillis() - i * 50,
					x - 5*count + i*10, 
					y,
					true);
		}
	}
	
	/**
	 * Of total star positions, the first total - lit are animated and the rest are static image
	 * 15, in the same layout as paintStars. With total 5 and lit 2, positions 0..2 animate and
	 * 3..4 are static.
	 */
	private static void paintStarRow(Graphics g, int total, int lit, int x, int y)
	{
		for(int i = 0; i < total; i++) {
			if(i < total - lit)
				lqaResources[4].drawFrame(g, 0,
						System.currentTimeMillis() - i * 50,
						x - 5 * total + i * 10, 
						y,
						true);
			else
				drawResourceImage(g, 15, x - 5 * total + i * 10, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Sets the clip to the image's bounding box for the given anchor and then draws it, so nothing
	 * outside the image is touched. The box is built from the cached size, so the resource must
	 * have been loaded at least once. Any other anchor value keeps the caller's clip.
	 */
	public static void drawResourceImage(Graphics g, int res, int x, int y, int anchor)
    {
        // The cases are sums of the MIDP anchor constants (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8,
        // TOP 16, BOTTOM 32). For example, 3 is HCENTER|VCENTER and 40 is RIGHT|BOTTOM. A 40x20
        // image with anchor 3 at (160, 120) gets the clip (140, 110, 40, 20).
        switch(anchor)
    {
        default:
            break;
        case 3:
            g.setClip(x - (imageWidths[res] >> 1), y - (imageHeights[res] >> 1), imageWidths[res], imageHeights[res]);
        break;
		
		case 6:
			g.setClip(x, y - (imageHeights[res] >> 1), imageWidths[res], imageHeights[res]);
        break;
	   
        case 10:
            g.setClip(x - imageWidths[res], y - (imageHeights[res] >> 1), imageWidths[res], imageHeights[res]);
        break;

        case 17:
            g.setClip(x - (imageWidths[res] >> 1), y, imageWidths[res], imageHeights[res]);
        break;

        case 20:
            g.setClip(x, y, imageWidths[res], imageHeights[res]);
        break;
	   
        case 24:
            g.setClip(x - imageWidths[res], y, imageWidths[res], imageHeights[res]);
        break;
	   
        case 33:
	   	g.setClip(x - (imageWidths[res] >> 1), y - imageHeights[res], imageWidths[res], imageHeights[res]);
        break;
	   
        case 36:
		g.setClip(x, y - imageHeights[res], imageWidths[res], imageHeights[res]);
	   break;
	   
	   case 40:
		g.setClip(x - imageWidths[res], y - imageHeights[res], imageWidths[res], imageHeights[res]);
	   break;
    }
        // A missing image is only logged, and the clip stays changed.
        if(images[res] == null)
			System.out.println("*** resImages[" + res + "] is NULL");
		else
			g.drawImage(images[res], x, y, anchor);
    }
    /**
     * Centres image 8 on the canvas and places texts[58] under it. The image is read directly
     * here, so it must be loaded.
     */
    public final void paintCenterLabel(Graphics graphics)
    {
		drawResourceImage(graphics, 8, canvas.getWidth() >> 1, canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// + binds tighter than >>, so y is (height + image height + 10) / 2, which is 5 pixels
		// below the image's bottom. On a 240-high canvas with a 40-high image the image spans
		// 100..140 and the text top is 145.
		fonts[0].drawText(graphics, texts[58].toCharArray(),
				canvas.getWidth() >> 1, canvas.getHeight() + images[8].getHeight() + 10
			>> 1, Graphics.HCENTER | Graphics.TOP);
    }
}

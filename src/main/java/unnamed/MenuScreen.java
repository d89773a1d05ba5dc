/*
 * Drives a level-select screen by writing start and target positions for seven shared sprite slots
 * in GameCanvas, which GameCanvas.animateSprites then moves each frame. resetLayout and resetItems
 * place the items off screen and give them on-screen targets, while setSelection sends every
 * target back off screen. moveUp and moveDown cycle GameCanvas.currentLevel through 50 levels and
 * mark the screen MOVED. render draws the menu and, on an idle frame with selection 1, switches
 * GameCanvas.state to 5 and sets up GameCanvas.menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class  MenuScreen {

	public final static int IDLE = 1;
	public final static int MOVED = 2;
	
	/**
	 * Static, so each new MenuScreen replaces the canvas used by every instance.
	 */
	private static GameCanvas game;
	/**
	 * Holds IDLE or MOVED; render draws nothing for any other value.
	 */
	public int state = IDLE;
	
	/**
	 * Only the value 1 triggers an action in renderMenu; any other nonzero value is drawn but
	 * ignored.
	 */
	public int selection = 0;
	
	private static int frameCount = 0;
	/**
	 * Static timestamp in milliseconds of the last level change, shared by all instances.
	 */
	public static long lastInputTime = 0;


	/**
	 * resetLayout reads GameRenderer.fonts[0] and image sizes, so the renderer must have loaded
	 * them before construction.
	 */
	public MenuScreen(GameCanvas canvas) {
		game = canvas;

		resetLayout();
	}



	/**
	 * Items 0..6 each get a start and target position; GameCanvas.animateSprites moves them between
	 * the two. Item 0 slides up off screen while items 1..6 slide in.
	 */
	public final void  resetLayout() {
		selection = 0;

		GameCanvas.spriteX[0] = 160;
	    GameCanvas.spriteY[0] = 5;
		GameCanvas.spriteTargetX[0] = 160;
		GameCanvas.spriteTargetY[0] = - GameRenderer.imageHeights[8];

		GameCanvas.spriteX[1] = 160;
	    // Items 1 and 2 start above the screen at staggered heights; with a line height of 16 they
	    // start at -16 and -32 and settle at 5 and 30.
	    GameCanvas.spriteY[1] = -GameRenderer.fonts[0].lineHeight;
		GameCanvas.spriteTargetX[1] = 160;
		GameCanvas.spriteTargetY[1] = 5;

		GameCanvas.spriteX[2] = GameCanvas.screenWidth >> 1;
	    GameCanvas.spriteY[2] = -2 * GameRenderer.fonts[0].lineHeight;
		GameCanvas.spriteTargetX[2] = GameCanvas.screenWidth>>1;
		GameCanvas.spriteTargetY[2] = 30;
	
		// Items 3 and 5 slide in from beyond the left and right edges to x 30 and 290, item 4
		// drops from above, and item 6 rises from y 240 to 150.
		GameCanvas.spriteX[3] = -GameRenderer.imageWidths[11];
		GameCanvas.spriteY[3] = 115;
		GameCanvas.spriteTargetX[3] = 30;
		GameCanvas.spriteTargetY[3] = 115;
	
		GameCanvas.spriteX[4] = 160;
	    GameCanvas.spriteY[4] = -GameCanvas.spriteHeight[4];
		GameCanvas.spriteTargetX[4] = 160;
		GameCanvas.spriteTargetY[4] = 115;


		GameCanvas.spriteX[5] = 320 + GameRenderer.imageWidths[11];
		GameCanvas.spriteY[5] = 115;
		GameCanvas.spriteTargetX[5] = 290;
		GameCanvas.spriteTargetY[5] = 115;
	
		GameCanvas.spriteX[6] = 0;
		GameCanvas.spriteY[6] = 240;
		GameCanvas.spriteTargetX[6] = 0;
		GameCanvas.spriteTargetY[6] = 150;
 	}

	/**
	 * Only targets change, so each sprite glides off screen from wherever it currently is.
	 */
	public final void  setSelection(int newSelection)
	{
		this.selection = newSelection;

		GameCanvas.spriteTargetX[0] = GameCanvas.screenWidth >> 1;
		GameCanvas.spriteTargetY[0] = -GameRenderer.imageHeights[8];

		GameCanvas.spriteTargetX[1] = GameCanvas.screenWidth >> 1;
		GameCanvas.spriteTargetY[1] = -GameRenderer.fonts[0].lineHeight;
	
		GameCanvas.spriteTargetX[2] = GameCanvas.screenWidth >> 1;
		GameCanvas.spriteTargetY[2] = -4 * GameRenderer.fonts[0].lineHeight;
	
		GameCanvas.spriteTargetX[3] = -GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[3] = 150;
	
		GameCanvas.spriteTargetX[4] = 160;
		GameCanvas.spriteTargetY[4] = -GameCanvas.spriteHeight[4];

		GameCanvas.spriteTargetX[5] = 320 + GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[5] = 150;
	
		GameCanvas.spriteTargetX[6] = 0;
		GameCanvas.spriteTargetY[6] = 240;
	}
	

	
	/**
	 * Same placement as resetLayout for items 1 to 6, but item 0 keeps its current position and
	 * target.
	 */
	public final void  resetItems() {
		selection = 0;

		GameCanvas.spriteX[1] = 160;
		GameCanvas.spriteY[1] = -GameRenderer.fonts[0].lineHeight;
		GameCanvas.spriteTargetX[1] = 160;
		GameCanvas.spriteTargetY[1] = 5;

		GameCanvas.spriteX[2] = GameCanvas.screenWidth>>1;
		GameCanvas.spriteY[2] = -2 * GameRenderer.fonts[0].lineHeight;
		GameCanvas.spriteTargetX[2] = GameCanvas.screenWidth>>1;
		GameCanvas.spriteTargetY[2] = 30;
	
		GameCanvas.spriteX[3] = -GameRenderer.imageWidths[11];
		GameCanvas.spriteY[3] = 115;
		GameCanvas.spriteTargetX[3] = 30;
		GameCanvas.spriteTargetY[3] = 115;

		GameCanvas.spriteX[4] = 160;
		GameCanvas.spriteY[4] = -GameCanvas.spriteHeight[4];
		GameCanvas.spriteTargetX[4] = 160;
		GameCanvas.spriteTargetY[4] = 115;

		GameCanvas.spriteX[5] = 320 + GameRenderer.imageWidths[11];
		GameCanvas.spriteY[5] = 115;
		GameCanvas.spriteTargetX[5] = 290;
		GameCanvas.spriteTargetY[5] = 115;
	
 		GameCanvas.spriteX[6] = 0;
		GameCanvas.spriteY[6] = 240;
		GameCanvas.spriteTargetX[6] = 0;
		GameCanvas.spriteTargetY[6] = 150;
	}
	
	/**
	 * Any menu move sets MOVED, so the next render goes through renderMoved and back to
	 * IDLE.
	 */
	public final void  moveUp()
	{
		state = MOVED;
		// Adding 50 before subtracting keeps the value non-negative: level 0 becomes (0 + 49) % 50
		// = 49.
		GameCanvas.currentLevel = (GameCanvas.currentLevel +  50 - 1) % 50;
		lastInputTime = System.currentTimeMillis();
	}


	public final void  moveDown() {
		state = MOVED;
		// Wraps forward: level 49 becomes 50 % 50 = 0.
		GameCanvas.currentLevel = (GameCanvas.currentLevel + 1) % 50;
		lastInputTime = System.currentTimeMillis();
	} 


	
	public final void  render(Graphics graphics) {
		switch(state)
		{
			case IDLE  :  renderMenu(graphics);  break;
			case MOVED :  renderMoved(graphics);  break;
			default :	break;
		}
		
		// Counted even when the state draws nothing.
		++frameCount;
	}

	private void  renderMenu(Graphics graphics) {
		GameCanvas.animateSprites(2,3);
		
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(0x0);
		// The whole screen is cleared to black before the transition and game state are painted
		// over it.
		graphics.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		
		game.renderer.paintTransition(graphics);
		game.renderer.paintGameState(graphics);
   
		// The select label is shown only when the stars owned reach the current level's
		// required value.
		if (GameCanvas.starTotal >= GameCanvas.requiredStars[GameCanvas.currentLevel])
			GameRenderer.fonts[0].drawText(graphics,GameRenderer.texts[5].toCharArray(), 2, 238, Graphics.BASELINE | Graphics.LEFT);

		// This label is drawn on every menu frame, right-aligned at x 318.
		GameRenderer.fonts[0].drawText(graphics,GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.BASELINE | Graphics.RIGHT);
		 
		graphics.setColor(0xffffff);    
		graphics.setClip(0, 0, 240, 320);

		// During renderMoved the state is still MOVED here, so a pending selection is acted on
		// only in the next idle frame.
		if (state == IDLE && selection != 0)
		{
			switch (selection)
			{
				case 1 :
					GameCanvas.state = 5;
					GameCanvas.menu.state=2;
					GameCanvas.menu.setRadii(0,0,80);
					GameCanvas.menu.slot = 0;
					// The menu index is looked up by its label text, so it follows that label
					// wherever it sits in the menu.
					GameCanvas.menu.setIndex(GameCanvas.menu.indexOfLabel(GameRenderer.texts[11]));
					break;
						
				default :  break;
			} 
		} 
	}

	private void  renderMoved(Graphics graphics)  {
		// Draws the normal menu for one frame and then returns to IDLE.
		renderMenu(graphics);
		// Reset after drawing, so a move affects only a single frame.
		state = IDLE;
	}
}

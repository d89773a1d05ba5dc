package com.raldania.circulate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

/**
 * Creates the canvas and starts the tick thread in the constructor, so the game loop runs before
 * startApp is first called.
 */
public class GameMIDlet extends MIDlet
implements Runnable
{

    public GameMIDlet()
    {
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		thread = new Thread(this);
		thread.start();
			
	}

    public void startApp()
    {
		// Game state 27 is excluded from both resume and pause handling.
		if(canvas != null && GameCanvas.gameState != 27)
		{
	    	// Music ids 1 and 2 are not restarted on resume; -1 is passed as the play count.
	    	if (GameCanvas.gameState > 4 && SoundPlayer.currentMusicId != 1 &&  SoundPlayer.currentMusicId != 2 && GameCanvas.musicEnabled) 
		   		canvas.sound.play(SoundPlayer.currentMusicId, -1);
		     
		}
    }

    public void pauseApp()
    {
		if(canvas != null && GameCanvas.gameState != 27)
	  	{
			SoundPlayer.stopMidi(SoundPlayer.currentMidi);
	    	SoundPlayer.stopWav(SoundPlayer.currentWav);
			GameCanvas.keyRepeat = false;
	    	GameCanvas.keyDown = false;
	    
	    	// Pausing during state 16 switches to state 20 and opens a text box, so the player
	    	// returns to that box instead of live play.
	    	if (GameCanvas.gameState == 16)
	    	{
	        	GameCanvas.keyQueue.clear();
	            GameCanvas.gameState = 20;
	            GameCanvas.textBox.state = 2;
	            GameCanvas.textBox.open(2,0,80);
				GameCanvas.textBox.mode = 2;
	            GameCanvas.textBox.setContent(0);
	        } 
			
	        ((Canvas) canvas).repaint();
	        ((Canvas) canvas).serviceRepaints();
        }
    }

    public void destroyApp(boolean flag)
    {
    	if(canvas != null)
    	{ 
	        GameCanvas.shutdown();
	        SoundPlayer.stopMidi(SoundPlayer.currentMidi);
	        SoundPlayer.stopWav(SoundPlayer.currentWav);	   
		}
    }

	public void run() 
	{       
	   	running = true;
	   	// Loops until running is cleared, then ends the MIDlet from this thread.
	   	while(running)
	   	{
	   		canvas.tick();
		}
			
		notifyDestroyed();			
	}
	
	public boolean running;
	
	private GameCanvas canvas;
	private Thread thread;
}

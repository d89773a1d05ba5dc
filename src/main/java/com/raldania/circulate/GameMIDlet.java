/*
 * Runs the game on its own thread: the constructor creates the canvas, shows it and starts a
 * thread whose run calls canvas.runLoop repeatedly while running stays true, then calls
 * notifyDestroyed. The platform lifecycle calls stop and resume sound, and move a state-16 game
 * into menu state 20 on pause; state 27 skips pause and resume handling.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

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
		if(canvas != null && GameCanvas.state != 27)
		{
	    	// Only resumes music past state 4 with sound enabled; tracks 1 and 2 are not
	    	// restarted.
	    	if (GameCanvas.state > 4 && SoundPlayer.lastMidi != 1 &&  SoundPlayer.lastMidi != 2 && GameCanvas.soundEnabled) 
		   		canvas.sound.playMidi(SoundPlayer.lastMidi, -1);
		     
		}
    }

    public void pauseApp()
    {
		if(canvas != null && GameCanvas.state != 27)
	  	{
			SoundPlayer.stopMidi(SoundPlayer.currentMidi);
	    	SoundPlayer.stopWav(SoundPlayer.currentWav);
			GameCanvas.turningLeft = false;
	    	GameCanvas.turningRight = false;
	    
	    	if (GameCanvas.state == 16)
	    	{
	        	// Queued input is dropped so keys pressed before the pause are not acted on
	        	// afterwards.
	        	GameCanvas.input.clear();
	            GameCanvas.state = 20;
	            GameCanvas.menu.state = 2;
	            GameCanvas.menu.setRadii(2,0,80);
				GameCanvas.menu.slot = 2;
	            GameCanvas.menu.setIndex(0);
	        } 
			
	        canvas.repaint();
	        // serviceRepaints blocks until the pending paint finishes, so the new screen is drawn
	        // before the pause completes.
	        canvas.serviceRepaints();
        }
    }

    public void destroyApp(boolean flag)
    {
    	if(canvas != null)
    	{ 
	        canvas.shutdown();
	        SoundPlayer.stopMidi(SoundPlayer.currentMidi);
	        SoundPlayer.stopWav(SoundPlayer.currentWav);	   
		}
    }

	public void run() 
	{       
	   	// Set here on the game thread; the loop ends once running becomes false.
	   	running = true;
	   	while(running)
	   	{
	   		canvas.runLoop();
		}
			
		notifyDestroyed();			
	}
	
	public boolean running;
	
	private GameCanvas canvas;
	private Thread thread;
}

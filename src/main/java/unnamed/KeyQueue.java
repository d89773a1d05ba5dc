package unnamed;

import javax.microedition.lcdui.Canvas;

// Key queue implemented as ring buffer

public final class KeyQueue {
	private byte kinds[] = new byte[50]; // Key event type: Press or Release
	private char chars[] = new char[50]; // Key char for key event, or action
	private int head = 0, tail = 0;   // Ring buffer, empty when head == tail

	public int currentKind;   // Current event type (valid after call to next())
	private char currentChar;     // Current event char (valid after call to next())
	public boolean hasNext;    // True when there is another event queued

	public KeyQueue() {
		head = 0;   // Start with an empty queue
		hasNext  = false;
    }

	// Read next queued key event. Use hasNext to determine if there are more events in queue.
	public final synchronized char next() {
		if (!hasNext)
			return '\uffff';

		currentKind = kinds[head];
		currentChar = chars[head];
		head++;				// Forward 1 spot in ring buffer
        if (head == 50)
			head = 0;  				// Wrap back to start of buffer
		hasNext = head != tail;    // There is more data if head and tail are not at the same place

		// Return the popped char value
		return currentChar;
	}

	// Clears queue, dropping any queued events
	public final synchronized void clear() {
		// Remove all queued events by setting head equal to tail
		head=tail;

		// Since queue is now empty, set hasNext to false
		hasNext=false;
	}

	// Add new event to the tail of the queue
	private void  enqueue(byte kind, char c) {
		// Insert new data where tail is currently pointing
		chars[tail] = c;
		kinds[tail] = kind;

		// Move the tail forward to a free space (new data inserted there in next enqueue)
		tail++;

		// Check for wraparound
		if (tail == 50)
			tail=0;

    	// Since there is data in the queue, set hasNext to true
		hasNext = true;
	}

	// Queue key press event
	public final synchronized void  pressKey(int keyCode) {
		// A number key?
		int code = keyToDigit(keyCode);
		if (code != -1) {
			enqueue((byte) 0, "0123456789*#".charAt(code));
			return;
		}

		// No, maybe an action key?
        code = keyToAction(keyCode);
        if (code != '\uffff')
			enqueue((byte) 0, (char) code);
	}

	public final synchronized void  releaseKey(int keyCode) {
		// A number key?
		int code= keyToDigit(keyCode);
		if (code != -1) {
			enqueue((byte) 1, "0123456789*#".charAt(code));
			return;
		}

		// No, maybe an action key?
		code = keyToAction(keyCode);
		if (code != '\uffff')
			enqueue((byte) 1, (char) code);
	}

	private static int  keyToDigit(int keyCode) {
		// Convert a key code to an index: 0-9 for the digits, 10 for star, 11 for pound.

		switch(keyCode) {
			case Canvas.KEY_NUM0:
	  		case Canvas.KEY_NUM1:
	  		case Canvas.KEY_NUM2:
	  		case Canvas.KEY_NUM3:
	  		case Canvas.KEY_NUM4:
	  		case Canvas.KEY_NUM5:
	  		case Canvas.KEY_NUM6:
	  		case Canvas.KEY_NUM7:
	  		case Canvas.KEY_NUM8:
	  		case Canvas.KEY_NUM9: return keyCode - Canvas.KEY_NUM0;
	    	case Canvas.KEY_STAR:  return 10;
     		case Canvas.KEY_POUND:  return 11;
  		}

		return -1;
   	}

	// Convert a key code to the corresponding action
	private static char  keyToAction(int keyCode) {
  		switch(keyCode) {
	    	case -8:        	return '\u0007';
    	 	case -7:   		return '\u0001';
	     	case -6:         	return '\0';
    	  	case -5:      	return '\u0002';
      		case -4:         	return '\u0004';
      		case -3:       	return '\u0003';
			case -2: 			return '\u0006';
      		case -1:        	return '\u0005';
      		default:                       	return '\uffff';
		}
   	}
}

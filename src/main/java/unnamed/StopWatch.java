package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**<b><u>&lt;Class&gt;</u></b><br>
 * Simple stopwatch to count time frames and display them ready to print. The
 * methods ending in "At" work on the time passed as parameter instead of the
 * stopwatch's own elapsed time.*/
public final class StopWatch
{
	private long accumulatedTime = 0;
	private long startTime = 0;
	
	private Calendar calendar = null;
	private StringBuffer buffer = new StringBuffer(16);
	private long seconds = 0;
	
	public StopWatch()
	{
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * Starts counting. You can call this even when counting, as it will only
	 * store the current date as the lower limit of the counting interval.*/
	public final void start()
	{
		startTime = System.currentTimeMillis();
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * Stops the stopwatch and stores how many time elapsed before pausing it. Can
	 * be resumed invoking {@link StopWatch#start()}.
	 * @return Time the stopwatch was on (ms).*/
	public final long stop()
	{
		// Calling stop while already stopped changes nothing.
		if(startTime == 0)
		{
			return accumulatedTime;
		}
		accumulatedTime += System.currentTimeMillis() - startTime;
		startTime = 0;
		return accumulatedTime;
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * Resets the accumulated time. A running interval keeps its start time.*/
	public final void reset()
	{
		accumulatedTime = 0;
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * @return The number of ms the stopwatch has been counting.*/
	public final long getElapsed()
	{
		if(startTime == 0)
		{
			return accumulatedTime;
		}
		// While running, the current open interval is added to the stored total.
		return accumulatedTime + System.currentTimeMillis() - startTime;
	}
	
	/**@param field uses any constant starting with "Calendar.&nbsp;" (C&nbsp;is uppercase)
	 * @return such field out of elapsed time.*/
	private int getCalendarField(int field)
	{
		// The elapsed ms is read as a Date in GMT, so fields do not depend on the device's time
		// zone. Whole days wrap around, so the formats take hours by division instead.
		calendar.setTime(new Date(getElapsed()));
		return calendar.get(field);
	}
	
	/**@param field uses any constant starting with "Calendar.&nbsp;" (C&nbsp;is uppercase)
	 * @return such field out of the parameter.*/
	private int getCalendarFieldAt(int field, long milliseconds)
	{
		calendar.setTime(new Date(milliseconds));
		return calendar.get(field);
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * Uses the StringBuffer to display information on the chosen format and
	 * returns it. Lots of cases of display mode:&nbsp;<br>
	 * 0 - hh&nbsp;:&nbsp;mm&nbsp;:&nbsp;ss&nbsp;:&nbsp;s (1 digit for fragment
	 * of second)<br>
	 * 1 - hh&nbsp;:&nbsp;mm&nbsp;:&nbsp;ss<br>
	 * 2 - hh&nbsp;:&nbsp;mm<br>
	 * 3 - mm&nbsp;:&nbsp;ss&nbsp;:&nbsp;s<br>
	 * 4 - mm&nbsp;:&nbsp;ss<br>
	 * 5 - ss&nbsp;.&nbsp;s<br>
	 * 6 - ss
	 * @return formatted time with the specified format as a String.*/
	public final String format(int displayMode)
	{
		// The buffer is shared, so concurrent calls overwrite each other's output.
		buffer.setLength(0);
		
		switch (displayMode)
		{
		case 0:
			buffer.append(getElapsed() / (1000 * 60 * 60)).append(":");
			if(getCalendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0").append(getCalendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(getCalendarField(Calendar.MINUTE));
			}
			buffer.append(":");
			if(getCalendarField(Calendar.SECOND) < 10)
			{
				buffer.append("0").append(getCalendarField(Calendar.SECOND));
			}
			else
			{
				buffer.append(getCalendarField(Calendar.SECOND));
			}
			buffer.append(":").append(getCalendarField(Calendar.MILLISECOND) / 100);
			break;
		case 1:
			buffer.append(getElapsed() / (1000 * 60 * 60)).append(":");
			if(getCalendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0").append(getCalendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(getCalendarField(Calendar.MINUTE));
			}
			buffer.append(":");
			if(getCalendarField(Calendar.SECOND) < 10)
			{
				buffer.append("0").append(getCalendarField(Calendar.SECOND));
			}
			else
			{
				buffer.append(getCalendarField(Calendar.SECOND));
			}
			break;
		case 2:
			buffer.append(getElapsed() / (1000 * 60 * 60)).append(":");
			if(getCalendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0").append(getCalendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(getCalendarField(Calendar.MINUTE));
			}
			break;
		case 3:
			// At one hour or more the display saturates to its maximum, because MINUTE alone would
			// wrap back to 0.
			if(getElapsed() >= (1000 * 60 * 60))
			{
				buffer.append("59:59:9");
			}
			else
			{
				buffer.append(Math.min(59, getCalendarField(Calendar.MINUTE))).append(":");
				if(getCalendarField(Calendar.SECOND) < 10)
				{
					buffer.append("0").append(getCalendarField(Calendar.SECOND));
				}
				else
				{
					buffer.append(Math.min(59, getCalendarField(Calendar.SECOND)));
				}
				// Tenths of a second: 1234 ms shows as 2.
				buffer.append(":").append(getCalendarField(Calendar.MILLISECOND) / 100);
			}
			break;
		case 4:
			// Computed by division, not from Calendar, so minutes go past 59: 3725000 ms shows as
			// 62:05.
			seconds = getElapsed() / 1000;
			buffer.append(seconds / 60).append(":");
			seconds = seconds % 60;
			if(seconds < 10)
			{
				buffer.append("0").append(seconds);
			}
			else
			{
				buffer.append(seconds);
			}
			break;
		case 5:
			buffer.append(getCalendarField(Calendar.SECOND)).append(".").append(getCalendarField(Calendar.MILLISECOND) / 100);
			break;
		case 6:
			buffer.append(getCalendarField(Calendar.SECOND));
			break;
		}
		return buffer.toString();
	}
	
	/**<p><b><u>&lt;MIDlet&gt;</u></b></p>
	 * Uses the StringBuffer to display information on the chosen format, using
	 * the parameter, and returns it. Only some cases available of display mode:&nbsp;<br>
	 * 0 to 3 - mm&nbsp;:&nbsp;ss&nbsp;:&nbsp;s<br>
	 * 4 - mm&nbsp;:&nbsp;ss
	 * @return formatted time with the specified format as a String.*/
	public final String formatAt(int displayMode, long milliseconds)
	{
		buffer.setLength(0);
		
		switch (displayMode)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			// Modes 0 to 2 share mode 3's mm:ss:s layout here. Any other mode returns an empty
			// string.
			if(milliseconds >= (1000 * 60 * 60))
			{
				buffer.append("59:59:9");
			}
			else
			{
				buffer.append(Math.min(59, getCalendarFieldAt(Calendar.MINUTE, milliseconds))).append(":");
				if(getCalendarFieldAt(Calendar.SECOND, milliseconds) < 10)
				{
					buffer.append("0").append(getCalendarFieldAt(Calendar.SECOND, milliseconds));
				}
				else
				{
					buffer.append(Math.min(59, getCalendarFieldAt(Calendar.SECOND, milliseconds)));
				}
				buffer.append(":").append(getCalendarFieldAt(Calendar.MILLISECOND, milliseconds) / 100);
			}
			break;
		case 4:
			seconds = milliseconds / 1000;
			buffer.append(seconds / 60).append(":");
			seconds = seconds % 60;
			if(seconds < 10)
			{
				buffer.append("0").append(seconds);
			}
			else
			{
				buffer.append(seconds);
			}
			break;
		}
		return buffer.toString();
	}
}

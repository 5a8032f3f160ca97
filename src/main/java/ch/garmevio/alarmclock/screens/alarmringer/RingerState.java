package ch.garmevio.alarmclock.screens.alarmringer;

/**
 * State codes carried by RingerStateEvent tick messages; the two values must stay distinct.
 */
public interface RingerState 
{
	/*
	 * Possible states the Ringer can be
	 */
	
	public static final int RINGING  = -1;
	public static final int SNOOZING =  1;
	
}

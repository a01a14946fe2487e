package com.drarotra;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
    /** Which severity of messages to log. */
    public static enum LOG_LEVEL 
    {
    	/**
    	 * These values must match the declaration order. set_log_level and log_msg index values()
    	 * by the id, while log_msg compares getValue().
    	 */
    	VERBOSE(0),
    	DEBUG(1),
    	WARNING(2),
    	ERROR(3),
    	NONE(4);
    	
    	public int getValue()
    	{
    		return level;
    	}
    	
    	private int level;
    	private LOG_LEVEL(int set)
    	{
    		level = set;
    	}
    }

    /** The tag to use for normal log messages. */
    public static final String MESSAGE_TAG = "DraroTra";
    
    /**
     *  LOGCAT_MESSAGE_LIMIT is the maximum length of a single logged message.
     *  Longer messages are split into several chunks of at most this size.
     **/
    private static final int LOGCAT_MESSAGE_LIMIT = 4000;

    /** Which level to log. Set from Unity. */
    private static LOG_LEVEL s_log_level = LOG_LEVEL.ERROR;

    //Hold on to the log levels for iterating over, indexed by level id.
    private static LOG_LEVEL[] s_logging_levels = LOG_LEVEL.values();

    /**
     * Sets the current log level based on results from Unity.
     * @param level  A log level id from Unity.
     */
    public static void set_log_level(int level)
    {
		// Ids outside 0..4 are ignored and the current level is kept.
		if(level > -1 && level < s_logging_levels.length )
		{
		    LOG_LEVEL new_level = s_logging_levels[level];
		    if( new_level != s_log_level)
		    {
				Log.i(MESSAGE_TAG,"Replacing Native Logger level:"+s_log_level.toString()
				  +" with "+s_logging_levels[level].toString());
				    
				s_log_level = new_level;
		    }
		}
    }


    /**
     * Logs an error if the log level is high enough.
     * 
     * @param level  Valid severity from Unity to log at.
     * @param msg  The message to be logged, prepended with the level name.
     */
    public static void log_msg(int level, String msg)
    {
	
		// Out-of-range ids are dropped without any message.
		if(level > -1 && level < s_logging_levels.length )
		{
		    LOG_LEVEL target_level = s_logging_levels[level];
	
		    // A message is written only when its level is at or above the current level and
		    // neither level is NONE. For example, at WARNING(2) an ERROR(3) message is written and
		    // a DEBUG(1) message is not.
		    if(s_log_level.getValue() <= target_level.getValue()
		      && s_log_level != LOG_LEVEL.NONE && target_level != LOG_LEVEL.NONE)
		    {
				process_log_msg(target_level, target_level.toString() + ": " + msg, MESSAGE_TAG);
		    }
		}
    }


    /**
     * Logs a message if the log level is high enough.
     * 
     * @param log_level The severity to log the message at.
     * @param msg The message to be logged.
     */
    public static void log(LOG_LEVEL log_level, String msg)
    {
		log_msg(log_level.getValue(), msg);
    }

    /**
     * Logs a message at debug level regardless of the current log level.
     * 
     * @param msg The message to be logged.
     */
    public static void log_raw(String msg)
    {
	
		log_raw(msg, null);
    }

    /**
     * Logs a message at debug level regardless of the current log level.
     * 
     * @param msg The message to be logged.
     * @param tag An optional message tag to be logged with the message.
     */
    public static void log_raw(String msg, String tag)
    {
		// A null or empty tag falls back to MESSAGE_TAG. No level filtering applies on this path.
		tag = TextUtils.isEmpty(tag) ? MESSAGE_TAG : tag;
		process_log_msg(LOG_LEVEL.DEBUG, msg, tag);
    }


    /**
     * Handles splitting the message into multiple log messages when the log message is
     * longer than current LogCat's message limit.
     * 
     * @param log_level The level that the message will be considered at.
     * @param message The message to display.
     * @param tag The tag to print the message with.
     */
    private static void process_log_msg(LOG_LEVEL log_level, String message, String tag)
    {
		if (message.length() > LOGCAT_MESSAGE_LIMIT)
		{
		    StringBuilder msg_builder = new StringBuilder(LOGCAT_MESSAGE_LIMIT + 20); // + 20 for preamble
	
		    // Total number of message chunks.
		    int num_msgs = (message.length() + LOGCAT_MESSAGE_LIMIT - 1) / LOGCAT_MESSAGE_LIMIT; // round up for the remainder
	
		    // For example, a 9500-character message gives 3 chunks. They cover
		    // 0-4000, 4000-8000 and 8000-9500, and each is prefixed with "[Message i/3]: ".
		    for (int i = 0; i < num_msgs; i++)
		    {
				int msg_index = i + 1;
				int begin_index = i * LOGCAT_MESSAGE_LIMIT;
				int end_index = (msg_index) * LOGCAT_MESSAGE_LIMIT;
	
				msg_builder.append("[Message " + msg_index + "/" + num_msgs + "]: ");
	
				// If we're at the end and the remainder chunk size is smaller than the limit, log what's left.
				msg_builder.append((end_index < message.length()) ? message.substring(begin_index, end_index)
				  : message.substring(begin_index));
	
				log_internal(log_level, msg_builder.toString(), tag);
	
				// Clears the builder so the next chunk does not carry over the previous one.
				msg_builder.setLength(0);
		    }
		}
		else
		    log_internal(log_level, message, tag);
    }

    /**
     * Writes the message to logcat at the given level.
     * 
     * @param level The level that the message will be considered at.
     * @param msg The message to display.
     * @param tag The tag to print the message with.
     */
    private static void log_internal(LOG_LEVEL level, String msg, String tag)
    {
		// NONE has no case, so a NONE message writes nothing.
		switch(level)
		{
	
		    case VERBOSE:
			Log.v(tag, msg);
			break;
	
		    case DEBUG:
			Log.d(tag, msg);
			break;
	
		    case WARNING:
			Log.w(tag, msg);
			break;
	
		    case ERROR:
			Log.e(tag, msg);
			break;
	
		}
    }

}

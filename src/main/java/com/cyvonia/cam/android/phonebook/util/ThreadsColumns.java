package com.cyvonia.cam.android.phonebook.util;

import android.provider.BaseColumns;

/**
 * Column names of the SMS/MMS threads table, declared here for use with the content provider; the
 * values must match the provider's column names exactly.
 */
public interface ThreadsColumns extends BaseColumns {
	  /**
	    * The date at which the thread was created.
	    *
	    * <P>Type: INTEGER (long)</P>
	    */
	   public static final String DATE = "date";

	   /**
	    * A string encoding of the recipient IDs of the recipients of
	    * the message, in numerical order and separated by spaces.
	    * <P>Type: TEXT</P>
	    */
	   public static final String RECIPIENT_IDS = "recipient_ids";

	   /**
	    * The message count of the thread.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String MESSAGE_COUNT = "message_count";

	   /**
	    * Indicates whether all messages of the thread have been read.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String READ = "read";

	   /**
	    * The snippet of the latest message in the thread.
	    * <P>Type: TEXT</P>
	    */
	   public static final String SNIPPET = "snippet";

	   /**
	    * The charset of the snippet.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String SNIPPET_CHARSET = "snippet_cs";

	   /**
	    * Type of the thread, either {@link Threads#COMMON_THREAD} or
	    * {@link Threads#BROADCAST_THREAD}.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String TYPE = "type";

	   /**
	    * Indicates whether there is a transmission error in the thread.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String ERROR = "error";

	   /**
	    * Indicates whether this thread contains any attachments.
	    * <P>Type: INTEGER</P>
	    */
	   public static final String HAS_ATTACHMENT = "has_attachment";
}

/*
 * Holds the shared strings for in-app broadcasts: action names for connection and received-message
 * events, the extra keys for message, extras and title, and an action string for an analysis
 * service.
 */
package com.ixdaria.android.diapers.jpush;

public class ActionList {
	public static final String CONNECTED_ACTION =
	        "com.ixdaria.android.diapers.jpush.CONNECTED_ACTION";
	public static final String MESSAGE_RECEIVED_ACTION =
	        "com.ixdaria.android.diapers.jpush.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGELIST_RECEIVED_ACTION = 
			"com.ixdaria.android.diapers.jpush.MESSAGELIST_RECEIVED_ACTION";
	public static final String MESSAGESINGLE_RECEIVED_ACTION = 
			"com.ixdaria.android.diapers.jpush.MESSAGESINGLE_RECEIVED_ACTION";
    /**
     * MyReceiver puts its broadcast payload under this extra key.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    public static final String ANALYSIS_MESSAGE_SERVICE = 
    		"com.ixdaria.android.diapers.services.ANALYSIS_MESSAGE_SERVICE";
}

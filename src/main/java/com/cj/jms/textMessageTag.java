package com.cj.jms;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
   This class simply implements the interface
	of creating a text message
*/
public class textMessageTag
	extends baseMessageTag {
	
	public textMessageTag() {
	}
	
	/** 
	  Create a text message from our body content
	*/
	protected Message createMessage(Session s) throws Exception {
		// With no body this sends a TextMessage holding an empty string.
		String text = "";
		if (bodyContent != null) {
			text = bodyContent.getString();
			// Clearing the buffer keeps the message text out of the page output.
			bodyContent.clear();
		}
		TextMessage tm = s.createTextMessage();
		tm.setText(text);
		return tm;
	}
}

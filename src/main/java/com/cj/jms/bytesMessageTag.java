package com.cj.jms;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Session;

/**
   This class simply implements the interface
	of creating a byte message
*/
public class bytesMessageTag
	extends baseMessageTag {
	
	public bytesMessageTag() {
	}
	
	
	/** 
	  Create a byte message from our body content
	*/
	protected Message createMessage(Session s) throws Exception {
			
		// With no body this sends an empty BytesMessage instead of failing.
		String text = "";
		if (bodyContent != null)	{
			text = bodyContent.getString();
			bodyContent.clear();
		}	
		
		BytesMessage bm = s.createBytesMessage();
		// getBytes uses the platform default charset, so the same body can give different bytes on
		// different servers.
		bm.writeBytes(text.getBytes());
		return bm;
	}
}

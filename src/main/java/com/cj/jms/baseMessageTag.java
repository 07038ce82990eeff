package com.cj.jms;

import javax.jms.Message;
import javax.jms.Session;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
   The base class for all message tags.  Children need only
	implement the createMessage interface.  This tag is designed
	to be found within the sendMessage tag.  It does not support
	ObjectMessage (since it is not really applicable in a 
	jsp page.)
*/
public abstract class baseMessageTag
	extends	BodyTagSupport {
	
	public baseMessageTag() {
	}
	
	/** Process body whenever we find it */
	public int doStartTag()
		throws	JspException {
		
		// The body is buffered into bodyContent, from which subclasses build the message.
		return EVAL_BODY_BUFFERED;	
	}
	
	/** 
	  When we start our end tag, get ready to submit the message
	  we will place the message into the parent tag (sendMessage tag)
	*/
	public int doEndTag()
		throws	JspException {
		
		try	{
			// Get our parent
			sendMessageTag smt = (sendMessageTag)findAncestorWithClass( this, sendMessageTag.class );
			if ( smt == null )
				throw new JspException("Could not find ancestor sendMessage");
			
			// The parent must already have opened its topic or queue session in its own
			// doStartTag, since the message is created from that session.
			Message msg = createMessage(smt.getSession());
			smt.setMessage(msg);
			
			return EVAL_PAGE;
		} 	catch ( Exception e ) {
			// Any failure, including a missing parent, is rethrown keeping only the message text,
			// so the original exception type and stack trace are lost.
			throw new JspTagException( e.getMessage() );
		}			
	}
	
	/* Override to create the correct message object */
	abstract protected Message createMessage(Session s) throws Exception;
}

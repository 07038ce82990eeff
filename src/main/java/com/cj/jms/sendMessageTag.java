package com.cj.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
    This tag manages the JMS environment and creates a connection to a topic
	 or a queue.  It accepts an object for a message, and sends that message
	 to the provided topic/queue.  <p>
	 
	 This tag is designed to work with nested JMS tags. In order to facilitate 
	 this, caution is taken to ensure that the child message creation tags do not
	 actually perform sending (This jsp tag class does it).  Additionally, if any
	 of the child constructions criteria is not met, the body of this tag will not
	 be evaluated.
*/
public class sendMessageTag
	extends BodyTagSupport
	implements TryCatchFinally {
	
	private Context 	initialContext		=	null;
	private TopicConnection	topicConnection	=	null;
	private TopicSession		topicSession	=	null;
	
	private QueueConnection queueConnection	=	null;
	private QueueSession	queueSession	=	null;
	
	private		String	topic		=	null;
	private		String	tcf			=	null;
	private		String	queue		=	null;
	private		String	qcf			=	null;
	private		String	context		=	null;
	
	private	String  contextScope	=	"PAGE";
	private	String  topicId			=	null;
	private	String  topicScope		=	"PAGE";
	private	String	queueId			=	null;
	private	String	queueScope		=	"PAGE";
	private	String	tcfId			=	null;
	private	String	tcfScope		=	"PAGE";
	private	String	qcfId			=	null;
	private	String	qcfScope		=	"PAGE";
	
	private	Message	msg	=	null;
	
	public sendMessageTag() {
	}
	
	public	String getTopic() {
		return topic;
	}
	
	public void setTopic(String aString) {
		topic = aString;
	}
	
	public String getTopicConnectionFactory() {
		return tcf;
	}
	
	public void setTopicConnectionFactory(String aString) {
		tcf = aString;
	}
	
	public String getQueue() {
		return queue;
	}
	
	public void setQueue(String aString) {
		queue = aString;
	}
	
	public String getQueueConnectionFactory() {
		return qcf;
	}
	
	public void setQueueConnectionFactory(String aString) {
		qcf = aString;
	}
	
	public String getContext() {
		return context;
	}
	
	public void setContext(String aString) {
		context = aString;
	}
	
	public String getContextScope() {
		return contextScope;
	}
	
	public void setContextScope(String scope) {
		// Scope names are stored in upper case so getObject can match them case-insensitively, for
		// example "session" becomes "SESSION". A null scope throws here.
		contextScope = scope.toUpperCase();
	}
	
	public String getTopicId() {
		return topicId;
	}
	
	public void setTopicId(String id) {
		topicId = id;
	}
	
	public String getTopicScope() {
		return topicScope;
	}
	
	public void setTopicScope(String scope) {
		topicScope = scope.toUpperCase();
	}
	
	public String getQueueId() {
		return queueId;
	}
	
	public void setQueueId(String id) {
		queueId = id;
	}
	
	public String getQueueScope() {
		return queueScope;
	}
	
	public void setQueueScope(String scope) {
		queueScope = scope.toUpperCase();
	}
	
	public String getTopicConnectionFactoryId() {
		return tcfId;
	}
	
	public void setTopicConnectionFactoryId(String id) {
		tcfId = id;
	}
	
	public String getTopicConnectionFactoryScope() {
		return tcfScope;
	}
	
	public void setTopicConnectionFactoryScope(String scope) {
		tcfScope = scope.toUpperCase();
	}
	
	public String getQueueConnectionFactoryId() {
		return qcfId;
	}
	
	public void setQueueConnectionFactoryId(String id) {
		qcfId = id;
	}
	
	public String getQueueConnectionFactoryScope() {
		return qcfScope;
	}
	
	public void setQueueConnectionFactoryScope(String scope) {
		qcfScope = scope.toUpperCase();
	}
	
	public int doStartTag() throws JspException {
		try {
			init();
			// The body is buffered so that doAfterBody can discard any text it writes, and only
			// the child tags' messages are sent.
			return EVAL_BODY_BUFFERED;
		} catch ( Exception e ) {
			throw new JspException( e.toString() );
			
		}
	}
	
	public int doAfterBody()			
		throws	JspException {
			
		BodyContent bc = getBodyContent();		
		if ( bc != null )
			bc.clearBody();
		
		// SKIP_BODY makes the body run once only.
		return SKIP_BODY;
	}		
	
	private void init() throws Exception {		
	
		// With no context attribute a default InitialContext is built from the environment;
		// otherwise the named scoped attribute must already hold a Context object.
		if (context == null)
			initialContext = new InitialContext();
		else {
			Object ctx = getObject(context, contextScope);
			if (ctx == null)
				throw new JspException("sendMessage: Could not get context object " + context);
			initialContext = (Context) ctx;
		}
		
		// Topic settings win: when both topic and queue attributes are complete, only the topic
		// connection is opened. A JNDI name in the name attribute takes precedence over the
		// matching Id attribute.
		if ((topic != null || topicId != null) && (tcf != null || tcfId != null)) {
			TopicConnectionFactory ctf;
			if (tcf != null)
				ctf = (TopicConnectionFactory) initialContext.lookup(tcf);
			else {
				Object ctf_o = getObject(tcfId, tcfScope);
				if (ctf_o == null)
					throw new JspException("sendMessage: Could not get TopicConnectionFactory object " + tcfId);
				ctf = (TopicConnectionFactory) ctf_o;
			}
			topicConnection = ctf.createTopicConnection();
			// The connection is started and a non-transacted AUTO_ACKNOWLEDGE session is opened
			// before the body runs, so child message tags can call getSession.
			topicConnection.start();
			topicSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
		} else if ((queue != null || queueId != null) && (qcf != null || qcfId != null)) {
			QueueConnectionFactory cqf;
			if (qcf != null)
				cqf = (QueueConnectionFactory) initialContext.lookup(qcf);
			else {
				Object cqf_o = getObject(qcfId, qcfScope);
				if (cqf_o == null)
					throw new JspException("sendMessage: Could not get QueueConnectionFactory object " + qcfId);
				cqf = (QueueConnectionFactory) cqf_o;
			}
			queueConnection = cqf.createQueueConnection();
			queueConnection.start();
			queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		} else
			throw new JspException("sendMessage tag: invalid set of parameters");

	}
			
	/**
	   Send the message to the appropriate topic/queue.
	*/
	public int doEndTag() throws JspException {
		// A child message tag must have called setMessage by now; if not, doFinally closes the opened
		// connection.
		if (msg == null)
			throw new JspTagException("sendMessage tag: could not get message");		
				
		if (!sendMessage()) 
			throw new JspTagException( "sendMessage tag: invalid set of parameters" );
				
		// Clears every attribute as well as connection state, so a pooled tag instance starts from
		// the defaults on its next use.
		dropData();
		return EVAL_PAGE;
	}			
		
	private boolean sendToTopic() {
		if (topicSession != null && topicConnection != null)
			return true;
		else
			return false;
	}		
	
	private boolean sendToQueue() {
		if (queueSession != null && queueConnection != null)
			return true;
		else
			return false;
	}
		
	private boolean sendMessage() throws JspException {
		if (sendToTopic()) {
			try {
				sendTopicMessage();
				return true;
			} catch (Exception e) {
				throw new JspException("sendMessage:" + e.getMessage());
			}
		} else if(sendToQueue()) {
			try {
				sendQueueMessage();
				return true;
			} catch (Exception e) {
				throw new JspException("sendMessage:" + e.getMessage());
			}
		} else
			return false;
	}		
	
	private void sendTopicMessage() throws Exception {
		Topic t;
		if (topic != null)
			t = (Topic) initialContext.lookup(topic);
		else {
			Object t_o = getObject(topicId, topicScope);
			if (t_o == null)
				throw new JspException("sendMessage: Could not get Topic object " + topicId);
			t = (Topic) t_o;
		}
		TopicPublisher tp = topicSession.createPublisher(t);
		tp.publish(msg);
		// When the destination lookup or publish throws, doFinally closes the session and connection.
		topicSession.close();
		topicConnection.close();
	}
	
	private void sendQueueMessage() throws Exception {
		Queue q;
		if (queue != null)
			q = (Queue) initialContext.lookup(queue);
		else {
			Object q_o = getObject(queueId, queueScope);
			if (q_o == null)
				throw new JspException("sendMessage: Could not get Queue object " + queueId);
			q = (Queue) q_o;
		}
		QueueSender qs = queueSession.createSender(q);
		qs.send(msg);
		queueSession.close();
		queueConnection.close();
	}
	
	/**
	  Return a session object, this can be either a topic session or a queue
	  session, depending on how the user opened the tag.
	*/
	public Session getSession() {
		if (topicSession != null)
			return topicSession;
		else
			return queueSession;
	}
	
	public void setMessage(Message value) {
		msg = value;
	}

  /**
   * Scope must be one of PAGE, SESSION, APPLICATION or REQUEST in upper case, which the scope
   * setters ensure. Any other value gives null, and callers report that as a missing object.
   */
  private Object getObject(String id, String scope) throws Exception {
    if(scope.equals("PAGE"))
      return pageContext.getAttribute(id, PageContext.PAGE_SCOPE);
    else if(scope.equals("SESSION"))
      return pageContext.getAttribute(id, PageContext.SESSION_SCOPE);
    else if(scope.equals("APPLICATION"))
      return pageContext.getAttribute(id, PageContext.APPLICATION_SCOPE);
    else if(scope.equals("REQUEST"))
      return pageContext.getAttribute(id, PageContext.REQUEST_SCOPE);
    else
      return null;
  }
	
	public void release() {
		dropData();
	}		
	
	/** Failures go on to the page unchanged. */
	public void doCatch(Throwable t) throws Throwable {
		throw t;
	}
	
	/** Runs after the tag whether or not it failed, so no connection is left open. */
	public void doFinally() {
		dropData();
	}
	
	private void dropData() {
		// Closes a connection that a failed page left open; closing one already closed does nothing,
		// and closing a connection closes its session.
		try {
			if (topicConnection != null)
				topicConnection.close();
			if (queueConnection != null)
				queueConnection.close();
		} catch (JMSException e) {
		}
		initialContext		=	null;
		topicConnection	=	null;
		topicSession		=	null;
	
		queueConnection	=	null;
		queueSession	=	null;
		
		topic		=	null;
		tcf			=	null;
		queue		=	null;
		qcf			=	null;
		context		=	null;
		
		contextScope	=	"PAGE";
		topicId			=	null;
		topicScope		=	"PAGE";
		queueId			=	null;
		queueScope		=	"PAGE";
		tcfId			=	null;
		tcfScope		=	"PAGE";
		qcfId			=	null;
		qcfScope		=	"PAGE";
		
		msg	=	null;
	}		
}

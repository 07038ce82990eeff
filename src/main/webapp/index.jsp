<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage queueConnectionFactory="QueueConnectionFactory" queue="dynamicQueues/example"><jms:textMessage>${param.text}</jms:textMessage></jms:sendMessage>
Sent the text to queue example.

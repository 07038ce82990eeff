<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage queueConnectionFactory="QueueConnectionFactory" queueId="missing"><jms:textMessage>x</jms:textMessage></jms:sendMessage>

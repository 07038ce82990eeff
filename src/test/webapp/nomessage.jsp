<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage queueConnectionFactory="QueueConnectionFactory" queue="dynamicQueues/example">x</jms:sendMessage>

<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage queueConnectionFactory="QueueConnectionFactory" queue="dynamicQueues/bytes"><jms:bytesMessage>hello bytes</jms:bytesMessage></jms:sendMessage>

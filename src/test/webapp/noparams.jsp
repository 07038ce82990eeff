<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage queue="dynamicQueues/example"><jms:textMessage>x</jms:textMessage></jms:sendMessage>

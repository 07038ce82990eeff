<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jsp:useBean id="ctx" class="javax.naming.InitialContext" scope="request"/>
<jsp:useBean id="factory" class="org.apache.activemq.ActiveMQConnectionFactory"><jsp:setProperty name="factory" property="brokerURL" value="vm://localhost"/></jsp:useBean>
<jsp:useBean id="dest" class="org.apache.activemq.command.ActiveMQQueue" scope="session"><jsp:setProperty name="dest" property="physicalName" value="scoped"/></jsp:useBean>
<jms:sendMessage context="ctx" contextScope="Request" queueConnectionFactoryId="factory" queueId="dest" queueScope="session"><jms:textMessage>hello scoped</jms:textMessage></jms:sendMessage>

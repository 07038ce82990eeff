<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage topicConnectionFactory="TopicConnectionFactory" topic="dynamicTopics/news" queueConnectionFactory="QueueConnectionFactory" queue="dynamicQueues/both"><jms:textMessage>hello both</jms:textMessage></jms:sendMessage>

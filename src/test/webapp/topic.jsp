<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:sendMessage topicConnectionFactory="TopicConnectionFactory" topic="dynamicTopics/news">outside<jms:textMessage>hello topic</jms:textMessage></jms:sendMessage>

<%@ taglib prefix="jms" uri="/WEB-INF/jms.tld" %>
<jms:textMessage>x</jms:textMessage>

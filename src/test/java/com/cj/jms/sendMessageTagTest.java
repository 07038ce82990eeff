/*
 * Integration tests for the JMS tag library. A startup hook boots a non-persistent in-VM ActiveMQ
 * broker, opens one client connection and session, and starts an embedded Tomcat that serves the
 * main webapp overlaid with test pages. Each test opens a consumer, requests a page over HTTP,
 * then checks the response status and what arrived on the queue or topic. The static broker,
 * server, connection and session are shared by every test and released in reverse order after the
 * class finishes.
 */
package com.cj.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
   Renders pages that use WEB-INF/jms.tld in an embedded Tomcat, against
	an in-VM broker, and reads what the tags sent.
*/
public class sendMessageTagTest {

	private static BrokerService broker;
	private static Tomcat tomcat;
	private static Connection connection;
	private static Session session;

	@BeforeClass
	public static void start() throws Exception {
		// Tags that look up objects through JNDI get ActiveMQ's initial context, which connects to
		// the same in-VM broker URL.
		System.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		System.setProperty("java.naming.provider.url", "vm://localhost");

		broker = new BrokerService();
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		connection = new ActiveMQConnectionFactory("vm://localhost").createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 lets the OS choose a free port; get() reads the actual port back from the
		// connector.
		tomcat.setPort(0);
		tomcat.getConnector();
		org.apache.catalina.Context webapp = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
		WebResourceRoot root = new StandardRoot(webapp);
		// Pre-resources are consulted before the base directory, so test pages in src/test/webapp
		// are served from the root and shadow any file of the same path.
		root.addPreResources(new DirResourceSet(root, "/", new File("src/test/webapp").getAbsolutePath(), "/"));
		webapp.setResources(root);
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		connection.close();
		broker.stop();
	}

	/** Requests a page and returns its status and body, as "status body". */
	private static String get(String path) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + path).openConnection();
		// A 500 response has no input stream, so the error stream is read instead, letting tests
		// see the tag's error text.
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		return http.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String receiveText(MessageConsumer consumer) throws Exception {
		// Waits up to five seconds; a timeout returns null, so the cast and getText fail the test
		// rather than hang it.
		return ((TextMessage) consumer.receive(5000)).getText();
	}

	/** Requests a page and checks that it put a text message on a queue. */
	private static void assertPageSendsToQueue(String path, String queue, String text) throws Exception {
		// The consumer is opened before the request so it is already listening when the page
		// sends.
		MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
		assertTrue(get(path).startsWith("200 "));
		assertEquals(text, receiveText(consumer));
		consumer.close();
	}

	@Test
	public void examplePageSendsTextToQueue() throws Exception {
		assertPageSendsToQueue("/?text=hello%20world", "example", "hello world");
	}

	@Test
	public void publishesToTopicAndKeepsBodyTextOutOfPage() throws Exception {
		// A non-durable topic subscriber only receives messages published after it exists, so it
		// must be created before the page is fetched.
		MessageConsumer subscriber = session.createConsumer(session.createTopic("news"));
		String page = get("/topic.jsp");
		assertTrue(page.startsWith("200 "));
		// Text written in the tag body must not leak into the rendered page.
		assertFalse(page.contains("outside"));
		assertEquals("hello topic", receiveText(subscriber));
		subscriber.close();
	}

	@Test
	public void sendsBytesMessage() throws Exception {
		MessageConsumer consumer = session.createConsumer(session.createQueue("bytes"));
		assertTrue(get("/bytes.jsp").startsWith("200 "));
		BytesMessage message = (BytesMessage) consumer.receive(5000);
		// The body length is a long; the cast assumes the message fits in an int-sized array.
		byte[] body = new byte[(int) message.getBodyLength()];
		message.readBytes(body);
		assertEquals("hello bytes", new String(body, StandardCharsets.UTF_8));
		consumer.close();
	}

	@Test
	public void takesContextFactoryAndQueueFromScopes() throws Exception {
		assertPageSendsToQueue("/scoped.jsp", "scoped", "hello scoped");
	}

	@Test
	public void topicWinsWhenTopicAndQueueAreBothComplete() throws Exception {
		MessageConsumer subscriber = session.createConsumer(session.createTopic("news"));
		MessageConsumer consumer = session.createConsumer(session.createQueue("both"));
		assertTrue(get("/both.jsp").startsWith("200 "));
		assertEquals("hello both", receiveText(subscriber));
		// A short wait is enough here: the message either went to the topic alone, or it would
		// already be queued.
		assertNull(consumer.receive(500));
		subscriber.close();
		consumer.close();
	}

	@Test
	public void misuseIsReportedWithTheTagsMessage() throws Exception {
		String[][] cases = {
			{ "/noparams.jsp", "sendMessage tag: invalid set of parameters" },
			{ "/nomessage.jsp", "sendMessage tag: could not get message" },
			{ "/noqueue.jsp", "Could not get Queue object missing" },
			{ "/orphan.jsp", "Could not find ancestor sendMessage" },
		};
		for (String[] c : cases) {
			String page = get(c[0]);
			assertTrue(c[0] + ": " + page, page.startsWith("500 ") && page.contains(c[1]));
		}
		// Only the test's own connection is left: a failed page closes the one it opened.
		assertEquals(1, broker.getBroker().getClients().length);
	}
}

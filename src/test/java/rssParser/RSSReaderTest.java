/*
 * Writes a small RSS 2.0 document to a temporary file and parses it through its file: URI.
 * RSSReader.parse must return the channel as the head of a chain whose getNext calls yield the
 * items in document order and end with null.
 */
package rssParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RSSReaderTest {

	@Test
	public void parseGivesChannelThenItemsInOrder() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		feed.deleteOnExit();
		Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
				+ "<title>Q&amp;A news</title><link>http://news.example/?a=1&amp;b=2</link>"
				+ "<description>All the news</description>"
				+ "<item><title>First</title><link>http://news.example/1</link>"
				+ "<description>Tom&amp;Jerry</description></item>"
				+ "<item><title>Second</title><link>http://news.example/2</link>"
				+ "<description>Two &amp; three</description></item>"
				+ "</channel></rss>").getBytes("UTF-8"));

		RSSItem channel = new RSSReader().parse(feed.toURI().toString());
		// Entities come back still escaped: &amp; stays as written in titles, links and
		// descriptions.
		assertEquals("Q&amp;A news", channel.getTitle());
		assertEquals("http://news.example/?a=1&amp;b=2", channel.getLink());
		assertEquals("All the news", channel.getDescription());

		RSSItem first = channel.getNext();
		assertEquals("First", first.getTitle());
		assertEquals("http://news.example/1", first.getLink());
		assertEquals("Tom&amp;Jerry", first.getDescription());

		RSSItem second = first.getNext();
		assertEquals("Second", second.getTitle());
		assertEquals("Two &amp; three", second.getDescription());
		assertNull(second.getNext());
	}
}

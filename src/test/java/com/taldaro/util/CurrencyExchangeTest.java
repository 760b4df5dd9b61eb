/*
 * Tests CurrencyExchange against the test database and a local HTTP server that the JVM reaches as
 * its HTTP proxy. Each test refills exchange_rates and site_uses_currency. The server answers
 * every request with the page field and records the URI, so a test sets page before calling
 * update(). Rows 6 and 146 start with old timestamps, row 1 is current, and row 143 has no name
 * and update_from 'manual'.
 */
package com.taldaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.taldaro.TestDb;

public class CurrencyExchangeTest {

	/**
	 * Names come first. After the DKK header, the value of one unit in kroner follows in the same
	 * order. Without a closing </tr>, the tests expect nothing to be stored.
	 */
	static final String PAGE = "<table><tr>\n"
			+ "document.writeln(\"Danish Krone\")\ndocument.writeln(\"US Dollar\")\n"
			+ "document.writeln(\"Kenyan Shilling\")\ndocument.writeln(\"Euro\")\n<td>\n"
			+ "document.writeln(\"<div align=left>DKK</div>\")\n"
			+ "document.writeln(1)\ndocument.writeln(6.45)\ndocument.writeln(0.05)\ndocument.writeln(7.46)\n";

	HttpServer site;
	List<String> requests = new ArrayList<>();
	String page;

	@Before
	public void rates() throws Exception {
		TestDb.exec("DELETE FROM exchange_rates",
				"INSERT INTO exchange_rates (id, value, OandaName, timestamp, update_from) VALUES "
						+ "(1, 1, 'Danish Krone', now(), NULL), (6, 6.10, 'US Dollar', '2000-01-01', NULL), "
						+ "(146, 0.045, 'Kenyan Shilling', '2000-01-01', NULL), (143, 1, NULL, '2000-01-01', 'manual')",
				"DELETE FROM site_uses_currency",
				"INSERT INTO site_uses_currency VALUES (1, 6, 0), (1, 146, 1), (1, 1, 0), (2, 146, 1)");
		// the exchange-rate site, reached as the HTTP proxy so that update() keeps its URLs
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = page.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		// While these properties are set, plain http URLs go to this host and port, which is why
		// stop() clears them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(site.getAddress().getPort()));
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		site.stop(0);
	}

	@Test
	public void updateStoresThePagesRatesAndConverts() throws Exception {
		page = PAGE + "</tr>\n";
		CurrencyExchange exc = new CurrencyExchange();
		exc.update();
		// Two requests are expected, and the first asks for cross rates against DKK.
		assertEquals(2, requests.size());
		assertTrue(requests.get(0).startsWith("http://www.oanda.com/currency/cross-rate/result?quotes=DKK"));
		assertEquals("6.45", TestDb.query("SELECT value FROM exchange_rates WHERE id = 6"));
		assertEquals("7.46", TestDb.query("SELECT value FROM exchange_rates WHERE OandaName = 'Euro'"));
		assertEquals("0", TestDb.query("SELECT COUNT(*) FROM exchange_rates WHERE OandaName IS NOT NULL "
				+ "AND timestamp < now() - INTERVAL 1 HOUR"));
		// After the update, row 146 is fresh. The conversion below is 4,220,000 × 0.05 / 6.45 =
		// 32,713.178…, expected as 32713.18.
		assertFalse(exc.isRateOutdated(146));
		// 4,220,000 at 0.05 kroner each, in dollars of 6.45 kroner
		assertEquals(32713.18, exc.calculate(146, 6, 4220000), 0);
		exc.close();
	}

	@Test
	public void pageThatNeverClosesItsRowStoresNothing() throws Exception {
		page = PAGE;
		CurrencyExchange exc = new CurrencyExchange();
		exc.update();
		assertEquals("6.1", TestDb.query("SELECT value FROM exchange_rates WHERE id = 6"));
		assertEquals(null, TestDb.query("SELECT id FROM exchange_rates WHERE OandaName = 'Euro'"));
		assertTrue(exc.isRateOutdated(6));
		exc.close();
	}

	@Test
	public void calculateRules() throws Exception {
		TestDb.exec("UPDATE exchange_rates SET timestamp = now()");
		CurrencyExchange exc = new CurrencyExchange();
		// 1000 × 0.045 = 45 kroner, and 45 / 6.10 = 7.377…, expected as 7.38. An unknown id on
		// either side gives -1.
		assertEquals(7.38, exc.calculate(146, 6, 1000), 0);
		assertEquals(12.34, exc.calculate(143, 6, 1234), 0);
		assertEquals(-1, exc.calculate(999, 6, 1000), 0);
		assertEquals(-1, exc.calculate(6, 999, 1000), 0);
		// All timestamps were set to now(), so calculate fetches nothing.
		assertEquals(0, requests.size());
		exc.close();
	}

	@Test
	public void lookUps() throws Exception {
		CurrencyExchange exc = new CurrencyExchange();
		assertEquals(146, exc.getExchangeRateId(1, true));
		assertEquals(1, exc.getExchangeRateId(1, false));
		assertEquals(146, exc.getExchangeRateId(2, false));
		// Site 3 has no currency rows and gives 0.
		assertEquals(0, exc.getExchangeRateId(3, false));

		assertEquals(6.1, exc.getRate(6), 0);
		assertEquals(-1, exc.getRate(999), 0);

		// Id 0, the current row 1 and the manual row 143 count as fresh. Row 6, from 2000, counts
		// as outdated.
		assertFalse(exc.isRateOutdated(0));
		assertFalse(exc.isRateOutdated(1));
		assertFalse(exc.isRateOutdated(143));
		assertTrue(exc.isRateOutdated(6));
		exc.close();
		// a failed query is no rate
		assertEquals(-1, exc.getRate(6), 0);
	}
}

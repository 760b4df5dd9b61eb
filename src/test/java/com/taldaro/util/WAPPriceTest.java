/*
 * Tests WAPPrice.getWAPPrice. It is expected to sum one site's qualifying wap_sales prices over a
 * period and convert them by the site's currency rows and a target currency's rate. It gives 0
 * when the site has no currency row.
 */
package com.taldaro.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

import com.taldaro.TestDb;

public class WAPPriceTest {

	@Test
	public void totalsAcceptedSalesPerPostpaidGroupInTheNewCurrency() throws Exception {
		// For site 1, flag 0 of site_uses_currency supplies the prepaid rate, 0.5, and flag 1 the
		// postpaid rate, 1, as the expected totals show. Site 2 has divide set.
		TestDb.exec("DELETE FROM exchange_rates", "DELETE FROM site_uses_currency", "DELETE FROM site",
				"DELETE FROM wap_sales",
				"INSERT INTO exchange_rates (id, value, OandaName) VALUES (6, 2, 'US Dollar'), "
						+ "(7, 1, 'Danish Krone'), (146, 0.5, 'Kenyan Shilling')",
				"INSERT INTO site (id, divide) VALUES (1, 0), (2, 1), (3, 0)",
				"INSERT INTO site_uses_currency VALUES (1, 146, 0), (1, 7, 1), (2, 146, 0)",
				"INSERT INTO wap_sales (site_id, timestamp, contentname, price, subscription, postpaid, success, oma_status) VALUES "
						// counted: prepaid 100 + 40, postpaid 60
						+ "(1, '2026-01-01 00:00:00', 'game', 100, 0, 0, 1, NULL), "
						+ "(1, '2026-01-15 10:00:00', 'tone', 40, 0, 0, 1, '900 Success'), "
						+ "(1, '2026-01-20 10:00:00', 'logo', 60, 0, 1, 1, ''), "
						// not counted: subscription, failed, no content name, refused status, outside the period
						+ "(1, '2026-01-15 10:00:00', 'game', 1000, 1, 0, 1, NULL), "
						+ "(1, '2026-01-15 10:00:00', 'game', 1000, 0, 0, 0, NULL), "
						+ "(1, '2026-01-15 10:00:00', '', 1000, 0, 0, 1, NULL), "
						+ "(1, '2026-01-15 10:00:00', 'game', 1000, 0, 0, 1, '952 Refused'), "
						+ "(1, '2026-02-01 00:00:00', 'game', 1000, 0, 0, 1, NULL), "
						+ "(2, '2026-01-15 10:00:00', 'game', 1000, 0, 0, 1, NULL), "
						+ "(3, '2026-01-15 10:00:00', 'game', 1000, 0, 0, 1, NULL)");

		// (140 × 0.5 + 60 × 1) / 2 = 65. For site 2, 1000 / 100 = 10, then × 0.5 / 2 = 2.5. The
		// end date excludes the sale at midnight on 2026-02-01.
		try (Connection con = TestDb.connect()) {
			WAPPrice wp = new WAPPrice();
			// 140 at 0.5 plus 60 at 1, in a currency of 2
			assertEquals(65, wp.getWAPPrice(con, "2026-01-01", "2026-02-01", 1, "wap_sales", 6), 0);
			// divided by 100 first: 10 at 0.5 in a currency of 2
			assertEquals(2.5, wp.getWAPPrice(con, "2026-01-01", "2026-02-01", 2, "wap_sales", 6), 0);
			// no currency row for the site
			assertEquals(0, wp.getWAPPrice(con, "2026-01-01", "2026-02-01", 3, "wap_sales", 6), 0);
		}
	}
}

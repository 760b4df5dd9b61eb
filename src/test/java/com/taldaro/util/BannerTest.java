/*
 * Tests Banner's size helpers: getSize against logo_binary and logo_information rows, and
 * getNewSize as arithmetic on "width-height" strings.
 */
package com.taldaro.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taldaro.TestDb;

public class BannerTest {

	@BeforeClass
	public static void sizes() throws Exception {
		TestDb.exec("DELETE FROM logo_binary", "DELETE FROM logo_information",
				"INSERT INTO logo_binary (id, logo_id) VALUES (1, 7), (2, 7), (3, 7), (4, 8)",
				"INSERT INTO logo_information (logo_binary_id, width, height) VALUES "
						+ "(1, 100, 50), (2, 200, 100), (3, 300, 150), (4, 999, 999)");
	}

	@Test
	public void getSizePicksLargestFittingElseLargestElseNothing() throws Exception {
		try (Connection con = TestDb.connect()) {
			// Logo 7 has the sizes 200-100 and 300-150. 200-100 is the largest that fits 250 by
			// 120. When 10 by 10 fits none, the largest, 300-150, comes back. Logo 9 has no rows
			// and gives 0-0.
			assertEquals("200-100", Banner.getSize(con, 7, 120, 250));
			assertEquals("300-150", Banner.getSize(con, 7, 10, 10));
			assertEquals("0-0", Banner.getSize(con, 9, 500, 500));
		}
	}

	@Test
	public void getNewSizeScalesToTheSpace() {
		// 45% of 1000 less 4 leaves 446
		assertEquals("446-89", Banner.getNewSize(1000, 0, "500-100"));
		// 300-60 already fits within 446 and comes back unchanged. The 500-100 above keeps its
		// proportions: 100 × 446 / 500 = 89.2, which gives 89.
		assertEquals("300-60", Banner.getNewSize(1000, 0, "300-60"));
		// no container size: the wallpaper width 500 leaves 221
		assertEquals("221-50", Banner.getNewSize(0, 500, "442-100"));
	}
}

/*
 * Empties logICP, logs one action and checks that exactly one row holds the four arguments.
 */
package com.taldaro.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.taldaro.TestDb;

public class LoggingTest {

	@Test
	public void logWritesOneRow() throws Exception {
		TestDb.exec("DELETE FROM logICP");
		// The argument order is userid, module, action, ip, as the expected row shows.
		new Logging().log("42", "uploader", "deleted item 7", "10.0.0.5");
		assertEquals("uploader|42|deleted item 7|10.0.0.5",
				TestDb.query("SELECT CONCAT_WS('|', module, userid, action, ip) FROM logICP"));
		assertEquals("1", TestDb.query("SELECT COUNT(*) FROM logICP"));
	}
}

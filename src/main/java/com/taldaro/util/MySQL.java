/*
 * Looks up the DataSource bound at java:/MySqlDS through a new InitialContext on every call and
 * returns a connection that the caller closes.
 */
package com.taldaro.util;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class MySQL {

	/**
	 * Returns a connection from the container's DataSource java:/MySqlDS.
	 */
	public static Connection getConnection() throws Exception {
		Context initContext = new InitialContext();
		DataSource ds = (DataSource)initContext.lookup("java:/MySqlDS");
		return ds.getConnection();
	}

}

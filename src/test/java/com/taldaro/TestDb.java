package com.taldaro;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.plus.jndi.Resource;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

/**
 * The private test database, bound once to java:/MySqlDS as the container binds it.
 */
public class TestDb {

	static MysqlDataSource ds;

	public static synchronized Connection connect() throws Exception {
		if (ds == null) {
			ds = new MysqlDataSource();
			ds.setURL(System.getProperty("icp.db.url"));
			ds.setUser("root");
			new Resource("java:/MySqlDS", ds);
		}
		return ds.getConnection();
	}

	/** Runs each statement on a new connection. */
	public static void exec(String... sql) throws Exception {
		try (Connection con = connect(); Statement stmt = con.createStatement()) {
			for (String s : sql)
				stmt.executeUpdate(s);
		}
	}

	/** The first column of the first row, or null. */
	public static String query(String sql) throws Exception {
		try (Connection con = connect(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

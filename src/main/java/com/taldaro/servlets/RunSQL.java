package com.taldaro.servlets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class RunSQL extends HttpServlet {

	Logger log = Logger.getLogger(RunSQL.class);
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Logged before the address check, so refused requests are recorded too.
		log.debug(req.getRemoteAddr() + " " + req.getParameter("sql"));
		// Only requests from the local machine may run queries
		if(!req.getRemoteAddr().equals("127.0.0.1")) return;
		
		
		Connection conn = null;
		ResultSet rs = null;
		try {
			Context initContext = new InitialContext();
			DataSource ds = (DataSource)initContext.lookup("java:/MySqlDS");
			conn = ds.getConnection();
			
			// The file is removed right after sending; deleteOnExit covers runs that throw before
			// that point.
			File file = File.createTempFile("result", ".xls");
			file.deleteOnExit();
			
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(req.getParameter("sql"));
			ResultSetMetaData md = rs.getMetaData();
			
			// Tab-separated output with a header row of column names
			while(rs.next())
			{
				// The header row is written only alongside the first data row, so an empty result
				// produces an empty file with no column names.
				if(rs.isFirst()){
					for(int i = 0; i < md.getColumnCount(); i++)
						out.write(md.getColumnName(i + 1) + "\t");
					out.write("\n");
				}
				
				for(int i = 0; i < md.getColumnCount(); i++)
					out.write(rs.getString(i + 1) + "\t");
				out.write("\n");
			}
			out.flush();
			out.close();
			
			// The mail endpoint comes from the icp.mail.url system property, with a built-in
			// default.
			PostMethod post = new PostMethod(System.getProperty("icp.mail.url", "http://mail.service.example/sendmail/"));
			Part[] parts = {
					new StringPart("to", req.getParameter("sendto")),
					new StringPart("subject", "SQL Result"),
					new StringPart("body", "Hi,\n\nPlease find the sql result list attached"),
					new FilePart("tarifflist.xls", file)
				};
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()) );
			HttpClient httpclient = new HttpClient();
			httpclient.executeMethod(post);
			file.delete();
			
			// OK is written only when every step above completed; on any exception the error is
			// logged and the response body stays empty.
			resp.getWriter().print("OK");			
		} catch (Exception e) {
			log.error(e, e);
		} finally { try { conn.close(); } catch (Exception e) {} }	
	}
}

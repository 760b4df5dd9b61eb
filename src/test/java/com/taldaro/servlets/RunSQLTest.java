package com.taldaro.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.taldaro.TestDb;

public class RunSQLTest {

	HttpServer mailService;
	List<String> posts = new ArrayList<>();
	StringWriter answer = new StringWriter();
	HttpServletResponse resp = mock(HttpServletResponse.class);

	@Before
	public void start() throws Exception {
		TestDb.exec("DELETE FROM site", "INSERT INTO site (id, divide) VALUES (1, 0), (2, 1)");
		// Port 0 lets the system pick a free port, which is read back for the property.
		mailService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mailService.createContext("/", exchange -> {
			posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mailService.start();
		System.setProperty("icp.mail.url", "http://127.0.0.1:" + mailService.getAddress().getPort() + "/sendmail/");
		when(resp.getWriter()).thenReturn(new PrintWriter(answer, true));
	}

	@After
	public void stop() {
		mailService.stop(0);
	}

	HttpServletRequest request(String from) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getRemoteAddr()).thenReturn(from);
		when(req.getParameter("sql")).thenReturn("SELECT id, divide FROM site ORDER BY id");
		when(req.getParameter("sendto")).thenReturn("ops@example.com");
		return req;
	}

	@Test
	public void localQueryIsMailedAsTabSeparatedFile() throws Exception {
		new RunSQL().doGet(request("127.0.0.1"), resp);

		assertEquals("OK", answer.toString());
		assertEquals(1, posts.size());
		String post = posts.get(0);
		assertTrue(post.startsWith("multipart/form-data"));
		assertTrue(post.matches("(?s).*name=\"to\".*?\r\n\r\nops@example.com\r\n.*"));
		assertTrue(post.matches("(?s).*name=\"subject\".*?\r\n\r\nSQL Result\r\n.*"));
		// Each row ends with a tab before its newline, for example "1\t0\t\n". The file part is
		// followed by CRLF and the next boundary.
		assertTrue(post.matches("(?s).*name=\"tarifflist.xls\"; filename=\"result[^\"]*\\.xls\".*?\r\n\r\n"
				+ "id\tdivide\t\n1\t0\t\n2\t1\t\n\r\n--.*"));
	}

	@Test
	public void otherAddressRunsNothing() throws Exception {
		HttpServletRequest req = request("10.1.2.3");
		new RunSQL().doGet(req, resp);

		assertEquals(0, posts.size());
		// Since sendto and the writer are never touched, the address check comes before any
		// parameter is read.
		verify(req, never()).getParameter("sendto");
		verify(resp, never()).getWriter();
	}
}

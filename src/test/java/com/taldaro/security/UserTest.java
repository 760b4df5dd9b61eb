/*
 * Tests how User turns the taldaro_user_id and TALDARO_LOGINID cookies of a mocked request into a
 * loaded user and answers its permission checks. A class-level fixture clears the user and
 * permission tables and inserts users 1 to 5 with their rows once, so every test shares that data
 * and none may change it. The helpers build a mock whose only stubbed answer is the cookie array.
 */
package com.taldaro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taldaro.TestDb;

public class UserTest {

	@BeforeClass
	public static void users() throws Exception {
		// All deletes run before any insert. User 5 has loginid '0' and every access flag set, yet
		// must load as anonymous. User 3 sets only master flags. The site_folder rows tie folder
		// 40 to site 30, and the content_item rows tie item 50 to provider 20, which is how the
		// folder and item checks reach Ann's site and provider rows.
		TestDb.exec("DELETE FROM users_type", "DELETE FROM users", "DELETE FROM user_has_site",
				"DELETE FROM user_can_use_from_contentprovider", "DELETE FROM user_can_upload_for_contentprovider",
				"DELETE FROM user_can_edit_wapsite", "DELETE FROM site_folder", "DELETE FROM content_item",
				"DELETE FROM user_can_edit_content_from_contentprovider",
				"INSERT INTO users_type (id, name) VALUES (1, 'super'), (2, 'normal')",
				"INSERT INTO users (id, loginid, users_type_id, name, company, access_stats, access_uploader, "
						+ "access_wapsitebuilder, access_handsets, access_bulkmessage) VALUES "
						+ "(1, 'L1', 1, 'Boss', 'Taldaro', 0, 0, 0, 0, 0), (2, 'L2', 2, 'Ann', 'Acme', 1, 1, 1, 1, 1), "
						+ "(4, 'L4', 2, 'Zoe', 'Acme', 0, 0, 0, 0, 0), (5, '0', 2, 'Nobody', 'Acme', 1, 1, 1, 1, 1)",
				"INSERT INTO users (id, loginid, users_type_id, name, access_uploader, upload_master, "
						+ "access_wapsitebuilder, wapsite_master, iidaa_master) VALUES (3, 'L3', 2, 'Max', 1, 1, 1, 1, 1)",
				"INSERT INTO user_has_site VALUES (2, 10)",
				"INSERT INTO user_can_use_from_contentprovider VALUES (2)",
				"INSERT INTO user_can_upload_for_contentprovider VALUES (2, 20), (4, 20)",
				"INSERT INTO user_can_edit_wapsite VALUES (2, 30), (4, 30)",
				"INSERT INTO site_folder VALUES (40, 30), (41, 31)",
				"INSERT INTO content_item VALUES (50, 20), (51, 21)",
				"INSERT INTO user_can_edit_content_from_contentprovider VALUES (2, 20)");
	}

	/**
	 * A null array makes getCookies return null, as for a request without cookies.
	 */
	static User user(Cookie... cookies) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getCookies()).thenReturn(cookies);
		return new User(req);
	}

	static User user(String id, String loginid) {
		return user(new Cookie("taldaro_user_id", id), new Cookie("TALDARO_LOGINID", loginid));
	}

	@Test
	public void rightCookiesLoadTheUser() {
		User ann = user("2", "L2");
		assertEquals(2, ann.getUserid());
		assertEquals("Ann", ann.getUserName());
		assertEquals("normal", ann.getUserType());
		assertEquals("Acme", ann.getCompany());
		assertTrue(ann.hasStatsAccess() && ann.hasUploaderAccess() && ann.hasHandsetsAccess() && ann.isBulkmessageAccess());
		assertFalse(ann.hasAdminAccess() || ann.hasUploadMaster() || ann.hasWapsiteMaster());
	}

	@Test
	public void wrongZeroOrMissingLoginLeavesAnAnonymousUser() {
		// There are three failing logins: a loginid that belongs to another id, the user whose
		// loginid is '0', and no cookies. Each must give id 0, an empty name and no rights, even
		// though user 2 has rows.
		for (User u : new User[] { user("2", "L1"), user("5", "0"), user((Cookie[]) null) }) {
			assertEquals(0, u.getUserid());
			assertEquals("", u.getUserName());
			assertFalse(u.hasStatsAccess() || u.hasUploaderAccess());
			assertFalse(u.canUseFromContentProvider());
			assertFalse(u.canEditWAPSite(30));
		}
	}

	@Test
	public void permissionsFollowTheirRows() {
		User ann = user("2", "L2");
		assertTrue(ann.canSeeStatsFromSite(10));
		assertFalse(ann.canSeeStatsFromSite(11));
		assertTrue(ann.canUseFromContentProvider());
		assertTrue(ann.canUploadFromContentProvider(20));
		assertFalse(ann.canUploadFromContentProvider(21));
		assertTrue(ann.canEditWAPSite(30));
		assertFalse(ann.canEditWAPSite(31));
		assertTrue(ann.canEditWAPSiteFolder(40));
		assertFalse(ann.canEditWAPSiteFolder(41));
		assertTrue(ann.canEditContentFromContentProvider(50));
		assertFalse(ann.canEditContentFromContentProvider(51));
	}

	@Test
	public void shortCuts() {
		// User 1 is of type 'super', so stats for site 99 are allowed with no row at all.
		assertTrue(user("1", "L1").canSeeStatsFromSite(99));

		// Max has no permission rows, only master flags. His uploads and his site, folder and
		// content edits pass for ids he has no row for, while canUseFromContentProvider still
		// needs its row.
		User max = user("3", "L3");
		assertFalse(max.canUseFromContentProvider());
		assertTrue(max.canUploadFromContentProvider(21));
		assertTrue(max.canEditWAPSite(31));
		assertTrue(max.canEditWAPSiteFolder(41));
		assertTrue(max.canEditContentFromContentProvider(51));

		// rows alone are not enough without uploader or WAP-site-builder access
		User zoe = user("4", "L4");
		assertFalse(zoe.canUploadFromContentProvider(20));
		assertFalse(zoe.canEditWAPSite(30));
		assertFalse(zoe.canEditWAPSiteFolder(40));
	}
}

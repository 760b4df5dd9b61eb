/*
 * Builds a per-request view of the signed-in account from two cookies and answers permission
 * questions about it. The constructor looks up the user and type rows once and copies the account
 * fields and access flags into instance state. The can* methods then combine those flags with a
 * fresh lookup in a permission table, each on its own connection from the JNDI data source. Errors
 * are printed and swallowed, so a failed lookup leaves the defaults: id 0, empty strings and every
 * flag false, which denies access.
 */
package com.taldaro.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

public class User {
	
	/**
	 * These defaults stay in place when the cookie lookup finds no account or throws.
	 */
	String userType = "";
	String company = "";
	String userName = "";
	
	int userid = 0;
	
	/**
	 * Access flags are copied once from the joined row; the master flags let the matching can*
	 * checks skip their per-record table lookup.
	 */
	boolean statsAccess = false;
	boolean uploaderAccess = false;
	boolean adminAccess = false;
	boolean wapsitebuilderAccess = false;
	boolean wapsiteMaster = false;
	boolean iidaaAccess = false;
	boolean iidaaMaster = false;
	boolean ringtoneswitcherAccess = false;
	boolean dynamiccontentAccess = false;
	boolean midletUploadAccess = false;
	boolean uploadMaster = false;
	boolean handsetsAccess = false;
	

	boolean taskForceAccess = false;
	boolean supportAccess = false;
	boolean bulkmessageAccess = false;
	
	public static void main(String[] args) {
		
	}
	
	/**
	 * Identifies the user by the taldaro_user_id and taldaro_loginid cookies, matched by name
	 * without regard to case; if a name repeats, the later cookie wins. Missing cookies leave
	 * empty strings, which are still bound to the query.
	 */
	public User(HttpServletRequest req){
		
		Cookie[] cookies = req.getCookies();
		String cookie_userid = "";
		String cookie_loginid = "";
		
		if (cookies != null) {
	      for(int i = 0; i<cookies.length; i++) {
	    	  if(cookies[i].getName().equalsIgnoreCase("taldaro_user_id"))
	    		  cookie_userid = cookies[i].getValue();
	    	  else if(cookies[i].getName().equalsIgnoreCase("taldaro_loginid"))
	    		  cookie_loginid = cookies[i].getValue();
	      }
		}
		
		Connection con = null;
		
		try{

			con = getConnection();
			
			// Both the id and the login id must match the same users row, and the join to
			// users_type supplies the type name read as ut.name.
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM users u, users_type ut " +
					"WHERE u.id = ? AND u.loginid = ? AND u.users_type_id = ut.id");
			pstmt.setString(1, cookie_userid);
			pstmt.setString(2, cookie_loginid);
			
			ResultSet rs = pstmt.executeQuery();
			rs.beforeFirst();
			// A login id cookie of "0" never signs a user in, even when it matches a row; without
			// a usable match every field keeps its default.
			if(rs.next() && !cookie_loginid.equals("0")){
				this.userid = rs.getInt("u.id");
				this.userName = rs.getString("u.name");
				
				this.userType = rs.getString("ut.name");
				this.company = rs.getString("company");
				this.statsAccess = rs.getBoolean("access_stats");
				this.uploaderAccess = rs.getBoolean("access_uploader");
				this.adminAccess = rs.getBoolean("access_admin");
				this.wapsitebuilderAccess = rs.getBoolean("access_wapsitebuilder");
				this.wapsiteMaster = rs.getBoolean("wapsite_master");
				this.iidaaAccess = rs.getBoolean("access_iidaa");
				this.iidaaMaster = rs.getBoolean("iidaa_master");
				this.ringtoneswitcherAccess = rs.getBoolean("access_ringtoneswitcher");
				this.dynamiccontentAccess = rs.getBoolean("access_dynamiccontent");
				this.midletUploadAccess = rs.getBoolean("access_midlet_uploader");
				this.uploadMaster = rs.getBoolean("upload_master");
				this.handsetsAccess = rs.getBoolean("access_handsets");
				
				
				this.taskForceAccess = rs.getBoolean("access_taskforce");
				this.supportAccess = rs.getBoolean("access_support");
				this.bulkmessageAccess = rs.getBoolean("access_bulkmessage");
				
			}
			
			pstmt.close();
			
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// Closing in finally hands the connection back even when the query failed.
			try{ con.close(); }catch(Exception e){ e.printStackTrace(); }
		}
	}
	

	/**
	 * Each call looks up java:/MySqlDS in JNDI and takes a new connection, which the caller
	 * closes.
	 */
	public Connection getConnection() throws Exception {
	    Context initContext  = new InitialContext();
	    DataSource ds = (DataSource)initContext.lookup("java:/MySqlDS");
	    return ds.getConnection();
	  }
	
	public String getUserType(){
		return userType;
	}
	
	public String getCompany(){
		return company;
	}
	
	public int getUserid(){
		return userid;
	}
	
	public boolean hasAdminAccess(){
		return adminAccess;
	}
	
	public boolean hasDynamiccontentAccess(){
		return dynamiccontentAccess;
	}
	
	public boolean hasIidaaAccess(){
		return iidaaAccess;
	}
	
	public boolean hasIidaaMaster(){
		return iidaaMaster;
	}
	
	public boolean hasMidletUploadAccess(){
		return midletUploadAccess;
	}
	
	public boolean hasRingtoneswitcherAccess(){
		return ringtoneswitcherAccess;
	}
	
	public boolean hasStatsAccess(){
		return statsAccess;
	}
	
	public boolean hasUploaderAccess(){
		return uploaderAccess;
	}
	
	public boolean hasUploadMaster(){
		return uploadMaster;
	}
	
	/**
	 * A user type of "super", in any letter case, sees every site without a database call.
	 * Otherwise the user needs a user_has_site row pairing their id with site_id; for example,
	 * user 12 and site 7 query user_id = 12 AND site_id = 7. Both values are ints, so the
	 * concatenated SQL holds only numbers.
	 */
	public boolean canSeeStatsFromSite(int site_id){
		if(userType.equalsIgnoreCase("super"))
			return true;
		boolean ret = false;
		
		Connection con = null;
		try {
			con = getConnection();
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM user_has_site " +
					"WHERE user_id = " + userid + " AND site_id = " + site_id);
			if(rs.next()) ret = true;
			rs.close();
			stmt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * True when at least one user_can_use_from_contentprovider row exists for this user. LIMIT 1
	 * stops after the first row, since only existence matters, and no flag short-cuts this check.
	 */
	public boolean canUseFromContentProvider(){
		boolean ret = false;
		
		Connection con = null;
		try {
			con = getConnection();
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM icp.user_can_use_from_contentprovider r " +
					"WHERE r.user_id = ? " +
					"LIMIT 1 ");
			pstmt.setInt(1, userid);
			ResultSet rs = pstmt.executeQuery();
			
			if(rs.next()) ret = true;
		
			rs.close();
			pstmt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * uploaderAccess gates everything: without it the answer is false even for an upload master.
	 * With it, uploadMaster grants every provider, and anyone else needs a row for this user and
	 * provider id.
	 */
	public boolean canUploadFromContentProvider(int contentprovider){
		
		if(!uploaderAccess)
			return false;
		
		if(uploadMaster) return true;
		
		
		boolean ret = false;
		
		Connection con = null;
		try {
			con = getConnection();
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM icp.user_can_upload_for_contentprovider AS r " +
					"WHERE r.user_id = ? " +
					"AND r.cp_id = ? ");
			pstmt.setInt(1, userid);
			pstmt.setInt(2, contentprovider);
			ResultSet rs = pstmt.executeQuery();
			
			if(rs.next()) ret = true;
		
			rs.close();
			pstmt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * Same pattern for site editing: wapsitebuilderAccess is required, wapsiteMaster allows any
	 * site, and anyone else needs a user_can_edit_wapsite row for the site.
	 */
	public boolean canEditWAPSite(int site_id){
		
		if(!this.wapsitebuilderAccess)
			return false;
		
		if(wapsiteMaster) return true;
		
		boolean ret = false;
		
		Connection con = null;
		try {
			con = getConnection();
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM icp.user_can_edit_wapsite WHERE user_id = ? AND site_id = ?");
			pstmt.setInt(1, userid);
			pstmt.setInt(2, site_id);
			
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				ret = true;
			
			pstmt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Resolves the folder to its site through site_folder and then applies the site rule, so a
	 * user who may edit a site may edit each of its folders. An unknown folder id yields no row
	 * and false.
	 */
	public boolean canEditWAPSiteFolder(int folderId){
		
		if(!this.wapsitebuilderAccess)
			return false;
		
		if(wapsiteMaster) return true;
		
		boolean ret = false;
		
		Connection con = null;
		try {
			con = getConnection();
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM " +
					"icp.user_can_edit_wapsite e, icp.site_folder f WHERE e.user_id = ? AND e.site_id = f.site_id " +
					"AND f.id = ?");
			pstmt.setInt(1, userid);
			pstmt.setInt(2, folderId);
			
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				ret = true;
			
			rs.close();
			pstmt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike the other checks there is no base access flag, and an iidaa master passes at once.
	 * The argument is bound to content_item.id, and the join then requires an edit grant for the
	 * provider that owns that item. For example, item 40 owned by provider 3 passes only if a
	 * grant row with cp_id 3 exists for this user.
	 */
	public boolean canEditContentFromContentProvider(int content_provider_id){
		
		if(this.hasIidaaMaster())
			return true;
		
		Connection con = null;
		boolean ret = false;
		
		try{
			String sql = "SELECT * FROM content_item AS c, icp.user_can_edit_content_from_contentprovider r " +
			"WHERE c.id = ? " +
			"AND r.cp_id = c.content_provider_id " +
			"AND r.user_id = ? ";
			
			con = getConnection();
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, content_provider_id);
			pstmt.setInt(2, userid);
			
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				ret = true;
			
			rs.close();
			pstmt.close();
			
		} catch(Exception e ){
			e.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	public boolean hasWapsiteMaster() {
		return wapsiteMaster;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Changes only this object; nothing is written back to the users table.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean hasHandsetsAccess() {
		return handsetsAccess;
	}
	
	public boolean hasSupportAccess() {
		return supportAccess;
	}

	public boolean hasTaskForceAccess() {
		return taskForceAccess;
	}

	public boolean isBulkmessageAccess() {
		return bulkmessageAccess;
	}

	/**
	 * Overrides the flag loaded from the database for this object only.
	 */
	public void setBulkmessageAccess(boolean bulkmessageAccess) {
		this.bulkmessageAccess = bulkmessageAccess;
	}
	
}

/*
 * Writes one audit row into the logICP table per call, binding module, user id, action and IP as
 * statement parameters. Any failure is printed and swallowed, so callers never see an exception.
 */
package com.taldaro.security;

import com.taldaro.util.MySQL;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class Logging {

	public static void main(String[] args) {
		
	}
	
	
	public void log(String user_id, String program, String action, String ip){
		
		Connection con = null;
		
		try{

			con = MySQL.getConnection();
			
			PreparedStatement plog = con.prepareStatement(
					"INSERT INTO logICP (module,userid,action,ip) values(?,?,?,?)");
			
			// Placeholders follow the column order, not the argument order: program fills module
			// and user_id fills userid.
			plog.setString(1, program);
			plog.setString(2, user_id);
			plog.setString(3, action);
			plog.setString(4, ip);
				
			plog.executeUpdate();
			
			plog.close();
			
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try{ con.close(); }catch(Exception e){ e.printStackTrace(); }
		}
	}

}

package com.taldaro.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Banner {

	public static void main(String[] args) {

	}
	
	/**
	 * Returns "width-height" of the largest stored size of this banner that fits inside the
	 * preferred box, else of its largest size overall, and "0-0" when the banner has no sizes at
	 * all.
	 */
	public static String getSize(Connection con, int banner_id, int preferedHeight, int preferedWidth) throws Exception {
		
		String bannerSize = "0-0";
		PreparedStatement pstmt = con.prepareStatement("SELECT height,width FROM logo_information li, logo_binary lb WHERE li.logo_binary_id = lb.id AND logo_id = ? AND li.width <= ? AND li.height <= ? ORDER BY li.width DESC, li.height DESC limit 1");
		pstmt.setInt(1, banner_id);
		pstmt.setInt(2, preferedWidth);
		pstmt.setInt(3, preferedHeight);
		ResultSet rsFindBanner = pstmt.executeQuery();
		if (!rsFindBanner.next()) {
			//no banner fits the preferred size
			//fall back to the largest available size
			pstmt.close();
			pstmt = con.prepareStatement("SELECT height,width FROM logo_information li, logo_binary lb WHERE li.logo_binary_id = lb.id AND logo_id = ? ORDER BY li.width DESC, li.height DESC limit 1");
			pstmt.setInt(1, banner_id);
			rsFindBanner = pstmt.executeQuery();
		}
		
		// Rewinds so that the row already consumed by the fit check above is read again here.
		rsFindBanner.beforeFirst();
		if (rsFindBanner.next()) {
			bannerSize = rsFindBanner.getInt("width")+"-"+rsFindBanner.getInt("height");
		}
		
		pstmt.close();
		return bannerSize;	
	}
	
	/**
	 * bannerSize must be two integers joined by "-", or parseInt throws.
	 */
	public static String getNewSize(int container_size, int wallpaperPreferredWidth, String bannerSize) {
		//use the container size, or the wallpaper width if no container size is given
		int spaceSize=0;
		if (container_size>0) {
			spaceSize=container_size;
		} else {
			spaceSize = wallpaperPreferredWidth;
		}
		
		//get the banner size
		String[] size  = bannerSize.split("-");
		int bannerWidth = Integer.parseInt(size[0]);
		int bannerHeight = Integer.parseInt(size[1]);
		
		//check whether a resize is needed
		
		//leave some extra px for the border
		double acctualSize = ((spaceSize*0.45)-4);
		
		if (bannerWidth>acctualSize) {
			double percantage = (acctualSize/bannerWidth)*100;
			bannerWidth = (int) ((bannerWidth*percantage)/100);
			bannerHeight = (int) ((bannerHeight*percantage)/100);
		}
		
		return bannerWidth+"-"+bannerHeight;
	}

}

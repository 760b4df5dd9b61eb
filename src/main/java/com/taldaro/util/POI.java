/*
 * Writes values into HSSF spreadsheet cells and creates sheets whose names the workbook will
 * accept. Every writeCell overload and writeCellFormula gets its cell from getCell, which reuses
 * the row if it exists or creates it. getCell then makes a new cell at column c and applies the
 * style only when one is given.
 */
package com.taldaro.util;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class POI {

	public static void main(String[] args) {

	}
	
	public void writeCellFormula(HSSFSheet s, HSSFCellStyle style, int r, int c, String value) {
		
		HSSFCell cell = getCell(s,style,r,c);
		cell.setCellFormula(value);
	}
	
	public void writeCell(HSSFSheet s, HSSFCellStyle style, int r, int c, String value) {
		
		HSSFCell cell = getCell(s,style,r,c);
		cell.setCellValue(new HSSFRichTextString(value));
	}
	
	public void writeCell(HSSFSheet s, HSSFCellStyle style, int r, int c, boolean value) {
		
		HSSFCell cell = getCell(s,style,r,c);
		cell.setCellValue(value);
	}
	
	public void writeCell(HSSFSheet s, HSSFCellStyle style, int r, int c, double value) {
		
		HSSFCell cell = getCell(s,style,r,c);
		cell.setCellValue(value);
	}
	
	public HSSFCell getCell(HSSFSheet s, HSSFCellStyle style, int r, int c) {
		
		HSSFRow row = null;
		if (s.getRow(r) != null) {
			row = s.getRow(r);
		} else {
			row = s.createRow(r);
		}
		
		// Creating the cell replaces any cell already in that column, so an earlier value and
		// style there are lost.
		HSSFCell cell = row.createCell(c);
		if (style != null)
			cell.setCellStyle(style);
		
		return cell;
	}
	
	public HSSFSheet createSheet(String name, String extension, HSSFWorkbook wb) {

		HSSFSheet s = null;
		// Strips / \ * ? [ ] and trims the name so that name plus extension is at most 30
		// characters, e.g. 28 plus 5 cuts the name by 3, to 25.
		name = name.replace("/","").replace("\\","").replace("*","").replace("?","").replace("[","").replace("]","");
		if(name.length()+extension.length() > 30) { 
			name = name.substring(0, name.length() - ((name.length()+extension.length())-30)); 
		}
		boolean unfinished = true;
	      int count = 0;
	      while(unfinished) {
	          unfinished = false;

	          try {
	              s = wb.createSheet(name + extension);
	          } catch (Exception e) {
	              // On a failed create the count is appended to the name, and the suffixes build
	              // up: "Report", "Report1", "Report12". The tenth failure returns null.
	              if(count == 9) { 
	            	  return null;
	              }
	              count++;
	              name += count;
	              unfinished = true;
	          }
	      }
	      
	      return s;

	}
	
}

/*
 * Tests POI's sheet and cell helpers on a new HSSFWorkbook per test: how createSheet cleans,
 * shortens and numbers sheet names, and that written cells read back.
 */
package com.taldaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class POITest {

	POI poi = new POI();
	HSSFWorkbook wb = new HSSFWorkbook();

	@Test
	public void createSheetCleansAndShortensTheName() {
		// Slashes, backslashes, asterisks, question marks and brackets are dropped. A long name is
		// cut to 25 characters before the suffix is added, for 30 in all.
		assertEquals("Sales 2024", poi.createSheet("Sa/l\\e*s? [2024]", "", wb).getSheetName());
		String name = "abcdefghijklmnopqrstuvwxyz0123456789";
		assertEquals("abcdefghijklmnopqrstuvwxy-2024",
				poi.createSheet(name, "-2024", wb).getSheetName());
	}

	@Test
	public void createSheetNumbersClashesAndGivesUpAfterTen() {
		assertEquals("Sales", poi.createSheet("Sales", "", wb).getSheetName());
		assertEquals("Sales1", poi.createSheet("Sales", "", wb).getSheetName());
		// Each clash appends the next digit to the previous name: Sales, Sales1, Sales12, and so
		// on up to Sales123456789 at index 9. The eleventh request gives null.
		assertEquals("Sales12", poi.createSheet("Sales", "", wb).getSheetName());
		for (int i = 3; i < 10; i++)
			poi.createSheet("Sales", "", wb);
		assertEquals("Sales123456789", wb.getSheetName(9));
		assertNull(poi.createSheet("Sales", "", wb));
	}

	@Test
	public void writtenCellsReadBack() {
		HSSFSheet s = poi.createSheet("Data", "", wb);
		poi.writeCell(s, null, 0, 0, "name");
		poi.writeCell(s, null, 0, 1, true);
		poi.writeCell(s, null, 1, 0, 2.5);
		poi.writeCellFormula(s, null, 1, 1, "A2*2");
		assertEquals("name", s.getRow(0).getCell(0).getStringCellValue());
		assertTrue(s.getRow(0).getCell(1).getBooleanCellValue());
		assertEquals(2.5, s.getRow(1).getCell(0).getNumericCellValue(), 0);
		assertEquals("A2*2", s.getRow(1).getCell(1).getCellFormula());
		// getCell replaces a cell already in that column
		poi.writeCell(s, null, 0, 0, "other");
		assertEquals("other", s.getRow(0).getCell(0).getStringCellValue());
	}
}

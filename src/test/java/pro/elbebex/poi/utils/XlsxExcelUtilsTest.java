/*
 * Checks XlsxExcelUtils against small workbooks built in memory with Apache POI's XSSF classes,
 * one behaviour per test: copying sheets and rows, comparing, logging and rewriting fill colours,
 * text formatting, and reading and writing the entity tree. Fills are made by filledCell and
 * verified through isEqualCellColor as 8-digit ARGB hex strings, so most colour tests also rely on
 * that comparison. Tests that touch files work inside a JUnit TemporaryFolder.
 */
package pro.elbebex.poi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pro.elbebex.poi.entity.Excel;
import pro.elbebex.poi.entity.ExcelCell;
import pro.elbebex.poi.entity.ExcelRow;
import pro.elbebex.poi.entity.ExcelSheet;

/**
 * XlsxExcelUtils 测试
 */
public class XlsxExcelUtilsTest {

    /**
     * A fresh directory is created before each test and deleted after it, so fixed names like
     * in.xlsx cannot clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts a cell in column A of a newly created row and gives it a new style with a solid fill of
     * the given RGB; the cast requires an XSSF workbook. For red 255, green 0, blue 0, the fill
     * later compares equal to FFFF0000, which is alpha FF followed by the red, green and blue
     * bytes.
     */
    private static Cell filledCell(Sheet sheet, int row, int red, int green, int blue) {
        XSSFCellStyle style = (XSSFCellStyle) sheet.getWorkbook().createCellStyle();
        style.setFillForegroundColor(new XSSFColor(new java.awt.Color(red, green, blue)));
        // Without a solid pattern, the foreground colour is stored but no fill is drawn.
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Cell cell = sheet.createRow(row).createCell(0);
        cell.setCellStyle(style);
        return cell;
    }

    /**
     * Source and target live in different workbooks, so values, fills and merged regions all have
     * to cross a workbook boundary. Row 1 is left absent and row 2 has only column B, so the copy
     * must cope with gaps.
     */
    @Test
    public void copySheetCopiesValuesStylesAndMergedRegions() {
        XSSFSheet from = new XSSFWorkbook().createSheet("Orders");
        filledCell(from, 0, 255, 0, 0).setCellValue("apple");
        from.createRow(2).createCell(1).setCellValue(3.5);
        from.addMergedRegion(new CellRangeAddress(0, 1, 0, 1));
        XSSFSheet to = new XSSFWorkbook().createSheet("Copy");

        XlsxExcelUtils.copySheet(from, to);

        assertEquals("apple", to.getRow(0).getCell(0).getStringCellValue());
        assertEquals(3.5, to.getRow(2).getCell(1).getNumericCellValue(), 0);
        assertTrue(XlsxExcelUtils.isEqualCellColor(to.getRow(0).getCell(0), "FFFF0000"));
        assertEquals("A1:B2", to.getMergedRegion(0).formatAsString());
    }

    /**
     * Only column E holds a cell, and it sits in row 2, beyond the last cell of row 0. A copy that
     * took its column range from the first row alone would therefore leave E without its 9000
     * width.
     */
    @Test
    public void copySheetCopiesWidthOfEveryUsedColumn() {
        XSSFSheet from = new XSSFWorkbook().createSheet("Orders");
        from.createRow(0).createCell(0);
        from.createRow(2).createCell(4);
        from.setColumnWidth(1, 5000);
        from.setColumnWidth(4, 9000);
        XSSFSheet to = new XSSFWorkbook().createSheet("Copy");

        XlsxExcelUtils.copySheet(from, to);

        assertEquals(9000, to.getColumnWidth(4));
    }

    /**
     * The final assert checks that the source cell still shows its comment after copying, since
     * the target is meant to get a comment of its own rather than take over the source's.
     */
    @Test
    public void copySheetGivesTheTargetItsOwnComment() {
        XSSFSheet from = new XSSFWorkbook().createSheet("Orders");
        Cell source = from.createRow(0).createCell(0);
        // The comment is created through the sheet's drawing patriarch with a default anchor; its
        // position plays no part in the asserts.
        Comment comment = from.createDrawingPatriarch().createCellComment(
                from.getWorkbook().getCreationHelper().createClientAnchor());
        comment.setString(from.getWorkbook().getCreationHelper().createRichTextString("check stock"));
        comment.setAuthor("buyer");
        source.setCellComment(comment);
        XSSFSheet to = new XSSFWorkbook().createSheet("Copy");

        XlsxExcelUtils.copySheet(from, to);

        Comment copied = to.getRow(0).getCell(0).getCellComment();
        assertEquals("check stock", copied.getString().getString());
        assertEquals("buyer", copied.getAuthor());
        assertEquals("check stock", source.getCellComment().getString().getString());
    }

    /**
     * copyRow is expected to accept a null source and leave the target without cells;
     * getFirstCellNum gives -1 for a row that has none.
     */
    @Test
    public void copyRowFromAbsentRowLeavesTargetBlank() {
        Row to = new XSSFWorkbook().createSheet().createRow(0);

        XlsxExcelUtils.copyRow(null, to);

        assertEquals(-1, to.getFirstCellNum());
    }

    /**
     * The red fill matches FFFF0000 but not FF00FF00. A cell still on the default style, which has
     * no fill, does not match red either.
     */
    @Test
    public void isEqualCellColorComparesFillArgb() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        Cell red = filledCell(sheet, 0, 255, 0, 0);

        assertTrue(XlsxExcelUtils.isEqualCellColor(red, "FFFF0000"));
        assertFalse(XlsxExcelUtils.isEqualCellColor(red, "FF00FF00"));
        assertFalse(XlsxExcelUtils.isEqualCellColor(sheet.createRow(1).createCell(0), "FFFF0000"));
    }

    @Test
    public void logCellColorPrintsAddressAndArgbOfFilledCellsOnly() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Auto-flush pushes each println into the buffer at once. The finally block restores the
        // saved stream, so a failing call cannot leave later tests writing here. Only A1 FFFF0000
        // may appear, so the unfilled A2 cell must print nothing.
        System.setOut(new PrintStream(out, true));
        try {
            XlsxExcelUtils.logCellColor(filledCell(sheet, 0, 255, 0, 0));
            XlsxExcelUtils.logCellColor(sheet.createRow(1).createCell(0));
        } finally {
            System.setOut(old);
        }
        assertEquals("A1 FFFF0000", out.toString().trim());
    }

    /**
     * Both the red cell and the cell with no style of its own are expected to end with a white
     * FFFFFFFF fill, so the sheet-wide call must cover unstyled cells too.
     */
    @Test
    public void cleanAllColorAsFillsEveryCellWhite() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        Cell red = filledCell(sheet, 0, 255, 0, 0);
        Cell plain = sheet.createRow(1).createCell(0);

        XlsxExcelUtils.cleanAllColorAs(sheet);

        assertTrue(XlsxExcelUtils.isEqualCellColor(red, "FFFFFFFF"));
        assertTrue(XlsxExcelUtils.isEqualCellColor(plain, "FFFFFFFF"));
    }

    /**
     * Only the white FFFFFFFF fill is expected to become the AUTOMATIC indexed colour; the red
     * fill must stay as it was.
     */
    @Test
    public void initNoColorAreaTurnsOnlyWhiteFillsAutomatic() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        Cell white = filledCell(sheet, 0, 255, 255, 255);
        Cell red = filledCell(sheet, 1, 255, 0, 0);

        XlsxExcelUtils.initNoColorArea(sheet);

        assertEquals(IndexedColors.AUTOMATIC.getIndex(), white.getCellStyle().getFillForegroundColor());
        assertTrue(XlsxExcelUtils.isEqualCellColor(red, "FFFF0000"));
    }

    /**
     * Fills equal to the first ARGB string become the second; the blue FF0000FF cell must keep its
     * colour.
     */
    @Test
    public void replaceColorChangesOnlyMatchingFills() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        Cell red = filledCell(sheet, 0, 255, 0, 0);
        Cell blue = filledCell(sheet, 1, 0, 0, 255);

        XlsxExcelUtils.replaceColor(sheet, "FFFF0000", "FF00FF00");

        assertTrue(XlsxExcelUtils.isEqualCellColor(red, "FF00FF00"));
        assertTrue(XlsxExcelUtils.isEqualCellColor(blue, "FF0000FF"));
    }

    /**
     * Both the sheet overload and the single-cell overload are expected to apply the built-in text
     * format "@". The sheet form also turns the numeric 42 into a STRING cell.
     */
    @Test
    public void textFormatSetsTextFormatOnSheetAndCell() {
        Sheet sheet = new XSSFWorkbook().createSheet();
        Cell number = sheet.createRow(0).createCell(0);
        number.setCellValue(42);
        Cell single = new XSSFWorkbook().createSheet().createRow(0).createCell(0);

        XlsxExcelUtils.textFormat(sheet);
        XlsxExcelUtils.textFormat(single);

        assertEquals(CellType.STRING, number.getCellType());
        assertEquals("@", number.getCellStyle().getDataFormatString());
        assertEquals("@", single.getCellStyle().getDataFormatString());
    }

    /**
     * Writes a two-sheet workbook to disk and reads it back. Sheets keep their order, the numeric
     * 2 comes back as the Double 2.0, and the sheet with no rows yields an empty row list rather
     * than null.
     */
    @Test
    public void toExcelEntityReadsSheetsRowsAndValues() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        Row row = workbook.createSheet("Orders").createRow(0);
        row.createCell(0).setCellValue("apple");
        row.createCell(1).setCellValue(2);
        workbook.createSheet("Empty");
        File file = folder.newFile("in.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }

        // A fixed modification time lets the later check notice if reading the file wrote to it.
        assertTrue(file.setLastModified(1000000000000L));
        Excel excel = XlsxExcelUtils.toExcelEntity(file.getPath());

        assertEquals(2, excel.getSheets().size());
        ExcelSheet orders = excel.getSheets().get(0);
        assertEquals("Orders", orders.getName());
        assertEquals("apple", orders.getRows().get(0).getCells().get(0).getValue());
        assertEquals(2.0, orders.getRows().get(0).getCells().get(1).getValue());
        assertTrue(excel.getSheets().get(1).getRows().isEmpty());
        // The file is left as it was and no longer held open once the entity is read.
        assertEquals(1000000000000L, file.lastModified());
        // On Linux, /proc/self/fd lists this process's open descriptors as links; elsewhere
        // listFiles gives null and the check is skipped. Canonical paths resolve each link, so a
        // match would mean the reader still holds the file open.
        File[] descriptors = new File("/proc/self/fd").listFiles();
        if (descriptors != null) {
            for (File descriptor : descriptors) {
                assertFalse(file.getCanonicalPath().equals(descriptor.getCanonicalPath()));
            }
        }
    }

    /**
     * A path that does not exist is expected to fail with an unchecked exception.
     */
    @Test(expected = RuntimeException.class)
    public void toExcelEntityOnMissingFileThrows() {
        XlsxExcelUtils.toExcelEntity(new File(folder.getRoot(), "missing.xlsx").getPath());
    }

    /**
     * The target folder out/dir does not exist yet, so toExcelFile is expected to create parent
     * folders. The Integer 3 is expected to read back as the text "3", not as a number.
     */
    @Test
    public void toExcelFileWritesEntityAndMakesItsFolder() throws Exception {
        ExcelRow row = new ExcelRow(Arrays.asList(new ExcelCell("apple"), new ExcelCell(3)));
        Excel excel = new Excel(Collections.singletonList(new ExcelSheet("Orders", Collections.singletonList(row))));
        File file = new File(folder.getRoot(), "out/dir/copy.xlsx");

        XlsxExcelUtils.toExcelFile(file.getPath(), excel);

        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            Row read = workbook.getSheet("Orders").getRow(0);
            assertEquals("apple", read.getCell(0).getStringCellValue());
            assertEquals("3", read.getCell(1).getStringCellValue());
        }
    }
}

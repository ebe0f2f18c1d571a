/*
 * Apache POI helpers, mostly for xlsx workbooks, that copy sheets, recolour and reformat cells,
 * and convert a workbook to and from an Excel/ExcelSheet/ExcelRow/ExcelCell entity tree. A sheet
 * copy runs copySheet, which calls copyMerged once and then copyRow for each row index. copyRow
 * calls copyCell for each present cell, and copyCell copies style, then value, then comment. The
 * colour methods cast fill colours to XSSFColor, so they need XSSF styles. The helpers keep no
 * state of their own, and each entity conversion opens or creates its own workbook.
 */
package pro.elbebex.poi.utils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import pro.elbebex.poi.entity.Excel;
import pro.elbebex.poi.entity.ExcelCell;
import pro.elbebex.poi.entity.ExcelRow;
import pro.elbebex.poi.entity.ExcelSheet;

public class  XlsxExcelUtils {

    /**
     * 复制 Sheet 页
     */
    public static void copySheet(Sheet from, Sheet to) {
        // Merged regions are copied first, by reference to the same addresses, before any rows
        // exist in the target.
        copyMerged(from, to);

        // Each index from the first to the last row is visited, and a target row is created even
        // when the source row is null, so gaps become empty rows at the same indexes.
        for (int i = from.getFirstRowNum(); i <= from.getLastRowNum(); i++) {
            Row originalRow = from.getRow(i);
            Row newRow = to.createRow(i);
            copyRow(originalRow, newRow);
            // Every column the row uses gets its width, whatever the number of rows.
            if (originalRow != null) {
                for (int j = originalRow.getFirstCellNum(); j < originalRow.getLastCellNum(); j++) {
                    to.setColumnWidth(j, from.getColumnWidth(j));
                }
            }
        }
    }

    /**
     * 复制合并的单元格数据
     */
    public static void copyMerged(Sheet from, Sheet to) {
        // 获取原工作Sheet表格所有合并的单元格
        int mergedRegionCount = from.getNumMergedRegions();
        // 遍历合并的单元格
        for (int i = 0; i < mergedRegionCount; i++) {
            // 获取合并单元格区域
            CellRangeAddress region = from.getMergedRegion(i);
            to.addMergedRegion(region);
        }
    }

    /**
     * 复制行
     */
    public static void copyRow(Row from, Row to) {
        // A null row, or a row with no cells (first cell number -1), leaves the target row empty.
        if (from == null || from.getFirstCellNum() <= -1) {
            return;
        }

        // Null cells inside the range are skipped, so only existing cells are created in the
        // target, at their original column indexes.
        for (int j = from.getFirstCellNum(); j <= from.getLastCellNum(); j++) {
            Cell originalCell = from.getCell(j);
            if (originalCell == null) continue;
            Cell newCell = to.createCell(j);
            copyCell(originalCell, newCell);
        }
    }

    /**
     * 复制单元格（样式、值、注释）
     */
    public static void copyCell(Cell from, Cell to) {
        // The style is built in the target cell's workbook, so the copy also works between
        // different workbooks.
        copyCellStyle(from, to);
        copyCellValue(from, to);
        copyCellComment(from, to);
    }

    /**
     * 复制单元格值
     */
    public static void copyCellValue(Cell from, Cell to) {
        // The value is copied by the cell's stored type; a formula keeps its text and is not
        // evaluated, while blank and error cells copy no value.
        switch (from.getCellType()) {
            case STRING:
                to.setCellValue(from.getStringCellValue());
                break;
            case NUMERIC:
                to.setCellValue(from.getNumericCellValue());
                break;
            case BOOLEAN:
                to.setCellValue(from.getBooleanCellValue());
                break;
            case FORMULA:
                to.setCellFormula(from.getCellFormula());
                break;
            default:
                break;
        }
    }

    /**
     * 复制单元格注释
     */
    public static void copyCellComment(Cell from, Cell to) {
        Comment comment = from.getCellComment();
        if (comment != null) {
            // A comment belongs to its own sheet's drawing, so a new one is made on the target sheet.
            CreationHelper helper = to.getSheet().getWorkbook().getCreationHelper();
            // The new comment box is anchored from the target cell and spans two columns and three
            // rows; only the text and author are carried over.
            ClientAnchor anchor = helper.createClientAnchor();
            anchor.setCol1(to.getColumnIndex());
            anchor.setRow1(to.getRowIndex());
            anchor.setCol2(to.getColumnIndex() + 2);
            anchor.setRow2(to.getRowIndex() + 3);
            Comment newComment = to.getSheet().createDrawingPatriarch().createCellComment(anchor);
            newComment.setString(helper.createRichTextString(comment.getString().getString()));
            newComment.setAuthor(comment.getAuthor());
            to.setCellComment(newComment);
        }
    }

    /**
     * 复制单元格样式
     */
    public static void copyCellStyle(Cell from, Cell to) {
        // A fresh style is created for each copied cell, so the target workbook gains one style
        // entry per copied cell rather than sharing styles.
        CellStyle cellStyle = to.getSheet().getWorkbook().createCellStyle();
        cellStyle.cloneStyleFrom(from.getCellStyle());
        to.setCellStyle(cellStyle);
    }

    /**
     * 判断单元格颜色 是否为颜色 ：colorHex
     */
    public static boolean isEqualCellColor(Cell cell, String colorHex) {
        CellStyle cellStyle = cell.getCellStyle();
        // The cast needs an XSSF style; an HSSF cell would throw ClassCastException here.
        XSSFColor fillForegroundColor = (XSSFColor) cellStyle.getFillForegroundColorColor();
        if (fillForegroundColor != null) {
            // The comparison is exact, so colorHex must be in the same eight-digit ARGB form and
            // letter case that getARGBHex returns; a cell without a foreground colour never
            // matches.
            return StringUtils.equals(fillForegroundColor.getARGBHex(), colorHex);
        }
        return false;
    }

    /**
     * Prints the cell address and its ARGB fill colour to standard output, and prints nothing for
     * a null cell or a cell with no foreground colour.
     */
    public static void logCellColor(Cell cell) {
        if (cell == null) return;
        CellStyle cellStyle = cell.getCellStyle();
        XSSFColor fillForegroundColor = (XSSFColor) cellStyle.getFillForegroundColorColor();
        if (fillForegroundColor == null ) {
            return;
        }
        System.out.println(cell.getAddress() + " " + fillForegroundColor.getARGBHex());
    }

    /**
     * 清除全部填充色为默认-白色
     */
    public static void cleanAllColorAs(Sheet sheet) {
        // Uses white as the default fill.
        cleanAllColorAs(sheet, IndexedColors.WHITE);
    }

    /**
     * 将全部填充色设为指定颜色
     */
    public static void cleanAllColorAs(Sheet sheet, IndexedColors color) {
        Iterator<Row> rowIterator = sheet.iterator();
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                if (cell == null) continue;
                CellStyle cellStyle = cell.getCellStyle();
                // Cell styles are shared objects, so changing one recolours every cell that uses
                // it, including cells outside this sheet.
                cellStyle.setFillForegroundColor(color.getIndex());
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
        }
    }

    /**
     * 【初始化】没有背景的区域--白色区域 改为自动
     */
    public static void initNoColorArea(Sheet sheet) {
        Iterator<Row> rowIterator = sheet.iterator();
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                if (cell == null) continue;
                CellStyle cellStyle = cell.getCellStyle();
                XSSFColor fillForegroundColor = (XSSFColor) cellStyle.getFillForegroundColorColor();
                if (fillForegroundColor != null) {
                    String argbHex = fillForegroundColor.getARGBHex();
                    // Only opaque white in ARGB form matches; the fill pattern is left as it is,
                    // and any other cells sharing this style change too.
                    if ("FFFFFFFF".equals(argbHex)) {
                        cellStyle.setFillForegroundColor(IndexedColors.AUTOMATIC.getIndex());
                    }
                }
            }
        }
    }

    /**
     * 将填充色为 colorHex 的单元格改为 toColorHex
     */
    public static void replaceColor(Sheet sheet, String colorHex, String toColorHex) {
        Iterator<Row> rowIterator = sheet.iterator();
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                if (cell == null) continue;
                // Because the style is edited in place, cells that share it are recoloured
                // together, and once it has changed, later cells with that style no longer match
                // colorHex and are skipped.
                if (!XlsxExcelUtils.isEqualCellColor(cell, colorHex)) continue;

                XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getCellStyle();
                XSSFColor fillForegroundColor = new XSSFColor(getColorFromARGB(toColorHex));
                cellStyle.setFillForegroundColor(fillForegroundColor);
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
        }
    }

    /**
     * Keeps the last six hex digits as RGB and drops any alpha, for example "FF00FF00" becomes
     * 0x00FF00, which is pure green; a string shorter than six characters throws.
     */
    private static Color getColorFromARGB(String argb) {
        // 解析ARGB颜色代码并创建一个java.awt.Color对象
        int rgb = Integer.parseInt(argb.substring(argb.length() - 6), 16); // 忽略Alpha通道，取后6位作为RGB值
        return new Color(rgb);
    }


    /**
     * Converts every present cell to a string value, then sets its style to the built-in text
     * format "@".
     */
    public static void textFormat(Sheet sheet) {
        Workbook workbook = sheet.getWorkbook();
        DataFormat dataFormat = workbook.createDataFormat();
        Iterator<Row> rowIterator = sheet.iterator();
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                if (cell == null) continue;
                cell.setCellType(CellType.STRING);
                CellStyle cellStyle = cell.getCellStyle();
                // The format is set on the cell's shared style, so other cells using the same
                // style become text formatted too.
                cellStyle.setDataFormat(dataFormat.getFormat("@"));
            }
        }
    }

    /**
     * Unlike the sheet version, this one only changes the style's format and leaves the cell's
     * stored value and type alone.
     */
    public static void textFormat(Cell cell) {
        if (cell == null) return;
        Workbook workbook = cell.getSheet().getWorkbook();
        DataFormat dataFormat = workbook.createDataFormat();
        CellStyle cellStyle = cell.getCellStyle();
        cellStyle.setDataFormat(dataFormat.getFormat("@"));
    }


    /**
     * 导入excel 文件成 实体类
     */
    public static Excel toExcelEntity(String path) {
        // 以只读方式打开已有的工作簿，读完后关闭，文件不被改写
        try (XSSFWorkbook originalWorkbook = new XSSFWorkbook(OPCPackage.open(path, PackageAccess.READ))) {
            List<ExcelSheet> sheets = new ArrayList<>();
            // Only physically present rows and cells are visited, so gaps collapse: a sheet with
            // rows only at indexes 0 and 3 yields two ExcelRow items.
            originalWorkbook.forEach(sheet -> {
                List<ExcelRow> rows = new ArrayList<>();
                sheet.forEach(row -> {
                    List<ExcelCell> cells = new ArrayList<>();

                    row.forEach(cell -> {
                        Object value;
                        switch (cell.getCellType()) {
                            case STRING:
                                value = cell.getStringCellValue();
                                break;
                            case NUMERIC:
                                value = cell.getNumericCellValue();
                                break;
                            case BOOLEAN:
                                value = cell.getBooleanCellValue();
                                break;
                            case FORMULA:
                                // Formula cells keep the formula text, not the computed result.
                                value = cell.getCellFormula();
                                break;
                            default:
                                // Blank, error and other types become an empty string.
                                value = "";
                                break;
                        }
                        ExcelCell cellItem = new ExcelCell(value);
                        cells.add(cellItem);
                    });
                    ExcelRow rowItem = new ExcelRow(cells);
                    rows.add(rowItem);
                });
                ExcelSheet sheetItem = new ExcelSheet(sheet.getSheetName(), rows);
                sheets.add(sheetItem);
            });
            // 创建 Excel 实体类
            return new Excel(sheets);
        } catch (IOException | InvalidFormatException e) {
            // 异常处理
            throw new RuntimeException(e);
        }
    }

    /**
     * 将 Excel 实体类导出为 xlsx 文件
     */
    public static void toExcelFile(String filePath, Excel excel) {
        try {
            // 创建一个新的工作簿
            XSSFWorkbook newWorkbook = new XSSFWorkbook();
            // 遍历 Excel 实体类的数据，创建新的工作簿
            List<ExcelSheet> sheets = excel.getSheets();
            for (ExcelSheet sheet : sheets) {
                // 创建一个新的工作表
                String sheetName = sheet.getName();
                List<ExcelRow> sheetRows = sheet.getRows();
                XSSFSheet xssfSheet = newWorkbook.createSheet(sheetName);
                // Rows and cells are written at their list positions, so after a round trip
                // through toExcelEntity any earlier gaps are closed up.
                for (int i = 0; i < sheetRows.size(); i++) {
                    ExcelRow sheetRow = sheetRows.get(i);
                    // 创建一行
                    XSSFRow xssfRow = xssfSheet.createRow(i);
                    List<ExcelCell> sheetCells = sheetRow.getCells();
                    for (int j = 0; j < sheetCells.size(); j++) {
                        ExcelCell sheetCell = sheetCells.get(j);
                        // 创建一个单元格
                        XSSFCell xssfCell = xssfRow.createCell(j);
                        // Every value is written as text through String.valueOf, so a numeric 3
                        // read earlier becomes the string "3.0" and a null value becomes "null".
                        xssfCell.setCellValue(String.valueOf(sheetCell.getValue()));
                    }
                }
            }
            // 创建输出文件流
            File file = new File(filePath);
            // A bare file name has no parent, which is why the null check comes before creating
            // missing directories.
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()){
                parentFile.mkdirs();
            }
            // An existing file at this path is overwritten.
            FileOutputStream outputStream = new FileOutputStream(file);
            // 将工作簿写入输出文件流
            newWorkbook.write(outputStream);
            outputStream.close();
            newWorkbook.close();
        } catch (IOException e) {
            // 异常处理
            throw new RuntimeException(e);
        }
    }

}

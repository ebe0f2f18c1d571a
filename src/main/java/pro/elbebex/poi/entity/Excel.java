/*
 * Root of the workbook entity tree, holding the sheet list by reference exactly as passed in.
 */
package pro.elbebex.poi.entity;

import java.util.List;

/**
 * Excel 工作簿实体类
 */
public class Excel {

    private final List<ExcelSheet> sheets;

    public Excel(List<ExcelSheet> sheets) {
        this.sheets = sheets;
    }

    public List<ExcelSheet> getSheets() {
        return sheets;
    }
}

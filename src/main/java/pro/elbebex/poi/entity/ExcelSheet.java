/*
 * Pairs a sheet name with its list of row entities; both are stored as given, without copying or
 * null checks.
 */
package pro.elbebex.poi.entity;

import java.util.List;

/**
 * Excel 工作表实体类
 */
public class ExcelSheet {

    private final String name;

    private final List<ExcelRow> rows;

    public ExcelSheet(String name, List<ExcelRow> rows) {
        this.name = name;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    public List<ExcelRow> getRows() {
        return rows;
    }
}

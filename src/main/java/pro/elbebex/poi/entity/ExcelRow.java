/*
 * A row as its list of cell entities, kept by reference as passed in.
 */
package pro.elbebex.poi.entity;

import java.util.List;

/**
 * Excel 行实体类
 */
public class ExcelRow {

    private final List<ExcelCell> cells;

    public ExcelRow(List<ExcelCell> cells) {
        this.cells = cells;
    }

    public List<ExcelCell> getCells() {
        return cells;
    }
}

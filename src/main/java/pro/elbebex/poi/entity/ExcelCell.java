/*
 * Holds one cell's value as a plain Object, stored unchecked, so null is kept.
 */
package pro.elbebex.poi.entity;

/**
 * Excel 单元格实体类
 */
public class ExcelCell {

    private final Object value;

    public ExcelCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

/*
 * Reads the xlsx named by the first argument into entities, prints each sheet name in brackets and
 * each row as tab-separated values, then writes the entities to the second path.
 */
import pro.elbebex.poi.entity.Excel;
import pro.elbebex.poi.entity.ExcelCell;
import pro.elbebex.poi.entity.ExcelRow;
import pro.elbebex.poi.entity.ExcelSheet;
import pro.elbebex.poi.utils.XlsxExcelUtils;

/**
 * 示例：读取 xlsx 为实体类，打印各行的值，再写到另一个文件
 */
public class ExcelExample {

    public static void main(String[] args) {
        Excel excel = XlsxExcelUtils.toExcelEntity(args[0]);
        for (ExcelSheet sheet : excel.getSheets()) {
            System.out.println("[" + sheet.getName() + "]");
            for (ExcelRow row : sheet.getRows()) {
                StringBuilder line = new StringBuilder();
                for (ExcelCell cell : row.getCells()) {
                    line.append(cell.getValue()).append('\t');
                }
                // trim removes the trailing tab, and also any blanks at the outer ends of the
                // first and last values.
                System.out.println(line.toString().trim());
            }
        }
        XlsxExcelUtils.toExcelFile(args[1], excel);
        System.out.println("written to " + args[1]);
    }
}

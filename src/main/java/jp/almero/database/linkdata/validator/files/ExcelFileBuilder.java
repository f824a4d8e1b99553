/*
 * Writes a LinkFile out as an old-format (.xls) Excel workbook with Apache POI's HSSF classes:
 * metadata header rows first, then one row per subject. Each public build method makes a fresh
 * workbook and sheet and fills styleMap through createStyles. It then calls createHeader and adds
 * subject rows before writing the workbook to the caller's stream. Cell writes go through
 * createCell, which reads its style from styleMap, so the styles must exist before any cell is
 * made. The field is replaced on every build, so builds on one instance must not overlap. The full
 * build also fills property columns with joined object values; the template build writes only the
 * subject column and shows property qnames or URIs instead of labels.
 */
package jp.almero.database.linkdata.validator.files;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelFileBuilder {
    /**
     * Keys into styleMap; each key names exactly one style built in createStyles and is passed by
     * callers of createCell to choose a cell's look.
     */
    private static String TITLE = "TITLE";
    private static String VALUE = "VALUE";
    private static String OBJECT_VALUE = "OBJECT_VALUE";
    private static String SUBJECT_BG = "SUBJECT_BG";
    private static String OBJECT_BG = "OBJECT_BG";
    private static String DEFAULT = "DEFAULT";

    /**
     * Style per key for the workbook being built; null until a build method runs, and it only
     * holds styles for that build's workbook.
     */
    private Map<String, CellStyle> styleMap = null;

    private final static Logger LOGGER = Logger.getLogger(ExcelFileBuilder.class);

    /**
     * The caller owns the stream; it is written to but not closed here. Write failures are printed
     * and rethrown, so the caller can tell a partial file from a complete one.
     */
    public void buildExcelFile(FileOutputStream fos, LinkFile linkFile) throws IOException {
        // HSSF makes the legacy binary format, whose sheets stop at SpreadsheetVersion.EXCEL97's
        // row limit checked in the subject loop below.
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet();

        // Width is in 1/256ths of a character, so this gives about 20 characters for the subject
        // column.
        sheet.setColumnWidth(0, 20 * 256);

        // Must come before createHeader, because every createCell call looks its style up in this
        // map.
        this.styleMap = createStyles(wb);

        sheet = createHeader(sheet, linkFile, false);

        // getLastRowNum is the zero-based index of the last header row, so adding one gives the
        // first free row. For example, a header of link, language and property rows ends at index
        // 2, so subjects start at row 3.
        int rowCnt = sheet.getLastRowNum() + 1;

        if (linkFile.getSubjectList() != null) {
            // Subjects that do not fit below the EXCEL97 last row index are dropped without
            // notice; because the test is strict, the highest row written is one below that index.
            for (int i = 0; i < linkFile.getSubjectList().size()
                    && rowCnt < SpreadsheetVersion.EXCEL97.getLastRowIndex(); i++) {
                Row row = sheet.createRow(rowCnt++);
                // First column shows the subject's label, else its qname, else its URI; if the URI
                // is null too, createCell writes nothing and the cell stays empty.
                if (linkFile.getSubjectList().get(i).getLabel() != null
                        && linkFile.getSubjectList().get(i).getLabel().length() > 0) {
                    createCell(row, linkFile.getSubjectList().get(i).getLabel(), 0, SUBJECT_BG);
                } else if (linkFile.getSubjectList().get(i).getQname() != null
                        && linkFile.getSubjectList().get(i).getQname().length() > 0) {
                    createCell(row, linkFile.getSubjectList().get(i).getQname(), 0, SUBJECT_BG);
                } else {
                    createCell(row, linkFile.getSubjectList().get(i).getUri(), 0, SUBJECT_BG);
                }

                // Entry i of the row resource lists belongs to subject i; it is an array indexed
                // by property column j, and each element lists that cell's values.
                if (linkFile.getRowResourceListsList() != null && linkFile.getRowResourceListsList().size() > i
                        && linkFile.getRowResourceListsList().get(i) != null) {
                    for (int j = 0; j < linkFile.getRowResourceListsList().get(i).length; j++) {
                        // A value cell is written only where the property at the same index has a
                        // non-empty URI; it goes to column j + 1 because column 0 holds the
                        // subject.
                        if (linkFile.getPropertyList().size() > j && linkFile.getPropertyList().get(j) != null
                                && linkFile.getPropertyList().get(j).getUri() != null
                                && linkFile.getPropertyList().get(j).getUri().length() > 0) {
                            StringBuffer buf = new StringBuffer();
                            if (linkFile.getRowResourceListsList().get(i)[j] != null) {
                                for (int k = 0; k < linkFile.getRowResourceListsList().get(i)[j].size(); k++) {
                                    // The separator goes before every value after the first, even
                                    // when an earlier value was null or added nothing, so values
                                    // [a, null, b] give "a||b".
                                    if (k != 0) {
                                        buf.append("|");
                                    }
                                    if (linkFile.getRowResourceListsList().get(i)[j].get(k) != null) {
                                        // Literals print their value; other resources print the
                                        // qname, else the URI, else nothing.
                                        if (linkFile.getRowResourceListsList().get(i)[j].get(k).isLiteral()) {
                                            buf.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getValue());
                                        } else if (linkFile.getRowResourceListsList().get(i)[j].get(k).getQname() != null
                                                && linkFile.getRowResourceListsList().get(i)[j].get(k).getQname()
                                                        .length() > 0) {
                                            buf.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getQname());
                                        } else if (linkFile.getRowResourceListsList().get(i)[j].get(k).getUri() != null
                                                && linkFile.getRowResourceListsList().get(i)[j].get(k).getUri()
                                                        .length() > 0) {
                                            buf.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getUri());
                                        }
                                    }
                                }
                            }
                            // A null value list still reaches this line with an empty buffer, so
                            // the cell is written as an empty string.
                            createCell(row, buf.toString(), j + 1, OBJECT_BG);
                        }
                    }
                }
            }
        }

        // The stack trace is printed and the same exception rethrown, so the caller still sees the
        // failure.
        try {
            wb.write(fos);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same layout as buildExcelFile but without value cells: only header rows and the subject
     * column are written, and the header shows no property labels.
     */
    public void buildTemplateExcelFile(FileOutputStream fos, LinkFile linkFile) throws IOException {
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet();

        sheet.setColumnWidth(0, 20 * 256);

        this.styleMap = createStyles(wb);

        // Passing true makes the property header row show qnames or URIs rather than labels.
        sheet = createHeader(sheet, linkFile, true);

        int rowCnt = sheet.getLastRowNum() + 1;

        if (linkFile.getSubjectList() != null) {
            for (int i = 0; i < linkFile.getSubjectList().size()
                    && rowCnt < SpreadsheetVersion.EXCEL97.getLastRowIndex(); i++) {
                Row row = sheet.createRow(rowCnt++);

                // Labels are never used here: the subject column holds the qname, else the URI.
                if (linkFile.getSubjectList().get(i).getQname() != null
                        && linkFile.getSubjectList().get(i).getQname().length() > 0) {
                    createCell(row, linkFile.getSubjectList().get(i).getQname(), 0, SUBJECT_BG);
                } else {
                    createCell(row, linkFile.getSubjectList().get(i).getUri(), 0, SUBJECT_BG);
                }
            }
        }

        try {
            wb.write(fos);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Adds header rows from row 0 in a fixed order. The link identifier and property rows are
     * always written. Language, attribution, license, file name, template source and download rows
     * appear only when their value is non-empty. Namespace rows appear once per map entry, and the
     * object type and context rows only when their lists are non-null. Returns the same sheet it
     * was given.
     */
    private Sheet createHeader(Sheet sheet, LinkFile linkFile, boolean isTemplate) {
        int rowCnt = 0;
        Row linkRow = sheet.createRow(rowCnt++);
        createCell(linkRow, LinkDataToolConstants.getInstance().getLinkIdentifier(), 0, TITLE);

        if (linkFile.getLang() != null && linkFile.getLang().length() > 0) {
            Row langRow = sheet.createRow(rowCnt++);
            createCell(langRow, LinkDataToolConstants.getInstance().getLangHeader(), 0, TITLE);
            createCell(langRow, linkFile.getLang(), 1, VALUE);
        }

        if (linkFile.getAttributionUrlList() != null && linkFile.getAttributionUrlList().size() > 0) {
            Row attributionUrlRow = sheet.createRow(rowCnt++);
            createCell(attributionUrlRow, LinkDataToolConstants.getInstance().getAttributionUrlHeader(), 0, TITLE);

            StringBuffer buf = new StringBuffer();
            // Empty and null attribution entries are skipped, but the separator depends on
            // position, not on what was already written, so ["", "x"] gives "|x".
            for (int i = 0; i < linkFile.getAttributionUrlList().size(); i++) {
                if (linkFile.getAttributionUrlList().get(i) != null
                        && linkFile.getAttributionUrlList().get(i).length() > 0) {
                    if (i > 0) {
                        buf.append("|");
                    }
                    buf.append(linkFile.getAttributionUrlList().get(i));
                }
            }

            createCell(attributionUrlRow, buf.toString(), 1, VALUE);
        }

        if (linkFile.getAttributionNameList() != null && linkFile.getAttributionNameList().size() > 0) {
            Row attributionNameRow = sheet.createRow(rowCnt++);
            createCell(attributionNameRow, LinkDataToolConstants.getInstance().getAttributionNameHeader(), 0, TITLE);

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < linkFile.getAttributionNameList().size(); i++) {
                if (linkFile.getAttributionNameList().get(i) != null
                        && linkFile.getAttributionNameList().get(i).length() > 0) {
                    if (i > 0) {
                        buf.append("|");
                    }
                    buf.append(linkFile.getAttributionNameList().get(i));
                }
            }

            createCell(attributionNameRow, buf.toString(), 1, VALUE);
        }

        if (linkFile.getLicense() != null && linkFile.getLicense().length() > 0) {
            Row licenseRow = sheet.createRow(rowCnt++);
            createCell(licenseRow, LinkDataToolConstants.getInstance().getLicenseHeader(), 0, TITLE);
            createCell(licenseRow, linkFile.getLicense(), 1, VALUE);
        }

        if (linkFile.getFileName() != null && linkFile.getFileName().length() > 0) {
            Row fileNameRow = sheet.createRow(rowCnt++);
            createCell(fileNameRow, LinkDataToolConstants.getInstance().getFileNameHeader(), 0, TITLE);
            createCell(fileNameRow, linkFile.getFileName(), 1, VALUE);
        }

        if (linkFile.getTemplateGeneratedFrom() != null && linkFile.getTemplateGeneratedFrom().length() > 0) {
            Row templateGeneratedFromRow = sheet.createRow(rowCnt++);
            createCell(templateGeneratedFromRow, LinkDataToolConstants.getInstance().getTemplateGeneratedFromHeader(),
                    0, TITLE);
            createCell(templateGeneratedFromRow, linkFile.getTemplateGeneratedFrom(), 1, VALUE);
        }

        if (linkFile.getDownloadFrom() != null && linkFile.getDownloadFrom().length() > 0) {
            Row downloadFromRow = sheet.createRow(rowCnt++);
            createCell(downloadFromRow, LinkDataToolConstants.getInstance().getDownloadFromHeader(), 0, TITLE);
            createCell(downloadFromRow, linkFile.getDownloadFrom(), 1, VALUE);
        }

        // One row per namespace: header label, prefix in column 1, URL in column 2, in the order
        // the map's key set iterates.
        if (linkFile.getNsMap() != null && linkFile.getNsMap().size() > 0) {
            Iterator<String> nsIt = linkFile.getNsMap().keySet().iterator();
            while (nsIt.hasNext()) {
                Row namespaceRow = sheet.createRow(rowCnt++);

                String ns = nsIt.next();
                String nsUrl = linkFile.getNsMap().get(ns);

                createCell(namespaceRow, LinkDataToolConstants.getInstance().getNamespaceHeader(), 0, TITLE);
                createCell(namespaceRow, ns, 1, VALUE);
                createCell(namespaceRow, nsUrl, 2, VALUE);
            }
        }

        Row propertyRow = sheet.createRow(rowCnt++);
        createCell(propertyRow, LinkDataToolConstants.getInstance().getPropertyHeader(), 0, TITLE);

        if (linkFile.getPropertyList() != null && linkFile.getPropertyList().size() > 0) {
            for (int i = 0; i < linkFile.getPropertyList().size(); i++) {
                // Every property column gets the same 20-character width as the subject column.
                sheet.setColumnWidth(i + 1, 20 * 256);
                if (linkFile.getPropertyList().get(i) != null) {
                    // Full builds prefer the label; templates skip it so the header carries a
                    // qname or URI. A null property, or one with no non-empty name, leaves its
                    // column header empty.
                    if (!isTemplate && linkFile.getPropertyList().get(i).getLabel() != null
                            && linkFile.getPropertyList().get(i).getLabel().length() > 0) {
                        createCell(propertyRow, linkFile.getPropertyList().get(i).getLabel(), i + 1, OBJECT_VALUE);
                    } else if (linkFile.getPropertyList().get(i).getQname() != null
                            && linkFile.getPropertyList().get(i).getQname().length() > 0) {
                        createCell(propertyRow, linkFile.getPropertyList().get(i).getQname(), i + 1, OBJECT_VALUE);
                    } else if (linkFile.getPropertyList().get(i).getUri() != null
                            && linkFile.getPropertyList().get(i).getUri().length() > 0) {
                        createCell(propertyRow, linkFile.getPropertyList().get(i).getUri(), i + 1, OBJECT_VALUE);
                    }
                }
            }
        }

        if (linkFile.getObjectTypeList() != null) {
            Row objectTypeRow = sheet.createRow(rowCnt++);
            createCell(objectTypeRow, LinkDataToolConstants.getInstance().getObjectTypeHeader(), 0, TITLE);
            for (int i = 0; i < linkFile.getObjectTypeList().size(); i++) {
                StringBuffer buf = new StringBuffer();
                // A cell is written for every object type entry, but it gets text only when a
                // property exists at that index; the property list is assumed non-null here.
                if (linkFile.getPropertyList().size() > i && linkFile.getPropertyList().get(i) != null) {
                    buf.append(linkFile.getObjectTypeList().get(i) == null ? ""
                            : linkFile.getObjectTypeList().get(i).getURI().substring(
                                    linkFile.getObjectTypeList().get(i).getURI().indexOf("#") + 1));
                    if (linkFile.getLangList() != null && linkFile.getLangList().size() > i
                            && linkFile.getLangList().get(i) != null && linkFile.getLangList().get(i).length() > 0) {
                        buf.append(":" + linkFile.getLangList().get(i));
                    }
                }
                createCell(objectTypeRow, buf.toString(), i + 1, OBJECT_VALUE);
            }
        }

        if (linkFile.getContextList() != null) {
            Row contextRow = sheet.createRow(rowCnt++);
            createCell(contextRow, LinkDataToolConstants.getInstance().getNanopubHeader(), 0, TITLE);
            for (int i = 0; i < linkFile.getContextList().size(); i++) {
                StringBuffer buf = new StringBuffer();
                if (linkFile.getPropertyList().size() > i && linkFile.getPropertyList().get(i) != null) {
                    // The context text is prefixed with a tab; a null context leaves just the tab.
                    buf.append("\t" + (linkFile.getContextList().get(i) == null ? ""
                            : linkFile.getContextList().get(i)));
                }
                createCell(contextRow, buf.toString(), i + 1, OBJECT_VALUE);
            }
        }

        return sheet;
    }

    /**
     * The cast to HSSFWorkbook is needed for the custom palette, so this only works for the HSSF
     * workbooks the build methods create.
     */
    private Map<String, CellStyle> createStyles(Workbook wb) {
        Map<String, CellStyle> styles = new HashMap<String, CellStyle>();

        HSSFPalette palette = ((HSSFWorkbook) wb).getCustomPalette();
        // Redefines the RGB of palette slots for this workbook only, so a slot's IndexedColors
        // name no longer matches its shade; the YELLOW slot becomes 235, 241, 222.
        palette.setColorAtIndex(IndexedColors.YELLOW.getIndex(), (byte) 235, (byte) 241, (byte) 222);
        palette.setColorAtIndex(IndexedColors.PINK.getIndex(), (byte) 242, (byte) 221, (byte) 220);
        palette.setColorAtIndex(IndexedColors.LIGHT_BLUE.getIndex(), (byte) 219, (byte) 229, (byte) 241);
        palette.setColorAtIndex(IndexedColors.GREY_25_PERCENT.getIndex(), (byte) 216, (byte) 216, (byte) 216);

        palette.setColorAtIndex(IndexedColors.BROWN.getIndex(), (byte) 192, (byte) 80, (byte) 77);
        palette.setColorAtIndex(IndexedColors.BLUE.getIndex(), (byte) 79, (byte) 129, (byte) 189);

        CellStyle style;

        // Only the TITLE style gets the bold font; the others use the workbook's default font.
        Font boldFont = wb.createFont();
        boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style = createBorderedStyle(wb);
        style.setFont(boldFont);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put(TITLE, style);

        style = createBorderedStyle(wb);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put(VALUE, style);

        style = createBorderedStyle(wb);
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put(OBJECT_VALUE, style);

        style = createBorderedStyle(wb);
        style.setFillForegroundColor(IndexedColors.PINK.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put(SUBJECT_BG, style);

        style = createBorderedStyle(wb);
        style.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put(OBJECT_BG, style);

        style = createBorderedStyle(wb);
        styles.put(DEFAULT, style);

        return styles;
    }

    /**
     * Each call adds a new style to the workbook, with dotted black borders on all four sides, so
     * the styles built from it can be changed without affecting one another.
     */
    private CellStyle createBorderedStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.setBorderRight(CellStyle.BORDER_DOTTED);
        style.setRightBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderBottom(CellStyle.BORDER_DOTTED);
        style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderLeft(CellStyle.BORDER_DOTTED);
        style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderTop(CellStyle.BORDER_DOTTED);
        style.setTopBorderColor(IndexedColors.BLACK.getIndex());

        return style;
    }

    /**
     * Returns without writing when the row or value is null, which is how optional fields with no
     * value leave their cell empty.
     */
    private void createCell(Row row, String value, int index, String cellType) {
        if (row == null || value == null) {
            return;
        }

        // Sets the cell's style from styleMap before its value, so styleMap must be filled first.
        Cell cell = row.createCell(index);
        cell.setCellStyle(styleMap.get(cellType));
        cell.setCellValue(value);
    }
}

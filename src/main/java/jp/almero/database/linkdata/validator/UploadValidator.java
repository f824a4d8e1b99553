/*
 * Validates an uploaded link file and, once it is valid, either writes the derived work files or
 * reads it into a LinkFile. validateUploadFile chooses the spreadsheet path or the text path by
 * extension and hands the parsed input to a LinkFileValidator. createFiles and read reuse that
 * validator, validating first only when it is missing or not yet validated. Both instance fields
 * carry state between calls, so one instance serves one upload.
 */
package jp.almero.database.linkdata.validator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.almero.database.linkdata.validator.logic.LinkFileValidator;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.util.InvalidFormulaException;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class UploadValidator {
	private static final Logger LOGGER = Logger.getLogger(UploadValidator.class);

    /**
     * Replaced on each validateUploadFile call that gets far enough to construct it. It keeps its
     * previous value, or stays null, when WorkbookFactory.create fails first, so createFiles and
     * read check it for null.
     */
    private LinkFileValidator linkFileValidator;
    /**
     * Accumulates across calls: each validateUploadFile adds to this same report. Validating twice
     * on one instance therefore repeats entries, and isValid reflects everything added so far.
     */
    private ValidityReport validityReport = new ValidityReport();

    /**
     * アップロードファイル検証メソッド(Excelまたはテキスト)
     * @param fileName ファイル名
     * @param inputStream ファイルのインプットストリーム
     * @param validateFileName ファイル名も検証するかどうか
     * @return ValidityReport エラー・警告リスト
     */
    public ValidityReport validateUploadFile(String fileName, InputStream inputStream, boolean validateFileName) {
    	LOGGER.debug("validateUploadFile start");

        InputStreamReader isr = null;
        BufferedReader br = null;

        // The extension check is case-sensitive: report.xlsx takes the workbook path, while
        // report.XLS is read as UTF-8 text.
        if(fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
            try {
                // WorkbookFactory detects the format from the stream content. This branch never
                // closes the stream, which is left to the caller.
                Workbook wb = WorkbookFactory.create(inputStream);

                linkFileValidator = new LinkFileValidator(fileName);
                linkFileValidator.setWb(wb);

                validityReport.addReports(linkFileValidator.validate(validateFileName));

            } catch (IOException e) {
                validityReport.addReport(new ValidityReport.Report(fileName, -1, -1, true, ValidityReport.Report.CODE_COMMON_INPUT_UNAVAILABLE, e.getMessage()));
                LOGGER.error(e.getMessage(), e);

            } catch (InvalidFormatException e) {
                validityReport.addReport(new ValidityReport.Report(fileName, -1, -1, true, ValidityReport.Report.CODE_COMMON_INVALID_EXCELFILE, e.getMessage()));
                LOGGER.error(e.getMessage(), e);

            } catch (InvalidFormulaException e) {
                // Only a bad formula carries a location, taken from the exception's row and
                // column; every other failure in this branch reports -1, -1.
                validityReport.addReport(new ValidityReport.Report(fileName, e.getRowIndex(), e.getColIndex(), true, ValidityReport.Report.CODE_COMMON_ERROR_FORMULA_CELL, e.getMessage()));
                LOGGER.error(e.getMessage(), e);

            } catch (OldExcelFormatException e) {
                // An old workbook format is reported but not logged.
                validityReport.addReport(new ValidityReport.Report(fileName, -1, -1, true, ValidityReport.Report.CODE_COMMON_OLD_EXCELFILE, e.getMessage()));

            } catch (Exception e){
            	e.printStackTrace();
                validityReport.addReport(new ValidityReport.Report(fileName, -1, -1, true, ValidityReport.Report.CODE_COMMON_INPUT_UNAVAILABLE, e.getMessage()));

            }

        } else {
            try {
                // Non-spreadsheet input is decoded as UTF-8. Closing the readers in finally also
                // closes the caller's stream.
                isr = new InputStreamReader(inputStream ,"UTF-8");
                br = new BufferedReader(isr);

                linkFileValidator = new LinkFileValidator(fileName);
                linkFileValidator.setBr(br);

                validityReport.addReports(linkFileValidator.validate(validateFileName));

            } catch (Exception e) {
                validityReport.addReport(new ValidityReport.Report(fileName, -1, -1, true, ValidityReport.Report.CODE_COMMON_INPUT_UNAVAILABLE, e.getMessage()));

            } finally {
                if(br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {}
                }
                if(isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {}
                }
            }
        }

        // The returned object is the shared field, so later calls on this instance keep adding to
        // the report the caller holds.
        return validityReport;
    }

    /**
     * 検証済みのアップロードファイルから各ファイルを書き出すメソッド(未検証なら先に検証する)
     * @param uploadFileInfo アップロードファイル情報
     * @param validateFileName ファイル名も検証するかどうか
     * @return 書き出し結果のValidityReport(検証エラー時は検証結果)
     */
    public ValidityReport createFiles(UploadFileInformation uploadFileInfo, boolean validateFileName) {
    	LOGGER.debug("createFiles start");

    	// Validation runs here only when no validator exists or it has not validated yet. In that
    	// case the stream in uploadFileInfo must still be unread.
    	if(linkFileValidator == null || !linkFileValidator.isValidated()) {
    		validateUploadFile(uploadFileInfo.getFileName(), uploadFileInfo.getUploadFileInputStream(), validateFileName);
    	}

        if(validityReport.isValid()) {
        	// On a valid report, the writer's own report is returned instead of the accumulated
        	// one, so the caller merges the two itself.
        	return linkFileValidator.writeFiles(uploadFileInfo, validateFileName);
        }

        return validityReport;
    }

    /**
     * Returns the parsed LinkFile, or null when the accumulated report is invalid. Like
     * createFiles, it validates first only when needed.
     */
    public LinkFile read(String fileName, InputStream inputStream, boolean validateFileName) {

    	if(linkFileValidator == null || !linkFileValidator.isValidated()) {
    		validateUploadFile(fileName, inputStream, validateFileName);
    	}

        if(!validityReport.isValid()) {
        	return null;
        }

        return linkFileValidator.read();

    }

}

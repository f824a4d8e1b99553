package jp.almero.database.linkdata.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.almero.database.linkdata.validator.UploadValidator;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs one spreadsheet through validation and file creation under work id 450, printing every
 * report to standard output.
 */
public class ExcelFileUploadTesting {

    public void exec(String fileName) {
        long longWorkId = 450;
        String workId = "rdf1s450i";

        // The context is built before any FileAccessor call and is never kept or closed. Each exec
        // call builds a new one.
        new ClassPathXmlApplicationContext("applicationContext.xml");

        InputStream mountainLinkInputStream = null;

        WorkFile mountainUserWorkFile = null;
        WorkFile mountainMetaWorkFile = null;
        WorkFile mountainTemplateWorkFile = null;
        WorkFile mountainGraphWorkFile = null;

        try{
            // The name is given without extension, so "aomori_apple_quiz" is read from
            // C:\temp\aomori_apple_quiz.xls.
            mountainLinkInputStream = new FileInputStream("C:\\temp\\" + fileName + ".xls");

            // The targets share the base name with a type suffix, for example
            // aomori_apple_quiz.txt and aomori_apple_quiz_meta.txt.
            mountainUserWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + ".txt", FileType.USER);
            mountainMetaWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_meta.txt", FileType.META);
            mountainTemplateWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_template.txt", FileType.TEMPLATE);
            mountainGraphWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_graph.txt", FileType.GRAPH);

            UploadValidator mountainLinkValidator = new UploadValidator();
            ValidityReport mountainLinkValidityReport = mountainLinkValidator.validateUploadFile(fileName + ".xls", mountainLinkInputStream, true);
            System.out.println("tableName: " + mountainLinkValidityReport.getFileName());

            if(mountainLinkValidityReport.isValid()) {
                // The targets are opened only for a valid file, and createFiles closes them. The
                // stream was read by validateUploadFile above; createFiles reads it again only if
                // that validator has not validated yet.
                UploadFileInformation mountainLinkUploadFileInfo = new UploadFileInformation(fileName + ".xls","after-name","http://test.org", mountainLinkInputStream,
                        				mountainUserWorkFile.create(), mountainMetaWorkFile.create(),mountainTemplateWorkFile.create(), mountainGraphWorkFile.create(),workId);
                // Write reports are appended to the validation report, so the loop below prints
                // both.
                mountainLinkValidityReport.addReports(mountainLinkValidator.createFiles(mountainLinkUploadFileInfo, true));
                System.out.println("validSubjectNum: " + mountainLinkValidityReport.getValidSubjectNum() +
                        ", validLinkNum: " + mountainLinkValidityReport.getValidLinkNum());
                System.out.println("license: " + mountainLinkValidityReport.getLicense());
            }

            if(mountainLinkValidityReport.getReportList() != null) {
                for(int i = 0; i < mountainLinkValidityReport.getReportList().size(); i++) {
                    ValidityReport.Report report = mountainLinkValidityReport.getReportList().get(i);
                    if(report.isError())
                        System.out.print("<ERROR> ");
                    else
                        System.out.print("<WARNING> ");

                    // Line and column are -1 for problems that concern the whole file.
                    System.out.println(report.getFileName() + " " + report.getLineNumber() + " - " + report.getColumnNumber() + ": " + report.getCode() + " ... " + report.getDescription());

                }
            }

        } catch(FileNotFoundException e) {
            e.printStackTrace();

        } catch(IOException e) {
            e.printStackTrace();

        } finally {
            // The stream is closed here because the Excel branch of validateUploadFile leaves it
            // open.
            if(mountainLinkInputStream != null) {
                try {
                    mountainLinkInputStream.close();

                } catch(IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    public static void main(String[] args) {
        ExcelFileUploadTesting test = new ExcelFileUploadTesting();

        String[] fileNames = {"aomori_apple_quiz","Kawasaki_Machi_Photo"};
        for(String fileName: fileNames) {
            test.exec(fileName);
        }

        System.out.println("FINISHED");
        System.exit(0);
    }
}

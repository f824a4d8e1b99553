/*
 * Runs a console check of the upload path for each listed spreadsheet. It opens the workbook from
 * a fixed local directory and validates it with an UploadValidator. Only when the report is valid
 * does the same validator write the user, meta, template and graph work files for workspace 450.
 * Every error and warning collected in the report is then printed, and main drives exec once per
 * name before exiting the JVM.
 */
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

public class ExcelFileUploadTesting {

    /**
     * Takes a base name without extension: the spreadsheet read is fileName + ".xls", and each
     * work file gets the same base with its own suffix, so "x" gives x.txt, x_meta.txt,
     * x_template.txt and x_graph.txt.
     */
    public void exec(String fileName) {
        // The numeric id used for the file lookups and the string work id handed to
        // UploadFileInformation are separate literals; changing one does not change the other.
        long longWorkId = 450;
        String workId = "rdf1s450i";

        // A new Spring context is built from applicationContext.xml on every call and its
        // reference is not kept; it is created before any FileAccessor call below.
        new ClassPathXmlApplicationContext("applicationContext.xml");

        InputStream linkInputStream = null;

        WorkFile userWorkFile = null;
        WorkFile metaWorkFile = null;
        WorkFile templateWorkFile = null;
        WorkFile graphWorkFile = null;

        try{
            linkInputStream = new FileInputStream("C:\\temp\\" + fileName + ".xls");

            // These lookups run before validation, so they happen even when the file later proves
            // invalid.
            userWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + ".txt", FileType.USER);
            metaWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_meta.txt", FileType.META);
            templateWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_template.txt", FileType.TEMPLATE);
            graphWorkFile = FileAccessor.getWorkFile(longWorkId, fileName + "_graph.txt", FileType.GRAPH);

            UploadValidator linkValidator = new UploadValidator();
            // Passing true makes the validator check the file name as well; because the name ends
            // in .xls, validation takes the workbook branch, which leaves the stream open for the
            // finally block below.
            ValidityReport linkValidityReport = linkValidator.validateUploadFile(fileName + ".xls", linkInputStream, true);
            System.out.println("tableName: " + linkValidityReport.getFileName());

            if(linkValidityReport.isValid()) {
                // The targets are opened only for a valid file, and createFiles closes them. The
                // stream was read by validateUploadFile above; createFiles reads it again only if
                // that validator has not validated yet.
                UploadFileInformation linkUploadFileInfo = new UploadFileInformation(fileName + ".xls","after-name","http://test.org", linkInputStream,
                        				userWorkFile.create(), metaWorkFile.create(),templateWorkFile.create(), graphWorkFile.create(),workId);
                // The same validator instance must be reused because it holds the parsed file and
                // its validated state; a fresh UploadValidator would validate again from the
                // already consumed stream. The write results are merged into the report printed
                // below.
                linkValidityReport.addReports(linkValidator.createFiles(linkUploadFileInfo, true));
                System.out.println("validSubjectNum: " + linkValidityReport.getValidSubjectNum() +
                        ", validLinkNum: " + linkValidityReport.getValidLinkNum());
                System.out.println("license: " + linkValidityReport.getLicense());
            }

            // Reports are printed in list order, errors and warnings mixed; a null list prints
            // nothing.
            if(linkValidityReport.getReportList() != null) {
                for(int i = 0; i < linkValidityReport.getReportList().size(); i++) {
                    ValidityReport.Report report = linkValidityReport.getReportList().get(i);
                    if(report.isError())
                        System.out.print("<ERROR> ");
                    else
                        System.out.print("<WARNING> ");

                    // Whole-file problems carry -1 as line and column, so they print as "-1 - -1".
                    System.out.println(report.getFileName() + " " + report.getLineNumber() + " - " + report.getColumnNumber() + ": " + report.getCode() + " ... " + report.getDescription());

                }
            }

        } catch(FileNotFoundException e) {
            // A missing input file or an I/O failure only prints a stack trace; the method returns
            // normally, so main goes on with the next name.
            e.printStackTrace();

        } catch(IOException e) {
            e.printStackTrace();

        } finally {
            // The stream is closed here whatever happened above, because the workbook branch of
            // the validator does not close the stream it is given.
            if(linkInputStream != null) {
                try {
                    linkInputStream.close();

                } catch(IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    public static void main(String[] args) {
        ExcelFileUploadTesting test = new ExcelFileUploadTesting();

        // Each name is processed in full, including its own Spring context, before the next
        // begins.
        String[] fileNames = {"aomori_apple_quiz","Kawasaki_Machi_Photo"};
        for(String fileName: fileNames) {
            test.exec(fileName);
        }

        System.out.println("FINISHED");
        // The JVM is ended explicitly once both names are done.
        System.exit(0);
    }
}

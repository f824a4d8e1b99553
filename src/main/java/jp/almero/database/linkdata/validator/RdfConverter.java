/*
 * Converts validated user text files into their output work files. convertValidatedFile walks a
 * list of ConvertFileInformation, reads each validated work file as UTF-8 through a
 * BufferedReader, and lets a LinkFileConverter produce the outputs. Every per-file report is
 * merged into one ValidityReport. main builds that list for every user text file in a workspace
 * named on the command line, runs the conversion, and logs each resulting report at debug level
 * before exiting the JVM.
 */
package jp.almero.database.linkdata.validator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.almero.database.linkdata.validator.logic.LinkFileConverter;
import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;

import org.apache.log4j.Logger;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.file.Workspace;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RdfConverter {
    private static final Logger LOGGER = Logger.getLogger(RdfConverter.class);

    /**
     * Files are handled one at a time and independently: a failure on one adds an error report and
     * the loop moves on to the next. A null list yields an empty report, and the report is new for
     * each call, so nothing carries over between calls.
     */
    public ValidityReport convertValidatedFile(List<ConvertFileInformation> convFileList) {
        ValidityReport validityReport = new ValidityReport();

        if (convFileList != null){
	        for(int i = 0; i < convFileList.size(); i++) {
	            InputStreamReader isr = null;
	            BufferedReader br = null;

	            try {
	                // Decoding is fixed to UTF-8 rather than the platform default.
	                isr = new InputStreamReader(convFileList.get(i).getValidatedWorkFile().open(),"UTF-8");
	                br = new BufferedReader(isr);
	                // The converter gets both the file information, which carries the output work
	                // files, and the open reader; it must finish before the reader is closed in
	                // finally.
	                LinkFileConverter linkFileConverter = new LinkFileConverter(convFileList.get(i), br);
	                linkFileConverter.convertLinkFile();
	                validityReport.addReports(linkFileConverter.getValidityReport());

	            }catch(Exception e) {
	                e.printStackTrace();

	                // Any failure in opening, decoding or converting becomes one error with code
	                // CODE_COMMON_INPUT_UNAVAILABLE, line and column -1 and an empty description.
	                // Reports the converter produced for this file are lost, because addReports
	                // above is skipped.
	                validityReport.addReport(new ValidityReport.Report(convFileList.get(i).getFileName(),-1,-1,true, ValidityReport.Report.CODE_COMMON_INPUT_UNAVAILABLE, ""));
	            }finally {
	                // Close errors are swallowed so that cleanup for one file cannot stop the
	                // loop. With the standard readers, closing br also closes isr and the
	                // underlying stream.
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
        }

        return validityReport;
    }


    /**
     * Expects the numeric workspace id as the first argument. With no arguments it returns before
     * building a context; a non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    public static void main(String[] args) {
        if(args == null || args.length == 0)
            return;

        // A context that fails to load is only printed, and execution still goes on to the
        // FileAccessor calls.
        try {
            new ClassPathXmlApplicationContext("applicationContext.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }

        long id = Long.parseLong(args[0]);
        LOGGER.debug("id: " + id);
        Workspace workspace = FileAccessor.getWorkspace(id);
        // Only files listed under FileType.USER are considered.
        List<WorkFile> userFileList = workspace.listFiles(FileType.USER);
        if(userFileList != null) {
            LOGGER.debug("userFileList size: " + userFileList.size());

	        List<ConvertFileInformation> convFileList = new ArrayList<ConvertFileInformation>();
	        for(int i = 0; i < userFileList.size(); i++){
	        	// Names must end in txt, so a.txt is converted and a.xls is skipped.
	        	if(userFileList.get(i).getFileName().endsWith("txt")){
	        		LOGGER.debug(userFileList.get(i).getFileName());
	        		WorkFile userWorkFile = userFileList.get(i);
	        		// Each of the eleven outputs is looked up by the user file's own id and name,
	        		// differing only in type and version, so output names follow the user file's
	        		// name.
	        		WorkFile turtleWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.TURTLE,FileVersion.ONE);
	        		WorkFile turtleV2WorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.TURTLE,FileVersion.TWO);
	                WorkFile rdfXmlWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.XML,FileVersion.ONE);
	                WorkFile rdfXmlV2WorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.XML,FileVersion.TWO);
	                WorkFile rdfJsonWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.JSON,FileVersion.ONE);
	                WorkFile rdfJsonV2WorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.JSON,FileVersion.TWO);
	                WorkFile htmlWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.HTML,FileVersion.ONE);
	                WorkFile kmlWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.KML,FileVersion.ONE);
	                WorkFile kmlV2WorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.KML,FileVersion.TWO);
	                WorkFile userExcelWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.USER_EXCEL,FileVersion.ONE);
	                WorkFile templateExcelWorkFile = FileAccessor.getWorkFile(userWorkFile.getId(), userWorkFile.getFileName(), FileType.TEMPLATE_EXCEL,FileVersion.ONE);
	                // The work id string is taken from the user file, not from the command line.
	                ConvertFileInformation convFile = new ConvertFileInformation(userWorkFile.getFileName(), userWorkFile, turtleWorkFile, turtleV2WorkFile,
	                		rdfXmlWorkFile, rdfXmlV2WorkFile,
	                		rdfJsonWorkFile, rdfJsonV2WorkFile, htmlWorkFile, kmlWorkFile, kmlV2WorkFile,
	                		userExcelWorkFile, templateExcelWorkFile,
	                		userWorkFile.getWorkId());
	                convFileList.add(convFile);
	        	}
	        }

            // An empty list skips both conversion and logging.
            if(convFileList != null && convFileList.size() > 0) {
                RdfConverter rdfConverter = new RdfConverter();
                ValidityReport validityReport = rdfConverter.convertValidatedFile(convFileList);
                // All results go through the logger at debug level, so they appear only when debug
                // logging is enabled for this class.
                LOGGER.debug("validLinkNum: " + validityReport.getValidLinkNum());
                if(validityReport.getReportList() != null) {
                    for(int i = 0; i < validityReport.getReportList().size(); i++) {
                        ValidityReport.Report report = validityReport.getReportList().get(i);
                        if(report.isError())
                            LOGGER.debug("<ERROR> ");
                        else
                            LOGGER.debug("<WARNING> ");

                        LOGGER.debug(report.getFileName() + " " + report.getLineNumber() + " - " + report.getColumnNumber() + ": " + report.getCode() + " ... " + report.getDescription());

                    }
                }
            }
        }

        // The exit code is 0 whatever the reports contain.
        System.exit(0);
    }
}

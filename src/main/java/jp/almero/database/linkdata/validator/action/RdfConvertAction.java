/*
 * Handles a queued message whose payload is a list of uploaded work files. For each file it looks
 * up the sibling work files for every output format and version, and bundles them into
 * ConvertFileInformation records. The whole batch goes to RdfConverter in one call. The returned
 * ValidityReport's errors and warnings are written to the debug log, and a bare CRAWLER event is
 * queued through MqSendAccessor only when that report is valid. Any Exception is caught and
 * printed, so call returns normally and logs completion. The main method starts the Spring context
 * from applicationContext.xml before invoking call with null.
 */
package jp.almero.database.linkdata.validator.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.almero.database.linkdata.validator.RdfConverter;
import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;

import org.apache.log4j.Logger;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.accessor.mq.Action;
import org.elteren.service.accessor.mq.MqSendAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.mq.EventType;
import org.elteren.service.entity.mq.Message;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.elteren.service.exception.LinkJmsException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Implements the message-queue Action callback; it has no instance fields, so each call works only
 * from its message.
 */
public class RdfConvertAction implements Action {
	private static final Logger LOGGER = Logger.getLogger( RdfConvertAction.class );
	
	/**
	 * 受け取ったWorkFileの変換処理を走らせる。
	 */
	@Override
	public void call(Message msg) {
		// The outer try turns any Exception into a printed stack trace, including a
		// ClassCastException from a payload entry that is not a WorkFile, so the finishing log
		// line still runs.
		try{
			// Stays false on a null message, an empty payload or an invalid report; in each of
			// these cases no crawler event is sent.
			boolean isSuccess = false;
			if( msg != null ){
				List<Serializable> msgList = msg.getMessages();
				if( msgList != null && msgList.size() > 0 ){
					List<ConvertFileInformation> convFileList = new ArrayList<ConvertFileInformation>();
					for( int i=0; i<msgList.size(); i++ ){
						// Each payload entry must be a WorkFile; otherwise the cast throws and the
						// whole batch is abandoned through the outer catch.
						WorkFile inputWorkFile = (WorkFile)msgList.get(i);

						LOGGER.debug( "convert... " + inputWorkFile.getId() + ", " + inputWorkFile.getFileName() );
						// Targets are resolved from the input's id and file name plus a type and
						// version. Turtle, XML, JSON and KML get both ONE and TWO variants, while
						// HTML and the two Excel types get only version ONE.
						WorkFile turtleWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.TURTLE, FileVersion.ONE );
						WorkFile turtleV2WorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.TURTLE, FileVersion.TWO );
						WorkFile rdfXmlWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.XML, FileVersion.ONE );
						WorkFile rdfXmlV2WorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.XML, FileVersion.TWO );
						WorkFile rdfJsonWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.JSON, FileVersion.ONE );
						WorkFile rdfJsonV2WorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.JSON, FileVersion.TWO );
						WorkFile htmlWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.HTML, FileVersion.ONE );
						WorkFile kmlWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.KML, FileVersion.ONE );
						WorkFile kmlV2WorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.KML, FileVersion.TWO );
						WorkFile userExcelWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.USER_EXCEL, FileVersion.ONE );
						WorkFile templateExcelWorkFile = FileAccessor.getWorkFile( inputWorkFile.getId(), inputWorkFile.getFileName(), FileType.TEMPLATE_EXCEL, FileVersion.ONE );

						// The file name is passed both on its own and inside the input WorkFile,
						// and the input's work id comes last.
						ConvertFileInformation convFile = new ConvertFileInformation(
								inputWorkFile.getFileName(), inputWorkFile, turtleWorkFile, turtleV2WorkFile, rdfXmlWorkFile, rdfXmlV2WorkFile,
								rdfJsonWorkFile, rdfJsonV2WorkFile, htmlWorkFile, kmlWorkFile, kmlV2WorkFile, userExcelWorkFile,
								templateExcelWorkFile, inputWorkFile.getWorkId() );
						convFileList.add(convFile);
					}

					if( convFileList != null && convFileList.size() > 0 ){
						RdfConverter rdfConverter = new RdfConverter();
						// The whole list is converted in one call, and the single ValidityReport
						// it returns alone decides whether the batch counts as a success.
						ValidityReport validityReport = rdfConverter.convertValidatedFile( convFileList );

						LOGGER.debug( "validSubjectNum: " + validityReport.getValidSubjectNum() + ", validLinkNum: " + validityReport.getValidLinkNum() );
						if( validityReport.getReportList() != null ){
							for( int i=0; i<validityReport.getReportList().size(); i++ ){
								ValidityReport.Report report = validityReport.getReportList().get(i);
								// Reports are split only by isError; every other report is logged
								// as a warning, and both kinds go to the debug level.
								if( report.isError() ){
									LOGGER.debug("<ERROR> " + report.getFileName() + " " + report.getLineNumber() + " - " + report.getColumnNumber() + ": " + report.getCode() + " ... " + report.getDescription() );
								}
								else{
									LOGGER.debug("<WARNING> " + report.getFileName() + " " + report.getLineNumber() + " - " + report.getColumnNumber() + ": " + report.getCode() + " ... " + report.getDescription() );
								}
							}
						}
						if( validityReport.isValid() ){
							isSuccess = true;
						}
					}
				}
			}
			if( isSuccess ){
				//文法的に正しいファイルを変換したら、Crawlerの呼び出しキューに入れる。
				try {
					// The crawler message carries only the event type, with null in the other two
					// constructor arguments.
					MqSendAccessor.send( new Message( null, EventType.CRAWLER, null ) );

					LOGGER.info( "Send MQ-Crawler" );
				} catch (LinkJmsException e) {
					e.printStackTrace();
				}
			}
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		LOGGER.info( "call finished." );
	}
	
	/**
	 * Starts the Spring context before calling; a null message skips all conversion, so this run
	 * only logs completion and sends nothing.
	 */
	public static void main(String[] args) {
		new ClassPathXmlApplicationContext( "applicationContext.xml" );
		RdfConvertAction action = new RdfConvertAction();
		action.call( null );
	}
}

/*
 * Regenerates stored output files for existing uploads in a batch, with eleven boolean flags that
 * must be set before any reconvert call choosing the outputs. Control flows from reconvertAll over
 * the user list, to reconvertByUser over each user's works, to reconvertByWork over each work's
 * USER-type records, and to reconvertByFile for each matching .txt upload. A single set of formal
 * work ids is threaded through the users, so a work reached through several users is reconverted
 * only once. reconvertByFile makes two independent passes over the same file. The first validates
 * it and rewrites the user, template, meta and graph files; the second converts it to HTML,
 * Turtle, RDF/XML, JSON, KML and the Excel formats.
 */
package jp.almero.database.linkdata.validator.batch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.almero.database.linkdata.validator.logic.LinkFileConverter;
import jp.almero.database.linkdata.validator.logic.LinkFileValidator;
import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.util.InvalidFormulaException;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;

import org.apache.log4j.Logger;
import org.elteren.service.accessor.db.UserAccessor;
import org.elteren.service.accessor.db.WorkAccessor;
import org.elteren.service.accessor.db.WorkFileAccessor;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.db.User;
import org.elteren.service.entity.db.Work;
import org.elteren.service.entity.db.WorkFile;
import org.elteren.service.entity.param.Index;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.elteren.service.entity.type.SortOrder;
import org.elteren.service.util.Utils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Reconverter {
	private static final Logger LOGGER = Logger.getLogger( Reconverter.class );
	/**
	 * Each flag selects one output and all start false; with no flag set, reconvertByFile only
	 * logs and checks the size, because both passes are skipped.
	 */
	boolean createUser;
	boolean createTemplate;
	boolean createMeta;
	boolean createGraph;
	boolean createHtml;
	boolean createTurtle;
	boolean createXml;
	boolean createJson;
	boolean createKml;
	boolean createUserExcel;
	boolean createTemplateExcel;

	public Reconverter(){}

	/**
	 * Loads users in ascending order with an Index of 1000 and passes one treated-work set through
	 * every user, so a work handled under an earlier user is skipped later; a null list does
	 * nothing.
	 */
	public void reconvertAll(){
		UserAccessor userAccessor = new UserAccessor();
		List<User> userList = userAccessor.getUserList( null, SortOrder.ASCENDING, new Index( 1000 ) );
		if( userList != null ){
			Set<String> treatedWorkSet = new HashSet<String>();
			for( int i=0; i<userList.size(); i++ ){
				// reconvertByUser returns the same set instance it was given, so the reassignment
				// keeps the same accumulated ids.
				treatedWorkSet = reconvertByUser( userList.get(i), treatedWorkSet );
			}
		}
	}

	/**
	 * Fetches the user's works and reconverts each one whose formal id is not yet in the set, then
	 * returns the mutated set. user must not be null because its id is read first.
	 */
	public Set<String> reconvertByUser( User user, Set<String> treatedWorkSet ){
		LOGGER.debug("USER " + user.getId() + ": " + user.getAccount() );
		WorkAccessor workAccessor = new WorkAccessor();
		List<Work> userWorkList = workAccessor.getWorkListByUserId(new Long( user.getId() ), null );
		if( userWorkList != null ){
			for( int j=0; j<userWorkList.size(); j++ ){
				Work work = userWorkList.get(j);
				// The check and the add below both use the Utils.getWorkId form, so raw ids never
				// enter the set.
				if( !treatedWorkSet.contains( Utils.getWorkId( work.getId() ) ) ){
					reconvertByWork( work );
				}
				// Added after reconvertByWork returns, whether or not the work was new, so a work
				// is not processed again for another user even if some of its files failed.
				treatedWorkSet.add( Utils.getWorkId( work.getId() ) );
			}
		}
		return treatedWorkSet;
	}
	
	/**
	 * Walks the work's file records, bounded by Index.DEFAULT_MAXIMUM. For each USER-type record
	 * it strips the resource's last extension and looks up the matching .txt upload under the
	 * formal work id; for example, resource a.b.xls gives base a.b and file a.b.txt. Missing files
	 * are only logged, and an exception from one file is printed so the loop continues with the
	 * next.
	 */
	public void reconvertByWork( Work work ){
		LOGGER.debug("\tWORK " + work.getId() );
		String formalWorkId = Utils.getWorkId( work.getId() );
		WorkFileAccessor workFileAccessor = new WorkFileAccessor();
		List<WorkFile> workFileList = workFileAccessor.findByWorkId( work.getId(), Index.DEFAULT_MAXIMUM );
		if( workFileList != null ){
			for( int i=0; i<workFileList.size(); i++ ){
				// Resources without a dot are skipped, since lastIndexOf would return -1 and the
				// substring below would throw.
				if( workFileList.get(i).getFileType().equals( FileType.USER.name() ) && workFileList.get(i).getResource().indexOf(".") >= 0 ){
					String fileName = workFileList.get(i).getResource().substring( 0, workFileList.get(i).getResource().lastIndexOf(".") );
					org.elteren.service.entity.file.WorkFile userFile = FileAccessor.getWorkFile( formalWorkId, fileName + ".txt", FileType.USER );
					if( userFile.exists() ){
						try {
							reconvertByFile( work, userFile );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						LOGGER.debug("\t\t" + fileName + ": notFound" );
					}
				}
			}
		}
	}
	
	/**
	 * Rejects oversized files, then runs the validator pass and the converter pass, each gated by
	 * its own group of flags. Each pass opens the file afresh, so the second does not depend on
	 * where the first left the reader.
	 */
	public void reconvertByFile( Work work, org.elteren.service.entity.file.WorkFile userFile ) throws InvalidFormulaException {
		LOGGER.debug("\t\tFILE " + userFile.getFileName() + ": " + userFile.getFile().length() );
		// Only a strictly larger length returns early; a file exactly at the maximum size is still
		// processed.
		if( userFile.getFile().length() > LinkDataToolConstants.getInstance().getMaxUserFileSize() ){
			LOGGER.debug("\t\t\ttoo Large!!" );
			return;
		}
		String formalWorkId = Utils.getWorkId( work.getId() );

		InputStreamReader isr = null;
		BufferedReader br = null;

		// Starts empty and is filled only by the first pass; the second pass never consults it, so
		// conversion runs even when validation was skipped.
		ValidityReport validityReport = new ValidityReport();

		// First pass, run when at least one of the four validator-written outputs is requested.
		if( this.isCreateUser() || this.isCreateTemplate() || this.isCreateMeta() || this.isCreateGraph() ){
			try {
				isr = new InputStreamReader(userFile.open(), "UTF-8");
				br = new BufferedReader(isr);
        		LinkFileValidator validator = new LinkFileValidator( userFile.getFileName() );
        		validator.setBr( br );

        		//LINKファイルの文法チェック
				validityReport.addReports( validator.validate( false ) );
        		// The reader is closed before any output stream is created, including the one that
        		// overwrites this same upload.
        		br.close();
        		isr.close();

        		//LINK開発支援ツールのファイル出力処理
        		//ファイルを作成する
        		// A target is opened only for a valid file, so an invalid one keeps its stored files.
        		OutputStream userOutputStream = null;
        		if( this.isCreateUser() && validityReport.isValid() ){
        			// When the user flag is set, this overwrites the upload that was just read;
        			// the read stream was already closed above.
        			userOutputStream = userFile.create();
        		}
        		OutputStream templateOutputStream = null;
        		if( this.isCreateTemplate() && validityReport.isValid() ){
        			// Template and meta targets are located by the raw work id, while the graph
        			// lookup below uses the formal work id.
        			templateOutputStream = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.TEMPLATE, FileVersion.ONE ).create();
        		}
        		OutputStream metaOutputStream = null;
        		if( this.isCreateMeta() && validityReport.isValid() ){
        			metaOutputStream = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.META, FileVersion.ONE ).create();
        		}
        		OutputStream graphOutputStream = null;
        		if( this.isCreateGraph() && validityReport.isValid() ){
        			org.elteren.service.entity.file.WorkFile graphWorkFile = null; 
        			// Tries the base name with .txt, then .xls, then .xlsx, keeping the first that
        			// exists; for data.txt that is data.txt, data.xls, then data.xlsx. If none
        			// exists, graphOutputStream stays null.
        			graphWorkFile = FileAccessor.getWorkFile( formalWorkId, userFile.getFileName().substring( 0, userFile.getFileName().lastIndexOf(".txt") ) + ".txt", FileType.GRAPH, FileVersion.ONE );
        			if( !graphWorkFile.exists() ){
        				graphWorkFile = FileAccessor.getWorkFile( formalWorkId, userFile.getFileName().substring( 0, userFile.getFileName().lastIndexOf(".txt") ) + ".xls", FileType.GRAPH, FileVersion.ONE );
        			}
        			if( !graphWorkFile.exists() ){
        				graphWorkFile = FileAccessor.getWorkFile( formalWorkId, userFile.getFileName().substring( 0, userFile.getFileName().lastIndexOf(".txt") ) + ".xlsx", FileType.GRAPH, FileVersion.ONE );
        			}
        			if( graphWorkFile.exists() ){
                		graphOutputStream = graphWorkFile.create();
        			}
        		}

        		// The second argument is null, and any output that was not requested, or that
        		// belongs to an invalid file, is passed as a null stream.
        		UploadFileInformation uploadFileInfo = new UploadFileInformation(
        				userFile.getFileName(), null, userOutputStream,
        				metaOutputStream, templateOutputStream, graphOutputStream, formalWorkId );

        		// Writing happens only for a valid file, and the same flags tell writeFiles which
        		// of the streams to fill.
        		if( validityReport.isValid() ){
            		validator.writeFiles(
            				uploadFileInfo, this.isCreateUser(), this.isCreateTemplate(), this.isCreateMeta(), this.isCreateGraph(), false );
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Second pass, run when any converter output is requested and regardless of the validation
		// result.
		if( this.isCreateHtml() || this.isCreateTurtle() || this.isCreateXml() || this.isCreateJson() || this.isCreateKml() || this.isCreateUserExcel() || this.isCreateTemplateExcel() ){
			try {
				isr = new InputStreamReader( userFile.open(), "UTF-8" );
				br = new BufferedReader( isr );

				// Only requested targets are resolved; the others stay null in
				// ConvertFileInformation, matching the false flags later passed to
				// convertLinkFile.
				org.elteren.service.entity.file.WorkFile htmlWorkFile = null;
				if( this.isCreateHtml() ){
					htmlWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.HTML, FileVersion.ONE );
				}

				org.elteren.service.entity.file.WorkFile turtleWorkFile = null;
				org.elteren.service.entity.file.WorkFile turtleV2WorkFile = null;
				if( this.isCreateTurtle() ){
					turtleWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.TURTLE, FileVersion.ONE );
					turtleV2WorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.TURTLE, FileVersion.TWO );
				}
				org.elteren.service.entity.file.WorkFile rdfXmlWorkFile = null;
				org.elteren.service.entity.file.WorkFile rdfXmlV2WorkFile = null;
				if( this.isCreateXml() ){
					rdfXmlWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.XML, FileVersion.ONE );
					rdfXmlV2WorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.XML, FileVersion.TWO );
				}
				org.elteren.service.entity.file.WorkFile rdfJsonWorkFile = null;
				org.elteren.service.entity.file.WorkFile rdfJsonV2WorkFile = null;
				if( this.isCreateJson() ){
					rdfJsonWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.JSON, FileVersion.ONE );
					rdfJsonV2WorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.JSON, FileVersion.TWO );
				}
				org.elteren.service.entity.file.WorkFile kmlWorkFile = null;
				org.elteren.service.entity.file.WorkFile kmlV2WorkFile = null;
				if( this.isCreateKml() ){
					kmlWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.KML, FileVersion.ONE );
					kmlV2WorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.KML, FileVersion.TWO );
				}
				org.elteren.service.entity.file.WorkFile userExcelWorkFile = null;
				if( this.isCreateUserExcel() ){
					userExcelWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.USER_EXCEL, FileVersion.ONE );
				}
				org.elteren.service.entity.file.WorkFile templateExcelWorkFile = null;
				if( this.isCreateTemplateExcel() ){
					templateExcelWorkFile = FileAccessor.getWorkFile( work.getId(), userFile.getFileName(), FileType.TEMPLATE_EXCEL, FileVersion.ONE );
				}

				//与えられたWorkIDやWorkFileをもとにして、ConvertFileInformationを構築し、
				//後のコンバート処理で使う情報をまとめる。
				ConvertFileInformation convFileInfo = new ConvertFileInformation(
						userFile.getFileName(), userFile, turtleWorkFile, turtleV2WorkFile, rdfXmlWorkFile, rdfXmlV2WorkFile,
						rdfJsonWorkFile, rdfJsonV2WorkFile, htmlWorkFile, kmlWorkFile, kmlV2WorkFile, userExcelWorkFile, templateExcelWorkFile, formalWorkId );
				// The converter receives the freshly opened reader together with the bundled
				// targets.
				LinkFileConverter converter = new LinkFileConverter( convFileInfo, br );

				//linkファイルを元データとして、それぞれのファイルタイプにコンバートする。
				converter.convertLinkFile(this.isCreateHtml(), this.isCreateTurtle(), this.isCreateXml(), this.isCreateJson(), this.isCreateKml(), this.isCreateUserExcel(), this.isCreateTemplateExcel() );
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first argument is either USER followed by a user id, or a bare work id. The second is
	 * the output type; its default, CONVERTER_TARGET, matches no branch below and so sets no flag.
	 * Ids that fail to parse stay 0.
	 */
	public static void main(String[] args) {
		new ClassPathXmlApplicationContext( "applicationContext.xml" );

		long workId = 0;
		long userId = 0;
		if( args != null && args.length > 0 && args[0] != null ){
			if( args[0].startsWith("USER") ){
				try {
					// For example, USER42 yields userId 42, while USERx leaves 0 and falls through
					// to reconverting every user.
					userId = Long.parseLong( args[0].substring(4) );
				} catch (NumberFormatException e) {}
			}
			else{
				try {
					workId = Long.parseLong( args[0] );
				} catch (NumberFormatException e) {}
			}
		}

		Reconverter reconverter = new Reconverter();
		String type = "CONVERTER_TARGET";
		if( args != null && args.length > 1 && args[1] != null ){
			type = args[1];
		}
		LOGGER.debug("workId: " + workId);
		LOGGER.debug("userId: " + userId);
		LOGGER.debug("type: " + type);
		// Each type name sets exactly one flag, except ALL and TEST, which set several; an unknown
		// name sets none.
		if( type.equals("USER") ){
			reconverter.setCreateUser( true );
		}
		else if( type.equals("TEMPLATE") ){
			reconverter.setCreateTemplate( true );
		}
		else if( type.equals("META") ){
			reconverter.setCreateMeta( true );
		}
		else if( type.equals("GRAPH") ){
			reconverter.setCreateGraph( true );
		}
		else if( type.equals("HTML") ){
			reconverter.setCreateHtml( true );
		}
		else if( type.equals("TURTLE") ){
			reconverter.setCreateTurtle( true );
		}
		else if( type.equals("XML") ){
			reconverter.setCreateXml( true );
		}
		else if( type.equals("JSON") ){
			reconverter.setCreateJson( true );
		}
		else if( type.equals("KML") ){
			reconverter.setCreateKml( true );
		}
		else if( type.equals("USEREXCEL") ){
			reconverter.setCreateUserExcel( true );
		}
		else if( type.equals("TEMPLATEEXCEL") ){
			reconverter.setCreateTemplateExcel( true );
		}
		else if( type.equals("ALL") ){
			// ALL sets every flag except createUser, so the uploaded file itself is not rewritten.
			reconverter.setCreateTemplate( true );
			reconverter.setCreateUserExcel( true );
			reconverter.setCreateTemplateExcel( true );
			reconverter.setCreateMeta( true );
			reconverter.setCreateGraph( true );
			reconverter.setCreateHtml( true );
			reconverter.setCreateTurtle( true );
			reconverter.setCreateXml( true );
			reconverter.setCreateJson( true );
			reconverter.setCreateKml( true );
		}
		else if( type.equals("TEST") ){
			// TEST sets only the HTML, Turtle, XML, JSON and KML flags, so only the converter pass
			// runs.
			reconverter.setCreateHtml( true );
			reconverter.setCreateTurtle( true );
			reconverter.setCreateXml( true );
			reconverter.setCreateJson( true );
			reconverter.setCreateKml( true );
		}

		// With no ids, every user is reconverted. A positive user id alone reconverts that user's
		// works, and any other case reconverts the single work found by workId.
		if( workId == 0 && userId == 0 ){
			reconverter.reconvertAll();
		}
		else if( workId == 0 && userId > 0 ){
			Set<String> treatedWorkSet = new HashSet<String>();
			UserAccessor userAccessor = new UserAccessor();
			User user = userAccessor.findByUserId( userId );
			reconverter.reconvertByUser( user, treatedWorkSet );
		}
		else{
			WorkAccessor workAccessor = new WorkAccessor();
			Work work = workAccessor.findById( workId );
			reconverter.reconvertByWork( work );
		}
		
		// System.exit ends the JVM even though the Spring context started above is never closed.
		System.exit( 0 );
	}
	
	
	/**
	 * Plain flag accessors; a flag affects only reconvertByFile calls made after it is set.
	 */
	public boolean isCreateUser() {
		return createUser;
	}

	public void setCreateUser(boolean createUser) {
		this.createUser = createUser;
	}

	public boolean isCreateTemplate() {
		return createTemplate;
	}

	public void setCreateTemplate(boolean createTemplate) {
		this.createTemplate = createTemplate;
	}

	public boolean isCreateMeta() {
		return createMeta;
	}

	public void setCreateMeta(boolean createMeta) {
		this.createMeta = createMeta;
	}

	public boolean isCreateGraph() {
		return createGraph;
	}

	public void setCreateGraph(boolean createGraph) {
		this.createGraph = createGraph;
	}

	public boolean isCreateHtml() {
		return createHtml;
	}

	public void setCreateHtml(boolean createHtml) {
		this.createHtml = createHtml;
	}

	public boolean isCreateTurtle() {
		return createTurtle;
	}

	public void setCreateTurtle(boolean createTurtle) {
		this.createTurtle = createTurtle;
	}

	public boolean isCreateXml() {
		return createXml;
	}

	public void setCreateXml(boolean createXml) {
		this.createXml = createXml;
	}

	public boolean isCreateJson() {
		return createJson;
	}

	public void setCreateJson(boolean createJson) {
		this.createJson = createJson;
	}

	public boolean isCreateKml() {
		return createKml;
	}

	public void setCreateKml(boolean createKml) {
		this.createKml = createKml;
	}

	public boolean isCreateUserExcel() {
		return createUserExcel;
	}

	public void setCreateUserExcel(boolean createUserExcel) {
		this.createUserExcel = createUserExcel;
	}

	public boolean isCreateTemplateExcel() {
		return createTemplateExcel;
	}

	public void setCreateTemplateExcel(boolean createTemplateExcel) {
		this.createTemplateExcel = createTemplateExcel;
	}
}

/*
 * Runs seven upload scenarios one after another against UploadValidator. Each scenario opens a
 * local input file as a stream and asks FileAccessor for four WorkFile handles (user, meta,
 * template, graph) keyed by the shared numeric work id. It bundles the stream and the created
 * handles into an UploadFileInformation. It then calls validateUploadFile, createFiles, or both,
 * in an order that differs per block, and prints the resulting ValidityReport. The Spring
 * application context is built once before any block runs, and the JVM is ended explicitly after
 * the last block.
 */
package jp.almero.database.linkdata.validator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 
 * ValidatorSample
 * アップロードされたファイルのValidationを行うクラスのSample
 *
 */
public class UploadValidatorSample {
	/**
	 * Each scenario sits in its own brace block, so the same local names are reused without
	 * clashing. A FileNotFoundException or IOException in one block is printed, and the next block
	 * still runs. An unchecked exception is not caught, so it leaves exec after the finally closes
	 * the stream, and later blocks are skipped.
	 */
	public void exec() {
		/* !!! test data [#id] !!!  ###############################*/
		long longWorkId = 123L;
		// Both ids are shared by every block below: longWorkId goes to FileAccessor.getWorkFile,
		// while this string form is passed as the last UploadFileInformation argument. All seven
		// scenarios therefore request their work files under the same id, 123.
		String workId = "rdf1s123i";
		
		//テストの都合上bean初期化
		new ClassPathXmlApplicationContext("applicationContext.xml");
		
		/////////////////////////
		//test for MountainLink//
		/////////////////////////
		{
			// Declared outside the try so the finally clause can close it; it stays null if the
			// FileInputStream constructor throws, which is why the close is guarded.
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			// All four handles start as null and are assigned inside the try, so a failure while
			// fetching one leaves the rest unassigned.
			WorkFile metaFile = null;
			WorkFile templateFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				//Input fileをStreamの形式で読み込む
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/Highest_Mountains_in_Japan.xlsx");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "Highest_Mountains_in_Japan.txt", FileType.USER);
				// In this block each FileType gets its own file name with a distinct suffix. Later
				// blocks pass one identical name for all four types, so there the handles differ
				// only by FileType.
				metaFile = FileAccessor.getWorkFile(longWorkId, "Highest_Mountains_in_Japan_meta.txt", FileType.META);
				templateFile = FileAccessor.getWorkFile(longWorkId, "Highest_Mountains_in_Japan_template.txt", FileType.TEMPLATE);
				graphFile = FileAccessor.getWorkFile(longWorkId, "Highest_Mountains_in_Japan_graph.txt", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"Highest_Mountains_in_Japan.xlsx", 
						"after-name", 
						"http://test.org", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
					);
				
				// A fresh validator is built per scenario, so nothing this class holds is carried
				// from one block to the next.
				sampleLinkValidator = new UploadValidator();
				// The same stream object isSample is also held by uploadFileInfo, which
				// createFiles receives later.
				ValidityReport vr = sampleLinkValidator.validateUploadFile("Highest_Mountains_in_Japan.xlsx", isSample, true);
				System.out.println("tableName: " + vr.getFileName());
				// Files are created only when validation passed. The creation report is merged
				// into vr through addReports, so the loop below prints entries from both
				// validation and creation.
				if ( vr.isValid() ) {
					//Fileを作成
					ValidityReport createdReport = sampleLinkValidator.createFiles(uploadFileInfo, true);
					vr.addReports(createdReport);
					System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
					System.out.println("license: " + vr.getLicense());
				}
				// Guards against a null list. Each entry is printed as "file line - column: code
				// ... description", prefixed with <ERROR> when isError is true and <WARNING> for
				// every other entry.
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first;
				// both handlers only print the stack trace and let the finally close the stream.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whether the block succeeded or failed, so the input file handle is released
				// before the next scenario opens its own.
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		/////////////////////////
		//test for PressRelease//
		/////////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			WorkFile metaFile = null;
			WorkFile templateFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				// This scenario passes a plain name and a non-URL string as the second and third
				// UploadFileInformation arguments, where the first block used a different name and
				// a URL.
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/PressReleaseLink.txt");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "PressReleaseLink.txt", FileType.USER);
				metaFile = FileAccessor.getWorkFile(longWorkId, "PressReleaseLink.txt", FileType.META);
				templateFile = FileAccessor.getWorkFile(longWorkId, "PressReleaseLink.txt", FileType.TEMPLATE);
				graphFile = FileAccessor.getWorkFile(longWorkId, "PressReleaseLink.txt", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"PressReleaseLink.txt", 
						"PressRelease", 
						"testLicense", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
						);
				
				sampleLinkValidator = new UploadValidator();
				ValidityReport vr = sampleLinkValidator.validateUploadFile("PressReleaseLink.txt", isSample, true);
				System.out.println("tableName: " + vr.getFileName());
				if ( vr.isValid() ) {
					// Unlike the first block, the report returned by createFiles is not merged
					// into vr. The counts and list printed here therefore come only from
					// validateUploadFile.
					sampleLinkValidator.createFiles(uploadFileInfo, true);
					System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
					System.out.println("license: " + vr.getLicense());
				}
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		////////////////////////////
		//test for DatabaseRegistry//
		////////////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			WorkFile metaFile = null;
			WorkFile templateFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				// Same flow as the previous block: validate, then create files only when valid.
				// Again only the validation report is printed.
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/DatabaseRegistry.txt");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "dbRegistryLink.txt", FileType.USER);
				metaFile = FileAccessor.getWorkFile(longWorkId, "dbRegistryLink.txt", FileType.META);
				templateFile = FileAccessor.getWorkFile(longWorkId, "dbRegistryLink.txt", FileType.TEMPLATE);
				graphFile = FileAccessor.getWorkFile(longWorkId, "dbRegistryLink.txt", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"DatabaseRegistry.txt", 
						"DatabaseRegistry.txt", 
						"http://creativecommons.org/licenses/by/3.0/deed.ja", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
						);
				
				// As in the previous block, a new validator is created just for this scenario.
				sampleLinkValidator = new UploadValidator();
				ValidityReport vr = sampleLinkValidator.validateUploadFile("DatabaseRegistry.txt", isSample, true);
				System.out.println("tableName: " + vr.getFileName());
				if ( vr.isValid() ) {
					// The return value is dropped here as well, so creation entries never reach
					// the printed list for this scenario.
					sampleLinkValidator.createFiles(uploadFileInfo, true);
					System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
					System.out.println("license: " + vr.getLicense());
				}
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		
		///////////////////////
		//test for MGI_Entrez//
		///////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			WorkFile metaFile = null;
			WorkFile templateFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				// This scenario uses the shorter UploadFileInformation constructor, which takes no
				// display name or license argument.
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/MGI_EntrezGene.xls");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "MGI_EntrezGene.xls", FileType.USER);
				metaFile = FileAccessor.getWorkFile(longWorkId, "MGI_EntrezGene.xls", FileType.META);
				templateFile = FileAccessor.getWorkFile(longWorkId, "MGI_EntrezGene.xls", FileType.TEMPLATE);
				graphFile = FileAccessor.getWorkFile(longWorkId, "MGI_EntrezGene.xls", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"MGI_EntrezGene.xls", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
					);
				
				sampleLinkValidator = new UploadValidator();
				// Validation is skipped entirely. createFiles is called directly, and its report
				// alone supplies the table name, counts, license and entries printed below,
				// whatever its validity.
				ValidityReport vr = sampleLinkValidator.createFiles(uploadFileInfo, true);
				
				System.out.println("tableName: " + vr.getFileName());
				System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
				System.out.println("license: " + vr.getLicense());
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		//////////////////////
		//test for LinkTable//
		//////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			// Here the template handle is fetched before the meta handle. The constructor below
			// still receives them in user, meta, template, graph order, so the fetch order does
			// not change which argument gets which handle.
			WorkFile templateFile = null;
			WorkFile metaFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/LinkTable_sample.xlsx");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "LinkTable_sample.xlsx", FileType.USER);
				templateFile = FileAccessor.getWorkFile(longWorkId, "LinkTable_sample.xlsx", FileType.TEMPLATE);
				metaFile = FileAccessor.getWorkFile(longWorkId, "LinkTable_sample.xlsx", FileType.META);
				graphFile = FileAccessor.getWorkFile(longWorkId, "LinkTable_sample.xlsx", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"LinkTable_sample.xlsx", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
					);
				
				sampleLinkValidator = new UploadValidator();
				// The validity flag is printed instead of tested. Counts, license and entries are
				// printed whether the upload is valid or not.
				ValidityReport vr = sampleLinkValidator.validateUploadFile("LinkTable_sample.xlsx", isSample, true);
				System.out.println("tableName: " + vr.getFileName() + ", valid?: " + vr.isValid());
				System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
				System.out.println("license: " + vr.getLicense());
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
				
				// Runs after the printing, with no validity check. The creation report replaces vr
				// but is not printed, so this block's output reflects validation only.
				vr = sampleLinkValidator.createFiles(uploadFileInfo, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		//////////////////////
		//test for symbol_test//
		//////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			WorkFile templateFile = null;
			WorkFile metaFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				// Both symbol scenarios that follow use the shorter constructor and process the
				// same kind of .xlsx input with different content.
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/symbol_test_zenkaku.xlsx");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "symbol_test_zenkaku.xlsx", FileType.USER);
				templateFile = FileAccessor.getWorkFile(longWorkId, "symbol_test_zenkaku.xlsx", FileType.TEMPLATE);
				metaFile = FileAccessor.getWorkFile(longWorkId, "symbol_test_zenkaku.xlsx", FileType.META);
				graphFile = FileAccessor.getWorkFile(longWorkId, "symbol_test_zenkaku.xlsx", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"symbol_test_zenkaku.xlsx", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
					);
				
				sampleLinkValidator = new UploadValidator();
				
				// Like the MGI_Entrez block, this goes straight to createFiles with no prior
				// validation, and prints only that report.
				ValidityReport vr = sampleLinkValidator.createFiles(uploadFileInfo, true);
				System.out.println("tableName: " + vr.getFileName());
				System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
				System.out.println("license: " + vr.getLicense());
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		///////////////////////////////
		//test for symbol_zenkaku_excel//
		///////////////////////////////
		{
			InputStream isSample = null;
			
			//この部分は全て変更タイミングがあると思います
			WorkFile userFile = null;
			WorkFile templateFile = null;
			WorkFile metaFile = null;
			WorkFile graphFile = null;
			
			UploadValidator sampleLinkValidator = null;
			try {
				// The last scenario calls both methods unconditionally, one right after the other.
				isSample = new FileInputStream("/home/sampleuser/LinkDataTool/input/symbol_zenkaku_excel.xlsx");
				
				//inputとそのworkIdと書き出しのmodeからアウトプットの名前を作成
				userFile = FileAccessor.getWorkFile(longWorkId, "symbol_zenkaku_excel.xlsx", FileType.USER);
				templateFile = FileAccessor.getWorkFile(longWorkId, "symbol_zenkaku_excel.xlsx", FileType.TEMPLATE);
				metaFile = FileAccessor.getWorkFile(longWorkId, "symbol_zenkaku_excel.xlsx", FileType.META);
				graphFile = FileAccessor.getWorkFile(longWorkId, "symbol_zenkaku_excel.xlsx", FileType.GRAPH);
				
				//bean作り
				UploadFileInformation uploadFileInfo = new UploadFileInformation(
						"symbol_zenkaku_excel.xlsx", 
						isSample,
						userFile.create(),
						metaFile.create(),
						templateFile.create(),
						graphFile.create(),
						workId
					);
				
				sampleLinkValidator = new UploadValidator();

				// This validation report is replaced on the very next line before anything reads
				// it. Only the createFiles entries reach the output, and file creation is not
				// gated on the validation result.
				ValidityReport vr = sampleLinkValidator.validateUploadFile("symbol_zenkaku_excel.xlsx", isSample, true);
				vr = sampleLinkValidator.createFiles(uploadFileInfo, true);
				System.out.println("tableName: " + vr.getFileName());
				System.out.println("validSubjectNum: " + vr.getValidSubjectNum() + ", validLinkNum: " + vr.getValidLinkNum());
				System.out.println("license: " + vr.getLicense());
				// The same print loop as the other blocks, applied here to the createFiles report
				// only.
				if ( vr.getReportList() != null) {
					for ( int i = 0; i < vr.getReportList().size(); i++ ) {
						Report rep = vr.getReportList().get(i);
						if ( rep.isError() ) {
							System.out.print("<ERROR> " );
						} else {
							System.out.print("<WARNING> " );
						}
						System.out.println(rep.getFileName() + " " + rep.getLineNumber() + " - " + rep.getColumnNumber() + ": " + rep.getCode() + " ... " + rep.getDescription());
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if ( isSample != null) {
					try {
						isSample.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
				
		// Ends the JVM with status 0 after all seven blocks, even if some printed exceptions. The
		// application context created at the start is never closed explicitly; this call simply
		// terminates the process.
		System.exit(0);
	}
	
	/**
	 * Entry point: builds an instance and runs every scenario in order. Command-line arguments are
	 * ignored, and the input paths are fixed in exec.
	 */
	public static void main(String[] args) {
		UploadValidatorSample sample = new UploadValidatorSample();
		sample.exec();
	}
}

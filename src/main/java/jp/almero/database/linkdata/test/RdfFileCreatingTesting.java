/*
 * Drives RDF conversion for stored user files. For each base name it looks up, in workspace 450,
 * the user text file and eleven output work files: Turtle, RDF/XML, JSON and KML in versions one
 * and two, HTML in version one, and the user and template Excel files. It packs them into one
 * ConvertFileInformation and passes a one-element list to RdfConverter. The user files it reads
 * are the ones the upload path stores under the same names.
 */
package jp.almero.database.linkdata.test;

import java.util.ArrayList;
import java.util.List;

import jp.almero.database.linkdata.validator.RdfConverter;
import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RdfFileCreatingTesting {

    /**
     * fileName is the name without extension, as ExcelFileUploadTesting takes it. Every lookup uses
     * the stored user file's name, fileName + ".txt".
     */
    public void exec(String fileName) {
        fileName = fileName + ".txt";
        RdfConverter converter = new RdfConverter();
        List<ConvertFileInformation> convFileInfoList = new ArrayList<ConvertFileInformation>();

        long longWorkId = 450;
        String workId = "rdf1s450i";

        // The context is built before the FileAccessor lookups below and is not kept.
        new ClassPathXmlApplicationContext("applicationContext.xml");

        // Only version one of the user file is looked up as conversion input.
        WorkFile userWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.USER, FileVersion.ONE);

        // All outputs share the user file's name and differ only by type and version; HTML and
        // both Excel types exist in version one only.
        WorkFile turtleWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.TURTLE, FileVersion.ONE);
        WorkFile turtleV2WorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.TURTLE, FileVersion.TWO);
        WorkFile rdfXmlWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.XML, FileVersion.ONE);
        WorkFile rdfXmlV2WorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.XML, FileVersion.TWO);
        WorkFile jsonWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.JSON, FileVersion.ONE);
        WorkFile jsonV2WorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.JSON, FileVersion.TWO);
        WorkFile htmlWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.HTML, FileVersion.ONE);
        WorkFile kmlWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.KML, FileVersion.ONE);
        WorkFile kmlV2WorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.KML, FileVersion.TWO);
        WorkFile userExcelWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.USER_EXCEL, FileVersion.ONE);
        WorkFile templateExcelWorkFile = FileAccessor.getWorkFile(longWorkId, fileName, FileType.TEMPLATE_EXCEL, FileVersion.ONE);

        // Argument order matters: each type pair goes version one then version two, and the workId
        // string comes last.
        ConvertFileInformation linkConvFileInfo = new ConvertFileInformation(fileName, userWorkFile,
                turtleWorkFile, turtleV2WorkFile,
                rdfXmlWorkFile, rdfXmlV2WorkFile,
                jsonWorkFile, jsonV2WorkFile,
                htmlWorkFile, kmlWorkFile, kmlV2WorkFile,
                userExcelWorkFile, templateExcelWorkFile,
                workId);

        convFileInfoList.add(linkConvFileInfo);

        // The returned ValidityReport is discarded, so failures show only as the stack traces the
        // converter prints.
        converter.convertValidatedFile(convFileInfoList);
    }

    public static void main(String[] args) {
        RdfFileCreatingTesting test = new RdfFileCreatingTesting();

        String[] fileNames = {"aomori_apple_quiz","Kawasaki_Machi_Photo"};
        for(String fileName: fileNames) {
            test.exec(fileName);
        }

        System.out.println("FINISHED");
        // The JVM exits with code 0 after both names, whatever the conversions produced.
        System.exit(0);
    }
}

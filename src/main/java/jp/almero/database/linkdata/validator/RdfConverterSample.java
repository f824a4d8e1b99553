/*
 * Runs one fixed conversion. It looks up, in workspace 369, the user file test0830_2.txt and
 * eleven output work files of the same name. It wraps them in a single ConvertFileInformation and
 * passes that one-element list to RdfConverter.convertValidatedFile. exec ends the JVM itself, so
 * main only creates the sample and calls it.
 */
package jp.almero.database.linkdata.validator;

import java.util.ArrayList;
import java.util.List;

import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RdfConverterSample {

    /**
     * Because exec calls System.exit, it can run only once per process, and nothing placed after
     * it runs.
     */
    public void exec() {
        RdfConverter converter = new RdfConverter();
        List<ConvertFileInformation> convFileInfoList = new ArrayList<ConvertFileInformation>();

        long longWorkId = 369;
        String workId = "rdf1s369i";

        // The context is built before the FileAccessor lookups and is not kept.
        new ClassPathXmlApplicationContext("applicationContext.xml");

        // The user file in version one is the conversion input.
        WorkFile userWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.USER, FileVersion.ONE);

        // Turtle, RDF/XML, JSON and KML are looked up in versions one and two; HTML and both Excel
        // types are looked up in version one only. All of them use the same name.
        WorkFile turtleWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.TURTLE, FileVersion.ONE);
        WorkFile turtleV2WorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.TURTLE, FileVersion.TWO);
        WorkFile rdfXmlWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.XML, FileVersion.ONE);
        WorkFile rdfXmlV2WorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.XML, FileVersion.TWO);
        WorkFile jsonWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.JSON, FileVersion.ONE);
        WorkFile jsonV2WorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.JSON, FileVersion.TWO);
        WorkFile htmlWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.HTML, FileVersion.ONE);
        WorkFile kmlWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.KML, FileVersion.ONE);
        WorkFile kmlV2WorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.KML, FileVersion.TWO);
        WorkFile userExcelWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.USER_EXCEL, FileVersion.ONE);
        WorkFile templateExcelWorkFile = FileAccessor.getWorkFile(longWorkId, "test0830_2.txt", FileType.TEMPLATE_EXCEL, FileVersion.ONE);

        // The first argument is the name the converter puts in its error reports. workId goes last
        // and is independent of the numeric id 369 used for the lookups.
        ConvertFileInformation linkConvFileInfo = new ConvertFileInformation("test0830_2.txt", userWorkFile,
                turtleWorkFile, turtleV2WorkFile,
                rdfXmlWorkFile, rdfXmlV2WorkFile,
                jsonWorkFile, jsonV2WorkFile,
                htmlWorkFile, kmlWorkFile, kmlV2WorkFile,
                userExcelWorkFile, templateExcelWorkFile,
                workId);

        convFileInfoList.add(linkConvFileInfo);

        // The returned report is ignored, so failures are visible only as the stack traces printed
        // by the converter.
        converter.convertValidatedFile(convFileInfoList);

        System.exit(0);
    }

    public static void main(String[] args) {
        RdfConverterSample sample = new RdfConverterSample();
        sample.exec();
    }
}

package jp.almero.database.linkdata.validator.logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.almero.database.linkdata.validator.logicalObject.LinkDataToolResource;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;

/**
 * Reads the property mappings of a work file: the "propertyMapping", property URI, mapped URI
 * lines of its META file, as LinkFileValidator writes them. A file without a META file has no
 * mappings.
 */
public class PropertyMappingInformationManager {

	/**
	 * Every mapped URI of each property URI, in file order.
	 */
	public Map<String, List<String>> getAllPropertyMappingInfo(String workId, String fileName) throws IOException {
		Map<String, List<String>> allPropertyMap = new LinkedHashMap<String, List<String>>();

		// The META file is stored under the name of the work's user file, the ".txt" copy of the
		// upload: "data.xlsx" has its mappings in the META file "data.txt".
		String metaFileName = fileName.lastIndexOf(".") > 0 ? fileName.substring(0, fileName.lastIndexOf(".")) + ".txt" : fileName;
		WorkFile metaWorkFile = FileAccessor.getWorkFile(workId, metaFileName, FileType.META);
		if (!metaWorkFile.exists()) {
			return allPropertyMap;
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(metaWorkFile.open(), "UTF-8"));
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				String[] data = line.split("\t");
				if (data.length >= 3 && data[0].equals("propertyMapping")) {
					if (!allPropertyMap.containsKey(data[1])) {
						allPropertyMap.put(data[1], new ArrayList<String>());
					}
					allPropertyMap.get(data[1]).add(data[2]);
				}
			}
		} finally {
			br.close();
		}
		return allPropertyMap;
	}

	/**
	 * The last mapped URI of each property URI.
	 */
	public Map<String, String> getLatestPropertyMappingInfo(String workId, String fileName) throws IOException {
		Map<String, String> latestPropertyMap = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> entry : getAllPropertyMappingInfo(workId, fileName).entrySet()) {
			latestPropertyMap.put(entry.getKey(), entry.getValue().get(entry.getValue().size() - 1));
		}
		return latestPropertyMap;
	}

	public LinkFile setMappedProperty(LinkFile linkFile, Map<String, String> latestPropertyMap) {
		if (linkFile.getPropertyList() != null && latestPropertyMap != null) {
			for (LinkDataToolResource property : linkFile.getPropertyList()) {
				if (property != null && property.getUri() != null && latestPropertyMap.containsKey(property.getUri())) {
					property.setLatestMappedUri(latestPropertyMap.get(property.getUri()));
				}
			}
		}
		return linkFile;
	}
}

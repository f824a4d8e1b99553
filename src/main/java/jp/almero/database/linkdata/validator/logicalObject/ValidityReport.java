/*
 * Collects validation findings: each Report records a file, a cell position, a numeric code, a
 * description and whether the finding is an error. A ValidityReport owns a list of these findings
 * plus a validity flag, two counts and three metadata strings. addReport appends one finding and
 * clears the valid flag when that finding is an error, and addReports folds a second
 * ValidityReport into this one so that separate validation passes end up as one result. The flag
 * starts true; addReport and addReports can only lower it, and only setValid can raise it again.
 */
package jp.almero.database.linkdata.validator.logicalObject;

import java.util.ArrayList;
import java.util.List;

public class ValidityReport {
	
	/**
	 * One finding, carrying a code such as the CODE_ constants above; its isError value decides
	 * whether adding it to a ValidityReport marks that report invalid.
	 */
	public static class Report {
		
		/* 
		 * 共通
		 * 100番台
		 */
		// 入力ファイルエラー
		public static int CODE_COMMON_INPUT_UNAVAILABLE = 101;
		// Excelファイルの形式が不正
		public static int CODE_COMMON_INVALID_EXCELFILE = 102;
		// Excelファイルの形式が97-2003
		public static int CODE_COMMON_OLD_EXCELFILE = 103;
		// 数式セルにエラー値を検出
		public static int CODE_COMMON_ERROR_FORMULA_CELL = 105;
		// 入力で指定されていない言語を検出
		public static int CODE_COMMON_INVALID_LANG = 111;

		// ファイル名が存在しない
		public static int CODE_COMMON_NO_FILE_NAME = 126;

		// ファイル名が指定されたものと異なる
		public static int CODE_COMMON_INVALID_FILE_NAME = 132;
				
		// attributionURLが存在しない
		public static int CODE_COMMON_NO_ATTRIBUTION_URL = 121;
		// attributionURLが不正
		public static int CODE_COMMON_INVALID_ATTRIBUTION_URL = 122;
		// attributionNameが存在しない
		public static int CODE_COMMON_NO_ATTRIBUTION_NAME = 123;
		// licenseが存在しない
		public static int CODE_COMMON_NO_LICENSE = 124;
		// licenseが不正
		public static int CODE_COMMON_INVALID_LICENSE = 125;
		
		// namespaceが存在しない
		public static int CODE_COMMON_NO_NAMESPACE = 127;
		// namespaceのprefixが不正
		public static int CODE_COMMON_INVALID_NAMESPACE_PREFIX = 128;
		// namespaceのURLが不正
		public static int CODE_COMMON_INVALID_NAMESPACE_URL = 129;
		
		// template-generated-fromが存在しない
		public static int CODE_COMMON_NO_TEMPLATE_GENERATED_FROM = 130;
		// template-generated-fromが不正
		public static int CODE_COMMON_INVALID_TEMPLATE_GENERATED_FROM = 131;
		
		// Validatedのファイルを書き込めなかった
		public static int CODE_COMMON_VALIDATED_OUTPUT_UNAVAILABLE = 112;
		// Metaファイルを書き込めなかった
		public static int CODE_COMMON_META_OUTPUT_UNAVAILABLE = 113;
		// Templateファイルを書き込めなかった
		public static int CODE_COMMON_TEMPLATE_OUTPUT_UNAVAILABLE = 114;
		// Graphファイルを書き込めなかった
		public static int CODE_COMMON_GRAPH_OUTPUT_UNAVAILABLE = 115;
		
		/* 
		 * ラベル検証
		 * 200番台
		 */
		// クラスが存在しない
		public static int CODE_LABEL_NO_CLASSLABEL = 201;
		// クラスURLが存在しない
		public static int CODE_LABEL_NO_CLASSURL = 202;
		// クラスURLが不正
		public static int CODE_LABEL_INVALID_CLASSURL = 203;
		
		// プロパティが存在しない
		public static int CODE_LABEL_NO_LABEL = 211;
		// プロパティURLが存在しない
		public static int CODE_LABEL_NO_URL = 212;
		// プロパティURLが不正
		public static int CODE_LABEL_INVALID_URL = 213;
		
		/* 
		 * リンク検証
		 * 300番台
		 */
		// プロパティが存在しない
		public static int CODE_LINK_NO_PROPERTY_LINE = 304;
		
		// objecttypeが不正
		public static int CODE_LINK_INVALID_OBJECTTYPE = 314;
		// contextが不正
		public static int CODE_LINK_INVALID_CONTEXT = 315;
		// propertyが存在しない
		public static int CODE_LINK_NO_PROPERTY = 316;
		// propertyが不正
		public static int CODE_LINK_INVALID_PROPERTY = 317;
		
		// objecttypeがliteralで言語が存在しない可能性がある
		public static int CODE_LINK_INVALID_OBJECTTYPE_LANG = 318;
		
		// subjectが存在しなかった
		public static int CODE_LINK_NO_SUBJECT = 321;
		// subjectURLが不正
		public static int CODE_LINK_INVALID_SUBJECTURL = 322;
		// リンク情報と名前空間のobjecttypeがマッチしない
		public static int CODE_LINK_NOT_MATCH_OBJECTTYPE = 323;
		// objectが存在しない
		public static int CODE_LINK_NO_OBJECTS = 324;
		
		// Excelファイル名
		private String fileName = null;
		// 行番号
		private int lineNumber = 0;
		// 列番号
		private int columnNumber = 0;
		// エラーかどうか
		private boolean error = false;

		// エラーコード
		private int code = 0;
		// エラー概要
		private String description = null;

		/**
		 * Stores all six values as given; lineNumber and columnNumber are not range-checked, so
		 * the field default of 0 is a possible position.
		 */
		public Report(String fileName, int lineNumber, int columnNumber,
				boolean error, int code, String description) {
			super();
			this.fileName = fileName;
			this.lineNumber = lineNumber;
			this.columnNumber = columnNumber;
			this.error = error;
			this.code = code;
			this.description = description;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
		public int getLineNumber() {
			return lineNumber;
		}
		
		public void setLineNumber(int lineNumber) {
			this.lineNumber = lineNumber;
		}
		
		public int getColumnNumber() {
			return columnNumber;
		}
		
		public void setColumnNumber(int columnNumber) {
			this.columnNumber = columnNumber;
		}
		
		public boolean isError() {
			return error;
		}
		
		public void setError(boolean error) {
			this.error = error;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public int getCode() {
			return code;
		}
		
		public void setCode(int code) {
			this.code = code;
		}
		
	}
	
	/**
	 * The constructor replaces this null with an empty ArrayList, and addReport appends to it
	 * without a null check, so any list given to setReportList must be non-null and modifiable.
	 */
	protected List<Report> reportList = null;
	/**
	 * The initializer says false, but the constructor sets true, so a new report counts as valid
	 * until an error finding is added.
	 */
	protected boolean valid = false;
	protected int validSubjectNum = 0;
	protected int validLinkNum = 0;
	protected String license = "";
	protected String fileName = "";
	/**
	 * The constructor replaces this null with "", so a fresh instance returns "" rather than null
	 * from getTemplateGeneratedFrom, just as it does for license and fileName.
	 */
	protected String templateGeneratedFrom = null;

	public ValidityReport() {
		this.reportList = new ArrayList<Report>();
		this.valid = true;
		this.validSubjectNum = 0;
		this.validLinkNum = 0;
		this.license = "";
		this.fileName = "";
		this.templateGeneratedFrom = "";
	}
	
	public List<Report> getReportList() {
		return reportList;
	}

	public void setReportList(List<Report> reportList) {
		this.reportList = reportList;
	}
	
	/**
	 * Merges another report into this one. Example: this holds 2 findings with validLinkNum 5, and
	 * the other holds 1 error finding with validLinkNum 3. Afterwards this holds 3 findings,
	 * isValid is false, and validLinkNum is 3, not 8, because both counts are overwritten with the
	 * other report's values rather than summed.
	 */
	public void addReports(ValidityReport validityReport) {
		// add中身
		if(validityReport.getReportList() != null){
			// Each finding goes through addReport instead of a bulk add, so that any error among
			// them also clears this report's valid flag.
			for(int i = 0; i < validityReport.getReportList().size(); i++) {
				this.addReport(validityReport.getReportList().get(i));
			}
		}
		
		// valid
		if(!validityReport.isValid()) {
			// Only lowers the flag; merging in a valid report never restores validity that was
			// lost earlier.
			this.valid = false;
		}
		
		// validSubjectNum
		this.validSubjectNum = validityReport.validSubjectNum;
		// validLinkNum
		this.validLinkNum = validityReport.validLinkNum;

		// License, file name and template source are copied only when the other report has a
		// non-empty value, so a null or empty value there never erases one already set here.
		if(validityReport.getLicense() != null && validityReport.getLicense().length() > 0) {
			this.setLicense(validityReport.getLicense());
		}
		
		if(validityReport.getFileName() != null && validityReport.getFileName().length() > 0) {
			this.setFileName(validityReport.getFileName());
		}

		if(validityReport.getTemplateGeneratedFrom() != null && validityReport.getTemplateGeneratedFrom().length() > 0) {
			this.setTemplateGeneratedFrom(validityReport.getTemplateGeneratedFrom());
		}
	}

	/**
	 * The report must be non-null, since isError is called on it; a duplicate finding is kept as a
	 * separate entry.
	 */
	public void addReport(Report report) {
		this.reportList.add(report);
		if(report.isError()) {
			this.setValid(false);
		}
	}

	/**
	 * Empties the findings but leaves valid, the counts and the metadata untouched, so a report
	 * that was made invalid stays invalid after clearing.
	 */
	public void clearReportList() {
		this.reportList = new ArrayList<Report>();
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getValidSubjectNum() {
		return validSubjectNum;
	}

	public void setValidSubjectNum(int validSubjectNum) {
		this.validSubjectNum = validSubjectNum;
	}

	/**
	 * Adds one per call; setValidLinkNum and addReports both replace the running count rather than
	 * adding to it.
	 */
	public void countUpValidLinkNum() {
		validLinkNum++;
	}

	public int getValidLinkNum() {
		return validLinkNum;
	}

	public void setValidLinkNum(int validLinkNum) {
		this.validLinkNum = validLinkNum;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTemplateGeneratedFrom() {
		return templateGeneratedFrom;
	}

	public void setTemplateGeneratedFrom(String templateGeneratedFrom) {
		this.templateGeneratedFrom = templateGeneratedFrom;
	}

}

package jp.almero.database.linkdata.validator.util;

/**
 * Thrown when a formula cell's result cannot be read as a string. Row and column are 1-based, so
 * the report points at the cell as a spreadsheet shows it.
 */
public class InvalidFormulaException extends Exception {
	private static final long serialVersionUID = 1L;

	private int rowIndex;
	private int colIndex;

	public InvalidFormulaException(String message, int rowIndex, int colIndex) {
		super(message);
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}
}

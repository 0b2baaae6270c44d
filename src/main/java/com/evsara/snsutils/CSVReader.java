/*
 * Reads CSV text one character at a time into rows of strings with readRows, then either wraps
 * each row as a JSON array or keys each data row by its first cell, using the header row's cells
 * as field names.
 */
package com.evsara.snsutils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CSV parser: fields split by the separator; a field in double quotes may hold the separator,
 * line breaks and doubled quotes (""). Blank lines are skipped.
 */
public class CSVReader {
	// every row (the header too) as a JSONArray of cell strings
	public static JSONArray readCSVFileIntoArray(Reader reader, char separator) throws IOException {
		// Rows stay in input order and the header row is included; empty input gives an empty
		// array.
		JSONArray rows = new JSONArray();
		for (List<String> row : readRows(reader, separator)) {
			rows.put(new JSONArray(row));
		}
		return rows;
	}

	// header row, then {firstCell: {header: cell, ...}, ...}
	public static JSONObject readCSVFileIntoDictionary(Reader reader, char separator) {
		List<List<String>> rows;
		try {
			rows = readRows(reader, separator);
		} catch (IOException e) {
			// Read failures come out unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		JSONObject dict = new JSONObject();
		if (rows.isEmpty()) {
			return dict;
		}
		List<String> header = rows.get(0);
		try {
			for (List<String> row : rows.subList(1, rows.size())) {
				JSONObject rec = new JSONObject();
				// Stops at the shorter of row and header: with header a,b,c and row x,y the record
				// is {a:x, b:y}, and cells past the header's length are dropped.
				for (int i = 0; i < row.size() && i < header.size(); i++) {
					rec.put(header.get(i), row.get(i));
				}
				// Every row has at least one cell, so get(0) always exists; a later row with the
				// same first cell replaces the earlier record.
				dict.put(row.get(0), rec);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return dict;
	}

	private static List<List<String>> readRows(Reader reader, char separator) throws IOException {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		// quoted means inside quotes, closed means the previous character ended a quoted part, and
		// rowHasData marks a row holding a separator or quote, so a row of empty cells still
		// counts.
		boolean quoted = false, closed = false, rowHasData = false;
		int c;
		while ((c = reader.read()) != -1) {
			boolean closing = false;
			if (quoted) {
				if (c == '"') {
					quoted = false;
					closing = true;
				} else {
					cell.append((char) c);
				}
			} else if (c == '"') {
				// For "a""b" the second quote closes the part, and the third one, right after it,
				// appends a quote and reopens it, giving a"b.
				if (closed) {
					cell.append('"');	// "" inside quotes
				}
				quoted = true;
				rowHasData = true;
			} else if (c == separator) {
				row.add(cell.toString());
				cell.setLength(0);
				rowHasData = true;
			} else if (c == '\n' || c == '\r') {
				// With \r\n the \r ends the row and the \n finds an empty row, which is skipped
				// just like a blank line.
				if (rowHasData || cell.length() > 0) {
					row.add(cell.toString());
					rows.add(row);
					row = new ArrayList<String>();
				}
				cell.setLength(0);
				rowHasData = false;
			} else {
				cell.append((char) c);
			}
			closed = closing;
		}
		// Keeps a last row that has no line break after it.
		if (rowHasData || cell.length() > 0) {
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}
}

/*
 * Regular expressions and limits for recognising log line shapes such as comma-separated and
 * key=value lines.
 */
package com.adventnet.la.univlogparser;

import com.google.code.regexp.NamedPattern;

import java.util.regex.Pattern;

public class UniversalLogParserConstants {

	public static final Pattern COMMA_SEPARATED_FIELDS_FIRST_LINE		= Pattern.compile("^(?:[^,]+),(?:[^,]+),(?:(?:[^,]+),?)+");

	/**
	 * A header is comma-separated words that may contain single hyphens or spaces between word
	 * characters, e.g. "Date,Source IP,Event-Id".
	 */
	public static final Pattern COMMA_SEPARATED_HEADER_MATCHER			= Pattern.compile("^(?:(?:(?:\\w+(?:\\-?\\s?\\w)*)),)+(?:(?:\\w+(?:\\-?\\s?\\w)*))$");

	/**
	 * Finds three non-empty comma-separated fields anywhere in the line, unlike the anchored
	 * variant above.
	 */
	public static final Pattern COMMA_SEPARATED_FIELDS_FIRST_LINE_FIND	= Pattern.compile("(?:[^,]+)(?:,(?:[^,]+)){2}");

	/**
	 * Group 1 is the key, group 2 a quoted value without its quotes, group 3 an unquoted value; an
	 * optional prefix like "<13>" is skipped, so user="a b" gives "user" and "a b".
	 */
	public static final Pattern KEY_VALUE_PAIR_FORMAT					= Pattern.compile("(?:\\W\\d*\\W)?([^=]+)=(?:(?:\"([^\"]+)\")|([^\\s]+))");

	public static final Pattern KEY_VALUE_PAIR_MATCH					= Pattern.compile("^(?:\\W\\d*\\W)?(?:(?:[^\\s]+)=(?:(?:\"(?:[^\"]+)\")|(?:[^\\s]+))\\W*)+");

	public static final NamedPattern PATTERN_IF_NO_DATE_OR_TIME_EXISTS	= NamedPattern.compile("(?<RAWLOG>.*)");

	public static final int LINES_TO_SKIP_BEFORE_MATCH_IS_MADE			= 5;

	public static final int MAX_LINES_TO_APPEND							= 750;

	/**
	 * Fields may be bare text without braces, brackets, commas or quotes, or double-quoted text;
	 * at least one comma must follow a field.
	 */
	public static final Pattern NEW_CSV_PATTERN							= Pattern.compile("^(([^{}\\[\\],\"]*)\\s*,\\s*|(\"[^\"]*\")+\\s*,\\s*)+(([^{}\\[\\],\"]+)|(\"[^\"]*\")+)?\\s*$");

	public static final Long ONE_DAY_IN_MILLIS							= 1000L*60L*60L*24L;

	// Ten years of 365.2425 days each
	public static final long TEN_YEARS_IN_MILLIS						= 315569520000L;

	public static final String LOG_HEADER_CHARACTER					= "#";
}

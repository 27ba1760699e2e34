/* Stand-in for xUtils 2 (no registry serves it): one "column op value" condition; the value is bound, never spliced in. */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private final String clause;
	private final String arg;

	private WhereBuilder(String column, String op, Object value) {
		// A null value is bound as the text "null"; xUtils writes IS NULL instead.
		this.clause = column + " " + op + " ?";
		this.arg = String.valueOf(value);
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}

	public String getClause() {
		return clause;
	}

	public String[] getArgs() {
		return new String[] { arg };
	}
}

/*
 * Builds a SQL WHERE clause and its bound arguments side by side, for use as selection and
 * selectionArgs. Conditions at one level go into a ConditionBuilder, and each condition that
 * carries a value adds its string form to the argument list in the order of its '?'. Nested groups
 * are child builders kept with the operator that joins them. getWhere appends each non-empty group
 * in parentheses after this level's own text, and getWhereArgs gathers this level's arguments
 * first and then each group's, depth first, so placeholders and arguments line up.
 */
package com.drarerio.android.database.sqlite;

import android.text.TextUtils;

import com.drarerio.android.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SQLWhereBuilder {
	private final SQLWhereBuilder mParent;
	private final ConditionBuilder mWhereCondition;
	private final ArrayList<String> mArguments;
	private final ArrayList<SQLWhereBuilder> mGroupBuilders;
	private final ArrayList<Boolean> mGroupPreOperatorsIsAnd;

	public SQLWhereBuilder() {
		// The casts select the private two-builder constructor rather than the condition one.
		this((SQLWhereBuilder)null, (SQLWhereBuilder)null);
	}
	
	public SQLWhereBuilder(String condition, String... arguments) {
		this((SQLWhereBuilder)null, condition, arguments);
	}
	
	/**
	 * whereBuilder becomes the parent and is not copied; only condition and arguments fill this
	 * builder.
	 */
	public SQLWhereBuilder(SQLWhereBuilder whereBuilder, String condition, String... arguments) {
		this(null, whereBuilder);
		if (condition != null && condition.length() > 0) {
			mWhereCondition.and(condition);
		}
		if (arguments != null) {
			Collections.addAll(mArguments, arguments);
		}
	}
	
	public SQLWhereBuilder(SQLWhereBuilder whereBuilder) {
		this(whereBuilder, (SQLWhereBuilder)null);
	}
	
	/**
	 * Copies originalWhereBuilder deeply (condition text, arguments, group operators and a fresh
	 * copy of each group). The parent is taken from the original unless one is given.
	 */
	private SQLWhereBuilder(SQLWhereBuilder originalWhereBuilder, SQLWhereBuilder parent) {
		mWhereCondition = new ConditionBuilder(originalWhereBuilder == null ? null : originalWhereBuilder.mWhereCondition);
		mArguments = new ArrayList<String>();
		mGroupBuilders = new ArrayList<SQLWhereBuilder>();
		mGroupPreOperatorsIsAnd = new ArrayList<Boolean>();
		
		mParent = parent == null && originalWhereBuilder != null ? originalWhereBuilder.getParent() : parent;
		
		if (originalWhereBuilder != null) {
			mArguments.addAll(originalWhereBuilder.mArguments);
			for (SQLWhereBuilder whereBuilder : originalWhereBuilder.mGroupBuilders) {
				mGroupBuilders.add(new SQLWhereBuilder(whereBuilder, whereBuilder.getParent()));
			}
			mGroupPreOperatorsIsAnd.addAll(originalWhereBuilder.mGroupPreOperatorsIsAnd);
		}
	}
	
	public SQLWhereBuilder getParent() {
		return mParent;
	}
	
	public SQLWhereBuilder duplicate() {
		return new SQLWhereBuilder(this);
	}
	
	public SQLWhereBuilder andEqual(String column, Object value) {
		return add(true, column + " = ?", value);
	}
	
	public SQLWhereBuilder orEqual(String column, Object value) {
		return add(false, column + " = ?", value);
	}
	
	public SQLWhereBuilder andNotEqual(String column, Object value) {
		return add(true, column + " <> ?", value);
	}
	
	public SQLWhereBuilder orNotEqual(String column, Object value) {
		return add(false, column + " <> ?", value);
	}
	
	public SQLWhereBuilder andIn(String column, Collection<?> collection) {
		// An empty collection gives "IN ()" with no argument, and a single element becomes a bound
		// equality. Of two or more, numbers are joined into the SQL text and other values are
		// bound as arguments, one "?" each.
		if (collection.size() == 0) {
			return and(column + " IN ()");
		}
		else if (collection.size() == 1) {
			return andEqual(column, collection.iterator().next());
		}
		else {
			return addIn(true, column, collection);
		}
	}
	
	public SQLWhereBuilder orIn(String column, Collection<?> collection) {
		if (collection.size() == 0) {
			return or(column + " IN ()");
		}
		else if (collection.size() == 1) {
			return orEqual(column, collection.iterator().next());
		}
		else {
			return addIn(false, column, collection);
		}
	}
	
	public SQLWhereBuilder and(String condition) {
		return add(true, condition, null);
	}
	
	public SQLWhereBuilder and(String condition, Object value) {
		return add(true, condition, value);
	}
	
	/**
	 * This puts the condition and its arguments into a new parenthesised group. A single string
	 * argument resolves to and(String, Object) instead, so this overload is reached with an array
	 * or with two or more arguments.
	 */
	public SQLWhereBuilder and(String condition, String... arguments) {
		addGroup(true, condition, arguments);
		return this;
	}
	
	/**
	 * The other builder's text and arguments are captured now, so later changes to it are not seen
	 * here.
	 */
	public SQLWhereBuilder and(SQLWhereBuilder whereBuilder) {
		addGroup(true, whereBuilder.getWhere(), whereBuilder.getWhereArgs());
		return this;
	}
	
	public SQLWhereBuilder or(String condition) {
		return add(false, condition, null);
	}
	
	public SQLWhereBuilder or(String condition, Object value) {
		return add(false, condition, value);
	}
	
	public SQLWhereBuilder or(String condition, String... arguments) {
		addGroup(false, condition, arguments);
		return this;
	}
	
	public SQLWhereBuilder or(SQLWhereBuilder whereBuilder) {
		addGroup(false, whereBuilder.getWhere(), whereBuilder.getWhereArgs());
		return this;
	}
	
	private SQLWhereBuilder add(boolean and, String condition, Object value) {
		mWhereCondition.add(and, condition);
		if (value != null) {
			mArguments.add(parseArgument(value));
		}

		return this;
	}
	
	private SQLWhereBuilder addIn(boolean and, String column, Collection<?> collection) {
		ArrayList<Object> items = new ArrayList<Object>();
		for (Object value : collection) {
			// For column id and the values 3, "a", 5, the text becomes id IN (3,?,5) and "a" is
			// appended as an argument.
			if (value == null || value instanceof Number) {
				items.add(value);
			} else {
				items.add("?");
				mArguments.add(parseArgument(value));
			}
		}
		mWhereCondition.add(and, column + " IN (" + StringUtils.join(",", items) + ")");
		return this;
	}
	
	/**
	 * Returns a new root that holds this builder's current text and arguments as its single group,
	 * parenthesised; this builder is left unchanged.
	 */
	public SQLWhereBuilder makeGroup() {
		SQLWhereBuilder whereBuilder = new SQLWhereBuilder();
		return whereBuilder.and(this);
	}
	
	public SQLWhereBuilder andGroup() {
		return addGroup(true);
	}
	
	public SQLWhereBuilder orGroup() {
		return addGroup(false);
	}
	
	private SQLWhereBuilder addGroup(boolean and) {
		return addGroup(and, null);
	}
	
	/**
	 * Returns the child, so conditions added after andGroup or orGroup go into the group, while
	 * the and/or overloads that take arguments return this.
	 */
	private SQLWhereBuilder addGroup(boolean and, String condition, String... arguments) {
		SQLWhereBuilder whereBuilder = new SQLWhereBuilder(this, condition, arguments);
		mGroupBuilders.add(whereBuilder);
		mGroupPreOperatorsIsAnd.add(and);
		return whereBuilder;
	}
	
	public String getWhere() {
		if (mGroupBuilders.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(mWhereCondition);
			for (int i = 0; i < mGroupBuilders.size(); i++) {
				String groupCondition = mGroupBuilders.get(i).getWhere();
				
				if (!TextUtils.isEmpty(groupCondition)) {
					if (stringBuilder.length() > 0) {
						// For own text a = ? and an OR group b = ?, the result is a = ? OR (b =
						// ?). When the own text is empty, the first group gets only " (", so its
						// operator is dropped.
						stringBuilder.append(mGroupPreOperatorsIsAnd.get(i) ? " AND (" : " OR (");
					}
					else {
						stringBuilder.append(" (");
					}
						
					stringBuilder.append(groupCondition);
					stringBuilder.append(")");
				}
			}
			return stringBuilder.toString();
		}
		else {
			return mWhereCondition.toString();
		}
	}
	
	public String[] getWhereArgs() {
		ArrayList<String> arguments = getAllArguments();
		if (arguments == null || arguments.size() == 0) {
			return null;
		}
		else {
			String[] result = new String[arguments.size()];
			arguments.toArray(result);
			return result;
		}
	}

	private String parseArgument(Object general) {
		if (general instanceof Boolean) {
			// Booleans bind as 1 and 0, the integers SQLite uses for them.
			return ((Boolean)general) ? "1" : "0";
		}
		else {
			return String.valueOf(general);
		}
	}
	
	private ArrayList<String> getAllArguments() {
		int argumentCount = mArguments.size();
		// With no groups, the own list is returned directly; with groups, a copy is built, so the
		// lists held by builders are never modified.
		if (mGroupBuilders.size() > 0) {
			ArrayList<String> arguments = new ArrayList<String>(mArguments);
			for (SQLWhereBuilder whereBuilder : mGroupBuilders) {
				arguments.addAll(whereBuilder.getAllArguments());
			}
			return arguments;
		}
		else if (argumentCount > 0) {
			return mArguments;
		}
		else {
			return new ArrayList<String>();
		}
	}
}

package com.drarerio.android.database.sqlite;

/**
 * Build a ConditionBuilder object with and(...) and or(...) methods
 * and convert it into a string with build() or toString().<br/>
 * Note that this class does not handle SQL arguments, if an argument
 * must be provided consider surrounding it with quotes or doing
 * at you must handle encode the argument as a string.
 */
public class ConditionBuilder {

	private final StringBuilder mConditions = new StringBuilder();
	
	public ConditionBuilder() {
		// nop
	}
	
	/**
	 * Copies the condition text only; a null source starts empty.
	 */
	public ConditionBuilder(ConditionBuilder conditionBuilder) {
		this();
		if (conditionBuilder != null) {
			mConditions.append(conditionBuilder.mConditions);
		}
	}
	
	/**
	 * And a conditional block to the query.<br/><br/>
	 * Usage:<br/>
	 * ConditionBuilder conditionBuilder = new ConditionBuilder().and("a = 1").and("b = 2").or("c = 'a'");<br/>
	 * Result:
	 * a = 1 AND b = 2 OR c = 'a'<br/><br/>
	 * Modifiers will be grouped if necessary
	 * @param condition condition to <b>add</b> to query
	 * @return this ConditionBuilder object
	 */
	public ConditionBuilder and(String condition) {
		return add(true, condition);
	}
	
	/**
	 * Or a conditional block to the query.<br/><br/>
	 * Usage:<br/>
	 * ConditionBuilder conditionBuilder = new ConditionBuilder().and("a = 1").and("b = 2").or("c = 'a'");<br/>
	 * Result:
	 * a = 1 AND b = 2 OR c = 'a'<br/><br/>
	 * Modifiers will be grouped if necessary
	 * @param condition condition to <b>add</b> to query
	 * @return this ConditionBuilder object
	 */
	public ConditionBuilder or(String condition) {
		return add(false, condition);
	}

	/**
	 * A condition containing " AND " or " OR " is wrapped in parentheses so its operators stay
	 * inside it. For example, "a = 1" then and("x = 1 OR y = 2") gives "a = 1 AND (x = 1 OR y =
	 * 2)". Only upper-case, space-delimited operators are detected.
	 */
	ConditionBuilder add(boolean isAnd, String condition) {
		// check for sub conditions
		if (condition.contains(" AND ") || condition.contains(" OR "))
			condition = "(" + condition + ")";
		
		// No operator goes before the first condition, so the first call's and/or choice is
		// dropped.
		if (mConditions.length() > 0) {
			if (isAnd)
				mConditions.append(" AND ");
			else
				mConditions.append(" OR ");
		}
		mConditions.append(condition);
		return this;
	}
	
	public String build() {
		return mConditions.toString();
	}
	
	@Override
	public String toString() {
		return build();
	}
}

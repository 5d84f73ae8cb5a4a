package com.dranetor.client.logic.util.conversion;

/**
 * This class used to do common operations in that area, for example
 * add wildcard characters in the text...
 */
public class LogicUtils {

	/**
	 * Wrap wildcard characters in the specified String. 
	 * A null or empty String is returned as it is.<br><br>
	 * 
	 * for example if the string is "abc*de%f", the final string returned is : "abc*de[%]f".
	 * <br>
	 * the characters '%', '_', '[' and ']' are wrapped in brackets, and the quote (') is doubled.
	 * 
	 * @param str a string that may contains wildcard.
	 * @return the string with the wildcard characters wrapped
	 */
	public static String WrapWildCardCharsFromString(String str) {

		// nothing to wrap in a null or empty string
		if (null == str ||  "".equals(str)) {
			return str;
		}
		
		StringBuffer wrapedStr = new StringBuffer();
		for (int iPos = 0; iPos < str.length(); iPos++) {
			switch (str.charAt(iPos)) {
				case '[' :
					wrapedStr.append("[[]");
					break;
				case ']' :
					wrapedStr.append("[]]");
					break;
				case '%' :
					wrapedStr.append("[%]");
					break;
				case 39: // single quote...
					wrapedStr.append("''");
					break;
				case '_' :
					wrapedStr.append("[_]");
					break;
				default :
					wrapedStr.append(str.charAt(iPos));
			}
		}

		return wrapedStr.toString();
	}
	
	
	/**
	 * Substitute in the specified string the quote (') character by two quote characters ('')
	 * Return the specified string if it is null or empty
	 * @param str the original string
	 * @return the string with the two character ('')
	 */
	public static String QuoteObjectProp(String str) {
		
		// nothing to quote in a null or empty string
		if (null == str || "".equals(str)) {
			return str;
		}
		
		StringBuffer quotedString = new StringBuffer();
		for (int iPos = 0; iPos < str.length(); iPos++) {
			switch (str.charAt(iPos)) {
				case '\'' :
					quotedString.append("''");
					break;
				default :	
					quotedString.append(str.charAt(iPos));
			}
		}

		return quotedString.toString();
	}
}

package com.dranetor.client.logic.util.holder;

/**
 * This Class allow any String value to be handled like an Object
 */
public class StringHolder {

	private String m_wrapped;

	public StringHolder() {

	}

	public StringHolder(String wrap) {
		m_wrapped = wrap;
	}

	public String get() {
		return m_wrapped;
	}

	public void set(String in) {
		m_wrapped = in;
	}

}

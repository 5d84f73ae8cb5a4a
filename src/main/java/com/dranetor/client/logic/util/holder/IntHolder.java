package com.dranetor.client.logic.util.holder;

/**
 * This Class allow any integer value to be handled like an Object
 */
public class IntHolder {

	private int m_wrapped;

	public IntHolder() {

	}

	public IntHolder(int wrapped) {
		m_wrapped = wrapped;
	}

	public int get() {
		return m_wrapped;
	}

	public void set(int wrapped) {
		m_wrapped = wrapped;
	}

}

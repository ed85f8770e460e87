/*
 * get and set pass the current thread and this instance to native code, so each thread reads only
 * the value it stored under this ThreadLocal.
 */
package com.ibm.oti.lang;

// Values are stored per thread by native code.
public class ThreadLocal {

	static {
		initJNICacheImpl();
	}

	private static native void initJNICacheImpl();

	public Object get() {
		return getThreadLocalImpl(Thread.currentThread(), this);
	}

	private native Object getThreadLocalImpl(Thread t, ThreadLocal localVar);

	protected Object initialValue() {
		return null;
	}

	public void set(Object value) {
		setThreadLocalImpl(Thread.currentThread(), this, value);
	}

	private native void setThreadLocalImpl(Thread t, ThreadLocal localVar,
			Object value);

}

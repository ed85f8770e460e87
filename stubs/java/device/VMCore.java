/*
 * Java half of the device VM's core natives (stubs/native/vmcore.c): which entity, thread group
 * and memory controller a thread belongs to, the runtime's own thread-local values, and ending
 * the threads of a stopped suite. A new thread inherits the bindings of the thread that creates
 * it; a binding set on a thread (started or not) applies to it from then on.
 */
package device;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * effective resolves a thread's bindings by starting from the array the thread inherited through
 * gInherited and overlaying the non-null slots stored by set. get falls back to one shared main
 * ThreadGroup when no group is bound. Thread-local values live in per-thread Hashtables, and both
 * maps are weak, so a finished thread's entries can be dropped.
 */
public final class VMCore {

	static final int ENTITY = 0, GROUP = 1, CONTROLLER = 2;

	/** Bindings set explicitly, per thread; null slots fall back to the inherited ones. */
	static final Map gExplicit = new WeakHashMap();
	/** Thread-local values of com.ibm.oti.lang.ThreadLocal, per thread. */
	static final Map gLocals = new WeakHashMap();
	static com.ibm.oti.lang.ThreadGroup gMainGroup;

	static final InheritableThreadLocal gInherited = new InheritableThreadLocal() {
		protected Object childValue(Object parentValue) {
			return effective(Thread.currentThread()).clone();
		}
	};

	/**
	 * The value a thread inherited through gInherited, read natively from that thread's own
	 * table, since Java can read only the current thread's thread-locals.
	 */
	static native Object inheritedOf(Thread thread, Object local);

	/**
	 * Called by each thread that loads the core classes, so that gInherited has an entry in its
	 * table: a thread inherits only the entries its creator has.
	 */
	public static void prime() {
		gInherited.get();
	}

	static synchronized Object[] effective(Thread thread) {
		Object[] result = new Object[3];
		Object[] inherited = (Object[]) (thread == Thread.currentThread() ? gInherited.get() : inheritedOf(thread, gInherited));
		if (inherited != null)
			System.arraycopy(inherited, 0, result, 0, 3);
		Object[] explicit = (Object[]) gExplicit.get(thread);
		if (explicit != null) {
			for (int i = 0; i < 3; i++)
				if (explicit[i] != null)
					result[i] = explicit[i];
		}
		return result;
	}

	public static Object get(Thread thread, int kind) {
		Object value = effective(thread)[kind];
		if (value == null && kind == GROUP) {
			synchronized (VMCore.class) {
				if (gMainGroup == null)
					gMainGroup = new com.ibm.oti.lang.ThreadGroup("main"); //$NON-NLS-1$
				value = gMainGroup;
			}
		}
		return value;
	}

	public static synchronized void set(Thread thread, int kind, Object value) {
		prime();
		Object[] explicit = (Object[]) gExplicit.get(thread);
		if (explicit == null) {
			explicit = new Object[3];
			gExplicit.put(thread, explicit);
		}
		explicit[kind] = value;
		if (kind == GROUP && value != null)
			((com.ibm.oti.lang.ThreadGroup) value).add(thread);
	}

	public static synchronized Object getLocal(Thread thread, Object local) {
		Hashtable values = (Hashtable) gLocals.get(thread);
		return values == null ? null : values.get(local);
	}

	public static synchronized void setLocal(Thread thread, Object local, Object value) {
		Hashtable values = (Hashtable) gLocals.get(thread);
		if (values == null) {
			values = new Hashtable();
			gLocals.put(thread, values);
		}
		if (value == null)
			values.remove(local);
		else
			values.put(local, value);
	}

	/** Ends the threads that inherited a stopped suite's group from the suite's own threads. */
	public static void terminateGroup(Object group, boolean force) {
		Iterator threads = Thread.getAllStackTraces().keySet().iterator();
		while (threads.hasNext()) {
			Thread thread = (Thread) threads.next();
			if (effective(thread)[GROUP] == group)
				terminate(thread, force);
		}
	}

	/** Ends a thread of a stopped suite: interrupted, then stopped if it is still alive. */
	public static void terminate(Thread thread, boolean force) {
		if (thread == null || thread == Thread.currentThread() || !thread.isAlive())
			return;
		thread.interrupt();
		if (force)
			thread.stop();
	}

	public static Class forName(com.ibm.oti.lang.ClassLoader loader, String name) throws ClassNotFoundException {
		Class loaded = loader.loadClass(name);
		if (loaded == null)
			throw new ClassNotFoundException(name);
		return loaded;
	}
}

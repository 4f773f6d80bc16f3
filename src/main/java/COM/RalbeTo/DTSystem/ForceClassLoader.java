package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.ClassCtl;

/**
 * Defines one class from its bytes; the classes it refers to are database classes of the session
 * or classes the sandbox lets it use.
 */
public class ForceClassLoader extends ClassLoader {
	protected ClassCtl ctl;
	protected String name;
	protected byte[] bytes;
	protected Class forced;

	public ForceClassLoader (ClassCtl ctl, String name, byte[] bytes) {
		super(ForceClassLoader.class.getClassLoader());
		this.ctl = ctl;
		this.name = name;
		this.bytes = bytes;
	}

	protected synchronized Class loadClass (String n, boolean resolve) throws ClassNotFoundException {
		if (n.equals(name)) {
			if (forced == null)
				forced = defineClass(n,bytes,0,bytes.length);
			return forced;
		}
		if (ctl.checkClass(n) || n.startsWith("jdk.internal.reflect.")	// and the accessors the JVM makes for it
				|| n.equals("java.lang.invoke.StringConcatFactory"))	// and what javac's string + links through
			return super.loadClass(n,resolve);
		Class c = ctl.getDBClass(n);
		if (c == null)
			throw new ClassNotFoundException(n + " is outside the sandbox");
		return c;
	}
}

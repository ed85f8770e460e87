/*
 * Prints "Program" followed by its arguments joined with single spaces; for example, arguments a
 * and b give "Program a b".
 */
package midlets;

/** A CLDC program, no MIDlet, for the VM's -classpath: prints its arguments. */
public class Program {

	public static void main(String[] args) {
		System.out.println("Program " + String.join(" ", args));
	}
}

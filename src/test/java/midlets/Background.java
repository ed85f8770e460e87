/*
 * A Life MIDlet that, on each pause, runs Life's pauseApp and then makes a platformRequest for a
 * page, printing the result or the exception.
 */
package midlets;

/** A MIDlet of the test suite that asks the platform for a page once it is paused. */
public class Background extends Life {

	protected void pauseApp() {
		super.pauseApp();
		try {
			System.out.println("platformRequest " + platformRequest("http://127.0.0.1/page"));
		} catch (Exception e) {
			System.out.println("platformRequest " + e);
		}
	}
}

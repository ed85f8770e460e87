/*
 * A page that can also be shown for one specific midlet suite.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

public interface IMidletDisplayPage extends IAmsPage {
		public void show(MidletSuiteInfo suite);
}

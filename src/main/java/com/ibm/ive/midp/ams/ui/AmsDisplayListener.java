package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.widgets.IDisplayListener;

import javax.microedition.lcdui.Display;

/**
 * Listens to state changes of Display device and
 * handles closing of emulator window.
 */
public class AmsDisplayListener implements IDisplayListener {
		private AmsMidlet fMidlet;
			
		public AmsDisplayListener(AmsMidlet midlet) {
			fMidlet = midlet;
		}
		
		public void showNotify(Display display) {
		}
		
		public void hideNotify(Display display) {
		}
		
		/**
		 * Closing the emulator window only hides the AMS display. The midlet itself keeps running.
		 */
		public void closedNotify(Display display) {
			fMidlet.hide();
		}
	}

package com.ibm.ive.midp.widgets;

/**
 * Both dialogs are native and return null when no file or folder is chosen.
 */
public class FileDialog {
	
	/**
	 * Shows a native choose file dialog for the specified extensions
	 * 
	 * @param extensions : 	null:	All files will be displayed and can be selected
	 * 					other: 	only the specified extensions will be shown and can be selected
	 * @param initDir : if not null the dialog will be displayed for the specified folder
	 * @return full path if a file is choosen, otherwise null (e.g. 'Cancel' button)
	 */
	public static native String showFileDialog(char[] extensions, String initDir);
	
	/**
	 * Show a folder choose dialog with the specified title
	 * @param title
	 * @return full path of the choosen folder, otherwise null (e.g. 'Cancel' button)
	 */
	public static native String showFolderDialog(String title);
}

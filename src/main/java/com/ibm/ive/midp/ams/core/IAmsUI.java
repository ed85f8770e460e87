package com.ibm.ive.midp.ams.core;

/**
 * Interface to an abstract presentation for the AMS.
 * 
 */
public interface IAmsUI {
    /**
     * Show the UI
     */
    public void show();

    /**
     * Show a message on the UI.
     * 
     * @param title -
     *            Title of the message
     * @param message -
     *            Message to display
     */
    public void showMessage(String title, String message);

    /**
     * Hide the UI
     */
    public void hide();
    
    /**
     * Create a new Installer advsier
     * @param update true - create a new IInstallAdviser for a midlet suite update
     *               false - create a new IInstallAdviser for a midlet suite install
     * @param midletSuiteName -
     *                  Midlet suite display name to install/update
     * @return - a new IInstallAdviser that provides mechanisms to handle communication
     *         between the UI and the user and the install/update
     */
    public IInstallAdviser getInstallAdviser(boolean update, String midletSuiteName);
    
    /**
     * Execute a runnable on the UI thread.
     * @param runnable -
     *                  Runnable to execute
     */
    public void execute(Runnable runnable);
}

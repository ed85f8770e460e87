/*
 * A page that can make itself the current screen through show.
 */
package com.ibm.ive.midp.ams.ui;

//
// Interface for a Midlet Page that can be displayed
// 

public interface IAmsPage {
    public void show();
}

/*
 * Gives every counted resource a single release call that its manager can make without knowing
 * what kind of resource it is.
 */
package com.ibm.oti.multimidlet;

/**
 * Something an entity holds that the ResourceManager counts (a record store, a socket, a file,
 * an image...). forceFree releases it when its owner is stopped.
 */
public interface Resource {
	public void forceFree();
}

/*
 * Adds registration of listeners that are told where media is shown or when it is hidden.
 */
package com.ibm.ive.midp;

public interface IMediaCanvasAccessor extends IMediaAccessor
{
	public void addListener(IMediaContainerListener listener);
	public void removeListener(IMediaContainerListener listener);
}

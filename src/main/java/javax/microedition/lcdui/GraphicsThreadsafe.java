/*
 * Lets one image be drawn from several threads. Each public override takes the target image's
 * fLock, returns at once if isDisposed reports a freed handle, calls restoreSettings and then
 * passes the call to Graphics. Because Image.getRGB and Image.dispose take the same lock, a draw
 * cannot run while another thread frees the image's native handle. setClip and clipRect also turn
 * the user clip into a device clip: they add the translation, clamp it to the origin and to the
 * restricted clip, store it in the fNativeClip fields and pass it to setClipRectImpl.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;

class GraphicsThreadsafe extends Graphics {

	//
	//  Graphics that may be used from multiple threads.  Every operation
	//  is performed while holding the lock of the target image.
	//
	int fNativeClipX;
	/**
	 * The four fNativeClip fields hold the last clip passed to setClipRectImpl, in device
	 * coordinates after translation and clamping; only setClip and clipRect write them.
	 */
	int fNativeClipY;
	int fNativeClipWidth;
	int fNativeClipHeight;
	
	/**
	 * Only the Image constructor runs the inherited unreferenced-instance cleanup;
	 * Image.getGraphics calls it while holding Graphics.gReferenceCache and the image lock.
	 */
	GraphicsThreadsafe(Image image) {
		super(image);
		disposeUnreferencedInstances();		
	}

	/**
	 * Sets the color without taking the image lock or checking for disposal, unlike the public
	 * setColor.
	 */
	void initSetColor(int color) {
		super.setColor(color);
	}
	
	/**
	 * Like initSetColor, this skips the lock and the disposal check.
	 */
	void initSetFont(Font font) {
		super.setFont(font);
	}

	/**
	 * The window-based constructors do no cleanup of unreferenced instances.
	 */
	GraphicsThreadsafe(Window window) {
		super(window);
	}
	
	GraphicsThreadsafe(WindowContent wc) {
		super(wc);
	}
	
	/**
	 * Live only while both the image handle is positive and this graphics' own handle is non-zero;
	 * Image.dispose sets the image handle to 0, after which every wrapper here returns without
	 * drawing.
	 */
	boolean isDisposed() {
		if(fImage.fData.fHandle > 0 && fData.fHandle != 0)
			return false;
		return true;
	}
	
	// do not synchronize, we are running in a context that is already synchronized
	// and we are the only ones using this method
	private void restoreSettings() {
	}	
		
	
	/**
	 * Every wrapper has this shape: lock, return quietly if disposed, restore settings, delegate,
	 * so a call on a disposed image has no effect and throws nothing.
	 */
	public void setColor(int RGB) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.setColor(RGB);
		}
	}
	
	public void setColor(int red, int green, int blue) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.setColor(red, green, blue);
		}
	}

	/**
	 * Sets the clip and computes the native clip, bounded by the
	 * restricted clip.
	 */	
	public void setClip(int x, int y, int width, int height) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			// The requested clip is stored exactly as given, in user coordinates; only the native
			// copy below is clamped.
			fClipRect.x = x;
			fClipRect.y = y;
			fClipRect.width = width;
			fClipRect.height = height;
		
			// Moves the clip into device coordinates by adding the current translation.
			int nativeClipX = x + fData.fTranslateX;
			int nativeClipY = y + fData.fTranslateY;

			// Clamps the clip to the origin and shrinks the size by the part cut off, e.g. x -5
			// with width 20 becomes x 0 with width 15.
			if (nativeClipX < 0) {
				width += nativeClipX;
				nativeClipX = 0;
			}
			if (nativeClipY < 0) {
				height += nativeClipY;
				nativeClipY = 0;
			}

			// Clamps to the restricted clip's origin the same way; continuing the example with
			// fRestrictedClipX 10, x 0 and width 15 become x 10 and width 5.
			if (nativeClipX < fRestrictedClipX) {
				width -= fRestrictedClipX - nativeClipX;
				nativeClipX = fRestrictedClipX;
			}
			if (nativeClipY < fRestrictedClipY) {
				height -= fRestrictedClipY - nativeClipY;
				nativeClipY = fRestrictedClipY;
			}
		
			// Caps the size at the restricted clip's far edge and never lets it fall below 0; with
			// the example and a restricted width of 100 the width is min(5, 110 - 10) = 5.
			int nativeClipWidth = Math.max(0, Math.min(width, fRestrictedClipX + fRestrictedClipWidth - nativeClipX));
			int nativeClipHeight = Math.max(0, Math.min(height, fRestrictedClipY + fRestrictedClipHeight - nativeClipY));
		
			fNativeClipX = nativeClipX;
			fNativeClipY = nativeClipY;
			fNativeClipWidth = nativeClipWidth;
			fNativeClipHeight = nativeClipHeight;

			// The native clip gets the clamped device rectangle, never the raw one.
			setClipRectImpl(nativeClipX, nativeClipY, nativeClipWidth, nativeClipHeight);
		}
	}
	
	public void setFont(Font font) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.setFont(font);
		}
	}
	
	public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.copyArea(x_src, y_src, width, height, x_dest, y_dest, anchor);
		}
	}
	
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawArc(x, y, width, height, startAngle, arcAngle);
		}
	}
	
	public void drawImage(Image img, int x, int y, int anchor) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawImage(img, x, y, anchor);
		}
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawLine(x1, y1, x2, y2);
		}
	}
	
	public void drawRect(int x, int y, int width, int height) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawRect(x, y, width, height);
		}
	}
	
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
		}
	}
	public void drawRoundRect(int x1, int y1, int width, int height, int arcWidth, int arcHeight) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawRoundRect(x1, y1, width, height, arcWidth, arcHeight);
		}
	}
	
	/**
	 * The package-private round-rect paths are locked and checked the same way as the public ones.
	 */
	void _drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super._drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
	}
	
	public void drawString(String str, int x, int y, int anchor) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawString(str, x, y, anchor);
		}
	}
	
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.fillArc(x, y, width, height, startAngle, arcAngle);
		}
	}
	
	public void fillRect(int x, int y, int width, int height) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.fillRect(x, y, width, height);
		}
	}
	
	public void fillRoundRect(int x1, int y1, int width, int height, int arcWidth, int arcHeight) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.fillRoundRect(x1, y1, width, height, arcWidth, arcHeight);
		}
	}
	
	void _fillRoundRect(int x1, int y1, int width, int height, int arcWidth, int arcHeight) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super._fillRoundRect(x1, y1, width, height, arcWidth, arcHeight);
		}
	}
	
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
	}
	
	/* 
	 * Intersects the current clip with the given rectangle and recomputes
	 * the native clip.
	 */
	public void clipRect(int x, int y, int width, int height) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			// Intersecting means this call can only shrink the clip; an empty intersection gives a
			// zero-size clip.
			fClipRect = fClipRect.intersection(new Rectangle(x, y, width, height));
		
			// From here on the clamping matches setClip, starting from the intersected rectangle
			// rather than the arguments.
			int nativeClipX = fClipRect.x + fData.fTranslateX;
			int nativeClipY = fClipRect.y + fData.fTranslateY;
			int nativeClipWidth = fClipRect.width;
			int nativeClipHeight = fClipRect.height;

			if (nativeClipX < 0) {
				nativeClipWidth += nativeClipX;
				nativeClipX = 0;
			}
			if (nativeClipY < 0) {
				nativeClipHeight += nativeClipY;
				nativeClipY = 0;
			}

			if (nativeClipX < fRestrictedClipX) {
				nativeClipWidth -= fRestrictedClipX - nativeClipX;
				nativeClipX = fRestrictedClipX;
			}
			if (nativeClipY < fRestrictedClipY) {
				nativeClipHeight -= fRestrictedClipY - nativeClipY;
				nativeClipY = fRestrictedClipY;
			}

			// As in setClip, the size is limited to the restricted clip's far edge and kept at
			// least 0.
			nativeClipWidth = Math.max(0, Math.min(nativeClipWidth, fRestrictedClipX + fRestrictedClipWidth - nativeClipX));
			nativeClipHeight = Math.max(0, Math.min(nativeClipHeight, fRestrictedClipY + fRestrictedClipHeight - nativeClipY));
		
			fNativeClipX = nativeClipX;
			fNativeClipY = nativeClipY;
			fNativeClipWidth = nativeClipWidth;
			fNativeClipHeight = nativeClipHeight;
			
			 // Sends the clamped device rectangle to the native clip, as setClip does.
			 setClipRectImpl(nativeClipX, nativeClipY, nativeClipWidth, nativeClipHeight);
		}
	}

		
	public void setStrokeStyle(int style) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.setStrokeStyle(style);
		}
	}
		
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) { 
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
		}
	}
	
	/**
	 * On a disposed image this returns 0 instead of a display color.
	 */
	public int getDisplayColor(int color) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return 0;
			restoreSettings();
			return super.getDisplayColor(color);
		}	
	}
			
	/**
	 * Gray-scale changes are serialized under the image lock as well.
	 */
	public void setGrayScale(int value) {
		synchronized(fImage.fLock) {
			if(isDisposed()) return;
			restoreSettings();
			super.setGrayScale(value);
		}
	}
}

package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.OS;

// Points to a Win32 object (native handle)
abstract class Win32Component extends Component
{
	int fHandle;
	boolean fMousePressed;


	Win32Component( Composite parent ) 
	{
		super( parent );
	}


	void paint( Graphics g )
	{
		// Each native call runs through Device.syncExec, and the caller waits until it has
		// finished.
		Device.syncExec( new Runnable() {
			public void run() {
				OS.InvalidateRect( fHandle, true );
			}
		});
	}
	

	void showNotify()
	{
		Device.syncExec( new Runnable() {
			public void run() {
				OS.ShowWindow( fHandle, 5 );
			}
		});
	}


	void hideNotify()
	{
		Device.syncExec( new Runnable() {
			public void run() {
				OS.ShowWindow( fHandle, 0 );
			}
		});
	}


	void sizeChanged( final int width, final int height )
	{
		Device.syncExec( new Runnable() {
			public void run() {
				// SetWindowPos flags
				int flags = 52;
				if ( OS.IsWinCE && ( ( flags & 1 ) != 0 ) ) {
					flags &= ~0x20;
				}
				int x = fParent.getOriginX( Win32Component.this );
				int y = fParent.getOriginY( Win32Component.this );
				// The height argument is not passed to SetWindowPos. getHeight() is used instead,
				// so a subclass can choose the native height.
				OS.SetWindowPos( fHandle, 0, x, y, width, getHeight(), flags );
				handleResize();
				show();
			}
		});		
	}
	
	
	// Gives a subclass a chance to respond to a sizeChanged request
	void handleResize()
	{
	}
	
	
	int getHeight()
	{
		return fHeight;
	}
	
	
	void updatePosition() 
	{
		Device.syncExec( new Runnable() {
			public void run() {
				int x = fParent.getOriginX( Win32Component.this );
				int y = fParent.getOriginY( Win32Component.this );
				OS.SetWindowPos( fHandle, 0, x, y, fWidth, getHeight(), 52 ); 
			}
		});
	}
	
	
	public void setText( final String label )
	{
		Device.syncExec( new Runnable() {
			public void run() {
				OS.SetWindowText( fHandle, label );
			}
		});
	}


	// Method invoked on receipt of a pointer event.  Used by win32 component to route the
	// event to their proper components
	public boolean dispatchPointerEvent( Event event )
	{
		// Converts the event to parent coordinates in place, so the caller's Event object is
		// changed.
		event.fX = fX + event.fX;
		event.fY = fY + event.fY;
		switch( event.fType ) {
			case -4: // pointer pressed
				fMousePressed = true;
				return fParent.pointerPressed( event.fX, event.fY );
			case -5: // pointer released
				fMousePressed = false;
				return fParent.pointerReleased( event.fX, event.fY );
			case -7: // pointer dragged
				// A drag counts only after this component has seen a press. Drags that begin
				// elsewhere return false.
				return !fMousePressed ? false : fParent.pointerDragged( event.fX, event.fY );
		}
		return false;
	}

}

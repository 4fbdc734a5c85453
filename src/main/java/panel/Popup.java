/*
 * Base for popups wrapping a PopupWindow: the constructor sets the popup background and makes a
 * touch outside dismiss it, subclasses supply the content view, and the show methods make the
 * window focusable before showing it under an anchor, at a position, or after a delay.
 */
package panel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import privalia.outlookmessenger.R;

public abstract class Popup {

	protected PopupWindow mWindow = null;
	protected Context context = null;
	protected Resources resources = null;
	protected Handler handler = null;
	protected OnPopupListClickListener popuplist_clicklistener = null;
	
	public Popup(Context context) {
		resources = context.getResources();
		this.context = context;
		handler = new Handler();
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches here because the window is outside-touchable; returning
				// true consumes it.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
        mWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.icon_popup));
        mWindow.setOutsideTouchable(true);
	}
	
	public void setOnPopupListClickListener(OnPopupListClickListener listener) {
		popuplist_clicklistener = listener;
	}
	
	public void setOnKeyListener(View.OnKeyListener keyListener) {
		// Needs a content view, so call it only after a subclass has set one.
		mWindow.getContentView().setOnKeyListener(keyListener); 
	}
	
	public boolean isShowing() {
		return mWindow.isShowing();
	}
	
	public void show(View view) {
		mWindow.setFocusable(true);
        mWindow.showAsDropDown(view);
	}
	
	public void showAtLocation(View parent,int gravity,int x,int y) {
		mWindow.setFocusable(true);
		mWindow.showAtLocation(parent, gravity, x, y);
	}
	
	public void showWithDelay(final View view,long delay) {
		// Runs on the thread that built this popup, via its Handler; the view should still be
		// attached when the delay ends.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				show(view);
			}
		}, delay);
	}
}

/*
 * Lays out a framed image area inflated from XML: a frame drawable with 7 pixels of bottom padding
 * around one ImageView that fills the rest and shows the launcher icon as its background.
 */
package panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import privalia.outlookmessenger.R;

public class ImageFrame extends RelativeLayout {

	private final short IMAGE_ID = 1;
	private Context context = null;
	private ImageView imageView = null;
	
	private class bottomBar extends View {

		public bottomBar(Context context) {
			super(context);
		}
		
		public bottomBar(Context context,AttributeSet attrs) {
			super(context, attrs);
		}
	}
	
	public ImageFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.frame_imageframe);
		setPadding(0, 0, 0, 7);
		this.context = context;
		
		imageView = new ImageView(context);
		// Id 1 lets rules of other children in this layout anchor to the image.
		imageView.setId(IMAGE_ID);
		imageView.setBackgroundResource(R.drawable.ic_launcher);
		addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}

/*
 * Builds a white five-column grid of emotion images, sized from dimension resources and backed by
 * EmotionAdapter, for use as the content of a PopupView. setPopup must be called before any cell
 * can be tapped, because onItemClick dismisses that popup. A tap reads the cell's pattern tag,
 * trims it to the symbol and stores it. getSymbol then returns that symbol until the next tap or a
 * setSymbol call replaces it.
 */
package emotion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import control.PopupView;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class EmotionPanel implements OnItemClickListener {
	private MyApplication app = null;
	private GridView gridView = null;
	private Resources resources = null;
	private PopupView popupview = null;
	private String symbol_pattern = null;
	/**
	 * Starts empty, so getSymbol returns "" until something is chosen or set.
	 */
	private String symbol = "";

	public EmotionPanel(Context context) {
		// The application context must be a MyApplication, since the cast fails otherwise and the
		// adapter reads its emotion map.
		app = (MyApplication) context.getApplicationContext();
		resources = context.getResources();
		gridView = new GridView(context);
		gridView.setBackgroundColor(Color.WHITE);
		// Dimensions come back as float pixels and are cast to short, which drops any fraction.
		gridView.setLayoutParams(new ViewGroup.LayoutParams((short) resources
				.getDimension(R.dimen.popup_emotion_width),
				ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setColumnWidth((short) resources
				.getDimension(R.dimen.emoiton_column_width));
		gridView.setNumColumns(5);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		gridView.setOnItemClickListener(this);
		EmotionAdapter adapter = new EmotionAdapter(app);
		gridView.setAdapter(adapter);
	}

	public View getView() {
		return gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/**
		 * Takes the selected symbol from the item's pattern tag, strips the
		 * two quoting characters on each side and dismisses the PopupView.
		 */
		symbol_pattern = view.getTag().toString();
		// For a seven-character tag, indices 2 to 4 are kept, giving a three-character symbol; a
		// tag shorter than four characters makes substring throw.
		symbol = symbol_pattern.substring(2, symbol_pattern.length() - 2);
		popupview.onDismiss(false);
	}

	public void setPopup(PopupView popup) {
		popupview = popup;
	}

	public String getSymbol() {
		/**
		 * This method returns the last selected symbol.
		 */
		return symbol;
	}

	public void setSymbol(String str) {
		symbol = str;
	}
}

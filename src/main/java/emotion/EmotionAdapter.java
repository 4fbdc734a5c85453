/*
 * Supplies a grid with one image cell per entry of the application's pattern-to-drawable emotion
 * map, and tags each cell with that pattern's source text. The constructor copies the map's values
 * and keys into two lists, and getView pairs them by index. This works only if the map yields its
 * keys and values in the same order. Nothing is returned per item by getItem or getItemId.
 */
package emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class EmotionAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ImageView emotionView = null;
	private ArrayList<Integer> imageIds = null;
	private ArrayList<Pattern> symbols = null;
	private Map<Pattern, Integer> emotions;

	public EmotionAdapter(MyApplication app) {
		inflater = LayoutInflater.from(app);
		emotions = app.emotions;
		// imageIds.get(i) and symbols.get(i) are treated as one emotion, so both lists must stay
		// built from the same unchanged map.
		imageIds = new ArrayList<Integer>(emotions.values());
		symbols = new ArrayList<Pattern>(emotions.keySet());
	}

	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled cell from the grid is reused; a view is inflated only when none is supplied.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_emotion, null);
		}
		emotionView = (ImageView) convertView.findViewById(R.id.emotion_image);
		emotionView.setImageResource(imageIds.get(position));
		String symbol = symbols.get(position).pattern();
		// The tag carries the pattern source so a click listener can recover the symbol from the
		// tapped view alone.
		convertView.setTag(symbol);
		return convertView;
	}

}

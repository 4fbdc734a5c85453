/*
 * Supplies rows for a popup list from an insertion-ordered map of label to drawable resource id.
 * Each row is built in code as an icon with a text label to its right. getCount snapshots the
 * map's keys into an array, and getItem and getView index that array by position, so rows follow
 * the map's order. Rows are built once by getLayout and recycled through a ViewHolder kept as the
 * view's tag; later calls only rebind the icon and the text.
 */
package panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import privalia.outlookmessenger.R;

class PopupListAdapter extends BaseAdapter
{
    private Context context = null;
    private Resources resources = null;
    private LinkedHashMap<String,Integer> items;
    private RelativeLayout.LayoutParams params = null;
    private RelativeLayout layout = null;
    private TextView textview = null;
    private ImageView imageview = null;
    /**
     * These fixed view ids let getView find the icon and label inside a built row, and let the
     * label be placed to the right of the icon.
     */
    private final short id_imageview = 0x1;
    private final short id_textview = 0x2;
    private short rowheight;
    private ViewHolder holder = null;
    private Object[] strings = null;
    /**
     * Read only when a row is first built, so rows created before the flag changes keep their icon
     * visible.
     */
    protected boolean hideIcon = false;
    public PopupListAdapter(Context mContext,LinkedHashMap<String,Integer> items)
    {
        this.items = items;
        context = mContext;
        resources = mContext.getResources();
    }
    /**
     * Replaces the map reference only; the key array is rebuilt at the next getCount.
     */
    protected void setItems(LinkedHashMap<String,Integer> items)
    {
        this.items = items;
    }
    protected void setRowHeight(short rowheight)
    {
        this.rowheight = rowheight;
    }
    @Override
    public int getCount()
    {
        // snapshot of the keys, read back by getItem
        strings = items.keySet().toArray();
        return items.size();
    }
    @Override
    public String getItem(int position)
    {
        // A position refers to the key order at the time of the last getCount, not to later
        // changes in the map.
        return (String) strings[position];
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    @Override
    public View getView(int position, View convertview, ViewGroup parent)
    {
        if(convertview == null)
        {
            convertview = getLayout();
            holder = new ViewHolder();
            holder.textview = (TextView) convertview.findViewById(id_textview);
            holder.imageview = (ImageView) convertview.findViewById(id_imageview);
            convertview.setTag(holder);
            if(hideIcon)
            {
                holder.imageview.setVisibility(View.GONE);
            }
        }
        else
        {
            holder = (ViewHolder) convertview.getTag();
        }
        // The map value for this label is used as the image resource id, so every value must be a
        // drawable id.
        holder.imageview.setImageResource(items.get(getItem(position)));
        holder.textview.setText(getItem(position));
        return convertview;
    }
    private RelativeLayout getLayout()
    {
        layout = new RelativeLayout(context);
        // The height comes from setRowHeight; if that was never called it is zero and the row
        // simply wraps its content.
        layout.setMinimumHeight(rowheight);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The dimension is read in pixels and truncated to short before it becomes the icon's left
        // margin.
        params.leftMargin = (short)resources.getDimension (R.dimen.popview_image_leftmargin);
        imageview = new ImageView(context);
        imageview.setLayoutParams(params);
        imageview.setId(id_imageview);
        layout.addView(imageview);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF,id_imageview);
        params.leftMargin =(short) resources.getDimension (R.dimen.popview_text_leftmargin);
        textview = new TextView(context);
        textview.setLayoutParams(params);
        textview.setId(id_textview);
        textview.setTextSize(16.5f);
        textview.setTextColor(Color.BLACK);
        layout.addView(textview);
        params = null;
        return layout;
    }
   private static class ViewHolder
   {
       TextView textview = null;
       ImageView imageview = null;
   }
}

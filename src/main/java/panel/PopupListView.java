/*
 * Shows a list of labelled icons in a popup window and reports the tapped entry to a click
 * listener after closing the popup. The constructor inflates the list, gives it a one-pixel light
 * grey divider and sizes the window from dimension resources. setItems must run before refreshlist
 * or hideIconView, since both use the adapter it creates. A tap stores its position and label in
 * one reusable runnable, which the handler runs 200 ms later to dismiss the window and then call
 * the listener.
 */
package panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.LinkedHashMap;

import privalia.outlookmessenger.R;

public class PopupListView extends Popup implements AdapterView.OnItemClickListener
{
    private ListView mRoot = null;
    private LayoutInflater inflater = null;
    private PopupListAdapter adapter = null;
    private _Runnable runnable = new _Runnable();
    private short rowheight;
    public PopupListView(Context context, PopupWindow.OnDismissListener dismissListener)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        mRoot= (ListView)inflater.inflate(R.layout.listview,null);
        mRoot.setOnItemClickListener(this);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {Color.LTGRAY,Color.LTGRAY});
        mRoot.setDivider(gd);
        mRoot.setDividerHeight(1);
        mWindow.setOnDismissListener(dismissListener);
        mWindow.setContentView(mRoot);
        mWindow.setWidth((short)resources.getDimension (R.dimen.popview_width));
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The row height is read once here and passed to every adapter that setItems builds.
        rowheight = (short)resources.getDimension (R.dimen.popuplist_row_height);
    }
    public void setItems(LinkedHashMap<String,Integer> items)
    {
        adapter = new PopupListAdapter(context,items);
        adapter.setRowHeight(rowheight);
        mRoot.setAdapter(adapter);
    }
    public void refreshlist()
    {
        adapter.notifyDataSetChanged();
    }
    public void hideIconView()
    {
        // Only rows built after this call hide their icon, so call it before the list first draws.
        adapter.hideIcon = true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id)
    {
        if(popuplist_clicklistener != null)
        {
            // Captured only while a listener is set; otherwise the runnable just dismisses the
            // window.
            runnable.position = (short) position;
            runnable.item = adapter.getItem(position);
        }
        // dismiss and report the click after a short delay; a tap within it replaces the pending one
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,200);
    }
    private class _Runnable implements Runnable
    {
        public short position;
        public String item;
        @Override
        public void run()
        {
            mWindow.dismiss();
            if(popuplist_clicklistener != null)
            {
                popuplist_clicklistener.onPopupItemClick(PopupListView.this, position,item);
            }
        }
    }
}

/*
 * Shows a dialog of online users with checkboxes for choosing who to add to a chat, and keeps the
 * chosen users in groupUsers as id to display name, in tap order. refresh loads either all online
 * users or those whose id is not in a given list, and hands the cursor to the inner CursorAdapter.
 * bindView stores each row's name and id as keyed tags, which onItemClick reads to toggle the
 * entry and its checkbox image. bindView also redraws checkboxes from groupUsers, so recycled rows
 * match the selection.
 */
package picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.Column;
import database.DataBaseAdapter;

import java.util.LinkedHashMap;

import privalia.outlookmessenger.R;

public class UserListPicker implements AdapterView.OnItemClickListener
{
    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;
    private DataBaseAdapter dbAdapter = null;
    private Column column = null;
    /**
     * Keys are user ids and values are display names; a LinkedHashMap keeps them in the order they
     * were ticked.
     */
    public LinkedHashMap<String,String> groupUsers = null;
    private UserListAdapter adapter = null;
    private Cursor cursor = null;
    public UserListPicker(Context context,DialogInterface.OnClickListener listener,DataBaseAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        column = dbAdapter.column;
        groupUsers = new LinkedHashMap<String, String>();
        builder = new AlertDialog.Builder(context);
        adapter = new UserListAdapter(context,null);
        builder.setAdapter(adapter, null);
        builder.setPositiveButton("Ok", listener);
        dialog = builder.create();
        // The listener is set on the dialog's own list, so a tap toggles its row and only the Ok
        // button reaches the listener passed in.
        dialog.getListView().setOnItemClickListener(this);
        dialog.setTitle("Add Users To Chat");
    }
    public void setTitle(CharSequence title)
    {
        dialog.setTitle(title);
    }
    public void showDialog()
    {
        dialog.show();
    }
    public void dismissDialog()
    {
        dialog.dismiss();
    }
    public void refresh()
    {
    	if(cursor != null) cursor.close();
        cursor = dbAdapter.readAllOnlineUser();
        adapter.changeCursor(cursor);
    }
    public void refresh(String ids)
    {
    	if(cursor != null) cursor.close();
        // For ids of 4,7 the selection ends with not in (4,7); ids goes in verbatim, so it must
        // already be a valid SQL list.
        cursor = dbAdapter.readAllOnlineUser(column.USER_LINKANDUSERID+" not in ("+ids+")");
        adapter.changeCursor(cursor);
    }
    public void clear()
    {
    	if(cursor != null) cursor.close();
    	cursor = null;
        groupUsers.clear();
        groupUsers = null;
        builder = null;
        dialog = null;
        adapter = null;
        dbAdapter = null;
        column = null;
    }
    /**
     * Empties the selection but keeps the dialog and cursor, so the picker can be shown again;
     * clear instead drops every reference and ends the picker's use.
     */
    public void clearUsers()
    {
        groupUsers.clear();
    }
    @Override
    public void onItemClick(AdapterView<?> parent,View row, int position, long rowId)
    {
        View view = row.findViewById(R.id.userlistpicker_checkbox);
        // Both tags are set in bindView under view ids used only as keys, so each row carries its
        // own name and id.
        String name = row.getTag(R.id.userlistpicker_name).toString();
        String id = row.getTag(R.id.userlistpicker_checkbox).toString();
        if(groupUsers.containsKey(id))
        {
            view.setBackgroundResource(R.drawable.icon_checkbox_off_background);
            groupUsers.remove(id);
        }
        else
        {
            view.setBackgroundResource(R.drawable.icon_checkbox_on_background);
            groupUsers.put(id, name);
        }
    }
    private class UserListAdapter extends CursorAdapter
    {
        /**
         * Display names are wrapped in this black font tag and parsed as HTML before they are
         * shown.
         */
        private final String fontStart = "<font color='#000000'>";
        private final String fontEnd = "</font>";
        private LayoutInflater inflater = null;
        public UserListAdapter(Context context,Cursor cursor)
        {
            super(context,cursor);
            inflater = LayoutInflater.from(context);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView name = (TextView) view.findViewById(R.id.userlistpicker_name);
            View checkbox = view.findViewById(R.id.userlistpicker_checkbox);
            String id = cursor.getString(cursor.getColumnIndex(column.USER_LINKANDUSERID));
            String displayName = cursor.getString(cursor.getColumnIndex(column.USER_DISPLAYNAME));
            name.setText(Html.fromHtml(fontStart+displayName+fontEnd));
            if(groupUsers.containsKey(id))
            {
                checkbox.setBackgroundResource(R.drawable.icon_checkbox_on_background);
            }
            else
            {
                checkbox.setBackgroundResource(R.drawable.icon_checkbox_off_background);
            }
            view.setTag(R.id.userlistpicker_name, displayName);
            view.setTag(R.id.userlistpicker_checkbox, id);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.userlistpicker,parent,false);
            TextView name = (TextView) layout.findViewById(R.id.userlistpicker_name);
            name.getPaint().setFakeBoldText(true);
            return layout;
        }
    }
}

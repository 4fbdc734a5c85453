/*
 * Shows a dialog listing the online users of a group chat, each with a checkbox, and collects the
 * ids the user ticks in removedUsers. refresh queries the database for users whose id is in a
 * given list and feeds the cursor to the inner CursorAdapter; each bound row carries its user id
 * as its tag. Tapping a row toggles that id in removedUsers and swaps the checkbox image. bindView
 * redraws checkboxes from the same list, so recycled rows stay correct. The Ok button hands
 * control to the listener passed in, which can then read removedUsers.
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

import java.util.ArrayList;

import privalia.outlookmessenger.R;

import users.UserInfo;

public class GroupUsersPicker implements AdapterView.OnItemClickListener
{
    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;
    private Context context = null;
    private GroupUsersAdapter adapter = null;
    private DataBaseAdapter dbAdapter = null;
    private Cursor cursor = null;
    private Column column = null;
    /**
     * Holds user ids taken from the row tags in tap order, with no duplicates, because a second
     * tap on a row removes its id.
     */
    public ArrayList<String> removedUsers = null;
    
    public GroupUsersPicker(Context mContext,DialogInterface.OnClickListener listener,DataBaseAdapter dbAdapter)
    {
        context = mContext;
        this.dbAdapter = dbAdapter;
        column = dbAdapter.column;
        removedUsers = new ArrayList<String>();
        builder = new AlertDialog.Builder(mContext);
        adapter = new GroupUsersAdapter(mContext,null);
        // The adapter starts with no cursor, so the list stays empty until refresh runs; taps are
        // handled by the onItemClick listener set below.
        builder.setAdapter(adapter, null);
        builder.setPositiveButton("Ok", listener);
        dialog = builder.create();
        dialog.setTitle("Group Chat Users");
        dialog.getListView().setOnItemClickListener(this);
    }
    public void showDialog()
    {
        dialog.show();
    }
    public void dismissDialog()
    {
        dialog.dismiss();
    }
    public void refresh(String ids)
    {
    	if(cursor != null) cursor.close();
        // ids goes verbatim between the parentheses, so it must already be a comma-separated SQL
        // list; for ids of 4,7 the selection is the link-and-user-id column followed by in (4,7).
        cursor = dbAdapter.readAllOnlineUser(column.USER_LINKANDUSERID+" in ("+ids+")");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }
    public void addUsersToPicker(UserInfo info)
    {
    	
    }
    public UserInfo getUserInfoFromPosition(short position)
    {
        return null;
    }
    /**
     * Drops every reference, so no other method may be called afterwards.
     */
    public void clear()
    {
        removedUsers.clear();
        removedUsers = null;
        builder = null;
        dialog = null;
        context = null;
        dbAdapter = null;
        column = null;
        adapter = null;
        if(cursor != null) cursor.close();
    }
    public void removeUser(UserInfo info)
    {
    	
    }
    @Override
    public void onItemClick(AdapterView<?> parent,View row, int position, long rowId)
    {
        View view = row.findViewById(R.id.userlistpicker_checkbox);
        // The tag is the user id stored by bindView, not the display name.
        String key = row.getTag().toString();
        if(removedUsers.contains(key))
        {
            view.setBackgroundResource(R.drawable.icon_checkbox_off_background);
            removedUsers.remove(key);
        }
        else
        {
            view.setBackgroundResource(R.drawable.icon_checkbox_on_background);
            removedUsers.add(key);
        }
    }
    private class GroupUsersAdapter extends CursorAdapter
    {
        private LayoutInflater inflater = null;
        public GroupUsersAdapter(Context context,Cursor cursor)
        {
            super(context,cursor);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView nametext = (TextView) view.findViewById(R.id.userlistpicker_name);
            View checkbox = view.findViewById(R.id.userlistpicker_checkbox);
            String name = cursor.getString(cursor.getColumnIndex(column.USER_DISPLAYNAME));
            String id = cursor.getString(cursor.getColumnIndex(column.USER_LINKANDUSERID));
            // The name is wrapped in a black font tag and parsed as HTML.
            nametext.setText(Html.fromHtml("<font color='#000000'>"+name+"</font>"));
            view.setTag(id);
            if(removedUsers.contains(id))
            {
                checkbox.setBackgroundResource(R.drawable.icon_checkbox_on_background);
            }
            else
            {
                checkbox.setBackgroundResource(R.drawable.icon_checkbox_off_background);
            }
            
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            RelativeLayout root = (RelativeLayout)inflater.inflate(R.layout.userlistpicker,parent,false);
            TextView nametext = (TextView) root.findViewById(R.id.userlistpicker_name);
            nametext.getPaint().setFakeBoldText(true);
            return root;
        }
        
        
    }
}

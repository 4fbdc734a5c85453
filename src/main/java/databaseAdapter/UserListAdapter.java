/*
 * Feeds an expandable contact list in which group rows come from the adapter's cursor and each
 * group's users come from a per-group query, narrowed by the search text set through
 * setConstraint. A group row first shows its name with a "(. . .)" placeholder, which a background
 * AsyncUserCount replaces with the user count once the database returns it. Child rows pick an
 * icon from online state, status message, admin flag and gender, and render HTML text built by
 * UserRowFormat. Each view carries a ViewHolder tag that the new*View methods create and the
 * bind*View methods read back.
 */
package databaseAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.Column;
import database.DataBaseAdapter;

import format.UserRowFormat;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class UserListAdapter extends CursorTreeAdapter
{
	/**
	 * Gray is applied to the sentinel offline group, and blue to every other group.
	 */
	private static final String offline_group_color="#A9A9A9";
	private static final String online_group_color="#3198fc";
	
	private LayoutInflater inflater = null;
	private DataBaseAdapter dbAdapter = null;
	private MyApplication app = null;
	private CharSequence searchValue = "";
	private Column column = null;
	private String empty="";
	private Cursor cursor_childern=null;
	private UserRowFormat rowformat=null;
	
	/**
	 * The scratch fields below are reused by each bind call and nulled at its end, so no view or
	 * row value is held after one bind.
	 */
	private ViewHolder holder_group_new=null;
	private RelativeLayout group_new=null;
	private RelativeLayout child_new=null;
	private ViewHolder holder_new=null; 
	private TextView child_textView = null;
	private ImageView child_imageView = null;  
	private RelativeLayout child_view = null;
	private ViewHolder child_holder = null;
 	private String display=null;
 	private String displayName=null;
 	private String statusMsg=null;
 	private String personalMsg=null;
 	private String gender=null;
 	private String linkanduserId=null;
 	private boolean online;
 	private boolean admin;
 	private RelativeLayout group_view = null;
	private TextView group_textview = null;
	private ViewHolder group_holder = null;
	private String group_name = null;
	private int group_position;
	private AsyncUserCount group_usercount=null;
	 
	public UserListAdapter(Cursor cursor,Context context)
	{
		super(cursor, context);
		inflater =LayoutInflater.from(context);
		app=(MyApplication) context.getApplicationContext();
		dbAdapter=app.getDataBaseAdapter();
		column=dbAdapter.column;
		// filterQueryProvider is already set at this point, because field initializers run before
		// the constructor body.
		setFilterQueryProvider(filterQueryProvider);
		rowformat=new UserRowFormat(app);
	}

	/**
	 * This only affects children cursors fetched afterwards, and an empty constraint makes
	 * getChildrenCursor use the unfiltered query.
	 */
	public void setConstraint(CharSequence constraint)
	{
		searchValue=constraint;
	}
	
	private FilterQueryProvider filterQueryProvider = new FilterQueryProvider() 
	{
		// Runs for the group cursor when the adapter is filtered, and hands the whole query to
		// DataBaseAdapter.filter.
		public Cursor runQuery(CharSequence constraint) 
		{
			return dbAdapter.filter(constraint);
		}
	};
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild)
    {
		child_view = (RelativeLayout) view;
		child_holder = (ViewHolder) child_view.getTag();
		child_textView = child_holder.textView;
		child_imageView = child_holder.imageView;
		displayName=cursor.getString(cursor.getColumnIndex(column.USER_DISPLAYNAME));
		statusMsg=cursor.getString(cursor.getColumnIndex(column.USER_STATUSMSG));
		personalMsg=cursor.getString(cursor.getColumnIndex(column.USER_PERSONALMSG));
		gender=cursor.getString(cursor.getColumnIndex(column.USER_GENDER));
		linkanduserId=cursor.getString(cursor.getColumnIndex(column.USER_LINKANDUSERID));
		// Flags are read as shorts, and only the value 1 counts as true.
		online=cursor.getShort(cursor.getColumnIndex(column.USER_ONLINE))==1;
		admin=cursor.getShort(cursor.getColumnIndex(column.USER_ADMIN))==1;
		// For example, online with an empty status, admin and gender "F" gives icon_admin_women, a
		// non-empty status switches to the _idle variant, and offline ignores admin. Any gender
		// other than "M" (compared case-insensitively) gets the women icon.
		if(online)
		{
			if(statusMsg.equalsIgnoreCase(empty))
			{
				display=rowformat.format(displayName);
				if(admin)
				{
					if(gender.equalsIgnoreCase("M"))
						child_imageView.setImageBitmap(rowformat.icon_admin_men);
					else
						child_imageView.setImageBitmap(rowformat.icon_admin_women);
				}else
				{
					if(gender.equalsIgnoreCase("M"))
						child_imageView.setImageBitmap(rowformat.icon_men);
					else
						child_imageView.setImageBitmap(rowformat.icon_women);
				}
			}else
			{
				display=rowformat.format(displayName,statusMsg);
				if(admin)
				{
					if(gender.equalsIgnoreCase("M"))
						child_imageView.setImageBitmap(rowformat.icon_admin_men_idle);
					else
						child_imageView.setImageBitmap(rowformat.icon_admin_women_idle);
				}else
				{
					if(gender.equalsIgnoreCase("M"))
						child_imageView.setImageBitmap(rowformat.icon_men_idle);
					else
						child_imageView.setImageBitmap(rowformat.icon_women_idle);
				}
			}
			// A personal message replaces the text chosen above with the three-part format, while
			// the icon chosen above stays.
			if(!personalMsg.equalsIgnoreCase(empty))
				display=rowformat.format(displayName,statusMsg,personalMsg);
		}
		else
		{
			if(gender.equalsIgnoreCase("M"))
				child_imageView.setImageBitmap(rowformat.icon_men_offline);
			else
				child_imageView.setImageBitmap(rowformat.icon_women_offline);
			display=rowformat.offlineformat(displayName);
		}
		child_textView.setText(Html.fromHtml(display));
		// These keyed tags sit beside the ViewHolder tag, and child_icon holds 2 here while
		// bindGroupView stores 1, marking which kind of row a view is.
		child_view.setTag(R.id.child_name,linkanduserId);
		child_view.setTag(R.id.child_icon,2);
		child_view.setTag(R.id.chatusers_name,displayName);
		
		//clearing
		displayName=null;
		statusMsg=null;
		personalMsg=null;
		gender=null;
		linkanduserId=null;
		display=null;
		child_textView = null;
		child_imageView = null;
		child_view = null;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor,boolean isExpanded)
    {
    	group_view = (RelativeLayout) view;
    	group_textview = null;
		// The row position is stored in the holder so the count task can check, when it finishes,
		// that the view still shows this group.
		group_position=cursor.getPosition();
		group_holder = (ViewHolder) group_view.getTag();
		group_holder.position = group_position;
		group_textview = group_holder.textView;
		group_name = cursor.getString(cursor.getColumnIndex(column.USER_GROUPNAME));
		if (group_name == null)
			group_name = "null";
		// The task gets the raw name before the offline rename below and repeats the sentinel
		// check itself.
		group_usercount = new AsyncUserCount(group_position,group_name,dbAdapter);
		// The sentinel group name "zzzzoffline users" is shown in gray as "offline Users".
		if (group_name.equalsIgnoreCase("zzzzoffline users"))
		{
			group_textview.setTextColor(Color.parseColor(offline_group_color));
			group_name = "offline Users";
		}
		else
			group_textview.setTextColor(Color.parseColor(online_group_color));
		// For example, group "sales" shows "Sales (. . .)" until the count arrives as "Sales (4)".
		group_textview.setText(Character.toUpperCase(group_name.charAt(0))+ group_name.substring(1) + " (. . .)");
		group_usercount.execute(group_holder);
		view.setTag(R.id.child_icon,1);
		group_view = null;
		group_textview = null;
		group_name = null;
		group_holder = null;
		group_name = null;
    }

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor)
	{
			// Column 0 of the group row is passed as the group key, and a non-empty search value
			// selects the two-argument query that also applies it.
			if(searchValue.length() == 0)
				cursor_childern=dbAdapter.readUserFromGroup(groupCursor.getString(0));
			else
				cursor_childern=dbAdapter.readUserFromGroup(groupCursor.getString(0),searchValue);
		return cursor_childern;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,boolean isLastChild, ViewGroup parent)
	{
		child_new = (RelativeLayout) inflater.inflate(R.layout.child,parent, false);
		holder_new=new ViewHolder();
		holder_new.textView =(TextView) child_new.findViewById(R.id.child_name);
		// Fake bold draws bold-looking glyphs from the regular typeface.
		holder_new.textView.getPaint().setFakeBoldText(true);
		holder_new.imageView=(ImageView) child_new.findViewById(R.id.child_icon);
		// The holder tag lets bindChildView reach both views without calling findViewById on each
		// bind.
		child_new.setTag(holder_new);
		//clear
		holder_new = null;
		return child_new;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,boolean isExpanded, ViewGroup parent)
	{
		group_new = null;
		group_new = (RelativeLayout) (inflater.inflate(R.layout.group, parent,false));
		holder_group_new=new ViewHolder();
		holder_group_new.textView = (TextView) group_new.findViewById(R.id.group_name);
		holder_group_new.textView.getPaint().setFakeBoldText(true);
		group_new.setTag(holder_group_new);
		// clear
		holder_group_new =null;
		return group_new;
	}

	private static class ViewHolder
	{
		/**
		 * Used only for group rows, to match an async count with the view it was started for.
		 */
		int position;
		TextView textView=null;
		ImageView imageView=null;
	}
	
	private class AsyncUserCount extends AsyncTask<ViewHolder, Object, Short>
	{
		private String group = null;
		private DataBaseAdapter dbAdapter = null;
		private int postion;
		private ViewHolder holder;
		public AsyncUserCount(int postion,String group, DataBaseAdapter dbAdapter)
		{
			this.postion = postion;
			this.group = group;
			this.dbAdapter = dbAdapter;
		}
		@Override
		protected Short doInBackground(ViewHolder... holders)
		{
			// The value -1 is returned, and shown as "(-1)", when the count lookup throws.
			short count = -1;
			try
			{
				holder = holders[0];
				count = dbAdapter.getUserCount(group);
			} catch (Exception e)
			{
				// count stays -1 when the lookup fails
			}
			return count;
		}

		@Override
		protected void onPostExecute(Short count)
		{
			// If the group view was rebound to another position in the meantime, the stale count
			// is dropped.
			if (postion == holder.position)
			{
				if (group.equalsIgnoreCase("zzzzoffline users"))
				{
					holder.textView.setTextColor(Color.parseColor(offline_group_color));
					group = "offline Users";
				}
				else
					holder.textView.setTextColor(Color.parseColor(online_group_color));
				holder.textView.setText(Character.toUpperCase(group.charAt(0))+ group.substring(1) + " (" + count + ")");
			}
		}
	}
}

/*
 * Binds rows of a chat-message cursor to list views and handles the buttons on file-transfer rows.
 * newView inflates one of two layouts, chosen by the row's "type" column, and caches its child
 * views in a ViewHolder stored as the view's tag. bindView reads the row's flags and time. It
 * builds an HTML title, picks shared layout params and a balloon background, and then fills either
 * styled message text or file-transfer state: progress from app.files, buttons, and an
 * asynchronous thumbnail. Many instance fields, including the single spannableMsg builder, serve
 * as per-call scratch, so bindView clears them before returning. onClick uses each button's tag,
 * the file path or transfer key, to open, accept or cancel a transfer.
 */
package chatMessage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.Column;
import database.DataBaseAdapter;

import fileoperations.FileInfo;
import fileoperations.FileOperation;
import fileoperations.FileReceive;
import fileoperations.FileStatus;
import fileoperations.SingleFileProcess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.Command;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class MessageAdapter extends CursorAdapter implements View.OnClickListener {

	private MyApplication app = null;
	private Command command = null;
	private LayoutInflater inflater = null;
	private Column column = null;
	private int position;
	private String empty = "";
	/**
	 * Bullet colour for read lines, used only by formatMsg.
	 */
	private String readColor = "#b4b4b4";
	private Context context = null;
	private Intent intent = null;
	/**
	 * Scratch fields used by onClick for the Open button and cleared right after use.
	 */
	private File file_open = null;
	private File file_present = null;
	private Uri uri = null;
	private DataBaseAdapter dbAdapter = null;
	/**
	 * Holds only the thumbnail task started most recently; each row's task keeps its own holder
	 * and position.
	 */
	private AsyncThumbnail thumbnail = null;
	/**
	 * The flags below are overwritten from the cursor at the start of every bindView call, so they
	 * describe only the row being bound.
	 */
	private boolean isLeft;// user left the conversation
	private boolean announcement;// announcement message
	private boolean isUnRead;// unread message
	private boolean isYou;// you want display in right side
	private boolean isBuzz;// buzzing the every client on this message
	private boolean offlineFrom;// message from offlinemessage
	private boolean offlineTo;// message ,we will send from offlinemessage
	private long time;
	/**
	 * Renders a timestamp as day, short English month, 12-hour clock and AM/PM marker;
	 * Locale.ENGLISH keeps month and marker text the same on every device.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd MMM,hh:mm aa",
			Locale.ENGLISH);
	/**
	 * One builder shared by every row; bindView fills it, sets it on a TextView and empties it
	 * with clearSpan before the next row.
	 */
	private SpannableStringBuilder spannableMsg = null;
	private String newLine = "\n";
	/**
	 * Scratch for newView; both fields are reset to null before newView returns except child_new,
	 * which is returned.
	 */
	private RelativeLayout child_new = null;
	private ViewHolder holder_new = null;
	private MessageType type = null;

	/**
	 * The column argument is stored but not read anywhere in this class; the constructor prepares
	 * the five shared layout-param sets so bindView only swaps references per row.
	 */
	public MessageAdapter(Context context, Cursor c, Column column) {
		super(context, c);
		this.context = context;
		this.app = (MyApplication) context.getApplicationContext();
		this.dbAdapter = app.getDataBaseAdapter();
		this.inflater = LayoutInflater.from(context);
		this.column = column;
		this.command = new Command();
		spannableMsg = new SpannableStringBuilder();
		// The dimension is truncated to int and then to short; for example 10.6 px becomes 10.
		short margin = (short) ((int) context.getResources().getDimension(
				R.dimen.value_5));
		// A negative top margin pulls the content balloon up under the name line; with a 10 px
		// margin it is -10.
		defaulttopMargin = (short) -margin;
		alignRightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		alignRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Variants without the 2 suffix sit below the name view and use the negative top margin;
		// bindView uses them when a title is shown.
		alignRightParams.addRule(RelativeLayout.BELOW,
				R.id.messagehistroy_name);
		alignRightParams.leftMargin = margin;
		alignRightParams.rightMargin = margin;
		alignRightParams.topMargin = defaulttopMargin;
		// The 2 variants have no BELOW rule and no top margin, so the balloon sits at the top when
		// the title is empty because the time is 0.
		alignRightParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		alignRightParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		alignRightParams2.leftMargin = margin;
		alignRightParams2.rightMargin = margin;
		alignLeftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		alignLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		alignLeftParams.addRule(RelativeLayout.BELOW,
				R.id.messagehistroy_name);
		alignLeftParams.leftMargin = margin;
		alignLeftParams.rightMargin = margin;
		alignLeftParams.topMargin = defaulttopMargin;
		alignLeftParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		alignLeftParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		alignLeftParams2.leftMargin = margin;
		alignLeftParams2.rightMargin = margin;
		// Used for "user left" notices, which are centred with no background.
		alignCenterParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		alignCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A single ACTION_VIEW intent reused by every Open click; only its data and MIME type
		// change.
		intent = new Intent(Intent.ACTION_VIEW);
	}

	/**
	 * Returns the raw "type" column, which doubles as the list view-type id.
	 */
	private short getItemViewType(Cursor cursor) {
		return cursor
				.getShort(cursor.getColumnIndex("type"));
	}

	/**
	 * Android requires view types in the range 0 to getViewTypeCount()-1, so stored type values
	 * must be 0 or 1 for recycling to work.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) this.getItem(position);
		return getItemViewType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, text message and file transfer, matching the two inflate branches in
		// newView.
		return 2;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		isLeft = cursor.getShort(cursor
				.getColumnIndex("isLeft")) != 0;
		isUnRead = cursor.getShort(cursor
				.getColumnIndex("isUnread")) != 0;
		isYou = cursor.getShort(cursor
				.getColumnIndex("isYou")) != 0;
		isBuzz = cursor.getShort(cursor
				.getColumnIndex("isBuzz")) != 0;
		// For text rows this is the message body; for file rows it is the local file path used to
		// build file_present.
		child_msg = cursor.getString(cursor
				.getColumnIndex("message"));
		child_title = cursor.getString(cursor
				.getColumnIndex("title"));
		time = cursor.getLong(cursor.getColumnIndex("time"));
		offlineFrom = cursor.getShort(cursor
				.getColumnIndex("offlinefrom")) != 0;
		offlineTo = cursor.getShort(cursor
				.getColumnIndex("offlineto")) != 0;
		announcement = cursor.getShort(cursor
				.getColumnIndex("announcement")) != 0;
		messagetype = MessageType.fromShort(cursor.getShort(cursor
				.getColumnIndex("type")));

		// get viewHolder from layout
		child_holder = (ViewHolder) view.getTag();
		child_contentview = child_holder.content_view;
		child_titleView = child_holder.titleView;
		child_textView = child_holder.messageView;
		position = cursor.getPosition();
		child_holder.position = position;
		// Announcements are checked first and override the offline and isYou layouts: left side,
		// blue bold title and then the grey time.
		if (announcement) {
			String timeFormat = "<small><font color='#88949b'>"
					+ format.format(time) + "</font></small>";
			child_title = "<font color='#3590e3'><b>" + child_title
					+ "</b></font> " + timeFormat;
			child_titleView.setGravity(Gravity.LEFT);
			child_titleView.setText(Html.fromHtml(child_title));
			child_contentview.setLayoutParams(alignLeftParams);
			child_contentview.setBackgroundResource(R.drawable.icon_chat_meballoon);

		} else if (!offlineFrom && !offlineTo) {
			if (isLeft) {
				child_titleView.setText(empty);
				userLeft(child_title + child_msg);
				child_contentview.setLayoutParams(alignCenterParams);
				child_contentview.setBackgroundDrawable(null);
			} else if (isYou) {
				// A time of 0 means no title: the title becomes empty and the variant without a
				// top offset is used.
				if (time != 0) {
					// Own messages put the time before the name; unread ones colour the time
					// orange and use the unread balloon.
					if (isUnRead) {
						child_title = "<font color='#FF7F50'><small><small> "
								+ this.format.format(time)
								+ "</small></small> </font>"
								+ "<font color='#3590e3'><b>" + child_title
								+ "</b></font>";

					} else {
						child_title = "<font color='#88949b'><small><small> "
								+ this.format.format(time)
								+ "</small></small> </font>"
								+ "<font color='#3590e3'><b>" + child_title
								+ "</b></font>";
					}
					child_contentview.setLayoutParams(alignRightParams);
				} else {
					child_title = empty;
					child_contentview.setLayoutParams(alignRightParams2);
				}
				child_titleView.setGravity(Gravity.RIGHT);
				if (isUnRead) {
					child_contentview.setBackgroundResource(R.drawable.icon_chat_unread);
				} else {
					child_contentview.setBackgroundResource(R.drawable.icon_chat_youballoon);
				}
				child_titleView.setText(Html.fromHtml(child_title));

			} else {
				// Messages from others show the name first and then a small grey time, on the
				// left.
				if (time != 0) {
					child_title = "<font color='#000000'><b>"
							+ child_title
							+ "</b></font> "
							+ "<small><small><font color='#88949b'> "
							+ this.format.format(time)
							+ "</font></small></small>";
					child_contentview.setLayoutParams(alignLeftParams);
				} else {
					child_title = empty;
					child_contentview.setLayoutParams(alignLeftParams2);
				}
				child_titleView.setGravity(Gravity.LEFT);
				child_contentview.setBackgroundResource(R.drawable.icon_chat_meballoon);
				child_titleView.setText(Html.fromHtml(child_title));
			}
		} else {
			// offlineTo is tested before offlineFrom, so a row with both flags set is laid out on
			// the left.
			if (offlineTo) {
				child_titleView.setGravity(Gravity.LEFT);
				if (time != 0) {
					child_title = "<font color='#000000'><b>"
							+ child_title
							+ "</b></font>"
							+ "<small><small><font color='#88949b'> "
							+ "OfflineMsg:" + this.format.format(time)
							+ "</font></small></small>";
					child_contentview.setLayoutParams(alignLeftParams);
				} else {
					child_title = empty;
					child_contentview.setLayoutParams(alignLeftParams2);
				}
				child_titleView.setText(Html.fromHtml(child_title));
				child_contentview.setBackgroundResource(R.drawable.icon_chat_meballoon);
			} else if (offlineFrom) {
				child_titleView.setGravity(Gravity.RIGHT);
				if (time != 0) {
					child_title = "<font color='#88949b'><small><small> "
							+ "OfflineMsg:" + this.format.format(time)
							+ "</small></small> </font>"
							+ "<font color='#3590e3'><b>" + child_title
							+ "</b></font>";
					child_contentview.setLayoutParams(alignRightParams);
				} else {
					child_title = empty;
					child_contentview.setLayoutParams(alignRightParams2);
				}
				child_titleView.setText(Html.fromHtml(child_title));
				child_contentview.setBackgroundResource(R.drawable.icon_chat_youballoon);

			}
		}
		// if message is BUZZ show red color in message;
		if (messagetype == MessageType.MESSAGE) {
			if (isBuzz) {
				buzz(child_msg);
				child_textView.setText(spannableMsg);
			}
			if (!isLeft) {
				if (!isBuzz) {
					// The message is appended to whatever is in the builder, which is empty here
					// because clearSpan ran at the end of the previous bind.
					spannableMsg.append(child_msg);
					spannableMsg.append(" ");
					addsmiles();
				}
			}
			child_textView.setText(spannableMsg);
		} else {
			// File rows: "filekey" tags the Accept and Cancel buttons, and "status" drives which
			// controls are visible.
			file_key = cursor.getString(cursor
					.getColumnIndex("filekey"));
			file_status = cursor.getShort(cursor
					.getColumnIndex("status"));
			file_size = cursor.getString(cursor
					.getColumnIndex("filesize"));
			fileStatus = FileStatus.fromValue(file_status);
			child_holder.button_accept.setTag(file_key);
			child_holder.button_cancel.setTag(file_key);
			file_present = new File(child_msg);
			// Statuses other than the four final ones mean a transfer is pending or running: show
			// the progress bar and percentage and hide Open and the thumbnail.
			if (fileStatus != FileStatus.SUCESSFULL_SEND
					&& fileStatus != FileStatus.SUCESSFULL_RECEIVE
					&& fileStatus != FileStatus.CANCELLED
					&& fileStatus != FileStatus.FAILED) {
				child_holder.imageview_thumbnail.setImageBitmap(null);
				child_holder.imageview_thumbnail.setVisibility(View.GONE);
				statusmsg = FileStatus.toStringFormat(file_status);
				child_holder.progressbar.setVisibility(View.VISIBLE);
				child_holder.file_progress.setVisibility(View.VISIBLE);
				child_holder.button_open.setVisibility(View.GONE);
				child_textView.setText(Html.fromHtml(file_present.getName()
						+ "<br/>" + "<font color='#666666'>" + file_size
						+ "</font>"));
				// Waiting to send offers only Cancel; waiting to receive offers Accept and Cancel.
				// Both start at 0% with an indeterminate bar.
				if (fileStatus == FileStatus.WAITING_SEND) {
					child_holder.progressbar.setProgress(0);
					child_holder.progressbar.setIndeterminate(true);
					child_holder.file_progress.setText(0 + "%");
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_send);
					child_holder.button_accept.setVisibility(View.GONE);
					child_holder.button_cancel.setVisibility(View.VISIBLE);
				} else if (fileStatus == FileStatus.WAITING_RECEIVE) {
					child_holder.progressbar.setProgress(0);
					child_holder.progressbar.setIndeterminate(true);
					child_holder.file_progress.setText(0 + "%");
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_receive);
					child_holder.button_accept.setVisibility(View.VISIBLE);
					child_holder.button_cancel.setVisibility(View.VISIBLE);
				} else if (fileStatus == FileStatus.SENDING) {
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_send);
					child_holder.button_accept.setVisibility(View.GONE);
					child_holder.button_cancel.setVisibility(View.VISIBLE);
					// For a send, the whole key looks up the live transfer in app.files, whose
					// progress fills the bar.
					FileInfo file = app.files.get(file_key);
					if (file != null) {
						child_holder.progressbar.setIndeterminate(false);
						child_holder.progressbar.setProgress(file.progress);
						child_holder.file_progress.setText(file.progress + "%");
						// If no in-memory transfer exists, the bar stays indeterminate.
						file.setviewholder(child_holder, position);
					} else {
						child_holder.progressbar.setIndeterminate(true);
					}
				} else if (fileStatus == FileStatus.RECEIVING) {
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_receive);
					child_holder.button_accept.setVisibility(View.GONE);
					child_holder.button_cancel.setVisibility(View.VISIBLE);
					// For a receive, only the part before the first ':' is the map key; for
					// example "k:1" looks up "k".
					FileInfo file = app.files.get(file_key.split(":")[0]);
					if (file != null) {
						child_holder.progressbar.setIndeterminate(false);
						child_holder.progressbar.setProgress(file.progress);
						child_holder.file_progress.setText(file.progress + "%");
						file.setviewholder(child_holder, position);
					} else {
						child_holder.progressbar.setIndeterminate(true);
					}
				} else if (fileStatus == FileStatus.CANCEL_SENDING) {
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_cancel);
					child_holder.progressbar.setIndeterminate(true);
					child_holder.button_accept.setVisibility(View.GONE);
					child_holder.button_cancel.setVisibility(View.GONE);
				}
			} else {
				statusmsg = FileStatus.toStringFormat(file_status);
				child_holder.progressbar.setVisibility(View.GONE);
				child_holder.file_progress.setVisibility(View.GONE);
				// Final statuses: cancelled and failed share the cancel icon, and both successful
				// states share the success icon.
				if (fileStatus == FileStatus.CANCELLED
						|| fileStatus == FileStatus.FAILED) {
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_cancel);
				} else {
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_successful);
				}
				child_holder.button_accept.setVisibility(View.GONE);
				child_holder.button_cancel.setVisibility(View.GONE);
				// Open and a thumbnail are offered only if the file still exists at the stored
				// path; otherwise the name is marked "(Not Found)".
				if (file_present.exists()) {
					child_holder.button_open.setVisibility(View.VISIBLE);
					child_holder.button_open.setTag(child_msg);
					child_textView
							.setText(Html.fromHtml(file_present.getName()
									+ "<br/>"
									+ "<font color='#666666'>"
									+ file_size
									+ "</font>"));
					child_holder.imageview_thumbnail
							.setVisibility(View.VISIBLE);
					// The thumbnail loads off the UI thread; passing the position lets the task
					// skip a view that has been rebound.
					thumbnail = new AsyncThumbnail(child_holder,
							(short) position, file_present.getPath());
					thumbnail.execute();
				} else {
					child_holder.button_open.setVisibility(View.GONE);
					child_holder.button_open.setTag(child_msg);
					child_holder.imageview_file
							.setImageResource(R.drawable.icon_file_notfound);
					child_textView.setText(file_present.getName()
							+ "(Not Found)");
					child_holder.imageview_thumbnail.setImageBitmap(null);
					child_holder.imageview_thumbnail
							.setVisibility(View.GONE);

				}
			}
			// The status text is computed in both branches; the file scratch fields are cleared so
			// nothing leaks into the next row.
			child_holder.file_status.setText(statusmsg);
			statusmsg = null;
			file_present = null;
			file_key = null;
			file_size = null;
		}
		// Clears the per-call view references and empties the shared builder, so the next bindView
		// starts from empty text.
		child_holder = null;
		child_msg = null;
		child_title = null;
		child_contentview = null;
		child_textView = null;
		child_titleView = null;
		clearSpan();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		holder_new = new ViewHolder();
		type = MessageType.fromShort(cursor.getShort(cursor
				.getColumnIndex("type")));
		if (type == MessageType.MESSAGE) {
			child_new = (RelativeLayout) inflater.inflate(
					R.layout.messagehistroy, parent, false);
			// Both layouts expose the title under the same id, messagehistroy_name, which the
			// BELOW rules in the shared params refer to.
			holder_new.content_view = (RelativeLayout) child_new
					.findViewById(R.id.messagehistroy_contentview);
			holder_new.titleView = (TextView) child_new
					.findViewById(R.id.messagehistroy_name);
			holder_new.messageView = (TextView) child_new
					.findViewById(R.id.messagehistroy_messageinfo);
		} else if (type == MessageType.FILE) {
			child_new = (RelativeLayout) inflater.inflate(
					R.layout.fileprocess, parent, false);
			holder_new.content_view = (RelativeLayout) child_new
					.findViewById(R.id.fileprocess_conentview);
			holder_new.titleView = (TextView) child_new
					.findViewById(R.id.messagehistroy_name);
			holder_new.progressbar = (ProgressBar) child_new
					.findViewById(R.id.fileprocess_progressbar);
			holder_new.file_status = (TextView) child_new
					.findViewById(R.id.fileprocess_status);
			holder_new.file_progress = (TextView) child_new
					.findViewById(R.id.fileprocess_progress);
			holder_new.button_accept = (Button) child_new
					.findViewById(R.id.fileprocess_button_accept);
			holder_new.button_cancel = (Button) child_new
					.findViewById(R.id.fileprocess_button_cancel);
			holder_new.button_open = (Button) child_new
					.findViewById(R.id.fileprocess_button_open);
			holder_new.button_accept.setOnClickListener(this);
			holder_new.button_open.setOnClickListener(this);
			holder_new.button_cancel.setOnClickListener(this);
			holder_new.imageview_file = (ImageView) child_new
					.findViewById(R.id.fileprocess_imageview);
			holder_new.imageview_thumbnail = (ImageView) child_new
					.findViewById(R.id.fileprocess_thumbnail);
			holder_new.messageView = (TextView) child_new
					.findViewById(R.id.fileprocess_fileinfo);
		}
		// The holder rides on the view's tag so bindView can read it back without findViewById.
		child_new.setTag(holder_new);
		holder_new = null;
		type = null;
		return child_new;
	}

	/**
	 * Caches the child views of one row. position is rewritten on every bind and compared by
	 * asynchronous tasks and transfer updates before they touch the views.
	 */
	public static class ViewHolder {
		ImageView imageview_thumbnail;
		public int position;
		RelativeLayout content_view = null;
		TextView messageView = null;
		TextView titleView = null;
		TextView file_status = null;
		public TextView file_progress = null;
		public ProgressBar progressbar = null;
		Button button_accept = null;
		Button button_cancel = null;
		Button button_open = null;
		ImageView imageview_file = null;
	}

	/**
	 * For each emoticon pattern in app.emotions, every match gets an ImageSpan over its exact
	 * range, so the text stays unchanged and the image is drawn in its place.
	 */
	private void addsmiles() {
		for (Map.Entry<Pattern, Integer> entry : app.emotions.entrySet()) {

			Matcher matcher = entry.getKey().matcher(spannableMsg);
			while (matcher.find()) {
				spannableMsg
						.setSpan(new ImageSpan(app, entry.getValue()),
								matcher.start(), matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Removes both the text and all spans so the shared builder is empty for the next use.
	 */
	private void clearSpan() {
		spannableMsg.clear();
		spannableMsg.clearSpans();
	}

	/**
	 * show the changes in center of the screen
	 * 
	 * @param msg
	 */
	private void userLeft(String msg) {
		// The builder is cleared first, so any earlier content does not end up under the centred
		// span.
		clearSpan();
		spannableMsg.append(msg);
		String color = "#379c39";
		// Centre alignment, green colour and 0.8 relative size all span the whole message, from 0
		// to msg.length().
		spannableMsg.setSpan(new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableMsg.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
				0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableMsg.setSpan(new RelativeSizeSpan(0.8f), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * @param msg
	 *            here the message shown in red color
	 */
	private void buzz(String msg) {
		// Replaces the builder's content with the message, all of it in red.
		clearSpan();
		spannableMsg.append(msg);
		spannableMsg.setSpan(new ForegroundColorSpan(Color.RED), 0,
				msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * @param textView
	 *            the view to which each non-empty line of the message is
	 *            appended with a bullet
	 * @param msg
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private void formatMsg(TextView textView, String msg, boolean isUnRead) {
		// Splits on "\n". Each trimmed, non-empty line except the last gets its newline back, gets
		// a zero-gap bullet coloured by read state, is appended to the view, and the builder is
		// reset.
		String[] split = msg.split(newLine);
		TextPaint textPaint = textView.getPaint();
		short length = (short) (split.length - 1);
		for (short i = 0; i <= length; i++) {
			String s = split[i].trim();
			float textWidth = textPaint.measureText(s);
			if (textWidth >= textView.getMeasuredWidth()) {
			}
			if (!s.equalsIgnoreCase(empty)) {
				// length is the last index, so the final line is appended without a trailing
				// newline.
				if (i != length) {
					s += newLine;
				}
				spannableMsg.append(s);
				if (isUnRead) {
					String unReadColor = "#ff8c00";
					spannableMsg.setSpan(
							new BulletSpan(0, Color.parseColor(unReadColor)),
							0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannableMsg.setSpan(new BulletSpan(0, Color
							.parseColor(readColor)), 0, 0,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textView.append(spannableMsg);
				spannableMsg.clearSpans();
				spannableMsg.clear();
			}
		}
		// Ends with a newline carrying a bullet in the read colour and a 0.7 size span.
		spannableMsg.append("\n");
		spannableMsg.setSpan(new RelativeSizeSpan(0.7f), 1, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableMsg.setSpan(new BulletSpan(0, Color.parseColor(readColor)), 0,
				0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.append(spannableMsg);
		spannableMsg.clear();
		spannableMsg.clearSpans();
	}

	/**
	 * @param text
	 *            widthValue
	 * @param newText
	 *            Content
	 * @return true if newText too large than text view
	 */

	@Deprecated
	@SuppressWarnings("unused")
	private boolean isTooLarge(TextView text, String newText) {
		// Before the view has been measured its measured width is 0, so any text, even an empty
		// string of width 0, reports true.
		float textWidth = text.getPaint().measureText(newText);
		return (textWidth >= text.getMeasuredWidth());
	}

	/**
	 * Scratch fields for bindView, declared here but set and cleared within each call.
	 */
	private RelativeLayout child_contentview = null;
	private TextView child_titleView = null;
	private TextView child_textView = null;
	private ViewHolder child_holder = null;
	private MessageType messagetype = null;
	private String child_msg = null;
	private String child_title = null;
	private FileStatus fileStatus = null;
	private String file_key = null;
	private String statusmsg = null;
	private String file_size = null;
	private RelativeLayout.LayoutParams alignLeftParams = null;
	private RelativeLayout.LayoutParams alignLeftParams2 = null;
	private RelativeLayout.LayoutParams alignRightParams = null;
	private RelativeLayout.LayoutParams alignRightParams2 = null;
	private RelativeLayout.LayoutParams alignCenterParams = null;
	private short file_status;
	private short defaulttopMargin;

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		// Buttons are told apart by their label, ignoring case: "open", "accept", and any other
		// label counts as cancel.
		if (button.getText().toString().equalsIgnoreCase("open")) {
			// The Open button's tag is the file path set in bindView; the MIME type comes from the
			// application's extension lookup.
			file_open = new File((String) button.getTag());
			uri = Uri.fromFile(file_open);
			intent.setDataAndType(uri, app.getMimeTypeFromFileExtension(uri));
			((Activity) context).startActivity(intent);
			file_open = null;
			uri = null;
		} else if (button.getText().toString().equalsIgnoreCase("Accept")) {
			String tag = (String) button.getTag();
			// The key before ':' names the transfer, and Accept assumes it is a FileReceive. A
			// transfer no longer in memory, e.g. after a restart, can't be received, so its row
			// is marked failed like the transfers dropped at a disconnect.
			String file_key = tag.split(":")[0];
			// The tag here is the full file key, while only its part before ':' indexes app.files;
			// the full tag is also what updateFileStatus receives.
			FileReceive receive = (FileReceive) app.files.get(file_key);
			if (receive != null) {
				receive.sendAcceptResponse();
			} else {
				ContentValues values = new ContentValues();
				values.put("status", FileStatus.FAILED.getvalue());
				dbAdapter.updateFileStatus(values, tag);
				// The broadcast asks the chat list to reload, so the row is rebound with its new
				// status.
				app.sendBroadcast(new Intent("Refresh Chat Message List"));
			}
			// Accept is hidden after one click whether or not the transfer was found.
			button.setVisibility(View.GONE);
		} else {
			// Cancel is sent to the live transfer according to its operation, as a send or a
			// receive. Any exception, including a key with no entry in app.files, is printed and
			// the click does nothing more.
			try {
				String tag = (String) button.getTag();
				String file_key = tag.split(":")[0];
				FileInfo info = app.files.get(file_key);
				if (info.operation == FileOperation.SEND) {
					SingleFileProcess fileprocess = (SingleFileProcess) info;
					fileprocess.cancelSend();

				} else if (info.operation == FileOperation.RECEIVE) {
					FileReceive filereceive = (FileReceive) info;
					filereceive.cancelreceive();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds message text with a trailing space and sets it on the holder only if the holder still
	 * shows the same position when the task finishes.
	 */
	@Deprecated
	private class AsyncMessageDisplay extends
			AsyncTask<ViewHolder, Object, ViewHolder> {
		private SpannableStringBuilder spannableMsg = null;
		private int position;

		public AsyncMessageDisplay(int position, String msg) {
			this.position = position;
			spannableMsg = new SpannableStringBuilder(msg);
			spannableMsg.append(" ");
		}

		@Override
		protected ViewHolder doInBackground(ViewHolder... params) {
			addsmiles();
			return params[0];
		}

		@Override
		protected void onPostExecute(ViewHolder result) {
			if (position == result.position) {
				result.messageView.setText(spannableMsg);
			}
		}
	}

	/**
	 * Loads a micro thumbnail for a finished file in the background, trying the image store first
	 * and then the video store, and sets it only if the holder still shows the same row.
	 */
	private class AsyncThumbnail extends
			AsyncTask<Object, Object, Bitmap> {

		private ContentResolver resolver = null;
		/**
		 * Only the media _ID is fetched; it is then used to ask the store for the thumbnail.
		 */
		private String[] columns = new String[] { MediaStore.Images.Media._ID };
		private ViewHolder holder;
		private short position;
		private String path;

		public AsyncThumbnail(ViewHolder holder, short position, String path) {
			this.holder = holder;
			this.position = position;
			this.path = path;
			this.resolver = app.getContentResolver();
			// Clears any bitmap left from a recycled row before loading starts.
			holder.imageview_thumbnail.setImageBitmap(null);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap thumbnail = null;
			// Failures from either lookup are swallowed, so a file that neither store knows yields
			// null and the view is hidden.
			try {
				thumbnail = getImageThumbnail(path);
			} catch (Exception e) {
			}
			if (thumbnail == null) {
				try {
					thumbnail = getVideoThumbnail(path);
				} catch (Exception e) {
				}
			}
			return thumbnail;
		}

		private Bitmap getVideoThumbnail(String path) {
			Bitmap thumbnail = null;
			// Finds the video entry whose DATA column equals the file path exactly and uses its id
			// for a MICRO_KIND thumbnail.
			Cursor cursor = resolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					MediaStore.Video.VideoColumns.DATA + " = ?",
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media._ID));
				// The cursor is closed once the id is read, before the thumbnail call.
				cursor.close();
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver,
						id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			}else{
				cursor.close();
			}
			return thumbnail;
		}

		private Bitmap getImageThumbnail(String path) {
			Bitmap thumbnail = null;
			// Same lookup as for video, against the external images table.
			Cursor cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					MediaStore.Images.ImageColumns.DATA + " = ?",
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				cursor.close();
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
						resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND,
						null);
			}else{
				cursor.close();
			}
			return thumbnail;
		}

		/**
		 * If nothing was found, the thumbnail view is hidden. A recycled row is left to its own
		 * task.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (holder.position == position && result!= null) {
				holder.imageview_thumbnail.setImageBitmap(result);
			} else if (holder.position == position) {
				holder.imageview_thumbnail.setVisibility(View.GONE);
			}
		}

	}

	@Deprecated
	private class AsyncUpdate extends AsyncTask<Object, Integer, Integer> {
		private ViewHolder v = null;
		private boolean flag = true;
		private FileInfo file = null;
		private int position;

		public AsyncUpdate(int position, String filekey, ViewHolder holder) {
			this.position = position;
			this.file = app.files.get(filekey);
			this.v = holder;
			try {
				// Sets the initial progress right away; the exception catch covers a key that has
				// no entry in app.files.
				updateProgress(file.progress);
			} catch (Exception e) {

			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// flag is cleared on the UI thread in onProgressUpdate once the view shows another
				// row, which ends this loop.
				while (flag && file.progress < 100) {
					publishProgress(file.progress);
					Thread.sleep(2000);
				}
			} catch (Exception e) {
			}
			// Returns null when no transfer was found, and onPostExecute then leaves the view
			// alone.
			return file != null ? file.progress : null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (position == v.position) {
				updateProgress(values[0]);
			} else {
				flag = false;
			}

		}

		private void updateProgress(int progress) {
			v.progressbar.setProgress(progress);
			v.file_progress.setText(progress + "%");
			file.updateNotification(progress);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (position == v.position && result != null) {
				v.progressbar.setProgress(result);
				v.file_progress.setText(result + "%");
			}
		}

	}

}

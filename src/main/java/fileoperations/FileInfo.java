/*
 * Base for one file transfer: it keeps the file's name, key, path and size, and mirrors its
 * progress in a single system notification. Each instance takes the application's shared
 * notification counter as its id and decrements it, so instances created in turn get distinct ids.
 * showNotification has to run first, because it sets the title, icon, tap intent and ongoing flag
 * that the updateNotification variants keep reusing through the one builder.
 * updateNotificationWithOutProgress ends the notification. Subclasses supply view binding,
 * interruption, socket closing and status handling.
 */
package fileoperations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import chatMessage.MessageAdapter;

import service.Command;

import privalia.outlookmessenger.Activity_Chats;
import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public abstract class FileInfo {
	protected String fname; // filename
	protected String fkey;
	public float bytes;
	protected String filePath; // filePath

	private String size;
	/**
	 * Units are binary, so KB means 1024 bytes and MB means 1024 KB.
	 */
	protected final float BYTES_PER_UNIT = 1024;
	private int MAX_PROGRESS = 100;
	protected short sleepInterval = 50;
	protected short updateInterval = 5000;
	protected int position;
	protected boolean isTransfercancelled = false;
	protected MyApplication app = null;
	protected Command command = null;
	private Intent chatIntent = null;
	public int progress = 0;
	protected MessageAdapter.ViewHolder viewholder;
	public FileOperation operation = null;
	public FileStatus filestatus = null;
	public Handler handler = null;
	protected Runnable runnable = null;
	private NotificationCompat.Builder mBuilder = null;
	private int notification_id;

	public FileInfo(MyApplication app) {
		this.app = app;
		this.command = new Command();
		this.chatIntent = new Intent(app, Activity_Chats.class);
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mBuilder = new NotificationCompat.Builder(app);
		notification_id = MyApplication.FILE_NOTIFICATION_ID;
		MyApplication.FILE_NOTIFICATION_ID--;
	}

	protected void calculatesize(float bytes) {
		this.bytes = bytes;
		// Example: 1536 bytes gives kb 1.5, which is under 1024, so size is " 1.50 KB"; 2097152
		// bytes gives " 2.00 MB". MB is the largest unit. String.format uses the default locale,
		// so the decimal separator may be a comma.
		float kb = bytes / BYTES_PER_UNIT;
		float mb = kb / BYTES_PER_UNIT;
		if (bytes < BYTES_PER_UNIT) {
			size = " " + String.format("%.2f", bytes) + " BYTE";
		} else if (kb < BYTES_PER_UNIT) {
			size = " " + String.format("%.2f", kb) + " KB";
		} else {
			size = " " + String.format("%.2f", mb) + " MB";
		}
	}

	public String getSize() {
		return size;
	}

	public void showNotification(String filename, FileStatus status,
			int imageid, int progress, boolean indeterminate, String userkey) {
		mBuilder.setContentTitle(filename);
		mBuilder.setContentText(FileStatus.toStringFormat(status.getvalue()));
		mBuilder.setSmallIcon(imageid);
		mBuilder.setOngoing(true);
		// userkey must hold an underscore followed by an integer, as in "u_42", which yields
		// request code 42. Without an underscore, keyParts[1] is out of range, and a non-numeric
		// part makes parseInt throw.
		String[] keyParts = userkey.split("_");
		int id = Integer.parseInt(keyParts[1]);
		// For send and receive both side open chat window
		chatIntent.putExtra("privalia.outlookmessenger.userid", userkey);
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
		// new extras, so the newest user key wins.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(app, id,
				chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setProgress(MAX_PROGRESS, progress, indeterminate);
		app.nmgr.notify(notification_id, mBuilder.build());
	}

	/**
	 * Moves only the bar; title, text and icon stay as the last call left them.
	 */
	public void updateNotification(int progress) {
		mBuilder.setProgress(MAX_PROGRESS, progress, false);
		app.nmgr.notify(notification_id, mBuilder.build());
	}

	/**
	 * Progress resets to zero; passing true shows a moving bar instead of a fill level.
	 */
	public void updateNotification(FileStatus status, boolean indeterminate) {
		mBuilder.setContentText(FileStatus.toStringFormat(status.getvalue()));
		mBuilder.setProgress(MAX_PROGRESS, 0, indeterminate);
		app.nmgr.notify(notification_id, mBuilder.build());
	}

	public void updateNotification(FileStatus status) {
		mBuilder.setContentText(FileStatus.toStringFormat(status.getvalue()));
		mBuilder.setProgress(MAX_PROGRESS, 0, false);
		app.nmgr.notify(notification_id, mBuilder.build());
	}

	public void updateNotificationWithOutProgress(FileStatus status) {
		// Any other status keeps the icon set by showNotification.
		if (status == FileStatus.SUCESSFULL_RECEIVE
				|| status == FileStatus.SUCESSFULL_SEND) {
			mBuilder.setSmallIcon(R.drawable.icon_file_successful);
		} else if (status == FileStatus.CANCELLED
				|| status == FileStatus.FAILED) {
			mBuilder.setSmallIcon(R.drawable.icon_file_cancel);
		}
		mBuilder.setContentText(FileStatus.toStringFormat(status.getvalue()));
		// Zero max removes the bar. The notification then stops being ongoing, clears when tapped
		// and plays the default sound.
		mBuilder.setProgress(0, 0, false);
		mBuilder.setOngoing(false);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		app.nmgr.notify(notification_id, mBuilder.build());
	}

	public abstract void setviewholder(MessageAdapter.ViewHolder viewholder,
			int position);

	protected abstract void interrupt();

	public abstract void closesocket();

	public abstract void updatestatus(FileStatus status);
}

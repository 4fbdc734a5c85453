package fileoperations;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import chatMessage.MessageAdapter;

import database.DataBaseAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import service.Compress;
import service.OmChatService;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

/**
 * Receiving side of a file transfer, the mirror of SingleFileProcess. It is registered in
 * app.files under the sender's fkey; its database row is keyed by dublicate_fileKey.
 */
public class FileReceive extends FileInfo {

	/**
	 * fkey + ":" + a suffix. The row's file key; MessageAdapter finds this object by the part
	 * before ':'.
	 */
	public String dublicate_fileKey;
	private String uid; // sender key "prefix_id"
	private String user_server, displayName;
	private boolean onlinefile = true;
	private int totalbytes = 0;
	private int compress = 0;
	private int BUFFER_SIZE = 1019;
	private DataBaseAdapter dbAdapter = null;
	private OmChatService chatservice = null;
	private AsyncFileReceive asyncfileReceive = null;
	private DataInputStream inputstream = null;
	private OutputStream outputstream = null;
	protected Socket socket;
	private Intent chatMessageIntent = null;
	private ContentValues values = null;

	class AsyncFileReceive extends Thread {
		private long timeNow = 0, timeLast = 0;

		@Override
		public void run() {
			try {
				String[] ownKeyParts = app.link_user_Id.split("_");
				socket = new Socket(app.getDataBaseAdapter().serverAddress,
						command.PORTNO);
				inputstream = new DataInputStream(socket.getInputStream());
				outputstream = socket.getOutputStream();
				// Opening line on the data socket (39, FILE_RECEIVE_SASERVER), no terminator.
				outputstream.write(("'" + ownKeyParts[1] + "|" + fkey)
						.getBytes(MyApplication.Language));

				updatestatus(FileStatus.RECEIVING);
				updateNotification(FileStatus.RECEIVING);

				byte[] file_byte = new byte[totalbytes];
				byte[] header = new byte[5];
				int received = 0;
				// Each frame: 2-byte big-endian payload length, 3-byte block number, payload.
				// Blocks arrive in order, so the block number is not needed.
				while (received < totalbytes) {
					// while the screen is touched, wait before reading the next block
					if (app.istouching) {
						Thread.sleep(sleepInterval);
					} else {
						inputstream.readFully(header);
						int len = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
						inputstream.readFully(file_byte, received, len);
						received += len;
						// the sender waits for 'y' after each full block only
						if (len == BUFFER_SIZE)
							outputstream.write('y');
						publishProgress(received);
					}
				}

				if (compress == 1)
					file_byte = new Compress().File_DeCompress(file_byte);
				else if (app.encrypt)
					file_byte = app.decryptData(file_byte);
				FileOutputStream fos = new FileOutputStream(filePath);
				fos.write(file_byte);
				fos.close();

				updatestatus(FileStatus.SUCESSFULL_RECEIVE);
				updateNotificationWithOutProgress(FileStatus.SUCESSFULL_RECEIVE);
				sendToSender("_" + fkey);
				closesocket();
			} catch (Exception e) {
				// A cancel from either side closes the socket, which ends the read here; the
				// cancel path sets the status. Any other failure while receiving (the connection
				// ends early, the data cannot be decompressed) fails the transfer.
				e.printStackTrace();
				if (!isTransfercancelled && filestatus == FileStatus.RECEIVING) {
					closesocket();
					updatestatus(FileStatus.FAILED);
					updateNotificationWithOutProgress(FileStatus.FAILED);
				}
			}
		}

		protected void publishProgress(int value) {
			// long math so large sizes don't overflow
			progress = (int) (value * 100L / totalbytes);
			timeNow = System.currentTimeMillis();
			if (timeNow - timeLast >= updateInterval) {
				timeLast = timeNow;
				if (filestatus == FileStatus.RECEIVING) {
					updateNotification(progress);
					handler.post(runnable);
				}
			}
		}
	}

	public FileReceive(MyApplication app, String fkey, boolean flag,
			OmChatService service) {
		super(app);
		this.fkey = fkey;
		this.chatservice = service;
		dublicate_fileKey = fkey + ":" + System.currentTimeMillis();
		dbAdapter = app.getDataBaseAdapter();
		values = new ContentValues();
		chatMessageIntent = new Intent();
		chatMessageIntent.setAction("Refresh Chat Message List");
		operation = FileOperation.RECEIVE;
	}

	public void setonlinefile(boolean online) {
		onlinefile = online;
	}

	public void setUserInfo(String displayName, String userServer) {
		this.displayName = displayName;
		user_server = userServer;
	}

	public void initialize(String uid, String fname, int totalBytes,
			String fkey, boolean b, int compress) {
		this.uid = uid;
		this.fname = fname;
		this.fkey = fkey;
		this.compress = compress;
		totalbytes = totalBytes;
		filePath = app.path_receviedFile + File.separator + fname;
		calculatesize(totalBytes);
		filestatus = FileStatus.WAITING_RECEIVE;
		showNotification(fname, FileStatus.WAITING_RECEIVE,
				R.drawable.icon_file_receive, 0, true, uid);
		// Called on the service reader thread, which has no Looper, so the main Looper is used.
		handler = new Handler(Looper.getMainLooper());
		runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// The view may have been recycled for another row.
					if (viewholder.position == position) {
						viewholder.progressbar.setProgress(progress);
						viewholder.file_progress.setText(progress + "% ");
					}
				} catch (Exception e) {
					// Do Nothing
				}
			}
		};
	}

	public void sendAcceptResponse() {
		sendToSender("&" + fkey);
		asyncfileReceive = new AsyncFileReceive();
		asyncfileReceive.start();
	}

	public void cancelreceive() {
		isTransfercancelled = true;
		sendToSender("/" + fkey);
		closesocket();
		interrupt();
		updatestatus(FileStatus.CANCELLED);
		updateNotificationWithOutProgress(FileStatus.CANCELLED);
	}

	/**
	 * The sender cancelled (45).
	 */
	public void fileTransferCancel() {
		updatestatus(FileStatus.CANCELLED);
		updateNotificationWithOutProgress(FileStatus.CANCELLED);
		closesocket();
		interrupt();
	}

	/**
	 * Same routing as SingleFileProcess.cancelSend: K form for prefix "0", LS form for other
	 * prefixes, local server otherwise.
	 */
	private void sendToSender(String msg) {
		String[] split_uid = uid.split("_");
		if (user_server.equalsIgnoreCase("true")) {
			if (split_uid[0].equalsIgnoreCase("0"))
				chatservice.Pack(command.SINGLE_USER, "K" + (split_uid[1]), msg, false, true,
						false);
			else
				chatservice.PackWithLS(command.SINGLE_USER, "L" + (split_uid[0]),
						(split_uid[1]), msg, false);
		} else {
			if (app.localServer) {
				chatservice.Pack(command.LOCAL_SINGLE_USER, split_uid[1], msg, false, true, false);
			}
		}
	}

	@Override
	public void setviewholder(MessageAdapter.ViewHolder viewholder, int pos) {
		this.viewholder = viewholder;
		this.position = pos;
	}

	@Override
	protected void interrupt() {
		try {
			asyncfileReceive.interrupt();
		} catch (Exception e) {
		}
	}

	@Override
	public void closesocket() {
		try {
			inputstream.close();
			outputstream.close();
		} catch (Exception e) {
			// do nothing
		}
		try {
			socket.close();
			inputstream = null;
			outputstream = null;
		} catch (Exception e) {
		}
		app.removeFileObjectFromCollection(fkey);
	}

	@Override
	public void updatestatus(FileStatus status) {
		values.clear();
		values.put("status", status.getvalue());
		dbAdapter.updateFileStatus(values, dublicate_fileKey);
		app.sendBroadcast(chatMessageIntent);
		filestatus = status;
	}
}

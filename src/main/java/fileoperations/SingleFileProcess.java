/*
 * Sends one file to a peer over a raw socket after announcing it through the chat service.
 * initialize calls sendRequest, which builds the payload and posts a send request. The payload is
 * the file contents, or the path text for some ids, then encrypted or compressed. start_send later
 * opens the socket, writes an opening line and starts the AsyncFileSend thread. That thread waits
 * for the peer's accept signal and writes the payload in numbered, length-prefixed blocks.
 * updatestatus records each later status in the database row for fkey, and cancelSend,
 * fileTransferDone and fileTransferCancel end the transfer by clearing flag and closing the
 * socket, which also ends the worker's reads.
 */
package fileoperations;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;

import chatMessage.MessageAdapter;

import database.Column;
import database.DataBaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

import service.Compress;
import service.OmChatService;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class SingleFileProcess extends FileInfo {

	private boolean normal, photo, toServer;
	private boolean photoToLspro = false, settingToLspro = false;
	private boolean multiple;
	private String key, sender_id;
	private String l_uid;
	private String id;
	private boolean remoteUser = false;
	/**
	 * flag keeps the worker's trailing read loop alive until a cancel or done call or a read error
	 * clears it; complete decides in fileTransferDone whether the end counts as a successful send
	 * or a cancel.
	 */
	private boolean _flag, complete = false, flag = true, accept = false;
	private DataBaseAdapter dbAdapter = null;
	private SimpleDateFormat format = new SimpleDateFormat("hh:mm  ss aa");
	private OmChatService chatservice = null;
	private AsyncFileSend asyncfileSend = null;
	private InputStream inputstream = null;
	private OutputStream outputstream = null;
	protected Socket socket;
	private int totalbytes = 0;
	/**
	 * Payload bytes per block; with filePack's 5-byte header each full block goes out as a
	 * 1024-byte packet.
	 */
	private int BUFFER_SIZE = 1019;
	private byte[] file_byte;
	private String user_server;
	/**
	 * Compression window used by sendRequest: only unencrypted payloads strictly between 102400
	 * and 4194304 bytes are compressed.
	 */
	private final int MIN_BYTE_LENGTH = 100 * 1024;
	private final int MAX_BYTE_LENGTH = 4 * 1024 * 1024;
	private Compress compress = null;
	private Intent chatMessageIntent = null;
	private ContentValues values = null;
	private Column column = null;
	private String displayName, time;
	private boolean announce, offline;

	/**
	 * Worker thread started by start_send; it reads the peer's signals from inputstream and writes
	 * packets to outputstream, sharing totalbytes, file_byte, complete, flag and the cancel flag
	 * with the outer methods.
	 */
	class AsyncFileSend extends Thread {
		private boolean value;
		private long timeNow = 0, timeLast = 0;
		private int nIndex = 0, lenMsg = 0;
		private byte[] bPack = null;

		@Override
		public void run() {
			try {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

				// wait for the 'r' signal before sending the file
				byte[] ack = new byte[10];
				boolean waiting = true;
				while (waiting) {
					// End of stream means the peer closed before the signal; the catch below fails
					// the transfer.
					if (inputstream.read(ack) == -1)
						throw new IOException("closed before the ready signal");
					// Each ';'-separated token is trimmed and its first character compared with
					// the accept command; an empty token makes charAt throw, and the inner catch
					// skips it.
					String[] data = new String(ack).split(";");
					for (short i = 0; i < data.length; i++) {
						try {
							if (data[i].trim().charAt(0) == command.FILE_ACCEPT_SEND) {
								waiting = false;
								break;
							}
						} catch (Exception e) {
							// Do Nothing
						}
					}
				}

				if (file_byte != null) {
					byte[] buffer = null;
					int pos = 1, pro_val = 0;
					// Example: totalbytes 2500 gives 2 full blocks of 1019 bytes at positions 1
					// and 2, and the remaining 462 bytes go out as position 3 further down.
					int NoOfBlocks = totalbytes / BUFFER_SIZE;
					// A payload shorter than one block is sent whole as position 1 with no
					// progress update; an empty payload still sends a 5-byte header.
					if (NoOfBlocks == 0) {
						complete = true;
						if (!filePack(file_byte, pos)) {
							if (isTransfercancelled) {
								closesocket();
								updatestatus(FileStatus.CANCELLED);
								updateNotificationWithOutProgress(FileStatus.CANCELLED);

							} else
								throw new IOException("block write failed");
							return;
						}
					} else {
						buffer = new byte[BUFFER_SIZE];
						int i = 1;
						while (i <= NoOfBlocks) {

							// while the screen is touched, retry the same block after a pause
							if (app.istouching) {
								// An interrupt during this sleep, as cancelSend and
								// fileTransferCancel send, ends the thread here and skips the
								// trailing read loop; the status is set only if the transfer was
								// marked cancelled.
								try {
									Thread.sleep(sleepInterval);
								} catch (Exception e) {
									if (isTransfercancelled) {
										closesocket();
										updatestatus(FileStatus.CANCELLED);
										updateNotificationWithOutProgress(FileStatus.CANCELLED);
									}
									return;
								}
							} else {
								// pro_val is the offset of the next unsent byte; progress is
								// published before the block is written, so it already counts the
								// block being sent.
								System.arraycopy(file_byte, pro_val, buffer, 0,
										BUFFER_SIZE);
								pro_val += BUFFER_SIZE;
								publishProgress(pro_val);
								if (!filePack(buffer, pos)) {
									if (isTransfercancelled) {
										closesocket();
										updatestatus(FileStatus.CANCELLED);
										updateNotificationWithOutProgress(FileStatus.CANCELLED);
									} else
										throw new IOException("block write failed");
									return;
								}
								pos = pos + 1;

								// remote users acknowledge each block with 'y'
								if (remoteUser) {
									boolean isContinue = true;
									while (isContinue) {
										if (inputstream.read(ack) == -1)
											throw new IOException("closed before the acknowledgement");
										int len = new String(ack).trim().length();
										for (int b = 0; b < len; b++) {
											if (ack[b] == 'y') {
												isContinue = false;
												break;
											}
										}
									}
								}
								Thread.yield();
								i++;
							}
						}
						// Leftover bytes after the full blocks, 0 to 1018; a payload that is an
						// exact multiple of 1019 sends no final short block.
						int mod = totalbytes - BUFFER_SIZE * NoOfBlocks;
						if (mod > 0) {
							// Set before the last block is written; fileTransferDone reads it to
							// choose between a successful send and a cancel.
							complete = true;
							buffer = new byte[mod];
							System.arraycopy(file_byte, pro_val, buffer, 0, mod);
							pro_val += mod;
							if (filePack(buffer, pos)) {
								publishProgress(pro_val);
							} else {
								if (isTransfercancelled) {
									closesocket();
									updatestatus(FileStatus.CANCELLED);
									updateNotificationWithOutProgress(FileStatus.CANCELLED);

								} else
									throw new IOException("block write failed");
								return;
							}
						} else
							complete = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The connection failed or ended before the file was through, and no cancel or
				// done call has ended the transfer: it fails. The read below then throws on the
				// closed socket and sends the discard notice.
				if (flag) {
					closesocket();
					updatestatus(FileStatus.FAILED);
					updateNotificationWithOutProgress(FileStatus.FAILED);
				}
			} catch (Exception e) {
			}

			try {
				// Keeps reading until flag is cleared by a cancel or done call, the peer closes
				// the connection after the file, or the read throws, as it does after
				// closesocket. Only the throwing path sends the discard notice; after the peer's
				// close the done or cancel record finishes the transfer.
				while (flag)
					try {
						if (inputstream.read() == -1)
							flag = false;
					} catch (Exception e) {
						flag = false;
						discardobject();
					}
			} catch (Exception e) {
			}

			if (isTransfercancelled) {
				closesocket();
				updatestatus(FileStatus.CANCELLED);
				updateNotificationWithOutProgress(FileStatus.CANCELLED);
			}
		}

		/**
		 * Throttled to one update per updateInterval milliseconds, measured from timeLast; the
		 * notification and list row change only while the status is SENDING.
		 */
		protected void publishProgress(Integer... value) {
			timeNow = System.currentTimeMillis();
			if (timeNow - timeLast >= updateInterval) {
				timeLast = timeNow;
				// Computed in long so offset times 100 cannot overflow int: a 30,000,000-byte
				// payload at its end gives 3,000,000,000 before the division, then 100.
				progress = (int) (value[0].longValue() * 100L / totalbytes);
				if (filestatus == FileStatus.SENDING) {
					updateNotification(progress);
					handler.post(runnable);
				}
			}
		}

		/**
		 * Wraps one block in a 5-byte header and writes it; returns false when the transfer was
		 * cancelled or the write threw, which callers turn into a cancel or a failure. When
		 * toServer, photoToLspro or settingToLspro is set, nothing is written and the block counts
		 * as sent.
		 */
		private boolean filePack(byte bMsg[], int pos) {
			value = true;
			if (toServer || photoToLspro || settingToLspro)
				return value;
			nIndex = 0;
			lenMsg = 0;
			lenMsg = bMsg.length;

			bPack = new byte[lenMsg + 4 + 1];
			try {
				// Bytes 0 and 1 hold the payload length high byte first: 1019 becomes 3 and 251.
				bPack[nIndex++] = (byte) (lenMsg / 256);
				bPack[nIndex++] = (byte) (lenMsg % 256);

				// Bytes 2 to 4 hold the block position: 70000 becomes 1, 17 and 112, since 70000 =
				// 1*65536 + 17*256 + 112.
				bPack[nIndex++] = (byte) (pos / 65536);
				pos = pos % 65536;
				bPack[nIndex++] = (byte) (pos / 256);
				bPack[nIndex++] = (byte) (pos % 256);
				System.arraycopy(bMsg, 0, bPack, nIndex, lenMsg);
				// Checked before every write, so a cancelled transfer stops at the next block
				// boundary.
				if (isTransfercancelled)
					value = false;
				else
					outputstream.write(bPack);
			} catch (Exception e) {
				value = false;
			}
			bPack = null;
			return value;
		}
	}

	/**
	 * Stores the transfer's identifiers and options, stamps the time and calls sendRequest. Only
	 * when the request was posted does it set WAITING_SEND, show the notification and create the
	 * handler and runnable that publishProgress posts. setUserInfo must run first, because
	 * sendRequest reads user_server unless toServer is set.
	 */
	public boolean initialize(String path, String identifier,
			String filename, boolean announce, String l_uid, String key,
			boolean offl, String dbId, String sId, boolean toServer,
			boolean photo) {
		filePath = path;
		fkey = identifier;
		this.fname = filename;
		this.l_uid = l_uid;
		this.key = key;
		this.id = dbId;
		this.sender_id = sId;
		this.announce = announce;
		offline = offl;
		this.toServer = toServer;
		this.photo = photo;
		time = format.format(System.currentTimeMillis());
		boolean isRequested = sendRequest();
		if (isRequested) {
			filestatus = FileStatus.WAITING_SEND;
			showNotification(filename, FileStatus.WAITING_SEND,
					R.drawable.icon_file_send, 0, true, l_uid);
			handler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					try {
						// The row is updated only while the bound view holder still reports this
						// item's position; a missing holder throws and is ignored.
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

		return isRequested;
	}

	public void setvalues(boolean b, boolean normal1, boolean multiple1) {
		_flag = b;
		normal = normal1;
		multiple = multiple1;
	}

	public void setUserInfo(String displayName, String userServer) {
		this.displayName = displayName;
		user_server = userServer;
	}

	public void setApplicationContext(MyApplication application) {
		app = application;
	}

	@Override
	public void setviewholder(MessageAdapter.ViewHolder viewholder, int pos) {
		this.viewholder = viewholder;
		this.position = pos;
	}

	/**
	 * The shared ContentValues is cleared first, so only the status column reaches
	 * updateFileStatus for fkey; the refresh intent is broadcast before filestatus changes.
	 */
	@Override
	public void updatestatus(FileStatus status) {
		values.clear();
		values.put("status", status.getvalue());
		dbAdapter.updateFileStatus(values, fkey);
		app.sendBroadcast(chatMessageIntent);
		filestatus = status;
	}

	/**
	 * Creates the database adapter, ContentValues and refresh intent that updatestatus reuses, and
	 * marks the operation as a send.
	 */
	public SingleFileProcess(MyApplication app, OmChatService chatservice) {
		super(app);
		this.chatservice = chatservice;
		dbAdapter = app.getDataBaseAdapter();
		values = new ContentValues();
		compress = new Compress();
		column = new Column();
		chatMessageIntent = new Intent();
		chatMessageIntent.setAction("Refresh Chat Message List");
		operation = FileOperation.SEND;
	}

	/**
	 * Before start_send, asyncfileSend is null and the resulting exception is swallowed.
	 */
	@Override
	protected void interrupt() {
		try {
			asyncfileSend.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * Always marks the transfer cancelled and stops the trailing read loop. The cancel notice,
	 * socket close and CANCELLED status follow only when normal is false, _flag is true and accept
	 * is false. Otherwise the worker sees isTransfercancelled at its next filePack and cancels
	 * itself.
	 */
	public void cancelSend() {
		isTransfercancelled = true;
		flag = false;
		// l_uid must hold at least two '_'-separated parts. When the first part is "0", the notice
		// goes to "K" plus the second part; otherwise PackWithLS gets "L" plus the first part,
		// with the second part passed separately.
		String[] split_uid = l_uid.split("_");
		if (!normal && _flag && !accept) {
			if (user_server.equalsIgnoreCase("true")) {
				if (split_uid[0].equalsIgnoreCase("0"))
					chatservice.Pack(command.SINGLE_USER, "K"
							+ (split_uid[1]), "-" + fkey, false, true,
							false);
				else
					chatservice.PackWithLS(command.SINGLE_USER,
							"L" + (split_uid[0]), (split_uid[1]),
							"-" + fkey, false);
			} else {
				if (app.localServer) {
					chatservice.Pack(command.LOCAL_SINGLE_USER, split_uid[1],
							"-" + fkey, false, true, false);
				}
			}
			closesocket();
			interrupt();
			updatestatus(FileStatus.CANCELLED);
			updateNotificationWithOutProgress(FileStatus.CANCELLED);
		}

	}

	/**
	 * Opens the data socket to the database adapter's server address on command.PORTNO, marks the
	 * transfer SENDING, writes the opening line and starts the worker. It must follow a successful
	 * initialize, since the worker sends the file_byte that sendRequest built.
	 */
	public void start_send() {
		try {

			String[] ownKeyParts = app.link_user_Id.split("_");
			socket = new Socket(app.getDataBaseAdapter().serverAddress,
					command.PORTNO);

			inputstream = socket.getInputStream();
			outputstream = socket.getOutputStream();

			updatestatus(FileStatus.SENDING);
			updateNotification(FileStatus.SENDING);
			if (!toServer) {
				String openingLine = "";
				// Remote users get a '$' line without terminator and turn on per-block 'y'
				// acknowledgements; the local server gets a '%' line ending in ';'; with neither,
				// an empty line is written.
				if (user_server.equalsIgnoreCase("true")) {
					remoteUser = true;
					openingLine = "$" + ownKeyParts[1] + "|" + fkey;
				} else if (app.localServer) {
					openingLine = "%" + ownKeyParts[1] + "|" + fkey
							+ ";";
				}
				outputstream.write(openingLine.getBytes(MyApplication.Language));
			}
			asyncfileSend = new AsyncFileSend();
			asyncfileSend.start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			closesocket();
			updatestatus(FileStatus.FAILED);
			updateNotificationWithOutProgress(FileStatus.FAILED);
		}
	}

	/**
	 * Each close step has its own try, so one failure does not skip the rest. The streams are
	 * nulled only if socket.close succeeds, and the file object leaves the application's
	 * collection on every call, repeated ones included.
	 */
	@Override
	public void closesocket() {
		try {
			inputstream.close();
			outputstream.close();
		} catch (Exception e) {
			// do nothing
		}

		try {
			socket.shutdownInput();
		} catch (Exception e) {
		}
		try {
			socket.shutdownOutput();
		} catch (Exception e) {
		}
		try {
			socket.close();
			inputstream = null;
			outputstream = null;
		} catch (Exception e) {
		}

		app.removeFileObjectFromCollection(fkey);
	}

	/**
	 * Stops the read loop, sends the discard notice where discardobject applies and closes the
	 * socket before reporting the outcome. Dropping file_byte at the end releases the payload.
	 */
	public void fileTransferDone() {
		flag = false;
		discardobject();
		closesocket();
		if (complete) {
			updatestatus(FileStatus.SUCESSFULL_SEND);
			updateNotificationWithOutProgress(FileStatus.SUCESSFULL_SEND);
		} else {
			updatestatus(FileStatus.CANCELLED);
			updateNotificationWithOutProgress(FileStatus.CANCELLED);
		}
		app.sendBroadcast(chatMessageIntent);
		file_byte=null;
	}

	/**
	 * Unlike cancelSend it sends no notice and records CANCELLED before closing; the interrupt
	 * wakes a worker sleeping through a touch pause.
	 */
	public void fileTransferCancel() {
		flag = false;
		updatestatus(FileStatus.CANCELLED);
		updateNotificationWithOutProgress(FileStatus.CANCELLED);
		closesocket();
		if (asyncfileSend != null)
			try {
				asyncfileSend.interrupt();
			} catch (Exception e) {
			}
	}

	/**
	 * Sends the 'o' notice for fkey only for non-photo transfers over the local server, with
	 * user_server "false"; otherwise it does nothing.
	 */
	private void discardobject() {
		if (!photo) {
			if (user_server.equalsIgnoreCase("false")) {
				if (app.localServer)
					chatservice.Pack(command.CMD_OTHERS, "",
							"o" + fkey, false, true, false);
			}
		}
	}

	/**
	 * Builds file_byte and totalbytes and posts the send request; returns true only once the
	 * request reached chatservice. With toServer set, or with user_server "false" and no local
	 * server, nothing is read and false is returned.
	 */
	private boolean sendRequest() {
		boolean requestSend = false;
		File f = new File(filePath);
		String name = f.getName();
		calculatesize(f.length());
		String ext = null;
		// The extension is the text after the last dot and serves only to skip compressing zip and
		// gz files; a name without a dot leaves ext null.
		short dotIndex = (short) name.lastIndexOf(".");
		if(dotIndex!=-1)
		ext = name.substring(dotIndex + 1, name.length());
		if (!toServer) {
			if (user_server.equalsIgnoreCase("true")) {
				FileInputStream fis=null;
				try {
					byte[] file_buf;
					// For these ids the payload is the path string's bytes, not the file contents.
					if (id.equalsIgnoreCase("G")
							|| id.equalsIgnoreCase("L")
							|| id.equalsIgnoreCase("US")
							|| id.equalsIgnoreCase("S")
							|| id.equalsIgnoreCase("D"))
						file_buf = filePath.getBytes();
					else {
						 fis = new FileInputStream(filePath);
						// The buffer is sized by available() and filled with a single read.
						file_buf = new byte[fis.available()];
						fis.read(file_buf);
						
					}

					String compress = "0";
					if (app.encrypt) {
						file_byte = app.encryptData(file_buf, false);
						totalbytes = file_byte.length;
					} else {
						totalbytes = file_buf.length;

						// Example: a 500,000-byte .txt file is compressed and flagged "1", with
						// totalbytes set to the compressed length. A .zip of that size, or a
						// 5,000,000-byte file of any kind, goes unchanged with "0". Encrypted
						// payloads are never compressed.
						if (totalbytes > MIN_BYTE_LENGTH
								&& totalbytes < MAX_BYTE_LENGTH) {
							if (ext != null && (ext.equalsIgnoreCase("zip")
									|| ext.equalsIgnoreCase("gz"))) {
								file_byte = file_buf;
								compress = "0";
							} else {
								file_byte = this.compress.File_Compress(file_buf, totalbytes);
								compress = "1";
								totalbytes = file_byte.length;
							}

						} else
							file_byte = file_buf;
					}

					String cmd;
					// Fields are joined with "<D<". An empty id gives a '$' record with name,
					// size, key and compress flag. Any other id gives a "'" record that adds
					// "File" and a marker: 0 for "A", the id itself for other ids, D for "D", and
					// T for "S" or "US".
					if (!id.equalsIgnoreCase("")) {

						if (id.equalsIgnoreCase("A"))
							cmd = "'" + app.link_user_Id
									+ "<D<"
									+ fname
									+ "<D<"
									+ totalbytes
									+ "<D<"
									+ fkey
									+ "<D<File<D<0<D<"
									+ compress;
						else if (!id.equalsIgnoreCase("S")
								&& !id.equalsIgnoreCase("US")
								&& !id.equalsIgnoreCase("D")) {
							cmd = "'" + app.link_user_Id
									+ "<D<"
									+ fname
									+ "<D<"
									+ totalbytes
									+ "<D<"
									+ fkey
									+ "<D<File<D<"
									+ id
									+ "<D<"
									+ compress;
						} else if (!id.equalsIgnoreCase("S")
									&& !id.equalsIgnoreCase("US")) {
							cmd = "'" + app.link_user_Id
									+ "<D<"
									+ fname
									+ "<D<"
									+ totalbytes
									+ "<D<"
									+ fkey
									+ "<D<File<D<D<D<"
									+ compress;
						} else {
							cmd = "'" + app.link_user_Id
									+ "<D<"
									+ fname
									+ "<D<"
									+ totalbytes
									+ "<D<"
									+ fkey
									+ "<D<File<D<T<D<"
									+ compress;

						}
					} else
						cmd = "$" + app.link_user_Id
								+ "<D<" + fname
								+ "<D<" + totalbytes
								+ "<D<" + fkey
								+ "<D<" + compress;
					// The settings and photo flags pick their own request commands; otherwise the
					// remote file request is used.
					if (settingToLspro)
						chatservice.Pack(command.USERSETTINGS_SEND_REQUEST,
								sender_id, cmd, false, true, false);
					else if (photoToLspro)
						chatservice.Pack(command.USERPHOTO_SEND_REQUEST,
								sender_id, cmd, false, true, false);
					else
						chatservice.Pack(command.FILE_SEND_REQUEST, sender_id,
								cmd, false, true, false);
					// Any failure before this point leaves requestSend false and is dropped
					// silently on this remote path.
					requestSend = true;
				} catch (Exception e) {
					// Do Nothing
				}
				if (fis != null)
					try {
						fis.close();
					} catch (Exception e) {
						//Do Nothing
					}
			} else {
				// Builds the payload and record exactly as the remote branch does, but the request
				// goes out with the local-server command.
				if (app.localServer) {
					FileInputStream fis=null;
					try {
						byte[] file_buf;
						if (id.equalsIgnoreCase("G")
								|| id.equalsIgnoreCase("L")
								|| id.equalsIgnoreCase("US")
								|| id.equalsIgnoreCase("S")
								|| id.equalsIgnoreCase("D"))
							file_buf = filePath.getBytes();
						else {
							 fis = new FileInputStream(filePath);
							file_buf = new byte[fis.available()];
							fis.read(file_buf);
						}

						String compress = "0";
						if (app.encrypt) {
							file_byte = app.encryptData(file_buf, false);
							totalbytes = file_byte.length;
						} else {
							totalbytes = file_buf.length;
							if (totalbytes > MIN_BYTE_LENGTH
									&& totalbytes < MAX_BYTE_LENGTH) {
								if (ext != null && (ext.equalsIgnoreCase("zip")
										|| ext.equalsIgnoreCase("gz"))) {
									file_byte = file_buf;
									compress = "0";
								} else {
									file_byte = this.compress.File_Compress(file_buf,
											totalbytes);
									compress = "1";
									totalbytes = file_byte.length;
								}
							} else
								file_byte = file_buf;
						}
						String cmd;
						if (!id.equalsIgnoreCase("")) {

							if (id.equalsIgnoreCase("A"))
								cmd = "'" + app.link_user_Id
										+ "<D<"
										+ fname
										+ "<D<"
										+ totalbytes
										+ "<D<"
										+ fkey
										+ "<D<File<D<0<D<"
										+ compress;
							else if (!id.equalsIgnoreCase("S")
									&& !id.equalsIgnoreCase("US")
									&& !id.equalsIgnoreCase("D")) {
								cmd = "'" + app.link_user_Id
										+ "<D<"
										+ fname
										+ "<D<"
										+ totalbytes
										+ "<D<"
										+ fkey
										+ "<D<File<D<"
										+ id
										+ "<D<"
										+ compress;
							} else if (!id.equalsIgnoreCase("S")
									&& !id.equalsIgnoreCase("US")) {
								cmd = "'" + app.link_user_Id
										+ "<D<"
										+ fname
										+ "<D<"
										+ totalbytes
										+ "<D<"
										+ fkey
										+ "<D<File<D<D<D<"
										+ compress;
							} else {
								cmd = "'" + app.link_user_Id
										+ "<D<"
										+ fname
										+ "<D<"
										+ totalbytes
										+ "<D<"
										+ fkey
										+ "<D<File<D<T<D<"
										+ compress;

							}
						} else
							cmd = "$" + app.link_user_Id
									+ "<D<" + fname
									+ "<D<" + totalbytes
									+ "<D<" + fkey
									+ "<D<" + compress;
						if (settingToLspro)
							chatservice.Pack(command.USERSETTINGS_SEND_REQUEST,
									sender_id, cmd, false, true, false);
						else if (photoToLspro)
							chatservice.Pack(command.USERPHOTO_SEND_REQUEST,
									sender_id, cmd, false, true, false);
						else
							chatservice.Pack(command.LOCAL_FILE_SEND_REQUEST,
									sender_id, cmd, false, true, false);
						requestSend = true;
					} catch (Exception e) {
						// On the local path a failure removes the file object and refreshes the
						// chat list. An OutOfMemoryError while reading or compressing is reported
						// to the application instead; both leave requestSend false.
						app.removeFileObjectFromCollection(fkey);
						app.sendBroadcast(chatMessageIntent);
					} catch (OutOfMemoryError e) {
						app.outofmemoryerror(); 
					}
					// When the path bytes were used, fis is null and the resulting exception here
					// is swallowed.
					try {
						fis.close();
					} catch (Exception e1) {
						//Do Nothing
					}
				}
			}
		}
		return requestSend;
	}

}

/*
 * Gives each transfer status a short code and converts codes back to constants or to notification
 * text.
 */
package fileoperations;

public enum FileStatus {
	NONE((short) 0), WAITING_SEND((short) 1), SENDING((short) 2), RECEIVING(
			(short) 3), SUCESSFULL_SEND((short) 4), FAILED((short) 5), CANCELLED(
			(short) 6), SUCESSFULL_RECEIVE((short) 7), WAITING_RECEIVE(
			(short) 8), CANCEL_SENDING((short) 9), CANCEL_RECEIVNG((short) 10);

	private short value;

	private FileStatus(short value) {
		this.value = value;
	}

	public short getvalue() {
		return value;
	}

	/**
	 * Returns null for any code outside 0 to 10. Each case matches the constructor's code, so
	 * fromValue(x.getvalue()) returns x.
	 */
	public static FileStatus fromValue(short value) {
		FileStatus status = null;
		switch (value) {
		case 0:
			status = NONE;
			break;
		case 1:
			status = WAITING_SEND;
			break;
		case 2:
			status = SENDING;
			break;
		case 3:
			status = RECEIVING;
			break;
		case 4:
			status = SUCESSFULL_SEND;
			break;
		case 5:
			status = FAILED;
			break;
		case 6:
			status = CANCELLED;
			break;
		case 7:
			status = SUCESSFULL_RECEIVE;
			break;
		case 8:
			status = WAITING_RECEIVE;
			break;
		case 9:
			status = CANCEL_SENDING;
			break;
		case 10:
			status = CANCEL_RECEIVNG;
			break;
		}
		return status;
	}

	/**
	 * Codes 1 and 8 both give "Waiting . . .", so the text alone does not tell sending from
	 * receiving. Unknown codes give null, which FileInfo passes straight into the notification
	 * text.
	 */
	public static String toStringFormat(short value) {
		String status = null;
		switch (value) {
		case 0:
			status = "NONE";
			break;
		case 1:
			status = "Waiting . . .";
			break;
		case 2:
			status = "Sending . . .";
			break;
		case 3:
			status = "Receiving . . .";
			break;
		case 4:
			status = "Successfully Send.";
			break;
		case 5:
			status = "Failed.";
			break;
		case 6:
			status = "Canceled.";
			break;
		case 7:
			status = "Successfully Received.";
			break;
		case 8:
			status = "Waiting . . .";
			break;
		case 9:
			status = "Cancel Sending . . .";
			break;
		case 10:
			status = "Cancel Receiving . . .";
			break;
		}
		return status;
	}
}

/*
 * Reassembles bytes that arrive in chunks into length-prefixed frames and passes each frame's
 * command byte and payload on to be decoded. setByte appends a chunk through unpack, which pulls
 * out whole frames for as long as the buffer holds them and keeps any leftover bytes for the next
 * call. process decodes the payload in the application's charset and only logs it.
 */
package service;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import privalia.outlookmessenger.MyApplication;

public class Unpack {
	private int len;
	byte[] content;
	private byte[] receive_byte;
	
	protected void setByte(int len,byte[] content) {
		this.len=len;
		this.content=content;		
		unpack(len, content);
	}
	
	private  void unpack(int len,byte[] content) {
		
		try {
			Log.v("Un pack excute "," yes");
			
			// When receive_byte is null (on the first call, or after a frame ended exactly at the
			// buffer's end), this check throws and the catch starts a new buffer from the chunk.
			if (receive_byte.length > 0) {
				int first_offset = receive_byte.length;
				byte[] tmp = receive_byte;
				receive_byte = new byte[first_offset + len];
				System.arraycopy(tmp, 0, receive_byte, 0, tmp.length);
				System.arraycopy(content, 0, receive_byte, first_offset, len);
			} else {
				receive_byte = new byte[len];
				System.arraycopy(content, 0, receive_byte, 0, len);
			}

		} catch (Exception e) {
			receive_byte = new byte[len];
			System.arraycopy(content, 0, receive_byte, 0, len);
		}

		// each frame: 2-byte length (counting the command byte), 1 command byte, then the payload
		try {
			while (true) {
				int s = 0;
				// If fewer than three bytes are buffered, this index throws and the outer catch
				// ends the loop, leaving the bytes buffered.
				Byte b=new Byte(receive_byte[2]);
				Log.v("with in while "," yes "+b.intValue());
				
				int start = receive_byte[s] & 0xFF;
				int st = receive_byte[1] & 0xFF;
				// The length field counts the command byte, so 0x00 0x05 gives 5 - 1 = 4 payload
				// bytes.
				int receive_msg_length = start * 256 + st - 1;
				Log.v(" receive mesge length "," "+ receive_msg_length );
				Log.v(" start "," "+ start );
				Log.v(" s "," "+ st);
				
				
				// A frame that is only partly received stays buffered until more bytes arrive.
				if (receive_msg_length > (receive_byte.length - 3)) {
					break;
				}
					
				s = s + 2;
				int cmd = receive_byte[s] & 0xFF;
				s++;
				byte[] bt = new byte[receive_msg_length];				
				System.arraycopy(receive_byte, s, bt, 0,
						receive_msg_length);
				s = s + receive_msg_length;
				if (s == receive_byte.length) {
					receive_byte = null;
					process(bt,cmd);	//bt contains data had to process
					
					break;
				}
				if (receive_byte.length > s) {
					int rb_length = (receive_byte.length) - s;
					byte[] n_msg = new byte[rb_length];
					System.arraycopy(receive_byte, s, n_msg, 0, rb_length);
					receive_byte = n_msg;					
				}
				process(bt,cmd);	//bt contains data had to process
			}
			Log.v("End While excute "," yes");
		} catch (Exception e) {
			Log.v("Ex From unPack "," " + e.getMessage());
		}
	}


	private void process(byte[] data,int cmd) {
		String msg;
		try {
			msg=new String(data,MyApplication.Language);
			Log.v("MSg from server",msg);
			Log.v("Cmd"," "+cmd);
		} catch (UnsupportedEncodingException e) {
			Log.v("Unsupported Encoding "," "+e.getMessage());
		}
	}
}

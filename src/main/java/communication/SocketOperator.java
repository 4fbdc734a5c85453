/*
 * Wraps one TCP connection to the server. connectToServer opens it and exposes its streams through
 * the public in and out fields. send writes escaped text to out, and disConnectFromServer closes
 * everything. Methods return false instead of throwing and put the exception message in
 * app.errorMsg. connectToServer must succeed before send, since out is null until then.
 */
package communication;

import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import service.Command;

import privalia.outlookmessenger.MyApplication;

public class SocketOperator {
	private MyApplication app=null;
	private Socket socket=null;
	public InputStream in=null;
	public OutputStream out=null;
	private SocketAddress sockaddr=null;
	private Intent intent=null;
	private Command command=null;
	public SocketOperator(MyApplication app){
		this.app=app;
		intent=new Intent("Authentication");
		command=new Command();
	}
	public boolean connectToServer(String ipaddress){
		try {			
			sockaddr=null;
			sockaddr=new InetSocketAddress(ipaddress,command.PORTNO);
			app.connecting=true;			
			socket = new Socket();	
			// Connecting waits up to 60 seconds. Afterwards, reads from in throw a timeout after 5
			// seconds without data.
			socket.connect(sockaddr,60000);		 
			socket.setSoTimeout(5000);
			in=socket.getInputStream();
			out=socket.getOutputStream();
			return true; 
		}catch (UnknownHostException e) {
			intent.putExtra("privalia.outlookmessenger.general", e.getMessage());
			app.errorMsg=e.getMessage();
		}catch (IOException e) {
			intent.putExtra("privalia.outlookmessenger.general", e.getMessage());			
			app.errorMsg=e.getMessage(); 
			
		}catch(Exception e){
			app.errorMsg=e.getMessage(); 			
		}
		return false;
	}
	public boolean disConnectFromServer(){		
		app.connected=false;
		try{
			// Each close step has its own try, so one failure doesn't skip the rest. Only a
			// failing socket close clears the fields and returns false.
			in.close();out.close();			
		}catch(Exception e){}
		try{
			socket.shutdownInput();
		}catch(Exception e){}
		try{
			socket.shutdownOutput();
		}catch(Exception e){}
		try{
			socket.close();
			return true;			
		}catch(IOException e){
			socket=null;
			in=null;out=null;
		}
		return false;
	}
	public boolean isConnected(){
		// A socket stays "connected" after close, and a failed close leaves it null.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
	public void interruptConnection(){
		disConnectFromServer();
	}	
	/**
	 * Returns false when encoding or writing fails, with the message in app.errorMsg.
	 */
	public boolean send(String msg){
		try{
		    // escape the protocol's reserved characters before writing
		    msg=msg.replaceAll("\\^", ">Z>");
		    msg=msg.replace(";", ">H>");
		    // Runs last so the inserted caret isn't escaped again, e.g. "a^b;c<D<" becomes
		    // "a>Z>b>H>c^".
		    msg=msg.replaceAll("<D<", "\\^");
			out.write(msg.getBytes(MyApplication.Language));
			return true;
		}catch(UnsupportedEncodingException e){
			app.errorMsg=e.getMessage();
		}catch(IOException e){
			app.errorMsg=e.getMessage();
		}
		return false;
	}
}

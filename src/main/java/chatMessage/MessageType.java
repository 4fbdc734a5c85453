/*
 * Maps message kinds to short codes, 0 for a message and 1 for a file. fromShort reverses the
 * mapping and returns null for any other value.
 */
package chatMessage;

public enum MessageType {
	MESSAGE((short)0),
	FILE((short)1);
	
	private short value;
	
	MessageType(short value){
		this.value=value;
	}
	public short getvalue(){
		return this.value;
	}
	
	public static MessageType fromShort(short value){
		MessageType m=null;
	      switch(value){
	      
	    case 0: 
	    	m=MESSAGE;     	 
	        break;
	    
	    case 1: 
	    	m=FILE;     	 
	        break;	      
	      }
	     return m;
	}

}

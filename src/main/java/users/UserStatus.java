/*
 * Single-character status codes, one constant per status, shared through this interface.
 */
package users;

public interface UserStatus {
	
	char STATUS_BUSY = 'B';
	char STATUS_IDLE = 'I';
	char STATUS_METTING = 'M';
	char STATUS_LUNCH = 'L';
	char STATUS_STEEPEDOUT = 'S';

}

package privalia.outlookmessenger;

/**
 * 
 * Running : running state
 * FINISHED : finished state
 *
 */
// enums for login process
enum LoginStatus {
	/**
	 * RUNNING while the thread works; FINISHED after it ends or is cancelled.
	 */
	RUNNING, FINISHED
}

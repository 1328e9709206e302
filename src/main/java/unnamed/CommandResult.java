/*
 * Mutable holder for a command's status and message; both stay null until their setters run.
 */
package unnamed;

import com.zalrorel.smartcard.CommandStatus;

public class CommandResult {
	
	private CommandStatus status;
	private String message;
	
	public void setStatus(CommandStatus status) {
		this.status = status;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

}

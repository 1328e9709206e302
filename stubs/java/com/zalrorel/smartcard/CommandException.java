/* Stand-in for the card reader maker's SDK, which is not to be had: only what the app calls. */
package com.zalrorel.smartcard;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}

package com.qihoo.redline.error;

/**
 * Unchecked error that ends the current command with a message.
 */
public class QiError extends RuntimeException {
	private static final long serialVersionUID = 3052496476424406387L;

	public QiError(String message) {
		super(message);
	}

	public QiError(Throwable cause) {
		super(cause);
	}
}

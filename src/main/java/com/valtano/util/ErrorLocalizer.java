/*
 * Contract for linking exception causes, mapping numeric error codes to messages, levels and
 * descriptions, and resolving paths to files.
 */
package com.valtano.util;

import java.io.File;

public interface ErrorLocalizer {
	void setCause(Throwable target, Throwable cause);

	Throwable getCause(Throwable target);

	String getMessage(Throwable target);

	String getMessageForCode(int code);

	int getLevel(int code);

	String getDescription(int code);

	File resolveFile(String path) throws Exception;
}

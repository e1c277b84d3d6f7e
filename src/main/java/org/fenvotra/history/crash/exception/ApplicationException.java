/*
 * Application-level exception that only forwards its message and cause to
 * ToolBarActivityException; DatabaseHelper throws it from a method with no throws clause, so it is
 * unchecked.
 */
package org.fenvotra.history.crash.exception;

import org.fenvotra.history.library.exception.ToolBarActivityException;

public class ApplicationException extends ToolBarActivityException {

    public ApplicationException(String detailMessage) {
        super(detailMessage);
    }

    public ApplicationException(Throwable throwable) {
        super(throwable);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}

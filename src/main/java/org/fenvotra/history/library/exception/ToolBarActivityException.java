package org.fenvotra.history.library.exception;

/**
 * Unchecked failure of the toolbar activity library: a fragment or layout that could not be built.
 */
public class ToolBarActivityException extends RuntimeException {

    public ToolBarActivityException(String detailMessage) {
        super(detailMessage);
    }

    public ToolBarActivityException(Throwable throwable) {
        super(throwable);
    }

    public ToolBarActivityException(String message, Throwable cause) {
        super(message, cause);
    }
}

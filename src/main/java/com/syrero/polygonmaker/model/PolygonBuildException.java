/*
 * Checked exception with the four standard Exception constructors, for a message, a cause, both or
 * neither.
 */
package com.syrero.polygonmaker.model;

public class PolygonBuildException extends Exception {
    public PolygonBuildException() {
        super();
    }

    public PolygonBuildException(final String detailMessage) {
        super(detailMessage);
    }

    public PolygonBuildException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PolygonBuildException(final Throwable throwable) {
        super(throwable);
    }
}

/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.exception;

import java.util.Arrays;

public class KDException extends RuntimeException {
    public KDException(BosErrorCode code, Object... args) {
        super(code + " " + Arrays.toString(args));
    }

    protected KDException(String message) {
        super(message);
    }
}

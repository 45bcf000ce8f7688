/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The platform's log, handed on to java.util.logging; "{}" takes the next argument. */
public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, () -> format(message, args));
    }

    public void error(String message, Object... args) {
        logger.log(Level.SEVERE, () -> format(message, args));
    }

    public void debug(String message, Object... args) {
        logger.log(Level.FINE, () -> format(message, args));
    }

    private static String format(String message, Object[] args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}

/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.message.api;

import java.util.Map;

/** A listener of the message service; by default it intervenes in nothing and keeps the content. */
public interface IMsgEventListener {
    default boolean calculateInterveneMessage(Map<String, Object> paramGetInterveneWords) {
        return false;
    }

    default Map<String, Object> calculateMessageContent(Map<String, Object> paramGetMessageContent) {
        return paramGetMessageContent;
    }
}

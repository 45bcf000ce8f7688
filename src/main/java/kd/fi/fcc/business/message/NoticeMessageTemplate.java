/*
 * A message event listener whose two callbacks, for intervene words and for message content, just
 * delegate to the default implementations of IMsgEventListener.
 */
package kd.fi.fcc.business.message;

import java.util.Map;

import kd.bos.message.api.IMsgEventListener;

public class NoticeMessageTemplate implements IMsgEventListener {
    @Override
    public boolean calculateInterveneMessage(Map<String, Object> paramGetInterveneWords) {
        return IMsgEventListener.super.calculateInterveneMessage(paramGetInterveneWords);
    }

    @Override
    public Map<String, Object> calculateMessageContent(Map<String, Object> paramGetMessageContent) {
        return IMsgEventListener.super.calculateMessageContent(paramGetMessageContent);
    }
}

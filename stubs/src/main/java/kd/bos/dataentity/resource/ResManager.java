/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.dataentity.resource;

/** Resource texts: this stand-in has one language, the text given. */
public class ResManager {
    public static String loadKDString(String text, String key, String group, Object... args) {
        return text;
    }
}

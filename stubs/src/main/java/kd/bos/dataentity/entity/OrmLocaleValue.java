/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.dataentity.entity;

/** A multilingual value; this stand-in keeps one language. */
public class OrmLocaleValue {
    private final String localeValue;

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}

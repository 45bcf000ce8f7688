/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.util;

/** The platform's string helpers: those of commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

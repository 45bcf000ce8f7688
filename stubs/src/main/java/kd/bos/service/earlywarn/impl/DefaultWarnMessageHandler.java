/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.service.earlywarn.impl;

/** The platform's default warning message handler; the FCC handler only names its log after it. */
public class DefaultWarnMessageHandler {
}

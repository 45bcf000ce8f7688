/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.schedule.form.event;

/** A click on a menu item of the job form. */
public class ItemClickEventArgs {
}

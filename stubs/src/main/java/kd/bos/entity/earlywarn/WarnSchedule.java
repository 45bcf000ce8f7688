/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.earlywarn;

/** An early-warning schedule, known by its number. */
public class WarnSchedule {
    private final String number;

    public WarnSchedule(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

package site.zallavo.smartcamera.javabean;

/**
 * Analytics events sent by EventTracker; value is the eventId uploaded for the event.
 */
public enum EventEnum {
    PHOTOGRAPH_0100("PHOTOGRAPH_0100"),
    PHOTOGRAPH_0101("PHOTOGRAPH_0101"),
    PHOTOGRAPH_0206("PHOTOGRAPH_0206"),
    PHOTOGRAPH_0251("PHOTOGRAPH_0251"),
    PHOTOGRAPH_0351("PHOTOGRAPH_0351"),
    INSPIRATION_0201("INSPIRATION_0201"),
    INSPIRATION_0202("INSPIRATION_0202"),
    INSPIRATION_0203("INSPIRATION_0203");

    public final String value;

    EventEnum(String value) {
        this.value = value;
    }
}

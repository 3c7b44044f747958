package pellevan.saykit.billing;

/**
 * Marker interface with no members.
 */
public interface ServiceMarker {}

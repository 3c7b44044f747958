/*
 * Holds two mutable strings, an attribution value and its token, both starting as empty strings,
 * so the getters return non-null until a setter stores null.
 */
package pellevan.saykit.billing;

public final class AttributionHolder {
    private String Attribution = "";
    private String AttributionToken = "";

    public final String getAttribution() {
        return this.Attribution;
    }

    public final String getAttributionToken() {
        return this.AttributionToken;
    }

    public final void setAttribution(String str) {
        this.Attribution = str;
    }

    public final void setAttributionToken(String str) {
        this.AttributionToken = str;
    }
}

package com.adjust.sdk;

/**
 * Stand-in for the attribution Adjust reports (see Adjust).
 */
public final class AdjustAttribution {
    public String campaign;
    public String creative;

    @Override
    public String toString() {
        return "AdjustAttribution{campaign=" + campaign + ", creative=" + creative + "}";
    }
}

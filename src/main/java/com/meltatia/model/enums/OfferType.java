/*
 * Offer kinds, each with a display string that fromString matches exactly.
 */
package com.meltatia.model.enums;

public enum OfferType {
    UNKNOWN("Unknown"),
    CSOP("CSOP"),
    IPO("IPO"),
    FOLLOW_ON("Follow-On");

    public final String entityType;

    OfferType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * Matches the display text, not the constant name: "Follow-On" gives FOLLOW_ON, but
     * "FOLLOW_ON" throws, as do null and unknown strings.
     */
    public static OfferType fromString(String entityType) {
        for (OfferType offerType : OfferType.values()) {
            if (offerType.entityType.equals(entityType)) {
                return offerType;
            }
        }
        throw new RuntimeException("unknown entityType, " + entityType);
    }
}

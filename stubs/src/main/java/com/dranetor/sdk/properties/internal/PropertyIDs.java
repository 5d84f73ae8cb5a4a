// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.properties.internal;

import com.dranetor.sdk.occa.infostore.CePropertyID;

/**
 * Ids of the localization properties.
 */
public class PropertyIDs {

    public static final Integer SI_LOC_NAMES = CePropertyID.nameToID("SI_LOC_NAMES");
    public static final Integer SI_LOC_DESCRIPTIONS = CePropertyID.nameToID("SI_LOC_DESCRIPTIONS");
    public static final Integer SI_LOC_CHILD = CePropertyID.nameToID("SI_LOC_CHILD");
    public static final Integer SI_LOC_ORIGINAL_LOCALE = CePropertyID.nameToID("SI_LOC_ORIGINAL_LOCALE");

    private PropertyIDs() {
    }
}

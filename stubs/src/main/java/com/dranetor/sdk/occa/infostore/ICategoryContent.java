// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import java.util.Set;

/**
 * An object that categories can be assigned to.
 */
public interface ICategoryContent {

    /** @return the live Set of the Integer ids of its corporate categories */
    Set getCorporateCategories();

    /** @return the live Set of the Integer ids of its personal categories */
    Set getPersonalCategories();
}

/*
 * Holds custom permission names as string constants; MainMenuActivity requires JPUSH_MESSAGE of
 * anyone sending its push broadcasts.
 */
package com.ixdaria.android.diapers.activity;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ixdaria.android.diapers.activity.permission.JPUSH_MESSAGE";
        public static final String JOPERATE_MESSAGE = "com.ixdaria.android.diapers.activity.permission.JOPERATE_MESSAGE";
    }
}

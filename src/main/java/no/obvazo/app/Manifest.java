/*
 * Holds the custom permission name that guards this app's cloud-messaging broadcasts.
 */
package no.obvazo.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "no.obvazo.app.permission.C2D_MESSAGE";
    }
}

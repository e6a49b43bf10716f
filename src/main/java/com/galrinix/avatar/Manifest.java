/*
 * Holds the permission name constant in a nested permission class.
 */
package com.galrinix.avatar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galrinix.avatar.permission.C2D_MESSAGE";
    }
}

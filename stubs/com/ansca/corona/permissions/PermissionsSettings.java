// Stand-in for the Corona engine's PermissionsSettings (com.ansca.corona.permissions), which no
// registry serves.
package com.ansca.corona.permissions;

/** One request for a permission. */
public class PermissionsSettings {
    private final String permissionName;
    private boolean serviced;

    public PermissionsSettings(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /** Marks the request as answered. */
    public void markAsServiced() {
        serviced = true;
    }
}

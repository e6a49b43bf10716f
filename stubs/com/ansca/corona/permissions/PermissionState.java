// Stand-in for the Corona engine's PermissionState (com.ansca.corona.permissions), which no
// registry serves.
package com.ansca.corona.permissions;

public enum PermissionState {
    GRANTED, DENIED, MISSING, UNKNOWN
}

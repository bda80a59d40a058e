/*
 * Holds one custom permission name as a string constant that other code can reference.
 */
package com.bravitra.agplove53.y2014.nyjbus;

public final class ManifestPermissions {

	public static final class Permission {

        public static final String C2D_MESSAGE = "example.busdev.y2014.nyjbus.permission.C2D_MESSAGE";

	}
}

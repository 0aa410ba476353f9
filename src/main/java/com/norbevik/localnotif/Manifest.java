/*
 * Declares a C2D_MESSAGE permission name as a constant inside a nested permission class.
 */
package com.norbevik.localnotif;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.zenviren.belsavia.permission.C2D_MESSAGE";
    }
}

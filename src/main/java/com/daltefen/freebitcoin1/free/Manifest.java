/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.daltefen.freebitcoin1.free;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.daltefen.freebitcoin1.free.permission.C2D_MESSAGE";
    }
}

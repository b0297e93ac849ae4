/*
 * Holds a permission name string as a nested-class constant.
 */
package com.raldarix.FishKing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.game.permission.C2D_MESSAGE";
    }
}

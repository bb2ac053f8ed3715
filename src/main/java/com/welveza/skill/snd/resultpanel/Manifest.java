/*
 * Holds one permission name string, C2D_MESSAGE, scoped to this app's package.
 */
package com.welveza.skill.snd.resultpanel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welveza.skill.snd.resultpanel.permission.C2D_MESSAGE";
    }
}

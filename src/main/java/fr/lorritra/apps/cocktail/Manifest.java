/*
 * Holds permission names as string constants so code can refer to them by field instead of
 * literal.
 */
package fr.lorritra.apps.cocktail;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="magnum.activities.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="fr.lorritra.apps.cocktail.permission.MAPS_RECEIVE";
    }
}

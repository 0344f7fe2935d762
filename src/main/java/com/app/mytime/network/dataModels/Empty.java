/*
 * Supplies one shared, fieldless Empty object through the static instance field.
 */
package com.app.mytime.network.dataModels;

public class Empty {

    public static Empty instance = new Empty();
}

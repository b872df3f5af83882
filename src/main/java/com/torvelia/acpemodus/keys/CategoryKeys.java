/*
 * Field names used as keys for category data, kept as non-final statics that can be reassigned at
 * run time.
 */
package com.torvelia.acpemodus.keys;

public class CategoryKeys {
    public static String keyId = "id";
    public static String keyName =  "name";
    public static String keyImage = "image";
    public static String keyThumbnail = "thumbnail";
    public static String keyCount = "count";
    public static String keyMenus = "menus";
    public static String keyDisable = "disable";
}

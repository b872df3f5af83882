/*
 * Key names for item fields. keyPostId and keyPostIdAlt hold the same "post_id" string, so both
 * read the same entry unless one of them is reassigned.
 */
package com.torvelia.acpemodus.keys;

public class ItemKeys {
    public static String keyPostId = "post_id";
    public static String keyName = "name";
    public static String keyImage = "image";
    public static String keyDescription = "description";
    public static String keyThumbnail = "thumbnail";
    public static String keyFile = "file";
    public static String keyVersion = "version";
    public static String keyDownload = "download";
    public static String keyPostIdAlt = "post_id";
    public static String keySeed= "seed";
    public static String keyPostLike = "post_like";
    public static String keyViews = "views";
    public static String keyMcVersion = "mcversion";
}

/*
 * Key names for comment fields, kept as non-final static strings.
 */
package com.torvelia.acpemodus.keys;

public class CommentKeys {
    public static String keyComment = "comment";
    public static String keyCommentDate = "comment_date";
    public static String keyPostId = "post_id";
    public static String keyChilds = "childs";
}

/*
 * Shared string constants: a source tag and a read-state key.
 */
package app.util;

public class MessageConstants {
    public static final String SOURCE_TAG = "YCXX";
    public static final String KEY_IS_READ = "is_read";
}

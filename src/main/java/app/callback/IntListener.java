/*
 * Single-method callback that passes one int to its implementer.
 */
package app.callback;

public interface IntListener {
    void onSelect(int value);
}

/*
 * Declares a single method, getText, for objects that supply text.
 */
package app.session;

public interface Displayable {
    public String getText();
}

package unnamed;

/**
 * Told the input of ExtendedKeyboardView's hidden text field: text to pass on, and the end of an
 * input. It is the TextInputEditText's KeyNavigationListener under the keyboard view's names: a
 * navigation key ("Up", "Down", "Left", "Right", "Enter") is passed on as text like typed text, and
 * the Tab key ends the input like the Done button.
 */
public interface KeyInputListener extends KeyNavigationListener {
    void onDone();

    void onTextInput(String text);

    @Override
    default void onNavigationKey(String keyName) {
        onTextInput(keyName);
    }

    @Override
    default void onTabKey() {
        onDone();
    }
}

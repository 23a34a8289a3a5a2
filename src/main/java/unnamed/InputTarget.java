package unnamed;

/**
 * A view that edits a native form field (TextEditView). TextControl registers it with its
 * PuffinView as a touch target, so touches on it reach the page object it edits.
 */
public interface InputTarget extends NativeObject {
}

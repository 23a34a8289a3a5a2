package unnamed;

/**
 * What a GamePadView shows: the four directions or the four buttons.
 */
public enum PadType {
    TYPE_BUTTONS,
    TYPE_DIRECTION
}

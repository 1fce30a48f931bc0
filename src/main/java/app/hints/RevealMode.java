package app.hints;

/**
 * Whether the hint popup offers reveals. PlayScreen shows its in-place win dialog for NO_REVEAL
 * and the level-complete flow otherwise.
 */
public enum RevealMode {
    NO_REVEAL,
    REVEAL_UNLIMITED
}

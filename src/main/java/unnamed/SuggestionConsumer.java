package unnamed;

/**
 * Receives the suggestions a SuggestionProvider finds, one at a time.
 */
public interface SuggestionConsumer {
    void onSuggestion(Suggestion s);
}

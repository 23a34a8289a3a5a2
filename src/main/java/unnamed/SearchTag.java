package unnamed;

/**
 * One search engine offered as a tag: id names the engine, label is shown on the tag.
 */
public class SearchTag {
    public String id;
    public String label;

    public SearchTag(String id, String label) {
        this.id = id;
        this.label = label;
    }
}

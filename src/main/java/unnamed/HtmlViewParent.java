package unnamed;

/**
 * A view that HTML child views are placed in: a BrowserFrameView or a RenderLayerView. A child
 * frame's container casts its parent to this type. Both kinds are layers of a frame container.
 */
public interface HtmlViewParent extends BackgroundLayerView {
}

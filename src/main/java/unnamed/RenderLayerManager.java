package unnamed;

import com.fenvoro.lemon_java.RenderLayerView;

/**
 * Where render layers that have received HTML child views register. Nothing reads such a
 * registry, so registering keeps nothing.
 */
public final class RenderLayerManager {
    private static RenderLayerManager instance;

    private RenderLayerManager() {
    }

    public static synchronized RenderLayerManager getInstance() {
        if (instance == null) {
            instance = new RenderLayerManager();
        }
        return instance;
    }

    public synchronized void register(RenderLayerView layer) {
    }
}

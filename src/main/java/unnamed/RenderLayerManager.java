package unnamed;

import com.fenvoro.lemon_java.RenderLayerView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registry of the render layers that have received HTML child views. Layers are held weakly, so
 * a layer that is dropped elsewhere leaves the registry by itself.
 */
public final class RenderLayerManager {
    private static RenderLayerManager instance;

    private final Set<RenderLayerView> layers =
            Collections.newSetFromMap(new WeakHashMap<RenderLayerView, Boolean>());

    private RenderLayerManager() {
    }

    public static synchronized RenderLayerManager getInstance() {
        if (instance == null) {
            instance = new RenderLayerManager();
        }
        return instance;
    }

    public synchronized void register(RenderLayerView layer) {
        layers.add(layer);
    }
}

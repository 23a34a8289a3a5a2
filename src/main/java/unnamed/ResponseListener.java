package unnamed;

import com.fenvoro.lemonade.RepHttpRelayRequest;

/**
 * Receives the body of a request the engine relays, one chunk at a time as it arrives.
 */
public interface ResponseListener {
    void onResponse(RepHttpRelayRequest request, byte[] bytes);
}

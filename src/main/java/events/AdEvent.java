/*
 * An immutable record that an ad network posts on the EventBus: the network, a numeric event type,
 * an optional placement tag and an optional error, each read back through a getter.
 */
package events;

import ads.AdNetwork;
import ads.AdTypeProvider;
import ads.AdsError;

/**
 * What an ad network reports on the EventBus: type 1 when its SDK is initialised, 3 when the
 * placement named by the tag is ready, 5 when a load failed or timed out (with the error).
 */
public class AdEvent implements AdTypeProvider {

    private final AdNetwork network;
    private final int type;
    private final String tag;
    private final AdsError error;

    /**
     * For events with no tag and no error; both stay null.
     */
    public AdEvent(AdNetwork network, int type) {
        this(network, type, null, null);
    }

    /**
     * For a failure: carries the error, with no tag.
     */
    public AdEvent(AdNetwork network, int type, AdsError error) {
        this(network, type, null, error);
    }

    public AdEvent(AdNetwork network, int type, String tag, AdsError error) {
        this.network = network;
        this.type = type;
        this.tag = tag;
        this.error = error;
    }

    /**
     * The network is what AdTypeProvider asks for.
     */
    @Override
    public AdNetwork getAdType() {
        return network;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public AdsError getError() {
        return error;
    }
}

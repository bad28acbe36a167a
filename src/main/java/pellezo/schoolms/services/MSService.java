package pellezo.schoolms.services;

import java.util.HashMap;
import java.util.Map;

/**
 * One service call: the parameters that the MSServiceManager run methods read, the url under
 * which the result is cached, and how long it stays cached.
 */
public class MSService {
    /**
     * A HashMap, so adding a key twice keeps the last value and insertion order is not kept.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String url;
    private int ttlSec;

    public MSService() {
        // Caches for MSConfig.DEFAULT_TTLSEC seconds.
        this(MSConfig.DEFAULT_TTLSEC);
    }

    public MSService(int ttlSec) {
        this.ttlSec = ttlSec;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy; changes to it change this call.
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getTtlSec() {
        return ttlSec;
    }
}

package pellezo.schoolms.services;

/**
 * Endpoint roots and cache settings for services.
 */
public interface MSConfig {

    String BASE_URL = "https://api.schoolapp.example/api/web/V50/";

    String STATIC_BASE_URL = "https://api.schoolapp.example/api/web/assets/";

    // Default ttl cache config
    int DEFAULT_TTLSEC = 0;

}

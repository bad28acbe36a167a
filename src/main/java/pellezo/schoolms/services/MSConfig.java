package pellezo.schoolms.services;

/**
 * Endpoint roots and cache settings for services.
 */
public interface MSConfig {

    // The server's root; the system property "schoolms.server" points it at another host.
    String SERVER_URL = System.getProperty("schoolms.server", "https://api.schoolapp.example/api/web/");

    String BASE_URL = SERVER_URL + "V50/";

    String STATIC_BASE_URL = SERVER_URL + "assets/";

    // Default ttl cache config
    int DEFAULT_TTLSEC = 0;

}

package pellezo.schoolms.model.store;

import pellezo.schoolms.model.MSObject;

/**
 * One uploaded image (of a store item, news or document) by its path under the static assets URL.
 */
public class MSStoreImg extends MSObject {
    private String src;

    /**
     * A relative path; prefix it with the static assets URL before loading.
     */
    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}

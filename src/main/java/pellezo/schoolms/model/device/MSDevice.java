package pellezo.schoolms.model.device;

import pellezo.schoolms.model.MSObject;

/**
 * A user's device push token, sent to the server with the platform type.
 */
public class MSDevice extends MSObject {
    private String id, token, type;

    public MSDevice(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    /**
     * Not set by the constructor; set it, e.g. to MSTypeDevice.ANDROID.getType(), before sending.
     */
    public void setType(String type) {
        this.type = type;
    }
}

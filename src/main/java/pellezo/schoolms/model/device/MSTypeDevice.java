package pellezo.schoolms.model.device;

/**
 * The platform a push token belongs to.
 */
public enum MSTypeDevice {
    /**
     * The text "android", not the enum name, is what goes into MSDevice's type.
     */
    ANDROID("android");

    private String type;

    MSTypeDevice(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

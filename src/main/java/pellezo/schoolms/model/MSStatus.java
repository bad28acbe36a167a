/*
 * Maps integer status codes to named states, each with a display label.
 */
package pellezo.schoolms.model;

public enum MSStatus {

    UNKOWN("", -1), ABSENT("Absent", 0), AVAILABLE("Dispo", 1), BUSY("Occupé", 2);

    private MSStatus(final String name, final int status) {
        this.status = status;
        this.name = name;
    }

    private int status;
    private String name;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear lookup by code: 2 gives BUSY, while an unmatched code such as 5 falls back to UNKOWN.
     * A code of -1 also gives UNKOWN, since that is its own code.
     */
    public static MSStatus getStatus(int stat) {
        MSStatus[] statuss = MSStatus.values();

        for (MSStatus status : statuss) {
            if (status.getStatus() == stat) {
                return status;
            }
        }
        return MSStatus.UNKOWN;
    }
}

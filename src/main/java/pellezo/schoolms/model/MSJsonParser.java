package pellezo.schoolms.model;

/**
 * Wrapper whose data field receives the decoded payload of a response.
 */
public class MSJsonParser {
    MSObject data;

    public void setData(MSObject data) {
        this.data = data;
    }

    public MSObject getData() {
        return data;
    }
}

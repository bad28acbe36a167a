package pellezo.schoolms.model;

/**
 * Wrapper whose data field carries the payload of type T, sent as a request body.
 */
public class MSJsonParser<T extends MSObject> {
    T data;

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

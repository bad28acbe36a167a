package pellezo.schoolms.ui;

import com.google.gson.annotations.SerializedName;

import retrofit.RetrofitError;

/**
 * Error body read by Gson from the "code" and "error_str" fields.
 */
public class RestError {

    @SerializedName("code")
    public int code;

    @SerializedName("error_str")
    public String error_str;

    /**
     * The error's body read as a RestError, or null when it has none or is not one, such as a
     * plain or HTML error page (getBodyAs then throws).
     */
    public static RestError of(RetrofitError error) {
        try {
            return (RestError) error.getBodyAs(RestError.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

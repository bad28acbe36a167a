package pellezo.schoolms.ui;

import com.google.gson.annotations.SerializedName;

/**
 * Error body read by Gson from the "code" and "error_str" fields.
 */
public class RestError {

    @SerializedName("code")
    public int code;

    @SerializedName("error_str")
    public String error_str;
}

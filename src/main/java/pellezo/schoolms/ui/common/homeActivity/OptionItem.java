package pellezo.schoolms.ui.common.homeActivity;

/**
 * One cell of a home grid: its title, its image resource and the screen it opens (may be null).
 */
public class OptionItem {

    private String title;
    private int imageResource;
    private Class activity;

    /**
     * The values are stored as given; activity may be null, and nothing checks that it is an
     * Activity.
     */
    public OptionItem(String title, int imageResource, Class activity) {
        this.title = title;
        this.imageResource = imageResource;
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }

    public Class getActivity() {
        return activity;
    }
}

/*
 * Holds shared UI constants: asset font paths, string codes for sex and evaluation type, screen
 * keys, notification type ids, dialog types, permission request codes and lookup tables. The
 * tables map notification ids, module ids, grade levels, statuses and exam ids to colors or title
 * strings. The notification tables use the same string ids as the NOTIFY constants, so a
 * notification type needs an entry in both the color and the title table for both lookups to give
 * a value.
 */
package pellezo.schoolms.ui;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStatus;
import pellezo.schoolms.model.evaluation.MSGradeEval;

import java.util.HashMap;
import java.util.Map;

public interface Constants {
    /**
     * Paths are relative to the assets folder, the form Typeface.createFromAsset expects.
     */
    String REGULAR_FONT = "fonts/Montserrat-Regular.otf";
    String LIGHT_FONT = "fonts/Montserrat-Light.otf";
    String BOLD_FONT = "fonts/Montserrat-Bold.otf";
    String SEX_MALE = "1";
    String SEX_FEMALE = "0";
    /**
     * Evaluation types are string codes, so they are compared as strings and not as ints.
     */
    String partiel_type = "1";
    String exam_type = "2";
    String SCHOOL_WEBSITE = "http://dev.schoolapp.example/";
    String SCHOOL_NAME = "S.SMS By Acme Labs";
    String STUDENT_KEY = "STUDENT";
    String TEACHER_KEY = "TEACHER";
    String STUDENT_ACTIVITY_KEY = "student_activity";
    String MODULE_KEY = "MODULE";
    String CLASS_KEY = "CLASS";
    String ACTIVITY_KEY = "ACTIVITY";
    String PROF_KEY = "PROF";
    String VERSION = "6.7.7";

    //props for system notification
    String NOTIFY_AGENDA_ID = "1";
    String NOTIFY_NOTE_ID = "2";
    String NOTIFY_EVALUATION_ID = "3";
    String NOTIFY_SURVEY_ID = "4";
    String NOTIFY_NEWS_ID = "5";
    String NOTIFY_CHAT_ID = "6";
    String NOTIFY_MSG_ID = "7";
    String NOTIFY_PAYMENT_ID = "8";
    String NOTIFY_STORE_STATUS_ID = "9";
    String NOTIFY_ACTIVITY_ID = "10";
    String NOTIFY_RESERVATION_ID = "11";
    String NOTIFY_NEW_STORE_ID = "12";
    String NOTIFY_CLASS_CHAT_ID = "13";
    String NOTIFY_TEACHER_MSG = "14";
    String NOTIFY_REPORT = "15";
    String NOTIFY_ADMIN_MSG = "16";
    String NOTIFY_PDF = "17";
    String NOTIFY_CLASS_DOC = "18";
    String NOTIFY_EXAM_ADDED_BY_ADMIN = "19";
    String NOTIFY_DAILY_REPORT_ID = "20";


    //apperance keys on module list
    Map<String, String> MAP_COLOR_MODULE = new HashMap<String, String>() {{
        // Keys run from 1 to 12 and colors repeat; for example, keys 1 and 3 share a color, and a
        // key above 12 returns null.
        put("1", "#EA7B4D");
        put("2", "#A448F5");
        put("3", "#EA7B4D");
        put("4", "#7ED224");
        put("5", "#4990E2");
        put("6", "#E9C24D");
        put("7", "#47B5DA");
        put("8", "#A448F5");
        put("9", "#47B5DA");
        put("10", "#7ED224");
        put("11", "#4990E2");
        put("12", "#E9C24D");
    }};


    //appearance keys on notifications
    Map<String, Integer> MAP_COLOR_NOTIF = new HashMap<String, Integer>() {{
        // There is no entry for 16, the value of NOTIFY_ADMIN_MSG, so a lookup for it returns
        // null, and unboxing that result to an int would throw.
        put("1", R.color.lightBlue);
        put("2", R.color.darkGreen);
        put("3", R.color.red);
        put("4", R.color.orange);
        put("5", R.color.darkGold);
        put("6", R.color.magenta);
        put("7", R.color.darkGray);
        put("8", R.color.purple);
        put("9", R.color.selectorBlue);
        put("10", R.color.selectorBlue);
        put("11", R.color.selectorBlue);
        put("12", R.color.selectorBlue);
        put("13", R.color.magenta);
        put("14", R.color.dot_dark_screen);
        put("15", R.color.darkBlue);
        put("17", R.color.lesson);
        put("18", R.color.lesson);
        put("19",R.color.darkGreen);
        put("20",R.color.red);
    }};

    //title  keys on notifications
    Map<String, Integer> MAP_TITLE_NOTIF = new HashMap<String, Integer>() {{
        // As in the color table, key 16 has no title, so NOTIFY_ADMIN_MSG gets null here too.
        put("1", R.string.homeText1);
        put("2", R.string.homeText3);
        put("3", R.string.homeText6);
        put("4", R.string.administrationText1);
        put("5", R.string.administrationText2);
        put("6", R.string.homeText5);
        put("7", R.string.direction);
        put("8", R.string.homeText4);
        put("9", R.string.acceuilText4);
        put("10", R.string.headerText24);
        put("11", R.string.acceuilText4);
        put("12", R.string.acceuilText4);
        put("13", R.string.homeText5);
        put("14", R.string.headerText20);
        put("15", R.string.reports);
        put("17", R.string.pdfDocs);
        put("18", R.string.pdfDocs);
        put("19",R.string.homeText3);
        put("20",R.string.dailyEval);
    }};


    //appearance of eval keys
    Map<MSGradeEval, String> MAP_COLOR_EVAL = new HashMap<MSGradeEval, String>() {{
        // Six grade levels from UNKNOWN up to EXCELLENT, each with its own color.
        put(MSGradeEval.UNKNOWN, "#FFFFFF");
        put(MSGradeEval.PASSABLE, "#E74F52");
        put(MSGradeEval.ASSEZ_BIEN, "#F69E29");
        put(MSGradeEval.BIEN, "#F8E63C");
        put(MSGradeEval.TRES_BIEN, "#81D234");
        put(MSGradeEval.EXCELLENT, "#497F15");
    }};

    //appearance eval keys for daily grade
    Map<Integer, String> MAP_COLOR_GRADE = new HashMap<Integer, String>() {{
        // Levels 0 to 5 use the same six colors, in the same order, as MAP_COLOR_EVAL, with 0
        // matching UNKNOWN's white.
        put(0, "#FFFFFF");
        put(1, "#E74F52");
        put(2, "#F69E29");
        put(3, "#F8E63C");
        put(4, "#81D234");
        put(5, "#497F15");
    }};

    // appearance of students status keys
    Map<MSStatus, String> MAP_COLOR_STATUS = new HashMap<MSStatus, String>() {{
        // A status missing from this table returns null.
        put(MSStatus.UNKOWN, "#FFFFFF");
        put(MSStatus.ABSENT, "#B7B5B6");
        put(MSStatus.AVAILABLE, "#82F063");
        put(MSStatus.BUSY, "#FF2E63");
    }};

    // Exam colors ids keys
    Map<String, Integer> MAP_COLOR_EXAM = new HashMap<String, Integer>() {{
        // Exam ids from 1 to 8; any other id returns null.
        put("1", R.color.darkGreen);
        put("2", R.color.lightBlue);
        put("3", R.color.magenta);
        put("4", R.color.orange);
        put("5", R.color.red);
        put("6", R.color.blue);
        put("7", R.color.darkGold);
        put("8", R.color.darkGray);
    }};

    // Dialogs types
    int ERROR_DIALOG = 0;
    int SUCCESS_DIALOG = 1;
    int INFO_DIALOG = 2;
    int WELCOME_DIALOG= 3;

    //Request codes for permissions
    int REQUEST_EXTERNAL_STORAGE = 1;
    int ACCESS_FINE_LOCATION = 2;
}

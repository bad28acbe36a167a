/*
 * Declares the client side of a school management REST API as a Retrofit 1 interface. Each method
 * maps to one HTTP call. Its URL is the annotation path, with @Path arguments URL-encoded into
 * their segments and @Query arguments appended. Every method is asynchronous: it returns void and
 * hands its outcome to the trailing Callback, which gets either the response body converted to a
 * list of model objects or a failure. Calls that send data take an MSJsonParser, which the
 * adapter's converter serializes as the request body. The interface holds no state; an
 * implementation comes from a RestAdapter, whose endpoint is prefixed to every path.
 */
package pellezo.schoolms.services;

import pellezo.schoolms.model.MSAbsence;
import pellezo.schoolms.model.MSApiStatus;
import pellezo.schoolms.model.MSArticle;
import pellezo.schoolms.model.MSChatMessage;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.MSJsonParser;
import pellezo.schoolms.model.MSMessage;
import pellezo.schoolms.model.MSModuleWithDocs;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.model.MSReport;
import pellezo.schoolms.model.MSResponse;
import pellezo.schoolms.model.MSSchool;
import pellezo.schoolms.model.MSSearchResult;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.MSTeacherModule;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.model.bus_tracking.MSLocation;
import pellezo.schoolms.model.daily_evaluation.MSDailyEvaluation;
import pellezo.schoolms.model.evaluation.MSClassEvaluation;
import pellezo.schoolms.model.evaluation.MSClassEvaluationByModule;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.model.evaluation.MSStudentEvaluation;
import pellezo.schoolms.model.evaluation.MSTeacherClassEval;
import pellezo.schoolms.model.evaluation.MSTemplate;
import pellezo.schoolms.model.forum.MSForumComment;
import pellezo.schoolms.model.forum.MSForumThread;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.model.note.MSExam;
import pellezo.schoolms.model.note.MSExamCategory;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.model.note.MSModuleWithExams;
import pellezo.schoolms.model.note.MSNoteModule;
import pellezo.schoolms.model.note.MSStudentNote;
import pellezo.schoolms.model.payment.MSAccount;
import pellezo.schoolms.model.program.MSProgram;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.model.survey.MSSurveyResponse;
import pellezo.schoolms.model.survey.MSSurveyWithResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface MSServiceProcesser {

    //region PARENT
    @Headers("Content-Type: application/json")
    @POST("/parent/authenticate/")
    public void validateParent(@Body MSJsonParser object, Callback<List<MSParent>> callback);

    /**
     * POSTs the serialized MSJsonParser as a JSON body to /parent/. On success the reply arrives
     * as a list of MSParent, so the caller reads the outcome from that list rather than from a
     * return value.
     */
    @Headers("Content-Type: application/json")
    @POST("/parent/")
    public void createParent(@Body MSJsonParser object, Callback<List<MSParent>> callback);

    /**
     * Uses the same /parent/ path as createParent. The HTTP verb, PUT here and POST there, is the
     * only difference in the request line, so changing either annotation changes which call the
     * server receives.
     */
    @Headers("Content-Type: application/json")
    @PUT("/parent/")
    public void updateParentInfo(@Body MSJsonParser objects, Callback<List<MSParent>> callback);

    @GET("/parent/{id}/")
    public void getParent(@Path("id") String id, Callback<List<MSParent>> callback);

    /**
     * Combines a path value with a body. studentID fills {id_student} and params is serialized as
     * the JSON body, so the URL identifies the student whatever the body holds.
     */
    @Headers("Content-Type: application/json")
    @PUT("/student/activate/{id_student}/")
    public void activateStudent(@Path("id_student") String studentID, @Body MSJsonParser params, Callback<List<MSParent>> callback);

    /**
     * Unlike the other parent calls, the reply is parsed as MSResponse items rather than MSParent.
     */
    @Headers("Content-Type: application/json")
    @PUT("/parent/token/")
    public void saveParentToken(@Body MSJsonParser jsonParser, Callback<List<MSResponse>> callback);

    //endregion

    //region ADMIN
    @GET("/news/all/{id}/")
    public void getAdminNews(@Path("id") String adminId, Callback<List<MSNew>> callback);

    @GET("/notification/admin/{id}/")
    public void getAdminNotifications(@Path("id") String adminId, Callback<List<MSNotifParams>> callback);

    /**
     * The date is placed in a path segment and URL-encoded. A date written with slashes has them
     * sent as %2F, so it stays a single segment instead of splitting the path.
     */
    @GET("/absence/{id}/date/{date}/")
    public void getAllAbsents(@Path("id") String adminId, @Path("date") String date, Callback<List<MSAbsence>> callback);

    @GET("/survey/admin/all/{id}/")
    public void getAdminSurveys(@Path("id") String adminId, Callback<List<MSSurvey>> callback);

    @GET("/survey/all/{id}/")
    public void getAllSurveys(@Path("id") String adminId, Callback<List<MSSurvey>> callback);

    /**
     * Both values are Strings placed in consecutive segments, userId first and surveyId second.
     * Swapping the arguments still compiles but requests a different URL.
     */
    @GET("/survey/{id}/{id_survey}/")
    public void getOneSurvey(@Path("id") String userId, @Path("id_survey") String surveyId, Callback<List<MSSurvey>> callback);

    @GET("/agenda/{id}/class/{id_class}/date/{date}/")
    public void getAdminSpecificAgenda(@Path("id") String adminId, @Path("id_class") String classId, @Path("date") String date, Callback<List<MSAgenda>> callback);

    /**
     * Despite the method name, the path asks for the last known position for the given id, and
     * each reply item is parsed as MSBus.
     */
    @GET("/tracker/bus/position/last/{id}/")
    public void getAllBuses(@Path("id") String adminId, Callback<List<MSBus>> callback);

    @GET("/message/user/{id}/")
    public void getDirectionMsgs(@Path("id") String adminId, Callback<List<MSNew>> callback);

    @GET("/message/{id}/detail/{id_message}/")
    public void getOneDirectionMsg(@Path("id") String adminId, @Path("id_message") String idMessage, Callback<List<MSNew>> callback);

    @GET("/message/{id}/student/")
    public void getAdminParentsMsgs(@Path("id") String adminId, Callback<List<MSNew>> callback);

    /**
     * Builds the same request template as getParentDirectionMsgs just below. With equal arguments
     * the two calls send identical GETs; only the Java parameter names differ. Editing one path
     * does not change the other.
     */
    @GET("/message/{id}/student/{id_student}/")
    public void getAdminOneParentMsgs(@Path("id") String adminId, @Path("id_student") String studentId, Callback<List<MSNew>> callback);

    @GET("/message/{id}/student/{id_student}/")
    public void getParentDirectionMsgs(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSNew>> callback);

    @GET("/message/{id}/teacher/")
    public void getAdminTeachersMsgs(@Path("id") String adminId, Callback<List<MSNew>> callback);

    @GET("/message/{id}/teacher/{id_teacher}/")
    public void getAdminOneTeacherMsgs(@Path("id") String adminId, @Path("id_teacher") String teacherId, Callback<List<MSNew>> callback);

    /**
     * The body comes before the path value in the parameter list. Retrofit 1 matches each argument
     * by its annotation, not its position, so the order changes only how callers pass arguments,
     * not the request that is built.
     */
    @Headers("Content-Type: application/json")
    @PUT("/agenda/class/{id_class}/send/")
    public void sendSupervisorAgenda(@Body MSJsonParser objects, @Path("id_class") String classId, Callback<List<MSParent>> callback);

    /**
     * Marks a parent message by PUT to .../read/ with a JSON body. The parent and teacher variants
     * below differ only in the path segment before {id_message}.
     */
    @Headers("Content-Type: application/json")
    @PUT("/message/parent/{id_message}/read/")
    public void checkParentMsg(@Path("id_message") String messageId, @Body MSJsonParser objects, Callback<List<MSNew>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/message/teacher/{id_message}/read/")
    public void checkTeacherMsg(@Path("id_message") String messageId, @Body MSJsonParser objects, Callback<List<MSNew>> callback);

    /**
     * POSTs to /message/ and parses the reply as MSMessage, while addMessageToDirection and
     * addMessageToTeacher parse theirs as MSNew.
     */
    @Headers("Content-Type: application/json")
    @POST("/message/")
    public void addMessageFromAdmin(@Body MSJsonParser messageParser, Callback<List<MSMessage>> callback);

    /**
     * The argument named studentId fills {id} and brotherId fills {id_student}. The URL follows
     * the annotations, so these names do not describe which segment each value lands in.
     */
    @GET("/student/{id}/{id_student}/brothers/")
    public void getStudentBrothers(@Path("id") String studentId, @Path("id_student") String brotherId, Callback<List<MSStudent>> callback);

    /**
     * The single argument, named studentId, fills the {id} segment of /prof/all/{id}/.
     */
    @GET("/prof/all/{id}/")
    public void getAllTeachers(@Path("id") String studentId, Callback<List<MSTeacher>> callback);

    /**
     * This call and sendMsgToAllParentsInClass below both target class parents, but they use
     * different path prefixes (/message/ versus /chatMessage/) and different reply types
     * (MSMessage versus MSNew).
     */
    @Headers("Content-Type: application/json")
    @POST("/message/class/parents/")
    public void sendMsgToAllClassfromAdmin(@Body MSJsonParser messageParser, Callback<List<MSMessage>> callback);

    @Headers("Content-Type: application/json")
    @POST("/chatMessage/class/parents/")
    public void sendMsgToAllParentsInClass(@Body MSJsonParser messageParser, Callback<List<MSNew>> callback);

    /**
     * Although the path is /class/{id}/, each reply item is parsed as MSClassWithEvaluations.
     */
    @GET("/class/{id}/")
    public void getAllClasses(@Path("id") String adminID, Callback<List<MSClassWithEvaluations>> callback);

    @Headers("Content-Type: application/json")
    @POST("/message/class/")
    public void sendMsgToAllTeachersfromAdmin(@Body MSJsonParser messageParser, Callback<List<MSMessage>> callback);

    /**
     * Uses the /teachersmessage/ prefix, whereas sendMsgToAllTeachersfromAdmin above posts to
     * /message/class/. Both parse their reply as MSMessage.
     */
    @Headers("Content-Type: application/json")
    @POST("/teachersmessage/class/")
    public void sendMsgToAllTeachersfromSupervisor(@Body MSJsonParser messageParser, Callback<List<MSMessage>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/parent/student/{id_student}/edit/")
    public void editStudent(@Path("id_student") String studentId, @Body MSJsonParser messageParser, Callback<List<MSStudent>> callback);

    @Headers("Content-Type: application/json")
    @POST("/news/")
    public void saveNew(@Body MSJsonParser objects, Callback<List<MSNew>> callback);

    /**
     * newsId fills the path and userId is appended as a query parameter. For example, "5" and "9"
     * give DELETE /news/5/?id=9. Retrofit 1 leaves out a null query value, so a null userId sends
     * the request without ?id.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/news/{id_news}/")
    public void deleteNews(@Path("id_news") String newsId, @Query("id") String userId, Callback<List<MSNew>> callback);


    //endregion

    //region TEACHER
    @Headers("Content-Type: application/json")
    @POST("/prof/authenticate/")
    public void validateTeacher(@Body MSJsonParser jsonParser, Callback<List<MSTeacher>> callback);

    /**
     * Teacher creation mirrors createParent: a POST of a JSON body to the collection path /prof/.
     */
    @Headers("Content-Type: application/json")
    @POST("/prof/")
    public void createTeacher(@Body MSJsonParser jsonParser, Callback<List<MSTeacher>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/prof/own/")
    public void updateTeacherInfos(@Body MSJsonParser jsonParser, Callback<List<MSTeacher>> callback);

    /**
     * The driver endpoints reuse MSTeacher as their reply type, so driver data is read through the
     * same model as teacher data.
     */
    @Headers("Content-Type: application/json")
    @PUT("/driver/")
    public void updateDriverInfos(@Body MSJsonParser jsonParser, Callback<List<MSTeacher>> callback);

    @GET("/driver/{id}/")
    public void getDriverInfo(@Path("id") String id, Callback<List<MSTeacher>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/prof/token/")
    public void saveProfToken(@Body MSJsonParser jsonParser, Callback<List<MSResponse>> callback);

    /**
     * Returns the exams for one class grouped by module, each item an MSModuleWithExams.
     */
    @GET("/note/prof/{id}/class/{id_class}/")
    public void getSupervisorExams(@Path("id") String adminId, @Path("id_class") String classId, Callback<List<MSModuleWithExams>> callback);

    /**
     * Differs from getAllTeacherNotes below only by the extra /all segment after /note/; both
     * parse MSExamWithStudentsNote.
     */
    @GET("/note/prof/{id}/entity/{id_entity}/")
    public void getTeacherNotes(@Path("id") String adminId, @Path("id_entity") String entityId, Callback<List<MSExamWithStudentsNote>> callback);

    @GET("/note/all/prof/{id}/entity/{id_entity}/")
    public void getAllTeacherNotes(@Path("id") String adminId, @Path("id_entity") String entityId, Callback<List<MSExamWithStudentsNote>> callback);

    @GET("/note/prof/{id}/exam/{id_exam}/")
    public void getExam(@Path("id") String adminId, @Path("id_exam") String examId, Callback<List<MSExamWithStudentsNote>> callback);

    /**
     * A single POST to /note/ serves both insert and update, as the method name says. The caller
     * does not pick between them in the URL; any distinction travels inside the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("/note/")
    public void insertOrUpdateNote(@Body MSJsonParser jsonParser, Callback<List<MSStudentNote>> callback);

    @Headers("Content-Type: application/json")
    @POST("/note/exam/")
    public void insertOrUpdateExam(@Body MSJsonParser jsonParser, Callback<List<MSExam>> callback);

    /**
     * Validation is a PUT on a sub-path of a single exam, with examId in the URL and params in the
     * body.
     */
    @Headers("Content-Type: application/json")
    @PUT("/note/exam/{id_exam}/validate/")
    public void validateExam(@Path("id_exam") String examId, @Body MSJsonParser params, Callback<List<MSExam>> callback);

    @GET("/note/{id}/exam/type/")
    public void getExamTypes(@Path("id") String adminId, Callback<List<MSExam>> callback);

    @GET("/note/{id}/exam/category/")
    public void getExamCategories(@Path("id") String adminId, Callback<List<MSExamCategory>> callback);

    /**
     * The argument named classId fills {id_entity}, so the same value is treated as an entity id
     * in the URL.
     */
    @GET("/agenda/{id}/entity/{id_entity}/date/{date}/")
    public void getTeacherSpecificAgenda(@Path("id") String adminId, @Path("id_entity") String classId, @Path("date") String date, Callback<List<MSAgenda>> callback);

    @GET("/agenda/prof/{id}/entity/{id_entity}/")
    public void getTeacherAgenda(@Path("id") String adminId, @Path("id_entity") String classId, Callback<List<MSAgenda>> callback);

    @GET("/prof/{id}/teacher/{id_teacher}/")
    public void getTeacherProfile(@Path("id") String adminId, @Path("id_teacher") String teacherId, Callback<List<MSTeacherWithModulesAndClasses>> callback);

    /**
     * Replies with MSStudentWithParents items, so each student comes with parent data rather than
     * as a bare MSStudent.
     */
    @GET("/user/{id}/class/{id_class}/student/")
    public void getClassStudents(@Path("id") String adminId, @Path("id_class") String classId, Callback<List<MSStudentWithParents>> callback);

    @GET("/user/{id}/student/{id_student}/")
    public void getStudentProfile(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSStudentWithParents>> callback);

    @GET("/prof/{id_prof}/")
    public void getProf(@Path("id_prof") String profId, Callback<List<MSTeacherWithModulesAndClasses>> callback);

    @Headers("Content-Type: application/json")
    @POST("/message/admin/")
    public void addMessageToDirection(@Body MSJsonParser objects, Callback<List<MSNew>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/absence/")
    public void postAbsents(@Body MSJsonParser jsonParser, Callback<List<MSStudent>> callback);

    /**
     * Sends a multipart POST. The TypedFile becomes a part named "image" carrying its own MIME
     * type, and userId is added as ?id. For example, "3" gives POST /store/upload?id=3. The
     * callback is typed to the raw Response, so no conversion happens and the caller reads the
     * status and body itself.
     */
    @Multipart
    @POST("/store/upload")
    public void uploadFile(@Query("id") String userId, @Part("image") TypedFile file, Callback<Response> callback);

    /**
     * Targets the same /store/upload URL as uploadFile, but sends a JSON body instead of a
     * multipart file and parses the reply as MSStoreImg.
     */
    @Headers("Content-Type: application/json")
    @POST("/store/upload")
    public void uploadPhoto(@Query("id") String userId, @Body MSJsonParser jsonParser, Callback<List<MSStoreImg>> callback);

    @GET("/store/{id}/items/")
    public void getStoreItems(@Path("id") String userId, Callback<List<MSStoreItem>> callback);

    @GET("/store/{id}/item/{id_item}/")
    public void getItemDetails(@Path("id") String userId, @Path("id_item") String itemId, Callback<List<MSStoreItem>> callback);

    @Headers("Content-Type: application/json")
    @POST("/store/item/")
    public void postStoreItem(@Body MSJsonParser jsonParser, Callback<List<MSStoreItem>> callback);

    @Headers("Content-Type: application/json")
    @POST("/classdoc/")
    public void sendDocument(@Body MSJsonParser jsonParser, Callback<List<MSDocument>> callback);

    /**
     * Item deletion takes the item in the path and the user as ?id, the same pattern as
     * deleteNews, deleteThread and deleteSurvey.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/store/item/{id_item}/")
    public void deleteStoreItem(@Path("id_item") String itemId, @Query("id") String userId, Callback<List<MSStoreItem>> callback);

    @Headers("Content-Type: application/json")
    @POST("/evaluation/template/teacher/")
    public void insertNewTemplate(@Body MSJsonParser objects, Callback<List<MSTemplate>> callback);

    /**
     * idTemplate is an int, which Retrofit turns into text before inserting it. For example, 12
     * with user "4" gives DELETE /evaluation/template/teacher/12/?id=4. The reply is parsed as
     * MSForumThread items.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/evaluation/template/teacher/{idTemplate}/")
    public void deleteTemplate(@Path("idTemplate") int idTemplate, @Query("id") String userId, Callback<List<MSForumThread>> callback);

    @Headers("Content-Type: application/json")
    @POST("/teachersmessage/")
    public void addMessageToTeacher(@Body MSJsonParser messageParser, Callback<List<MSNew>> callback);

    /**
     * Posts to /agenda/admin/, while insertAgenda posts to /agenda/. Both parse their reply as
     * MSParent.
     */
    @Headers("Content-Type: application/json")
    @POST("/agenda/admin/")
    public void insertSupervisorAgenda(@Body MSJsonParser objects, Callback<List<MSParent>> callback);

    /**
     * Loads a teacher's chat with one student. loadMoreTeacherMessages requests the same path plus
     * a trailing {date} segment for further pages.
     */
    @GET("/chatMessage/prof/{id}/student/{id_student}/")
    public void getTeacherMessages(@Path("id") String adminId, @Path("id_student") String studentId, Callback<List<MSChatMessage>> callback);

    @Headers("Content-Type: application/json")
    @POST("/chatMessage/")
    public void addMessage(@Body MSJsonParser jsonParser, Callback<List<MSChatMessage>> callback);

    @GET("/chatMessage/parent/{id}/student/{id_student}/prof/{id_prof}/")
    public void getParentMessages(@Path("id") String userId, @Path("id_student") String studentId, @Path("id_prof") String profID, Callback<List<MSChatMessage>> callback);

    /**
     * Pages backwards through a parent-teacher chat by appending a timestamp segment to
     * getParentMessages' path. The caller supplies the timestamp, so paging depends on passing a
     * value taken from messages it has already loaded.
     */
    @GET("/chatMessage/parent/{id}/student/{id_student}/prof/{id_prof}/{date}/")
    public void loadMoreParentMessages(@Path("id") String userId, @Path("id_student") String studentId, @Path("id_prof") String profID, @Path("date") String timeStamp, Callback<List<MSChatMessage>> callback);

    /**
     * Builds the same prefix as getTeacherMessages with the timestamp as an extra final segment,
     * so both calls must keep matching path prefixes.
     */
    @GET("/chatMessage/prof/{id}/student/{id_student}/{date}/")
    public void loadMoreTeacherMessages(@Path("id") String userId, @Path("id_student") String studentId, @Path("date") String timeStamp, Callback<List<MSChatMessage>> callback);

    @Headers("Content-Type: application/json")
    @POST("/agenda/")
    public void insertAgenda(@Body MSJsonParser objects, Callback<List<MSParent>> callback);

    /**
     * Returns recent teacher-to-teacher messages. getTeachersChat below narrows them to one
     * teacher through {id_teacher}.
     */
    @GET("/teachersmessage/{id}/recent/")
    public void getTeachersMsgs(@Path("id") String userId, Callback<List<MSNew>> callback);

    @GET("/teachersmessage/{id}/teacher/{id_teacher}/")
    public void getTeachersChat(@Path("id") String userId, @Path("id_teacher") String teacherId, Callback<List<MSNew>> callback);

    @GET("/chatMessage/contact/recent/prof/{id}/class/{id_class}/")
    public void getRecentProfContacts(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSStudent>> callback);

    /**
     * Unlike getAdminSpecificAgenda, this uses the /agenda/allModules/ prefix, with the same id,
     * class and date segments.
     */
    @GET("/agenda/allModules/{id}/class/{id_class}/date/{date}/")
    public void getSupervisorSpecificAgenda(@Path("id") String userId, @Path("id_class") String classId, @Path("date") String date, Callback<List<MSAgenda>> callback);
    //endregion

    @GET("/parent/{id}/student/")
    public void getParentStudents(@Path("id") String adminId, Callback<List<MSStudent>> callback);

    @GET("/parent/{id}/class/{id_class}/student/")
    public void getParentStudentInClass(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSStudent>> callback);

    @GET("/agenda/parent/{id}/student/{id_student}/")
    public void getStudentAgenda(@Path("id") String adminId, @Path("id_student") String studentId, Callback<List<MSAgenda>> callback);

    /**
     * The path contains a pdf segment, yet the reply is still converted into MSReport items, so
     * the caller receives report objects rather than raw file bytes.
     */
    @GET("/report/{id}/{id_report}/pdf/student/{id_student}/")
    public void getStudentReport(@Path("id") String adminid, @Path("id_report") String reportId, @Path("id_student") String studentId, Callback<List<MSReport>> callback);

    @GET("/history/{id}/student/{id_student}/")
    public void getStudentComments(@Path("id") String adminId, @Path("id_student") String studentId, Callback<List<MSComment>> callback);

    @GET("/dailyevaluation/{id}/student/{id_student}/{date}/")
    public void getStudentDailyEvaluation(@Path("id") String adminId, @Path("id_student") String studentId, @Path("date") String date, Callback<List<MSDailyEvaluation>> callback);

    @GET("/program/parent/{id}/student/{id_student}/")
    public void getStudentProgram(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSProgram>> callback);

    @GET("/note/parent/{id}/student/{id_student}/")
    public void getStudentNotes(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSNoteModule>> callback);

    @GET("/evaluation/class/parent/{id}/student/{id_student}/")
    public void getClassEvaluation(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSClassEvaluationByModule>> callback);

    /**
     * This call and getMonthEvaluations below share the same shape and reply type; they differ
     * only in the /twoWeeks/ or /currentMonth/ segment.
     */
    @GET("/evaluation/twoWeeks/parent/{id}/student/{id_student}/")
    public void getTwoWeeksEvaluations(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSEvaluation>> callback);

    @GET("/evaluation/currentMonth/parent/{id}/student/{id_student}/")
    public void getMonthEvaluations(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSEvaluation>> callback);

    @GET("/chatMessage/contact/all/parent/{id}/student/{id_student}/")
    public void getAllContacts(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSTeacherModule>> callback);

    @GET("/chatMessage/contact/recent/parent/{id}/student/{id_student}/")
    public void getRecentContacts(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSTeacherModule>> callback);

    /**
     * Pages news by date. getNews returns the first page from /news/{id}/, and this call adds the
     * date segment to fetch more.
     */
    @GET("/news/{id}/{date}/")
    public void loadMoreNews(@Path("id") String userId, @Path("date") String date, Callback<List<MSNew>> callback);

    @GET("/evaluation/parent/{id}/student/{id_student}/module/")
    public void getModuleEvaluations(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSEvaluation>> callback);

    @GET("/evaluation/prof/{id}/student/{id_student}/module/{id_module}/")
    public void getTeacherModuleEvaluations(@Path("id") String userId, @Path("id_student") String studentId, @Path("id_module") String moduleId, Callback<List<MSEvaluation>> callback);

    @GET("/news/{id}/")
    public void getNews(@Path("id") String userId, Callback<List<MSNew>> callback);

    @GET("/news/{id}/{id_new}")
    public void getOneNew(@Path("id") String userId, @Path("id_new") String newId, Callback<List<MSNew>> callback);

    @GET("/notification/{id}/")
    public void getNotifications(@Path("id") String userId, Callback<List<MSNotifParams>> callback);

    @GET("/prof/{id}/own/")
    public void getTeacherInfos(@Path("id") String userId, Callback<List<MSTeacher>> callback);

    /**
     * Takes no identifying arguments, so every call requests the same fixed URL.
     */
    @GET("/school/contactinfo/")
    public void getSchoolContact(Callback<List<MSSchool>> callback);

    /**
     * Activities are served from the /article/ endpoints. getOneActivity adds the activity id, and
     * addActivity posts to the same collection path.
     */
    @GET("/article/")
    public void getActivities(Callback<List<MSArticle>> callback);

    @GET("/article/{id_activity}/")
    public void getOneActivity(@Path("id_activity") String activityId, Callback<List<MSArticle>> callback);

    @Headers("Content-Type: application/json")
    @POST("/article/")
    public void addActivity(@Body MSJsonParser objects, Callback<List<MSArticle>> callback);

    /**
     * Deletes an article with userId as ?id. The reply is parsed as MSSurvey items.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/article/{id_article}/")
    public void deleteArticle(@Path("id_article") String articleId, @Query("id") String userId, Callback<List<MSSurvey>> callback);

    @GET("/store/{id}/reservations/")
    public void getUserReservations(@Path("id") String userId, Callback<List<MSStoreItem>> callback);

    @GET("/store/{id}/item/{id_item}/reservations/")
    public void getItemReservations(@Path("id") String userId, @Path("id_item") String itemId, Callback<List<MSStoreItem>> callback);

    @GET("/program/prof/{id}/")
    public void getTeacherProgram(@Path("id") String userId, Callback<List<MSProgram>> callback);

    @GET("/program/{id}/class/{id_class}/")
    public void getClassProgram(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSProgram>> callback);

    @GET("/absence/{id}/student/{id_student}/")
    public void getAbsenceOfStudent(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSStudent>> callback);

    @GET("/absence/{id}/class/{id_class}/")
    public void getAbsents(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSStudent>> callback);

    @GET("/parent/{id}/student/{id_student}/prof/")
    public void getStudentTeachers(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSTeacherModule>> callback);

    @GET("/prof/{id}/module/")
    public void getTeacherWithModulesAndClasses(@Path("id") String userId, Callback<List<MSTeacherWithModulesAndClasses>> callback);

    @GET("/report/{id}/class/{id_class}/")
    public void getClassAllReports(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSReport>> callback);

    /**
     * The reply is converted to a list of plain Strings, so the server body must be a JSON array
     * of strings for the callback to succeed.
     */
    @GET("/report/{id}/{id_report}/class/{id_class}/student/pdf")
    public void getClassReport(@Path("id") String userId, @Path("id_report") String reportId, @Path("id_class") String classId, Callback<List<String>> callback);

    @GET("/report/{id}/student/{id_student}/")
    public void getStudentAllReports(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSReport>> callback);

    /**
     * Evaluations are saved by POST to /evaluation/ and validated by PUT to
     * /evaluation/{id_eval}/validate/. Both parse MSStudentEvaluation.
     */
    @Headers("Content-Type: application/json")
    @POST("/evaluation/")
    public void saveEvaluation(@Body MSJsonParser objects, Callback<List<MSStudentEvaluation>> callback);

    @GET("/evaluation/{id}/{id_evaluation}/")
    public void getSpecificEvaluation(@Path("id") String userId, @Path("id_evaluation") String evalId, Callback<List<MSTeacherClassEval>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/evaluation/{id_eval}/validate/")
    public void validateEvaluation(@Path("id_eval") String evalID, @Body MSJsonParser params, Callback<List<MSStudentEvaluation>> callback);

    @GET("/agenda/parent/{id}/student/{id_student}/date/{date}/")
    public void getSpecificAgenda(@Path("id") String userId, @Path("id_student") String studentId, @Path("date") String date, Callback<List<MSAgenda>> callback);

    @GET("/account/user/{id}/student/{id_student}/")
    public void getStudentAccount(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSAccount>> callback);

    @GET("/absence/{id}/class/{id_class}/date/{date}/")
    public void getAbsentsOnSpecificDate(@Path("id") String userId, @Path("id_class") String classId, @Path("date") String date, Callback<List<MSStudent>> callback);

    @GET("/tracker/driver/{id}/bus/{id_bus}/")
    public void getBusInfo(@Path("id") String userId, @Path("id_bus") String busId, Callback<List<MSBus>> callback);

    @GET("/tracker/bus/position/last/{id}/student/{id_student}/")
    public void getChildLocation(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSBus>> callback);

    /**
     * The search text is URL-encoded into one path segment. For example, "math club" for user "7"
     * gives /user/7/search/math%20club/, and a slash in the text becomes %2F instead of adding a
     * segment.
     */
    @GET("/user/{id}/search/{search_name}/")
    public void getSearchResult(@Path("id") String userId, @Path("search_name") String name, Callback<List<MSSearchResult>> callback);

    @GET("/classdoc/{id}/class/{id_class}/")
    public void getClassDocuments(@Path("id") String userId, @Path("id_class") String classId, Callback<List<MSModuleWithDocs>> callback);

    @GET("/classdoc/{id}/student/{id_student}/")
    public void getStudentClassDocuments(@Path("id") String userId, @Path("id_student") String studentId, Callback<List<MSModuleWithDocs>> callback);

    @GET("/classdoc/{id}/entity/{id_entity}/")
    public void getModuleDocuments(@Path("id") String userId, @Path("id_entity") String module, Callback<List<MSDocument>> callback);

    /**
     * Reports a bus position by PUT with a JSON body. The last-position readers above fetch from
     * /tracker/bus/position/last/.
     */
    @Headers("Content-Type: application/json")
    @PUT("/tracker/bus/position/")
    public void sendLocation(@Body MSJsonParser objects, Callback<List<MSLocation>> callback);

    @GET("/forum/{id}/")
    public void getForumThreads(@Path("id") String adminId, Callback<List<MSThreadWithComments>> callback);

    /**
     * Forum paging appends a date segment: this call after /forum/{id}/, and
     * loadMoreThreadComments after the thread id.
     */
    @GET("/forum/{id}/{date}/")
    public void loadMoreForumThreads(@Path("id") String userId, @Path("date") String date, Callback<List<MSThreadWithComments>> callback);

    @GET("/forum/{id}/comment/{id_thread}/{date}/")
    public void loadMoreThreadComments(@Path("id") String userId, @Path("id_thread") String threadId, @Path("date") String date, Callback<List<MSForumComment>> callback);

    @Headers("Content-Type: application/json")
    @POST("/forum/thread/")
    public void insertForumThread(@Body MSJsonParser objects, Callback<List<MSForumThread>> callback);

    @Headers("Content-Type: application/json")
    @DELETE("/forum/thread/{id_thread}/")
    public void deleteThread(@Path("id_thread") String threadId, @Query("id") String userId, Callback<List<MSForumThread>> callback);

    /**
     * Comments are added by POST and removed by DELETE with the comment id in the path and the
     * user as ?id.
     */
    @Headers("Content-Type: application/json")
    @POST("/forum/comment/")
    public void insertForumComment(@Body MSJsonParser objects, Callback<List<MSForumComment>> callback);

    @Headers("Content-Type: application/json")
    @DELETE("/forum/comment/{id_comment}/")
    public void deleteForumComment(@Path("id_comment") String commentId, @Query("id") String userId, Callback<List<MSForumComment>> callback);

    @Headers("Content-Type: application/json")
    @POST("/survey/")
    public void saveSurvey(@Body MSJsonParser objects, Callback<List<MSSurvey>> callback);

    @Headers("Content-Type: application/json")
    @POST("/survey/response/")
    public void saveSurveyResponse(@Body MSJsonParser objects, Callback<List<MSSurveyResponse>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/program/{id_program}/note/")
    public void saveProgramNote(@Path("id_program") String idProgram, @Body MSJsonParser objects, Callback<List<MSResponse>> callback);

    @Headers("Content-Type: application/json")
    @DELETE("/survey/{id_survey}/")
    public void deleteSurvey(@Path("id_survey") String surveyId, @Query("id") String userId, Callback<List<MSSurvey>> callback);

    /**
     * Returns MSSurveyWithResponse items. loadMoreSurveys requests the next page by adding a
     * timestamp segment.
     */
    @GET("/survey/{id}/")
    public void getNotAchievedSurveys(@Path("id") String userId, Callback<List<MSSurveyWithResponse>> callback);

    @GET("/survey/{id}/{date}/")
    public void loadMoreSurveys(@Path("id") String userId, @Path("date") String timeStamp, Callback<List<MSSurveyWithResponse>> callback);

    @GET("/evaluation/current/prof/{id}/class/{id_class}/")
    public void getClassEvaluations(@Path("id") String adminId, @Path("id_class") String classId, Callback<List<MSClassEvaluation>> callback);

    /**
     * All three values are required path segments, so a null client version or login id makes
     * Retrofit throw before any request is sent. Callers without a logged-in parent or teacher
     * must still supply a non-null value for that segment.
     */
    @GET("/api/status/android/{clientVersion}/{parentLoginID}/{teacherLoginID}")
    public void getApiStatus(@Path("clientVersion") String clientVersion, @Path("parentLoginID") String parentLoginId, @Path("teacherLoginID") String teacherLoginId, Callback<List<MSApiStatus>> callback);

    @GET("/evaluation/current/prof/{id}/entity/{id_entity}/")
    public void getEntityEvaluations(@Path("id") String userId, @Path("id_entity") String entityId, Callback<List<MSTeacherClassEval>> callback);

    /**
     * Both reservation calls below PUT a JSON body to a sub-path of one reservation: /status/ here
     * and /cancel/ next.
     */
    @Headers("Content-Type: application/json")
    @PUT("/store/reservation/{id_reservation}/status/")
    public void changeReservationStatus(@Path("id_reservation") String reservationId, @Body MSJsonParser jsonParser, Callback<List<MSStoreItem>> callback);

    @Headers("Content-Type: application/json")
    @PUT("/store/reservation/{id_reservation}/cancel/")
    public void cancelReservation(@Path("id_reservation") String reservationId, @Body MSJsonParser jsonParser, Callback<List<MSStoreItem>> callback);

    /**
     * Creates a reservation by POST, while changes to an existing one go through the
     * reservation-id PUTs above.
     */
    @Headers("Content-Type: application/json")
    @POST("/store/reserve/")
    public void reserveItem(@Body MSJsonParser jsonParser, Callback<List<MSStoreItem>> callback);

    /**
     * Interface members are implicitly public, so this declaration behaves like the others. It
     * takes only the callback and requests the fixed /pdfdoc/ URL.
     */
    @GET("/pdfdoc/")
    void getPdfDocuments(Callback<List<MSDocument>> callback);
}

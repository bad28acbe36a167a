/*
 * Turns app requests into REST calls through one shared Retrofit proxy. A caller gets the single
 * manager from getInstance, puts string parameters in an MSService and calls a run method. That
 * method reads the keys it needs, wraps the caller's MSServiceListener and the service in an
 * MSCallbackWrapper, and passes it last to the matching MSServiceProcesser call. Write calls wrap
 * their model object in an MSJsonParser as the request body. Many read calls first check
 * MSCacheManager under the service URL and answer from it without a request. Where a method checks
 * required values and one is null, it returns without a request and without calling the listener.
 */
package pellezo.schoolms.services;

import android.util.Log;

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
import pellezo.schoolms.model.MSObject;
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
import pellezo.schoolms.model.agenda.MSProfAgenda;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.model.bus_tracking.MSLocation;
import pellezo.schoolms.model.daily_evaluation.MSDailyEvaluation;
import pellezo.schoolms.model.device.MSDevice;
import pellezo.schoolms.model.device.MSTypeDevice;
import pellezo.schoolms.model.evaluation.MSClassEvaluation;
import pellezo.schoolms.model.evaluation.MSClassEvaluationByModule;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.model.evaluation.MSEvaluationTemplate;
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
import pellezo.schoolms.model.program.MSProgramNote;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.model.store.MSStoreReservation;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.model.survey.MSSurveyResponse;
import pellezo.schoolms.model.survey.MSSurveyWithResponse;

import com.jakewharton.retrofit.Ok3Client;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Keeps no per-request state of its own: the only fields are the shared instance and the proxy, so
 * everything a request needs travels in the MSService, the wrapper and the body object.
 */
public class MSServiceManager {
    /**
     * Stays null until the first getInstance call creates the manager.
     */
    private static MSServiceManager instance = null;

    /**
     * Assigned once in the constructor and used by every run method; it is the only path from this
     * class to the network.
     */
    private MSServiceProcesser serviceProcesser;

    /**
     * Builds the single Retrofit 1 adapter that every call shares. It uses 60 second read and
     * connect timeouts. Request and response logging to the "retrofit" log tag is turned off, so
     * headers and bodies are not written to the device log. MSServiceInterceptor runs on every
     * request, and Ok3Client lets Retrofit 1 run on an OkHttp 3 client.
     */
    private MSServiceManager() {
        // With both timeouts at 60 seconds, a stalled connect or a silent server takes up to a
        // minute to reach the callback as a failure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // Each relative path declared in MSServiceProcesser is resolved against MSConfig.BASE_URL,
        // so changing that constant moves every call at once.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(MSConfig.BASE_URL)
                .setLog(new AndroidLog("retrofit"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new MSServiceInterceptor())
                .setClient(new Ok3Client(okHttpClient))
                .build();
        // In Retrofit 1, an interface method whose last parameter is a Callback runs
        // asynchronously and reports to that callback. That is why every run method returns void
        // and passes its wrapper as the final argument.
        serviceProcesser = restAdapter.create(MSServiceProcesser.class);
    }

    public static MSServiceManager getInstance() {
        // The manager is built on the first call and returned unchanged afterwards, so all callers
        // share one OkHttp client, its connection pool and one request interceptor.
        if(instance == null)
            instance = new MSServiceManager();

        return instance;
    }

    /**
     * Delivers the data cached for the service url to the listener, if there is any.
     * @return true if cached data was found
     */
    private boolean getDataFromCache(MSService service, MSServiceListener listener) {
        boolean returnValue = false;

        // The lookup key is the service URL, so a caller must set the URL before this call.
        // Methods here that never call setUrl look the data up under whatever URL the service
        // already carries.
        List<MSObject> listObj = MSCacheManager.getInstance().cachedObjectForKey(
                service.getUrl());
        // Only null counts as a miss. An empty cached list is still a hit, is delivered as
        // success, and stops the network request.
        if (listObj != null) {
            returnValue = true;
            // The listener is told synchronously on the calling thread, before any request exists.
            // The third argument is null, and the wrapper takes no part in this path.
            listener.onServiceSuccess(service, listObj, null);
        }
        return returnValue;
    }

    /**
     * Posts a new evaluation template as the parser's data. Nothing is checked first, so the call
     * is made whatever the template holds.
     */
    public void addNewTemplateService(MSService service, MSServiceListener callback, MSEvaluationTemplate template) {
        MSCallbackWrapper<List<MSTemplate>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSEvaluationTemplate> parser = new MSJsonParser<>();
        parser.setData(template);
        serviceProcesser.insertNewTemplate(parser, wrapper);
    }
    /**
     * Deletes an evaluation template chosen by a numeric "id_eval_template", on behalf of the user
     * in "id".
     */
    public void deleteTemplateService(MSService service, MSServiceListener callback){
        MSCallbackWrapper<List<MSForumThread>> wrapper = new MSCallbackWrapper<>(callback, service);
        // parseInt runs before any check. A missing or non-numeric "id_eval_template" throws
        // NumberFormatException on the caller's thread and nothing is sent. For example "12" gives
        // 12, while null or "12a" throws.
        int id=  Integer.parseInt(service.getParams().get("id_eval_template"));
        String idP = service.getParams().get("id");
        // Without the user id the method returns quietly, and the listener is never called.
        if(idP != null){
            serviceProcesser.deleteTemplate(id, idP ,wrapper);
        }
    }
    /**
     * Lists the students linked to parent "id". If data is cached under that parent's student key,
     * it is served from the cache.
     */
    public void runListStudentsService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        //set url for caching
        String url = "/parent/" + id + "/student/";
        // The key is set before id is tested, and it is set on the caller's service object. With
        // id "42" the key becomes "/parent/42/student/".
        service.setUrl(url);
        // On a hit the listener is answered at once and the request is skipped. Fresh data is
        // fetched only when nothing is cached under this key.
        if(!getDataFromCache(service, callback)) {
            // On a miss with no id, nothing is sent and the listener hears nothing.
            if(id != null) {

                serviceProcesser.getParentStudents(id, wrapper);
            }
        }
    }

    /**
     * Lists the students in one class as seen by parent "id", using the cache first.
     */
    public void runGetStudentInClassService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_class = service.getParams().get("id_class");

        //set url for caching
        String url = "/parent/" + id + "/class/" + id_class + "/student/";
        // With id "42" and id_class "7" the key is "/parent/42/class/7/student/". Only id is
        // tested below, so a null id_class is passed on to the request.
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if(id != null) {

                serviceProcesser.getParentStudentInClass(id, id_class, wrapper);
            }
        }
    }

    /**
     * Fetches one parent record for "id", using the cache first.
     */
    public void runGetParentService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        //set url for caching
        String url = "/parent/" + id + "/";
        // With id "42" the key is "/parent/42/". This string differs from the student-list key, so
        // the two results are cached apart.
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if(id != null) {

                serviceProcesser.getParent(id, wrapper);
            }
        }
    }

    /**
     * Reads the teacher id from "id_prof", not "id", and caches the result under
     * "/prof/{id_prof}/".
     */
    public void runGetProfService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherWithModulesAndClasses>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id_prof");

        //set url for caching
        String url = "/prof/" + id + "/";
        // With id_prof "9" the key is "/prof/9/". This is a different key from "/prof/9/module/"
        // used by runGetTeacherWithModulesAndClasses, although both hold the same model type.
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if(id != null) {

                serviceProcesser.getProf(id, wrapper);
            }
        }
    }

    /**
     * Lists a student's teachers for parent "id". Both ids are needed to send a request, and the
     * cache is checked first.
     */
    public void runGetStudentTeachersService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherModule>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/parent/" + id + "/student/" + idStudent + "/prof/";
        // With id "42" and id_student "5" the key is "/parent/42/student/5/prof/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if(id != null && idStudent != null) {

                serviceProcesser.getStudentTeachers(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Lists every chat contact for a parent and student, checking the cache first.
     */
    public void runGetAllContacts(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherModule>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/chatMessage/contact/all/parent/"
                + id
                + "/student/"
                + idStudent
                + "/";
        // With id "42" and id_student "5" the key is
        // "/chatMessage/contact/all/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if(id != null && idStudent != null) {

                serviceProcesser.getAllContacts(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Unlike the full contact list, recent contacts never go through the cache, so each call
     * reaches the server. Both ids are required.
     */
    public void runGetRecentContacts(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherModule>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        if(id != null && idStudent != null) {

            serviceProcesser.getRecentContacts(id, idStudent, wrapper);
        }
    }

    /**
     * Creates a parent from the given object. Nothing is checked here, so the request is sent
     * whatever fields are set.
     */
    public void runCreateParentService(MSService service, MSServiceListener callback, MSParent parent) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSParent> parentJsonParser = new MSJsonParser<>();
        parentJsonParser.setData(parent);

        serviceProcesser.createParent(parentJsonParser, wrapper);
    }

    /**
     * Sends updated parent details. As with creation, there is no field check before the call.
     */
    public void runUpdateParentService(MSService service, MSServiceListener callback, MSParent parent) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSParent> parentJsonParser = new MSJsonParser<>();
        parentJsonParser.setData(parent);

        serviceProcesser.updateParentInfo(parentJsonParser, wrapper);
    }

    /**
     * Sends the parent object to the activation call for the student in "id_student".
     */
    public void runActivateStudent(MSService service, MSServiceListener callback, MSParent parent) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String idStudent = service.getParams().get("id_student");

        MSJsonParser<MSParent> parentJsonParser = new MSJsonParser<>();
        parentJsonParser.setData(parent);


        // parent.getId() is read here, so a null parent throws NullPointerException. A parent
        // without an id, or a missing id_student, sends nothing.
        if(idStudent != null && parent.getId() != null) {
            serviceProcesser.activateStudent(idStudent, parentJsonParser, wrapper);
        }
    }

    /**
     * Sends the parent object to the validation call, with no field check.
     */
    public void runValidateParentService(MSService service, MSServiceListener callback, MSParent parent) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSParent> parentJsonParser = new MSJsonParser<>();
        parentJsonParser.setData(parent);

        serviceProcesser.validateParent(parentJsonParser, wrapper);
    }

    /**
     * Creates a teacher from the given object, with no field check.
     */
    public void runCreateTeacherService(MSService service, MSServiceListener callback, MSTeacher teacher) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSTeacher> teacherJsonParser = new MSJsonParser<>();
        teacherJsonParser.setData(teacher);

        serviceProcesser.createTeacher(teacherJsonParser, wrapper);
    }

    /**
     * Sends the teacher object to the validation call, with no field check.
     */
    public void runValidateTeacherService(MSService service, MSServiceListener callback, MSTeacher teacher) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSTeacher> teacherJsonParser = new MSJsonParser<>();
        teacherJsonParser.setData(teacher);

        serviceProcesser.validateTeacher(teacherJsonParser, wrapper);
    }

    /**
     * Fetches the chat between parent "id", their student and one teacher. All three ids are
     * required, and the cache is not used, so every call reaches the server.
     */
    public void runGetParentChatMessagesService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSChatMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String idProf = service.getParams().get("id_prof");

        if(id != null && idStudent != null && idProf != null) {

            serviceProcesser.getParentMessages(id, idStudent, idProf, wrapper);
        }
    }

    /**
     * Fetches older chat messages for the same parent, student and teacher, counted back from the
     * "date" parameter.
     */
    public void runLoadMoreParentChatMessagesService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSChatMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String idProf = service.getParams().get("id_prof");
        String date = service.getParams().get("date");

        // "date" is not tested here, so a null date is passed on to the request as it stands.
        if(id != null && idStudent != null && idProf != null) {

            serviceProcesser.loadMoreParentMessages(id, idStudent, idProf, date, wrapper);
        }
    }

    /**
     * Posts one chat message as the parser's data, with no field check.
     */
    public void runAddMessageService(MSService service, MSServiceListener callback, MSChatMessage chatMessage) {
        MSCallbackWrapper<List<MSChatMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSChatMessage> chatMessageJsonParser = new MSJsonParser<>();
        chatMessageJsonParser.setData(chatMessage);

        serviceProcesser.addMessage(chatMessageJsonParser, wrapper);
    }

    /**
     * Fetches the student's evaluations for the two-week view, using the cache first.
     */
    public void runGetTwoWeeksEvaluationsService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/evaluation/twoWeeks/parent/" + id + "/student/" + idStudent + "/";
        // With id "42" and id_student "5" the key is "/evaluation/twoWeeks/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getTwoWeeksEvaluations(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Fetches a student's evaluations grouped by module, using the cache first.
     */
    public void runGetModuleEvaluationsService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/evaluation/parent/" + id + "/student/" + idStudent + "/module/";
        // With id "42" and id_student "5" the key is "/evaluation/parent/42/student/5/module/",
        // ending in a slash.
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getModuleEvaluations(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Fetches a student's evaluations for one module. All three ids are needed before a request is
     * sent.
     */
    public void runGetTeacherModuleEvaluationsService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String idModule = service.getParams().get("id_module");

        //set url for caching
        String url = "/evaluation/parent/" + id + "/student/" + idStudent + "/module/" + idModule;
        // With id "3", id_student "5" and id_module "7" the key is
        // "/evaluation/parent/3/student/5/module/7". It has no trailing slash, so it never matches
        // the module-list key "/evaluation/parent/3/student/5/module/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null && idModule != null) {

                serviceProcesser.getTeacherModuleEvaluations(id, idStudent, idModule, wrapper);
            }
        }
    }

    /**
     * Fetches a student's agenda for parent "id", using the cache first.
     */
    public void runGetStudentAgendaService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/agenda/parent/" + id + "/student/" + idStudent + "/";
        // With id "42" and id_student "5" the key is "/agenda/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getStudentAgenda(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Fetches a student's agenda for one date, using the cache first.
     */
    public void runGetSpecificAgendaService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String date = service.getParams().get("date");


        //set url for caching
        String url = "/agenda/parent/" + id + "/student/" + idStudent + "/" + date + "/";
        // The date is part of the key, so each date has its own cache entry. For a date value D
        // the key is "/agenda/parent/{id}/student/{id_student}/D/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null && date != null) {

                serviceProcesser.getSpecificAgenda(id, idStudent, date, wrapper);
            }
        }
    }
    /**
     * Fetches a class agenda for one date through the supervisor endpoint. All three values are
     * required, and there is no cache.
     */
    public void runGetSupervisorSpecificAgenda(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_class = service.getParams().get("id_class");
        String date = service.getParams().get("date");
        if( id != null && id_class != null &&  date != null)
            serviceProcesser.getSupervisorSpecificAgenda(id, id_class, date, wrapper);
    }
    /**
     * Takes the same three inputs as the supervisor version but calls the admin endpoint. There is
     * no cache.
     */
    public void runGetAdminSpecificAgendaService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_class = service.getParams().get("id_class");
        String date = service.getParams().get("date");
        if( id != null && id_class != null &&  date != null)
            serviceProcesser.getAdminSpecificAgenda(id, id_class, date, wrapper);
    }
    /**
     * Fetches a student's program, using the cache first.
     */
    public void runGetStudentProgramService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSProgram>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/program/parent/" + id + "/student/" + idStudent + "/";
        // With id "42" and id_student "5" the key is "/program/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getStudentProgram(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Fetches a student's notes grouped by module, using the cache first.
     */
    public void runGetStudentNotesService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNoteModule>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/note/parent/" + id + "/student/" + idStudent + "/";
        // With id "42" and id_student "5" the key is "/note/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getStudentNotes(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Account data never goes through the cache, so every call with both ids reaches the server.
     */
    public void runGetStudentAccountService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAccount>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        if (id != null && idStudent != null) {

            serviceProcesser.getStudentAccount(id, idStudent, wrapper);
        }
    }

    /**
     * Fetches one evaluation by "id_eval" for user "id", without the cache.
     */
    public void runGetSpecificEvaluation(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherClassEval>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_eval = service.getParams().get("id_eval");

        if (id != null && id_eval != null) {

            serviceProcesser.getSpecificEvaluation(id, id_eval, wrapper);
        }
    }

    /**
     * Fetches the agenda of one teaching entity on one date. The entity comes from "id_entity",
     * not "id_class".
     */
    public void runGetTeacherSpecificAgenda(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idEntity = service.getParams().get("id_entity");
        String date = service.getParams().get("date");

        if(id != null && idEntity != null && date != null) {
            serviceProcesser.getTeacherSpecificAgenda(id, idEntity, date, wrapper);
        }
    }

    /**
     * Fetches class evaluations by module for a parent's student, using the cache first.
     */
    public void runGetClassEvaluationService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSClassEvaluationByModule>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        //set url for caching
        String url = "/evaluation/class/parent/" + id + "/student/" + idStudent + "/";
        // With id "42" and id_student "5" the key is "/evaluation/class/parent/42/student/5/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {

                serviceProcesser.getClassEvaluation(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Fetches a teacher with their modules and classes. The teacher id comes from "id", not
     * "id_prof".
     */
    public void runGetTeacherWithModulesAndClasses(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherWithModulesAndClasses>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        //set url for caching
        String url = "/prof/" + id + "/module/";
        // With id "9" the key is "/prof/9/module/", kept apart from runGetProfService's
        // "/prof/9/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null) {

                serviceProcesser.getTeacherWithModulesAndClasses(id, wrapper);
            }
        }
    }

    /**
     * Posts a teacher agenda entry, with no field check.
     */
    public void runInsertAgendaService(MSService service, MSServiceListener callback, MSProfAgenda agenda) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSProfAgenda> agendaJsonParser = new MSJsonParser<>();
        agendaJsonParser.setData(agenda);

        serviceProcesser.insertAgenda(agendaJsonParser, wrapper);
    }

    /**
     * Posts a supervisor agenda entry for the class named by the "id_class" parameter. The class
     * travels as its own argument, apart from the body.
     */
    public void runSendSupervisorAgendaService(MSService service, MSServiceListener callback, MSProfAgenda agenda) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String idClass = service.getParams().get("id_class");

        MSJsonParser<MSProfAgenda> agendaJsonParser = new MSJsonParser<>();
        agendaJsonParser.setData(agenda);

        // Without "id_class" nothing is sent and the listener hears nothing.
        if(idClass != null) {
            serviceProcesser.sendSupervisorAgenda(agendaJsonParser, idClass, wrapper);
        }
    }

    /**
     * Posts a supervisor agenda entry with no class argument and no field check, unlike
     * runSendSupervisorAgendaService.
     */
    public void runInsertSupervisorAgendaService(MSService service, MSServiceListener callback, MSProfAgenda agenda) {
        MSCallbackWrapper<List<MSParent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSProfAgenda> agendaJsonParser = new MSJsonParser<>();
        agendaJsonParser.setData(agenda);

        serviceProcesser.insertSupervisorAgenda(agendaJsonParser, wrapper);
    }

    /**
     * Fetches the whole agenda of one teaching entity, without a date and without the cache.
     */
    public void runGetTeacherAgenda(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAgenda>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idEntity = service.getParams().get("id_entity");
        if(id != null && idEntity != null) {
            serviceProcesser.getTeacherAgenda(id, idEntity, wrapper);
        }
    }

    /**
     * Creates or updates an exam. The body alone carries everything, so no service parameter is
     * read.
     */
    public void runInsertOrUpdateExamService(MSService service, MSServiceListener callback, MSExam newExam) {
        MSCallbackWrapper<List<MSExam>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSExam> newExamJsonParser = new MSJsonParser<>();
        newExamJsonParser.setData(newExam);
        // All four exam fields must be set. If any is null, nothing is sent and the listener gets
        // no reply.
        if(newExam.getId()!= null && newExam.getId_entity() != null &&
                newExam.getDate_value() != null && newExam.getId_exam_type() != null) {

            serviceProcesser.insertOrUpdateExam(newExamJsonParser, wrapper);
        }
    }

    /**
     * Creates or updates one student's note on an exam.
     */
    public void runInsertOrUpdateNoteService(MSService service, MSServiceListener callback, MSStudentNote newNote) {
        MSCallbackWrapper<List<MSStudentNote>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSStudentNote> newNoteJsonParser = new MSJsonParser<>();
        newNoteJsonParser.setData(newNote);
        // The user id, student id and exam id on the note must all be set before anything is sent.
        if(newNote.getId() != null && newNote.getId_student() != null
                && newNote.getId_exam() != null) {

            serviceProcesser.insertOrUpdateNote(newNoteJsonParser, wrapper);
        }
    }

    /**
     * Validates an exam. The path id comes from the "id_exam" parameter.
     */
    public void runValidateExam(MSService service, MSServiceListener callback, MSExam exam) {
        MSCallbackWrapper<List<MSExam>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id_exam");
        MSJsonParser<MSExam> examMSJsonParser = new MSJsonParser<MSExam>();
        examMSJsonParser.setData(exam);

        // Besides the parameter, the exam object must carry its own id, id_exam and id_entity. A
        // null exam throws NullPointerException here.
        if (id != null && exam.getId() != null && exam.getId_exam() != null && exam.getId_entity() != null) {
            serviceProcesser.validateExam(id, examMSJsonParser, wrapper);
        }
    }

    /**
     * Fetches exams with students' notes for one teaching entity, without the cache.
     */
    public void runGetTeacherNotes(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSExamWithStudentsNote>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idEntity = service.getParams().get("id_entity");
        if(id != null && idEntity != null) {
            serviceProcesser.getTeacherNotes(id, idEntity, wrapper);
        }
    }
    /**
     * Fetches one exam with its students' notes, chosen by "id_exam".
     */
    public void runGetExam(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSExamWithStudentsNote>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idExam = service.getParams().get("id_exam");
        if(id != null && idExam != null) {
            serviceProcesser.getExam(id, idExam, wrapper);
        }
    }
    /**
     * Takes the same inputs as runGetTeacherNotes but calls the all-notes endpoint.
     */
    public void runGetAllTeacherNotes(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSExamWithStudentsNote>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idEntity = service.getParams().get("id_entity");
        if(id != null && idEntity != null) {
            serviceProcesser.getAllTeacherNotes(id, idEntity, wrapper);
        }
    }

    /**
     * Fetches a class's exams grouped by module for a supervisor.
     */
    public void runGetSupervisorExams(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSModuleWithExams>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idClass = service.getParams().get("id_class");
        if(id != null && idClass != null) {
            serviceProcesser.getSupervisorExams(id, idClass, wrapper);
        }
    }

    /**
     * Fetches the students of a class with their parents for teacher "id", using the cache first.
     */
    public void runGetClassStudents(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudentWithParents>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idClass = service.getParams().get("id_class");

        //set url for caching
        String url = "/prof/" + id + "/class/" + idClass + "/student/";
        // With id "9" and id_class "7" the key is "/prof/9/class/7/student/".
        service.setUrl(url);
        if(!getDataFromCache(service, callback)) {
            if (id != null && idClass != null) {
                serviceProcesser.getClassStudents(id, idClass, wrapper);
            }
        }
    }

    /**
     * Fetches the evaluations of one teaching entity, without the cache.
     */
    public void runGetEntityEvaluations(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherClassEval>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idEntity = service.getParams().get("id_entity");
        if(id != null && idEntity != null) {
            serviceProcesser.getEntityEvaluations(id, idEntity, wrapper);
        }
    }

    /**
     * Fetches the evaluations of one class, without the cache.
     */
    public void runGetClassEvaluations(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSClassEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idClass = service.getParams().get("id_class");
        if(id != null && idClass != null) {
            serviceProcesser.getClassEvaluations(id, idClass, wrapper);
        }
    }

    /**
     * Saves one student's evaluation from the body object alone.
     */
    public void runSaveEvaluationService(MSService service, MSServiceListener callback, MSStudentEvaluation evaluation) {
        MSCallbackWrapper<List<MSStudentEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSStudentEvaluation> evaluationParser = new MSJsonParser<>();
        evaluationParser.setData(evaluation);

        // The user id, student id and entity id on the evaluation must be set. Otherwise nothing
        // is sent.
        if(evaluation.getId() != null && evaluation.getId_student() != null &&
                evaluation.getId_entity() != null) {
            serviceProcesser.saveEvaluation(evaluationParser, wrapper);
        }

    }

    /**
     * Validates an evaluation. The path id comes from the "id_eval" parameter, and the body must
     * carry a user id.
     */
    public void runValidateEvaluation(MSService service, MSServiceListener callback, MSStudentEvaluation evaluation) {
        MSCallbackWrapper<List<MSStudentEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id_eval");

        MSJsonParser<MSStudentEvaluation> evaluationParser = new MSJsonParser<>();
        evaluationParser.setData(evaluation);

        if(id != null && evaluation.getId() != null) {
            serviceProcesser.validateEvaluation(id, evaluationParser, wrapper);
        }
    }

    /**
     * Posts a survey with no field check.
     */
    public void runSaveSurvey(MSService service, MSServiceListener callback, MSSurvey survey) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSSurvey> surveyParser = new MSJsonParser<>();
        surveyParser.setData(survey);

        serviceProcesser.saveSurvey(surveyParser, wrapper);

    }

    /**
     * Posts a user's answers to a survey with no field check.
     */
    public void runSaveSurveyResponse(MSService service, MSServiceListener callback, MSSurveyResponse surveyResponse) {
        MSCallbackWrapper<List<MSSurveyResponse>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSSurveyResponse> surveyResponseParser = new MSJsonParser<>();
        surveyResponseParser.setData(surveyResponse);

        serviceProcesser.saveSurveyResponse(surveyResponseParser, wrapper);
    }

    /**
     * Lists the surveys the user has not yet answered.
     */
    public void runGetNotAchievedSurveys(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurveyWithResponse>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        // No setUrl happens here, so the cache is read under the URL the service already carries,
        // and a hit skips the request.
        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getNotAchievedSurveys(id, wrapper);
            }
        }
    }

    /**
     * Fetches one survey by "id_survey", checking the cache under the service's existing URL
     * first.
     */
    public void runGetOneSurvey(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_survey = service.getParams().get("id_survey");

        if(!getDataFromCache(service, callback)) {
            if (id != null && id_survey != null) {
                serviceProcesser.getOneSurvey(id,id_survey, wrapper);
            }
        }
    }

    /**
     * Lists all surveys for user "id", checking the cache under the service's existing URL first.
     */
    public void runGetAllSurveys(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getAllSurveys(id, wrapper);
            }
        }
    }
    /**
     * Admin version of the survey list, with the same cache-first rule.
     */
    public void runGetAdminSurveys(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getAdminSurveys(id, wrapper);
            }
        }
    }
    /**
     * Further pages of surveys, counted back from "date". These pages never go through the cache,
     * and both id and date are needed.
     */
    public void runLoadMoreSurveys(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurveyWithResponse>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String date = service.getParams().get("date");

        if(id != null && date != null) {
                serviceProcesser.loadMoreSurveys(id, date, wrapper);
            }
    }

    /**
     * Lists news for user "id", checking the cache under the service's existing URL first.
     */
    public void runGetNews(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getNews(id, wrapper);
            }
        }
    }
    /**
     * Admin version of the news list, with the same cache-first rule.
     */
    public void runGetAdminNews(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getAdminNews(id, wrapper);
            }
        }
    }

    /**
     * Fetches one news item by "id_new", checking the cache first.
     */
    public void runGetOneNew(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_new = service.getParams().get("id_new");

        if(!getDataFromCache(service, callback)) {
            if (id != null && id_new != null) {
                serviceProcesser.getOneNew(id, id_new, wrapper);
            }
        }
    }

    /**
     * Posts a news item with no field check.
     */
    public void runSaveNew(MSService service, MSServiceListener callback, MSNew newNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newParser = new MSJsonParser<>();
        newParser.setData(newNew);

        serviceProcesser.saveNew(newParser, wrapper);
    }
    /**
     * Further pages of news, counted back from "date", without the cache.
     */
    public void runLoadMoreNews(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper= new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String date = service.getParams().get("date");
        if(id != null && date != null) {
            serviceProcesser.loadMoreNews(id, date, wrapper);
        }
    }

    /**
     * Saves a note on the program named by the "id_program" parameter.
     */
    public void runSaveProgramNote(MSService service, MSServiceListener callback, MSProgramNote note) {
        MSCallbackWrapper<List<MSResponse>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id_program");

        MSJsonParser<MSProgramNote> noteParser = new MSJsonParser<>();
        noteParser.setData(note);

        // An empty note counts as missing, so "" sends nothing. A note of one space is still sent,
        // because isEmpty only tests the length.
        if(id != null && note.getId() != null && note.getNote() != null && !note.getNote().isEmpty()) {
            serviceProcesser.saveProgramNote(id, noteParser, wrapper);
        }
    }

    /**
     * Fetches a teacher's program, checking the cache under the service's existing URL first.
     */
    public void runGetTeacherProgram(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSProgram>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if(id != null) {
                serviceProcesser.getTeacherProgram(id, wrapper);
            }
        }
    }
    /**
     * Fetches one class's program, checking the cache first. Both ids are needed before a request.
     */
    public void runGetClassProgram(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSProgram>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_class = service.getParams().get("id_class");
        if(!getDataFromCache(service, callback)) {
            if(id != null && id_class != null) {
                serviceProcesser.getClassProgram(id, id_class,  wrapper);
            }
        }
    }
    /**
     * Lists the recent chat contacts of a teacher in one class. The result is typed as students,
     * and the cache is not used.
     */
    public void runGetRecentProfContacts(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idClass = service.getParams().get("id_class");

        if (id != null && idClass != null) {
            serviceProcesser.getRecentProfContacts(id, idClass, wrapper);
        }
    }

    /**
     * Fetches a teacher's chat with one student, without the cache.
     */
    public void runGetProfChatMessagesService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSChatMessage>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        if(id != null && idStudent != null) {

            serviceProcesser.getTeacherMessages(id, idStudent, wrapper);
        }
    }
    /**
     * Fetches older teacher messages counted back from "date". Only id and id_student are tested,
     * so a null date is passed on.
     */
    public void runLoadMoreProfChatMessagesService(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSChatMessage>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id =  service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String date = service.getParams().get("date");
        if(id != null && idStudent != null){
            serviceProcesser.loadMoreTeacherMessages(id,  idStudent,date, wrapper);
        }
    }
    /**
     * Fetches the forum threads with their comments for user "id", without the cache.
     */
    public void runGetForumthreads (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSThreadWithComments>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id =  service.getParams().get("id");
        if(id != null ){
        serviceProcesser.getForumThreads (id,wrapper);}
    }
    /**
     * Further pages of forum threads, counted back from "date". Both values are required.
     */
    public void runLoadMoreForumthreads(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSThreadWithComments>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String date = service.getParams().get("date");
        if(id != null && date!= null ){
            serviceProcesser.loadMoreForumThreads(id, date,wrapper);
        }
    }
    /**
     * Further comments of one thread, counted back from "date". All three values are required.
     */
    public void runLoadMoreThreadComments(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSForumComment>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String date = service.getParams().get("date");
        String id_thread= service.getParams().get("id_thread");
        if(id != null && date!= null && id_thread!= null  ){
            // The arguments go as id, id_thread, date, which is not the order they are read in
            // above.
            serviceProcesser.loadMoreThreadComments(id,id_thread, date,wrapper);
        }
    }
    /**
     * Posts a new forum thread from the body object.
     */
    public void runInsertForumThread(MSService service, MSServiceListener callback, MSForumThread forum) {
        MSCallbackWrapper<List<MSForumThread>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSForumThread> threadJsonParser= new MSJsonParser<>();
        threadJsonParser.setData(forum);
        // Content must be non-empty and the author id set. A thread whose content is "" is not
        // sent.
        if(forum.getContent()!= null && !forum.getContent().isEmpty() && forum.getId()!= null  ){
            serviceProcesser.insertForumThread(threadJsonParser, wrapper);
        }
    }
    /**
     * Posts a comment on a thread. It needs non-empty content, an author id and the thread id on
     * the comment.
     */
    public void runInsertForumComment(MSService service, MSServiceListener callback, MSForumComment comment) {
        MSCallbackWrapper<List<MSForumComment>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSForumComment> commentJsonParser= new MSJsonParser<>();
        commentJsonParser.setData(comment);
        if(comment.getContent()!= null && !comment.getContent().isEmpty() &&
                comment.getId()!= null && comment.getId_forum_thread() !=null   ){
            serviceProcesser.insertForumComment(commentJsonParser, wrapper);
        }
    }
    /**
     * Deletes a thread. The thread id goes first and the user id second.
     */
    public void runDeleteThread(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSForumThread>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_thread = service.getParams().get("id_thread");
        String id = service.getParams().get("id");
        if ( id_thread != null  && id != null )
        serviceProcesser.deleteThread(id_thread, id,  wrapper);
    }
    /**
     * Deletes a forum comment, with the comment id first and the user id second.
     */
    public void runDeleteForumComment(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSForumComment>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_comment  = service.getParams().get("id_comment");
        String id = service.getParams().get("id");
        if ( id_comment != null  && id != null )
        serviceProcesser.deleteForumComment(id_comment, id,  wrapper);
    }
    /**
     * Registers a parent device token for notifications.
     */
    public void runSaveParentToken(MSService service, MSServiceListener callback, MSDevice device) {
        MSCallbackWrapper<List<MSResponse>> wrapper = new MSCallbackWrapper<>(callback, service);

        // The type is set on the caller's own device object before wrapping. The object stays
        // marked as Android even when the check below sends nothing.
        device.setType(MSTypeDevice.ANDROID.getType());

        MSJsonParser<MSDevice> deviceParser = new MSJsonParser<>();
        deviceParser.setData(device);

        // Both the user id and the token are needed. A device with no token is not sent.
        if(device.getId() != null && device.getToken() != null) {
            serviceProcesser.saveParentToken(deviceParser, wrapper);
        }
    }
    /**
     * Teacher version of token registration. It also marks the device as Android first and needs
     * the same two fields.
     */
    public void runSaveProfToken(MSService service, MSServiceListener callback, MSDevice device) {
        MSCallbackWrapper<List<MSResponse>> wrapper = new MSCallbackWrapper<>(callback, service);
        device.setType(MSTypeDevice.ANDROID.getType());
        MSJsonParser<MSDevice> deviceParser = new MSJsonParser<>();
        deviceParser.setData(device);

        if(device.getId() != null && device.getToken() != null) {
            serviceProcesser.saveProfToken(deviceParser, wrapper);
        }
    }
    /**
     * Fetches the notification settings list for user "id", without the cache.
     */
    public void runGetNotifications (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNotifParams>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null ){
            serviceProcesser.getNotifications ( id , wrapper);
        }
    }
    /**
     * Admin version of the notification list, with the same single required id.
     */
    public void runGetAdminNotifications (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNotifParams>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null ){
            serviceProcesser.getAdminNotifications ( id , wrapper);
        }
    }
    /**
     * Lists the store items visible to user "id".
     */
    public void runGetStoreItems (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null ){
            serviceProcesser.getStoreItems ( id , wrapper);
        }
    }
    /**
     * Deletes a store item. The arguments go item id first, then user id.
     */
    public void runDeleteStoreItem (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_item = service.getParams().get("id_item");
        String id = service.getParams().get("id");
        if(id_item != null && id != null)
        serviceProcesser.deleteStoreItem ( id_item , id, wrapper);
    }
    /**
     * Lists the reservations of one item. Here the user id goes first and the item id second, the
     * reverse of runDeleteStoreItem.
     */
    public void runGetItemReservations (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_item = service.getParams().get("id_item");
        String id = service.getParams().get("id");
        if(id_item != null && id != null)
        serviceProcesser.getItemReservations ( id, id_item  , wrapper);
    }
    /**
     * Fetches one item's details, with the user id first and the item id second.
     */
    public void runGetItemDetails (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_item = service.getParams().get("id_item");
        String id = service.getParams().get("id");
        if(id_item != null && id != null )
        serviceProcesser.getItemDetails ( id, id_item  , wrapper);
    }
    /**
     * Lists the reservations made by user "id".
     */
    public void runGetUserReservations (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null )
        serviceProcesser.getUserReservations ( id    , wrapper);
    }
    /**
     * Reserves an item. The user id, quantity and item id on the body must all be set.
     */
    public void runReserveItem (MSService service, MSServiceListener callback, MSStoreItem item) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSStoreItem> itemParser = new MSJsonParser<>();
        itemParser.setData(item);
        if(item.getId() != null && item.getNumber()!= null && item.getId_item() != null )
        serviceProcesser.reserveItem(itemParser, wrapper);
    }
    /**
     * Changes a reservation's status. The path uses the "id_reservation" parameter and the body is
     * an MSStoreReservation.
     */
    public void runChangeReservationStatus (MSService service, MSServiceListener callback, MSStoreReservation item) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_reservation = service.getParams().get("id_reservation");
        MSJsonParser<MSStoreReservation> itemParser = new MSJsonParser<>();
        itemParser.setData(item);
        if(item.getId() != null && id_reservation != null )
        serviceProcesser.changeReservationStatus(id_reservation ,  itemParser, wrapper);
    }
    /**
     * Cancels a reservation. The body here is an MSStoreItem, and the path again takes
     * "id_reservation".
     */
    public void runCancelReservation (MSService service, MSServiceListener callback, MSStoreItem item) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_reservation = service.getParams().get("id_reservation");
        MSJsonParser<MSStoreItem> itemParser = new MSJsonParser<>();
        itemParser.setData(item);
        if(item.getId() != null && id_reservation != null )
        serviceProcesser.cancelReservation(id_reservation ,  itemParser, wrapper);
    }
    /**
     * Posts a new store item. Only the user id on the body is required.
     */
    public void runInsertStoreItem (MSService service, MSServiceListener callback, MSStoreItem item) {
        MSCallbackWrapper<List<MSStoreItem>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSStoreItem> itemParser = new MSJsonParser<>();
        itemParser.setData(item);
        if(item.getId() != null )
        serviceProcesser.postStoreItem( itemParser, wrapper);
    }
    /**
     * Asks the server for the API status of this client version and login.
     */
    public void runGetApiStatus(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSApiStatus>> wrapper = new MSCallbackWrapper<>(callback, service);

        String clientVersion = service.getParams().get("clientVersion");
        String teacherLoginID = service.getParams().get("teacherLoginID");
        String parentLoginID = service.getParams().get("parentLoginID");

        // A missing login id is sent as "-1", so the status call always gets both ids. A
        // parent-only session sends teacherLoginID "-1".
        if(teacherLoginID == null) {
            teacherLoginID = "-1";
        }

        if(parentLoginID == null) {
            parentLoginID = "-1";
        }

        // Only clientVersion is required. The ids go as parent first, then teacher, which is not
        // the order they are read in.
        if(clientVersion != null) {
            serviceProcesser.getApiStatus(clientVersion, parentLoginID, teacherLoginID, wrapper);
        }
    }

    /**
     * Lists direction messages for user "id", checking the cache under the service's existing URL
     * first.
     */
    public void runGetDirectionMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getDirectionMsgs(id,  wrapper);
            }
        }
    }

    /**
     * Fetches one direction message by "id_message", with the same cache-first rule.
     */
    public void runGetOneDirectionMsg(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_message= service.getParams().get("id_message");
        if(!getDataFromCache(service, callback)) {
            if (id != null  && id_message != null) {
                serviceProcesser.getOneDirectionMsg(id, id_message,  wrapper);
            }
        }
    }

    /**
     * Lists messages from teachers for user "id", checking the cache first.
     */
    public void runGetTeachersMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getTeachersMsgs(id,  wrapper);
            }
        }
    }

    /**
     * Lists direction messages for a parent's student. Both ids are needed after a cache miss.
     */
    public void runGetParentDirectionMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");

        if(!getDataFromCache(service, callback)) {
            if (id != null && idStudent != null) {
                serviceProcesser.getParentDirectionMsgs(id, idStudent, wrapper);
            }
        }
    }

    /**
     * Sends a message to the direction with no field check.
     */
    public void runAddDirectionMessageService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        serviceProcesser.addMessageToDirection(newMSJsonParser, wrapper);
    }

    /**
     * Sends a message to a teacher with no field check.
     */
    public void runAddTeacherMessageService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        serviceProcesser.addMessageToTeacher(newMSJsonParser, wrapper);
    }

    /**
     * Lists exam types for user "id". The result is typed as a list of MSExam.
     */
    public void runGetExamTypes(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSExam>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if (id!= null) {
            serviceProcesser.getExamTypes(id, wrapper);
        }
    }
    /**
     * Lists exam categories for user "id", without the cache.
     */
    public void runGetExamCategories( MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSExamCategory>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");

        if (id!= null) {
            serviceProcesser.getExamCategories(id, wrapper);
        }
    }
    /**
     * Sends changed student details for the student in "id_student".
     */
    public void runEditStudent(MSService service, MSServiceListener callback, MSStudent student){
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id_student = service.getParams().get("id_student");

        MSJsonParser<MSStudent> studentJsonParser = new MSJsonParser<>();
        studentJsonParser.setData(student);

        // The student is tested only after setData has received it, so a null student reaches the
        // parser but no request is sent.
        if(student != null && id_student != null) {
            serviceProcesser.editStudent(id_student, studentJsonParser, wrapper);
        }
    }

    /**
     * Lists all teachers for user "id", checking the cache under the service's existing URL first.
     */
    public void runGetAllTeachers(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");

        if(!getDataFromCache(service, callback)) {
            if (id != null) {

                serviceProcesser.getAllTeachers(id, wrapper);
            }
        }
    }

    /**
     * Fetches the chat with one teacher, chosen by "id_teacher", checking the cache first.
     */
    public void runGetTeachersChat(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_teacher= service.getParams().get("id_teacher");
        if(!getDataFromCache(service, callback)) {
            if (id != null && id_teacher !=null) {

                serviceProcesser.getTeachersChat(id,id_teacher,wrapper);
            }
        }
    }

    /**
     * Takes no parameters. It checks the cache under the service's existing URL, then fetches the
     * activity list.
     */
    public void runGetActivities(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSArticle>> wrapper = new MSCallbackWrapper<>(callback, service);

        if(!getDataFromCache(service, callback)) {

                serviceProcesser.getActivities(wrapper);

        }
    }
    /**
     * Fetches one activity by "id_activity". No user id is read.
     */
    public void runGetOneActivity(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSArticle>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id_activity = service.getParams().get("id_activity");
        if(!getDataFromCache(service, callback)) {
            if (id_activity!= null) {
                serviceProcesser.getOneActivity(id_activity,wrapper);
            }
        }
    }

    /**
     * Posts an activity article with no field check.
     */
    public void runAddActivityService(MSService service, MSServiceListener callback, MSArticle article) {
        MSCallbackWrapper<List<MSArticle>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSArticle> newArticleMSJsonParser = new MSJsonParser<>();
        newArticleMSJsonParser.setData(article);

        serviceProcesser.addActivity(newArticleMSJsonParser, wrapper);
    }

    /**
     * Uploads the file at pathFile for user "id" as a Retrofit TypedFile.
     */
    public void runUploadService(MSService service, MSServiceListener callback, MSStoreImg image, String pathFile) {
        MSCallbackWrapper<Response> wrapper = new MSCallbackWrapper<>(callback, service);
        // pathFile is logged before anything else is built, so the device log shows which file was
        // chosen.
        Log.d("filePath", pathFile);
        MSJsonParser<MSStoreImg> imgMSJsonParser = new MSJsonParser<>();
        imgMSJsonParser.setData(image);

        String id = service.getParams().get("id");

        // new File does not test that the path exists, and TypedFile reads the bytes only when the
        // request body is written.
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(pathFile));

        Log.d("typedFile", typedFile.toString());

        //body of the post containing the image in bytes
        final okhttp3.RequestBody body = RequestBody.create(MediaType.parse("application/image"), new File(pathFile));

        // Only the user id and the typed file go into the call.
        serviceProcesser.uploadFile(id, typedFile, wrapper);
    }

    /**
     * Admin list of teacher messages, checking the cache under the service's existing URL first.
     */
    public void runGetAdminTeachersMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper= new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getAdminTeachersMsgs(id,wrapper);
            }
        }
    }
    /**
     * Admin list of parent messages, with the same cache-first rule.
     */
    public void runGetAdminParentsMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper= new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(!getDataFromCache(service, callback)) {
            if (id != null) {
                serviceProcesser.getAdminParentsMsgs(id,wrapper);
            }
        }
    }
    /**
     * Admin view of one teacher's messages, chosen by "id_teacher", checking the cache first.
     */
    public void runGetAdminOneTeacherMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper= new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_teacher= service.getParams().get("id_teacher");
        if(!getDataFromCache(service, callback)) {
            if (id != null && id_teacher !=null) {
                serviceProcesser.getAdminOneTeacherMsgs(id,id_teacher, wrapper);
            }
        }
    }
    /**
     * Admin view of one parent's messages, chosen by "id_student", checking the cache first.
     */
    public void runGetAdminOneParentMsgs(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper= new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(!getDataFromCache(service, callback)) {
            if (id != null && id_student !=null) {
                serviceProcesser.getAdminOneParentMsgs(id,id_student, wrapper);
            }
        }
    }

    /**
     * Sends a message from the admin with no field check. The wrapper is typed on MSMessage, not
     * MSNew.
     */
    public void runAddMessageFromAdminService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        serviceProcesser.addMessageFromAdmin(newMSJsonParser, wrapper);
    }
    /**
     * Marks a parent message as checked. The path takes the "id_message" parameter and the body is
     * the message object.
     */
    public void runCheckParentMsg(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_message = service.getParams().get("id_message");
        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        // The check tests the body's own id and id_message. The path value is the separate
        // "id_message" parameter read above.
        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getId_message() != null) {
        serviceProcesser.checkParentMsg(id_message, newMSJsonParser, wrapper);
        }
    }
    /**
     * Teacher version of the message check, with the same body fields tested.
     */
    public void runCheckTeacherMsg(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_message = service.getParams().get("id_message");
        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getId_message() != null) {
            serviceProcesser.checkTeacherMsg(id_message, newMSJsonParser, wrapper);
        }
    }
    /**
     * Fetches the profile fields of teacher "id".
     */
    public void runGetTeacherInfos (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null )
            serviceProcesser.getTeacherInfos    ( id    , wrapper);
    }

    /**
     * Sends updated teacher details. Only the id on the body is required.
     */
    public void runUpdateTeacherInfos (MSService service, MSServiceListener callback, MSTeacher teacher) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSTeacher> teacherParser = new MSJsonParser<>();
        teacherParser.setData(teacher);
        if(teacher.getId() != null )
            serviceProcesser.updateTeacherInfos(teacherParser, wrapper);
    }
    /**
     * Sends one message to every parent in a class.
     */
    public void runAddMsgToParentsService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);

        // The sender id, the text and the class id must be set. An empty text "" is still sent,
        // because only null is tested.
        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getMessage() != null &&
                newMSJsonParser.getData().getId_class() != null) {
        serviceProcesser.sendMsgToAllParentsInClass(newMSJsonParser, wrapper);
        }
    }
    /**
     * Admin message to a whole class. It needs the same three fields as the teacher version.
     */
    public void runAddMsgToClassFromAdminService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSMessage>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);
        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getMessage() != null &&
                newMSJsonParser.getData().getId_class() != null) {
            serviceProcesser.sendMsgToAllClassfromAdmin(newMSJsonParser, wrapper);
        }
    }
    /**
     * Admin message to teachers. It also needs id_class on the body, or nothing is sent.
     */
    public void runAddMsgToTeachersFromAdminService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);
        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getMessage() != null &&
                newMSJsonParser.getData().getId_class() != null) {
            serviceProcesser.sendMsgToAllTeachersfromAdmin(newMSJsonParser, wrapper);
        }
    }
    /**
     * Supervisor message to teachers, under the same three-field rule.
     */
    public void runAddMsgToTeachersFromSupervisorService(MSService service, MSServiceListener callback, MSNew aNew) {
        MSCallbackWrapper<List<MSMessage>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSNew> newMSJsonParser = new MSJsonParser<>();
        newMSJsonParser.setData(aNew);
        if(newMSJsonParser.getData().getId() != null &&
                newMSJsonParser.getData().getMessage() != null &&
                newMSJsonParser.getData().getId_class() != null) {
            serviceProcesser.sendMsgToAllTeachersfromSupervisor(newMSJsonParser, wrapper);
        }
    }
    /**
     * Fetches one report for one student. All three ids are required.
     */
    public void runGetStudentReport(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSReport>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        String id_report= service.getParams().get("id_report");
        // The arguments go id, id_report, id_student, so the report comes before the student.
        if (id!= null && id_student != null && id_report!= null)
            serviceProcesser.getStudentReport(id, id_report, id_student, wrapper);
    }
    /**
     * Fetches all reports of one student, without the cache.
     */
    public void runGetStudentAllReports(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSReport>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if (id!= null && id_student != null)
            serviceProcesser.getStudentAllReports(id, id_student, wrapper);
    }
    /**
     * Fetches all reports of one class through the getClassAllReports call.
     */
    public void runGetClassReports(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSReport>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_class= service.getParams().get("id_class");
        if (id!= null && id_class != null )
            serviceProcesser.getClassAllReports(id, id_class, wrapper);
    }
    /**
     * Fetches one class report. Its wrapper is typed on a list of strings.
     */
    public void runGetClassReport(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<String>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_class= service.getParams().get("id_class");
        String id_report= service.getParams().get("id_report");
        // The arguments go id, id_report, id_class, the same report-before-owner order as the
        // student report.
        if (id!= null && id_class != null && id_report!= null )
            serviceProcesser.getClassReport(id, id_report, id_class, wrapper);
    }
    /**
     * Deletes a news item, with the news id first and the user id second.
     */
    public void runDeleteNews (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSNew>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_news = service.getParams().get("id_news");
        String id = service.getParams().get("id");
        if(id_news != null && id != null)
            serviceProcesser.deleteNews ( id_news , id, wrapper);
    }
    /**
     * Deletes a survey, with the survey id first and the user id second.
     */
    public void runDeleteSurvey (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_survey = service.getParams().get("id_survey");
        String id = service.getParams().get("id");
        if(id_survey != null && id != null)
            serviceProcesser.deleteSurvey ( id_survey , id, wrapper);
    }
    /**
     * Deletes an article, with the article id first and the user id second.
     */
    public void runDeleteArticle (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSurvey>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id_article = service.getParams().get("id_article");
        String id = service.getParams().get("id");
        if(id_article != null && id != null)
            serviceProcesser.deleteArticle ( id_article , id, wrapper);
    }
    /**
     * Fetches the bus location data for a parent's student. Both ids are needed.
     */
    public void runGetChildLocation  (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSBus>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getChildLocation ( id , id_student, wrapper);
    }
    /**
     * Fetches driver details for user "id" through getDriverInfo.
     */
    public void runGetDriverInfos (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null )
            serviceProcesser.getDriverInfo ( id , wrapper);
    }

    /**
     * Sends updated driver details. Only the id on the body is required.
     */
    public void runUpdateDriverInfos (MSService service, MSServiceListener callback, MSTeacher teacher) {
        MSCallbackWrapper<List<MSTeacher>> wrapper = new MSCallbackWrapper<>(callback, service);
        MSJsonParser<MSTeacher> teacherParser = new MSJsonParser<>();
        teacherParser.setData(teacher);
        if(teacher.getId() != null )
            serviceProcesser.updateDriverInfos(teacherParser, wrapper);
    }
    /**
     * Sends a location report. Only its id is required.
     */
    public void runSendLocationService(MSService service, MSServiceListener callback, MSLocation location) {
        MSCallbackWrapper<List<MSLocation>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSLocation> locationParser= new MSJsonParser<>();
        locationParser.setData(location);



        if(location.getId() != null) {
            serviceProcesser.sendLocation(locationParser, wrapper);
        }
    }
    /**
     * Runs a name search for user "id". Both id and search_name must be present.
     */
    public void runGetSearchResult (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSearchResult>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String search_name= service.getParams().get("search_name");
        if(id != null && search_name != null)
            serviceProcesser.getSearchResult( id , search_name ,wrapper);
    }
    /**
     * Fetches one bus by "id_bus" for user "id".
     */
    public void runGetBusInfo (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSBus>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_bus= service.getParams().get("id_bus");
        if(id != null && id_bus != null)
            serviceProcesser.getBusInfo(id, id_bus, wrapper);
    }
    /**
     * Fetches a teacher's profile, chosen by "id_teacher", without the cache.
     */
    public void runGetTeacherProfile(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSTeacherWithModulesAndClasses>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_teacher= service.getParams().get("id_teacher");
        if(id != null && id_teacher != null)
            serviceProcesser.getTeacherProfile( id , id_teacher ,wrapper);
    }
    /**
     * Fetches a student's profile with parents, chosen by "id_student".
     */
    public void runGetStudentProfile(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudentWithParents>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getStudentProfile( id , id_student ,wrapper);
    }
    /**
     * Lists the other students linked to the same student, typed as students.
     */
    public void runGetStudentBrothers(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getStudentBrothers( id , id_student ,wrapper);
    }

    /**
     * Lists all absences for one date. Both id and date are required.
     */
    public void runGetAllAbsents (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSAbsence>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String date= service.getParams().get("date");
        if (id != null && date != null)
        serviceProcesser.getAllAbsents(id , date ,wrapper);
    }
    /**
     * Lists the absent students of one class.
     */
    public void runGetAbsents (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_class= service.getParams().get("id_class");
        if(id != null && id_class != null)
            serviceProcesser.getAbsents( id , id_class, wrapper);
    }
    /**
     * Lists a class's absent students on one date. All three values are required.
     */
    public void runGetAbsentsOnSpecificDate (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_class= service.getParams().get("id_class");
        String date= service.getParams().get("date");
        if(id != null && id_class != null && date != null)
            serviceProcesser.getAbsentsOnSpecificDate(id , id_class,  date,  wrapper);
    }
    /**
     * Posts absence records from the body. Only its id is required.
     */
    public void runPostAbsenceService(MSService service, MSServiceListener callback, MSAbsence absence) {
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSAbsence> absenceJsonParser = new MSJsonParser<>();
        absenceJsonParser.setData(absence);

        if(absence.getId() != null) {
            serviceProcesser.postAbsents(absenceJsonParser, wrapper);
        }
    }
    /**
     * Fetches the absence records of one student. The result is typed as students.
     */
    public void runGetAbsenceOfStudent ( MSService service, MSServiceListener callback){
        MSCallbackWrapper<List<MSStudent>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getAbsenceOfStudent(id , id_student,wrapper);


    }
    /**
     * Lists all classes with their evaluations for user "id".
     */
    public void runGetAllClasses(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSClassWithEvaluations>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null )
            serviceProcesser.getAllClasses( id  ,wrapper);
    }
    /**
     * Fetches comments on one student, without the cache.
     */
    public void runGetStudentComments (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSComment>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getStudentComments( id , id_student, wrapper);
    }
    /**
     * Takes no parameters. It checks the cache under the service's existing URL, then fetches the
     * school contact details.
     */
    public void runGetSchoolContact  (MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSSchool>> wrapper = new MSCallbackWrapper<>(callback, service);
        if (!getDataFromCache(service, callback)) {
                serviceProcesser.getSchoolContact(wrapper);
            }
        }


    /**
     * No parameters, no check and no cache, so every call sends a request for the PDF document
     * list.
     */
    public void runGetPdfDocuments(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSDocument>> wrapper = new MSCallbackWrapper<>(callback, service);
                serviceProcesser.getPdfDocuments(wrapper);
    }
    /**
     * Lists a class's documents grouped by module.
     */
    public void runGetClassDocuments(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSModuleWithDocs>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_class= service.getParams().get("id_class");
        if(id != null && id_class != null)
            serviceProcesser.getClassDocuments( id , id_class, wrapper);
    }
    /**
     * Lists the documents of a student's class grouped by module, chosen by student rather than
     * class.
     */
    public void runGetStudentClassDocuments(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSModuleWithDocs>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_student= service.getParams().get("id_student");
        if(id != null && id_student != null)
            serviceProcesser.getStudentClassDocuments( id , id_student, wrapper);
    }
    /**
     * Lists the documents of one teaching entity, chosen by "id_entity".
     */
    public void runGetModuleDocuments(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSDocument>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        String id_entity= service.getParams().get("id_entity");
        if(id != null && id_entity != null)
            serviceProcesser.getModuleDocuments( id , id_entity, wrapper);
    }

    /**
     * Posts a document record. Only its id is required.
     */
    public void runSendDocumentService(MSService service, MSServiceListener callback, MSDocument document) {
        MSCallbackWrapper<List<MSDocument>> wrapper = new MSCallbackWrapper<>(callback, service);

        MSJsonParser<MSDocument> documentParser = new MSJsonParser<>();
        documentParser.setData(document);
        if(document.getId() != null) {
            serviceProcesser.sendDocument(documentParser, wrapper);

        }


    }

    /**
     * Lists all buses for user "id", without the cache.
     */
    public void runGetAllBuses(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSBus>> wrapper = new MSCallbackWrapper<>(callback, service);
        String id = service.getParams().get("id");
        if(id != null)
            serviceProcesser.getAllBuses( id , wrapper);
    }

    /**
     * Fetches a student's daily evaluation for one date. All three values are required, and the
     * cache is not used.
     */
    public void runGetStudentDailyEvaluation(MSService service, MSServiceListener callback) {
        MSCallbackWrapper<List<MSDailyEvaluation>> wrapper = new MSCallbackWrapper<>(callback, service);

        String id = service.getParams().get("id");
        String idStudent = service.getParams().get("id_student");
        String date = service.getParams().get("date");

        if(id != null && idStudent != null && date != null) {
            serviceProcesser.getStudentDailyEvaluation(id, idStudent, date, wrapper);
        }
    }
}

/*
 * Stands in for the school's API server: the route table of the replacement server, one entry per
 * route of the app's services/MSServiceProcesser (paths under /api/web/V50), each answering a JSON
 * list from the Store. Reads filter it by the path's ids and dates; POST, PUT and DELETE change it.
 * In request bodies ({"data": {...}}) the field "id" is the signed-in user who sends it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static schoolserver.Store.str;

/**
 * Static helpers that turn Store rows into the JSON shapes the app reads, plus register, which
 * binds each path to a lambda built from those helpers. Most helpers deep-copy a row before adding
 * fields such as id_student or module, so the added keys stay off the object the Store handed
 * back.
 */
final class Routes {

    /**
     * A private constructor, so the class cannot be instantiated and every member is reached
     * statically.
     */
    private Routes() {
    }

    /**
     * Every helper and route reaches the data through this call. SchoolServer.store() is looked up
     * on each use rather than kept in a field.
     */
    static Store s() {
        return SchoolServer.store();
    }

    // ---- small helpers ----

    static JsonArray arr(Collection<? extends JsonElement> rows) {
        // Copies the rows into a new array in the collection's iteration order. Gson adds the
        // element objects themselves, not copies, so a later change to a row also shows in the
        // returned array.
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) a.add(r);
        return a;
    }

    /**
     * Each string becomes a JSON string element. Gson adds a JSON null for a null entry.
     */
    static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** Photos as the app reads them (MSStoreImg): one {"src": name} each. */
    static JsonArray photos(Collection<String> names) {
        // For example, ["a.jpg","b.png"] gives [{"src":"a.jpg"},{"src":"b.png"}], and an empty
        // collection gives [].
        JsonArray a = new JsonArray();
        for (String name : names) {
            JsonObject img = new JsonObject();
            img.addProperty("src", name);
            a.add(img);
        }
        return a;
    }

    /** The one photo a row names in a field, or none when the field is empty. */
    static JsonArray photo(JsonObject row, String field) {
        // A null or empty field gives [] rather than one entry with an empty src. This guard also
        // keeps List.of from being handed a null, which it rejects.
        String name = str(row, field);
        return photos(name == null || name.isEmpty() ? List.of() : List.of(name));
    }

    /**
     * The answer of routes whose change has nothing else to return: {"response":"ok"}.
     */
    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("response", "ok");
        return o;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order. Keys are compared as strings, and a
     * missing field becomes "null". Because "n" sorts after digits, rows without the field come
     * last in ascending order and first when newestFirst reverses it. Lexical order follows time
     * only for fixed-width "yyyy-MM-dd HH:mm:ss" values. ArrayList.sort is stable, so ties keep
     * their store order, even when reversed.
     */
    static List<JsonObject> sorted(List<JsonObject> rows, String field, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> c = Comparator.comparing(r -> String.valueOf(str(r, field)));
        out.sort(newestFirst ? c.reversed() : c);
        return out;
    }

    /**
     * A strict string comparison: a row dated exactly at the cursor gives false. Paging back from
     * the oldest date already shown therefore does not repeat that row. A row without the field is
     * never before the cursor.
     */
    static boolean before(JsonObject row, String field, String cursor) {
        String d = str(row, field);
        return d != null && d.compareTo(cursor) < 0;
    }

    /**
     * Prefix match on the day. A longer value such as "yyyy-MM-dd HH:mm:ss" is cut to its first 10
     * characters, and a shorter one is used as is, so a "yyyy-MM" value matches every row of that
     * month. A null on either side gives false.
     */
    static boolean onDay(JsonObject row, String field, String day) {
        String d = str(row, field);
        return d != null && day != null && d.startsWith(day.length() > 10 ? day.substring(0, 10) : day);
    }

    /**
     * Reads an array field as strings. A null row, a missing field or a non-array value gives an
     * empty list. The list is a new ArrayList that callers may extend. An element that is not a
     * primitive makes getAsString throw.
     */
    static List<String> list(JsonObject row, String field) {
        List<String> out = new ArrayList<>();
        JsonElement v = row == null ? null : row.get(field);
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) out.add(e.getAsString());
        }
        return out;
    }

    /** A body without the sender's "id" (kept as "_user") and without null fields. */
    static JsonObject body(SchoolServer.Req r) {
        // Copies every non-null entry of the request data with deepCopy, so the returned object
        // shares no JSON with the request and fields sent as null are not written.
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.data().entrySet()) {
            if (!e.getValue().isJsonNull()) o.add(e.getKey(), e.getValue().deepCopy());
        }
        // Rows throughout this class are identified by their own "id", so the sender's id is moved
        // to "_user", where saveToken, the forum and the store routes look for it.
        JsonElement user = o.remove("id");
        if (user != null) o.add("_user", user);
        return o;
    }

    /**
     * True when a teachers row has this id. forUser and the message routes use it to choose
     * between the teacher and parent fields.
     */
    static boolean isTeacher(String id) {
        return s().first("teachers", "id", id) != null;
    }

    /** The signed-in parent or teacher with this id; an unknown id is a 404. */
    static JsonObject user(String id) {
        // Teachers are searched first, so an id present in both tables resolves to the teacher.
        // The thrown 404 makes this usable as a check that the id is known, as several routes do
        // before building their answer.
        JsonObject u = s().first("teachers", "id", id);
        if (u == null) u = s().first("parents", "id", id);
        if (u == null) throw new SchoolServer.HttpError(404, "no user with id " + id);
        return u;
    }

    static String fullName(JsonObject person) {
        // String.valueOf turns a missing name into "null", and trim drops the space when a part is
        // empty: "first" with last_name "" gives "first", while a missing first_name gives "null
        // last".
        return (String.valueOf(str(person, "first_name")) + " " + String.valueOf(str(person, "last_name"))).trim();
    }

    // ---- people ----

    static JsonObject student(String id) {
        // The deep copy keeps the added keys off the stored row. The class room and name are added
        // only when the class row exists. The id is repeated as id_student, and the full name is
        // added under the two keys the app's models read.
        JsonObject st = s().get("students", id).deepCopy();
        JsonObject c = s().first("classes", "id", str(st, "id_class"));
        if (c != null) {
            st.addProperty("class_room", str(c, "class_room"));
            st.addProperty("class_name", str(c, "name"));
        }
        st.addProperty("id_student", str(st, "id"));
        st.addProperty("student_name", fullName(st));
        st.addProperty("firstPlusLastName", fullName(st));
        return st;
    }

    static List<JsonObject> studentsOfParent(String parentId) {
        List<JsonObject> out = new ArrayList<>();
        // Each matched row is rebuilt through student(), which reads the row again by id and adds
        // the class and name fields.
        for (JsonObject st : s().where("students", "_parents", parentId)) out.add(student(str(st, "id")));
        return out;
    }

    static List<JsonObject> studentsOfClass(String classId) {
        List<JsonObject> out = new ArrayList<>();
        // Same as studentsOfParent but matched on id_class. examWithNotes may pass a null class id
        // here when the exam's entity is missing.
        for (JsonObject st : s().where("students", "id_class", classId)) out.add(student(str(st, "id")));
        return out;
    }

    static JsonObject parent(String id) {
        // The deep copy gets loginId (its id) and the full student objects of its children,
        // matched through each student's _parents.
        JsonObject p = s().get("parents", id).deepCopy();
        p.addProperty("loginId", str(p, "id"));
        p.add("students", arr(studentsOfParent(id)));
        return p;
    }

    static JsonObject withParents(JsonObject student) {
        JsonArray parents = new JsonArray();
        // The parent ids are read from the stored student row, not from the passed object. Ids
        // with no parents row are skipped. Each parent is copied, and gets loginId and the current
        // SMS code for its phone, with "" when smsCode returns null. The passed student is changed
        // in place and returned.
        for (String pid : list(s().get("students", str(student, "id")), "_parents")) {
            JsonObject p = s().first("parents", "id", pid);
            if (p == null) continue;
            JsonObject c = p.deepCopy();
            c.addProperty("loginId", pid);
            String code = s().smsCode(str(p, "tel_number"));
            c.addProperty("sms_code", code == null ? "" : code);
            parents.add(c);
        }
        student.add("tel_numbers", parents);
        return student;
    }

    static JsonObject teacher(String id) {
        // The id is repeated as loginId and id_prof, the phone as login, and the full name under
        // two keys. sms_code is added as smsCode returns it, so a null becomes JSON null here,
        // unlike in withParents.
        JsonObject t = s().get("teachers", id).deepCopy();
        t.addProperty("loginId", id);
        t.addProperty("id_prof", id);
        t.addProperty("teacher_name", fullName(t));
        t.addProperty("firstPlusLastName", fullName(t));
        t.addProperty("login", str(t, "tel_number"));
        t.addProperty("sms_code", s().smsCode(str(t, "tel_number")));
        return t;
    }

    /** A teacher with the modules taught and, per module, the classes (MSTeacherWithModulesAndClasses). */
    static JsonObject teacherWithModules(String id) {
        JsonObject t = teacher(id);
        // A LinkedHashMap keyed by id_module groups the teacher's entities (teaching assignments)
        // in the order first met. A teacher giving one module to two classes therefore gets one
        // module entry holding two classes, each built with that entity's evaluation counts.
        Map<String, JsonObject> modules = new LinkedHashMap<>();
        for (JsonObject e : s().where("entities", "id_teacher", id)) {
            JsonObject m = modules.computeIfAbsent(str(e, "id_module"), k -> {
                JsonObject mod = new JsonObject();
                mod.addProperty("id_module", k);
                mod.addProperty("module", str(s().first("modules", "id", k), "module"));
                mod.add("classes", new JsonArray());
                return mod;
            });
            m.getAsJsonArray("classes").add(classWithEvaluations(str(e, "id_class"), e));
        }
        t.add("modules", arr(modules.values()));
        JsonArray templates = new JsonArray();
        // Templates are added as the store rows themselves, not copies.
        for (JsonObject tp : s().where("templates", "id_teacher", id)) templates.add(tp);
        t.add("evaluation_templates", templates);
        // a supervisor's classes are those supervised, a teacher's those taught
        List<String> classIds = list(s().get("teachers", id), "_supervises");
        // The list read from _supervises comes first. Classes taught through entities are appended
        // only if not already present. For example, _supervises ["4"] with entities in classes 4
        // and 7 gives ["4","7"].
        for (JsonObject e : s().where("entities", "id_teacher", id)) {
            if (!classIds.contains(str(e, "id_class"))) classIds.add(str(e, "id_class"));
        }
        JsonArray classes = new JsonArray();
        // Each class is built without an entity, so it has no id_entity or moduleId, and its
        // evaluation query is made with a null entity id.
        for (String c : classIds) classes.add(classWithEvaluations(c, null));
        t.add("classes", classes);
        return t;
    }

    static JsonObject classWithEvaluations(String classId, JsonObject entity) {
        // The class row is read with get. The counts come from countByScore, so "evaluations"
        // always holds at least one entry for each score 1 to 5. With an entity, the entity id and
        // module id are added, and evaluations are matched on that id.
        JsonObject c = s().get("classes", classId);
        JsonObject o = new JsonObject();
        o.addProperty("id_class", classId);
        o.addProperty("name", str(c, "name"));
        o.addProperty("class_room", str(c, "class_room"));
        List<JsonObject> students = studentsOfClass(classId);
        o.addProperty("countStudents", students.size());
        o.add("students", arr(students));
        if (entity != null) {
            o.addProperty("id_entity", str(entity, "id"));
            o.addProperty("moduleId", str(entity, "id_module"));
        }
        o.add("evaluations", countByScore(s().where("evaluations", "id_entity", entity == null ? null : str(entity, "id")), null));
        return o;
    }

    /** The teachers of a student's class, one per module taught (MSTeacherModule). */
    static List<JsonObject> teachersOfClass(String classId) {
        // Produces one entry per entity of the class, so a teacher giving two modules to the class
        // appears twice. Each entry is a fresh teacher() copy, so its per-module fields (module,
        // id_entity) do not clash.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s().where("entities", "id_class", classId)) {
            JsonObject t = teacher(str(e, "id_teacher"));
            t.addProperty("id_module", str(e, "id_module"));
            t.addProperty("module", str(s().first("modules", "id", str(e, "id_module")), "module"));
            t.addProperty("id_entity", str(e, "id"));
            out.add(t);
        }
        return out;
    }

    static JsonObject entity(String id) {
        // A copy of the entity with id_entity and the module name from the modules table. Callers
        // read "module" and "id_module" from it.
        JsonObject e = s().get("entities", id).deepCopy();
        e.addProperty("id_entity", id);
        e.addProperty("module", str(s().first("modules", "id", str(e, "id_module")), "module"));
        return e;
    }

    // ---- registration ----

    /** The number as stored: the app dials out with "00" where the school writes "+". */
    static String phone(SchoolServer.Req r) {
        String phone = r.d("tel_number");
        // Only a leading "00" is replaced. For example, "0044123" becomes "+44123", while "+44123"
        // and "044123" stay as sent. The result is what the lookups by tel_number compare against.
        return phone == null ? null : phone.replaceFirst("^00", "+");
    }

    static JsonElement sendCode(String table, SchoolServer.Req r, boolean create) {
        // A missing or empty number is a 400. With create set (only the parent route passes true),
        // an unknown number gets a blank person row. The new row's id is then read back from that
        // object for the answer.
        String phone = phone(r);
        if (phone == null || phone.isEmpty()) throw new SchoolServer.HttpError(400, "tel_number missing");
        JsonObject person = s().first(table, "tel_number", phone);
        if (person == null && create) {
            person = new JsonObject();
            person.addProperty("tel_number", phone);
            person.addProperty("first_name", "");
            person.addProperty("last_name", "");
            s().insert(table, person);
        }
        JsonObject answer = new JsonObject();
        // Only when no person exists and none was created (an unknown teacher number) does the
        // answer carry sms_status 1, and no SMS is sent.
        if (person == null) {
            answer.addProperty("sms_status", 1);
            return answer;
        }
        // The SMS goes out before the answer is built. The answer is the full parent or teacher
        // view with sms_status 0.
        s().sendSms(phone);
        answer = table.equals("parents") ? parent(str(person, "id")) : teacher(str(person, "id"));
        answer.addProperty("sms_status", 0);
        return answer;
    }

    static JsonElement checkCode(String table, SchoolServer.Req r) {
        // An unknown phone, a missing code and a code different from the stored one all give the
        // same 400, so the app shows one message for every case.
        String phone = phone(r);
        String code = r.d("code");
        JsonObject person = s().first(table, "tel_number", phone);
        if (person == null || code == null || !code.equals(s().smsCode(phone)))
            throw new SchoolServer.HttpError(400, "Wrong code, please check the SMS and try again");
        return table.equals("parents") ? parent(str(person, "id")) : teacher(str(person, "id"));
    }

    static JsonElement saveToken(SchoolServer.Req r) {
        // Keeps one device row per "_user": a second token from the same user is merged into the
        // existing row, and only the first is inserted. A body without "id" is matched with a null
        // _user.
        JsonObject d = body(r);
        JsonObject old = s().first("devices", "_user", str(d, "_user"));
        if (old != null) Store.merge(old, d);
        else s().insert("devices", d);
        return ok();
    }

    // ---- agenda ----

    /**
     * Agenda rows grouped by day, then by module (MSAgenda with its module contents). Given days
     * are listed, in that order, with no modules where they have no rows, and only they.
     */
    static JsonArray agendas(List<JsonObject> rows, String... days) {
        // The given days are seeded first, in their order, so each one appears even when it has no
        // rows. Rows are walked oldest first, and each row's day is the first 10 characters of its
        // date. When days are given, rows of other days are dropped. Without days, the days appear
        // in the order of the rows, oldest first.
        Map<String, Map<String, JsonObject>> byDay = new LinkedHashMap<>();
        for (String day : days) byDay.put(day, new LinkedHashMap<>());
        for (JsonObject a : sorted(rows, "date", false)) {
            String day = String.valueOf(str(a, "date")).substring(0, 10);
            if (days.length > 0 && !byDay.containsKey(day)) continue;
            Map<String, JsonObject> modules = byDay.computeIfAbsent(day, k -> new LinkedHashMap<>());
            // Inside a day, modules are keyed by id_entity in first-met order, and each module's
            // contents receive the rows in date order.
            JsonObject m = modules.computeIfAbsent(String.valueOf(str(a, "id_entity")), k -> moduleContents(k, str(a, "module")));
            m.getAsJsonArray("contents").add(a);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> d : byDay.entrySet()) {
            JsonObject ag = new JsonObject();
            ag.addProperty("day", d.getKey());
            ag.add("moduleContents", arr(d.getValue().values()));
            // The notification describes the first content of the day's first module: the teacher
            // named by its _user (or "" when there is none) and its date_creation. A day with no
            // modules reads from an empty object, so its dateString is JSON null. For example,
            // days ["D1","D2"] with rows only on D2 give two entries, and D1 has moduleContents []
            // and teacher "".
            JsonObject first = d.getValue().isEmpty() ? new JsonObject()
                    : d.getValue().values().iterator().next().getAsJsonArray("contents").get(0).getAsJsonObject();
            JsonObject notif = new JsonObject();
            JsonObject t = s().first("teachers", "id", str(first, "_user"));
            notif.addProperty("teacher", t == null ? "" : fullName(t));
            notif.addProperty("dateString", str(first, "date_creation"));
            ag.add("notification", notif);
            out.add(ag);
        }
        return out;
    }

    /** The n days from today, today first ("yyyy-MM-dd"), today read once. */
    static String[] daysFromToday(int n) {
        // Today is read once, so the n days cannot straddle midnight. LocalDate.toString gives the
        // ISO "yyyy-MM-dd" form the agenda rows use. For n = 8 the result runs from today through
        // today plus seven days.
        java.time.LocalDate today = java.time.LocalDate.now();
        String[] days = new String[n];
        for (int i = 0; i < n; i++) days[i] = today.plusDays(i).toString();
        return days;
    }

    /** An MSAgendaModuleContents with no contents yet, for one teaching assignment. */
    static JsonObject moduleContents(String entityId, String module) {
        // When the entity is found, its module id and the module name from the modules table are
        // used, and the module argument is ignored. Otherwise the argument is used, which may be
        // null, as it is for the allModules route. The empty contents array is filled by agendas.
        JsonObject mc = new JsonObject();
        JsonObject e = s().first("entities", "id", entityId);
        mc.addProperty("id_entity", entityId);
        if (e != null) mc.addProperty("id_module", str(e, "id_module"));
        mc.addProperty("module", e == null ? module
                : str(s().first("modules", "id", str(e, "id_module")), "module"));
        mc.add("contents", new JsonArray());
        return mc;
    }

    static List<JsonObject> agendaOfClass(String classId, String day) {
        // The get's result is dropped, so the call matters only for what get does with an unknown
        // class. A null day keeps the rows of every day.
        s().get("classes", classId);
        return s().filter("agenda", a -> classId.equals(str(a, "id_class")) && (day == null || onDay(a, "date", day)));
    }

    /** Stores an MSProfAgenda body: one row per filled kind (lesson, homework, exam). */
    static JsonElement insertAgenda(SchoolServer.Req r, boolean supervisor) {
        // When id_entity is sent, the entity's own class replaces any id_class in the body.
        JsonObject d = body(r);
        String entityId = str(d, "id_entity");
        String classId = str(d, "id_class");
        if (entityId != null) classId = str(s().get("entities", entityId), "id_class");
        s().get("classes", classId);
        String sent = str(d, "date");
        // a java.util.Date as Gson writes it
        String day = sent != null && !sent.matches("\\d{4}-.*") ? gsonDate(sent).substring(0, 10) : sent;
        // Only the kinds whose text is non-empty are written. For each kind, an existing row with
        // the same entity, day and type is updated in place, so posting again the same day
        // replaces that kind's content instead of adding a second row. A null entity id matches
        // rows without id_entity, since both sides go through String.valueOf.
        for (String type : new String[]{"lesson", "homework", "exam"}) {
            String content = str(d, type);
            if (content == null || content.isEmpty()) continue;
            JsonObject old = s().filter("agenda", a -> String.valueOf(entityId).equals(String.valueOf(str(a, "id_entity")))
                    && onDay(a, "date", day) && type.equals(str(a, "type"))).stream().findFirst().orElse(null);
            JsonObject row = old != null ? old : new JsonObject();
            row.addProperty("id_entity", entityId);
            row.addProperty("id_class", classId);
            row.addProperty("date", day);
            row.addProperty("type", type);
            row.addProperty("content", content);
            row.addProperty("date_creation", Store.now());
            row.add("_user", d.get("_user"));
            // A supervisor's entry is stored with sent "0" until the class's send route marks it
            // "1". A teacher's entry is stored as already sent.
            row.addProperty("sent", supervisor ? "0" : "1");
            if (old == null) s().insert("agenda", row);
        }
        // Answers with the parents of the class, for the app to notify.
        return parentsOfClass(classId);
    }

    static JsonArray parentsOfClass(String classId) {
        // Parents are keyed by id, so a parent of two students in the class is listed once, in the
        // order first met. The rows are added as returned by first, not copied.
        Map<String, JsonObject> parents = new LinkedHashMap<>();
        for (JsonObject st : s().where("students", "id_class", classId)) {
            for (String pid : list(st, "_parents")) {
                JsonObject p = s().first("parents", "id", pid);
                if (p != null) parents.put(pid, p);
            }
        }
        return arr(parents.values());
    }

    // ---- exams and notes ----

    static JsonObject exam(JsonObject row) {
        // A copy with id_exam and, when the exam type is found, its name in the three languages
        // the app shows.
        JsonObject e = row.deepCopy();
        e.addProperty("id_exam", str(e, "id"));
        JsonObject type = s().first("exam_types", "id", str(e, "id_exam_type"));
        if (type != null) {
            e.addProperty("type", str(type, "type"));
            e.addProperty("type_ar", str(type, "type_ar"));
            e.addProperty("type_fr", str(type, "type_fr"));
        }
        return e;
    }

    static JsonObject examWithNotes(String examId) {
        // Notes are listed only for students currently in the class of the exam's entity. A note
        // of a student who has left the class, or a student not yet marked, does not appear. Each
        // note is copied and gets the student's ids and names.
        JsonObject ex = s().get("exams", examId);
        JsonObject o = new JsonObject();
        o.add("exam", exam(ex));
        JsonArray notes = new JsonArray();
        JsonObject ent = s().first("entities", "id", str(ex, "id_entity"));
        for (JsonObject st : studentsOfClass(ent == null ? null : str(ent, "id_class"))) {
            JsonObject n = s().first("notes", "id_exam", examId, "id_student", str(st, "id"));
            if (n == null) continue; // a student not marked yet has no note
            JsonObject c = n.deepCopy();
            c.addProperty("id_exam", examId);
            c.addProperty("id_student", str(st, "id"));
            c.addProperty("first_name", str(st, "first_name"));
            c.addProperty("last_name", str(st, "last_name"));
            c.addProperty("student_name", fullName(st));
            notes.add(c);
        }
        o.add("notes", notes);
        // The module name is read through entity(), and it is null when the exam's entity is
        // missing.
        o.addProperty("module", ent == null ? null : str(entity(str(ent, "id")), "module"));
        return o;
    }

    static JsonArray examsOfEntity(String entityId, boolean onlyCurrent) {
        s().get("entities", entityId);
        JsonArray out = new JsonArray();
        // Exams come newest first. "1" and "2" both count as validated; "2" is the value the
        // validate route sets when the notes are sent to parents.
        for (JsonObject ex : sorted(s().where("exams", "id_entity", entityId), "date", true)) {
            boolean validated = "1".equals(str(ex, "validated")) || "2".equals(str(ex, "validated"));
            // With onlyCurrent, a validated exam is left out unless allow_edit_validated_exam is
            // "1". For example, validated "2" with allow "0" is skipped here but listed by the all
            // route.
            if (onlyCurrent && validated && !"1".equals(str(ex, "allow_edit_validated_exam"))) continue;
            out.add(examWithNotes(str(ex, "id")));
        }
        return out;
    }

    /** A student's validated notes per module (MSNoteModule: partiels and exams of MSNote). */
    static JsonArray notesOfStudent(String studentId) {
        // Walks every entity of the student's class, so a module with no validated notes still
        // appears with empty lists. Only validated exams ("1" or "2") on which this student has a
        // note are included.
        JsonObject st = s().get("students", studentId);
        JsonArray out = new JsonArray();
        for (JsonObject ent : s().where("entities", "id_class", str(st, "id_class"))) {
            JsonObject m = new JsonObject();
            JsonObject e = entity(str(ent, "id"));
            m.addProperty("module", str(e, "module"));
            m.addProperty("id_module", str(e, "id_module"));
            JsonArray partiels = new JsonArray();
            JsonArray exams = new JsonArray();
            for (JsonObject ex : s().filter("exams", x -> str(ent, "id").equals(str(x, "id_entity"))
                    && ("1".equals(str(x, "validated")) || "2".equals(str(x, "validated"))))) {
                JsonObject n = s().first("notes", "id_exam", str(ex, "id"), "id_student", studentId);
                if (n == null) continue;
                JsonObject note = exam(ex);
                note.add("note", n.get("note"));
                note.add("comment", n.get("comment"));
                // Max and min cover every note of the exam, not only this student's. Values that
                // are missing or not numeric make getAsDouble throw and are skipped. A max still
                // at -1 marks that nothing was read, and then both are "". For example, notes 12,
                // 15.5 and "abs" give max "15.5" and min "12.0", the form String.valueOf gives a
                // double.
                double max = -1, min = Double.MAX_VALUE;
                for (JsonObject other : s().where("notes", "id_exam", str(ex, "id"))) {
                    try {
                        double v = other.get("note").getAsDouble();
                        max = Math.max(max, v);
                        min = Math.min(min, v);
                    } catch (Exception ignored) {
                    }
                }
                note.addProperty("max", max < 0 ? "" : String.valueOf(max));
                note.addProperty("min", max < 0 ? "" : String.valueOf(min));
                ("partiel".equalsIgnoreCase(str(note, "type")) ? partiels : exams).add(note);
            }
            m.add("partiels", partiels);
            m.add("exams", exams);
            out.add(m);
        }
        return out;
    }

    /**
     * An id that is non-null, non-empty and not "0" selects the row by id. Otherwise the key
     * fields are turned into alternating name/value pairs for first. For notes, the keys id_exam
     * and id_student give, for example, ["id_exam","7","id_student","3"], so a second mark for the
     * same exam and student updates the first. With no key fields and no usable id, as for exams,
     * a new row is always inserted.
     */
    static JsonElement upsert(String table, JsonObject d, String idField, String... keyFields) {
        JsonObject old = null;
        String id = str(d, idField);
        if (id != null && !id.isEmpty() && !id.equals("0")) old = s().get(table, id);
        else if (keyFields.length > 0) {
            String[] kv = new String[keyFields.length * 2];
            for (int i = 0; i < keyFields.length; i++) {
                kv[2 * i] = keyFields[i];
                kv[2 * i + 1] = str(d, keyFields[i]);
            }
            old = s().first(table, kv);
        }
        if (old != null) return Store.merge(old, d);
        return s().insert(table, d, idField);
    }

    // ---- evaluations ----

    static JsonArray countByScore(List<JsonObject> evals, String date) {
        // The TreeMap is seeded with scores 1 to 5 at 0 and keeps the output in ascending score
        // order. A score outside 1 to 5 adds its own entry, so a score of 7 makes a sixth row.
        // Rows whose score is missing or not an integer are skipped. The date is copied onto every
        // row, and null becomes JSON null.
        Map<Integer, Integer> counts = new java.util.TreeMap<>();
        for (int score = 1; score <= 5; score++) counts.put(score, 0); // every grade (MSGradeEval), 0 where nobody has it
        for (JsonObject e : evals) {
            try {
                counts.merge(e.get("score").getAsInt(), 1, Integer::sum);
            } catch (Exception ignored) {
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", date);
            o.addProperty("score", c.getKey());
            o.addProperty("count", c.getValue());
            out.add(o);
        }
        return out;
    }

    /** One week's evaluation of an entity with each student's row (MSTeacherClassEval). */
    static JsonObject classEval(JsonObject ce) {
        // Lists every student currently in the entity's class, even ungraded ones, which get an
        // object without score. A graded student's evaluation is copied, so the added ids and name
        // stay off the stored evaluation.
        JsonObject o = ce.deepCopy();
        o.addProperty("id_eval", str(ce, "id"));
        JsonArray evals = new JsonArray();
        JsonObject ent = s().get("entities", str(ce, "id_entity"));
        for (JsonObject st : studentsOfClass(str(ent, "id_class"))) {
            JsonObject ev = s().first("evaluations", "id_eval", str(ce, "id"), "id_student", str(st, "id"));
            JsonObject c = ev == null ? new JsonObject() : ev.deepCopy();
            c.addProperty("id_eval", str(ce, "id"));
            c.addProperty("id_entity", str(ce, "id_entity"));
            c.addProperty("id_student", str(st, "id"));
            c.addProperty("student", fullName(st));
            evals.add(c);
        }
        o.add("evals", evals);
        return o;
    }

    /** A week's evaluation as the teacher grading it reads it: only the students graded so far. */
    static JsonObject graded(JsonObject classEval) {
        // Keeps only entries with a score. The passed object is changed in place, which is
        // harmless after classEval because that returns a copy.
        JsonArray evals = new JsonArray();
        for (JsonElement e : classEval.getAsJsonArray("evals")) {
            if (str(e.getAsJsonObject(), "score") != null) evals.add(e);
        }
        classEval.add("evals", evals);
        return classEval;
    }

    /** The latest week's evaluation of an entity, made when there is none yet. */
    static JsonObject currentClassEval(String entityId) {
        // Returns the newest week by date_week whether or not it is validated. When the entity has
        // none, a week dated today with validated "0" is inserted, so the GET routes that call
        // this can create rows.
        s().get("entities", entityId);
        List<JsonObject> weeks = sorted(s().where("class_evals", "id_entity", entityId), "date_week", true);
        if (!weeks.isEmpty()) return weeks.get(0);
        JsonObject ce = new JsonObject();
        ce.addProperty("id_entity", entityId);
        ce.addProperty("date_week", Store.today());
        ce.addProperty("validated", "0");
        return s().insert("class_evals", ce, "id_eval");
    }

    /**
     * A student's evaluations per module (MSEvaluation), the newest week first, limited to days, under
     * the "global" type the app reads: the newest week marked "current", the one before "last".
     */
    static JsonArray studentEvaluations(String studentId, String moduleId, int days) {
        JsonObject st = s().get("students", studentId);
        // The cutoff is days ago as "yyyy-MM-dd". The multiplication is done in long, so 31 days
        // does not overflow an int. With days 0 or less the cutoff is "", which every week
        // compares at or after, so nothing is cut.
        String since = days <= 0 ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
        JsonArray out = new JsonArray();
        for (JsonObject ent : s().filter("entities", e -> String.valueOf(str(st, "id_class")).equals(str(e, "id_class"))
                && (moduleId == null || moduleId.equals(str(e, "id_module"))))) {
            JsonObject e = entity(str(ent, "id"));
            JsonObject m = new JsonObject();
            m.addProperty("module", str(e, "module"));
            m.addProperty("id_module", str(e, "id_module"));
            Map<String, JsonArray> byType = new LinkedHashMap<>();
            // Only weeks validated "1" are read, newest first. Weeks before the cutoff, and weeks
            // with no evaluation for this student, are skipped.
            for (JsonObject ce : sorted(s().where("class_evals", "id_entity", str(ent, "id"), "validated", "1"), "date_week", true)) {
                if (str(ce, "date_week").compareTo(since) < 0) continue;
                JsonObject ev = s().first("evaluations", "id_eval", str(ce, "id"), "id_student", studentId);
                if (ev == null) continue;
                JsonObject w = ev.deepCopy();
                JsonArray global = byType.computeIfAbsent("global", k -> new JsonArray());
                // Labels count the entries already added, not the weeks: the first kept entry is
                // "current", the second "last", and later ones carry their date. If the newest
                // validated week has no row for this student, the next one becomes "current". Only
                // the "global" type is ever filled, so evaluation_type is empty or has one entry.
                w.addProperty("week", global.size() == 0 ? "current" : global.size() == 1 ? "last" : str(ce, "date_week"));
                w.addProperty("date", str(ce, "date_week"));
                w.addProperty("evaluation_type", "global");
                global.add(w);
            }
            JsonArray types = new JsonArray();
            for (Map.Entry<String, JsonArray> t : byType.entrySet()) {
                JsonObject ty = new JsonObject();
                ty.addProperty("type", t.getKey());
                ty.add("evaluations", t.getValue());
                types.add(ty);
            }
            m.add("evaluation_type", types);
            m.add("classEvals", classEvalsByModule(str(ent, "id")));
            out.add(m);
        }
        return out;
    }

    /** Counts of the class's scores for the latest and the week before (MSClassEvaluationByModule). */
    static JsonObject classEvalsByModule(String entityId) {
        // Both "current" and "last" are always present. A week that does not exist gives an empty
        // array rather than five zero counts. For example, a single validated week gives five
        // counts under current and [] under last.
        JsonObject e = entity(entityId);
        JsonObject o = new JsonObject();
        o.addProperty("module", str(e, "module"));
        o.addProperty("id_module", str(e, "id_module"));
        List<JsonObject> weeks = sorted(s().where("class_evals", "id_entity", entityId, "validated", "1"), "date_week", true);
        for (int i = 0; i < 2; i++) {
            JsonArray counts = new JsonArray();
            if (i < weeks.size()) counts = countByScore(s().where("evaluations", "id_eval", str(weeks.get(i), "id")), str(weeks.get(i), "date_week"));
            o.add(i == 0 ? "current" : "last", counts);
        }
        return o;
    }

    // ---- messages ----

    static JsonObject message(JsonObject m) {
        // A copy with id_message and, when the rows exist, the student's and the teacher's names.
        JsonObject c = m.deepCopy();
        c.addProperty("id_message", str(m, "id"));
        JsonObject st = s().first("students", "id", str(m, "id_student"));
        if (st != null) c.addProperty("student_name", fullName(st));
        JsonObject t = s().first("teachers", "id", str(m, "id_teacher"));
        if (t != null) c.addProperty("teacher_name", fullName(t));
        return c;
    }

    static JsonArray messages(List<JsonObject> rows, boolean newestFirst) {
        // Orders by date string before building each message, and newestFirst picks the direction.
        JsonArray out = new JsonArray();
        for (JsonObject m : sorted(rows, "date", newestFirst)) out.add(message(m));
        return out;
    }

    /** The newest message of each conversation, keyed by the given field. */
    static JsonArray latestBy(List<JsonObject> rows, String key) {
        // Sorted newest first, so putIfAbsent keeps the newest message of each key. Rows without
        // the key are grouped under "null". For example, messages of students 3, 3 and 5 give two
        // entries, the newest for 3 and the one for 5, again newest first.
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject m : sorted(rows, "date", true)) latest.putIfAbsent(String.valueOf(str(m, key)), m);
        return messages(new ArrayList<>(latest.values()), true);
    }

    static JsonObject newMessage(JsonObject d, String fromAdmin) {
        // Changes and returns the same object. The message is dated now and starts unread with
        // checked "0". from_admin is stored as passed: "1" from the direction, "0" toward it.
        d.addProperty("date", Store.now());
        d.addProperty("from_admin", fromAdmin);
        d.addProperty("checked", "0");
        return d;
    }

    /** The MSMessage answer of a broadcast: the ids of the rows made and the message. */
    static JsonObject broadcast(List<String> ids, JsonObject message) {
        // The ids are the inserted rows in insertion order. The message shown is the last row
        // made, or whatever the caller passes when none was made.
        JsonObject o = new JsonObject();
        o.add("ids", strings(ids));
        o.add("message", message(message));
        return o;
    }

    static JsonArray chat(String studentId, String profId, String cursor) {
        // A null profId matches every teacher, and a null cursor applies no date limit. With a
        // cursor, only messages strictly before it are kept.
        s().get("students", studentId);
        List<JsonObject> rows = s().filter("chat", c -> studentId.equals(str(c, "id_student"))
                && (profId == null || profId.equals(str(c, "id_prof")))
                && (cursor == null || before(c, "date", cursor)));
        List<JsonObject> page = new ArrayList<>(rows);
        // newest first; messages of the same second by id
        page.sort(Comparator.comparing((JsonObject c) -> String.valueOf(str(c, "date"))).thenComparing(c -> parseInt(str(c, "id"))).reversed());
        // subList is a view of page, and arr copies its elements into a new array.
        return arr(page.subList(0, Math.min(10, page.size())));
    }

    // ---- surveys, news, forum, store, documents ----

    static JsonObject survey(JsonObject row) {
        // Each item gets its id under id_survey_item and the number of responses that chose it.
        // "results" is a deep copy of the items, so the two arrays share no objects.
        JsonObject sv = row.deepCopy();
        sv.addProperty("id_survey", str(row, "id"));
        JsonArray items = new JsonArray();
        for (JsonObject it : s().where("survey_items", "id_survey", str(row, "id"))) {
            JsonObject c = it.deepCopy();
            c.addProperty("id_survey_item", str(it, "id"));
            c.addProperty("count", s().where("survey_responses", "id_survey_item", str(it, "id")).size());
            items.add(c);
        }
        sv.add("items", items);
        sv.add("results", items.deepCopy());
        return sv;
    }

    static boolean forUser(JsonObject row, String userId) {
        // Teachers are judged by for_prof and everyone else by for_parent. Only "0" hides a row,
        // so a missing flag shows it.
        return isTeacher(userId) ? !"0".equals(str(row, "for_prof")) : !"0".equals(str(row, "for_parent"));
    }

    static JsonArray surveysFor(String userId, boolean all) {
        JsonArray out = new JsonArray();
        // Newest first. With all set, the audience flags are not checked.
        for (JsonObject sv : sorted(s().table("surveys"), "date", true)) {
            if (all || forUser(sv, userId)) out.add(surveyFor(sv, userId));
        }
        return out;
    }

    /** A survey with whether this user answered it and the item chosen. */
    static JsonObject surveyFor(JsonObject sv, String userId) {
        // The user's answer is the response row matched on survey and _user. achieved is "1" or
        // "0", and response is the chosen item id, or JSON null when there is none.
        JsonObject o = survey(sv);
        JsonObject resp = s().first("survey_responses", "id_survey", str(sv, "id"), "_user", userId);
        o.addProperty("achieved", resp == null ? "0" : "1");
        o.addProperty("response", resp == null ? null : str(resp, "id_survey_item"));
        return o;
    }

    static JsonObject news(JsonObject row) {
        // A copy with id_news, and photos built from the names in src_photos.
        JsonObject n = row.deepCopy();
        n.addProperty("id_news", str(row, "id"));
        n.add("photos", photos(list(row, "src_photos")));
        return n;
    }

    static JsonArray newsFor(String userId, boolean all) {
        // The user check runs only for the audience-filtered list, so an unknown id is a 404
        // there. The admin list accepts any id.
        if (!all) user(userId);
        JsonArray out = new JsonArray();
        for (JsonObject n : sorted(s().table("news"), "date", true)) {
            if (all || forUser(n, userId)) out.add(news(n));
        }
        return out;
    }

    static JsonObject thread(JsonObject row, String cursor) {
        // The thread is copied with its id and photos, and its comments are added under
        // "comments", filtered by the cursor.
        JsonObject o = new JsonObject();
        JsonObject t = row.deepCopy();
        t.addProperty("id_forum_thread", str(row, "id"));
        t.add("photos", photos(list(row, "src_photos")));
        o.add("thread", t);
        o.add("comments", comments(str(row, "id"), cursor));
        return o;
    }

    static JsonArray comments(String threadId, String cursor) {
        JsonArray out = new JsonArray();
        // Comments come newest first. With a cursor, only those strictly before it are kept, which
        // is how the comment route pages back.
        for (JsonObject c : sorted(s().where("forum_comments", "id_forum_thread", threadId), "date", true)) {
            if (cursor != null && !before(c, "date", cursor)) continue;
            JsonObject o = c.deepCopy();
            o.addProperty("id_comment", str(c, "id"));
            out.add(o);
        }
        return out;
    }

    static JsonArray threads(String cursor) {
        JsonArray out = new JsonArray();
        // Each thread before the cursor (all threads without one) is returned with every one of
        // its comments.
        for (JsonObject t : sorted(s().table("forum_threads"), "date", true)) {
            if (cursor == null || before(t, "date", cursor)) out.add(thread(t, null));
        }
        return out;
    }

    static JsonObject storeItem(JsonObject row) {
        // The item's id is repeated as id_store_item and id_item, and every reservation is listed
        // with its reserver's name.
        JsonObject it = row.deepCopy();
        it.addProperty("id_store_item", str(row, "id"));
        it.addProperty("id_item", str(row, "id"));
        List<JsonObject> res = s().where("reservations", "id_item", str(row, "id"));
        int reserved = 0;
        JsonArray rs = new JsonArray();
        for (JsonObject r : res) {
            JsonObject c = reservation(r);
            rs.add(c);
            // The total skips cancelled reservations and any count that does not parse, including
            // a missing one. For example, 2 and 3 with status "0" and "1" plus 4 cancelled give
            // "5".
            if (!"2".equals(str(r, "status"))) { // "2": cancelled
                try {
                    reserved += Integer.parseInt(str(r, "number_reservations"));
                } catch (Exception ignored) {
                }
            }
        }
        it.addProperty("number_reservations", String.valueOf(reserved));
        it.add("reservations", rs);
        it.add("photos", photo(row, "src"));
        return it;
    }

    static JsonObject reservation(JsonObject r) {
        // The name is looked up among parents first, then teachers, and is "" when _user matches
        // neither.
        JsonObject c = r.deepCopy();
        c.addProperty("id_reservation", str(r, "id"));
        JsonObject u = s().first("parents", "id", str(r, "_user"));
        if (u == null) u = s().first("teachers", "id", str(r, "_user"));
        c.addProperty("name", u == null ? "" : fullName(u));
        return c;
    }

    /** A reservation shown as the item it reserves (the store routes answer MSStoreItem). */
    static JsonObject reservationAsItem(JsonObject r) {
        // The item is built in full, then these five fields are overwritten with the
        // reservation's. number_reservations therefore becomes this reservation's own count, not
        // the item's total. For example, a reservation of 2 on an item with 5 reserved shows 2.
        JsonObject it = storeItem(s().get("store_items", str(r, "id_item")));
        JsonObject res = reservation(r);
        for (String f : new String[]{"id_reservation", "number_reservations", "status", "date_reservation", "name"}) it.add(f, res.get(f));
        return it;
    }

    static JsonObject document(JsonObject row) {
        // A copy whose photos hold the single file named in "doc", or nothing when that field is
        // empty.
        JsonObject d = row.deepCopy();
        d.add("photos", photo(row, "doc"));
        return d;
    }

    static JsonArray docsOfClass(String classId) {
        // One entry per entity of the class, each with its module and its documents newest first.
        // Entities without documents are listed with an empty docs array.
        s().get("classes", classId);
        JsonArray out = new JsonArray();
        for (JsonObject ent : s().where("entities", "id_class", classId)) {
            JsonObject e = entity(str(ent, "id"));
            JsonObject m = new JsonObject();
            m.addProperty("id_module", str(e, "id_module"));
            m.addProperty("module", str(e, "module"));
            JsonArray docs = new JsonArray();
            for (JsonObject d : sorted(s().where("documents", "id_entity", str(ent, "id")), "date", true)) docs.add(document(d));
            m.add("docs", docs);
            out.add(m);
        }
        return out;
    }

    static JsonObject bus(JsonObject row) {
        // The bus id is repeated under id_bus and ID. The driver is a teachers row with this
        // id_bus and type_role "driver", and only when one exists are its name and phone added.
        JsonObject b = row.deepCopy();
        b.addProperty("id_bus", str(row, "id"));
        b.addProperty("ID", str(row, "id"));
        JsonObject driver = s().first("teachers", "id_bus", str(row, "id"), "type_role", "driver");
        if (driver != null) {
            b.addProperty("driver_name", fullName(driver));
            b.addProperty("tel_number", str(driver, "tel_number"));
        }
        // the last fix received (seeded fixes are dated this morning, which may still be ahead)
        List<JsonObject> fixes = s().where("positions", "bus_id", str(row, "id"));
        // The position is a copy of the last fix in store order, and "time" is its date.
        if (!fixes.isEmpty()) {
            JsonObject p = fixes.get(fixes.size() - 1).deepCopy();
            b.add("position", p);
            b.addProperty("time", str(p, "date"));
        }
        JsonArray students = new JsonArray();
        // Lists the students whose id_bus is this bus, each built through student().
        for (JsonObject st : s().where("students", "id_bus", str(row, "id"))) students.add(student(str(st, "id")));
        b.add("students", students);
        return b;
    }

    /** The students of a class, each with "absent" 1 when marked absent that day. */
    static JsonArray absentsOfClass(String classId, String day) {
        // The absence lookup compares the whole date, unlike onDay's prefix, so the day must be
        // sent as it is stored. Every student of the class is listed, with absent 1 or 0 and the
        // date asked.
        s().get("classes", classId);
        JsonArray out = new JsonArray();
        for (JsonObject st : studentsOfClass(classId)) {
            boolean absent = s().first("absences", "id_student", str(st, "id"), "date", day) != null;
            st.addProperty("absent", absent ? 1 : 0);
            st.addProperty("date", day);
            out.add(st);
        }
        return out;
    }

    static JsonObject notification(JsonObject row) {
        JsonObject n = row.deepCopy();
        // the screens a notification opens read the id of the item its code names (news, store item...)
        if (str(row, "_item") != null) n.addProperty("id", str(row, "_item"));
        JsonObject st = s().first("students", "id", str(row, "id_student"));
        if (st != null) {
            n.addProperty("student_name", fullName(st));
            n.addProperty("id_class", str(st, "id_class"));
        }
        return n;
    }

    static JsonArray reportsOfClass(String classId) {
        // Newest creation_date first. The rows are returned as stored, not copied.
        s().get("classes", classId);
        return arr(sorted(s().where("reports", "id_class", classId), "creation_date", true));
    }

    static JsonObject program(JsonObject row) {
        // A copy with id_program. When the entity exists, its module, class name and teacher's
        // name are added, and the teacher's name only when that row exists.
        JsonObject p = row.deepCopy();
        p.addProperty("id_program", str(row, "id"));
        JsonObject e = s().first("entities", "id", str(row, "id_entity"));
        if (e != null) {
            JsonObject ent = entity(str(e, "id"));
            p.addProperty("module", str(ent, "module"));
            p.addProperty("id_module", str(ent, "id_module"));
            p.addProperty("id_class", str(ent, "id_class"));
            p.addProperty("class_name", str(s().first("classes", "id", str(ent, "id_class")), "name"));
            JsonObject t = s().first("teachers", "id", str(ent, "id_teacher"));
            if (t != null) p.addProperty("prof", fullName(t));
        }
        return p;
    }

    /**
     * Program slots grouped by day of the week (MSProgram: day_of_week and its slots), the seven
     * days from today in the agenda's order (ProgramActivity pairs them by position), free days too.
     */
    static JsonArray programs(List<JsonObject> rows) {
        Map<Integer, JsonArray> byDay = new LinkedHashMap<>();
        // Keys are ISO day-of-week numbers (Monday 1 to Sunday 7), seeded from today, so the order
        // starts at today's weekday. On a Wednesday, for example, it is 3, 4, 5, 6, 7, 1, 2, and
        // free days stay with an empty program.
        for (String day : daysFromToday(7)) byDay.put(java.time.LocalDate.parse(day).getDayOfWeek().getValue(), new JsonArray());
        // Slots are added in from_time order. dayNumber is parsed from its digits only, so a value
        // outside 1 to 7, such as 0 from text with no digits, gets its own entry after the seven.
        for (JsonObject r : sorted(rows, "from_time", false)) {
            byDay.computeIfAbsent(parseInt(str(r, "dayNumber")), k -> new JsonArray()).add(program(r));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonArray> d : byDay.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("day_of_week", d.getKey());
            o.add("program", d.getValue());
            out.add(o);
        }
        return out;
    }

    /**
     * Collects the class's program rows entity by entity. programs() does the sorting.
     */
    static List<JsonObject> programsOfClass(String classId) {
        s().get("classes", classId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s().where("entities", "id_class", classId)) out.addAll(s().where("programs", "id_entity", str(e, "id")));
        return out;
    }

    static JsonObject apiStatus(SchoolServer.Req r) {
        // Only the first school row is read, and its four fields are copied as stored. update is
        // true only when newVersion is set and the client's version compares lower. The two login
        // ids are echoed from the path.
        JsonObject school = s().table("school").get(0);
        JsonObject o = new JsonObject();
        for (String f : new String[]{"currentVersion", "message", "locked", "newVersion"}) o.add(f, school.get(f));
        String client = r.p("clientVersion");
        String latest = str(school, "newVersion");
        o.addProperty("update", latest != null && compareVersions(client, latest) < 0);
        o.addProperty("parentLoginID", r.p("parentLoginID"));
        o.addProperty("teacherLoginID", r.p("teacherLoginID"));
        return o;
    }

    static int compareVersions(String a, String b) {
        // Compares part by part, reading each part's digits as a number. Missing parts count as 0.
        // For example, "1.2" vs "1.10" is -1, because 2 < 10, and "1.2" vs "1.2.0" is 0. A null
        // becomes "null", which has no digits and counts as 0.
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parseInt(x[i]) : 0, v = i < y.length ? parseInt(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    /** A date as Gson writes java.util.Date by default ("Dec 12, 2026, 9:00:00 AM"), in the model's format. */
    static String gsonDate(String text) {
        // First tries the US default date-time format, after replacing U+202F with a plain space,
        // so text written with either one before AM/PM parses.
        try {
            java.util.Date d = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.DEFAULT,
                    java.text.DateFormat.DEFAULT, java.util.Locale.US).parse(text.replace('\u202f', ' '));
            // Parse and format both use the default time zone, so the wall-clock time is kept and
            // only the layout changes to "yyyy-MM-dd HH:mm:ss".
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(d);
        } catch (Exception e) {
            try {
                // The fallback drops every comma and reads "MMM d yyyy h:mm:ss a", which covers a
                // different comma layout of the same fields.
                java.util.Date d = new java.text.SimpleDateFormat("MMM d yyyy h:mm:ss a", java.util.Locale.US).parse(text.replace('\u202f', ' ').replace(",", ""));
                return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(d);
            } catch (Exception e2) {
                // When both parses fail, the current time from Store.now() is used instead of an
                // error.
                return Store.now();
            }
        }
    }

    static int parseInt(String s) {
        try {
            // Every non-digit is stripped before parsing: "v12" gives 12 and "-3" gives 3. Null,
            // text without digits and numbers beyond int range all give 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject upload(SchoolServer.Req r) {
        // The first part is always taken, and any later part with a filename replaces it. The
        // result is the last part with a filename, or the first part when none has one. Only an
        // empty request is a 400.
        SchoolServer.Part file = null;
        for (SchoolServer.Part p : r.parts.values()) {
            if (p.filename != null || file == null) file = p;
        }
        if (file == null) throw new SchoolServer.HttpError(400, "no file part");
        // The name saveFile returns is answered under both "filename" and "src", the two keys the
        // app reads.
        String name = s().saveFile(file.filename, file.bytes);
        JsonObject o = new JsonObject();
        o.addProperty("filename", name);
        o.addProperty("src", name);
        return o;
    }

    // ---- the route table ----

    static void register(SchoolServer srv) {
        // parent
        srv.post("/parent/authenticate/", r -> checkCode("parents", r));
        // Parents register themselves: an unknown number is created. The teacher route passes
        // false instead.
        srv.post("/parent/", r -> sendCode("parents", r, true));
        srv.put("/parent/", r -> {
            // The id is read from the raw data because body() moves "id" to "_user".
            String id = r.d("id") != null ? r.d("id") : r.d("loginId");
            s().update("parents", id, body(r));
            return parent(id);
        });
        srv.get("/parent/{id}/", r -> parent(r.p("id")));
        // Links the signed-in parent to the student. The parent id is appended to _parents only if
        // it is not already there, and the array is created when missing. activated is then set to
        // "1", and the answer is the parent with its updated student list.
        srv.put("/student/activate/{id_student}/", r -> {
            JsonObject st = s().get("students", r.p("id_student"));
            String pid = r.d("id") != null ? r.d("id") : r.d("loginId");
            s().get("parents", pid);
            if (!list(st, "_parents").contains(pid)) {
                if (!st.has("_parents")) st.add("_parents", new JsonArray());
                st.getAsJsonArray("_parents").add(pid);
            }
            st.addProperty("activated", "1");
            return parent(pid);
        });
        srv.put("/parent/token/", Routes::saveToken);
        srv.get("/parent/{id}/student/", r -> {
            s().get("parents", r.p("id"));
            return arr(studentsOfParent(r.p("id")));
        });
        srv.get("/parent/{id}/class/{id_class}/student/", r -> {
            s().get("parents", r.p("id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject st : studentsOfParent(r.p("id"))) {
                // Keeps only the parent's children in the class named by the path, or all of them
                // when that parameter is absent.
                if (r.p("id_class") == null || r.p("id_class").equals(str(st, "id_class"))) out.add(st);
            }
            return arr(out);
        });
        // The teachers of the student's class, one entry per module taught.
        srv.get("/parent/{id}/student/{id_student}/prof/", r -> arr(teachersOfClass(str(s().get("students", r.p("id_student")), "id_class"))));

        // news
        srv.get("/news/all/{id}/", r -> newsFor(r.p("id"), true));
        srv.get("/news/{id}/", r -> newsFor(r.p("id"), false));
        // A last segment containing ":" is read as a date-time cursor, and only audience-filtered
        // news strictly older than it is returned.
        srv.get("/news/{id}/{id_new}", r -> {
            // loadMoreNews shares this shape: a date in the last segment pages back from it
            if (!r.p("id_new").contains(":")) return news(s().get("news", r.p("id_new")));
            JsonArray out = new JsonArray();
            for (JsonElement n : newsFor(r.p("id"), false)) {
                if (before(n.getAsJsonObject(), "date", r.p("id_new"))) out.add(n);
            }
            return out;
        });
        // New news is dated now and gets an empty src_photos when none is sent, so news() always
        // finds an array.
        srv.post("/news/", r -> {
            JsonObject d = body(r);
            d.addProperty("date", Store.now());
            if (!d.has("src_photos")) d.add("src_photos", new JsonArray());
            return news(s().insert("news", d, "id_news"));
        });
        // The deleted row is answered in the news shape.
        srv.delete("/news/{id_news}/", r -> news(s().delete("news", r.p("id_news"))));

        // notifications
        srv.get("/notification/admin/{id}/", r -> notifications(r.p("id")));
        // Both notification paths return the user's own notifications.
        srv.get("/notification/{id}/", r -> notifications(r.p("id")));

        // absences
        srv.get("/absence/{id}/date/{date}/", r -> {
            // Absences are matched on the exact date and grouped by the student's class in
            // first-met order. "absent" is rewritten on each addition, so it ends as the number of
            // absent students in that class.
            Map<String, JsonObject> byClass = new LinkedHashMap<>();
            for (JsonObject a : s().where("absences", "date", r.p("date"))) {
                JsonObject st = student(str(a, "id_student"));
                JsonObject g = byClass.computeIfAbsent(str(st, "id_class"), k -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", k);
                    o.addProperty("date", r.p("date"));
                    o.addProperty("class_room", str(st, "class_room"));
                    o.add("id_students", new JsonArray());
                    o.add("students", new JsonArray());
                    return o;
                });
                g.getAsJsonArray("id_students").add(str(st, "id"));
                g.getAsJsonArray("students").add(st);
                g.addProperty("absent", g.getAsJsonArray("students").size());
            }
            return arr(byClass.values());
        });
        srv.get("/absence/{id}/class/{id_class}/", r -> {
            // the class's students who have been absent, each with the days (absence history)
            JsonArray out = new JsonArray();
            // Each student's absence dates come newest first. Students never absent are left out,
            // and absent is the number of dates.
            for (JsonObject st : studentsOfClass(r.p("id_class"))) {
                List<String> days = new ArrayList<>();
                for (JsonObject a : sorted(s().where("absences", "id_student", str(st, "id")), "date", true)) days.add(str(a, "date"));
                if (days.isEmpty()) continue;
                st.add("absence", strings(days));
                st.addProperty("absent", days.size());
                out.add(st);
            }
            return out;
        });
        // Every student of the class, marked for that day.
        srv.get("/absence/{id}/class/{id_class}/date/{date}/", r -> absentsOfClass(r.p("id_class"), r.p("date")));
        srv.get("/absence/{id}/student/{id_student}/", r -> {
            // one student record per absence, carrying its date (newest first)
            s().get("students", r.p("id_student"));
            JsonArray out = new JsonArray();
            for (JsonObject a : sorted(s().where("absences", "id_student", r.p("id_student")), "date", true)) {
                // The student is rebuilt for each absence, so every entry is its own object
                // carrying its own date.
                JsonObject st = student(r.p("id_student"));
                st.addProperty("date", str(a, "date"));
                out.add(st);
            }
            return out;
        });
        srv.put("/absence/", r -> {
            JsonObject d = body(r);
            // Only the first 10 characters of a sent date are kept, and today is used when none is
            // sent.
            String day = str(d, "date") == null ? Store.today() : str(d, "date").substring(0, Math.min(10, str(d, "date").length()));
            List<String> ids = list(d, "id_students");
            String classId = null;
            // The class comes from the last listed student, each id going through get. The body's
            // id_class is used only when no ids are listed, and a 400 follows when there is
            // neither.
            for (String id : ids) classId = str(s().get("students", id), "id_class");
            if (classId == null) classId = str(d, "id_class");
            if (classId == null) throw new SchoolServer.HttpError(400, "no class in absence");
            // the absents are posted with absent 1, then the presents with absent 0
            s().table("absences").removeIf(a -> day.equals(str(a, "date")) && ids.contains(str(a, "id_student")));
            if (!"0".equals(str(d, "absent"))) for (String id : ids) {
                JsonObject a = new JsonObject();
                a.addProperty("id_student", id);
                a.addProperty("date", day);
                a.add("_user", d.get("_user"));
                s().insert("absences", a);
            }
            // The answer is the whole class for that day, with the new marks.
            return absentsOfClass(classId, day);
        });

        // surveys
        srv.get("/survey/admin/all/{id}/", r -> surveysFor(r.p("id"), true));
        // The user check makes an unknown id a 404 before the filtered list is built.
        srv.get("/survey/all/{id}/", r -> {
            user(r.p("id"));
            return surveysFor(r.p("id"), false);
        });
        // The survey named in the path, with the path user's answer.
        srv.get("/survey/{id}/{id_survey}/", r -> surveyFor(s().get("surveys", r.p("id_survey")), r.p("id")));
        srv.get("/survey/{id}/", r -> {
            user(r.p("id"));
            JsonArray out = new JsonArray();
            for (JsonElement e : surveysFor(r.p("id"), false)) {
                JsonObject sv = e.getAsJsonObject();
                // Keeps surveys still open to the user: unanswered and with date_end not before
                // today. A missing date_end becomes "null", which sorts after digits, so such a
                // survey never counts as ended.
                if (!"0".equals(str(sv, "achieved")) || String.valueOf(str(sv, "date_end")).compareTo(Store.today()) < 0) continue;
                JsonObject o = new JsonObject();
                o.add("survey", sv);
                o.add("response", sv.get("response"));
                out.add(o);
            }
            return out;
        });
        srv.post("/survey/", r -> {
            JsonObject d = body(r);
            // Items are removed before the insert and stored as their own rows, and results is
            // dropped because survey() computes it. An item may be sent as an object with "item"
            // or as a plain string.
            JsonElement items = d.remove("items");
            d.remove("results");
            d.addProperty("date", Store.now());
            d.add("id_creator", d.get("_user"));
            JsonObject sv = s().insert("surveys", d, "id_survey");
            if (items != null && items.isJsonArray()) {
                for (JsonElement it : items.getAsJsonArray()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id_survey", str(sv, "id"));
                    row.addProperty("item", it.isJsonObject() ? str(it.getAsJsonObject(), "item") : it.getAsString());
                    s().insert("survey_items", row, "id_survey_item");
                }
            }
            return survey(sv);
        });
        srv.post("/survey/response/", r -> {
            JsonObject d = body(r);
            JsonObject sv = s().get("surveys", str(d, "id_survey"));
            s().get("survey_items", str(d, "id_survey_item"));
            // One response per user per survey: the user's earlier response is removed before the
            // new one is inserted, so changing the answer replaces it.
            s().table("survey_responses").removeIf(x -> str(sv, "id").equals(str(x, "id_survey")) && String.valueOf(str(d, "_user")).equals(str(x, "_user")));
            JsonObject row = s().insert("survey_responses", d);
            JsonObject c = row.deepCopy();
            c.addProperty("id", str(row, "id"));
            return c;
        });
        srv.delete("/survey/{id_survey}/", r -> {
            JsonObject sv = s().delete("surveys", r.p("id_survey"));
            // The survey's items are removed with it.
            s().table("survey_items").removeIf(x -> r.p("id_survey").equals(str(x, "id_survey")));
            return sv;
        });

        // agenda
        srv.get("/agenda/{id}/class/{id_class}/date/{date}/", r -> agendas(agendaOfClass(r.p("id_class"), r.p("date"))));
        srv.get("/agenda/allModules/{id}/class/{id_class}/date/{date}/", r -> {
            // the day's agenda with every module of the class, those with nothing written yet too
            JsonArray out = agendas(agendaOfClass(r.p("id_class"), r.p("date")));
            if (out.size() == 0) {
                JsonObject day = new JsonObject();
                day.addProperty("day", r.p("date"));
                day.add("moduleContents", new JsonArray());
                day.add("notification", new JsonObject());
                out.add(day);
            }
            JsonArray modules = out.get(0).getAsJsonObject().getAsJsonArray("moduleContents");
            Set<String> written = new HashSet<>();
            for (JsonElement m : modules) written.add(str(m.getAsJsonObject(), "id_entity"));
            for (JsonObject e : s().where("entities", "id_class", r.p("id_class")))
                if (!written.contains(str(e, "id"))) modules.add(moduleContents(str(e, "id"), null));
            return out;
        });
        srv.get("/agenda/{id}/entity/{id_entity}/date/{date}/", r -> {
            s().get("entities", r.p("id_entity"));
            // Passing the day seeds it, so the answer holds that day even when the entity wrote
            // nothing on it.
            return agendas(s().filter("agenda", a -> r.p("id_entity").equals(str(a, "id_entity")) && onDay(a, "date", r.p("date"))), r.p("date"));
        });
        // Every day of the entity's agenda, oldest first.
        srv.get("/agenda/prof/{id}/entity/{id_entity}/", r -> {
            s().get("entities", r.p("id_entity"));
            return agendas(s().where("agenda", "id_entity", r.p("id_entity")));
        });
        // AgendaActivity's eight day badges: the eight days from today
        srv.get("/agenda/parent/{id}/student/{id_student}/", r -> agendas(agendaOfClass(str(s().get("students", r.p("id_student")), "id_class"), null), daysFromToday(8)));
        // The student's class agenda for one day.
        srv.get("/agenda/parent/{id}/student/{id_student}/date/{date}/", r -> agendas(agendaOfClass(str(s().get("students", r.p("id_student")), "id_class"), r.p("date"))));
        // Teacher entries are stored as sent and supervisor entries as pending (see insertAgenda).
        srv.post("/agenda/", r -> insertAgenda(r, false));
        srv.post("/agenda/admin/", r -> insertAgenda(r, true));
        srv.put("/agenda/class/{id_class}/send/", r -> {
            String day = r.d("date");
            // The day is converted like insertAgenda's, so the same text marks the same rows. A
            // missing date marks every day of the class.
            if (day != null && !day.matches("\\d{4}-.*")) day = gsonDate(day).substring(0, 10); // as Gson writes a Date
            for (JsonObject a : agendaOfClass(r.p("id_class"), day)) a.addProperty("sent", "1");
            return parentsOfClass(r.p("id_class"));
        });

        // bus tracking
        srv.get("/tracker/bus/position/last/{id}/", r -> {
            // Every bus is listed, whatever the path id.
            JsonArray out = new JsonArray();
            for (JsonObject b : s().table("buses")) out.add(bus(b));
            return out;
        });
        srv.get("/tracker/bus/position/last/{id}/student/{id_student}/", r -> {
            // The bus the student's id_bus names.
            JsonObject st = s().get("students", r.p("id_student"));
            return bus(s().get("buses", str(st, "id_bus")));
        });
        srv.get("/tracker/driver/{id}/bus/{id_bus}/", r -> bus(s().get("buses", r.p("id_bus"))));
        srv.put("/tracker/bus/position/", r -> {
            JsonObject d = body(r);
            String busId = str(d, "bus_id");
            // When bus_id is missing, the sender's own teacher row supplies it, as for a driver's
            // phone.
            if (busId == null) busId = str(s().get("teachers", str(d, "_user")), "id_bus");
            s().get("buses", busId);
            d.addProperty("bus_id", busId);
            d.addProperty("date", Store.now());
            // A second fix for the same bus in the same second, as dated by Store.now(), is merged
            // into the first instead of being added.
            JsonObject last = s().first("positions", "bus_id", busId, "date", str(d, "date"));
            return last != null ? Store.merge(last, d) : s().insert("positions", d);
        });

        // direction messages (admin <-> parents and teachers)
        srv.get("/message/user/{id}/", r -> {
            // Lists only messages from the direction (from_admin "1"): a teacher's by id_teacher,
            // a parent's through the ids of their children. isTeacher runs before the user check,
            // and the user check turns an unknown id into a 404.
            String id = r.p("id");
            List<String> studentIds = new ArrayList<>();
            for (JsonObject st : s().where("students", "_parents", id)) studentIds.add(str(st, "id"));
            boolean teacher = isTeacher(id);
            user(id);
            return messages(s().filter("messages", m -> "1".equals(str(m, "from_admin"))
                    && (teacher ? id.equals(str(m, "id_teacher")) : studentIds.contains(str(m, "id_student")))), true);
        });
        srv.get("/message/{id}/detail/{id_message}/", r -> message(s().get("messages", r.p("id_message"))));
        // The newest message with each student, newest first.
        srv.get("/message/{id}/student/", r -> latestBy(s().filter("messages", m -> str(m, "id_student") != null), "id_student"));
        // The whole conversation with one student, oldest first.
        srv.get("/message/{id}/student/{id_student}/", r -> {
            s().get("students", r.p("id_student"));
            return messages(s().where("messages", "id_student", r.p("id_student")), false);
        });
        // The newest message with each teacher, newest first.
        srv.get("/message/{id}/teacher/", r -> latestBy(s().filter("messages", m -> str(m, "id_teacher") != null), "id_teacher"));
        srv.get("/message/{id}/teacher/{id_teacher}/", r -> {
            s().get("teachers", r.p("id_teacher"));
            return messages(s().where("messages", "id_teacher", r.p("id_teacher")), false);
        });
        // Marks the message read (checked "1"). The teacher route does the same.
        srv.put("/message/parent/{id_message}/read/", r -> {
            JsonObject m = s().get("messages", r.p("id_message"));
            m.addProperty("checked", "1");
            return message(m);
        });
        srv.put("/message/teacher/{id_message}/read/", r -> {
            JsonObject m = s().get("messages", r.p("id_message"));
            m.addProperty("checked", "1");
            return message(m);
        });
        srv.post("/message/", r -> {
            // one message per receiver in "ids": students (their parents) when for_parent is "1",
            // else teachers
            JsonObject d = newMessage(body(r), "1");
            // "ids" is removed before copies are made, so no stored message carries the list. With
            // no ids, a single id_student becomes the only receiver. An id_student alone also
            // sends to parents.
            List<String> receivers = list(d, "ids");
            d.remove("ids");
            if (receivers.isEmpty() && str(d, "id_student") != null) receivers.add(str(d, "id_student"));
            boolean toParents = "1".equals(str(d, "for_parent")) || str(d, "id_student") != null;
            List<String> ids = new ArrayList<>();
            JsonObject last = d;
            // Each receiver is checked with get, then gets its own copy. For example, ids
            // ["3","5"] with for_parent "1" make two rows with id_student 3 and 5. With no
            // receivers, the answer has empty ids and the unsaved body.
            for (String to : receivers) {
                s().get(toParents ? "students" : "teachers", to);
                JsonObject m = d.deepCopy();
                m.addProperty(toParents ? "id_student" : "id_teacher", to);
                last = s().insert("messages", m, "id_message");
                ids.add(str(last, "id"));
            }
            return broadcast(ids, last);
        });
        srv.post("/message/admin/", r -> {
            // A message to the direction (from_admin "0"). A teacher writing without a student is
            // recorded as the id_teacher.
            JsonObject d = newMessage(body(r), "0");
            String sender = str(d, "_user");
            if (str(d, "id_student") == null && isTeacher(sender)) d.addProperty("id_teacher", sender);
            return message(s().insert("messages", d, "id_message"));
        });
        srv.post("/message/class/parents/", r -> {
            JsonObject d = body(r);
            List<String> ids = new ArrayList<>();
            JsonObject last = null;
            // One message per student of the class, each from a fresh copy of the body.
            for (JsonObject st : s().where("students", "id_class", str(d, "id_class"))) {
                JsonObject m = newMessage(d.deepCopy(), "1");
                m.addProperty("id_student", str(st, "id"));
                last = s().insert("messages", m, "id_message");
                ids.add(str(last, "id"));
            }
            s().get("classes", str(d, "id_class"));
            return broadcast(ids, last == null ? d : last);
        });
        srv.post("/message/class/", r -> {
            JsonObject d = body(r);
            s().get("classes", str(d, "id_class"));
            List<String> ids = new ArrayList<>();
            JsonObject last = d;
            // One message per entity of the class, so a teacher giving two modules there receives
            // two.
            for (JsonObject e : s().where("entities", "id_class", str(d, "id_class"))) {
                JsonObject m = newMessage(d.deepCopy(), "1");
                m.addProperty("id_teacher", str(e, "id_teacher"));
                last = s().insert("messages", m, "id_message");
                ids.add(str(last, "id"));
            }
            return broadcast(ids, last);
        });

        // teachers' messages (teacher <-> teacher, supervisor -> teachers)
        srv.post("/teachersmessage/", r -> {
            // The sender is stored as id_prof. When id_teacher is not sent, id_receiver is used as
            // the receiver, and an unknown receiver goes through get.
            JsonObject d = body(r);
            d.addProperty("date", Store.now());
            d.add("id_prof", d.get("_user"));
            if (str(d, "id_teacher") == null) d.add("id_teacher", d.get("id_receiver"));
            s().get("teachers", str(d, "id_teacher"));
            return message(s().insert("teachers_messages", d, "id_message"));
        });
        srv.post("/teachersmessage/class/", r -> {
            JsonObject d = body(r);
            s().get("classes", str(d, "id_class"));
            List<String> ids = new ArrayList<>();
            JsonObject last = d;
            // One message per entity of the class, sent to that entity's teacher.
            for (JsonObject e : s().where("entities", "id_class", str(d, "id_class"))) {
                JsonObject m = d.deepCopy();
                m.addProperty("date", Store.now());
                m.add("id_prof", d.get("_user"));
                m.addProperty("id_teacher", str(e, "id_teacher"));
                last = s().insert("teachers_messages", m, "id_message");
                ids.add(str(last, "id"));
            }
            return broadcast(ids, last);
        });
        srv.get("/teachersmessage/{id}/recent/", r -> {
            String id = r.p("id");
            s().get("teachers", id);
            List<JsonObject> mine = new ArrayList<>();
            // Each message gets "_other", the teacher on the other side, and latestBy keeps the
            // newest message of each such conversation.
            for (JsonObject m : s().filter("teachers_messages", m -> id.equals(str(m, "id_prof")) || id.equals(str(m, "id_teacher")))) {
                JsonObject c = m.deepCopy();
                c.addProperty("_other", id.equals(str(m, "id_prof")) ? str(m, "id_teacher") : str(m, "id_prof"));
                mine.add(c);
            }
            JsonArray out = latestBy(mine, "_other");
            for (JsonElement e : out) {
                JsonObject o = e.getAsJsonObject();
                JsonObject other = s().first("teachers", "id", str(o, "_other"));
                // message() had named the row's id_teacher. These lines replace that with the
                // other side's id and name, so a message the teacher received shows its sender.
                o.addProperty("id_teacher", str(o, "_other"));
                if (other != null) o.addProperty("teacher_name", fullName(other));
            }
            return out;
        });
        srv.get("/teachersmessage/{id}/teacher/{id_teacher}/", r -> {
            String a = r.p("id"), b = r.p("id_teacher");
            s().get("teachers", b);
            // Both directions between the two teachers, oldest first.
            return messages(s().filter("teachers_messages", m -> (a.equals(str(m, "id_prof")) && b.equals(str(m, "id_teacher")))
                    || (b.equals(str(m, "id_prof")) && a.equals(str(m, "id_teacher")))), false);
        });

        // chat between parents and teachers
        srv.post("/chatMessage/", r -> {
            JsonObject d = body(r);
            s().get("students", str(d, "id_student"));
            // from_parent defaults to 1. The sender is stored as id_parent or id_prof to match.
            int fromParent = d.has("from_parent") ? d.get("from_parent").getAsInt() : 1;
            if (fromParent == 1) d.add("id_parent", d.get("_user"));
            else d.add("id_prof", d.get("_user"));
            d.addProperty("date", Store.now());
            return s().insert("chat", d);
        });
        srv.post("/chatMessage/class/parents/", r -> {
            JsonObject d = body(r);
            s().get("classes", str(d, "id_class"));
            JsonArray out = new JsonArray();
            // One chat row per student of the class, from the teacher (from_parent 0), sharing the
            // title and text.
            for (JsonObject st : s().where("students", "id_class", str(d, "id_class"))) {
                JsonObject c = new JsonObject();
                c.addProperty("id_student", str(st, "id"));
                c.add("id_prof", d.get("_user"));
                c.addProperty("message", str(d, "message"));
                c.addProperty("title", str(d, "title"));
                c.addProperty("from_parent", 0);
                c.addProperty("date", Store.now());
                out.add(s().insert("chat", c));
            }
            return out;
        });
        // The path id is the teacher, and the optional date pages back through chat().
        srv.get("/chatMessage/prof/{id}/student/{id_student}/", r -> chat(r.p("id_student"), r.p("id"), null));
        srv.get("/chatMessage/prof/{id}/student/{id_student}/{date}/", r -> chat(r.p("id_student"), r.p("id"), r.p("date")));
        // Here the teacher comes from the path's id_prof, and the path id, the parent, does not
        // filter.
        srv.get("/chatMessage/parent/{id}/student/{id_student}/prof/{id_prof}/", r -> chat(r.p("id_student"), r.p("id_prof"), null));
        srv.get("/chatMessage/parent/{id}/student/{id_student}/prof/{id_prof}/{date}/", r -> chat(r.p("id_student"), r.p("id_prof"), r.p("date")));
        // Every teacher of the student's class, one per module taught.
        srv.get("/chatMessage/contact/all/parent/{id}/student/{id_student}/", r -> arr(teachersOfClass(str(s().get("students", r.p("id_student")), "id_class"))));
        srv.get("/chatMessage/contact/recent/parent/{id}/student/{id_student}/", r -> {
            List<JsonObject> out = new ArrayList<>();
            // Keeps only teachers who have chatted about this student, dated by the newest message
            // and sorted newest first.
            for (JsonObject t : teachersOfClass(str(s().get("students", r.p("id_student")), "id_class"))) {
                List<JsonObject> msgs = sorted(s().where("chat", "id_student", r.p("id_student"), "id_prof", str(t, "id")), "date", true);
                if (msgs.isEmpty()) continue;
                t.addProperty("date", str(msgs.get(0), "date"));
                out.add(t);
            }
            return arr(sorted(out, "date", true));
        });
        srv.get("/chatMessage/contact/recent/prof/{id}/class/{id_class}/", r -> {
            List<JsonObject> out = new ArrayList<>();
            // Students of the class with whom this teacher has chatted, dated by the newest
            // message and sorted newest first.
            for (JsonObject st : studentsOfClass(r.p("id_class"))) {
                List<JsonObject> msgs = sorted(s().where("chat", "id_student", str(st, "id"), "id_prof", r.p("id")), "date", true);
                if (msgs.isEmpty()) continue;
                st.addProperty("date", str(msgs.get(0), "date"));
                out.add(st);
            }
            s().get("classes", r.p("id_class"));
            return arr(sorted(out, "date", true));
        });

        // students and teachers
        srv.get("/student/{id}/{id_student}/brothers/", r -> {
            JsonObject st = s().get("students", r.p("id_student"));
            List<String> parents = list(st, "_parents");
            List<JsonObject> out = new ArrayList<>();
            // Siblings are the other students sharing at least one parent. Each is built through
            // student(), with the full name as brother_name and the class name as name.
            for (JsonObject o : s().filter("students", x -> !str(x, "id").equals(str(st, "id"))
                    && list(x, "_parents").stream().anyMatch(parents::contains))) {
                JsonObject b = student(str(o, "id"));
                b.addProperty("brother_name", fullName(o));
                b.addProperty("name", str(b, "class_name"));
                out.add(b);
            }
            return arr(out);
        });
        srv.put("/parent/student/{id_student}/edit/", r -> {
            // The body is written onto the student, and the rebuilt student is answered.
            s().update("students", r.p("id_student"), body(r));
            return student(r.p("id_student"));
        });
        srv.get("/user/{id}/class/{id_class}/student/", r -> {
            JsonArray out = new JsonArray();
            // Each student comes with their parents' rows and current SMS codes.
            for (JsonObject st : studentsOfClass(r.p("id_class"))) out.add(withParents(st));
            s().get("classes", r.p("id_class"));
            return out;
        });
        // One student with their parents, as in the class list.
        srv.get("/user/{id}/student/{id_student}/", r -> withParents(student(r.p("id_student"))));
        srv.get("/user/{id}/search/{search_name}/", r -> {
            // Case-insensitive substring match on the full name in the default locale. Matching
            // students and teachers are answered in two separate lists.
            String q = r.p("search_name").toLowerCase();
            JsonObject o = new JsonObject();
            JsonArray sts = new JsonArray();
            for (JsonObject st : s().filter("students", x -> fullName(x).toLowerCase().contains(q))) sts.add(student(str(st, "id")));
            JsonArray ts = new JsonArray();
            for (JsonObject t : s().filter("teachers", x -> fullName(x).toLowerCase().contains(q))) ts.add(teacher(str(t, "id")));
            o.add("student", sts);
            o.add("teacher", ts);
            return o;
        });
        srv.get("/prof/all/{id}/", r -> {
            JsonArray out = new JsonArray();
            // Every teacher in the teacher() shape, whatever the path id.
            for (JsonObject t : s().table("teachers")) out.add(teacher(str(t, "id")));
            return out;
        });
        srv.get("/class/{id}/", r -> {
            JsonArray out = new JsonArray();
            // Every class, each built without an entity.
            for (JsonObject c : s().table("classes")) out.add(classWithEvaluations(str(c, "id"), null));
            return out;
        });
        srv.post("/prof/authenticate/", r -> checkCode("teachers", r));
        // Teachers cannot register: an unknown number gets sms_status 1 and no SMS.
        srv.post("/prof/", r -> sendCode("teachers", r, false));
        srv.put("/prof/own/", r -> {
            // The id comes from the raw data, since body() moves "id" to "_user".
            String id = r.d("id") != null ? r.d("id") : r.d("id_prof");
            JsonObject changes = body(r);
            // The address is copied from mail to email, and mail is also kept.
            if (changes.has("mail")) changes.add("email", changes.get("mail")); // the profile sends the address as mail
            s().update("teachers", id, changes);
            return teacher(id);
        });
        srv.put("/driver/", r -> {
            // Drivers are kept in the teachers table, so this edits and answers a teacher row.
            String id = r.d("id") != null ? r.d("id") : r.d("id_prof");
            JsonObject d = body(r);
            // the address is sent as mail and read back as email
            if (d.has("mail")) d.add("email", d.get("mail"));
            s().update("teachers", id, d);
            return teacher(id);
        });
        srv.get("/driver/{id}/", r -> teacher(r.p("id")));
        srv.put("/prof/token/", Routes::saveToken);
        srv.get("/prof/{id}/own/", r -> teacher(r.p("id")));
        // These three paths answer the teacher with modules and classes. The second reads another
        // teacher named in the path.
        srv.get("/prof/{id}/module/", r -> teacherWithModules(r.p("id")));
        srv.get("/prof/{id}/teacher/{id_teacher}/", r -> teacherWithModules(r.p("id_teacher")));
        srv.get("/prof/{id_prof}/", r -> teacherWithModules(r.p("id_prof")));

        // exams and notes
        srv.get("/note/prof/{id}/class/{id_class}/", r -> {
            // Each entity of the class with all its exams, validated ones included.
            s().get("classes", r.p("id_class"));
            JsonArray out = new JsonArray();
            for (JsonObject e : s().where("entities", "id_class", r.p("id_class"))) {
                JsonObject m = new JsonObject();
                m.addProperty("module", str(entity(str(e, "id")), "module"));
                m.addProperty("id_entity", str(e, "id"));
                m.add("exams", examsOfEntity(str(e, "id"), false));
                out.add(m);
            }
            return out;
        });
        // The entity's exams still open for marking. The all route also lists validated ones.
        srv.get("/note/prof/{id}/entity/{id_entity}/", r -> examsOfEntity(r.p("id_entity"), true));
        srv.get("/note/all/prof/{id}/entity/{id_entity}/", r -> examsOfEntity(r.p("id_entity"), false));
        srv.get("/note/prof/{id}/exam/{id_exam}/", r -> examWithNotes(r.p("id_exam")));
        // The exam and student are checked first. A note with no id_note updates that student's
        // note on that exam, if any.
        srv.post("/note/", r -> {
            JsonObject d = body(r);
            s().get("exams", str(d, "id_exam"));
            s().get("students", str(d, "id_student"));
            return upsert("notes", d, "id_note", "id_exam", "id_student");
        });
        srv.post("/note/exam/", r -> {
            JsonObject d = body(r);
            // Gson's date_value text becomes the date unless a date is sent. Otherwise the exam is
            // dated now. A new exam starts with validated 0.
            JsonElement when = d.remove("date_value");
            if (when != null && !d.has("date")) d.addProperty("date", gsonDate(when.getAsString()));
            s().get("entities", str(d, "id_entity"));
            if (!d.has("date")) d.addProperty("date", Store.now());
            if (!d.has("validated")) d.addProperty("validated", 0);
            if (d.has("name")) d.add("exam", d.get("name")); // the form sends the name the lists read as exam
            // Exams have no key fields, so a body without id_exam always creates a new exam.
            JsonObject ex = upsert("exams", d, "id_exam").getAsJsonObject();
            return exam(ex);
        });
        srv.put("/note/exam/{id_exam}/validate/", r -> {
            JsonObject ex = s().get("exams", r.p("id_exam"));
            // send_to_parents "1" gives validated 2, and any other value gives 1. Both count as
            // validated for the lists and the parents' notes.
            ex.addProperty("validated", "1".equals(r.d("send_to_parents")) ? 2 : 1); // 2: validated and sent
            if (r.d("send_to_parents") != null) ex.addProperty("send_to_parents", r.d("send_to_parents"));
            return exam(ex);
        });
        // Exam types with their id repeated as id_exam_type.
        srv.get("/note/{id}/exam/type/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s().table("exam_types")) {
                JsonObject c = t.deepCopy();
                c.addProperty("id_exam_type", str(t, "id"));
                out.add(c);
            }
            return out;
        });
        // Exam categories with their id repeated as id_exam_category.
        srv.get("/note/{id}/exam/category/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s().table("exam_categories")) {
                JsonObject c = t.deepCopy();
                c.addProperty("id_exam_category", str(t, "id"));
                out.add(c);
            }
            return out;
        });
        // The student's validated notes by module.
        srv.get("/note/parent/{id}/student/{id_student}/", r -> notesOfStudent(r.p("id_student")));

        // evaluations
        srv.get("/evaluation/class/parent/{id}/student/{id_student}/", r -> {
            // Score counts for the two latest validated weeks of each module of the student's
            // class.
            JsonObject st = s().get("students", r.p("id_student"));
            JsonArray out = new JsonArray();
            for (JsonObject e : s().where("entities", "id_class", str(st, "id_class"))) out.add(classEvalsByModule(str(e, "id")));
            return out;
        });
        // 14 and 31 days limit the weeks read, and 0 reads them all. The prof route also narrows
        // to one module.
        srv.get("/evaluation/twoWeeks/parent/{id}/student/{id_student}/", r -> studentEvaluations(r.p("id_student"), null, 14));
        srv.get("/evaluation/currentMonth/parent/{id}/student/{id_student}/", r -> studentEvaluations(r.p("id_student"), null, 31));
        srv.get("/evaluation/parent/{id}/student/{id_student}/module/", r -> studentEvaluations(r.p("id_student"), null, 0));
        srv.get("/evaluation/prof/{id}/student/{id_student}/module/{id_module}/", r -> studentEvaluations(r.p("id_student"), r.p("id_module"), 0));
        // A given week, showing only students already graded.
        srv.get("/evaluation/{id}/{id_evaluation}/", r -> graded(classEval(s().get("class_evals", r.p("id_evaluation")))));
        // The entity's current week, created when the entity has none, showing only graded
        // students.
        srv.get("/evaluation/current/prof/{id}/entity/{id_entity}/", r -> graded(classEval(currentClassEval(r.p("id_entity")))));
        // Every module of the class with its current week in full, ungraded students included. The
        // call can create a week for each entity.
        srv.get("/evaluation/current/prof/{id}/class/{id_class}/", r -> {
            s().get("classes", r.p("id_class"));
            JsonArray out = new JsonArray();
            for (JsonObject e : s().where("entities", "id_class", r.p("id_class"))) {
                JsonObject ent = entity(str(e, "id"));
                JsonObject o = new JsonObject();
                o.addProperty("id_module", str(ent, "id_module"));
                o.addProperty("module", str(ent, "module"));
                o.addProperty("id_entity", str(e, "id"));
                o.add("evaluation", classEval(currentClassEval(str(e, "id"))));
                out.add(o);
            }
            return out;
        });
        srv.post("/evaluation/", r -> {
            JsonObject d = body(r);
            // The week defaults to the entity's current one. One row is kept per week and student:
            // a second grade merges into it, stamped today.
            if (str(d, "id_eval") == null) d.addProperty("id_eval", str(currentClassEval(str(d, "id_entity")), "id"));
            s().get("class_evals", str(d, "id_eval"));
            s().get("students", str(d, "id_student"));
            d.addProperty("day", Store.today());
            JsonObject old = s().first("evaluations", "id_eval", str(d, "id_eval"), "id_student", str(d, "id_student"));
            return old != null ? Store.merge(old, d) : s().insert("evaluations", d);
        });
        srv.put("/evaluation/{id_eval}/validate/", r -> {
            JsonObject ce = s().get("class_evals", r.p("id_eval"));
            // The week and each of its evaluations are marked validated. Only validated weeks feed
            // the parents' views.
            ce.addProperty("validated", "1");
            JsonArray out = new JsonArray();
            for (JsonObject e : s().where("evaluations", "id_eval", r.p("id_eval"))) {
                e.addProperty("validated", "1");
                out.add(e);
            }
            return out;
        });
        srv.post("/evaluation/template/teacher/", r -> {
            JsonObject d = body(r);
            // The template text is taken from "comment". Its teacher is the body's id_teacher, or
            // the sender when that is missing.
            JsonObject t = new JsonObject();
            t.addProperty("template", str(d, "comment"));
            t.addProperty("id_teacher", str(d, "id_teacher") != null ? str(d, "id_teacher") : str(d, "_user"));
            return s().insert("templates", t, "id_eval_template");
        });
        // Deletes the template by its id.
        srv.delete("/evaluation/template/teacher/{idTemplate}/", r -> s().delete("templates", r.p("idTemplate")));
        // The day's rows for the student, with the date matched by prefix.
        srv.get("/dailyevaluation/{id}/student/{id_student}/{date}/", r -> {
            s().get("students", r.p("id_student"));
            return arr(s().filter("daily_evaluations", d -> r.p("id_student").equals(str(d, "id_student")) && onDay(d, "date", r.p("date"))));
        });

        // program
        srv.get("/program/parent/{id}/student/{id_student}/", r -> programs(programsOfClass(str(s().get("students", r.p("id_student")), "id_class"))));
        // The slots of every entity the teacher teaches, grouped by the seven days from today.
        srv.get("/program/prof/{id}/", r -> {
            s().get("teachers", r.p("id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : s().where("entities", "id_teacher", r.p("id"))) rows.addAll(s().where("programs", "id_entity", str(e, "id")));
            return programs(rows);
        });
        // The class's slots by day.
        srv.get("/program/{id}/class/{id_class}/", r -> programs(programsOfClass(r.p("id_class"))));
        // The latest note is kept on the program, and each note is also inserted as its own dated
        // row.
        srv.put("/program/{id_program}/note/", r -> {
            JsonObject p = s().get("programs", r.p("id_program"));
            p.addProperty("note", r.d("note"));
            JsonObject n = new JsonObject();
            n.addProperty("id_program", r.p("id_program"));
            n.addProperty("note", r.d("note"));
            n.addProperty("date", Store.now());
            s().insert("program_notes", n);
            return ok();
        });

        // reports, history, account
        srv.get("/report/{id}/class/{id_class}/", r -> reportsOfClass(r.p("id_class")));
        // Reports of the student's class, newest first.
        srv.get("/report/{id}/student/{id_student}/", r -> reportsOfClass(str(s().get("students", r.p("id_student")), "id_class")));
        // The report row itself, after the student is checked.
        srv.get("/report/{id}/{id_report}/pdf/student/{id_student}/", r -> {
            s().get("students", r.p("id_student"));
            return s().get("reports", r.p("id_report"));
        });
        srv.get("/report/{id}/{id_report}/class/{id_class}/student/pdf", r -> {
            JsonObject rep = s().get("reports", r.p("id_report"));
            s().get("classes", r.p("id_class"));
            List<String> files = new ArrayList<>();
            for (JsonObject st : s().where("students", "id_class", r.p("id_class"))) files.add(str(rep, "file"));
            return strings(files);
        });
        // The student's comments, newest creationDate first.
        srv.get("/history/{id}/student/{id_student}/", r -> {
            s().get("students", r.p("id_student"));
            return arr(sorted(s().where("comments", "id_student", r.p("id_student")), "creationDate", true));
        });
        srv.get("/account/user/{id}/student/{id_student}/", r -> {
            s().get("students", r.p("id_student"));
            // The student's account row, or an empty array when there is none.
            JsonObject a = s().first("accounts", "id_student", r.p("id_student"));
            return a == null ? new JsonArray() : a;
        });

        // documents
        srv.get("/classdoc/{id}/class/{id_class}/", r -> docsOfClass(r.p("id_class")));
        // The documents of the student's class, by module.
        srv.get("/classdoc/{id}/student/{id_student}/", r -> docsOfClass(str(s().get("students", r.p("id_student")), "id_class")));
        // The entity's documents, newest first.
        srv.get("/classdoc/{id}/entity/{id_entity}/", r -> {
            s().get("entities", r.p("id_entity"));
            JsonArray out = new JsonArray();
            for (JsonObject d : sorted(s().where("documents", "id_entity", r.p("id_entity")), "date", true)) out.add(document(d));
            return out;
        });
        srv.post("/classdoc/", r -> {
            JsonObject d = body(r);
            // A document with an entity goes to the class documents. One without goes to the table
            // /pdfdoc/ lists.
            if (str(d, "id_entity") != null) s().get("entities", str(d, "id_entity"));
            d.addProperty("date", Store.now());
            return document(s().insert(str(d, "id_entity") == null ? "pdfs" : "documents", d));
        });
        // Every school-wide document, newest first.
        srv.get("/pdfdoc/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : sorted(s().table("pdfs"), "date", true)) out.add(document(d));
            return out;
        });

        // forum
        srv.get("/forum/{id}/", r -> threads(null));
        // Threads strictly before the date in the path, each with all its comments.
        srv.get("/forum/{id}/{date}/", r -> threads(r.p("date")));
        // The thread's comments strictly before the date.
        srv.get("/forum/{id}/comment/{id_thread}/{date}/", r -> {
            s().get("forum_threads", r.p("id_thread"));
            return comments(r.p("id_thread"), r.p("date"));
        });
        srv.post("/forum/thread/", r -> {
            JsonObject d = body(r);
            d.addProperty("date", Store.now());
            // user() makes an unknown sender a 404. Without a pseudo, the user's own pseudo is
            // used, or else their full name. Only the thread part is answered.
            JsonObject u = user(str(d, "_user"));
            if (str(d, "pseudo") == null) d.addProperty("pseudo", str(u, "pseudo") != null ? str(u, "pseudo") : fullName(u));
            JsonObject t = s().insert("forum_threads", d, "id_forum_thread");
            return thread(t, null).get("thread");
        });
        srv.delete("/forum/thread/{id_thread}/", r -> {
            // The thread's comments are removed with it.
            JsonObject t = s().delete("forum_threads", r.p("id_thread"));
            s().table("forum_comments").removeIf(c -> r.p("id_thread").equals(str(c, "id_forum_thread")));
            return t;
        });
        srv.post("/forum/comment/", r -> {
            JsonObject d = body(r);
            s().get("forum_threads", str(d, "id_forum_thread"));
            d.addProperty("date", Store.now());
            // The thread is checked, then the comment is signed like a thread.
            JsonObject u = user(str(d, "_user"));
            if (str(d, "pseudo") == null) d.addProperty("pseudo", str(u, "pseudo") != null ? str(u, "pseudo") : fullName(u));
            return s().insert("forum_comments", d, "id_comment");
        });
        // Deletes the comment by id.
        srv.delete("/forum/comment/{id_comment}/", r -> s().delete("forum_comments", r.p("id_comment")));

        // articles (school activities)
        srv.get("/article/", r -> arr(sorted(s().table("articles"), "date", true)));
        // One article by id.
        srv.get("/article/{id_activity}/", r -> s().get("articles", r.p("id_activity")));
        // New articles are dated now.
        srv.post("/article/", r -> {
            JsonObject d = body(r);
            d.addProperty("date", Store.now());
            return s().insert("articles", d, "id_article");
        });
        // Deletes the article by id.
        srv.delete("/article/{id_article}/", r -> s().delete("articles", r.p("id_article")));

        // store
        srv.get("/store/{id}/items/", r -> {
            // Every item, newest first, with its reservations and reserved total.
            JsonArray out = new JsonArray();
            for (JsonObject it : sorted(s().table("store_items"), "date_creation", true)) out.add(storeItem(it));
            return out;
        });
        srv.get("/store/{id}/item/{id_item}/", r -> storeItem(s().get("store_items", r.p("id_item"))));
        srv.get("/store/{id}/reservations/", r -> {
            JsonArray out = new JsonArray();
            // The path user's reservations, newest first, each shown as its item.
            for (JsonObject res : sorted(s().where("reservations", "_user", r.p("id")), "date_reservation", true)) out.add(reservationAsItem(res));
            return out;
        });
        srv.get("/store/{id}/item/{id_item}/reservations/", r -> {
            s().get("store_items", r.p("id_item"));
            JsonArray out = new JsonArray();
            // All reservations of the item, each shown as the item.
            for (JsonObject res : s().where("reservations", "id_item", r.p("id_item"))) out.add(reservationAsItem(res));
            return out;
        });
        srv.post("/store/item/", r -> {
            JsonObject d = body(r);
            // The item is dated now and priced in the first school row's currency.
            d.addProperty("date_creation", Store.now());
            d.addProperty("currency", str(s().table("school").get(0), "currency"));
            return storeItem(s().insert("store_items", d, "id_store_item"));
        });
        srv.delete("/store/item/{id_item}/", r -> {
            // The answer is built before the delete, so it still carries the item's reservations.
            JsonObject it = storeItem(s().get("store_items", r.p("id_item")));
            s().delete("store_items", r.p("id_item"));
            return it;
        });
        srv.post("/store/reserve/", r -> {
            // The count is read from "number". A new reservation starts with status "0", by the
            // sender.
            JsonObject d = body(r);
            s().get("store_items", str(d, "id_item"));
            JsonObject res = new JsonObject();
            res.addProperty("id_item", str(d, "id_item"));
            res.addProperty("number_reservations", str(d, "number"));
            res.add("_user", d.get("_user"));
            res.addProperty("status", "0");
            res.addProperty("date_reservation", Store.now());
            return reservationAsItem(s().insert("reservations", res, "id_reservation"));
        });
        // The status changes only when one is sent.
        srv.put("/store/reservation/{id_reservation}/status/", r -> {
            JsonObject res = s().get("reservations", r.p("id_reservation"));
            if (r.d("status") != null) res.addProperty("status", r.d("status"));
            return reservationAsItem(res);
        });
        srv.put("/store/reservation/{id_reservation}/cancel/", r -> {
            // Sets the cancelled status, so storeItem stops counting it.
            JsonObject res = s().get("reservations", r.p("id_reservation"));
            res.addProperty("status", "2"); // the app's code for cancelled
            return reservationAsItem(res);
        });
        // Both upload paths store the file the same way.
        srv.post("/store/upload", r -> upload(r));
        srv.post("/upload/image", r -> upload(r));

        // school
        srv.get("/school/contactinfo/", r -> s().table("school").get(0));
        // The version check and the login ids come from the path.
        srv.get("/api/status/android/{clientVersion}/{parentLoginID}/{teacherLoginID}", Routes::apiStatus);
    }

    static JsonArray notifications(String userId) {
        // The user check makes an unknown id a 404. The user's notifications come newest first.
        user(userId);
        JsonArray out = new JsonArray();
        for (JsonObject n : sorted(s().where("notifications", "_user", userId), "date", true)) out.add(notification(n));
        return out;
    }
}

/*
 * Checks MSServiceManager's cache, its check for required parameters, decoding into the model, a
 * write seen by a later read, and the failure path. Each call reports into an AppHarness Recorder.
 * listStudents returns its Recorder without waiting, so a test can see whether the answer came
 * synchronously from the cache. getParent always waits for the answer.
 */
package pellezo.schoolms.services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.AppHarness.Recorder;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.model.MSStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the service layer rests on, through MSServiceManager as the screens call it, against
 * the API server replacement (parent 1 and her students are in its seed).
 */
@RunWith(RobolectricTestRunner.class)
public class MSServiceManagerTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
        // Emptying the cache before every test keeps entries stored by an earlier test from
        // answering in this one.
        MSCacheManager.getInstance().invalidateCache();
    }

    /**
     * ttlSec goes to the MSService constructor and acts as the cache lifetime below: 60 keeps an
     * entry fresh, and 0 lets it expire at once.
     */
    private Recorder listStudents(int ttlSec) {
        MSService service = new MSService(ttlSec);
        service.addParam("id", "1");
        Recorder recorder = new Recorder();
        MSServiceManager.getInstance().runListStudentsService(service, recorder);
        return recorder;
    }

    private Recorder getParent(String id) {
        MSService service = new MSService();
        service.addParam("id", id);
        Recorder recorder = new Recorder();
        MSServiceManager.getInstance().runGetParentService(service, recorder);
        return recorder.await();
    }

    @Test
    public void freshCacheAnswersWithoutRequestAndExpiredCacheAsksTheServer() {
        // A non-null response marks an answer that came from the network; a cached answer carries
        // none.
        Recorder fromServer = listStudents(60).await();
        assertNotNull("answered by the server", fromServer.response);

        // Not awaited: answered is already true when the run call returns, which shows the cache
        // answered with no idling.
        Recorder fromCache = listStudents(60);
        assertTrue("answered at once, before any idling", fromCache.answered);
        assertNull(fromCache.response);
        assertEquals(fromServer.data.size(), fromCache.data.size());

        // Clearing the cache makes the next 0-second call store its own entry, which the call
        // after it finds expired and sends to the server again.
        MSCacheManager.getInstance().invalidateCache();
        listStudents(0).await();
        Recorder afterExpiry = listStudents(0).await();
        assertNotNull("an expired entry goes back to the server", afterExpiry.response);
    }

    @Test
    public void missingRequiredParameterSendsNothing() {
        Recorder recorder = new Recorder();
        // The service has no id parameter, and after a full second of idling no callback has
        // fired.
        MSServiceManager.getInstance().runListStudentsService(new MSService(), recorder);
        AppHarness.idleFor(1000);
        assertFalse(recorder.answered);
    }

    @Test
    public void readComesBackDecodedIntoTheModel() {
        Recorder students = listStudents(0).await();
        // The cast holds because list-students rows are decoded into MSStudent.
        MSStudent student = (MSStudent) students.data.get(0);
        assertNotNull(student.getId_student());
        assertNotNull(student.getFirst_name());

        MSParent parent = (MSParent) getParent("1").data.get(0);
        assertEquals("Nadia", parent.getFirst_name());
    }

    @Test
    public void writeIsSeenByALaterRead() {
        MSParent parent = (MSParent) getParent("1").data.get(0);
        // Only the local model object changes here; the update call sends it, and the getParent
        // call at the end reads it back from the server.
        parent.setLast_name("Idrissi");
        MSService update = new MSService();
        update.addParam("id", "1");
        Recorder updated = new Recorder();
        MSServiceManager.getInstance().runUpdateParentService(update, updated, parent);
        assertNull(updated.await().error);
        // ShadowLog collects android.util.Log output, and an empty list means nothing was logged
        // under the retrofit tag during the update.
        assertTrue("no request or answer goes to the device log", ShadowLog.getLogsForTag("retrofit").isEmpty());

        assertEquals("Idrissi", ((MSParent) getParent("1").data.get(0)).getLast_name());
    }

    @Test
    public void unknownIdReachesOnServiceFailed() {
        // An id with no parent row ends in onServiceFailed, which sets error and leaves data null.
        Recorder recorder = getParent("999");
        assertNotNull(recorder.error);
        assertNull(recorder.data);
    }
}

/*
 * Pairs a list of model objects with the moment it stops being valid, fixed once at construction
 * as the current time plus ttlSec seconds; for example, ttlSec 60 expires one minute after
 * creation.
 */
package pellezo.schoolms.services;

import pellezo.schoolms.model.MSObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MSCachedObject {
    List<MSObject> data;
    Date expirationDate;
    final long ONE_MINUTE_IN_MILLIS=0L;

    public MSCachedObject(List<MSObject> data, int ttlSec) {
        this.data = data;
        Calendar date = Calendar.getInstance();
        // A negative ttlSec gives an expiry already in the past, so the entry is stale from the
        // start.
        date.add(Calendar.SECOND,ttlSec);
        this.expirationDate = date.getTime();
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public List<MSObject> getData() {
        return data;
    }
}

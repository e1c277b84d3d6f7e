package org.fenvotra.history.services;
// COMPILE STUB - to be replaced
import android.app.IntentService;
import android.content.Intent;
public class GetUpdateDBService extends IntentService {
    public GetUpdateDBService() { super("GetUpdateDBService"); }
    @Override protected void onHandleIntent(Intent intent) {}
}

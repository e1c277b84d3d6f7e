package org.fenvotra.history.utils.notification;
// COMPILE STUB - to be replaced
import java.util.ArrayList;
public class NotificationData {
    public NotificationData(Class<?> activityClass, int id, String message, String title, ArrayList<String> lines, int numberOfEvents) {}
    public ArrayList<String> getContentLines() { return null; }
    public int getNumberOfEvents() { return 0; }
}

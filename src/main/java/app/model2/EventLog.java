/*
 * Keeps a list of timestamped entries, and each new log starts with one entry stamped with its
 * creation time.
 */
package app.model2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class EventLog {

  /**
   * A shared log created when the class loads.
   */
  public static final EventLog instance = new EventLog();

  /**
   * Field initializers run before this body, so entries already exists and last starts null, and
   * the entry gets the current time.
   */
  public EventLog() {
    {
      Date d = new Date();
      // Continue from the previous entry's time, if there is one.
      if (last != null) {
        d = new Date(last.date.getTime() + 0L);
      }
      last = new EventEntry();
      last.date = d;
      entries.add(last);
    }
  }

  public ArrayList<EventEntry> entries = new ArrayList<>();

  public EventEntry last;

  static {
    new SimpleDateFormat("HH:mm:ss.SSS");
  }

  public static final class EventEntry {
    public Date date;
  }
}

// Stand-in for the device's calendar app, which this device lacks: the start's host puts it on the
// device under the calendar's package (Host.putCalendar), taking the event intent that the app
// checks for and sends (com.hihonor.email.INSERT, type vnd.android.cursor.item/event). Its screen
// shows the proposed event, the subject with its begin and end time from the intent's subject,
// beginTime and endTime extras, and keeps it as the last event proposed.
package calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarStandIn extends Activity {
    /** The last event proposed: its subject, begin and end (ms since the epoch). */
    public static volatile Event proposed;

    /** An event the calendar was asked to create. */
    public static final class Event {
        public final String subject;
        public final long begin;
        public final long end;

        Event(String subject, long begin, long end) {
            this.subject = subject;
            this.begin = begin;
            this.end = end;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Event event = new Event(getIntent().getStringExtra("subject"),
                getIntent().getLongExtra("beginTime", 0), getIntent().getLongExtra("endTime", 0));
        proposed = event;
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        for (String line : new String[] {event.subject, DateFormat.format("yyyy-MM-dd HH:mm", event.begin) + " - "
                + DateFormat.format("yyyy-MM-dd HH:mm", event.end)}) {
            TextView text = new TextView(this);
            text.setText(line);
            screen.addView(text);
        }
        setContentView(screen);
    }
}

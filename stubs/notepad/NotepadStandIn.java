// Stand-in for the device's notepad app, which this device lacks: the start's host puts it on the
// device under the notepad's package, with the notepad's providers (Host.putNotepad). Text shared
// with it (ACTION_SEND, text/plain) becomes a new note in its notes (note_items), titled with the
// text's first line, as the notes the app itself saves there.
package notepad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class NotepadStandIn extends Activity {
    /** The notepad's notes. */
    public static final Uri NOTES = Uri.parse("content://com.hihonor.provider.NotePad.backup/note_items");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && text != null) {
            ContentValues note = new ContentValues();
            note.put("title", text.split("\\R", 2)[0]);
            note.put("content", "Text|" + text);
            getContentResolver().insert(NOTES, note);
        }
        finish();
    }
}

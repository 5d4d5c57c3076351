package app.ui;

import android.content.Intent;

import com.fenletia.officealive.my.MyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Hands one log file to the user's mail app: its name as the subject, its text as the body. */
public final class LogMailSender {
    public final File file;

    public LogMailSender(File file) {
        this.file = file;
    }

    /** priority: the mail's X-Priority (3 is normal). Throws when the file can't be read. */
    public void send(int priority) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        mail.putExtra(Intent.EXTRA_TEXT, text);
        mail.putExtra("X-Priority", String.valueOf(priority));
        Intent chooser = Intent.createChooser(mail, file.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.appContext.startActivity(chooser);
    }
}

package org.fenvotra.history.dto;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds raw JSON member text, one entry per day, and joins the entries into one object.
 */
public class AnswerConcat {
    private List<String> days = new LinkedList<String>();

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    /**
     * Entries are joined by commas inside {"Days":{...}}, so each must already be a "key":value
     * member. Two entries a and b give {"Days":{a,b}}, and an empty list gives {"Days":{}}. The
     * result is also written to a file named after index.
     */
    public String toJson(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"Days\":{");
        for (int i = 0; i < days.size(); ++i) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(days.get(i));
        }
        builder.append("}}");
        saveToFile(index, builder);
        return builder.toString();
    }

    /**
     * Writes to fenvotra/<index>_json.txt under external storage; index 3 gives 3_json.txt. IO
     * errors are swallowed, so toJson still returns the string when the write fails.
     */
    private void saveToFile(int index, StringBuilder builder) {
        FileOutputStream fos = null;
        try {
            File pathFile = new File(Environment.getExternalStorageDirectory() + "/fenvotra");
            if (!pathFile.exists()) {
                if (pathFile.exists()) {
                    if (pathFile.isFile()) {
                        throw new IOException("File " + pathFile + " exists and is " +
                                "not a directory. Unable to create directory.");
                    }
                } else if (!pathFile.mkdirs()) {
                    throw new IOException("Unable to create directory " + pathFile);
                }
            }
            // Replaces any earlier file with the same index. getBytes uses the platform default
            // charset.
            File file = new File(String.format("%s%s%d_json.txt", pathFile, File.separator, index));
            fos = new FileOutputStream(file);
            String s = builder.toString();
            fos.write(s.getBytes());
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

/*
 * Represents one backup item, which can be served as plain text, compressed text, or compressed
 * then encrypted text. The text is either given at construction or read on demand from a file or
 * raw resource through the shared backup store. loadContent caches what it reads in the content
 * field, and every stream and zip method goes through it. The zip variants first parse that text
 * as a JSON object, so they throw JSONException for anything else. FileType supplies the suffix
 * that getFullName adds for the JSON and archive kinds.
 */
package app.backup3;

import android.text.TextUtils;

import app.backup2.BackupService;
import app.backup2.BackupStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupFile {

    protected String name;

    protected String content;

    protected int rawResId;

    protected File file;

    protected FileType type;

    public BackupFile(String name, String content, FileType type) {
        this.name = name;
        this.content = content;
        this.type = type;
    }

    /**
     * The name comes from the file and content stays null, so the first loadContent call reads the
     * file.
     */
    public BackupFile(File file, FileType type) {
        this.file = file;
        this.name = file.getName();
        this.type = type;
    }

    private BackupStore getStorage() {
        return BackupService.getInstance().getStorage();
    }

    public File getFile() {
        return file;
    }

    public InputStream openFileStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public String getName() {
        return name;
    }

    /**
     * Only JSON, ZIP and AES_ZIP get a suffix: name "notes" with ZIP gives "notes.bzip", while
     * FILE keeps "notes" unchanged.
     */
    public String getFullName() {
        String name = getName();
        FileType type = getType();
        if (type == FileType.JSON || type == FileType.ZIP || type == FileType.AES_ZIP) {
            name += type.getExtension();
        }
        return name;
    }


    public String getContent() {
        return content;
    }

    /**
     * Needs loadContent to yield non-null text, since getBytes is called on its result; the bytes
     * are UTF-8.
     */
    public InputStream openContentStream() throws IOException {
        String content = loadContent();
        return new ByteArrayInputStream(content.getBytes("UTF-8"));
    }

    /**
     * A read happens only while content is null or empty, and the file takes precedence over
     * rawResId. With neither source set, the current content is returned as is, possibly null or
     * empty.
     */
    public String loadContent() throws IOException {
        if (TextUtils.isEmpty(content)) {
            if (file != null) {
                content = getStorage().readFromFile(file);
            } else if (rawResId != 0) {
                content = getStorage().readRawResource(rawResId);
            }
        }

        return content;
    }

    /**
     * The text is parsed and re-serialized by JSONObject before compressing, so the compressed
     * form is the normalized JSON rather than the original characters.
     */
    public String getZipContent() throws IOException, JSONException {
        String content = loadContent();
        JSONObject jsonObject = new JSONObject(content);
        return getStorage().compress(jsonObject.toString());
    }

    public String getAesZipContent() throws IOException, JSONException {
        String content = loadContent();
        JSONObject jsonObject = new JSONObject(content);
        // Same first step as getZipContent; encrypt then runs on that output, not on the
        // raw text.
        content = getStorage().compress(jsonObject.toString());
        content = getStorage().encrypt(content);
        return content;
    }

    public InputStream openAesZipStream() throws IOException, JSONException {
        String content = getAesZipContent();
        return new ByteArrayInputStream(content.getBytes("UTF-8"));
    }

    public InputStream openZipStream() throws IOException, JSONException {
        String content = getZipContent();
        return new ByteArrayInputStream(content.getBytes("UTF-8"));
    }


    public FileType getType() {
        return type;
    }

    /**
     * code is fixed per constant; constants built with only a code get an empty extension, so
     * their getExtension is "".
     */
    public enum FileType {
        ERROR(-1),
        FILE(1),
        JSON(2, ".bjson"),
        ZIP(3, ".bzip"),
        AES_ZIP(4, ".bazip");

        FileType(int code) {
            this.code = code;
            this.extension = "";
        }

        FileType(int code, String extension) {
            this.code = code;
            this.extension = extension;
        }


        public String getExtension() {
            return extension;
        }

        private final int code;

        private final String extension;
    }
}

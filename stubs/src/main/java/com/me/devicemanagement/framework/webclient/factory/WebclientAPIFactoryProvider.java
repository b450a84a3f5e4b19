/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider:
   services of the web tier; getFormFileAPI gives the files uploaded in multipart requests. */
package com.me.devicemanagement.framework.webclient.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class WebclientAPIFactoryProvider {

    private static final FormFileAPI FORM_FILES = new FormFileAPI();

    public static FormFileAPI getFormFileAPI() {
        return FORM_FILES;
    }

    /** Uploaded files of a request. */
    public static class FormFileAPI {
        /** The file uploaded in the form field, copied to a temporary file; null when the request holds no such field. */
        public File getUploadedFile(HttpServletRequest request, String fieldName) {
            try {
                return copyUpload(request, fieldName);
            } catch (IOException | ServletException e) {
                throw new IllegalStateException("Reading the upload " + fieldName + " failed", e);
            }
        }

        private File copyUpload(HttpServletRequest request, String fieldName) throws IOException, ServletException {
            Part part;
            try {
                part = request.getPart(fieldName);
            } catch (IOException | ServletException e) {
                return null; // a request whose body holds no multipart parts carries no upload
            }
            if (part == null || part.getSize() == 0) {
                return null;
            }
            String name = new File(part.getSubmittedFileName() == null ? fieldName : part.getSubmittedFileName()).getName();
            File out = File.createTempFile("upload-", "-" + name);
            try (InputStream in = part.getInputStream()) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return out;
        }
    }
}

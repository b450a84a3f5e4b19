package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.generator;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Files of recording: picking the frames of a time window, the frame list FFmpeg reads and the
 * places of a recording.
 *
 * Frame files are named by their capture time: the name starts with the epoch seconds (or
 * milliseconds) of the frame, e.g. "1700000000.jpg" or "1700000000123_2.jpg". A frame whose name
 * carries no time is kept whatever the window.
 *
 * Recordings go to sessionmonitor/recordings/&lt;machine&gt;/&lt;day start&gt;/&lt;user&gt;/&lt;session&gt;/
 * as &lt;start&gt;_&lt;end&gt;.mp4 with the frame list beside it as &lt;start&gt;_&lt;end&gt;.txt.
 */
public final class SMVideoMakerFileUtil {

    static final String RECORDINGS_ROOT = "sessionmonitor/recordings";

    private SMVideoMakerFileUtil() {
    }

    /** Adds (as absolute paths, in capture order) the frames of the folders taken within [start, end] seconds. */
    public static void getListOfFile(List<String> folders, List<String> files, Long startTime, Long endTime) {
        for (String folder : folders) {
            for (File frame : frames(new File(folder))) {
                Long time = frameTimeSeconds(frame.getName());
                if (time == null || ((startTime == null || time >= startTime) && (endTime == null || time <= endTime))) {
                    files.add(frame.getAbsolutePath());
                }
            }
        }
    }

    /** Adds every frame of the directory (absolute paths, capture order). */
    public static void getListOfFilesFromDirectory(String directory, List<String> files) {
        for (File frame : frames(new File(directory))) {
            files.add(frame.getAbsolutePath());
        }
    }

    /** DIRECTORY, SOURCE_FILE_PATH (frame list) and DEST_FILE_PATH (video) of a recording. */
    public static JSONObject getRecorderPathDetails(String machineName, Long dayStartTime, String userName, Long sessionId, Long startTime, Long endTime) {
        String directory = RECORDINGS_ROOT + "/" + safe(machineName) + "/" + dayStartTime + "/" + safe(userName) + "/" + sessionId;
        String base = directory + "/" + startTime + "_" + endTime;
        JSONObject details = new JSONObject();
        details.put("DIRECTORY", directory);
        details.put("SOURCE_FILE_PATH", base + ".txt");
        details.put("DEST_FILE_PATH", base + ".mp4");
        return details;
    }

    /**
     * Writes the FFmpeg concat list of the frames: each frame shown for the configured frame time
     * (SMSettingConstants.frameTime seconds); the last frame is repeated as concat requires.
     */
    public static void writeListOfFramesIntoFile(String sourceFilePath, String directory, List<String> files) throws IOException {
        new File(directory).mkdirs();
        int seconds = Math.max(1, SMSettingConstants.frameTime);
        try (Writer writer = Files.newBufferedWriter(new File(sourceFilePath).toPath(), StandardCharsets.UTF_8)) {
            for (String file : files) {
                writer.write("file '" + file.replace("\\", "/").replace("'", "'\\''") + "'\n");
                writer.write("duration " + seconds + "\n");
            }
            if (!files.isEmpty()) {
                writer.write("file '" + files.get(files.size() - 1).replace("\\", "/").replace("'", "'\\''") + "'\n");
            }
        }
    }

    static List<File> frames(File directory) {
        File[] list = directory.listFiles(File::isFile);
        if (list == null) {
            return new ArrayList<>();
        }
        List<File> frames = new ArrayList<>();
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp")) {
                frames.add(file);
            }
        }
        frames.sort(Comparator.comparing((File f) -> {
            Long time = frameTimeSeconds(f.getName());
            return time == null ? Long.MAX_VALUE : time;
        }).thenComparing(File::getName));
        return frames;
    }

    /** Capture time in seconds from the leading digits of the name, or null. */
    static Long frameTimeSeconds(String name) {
        int end = 0;
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        if (end == 0 || end > 18) {
            return null;
        }
        long value = Long.parseLong(name.substring(0, end));
        return value > 100_000_000_000L ? value / 1000 : value;
    }

    private static String safe(String part) {
        return part == null ? "-" : part.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

}

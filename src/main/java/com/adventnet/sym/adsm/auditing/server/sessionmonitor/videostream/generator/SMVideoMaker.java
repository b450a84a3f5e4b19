package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.generator;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Builds one recording with FFmpeg from a frame list file written by
 * SMVideoMakerFileUtil.writeListOfFramesIntoFile (FFmpeg "concat" format, one entry and duration
 * per frame). The video is H.264 in an MP4 container, playable in browsers.
 */
public class SMVideoMaker {

    private static final Logger LOGGER = Logger.getLogger("sMonitorLogger");

    /** The FFmpeg shipped in the product's bin folder when present, otherwise the one on PATH. */
    public static final String FFMPEG_NAME = findFfmpeg();

    private final String sourceFilePath;
    private final String destFilePath;

    public SMVideoMaker(String sourceFilePath, String destFilePath) {
        this.sourceFilePath = sourceFilePath;
        this.destFilePath = destFilePath;
    }

    private static String findFfmpeg() {
        for (String candidate : new String[] {"bin" + File.separator + "ffmpeg.exe", "bin" + File.separator + "ffmpeg"}) {
            if (new File(candidate).isFile()) {
                return new File(candidate).getAbsolutePath();
            }
        }
        return "ffmpeg";
    }

    List<String> command() {
        return Arrays.asList(FFMPEG_NAME, "-y", "-loglevel", "error", "-f", "concat", "-safe", "0",
                "-i", sourceFilePath, "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", destFilePath);
    }

    /** Runs FFmpeg and returns its exit value (0 on success, -1 when it could not be run). */
    public int makeVideo() {
        try {
            File dest = new File(destFilePath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            Process process = new ProcessBuilder(command()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(sourceFilePath + ".log"))).start();
            int exit = process.waitFor();
            LOGGER.info("SRMake : ffmpeg exit " + exit + " for " + destFilePath);
            return exit;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception ex) {
            LOGGER.warning("SRMake : ffmpeg could not run: " + ex);
            return -1;
        }
    }
}

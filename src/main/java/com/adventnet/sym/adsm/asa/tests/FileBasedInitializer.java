/*
 * Loads an account's test resources from JSON files on disk rather than from a live source.
 * startDiscovery resolves the folder server.home/test data folder/account name/resources and reads
 * each regular file in it as a JSON array of objects. It tags every object with the account's id
 * under accountUID and adds it to the shared queue from DataQueue.getAsaQueue(). The other
 * lifecycle methods do nothing. An I/O or parse failure in one file propagates out of
 * startDiscovery, so later files are skipped, while objects already queued stay queued.
 */
package com.adventnet.sym.adsm.asa.tests;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.AsaInitializer;
import com.adventnet.sym.adsm.asa.core.DataQueue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * It is used for processing the data in the {@code resources} folder of each account under the configured test data folder.
 * The data in the {@code /resources} folders should be of format {@code [{}]}.
 */
@Slf4j
public class FileBasedInitializer implements AsaInitializer {
    /**
     * Built once per instance from the server.home system property and the configured test data
     * folder, so later changes to either do not affect an existing initializer.
     */
    private final Path basePath = Paths.get(System.getProperty("server.home"), AsaConfigurations.getTestDataFolder());

    @Override
    public void init() {

    }

    @Override
    public void startDiscovery(AsaAccount account) {
        processDir(account.getAccountId(), Paths.get(basePath.toString(), account.getAccountName(), "resources"));
        log.info("Finished reading all test data for account: {}", account.getAccountName());
    }

    @Override
    public void fetchAuditLogs(AsaAccount account) {

    }

    @Override
    public void dispose() {

    }

    private void processDir(long accountId, final Path dir) {
        if (!Files.exists(dir)) {
            log.warn("Test data folder {} is missing.", dir);
        }
        log.info("Process test data from folder: {}", dir);
        // Try-with-resources closes the directory stream. The listing is one level deep, so files
        // inside subfolders are never read.
        try (Stream<Path> list = Files.list(dir)) {
            list.forEach(f -> {
                if (Files.isRegularFile(f)) {
                    log.info("processing file: {}", f.getFileName());
                    readFile(accountId, f);
                }
            });
        } catch (IOException e) {
            log.error("Error while listing directory {}.", dir, e);
            // The unchecked wrapper escapes startDiscovery, and its completion message is not
            // logged.
            throw new RuntimeException(e);
        }
    }

    private void readFile(long accountId, final Path path) {
        try (InputStream inputStream = Files.newInputStream(path.toFile().toPath())) {
            // The whole file must parse as one JSON array. A JSONException from malformed content
            // or a non-object element is unchecked and is not caught by the IOException handler.
            JSONArray resources = new JSONArray(new JSONTokener(inputStream));
            for (int i = 0; i < resources.length(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                // put replaces any accountUID already present in the file, so each queued object
                // carries the id of the account being discovered.
                resource.put("accountUID", accountId);
                DataQueue.getAsaQueue().add(resource);
            }
        } catch (IOException e) {
            log.error("Error while reading file {}.", path, e);
            throw new RuntimeException(e);
        }
    }
}

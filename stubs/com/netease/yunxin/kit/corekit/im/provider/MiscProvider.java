/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.provider;

import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.relay.Transfers;
import com.netease.yunxin.kit.corekit.model.ErrorMsg;
import com.netease.yunxin.kit.corekit.model.ResultInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Other requests of the IM client. */
public final class MiscProvider {
    private MiscProvider() {
    }

    /** Zips the client's log directory, uploads it to the relay and gives its URL. Blocks. */
    public static ResultInfo<String> uploadLogs() {
        File zip = null;
        try {
            zip = File.createTempFile("im-logs-", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                File[] logs = RelayClient.storageDir("log").listFiles();
                if (logs != null) {
                    for (File log : logs) {
                        if (log.isFile()) {
                            out.putNextEntry(new ZipEntry(log.getName()));
                            Files.copy(log.toPath(), out);
                            out.closeEntry();
                        }
                    }
                }
            }
            com.google.gson.JsonObject answer = Transfers.upload(zip, "application/zip", null, (done, total) -> { });
            int code = RelayClient.code(answer);
            return code == RelayClient.OK ? new ResultInfo<>(answer.get("url").getAsString(), true, null)
                    : new ResultInfo<>(null, false, new ErrorMsg(code, RelayClient.message(answer)));
        } catch (IOException | RuntimeException e) {
            return new ResultInfo<>(null, false, new ErrorMsg(RelayClient.UNREACHABLE, "log upload failed: " + e.getMessage()));
        } finally {
            if (zip != null) {
                zip.delete();
            }
        }
    }
}

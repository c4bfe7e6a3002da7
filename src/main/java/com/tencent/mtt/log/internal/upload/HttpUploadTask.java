/*
 * Sends one HTTP POST. Every header-map entry becomes a request property, and when a file is given
 * and exists, its bytes form the raw body. The response body is read as text, and state is set
 * from the status through statusToResult. run then hands that state and a rspCode=…&rspMsg=…
 * string, the form ResponseParser reads, to the callback. A failure gives state 3, with the
 * exception message in place of the body.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.task.TaskCallback;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import shared.foundation.common.base.util.Checks;

class HttpUploadTask extends TaskBase {
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;
    private final TaskCallback callback;
    private final File file;
    private final Map headerInfoMap;
    private final String url;

    HttpUploadTask(String url, File file, Map headerInfoMap, TaskCallback callback) {
        this.url = url;
        this.file = file;
        Checks.notNull(headerInfoMap);
        this.headerInfoMap = headerInfoMap;
        this.callback = callback;
    }

    /**
     * 200 gives 2; status 253 with a body starting "error: drop data for" gives 6; anything else
     * gives 3, so 253 with body "busy" gives 3.
     */
    private static byte statusToResult(int statusCode, String status) {
        if (statusCode == 200) {
            return 2;
        }
        if (statusCode != 253 || !status.startsWith("error: drop data for")) {
            return 3;
        }
        return 6;
    }

    private String doUpload() {
        LogFacade.debug("LOGSDK_HttpUploadTask", "doUpload, url:" + this.url + ", mFile: " + this.file);
        // state starts at 1 for this attempt, and each path below replaces it.
        this.state = 1;
        DataOutputStream output = null;
        BufferedInputStream input = null;
        InputStream responseMsgIn = null;
        this.connection = null;
        String response = null;
        String responseMsg = "";
        int responseCode = 0;
        try {
            // openConnection does not connect yet. Headers must be applied before getOutputStream
            // or getResponseCode, because request properties cannot be set once connected.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            this.connection = httpURLConnection;
            applyHeaders(httpURLConnection);
            this.connection.setRequestMethod("POST");
            // With no file, as for MessageReportTask reports, nothing is written and the POST
            // carries only headers.
            if (this.file != null && this.file.exists()) {
                output = new DataOutputStream(this.connection.getOutputStream());
                input = new BufferedInputStream(new FileInputStream(this.file));
                // The file is copied in chunks of up to 8192 bytes; a 20000-byte file takes at
                // least three writes, such as 8192, 8192 and 3616.
                byte[] buffer = new byte[8192];
                while (true) {
                    int len = input.read(buffer, 0, 8192);
                    if (len == -1) {
                        break;
                    }
                    output.write(buffer, 0, len);
                }
            }
            // getResponseCode sends the request and waits for the status. A failure here or
            // earlier, including the 5000 ms timeouts, goes to the outer catch, which reports code
            // 0.
            responseCode = this.connection.getResponseCode();
            try {
                // getInputStream throws for status 400 and above, so those responses reach the
                // inner catch. That catch keeps the real responseCode but sets state 3.
                responseMsgIn = this.connection.getInputStream();
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int ch = responseMsgIn.read();
                    if (ch == -1) {
                        break;
                    }
                    sb.append((char) ch);
                }
                responseMsg = sb.toString();
                this.state = statusToResult(responseCode, responseMsg);
                // For example, rspCode=200&rspMsg=ok.
                response = "rspCode=" + responseCode + "&rspMsg=" + responseMsg;
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (responseMsgIn != null) {
                    try {
                        responseMsgIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            } catch (Throwable t) {
                LogFacade.errorWithThrowable("LOGSDK_HttpUploadTask", "doUpload", t);
                this.state = 3;
                response = "rspCode=" + responseCode + "&rspMsg=" + t.getMessage();
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (responseMsgIn != null) {
                    try {
                        responseMsgIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        } catch (Throwable t) {
            responseCode = 0;
            LogFacade.errorWithThrowable("LOGSDK_HttpUploadTask", "doUpload", t);
            this.state = 3;
            response = "rspCode=" + responseCode + "&rspMsg=" + t.getMessage();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (responseMsgIn != null) {
                try {
                    responseMsgIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        if (this.cancelled) {
            this.state = 5;
        }
        LogFacade.info("LOGSDK_HttpUploadTask", "doUpload, result: " + response + ", mFile: " + this.file);
        return response;
    }

    /**
     * Sets 5-second timeouts and enables output for the POST body, then copies every map entry. A
     * map key equal to a fixed name such as Charset replaces that value, and keys and values must
     * be Strings.
     */
    private void applyHeaders(HttpURLConnection conn) {
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data");
        Map map = this.headerInfoMap;
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /**
     * Unlike AbstractTask, this notifies the callback on every outcome, success included, with the
     * final state.
     */
    @Override
    public void run() {
        String response = doUpload();
        TaskBase.notifyCallback(this.callback, this, this.state, response);
    }
}

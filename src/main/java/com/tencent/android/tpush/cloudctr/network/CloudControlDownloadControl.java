/*
 * Downloads one DownloadItem to disk over HTTP, resuming interrupted transfers and checking the
 * result by byte length and MD5 before it is moved to its final name. All work happens inside the
 * constructor, which loops calling download(). Each call makes one attempt and returns a status
 * code, and the loop turns that code into a retry, a sleep-then-retry, or a final DownloadCallback
 * result. The Bundle passed in carries state between attempts: it holds the expected total length
 * under the URL key, and its presence switches download() from a fresh GET to a ranged resume of
 * the temporary file. The item's _downloadRetryTimes counter, set from the file size by
 * calcRetryTimes, and an MD5 failure counter bound the loop, while the static networkAvailable
 * flag and the stopRequested field end it early.
 */
package com.tencent.android.tpush.cloudctr.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.android.tpush.cloudctr.util.Md5Utils;
import com.tencent.android.tpush.logging.PushLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class CloudControlDownloadControl {

  private static final String TAG = "CloudCtrDownload";

  /**
   * 重试下载内容时最多检查md5次数
   */
  private static final int CHECK_MD5_MAX = 3;

  /**
   * Maps a download URL to the total file length taken from Content-Length on the first full GET.
   * download() stores it before reading the body and removes it on success or when the server's
   * length changes, so a failed attempt leaves it behind and the next attempt resumes.
   */
  private Bundle downloadRecords;

  /**
   * 停止当前下载任务，若在运行
   */
  public boolean stopRequested = false;

  /**
   * Shared by every instance. It is checked once at the top of each loop pass, before any attempt,
   * and a false value ends the loop with onResult(1).
   */
  public static boolean networkAvailable = true;

  public static interface DownloadCallback {

    /**
     * 1:网络不可用或下载已停止;2:下载失败;3:服务器文件不存在。
     */
    public void onResult(int result);

    /**
     * 文件准备好的回调，各种情况
     */
    public void onFileReady(String filepath, boolean isValid);

  }

  /**
   * 构造方法，直接下载文件。
   */
  CloudControlDownloadControl(Context context, DownloadItem downInfo, Bundle downloadRecords, CloudControlDownloadControl.DownloadCallback callback, int delayTime) {
    PushLog.verbose(TAG, "Create downloadControl");
    // 此参数代表是否要求停止下载
    stopRequested = false;
    // 此参数为是否要重新再次下载的记录
    this.downloadRecords = downloadRecords;

    // Counts attempts that ended with code 2 (length or MD5 mismatch). Once it reaches three, the
    // next pass stops, so at most three mismatched files are discarded.
    int checkMD5Count = 0;
    int result = -1;
    // Each pass makes at most one call to download(). The loop exits only through break or return,
    // once a final outcome or a stop condition is reached.
    while (true) {
      if (!networkAvailable) {
        PushLog.debug(TAG, "network is not available, dont download");
        stopRequested = true;
        callback.onResult(1);
        break;

      } else if (stopRequested) {
        PushLog.debug(TAG, "Download is already stopped. Dont start again.");
        callback.onResult(1);
        break;
      }

      // Below -1 means an item that came with the -1 marker failed before download() reset its
      // count, so it is out of tries as well.
      if (downInfo._downloadRetryTimes == 0 || downInfo._downloadRetryTimes < -1) {// 下载尝试多次没有下载完成则停止下载
        PushLog.info(TAG, "try to connect too much. stop download now.");
        // With no callback the constructor returns silently, leaving stopRequested and the item's
        // entry in downloadingItems as they were.
        if (callback == null) {
          return;
        }
        stopRequested = true;
        // Terminal failures drop the item from the service's list of items in progress before
        // reporting code 2.
        CloudControlDownloadService.downloadingItems.remove(downInfo);
        callback.onResult(2);
        break;
      } else {
        if (checkMD5Count >= CHECK_MD5_MAX) {
          PushLog.info(TAG, "check md5 error too much. stop download now.");
          if (callback == null) {
            return;
          }
          stopRequested = true;
          CloudControlDownloadService.downloadingItems.remove(downInfo);
          callback.onResult(2);
          break;
        }

        // Status codes from download(): -1 means an I/O error or timeout. 0 means a retry is
        // needed (no response or stream, or the server's length changed). 1 means the file was
        // verified and renamed. 2 means a length or MD5 mismatch, with the temp file deleted. -3
        // means HTTP 404, and -2 is any other failure.
        result = download(context, callback, downInfo);
        // Every attempt costs one try whatever its result, and download() may first replace the
        // count. Example: a fresh GET of a 25600-byte file sets it to 22 there, so it reads 21
        // after this line.
        downInfo._downloadRetryTimes--;
        if (result == -1) {
          PushLog.debug(TAG, "Connect time out, try rest - " + downInfo._downloadRetryTimes);
          // Only I/O failures and retry-needed results wait delayTime milliseconds; a delay of 0
          // retries at once. An interrupt just cuts the wait short.
          try {
            if (delayTime != 0)
              Thread.sleep(delayTime); // 发生network error时，暂停等待一段时间再重新连接
          } catch (InterruptedException e) {
          }
          continue;
        } else if (result == 0) {// 下载了一半，需要再次下载
          PushLog.debug(TAG, "Download again, try rest - " + downInfo._downloadRetryTimes);
          try {
            if (delayTime != 0)
              Thread.sleep(delayTime);
          } catch (InterruptedException e) {
          }
          continue;
        } else if (result == 1) {
          // A verified file has already been handed to onFileReady inside download(), so success
          // reports no onResult.
          PushLog.debug(TAG, "Download succeed.");
          stopRequested = true;
          break;
        } else if (result == 2) {
          PushLog.debug(TAG, "md5 check error, try again - " + downInfo._downloadRetryTimes);
          // Mismatch retries skip the delay. download() has already deleted the bad temp file, so
          // the next attempt starts from an empty file.
          checkMD5Count++;
          continue;
        } else if (result == -3) {
          // -3 comes only from an HTTP 404 and is reported as code 3, which isTerminalCode treats
          // as final.
          stopRequested = true;
          CloudControlDownloadService.downloadingItems.remove(downInfo);
          callback.onResult(3);
          break;
        } else {
          PushLog.debug(TAG, "Other exception!!");
          // Code -2 and any other unexpected value end the loop at once with code 2, even if
          // retries remain.
          stopRequested = true;
          CloudControlDownloadService.downloadingItems.remove(downInfo);
          callback.onResult(2);
          break;
        }
      }
    }

  }

  /**
   * Turns a byte length into an attempt budget. It counts 10240-byte units at ten tries per unit,
   * clamps the total to 10..50, then adds a tenth and truncates. Examples: 5000 bytes is 0 units,
   * so 10 and then 11. 25600 bytes is 2 units, so 20 and then 22. 100000 bytes is 9 units, clamped
   * to 50, then 55. Lengths of 0 or less also give 11.
   */
  private int calcRetryTimes(long totalLength) {

    // 10k字节为1单位，一个单位尝试10次，最多50次
    long downloadRetryTimes = totalLength / (1024 * 10);
    if (downloadRetryTimes < 1) {
      downloadRetryTimes = 10;
    } else if (downloadRetryTimes > 5) {
      // 超过5个单位的按50次处理
      downloadRetryTimes = 50;
    } else {
      downloadRetryTimes *= 10;
    }
    // 适当加长尝试的次数
    return (int) (downloadRetryTimes * 1.1);
  }

  /**
   * Makes one attempt and returns a status code for the constructor's loop. With no record for the
   * URL, it either downloads the whole file into the temp name or, if a non-empty temp file
   * already exists, checks that file against the server's Content-Length and the MD5 without
   * reading the body. With a record, it appends a ranged download to the temp file. In each case
   * the file must match both the expected length and the item's MD5 before it replaces fileName
   * and onFileReady is called.
   */
  private int download(Context context, CloudControlDownloadControl.DownloadCallback callback, DownloadItem downInfo) {
    String fullUrl = downInfo.getDownloadUrl();
    String oldMD5 = downInfo.getMd5();
    String saveFilePath = downInfo.getDownloadSavedDir();
    String fileName = downInfo.getFileName();
    // Data goes to this temporary name first. In every branch only a verified file is renamed to
    // fileName.
    String tempFileName = fileName + ".downloading";

    DefaultHttpClient httpClient;
    HttpGet httpGet;
    InputStream inputStream = null;

    long lastFileTotalLength = -1;// 上次下载文件的大小

    long startPosition;// 开始下载的起始文件大小

    BufferedInputStream bis_Stream = null;
    FileOutputStream fileOutput = null;
    BufferedOutputStream boutput = null;

    HttpEntity entity = null;

    // A missing URL, directory or name gives -2, which ends the loop at once without touching any
    // file.
    if (TextUtils.isEmpty(fullUrl) || TextUtils.isEmpty(saveFilePath) || TextUtils.isEmpty(fileName)) {
      PushLog.warn(TAG, "Param error !! url:" + fullUrl + " savefilePath:" + saveFilePath + " fileName:" + fileName);
      return -2;
    }
    PushLog.debug(TAG, "action:download - url:" + fullUrl + ", saveFilePath:" + saveFilePath + ", fileName:" + fileName);
    ensureDirectory(saveFilePath); // 确保文件夹路径存在

    // A record of 0 or less counts as no record; getContentLength never supplies such a value
    // because it throws first.
    lastFileTotalLength = downloadRecords.getLong(fullUrl, -1);// 判断是否存在下载记录，如果有则恢复下载，没有则重新开始下载
    PushLog.verbose(TAG, "lastFileTotalLength " + lastFileTotalLength);
    if (lastFileTotalLength <= 0) {// 没有下载记录，重新下载
      long fileTotalLength;

      File file = new File(saveFilePath, tempFileName);
      File targetFile = new File(saveFilePath, fileName);
      // 判断临时文件是否存在。如果存在则判断大小和MD5，如果失败则删除本地文件重新下载，都通过则不需下载直接成功
      if (!file.exists() || file.length() <= 0) {
        PushLog.verbose(TAG, "Download file: " + fileName);
        httpClient = createHttpClient();
        // Passing -1 sends no Range header, so the server is expected to send the whole file with
        // 200. A 206 here falls into the unexpected-status branch.
        httpGet = createHttpGet(fullUrl, -1);

        try {
          int httpStatus = -1;
          HttpResponse response = httpClient.execute(httpGet);
          if (response == null) {
            PushLog.info(TAG, "NULL response");
            return 0;
          }
          httpStatus = response.getStatusLine().getStatusCode();

          if (httpStatus == 200) {
            entity = response.getEntity();

          } else if (httpStatus == 404) {
            PushLog.debug(TAG, "The resource does not exist - " + fullUrl);
            return -3;
          } else {
            PushLog.info(TAG, "network connect status code unexpected - " + httpStatus);
            return -2;
          }

          if (entity.isStreaming()) {// 判断是流模式读取
            // The length is stored before any byte is read. If the stream then fails midway with
            // an IOException (-1), the next attempt finds the record and resumes from the temp
            // file's current size. The retry budget is also replaced here, based on the real size.
            fileTotalLength = getContentLength(response);
            downloadRecords.putLong(fullUrl, fileTotalLength);
            downInfo._downloadRetryTimes = calcRetryTimes(fileTotalLength);
            inputStream = entity.getContent();

          } else {
            PushLog.warn(TAG, "data mode from server is not stream.");
            return -2;
          }

          if (inputStream == null) {
            PushLog.info(TAG, "NULL response stream.");
            return 0;
          }

          bis_Stream = new BufferedInputStream(inputStream);
          // Deleting and recreating the temp file makes writing start at offset 0.
          file.delete();
          file.createNewFile();
          fileOutput = new FileOutputStream(file);
          boutput = new BufferedOutputStream(fileOutput);

          byte[] buffer = new byte[1024];
          int len = -1;
          // Reads up to 1024 bytes at a time and checks stopRequested before each write. The
          // resulting DownLoadException is caught below and returns -2.
          while ((len = bis_Stream.read(buffer)) != -1) {
            if (stopRequested) {// 判断如果停止了下载则退出
              PushLog.info(TAG, "stop download by user, throw Exception.");
              throw new DownLoadException("stop download by user.");
            }
            boutput.write(buffer, 0, len);
          }
          boutput.flush();
          // Both checks are needed: the length catches truncated bodies and the MD5 catches
          // corrupted ones. On a mismatch the record stays, so the next attempt takes the resume
          // branch, finds no temp file and requests from byte 0 with the same expected total.
          if (file.length() == fileTotalLength && Md5Utils.checkMd5(oldMD5, file)) {
            // 删除可能存在的目标文件，将下载的临时文件改成目标文件名
            if (targetFile.exists()) {
              targetFile.delete();
            }
            // 临时文件重命名失败直接失败
            if (!file.renameTo(targetFile)) {
              PushLog.info(TAG, "rename file error");
              return -2;
            }

            // The record is removed only after the rename, so a failed rename leaves both the
            // record and the temp file in place.
            downloadRecords.remove(fullUrl);

            if (callback != null) {
              // 下载完成，新文件存在
              callback.onFileReady(targetFile.getAbsolutePath(), false);
            }
            return 1;
          } else {
            PushLog.info(TAG, "The download file is not valid, download again");
            if (!file.delete()) {
              PushLog.warn(TAG, "delete file fail !!!");
              return -2;
            }
            return 2;
          }
        } catch (ClientProtocolException cpe) {
          PushLog.error(TAG, "", cpe);
          return -2;
        } catch (FileNotFoundException fe) {
          PushLog.error(TAG, "", fe);
          return -2;
        } catch (IOException ioe) {
          // Only IOException, which includes connection and socket timeouts, maps to -1 and a
          // delayed retry. Protocol, file and parsing errors are final.
          PushLog.warn(TAG, "", ioe);
          return -1;
        } catch (DownLoadException de) {
          PushLog.debug(TAG, "Download exception", de);
          return -2;
        } catch (NumberFormatException nfe) {
          PushLog.error(TAG, "NumberFormatException, get content length from http fail.", nfe);
          return -2;
        } catch (IllegalStateException ise) {
          PushLog.error(TAG, "", ise);
          return -2;
        } finally {
          // Runs on every exit from the try, including the early returns, so streams are closed
          // and the entity released even when no body was read.
          closeQuietly(inputStream, bis_Stream, fileOutput, boutput, entity);
        }
      } else {
        // 大小超过0，有可能已经下载完成，判断大小和是否和服务器相同
        if (file.length() > 0) {
          // This request only reads headers. The temp file counts as complete when its size equals
          // Content-Length and its MD5 matches, and the body is never read.
          fileTotalLength = 0;
          httpClient = createHttpClient();
          httpGet = createHttpGet(fullUrl, -1);

          try {
            HttpResponse response = httpClient.execute(httpGet);
            fileTotalLength = getContentLength(response); // 服务器文件大小

            if (file.length() == fileTotalLength && Md5Utils.checkMd5(oldMD5, file)) {
              // 发现和服务器相同，删除可能存在的目标文件，将下载的临时文件改成目标文件，不用再下载了
              PushLog.debug(TAG, "Existed file size is same with target. Use it directly.");
              if (targetFile.exists()) {
                targetFile.delete();
              }
              // 临时文件重命名失败直接失败
              if (!file.renameTo(targetFile)) {
                PushLog.info(TAG, "rename file error");
                return -2;
              }
              // true here marks a file that was reused without downloading, unlike the false
              // passed after an actual download.
              if (callback != null) {
                // 直接使用已存在的文件
                callback.onFileReady(targetFile.getAbsolutePath(), true);
              }
              return 1;
            } else {
              PushLog.debug(TAG, "Exsit file length:" + file.length() + ", fileTotalLength:" + fileTotalLength);
              if (!file.delete()) {
                PushLog.warn(TAG, "delete file fail !!!");
                return -2;
              }
              // 大小或md5不相等，删除本地文件后返回2以便重新下载
              return 2;
            }
          } catch (ClientProtocolException cpe) {
            PushLog.error(TAG, "ClientProtocolException", cpe);
            return -2;
          } catch (IOException ioe) {
            PushLog.warn(TAG, "IOException", ioe);
            return -1;
          } catch (DownLoadException de) {
            PushLog.debug(TAG, "Downloadexception", de);
            return -2;
          }
        } else {
          PushLog.warn(TAG, "unexpected !!");
          return -2;
        }
      }
    } else {// 已经有下载记录，尝试继续下载
      PushLog.debug(TAG, "Had record, keep download.");

      File file = new File(saveFilePath, tempFileName);
      // The resume offset is simply the temp file's size. Bytes already written are not rechecked;
      // only the whole file is verified at the end.
      if (file.exists()) {
        PushLog.verbose(TAG, "File exsit, getting the file length.");
        // 如果存在文件，则得到文件的长度；
        startPosition = file.length();
      } else {
        // 文件被删除了，从0开始下载
        PushLog.verbose(TAG, "File had been delete, start from 0.");
        startPosition = 0;
        try {
          file.createNewFile();
        } catch (IOException e) {
          PushLog.error(TAG, "createNewFile fail.", e);
          return -2;
        }
      }

      PushLog.debug(TAG, "startPostion: " + startPosition);

      // -1 marks an item whose earlier run failed. This path resets it using the recorded length
      // as the size.
      if (downInfo._downloadRetryTimes == -1) {
        // 曾经下载失败，重置重试次数
        PushLog.debug(TAG, "Reset download retry times because it ever failed.");
        downInfo._downloadRetryTimes = calcRetryTimes(lastFileTotalLength);
      }

      httpClient = createHttpClient();
      // startPosition is always 0 or more here, so a Range header is always sent, even bytes=0-
      // after the temp file was lost.
      httpGet = createHttpGet(fullUrl, startPosition);

      try {
        HttpResponse response = httpClient.execute(httpGet);
        if (response != null) {
          int statusCode = response.getStatusLine().getStatusCode();

          // 416 means the offset lies beyond the server's current file. Clearing the record before
          // returning 0 makes the next attempt a fresh full download.
          if (statusCode == 416) {
            PushLog.warn(TAG, "server file length change at the same url, delete all info and download again at 0.");
            // 服务器文件已变化，删除下载记录
            downloadRecords.remove(fullUrl);
            // 删除临时文件
            if (!file.delete()) {
              PushLog.warn(TAG, "delete file fail !!!");
            }

            return 0;
          } else if (statusCode == 200 || statusCode == 206) {
            entity = response.getEntity();

          } else if (statusCode == 404) {
            PushLog.debug(TAG, "The resource does not exist - " + fullUrl);
            return -3;

          } else {
            PushLog.info(TAG, "network connect status code unexpected - " + statusCode);
            return -2;
          }

          if (entity.isStreaming()) {// 判断是流模式读取
            // For a correct partial reply, Content-Length plus the offset equals the recorded
            // total. Example: with 30000 recorded and 10000 bytes on disk, a 206 with
            // Content-Length 20000 passes. A 200 resending all 30000 bytes gives 40000, so the
            // record and the file are dropped and 0 is returned.
            if (getContentLength(response) + startPosition != lastFileTotalLength) {
              // 两次连接服务器上的同一文件，发现文件大小不同，删除并重新下载
              PushLog.warn(TAG, "File length between last and now were different.");
              downloadRecords.remove(fullUrl);
              if (!file.delete()) {
                PushLog.warn(TAG, "delete file fail !!!");
              }

              return 0;
            }
            inputStream = entity.getContent();

          } else {
            inputStream = null;
            PushLog.warn(TAG, "data mode from server is not stream.");
            return -2;
          }

          if (inputStream != null) {
            bis_Stream = new BufferedInputStream(inputStream);

          } else {
            PushLog.info(TAG, "NULL response stream");
            return 0;
          }

          // Append mode keeps the bytes from earlier attempts, so new data starts where the file
          // ends, matching the requested Range offset.
          fileOutput = new FileOutputStream(file, true); // 追加写入
          boutput = new BufferedOutputStream(fileOutput);

          byte[] buffer = new byte[1024];
          int offset = -1;
          while ((offset = bis_Stream.read(buffer)) != -1) {
            if (stopRequested) {
              PushLog.info(TAG, "stop download by user, throw JPushException.");
              throw new DownLoadException("stop download by user.");
            }
            boutput.write(buffer, 0, offset);
          }
          boutput.flush();

          PushLog.debug(TAG, "Download finished");

          // As in the fresh branch, the verified file is renamed to fileName before onFileReady.
          if (file.length() == lastFileTotalLength && Md5Utils.checkMd5(oldMD5, file)) {
            File targetFile = new File(saveFilePath, fileName);
            if (targetFile.exists()) {
              targetFile.delete();
            }
            // 临时文件重命名失败直接失败
            if (!file.renameTo(targetFile)) {
              PushLog.info(TAG, "rename file error");
              return -2;
            }

            // 下载成功完成，删除下载记录
            downloadRecords.remove(fullUrl);
            if (callback != null) {
              // 下载完成，新文件存在
              callback.onFileReady(targetFile.getAbsolutePath(), false);
            }
            return 1;
          } else {
            PushLog.info(TAG, "The download file is not valid, download again");
            // The record is kept here, so after a successful delete the next attempt resumes from
            // byte 0 against the same expected total. A failed delete ends the loop with -2.
            if (!file.delete()) {
              PushLog.warn(TAG, "delete file fail !!!");
              return -2;
            }

            return 2;
          }
        } else {
          PushLog.info(TAG, "NULL response");
          return 0;
        }
      } catch (ClientProtocolException cpe) {
        PushLog.error(TAG, "ClientProtocolException", cpe);
        return -2;
      } catch (FileNotFoundException fe) {
        PushLog.error(TAG, "FileNotFoundException", fe);
        return -2;
      } catch (IOException ioe) {
        PushLog.warn(TAG, "IOException", ioe);
        return -1;
      } catch (DownLoadException de) {
        PushLog.debug(TAG, "Downloadexception", de);
        return -2;
      } catch (NumberFormatException nfe) {
        PushLog.error(TAG, "NumberFormatException, get content length from http fail.", nfe);
        return -2;
      } catch (IllegalStateException ise) {
        PushLog.error(TAG, "ClientProtocolException", ise);
        return -2;
      } finally {
        closeQuietly(inputStream, bis_Stream, fileOutput, boutput, entity);
      }
    }
  }

  /**
   * 从返回对象中得到Content-Length文件长度
   */
  private long getContentLength(HttpResponse response) throws DownLoadException {
    Header header = response.getFirstHeader("Content-Length");
    // A missing header (e.g. chunked transfer) raises DownLoadException, -2. A non-numeric value
    // raises NumberFormatException, which callers catch as -2. A value of 0 or less raises
    // DownLoadException, also -2.
    if (header == null) {
      throw new DownLoadException("no Content-Length in the http response.");
    }
    long len = Long.valueOf(header.getValue());
    if (len <= 0) {
      // 无法从服务器得到文件大小结束下载
      throw new DownLoadException("get the file total length from http is 0.");
    }
    return len;
  }

  public class DownLoadException extends Exception {
    public DownLoadException(String msg) {
      super(msg);
    }
  }

  /**
   * 创建Http连接
   */
  private HttpGet createHttpGet(String fullUrl, long startPosition) {
    HttpGet httpGet = new HttpGet(fullUrl);
    // Each request asks the server to close the connection, and a new client is built for every
    // attempt.
    httpGet.addHeader("Connection", "Close");
    if (startPosition >= 0) {
      // An open-ended range, such as bytes=10000-, asks for everything from that offset to the end
      // of the file.
      httpGet.addHeader("Range", "bytes=" + startPosition + "-");
    }
    return httpGet;
  }

  /**
   * 创建HttpClient连接
   */
  private DefaultHttpClient createHttpClient() {
    // The connect and read timeouts are both 30000 ms. When one expires, the resulting IOException
    // makes download() return -1.
    BasicHttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpConnectionParams.setTcpNoDelay(httpParams, true);
    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
    HttpConnectionParams.setSoTimeout(httpParams, 30000);
    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
    return httpClient;
  }

  /**
   * 关闭Http下载连接
   */
  private void closeQuietly(InputStream in, BufferedInputStream bis_Stream, FileOutputStream fileOutput, BufferedOutputStream boutput, HttpEntity entity) {

    // The buffered stream is closed first so its pending bytes are flushed into fileOutput before
    // that stream closes. Each close has its own try, so one failure does not skip the rest.
    if (boutput != null) {
      try {
        boutput.close();
      } catch (IOException ioe) {
      }
    }

    if (fileOutput != null) {
      try {
        fileOutput.close();
      } catch (IOException e) {
      }
    }

    if (bis_Stream != null) {
      try {
        bis_Stream.close();
      } catch (IOException e) {

      }
    }

    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
    // consumeContent reads out any remaining body so the connection can be released, including in
    // branches that return before reading the stream.
    if (entity != null) {
      try {
        entity.consumeContent();
      } catch (IOException e) {
      }
    }
  }

  private void ensureDirectory(String saveFilePath) {
    File file = new File(saveFilePath);
    // The result of mkdirs is not checked. If the directory still does not exist, creating the
    // temp file later throws and the attempt fails.
    if (!file.isDirectory()) {
      file.mkdirs();
    }
  }

  /**
   * True for the onResult codes 2 (download failed) and 3 (no file on the server), false for 1 and
   * any other value.
   */
  public static boolean isTerminalCode(int code) {
    return 2 == code || 3 == code;
  }
}

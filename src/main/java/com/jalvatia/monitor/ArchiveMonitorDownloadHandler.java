/*
 * Runs on the thread whose Looper it was created on, since the no-argument Handler constructor
 * binds to the current thread, and turns numbered messages into toasts or calls on the download
 * service. Codes 0 and 1 show a short toast whose language depends on the country check. Codes 2
 * to 5 pass msg.obj as a String, plus arg1 where used. Code 100 resumes scanning from the index in
 * arg1.
 */
package com.jalvatia.monitor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatia.util.Logger;

class ArchiveMonitorDownloadHandler extends Handler {
  final ArchiveMonitorDownloadService service;

  ArchiveMonitorDownloadHandler(ArchiveMonitorDownloadService service) {
    super();
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    boolean countryCodeChina = ArchiveMonitorUtil.isCountryCodeChina();
    switch (msg.what) {
    case 0:
      String hint = countryCodeChina ? "开始下载..." : "Start downloading...";
      Toast.makeText(service.context, hint, Toast.LENGTH_SHORT).show();
      break;

    case 1:
      String info = countryCodeChina ? "连接超时" : "Connect timeout";
      Toast.makeText(service.context, info, Toast.LENGTH_SHORT).show();
      break;

    case 2:
      service.onDownloadComplete((String) msg.obj);
      break;

    case 3:
      service.onDownloadError((String) msg.obj);
      break;

    case 4:
      service.onDownloadProgress((String) msg.obj, msg.arg1);
      break;

    case 5:
      service.onDownloadStatus((String) msg.obj, msg.arg1);
      break;

    case 100:
      Logger.i("ArchiveMonitorDownloadService", "handleMessage : MSG_CONTINUE_TO_SCAN");
      // The index is stored on the service before startScan so the field matches the scan being
      // started.
      service.scanIndex = msg.arg1;
      service.startScan(service.scanIndex);
      break;

    default:
      super.handleMessage(msg);
      break;
    }
  }

}

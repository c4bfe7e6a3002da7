/*
 * Turns XGPushBaseReceiver callbacks into status text, writes it to LogUtil's queue under a tag
 * and passes it to reportResult. Handlers taking an error code treat 0 as success and append any
 * other code to the failure text; most return early on a null context or payload.
 */
package com.tencent.fit.ccm.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.android.tpush.j;
import com.tencent.android.tpush.k;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.ProcessUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver
{
  // 推送结果回报的预留入口，目前不做任何处理
  private void reportResult(Context context, String content)
  {
  }

  @Override
  public void a(Context context, int error)
  {
    // A null context ends the call before anything is logged or reported.
    if (context == null)
      return;
    String text;
    if (error == 0)
      text = "反注册成功";
    else
      text = "反注册失败" + error;
    LogUtil.enqueueWrite("TPushReceiver", text);
    reportResult(context, text);
  }

  @Override
  public void a(Context context, int error, j message)
  {
    if ((context == null) || (message == null))
      return;
    String text;
    if (error == 0)
      text = message + "注册成功";
    else
      text = message + "注册失败错误码：" + error;
    // Adds this receiver's identity and the process name, so entries from different processes or
    // receiver instances can be told apart.
    LogUtil.enqueueWrite("TPushReceiver", this + " " + ProcessUtils.getProcessName(context) + " " + text);
    reportResult(context, text);
  }

  @Override
  public void a(Context context, int error, String operateName)
  {
    if (context == null)
      return;
    String text;
    if (error == 0)
      text = "\"" + operateName + "\"" + "删除成功";
    else
      text = "\"" + operateName + "\"" + "删除失败,错误码：" + error;
    LogUtil.enqueueWrite("TPushReceiver", text);
    reportResult(context, text);
  }

  @Override
  public void a(Context context, XGPushClickedResult result)
  {
    if ((context == null) || (result == null))
      return;
    LogUtil.logError("LC","+++++++++++++++ 通知被点击 跳转到指定页面。");

    // Every notification the app has posted is cancelled on each call of this handler, not just
    // the one acted on.
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancelAll();


    // Starts empty so an action type other than clicked or deleted still logs and reports an empty
    // line.
    String mess="" ;
    if (result.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
      mess = "通知被打开 :" + result;
    }else  if (result.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
      mess = "通知被清除 :" + result;
    }

    LogUtil.enqueueWrite("TPushReceiver", "广播接收到通知被点击:" + result.toString());
    String customJson = result.getCustomContent();
    // Custom content is parsed only when present; a JSONException is printed and swallowed so the
    // handler still logs mess afterwards.
    if ((customJson != null) && (customJson.length() != 0))
      try
      {
        JSONObject obj = new JSONObject(customJson);
        // isNull is true for a missing key or a JSON null, so getString runs only on a real value,
        // e.g. {"key":"x"} logs get custom value:x.
        if (!obj.isNull("key"))
          LogUtil.enqueueWrite("TPushReceiver", "get custom value:" + obj.getString("key"));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    LogUtil.enqueueWrite("TPushReceiver", mess);
    reportResult(context, mess);
  }

  @Override
  public void a(Context context, XGPushTextMessage message)
  {
    String text = "收到消息:" + message.toString();
    String customJson = message.getCustomContent();
    if (!TextUtils.isEmpty(customJson))
      LogUtil.enqueueWrite("TPushReceiver", "onTextMessage: " + customJson);
    LogUtil.enqueueWrite("LC","++++++++++++++++透传消息");
    LogUtil.enqueueWrite("TPushReceiver", text);
    reportResult(context, text);
  }

  @Override
  public void a(Context context, k result)
  {
    // Only logs a fixed line; unlike the others it builds no text and reports nothing.
    if ((context != null) && (result != null))
      LogUtil.enqueueWrite("LC", "+++++++++++++++++++++++++++++展示通知的回调");
  }

  @Override
  public void b(Context context, int error, String operateName)
  {
    if (context == null)
      return;
    String text;
    // Same shape as the three-argument a handler, differing only in the fixed words after the
    // quoted operateName.
    if (error == 0)
      text = "\"" + operateName + "\"" + "设置成功";
    else
      text = "\"" + operateName + "\"" + "设置失败,错误码：" + error;
    LogUtil.enqueueWrite("TPushReceiver", text);
    reportResult(context, text);
  }
}

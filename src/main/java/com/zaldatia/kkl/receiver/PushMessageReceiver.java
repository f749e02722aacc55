package com.zaldatia.kkl.receiver;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.model.MiMessage;
import com.zaldatia.kkl.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's push receiver: keeps the registration id under "channelId" (LoginActivity uploads it),
 * appends each pushed message to the "miMessage" list (MyMessageActivity) and raises the
 * "takingCount" badge (MainActivity).
 */
public class PushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // Result code 0 is a successful register; its first argument is the registration id.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && arguments != null && arguments.size() > 0) {
            SPUtils.put(context, "channelId", arguments.get(0));
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MiMessage miMessage = new MiMessage();
        miMessage.setTitle(message.getTitle());
        miMessage.setContent(message.getContent());
        miMessage.setTime(System.currentTimeMillis());
        List<MiMessage> list = SPUtils.getList(context, "miMessage");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(miMessage);
        SPUtils.putList(context, "miMessage", list);

        int takingCount = (Integer) SPUtils.get(context, "takingCount", 0);
        SPUtils.put(context, "takingCount", takingCount + 1);

        // The application's handler shows the message as a toast.
        if (KKLApplication.getHandler() != null && !TextUtils.isEmpty(message.getContent())) {
            Message msg = Message.obtain();
            msg.obj = message.getContent();
            KKLApplication.getHandler().sendMessage(msg);
        }
    }
}

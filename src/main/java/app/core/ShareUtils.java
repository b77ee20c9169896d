/*
 * Static helpers with no shared state: a text-share chooser over other installed apps, an email
 * chooser, a call into a WebView's JavaScript on the UI thread, and reading a JSON value as a
 * string.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.miralix.nayanpokharkar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareUtils {
    /**
     * Builds one chooser from a text/plain intent for each matching app other than this one. Each
     * carries textBody plus a "Sent via" line with the app name, and sendMultiple switches to
     * ACTION_SEND_MULTIPLE.
     */
    public static void shareText(Context context, String textBody, boolean sendMultiple){
        // This intent is only used at the end to check that some activity handles ACTION_SEND.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        ArrayList<Intent> targetShareIntents = new ArrayList<Intent>();

        Intent chooserIntent;
        // The chooserIntent is never started; it only serves as the query for matching activities.
        if(sendMultiple) {
            chooserIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        }
        else{
            chooserIntent = new Intent(Intent.ACTION_SEND);
        }
        chooserIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();


        // Results are per activity, so an app with several matching activities yields several
        // intents with the same package.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(chooserIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            String appName = resInfo.activityInfo.applicationInfo.loadLabel(pm).toString();

            Intent intent = new Intent();
            if(sendMultiple) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            }else{
                intent.setAction(Intent.ACTION_SEND);
            }
            intent.setPackage(packageName);
            intent.setType("text/plain");


            // Skip this app itself.
            if (!packageName.contains(context.getPackageName()) && !appName.equals(context.getApplicationInfo().name)) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, textBody +
                        "\n\n"+ "Sent via the "+  context.getResources().getString(R.string.app_name));
                targetShareIntents.add(intent);
            }

        }

        // The first target becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS. If no other app matches, there is nothing to share to.
        if (targetShareIntents.isEmpty()) {
            return;
        }
        // With three targets, the first becomes the chooser's main intent and the other two go in
        // the array.
        Intent chooser = Intent.createChooser(targetShareIntents.remove(0), "Share via");
        Intent[] initialIntentsArray = new Intent[targetShareIntents.size()];
        targetShareIntents.toArray(initialIntentsArray);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntentsArray);

        if(shareIntent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(chooser);
        }

    }

    /**
     * Does nothing when there is no activity; evaluateJavascript runs on the UI thread.
     */
    public static void callJavascript(Activity activity, final WebView webView, final String methodName, final JSONObject params) {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String call = "javascript:"+methodName + "(%s)";
                    // The params' toString fills the placeholder, so methodName "onData" with
                    // {"a":1} gives javascript:onData({"a":1}), and null params give onData(null).
                    String s = String.format(call, params);
                    webView.evaluateJavascript(s, null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the key is absent or lookup throws; other values go through toString, so 5
     * becomes "5".
     */
    public static String optStringValue(JSONObject jsonParams, String key){
        String value = null;
        try {
            if(jsonParams.has(key)){
                Object object = jsonParams.get(key);
                if(object != null){
                    value = object.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void sendEmail(Context context, String bodyText) {
        // ACTION_SENDTO with a mailto: URI limits matches to apps that handle email links; the
        // subject is left blank.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

        context.startActivity(Intent.createChooser(emailIntent, "Share via Email"));

    }
}

/*
 * Chooses between loading an OBB expansion file and a hot update after the version check. call
 * stores any "obbMd5" from the JSON in args[0] into the static ObbMD5 and then delegates to
 * UpdateFunction.call. In updateComplete, an empty ObbMD5 starts a HotUpdate, and otherwise
 * initAndLoadObb runs. That loads an OBB already present for the version, or else clears app data
 * and opens the downloader.
 */
package air.ane.gpbase;

import air.ane.galasports.obbmanager.ObbDownloaderActivity;
import air.ane.galasports.obbmanager.ObbUtil;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.update.HotUpdate;
import air.ane.utils.DataCleanManagerUtils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 更新：有obbMd5时加载obb，否则热更新
 */
public class GPUpdateFunction extends UpdateFunction {
    private Activity activity;
    private String ObbMainFilePath= null;
    /**
     * Static, so a value survives later calls: a call whose JSON lacks obbMd5 keeps the previous
     * one.
     */
    public static String ObbMD5 = "";
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        //获取obbMd5
        try {
            // If args[0] is not valid JSON, the error is only logged and super.call still runs
            // with ObbMD5 unchanged.
            JSONObject data = new JSONObject(args[0].getAsString());
            if(data.has("obbMd5")) {
                ObbMD5 = data.getString("obbMd5");
            }
        }catch (Exception e){
            Log.e("ANE","GPUpdateFunction->"+Log.getStackTraceString(e));
        }
        return super.call(context, args);
    }

    public void updateComplete(boolean needHotupdate) {
        // Must be set before initAndLoadObb, which uses this field for lookup, loading and
        // starting the downloader.
        activity = context.getActivity();
        if(ObbMD5 == null || ObbMD5.length() <= 0) {
            new HotUpdate(context.getActivity(), versionData, needHotupdate);
        }else{
            initAndLoadObb();
        }
    }

    //已有指定版本obb则加载，否则清理数据并启动下载
    protected void initAndLoadObb() {
        if(versionData.versionCode>0) {
            ObbMainFilePath = ObbUtil.getObbMainFilePath(activity,versionData.versionCode);  //检查下载
            // Null means no OBB for this version, so app data is cleared and ObbDownloaderActivity
            // is started with the version code.
            if(ObbMainFilePath!=null) {
                ObbUtil.loadObb(activity, ObbMainFilePath);  //加载obb包
            }else{
                DataCleanManagerUtils.clearApplicationData(SDKData.context.getActivity());
                Intent intent = new Intent(activity, ObbDownloaderActivity.class);
                intent.putExtra("flag_version",versionData.versionCode);
                activity.startActivity(intent);
            }
        }else {
            // A versionCode of 0 or below cannot name an OBB, so only an error toast is shown.
            Toast.makeText(activity,"版本异常!",Toast.LENGTH_LONG).show();
        }
    }
}

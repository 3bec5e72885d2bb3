/*
 * Saves the ad and use counters to a fixed file on external storage in the encoded one-line form
 * that ReadDataTask parses back. Each count becomes its decimal string, is Base64-encoded with
 * line breaks removed, and is placed between fixed marker strings. The directories are created if
 * missing, and each run replaces the file's contents. The work runs in doInBackground, and
 * failures are only logged.
 */
package com.prilanor.translate.screen.b.a;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;

public class WriteDataTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Captured at construction and written unchanged when the task runs.
     */
    int adCount, useCount;
    File appDir = null;
    File dataDir = null;

    public WriteDataTask(Context context, int adCount, int useCount) {
        this.context = context;
        this.adCount = adCount;
        this.useCount = useCount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Void runTask(Void... voids) {

        writeData(context, adCount, useCount);

        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runTask(voids);
    }

    protected void postResult(Void param) {
        super.onPostExecute(param);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        postResult(aVoid);
    }

    public void writeData(Context context, int ads, int uses){

        // These three literals must match the ones ReadDataTask strips and splits on; changing one
        // side alone breaks reading.
        String confidentsStr ="ODEyNDYxMA==mpha";
        String adsStr ="MzcxOTI0MTA=";
        String useStr ="LS1BQktmZHM";

        String adsStrBase64 = "";
        String useStrBase64 = "";

        byte[] data1 = new byte[0];
        try {
            data1 = String.valueOf(ads).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT output ends with a newline, which the replace calls below remove so the
        // whole record stays on one line for readLine.
        adsStrBase64 = Base64.encodeToString(data1, Base64.DEFAULT);

        byte[] data2= new byte[0];
        try {
            data2 = String.valueOf(uses).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        useStrBase64 = Base64.encodeToString(data2, Base64.DEFAULT);

        // The layout is prefix marker, ads field, separator marker, use field, suffix marker,
        // which is the order the reader relies on.
        String str = adsStr + adsStrBase64.replace("\n","") + useStr+ useStrBase64.replace("\n","") + confidentsStr;

        //save
        File appDir = new File(Environment.getExternalStorageDirectory()
                + "/ScreenTranslate1102");
        if (!appDir.exists()) {
            // The result of mkdirs is ignored; if the directory can't be made, the FileWriter
            // below throws and the catch logs it.
            appDir.mkdirs();
        }


        File dataDir = new File(Environment.getExternalStorageDirectory()
                + "/ScreenTranslate1102/Data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        try {
            File config = new File(dataDir, "Data.txt");
            // FileWriter is opened without append mode, so the file is truncated and holds only
            // the latest counts.
            FileWriter writer = new FileWriter(config);
            writer.append(str);
            writer.flush();
            writer.close();
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("error write data: ", e.getMessage());
        }

    }

}

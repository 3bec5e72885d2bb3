/*
 * Restores the ad and use counters into app preferences from a one-line file on external storage,
 * in the format WriteDataTask produces. Running the task starts a TedPermission check for storage
 * access, and the file is read only in the grant callback. There the marker strings are stripped,
 * the line is split into two Base64 fields, and each field is decoded to an integer and stored
 * with a bonus added. A field that fails to decode or parse is logged to Crashlytics and neither
 * count is written; a missing file or a denied permission does nothing.
 */
package com.prilanor.translate.screen.b.a;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ReadDataTask extends AsyncTask<Void, Void, Void> {
    Context context;
    @Override
    protected Void doInBackground(Void... voids) {
        return runTask(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        postResult(aVoid);
    }

    public ReadDataTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Void runTask(Void... voids) {

        checkAndReadData(context);

        return null;
    }

    protected void postResult(Void param) {
        super.onPostExecute(param);
    }

    /**
     * Only registers the listener and starts the check; the file is read inside
     * onPermissionGranted, not in this method itself.
     */
    public void checkAndReadData(Context context){

        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted()
            {
                // Fixed path under the external storage root; it must match the directories and
                // file name WriteDataTask builds.
                String filePath = Environment.getExternalStorageDirectory()+"/ScreenTranslate1102/Data/Data.txt";

                File data = new File(filePath);

                if(data.exists()) {
                    try {

                        FileInputStream fis = new FileInputStream(data);

                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                        // Only the first line is read, which works because WriteDataTask strips
                        // every newline from the record.
                        String line = br.readLine();
                        br.close();

                        Log.e("abcc", "line0:" + line);

                        if (line != null) {
                            try {
                                // Removing the two outer markers and splitting on the middle one
                                // leaves element 0 as the Base64 ads field and element 1 as the
                                // Base64 use field. A line without the separator gives a
                                // one-element array, so tmpArray[1] throws and the catch below
                                // logs it.
                                String[] tmpArray = line.replace("MzcxOTI0MTA=", "").replace("ODEyNDYxMA==mpha", "").split("LS1BQktmZHM");

                                // str is used only for the log line that follows.
                                String str = line.replace("MzcxOTI0MTA=", "").replace("ODEyNDYxMA==mpha", "");

                                Log.e("abcc", "line:" + str);

                                String adsStrBase64 = tmpArray[0];
                                String useStrBase64 = tmpArray[1];

                                byte[] data1 = Base64.decode(adsStrBase64, Base64.DEFAULT);
                                String ads = new String(data1, "UTF-8");

                                byte[] data2 = Base64.decode(useStrBase64, Base64.DEFAULT);
                                String use = new String(data2, "UTF-8");

                                // Both values are parsed before either is stored, so a
                                // NumberFormatException on use leaves the ads preference unchanged
                                // as well.
                                int numberADs = Integer.parseInt(ads);
                                int numberUse = Integer.parseInt(use);

                                AppPreferences pref = ScreenUtils.getPreferences(context);
                                // The stored values are the file values plus 4 and plus 1; for
                                // example, a file holding 10 and 3 yields ads 14 and use 4.
                                pref.putInt("ads", numberADs+4);
                                pref.putInt("use", numberUse+1);// Plus extra 1 more time
                            } catch (Exception e) {
                                // The raw line is logged before the exception so the content that
                                // failed to parse can be inspected.
                                Crashlytics.log(line);
                                Crashlytics.logException(e);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) { }
        };

        // Asks for WRITE_EXTERNAL_STORAGE with a denied message from resources; onPermissionDenied
        // is empty, so a denial just skips the read.
        TedPermission.with(context)
                .setPermissionListener(listener)
                .setDeniedMessage(context.getResources().getString(R.string.warning_permisstion))
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }
}

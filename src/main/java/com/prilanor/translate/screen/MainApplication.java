package com.prilanor.translate.screen;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.esafirm.imagepicker.features.ImagePickerComponentHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainApplication extends Application {

    public static MainApplication instance;
    public static String languageCode;

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePickerComponentHolder.getInstance().init(this);
        instance = this;
        // Set before the copy thread starts, because that thread builds the asset and file names
        // from languageCode.
        languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(instance).getName());
        // Runs on its own thread so application start does not wait on asset I/O.
        this.copyTessDataFromAssets();

    }

    /**
     * The tessdata folder under getDataDirectory, where LanguageDownloadTask writes too: Tesseract
     * is given getDataDirectory by TextRecognizer and reads its tessdata folder.
     */
    private String getTessDataDirectory() {
        return getDataDirectory() + "/tessdata";
    }

    public String getDataDirectory() {
        return Environment.getExternalStorageDirectory() + "/ScreenTranslate1102";
    }

    // Copies the traineddata file of the selected language from the assets to external storage, unless it is already there
    private void copyTessDataFromAssets(){
        Runnable copyTask = new Runnable()
        {
            @Override

            public void run()
            {
                AssetManager assetManager = instance.getAssets();
                InputStream in = null;
                OutputStream out = null;
                try
                {
                    in = assetManager.open(languageCode +".traineddata");
                    String destinationFolderPath = instance.getTessDataDirectory();
                    File tessFolder = new File(destinationFolderPath);

                    // mkdirs also makes the data folder; its result is unchecked, a failure
                    // shows up as an exception when the output stream opens, logged below.
                    if(!tessFolder.exists())
                        tessFolder.mkdirs();

                    String destinationFilePath = destinationFolderPath+"/"+ languageCode +".traineddata";

                    File tessFile = new File(destinationFilePath);
                    // An existing file is kept whatever its size, so each language file is copied
                    // at most once. The copy goes to a .part file renamed when whole, so an
                    // interrupted copy leaves no truncated data file under the real name.
                    if(!tessFile.exists())
                    {
                        out = new FileOutputStream(destinationFilePath + ".part");
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int read = in.read(buffer);
                        while (read != -1) {
                            out.write(buffer, 0, read);
                            read = in.read(buffer);
                        }
                        out.close();
                        new File(destinationFilePath + ".part").renameTo(tessFile);
                        Log.d("MainApplication", " Did finish copy tess file  ");

                    }else {
                        Log.d("MainApplication", " tess file exist  ");
                    }
                }
                catch (Exception e)
                {
                    Log.d("MainApplication", "couldn't copy with the following error : " + e.toString());
                }
                finally
                {
                    if(out !=null)
                        try { out.close();} catch (Exception e){/* Do nothing */}
                    if(in !=null)
                        try { in.close();} catch (Exception e){/* Do nothing */}
                }
            }
        };

        new Thread(copyTask).start();
    }

}

// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI: its Android natives can't
// load on a JVM, so it hands on to Debian's tesseract through localstubs.ocr.LocalTesseract.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import localstubs.ocr.LocalTesseract;

public class TessBaseAPI {
    private String datapath;
    private String language;
    private byte[] image;

    /** Like the real one, throws IllegalArgumentException when <datapath>/tessdata/<lang>.traineddata is missing. */
    public boolean init(String datapath, String language) {
        if (datapath == null) {
            throw new IllegalArgumentException("datapath is null");
        }
        if (!new File(datapath, "tessdata").isDirectory()) {
            throw new IllegalArgumentException("no tessdata folder in " + datapath);
        }
        for (String lang : language.split("\\+")) {
            if (!LocalTesseract.hasData(datapath, lang)) {
                throw new IllegalArgumentException("no data file for " + lang + " in " + datapath + "/tessdata");
            }
        }
        this.datapath = datapath;
        this.language = language;
        return true;
    }

    public void setImage(Bitmap bmp) {
        image = LocalTesseract.png(bmp);
    }

    /** Frees the engine; like the real one, it reads nothing after this. */
    public void end() {
        language = null;
        image = null;
    }

    public String getUTF8Text() {
        if (language == null || image == null) {
            return null;
        }
        try {
            return LocalTesseract.text(LocalTesseract.read(image, datapath, language));
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}

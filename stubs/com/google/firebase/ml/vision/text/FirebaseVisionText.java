// Stand-in for Firebase ML Vision's com.google.firebase.ml.vision.text.FirebaseVisionText: the
// on-device result, one TextBlock per block that Debian's tesseract finds.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localstubs.ocr.LocalTesseract;

public class FirebaseVisionText {
    private final String text;
    private final List<TextBlock> blocks;

    /** The stand-in's own constructor from LocalTesseract's words; no words give "" and no blocks. */
    public FirebaseVisionText(List<LocalTesseract.Word> words) {
        Map<Integer, List<LocalTesseract.Word>> byBlock = new LinkedHashMap<>();
        for (LocalTesseract.Word w : words) {
            List<LocalTesseract.Word> list = byBlock.get(w.block);
            if (list == null) {
                list = new ArrayList<>();
                byBlock.put(w.block, list);
            }
            list.add(w);
        }
        blocks = new ArrayList<>();
        for (List<LocalTesseract.Word> list : byBlock.values()) {
            blocks.add(new TextBlock(list));
        }
        text = LocalTesseract.text(words);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /**
     * Each block here carries only its text and bounding box, while the SDK's TextBlock also gives
     * its lines, corner points and recognized languages.
     */
    public static class TextBlock {
        private final String text;
        private final Rect box;

        TextBlock(List<LocalTesseract.Word> words) {
            text = LocalTesseract.text(words);
            Rect r = null;
            for (LocalTesseract.Word w : words) {
                Rect wr = new Rect(w.left, w.top, w.left + w.width, w.top + w.height);
                if (r == null) {
                    r = wr;
                } else {
                    r.union(wr);
                }
            }
            box = r;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}

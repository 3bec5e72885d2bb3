// This project's local OCR: the stand-ins for Tesseract (tess-two), Firebase ML Vision and the
// OCR.space server all hand on to it. It runs Debian's `tesseract` command and reads its TSV.
package localstubs.ocr;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalTesseract {

    /** One recognised word with its box; line is unique across blocks and paragraphs. */
    public static final class Word {
        public final String text;
        public final int left, top, width, height, block, line;

        Word(String text, int left, int top, int width, int height, int block, int line) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.block = block;
            this.line = line;
        }
    }

    private LocalTesseract() {
    }

    /** Debian's tesseract data folder (/usr/share/tesseract-ocr/<version>/tessdata). */
    public static File debianTessdata() {
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null) {
            for (File v : versions) {
                if (new File(v, "tessdata").isDirectory()) {
                    return new File(v, "tessdata");
                }
            }
        }
        return new File("/usr/share/tesseract-ocr/5/tessdata");
    }

    /** datapath holds tessdata/<lang>.traineddata; null means Debian's own tessdata. */
    public static boolean hasData(String datapath, String lang) {
        if (datapath == null) {
            return new File(debianTessdata(), lang + ".traineddata").isFile();
        }
        return new File(new File(datapath, "tessdata"), lang + ".traineddata").isFile();
    }

    public static List<Word> read(byte[] imageBytes, String datapath, String lang) throws IOException {
        File image = File.createTempFile("localocr", ".png");
        try {
            Files.write(image.toPath(), imageBytes);
            List<String> cmd = new ArrayList<>();
            cmd.add("tesseract");
            cmd.add(image.getAbsolutePath());
            cmd.add("stdout");
            cmd.add("-l");
            cmd.add(lang);
            if (datapath != null) {
                cmd.add("--tessdata-dir");
                cmd.add(new File(datapath, "tessdata").getAbsolutePath());
            }
            // TSV through -c rather than the "tsv" config file: a datapath holding only
            // traineddata has no configs/ folder.
            cmd.add("-c");
            cmd.add("tessedit_create_tsv=1");
            cmd.add("-c");
            cmd.add("tessedit_create_txt=0");
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv;
            try (InputStream in = process.getInputStream()) {
                tsv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int exit;
            try {
                exit = process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("tesseract interrupted", e);
            }
            if (exit != 0) {
                throw new IOException("tesseract failed (exit " + exit + ") for language " + lang);
            }
            return parse(tsv);
        } finally {
            image.delete();
        }
    }

    // Columns: level page block par line word left top width height conf text
    private static List<Word> parse(String tsv) {
        List<Word> words = new ArrayList<>();
        Map<String, Integer> lines = new HashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.replace("\r", "").split("\t", -1);
            if (c.length < 12 || !c[0].equals("5")) {
                continue;
            }
            String text = c[11].trim();
            if (text.isEmpty()) {
                continue;
            }
            String key = c[2] + "/" + c[3] + "/" + c[4];
            Integer line = lines.get(key);
            if (line == null) {
                line = lines.size();
                lines.put(key, line);
            }
            words.add(new Word(text, Integer.parseInt(c[6]), Integer.parseInt(c[7]),
                    Integer.parseInt(c[8]), Integer.parseInt(c[9]), Integer.parseInt(c[2]), line));
        }
        return words;
    }

    /** Words joined by spaces within a line, lines by "\n". */
    public static String text(List<Word> words) {
        StringBuilder sb = new StringBuilder();
        int line = -1;
        for (Word w : words) {
            if (sb.length() > 0) {
                sb.append(w.line == line ? " " : "\n");
            }
            sb.append(w.text);
            line = w.line;
        }
        return sb.toString();
    }

    public static byte[] png(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
